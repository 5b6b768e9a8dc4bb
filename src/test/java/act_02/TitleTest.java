package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TitleTest {
	@Test
	public void startReachesTheTitleMenuThroughLogoAndSoundPrompt() {
		Phone.toTitleMenu();
		assertEquals(3, Phone.canvas.state);
		assertFalse(Phone.canvas.musicOn);
		assertEquals(0, Phone.canvas.menuIndex);
		Phone.press(-2);
		assertEquals(1, Phone.canvas.menuIndex);
	}
}
