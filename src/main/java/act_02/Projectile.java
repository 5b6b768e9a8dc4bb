package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shot or a moving hazard of a level, from projectileData: it flies from its start by its speed
 * and, after its range, starts again; touching the hero deals its damage. Its image is one frame.
 */
public final class Projectile extends Sprite {
	/** {x, y, spriteId, speedX, speedY, damage, range}. */
	private final int[] data;
	private int travelled;

	public Projectile(int index) {
		data = GameData.projectileData[index];
		posX = data[0];
		posY = data[1];
		active = visible = true;
		Image image = canvas.spriteImages[data[2]];
		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	int[] getBounds(boolean wide) {
		return getRect();
	}

	public void update() {
		if (visible) {
			posX += data[3];
			posY += data[4];
			travelled += Math.abs(data[3]) + Math.abs(data[4]);
			if (travelled >= data[6]) {
				posX = data[0];
				posY = data[1];
				travelled = 0;
			}
			canvas.hitPlayer(getRect(), data[5]);
		}
	}

	public void draw(Graphics graphics) {
		if (visible) {
			Actor.drawFrame(graphics, canvas.spriteImages[data[2]], 0, width, height,
					posX - width / 2 - canvas.cameraX, posY - height - canvas.cameraY, data[3] < 0 ? 1 : 0);
		}
	}
}
