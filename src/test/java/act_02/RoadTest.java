/*
 * Plays road levels in order from one new game started by GameMenuTest.toPlay, sharing the canvas
 * with StoryTest's helpers. The names fix the order t1 to t4, since each test carries on from the
 * state the one before left. strikeSwitchFrom loads a level, stands the hero facing right at a
 * given x, waits until the first trigger is active, and swings with 53.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import items.DropBase;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The road from stage to stage: the chase's mount, switches and the end of level 7. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoadTest {
	private static GameCanvas canvas;

	@BeforeClass
	public static void newGame() {
		GameMenuTest.toPlay();
		canvas = StoryTest.canvas = Phone.canvas;
	}

	/** Stands the hero at x on level's ground facing right, the switch there in view, and swings. */
	private static void strikeSwitchFrom(int level, int x) {
		StoryTest.load(level);
		canvas.setPlayerPosition(x, 256);
		canvas.player.facing = 1;
		// A trigger turns active only once it comes into view, so the swing waits for that.
		Phone.waitFor("the switch in view", () -> canvas.triggers[0].active);
		Phone.press(53);
	}

	@Test
	public void t1TheChaseRidesAfterItsSceneAndStartsOverWhenLeftBehind() {
		// A 0 here makes level 3's scene play before the ride.
		Render.levelProgress[3] = 0;
		StoryTest.enter(3);
		Phone.waitFor("the scene", () -> canvas.state == 9 && canvas.gameState == 5);
		StoryTest.closeDialog(5);
		Phone.waitFor("the ride", () -> canvas.gameState == 0);
		Actor rider = canvas.player;
		// 51 is the action the rider starts in and returns to after starting over.
		assertEquals(51, rider.action);
		Phone.press(-1);
		Phone.waitFor("the jump", () -> rider.posY < 256);
		Phone.waitFor("the landing", () -> rider.onGround);
		// Before the wall at x 992 at a crawl: the view passes the stuck rider, who starts over.
		canvas.cameraX = 900;
		rider.posX = 950;
		// Action 14 comes first, then the rider is put back at the spawn x.
		Phone.waitFor("the rider left behind", () -> rider.action == 14);
		Phone.waitFor("the start", () -> rider.action == 51 && rider.posX == GameData.spawnPoints[0] >> 21);
	}

	@Test
	public void t2AStruckSwitchStepsRunsItsEventOnceAndIsDisabled() {
		strikeSwitchFrom(5, 500);
		Phone.waitFor("the switch's quake", () -> canvas.gameState == 8);
		Trigger struck = canvas.triggers[0];
		// One strike moves the switch to frame 1 and disables it.
		assertEquals(1, struck.frame);
		assertFalse(struck.enabled);
		Phone.waitFor("play", () -> canvas.gameState == 0);
		// A second strike changes neither the frame nor the game state.
		Phone.press(53);
		Phone.sleep(500);
		assertEquals(1, struck.frame);
		assertEquals(0, canvas.gameState);
	}

	@Test
	public void t3TheSwitchOfLevel24StartsItsPlatform() {
		strikeSwitchFrom(24, 130);
		DropBase platform = canvas.drops[0];
		int x = platform.posX;
		Phone.waitFor("the platform to move", () -> platform.posX != x);
	}

	@Test
	public void t4TheEndOfLevel7OpensStage4AndTheMap() {
		// Opens stage 3 before level 7 loads.
		EventScript.openStage(3);
		StoryTest.load(7);
		// From x 730, walking right ends level 7 and opens the map (gameState 18); storyFlags[4]
		// is 0 and storyIndex is 4 after it.
		canvas.setPlayerPosition(730, 256);
		canvas.keyPressed(-4);
		Phone.waitFor("the world map", () -> canvas.gameState == 18);
		canvas.keyReleased(-4);
		assertEquals(7, GameCanvas.level);
		assertEquals(0, GameCanvas.storyFlags[4]);
		assertEquals(4, GameCanvas.storyIndex);
	}
}
