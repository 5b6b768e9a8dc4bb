package act_02;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Resources, level data, texts, sound and the save.
 */
final class GameData {
	private static final String SAVE_NAME = "act02save";
	private static GameData instance;
	private static GameCanvas canvas;
	static String[] texts;
	static String[] helpTexts;
	static String[] aboutTexts;
	static String[] credits;
	static String[] loadingTips;
	/** By level id: the layer configuration for setupLayers, then a type per layer. */
	static byte[][] layerData = new byte[41][];
	/** x << 21 | y << 10 | facing. */
	static int[] spawnPoints;
	/** {x, y, width, height, target level, spawn point}. */
	static int[][] portalData;
	/**
	 * {x, y, spriteId, facing, kind (0 enemy, 1 boss, 2 friendly), level, hp, attack, defence,
	 * experience, gold, dialog (-1 none), dialogAction}. extraNpcData and npcPoolData (the
	 * enemies EventScript spawns into the pool) have the same columns.
	 */
	static int[][] npcData;
	static int[][] extraNpcData;
	static int[][] npcPoolData;
	/** {x, y, spriteId, speedX, speedY, damage, range}. */
	static int[][] projectileData;
	/** {x, y, subtype, type (9, 10, 12, 13, 16), kind, width, height, damage, content, amount}. */
	static int[][] dropData;
	/** {x, y, width, height, event, first frame, last frame}. */
	static int[][] triggerData;
	/** {x, y, width, height, event}. */
	static int[][] areaTriggerData;
	/** {x, y, spriteId, width, height}, as are backObjectData and triggerObjectData. */
	static int[][] itemData;
	static int[][] backObjectData;
	/** {x, y, type}. */
	static int[][] particleData;
	static int[][] triggerObjectData;
	/** Row n holds event n + 1 in column 0, then its arguments. */
	static int[][] eventData;
	private static Player music;
	private static Player[] sounds = new Player[20];
	private static byte[] save;

	GameData() {
		instance = this;
		canvas = GameCanvas.getInstance();
	}

	static GameData getInstance() {
		return instance;
	}

	static void init() {
		texts = readLines("/texts.txt");
		helpTexts = readLines("/help.txt");
		aboutTexts = readLines("/about.txt");
		credits = readLines("/credits.txt");
		loadingTips = readLines("/tips.txt");
		GameCanvas.dialogTexts = readLines("/dialogs.txt");
	}

	/** The lines of a UTF-8 text resource. */
	static String[] readLines(String name) {
		Vector lines = new Vector();
		try {
			InputStream in = GameData.class.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			for (int i = 0; i <= text.length(); i++) {
				if (i == text.length() || text.charAt(i) == '\n') {
					if (i > start || i < text.length()) {
						lines.addElement(text.substring(start, i));
					}
					start = i + 1;
				}
			}
		} catch (IOException e) {
			System.out.println("text error " + name + " " + e);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			System.out.println("image error " + name + " " + e);
			return null;
		}
	}

	/** Loads (or frees) the images every screen of play uses. */
	void loadImages(boolean load) {
		canvas.panelImages[0] = load ? loadImage("panel0") : null;
		for (int i = 0; i < canvas.hudImages.length; i++) {
			canvas.hudImages[i] = load ? loadImage("hud" + i) : null;
		}
		// Sprite ids without art of their own are left null.
		for (int i = 0; i < canvas.spriteImages.length; i++) {
			canvas.spriteImages[i] = load && GameData.class.getResource("/sprite" + i + ".png") != null
					? loadImage("sprite" + i) : null;
		}
	}

	/** Loads (or frees) what a screen of state id needs. */
	void loadResources(int id, boolean load) {
		switch (id) {
		case 0:
			canvas.logoImages[0] = load ? loadImage("logo0") : null;
			canvas.logoImages[1] = load ? loadImage("logo1") : null;
			break;
		case 2:
			canvas.logoImages[0] = null;
			canvas.logoImages[1] = null;
			break;
		case 3:
			for (int i = 0; i < canvas.menuImages.length; i++) {
				canvas.menuImages[i] = load ? loadImage("menu" + i) : null;
			}
			break;
		case 6:
			canvas.layerImages = null;
			canvas.tilesetImage = null;
			break;
		default:
			break;
		}
	}

	void releaseResources() {
		stopMusic(false);
		loadResources(6, true);
	}

	/** Loads (or frees) what gameState id draws. */
	static void loadState(int id, boolean load) {
		switch (id) {
		case 7:
			canvas.extraImages[0] = load ? loadImage("parts") : null;
			canvas.skillImages[0] = load ? loadImage("skill0") : null;
			canvas.skillImages[1] = load ? loadImage("skill1") : null;
			break;
		default:
			break;
		}
	}

	static void loadLevel(byte next) {
		GameCanvas.loadComplete = true;
	}

	void loadSounds(boolean load) {
		try {
			music = load ? Manager.createPlayer(GameData.class.getResourceAsStream("/music.mid"), "audio/midi")
					: null;
			if (music != null) {
				music.setLoopCount(-1);
			}
		} catch (Exception e) {
			music = null;
		}
	}

	static void playMusic() {
		canvas.musicOn = true;
		try {
			if (music != null) {
				music.start();
			}
		} catch (Exception e) {
			System.out.println("music error " + e);
		}
	}

