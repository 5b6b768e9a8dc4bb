package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu (gameState 7): its pages, the pet panel, the skill tree and the quest log. */
public class GameMenuTest {
	private static GameCanvas canvas;

	@BeforeClass
	public static void toPlay() {
		Phone.toTitleMenu(-7);
		Phone.choose(0);
		// The town's intro counts as seen, so the game opens straight into play.
		Render.levelProgress[0] = 1;
		canvas = Phone.canvas;
		Phone.waitFor("play in the town", () -> canvas.state == 9 && canvas.gameState == 0 && GameCanvas.level == 0);
	}

	/** Opens the menu from play and turns to the page of column (right goes down the columns). */
	@Before
	public void openMenu() {
		Phone.press(-6);
		assertEquals(7, canvas.gameState);
	}

	private static void turnTo(int column) {
		while (canvas.menuColumn != column) {
			Phone.press(-3);
		}
	}

	@Test
	public void eachPageOpensAndBackReturnsToPlay() {
		int[] pages = { 0, 3, 4, 5, 6 };
		for (int column = 1; column <= 5; column++) {
			turnTo(column % 5);
			assertEquals(pages[column % 5], canvasPage());
		}
		Phone.press(-7);
		assertEquals(0, canvas.gameState);
	}

	@Test
	public void feedingFillsThePetBarAndAFullBarRaisesItsLevel() {
		turnTo(2);
		canvas.player.food = 1000;
		int level = Hero.petLevels[WeaponUpgradeScreen.selectedPet];
		canvas.keyPressed(-5);
		Phone.waitFor("the pet's level-up box", () -> WeaponUpgradeScreen.state == 1);
		canvas.keyReleased(-5);
		assertEquals(level + 1, Hero.petLevels[WeaponUpgradeScreen.selectedPet]);
		assertEquals(true, canvas.player.food < 1000);
		Phone.press(-5);
		assertEquals(0, WeaponUpgradeScreen.state);
		Phone.press(-7);
	}

	@Test
	public void aSkillPointIsSpentOnlyWhenTheLevelAllows() {
		turnTo(4);
		Hero.skillPoints = 1;
		Phone.press(-5);
		int first = Hero.skillLevels[0][0];
		Phone.press(-5);
		assertEquals(first + 1, Hero.skillLevels[0][0]);
		assertEquals(0, Hero.skillPoints);
		Hero.skillPoints = 1;
		// Slot 7 is skill {0, 1}, which asks for a level above the hero's first.
		Phone.press(-1);
		int locked = Hero.skillLevels[0][1];
		Phone.press(-5);
		assertEquals(locked, Hero.skillLevels[0][1]);
		assertEquals(1, Hero.skillPoints);
		Phone.press(-7);
		Phone.press(-7);
	}

	@Test
	public void theQuestLogSkipsQuestsNotReached() {
		WeaponUpgradeScreen.questStates[1] = 1;
		WeaponUpgradeScreen.questStates[2] = 0;
		turnTo(1);
		Phone.press(-2);
		assertEquals(0, canvas.menuIndex);
		WeaponUpgradeScreen.questStates[2] = 1;
		// The log blanks the quests not reached when it draws.
		Phone.sleep(150);
		Phone.press(-2);
		assertEquals(1, canvas.menuIndex);
		Phone.press(-7);
	}

	private static int canvasPage() {
		try {
			java.lang.reflect.Field page = GameCanvas.class.getDeclaredField("subMenuPage");
			page.setAccessible(true);
			return page.getByte(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
