package act_02;

/**
 * Counters shared by the screens: the plays of the mini-game (Dialog), and the pet's effect on
 * the attack (5 while the second pet is chosen).
 */
final class Ticker {
	static int count;
	static int effectMode;
}
