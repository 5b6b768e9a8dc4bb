package act_02;

/**
 * The player's figure: keys, weapons, skills, the pet and growth. Actions: 0 stand, 1 walk, 2 in
 * the air, 3 crouch, 4 sword attack, 5 hurt, 7 cast, 14 left behind by the chase, 22 dying, 51
 * riding (sprite 18).
 */
public final class Hero extends Actor {
	static int hpBarWidth = 60;
	/** Experience for the next level, by level. */
	static int[] expTable = new int[51];
	static byte[][] skillLevels;
	static byte[][] skillRequiredLevels = { { 1, 3 }, { 5, 10 }, { 2, 4, 8, 12 } };
	static int skillPoints;
	/** By HUD slot: 2 while the skill's effect runs, else 0. */
	static byte[] skillStates = new byte[5];
	/** By HUD slot: counts up to cooldownMax - getCooldownReduction, when the skill casts; during a cast, its frames. */
	static int[] cooldowns = new int[5];
	static int cooldownMax = 20;
	static boolean skillNoticeShown = true;
	static int skillNoticeTimer;
	static byte[] petLevels;
	static boolean petReady;
	static int petTimer;
	static boolean petFedNotice;
	static int[] pickupInfo;
	static byte[] weaponLevel;
	static int[] weaponAttack;
	static int[] weaponExpFactor = { 100, 100 };
	static int[] petExpFactor = { 150, 150, 150 };
	/** The skill tree's row and column of the skill each HUD slot (keys 1, 3, 7, 9, 0) casts. */
	private static final byte[][] SKILLS = { { 0, 0 }, { 2, 3 }, { 2, 2 }, { 1, 1 }, { 1, 0 } };
	/**
	 * By HUD slot: MP cost, effect width, height, distance ahead, height above the feet, speed,
	 * frames, frames between hits, colour. A width of 240 covers the view.
	 */
	private static final int[][] SKILL_DATA = { { 10, 64, 56, 64, 0, 0, 15, 5, 16736256 },
			{ 30, 240, 320, 0, 0, 0, 10, 5, 16777120 }, { 20, 160, 48, 88, 0, 0, 6, 6, 12607743 },
			{ 25, 240, 320, 0, 0, 0, 8, 8, 10543359 }, { 8, 24, 6, 16, 18, 10, 20, 1, 8454143 } };
	public Npc pet = new Npc();
	public Npc companion = new Npc();
	int autoSpeed;
	/** The weapon a hit is made with: 0 the sword, 1 the bow (the ice arrow). */
	int weapon;
	boolean crouching;
	private int ticks;
	/** The last place the hero stood on ground, and where the chase of level 3 starts. */
	private int safeX;
	private int safeY;
	private int startX;
	private int startY;

	static {
		for (int i = 0; i < expTable.length; i++) {
			expTable[i] = 60 * i + 40 * i * i;
		}
	}

	/** A new hero at level 1; the skills, weapons and pets start over. */
	public Hero() {
		stats[0].max = stats[0].value = 100;
		stats[1].max = stats[1].value = 50;
		stats[2].value = 10;
		stats[4].value = 2;
		stats[7].value = 1;
		active = true;
		pet.spriteId = 12;
		skillLevels = new byte[][] { { 1, 0 }, { 1, 0 }, { 0, 0, 0, 0 } };
		skillPoints = 0;
		petLevels = new byte[] { 1, 1, 1 };
		weaponLevel = new byte[] { 1, 1 };
		weaponAttack = new int[] { 10, 8 };
		for (int i = 0; i < cooldowns.length; i++) {
			cooldowns[i] = cooldownMax;
			skillStates[i] = 0;
		}
	}

	/** Each skill level above the first takes 5 % off the cooldown. */
	static int getCooldownReduction(int skill) {
		int level = skillLevels[SKILLS[skill][0]][SKILLS[skill][1]];
		return level > 1 ? (level - 1) * cooldownMax / 20 : 0;
	}

	static boolean isSkillUnlocked(int skill) {
		return skillLevels[SKILLS[skill][0]][SKILLS[skill][1]] > 0;
	}

	int bodyHeight() {
		return crouching ? height * 3 / 5 : height;
	}

	/** The hero takes hits only while playing. */
	public boolean isVulnerable() {
		return super.isVulnerable() && action != 22 && canvas.gameState == 0;
	}

