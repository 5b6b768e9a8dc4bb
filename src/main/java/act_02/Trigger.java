package act_02;

/**
 * A trigger of a level (kind 0) or an area trigger (kind 100).
 */
public final class Trigger extends Sprite {
	boolean enabled = true;
	int frame;
	int[] frameRange = { 0, 0 };
	int state;
	byte toggled;

	public Trigger(int index, int kind) {
	}
}
