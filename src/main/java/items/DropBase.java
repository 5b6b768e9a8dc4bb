package items;

import act_02.GameCanvas;
import act_02.GameData;
import act_02.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drop of a level, from dropData: a platform, a chest, an item or a hazard. posX, posY is its top
 * left corner (its dropData row gives its centre and bottom); it draws frame getStage() of the strip
 * /drop<type>.png, frames of its size.
 */
public class DropBase extends Sprite {
	private static Image[] images = new Image[17];
	public int damage;
	/** Its dropData row. */
	int[] values;
	int mode;
	boolean triggered;
	int shakeTimer;
	private int stage;
	private boolean open;

	public void init(int index) {
		values = GameData.dropData[index];
		width = values[5];
		height = values[6];
		posX = values[0] - width / 2;
		posY = values[1] - height;
		damage = values[7];
		triggered = values[2] == 0;
		active = true;
		visible = true;
	}

	public int getType() {
		return values[3];
	}

	public int getKind() {
		return values[4];
	}

	public int getSubType() {
		return values[2];
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/** Mode 5 halts a platform, mode 1 runs it again. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** A triggered platform starts moving; subtype 1 waits for it. */
	public void setTriggered(boolean triggered) {
		this.triggered = triggered;
	}

	/** Shakes for frames frames, a pixel either side. */
	public void shake(int frames) {
		shakeTimer = frames;
	}

	public int[] getRect() {
		return GameCanvas.rect(posX, posY, width, height);
	}

	public int[] getDrawRect() {
		return GameCanvas.rect(posX + (shakeTimer > 0 ? (shakeTimer & 2) - 1 : 0), posY, width, height);
	}

	public void update() {
		if (shakeTimer > 0) {
			shakeTimer--;
		}
	}

	public void draw(Graphics graphics) {
		if (images[getType()] == null) {
			images[getType()] = GameData.loadImage("drop" + getType());
		}
		int[] rect = getDrawRect();
		graphics.setClip(0, 0, 240, 320);
		graphics.drawRegion(images[getType()], stage * width, 0, width, height, 0, rect[0] - canvas.cameraX,
				rect[1] - canvas.cameraY, 20);
	}
}
