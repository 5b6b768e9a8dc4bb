package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Twin extends MIDlet {
	static Twin instance;
	private GameCanvas canvas;

	public Twin() {
		instance = this;
	}

	protected void startApp() {
		// The emulator calls startApp again after a pause; the one canvas is created once.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
