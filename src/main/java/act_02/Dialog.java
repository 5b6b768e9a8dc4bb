package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * The mini-game of gameState 14: choose the pets.
 */
final class Dialog {
	static boolean pending;
	static int timer;

	void open() {
	}

	void draw(Graphics graphics) {
	}

	void handleKey(int key) {
	}

	void update() {
	}
}
