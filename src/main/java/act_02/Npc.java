package act_02;

/**
 * An enemy, a friendly NPC, a boss, or the hero's pet and companion.
 */
public final class Npc extends Actor {
	static int spawnCount;
	boolean owned;
	int[] recovery = { 1, 1 };

	public Npc() {
		alive = false;
	}

	public Npc(int kind, int index, int unused) {
	}

	boolean canBeHit() {
		return alive;
	}

	void onHit() {
	}

	void stun(int frames, int strength) {
	}

	int[] getExtraRect() {
		return null;
	}

	void spawn(int x, int y, int a, int sprite, int b, int c) {
	}
}
