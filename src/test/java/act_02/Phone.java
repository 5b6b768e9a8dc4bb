package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts act_02.Twin in MicroEmulator's headless runner, as the README does, and plays it with
 * key presses as the emulator delivers them.
 */
final class Phone {
	static GameCanvas canvas;

	/** Starts the MIDlet once for this JVM and waits for its canvas. */
	static GameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240",
					"320", "act_02.Twin" });
			waitFor("the canvas", () -> GameCanvas.getInstance() != null);
			canvas = GameCanvas.getInstance();
		}
		return canvas;
	}

	/**
	 * Presses a key and holds it until a pass of the game loop has read it (a pass clears key; play
	 * in the town keeps it to the release), so a slow machine loses no press; then releases it.
	 */
	static void press(int code) {
		settle();
		canvas.keyPressed(code);
		sleep(120);
		waitFor("the game to read the key", () -> GameCanvas.key == 0
				|| GameCanvas.level == 0 && canvas.state == 9 && canvas.gameState == 0);
		canvas.keyReleased(code);
		sleep(60);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		poll(what, condition, 20);
		settle();
	}

	private static void poll(String what, BooleanSupplier condition, long every) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(every);
		}
	}

	/**
	 * Waits until the game loop sleeps between two passes, so the pass that was under way (a level
	 * set up after state 9, a handler before its keyReleased(0)) has ended.
	 */
	static void settle() {
		if (loop == null) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (passing(thread)) {
					loop = thread;
				}
			}
		}
		poll("the game loop", () -> loop == null || !loop.isAlive() || sleeping(loop), 1);
	}

	private static Thread loop;

	private static boolean passing(Thread thread) {
		StackTraceElement[] stack = thread.getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			if (stack[i].getClassName().equals("act_02.GameCanvas") && stack[i].getMethodName().equals("run")) {
				return true;
			}
		}
		return false;
	}

	private static boolean sleeping(Thread thread) {
		StackTraceElement[] stack = thread.getStackTrace();
		return stack.length > 1 && stack[0].getMethodName().equals("sleep")
				&& stack[1].getClassName().equals("act_02.GameCanvas");
	}

	/**
	 * From the start to the title menu through the logo and the sound prompt, answered with
	 * softKey: -6 music on, -7 off.
	 */
	static void toTitleMenu(int softKey) {
		start();
		waitFor("the sound prompt", () -> canvas.state == 2);
		press(softKey);
		waitFor("the title", () -> canvas.state == 3);
		press(-1);
		sleep(300);
	}

	/** Moves the title cursor to row and chooses it with 5. */
	static void choose(int row) {
		for (int i = 0; i < 6 && canvas.menuIndex != row; i++) {
			press(canvas.menuIndex < row ? -2 : -1);
		}
		assertEquals(row, canvas.menuIndex);
		press(53);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
