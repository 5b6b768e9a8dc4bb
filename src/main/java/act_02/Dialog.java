package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * The mini-game of gameState 14: choose the pets. Three boxes hide a new pet, pet food and a
 * ticket; opening one costs a ticket (stat 16) or else 200 gold (stat 6). The boxes shift by
 * one with every play (Ticker.count).
 */
final class Dialog {
	/** A ticket was won: run raises its notice (gameState 25) after timer frames. */
	static boolean pending;
	static int timer;
	private static final String[] prizeNames = { "V\u1eadt nu\u00f4i m\u1edbi", "Th\u1ee9c \u0103n v\u1eadt nu\u00f4i",
			"V\u00e9 tr\u00f2 ch\u01a1i" };
	private int cursor;
	/** The box opened by the last play, -1 while choosing. */
	private int opened;
	private int won;
	private boolean refused;
	private int frame;

	void open() {
		cursor = 0;
		opened = -1;
		refused = false;
	}

	void draw(Graphics graphics) {
		GameCanvas canvas = GameCanvas.getInstance();
		Actor player = canvas.player;
		Render.resetClip(graphics);
		graphics.setColor(4601897);
		graphics.fillRect(10, 60, 220, 190);
		graphics.setColor(7899236);
		graphics.drawRect(10, 60, 219, 189);
		GameCanvas.drawOutlined(graphics, GameCanvas.notices[6], 120, 70, 17, 16777215, 5260129);
		for (int i = 0; i < 3; i++) {
			graphics.setColor(i == cursor ? 16773120 : 8817045);
			graphics.fillRect(25 + i * 70, 115, 50, 50);
			graphics.setColor(0);
			graphics.drawRect(25 + i * 70, 115, 49, 49);
			graphics.drawString(i == opened ? "!" : "?", 50 + i * 70, 132, 17);
		}
		Render.drawArrow(graphics, 50 + cursor * 70, 108 - (frame & 2), 1, 16777215);
		graphics.setColor(16777215);
		graphics.drawString("V\u00e9: " + player.stats[16].value + "   V\u00e0ng: " + player.stats[6].value, 120, 180, 17);
		if (refused) {
			graphics.setColor(16711680);
			graphics.drawString("Kh\u00f4ng \u0111\u1ee7 v\u00e9 ho\u1eb7c v\u00e0ng", 120, 205, 17);
		} else if (opened != -1) {
			graphics.setColor(16773120);
			graphics.drawString(prizeNames[won], 120, 205, 17);
		} else {
			graphics.drawString("5: 1 v\u00e9 / 200 v\u00e0ng", 120, 205, 17);
		}
		graphics.setColor(16777215);
		graphics.drawString("Quay la\u0323i", 236, 320 - canvas.lineHeight, 24);
	}

	void handleKey(int key) {
		GameCanvas canvas = GameCanvas.getInstance();
		Actor player = canvas.player;
		switch (key) {
		case 4:
		case 8:
			cursor = (cursor + (key == 4 ? 2 : 1)) % 3;
			opened = -1;
			refused = false;
			break;
		case 16:
			if (player.stats[16].value > 0) {
				player.stats[16].subtract(1);
			} else if (player.stats[6].value >= 200) {
				player.stats[6].subtract(200);
			} else {
				refused = true;
				break;
			}
			opened = cursor;
			won = (cursor + Ticker.count++) % 3;
			award(canvas);
			break;
		case 8192:
			canvas.setGameState((byte) 0);
			break;
		default:
			break;
		}
	}

	/** Gives the prize won; its notice follows in play. A pet when all are owned is food. */
	private void award(GameCanvas canvas) {
		int pet = 0;
		while (won == 0 && pet < 3 && WeaponUpgradeScreen.petUnlocked[pet] == 1) {
			pet++;
		}
		if (pet == 3) {
			won = 1;
		}
		switch (won) {
		case 0:
			WeaponUpgradeScreen.petUnlocked[pet] = 1;
			if (!canvas.hero.pet.owned) {
				canvas.hero.pet.owned = true;
				canvas.hero.pet.spawn(canvas.player.posX - 20, canvas.player.posY - 30, 19, 12 + pet, 1, 37);
			}
			WeaponUpgradeScreen.effectActive = true;
			WeaponUpgradeScreen.effectTimer = 0;
			break;
		case 1:
			canvas.player.food += 60;
			Hero.petReady = true;
			break;
		default:
			canvas.player.addItem(16, 1);
			pending = true;
			timer = 0;
			break;
		}
	}

	void update() {
		frame++;
	}
}
