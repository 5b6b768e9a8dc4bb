package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived decoration: a hit spark (type 1), the dust of an enemy appearing (type 27, drawn
 * under the actors), or a queued event (type 8) that runs gameState 8 and returns to play.
 */
public final class Decor extends Sprite {
	int type;
	/** Frames left; an event decor keeps 0 and ends itself. */
	private int life;
	private int age;
	/** An event's eventData action and arguments. */
	private int action;
	private int argA;
	private int argB;
	/** The eight directions of a spark's rays, x and y. */
	private static final int[] rays = { 0, -1, 1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0, -1, -1 };

	/**
	 * Starts a decor at x, y: type, life in frames, an event's action and two arguments, and a
	 * size in pixels. An event takes the first decor, so it always finds one.
	 */
	static void spawn(int x, int y, int type, int life, int action, int a, int b, int size) {
		Decor decor = type == 8 ? canvas.decors[0] : (Decor) GameCanvas.findFree(canvas.decors);
		if (decor != null) {
			decor.active = true;
			decor.posX = x;
			decor.posY = y;
			decor.type = type;
			decor.life = life;
			decor.age = 0;
			decor.action = action;
			decor.argA = a;
			decor.argB = b;
			decor.width = size * 8;
			decor.height = size * 8;
		}
	}

	public int[] getRect() {
		return GameCanvas.rect(posX - width / 2, posY - height / 2, width, height);
	}

	public void update() {
		if (type == 8) {
			if (canvas.gameState == 8) {
				runEvent();
			}
			return;
		}
		age++;
		if (--life <= 0) {
			active = false;
		}
	}

	/** One frame of the event in gameState 8; canvas.eventStep counts its frames. */
	private void runEvent() {
		boolean done;
		switch (action) {
		case 1:
			// b pool enemies of row a appear around the hero, and the view holds until they
			// are down (EventScript.tick).
			if (canvas.eventStep == 0) {
				for (int i = 0, k = 0; i < canvas.npcPool.length && k < argB; i++) {
					Npc npc = canvas.npcPool[i];
					if (!npc.alive) {
						int side = k % 2 == 0 ? 1 : -1;
						int x = canvas.player.posX + side * (70 + 24 * (k / 2));
						npc.spawn(x, canvas.player.posY, argA, GameData.npcPoolData[argA][2], side == 1 ? 0 : 1, 0);
						spawn(x, canvas.player.posY - 16, 27, 12, 0, 0, 0, 5);
						k++;
					}
				}
				GameCanvas.cameraMinX = (short) (canvas.cameraX - 16);
				GameCanvas.cameraMaxX = (short) (canvas.cameraX + 240);
				Render.areaFlags[GameCanvas.areaIndex] = 1;
			}
			done = flash();
			break;
		case 2:
			// A quake: falling rocks while the view shakes up and down.
			if (canvas.eventStep == 0) {
				canvas.startShake(0, 1, -1, 10);
				canvas.shaking = true;
				canvas.screenEffects[0] = 1;
			}
			done = canvas.updateVerticalCamera();
			if (done) {
				canvas.shaking = false;
				canvas.screenEffects[0] = 0;
			}
			break;
		case 3:
			// Dialog a; dialogAction 11 returns to play once it closes.
			canvas.dialogAction = 11;
			canvas.startDialog(argA);
			canvas.setGameState((byte) 3);
			canvas.eventStep = 0;
			active = false;
			return;
		default:
			done = flash();
			break;
		}
		canvas.eventStep++;
		if (done) {
			canvas.eventStep = 0;
			active = false;
			canvas.setGameState((byte) 0);
		}
	}

	/** A flash through Render.flashColors; true once it has run. */
	private static boolean flash() {
		if (canvas.eventStep == 0) {
			canvas.resetFlash();
			canvas.screenEffects[1] = 1;
		}
		if (canvas.eventStep >= Render.flashColors.length) {
			canvas.screenEffects[1] = 0;
			return true;
		}
		return false;
	}

	public void draw(Graphics graphics) {
		int x = posX - canvas.cameraX;
		int y = posY - canvas.cameraY;
		Render.resetClip(graphics);
		switch (type) {
		case 1: {
			// Eight rays that grow and fade from white to yellow.
			int length = width / 4 + age;
			graphics.setColor(age < 4 ? 16777215 : 16773120);
			for (int i = 0; i < 16; i += 2) {
				graphics.drawLine(x + rays[i] * age, y + rays[i + 1] * age, x + rays[i] * length,
						y + rays[i + 1] * length);
			}
			break;
		}
		case 27: {
			int size = width * (age + 4) / 16;
			graphics.setColor(10066329);
			graphics.fillArc(x - size / 2, y - size / 4, size, size / 2, 0, 360);
			break;
		}
		default:
			break;
		}
	}
}
