package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every pooled object of a level: an active flag for the pools, a visible flag for the
 * draw loops, a position in map pixels and a box of width x height around it.
 */
public class Sprite {
	public static GameCanvas canvas;
	static Render render;
	static GameData data;
	public boolean active;
	public boolean visible;
	public int posX;
	public int posY;
	public int width = 16;
	public int height = 16;

	/** The box {x, y, width, height} in map pixels; posX is its centre and posY its bottom. */
	public int[] getRect() {
		return GameCanvas.rect(posX - width / 2, posY - height, width, height);
	}

	public void draw(Graphics graphics) {
	}

	public void update() {
	}
}
