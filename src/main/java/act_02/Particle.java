package act_02;

/**
 * A small animated particle: map particles, combo stars and hit dust.
 */
public final class Particle extends Sprite {
	void start(int x, int y, int type, int mode) {
	}

	void setLife(int life) {
	}
}
