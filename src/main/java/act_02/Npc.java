package act_02;

/**
 * An enemy, a friendly NPC, a boss, or a follower of the hero (the pet, a companion). Enemies
 * patrol around where they start, turn to the hero in range, close in and strike; bosses are not
 * knocked back; friendly NPCs only turn to the hero. Actions: 0 stand, 1 walk, 4 attack, 5 hurt,
 * 6 stunned, 22 dying.
 */
public final class Npc extends Actor {
	/** NPCs made or spawned since the level started. */
	static int spawnCount;
	boolean owned;
	int[] recovery = { 1, 1 };
	/**
	 * Its data row {x, y, spriteId, facing, kind (0 enemy, 1 boss, 2 friendly), level, hp, attack,
	 * defence, experience, gold, dialog, dialogAction}; null for a follower.
	 */
	int[] row;
	private int homeX;

	public Npc() {
		alive = false;
	}

	/** Kind 1 from npcData, 2 from extraNpcData. */
	public Npc(int kind, int index, int unused) {
		int[] data = (kind == 1 ? GameData.npcData : GameData.extraNpcData)[index];
		setup(data, data[0], data[1], data[2], data[3], 0);
	}

	/** Makes it alive at x, y; type 19 makes it a follower of the hero, any other is its npcPoolData row. */
	void spawn(int x, int y, int type, int sprite, int face, int newAction) {
		setup(type == 19 ? null : GameData.npcPoolData[type], x, y, sprite, face, newAction);
	}

	private void setup(int[] data, int x, int y, int sprite, int face, int newAction) {
		row = data;
		posX = lastX = homeX = x;
		posY = lastY = y;
		spriteId = (byte) sprite;
		setActionFacing((byte) newAction, (byte) face);
		setVelocity(0, 0);
		lockTimer = 0;
		alive = active = visible = true;
		if (data != null) {
			stats[0].max = stats[0].value = (short) data[6];
			stats[2].value = (short) data[7];
			stats[4].value = (short) data[8];
			spawnCount++;
		}
	}

	boolean canBeHit() {
		return alive && action != 22 && row[4] != 2;
	}

	/**
	 * Takes the hero's attack less its defence (at least 1) and is knocked back; at 0 HP it dies,
	 * giving the player its experience and gold, and now and then pet food.
	 */
	void onHit() {
		Hero hero = canvas.hero;
		int damage = hero.getAttack(hero.weapon) - stats[4].value;
		stats[0].subtract(damage < 1 ? 1 : damage);
		canvas.spawnParticle(posX, posY - height / 2, (byte) 0);
		if (stats[0].value == 0) {
			setAction((byte) 22);
			canvas.player.addItem(5, row[9]);
			canvas.player.addItem(6, row[10]);
			if (Render.random(4) == 0) {
				canvas.player.food++;
				Hero.petFedNotice = true;
			}
		} else if (row[4] == 0) {
			setAction((byte) 5);
			lockTimer = 6;
			setVelocity(hero.posX < posX ? 4 : -4, -3);
		}
	}

	/** Freezes it for frames x strength frames. */
	void stun(int frames, int strength) {
		if (action != 22) {
			setAction((byte) 6);
			lockTimer = frames * strength;
			velocityX = 0;
		}
	}

	/** The blow in front of it while it attacks. */
	int[] getExtraRect() {
		return action == 4 ? attackRect() : null;
	}

	private int[] attackRect() {
		int reach = width / 2 + 20;
		return GameCanvas.rect(facing == 1 ? posX : posX - reach, posY - height, reach, height);
	}

	private boolean edgeAhead() {
		return canvas.getTileAttribute(GameCanvas.toTileX(posX + (facing == 1 ? width / 2 : -width / 2)),
				GameCanvas.toTileY(posY)) == 0;
	}

	public void update() {
		image();
		Hero hero = canvas.hero;
		if (row == null) {
			// A follower keeps beside the hero, the pet floating above; pet 14 hurts what it touches.
			boolean isPet = this == hero.pet;
			int side = (hero.facing == 1 ? -24 : 24) * (isPet ? 1 : 2);
			posX += hero.posX + side - posX >> 2;
			posY += hero.posY - (isPet ? 30 : 0) - posY >> 2;
			facing = direction = hero.facing;
			if (isPet && spriteId == 14 && (frame & 15) == 0) {
				canvas.hitNpcs(getRect());
			}
			updateAnimation();
			return;
		}
		if (action == 22) {
			if (++actionTimer > 12) {
				alive = active = false;
			}
			return;
		}
		// An enemy more than 100 pixels outside the view waits until the hero comes near.
		if (!GameCanvas.intersects(getBounds(false), canvas.getExtendedViewRect())) {
			return;
		}
		int dx = hero.posX - posX;
		int distance = Math.abs(dx);
		if (lockTimer > 0) {
			lockTimer--;
			velocityX -= velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0;
		} else if (action == 4) {
			velocityX = 0;
			if (++actionTimer == 6) {
				canvas.hitPlayer(attackRect(), stats[2].value);
			}
			if (actionTimer >= 12) {
				setAction((byte) 0);
				lockTimer = 12;
			}
		} else if (canvas.gameState == 0 && distance < 120 && Math.abs(hero.posY - posY) < 60) {
			facing = direction = (byte) (dx > 0 ? 1 : 0);
			velocityX = 0;
			if (row[4] != 2) {
				if (distance < width / 2 + 16) {
					setAction((byte) 4);
				} else if (!edgeAhead()) {
					velocityX = facing == 1 ? 2 : -2;
				}
			}
		} else if (row[4] != 2) {
			if (hitWall || edgeAhead() || (posX - homeX) * (facing == 1 ? 1 : -1) > 64) {
				facing = direction = (byte) (1 - facing);
			}
			velocityX = facing == 1 ? 1 : -1;
		}
		move();
		if (posY > (canvas.mapRows << 4) + 48) {
			alive = active = false;
		}
		if (lockTimer == 0 && action != 4) {
			byte next = (byte) (velocityX != 0 ? 1 : 0);
			if (next != action) {
				setAction(next);
			}
		}
		updateAnimation();
	}
}
