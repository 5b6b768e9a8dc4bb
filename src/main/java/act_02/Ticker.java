package act_02;

/**
 * Counters shared by the pet's effect.
 */
final class Ticker {
	static int count;
	static int effectMode;
}
