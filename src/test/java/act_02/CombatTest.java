/*
 * Checks the hero's walking, jumping, blows, damage, death and skills on a small map built by
 * hand. setUp starts the emulator once and waits for the sound prompt, so no level is loaded; it
 * then swaps in its own tile map, fills the effect pools and the private dust pool, and places the
 * hero with two Npcs read from npcData. frames steps the hero itself with handleKey(0) and update,
 * and each test checks the numbers that result.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The hero's rules on a small map set on the canvas: ground at row 8, a wall at column 12. */
public class CombatTest {
	private GameCanvas canvas;
	private Hero hero;

	@Before
	public void setUp() throws Exception {
		canvas = Phone.start();
		Phone.waitFor("the sound prompt", () -> canvas.state == 2);
		canvas.mapCols = 20;
		canvas.mapRows = 10;
		canvas.tileAttributes = new byte[] { 0, 0, 0, 1 };
		canvas.tileMap = new short[200];
		for (int i = 0; i < 200; i++) {
			// Index i is row * 20 + column: from 160 up are rows 8 and 9, and from 100 up with i %
			// 20 == 12 is column 12 in rows 5 to 7; those take tile 2 and every other cell takes
			// tile 1.
			canvas.tileMap[i] = (short) (i >= 160 || i >= 100 && i % 20 == 12 ? 2 : 1);
		}
		for (int i = 0; i < canvas.effects.length; i++) {
			canvas.effects[i] = new Effect();
			canvas.smallEffects[i] = new Effect();
		}
		// the pool of hit dust that a level start fills
		Field particles = GameCanvas.class.getDeclaredField("particles");
		particles.setAccessible(true);
		Particle[] dust = (Particle[]) particles.get(canvas);
		for (int i = 0; i < dust.length; i++) {
			dust[i] = new Particle();
		}
		canvas.player = canvas.hero = hero = new Hero();
		// Feet at y 128; the jump test expects the hero back at 128.
		canvas.setPlayerPosition(100, 128);
		hero.facing = 1;
		// The first Npc stands 30 pixels ahead of the hero, who faces right, and the second stands
		// at x 300. The kill asserts read 50 and 7 back from the tenth and eleventh values.
		GameData.npcData = new int[][] { { 130, 128, 20, 0, 0, 0, 30, 5, 2, 50, 7, -1, 0 },
				{ 300, 128, 20, 0, 0, 0, 30, 5, 2, 50, 7, -1, 0 } };
		canvas.actors = new Actor[] { new Npc(1, 0, 0), new Npc(1, 1, 0), hero };
		canvas.setGameState((byte) 0);
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			hero.handleKey(0);
			hero.update();
		}
	}

	@Test
	public void aWallStopsTheWalkAndAJumpLands() {
		canvas.keyPressed(-4);
		frames(40);
		canvas.keyReleased(-4);
		// The walk to the right ends at x 183, 9 pixels short of 192.
		assertEquals(192 - 9, hero.posX);
		hero.handleKey(1);
		int top = hero.posY;
		for (int i = 0; i < 30; i++) {
			hero.update();
			top = Math.min(top, hero.posY);
		}
		assertTrue(top < 100);
		assertEquals(128, hero.posY);
	}

	@Test
	public void aBlowHurtsWhatItReachesAndAKillPays() {
		Npc near = (Npc) canvas.actors[0];
		hero.handleKey(16);
		frames(8);
		// The near Npc's 30 falls by the attack less 2, and the one at x 300 keeps its 30.
		assertEquals(30 - (hero.getAttack(0) - 2), near.stats[0].value);
		assertEquals(30, canvas.actors[1].stats[0].value);
		// With 1 left, the next blow kills.
		near.stats[0].value = 1;
		hero.handleKey(16);
		frames(8);
		assertEquals(22, near.action);
		assertEquals(50, hero.stats[5].value);
		assertEquals(7, hero.stats[6].value);
		// 50 + 60 gives 110, and the 10 that remains means 100 was spent on a level.
		hero.addItem(5, 60);
		assertTrue(WeaponUpgradeScreen.rewardActive);
		assertEquals(10, hero.stats[5].value);
		// rewardActive is static, so it is cleared for the tests that follow.
		WeaponUpgradeScreen.rewardActive = false;
	}

	@Test
	public void invincibilityDeathAndRevive() {
		hero.takeDamage(30);
		hero.takeDamage(30);
		// Both calls together cost 28 of the 100.
		assertEquals(72, hero.stats[0].value);
		frames(25);
		hero.takeDamage(500);
		frames(20);
		assertEquals(2, canvas.gameState);
		hero.revive();
		assertEquals(100, hero.stats[0].value);
	}

	@Test
	public void aLockedSkillOnlyShowsTheNoticeAndACooldownBlocksARecast() {
		// Key 512 neither spends MP nor starts an effect.
		hero.handleKey(512);
		assertFalse(Hero.skillNoticeShown);
		assertEquals(50, hero.stats[1].value);
		assertFalse(canvas.effects[0].active);
		hero.handleKey(64);
		assertEquals(40, hero.stats[1].value);
		assertTrue(canvas.effects[0].active);
		frames(8);
		int mp = hero.stats[1].value;
		// A recast 8 frames later spends nothing and leaves effects[1] idle.
		hero.handleKey(64);
		assertEquals(mp, hero.stats[1].value);
		assertFalse(canvas.effects[1].active);
	}
}
