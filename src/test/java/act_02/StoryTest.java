package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story through one new game: the intro and the town tutorial first, then the rest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	static GameCanvas canvas;

	/** Pages through the open dialog (key 2 pages and never acts in the next state). */
	static void closeDialog(int gameState) {
		for (int i = 0; i < 40 && canvas.gameState == gameState; i++) {
			Phone.press(-1);
		}
	}

	/** Talks as a friendly NPC does: its dialog in gameState 3 with its dialogAction. */
	static void talk(int dialog, int action) {
		canvas.dialogAction = (byte) action;
		canvas.startDialog(dialog);
		canvas.setGameState((byte) 3);
		// The dialog box must be drawn once before a key pages it, as in play.
		Phone.sleep(150);
		closeDialog(3);
	}

	/** Key 5 on the town's exit portal. */
	static void exit() {
		int[] portal = GameData.portalData[0];
		canvas.keyPressed(-5);
		canvas.checkPortals(new int[] { portal[0], portal[1], portal[2], portal[3] });
		canvas.keyReleased(-5);
	}

	/** Loads level as the map does. */
	static void enter(int level) {
		GameCanvas.level = (byte) level;
		canvas.changeLevel((byte) 0, (byte) 15);
	}

	/** Loads level, its script already run, and waits for play. */
	static void load(int level) {
		Render.levelProgress[level] = 1;
		enter(level);
		Phone.waitFor("level " + level, () -> canvas.state == 9 && canvas.gameState == 0);
	}

	/** Downs every NPC among the actors (the hero is the last). */
	static void beatBoss() {
		for (int i = 0; i < canvas.actors.length - 1; i++) {
			canvas.actors[i].stats[0].value = 0;
		}
	}

	@Test
	public void t1IntroThenTheTownTutorialInOrderOpensTheMap() {
		Phone.toTitleMenu(-7);
		canvas = Phone.canvas;
		Phone.choose(0);
		Phone.waitFor("the intro", () -> canvas.state == 9 && canvas.gameState == 4);
		for (int i = 0; i < 3; i++) {
			Phone.waitFor("a dialog", () -> canvas.gameState == 5);
			closeDialog(5);
		}
		Phone.waitFor("play", () -> canvas.gameState == 0);
		assertEquals(1, Render.levelProgress[0]);
		assertEquals(1, GameCanvas.storyIndex);
		assertEquals(0, GameCanvas.storyFlags[1]);
		assertEquals(-1, GameCanvas.storyFlags[2]);
		assertEquals(1, WeaponUpgradeScreen.questStates[1]);
		Phone.waitFor("the ticket notice", () -> canvas.gameState == 25);
		Phone.waitFor("play", () -> canvas.gameState == 0);

		// Out of order nothing moves: the game master first, the exit too early.
		talk(1, 7);
		Phone.press(-7);
		assertEquals(0, GameCanvas.tutorialSteps[1]);
		exit();
		assertEquals(0, canvas.gameState);
		talk(0, 9);
		assertEquals(20, canvas.gameState);
		Phone.press(-7);
		assertEquals(1, GameCanvas.tutorialSteps[1]);
		talk(1, 7);
		assertEquals(2, GameCanvas.tutorialSteps[1]);
		Phone.press(-7);
		exit();
		assertEquals(18, canvas.gameState);
		assertEquals(2, GameCanvas.tutorialSteps[2]);
	}

	@Test
	public void t2QueuedEventRunsInGameState8AndReturnsToPlay() {
		load(0);
		GameData.eventData = new int[][] { { 1, 2, 0, 0 } };
		canvas.queueEvent(1, 0, -1);
		Phone.waitFor("the event", () -> canvas.gameState == 8);
		Phone.waitFor("the quake", () -> canvas.shaking && canvas.gameState == 8);
		Phone.waitFor("play", () -> canvas.gameState == 0);
		assertFalse(canvas.shaking);
	}

	@Test
	public void t3LevelUpRaisesTheRewardNotice() {
		int level = canvas.player.stats[7].value;
		WeaponUpgradeScreen.rewardActive = true;
		Phone.waitFor("the reward", () -> canvas.gameState == 23);
		assertEquals(level + 1, canvas.player.stats[7].value);
		Phone.waitFor("play", () -> canvas.gameState == 0);
	}

	@Test
	public void t4MiniGameTakesTicketsBeforeGoldAndEachPrizeLands() {
		Actor player = canvas.player;
		player.stats[16].value = 1;
		player.stats[6].value = 250;
		int plays = Ticker.count;
		talk(1, 7);
		assertEquals(14, canvas.gameState);
		// The first box holds prize (box + plays) % 3: 0 a pet, 1 food, 2 a ticket.
		for (int i = 0; i < (3 - plays % 3) % 3; i++) {
			Phone.press(-4);
		}
		Phone.press(-5);
		assertEquals(0, player.stats[16].value);
		assertEquals(250, player.stats[6].value);
		assertEquals(1, WeaponUpgradeScreen.petUnlocked[0]);
		assertTrue(canvas.hero.pet.owned);
		assertTrue(WeaponUpgradeScreen.effectActive);
		int food = player.food;
		Phone.press(-5);
		assertEquals(50, player.stats[6].value);
		assertEquals(food + 60, player.food);
		assertTrue(Hero.petReady);
		Phone.press(-5);
		assertEquals(plays + 2, Ticker.count);
		player.stats[6].value = 200;
		Phone.press(-5);
		assertEquals(0, player.stats[6].value);
		assertEquals(1, player.stats[16].value);
		assertTrue(Dialog.pending);
		Phone.press(-7);
		for (int state = 24; state <= 26; state++) {
			int notice = state;
			Phone.waitFor("notice " + notice, () -> canvas.gameState == notice);
			Phone.waitFor("play", () -> canvas.gameState == 0);
		}
	}

	@Test
	public void t5LevelCutscenePlaysOnceThenOpensARevivePoint() {
		Render.levelProgress[2] = 0;
		enter(2);
		Phone.waitFor("the cutscene", () -> canvas.state == 9 && canvas.gameState == 5);
		closeDialog(5);
		Phone.waitFor("the revive point", () -> canvas.gameState == 27);
		assertEquals(1, Render.levelProgress[2]);
		Phone.waitFor("play", () -> canvas.gameState == 0);
	}

	@Test
	public void t6BossOfStage4OpensStage5() {
		load(14);
		Phone.sleep(2000);
		assertEquals(-1, GameCanvas.storyFlags[5]);
		beatBoss();
		Phone.waitFor("stage 5", () -> GameCanvas.storyFlags[5] == 0);
		assertEquals(5, GameCanvas.storyIndex);
		assertEquals(2, WeaponUpgradeScreen.questStates[4]);
		assertEquals(1, WeaponUpgradeScreen.questStates[5]);
	}

	@Test
	public void t7LastBossRollsTheCredits() {
		load(30);
		beatBoss();
		Phone.waitFor("the credits", () -> canvas.gameState == 1);
	}
}