	/** Walks and turns while left or right is held, crouches on down, jumps, attacks, talks and casts. */
	void handleKey(int key) {
		if (lockTimer > 0 || action == 22) {
			return;
		}
		crouching = GameCanvas.isKeyHeld(2) && onGround;
		int dir = GameCanvas.isKeyHeld(4) ? -1 : GameCanvas.isKeyHeld(8) ? 1 : 0;
		velocityX = dir * (crouching ? 2 : 4);
		if (dir != 0 && facing != (dir + 1 >> 1)) {
			facing = direction = (byte) (dir + 1 >> 1);
			canvas.flipCameraLead();
		}
		switch (key) {
		case 1:
			if (onGround) {
				velocityY = -11;
			}
			break;
		case 16:
			if (!talk()) {
				setAction((byte) 4);
				lockTimer = 6;
				velocityX = 0;
			}
			break;
		case 64:
			cast(0);
			break;
		case 128:
			cast(1);
			break;
		case 256:
			cast(2);
			break;
		case 512:
			cast(3);
			break;
		case 32:
			cast(4);
			break;
		default:
			break;
		}
	}

	/** On the mount of level 3: up jumps, down ducks. */
	void vehicleKey(int key) {
		crouching = GameCanvas.isKeyHeld(2);
		if (key == 1 && onGround && action == 51) {
			velocityY = -11;
		}
	}

	/** The reach in front of the hero. */
	private int[] reach() {
		return GameCanvas.rect(facing == 1 ? posX : posX - 40, posY - height + 8, 40, height - 12);
	}

	/** Opens the dialog of a friendly NPC in reach. */
	private boolean talk() {
		int[] reach = reach();
		for (int i = 0; i < canvas.actors.length; i++) {
			if (canvas.actors[i] instanceof Npc && canvas.actors[i].alive) {
				Npc npc = (Npc) canvas.actors[i];
				if (npc.row != null && npc.row[4] == 2 && npc.row[11] >= 0
						&& GameCanvas.intersects(npc.getBounds(true), reach)) {
					velocityX = 0;
					canvas.dialogAction = (byte) npc.row[12];
					canvas.startDialog(npc.row[11]);
					canvas.setGameState((byte) 3);
					return true;
				}
			}
		}
		return false;
	}

	/** The sword's blow: chests and gold pots, enemies (a combo's third hit stuns), the slash. */
	private void strike() {
		int[] reach = reach();
		canvas.hitDrops(reach);
		if (canvas.hitNpcs(reach)) {
			canvas.comboCount++;
		}
		canvas.canStun = canvas.comboCount % 3 == 0;
		canvas.checkSkill(reach, 2);
		Effect slash = (Effect) GameCanvas.findFree(canvas.smallEffects);
		if (slash != null) {
			slash.start(reach[0] + 20, reach[1] + reach[3], 40, reach[3], 0, 3, 0, 16777215);
		}
	}

	/** Casts the skill of HUD slot i if it is open, charged and paid for; a closed one shows the notice. */
	private void cast(int i) {
		int[] data = SKILL_DATA[i];
		Effect effect = (Effect) GameCanvas.findFree(canvas.effects);
		if (!isSkillUnlocked(i)) {
			skillNoticeShown = false;
		} else if (skillStates[i] != 2 && cooldowns[i] >= cooldownMax - getCooldownReduction(i)
				&& stats[1].value >= data[0] && effect != null) {
			stats[1].subtract(data[0]);
			skillStates[i] = 2;
			cooldowns[i] = 0;
			int ahead = facing == 1 ? data[3] : -data[3];
			if (data[1] == 240) {
				effect.start(canvas.cameraX + 120, canvas.cameraY + 320, 240, 320, 0, data[6], data[7], data[8]);
			} else {
				effect.start(posX + ahead, posY - data[4], data[1], data[2], facing == 1 ? data[5] : -data[5],
						data[6], data[7], data[8]);
			}
			effect.stun = i == 3;
			setAction((byte) 7);
			lockTimer = 6;
			velocityX = 0;
		}
	}

	/** Sword with the passive skill in stats[2], plus the ice pigeon's bonus when it is the pet. */
	int getAttack(int weapon) {
		return stats[2].value + weaponAttack[weapon] + (pet.owned && Ticker.effectMode == 5 ? petLevels[1] * 5 : 0);
	}

