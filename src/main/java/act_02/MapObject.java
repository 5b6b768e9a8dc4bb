package act_02;

/**
 * An object placed on a level: kind 2 items, 3 back objects, 6 trigger objects.
 */
public final class MapObject extends Sprite {
	public MapObject(int index, int kind) {
	}
}
