package act_02;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers and the tables that the screens share.
 */
final class Render {
	private static Render instance;
	private static Random randomizer = new Random();
	/** Animation timers by id, stepped by cycle and bounce. */
	private static int[] timers = new int[32];
	static byte[] areaFlags = { -1, -1, -1, -1, -1, -1, -1, -1 };
	static int fadeAlpha;
	static int[] flashColors = { 16777215, 16764108, 16777215, 16764108 };
	static String[] keyNames = { " 0 ", " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ", " 9 ", " * ",
			" # " };
	/** Whether each level script has run, by script index. */
	static byte[] levelProgress = new byte[41];
	/** The script of each level id: the level's own index. */
	static byte[] levelScripts = new byte[41];
	static String[] menuTitles = { "T\u1ea1m d\u1eebng", "Nhi\u1ec7m v\u1ee5", "V\u1eadt nu\u00f4i",
			"Tr\u1ea1ng th\u00e1i", "K\u1ef9 n\u0103ng" };
	static boolean raining;
	static int rainCount;
	/** Shake patterns, read from the given index down to 0. */
	static byte[][] shakeX = { { 0, 2, -2, 3, -3, 4, -4, 3, -3, 2, -2 }, { 0, 4, -4, 6, -6, 8, -8, 6, -6, 4, -4 } };
	static byte[][] shakeY = { { 0, 2, -2, 3, -3, 4, -4, 3, -3, 2, -2 }, { 0, 4, -4, 6, -6, 8, -8, 6, -6, 4, -4 } };

	static {
		for (int i = 0; i < levelScripts.length; i++) {
			levelScripts[i] = (byte) i;
		}
	}

	Render() {
		instance = this;
	}

	static Render getInstance() {
		return instance;
	}

	static void resetClip(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
	}

	static int random(int bound) {
		return (randomizer.nextInt() >>> 1) % bound;
	}

	static void reset() {
		for (int i = 0; i < timers.length; i++) {
			timers[i] = 0;
		}
	}

	/**
	 * Draws a region of an image at x, y. Transforms: 0 none, 1 mirrored left to right, 2 flipped
	 * top to bottom, 3 both.
	 */
	static void drawRegion(Graphics graphics, int sourceX, int sourceY, int width, int height, int x, int y,
			int transform, Image image) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] transforms = { 0, 2, 1, 3 };
		graphics.setClip(x, y, width, height);
		graphics.drawRegion(image, sourceX, sourceY, width, height, transforms[transform & 3], x, y, 20);
		resetClip(graphics);
	}

	/** Steps timer id through 0 to length - 1 and returns the step. */
	static int cycle(int id, int length) {
		timers[id] = timers[id] + 1 >= length ? 0 : timers[id] + 1;
		return timers[id];
	}

	/** Steps timer id through 0 to length - 1 and returns an offset that rises and falls. */
	static int bounce(int id, int length) {
		int step = cycle(id, length);
		return (step < length / 2 ? step : length - step) / 2;
	}

	/** Draws icon icon (16x16 cells of hudImages[5], one column an icon) at the frame of timer id. */
	static void drawIcon(Graphics graphics, int x, int y, int icon, int id) {
		Image sheet = GameCanvas.getInstance().hudImages[5];
		drawRegion(graphics, icon * 16, (timers[id] & 1) * 16, 16, 16, x, y, 0, sheet);
	}

	/**
	 * Draws value with the digits 0-9 laid out left to right in image, each width x height.
	 * Anchor 17 centres the number on x; any other anchor puts its left edge there.
	 */
	static void drawNumber(Graphics graphics, Image digits, int x, int y, int width, int height, int value,
			int anchor) {
		String text = String.valueOf(value);
		if (anchor == 17) {
			x -= text.length() * width / 2;
		}
		for (int i = 0; i < text.length(); i++) {
			drawRegion(graphics, (text.charAt(i) - '0') * width, 0, width, height, x + i * width, y, 0, digits);
		}
	}

	/** A small arrow pointing 0 up, 1 down, 2 left or 3 right, with its tip at x, y. */
	static void drawArrow(Graphics graphics, int x, int y, int direction, int color) {
		resetClip(graphics);
		graphics.setColor(color);
		switch (direction) {
		case 0:
			graphics.fillTriangle(x, y, x - 5, y + 6, x + 5, y + 6);
			break;
		case 1:
			graphics.fillTriangle(x, y, x - 5, y - 6, x + 5, y - 6);
			break;
		case 2:
			graphics.fillTriangle(x, y, x + 6, y - 5, x + 6, y + 5);
			break;
		default:
			graphics.fillTriangle(x, y, x - 6, y - 5, x - 6, y + 5);
			break;
		}
	}

	/** The world map's cursor: a down arrow bobbing over x, y on timer id, length steps. */
	static void drawCursor(Graphics graphics, int x, int y, int id, int length) {
		int offset = bounce(id + 20, length * 4);
		drawArrow(graphics, x, y - offset, 1, 16773120);
		drawArrow(graphics, x, y - offset - 1, 1, 0);
		drawArrow(graphics, x, y - offset - 2, 1, 16773120);
	}

	/** Draws frame frame of a strip of width x height frames laid out left to right. */
	static void drawAnimation(Graphics graphics, int x, int y, int width, int height, int frame, Image image) {
		drawRegion(graphics, frame * width % image.getWidth(), 0, width, height, x, y, 0, image);
	}

	/** Weather over the background: rainCount streaks of rain while raining. */
	static void drawOverlay(Graphics graphics) {
		if (raining) {
			resetClip(graphics);
			graphics.setColor(11184895);
			for (int i = 0; i < rainCount; i++) {
				int x = random(240);
				int y = random(320);
				graphics.drawLine(x, y, x - 3, y + 9);
			}
		}
	}

	/** Lightning over the whole view now and then while it rains. */
	static void drawEffects(Graphics graphics) {
		if (raining && random(60) == 0) {
			resetClip(graphics);
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 240, 320);
		}
	}

	/** The fade in of a level start: black, lighter by 51 each frame. */
	static void drawFade(Graphics graphics) {
		if (fadeAlpha > 0) {
			int[] shade = new int[240];
			for (int i = 0; i < shade.length; i++) {
				shade[i] = fadeAlpha << 24;
			}
			resetClip(graphics);
			for (int y = 0; y < 320; y++) {
				graphics.drawRGB(shade, 0, 240, 0, y, 240, 1, true);
			}
			fadeAlpha = fadeAlpha > 51 ? fadeAlpha - 51 : 0;
		}
	}

	/** Falling rocks of a quake: count of them while shaking. */
	static void drawQuake(Graphics graphics, boolean shaking, int count) {
		if (shaking) {
			resetClip(graphics);
			graphics.setColor(7895160);
			for (int i = 0; i < count; i++) {
				graphics.fillRect(random(240), random(320), 3, 3);
			}
		}
	}
}
