package act_02;

/**
 * A shot or a moving hazard of a level, from projectileData.
 */
public final class Projectile extends Sprite {
	public Projectile(int index) {
	}

	int[] getBounds(boolean wide) {
		return getRect();
	}
}