	/** Stops the music; off also turns the setting off, as a pause does not. */
	static void stopMusic(boolean off) {
		if (off) {
			canvas.musicOn = false;
		}
		try {
			if (music != null) {
				music.stop();
			}
		} catch (Exception e) {
			System.out.println("music error " + e);
		}
	}

	/** Plays sound id while sound is on; interrupt stops the music for it. */
	void playSound(int id, boolean interrupt) {
		if (!canvas.musicOn) {
			return;
		}
		try {
			if (interrupt && music != null) {
				music.stop();
			}
			if (sounds[id] == null) {
				sounds[id] = Manager.createPlayer(GameData.class.getResourceAsStream("/sound.mid"), "audio/midi");
			}
			sounds[id].start();
		} catch (Exception e) {
			System.out.println("sound error " + e);
		}
	}

	static boolean hasSave() {
		return readSave() != null;
	}

	/** The saved record, or null when there is none. */
	private static byte[] readSave() {
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return record;
		} catch (Exception e) {
			System.out.println("save error " + e);
			return null;
		}
	}

	private static final int[] SAVED_STATS = { 0, 1, 5, 6, 7, 16, 20 };

	/** Writes the game as it stands into the one record of the save. */
	static void refresh() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Hero hero = canvas.hero;
			out.writeByte(GameCanvas.level);
			for (int i = 0; i < SAVED_STATS.length; i++) {
				out.writeShort(hero.stats[SAVED_STATS[i]].value);
				out.writeShort(hero.stats[SAVED_STATS[i]].max);
			}
			out.writeInt(hero.food);
			for (int i = 0; i < Hero.skillLevels.length; i++) {
				out.write(Hero.skillLevels[i]);
			}
			out.writeInt(Hero.skillPoints);
			out.write(Hero.weaponLevel);
			for (int i = 0; i < Hero.weaponAttack.length; i++) {
				out.writeInt(Hero.weaponAttack[i]);
				out.writeInt(WeaponUpgradeScreen.weaponExp[i]);
			}
			out.writeInt(WeaponUpgradeScreen.bonus);
			out.write(Hero.petLevels);
			out.write(WeaponUpgradeScreen.skillUnlocked);
			out.writeBoolean(hero.pet.owned);
			out.writeByte(hero.pet.spriteId);
			out.write(GameCanvas.storyFlags);
			out.writeInt(GameCanvas.storyIndex);
			out.write(WeaponUpgradeScreen.questStates);
			out.writeBoolean(WeaponUpgradeScreen.stageTwoReady);
			out.write(GameCanvas.tutorialSteps);
			out.write(Render.levelProgress);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save error " + e);
		}
	}

	/** Reads the save for loadPlayer. */
	static void loadSave() {
		save = readSave();
	}

	/** Continue: the whole saved game into hero and the statics, and the saved level. */
	static void loadHero(Hero hero) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(readSave()));
			GameCanvas.level = in.readByte();
			for (int i = 0; i < SAVED_STATS.length; i++) {
				hero.stats[SAVED_STATS[i]].value = in.readShort();
				hero.stats[SAVED_STATS[i]].max = in.readShort();
			}
			hero.food = in.readInt();
			for (int i = 0; i < Hero.skillLevels.length; i++) {
				in.readFully(Hero.skillLevels[i]);
			}
			Hero.skillPoints = in.readInt();
			in.readFully(Hero.weaponLevel);
			for (int i = 0; i < Hero.weaponAttack.length; i++) {
				Hero.weaponAttack[i] = in.readInt();
				WeaponUpgradeScreen.weaponExp[i] = in.readInt();
			}
			WeaponUpgradeScreen.bonus = in.readInt();
			in.readFully(Hero.petLevels);
			in.readFully(WeaponUpgradeScreen.skillUnlocked);
			hero.pet.owned = in.readBoolean();
			hero.pet.spriteId = in.readByte();
			in.readFully(GameCanvas.storyFlags);
			GameCanvas.storyIndex = in.readInt();
			in.readFully(WeaponUpgradeScreen.questStates);
			WeaponUpgradeScreen.stageTwoReady = in.readBoolean();
			in.readFully(GameCanvas.tutorialSteps);
			in.readFully(Render.levelProgress);
		} catch (IOException e) {
			System.out.println("save error " + e);
		}
	}

	/** On the first level after New Game or Continue the player gets the saved HP and MP. */
	static void loadPlayer(Actor player) {
		if (GameCanvas.newGame && save != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(save));
			try {
				in.readByte();
				player.stats[0].value = in.readShort();
				player.stats[0].max = in.readShort();
				player.stats[1].value = in.readShort();
				player.stats[1].max = in.readShort();
			} catch (IOException e) {
				System.out.println("save error " + e);
			}
			GameCanvas.newGame = false;
		}
	}

	/** Attack and defence from the level, the weapons' levels and the passive skills. */
	static void applyPlayer(Actor player) {
		int level = player.stats[7].value;
		player.stats[2].value = (short) (3 + 2 * level + Hero.weaponLevel[0] + Hero.weaponLevel[1]
				+ Hero.skillLevels[0][1]);
		player.stats[4].value = (short) (level + Hero.skillLevels[2][0]);
	}
}