	/** Experience that reaches expTable[level] is taken off and the level-up reward raised. */
	public void addItem(int index, int amount) {
		super.addItem(index, amount);
		int level = stats[7].value;
		if (index == 5 && !WeaponUpgradeScreen.rewardActive && level < expTable.length - 1
				&& stats[5].value >= expTable[level]) {
			stats[5].value -= expTable[level];
			WeaponUpgradeScreen.rewardActive = true;
		}
	}

	/** Brings the pet (and a companion) along beside the hero at the start of a level. */
	void placePet(int x, int y) {
		pet.spawn(x, y, 19, pet.spriteId, 1, 37);
		if (companion.owned) {
			companion.spawn(x, y, 19, companion.spriteId, 1, 37);
		}
	}

	/** Back on its feet where it fell, with full HP and MP. */
	void revive() {
		stats[0].value = stats[0].max;
		stats[1].value = stats[1].max;
		setAction((byte) (spriteId == 18 ? 51 : 0));
		setVelocity(0, 0);
		invincibleTimer = 40;
	}

	/** A hit less the defence, at least 1; a short invincibility follows; at 0 HP the hero dies. */
	void takeDamage(int damage) {
		if (!isVulnerable()) {
			return;
		}
		damage -= stats[4].value;
		stats[0].subtract(damage < 1 ? 1 : damage);
		GameCanvas.hpFlashIndex = 0;
		invincibleTimer = 20;
		if (stats[0].value == 0) {
			setAction((byte) 22);
		} else if (spriteId != 18) {
			setAction((byte) 5);
			lockTimer = 6;
			setVelocity(facing == 1 ? -3 : 3, -4);
		}
	}

	public void update() {
		image();
		ticks++;
		for (int i = 0; i < cooldowns.length; i++) {
			if (skillStates[i] == 2) {
				if (++cooldowns[i] >= SKILL_DATA[i][6]) {
					skillStates[i] = 0;
					cooldowns[i] = 0;
				}
			} else if (cooldowns[i] < cooldownMax - getCooldownReduction(i) && (ticks & 3) == 0) {
				cooldowns[i]++;
			}
		}
		if (invincibleTimer > 0) {
			invincibleTimer--;
		}
		if (lockTimer > 0) {
			lockTimer--;
		}
		if (action == 22) {
			velocityX = 0;
			move();
			if (++actionTimer == 20) {
				canvas.setGameState((byte) 2);
			}
			return;
		}
		if (action == 14) {
			// Left behind: the chase starts over from its beginning.
			if (++actionTimer > 30) {
				canvas.resetScroll();
				posX = lastX = startX;
				posY = lastY = startY;
				setAction((byte) 51);
			}
			return;
		}
		if (ticks % 20 == 0) {
			int hp = skillLevels[2][1];
			int mp = 1 + skillLevels[2][1];
			if (pet.visible && Ticker.effectMode == 0) {
				hp += petLevels[pet.spriteId - 12] * pet.recovery[0];
				mp += petLevels[pet.spriteId - 12] * pet.recovery[1];
			}
			addItem(0, hp);
			addItem(1, mp);
		}
		if (spriteId == 18) {
			if (action == 51 && actionTimer == 0 && !GameCanvas.chaseReleased) {
				startX = posX;
				startY = posY;
			}
			if (actionTimer > 40) {
				GameCanvas.chaseReleased = true;
			}
			if (canvas.gameState == 0) {
				velocityX = autoSpeed = GameCanvas.scrollSpeed;
			}
		}
		if (action == 4 && actionTimer == 2) {
			strike();
		}
		move();
		int[] body = getBounds(true);
		canvas.checkDropContact(body);
		canvas.checkPortals(body);
		if (onGround && getPlatform() == null) {
			safeX = posX;
			safeY = posY;
		}
		if (posY > (canvas.mapRows << 4) + 48) {
			// Fallen off the map: level 3 starts the chase over, elsewhere back to firm ground, hurt.
			if (spriteId == 18) {
				setAction((byte) 14);
				return;
			}
			posX = safeX;
			posY = safeY;
			takeDamage(30);
		}
		if (lockTimer == 0 && action != 51 && action != 22) {
			byte next = (byte) (!onGround ? 2 : crouching ? 3 : velocityX != 0 ? 1 : 0);
			if (next != action) {
				setAction(next);
			}
		}
		actionTimer++;
		updateAnimation();
	}
}
