/*
 * Plays the title rows and their screens with music off, from one title reached in toTitle. Every
 * test starts and ends on the title, state 3, so the tests share the canvas in turn; names fix
 * their order, and zExit, which ends the MIDlet, comes last. The title uses state 4 for the
 * no-save screen, 5 for the settings, 6 for help, 7 for the about pages and 16 for the pause.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The title rows and the system screens, played from the title with music off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	private static GameCanvas canvas;

	@BeforeClass
	public static void toTitle() {
		Phone.toTitleMenu(-7);
		canvas = Phone.canvas;
	}

	/**
	 * -7 leaves the screen, and the cursor must still be on the row that opened it.
	 */
	private static void backToTitle(int row) {
		Phone.press(-7);
		Phone.waitFor("the title", () -> canvas.state == 3);
		assertEquals(row, canvas.menuIndex);
	}

	@Test
	public void continueWithoutSaveSaysSoAndGoesBack() {
		// The emulator runs with --rms memory, so no save exists until saveRoundTripsAndLoadsBack,
		// which sorts later.
		assertFalse(GameData.hasSave());
		Phone.choose(1);
		Phone.waitFor("the no-save screen", () -> canvas.state == 4);
		backToTitle(1);
	}

	@Test
	public void settingsSwitchTheMusic() {
		Phone.choose(2);
		Phone.waitFor("the settings", () -> canvas.state == 5);
		// -1 turns the music on and -2 turns it off.
		Phone.press(-1);
		assertTrue(canvas.musicOn);
		Phone.press(-2);
		assertFalse(canvas.musicOn);
		backToTitle(2);
	}

	@Test
	public void helpAndAboutPageAndGoBack() {
		Phone.choose(3);
		Phone.waitFor("the help", () -> canvas.state == 6);
		Phone.press(-4);
		assertEquals(1, canvas.menuColumn);
		// From page 1, two lefts give 0 and then 3.
		Phone.press(-3);
		Phone.press(-3);
		assertEquals("left of the first page is the last", 3, canvas.menuColumn);
		backToTitle(3);
		Phone.choose(4);
		Phone.waitFor("the about pages", () -> canvas.state == 7);
		Phone.press(-4);
		Phone.press(-4);
		assertEquals("right of the last page is the first", 0, canvas.menuColumn);
		backToTitle(4);
	}

	@Test
	public void pauseKeepsTheScreenAndAnyKeyResumes() {
		// Called straight from this thread, as the emulator does when the screen is hidden.
		canvas.hideNotify();
		assertEquals(16, canvas.state);
		Phone.press(-5);
		Phone.waitFor("the resume", () -> canvas.state == 3);
	}

	@Test
	public void saveRoundTripsAndLoadsBack() {
		canvas.hero = new Hero();
		canvas.hero.stats[6].value = 345;
		canvas.hero.stats[0].max = 140;
		canvas.hero.food = 7;
		Hero.skillPoints = 3;
		Hero.weaponLevel[1] = 4;
		GameCanvas.storyFlags[2] = 0;
		GameCanvas.level = 5;
		// refresh writes the save; the values changed after it show that loadHero reads each one
		// back from the record store rather than from memory.
		GameData.refresh();
		assertTrue(GameData.hasSave());
		Hero.skillPoints = 0;
		Hero.weaponLevel[1] = 1;
		GameCanvas.storyFlags[2] = -1;
		GameCanvas.level = 0;
		Hero loaded = new Hero();
		GameData.loadHero(loaded);
		assertEquals(345, loaded.stats[6].value);
		assertEquals(140, loaded.stats[0].max);
		assertEquals(7, loaded.food);
		assertEquals(3, Hero.skillPoints);
		assertEquals(4, Hero.weaponLevel[1]);
		assertEquals(0, GameCanvas.storyFlags[2]);
		assertEquals(5, GameCanvas.level);
	}

	@Test
	public void zExitEndsTheMidlet() {
		Phone.choose(5);
		// The context is gone only once the MIDlet has ended.
		Phone.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(Twin.instance) == null);
		assertNull(MIDletBridge.getMIDletContext(Twin.instance));
	}
}
