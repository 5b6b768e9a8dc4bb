/*
 * Checks that startup reaches the title menu (canvas state 3) with music on and the cursor first,
 * and that key -2 moves it down.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
	@Test
	public void startReachesTheTitleMenuThroughLogoAndSoundPrompt() {
		// The key passed here differs from StoryTest's -7; with -6 the test expects musicOn true.
		Phone.toTitleMenu(-6);
		assertEquals(3, Phone.canvas.state);
		assertTrue(Phone.canvas.musicOn);
		assertEquals(0, Phone.canvas.menuIndex);
		Phone.press(-2);
		assertEquals(1, Phone.canvas.menuIndex);
	}
}
