package act_02;

import items.DropBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A figure of a level: the hero, an enemy, a friendly NPC or the pet. It keeps stats by index (0
 * HP, 1 MP, 2 attack, 4 defence, 5 experience, 6 gold, 7 level, 16 mini-game tickets, 20 upgrade
 * points), an action with its timer, and moves by its velocity against the map's tiles.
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
	/** Set by move: standing on ground, or stopped by a wall this frame. */
	boolean onGround;
	boolean hitWall;
	private DropBase platform;
	/** The platform that carried the actor last frame and its x then. */
	private DropBase carrier;
	private int carryX;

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

	/** The sprite's image (a strip of four frames); its frame size becomes the actor's size. */
	Image image() {
		Image image = canvas.spriteImages[spriteId];
		if (image != null) {
			width = image.getWidth() >> 2;
			height = image.getHeight();
		}
		return image;
	}

	/** The height of the body; the hero's is lower while crouching. */
	int bodyHeight() {
		return height;
	}

	/** The body box that hits and contacts use (true), or the whole picture (false). */
	public int[] getBounds(boolean body) {
		int h = body ? bodyHeight() : height;
		return GameCanvas.rect(posX - width / 2, posY - h, width, h);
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

	/**
	 * Starts the actor's part of a level script: it stops (a rider stays on its mount); the script
	 * then moves it (setVelocity).
	 */
	public void runScript(byte script) {
		setVelocity(0, 0);
		setAction((byte) (spriteId == 18 ? 51 : 0));
	}

	public DropBase getPlatform() {
		return platform;
	}

	public void setPlatform(DropBase drop) {
		platform = drop;
		if (drop == null) {
			carrier = null;
		}
	}

	/**
	 * Stands the actor on the carrying platform whose top left corner is at x, y: when falling onto
	 * its top it lands there and moves along with it.
	 */
	public void attachTo(int x, int y, int span, int kind) {
		if (velocityY >= 0 && posY >= y && posY - y <= 14) {
			if (carrier == platform) {
				posX += x - carryX;
			}
			posY = y;
			velocityY = 0;
			onGround = true;
			carrier = platform;
			carryX = x;
		}
	}

	/** Whether a tile in the pixel box x1..x2, y1..y2 stops the actor; platforms only if asked. */
	static boolean blocked(int x1, int x2, int y1, int y2, boolean platforms) {
		for (int col = GameCanvas.toTileX(x1); col <= GameCanvas.toTileX(x2); col++) {
			for (int row = GameCanvas.toTileY(y1); row <= GameCanvas.toTileY(y2); row++) {
				int attribute = canvas.getTileAttribute(col, row);
				if (attribute != 0 && (platforms || attribute != 2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves by the velocity with gravity: walls stop it sideways, ceilings from below, and it lands
	 * on ground or on a platform (attribute 2) it falls onto. It stays inside the map's width.
	 */
	void move() {
		lastX = posX;
		lastY = posY;
		int half = (width >> 1) - 2;
		int body = bodyHeight();
		int side = velocityX > 0 ? half : -half;
		int col = GameCanvas.toTileX(posX + velocityX + side);
		hitWall = velocityX != 0 && col != GameCanvas.toTileX(posX + side)
				&& blocked(posX + velocityX + side, posX + velocityX + side, posY - body, posY - 1, false);
		if (hitWall) {
			posX = velocityX > 0 ? (col << 4) - half - 1 : (col + 1 << 4) + half;
		} else {
			posX += velocityX;
		}
		int right = (canvas.mapCols << 4) - half - 1;
		posX = posX < half ? half : posX > right ? right : posX;
		if (velocityY < 12) {
			velocityY++;
		}
		int y = posY + velocityY;
		onGround = false;
		if (velocityY > 0) {
			int row = GameCanvas.toTileY(y - 1);
			if (row > GameCanvas.toTileY(posY - 1) && blocked(posX - half, posX + half, y - 1, y - 1, true)) {
				y = row << 4;
				velocityY = 0;
				onGround = true;
			}
		} else {
			int row = GameCanvas.toTileY(y - body);
			if (row < GameCanvas.toTileY(posY - body) && blocked(posX - half, posX + half, y - body, y - body, false)) {
				y = (row + 1 << 4) + body;
				velocityY = 0;
			}
		}
		posY = y;
	}

	/** Draws frame of a strip at x, y on the screen; a sprite without art is a plain box. */
	static void drawFrame(Graphics graphics, Image image, int frameX, int width, int height, int x, int y,
			int transform) {
		if (image == null) {
			Render.resetClip(graphics);
			graphics.setColor(16711935);
			graphics.fillRect(x, y, width, height);
			return;
		}
		Render.drawRegion(graphics, frameX, 0, width, height, x, y, transform, image);
	}

	/** Draws the sprite's frame at its screen position, blinking while invincible or dying. */
	public void draw(Graphics graphics) {
		Image image = image();
		if (((action == 22 ? actionTimer : invincibleTimer) & 2) != 0) {
			return;
		}
		int h = bodyHeight();
		drawFrame(graphics, image, (frame >> 1 & 3) * width, width, h, posX - width / 2 - canvas.cameraX,
				posY - h - canvas.cameraY, facing == 1 ? 0 : 1);
	}
}
