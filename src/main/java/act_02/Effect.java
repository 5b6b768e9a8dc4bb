package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A skill or hit effect drawn over the level: a sword slash, or a skill's area that hits the
 * enemies in it every few frames (a moving one is the ice arrow: the first enemy it meets takes a
 * bow shot and it ends; a stunning one also stuns an enemy).
 */
public final class Effect extends Sprite {
	boolean stun;
	private int speed;
	private int life;
	private int every;
	private int color;
	private int timer;

	/** An effect of width x height at x (centre), y (bottom) for life frames, hitting every frames (0 never). */
	void start(int x, int y, int width, int height, int speed, int life, int every, int color) {
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
		this.speed = speed;
		this.life = life;
		this.every = every;
		this.color = color;
		stun = false;
		timer = 0;
		active = visible = true;
	}

	public void update() {
		posX += speed;
		if (every != 0 && timer % every == 0) {
			int[] area = getRect();
			if (speed == 0) {
				hit(area);
				canvas.canStun = stun;
				canvas.checkSkill(area, 2);
			} else if (canvas.checkSkill(area, 3)) {
				canvas.hero.weapon = 1;
				hit(area);
				canvas.hero.weapon = 0;
				timer = life;
			}
		}
		if (++timer >= life) {
			active = false;
		}
	}

	private void hit(int[] area) {
		if (canvas.hitNpcs(area)) {
			canvas.comboCount++;
		}
	}

	public void draw(Graphics graphics) {
		int x = posX - width / 2 - canvas.cameraX;
		int y = posY - height - canvas.cameraY;
		Render.resetClip(graphics);
		graphics.setColor(color);
		if (width < 240) {
			graphics.fillArc(x, y, width, height, 0, 360);
		} else {
			for (int i = timer & 3; i < 40; i += 4) {
				graphics.drawRect(x + i * 3, y + i * 4, width - i * 6, height - i * 8);
			}
		}
	}
}
