package act_02;

/**
 * A short-lived decoration: hit sparks, dust and the like.
 */
public final class Decor extends Sprite {
	int type;

	static void spawn(int x, int y, int a, int b, int c, int d, int e, int f) {
	}
}
