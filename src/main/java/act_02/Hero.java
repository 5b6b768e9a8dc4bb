package act_02;

/**
 * The player's figure: keys, weapons, skills, the pet and growth.
 */
public final class Hero extends Actor {
	static int hpBarWidth = 60;
	static int[] expTable;
	static byte[][] skillLevels = { { 1, 0 }, { 1, 0 }, { 0, 0, 0, 0 } };
	static byte[][] skillRequiredLevels = { { 1, 3 }, { 5, 10 }, { 2, 4, 8, 12 } };
	static int skillPoints;
	static byte[] skillStates = new byte[5];
	static int[] cooldowns = new int[5];
	static int cooldownMax = 20;
	static boolean skillNoticeShown = true;
	static int skillNoticeTimer;
	static byte[] petLevels = { 1, 1, 1 };
	static boolean petReady;
	static int petTimer;
	static boolean petFedNotice;
	static int[] pickupInfo;
	static byte[] weaponLevel = { 1, 1 };
	static int[] weaponAttack = { 10, 8 };
	static int[] weaponExpFactor = { 100, 100 };
	static int[] skillExpFactor = { 150, 150, 150 };
	public Npc pet = new Npc();
	public Npc companion = new Npc();
	int autoSpeed;

	static int getCooldownReduction(int skill) {
		return 0;
	}

	static boolean isSkillUnlocked(int skill) {
		return false;
	}

	void handleKey(int key) {
	}

	void vehicleKey(int key) {
	}

	int getAttack(int weapon) {
		return weaponAttack[weapon];
	}

	void placePet(int x, int y) {
	}

	void revive() {
	}

	void takeDamage(int damage) {
	}
}
