/*
 * Plays the weapon shop and the world map from one new game in the town, with every level's scene
 * marked as seen. In the shop, holding -5 pours upgrade points (stat 20) into weapon 0;
 * WeaponUpgradeScreen.state is 1 while the level-up box shows, 2 for the maxed box and 0 with no
 * box. openMap sets gameState 18, presses up seven times to reach the first stage whatever stage
 * the map kept, then presses down stage times.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The weapon shop (gameState 20) and the world map (gameState 18), opened from play. */
public class ShopMapTest {
	private static GameCanvas canvas;

	@BeforeClass
	public static void newGame() {
		Phone.toTitleMenu(-7);
		Phone.choose(0);
		// Every level's scene counts as seen, so each stage opens straight into play.
		for (int i = 0; i < Render.levelProgress.length; i++) {
			Render.levelProgress[i] = 1;
		}
		canvas = Phone.canvas;
		Phone.waitFor("play in the town", () -> canvas.state == 9 && GameCanvas.level == 0);
	}

	/** Opens the map with the cursor on stage (the map keeps its last stage). */
	private static void openMap(int stage) {
		canvas.setGameState((byte) 18);
		Phone.waitFor("the world map", () -> canvas.state == 9 && canvas.gameState == 18);
		for (int i = 0; i < 7; i++) {
			Phone.press(-1);
		}
		for (int i = 0; i < stage; i++) {
			Phone.press(-2);
		}
	}

	@Test
	public void pouringPointsRaisesTheWeaponUpToLevelSix() {
		canvas.setGameState((byte) 20);
		// Fewer points than a step costs (2 at level 1) pour nothing.
		canvas.player.stats[20].value = 1;
		// Held for 300 ms with 1 point, weaponExp stays 0 and the point is kept.
		canvas.keyPressed(-5);
		Phone.sleep(300);
		canvas.keyReleased(-5);
		assertEquals(0, WeaponUpgradeScreen.weaponExp[0]);
		assertEquals(1, canvas.player.stats[20].value);
		// 30000 points pay for the five steps up to level 6; level 2 adds 10 to the attack.
		canvas.player.stats[20].value = 30000;
		int attack = Hero.weaponAttack[0];
		canvas.keyPressed(-5);
		Phone.waitFor("a level-up", () -> WeaponUpgradeScreen.state == 1);
		canvas.keyReleased(-5);
		assertEquals(2, Hero.weaponLevel[0]);
		assertEquals(attack + 10, Hero.weaponAttack[0]);
		assertTrue(canvas.player.stats[20].value < 30000);
		for (int level = 3; level <= 6; level++) {
			// The press closes the last box, and the hold then pours up to the next level.
			Phone.press(-5);
			assertEquals(0, WeaponUpgradeScreen.state);
			canvas.keyPressed(-5);
			Phone.waitFor("a level-up", () -> WeaponUpgradeScreen.state == 1);
			canvas.keyReleased(-5);
			assertEquals(level, Hero.weaponLevel[0]);
		}
		// Once the weapon is at level 6, this press brings the maxed box instead.
		Phone.press(-5);
		assertEquals("the maxed box", 2, WeaponUpgradeScreen.state);
		Phone.press(-5);
		int points = canvas.player.stats[20].value;
		// Another hold at level 6 shows the maxed box again, and the level and the points stay the
		// same.
		canvas.keyPressed(-5);
		Phone.sleep(300);
		canvas.keyReleased(-5);
		assertEquals(2, WeaponUpgradeScreen.state);
		assertEquals(6, Hero.weaponLevel[0]);
		assertEquals(points, canvas.player.stats[20].value);
		Phone.press(-5);
		Phone.press(-7);
		assertEquals(0, canvas.gameState);
	}

	@Test
	public void aLockedStageStaysAndAnOpenOneLoads() {
		// Stage 0 is open (0) and stage 2 locked (-1).
		GameCanvas.storyFlags[0] = 0;
		GameCanvas.storyFlags[2] = -1;
		openMap(2);
		// Choosing the locked stage leaves the map open in play.
		Phone.press(-5);
		assertEquals(18, canvas.gameState);
		assertEquals(9, canvas.state);
		// Two ups reach stage 0, and 5 loads the town.
		Phone.press(-1);
		Phone.press(-1);
		Phone.press(-5);
		Phone.waitFor("the town", () -> canvas.state == 9 && canvas.gameState == 0 && GameCanvas.level == 0);
	}

	@Test
	public void theTutorialPromptLoadsLevelOneOrThree() {
		// With storyFlags[1] at 0 and stageTwoReady false, choosing stage 1 asks the tutorial
		// prompt.
		GameCanvas.storyFlags[1] = 0;
		WeaponUpgradeScreen.stageTwoReady = false;
		openMap(1);
		// Here 5 answers the prompt and loads level 1.
		Phone.press(-5);
		Phone.press(-5);
		Phone.waitFor("the tutorial", () -> canvas.state == 9 && canvas.gameState != 18 && GameCanvas.level == 1);
		openMap(1);
		Phone.press(-5);
		// Here -7 answers the prompt and loads level 3, and stageTwoReady stays false.
		Phone.press(-7);
		Phone.waitFor("the chase", () -> canvas.state == 9 && canvas.gameState != 18 && GameCanvas.level == 3);
		assertFalse(WeaponUpgradeScreen.stageTwoReady);
	}
}
