package items;

import act_02.Sprite;

/**
 * A drop of a level, from dropData: a platform, a chest, an item or a hazard.
 */
public class DropBase extends Sprite {
	public int damage;
	private int index;
	private int stage;
	private boolean open;

	public void init(int index) {
		this.index = index;
		active = true;
		visible = true;
	}

	public int getType() {
		return 0;
	}

	public int getKind() {
		return 0;
	}

	public int getSubType() {
		return 0;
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

	public void setMode(int mode) {
	}

	public void setTriggered(boolean triggered) {
	}

	public void shake(int frames) {
	}

	public int[] getDrawRect() {
		return getRect();
	}
}
