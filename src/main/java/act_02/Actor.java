package act_02;

import items.DropBase;

import javax.microedition.lcdui.Graphics;

/**
 * A figure of a level: the hero, an enemy, a friendly NPC or the pet. It keeps stats by index (0
 * HP, 1 MP, 4 defence, 5 experience, 6 gold, 7 level, 16 mini-game tickets, 20 upgrade points),
 * an action with its timer, and moves by its velocity against the map's tiles.
 */
public class Actor extends Sprite {
	static int frameCount;
	public boolean alive = true;
	public int lastX;
	public int lastY;
	public byte facing;
	public byte direction;
	public byte action;
	public int actionTimer;
	public int lockTimer;
	public int invincibleTimer;
	public boolean hitLanded;
	public byte spriteId;
	public int frame;
	public int food;
	public Stat[] stats = new Stat[21];
	int velocityX;
	int velocityY;
	private DropBase platform;

	/** One stat: its value and its maximum. */
	public static final class Stat {
		public short value;
		public short max;

		public void subtract(int amount) {
			value -= amount;
			if (value < 0) {
				value = 0;
			}
		}
	}

	public Actor() {
		for (int i = 0; i < stats.length; i++) {
			stats[i] = new Stat();
			stats[i].max = Short.MAX_VALUE;
		}
		width = 20;
		height = 40;
	}

	/** The body box; wide adds the reach in front used for attacks and contact. */
	public int[] getBounds(boolean wide) {
		return getRect();
	}

	public void setAction(byte newAction) {
		action = newAction;
		actionTimer = 0;
		frame = 0;
	}

	public void setActionFacing(byte newAction, byte newFacing) {
		facing = newFacing;
		direction = newFacing;
		setAction(newAction);
	}

	public void updateAnimation() {
		frame++;
	}

	public void setVelocity(int x, int y) {
		velocityX = x;
		velocityY = y;
	}

	public void setStat(int index, int value) {
		stats[index].value = (short) (value > stats[index].max ? stats[index].max : value);
	}

	public int getMaxStat(int index) {
		return stats[index].max;
	}

	public void increaseStat(int index, int amount) {
		stats[index].max += amount;
	}

	public void addItem(int index, int amount) {
		setStat(index, stats[index].value + amount);
	}

	public boolean isVulnerable() {
		return alive && invincibleTimer == 0;
	}

	public void runScript(byte script) {
	}

	public DropBase getPlatform() {
		return platform;
	}

	public void setPlatform(DropBase drop) {
		platform = drop;
	}

	public void attachTo(int x, int y, int width, int kind) {
	}

	public void draw(Graphics graphics) {
	}
}
