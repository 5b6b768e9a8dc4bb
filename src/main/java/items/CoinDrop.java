package items;

import act_02.GameCanvas;

/**
 * Type 9: a platform that carries the hero (GameCanvas.checkDropContact attaches the hero to
 * it). It moves back and forth over content pixels at amount a frame, along x for kind 0 and y
 * for kind 1, while triggered and not halted by mode 5.
 */
public final class CoinDrop extends DropBase {
	private int offset;
	private int step = 1;

	/** The top edge reaches 2 pixels above the surface, so a hero standing on it touches it. */
	public int[] getRect() {
		return GameCanvas.rect(posX, posY - 2, width, height + 2);
	}

	public void update() {
		super.update();
		if (triggered && mode != 5) {
			offset += step * values[9];
			if (offset <= 0 || offset >= values[8]) {
				step = -step;
			}
			posX = values[0] - width / 2 + (getKind() == 0 ? offset : 0);
			posY = values[1] - height + (getKind() == 1 ? offset : 0);
		}
	}
}
