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
public final class GameData {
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
	/**
	 * {x (the centre), y (the bottom), subtype, type (9, 10, 12, 13, 16), kind, width, height, damage,
	 * content, amount}.
	 */
	public static int[][] dropData;
	/**
	 * {x, y (the top left), width, height, event, first frame, last frame, then the kind and index
	 * of the object its event toggles (GameCanvas.toggleObject; index -1 none)}.
	 */
	static int[][] triggerData;
	/** {x, y (the top left), width, height, event}. */
	static int[][] areaTriggerData;
	/**
	 * {x (the centre), y (the bottom), spriteId, width, height}, as are backObjectData and
	 * triggerObjectData.
	 */
	static int[][] itemData;
	static int[][] backObjectData;
	/** {x, y, type}. */
	static int[][] particleData;
	static int[][] triggerObjectData;
	/** Row n holds event n + 1 in column 0, then its arguments. */
	static int[][] eventData;
	/**
	 * The keys of a level file's data lines: tile frames, tile attributes, composite tiles,
	 * spawn points {x, y, facing}, then the tables above from portalData to eventData.
	 */
	private static final String LEVEL_KEYS = "facspnxojdgribqke";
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

	public static Image loadImage(String name) {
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
		// The part atlas serves the menu and the weapon shop alike.
		canvas.partImages[0] = load ? loadImage("parts") : null;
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
			canvas.skillImages[0] = load ? loadImage("skill0") : null;
			canvas.skillImages[1] = load ? loadImage("skill1") : null;
			break;
		default:
			break;
		}
	}

	/**
	 * Loads level GameCanvas.level (next 0) from /levels/<level>.txt, or the world map's art (next
	 * 18). A level file is lines of a key and words split by spaces: "t image columns" the
	 * tileset, "l config image type ..." the layers, "|" a map row of one character a cell ('.'
	 * tile 1, 'a' tile 2, 'b' tile 3 and so on, upper case mirrored; short rows end in '.'), and
	 * a line of numbers per data row under the keys of LEVEL_KEYS.
	 */
	static void loadLevel(byte next) {
		if (next == 18) {
			canvas.mapImages[0] = loadImage("worldmap");
			canvas.mapImages[2] = loadImage("marker");
			GameCanvas.loadComplete = true;
			return;
		}
		String[] lines = readLines("/levels/" + GameCanvas.level + ".txt");
		Vector[] sections = new Vector[LEVEL_KEYS.length()];
		Vector map = new Vector();
		String[] layers = null;
		canvas.tilesetImage = null;
		int cols = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String[] words = words(line);
			switch (line.charAt(0)) {
			case '|':
				map.addElement(line.substring(1));
				cols = Math.max(cols, line.length() - 1);
				break;
			case 't':
				canvas.tilesetImage = loadImage(words[1]);
				canvas.tilesetColumns = (byte) Integer.parseInt(words[2]);
				break;
			case 'l':
				layers = words;
				break;
			default:
				int key = LEVEL_KEYS.indexOf(line.charAt(0));
				if (sections[key] == null) {
					sections[key] = new Vector();
				}
				int[] row = new int[words.length - 1];
				for (int j = 0; j < row.length; j++) {
					row[j] = Integer.parseInt(words[j + 1]);
				}
				sections[key].addElement(row);
				break;
			}
		}
		canvas.mapRows = (short) map.size();
		canvas.mapCols = (short) cols;
		canvas.tileMap = new short[map.size() * cols];
		for (int row = 0; row < map.size(); row++) {
			String cells = (String) map.elementAt(row);
			for (int col = 0; col < cols; col++) {
				char cell = col < cells.length() ? cells.charAt(col) : '.';
				canvas.tileMap[row * cols + col] = (short) (cell == '.' ? 1
						: cell >= 'a' ? cell - 'a' + 2 : 'A' - cell - 2);
			}
		}
		canvas.tileFrames = bytes(table(sections[0])[0]);
		canvas.tileAttributes = bytes(table(sections[1])[0]);
		int[][] composites = table(sections[2]);
		canvas.tileLayers = null;
		if (composites != null) {
			canvas.tileLayers = new byte[composites.length][];
			for (int i = 0; i < composites.length; i++) {
				canvas.tileLayers[i] = bytes(composites[i]);
			}
		}
		int count = (layers.length - 2) / 2;
		byte[] layerTypes = new byte[count + 1];
		layerTypes[0] = (byte) Integer.parseInt(layers[1]);
		canvas.layerImages = new Image[count];
		for (int i = 0; i < count; i++) {
			canvas.layerImages[i] = loadImage(layers[2 + i * 2]);
			layerTypes[i + 1] = (byte) Integer.parseInt(layers[3 + i * 2]);
		}
		layerData[GameCanvas.level] = layerTypes;
		canvas.layerWidths = new short[count];
		canvas.layerDrawX = new short[count];
		canvas.layerY = new short[count];
		canvas.layerScroll = new short[count];
		canvas.layerMode = new short[count];
		canvas.layerAuto = new byte[count];
		canvas.layerSpeeds = new byte[count];
		canvas.setupLayers(layerTypes[0]);
		int[][] spawns = table(sections[3]);
		spawnPoints = new int[spawns.length];
		for (int i = 0; i < spawns.length; i++) {
			spawnPoints[i] = spawns[i][0] << 21 | spawns[i][1] << 10 | spawns[i][2];
		}
		portalData = table(sections[4]);
		npcData = table(sections[5]);
		extraNpcData = table(sections[6]);
		npcPoolData = table(sections[7]);
		projectileData = table(sections[8]);
		dropData = table(sections[9]);
		triggerData = table(sections[10]);
		areaTriggerData = table(sections[11]);
		itemData = table(sections[12]);
		backObjectData = table(sections[13]);
		particleData = table(sections[14]);
		triggerObjectData = table(sections[15]);
		eventData = table(sections[16]);
		GameCanvas.loadComplete = true;
	}

	/** The rows of a level file section, or null for an absent one. */
	private static int[][] table(Vector rows) {
		if (rows == null) {
			return null;
		}
		int[][] table = new int[rows.size()][];
		rows.copyInto(table);
		return table;
	}

	private static byte[] bytes(int[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/** The words of a line, split at spaces. */
	private static String[] words(String line) {
		Vector words = new Vector();
		int start = 0;
		for (int i = 0; i <= line.length(); i++) {
			if (i == line.length() || line.charAt(i) == ' ') {
				if (i > start) {
					words.addElement(line.substring(start, i));
				}
				start = i + 1;
			}
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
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
			out.writeInt(WeaponUpgradeScreen.hpBarBonus);
			out.write(Hero.petLevels);
			out.write(WeaponUpgradeScreen.petUnlocked);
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
			WeaponUpgradeScreen.hpBarBonus = in.readInt();
			in.readFully(Hero.petLevels);
			in.readFully(WeaponUpgradeScreen.petUnlocked);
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
