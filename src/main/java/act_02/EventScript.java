package act_02;

/**
 * The story: level scripts, queued events, rewards and notices.
 */
final class EventScript {
	private static GameCanvas canvas;
	int step;
	int timer;

	EventScript(GameCanvas gameCanvas) {
		canvas = gameCanvas;
	}

	static void trigger(int type, int a, int b) {
	}

	void tick() {
	}

	void update() {
	}
}
