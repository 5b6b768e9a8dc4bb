package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import items.DropBase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
	static final int[] SHIPPED = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 15, 23, 24, 30 };

	static boolean shipped(int level) {
		for (int i = 0; i < SHIPPED.length; i++) {
			if (SHIPPED[i] == level) {
				return true;
			}
		}
		return false;
	}

	/** Whether a figure with its feet at x, y stands on ground, its head row free. */
	static boolean stands(GameCanvas canvas, int x, int y) {
		int col = GameCanvas.toTileX(x);
		return canvas.getTileAttribute(col, GameCanvas.toTileY(y)) != 0
				&& canvas.getTileAttribute(col, GameCanvas.toTileY(y - 1)) == 0;
	}

	/** Waits through the loading screen into play on level. */
	static void load(String what, int level) {
		Phone.waitFor(what + " loading", () -> Phone.canvas.state == 15);
		Phone.waitFor(what, () -> Phone.canvas.state == 9 && Phone.canvas.gameState == 0 && GameCanvas.level == level);
	}

	@Test
	public void levelsStandOnGroundAndLeadToShippedLevels() {
		// The sound prompt draws nothing of a level (the title draws the layers).
		GameCanvas canvas = Phone.start();
		Phone.waitFor("the sound prompt", () -> canvas.state == 2);
		for (int i = 0; i < SHIPPED.length; i++) {
			GameCanvas.level = (byte) SHIPPED[i];
			GameCanvas.loadComplete = false;
			GameData.loadLevel((byte) 0);
			String at = "level " + SHIPPED[i];
			assertTrue(at, GameCanvas.loadComplete);
			for (int j = 0; j < GameData.spawnPoints.length; j++) {
				int point = GameData.spawnPoints[j];
				assertTrue(at, stands(canvas, point >> 21 & 0x7ff, point >> 10 & 0x7ff));
			}
			for (int j = 0; j < GameData.npcData.length; j++) {
				assertTrue(at + " npc " + j, stands(canvas, GameData.npcData[j][0], GameData.npcData[j][1]));
			}
			for (int j = 0; GameData.portalData != null && j < GameData.portalData.length; j++) {
				assertTrue(at, shipped(GameData.portalData[j][4]));
			}
		}
		// The hero falls from 352, 133 onto the town's street.
		GameCanvas.level = 0;
		GameData.loadLevel((byte) 0);
		assertTrue(stands(canvas, 352, 144) && canvas.getTileAttribute(22, 8) == 0);
		canvas.layerImages = null;
	}

	@Test
	public void newGameWalksThroughThePortalsChestAndPlatform() {
		GameCanvas canvas = Phone.start();
		Phone.toTitleMenu(-7);
		Phone.choose(0);
		// The town's intro and level 2's scene count as seen, so both open straight into play.
		Render.levelProgress[0] = 1;
		Render.levelProgress[2] = 1;
		load("the town", 0);
		assertEquals(GameData.spawnPoints[0] >> 21, canvas.player.posX);
		// After the tutorial steps the exit on the right waits for key 5, then opens the world map.
		GameCanvas.tutorialSteps[1] = 2;
		canvas.setPlayerPosition(GameData.portalData[0][0], GameData.portalData[0][1] + 40);
		canvas.keyPressed(-5);
		canvas.checkPortals(canvas.player.getBounds(false));
		canvas.keyReleased(-5);
		Phone.waitFor("the world map", () -> canvas.state == 9 && canvas.gameState == 18);
		assertNotNull(canvas.mapImages[0]);
		GameCanvas.storyFlags[1] = 0;
		WeaponUpgradeScreen.stageTwoReady = true;
		Phone.press(-2);
		Phone.press(-5);
		load("level 2", 2);

		// The chest breaks on the twelfth hit (a stage every third, open at 4) and gives its gold.
		DropBase chest = canvas.drops[1];
		int gold = canvas.player.stats[6].value;
		for (int i = 0; i < 11; i++) {
			canvas.hitDrops(chest.getRect());
		}
		Phone.sleep(1500);
		assertTrue(chest.active);
		canvas.hitDrops(chest.getRect());
		Phone.waitFor("the chest to break", () -> !chest.active);
		assertEquals(gold + GameData.dropData[1][9], canvas.player.stats[GameData.dropData[1][8]].value);

		// The platform takes the hero on and carries it along.
		DropBase platform = canvas.drops[0];
		canvas.setPlayerPosition(platform.posX + platform.width / 2, platform.posY);
		canvas.checkDropContact(canvas.player.getBounds(false));
		assertSame(platform, canvas.player.getPlatform());
		int x = platform.posX;
		Phone.sleep(500);
		assertFalse(x == platform.posX);
		assertEquals(platform.posX + platform.width / 2, canvas.player.posX, 8);
		assertEquals(platform.posY, canvas.player.posY);

		// A type 16 hazard hurts on touch.
		GameData.dropData = new int[][] { { canvas.player.posX, canvas.player.posY, 0, 16, 0, 16, 16, 30, 0, 0 } };
		DropBase hazard = new items.ItemDrop();
		hazard.init(0);
		DropBase[] drops = canvas.drops;
		canvas.drops = new DropBase[] { hazard };
		canvas.player.invincibleTimer = 0;
		int hp = canvas.player.stats[0].value;
		canvas.checkDropContact(canvas.player.getBounds(false));
		assertTrue(canvas.player.stats[0].value < hp);
		canvas.drops = drops;

		// The exit portal loads level 4 at its spawn point, without level 2's pool (level 4 has none).
		canvas.setPlayerPosition(GameData.portalData[0][0], GameData.portalData[0][1] + 40);
		canvas.checkPortals(canvas.player.getBounds(false));
		// Level 4's scene starts in the first frame of play, so this waits for the level alone.
		Phone.waitFor("level 4 loading", () -> canvas.state == 15);
		Phone.waitFor("level 4", () -> canvas.state == 9 && GameCanvas.level == 4);
		assertEquals(GameData.spawnPoints[0] >> 21, canvas.player.posX);
		assertNull(canvas.npcPool);
	}
}
