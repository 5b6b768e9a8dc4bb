package items;

/**
 * Type 10: a chest that breaks in stages under the sword (GameCanvas.hitDrops counts the hits
 * and sets the stage); at stage 4, once its shake ends, it gives amount of stat content (6 gold,
 * 5 experience, 20 upgrade points, or another stat) to the player and is gone.
 */
public class ChestDrop extends DropBase {
	public void update() {
		super.update();
		if (getStage() >= 4 && shakeTimer == 0) {
			canvas.player.addItem(values[8], values[9]);
			active = false;
		}
	}
}
