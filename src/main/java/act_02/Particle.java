package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A small animated particle: hit dust (mode 1) that rises and fades in a few frames, and map
 * particles and combo stars (mode 2) that twinkle and drift up in rounds of 16 frames, for ever
 * or for the rounds setLife gives. The type picks the colour.
 */
public final class Particle extends Sprite {
	private static final int[] COLORS = { 16777215, 16768064, 8454016, 10535167 };
	private int type;
	private int mode;
	private int life;
	private int timer;

	void start(int x, int y, int type, int mode) {
		posX = x;
		posY = y;
		this.type = type;
		this.mode = mode;
		life = 0;
		timer = 0;
		width = height = 8;
		active = visible = true;
	}

	void setLife(int life) {
		this.life = life;
	}

	public void update() {
		if (++timer >= (mode == 1 ? 6 : 16)) {
			timer = 0;
			if (mode == 1 || life > 0 && --life == 0) {
				active = false;
			}
		}
	}

	public void draw(Graphics graphics) {
		int size = mode == 1 ? 8 - timer : 2 + (timer & 4) / 2;
		Render.resetClip(graphics);
		graphics.setColor(COLORS[type & 3]);
		graphics.fillArc(posX - size / 2 - canvas.cameraX, posY - timer - size - canvas.cameraY, size, size, 0, 360);
	}
}
