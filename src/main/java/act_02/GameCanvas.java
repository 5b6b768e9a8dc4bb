/*
 * Runs the whole game on one MIDP Canvas: a thread started by the constructor loops at about 20
 * frames per second, first handling the key stored by keyPressed, then advancing the world, then
 * forcing a synchronous repaint. Two state bytes drive everything: state picks the top-level
 * screen (logo, splash, title, settings, help, about, play, loading, paused, transition) and,
 * while state is 9, gameState picks the in-play mode such as normal play, scripted events, dialog,
 * the pause menu or a reward notice. paint and the update half of run switch on the same pair, so
 * a new mode needs a case in both. Modes are entered through setState or setGameState, which reset
 * the shared frame counters and load that mode's resources; changeLevel goes through the loading
 * state, whose completion builds the actor, NPC, projectile, drop and effect pools and then calls
 * initLevel. Many static fields (key, level, storyFlags, the HUD counters) are shared with other
 * game classes.
 */
package act_02;

import items.ChestDrop;
import items.CoinDrop;
import items.DropBase;
import items.GoldDrop;
import items.ItemDrop;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Selects what the pause menu's first tab shows: 4 is the list of entries, while 0 to 3 are
	 * copied from menuIndex when an entry is chosen (0 resumes play, 1 opens music options, 2
	 * opens help, 3 quits to the title).
	 */
	private byte pauseMenuMode = 4;
	/**
	 * Story progress markers where -1 means not reached; checkPortals moves storyIndex to the next
	 * -1 slot and sets it to 0, and resetProgress refills every slot with -1.
	 */
	static byte[] storyFlags = { -1, -1, -1, -1, -1, -1, -1, -1 };
	static int storyIndex = 0;
	/**
	 * Flag of the most recent key press, as returned by getKeyCode. run clears it with
	 * keyReleased(0) at the end of each input pass, so a single press is normally seen by one pass
	 * only.
	 */
	public static int key;
	/**
	 * Bitwise OR of the flags of keys currently down; keyPressed sets a bit, a real release clears
	 * it, and isKeyHeld reads it for repeat actions such as holding key 5 on the upgrade page.
	 */
	private static int keyMask;
	public static int rawKey;
	/**
	 * Base position for eased camera moves: while cameraEasing is set, cameraX is cameraAnchorX
	 * plus cameraShift.
	 */
	private int cameraAnchorX;
	int activeNpcCount;
	private int savedMenuIndex;
	int cameraShift;
	/**
	 * Set to 10 by drawLoading once the bar reaches full width; the loading state waits for this
	 * value together with loadComplete before it builds the level.
	 */
	private int loadingBarState;
	/**
	 * General frame counter shared by many modes (logo timer, loading bar width, notice timeout,
	 * post-dialog delay); setState and setGameState reset it to 0, except that setState(16) leaves
	 * it alone.
	 */
	private int frameCounter;
	/**
	 * Second shared counter: the number of revealed dialog characters, the half-size of the
	 * transition squares, or the credits blink index, depending on the mode. It is reset together
	 * with frameCounter.
	 */
	private int animCounter;
	private int scrollTick;
	private int arrowFrame;
	public int cameraX;
	public int cameraY;
	public int viewOriginX;
	public int viewOriginY;
	int menuColumn;
	int menuIndex;
	private int flashFrame;
	private short dialogId;
	/**
	 * Remaining frames of vertical and horizontal shake; applyShake reads the pattern row at this
	 * index and counts down, and -1 means no shake.
	 */
	private short shakeXIndex = -1;
	private short shakeYIndex = -1;
	/**
	 * Distance kept between the camera target and the screen edge behind it; updateCamera grows it
	 * by 8 per frame up to 160, and flipCameraLead mirrors it to 240 minus itself.
	 */
	private short cameraLead;
	private short creditsY = 320;
	private short creditsSpeed = 2;
	private short dialogRevealEnd;
	/**
	 * Optional horizontal camera bounds in world pixels; -1 in both means unbounded, and initLevel
	 * clears them at every level start.
	 */
	static short cameraMinX = -1;
	static short cameraMaxX = -1;
	short screenWidth;
	short screenHeight;
	/**
	 * Per-layer background arrays indexed like layerImages; setupLayers fills them from one row of
	 * layerConfigs, and updateLayers rewrites layerScroll each frame.
	 */
	short[] layerWidths;
	short[] layerDrawX;
	short[] layerY;
	short[] layerScroll;
	short[] layerMode;
	byte[] layerAuto;
	/**
	 * Row-major map of mapRows by mapCols cells. Each cell is a 1-based tile number whose absolute
	 * value indexes pairs in tileAttributes; a negative cell draws its tile with the other
	 * transform.
	 */
	short[] tileMap;
	short mapFlags;
	short eventStep;
	short mapRows;
	short mapCols;
	private byte speakerColor;
	private byte speakerIndex;
	private String dialogText = null;
	private byte shakeXPattern;
	private byte shakeYPattern;
	/**
	 * queuedEvent holds an event number from queueEvent until the update pass handles it and
	 * resets it to -1; pendingEvent first holds the same number, then the decremented lookup
	 * value.
	 */
	private byte pendingEvent = -1;
	private byte queuedEvent = -1;
	private byte eventArgA;
	private byte eventArgB;
	private byte savedGameState = 0;
	private byte savedState = 0;
	private byte npcPoolSize = 8;
	private byte subMenuPage;
	/**
	 * Target of the transition state 18 (the state entered when the squares finish) and, through
	 * changeLevel, the level id handed to the loading state.
	 */
	private byte nextState;
	static byte auxFlagA;
	static byte auxFlagB;
	static byte areaIndex;
	/**
	 * Pairs of tile frames drawn on top of each other for composite tiles; drawTiles picks the
	 * pair from a large negative frame value.
	 */
	byte[][] tileLayers;
	/**
	 * Maps a frame number to a 1-based index into tilesetImage, read row by row with
	 * tilesetColumns tiles per row.
	 */
	byte[] tileFrames;
	/**
	 * Two bytes per tile: even offsets hold the frame drawTiles uses, odd offsets hold the value
	 * getTileAttribute returns.
	 */
	byte[] tileAttributes;
	byte[] layerSpeeds;
	/**
	 * Screen effect switches: [0] set to 1 draws the quake effect, [1] set to 1 runs the flash
	 * colour sequence and 2 fills the screen black, and initLevel sets [3] to 1.
	 */
	byte[] screenEffects = new byte[4];
	byte mapScript = -1;
	byte pendingLevel = -1;
	public static byte level = -1;
	private byte spawnPoint = -1;
	/**
	 * Mode inside play, read only while state is 9; see setGameState and the gameState switches in
	 * run and paint.
	 */
	byte gameState;
	byte tilesetColumns;
	/**
	 * Top-level screen, changed through setState except when leaving pause, which restores it
	 * directly.
	 */
	byte state;
	byte charWidth;
	byte lineHeight;
	private boolean exitRequested = false;
	boolean cameraEasing = false;
	/**
	 * inputDirty is set by keyPressed; while alwaysUpdate is true the loop body runs every frame
	 * whether or not a key arrived.
	 */
	private boolean inputDirty = true;
	private boolean alwaysUpdate = true;
	static boolean cameraLocked = false;
	static boolean loadComplete = false;
	boolean musicOn = false;
	boolean fadingOut;
	boolean shaking = false;
	private boolean continueGame = false;
	private static Font font;
	private static GameCanvas instance;
	Actor[] actors;
	public Actor player;
	private Actor cameraTarget;
	public Hero hero;
	Npc[] npcPool;
	public Projectile[] projectiles;
	private Render render;
	EventScript events;
	private GameData gameData;
	Decor[] decors = new Decor[20];
	Effect[] effects = new Effect[10];
	Effect[] smallEffects = new Effect[40];
	MapObject[] mapItems;
	private MapObject[] backgroundObjects;
	MapObject[] triggerObjects;
	Trigger[] areaTriggers;
	Trigger[] triggers;
	public DropBase[] drops;
	private Particle[] particles = new Particle[20];
	private Dialog dialog;
	private WeaponUpgradeScreen upgradeScreen;
	Particle[] mapParticles;
	Image[] mapImages = new Image[3];
	Image[] titleImages = new Image[2];
	Image[] panelImages = new Image[2];
	Image[] menuImages = new Image[4];
	Image[] spriteImages = new Image[117];
	Image[] partImages = new Image[1];
	Image[] skillImages = new Image[2];
	Image[] logoImages = new Image[49];
	Image[] hudImages = new Image[9];
	Image[] layerImages;
	Image mapImage;
	Image tilesetImage;
	private boolean tabLeft;
	private boolean tabRight;
	/**
	 * Name colours chosen by the second character of a dialog entry; colour code 25 bypasses the
	 * table.
	 */
	private static int[] speakerColors = { 10079487, 16737792, 8421376, 13434828, 16751052, 16751052, 13056,
			14588035, 3368703, 8388608, 16777011, 14060376, 14060376, 14060376 };
	/**
	 * Colours for the lost part of the HP bar; hpFlashIndex climbs one step per frame and then
	 * stays on the last entry, so setting it back to 0 replays the fade.
	 */
	private static int[] hpFlashColors = { 3080192, 4653056, 6225920, 7798784, 14614528, 13041664, 11468800,
			7798784, 6225920, 4653056, 3080192, 0 };
	/**
	 * Speaker labels chosen by the first character of a dialog entry minus 'a'; empty entries give
	 * speech with no label.
	 */
	private static String[] speakerNames = { "Ph\u1ee5 n\u1eef:", "Tong Xiaoyu:", "Mu Yunhe:", "Lei Yao ng\u00e0y:",
			"Big Brother:", "Orc:", "Fox:", "Xuelang:", "Hai anh em:", "Hy L\u1ea1p Urn l\u1ebb n\u00e0y:", "", "",
			"Tay \u0111\u1ea1i l\u00fd:", "", "Pet Merchant:" };
	private static String[] petSoulNames = { "Phoenix linh h\u1ed3n", "Ice Pigeon linh h\u1ed3n",
			"\u0110\u1ea7u n\u0103m linh h\u1ed3n" };
	private static String[] pauseMenuItems = { "\u0110\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "Game Settings",
			"Game gi\u00fap", "K\u1ebft th\u00fac c\u1ee7a tr\u00f2 ch\u01a1i" };
	static final String[] messages = { "Cho d\u00f9 \u0111\u1ec3 v\u00e0o gi\u1ea3ng d\u1ea1y kh\u00f4ng?",
			"Cho d\u00f9 \u0111\u1ec3 tr\u1edf v\u1ec1 giao di\u1ec7n ch\u00ednh?", "M\u01a1\u0309", "T\u0103\u0301t",
			"OK", "Hu\u1ef7", "Truy c\u1eadp v\u00e0o v\u00e9 tr\u00f2 ch\u01a1i nh\u1ecf",
			"C\u00f3 \u0111\u01b0\u1ee3c m\u1ed9t con v\u1eadt nu\u00f4i m\u1edbi!" };
	private static String[] helpKeywords = { "Game m\u00f4 t\u1ea3", "H\u01b0\u1edbng d\u1eabn v\u1eadn h\u00e0nh",
			"Who's Who", "Gi\u1edbi thi\u1ec7u v\u1ec1 n\u1ed9i dung" };
	private static String[] musicOptions = { "M\u1edf Music", "Music off" };
	static final String[] weaponNames = { "Luo Jian Xia", "Qingfeng cung" };
	private static String[] hints = {
			"Xin vui l\u00f2ng \u0111\u1ed1i tho\u1ea1i v\u1edbi c\u00e1c g\u00f3c tr\u00ean b\u00ean tr\u00e1i c\u1ee7a s\u1ef1 ph\u00e2n chia v\u0169 kh\u00ed",
			"Xin vui l\u00f2ng \u0111\u1ed1i tho\u1ea1i v\u1edbi ph\u00eda d\u01b0\u1edbi g\u00f3c tr\u00e1i c\u1ee7a s\u1ef1 ph\u00e2n chia game",
			"Xin vui l\u00f2ng b\u1ea5m 5 v\u00e0o b\u1ea3n \u0111\u1ed3 \u0111\u1ec3 trong ra b\u00ean ph\u1ea3i c\u1ee7a th\u00e0nh ph\u1ed1",
			"H\u00e3y s\u1eed d\u1ee5ng v\u0169 kh\u00ed \u0111\u1ec3 t\u1ea5n c\u00f4ng m\u1ed9t c\u01a1 quan",
			"Squat th\u1ea5p sau khi con \u0111\u01b0\u1eddng th\u00f4ng qua" };
	static final String[] notices = { "C\u1ea5p c\u00f3 t\u1ea5t c\u1ea3 c\u00e1c n\u00e2ng c\u1ea5p",
			"\u0110\u00e3 t\u0103ng l\u00ean", "C\u1ea5p", "Th\u00e1ch th\u1ee9c m\u1ed9t l\u1ea7n n\u1eefa",
			"Trong s\u1ed1 c\u00e1c tr\u00f2 ch\u01a1i", "B\u1ea3n \u0111\u1ed3",
			"Ch\u1ecdn nh\u1eefng con v\u1eadt c\u01b0ng", "K\u00fd t\u1ef1 n\u00e2ng l\u00ean c\u1ea5p",
			"M\u1edf m\u1ed9t \u0111i\u1ec3m ph\u1ee5c sinh m\u1edbi",
			"Truy c\u1eadp v\u00e0o th\u1ee9c \u0103n v\u1eadt nu\u00f4i" };
	static boolean newGame;
	static String[] dialogTexts;
	private static String currentDialog = null;
	/**
	 * Each row is one background setup of 25 values in five groups of five, one value per layer: y
	 * position, scroll speed, draw x, mode and auto-scroll flag, read by setupLayers at offsets 0,
	 * 5, 10, 15 and 20. A setup therefore covers at most five layers.
	 */
	private static short[][] layerConfigs = {
			{ 0, 148, 0, 0, 0, 0, 2, 3, 2, 1, 0, 0, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0, -1, -1 },
			{ 140, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 140, 87, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, -1, -1, -1 },
			{ 0, 72, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1 } };
	private int keyHoldCount;
	private byte dialogLineCount;
	private byte dialogPage = 0;
	private byte dialogScroll;
	private boolean dialogActive = false;
	private boolean dialogComplete = false;
	/**
	 * Follow-up chosen for when a gameState 3 dialog closes: 7, 9 or 11 pick the next mode in the
	 * update pass.
	 */
	byte dialogAction;
	private boolean titleEntered;
	private boolean confirmOverwrite;
	private int cursorRow;
	private int cursorCol;
	private int skillCursor = 0;
	/**
	 * Level of each entry on the upgrade page (subMenuPage 7); the shown code indexes it and
	 * upgradeProgress with menuIndex 0 to 2, matching the three rows of upgradeCosts.
	 */
	private int[] upgradeLevels = { 0, 0, 0, 0 };
	private boolean skillSelecting = false;
	/**
	 * Skill cursor stops as {row, column} pairs into skillPositions and Hero.skillLevels, walked
	 * in order by skillCursor.
	 */
	private int[][] skillSlots = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 2, 0 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 0, 1 } };
	private int tickCounter = 0;
	static byte scrollSpeed;
	static boolean chaseReleased = false;
	/**
	 * cameraX thresholds on the chase level: below the first the scroll speed stays 2, below the
	 * second it ramps up to 6, beyond it ramps up to 10.
	 */
	private static short[] scrollZones = { 432, 1744 };
	private String[] titleMenuItems = { "B\u1eaft \u0111\u1ea7u tr\u00f2 ch\u01a1i",
			"\u0110\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "Game Settings", "Game gi\u00fap", "Game On",
			"Trong s\u1ed1 c\u00e1c tr\u00f2 ch\u01a1i" };
	private int blinkTimer = 0;
	private int titleSlide = 0;
	private boolean titleMenuShown = false;
	private boolean titleReady = false;
	private int[] viewRect;
	static int noticeOffset;
	static int noticeBlink;
	/**
	 * Tutorial progress on level 0; each entry moves from 0 through 1 to 2 as the update pass and
	 * checkPortals see the matching dialog or portal, and drawNotice picks its hint from these
	 * values.
	 */
	static byte[] tutorialSteps = new byte[3];
	private int lastComboCount = 0;
	private int comboTimer;
	private byte comboBlink = 0;
	int comboCount = 0;
	private int comboParticle = 0;
	/**
	 * Pool of five particles that carry a finished combo away; entries are created on first use in
	 * drawGame.
	 */
	private Particle[] comboParticles = new Particle[5];
	private int skillIconFrame = 0;
	private int[] ringOffsets = { 0, 1, 2, 1 };
	private static int[] ringColors = { 16773120, 65280, 65535, 65280 };
	private int ringFrame = 0;
	/**
	 * ARGB pixels for a 165 by 91 shade (165 * 91 = 15015), filled by openSubMenu(6) and drawn
	 * with alpha over the skill page while no skill is being chosen.
	 */
	private int[] shadeBuffer = new int[15015];
	private int skillTextScroll = 0;
	private int skillTextDelay = 0;
	/**
	 * Source rectangles {x, y, width, height} in skillImages[0], indexed by the frame argument of
	 * drawSkillFrame.
	 */
	private static short[][] skillFrames = { { 0, 0, 141, 35 }, { 0, 35, 15, 15 }, { 15, 35, 15, 15 },
			{ 30, 35, 15, 15 }, { 45, 35, 10, 8 }, { 45, 42, 10, 8 }, { 141, 0, 13, 54 } };
	private static String[][][] skillTexts = { { { "Cha\u0341y,",
			"\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u653b\u51fb\u6307\u5b9a\u4f4d\u7f6e\u82e5\u5e72\u8303\u56f4\u5185\u7684\u82e5\u5e72\u4e2a\u654c\u4eba\uff0c\u5e26\u6709\u4e00\u5b9a\u7684\u9b54\u6cd5\u653b\u51fb\u529b\u3002\u63d0\u9ad8\u7b49\u7ea7\u53ef\u964d\u4f4e\u51b7\u5374\u65f6\u95f45%\u3002" },
			{ "B\u1ea1o l\u1ef1c",
					"\u88ab\u52a8\u6280\u80fd\uff0c\u63d0\u5347\u4eba\u7269\u653b\u51fb\u529b\u3002\u6bcf\u7ea7\u63d0\u5347\u57fa\u7840\u653b\u51fb1\u70b9\u3002" } },
			{ { "Ice Arrow tinh th\u1ec3",
					"\u5355\u4f53\u8fdc\u7a0b\u653b\u51fb\u6280\u80fd\uff0c\u653b\u51fb\u8fdc\u5904\u7684\u654c\u4eba\uff0c\u5e26\u6709\u4e00\u5b9a\u7684\u9b54\u6cd5\u653b\u51fb\u529b\u3002\u63d0\u9ad8\u7b49\u7ea7\u53ef\u964d\u4f4e\u51b7\u5374\u65f6\u95f45%\u3002" },
					{ "\u96ea\u5973 dance",
							"\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u653b\u51fb\u5c4f\u5e55\u5185\u6240\u6709\u654c\u4eba\uff0c\u5e26\u6709\u4e00\u5b9a\u7684\u9b54\u6cd5\u653b\u51fb\u529b\u3002\u63d0\u9ad8\u7b49\u7ea7\u53ef\u964d\u4f4e\u51b7\u5374\u65f6\u95f45%\u3002" } },
			{ { "\u91d1\u8eab ch\u01b0a v\u1ee1 m\u1ea3nh",
					"\u88ab\u52a8\u6280\u80fd\uff0c\u63d0\u5347\u4eba\u7269\u9632\u5fa1\u529b\u3002\u6bcf\u7ea7\u63d0\u5347\u9632\u5fa11\u70b9\u3002" },
					{ "Real USD \u0111\u1ec3 h\u00f2a gi\u1ea3i",
							"\u88ab\u52a8\u6280\u80fd\uff0c\u81ea\u52a8\u56de\u590d\u751f\u547d\u503c\u3002\u6bcf\u7ea7\u63d0\u5347\u6062\u590d\u91cf1\u70b9\u3002" },
					{ "Deception gi\u1ebft",
							"\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u653b\u51fb\u524d\u65b9\u8303\u56f4\u5185\u6240\u6709\u654c\u4eba\uff0c\u5e26\u6709\u4e00\u5b9a\u7684\u9b54\u6cd5\u653b\u51fb\u529b\u3002\u63d0\u9ad8\u7b49\u7ea7\u53ef\u964d\u4f4e\u51b7\u5374\u65f6\u95f45%\u3002" },
					{ "Tenrai tuy\u1ec7t v\u1eddi",
							"\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u653b\u51fb\u5c4f\u5e55\u5185\u6240\u6709\u654c\u4eba\uff0c\u5e26\u6709\u4e00\u5b9a\u7684\u9b54\u6cd5\u653b\u51fb\u529b\u3002\u63d0\u9ad8\u7b49\u7ea7\u53ef\u964d\u4f4e\u51b7\u5374\u65f6\u95f45%\u3002" } } };
	/**
	 * Per skill group and slot: the x and y offsets of the slot on the skill page and the icon
	 * index used for the preview.
	 */
	private int[][][] skillPositions = { { { 97, 9, 0 }, { 62, 2, 2 } }, { { 119, 28, 1 }, { 67, 28, 12 } },
			{ { 0, 34, 7 }, { 38, 26, 8 }, { 19, 11, 9 }, { 32, 0, 3 } } };
	// segments lit for each digit 0-9
	private static byte[][] digitSegments = { { 0, 1, 2, 4, 5, 6 }, { 2, 5 }, { 0, 2, 3, 4, 6 }, { 0, 2, 3, 5, 6 },
			{ 1, 2, 3, 5 }, { 0, 1, 3, 5, 6 }, { 0, 1, 3, 4, 5, 6 }, { 0, 2, 5 }, { 0, 1, 2, 3, 4, 5, 6 },
			{ 0, 1, 2, 3, 5, 6 } };
	private int questTitleScroll = 0;
	private int questTitleDelay = 0;
	private int questPrevIndex = 0;
	private static String[][] questTexts = {
			{ "Kh\u00f4ng bi\u1ebft ng\u01b0\u1eddi ph\u1ee5 n\u1eef kh\u00f3c \u0111\u1ec3 \u0111\u01b0\u1ee3c gi\u00fap \u0111\u1ee1",
					"Stream \u0111\u1ebfn V\u1ea1n Ph\u1eadt", "T\u00ecm ch\u01b0a bi\u1ebft", "Ph\u1ee5 n\u1eef Call",
					"L\u01b0u l\u00fd do." },
			{ "Ng\u00e0y Quanshan Chuyao", "V\u1edbi \u7ae5\u7b71\u7389",
					"\u0110i l\u00e0 nh\u1eefng ng\u00e0y Quanshan", "Ki\u1ec1m ch\u1ebf con qu\u00e1i v\u1eadt." },
			{ "Shoufu bazan con th\u00fa", "\u0110\u1ec3 bazan Lin", "T\u00ecm Xiao Tong", "Yu v\u00e0 thu nh\u1eadp",
					"Bazan d\u1ecbch v\u1ee5 \u0111\u1ed9ng v\u1eadt." },
			{ "T\u00ecm c\u00e1o", "Hang \u0111\u1ed9ng \u0111\u1ec3 ti\u00eau di\u1ec7t Ch\u00faa",
					"T\u00ecm c\u00e1o,", "T\u1eeb tay", "Sarah tr\u1edf l\u1ea1i." },
			{ "T\u00ecm Tong Xiaoyu", "Go l\u1ea1nh Falcon", "Ling tim cho tr\u1ebb em", "Xiao Yu." },
			{ "Xo\u00e1 b\u1ecf c\u00e1o", "Fox trong gia tinh", "Ti\u1ec1n-n\u00fai s\u1ed1ng,", "Beat c\u00e1o,",
					"Sarah tr\u1edf l\u1ea1i." },
			{ "Weng l\u1ebb c\u00e1c gi\u00e0 b\u1ecb ch\u1eb7t \u0111\u1ea7u",
					"Th\u00f4ng qua nh\u1eefng con qu\u00e1i v\u1eadt", "Hill, ph\u1ea3i \u0111i",
					"Sin xo\u00e1 nh\u00e0", "C\u00e1c c\u1ed5 l\u1ebb Dion." } };
	/**
	 * Working copies of questTexts, rebuilt by drawQuestLog on every paint so quests not yet
	 * reached can be blanked without touching the source strings.
	 */
	private StringBuffer[][] questBuffers = new StringBuffer[questTexts.length][];
	/**
	 * Cost in stats[5] of each upgrade step: one row per upgrade entry, one column per current
	 * level 0 to 4.
	 */
	private static int[][] upgradeCosts = { { 100, 160, 240, 320, 400 }, { 1000, 1600, 2400, 3200, 4000 },
			{ 1000, 1600, 2400, 3200, 4000 } };
	private int[] upgradeProgress = { 0, 0, 0 };
	/**
	 * Separate Hero used only for drawing on the status page and the loading screen, so the real
	 * hero's position and action stay untouched.
	 */
	private Hero previewHero = new Hero();
	int petTipScroll = 0;
	int petTipDelay = 0;
	private String[] petTips = {
			"T\u1ed1c \u0111\u1ed9 nhanh nh\u1ea5t c\u1ee7a s\u1ef1 ph\u1ee5c h\u1ed3i c\u1ee7a cu\u1ed9c s\u1ed1ng v\u00e0 ma thu\u1eadt",
			"Gia t\u0103ng c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng d\u1eabn",
			"\u0110\u1ed9c h\u1ea1i ti\u1ebfp x\u00fac v\u1edbi \u0111\u1ed1i ph\u01b0\u01a1ng",
			"\u0110\u1ed9c h\u1ea1i ti\u1ebfp x\u00fac v\u1edbi \u0111\u1ed1i ph\u01b0\u01a1ng" };
	private int loadingTick;
	private byte loadingTip;
	private int linesPerPage = 7;
	/**
	 * Credits blink sequence: 0 hides the label and 1 shows it.
	 */
	private static final byte[] blinkPattern;
	private int fadeLevel;
	/**
	 * HUD state shared with other classes: hpFlashIndex drives the lost-HP colour, healTimer and
	 * healTarget run the heal animation (healTimer -1 means idle), and hpBarGrow counts the pixels
	 * the HP frame has widened.
	 */
	static int hpFlashIndex;
	static short healTimer;
	static short healTarget;
	private static int mpFlashIndex;
	static byte hudRightMargin;
	static int hpBarGrow;
	private int[] mpFlashColors = { 6293241, 3592191 };
	private int[][] skillIconOffsets = { { 0, 0 }, { 60, 0 }, { 40, 20 }, { 20, 20 }, { 20, 20 } };
	/**
	 * x positions of the five HUD skill slots, all drawn at y 295.
	 */
	private static short[] skillSlotX;
	private boolean portalHint = false;
	private int hitCounter = 0;
	boolean canStun = true;

	static {
		blinkPattern = new byte[] { 0, 0, 0, 0, 1, 1, 1, 1, 1 };
		healTimer = -1;
		skillSlotX = new short[] { 58, 86, 114, 212, 212 };
	}

	/**
	 * Order matters here: full-screen mode is set before getWidth and getHeight are read, and
	 * instance plus the Sprite statics are set before anything can draw. The loop thread starts
	 * before GameData.init and the sound and image loads, so the logo state may already be running
	 * while they complete.
	 */
	GameCanvas() {
		setFullScreenMode(true);
		instance = this;
		this.gameData = new GameData();
		this.render = new Render();
		upgradeScreen = new WeaponUpgradeScreen();
		events = new EventScript(this);
		dialog = new Dialog();
		Sprite.canvas = instance;
		Sprite.render = this.render;
		Sprite.data = this.gameData;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// charWidth is the pixel width of a short sample string and lineHeight the font height;
		// both place the bottom labels.
		charWidth = (byte) font.stringWidth("Liu");
		lineHeight = (byte) font.getHeight();
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		key = 0;
		// Starts on the logo screen, which builds the decor pool and loads resource group 0.
		setState((byte) 0, (byte) 0);
		new Thread(this).start();
		GameData.init();
		this.gameData.loadSounds(true);
		this.gameData.loadImages(true);
	}

	static GameCanvas getInstance() {
		return instance;
	}

	/**
	 * Returns the first inactive entry, or null when all are active. Every entry must be non-null,
	 * unlike updateAll and drawVisible, which skip nulls.
	 */
	static Sprite findFree(Sprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (!sprites[i].active) {
				return sprites[i];
			}
		}
		return null;
	}

	/**
	 * Rectangles are {x, y, width, height} and the tests are strict, so rectangles that only share
	 * an edge do not overlap: {0,0,10,10} against {10,0,5,5} fails because 0 + 10 > 10 is false. A
	 * null on either side gives false.
	 */
	public static boolean intersects(int[] first, int[] second) {
		if (first != null && second != null) {
			if (first[0] < second[0] + second[2] && first[0] + first[2] > second[0]
					&& first[1] < second[1] + second[3] && first[1] + first[3] > second[1]) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The view is fixed at 240 by 320 world pixels from the camera, independent of the real screen
	 * size; a new array is built on each call.
	 */
	public final int[] getViewRect() {
		return new int[] { cameraX, cameraY, 240, 320 };
	}

	/**
	 * Adds 100 pixels on every side: 240 + 200 = 440 wide and 320 + 200 = 520 high.
	 */
	public final int[] getExtendedViewRect() {
		return new int[] { cameraX - 100, cameraY - 100, 440, 520 };
	}

	public static int[] rect(int x, int y, int width, int height) {
		return new int[] { x, y, width, height };
	}

	/**
	 * Both counters are cleared before the per-mode setup, so each mode starts its timers at 0,
	 * and gameState is assigned last, after any loading the case does. Case 18 also calls
	 * changeLevel, which switches state to loading 15.
	 */
	final void setGameState(byte newState) {
		animCounter = 0;
		frameCounter = 0;
		switch (newState) {
		case 0:
			shakeXIndex = -1;
			shakeYIndex = -1;
			break;
		case 1:
			creditsY = 245;
			creditsSpeed = 1;
			break;
		case 2:
			menuIndex = 0;
			GameData.loadState(2, true);
			break;
		case 3:
			player.setAction((byte) 0);
			GameData.loadState(3, true);
			break;
		case 4:
			// Events mode starts the current map script on the player.
			player.runScript(mapScript);
			break;
		case 5:
			GameData.loadState(5, true);
			break;
		case 7:
			GameData.loadState(7, true);
			// The preview hero copies the real hero's sprite so the status page shows its current
			// look.
			previewHero.setAction((byte) 0);
			previewHero.spriteId = hero.spriteId;
			subMenuPage = 0;
			menuIndex = 0;
			menuColumn = 0;
			break;
		case 8:
			flashFrame = 0;
			player.setAction((byte) 0);
			break;
		case 14:
			dialog.open();
			break;
		case 18:
			changeLevel((byte) 18, (byte) 15);
			WeaponUpgradeScreen.resetMap();
			break;
		case 20:
			WeaponUpgradeScreen.reset();
			break;
		case 23:
			WeaponUpgradeScreen.grantReward();
			break;
		case 24:
			WeaponUpgradeScreen.effectActive = false;
			WeaponUpgradeScreen.effectTimer = 0;
			break;
		case 25:
			Dialog.pending = false;
			break;
		case 26:
			Hero.petTimer = 0;
			Hero.petReady = false;
			break;
		case 27:
			Hero.petFedNotice = false;
			break;
		default:
			break;
		}
		gameState = newState;
	}

	/**
	 * The entry's first character minus 'a' selects the speaker name and the second the name
	 * colour, so an entry starting "ab" gives speaker 0 and colour 1. Reveal, page and scroll
	 * counters restart so drawGame types the text from its first character.
	 */
	final void startDialog(int id) {
		dialogId = (short) id;
		currentDialog = dialogTexts[id];
		// the first two characters encode the speaker and the name colour
		speakerIndex = (byte) (currentDialog.charAt(0) - 97);
		speakerColor = (byte) (currentDialog.charAt(1) - 97);
		dialogText = currentDialog.substring(2);
		dialogActive = true;
		dialogLineCount = 0;
		dialogComplete = false;
		arrowFrame = 0;
		animCounter = 0;
		dialogPage = 0;
		dialogScroll = 0;
	}

	final void resetFlash() {
		flashFrame = 0;
	}

	final void setPlayerPosition(int x, int y) {
		player.lastX = x;
		player.posX = x;
		player.lastY = y;
		player.posY = y;
	}

	/**
	 * Ends every live pool NPC, stops the quake, and clears the current area flag unless it holds
	 * 2, which is kept.
	 */
	final void resetEvents() {
		eventStep = 0;
		arrowFrame = 0;
		events.timer = 0;
		if (npcPool != null) {
			for (int i = 0; i < npcPool.length; i++) {
				if (npcPool[i] != null && npcPool[i].alive) {
					npcPool[i].alive = false;
				}
			}
		}
		shaking = false;
		if (Render.areaFlags[areaIndex] != 2) {
			Render.areaFlags[areaIndex] = -1;
		}
	}

	/**
	 * Resets per-level state and places the camera. It reads player, cameraTarget, actors and
	 * projectiles, so the loader calls it only after those are built.
	 */
	private void initLevel(int levelId) {
		cameraEasing = false;
		// Level 3 is the auto-scrolling chase, whose camera is driven by updateCamera's own
		// branch.
		cameraLocked = levelId == 3;
		chaseReleased = false;
		portalHint = false;
		Hero.pickupInfo = null;
		Render.raining = false;
		Render.rainCount = 20;
		noticeOffset = 0;
		noticeBlink = 0;
		shakeXIndex = -1;
		shakeYIndex = -1;
		cameraMinX = -1;
		cameraMaxX = -1;
		eventStep = 0;
		areaIndex = 0;
		fadeLevel = 0;
		events.step = 0;
		flashFrame = 0;
		WeaponUpgradeScreen.rewardTimer = 0;
		WeaponUpgradeScreen.effectTimer = 0;
		comboCount = 0;
		lastComboCount = 0;
		comboBlink = 0;
		Render.fadeAlpha = 0;
		cameraShift = 0;
		events.timer = 0;
		player.setPlatform(null);
		if (Render.areaFlags[areaIndex] != 2) {
			Render.areaFlags[areaIndex] = -1;
		}
		if (layerScroll != null) {
			for (int i = 0; i < layerScroll.length; i++) {
				layerScroll[i] = 0;
			}
		}
		for (int i = 0; i < screenEffects.length; i++) {
			screenEffects[i] = 0;
		}
		Render.reset();
		// Levels listed here keep the camera target chosen earlier; every other level follows the
		// player.
		switch (levelId) {
		case 3:
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			break;
		default:
			cameraTarget = player;
			break;
		}
		// With cameraLead 160, facing 1 puts the target at screen x 80 (cameraX = posX - 80) and
		// any other facing puts it at x 160, leaving 160 pixels of view on the facing side.
		cameraLead = 160;
		if (cameraTarget.facing == 1) {
			cameraX = cameraTarget.posX + cameraLead - 240;
		} else {
			cameraX = cameraTarget.posX - cameraLead;
		}
		// Clamps to the map, whose width is mapCols * 16 pixels: with 30 columns the map is 480
		// wide and cameraX stays within 0 to 240.
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraX + 240 > mapCols << 4) {
			cameraX = (mapCols << 4) - 240;
		}
		// The target sits 120 pixels below the top of the view; the lower clamp runs after the
		// upper one, so it wins when both apply.
		cameraY = cameraTarget.posY - 120;
		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraY > (mapRows << 4) - 320) {
			cameraY = (mapRows << 4) - 320;
		}
		// The level starts fully faded and screenEffects[3] is raised; the fade itself is advanced
		// elsewhere.
		screenEffects[3] = 1;
		Render.fadeAlpha = 255;
		switch (levelId) {
		case 0:
			// Level 0 refills HP and, on a first visit (levelProgress[0] is 0), puts the player at
			// a fixed start facing 1.
			player.stats[0].value = player.stats[0].max;
			mapScript = Render.levelScripts[levelId];
			if (Render.levelProgress[0] == 0) {
				setPlayerPosition(352, 133);
				player.facing = 1;
			}
			break;
		case 1:
			mapScript = Render.levelScripts[levelId];
			WeaponUpgradeScreen.tutorial = true;
			// Level 1 gets a fixed skill set; checkPortals replaces it again when the player
			// leaves this level.
			Hero.skillLevels = new byte[][] { { 1, 0 }, { 1, 1 }, { 0, 0, 1, 1 } };
			break;
		case 2:
			mapScript = Render.levelScripts[levelId];
			break;
		case 3:
			mapScript = Render.levelScripts[levelId];
			cameraX = player.posX + 160 - 240;
			hero.setStat(0, hero.stats[0].max);
			break;
		case 4:
			mapScript = Render.levelScripts[levelId];
			// levelProgress is indexed by the map script id; 0 means the level's event is still
			// ahead, so actor 0 stays hidden and the bounded camera setup below is skipped.
			if (Render.levelProgress[mapScript] == 0) {
				actors[0].visible = false;
				break;
			}
			actors[0].visible = true;
			projectiles[0].visible = false;
			cameraMaxX = 240;
			setPlayerPosition(32, 512);
			hero.placePet(32, 512);
			break;
		case 5:
		case 6:
		case 7:
		case 24:
		case 30:
			mapScript = Render.levelScripts[levelId];
			if (Render.levelProgress[mapScript] == 1) {
				projectiles[0].visible = false;
			}
			break;
		case 23:
			mapScript = Render.levelScripts[levelId];
			if (Render.levelProgress[mapScript] == 1) {
				actors[1].visible = false;
			}
			break;
		case 31:
			cameraX = 0;
			viewOriginX = 0;
			cameraY = 32;
			viewOriginY = 32;
			// Level 31 fixes the camera at (0, 32) and locks it, then falls through to the default
			// case to pick its script.
			cameraLocked = true;
		default:
			mapScript = Render.levelScripts[levelId];
			break;
		}
		// GameData.refresh runs last, after every field above holds its level value.
		GameData.refresh();
	}

	/**
	 * Copies one row of layerConfigs into the layer arrays; for row 0 and layer 1 that is y 148,
	 * speed 2, draw x 0, mode -1 and auto flag 0. layerImages must be loaded first, since its
	 * length bounds the loop and each image supplies the layer width.
	 */
	final void setupLayers(int config) {
		for (int i = 0; i < layerImages.length; i++) {
			layerSpeeds[i] = (byte) layerConfigs[config][i + 5];
			layerDrawX[i] = layerConfigs[config][i + 10];
			layerMode[i] = layerConfigs[config][i + 15];
			layerAuto[i] = (byte) layerConfigs[config][i + 20];
			layerY[i] = layerConfigs[config][i];
			layerWidths[i] = (short) layerImages[i].getWidth();
		}
	}

	/**
	 * Returns control after a scripted event: hides the dialog, stops fading, unlocks the camera,
	 * points it back at the player and clears the map script so the update pass stops triggering
	 * it.
	 */
	final void endEvent() {
		dialogActive = false;
		fadingOut = false;
		cameraLocked = false;
		cameraTarget = player;
		mapScript = -1;
	}

	/**
	 * Builds one object per data row for each map list, passing the row index and a kind number; a
	 * list whose data is null becomes null so drawing and updating skip it.
	 */
	private void createMapObjects() {
		if (GameData.itemData != null) {
			mapItems = new MapObject[GameData.itemData.length];
			for (int i = 0; i < mapItems.length; i++) {
				mapItems[i] = new MapObject(i, 2);
			}
		} else {
			mapItems = null;
		}
		if (GameData.backObjectData != null) {
			backgroundObjects = new MapObject[GameData.backObjectData.length];
			for (int i = 0; i < backgroundObjects.length; i++) {
				backgroundObjects[i] = new MapObject(i, 3);
			}
		} else {
			backgroundObjects = null;
		}
		if (GameData.particleData != null) {
			mapParticles = new Particle[GameData.particleData.length];
			for (int i = 0; i < mapParticles.length; i++) {
				mapParticles[i] = new Particle();
				// Map particles start at once from their data row: x, y and type, with mode 2.
				mapParticles[i].start(GameData.particleData[i][0], GameData.particleData[i][1],
						GameData.particleData[i][2], 2);
			}
		} else {
			mapParticles = null;
		}
		if (GameData.triggerObjectData != null) {
			triggerObjects = new MapObject[GameData.triggerObjectData.length];
			for (int i = 0; i < triggerObjects.length; i++) {
				triggerObjects[i] = new MapObject(i, 6);
			}
			return;
		}
		triggerObjects = null;
	}

	/**
	 * Column 3 of each drop row picks the subclass: 9 coin, 10 chest, 12 or 16 item, 13 gold.
	 * Triggers are built with kind 0 and area triggers with kind 100.
	 */
	private void createDrops() {
		if (GameData.dropData != null) {
			drops = new DropBase[GameData.dropData.length];
			for (int i = 0; i < GameData.dropData.length; i++) {
				switch (GameData.dropData[i][3]) {
				case 9:
					drops[i] = new CoinDrop();
					break;
				case 10:
					drops[i] = new ChestDrop();
					break;
				case 12:
				case 16:
					drops[i] = new ItemDrop();
					break;
				case 13:
					drops[i] = new GoldDrop();
					break;
				default:
					break;
				}
				drops[i].init(i);
			}
		} else {
			drops = null;
		}
		if (GameData.triggerData != null) {
			triggers = new Trigger[GameData.triggerData.length];
			for (int i = 0; i < triggers.length; i++) {
				triggers[i] = new Trigger(i, 0);
			}
		} else {
			triggers = null;
		}
		if (GameData.areaTriggerData != null) {
			areaTriggers = new Trigger[GameData.areaTriggerData.length];
			for (int i = 0; i < areaTriggers.length; i++) {
				areaTriggers[i] = new Trigger(i, 100);
			}
			return;
		}
		areaTriggers = null;
	}

	private void createEffects() {
		for (int i = 0; i < effects.length; i++) {
			effects[i] = new Effect();
		}
		for (int i = 0; i < smallEffects.length; i++) {
			smallEffects[i] = new Effect();
		}
	}

	private void createDecors() {
		for (int i = 0; i < decors.length; i++) {
			decors[i] = new Decor();
		}
	}

	private void createParticles() {
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
		}
	}

	/**
	 * Entering any state but 16 restarts the shared counters; pause (16) keeps them so the paused
	 * mode resumes its animations where it stopped.
	 */
	final void setState(byte newState, byte next) {
		if (newState != 16) {
			arrowFrame = 0;
			animCounter = 0;
			frameCounter = 0;
		}
		switch (newState) {
		case 0:
			createDecors();
			gameData.loadResources(0, true);
			break;
		case 2:
			gameData.loadResources(2, true);
			break;
		case 3:
			// The title loads with menuIndex 0 and then gets back the entry saved when a
			// sub-screen was opened, so the cursor returns to where it was.
			menuIndex = 0;
			confirmOverwrite = false;
			gameData.loadResources(3, true);
			menuIndex = savedMenuIndex;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			// Sub-screens 4 to 7 remember the title cursor and start on the first page with the
			// credits at the bottom.
			savedMenuIndex = menuIndex;
			menuColumn = 0;
			menuIndex = 0;
			creditsY = 320;
			break;
		case 8:
			// Exit is not immediate: run checks exitRequested at the top of each loop and then
			// calls destroyApp.
			exitRequested = true;
			break;
		case 15:
			// The loading bar starts 9 pixels wide, and a random tip is chosen from
			// GameData.loadingTips.
			frameCounter = 9;
			loadingTick = 0;
			previewHero.setAction((byte) 51);
			loadingTip = (byte) Render.random(GameData.loadingTips.length);
			gameData.loadResources(15, true);
			break;
		case 18:
			this.nextState = next;
			break;
		default:
			break;
		}
		state = newState;
	}

	/**
	 * MIDP calls this when the canvas leaves the screen, and the game pauses.
	 */
	public final void hideNotify() {
		pause();
	}

	/**
	 * Saves both state bytes and clears every key variable so no key stays stuck, then shows the
	 * paused screen. The guard keeps a second call while already paused from overwriting the saved
	 * states with 16.
	 */
	final void pause() {
		if (musicOn) {
			GameData.stopMusic(false);
		}
		if (state != 16) {
			savedGameState = gameState;
			savedState = state;
			keyMask = 0;
			rawKey = 0;
			key = 0;
			setState((byte) 16, (byte) 16);
		}
	}

	/**
	 * True while any bit of flag is set in keyMask, which tracks keys that are down rather than
	 * the last press.
	 */
	static boolean isKeyHeld(int flag) {
		if ((keyMask & flag) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Stores both the device code and the mapped flag; the flag is added to keyMask and inputDirty
	 * marks a new press.
	 */
	public final void keyPressed(int code) {
		rawKey = code;
		int mapped;
		key = mapped = getKeyCode(code);
		keyMask |= mapped;
		keyHoldCount = 1;
		inputDirty = true;
	}

	/**
	 * Clears the flag from keyMask and the current key. run calls this with code 0 after each
	 * input pass; getKeyCode(0) is 0, so that call only clears key and counts keyHoldCount down.
	 * rawKey is cleared only once keyHoldCount is already below 0.
	 */
	public final void keyReleased(int code) {
		int mapped = getKeyCode(code);
		keyMask &= ~mapped;
		key = 0;
		if (keyHoldCount < 0) {
			rawKey = 0;
		}
		keyHoldCount--;
	}

	// maps device key codes to the game's key flags
	public final int getKeyCode(int code) {
		// Several device codes share one flag so the same action works on different handsets.
		// Flags 1, 2, 4 and 8 belong to keys 2, 8, 4 and 6, and flag 16 to key 5. An unknown code
		// gives 0, which sets no bit.
		switch (code) {
		case -22:
		case -7:
		case 22:
			return 8192;
		case -21:
		case -6:
		case 21:
			return 4096;
		case -5:
		case KEY_NUM5:
			return 16;
		case -4:
		case KEY_NUM6:
			return 8;
		case -3:
		case KEY_NUM4:
			return 4;
		case -2:
		case KEY_NUM8:
			return 2;
		case -1:
		case KEY_NUM2:
			return 1;
		case KEY_POUND:
			return 2048;
		case KEY_STAR:
			return 1024;
		case KEY_NUM0:
			return 32;
		case KEY_NUM1:
			return 64;
		case KEY_NUM3:
			return 128;
		case KEY_NUM7:
			return 256;
		case KEY_NUM9:
			return 512;
		default:
			return 0;
		}
	}

	/**
	 * Puts every story and progress table back to a new-game state; quest 0 starts at 2 and the
	 * others at 0.
	 */
	private void resetProgress() {
		storyIndex = 0;
		hero.pet.owned = false;
		for (int i = 0; i < tutorialSteps.length; i++) {
			tutorialSteps[i] = 0;
		}
		for (int i = 0; i < storyFlags.length; i++) {
			storyFlags[i] = -1;
		}
		for (int i = 0; i < WeaponUpgradeScreen.weaponMaxed.length; i++) {
			WeaponUpgradeScreen.weaponMaxed[i] = false;
		}
		WeaponUpgradeScreen.petUnlocked = new byte[] { 0, 0, 0, 0, 0, 0 };
		WeaponUpgradeScreen.questStates = new byte[] { 2, 0, 0, 0, 0, 0, 0, 0 };
		Ticker.count = 0;
		for (int i = 0; i < Render.levelProgress.length; i++) {
			Render.levelProgress[i] = 0;
		}
		for (int i = 0; i < WeaponUpgradeScreen.weaponExp.length; i++) {
			WeaponUpgradeScreen.weaponExp[i] = 0;
		}
	}

	public static void resetAreaFlags() {
		for (int i = 0; i < Render.areaFlags.length; i++) {
			Render.areaFlags[i] = -1;
		}
	}

	/**
	 * Frees level resources, reloads the title resources and goes to the title through the
	 * transition.
	 */
	private void returnToTitle() {
		gameData.releaseResources();
		gameData.loadResources(3, true);
		setState((byte) 18, (byte) 3);
	}

	/**
	 * Runs when a fade-out reaches 0 in an event mode (4, 5, 8 or 9): play resumes and endEvent
	 * hands the camera back to the player.
	 */
	private void endFade(byte unused) {
		switch (gameState) {
		case 4:
		case 5:
		case 8:
		case 9:
			fadingOut = false;
			setGameState((byte) 0);
			player.actionTimer = 0;
			endEvent();
			break;
		default:
			break;
		}
	}

	private void resetSubMenu(int unused, int index) {
		subMenuPage = 0;
		this.menuIndex = index;
		menuColumn = 0;
		arrowFrame = 0;
	}

	/**
	 * Page 6 is the skill page: its cursor restarts at row 0, column 0 and the shade buffer is
	 * refilled with a translucent black (alpha 0x55).
	 */
	private void openSubMenu(int page) {
		subMenuPage = (byte) page;
		switch (subMenuPage) {
		case 6:
			cursorCol = 0;
			cursorRow = 0;
			for (int i = 0; i < shadeBuffer.length; i++) {
				shadeBuffer[i] = 1426063360;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Directions 1 and 2 move menuIndex and stop at 0 and max; directions 4 and 8 move menuColumn
	 * and wrap. With max 4, menuColumn 0 and direction 4 gives 4, and menuColumn 4 with direction
	 * 8 gives 0.
	 */
	public final void moveCursor(int unused, int max, int direction) {
		switch (direction) {
		case 1:
			menuIndex = menuIndex > 0 ? menuIndex - 1 : 0;
			return;
		case 2:
			menuIndex = menuIndex < max ? menuIndex + 1 : max;
			return;
		case 4:
			menuColumn = menuColumn > 0 ? menuColumn - 1 : max;
			return;
		case 8:
			menuColumn = menuColumn < max ? menuColumn + 1 : 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh Hero; when continuing it also loads the saved hero data and, on level 1,
	 * restores the fixed skill set that level uses.
	 */
	private void createHero() {
		if (!continueGame) {
			hero = new Hero();
			return;
		}
		hero = new Hero();
		GameData.loadHero(hero);
		if (level == 1) {
			Hero.skillLevels = new byte[][] { { 1, 0 }, { 1, 1 }, { 0, 0, 1, 1 } };
		}
	}

	/**
	 * Vertical-only follow with clamps; returns false on a frame where a vertical shake step is
	 * applied and true otherwise.
	 */
	public final boolean updateVerticalCamera() {
		cameraY = cameraTarget.posY - 120;
		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraY > (mapRows << 4) - 320) {
			cameraY = (mapRows << 4) - 320;
		}
		if (shakeYIndex >= 0) {
			cameraY -= Render.shakeY[shakeYPattern][shakeYIndex];
			player.lastY -= Render.shakeY[shakeYPattern][shakeYIndex];
			shakeYIndex--;
			return false;
		}
		return true;
	}

	private void updatePet() {
		if (hero.pet != null && hero.pet.visible) {
			hero.pet.update();
		}
	}

	/**
	 * pendingLevel is set by checkPortals after level already holds the new id, so changeLevel(0)
	 * reloads through the loading state with nextState 0 and the loader spawns the player at
	 * spawnPoint.
	 */
	private void checkLevelChange() {
		if (pendingLevel != -1) {
			changeLevel((byte) 0, (byte) 15);
		}
	}

	/**
	 * Updates every active entry, skipping null entries and a null array.
	 */
	private static void updateAll(Sprite[] sprites) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null && sprites[i].active) {
					sprites[i].update();
				}
			}
		}
	}

	private void updateDrops() {
		if (drops != null) {
			for (int i = 0; i < drops.length; i++) {
				if (drops[i].active) {
					drops[i].update();
				}
			}
		}
	}

	/**
	 * Mirrors the lead: 160 becomes 80 and 80 becomes 160. updateCamera then grows it back by 8
	 * per frame, which takes 10 frames from 80 to 160.
	 */
	final void flipCameraLead() {
		cameraLead = (short) (240 - cameraLead);
	}

	/**
	 * Three camera modes: the chase level scrolls by itself, level 31 only clamps and follows
	 * vertically, and other levels follow the target with the lead plus optional easing and
	 * bounds. Each mode ends with the map clamps and applyShake.
	 */
	private void updateCamera() {
		if (level == 3) {
			// auto-scrolling chase level
			if (gameState != 4) {
				// While the player is in action 14 or 22 the chase stops entirely, including the
				// map clamps and shake for that frame.
				if (player.action == 14 || player.action == 22) {
					return;
				}
				if (cameraX < scrollZones[0]) {
					scrollSpeed = 2;
					cameraX += scrollSpeed;
				} else if (cameraX < scrollZones[1]) {
					// scrollTick counts frames in the faster zones; every tenth one adds 1 to the
					// speed up to the zone's cap, so after resetScroll the speed goes from 2 to 6
					// in four steps, about 31 frames.
					if (scrollTick++ % 10 == 0 && scrollSpeed < 6) {
						scrollSpeed++;
					}
					cameraX += scrollSpeed;
				} else {
					if (scrollTick++ % 10 == 0 && scrollSpeed < 10) {
						scrollSpeed++;
					}
					cameraX += scrollSpeed;
				}
				// The left edge pushes the player forward while the chase still holds them. Once
				// chaseReleased is set, a camera 16 or more pixels past the player stops them with
				// action 14. The right edge keeps the player 16 pixels inside the view.
				if (player.posX - 16 <= cameraX) {
					if (!chaseReleased) {
						hero.posX = cameraX + 16;
					} else if (cameraX >= player.posX + 16) {
						player.setVelocity(0, 0);
						player.setAction((byte) 14);
					}
				} else if (player.posX + 16 >= cameraX + 240) {
					hero.posX = cameraX + 240 - 16;
				}
			}
			if (cameraX < 0) {
				cameraX = 0;
			}
			if (cameraX + 240 > mapCols << 4) {
				cameraX = (mapCols << 4) - 240;
			}
			cameraY = cameraTarget.posY - 120;
			if (cameraY < 0) {
				cameraY = 0;
			}
			if (cameraY + 320 > mapRows << 4) {
				cameraY = (mapRows << 4) - 320;
			}
			applyShake();
			return;
		}
		if (level == 31) {
			if (cameraLocked) {
				return;
			}
			if (cameraX < 0) {
				cameraX = 0;
			}
			if (cameraX + 240 > mapCols << 4) {
				cameraX = (mapCols << 4) - 240;
			}
			cameraY = cameraTarget.posY - 120;
			if (cameraY < 0) {
				cameraY = 0;
			}
			if (cameraY + 320 > mapRows << 4) {
				cameraY = (mapRows << 4) - 320;
			}
			applyShake();
			return;
		}
		if (cameraLocked) {
			return;
		}
		cameraLead += 8;
		if (cameraLead >= 160) {
			cameraLead = 160;
		}
		if (!cameraEasing) {
			// Without easing the camera jumps straight to the lead position each frame.
			cameraX = cameraTarget.facing == 1 ? cameraTarget.posX + cameraLead - 240 : cameraTarget.posX - cameraLead;
		} else {
			// With easing, target is the wanted offset from the anchor. cameraShift steps 4 pixels
			// per frame toward it and easing ends when it reaches or passes the target, snapping
			// to it: from shift 0 toward 20 it takes five steps, and easing ends on the next
			// frame.
			int target = cameraTarget.facing == 1 ? cameraTarget.posX + cameraLead - 240 - cameraAnchorX
					: cameraTarget.posX - cameraLead - cameraAnchorX;
			if (target > 0) {
				if (cameraShift < target) {
					cameraShift += 4;
				} else {
					cameraEasing = false;
					cameraShift = target;
				}
			} else if (cameraShift > target) {
				cameraShift -= 4;
			} else {
				cameraEasing = false;
				cameraShift = target;
			}
			cameraX = cameraAnchorX + cameraShift;
		}
		// When either bound is set both checks run: the left limit is cameraMinX + 16 and the
		// right one cameraMaxX - 240, and the right check runs second, so it wins if both apply.
		// The anchor follows the result so easing starts from there.
		if (cameraMinX != -1 || cameraMaxX != -1) {
			if (cameraX < cameraMinX + 16) {
				cameraAnchorX = cameraX = cameraMinX + 16;
			} else {
				cameraAnchorX = cameraX;
			}
			if (cameraX + 240 >= cameraMaxX) {
				cameraAnchorX = cameraX = cameraMaxX - 240;
			} else {
				cameraAnchorX = cameraX;
			}
		}
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraX + 240 > mapCols << 4) {
			cameraX = (mapCols << 4) - 240;
		}
		cameraY = cameraTarget.posY - 120;
		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraY + 320 > mapRows << 4) {
			cameraY = (mapRows << 4) - 320;
		}
		applyShake();
	}

	/**
	 * Puts the chase level back at its start: camera at 0, speed 2, tick count 0, and the hero's
	 * automatic speed matched to it.
	 */
	final void resetScroll() {
		if (level == 3) {
			cameraX = 0;
			scrollSpeed = 2;
			scrollTick = 0;
			hero.autoSpeed = scrollSpeed;
			chaseReleased = false;
		}
	}

	/**
	 * Auto layers move by their speed each frame and wrap to 0 at the image width. Other layers
	 * follow the camera at a power-of-two fraction: speed 2 and cameraX 400 give scroll 100.
	 */
	private void updateLayers() {
		if (layerImages != null) {
			for (int i = 0; i < layerImages.length; i++) {
				if (layerAuto[i] != 0) {
					layerScroll[i] += layerSpeeds[i];
					if (layerScroll[i] >= layerWidths[i]) {
						layerScroll[i] = 0;
					}
				} else {
					layerScroll[i] = (short) (cameraX >> layerSpeeds[i]);
				}
			}
		}
	}

	/**
	 * The frame counts are the starting indices into the pattern rows; applyShake reads down to
	 * index 0, so each pattern plays back to front.
	 */
	public final void startShake(int xPattern, int yPattern, int xFrames, int yFrames) {
		shakeXPattern = (byte) xPattern;
		shakeYPattern = (byte) yPattern;
		shakeXIndex = (short) xFrames;
		shakeYIndex = (short) yFrames;
	}

	/**
	 * Each shake step moves the player's last position by the same amount as the camera.
	 */
	private void applyShake() {
		if (shakeYIndex >= 0) {
			cameraY -= Render.shakeY[shakeYPattern][shakeYIndex];
			player.lastY -= Render.shakeY[shakeYPattern][shakeYIndex];
			shakeYIndex--;
		}
		if (shakeXIndex >= 0) {
			cameraX -= Render.shakeX[shakeXPattern][shakeXIndex];
			player.lastX -= Render.shakeX[shakeXPattern][shakeXIndex];
			shakeXIndex--;
		}
	}

	/**
	 * Stores the event and its two arguments and tells the script with code 8. The update pass
	 * acts on it later, once the player's lockTimer is 0.
	 */
	public final void queueEvent(int event, int argA, int argB) {
		queuedEvent = pendingEvent = (byte) event;
		eventArgA = (byte) argA;
		eventArgB = (byte) argB;
		EventScript.trigger(8, pendingEvent, 0);
	}

	/**
	 * Counts live pool NPCs before events.tick so the script sees this frame's count.
	 */
	private void updateNpcs() {
		activeNpcCount = 0;
		if (npcPool != null) {
			for (int i = 0; i < npcPool.length; i++) {
				if (npcPool[i] != null && npcPool[i].alive) {
					activeNpcCount++;
				}
			}
		}
		events.tick();
	}

	/**
	 * Runs every play frame. Inactive triggers in view fire script code 23, inactive triggers in
	 * state 11 fire 24, and inactive area triggers in view fire 25; trigger objects simply become
	 * active once seen.
	 */
	private void checkTriggers() {
		if (triggers != null) {
			for (int i = 0; i < triggers.length; i++) {
				if (!triggers[i].active && intersects(triggers[i].getRect(), getViewRect())) {
					EventScript.trigger(23, i, 0);
				}
			}
		}
		if (triggers != null) {
			for (int i = 0; i < triggers.length; i++) {
				if (!triggers[i].active && triggers[i].state == 11) {
					EventScript.trigger(24, i, 0);
				}
			}
		}
		if (areaTriggers != null) {
			for (int i = 0; i < areaTriggers.length; i++) {
				if (!areaTriggers[i].active && intersects(areaTriggers[i].getRect(), getViewRect())) {
					EventScript.trigger(25, i, 0);
				}
			}
		}
		if (triggerObjects != null) {
			for (int i = 0; i < triggerObjects.length; i++) {
				if (!triggerObjects[i].active && intersects(triggerObjects[i].getRect(), getViewRect())) {
					triggerObjects[i].active = true;
				}
			}
		}
	}

	/**
	 * Draws the screen for the current state and, in play, for gameState. Any exception is caught
	 * and printed so one bad frame does not end the loop. Anchors are MIDP constants: 3 centres on
	 * both axes, 17 centres horizontally at the top and 20 is top-left.
	 */
	public final void paint(Graphics graphics) {
		try {
			graphics.setFont(font);
			paintState: switch (state) {
			case 0:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				// The first logo shows while frameCounter is 0 to 25; run's logo case advances the
				// counter and leaves after 50.
				if (frameCounter <= 25) {
					graphics.drawImage(logoImages[0], screenWidth / 2, screenHeight / 2, 3);
					return;
				}
				graphics.drawImage(logoImages[1], screenWidth / 2, screenHeight / 2, 3);
				break;
			case 2: {
				Render.resetClip(graphics);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				Render.resetClip(graphics);
				drawOutlined(graphics, GameData.texts[17], screenWidth / 2, screenHeight / 2 - 27, 17, 16777215,
						5645229);
				drawOutlined(graphics, "(" + GameData.texts[45], screenWidth / 2, screenHeight / 2 - 5, 17, 16777215,
						5645229);
				drawOutlined(graphics, GameData.texts[46] + ")", screenWidth / 2, screenHeight / 2 + 15, 17, 16777215,
						5645229);
				// texts[18] sits bottom left and texts[19] bottom right; in run, flag 4096 plays
				// music before moving on and 8192 moves on without starting it.
				drawOutlined(graphics, GameData.texts[18], 10, 290, 20, 16777215, 5645229);
				String label = GameData.texts[19];
				drawOutlined(graphics, label, 240 - font.stringWidth(label) - 10, 290, 20, 16777215, 5645229);
				break;
			}
			case 3:
				updateLayers();
				drawBackground(graphics);
				Render.drawOverlay(graphics);
				// Without a pending overwrite only the title is drawn; otherwise a confirmation
				// panel with OK and cancel labels is drawn over it.
				if (!confirmOverwrite) {
					drawTitle(graphics);
					break;
				}
				drawTitle(graphics);
				Render.resetClip(graphics);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4601897);
				graphics.fillRect(0, 105, 240, 60);
				graphics.setColor(7899236);
				graphics.drawRect(1, 104, 238, 61);
				Render.resetClip(graphics);
				graphics.drawImage(panelImages[0], 0, 320 - panelImages[0].getHeight(), 20);
				// The 240-wide panel is built from two 120-pixel halves: the image at x 0 and the
				// same region drawn at x 120 with transform 1.
				Render.drawRegion(graphics, 0, 0, 120, 35, 120, 320 - panelImages[0].getHeight(), 1, panelImages[0]);
				Render.resetClip(graphics);
				graphics.setColor(16777215);
				graphics.setColor(15067600);
				graphics.drawString(
						"\u0110\u1ec3 b\u1eaft \u0111\u1ea7u tr\u00f2 ch\u01a1i s\u1ebd ghi \u0111\u00e8 l\u00ean h\u1ed3 s\u01a1 g\u1ed1c",
						getWidth() / 2, 125, 17);
				graphics.setColor(16777215);
				graphics.drawString("OK", 5, 320 - font.getHeight() - 5, 20);
				graphics.drawString("Hu\u1ef7", 240 - (font.stringWidth("Liu") << 1) - 5, 320 - font.getHeight() - 5,
						20);
				break;
			case 4:
				graphics.setColor(4274261);
				graphics.fillRect(0, 0, 240, 320);
				Render.resetClip(graphics);
				graphics.setColor(8026746);
				graphics.drawString(GameData.texts[30], screenWidth / 2, screenHeight / 2, 17);
				drawBackLabel(graphics);
				break;
			case 5:
				graphics.setColor(4274261);
				graphics.fillRect(0, 0, 240, 320);
				Render.resetClip(graphics);
				drawMusicMenu(graphics);
				break;
			case 6:
				drawHelpPage(graphics, GameData.helpTexts);
				break;
			case 7: {
				String[] lines = GameData.aboutTexts;
				graphics.setColor(4274261);
				graphics.fillRect(0, 0, 240, 320);
				Render.resetClip(graphics);
				drawOutlined(graphics, GameData.texts[48], screenWidth / 2, 33, 17, 16777215, 4997748);
				drawList(graphics, lines, menuColumn);
				graphics.setColor(16777215);
				graphics.drawString(String.valueOf(menuColumn + 1), 108, 287, 20);
				graphics.drawString("/", 120, 287, 20);
				// Page count rounds up: 15 lines at 7 per page give 3 pages.
				graphics.drawString(String.valueOf(lines.length % linesPerPage != 0 ? lines.length / linesPerPage + 1
						: lines.length / linesPerPage), 130, 287, 20);
				int offset;
				// The arrow offset runs 0, 1, 2, 0 in a four-frame cycle, so the page arrows pulse
				// outward by up to 2 pixels.
				if (arrowFrame <= 2) {
					offset = arrowFrame++;
				} else {
					offset = 0;
					arrowFrame = 0;
				}
				Render.drawArrow(graphics, 86 - offset, 297, 2, 16777215);
				graphics.setClip(0, 0, 240, 320);
				Render.drawArrow(graphics, offset + 156, 297, 3, 16777215);
				drawBackLabel(graphics);
				break;
			}
			case 9:
				switch (gameState) {
				case 0:
				case 3:
				case 4:
				case 5:
				case 8:
				case 9:
					drawGame(graphics);
					// A pickup record whose first value is 108 and second is non-zero shows a key
					// prompt, with the key name taken from Render.keyNames by its fifth value; on
					// level 1 the panel sits 40 pixels higher.
					if (Hero.pickupInfo != null && Hero.pickupInfo[0] == 108 && Hero.pickupInfo[1] != 0) {
						Render.resetClip(graphics);
						int lift = 0;
						if (level == 1) {
							lift = 40;
						}
						graphics.drawImage(panelImages[0], 0, screenHeight / 2 - 40 - lift, 20);
						Render.drawRegion(graphics, 0, 0, 120, 35, 120, screenHeight / 2 - 40 - lift, 1,
								panelImages[0]);
						Render.resetClip(graphics);
						graphics.setColor(16777215);
						graphics.drawString("B\u00e1o ch\u00ed" + Render.keyNames[Hero.pickupInfo[4]] + "Key",
								screenWidth / 2, screenHeight / 2 + 8 - 40 - lift, 17);
					}
					break;
				case 1:
					drawCredits(graphics);
					break;
				case 2:
					drawGame(graphics);
					Render.resetClip(graphics);
					graphics.setColor(0);
					// Game-over box with two choices, notices 3 and 4; the highlight bar moves 30
					// pixels per entry.
					graphics.fillRect(47, 99, 144, 122);
					graphics.setColor(16777215);
					graphics.drawRect(46, 98, 146, 124);
					graphics.setColor(30968);
					graphics.fillRect(57, 145 + menuIndex * 30, 126, 21);
					graphics.setColor(16777215);
					graphics.drawString(notices[3], screenWidth / 2, screenHeight / 2 - 15, 17);
					graphics.drawString(notices[4], screenWidth / 2, screenHeight / 2 + 15, 17);
					break;
				case 7:
					drawGame(graphics);
					graphics.setClip(0, 0, 240, 320);
					drawMenuFrame(graphics);
					// The menu frame, the current tab title and two bouncing arrows are drawn for
					// every tab; the tab content follows by subMenuPage.
					drawGlowText(graphics, Render.menuTitles[menuColumn], 120, 60, 17, 5260129, 16777215);
					upgradeScreen.drawPart(graphics, 8, 0, 90 + Render.bounce(11, 11), 68, 20);
					upgradeScreen.drawPart(graphics, 9, 0, 145 + Render.bounce(12, 12), 68, 20);
					switch (subMenuPage) {
					case 0:
						switch (pauseMenuMode) {
						case 1:
							drawMusicOptions(graphics);
							break;
						case 2:
							drawHelpPage(graphics, GameData.helpTexts);
							return;
						case 4:
							drawPauseMenu(graphics);
							break;
						default:
							return;
						}
						break;
					case 3:
						drawQuestLog(graphics);
						return;
					case 4:
						drawPetPanel(graphics);
						Render.resetClip(graphics);
						// Page 4 overlays the pet dialog when the upgrade screen's state is 1 or
						// 2; breaking to paintState ends the paint there.
						switch (WeaponUpgradeScreen.state) {
						case 1:
							WeaponUpgradeScreen.drawLevelUpDialog(graphics, petSoulNames[WeaponUpgradeScreen.selectedPet],
									Hero.petLevels[WeaponUpgradeScreen.selectedPet]);
							break paintState;
						case 2:
							WeaponUpgradeScreen.drawMaxedDialog(graphics);
							return;
						default:
							return;
						}
					case 5:
						drawStatus(graphics);
						break;
					case 6:
						drawSkillTree(graphics);
						return;
					default:
						break;
					}
					break;
				case 14:
					drawGame(graphics);
					dialog.draw(graphics);
					break;
				case 18:
					// Mode 18 draws only the map screen, without the world behind it.
					upgradeScreen.paintMap(graphics);
					break;
				case 20:
					drawGame(graphics);
					upgradeScreen.paint(graphics);
					break;
				case 23:
					drawGame(graphics);
					WeaponUpgradeScreen.drawItemMessage(graphics);
					break;
				case 24:
					drawGame(graphics);
					WeaponUpgradeScreen.drawNotice(graphics, messages[7]);
					break;
				case 25:
					drawGame(graphics);
					WeaponUpgradeScreen.drawNotice(graphics, messages[6]);
					break;
				case 26:
					WeaponUpgradeScreen.drawWarning(graphics);
					break;
				case 27:
					WeaponUpgradeScreen.drawNotice(graphics);
					return;
				default:
					return;
				}
				break;
			case 15:
				drawLoading(graphics);
				break;
			case 16:
				Render.resetClip(graphics);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", screenWidth >> 1,
						screenHeight >> 1, 17);
				break;
			case 18:
				drawTransition(graphics);
				break;
			default:
				return;
			}
		} catch (Exception e) {
			System.out.println("paint error " + e + " state = " + state + ",gameState = " + gameState);
		}
	}

	/**
	 * Closes the screen with black squares, one per 16-pixel cell in a 16 by 21 grid that covers
	 * 240 by 320. Each square is centred on its cell and 2 * animCounter wide; run raises
	 * animCounter to 8, when the squares are 16 wide and meet.
	 */
	private void drawTransition(Graphics graphics) {
		graphics.setColor(0);
		for (int col = 0; col <= 15; col++) {
			for (int row = 0; row <= 20; row++) {
				graphics.fillRect(8 + (col << 4) - animCounter, 8 + (row << 4) - animCounter, 2 * animCounter,
						2 * animCounter);
			}
		}
	}

	private void drawMusicMenu(Graphics graphics) {
		Render.resetClip(graphics);
		// The highlight is taken from the real music state on every paint, not from the last
		// cursor move.
		menuIndex = musicOn ? 0 : 1;
		for (int i = 0; i < musicOptions.length; i++) {
			int color = i == menuIndex ? 16777215 : 6908779;
			drawOutlined(graphics, musicOptions[i], screenWidth / 2, 120 + i * 36, 17, 0, color);
		}
		graphics.drawImage(menuImages[2], 60, 129 + 36 * menuIndex, 20);
		drawBackLabel(graphics);
	}

	private void drawMusicOptions(Graphics graphics) {
		Render.resetClip(graphics);
		for (int i = 0; i < musicOptions.length; i++) {
			int color = i == cursorRow ? 16777215 : 6908779;
			drawOutlined(graphics, musicOptions[i], screenWidth / 2, 134 + i * 36, 17, 0, color);
		}
		graphics.drawImage(menuImages[2], 60, 138 + 36 * cursorRow, 20);
	}

	static int stringWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Before a key the title shows the logo images and a blinking prompt. After a key, titleSlide
	 * steps 0, 5, 10 over two frames and then sets titleReady, which run waits for before reading
	 * menu keys.
	 */
	private void drawTitle(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (!titleMenuShown) {
			if (blinkTimer < 14) {
				blinkTimer++;
			} else {
				blinkTimer = 0;
			}
		}
		Render.resetClip(graphics);
		int frameWidth = menuImages[3].getWidth() << 1;
		int frameHeight = menuImages[3].getHeight() << 1;
		// Shift binds looser than minus, so this is (240 - frameWidth) / 2, centring a frame twice
		// the size of the image.
		int frameX = 240 - frameWidth >> 1;
		int frameY = 320 - frameHeight >> 1;
		if (titleMenuShown) {
			// the menu frame is one quarter drawn with four mirror transforms
			Render.drawRegion(graphics, 0, 0, 89, 111, frameX, frameY, 0, menuImages[3]);
			Render.drawRegion(graphics, 0, 0, 89, 111, frameX + frameWidth / 2, frameY, 1, menuImages[3]);
			Render.drawRegion(graphics, 0, 0, 89, 111, frameX, frameY + frameHeight / 2, 2, menuImages[3]);
			Render.drawRegion(graphics, 0, 0, 89, 111, frameX + frameWidth / 2, frameY + frameHeight / 2, 3,
					menuImages[3]);
			Render.resetClip(graphics);
			for (int i = 0; i < titleMenuItems.length; i++) {
				drawOutlined(graphics, titleMenuItems[i], 240 - font.stringWidth(titleMenuItems[i]) >> 1,
						frameY + 25 + i * 30, 20, 16777215, 4997748);
			}
			Render.resetClip(graphics);
			graphics.drawImage(menuImages[2], 62, frameY + 25 + 5 + menuIndex * 30, 20);
		}
		Render.cycle(0, 1);
		if (!titleMenuShown) {
			graphics.drawImage(menuImages[1], 187, 40, 20);
			graphics.drawImage(menuImages[0], 157, 30, 20);
			Render.resetClip(graphics);
			// blinkTimer cycles 0 to 14, so the prompt shows on three frames out of every five.
			if (blinkTimer % 5 <= 2) {
				Render.resetClip(graphics);
				drawOutlined(graphics, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 nh\u1eadp", 60, 278, 20,
						13044138, 16777215);
			}
		}
		if (titleEntered && !titleReady) {
			titleSlide = titleSlide < 10 ? titleSlide + 5 : 10;
			if (titleSlide == 10) {
				titleReady = true;
			}
		}
	}

	// splits text at '&'; text after the last '&' is dropped
	private static String[] splitLines(String text) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			}
		}
		// "a&b&" gives {"a", "b"}, and a string with no '&' gives an empty array.
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * run moves creditsY up by creditsSpeed each frame; here the list is drawn from creditsY, and
	 * black bands over the top and bottom 80 pixels leave a window from y 80 to 240 framed by red
	 * lines.
	 */
	private void drawCredits(Graphics graphics) {
		if (creditsY <= 220 && frameCounter++ >= 56) {
			frameCounter = 56;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		Render.resetClip(graphics);
		graphics.setColor(16777215);
		for (int i = 0; i < GameData.credits.length; i++) {
			graphics.drawString(GameData.credits[i], screenWidth / 2, i * 20 + creditsY, 17);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 80);
		graphics.setColor(0);
		graphics.fillRect(0, 240, 240, 80);
		graphics.setColor(16711680);
		graphics.fillRect(0, 239, 240, 1);
		graphics.fillRect(0, 80, 240, 1);
		graphics.setColor(16777215);
		// animCounter steps 1 to 8 and then 0, reading blinkPattern after the step, so the label
		// is hidden 4 frames and shown 5 in each 9-frame cycle.
		if (animCounter < blinkPattern.length - 1) {
			animCounter++;
		} else {
			animCounter = 0;
		}
		if (blinkPattern[animCounter] == 1) {
			String label = GameData.texts[25];
			graphics.drawString(label, 240 - font.stringWidth(label) - 10, 297, 20);
		}
	}

	/**
	 * Draws the world back to front: background and tiles, map objects, projectiles, drops, screen
	 * effects, decor type 27, NPCs and actors, pet and companion, notices, effects, other decor,
	 * then the HUD, dialog box, combo counter, hints and fade on top. Several steps here also
	 * advance counters and even HP, so the number of paints per update changes animation speed.
	 */
	private void drawGame(Graphics graphics) {
		viewRect = getViewRect();
		switch (level) {
		case 0:
			updateLayers();
			drawBackground(graphics);
			Render.drawOverlay(graphics);
			break;
		case 31:
			updateLayers();
			drawBackground(graphics);
			drawVisibleShown(graphics, backgroundObjects);
			drawTiles(graphics);
			Render.drawOverlay(graphics);
			break;
		default:
			updateLayers();
			if (level == 4) {
				graphics.setColor(15329245);
				Render.resetClip(graphics);
				graphics.fillRect(0, 0, 240, 320);
			}
			drawBackground(graphics);
			drawTiles(graphics);
			Render.drawOverlay(graphics);
			break;
		}
		drawVisibleShown(graphics, backgroundObjects);
		drawVisible(graphics, mapParticles);
		drawVisible(graphics, comboParticles);
		drawVisible(graphics, areaTriggers);
		if (level != 31) {
			drawVisible(graphics, triggers);
		}
		drawVisible(graphics, triggerObjects);
		if (projectiles != null) {
			for (int i = 0; i < projectiles.length; i++) {
				if (projectiles[i].active && intersects(projectiles[i].getBounds(false), viewRect)) {
					projectiles[i].draw(graphics);
				}
			}
		}
		if (drops != null) {
			for (int i = 0; i < drops.length; i++) {
				if (drops[i].active && intersects(drops[i].getDrawRect(), getViewRect())) {
					drops[i].draw(graphics);
				}
			}
		}
		// Flash mode steps through Render.flashColors one colour per paint and restarts at 0 after
		// the last.
		if (screenEffects[1] == 1 || screenEffects[1] == 2) {
			graphics.setClip(0, 0, 240, 320);
			if (screenEffects[1] == 1) {
				if (flashFrame <= Render.flashColors.length - 1) {
					graphics.setColor(Render.flashColors[flashFrame]);
					graphics.fillRect(0, 0, 240, 320);
					flashFrame++;
				} else {
					flashFrame = 0;
				}
			} else if (screenEffects[1] == 2) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
			}
		}
		if (screenEffects[0] == 1) {
			Render.drawQuake(graphics, shaking, 25);
		}
		if (decors != null) {
			for (int i = 0; i < decors.length; i++) {
				// Decor type 27 is drawn before the characters and every other type after them, so
				// only type 27 appears behind.
				if (decors[i].active && decors[i].type == 27 && intersects(decors[i].getRect(), viewRect)) {
					decors[i].draw(graphics);
				}
			}
		}
		if (npcPool != null) {
			for (int i = 0; i < npcPool.length; i++) {
				if (npcPool[i] != null && npcPool[i].alive && npcPool[i].visible
						&& intersects(npcPool[i].getBounds(true), viewRect)) {
					npcPool[i].draw(graphics);
				}
			}
		}
		// NPC actors also count as visible when their extra rectangle is in view, so a part
		// outside their bounds still gets drawn.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].alive && actors[i].visible) {
				if (actors[i] instanceof Npc) {
					if (intersects(actors[i].getBounds(false), viewRect)
							|| intersects(((Npc) actors[i]).getExtraRect(), viewRect)) {
						actors[i].draw(graphics);
					}
				} else if (intersects(actors[i].getBounds(false), viewRect)) {
					actors[i].draw(graphics);
				}
			}
		}
		if (hero.pet.visible) {
			hero.pet.draw(graphics);
		}
		if (hero.companion.visible) {
			hero.companion.draw(graphics);
		}
		drawNotice(graphics, 0);
		drawNotice(graphics, 4);
		drawNotice(graphics, 5);
		drawNotice(graphics, 7);
		drawNotice(graphics, 8);
		if (smallEffects != null) {
			for (int i = 0; i < smallEffects.length; i++) {
				// Small effects are tested against a rectangle that starts 100 pixels left of and
				// above the view and ends at its right and bottom edges.
				if (smallEffects[i].active
						&& intersects(smallEffects[i].getRect(), rect(cameraX - 100, cameraY - 100, 340, 420))) {
					smallEffects[i].draw(graphics);
				}
			}
		}
		drawVisible(graphics, effects);
		drawVisible(graphics, particles);
		if (decors != null) {
			for (int i = 0; i < decors.length; i++) {
				if (decors[i].active && decors[i].type != 27 && intersects(decors[i].getRect(), viewRect)) {
					decors[i].draw(graphics);
				}
			}
		}
		if (level != 31) {
			graphics.setFont(font);
			Render.resetClip(graphics);
			// HUD frame: the left part, the right cap pushed right by hpBarGrow, and one-pixel
			// columns filling the gap between them.
			Render.drawRegion(graphics, 0, 0, 85, 66, 0, 0, 0, hudImages[0]);
			Render.drawRegion(graphics, 0, 66, 76, 21, 85 + hpBarGrow, 0, 0, hudImages[0]);
			Render.drawRegion(graphics, 0, 87, 56, 12, 85, 17, 0, hudImages[0]);
			for (int i = 0; i < hpBarGrow; i++) {
				Render.drawRegion(graphics, 84, 7, 1, 11, i + 85, 7, 0, hudImages[0]);
			}
			// The HP frame widens one pixel a frame up to WeaponUpgradeScreen.hpBarBonus.
			// Hero.hpBarWidth grows in step so the fill keeps its scale.
			if (hpBarGrow < WeaponUpgradeScreen.hpBarBonus) {
				hpBarGrow++;
				Hero.hpBarWidth++;
			}
			Render.resetClip(graphics);
			hudRightMargin = 50;
			Render.drawIcon(graphics, 240 - hudRightMargin, 3, 4, 4);
			Render.drawNumber(graphics, hudImages[2], 240 - hudRightMargin + 30, 7, 7, 8, player.stats[6].value, 1);
			Render.cycle(5, 5);
			Render.drawIcon(graphics, 240 - hudRightMargin, 20, 5, 5);
			Render.drawNumber(graphics, hudImages[2], 240 - hudRightMargin + 30, 33, 7, 8, player.stats[20].value, 1);
			Render.resetClip(graphics);
			graphics.setColor(11287608);
			// HP fill width is value * hpBarWidth / max in integer math: 30 of 60 with width 74
			// gives 37. Rows of one and three pixels in two colours give the bar its shading.
			graphics.fillRect(59, 9, player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 1);
			graphics.setColor(15611454);
			graphics.fillRect(59, 10, player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 1);
			graphics.setColor(16711680);
			graphics.fillRect(59, 11, player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 3);
			graphics.setColor(15611454);
			graphics.fillRect(59, 14, player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 1);
			graphics.setColor(11287608);
			graphics.fillRect(59, 15, player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 1);
			Render.resetClip(graphics);
			// The MP bar is 74 pixels when full; a full bar alternates between the two
			// mpFlashColors every frame.
			int mpWidth = player.stats[1].value * 74 / player.stats[1].max;
			if (mpWidth > 0) {
				if (player.stats[1].value >= player.stats[1].max) {
					mpFlashIndex = mpFlashIndex > 0 ? 0 : mpFlashIndex + 1;
					graphics.setColor(mpFlashColors[mpFlashIndex]);
					graphics.fillRect(59, 20, mpWidth, 5);
				} else {
					graphics.setColor(6293241);
					graphics.fillRect(59, 20, mpWidth, 5);
				}
			}
			if (hpFlashIndex >= hpFlashColors.length - 1) {
				hpFlashIndex = hpFlashColors.length - 1;
			} else {
				hpFlashIndex++;
			}
			graphics.setColor(hpFlashColors[hpFlashIndex]);
			// healing animates the bar up to the target value
			if (healTimer != -1) {
				if ((healTimer += 2) < 0) {
					player.stats[0].value += 2;
				} else {
					player.stats[0].value = healTarget;
					healTimer = -1;
				}
				if (player.stats[0].value >= player.stats[0].max) {
					player.stats[0].value = player.stats[0].max;
				}
			}
			// The part of the bar past the HP fill is painted in the current hpFlashColors colour.
			graphics.fillRect(59 + player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 10,
					Hero.hpBarWidth - player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 1);
			graphics.fillRect(59 + player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 11,
					Hero.hpBarWidth - player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 5);
			graphics.fillRect(59 + player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 16,
					Hero.hpBarWidth - player.stats[0].value * Hero.hpBarWidth / player.stats[0].max, 1);
			// Unlocked skills show their icon; locked slots are filled black.
			for (int i = 0; i < skillIconOffsets.length; i++) {
				if (Hero.isSkillUnlocked(i)) {
					Render.drawRegion(graphics, skillIconOffsets[i][0], skillIconOffsets[i][1], 20, 20,
							skillSlotX[i], 295, 0, hudImages[4]);
				} else {
					graphics.setColor(0);
					graphics.setClip(skillSlotX[i], 295, 20, 20);
					graphics.fillRect(skillSlotX[i], 295, 20, 20);
				}
			}
			Render.resetClip(graphics);
			graphics.drawImage(hudImages[3], 55, 320 - hudImages[3].getHeight() - 2, 20);
			graphics.drawImage(hudImages[3], 83, 320 - hudImages[3].getHeight() - 2, 20);
			graphics.drawImage(hudImages[3], 111, 320 - hudImages[3].getHeight() - 2, 20);
			graphics.drawImage(hudImages[3], 209, 320 - hudImages[3].getHeight() - 2, 20);
			drawOutlined(graphics, "Menu", 2, 320 - lineHeight - 3, 20, 16711680, 16777215);
			// Cooldown shade over each unlocked skill not in state 2; its height is cooldownMax
			// minus the skill's cooldown reduction minus its current cooldown value.
			for (int i = 0; i < Hero.skillStates.length; i++) {
				if (Hero.skillStates[i] != 2 && Hero.isSkillUnlocked(i)) {
					Render.drawRegion(graphics, 0, 0, hudImages[1].getWidth(),
							Hero.cooldownMax - Hero.getCooldownReduction(i) - Hero.cooldowns[i], skillSlotX[i], 295, 0,
							hudImages[1]);
				}
			}
			Render.resetClip(graphics);
			graphics.drawImage(hudImages[6], 240 - hudImages[6].getWidth() - 3, 320 - hudImages[6].getHeight() - 2, 20);
			// Boss levels get a 146-pixel vertical bar per living NPC actor, filled from the
			// bottom: 50 of 100 HP fills 73 pixels. The loop stops before the last actor, which
			// the loader fills with the hero, and on level 23 it stops at actor 1.
			if (isBossLevel()) {
				Render.resetClip(graphics);
				for (int i = 0; i < actors.length - 1; i++) {
					if (actors[i] instanceof Npc && actors[i].stats[0].value > 0) {
						if (level == 23 && i == 1) {
							break;
						}
						graphics.setColor(15461355);
						graphics.drawRect(224, 64 + i * 30, 10, 148);
						graphics.setColor(0);
						graphics.fillRect(225, 64 + i * 30 + 1, 9, 147);
						graphics.setColor(30968);
						graphics.fillRect(225,
								66 + i * 30 + 146 - actors[i].stats[0].value * 146 / actors[i].stats[0].max, 9,
								actors[i].stats[0].value * 146 / actors[i].stats[0].max);
					}
				}
			}
		}
		// In event modes 4 and 5 (only 4 on the chase level) fadeLevel rises 6 per frame up to 30;
		// when fadingOut is set it falls by 10, and reaching 0 ends the event through endFade,
		// which from 30 takes three frames. Levels 0, 1 and 2 skip this.
		fade: {
			if (level != 1 && level != 2 && level != 0) {
				if (level == 3) {
					if (gameState == 4) {
						if (fadingOut) {
							if (fadeLevel == 0) {
								endFade((byte) 0);
								break fade;
							}
							fadeLevel -= 10;
						}
						if (fadeLevel != 30 && !fadingOut) {
							fadeLevel += 6;
						}
					}
				} else if (gameState == 4 || gameState == 5) {
					graphics.setColor(16777215);
					graphics.setClip(0, 0, 240, 320);
					if (fadingOut) {
						if (fadeLevel == 0) {
							endFade((byte) 0);
							break fade;
						}
						fadeLevel -= 10;
					}
					if (fadeLevel != 30 && !fadingOut) {
						fadeLevel += 6;
					}
				}
			}
		}
		// Text appears one character per frame. The reveal end is 26 + 13 * dialogPage, capped at
		// the last character: two 13-character lines on the first page, and each scroll adds one
		// line. Once complete, animCounter jumps past the end so the page shows whole.
		if (dialogActive && dialogId != -1) {
			if (dialogComplete) {
				animCounter = dialogRevealEnd + 1;
			} else {
				int revealEnd = 26 + dialogPage * 13;
				if (revealEnd >= dialogText.length()) {
					revealEnd = dialogText.length() - 1;
				}
				if (animCounter <= revealEnd) {
					animCounter++;
				} else {
					dialogComplete = true;
				}
				dialogRevealEnd = (short) revealEnd;
			}
			String shown = dialogText.substring(0, animCounter);
			Render.resetClip(graphics);
			String[] lines = new String[30];
			graphics.setColor(7899236);
			graphics.drawRect(0, 258, 238, 60);
			graphics.setColor(4601897);
			graphics.fillRect(1, 259, 237, 59);
			Render.cycle(6, 6);
			// The key prompt above the box shows only on frames where Render.cycle(10, 10) returns
			// 0, drawn with a one-pixel outline.
			if (Render.cycle(10, 10) == 0) {
				graphics.setColor(15726592);
				int hintX = (240 - (font.stringWidth("Wang") << 1)) / 2;
				String hint = "5 ph\u00edm";
				graphics.setColor(16052489);
				graphics.drawString(hint, hintX - 1, 243, 0);
				graphics.drawString(hint, hintX + 1, 243, 0);
				graphics.drawString(hint, hintX, 242, 0);
				graphics.drawString(hint, hintX, 244, 0);
				graphics.setColor(15875354);
				graphics.drawString(hint, hintX, 243, 20);
			}
			int lineStart = 0;
			int lineLength = 0;
			dialogLineCount = 0;
			// the first line is shortened to leave room for the speaker name
			for (int i = 0; i < shown.length(); i++) {
				if (dialogLineCount == 0) {
					if (lineLength == 13 - font.stringWidth(speakerNames[speakerIndex])
							/ font.stringWidth("B\u1ea5t k\u1ef3")) {
						dialogLineCount++;
						lineStart = i;
						lineLength = 0;
					}
				} else if (lineLength == 13) {
					dialogLineCount++;
					lineStart = i;
					lineLength = 0;
				}
				lines[dialogLineCount] = shown.substring(lineStart, i + 1);
				lineLength++;
			}
			Render.resetClip(graphics);
			int nameWidth = font.stringWidth(speakerNames[speakerIndex]);
			for (int i = 0; i < 2; i++) {
				if (lines[dialogScroll + i] != null) {
					if (dialogScroll + i == 0) {
						graphics.setColor(0);
						graphics.drawString(speakerNames[speakerIndex], 3, 268 + i * 21 + 1, 20);
						// Colour code 25 uses a fixed colour instead of indexing the table.
						if (speakerColor != 25) {
							graphics.setColor(speakerColors[speakerColor]);
							graphics.drawString(speakerNames[speakerIndex], 2, 268 + i * 21, 20);
						} else {
							graphics.setColor(10079487);
							graphics.drawString(speakerNames[speakerIndex], 2, 268 + i * 21, 20);
						}
						graphics.setColor(0);
						graphics.drawString(lines[dialogScroll + i], 3 + nameWidth, 268 + i * 21 + 1, 20);
						graphics.setColor(12306175);
						graphics.drawString(lines[dialogScroll + i], 2 + nameWidth, 268 + i * 21, 20);
					} else {
						graphics.setColor(0);
						graphics.drawString(lines[dialogScroll + i], 3, 268 + i * 21 + 1, 20);
						graphics.setColor(12306175);
						graphics.drawString(lines[dialogScroll + i], 2, 268 + i * 21, 20);
					}
				}
			}
		}
		Render.drawEffects(graphics);
		if (comboCount != 0) {
			graphics.setClip(0, 0, 240, 320);
			byte[] blinkFrames = { 12, 12, 14, 14, 14, 12, 12 };
			// For the first 7 frames of comboTimer the label image blinks: blinkFrames holds 12 or
			// 14, and only 12 adds the label. After that the number and label stay on.
			if (comboTimer < blinkFrames.length) {
				byte frame;
				if (comboBlink < blinkFrames.length) {
					frame = comboBlink++;
				} else {
					frame = 0;
					comboBlink = 0;
				}
				if (blinkFrames[frame] == 12) {
					Render.drawNumber(graphics, hudImages[8], 150, 65, 16, 16, comboCount, 17);
					graphics.drawImage(hudImages[7], 173, 59, 20);
				} else {
					Render.drawNumber(graphics, hudImages[8], 150, 65, 16, 16, comboCount, 17);
				}
			} else {
				Render.drawNumber(graphics, hudImages[8], 150, 65, 16, 16, comboCount, 17);
				graphics.drawImage(hudImages[7], 173, 59, 20);
			}
			// an unchanged combo is handed off after 15 frames
			if (lastComboCount == comboCount) {
				comboTimer++;
				if (comboTimer >= 15) {
					// Finds a pool slot, creating the particle when the slot is empty; with all
					// five busy comboParticle becomes -1.
					int slot = 0;
					while (true) {
						if (slot >= comboParticles.length) {
							comboParticle = -1;
							break;
						}
						if (comboParticles[slot] == null) {
							comboParticles[slot] = new Particle();
							comboParticle = slot;
							break;
						}
						if (!comboParticles[slot].active) {
							comboParticle = slot;
							break;
						}
						slot++;
					}
					// Outside level 31 the particle starts at the combo counter's screen spot,
					// turned into world coordinates by adding the camera position. The script then
					// gets the final count with code 32 and the counter restarts.
					if (level != 31) {
						comboParticles[comboParticle].start(160 + cameraX, 70 + cameraY, 1, 2);
					}
					EventScript.trigger(32, 6, comboCount);
					comboParticles[comboParticle].setLife(3);
					comboTimer = 0;
					comboCount = 0;
				}
			} else {
				comboTimer = 0;
			}
		}
		// Remembering the count lets the next frame tell whether the combo grew; any growth
		// restarts the 15-frame timer.
		lastComboCount = comboCount;
		drawNotice(graphics, 2);
		Render.drawFade(graphics);
	}

	/**
	 * Draws one kind of on-screen notice: 0 the portal prompt, 2 the tutorial hints on level 0, 4
	 * the rising pet-food text, 5 the locked-skill warning, 8 a hint in one spot of level 9. Kind
	 * 7 draws nothing.
	 */
	private void drawNotice(Graphics graphics, int kind) {
		switch (kind) {
		case 0:
			if (portalHint) {
				// With screenHeight 320 the band starts at y 74: 160 + 8 - 40 - 48 - 6.
				int top = screenHeight / 2 + 8 - 40 - 48 - 6;
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(13549893);
				graphics.drawLine(0, top, 240, top);
				graphics.setColor(0);
				graphics.drawLine(0, top + 1, 240, top + 1);
				graphics.setColor(13549893);
				graphics.drawLine(0, top + 2, 240, top + 2);
				graphics.setColor(0);
				graphics.fillRect(0, top + 3, 240, 30);
				graphics.setColor(13549893);
				graphics.drawLine(0, top + 30 + 3, 240, top + 30 + 3);
				graphics.setColor(0);
				graphics.drawLine(0, top + 30 + 4, 240, top + 30 + 4);
				graphics.setColor(13549893);
				graphics.drawLine(0, top + 30 + 5, 240, top + 30 + 5);
				graphics.setClip(0, 0, 240, 320);
				Render.resetClip(graphics);
				graphics.setColor(16777215);
				graphics.drawString("B\u1ea5m s\u1ed1 5", screenWidth / 2, screenHeight / 2 + 8 - 40 - 48, 17);
				return;
			}
			break;
		case 2:
			if (level == 0 && gameState == 0) {
				// The three hints follow tutorialSteps in order: the first while quest 1 is active
				// and step 0 unfinished, the second after step 0 until step 1 ends, the third
				// after step 1 until step 2 ends.
				if (WeaponUpgradeScreen.questStates[1] == 1 && tutorialSteps[0] == 0) {
					Render.resetClip(graphics);
					graphics.drawImage(panelImages[0], 0, screenHeight / 2 - 40 - 48, 20);
					Render.drawRegion(graphics, 0, 0, 120, 35, 120, screenHeight / 2 - 40 - 48, 1, panelImages[0]);
					Render.resetClip(graphics);
					graphics.setColor(16777215);
					graphics.drawString(hints[0], screenWidth / 2, screenHeight / 2 + 8 - 40 - 48, 17);
				}
				if (tutorialSteps[0] == 2 && tutorialSteps[1] != 2) {
					Render.resetClip(graphics);
					graphics.drawImage(panelImages[0], 0, screenHeight / 2 - 40 - 48, 20);
					Render.drawRegion(graphics, 0, 0, 120, 35, 120, screenHeight / 2 - 40 - 48, 1, panelImages[0]);
					Render.resetClip(graphics);
					graphics.setColor(16777215);
					graphics.drawString(hints[1], screenWidth / 2, screenHeight / 2 + 8 - 40 - 48, 17);
				}
				if (tutorialSteps[1] == 2 && tutorialSteps[2] == 0) {
					Render.resetClip(graphics);
					graphics.drawImage(panelImages[0], 0, screenHeight / 2 - 40 - 48, 20);
					Render.drawRegion(graphics, 0, 0, 120, 35, 120, screenHeight / 2 - 40 - 48, 1, panelImages[0]);
					Render.resetClip(graphics);
					graphics.setColor(16777215);
					graphics.drawString(hints[2], screenWidth / 2, screenHeight / 2 + 8 - 40 - 48, 17);
				}
				return;
			}
			break;
		case 4:
			if (Hero.petFedNotice) {
				Render.resetClip(graphics);
				// The text alternates red and white each frame and rises 2 pixels per frame; at 50
				// pixels, on the 26th frame, the notice ends and its counters reset.
				if (noticeBlink++ % 2 == 0) {
					graphics.setColor(16711680);
				} else {
					graphics.setColor(16777215);
				}
				graphics.drawString("Truy c\u1eadp v\u00e0o th\u1ee9c \u0103n v\u1eadt nu\u00f4i", player.posX - 50 - cameraX,
						player.posY - 60 - noticeOffset - cameraY, 20);
				if (noticeOffset >= 50) {
					Hero.petFedNotice = false;
					noticeBlink = 0;
					noticeOffset = 0;
					return;
				}
				noticeOffset += 2;
				return;
			}
			break;
		case 5:
			if (!Hero.skillNoticeShown) {
				Render.resetClip(graphics);
				graphics.drawImage(panelImages[0], 0, screenHeight / 2 - 40, 20);
				Render.drawRegion(graphics, 0, 0, 120, 35, 120, screenHeight / 2 - 40, 1, panelImages[0]);
				Render.resetClip(graphics);
				graphics.setColor(16777215);
				graphics.drawString("K\u1ef9 n\u0103ng kh\u00f4ng m\u1edf c\u1eeda", getWidth() / 2,
						getHeight() / 2 - 40 + 7, 17);
				// The warning stays for 11 frames, then skillNoticeShown hides it until something
				// clears that flag.
				if (Hero.skillNoticeTimer++ >= 10) {
					Hero.skillNoticeShown = true;
					Hero.skillNoticeTimer = 0;
					return;
				}
			}
			break;
		case 7:
			return;
		case 8:
			// This hint shows only while the player stands at x 888 to 957 and y 246 to 320 on
			// level 9.
			if (level == 9 && player.posX > 887 && player.posY <= 320 && player.posX < 958 && player.posY > 245) {
				Render.resetClip(graphics);
				graphics.drawImage(panelImages[0], 0, screenHeight / 2 - 40, 20);
				Render.drawRegion(graphics, 0, 0, 120, 35, 120, screenHeight / 2 - 40, 1, panelImages[0]);
				Render.resetClip(graphics);
				graphics.setColor(16777215);
				graphics.drawString(hints[4], screenWidth / 2, screenHeight / 2 + 8 - 40, 17);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Two dots mark the selected row, 24 pixels per entry.
	 */
	private void drawPauseMenu(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(3025715);
		for (int i = 0; i < 2; i++) {
			graphics.fillArc(70 + i * 92, 127 + 24 * menuIndex, 5, 5, 20, 360);
		}
		graphics.setColor(16777215);
		for (int i = 0; i < 2; i++) {
			graphics.drawArc(70 + i * 92, 127 + 24 * menuIndex, 6, 6, 20, 360);
		}
		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < 4; i++) {
			int color = i == menuIndex ? 16777215 : 8817045;
			drawOutlined(graphics, pauseMenuItems[i], getWidth() / 2, 120 + i * 24, 17, color, 5260129);
		}
	}

	/**
	 * Draws the skill tree: slot frames from skillPositions, the selection ring and icon animation
	 * while choosing, the upgrade arrow, the preview icon, the points and level digits, and the
	 * name, level requirement and scrolling description of the selected skill. While not choosing,
	 * a shade and a prompt cover the lower panel.
	 */
	private void drawSkillTree(Graphics graphics) {
		graphics.drawImage(skillImages[1], 37, 106, 20);
		drawSkillFrame(graphics, 0, 0, 48, 119, 20);
		for (int group = 0; group < skillPositions.length; group++) {
			for (int slot = 0; slot < skillPositions[group].length; slot++) {
				drawSkillFrame(graphics, 4, 0, 42 + skillPositions[group][slot][0], 114 + skillPositions[group][slot][1],
						20);
			}
		}
		if (skillSelecting) {
			drawSkillFrame(graphics, 5, 0, 42 + skillPositions[cursorRow][cursorCol][0],
					114 + skillPositions[cursorRow][cursorCol][1], 20);
			graphics.setColor(ringColors[ringFrame]);
			graphics.drawArc(37 + ringOffsets[ringFrame] + skillPositions[cursorRow][cursorCol][0],
					108 + ringOffsets[ringFrame] + skillPositions[cursorRow][cursorCol][1],
					19 - (ringOffsets[ringFrame] << 1), 19 - (ringOffsets[ringFrame] << 1), 0, 360);
			graphics.setColor(0);
			graphics.drawArc(36 + ringOffsets[ringFrame] + skillPositions[cursorRow][cursorCol][0],
					107 + ringOffsets[ringFrame] + skillPositions[cursorRow][cursorCol][1],
					21 - (ringOffsets[ringFrame] << 1), 21 - (ringOffsets[ringFrame] << 1), 0, 360);
			graphics.drawArc(38 + ringOffsets[ringFrame] + skillPositions[cursorRow][cursorCol][0],
					109 + ringOffsets[ringFrame] + skillPositions[cursorRow][cursorCol][1],
					17 - (ringOffsets[ringFrame] << 1), 17 - (ringOffsets[ringFrame] << 1), 0, 360);
			// ringFrame cycles 0 to 3, so the ring pulses through ringOffsets and ringColors.
			if (ringFrame++ >= ringOffsets.length - 1) {
				ringFrame = 0;
			}
		}
		drawSkillFrame(graphics, 1 + skillIconFrame, 0, 185, 134, 20);
		if (skillSelecting && skillIconFrame++ >= 2) {
			skillIconFrame = 0;
		}
		upgradeScreen.drawPart(graphics, 4, 0, 38, 170, 20);
		upgradeScreen.drawPart(graphics, 4, 0, 105, 170, 20);
		upgradeScreen.drawPart(graphics, 4, 0, 134, 170, 20);
		graphics.setColor(6048888);
		graphics.fillRect(72, 173, 1, 90);
		upgradeScreen.drawPart(graphics, 5 + upgradeScreen.bobOffsets[upgradeScreen.bobFrame], 0,
				49 + upgradeScreen.bobOffsets[upgradeScreen.bobFrame],
				246 + upgradeScreen.bobOffsets[upgradeScreen.bobFrame], 20);
		// The upgrade arrow bobs only while an upgrade is possible.
		if (skillSelecting && canUpgradeSkill() && upgradeScreen.bobFrame++ >= 3) {
			upgradeScreen.bobFrame = 0;
		}
		graphics.drawRegion(hudImages[4], skillPositions[cursorRow][cursorCol][2] % 7 * 20,
				skillPositions[cursorRow][cursorCol][2] % 2 * 20, 20, 20, 0, 44, 217, 20);
		// A shade over the preview icon marks a skill that cannot be upgraded now.
		if (!canUpgradeSkill()) {
			graphics.drawImage(hudImages[1], 44, 217, 20);
		}
		drawSkillFrame(graphics, 6, 0, 41, 186, 20);
		drawSkillFrame(graphics, 6, 2, 41 + skillFrames[6][2], 186, 20);
		// Remaining points show red at zero.
		if (noSkillPoints()) {
			graphics.setColor(16711680);
		} else {
			graphics.setColor(16773120);
		}
		drawDigits(graphics, 54, 191, Hero.skillPoints, 3, 6, 3);
		graphics.setColor(16773120);
		drawDigits(graphics, 62, 234, Hero.skillLevels[cursorRow][cursorCol], 3, 5, 3);
		if (skillSelecting) {
			String[] lines = new String[3];
			lines[0] = skillTexts[cursorRow][cursorCol][0];
			lines[1] = "Y\u00eau c\u1ea7u: C\u1ea5p" + Hero.skillRequiredLevels[cursorRow][cursorCol];
			lines[2] = skillTexts[cursorRow][cursorCol][1];
			graphics.setColor(16777215);
			graphics.drawString(lines[0], 75, 180, 20);
			if (!meetsSkillLevel()) {
				graphics.setColor(16711680);
			}
			graphics.drawString(lines[1], 75, 202, 20);
			graphics.setColor(16777215);
			graphics.setClip(75, 224, 127, 22);
			// The description waits 10 frames, then scrolls left 2 pixels per frame and restarts
			// at x offset 127, the clip width, once it has fully left the box.
			graphics.drawString(lines[2], 75 + skillTextScroll, 224, 20);
			if (skillTextDelay++ > 10 && skillSelecting) {
				skillTextScroll -= 2;
			}
			if (skillTextScroll < -font.stringWidth(lines[2])) {
				skillTextScroll = 127;
			}
		}
		Render.resetClip(graphics);
		if (!skillSelecting) {
			graphics.drawRGB(shadeBuffer, 0, 165, 37, 173, 165, 91, true);
			graphics.setColor(16777215);
			graphics.drawString("\u6309\"5\"\u952e\u5347\u7ea7\u6280\u80fd", 120, 205, 17);
		}
	}

	/**
	 * An upgrade needs both the level requirement and at least one point.
	 */
	private boolean canUpgradeSkill() {
		if (meetsSkillLevel() && !noSkillPoints()) {
			return true;
		}
		return false;
	}

	private boolean meetsSkillLevel() {
		// stats[7] is the value compared with the skill's required level.
		if (player.stats[7].value >= Hero.skillRequiredLevels[cursorRow][cursorCol]) {
			return true;
		}
		return false;
	}

	private static boolean noSkillPoints() {
		if (Hero.skillPoints == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Clips to the frame's size before drawing so neighbouring frames in the sheet stay hidden,
	 * then restores the full clip; the region is drawn with anchor 20.
	 */
	private void drawSkillFrame(Graphics graphics, int frame, int transform, int x, int y, int anchor) {
		graphics.setClip(x, y, skillFrames[frame][2], skillFrames[frame][3]);
		graphics.drawRegion(skillImages[0], skillFrames[frame][0], skillFrames[frame][1], skillFrames[frame][2],
				skillFrames[frame][3], transform, x, y, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	// draws a number as seven-segment digits, right to left
	private static void drawDigits(Graphics graphics, int x, int y, int value, int digitWidth, int height,
			int spacing) {
		// Segments 0 to 6 are the top, upper left, upper right, middle, lower left, lower right
		// and bottom of a 4-pixel-wide digit. Digits are drawn from the last one, each 5 pixels
		// further left, so 42 draws 2 at x and 4 at x - 5, each clipped to its own column.
		String text = String.valueOf(value);
		int clipHeight = height + 1;
		int half = height >> 1;
		int clipX = x;
		int[][] segments = { { x, y, x + 3, y }, { x, y, x, y + half }, { x + 3, y, x + 3, y + half },
				{ x, y + half, x + 3, y + half }, { x, y + half, x, y + half + half },
				{ x + 3, y + half, x + 3, y + half + half }, { x, y + (half << 1), x + 3, y + (half << 1) } };
		for (int i = 0; i < text.length(); i++) {
			graphics.setClip(clipX, y, 4, clipHeight);
			for (int j = 0; j < digitSegments[value % 10].length; j++) {
				graphics.drawLine(segments[digitSegments[value % 10][j]][0] - i * 5,
						segments[digitSegments[value % 10][j]][1], segments[digitSegments[value % 10][j]][2] - i * 5,
						segments[digitSegments[value % 10][j]][3]);
			}
			value /= 10;
			clipX -= 5;
		}
		Render.resetClip(graphics);
	}

	/**
	 * Draws the quest list and the selected quest's details. The buffers are rebuilt from
	 * questTexts on every paint, then quest i - 1 is blanked when questStates[i] is 0, so
	 * questStates runs one ahead of questTexts.
	 */
	private void drawQuestLog(Graphics graphics) {
		Render.resetClip(graphics);
		upgradeScreen.drawPart(graphics, 0, 0, 118, 96, 20);
		upgradeScreen.drawPart(graphics, 0, 0, 118, 96 + upgradeScreen.frames[0][3], 20);
		upgradeScreen.drawPart(graphics, 0, 0, 118, 86 + (upgradeScreen.frames[0][3] << 1), 20);
		graphics.setClip(39, 98, 78, 164);
		for (int i = 0; i < questTexts.length; i++) {
			questBuffers[i] = new StringBuffer[questTexts[i].length];
			for (int j = 0; j < questTexts[i].length; j++) {
				questBuffers[i][j] = new StringBuffer(questTexts[i][j]);
			}
		}
		// quests not yet reached are blanked out
		for (int i = 1; i < WeaponUpgradeScreen.questStates.length; i++) {
			if (WeaponUpgradeScreen.questStates[i] == 0) {
				for (int j = 0; j < questBuffers[i - 1].length; j++) {
					questBuffers[i - 1][j].delete(0, questTexts[i - 1][j].length());
					questBuffers[i - 1][j].insert(0, "");
				}
			}
		}
		for (int i = 0; i < questBuffers.length; i++) {
			if (menuIndex == i) {
				drawOutlined(graphics, questBuffers[i][0].toString(), 44 + questTitleScroll, 106 + i * 21, 20,
						16777215, 4997748);
			} else {
				drawOutlined(graphics, questBuffers[i][0].toString(), 44, 106 + i * 21, 20, 13619151, 1839684);
			}
		}
		// A selected quest with text scrolls its title after 8 frames, 2 pixels per frame,
		// restarting at x offset 78 once fully gone, and lists its remaining lines in the
		// right-hand column.
		if (!questBuffers[menuIndex][0].toString().equals("")) {
			if (questTitleDelay++ > 7) {
				questTitleScroll -= 2;
			}
			if (questTitleScroll < -font.stringWidth(questTexts[menuIndex][0])) {
				questTitleScroll = 78;
			}
			graphics.setClip(123, 98, 82, 164);
			graphics.setColor(9532336);
			for (int i = 1; i < questBuffers[menuIndex].length; i++) {
				graphics.drawString(questBuffers[menuIndex][i].toString(), 125, 106 + 20 * (i - 1), 20);
			}
		}
	}

	/**
	 * The preview hero is placed in world coordinates so that, after the camera offset, it appears
	 * at screen (58, 158). Values come from stats 7, hero.getAttack(0), stats 4, 0, 1 and 5; the
	 * first three go in the right column and the last three below.
	 */
	private void drawStatus(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		upgradeScreen.drawPart(graphics, 17, 0, 98, 98, 20);
		upgradeScreen.drawPart(graphics, 4, 0, 38, 159, 20);
		upgradeScreen.drawPart(graphics, 16, 0, 94, 155, 20);
		previewHero.visible = true;
		previewHero.posX = 58 + cameraX;
		previewHero.posY = 158 + cameraY;
		previewHero.frame = 0;
		previewHero.spriteId = hero.spriteId;
		previewHero.draw(graphics);
		graphics.setClip(0, 0, 240, 320);
		drawOutlined(graphics, "C\u1ea5p", 107, 101, 20, 16777215, 4997748);
		drawOutlined(graphics, "T\u1ea5n c\u00f4ng", 107, 123, 20, 16777215, 4997748);
		drawOutlined(graphics, "Qu\u1ed1c ph\u00f2ng", 107, 145, 20, 16777215, 4997748);
		upgradeScreen.drawPart(graphics, 13, 0, 150, 119, 20);
		upgradeScreen.drawPart(graphics, 13, 0, 150, 141, 20);
		upgradeScreen.drawPart(graphics, 13, 0, 150, 163, 20);
		graphics.setClip(0, 0, 240, 320);
		drawOutlined(graphics, "Cu\u1ed9c s\u1ed1ng", 45, 178, 20, 16777215, 4997748);
		drawOutlined(graphics, "Magic", 45, 200, 20, 16777215, 4997748);
		drawOutlined(graphics, "Kinh nghi\u1ec7m", 45, 222, 20, 16777215, 4997748);
		upgradeScreen.drawPart(graphics, 14, 0, 95, 198, 20);
		upgradeScreen.drawPart(graphics, 14, 0, 95, 220, 20);
		upgradeScreen.drawPart(graphics, 14, 0, 95, 242, 20);
		graphics.setColor(15654726);
		int[] values = { player.stats[7].value, hero.getAttack(0), player.stats[4].value, player.stats[0].value,
				player.stats[1].value, player.stats[5].value };
		for (int i = 0; i < 6; i++) {
			if (i < 3) {
				drawOutlined(graphics, "" + values[i], 152, 102 + i * 23, 20, 16777215, 4997748);
			} else if (i == 5) {
				// Experience shows as the current value over Hero.expTable at the current level.
				drawOutlined(graphics, "" + values[i] + "/" + Hero.expTable[player.stats[7].value], 112, 105 + i * 24,
						20, 16777215, 4997748);
			} else {
				drawOutlined(graphics, "" + values[i], 112, 105 + i * 24, 20, 16777215, 4997748);
			}
		}
	}

	/**
	 * Pet page. The pet's sprite id 12, 13 or 14 chooses the icon size and, minus 12, the pet's
	 * entry in Hero.petLevels and petTips.
	 */
	private void drawPetPanel(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		int iconSize = 8;
		switch (hero.pet.spriteId) {
		case 12:
			iconSize = 7;
			break;
		case 13:
			iconSize = 8;
			break;
		case 14:
			iconSize = 9;
			break;
		default:
			break;
		}
		upgradeScreen.drawPart(graphics, 17, 0, 98, 98, 20);
		upgradeScreen.drawPart(graphics, 4, 0, 38, 159, 20);
		upgradeScreen.drawPart(graphics, 16, 0, 94, 155, 20);
		if (WeaponUpgradeScreen.petUnlocked[1] == 1) {
			upgradeScreen.drawPart(graphics, 11, 0, 65, 153 + Render.bounce(13, 11), 20);
			upgradeScreen.drawPart(graphics, 10, 0, 65, 106 + Render.bounce(14, 12), 20);
		}
		Render.cycle(iconSize + 10, iconSize);
		Render.drawIcon(graphics, 66, 145, iconSize, iconSize);
		Render.resetClip(graphics);
		drawOutlined(graphics, "C\u1ea5p", 108, 101, 20, 16777215, 4997748);
		drawOutlined(graphics, "Th\u1ef1c ph\u1ea9m", 108, 131, 20, 16777215, 4997748);
		upgradeScreen.drawPart(graphics, 13, 0, 151, 119, 20);
		upgradeScreen.drawPart(graphics, 13, 0, 151, 149, 20);
		graphics.setColor(16777215);
		graphics.drawString("" + Hero.petLevels[hero.pet.spriteId - 12], 158, 101, 20);
		graphics.drawString("" + player.food, 158, 131, 20);
		graphics.setClip(0, 0, 240, 320);
		drawOutlined(graphics, "Nu\u00f4i", 40, 168, 20, 16777215, 4997748);
		// The feed arrow bobs through bobOffsets, with bobFrame wrapping back to 0 after 3.
		upgradeScreen.drawPart(graphics, 5 + upgradeScreen.bobOffsets[upgradeScreen.bobFrame], 0,
				80 + upgradeScreen.bobOffsets[upgradeScreen.bobFrame],
				178 + upgradeScreen.bobOffsets[upgradeScreen.bobFrame++], 20);
		if (upgradeScreen.bobFrame > 3) {
			upgradeScreen.bobFrame = 0;
		}
		upgradeScreen.drawPart(graphics, 1, 0, 94, 178, 20);
		upgradeScreen.drawPart(graphics, 1, 2, 94 + upgradeScreen.frames[1][2] - upgradeScreen.frames[3][2], 178,
				20);
		for (int i = 0; i < 3; i++) {
			upgradeScreen.drawPart(graphics, 3, 0, 95 + upgradeScreen.frames[2][2] * i, 179, 20);
		}
		graphics.setClip(95, 179, 96, 8);
		graphics.setColor(0);
		// The experience bar is 96 pixels. The first petBarWidth pixels stay uncovered and the rest
		// are painted black.
		graphics.fillRect(95 + WeaponUpgradeScreen.petBarWidth, 179, 96 - WeaponUpgradeScreen.petBarWidth, 8);
		upgradeScreen.drawPart(graphics, 12, 0, 91 + WeaponUpgradeScreen.petBarWidth, 174, 20);
		drawOutlined(graphics, "Tr\u1edf l\u1ea1i m\u00e1u", 45, 195, 20, 16777215, 4997748);
		drawOutlined(graphics, "Back Magic", 119, 195, 20, 16777215, 4997748);
		upgradeScreen.drawPart(graphics, 13, 0, 88, 215, 20);
		upgradeScreen.drawPart(graphics, 13, 0, 88, 215, 20);
		upgradeScreen.drawPart(graphics, 13, 0, 162, 215, 20);
		graphics.setColor(16777215);
		// Recovery amounts shown are the pet level times the pet's two recovery values.
		graphics.drawString("" + Hero.petLevels[WeaponUpgradeScreen.selectedPet] * hero.pet.recovery[0], 95, 195, 20);
		graphics.drawString("" + Hero.petLevels[WeaponUpgradeScreen.selectedPet] * hero.pet.recovery[1], 169, 195, 20);
		graphics.setClip(38, 230, 163, 22);
		drawOutlined(graphics, petTips[hero.pet.spriteId - 12], 48 + petTipScroll, 230, 20, 16777215, 4997748);
		// The tip scrolls after a 10-frame delay and restarts at x offset 163, the clip width,
		// once fully gone.
		if (petTipDelay++ > 10) {
			petTipScroll -= 2;
		}
		if (petTipScroll < -font.stringWidth(petTips[hero.pet.spriteId - 12])) {
			petTipScroll = 163;
		}
	}

	/**
	 * The divider sits 9 pixels higher in the pause menu (gameState 7).
	 */
	public final void drawMenuFrame(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(4601189);
		graphics.drawRect(28, 44, 184, 232);
		graphics.setColor(5527126);
		graphics.fillRect(29, 45, 183, 231);
		graphics.setColor(4601189);
		graphics.drawRect(29, 45, 182, 230);
		graphics.setColor(16777215);
		int lineOffset = 0;
		if (gameState == 7) {
			lineOffset = 9;
		}
		graphics.drawLine(30, 106 - lineOffset, 211, 106 - lineOffset);
	}

	/**
	 * Draws the loading screen and also advances the bar, whose width is frameCounter: +2 per
	 * frame up to 184, then +2 every tenth frame while loading runs, and +10 per frame once
	 * loadComplete is set. At 214 loadingBarState becomes 10, which with loadComplete lets run
	 * leave this state. From its starting 9 pixels the bar passes 184 after 88 frames.
	 */
	private void drawLoading(Graphics graphics) {
		Render.resetClip(graphics);
		graphics.setColor(4540040);
		graphics.fillRect(0, 0, 240, 320);
		Render.resetClip(graphics);
		graphics.setClip(10 + frameCounter, 250, 214 - frameCounter, 57);
		graphics.setColor(16777215);
		// the bar waits near its end until loading has finished
		if (frameCounter >= 214) {
			frameCounter = 214;
			loadingBarState = 10;
		} else if (!loadComplete) {
			if (frameCounter >= 184) {
				if (loadingTick++ % 10 == 0) {
					frameCounter += 2;
				}
			} else {
				frameCounter += 2;
			}
		} else {
			frameCounter += 10;
			if (frameCounter >= 214) {
				frameCounter = 214;
			}
		}
		Render.resetClip(graphics);
		String[] tipLines = splitLines(GameData.loadingTips[loadingTip]);
		graphics.setColor(16777215);
		// A fixed two-line message replaces the tip when the next target is 18.
		if (nextState == 18) {
			String[] lines = splitLines(
					"\u53ef\u4ee5\u901a\u8fc7\u5927\u5730\u56fe\u8fd4\u56de\u4e3b\u57ce\u6765&\u5347\u7ea7\u6b66\u5668&");
			for (int i = 0; i < lines.length; i++) {
				graphics.drawString(lines[i], getWidth() / 2, 70 + i * 20, 17);
			}
		} else {
			for (int i = 0; i < tipLines.length; i++) {
				graphics.drawString(tipLines[i], getWidth() / 2, 70 + i * 20, 17);
			}
		}
		previewHero.posX = 100;
		previewHero.posY = 200;
		previewHero.frame = 0;
		// The camera is zeroed so the preview hero draws at its plain position (100, 200).
		cameraX = 0;
		cameraY = 0;
		previewHero.spriteId = 18;
		previewHero.facing = 1;
		previewHero.updateAnimation();
		previewHero.draw(graphics);
		Render.resetClip(graphics);
		drawGlowText(graphics, "Translator ...", 120, 230, 17,
				(new int[] { 16776960, 65535, 16711680 })[frameCounter / 25 % 3], 16777215);
		graphics.setColor(12298905);
		graphics.drawRect(13, 274, 215, 7);
		graphics.setColor(13382400);
		graphics.fillRect(14, 275, frameCounter, 6);
	}

	/**
	 * Draws black shadow copies one and two pixels down and right, four copies offset one pixel
	 * up, down, left and right in glowColor, and the text in white on top, centred at x 120 with
	 * anchor 17.
	 */
	private static void drawGlowText(Graphics graphics, String text, int x, int y, int anchor, int glowColor,
			int textColor) {
		graphics.setColor(0);
		graphics.drawString(text, 121, y + 1, 17);
		graphics.drawString(text, 122, y + 1, 17);
		graphics.drawString(text, 121, y + 2, 17);
		byte[] offsets = { -1, 0, 1, 0, 0, -1, 0, 1 };
		for (int i = 1; i < 4; i++) {
			graphics.drawString(text, 120 + offsets[i] + 1, y + offsets[i + 1] + 1, 17);
		}
		for (int i = 0; i < offsets.length / 2; i++) {
			graphics.setColor(glowColor);
			graphics.drawString(text, 120 + offsets[i << 1], y + offsets[(i << 1) + 1], 17);
		}
		graphics.setColor(16777215);
		graphics.drawString(text, 120, y, 17);
	}

	/**
	 * In state 6 (help from the title) the page comes from menuColumn; in state 9 (help from the
	 * pause menu) it comes from cursorCol. Other states draw nothing.
	 */
	private void drawHelpPage(Graphics graphics, String[] lines) {
		switch (state) {
		case 6: {
			graphics.setColor(4274261);
			graphics.fillRect(0, 0, 240, 320);
			Render.resetClip(graphics);
			drawOutlined(graphics, GameData.texts[47], screenWidth / 2, 33, 17, 16777215, 4997748);
			drawList(graphics, lines, menuColumn);
			graphics.setColor(16777215);
			graphics.drawString(String.valueOf(menuColumn + 1), 108, 287, 20);
			graphics.drawString("/", 120, 287, 20);
			graphics.drawString(String.valueOf(lines.length % linesPerPage != 0 ? lines.length / linesPerPage + 1
					: lines.length / linesPerPage), 130, 287, 20);
			int offset;
			if (arrowFrame <= 2) {
				offset = arrowFrame++;
			} else {
				offset = 0;
				arrowFrame = 0;
			}
			Render.drawArrow(graphics, 86 - offset, 297, 2, 16777215);
			graphics.setClip(0, 0, 240, 320);
			Render.drawArrow(graphics, offset + 156, 297, 3, 16777215);
			drawBackLabel(graphics);
			return;
		}
		case 9: {
			Render.resetClip(graphics);
			graphics.setColor(4274261);
			graphics.fillRect(0, 0, 240, 320);
			Render.resetClip(graphics);
			drawOutlined(graphics, GameData.texts[47], screenWidth / 2, 33, 17, 16777215, 4997748);
			drawList(graphics, lines, cursorCol);
			graphics.setColor(16777215);
			graphics.drawString(String.valueOf(cursorCol + 1), 108, 287, 20);
			graphics.drawString("/", 120, 287, 20);
			graphics.drawString(String.valueOf(lines.length % linesPerPage != 0 ? lines.length / linesPerPage + 1
					: lines.length / linesPerPage), 130, 287, 20);
			int offset;
			if (arrowFrame <= 2) {
				offset = arrowFrame++;
			} else {
				offset = 0;
				arrowFrame = 0;
			}
			Render.drawArrow(graphics, 86 - offset, 297, 2, 16777215);
			graphics.setClip(0, 0, 240, 320);
			Render.drawArrow(graphics, offset + 156, 297, 3, 16777215);
			drawBackLabel(graphics);
			break;
		}
		default:
			break;
		}
	}

	private void drawBackLabel(Graphics graphics) {
		graphics.setColor(16777215);
		// The label starts two sample-string widths from the right edge, on the bottom line.
		graphics.drawString("Quay la\u0323i", 240 - (charWidth << 1), 320 - lineHeight, 20);
	}

	/**
	 * Draws the text eight times in outerColor, one pixel off in each direction including the
	 * diagonals, then once in innerColor on top.
	 */
	static void drawOutlined(Graphics graphics, String text, int x, int y, int anchor, int innerColor,
			int outerColor) {
		byte[] offsets = { -1, -1, -1, 0, -1, 1, 0, 1, 1, 1, 1, 0, 1, -1, 0, -1 };
		graphics.setColor(outerColor);
		for (int i = 0; i < offsets.length >> 1; i++) {
			graphics.drawString(text, x + offsets[i << 1], y + offsets[(i << 1) + 1], anchor);
		}
		graphics.setColor(innerColor);
		graphics.drawString(text, x, y, anchor);
	}

	private void drawList(Graphics graphics, String[] list, int page) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
		int end = (page + 1) * linesPerPage > list.length ? list.length : (page + 1) * linesPerPage;
		for (int i = page * linesPerPage; i < end; i++) {
			graphics.setColor(0);
			graphics.drawString(list[i], screenWidth / 2 + 1, 71 + (i - page * linesPerPage) * 30, 17);
			graphics.setColor(16777215);
			graphics.drawString(list[i], screenWidth / 2, 70 + (i - page * linesPerPage) * 30, 17);
		}
		// keywords are redrawn with a coloured shadow
		for (int i = page * linesPerPage; i < end; i++) {
			for (int j = 0; j < helpKeywords.length; j++) {
				// Tests every start position k in the line; a match is redrawn at the line's
				// centred x plus the width of the text before it, with its shadow in the highlight
				// colour.
				for (int k = 0; k <= list[i].length() - helpKeywords[j].length(); k++) {
					String prefix = list[i].substring(0, k);
					if (list[i].substring(k, k + helpKeywords[j].length()).equals(helpKeywords[j])) {
						graphics.setColor(6293241);
						graphics.drawString(list[i].substring(k, k + helpKeywords[j].length()),
								(240 - font.stringWidth(list[i])) / 2 + font.stringWidth(prefix) + 1,
								71 + (i - page * linesPerPage) * 30, 20);
						graphics.setColor(16777215);
						graphics.drawString(list[i].substring(k, k + helpKeywords[j].length()),
								(240 - font.stringWidth(list[i])) / 2 + font.stringWidth(prefix),
								70 + (i - page * linesPerPage) * 30, 20);
					}
				}
			}
		}
	}

	public static void refreshData() {
		GameData.refresh();
	}

	/**
	 * Draws active non-null entries whose rectangle meets the view cached by drawGame.
	 */
	private void drawVisible(Graphics graphics, Sprite[] sprites) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null && sprites[i].active && intersects(sprites[i].getRect(), viewRect)) {
					sprites[i].draw(graphics);
				}
			}
		}
	}

	/**
	 * Like drawVisible but also requires visible, and expects no null entries.
	 */
	private void drawVisibleShown(Graphics graphics, Sprite[] sprites) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i].active && sprites[i].visible && intersects(sprites[i].getRect(), viewRect)) {
					sprites[i].draw(graphics);
				}
			}
		}
	}

	/**
	 * Each layer is tiled across the screen from x = -(scroll mod width): width 200 and scroll 250
	 * start at -50 and draw at -50 and 150. Mode -1 draws the image at x 0, with a mirrored copy
	 * beside it when the level's layer data is 4; data 13 alternates tiles.
	 */
	void drawBackground(Graphics graphics) {
		Render.resetClip(graphics);
		graphics.setColor(12105928);
		graphics.fillRect(0, 0, 240, 320);
		if (layerImages != null) {
			for (int i = 0; i < layerImages.length; i++) {
				if (layerImages[i] != null) {
					layerDrawX[i] = (short) -(layerScroll[i] % layerWidths[i]);
					while (layerDrawX[i] < 240) {
						if (layerMode[i] == -1) {
							graphics.drawImage(layerImages[i], 0, layerY[i], 20);
							if (GameData.layerData[level][i + 1] == 4) {
								graphics.drawRegion(layerImages[i], 0, 0, layerImages[i].getWidth(),
										layerImages[i].getHeight(), 2, layerImages[i].getWidth(), layerY[i], 20);
							}
						} else if (GameData.layerData[level].length > 1) {
							switch (GameData.layerData[level][i + 1]) {
							case 13:
								// alternate tiles are mirrored
								if ((layerScroll[i] + layerDrawX[i]) / layerWidths[i] % 2 != 0) {
									Render.drawRegion(graphics, 0, 0, layerImages[i].getWidth(),
											layerImages[i].getHeight(), layerDrawX[i], layerY[i], 1, layerImages[i]);
									break;
								}
								graphics.drawImage(layerImages[i], layerDrawX[i], layerY[i], 20);
								break;
							default:
								graphics.drawImage(layerImages[i], layerDrawX[i], layerY[i], 20);
								break;
							}
						}
						layerDrawX[i] += layerWidths[i];
					}
				}
			}
		}
	}

	/**
	 * Draws only the tiles touching the view. With cameraX 100, columns 6 to 21 are drawn: 100 /
	 * 16 = 6 and (100 + 240) / 16 + 1 = 22, capped at mapCols.
	 */
	private void drawTiles(Graphics graphics) {
		int startCol = cameraX / 16 < 0 ? 0 : cameraX / 16;
		int startRow = cameraY / 16 < 0 ? 0 : cameraY / 16;
		int endCol = (cameraX + 240) / 16 + 1 > mapCols ? mapCols : (cameraX + 240) / 16 + 1;
		int endRow = (cameraY + 320) / 16 + 1 > mapRows ? mapRows : (cameraY + 320) / 16 + 1;
		if (startCol >= 0 && endCol <= mapCols && startRow >= 0 && endRow <= mapRows) {
			for (int row = startRow; row < endRow; row++) {
				int drawY = (row << 4) - cameraY;
				for (int col = startCol; col < endCol; col++) {
					int drawX = (col << 4) - cameraX;
					short cell = tileMap[row * mapCols + col];
					int frame;
					// negative cells are mirrored tiles
					if (cell >= 0) {
						// Minus binds tighter than shift, so cell 5 reads tileAttributes[8]; for a
						// negative cell the frame is negated so drawTile uses the other transform.
						frame = tileAttributes[cell - 1 << 1];
					} else {
						frame = -tileAttributes[Math.abs(cell) - 1 << 1];
					}
					// Frame 0 is empty. A frame magnitude below tileFrames.length is a single
					// tile; a frame at or below -tileFrames.length names a composite whose pair
					// index is 127 minus its magnitude.
					if (Math.abs(frame) < tileFrames.length && frame != 0) {
						drawTile(graphics, frame, drawX, drawY);
					} else if (frame <= -tileFrames.length) {
						// composite tile built from two layers
						int layer = 127 - Math.abs(frame);
						drawTile(graphics, tileLayers[layer][0], drawX, drawY);
						drawTile(graphics, tileLayers[layer][1], drawX, drawY);
					}
				}
			}
			return;
		}
	}

	/**
	 * Turns the 1-based tileset index into a 16-pixel source cell: with 8 columns, index 10 gives
	 * column 1, row 1, source (16, 16). Negative frames draw the same cell with transform 1.
	 */
	private void drawTile(Graphics graphics, int frame, int x, int y) {
		if (frame > 0) {
			Render.drawRegion(graphics, (tileFrames[frame] - 1) % tilesetColumns << 4,
					(tileFrames[frame] - 1) / tilesetColumns << 4, 16, 16, x, y, 0, tilesetImage);
			return;
		}
		int sourceX = (tileFrames[Math.abs(frame)] - 1) % tilesetColumns << 4;
		Render.drawRegion(graphics, sourceX, (tileFrames[Math.abs(frame)] - 1) / tilesetColumns << 4, 16, 16, x, y,
				1, tilesetImage);
	}

	/**
	 * Levels that show NPC health bars and whose portals send the player to the map screen.
	 */
	static boolean isBossLevel() {
		byte[] bossLevels = { 4, 6, 32, 14, 23, 30, 40 };
		for (int i = 0; i < bossLevels.length; i++) {
			if (bossLevels[i] == level) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Floor division for negative coordinates: -1 and -16 give -1 and -17 gives -2, where plain
	 * integer division would round toward 0.
	 */
	public static int toTileX(int x) {
		if (x < 0) {
			return (x + 1) / 16 - 1;
		}
		return x / 16;
	}

	public static int toTileY(int y) {
		if (y < 0) {
			return (y + 1) / 16 - 1;
		}
		return y / 16;
	}

	/**
	 * Above the map (row below 0) returns 1000 except on the chase level; any other cell outside
	 * the map returns 0. Inside, the attribute is the odd byte of the tile's pair.
	 */
	public final int getTileAttribute(int col, int row) {
		if (level != 3 && row < 0) {
			return 1000;
		}
		if (col >= 0 && col < mapCols && row >= 0 && row < mapRows) {
			short cell = tileMap[row * mapCols + col];
			return tileAttributes[(Math.abs(cell) - 1 << 1) + 1];
		}
		return 0;
	}

	/**
	 * Hits every overlapping NPC that can be hit, level actors and pool NPCs alike, rather than
	 * stopping at the first; any hit sets player.hitLanded.
	 */
	final boolean hitNpcs(int[] rect) {
		boolean hit = false;
		if (actors != null) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null && intersects(actors[i].getBounds(true), rect) && actors[i] instanceof Npc
						&& actors[i].alive && ((Npc) actors[i]).canBeHit()) {
					hit = true;
					player.hitLanded = true;
					((Npc) actors[i]).onHit();
				}
			}
		}
		if (GameData.npcPoolData != null && npcPool != null) {
			for (int i = 0; i < npcPool.length; i++) {
				if (npcPool[i] != null && npcPool[i].alive && intersects(npcPool[i].getBounds(true), rect)
						&& npcPool[i].canBeHit()) {
					hit = true;
					player.hitLanded = true;
					npcPool[i].onHit();
				}
			}
		}
		return hit;
	}

	/**
	 * Damages the hero only when the player is vulnerable and its bounds overlap the rectangle.
	 */
	final void hitPlayer(int[] rect, int damage) {
		if (player.isVulnerable() && intersects(player.getBounds(true), rect)) {
			hero.takeDamage(damage);
		}
	}

	/**
	 * Switches to the loading screen, asks GameData to load the level and records next for the
	 * loader; the loader builds actors only when nextState is 0.
	 */
	public final void changeLevel(byte next, byte unused) {
		setState((byte) 15, (byte) 15);
		GameData.loadLevel(next);
		this.nextState = next;
	}

	/**
	 * Portal rows are {x, y, width, height, target level, spawn point}, checked only in play and
	 * events modes. On level 0 a portal shows the hint and, once the tutorial step allows it, key
	 * 5 opens the map screen. The chase level and boss levels go to the map screen; other portals
	 * set level and pendingLevel so the next checkLevelChange loads the target.
	 */
	final void checkPortals(int[] rect) {
		if ((gameState == 0 || gameState == 4) && GameData.portalData != null) {
			for (int i = 0; i < GameData.portalData.length; i++) {
				int[] portal = new int[4];
				for (int j = 0; j < 4; j++) {
					portal[j] = GameData.portalData[i][j];
				}
				if (intersects(rect, portal)) {
					if (level == 0) {
						if (tutorialSteps[1] == 2) {
							portalHint = true;
							// On level 0 run skips its end-of-input clear, so key can still hold
							// the press when this runs.
							if (key == 16) {
								setGameState((byte) 18);
								tutorialSteps[2] = 2;
								return;
							}
						}
					} else {
						if (level == 3) {
							// Moves storyIndex to the next slot and marks it reached, but only
							// while the current slot is still -1.
							if (storyFlags[storyIndex] == -1) {
								storyIndex++;
								storyFlags[storyIndex] = 0;
							}
							storyFlags[2] = 0;
							WeaponUpgradeScreen.questStates[1] = 2;
							if (WeaponUpgradeScreen.questStates[2] == 0) {
								WeaponUpgradeScreen.questStates[2] = 1;
							}
							setGameState((byte) 18);
							return;
						}
						if (isBossLevel()) {
							setGameState((byte) 18);
							return;
						}
						// Leaving level 1 resets HP, two stats and the skill table.
						if (level == 1) {
							player.setStat(0, 0);
							player.stats[20].value = 0;
							player.stats[5].value = 0;
							Hero.skillLevels = new byte[][] { { 1, 0 }, { 1, 0 }, { 0, 0, 0, 0 } };
						}
						level = pendingLevel = (byte) GameData.portalData[i][4];
						spawnPoint = (byte) GameData.portalData[i][5];
						player.setPlatform(null);
					}
					return;
				}
				// Each portal that does not overlap clears the hint.
				portalHint = false;
			}
		}
	}

	/**
	 * Handles the player touching drops: type 9 acts as a platform the player attaches to, type 12
	 * hurts unless the hero is invincible or the subtype is 12 or 14, subtype 14 ends the level
	 * through the map screen, and other types hurt while the player is not invincible. A platform
	 * drop that is no longer touched is detached.
	 */
	final void checkDropContact(int[] rect) {
		if (drops != null) {
			for (int i = 0; i < drops.length; i++) {
				if (drops[i].active) {
					if (intersects(drops[i].getRect(), rect)) {
						switch (drops[i].getType()) {
						case 8:
							if (intersects(drops[i].getRect(), player.getBounds(true))) {
							}
							break;
						case 9:
							if (player.getPlatform() == null) {
								player.setPlatform(drops[i]);
							}
							player.attachTo(drops[i].posX, drops[i].posY, drops[i].width, drops[i].getKind());
							break;
						case 12:
							if (hero.invincibleTimer == 0 && drops[i].getSubType() != 12
									&& drops[i].getSubType() != 14) {
								hero.takeDamage(drops[i].damage);
								break;
							}
							if (drops[i].getSubType() == 14) {
								if (level == 23) {
									storyFlags[6] = 0;
									WeaponUpgradeScreen.questStates[6] = 1;
								}
								setGameState((byte) 18);
							}
							break;
						default:
							if (player.invincibleTimer == 0) {
								hero.takeDamage(drops[i].damage);
							}
							break;
						}
					} else if (player.getPlatform() != null && player.getPlatform() == drops[i]) {
						player.setPlatform(null);
					}
				}
			}
		}
	}

	/**
	 * Only while spriteId is 0 do chests and gold (types 10 and 13) react: a puff unless kind is
	 * 2, a shake, and stage advances capped at 4. hitCounter is shared by all drops, so hits on
	 * different drops add up toward the next stage.
	 */
	final void hitDrops(int[] rect) {
		if (drops != null) {
			for (int i = 0; i < drops.length; i++) {
				if (drops[i].active && intersects(drops[i].getRect(), rect)) {
					boolean struck = false;
					if ((drops[i].getType() == 10 || drops[i].getType() == 13) && player.spriteId == 0) {
						hitCounter++;
						if (drops[i].getKind() != 2) {
							Decor.spawn(drops[i].posX, drops[i].posY + drops[i].height / 4, 1, 18, 0, 0, 0, 3);
						}
						drops[i].shake(20);
						// every third hit advances the break stage
						if (hitCounter == 3) {
							drops[i].setStage(drops[i].getStage() + 1);
							hitCounter = 0;
						}
						if (drops[i].getStage() >= 4) {
							drops[i].setStage(4);
						}
						struck = true;
					}
					if (struck) {
						drops[i].setOpen(true);
					}
				}
			}
		}
	}

	/**
	 * Returns the first active sprite overlapping the rectangle, or null.
	 */
	static Sprite findSpriteAt(int[] rect, Sprite[] sprites) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null && sprites[i].active && intersects(rect, sprites[i].getRect())) {
					return sprites[i];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first active decor of the given type overlapping the rectangle, or null.
	 */
	final Decor findDecor(int[] rect, int type) {
		for (int i = 0; i < decors.length; i++) {
			if (decors[i] != null && decors[i].active && decors[i].type == type
					&& intersects(rect, decors[i].getRect())) {
				return decors[i];
			}
		}
		return null;
	}

	/**
	 * Returns the first active trigger with a non-null rectangle overlapping the given one, or
	 * null.
	 */
	final Trigger findTrigger(int[] rect) {
		if (triggers != null) {
			for (int i = 0; i < triggers.length; i++) {
				int[] area;
				if (triggers[i] != null && (area = triggers[i].getRect()) != null && triggers[i].active
						&& intersects(area, rect)) {
					return triggers[i];
				}
			}
		}
		return null;
	}

	/**
	 * Type -1 spawns nothing, and a full pool drops the request.
	 */
	final void spawnParticle(int x, int y, byte type) {
		Particle particle;
		if (type != -1 && (particle = (Particle) findFree(particles)) != null) {
			particle.start(x, y, type, 1);
		}
	}

	/**
	 * Script switch for one object by index, where -1 does nothing: 0 toggles a drop open, 1
	 * disables an enabled trigger, 2 flips an area trigger between 0 and 1, 3, 5 and 7 set drop
	 * flags or modes, and 10 steps a trigger's frame.
	 */
	public final void toggleObject(int kind, int index) {
		if (index != -1) {
			switch (kind) {
			case 0:
				drops[index].setOpen(!drops[index].isOpen());
				return;
			case 1:
				if (triggers[index].enabled) {
					triggers[index].enabled = !triggers[index].enabled;
					return;
				}
				break;
			case 2: {
				Trigger trigger = areaTriggers[index];
				trigger.toggled = (byte) (trigger.toggled == 0 ? 1 : 0);
				return;
			}
			case 3:
				drops[index].setTriggered(true);
				return;
			case 5:
				drops[index].setMode(5);
				return;
			case 7:
				drops[index].setMode(1);
				return;
			case 10:
				// Frames run from frameRange[0] to frameRange[1] inclusive, wrapping back to the
				// start.
				if (triggers[index].frame >= triggers[index].frameRange[1]) {
					triggers[index].frame = triggers[index].frameRange[0];
					return;
				}
				triggers[index].frame++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true at the first NPC the rectangle touches; type 2 also stuns it, but only while
	 * canStun is set, which this call then clears.
	 */
	public final boolean checkSkill(int[] rect, int type) {
		if (actors != null) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null && intersects(actors[i].getBounds(true), rect) && actors[i].alive
						&& actors[i] instanceof Npc) {
					switch (type) {
					case 2:
						if (canStun) {
							((Npc) actors[i]).stun(5, 4);
							canStun = false;
						}
						return true;
					case 3:
						return true;
					default:
						return true;
					}
				}
			}
		}
		if (GameData.npcPoolData != null && npcPool != null) {
			for (int i = 0; i < npcPool.length; i++) {
				if (npcPool[i] != null && npcPool[i].alive && intersects(npcPool[i].getBounds(true), rect)) {
					switch (type) {
					case 2:
						if (canStun) {
							npcPool[i].stun(5, 4);
							canStun = false;
						}
						return true;
					case 3:
						return true;
					default:
						return true;
					}
				}
			}
		}
		return false;
	}

	final void clearSmallEffects() {
		for (int i = 0; i < smallEffects.length; i++) {
			smallEffects[i].active = false;
		}
	}

	/**
	 * Each pass handles input for the current state, runs its update, then repaint plus
	 * serviceRepaints so paint finishes before the next pass. Passes are paced to 50 ms, about 20
	 * per second. When exitRequested ends the loop the MIDlet is destroyed.
	 */
	public final void run() {
		try {
			while (!exitRequested) {
				long frameStart = System.currentTimeMillis();
				if (inputDirty || alwaysUpdate) {
					// The labelled block lets a case skip the keyReleased(0) at its end.
					input: {
						switch (state) {
						case 2:
							switch (key) {
							case 4096:
								GameData.playMusic();
								setState((byte) 18, (byte) 3);
								break;
							case 8192:
								setState((byte) 18, (byte) 3);
								break;
							default:
								break;
							}
							break;
						case 3:
							// Any key opens the title menu; choices are read only after the
							// slide-in has set titleReady.
							if (key != 0) {
								titleEntered = true;
								titleMenuShown = true;
							}
							if (titleReady) {
								// While the overwrite question is up, 5 or 4096 starts a new game
								// over the save and 8192 returns to the menu.
								if (confirmOverwrite) {
									switch (key) {
									case 16:
									case 4096:
										newGame = true;
										continueGame = false;
										WeaponUpgradeScreen.tutorial = false;
										createHero();
										resetProgress();
										level = 0;
										changeLevel((byte) 0, (byte) 15);
										break;
									case 8192:
										confirmOverwrite = false;
										break;
									default:
										break;
									}
									break input;
								}
								if (titleEntered) {
									switch (key) {
									case 1:
									case 2:
										// Six entries, index 0 to 5.
										moveCursor(0, 5, key);
										break;
									case 16:
									case 4096:
										switch (menuIndex) {
										case 0:
											// Starting a new game while a save exists asks first.
											if (GameData.hasSave()) {
												confirmOverwrite = true;
												break;
											}
											continueGame = false;
											newGame = true;
											createHero();
											resetProgress();
											level = 0;
											changeLevel((byte) 0, (byte) 15);
											break;
										case 1:
											if (GameData.hasSave()) {
												// Continuing frees the title images and requests
												// garbage collection before the level load; the
												// transition then loads the level because
												// continueGame is set, and without a save it shows
												// screen 4.
												for (int i = 0; i < menuImages.length; i++) {
													menuImages[i] = null;
												}
												System.gc();
												continueGame = true;
											}
											// Other title entries go through the transition to
											// screens 4 to 8, where 8 exits.
											setState((byte) 18, (byte) 4);
											break;
										case 2:
											setState((byte) 18, (byte) 5);
											break;
										case 3:
											setState((byte) 18, (byte) 6);
											break;
										case 4:
											setState((byte) 18, (byte) 7);
											break;
										case 5:
											setState((byte) 18, (byte) 8);
											break;
										default:
											break;
										}
										break;
									default:
										break;
									}
								}
							}
							break;
						case 4:
							switch (key) {
							case 8192:
								setState((byte) 18, (byte) 3);
								break;
							default:
								break;
							}
							break;
						case 5:
							switch (key) {
							case 1:
							case 2:
								// Moving the cursor applies the choice at once: index 0 starts the
								// music and index 1 stops it.
								moveCursor(0, 1, key);
								switch (menuIndex) {
								case 0:
									if (!musicOn) {
										GameData.playMusic();
									}
									break;
								case 1:
									if (musicOn) {
										GameData.stopMusic(true);
									}
									break;
								default:
									break;
								}
								break;
							case 8192:
								setState((byte) 18, (byte) 3);
								break;
							default:
								break;
							}
							break;
						case 6:
						case 7:
							switch (key) {
							case 4:
							case 8:
								// Help pages run 0 to 3 and the about screen 0 to 1; left and
								// right wrap.
								if (state != 7) {
									moveCursor(0, 3, key);
									break;
								}
								moveCursor(0, 1, key);
								break;
							case 8192:
								setState((byte) 18, (byte) 3);
								break;
							default:
								break;
							}
							break;
						// Exit state: the music is stopped, and the loop ends because setState(8)
						// set exitRequested.
						case 8:
							GameData.stopMusic(true);
							break;
						case 9:
							switch (gameState) {
							case 0:
								switch (key) {
								// 4096 opens the pause menu. keyReleased(0) clears key first, so
								// the hero handlers below receive 0 on that pass.
								case 4096:
									setGameState((byte) 7);
									keyReleased(0);
									break;
								default:
									break;
								}
								// spriteId 18 is the form the loader gives the player on level 3.
								if (player.spriteId == 18) {
									hero.vehicleKey(key);
								} else {
									hero.handleKey(key);
								}
								// On level 0 the end-of-input clear is skipped, so key lasts into
								// the update pass.
								if (level == 0) {
									break input;
								}
								break;
							case 1:
								if (key == 8192) {
									returnToTitle();
								}
								break;
							case 2:
								// Game over: choice 0 revives in place and 1 returns to the title.
								switch (key) {
								case 1:
								case 2:
									moveCursor(0, 1, key);
									break;
								case 16:
								case 4096:
									switch (menuIndex) {
									case 0:
										hero.revive();
										setGameState((byte) 0);
										break;
									case 1:
										returnToTitle();
										break;
									default:
										break;
									}
									break;
								default:
									break;
								}
								break;
							case 3:
							case 5:
								switch (key) {
								case 1:
								case 2:
								case 16:
									// Two lines fit in the box. If lines remain below, the box
									// scrolls one line and reveals 13 more characters; otherwise
									// the dialog is marked complete and closes once every
									// character is shown, with gameState 5 going back to events
									// mode 4.
									if (dialogScroll + 2 - 1 < dialogLineCount) {
										dialogScroll++;
										dialogPage++;
										dialogComplete = false;
										break;
									}
									dialogComplete = true;
									if (gameState == 5 && animCounter == dialogText.length() && dialogComplete) {
										dialogActive = false;
										gameState = 4;
									}
									if (gameState == 3 && animCounter == dialogText.length() && dialogComplete) {
										dialogActive = false;
									}
									break;
								default:
									break;
								}
								break;
							case 7: {
								int pressed = key;
								// Tab keys work only on the list level of the menu: flag 8 calls
								// moveCursor with direction 4 and flag 4 with direction 8, so the
								// column wraps over 0 to 4. 8192 calls GameData.loadState(7,
								// false) and resumes play.
								if (pauseMenuMode != 1 && pauseMenuMode != 2 && !skillSelecting) {
									if (pressed == 8) {
										menuIndex = 0;
										tabRight = true;
										moveCursor(0, 4, 4);
									} else if (pressed == 4) {
										menuIndex = 0;
										tabLeft = true;
										moveCursor(0, 4, 8);
									} else if (pressed == 8192) {
										GameData.loadState(7, false);
										menuIndex = 0;
										pauseMenuMode = 4;
										setGameState((byte) 0);
									} else if ((pressed == 4096 || pressed == 16) && subMenuPage == 6) {
										if (!skillSelecting) {
											key = 0;
										}
										skillSelecting = true;
									}
								}
								if (tabRight || tabLeft) {
									tabLeft = false;
									tabRight = false;
									switch (menuColumn) {
									case 0:
										openSubMenu(0);
										break;
									case 1:
										openSubMenu(3);
										break;
									case 2:
										openSubMenu(4);
										break;
									case 3:
										openSubMenu(5);
										break;
									case 4:
										openSubMenu(6);
										break;
									case 5:
										openSubMenu(7);
										break;
									default:
										break;
									}
								}
								switch (subMenuPage) {
								case 0:
									if (pauseMenuMode == 4) {
										switch (key) {
										case 1:
											moveCursor(0, 3, 1);
											break;
										case 2:
											moveCursor(0, 3, 2);
											break;
										case 16:
										case 4096:
											// Choosing an entry copies menuIndex into
											// pauseMenuMode: 0 resume, 1 music, 2 help, 3 quit.
											pauseMenuMode = (byte) menuIndex;
											key = 0;
											// Music options open with the cursor on the current
											// music state.
											if (pauseMenuMode == 1) {
												cursorRow = musicOn ? 0 : 1;
											}
											break;
										default:
											break;
										}
									}
									switch (pauseMenuMode) {
									case 0:
										GameData.loadState(7, false);
										pauseMenuMode = 4;
										setGameState((byte) 0);
										break;
									case 1:
										pauseMenuMode = 1;
										switch (key) {
										case 1:
											// The music cursor wraps between 0 and 1 and applies
											// the choice at once.
											cursorRow = cursorRow != 0 ? cursorRow - 1 : 1;
											switch (cursorRow) {
											case 0:
												if (!musicOn) {
													GameData.playMusic();
												}
												break;
											case 1:
												if (musicOn) {
													GameData.stopMusic(true);
												}
												break;
											default:
												break;
											}
											break;
										case 2:
											cursorRow = cursorRow != 1 ? cursorRow + 1 : 0;
											switch (cursorRow) {
											case 0:
												if (!musicOn) {
													GameData.playMusic();
												}
												break;
											case 1:
												if (musicOn) {
													GameData.stopMusic(true);
												}
												break;
											default:
												break;
											}
											break;
										case 8192:
											// 8192 returns to the list with the cursor on the
											// music entry.
											resetSubMenu(0, 1);
											pauseMenuMode = 4;
											cursorRow = 0;
											break;
										default:
											break;
										}
										break;
									case 2:
										pauseMenuMode = 2;
										switch (key) {
										case 4:
											// Help pages wrap over 0 to 3.
											cursorCol = cursorCol != 0 ? cursorCol - 1 : 3;
											break;
										case 8:
											cursorCol = cursorCol != 3 ? cursorCol + 1 : 0;
											break;
										case 8192:
											resetSubMenu(0, 2);
											pauseMenuMode = 4;
											cursorCol = 0;
											break;
										default:
											break;
										}
										break;
									case 3:
										// Quit: frees level data, loads groups 6 and 3 and goes to
										// the title through the transition.
										gameData.releaseResources();
										gameData.loadResources(6, true);
										gameData.loadResources(3, true);
										pauseMenuMode = 4;
										setState((byte) 18, (byte) 3);
										break;
									default:
										break;
									}
									break;
								case 3:
									switch (key) {
									case 1:
									case 2:
										// The quest cursor covers seven entries; landing on a
										// blanked quest puts it back where it was, and the title
										// scroll restarts.
										questPrevIndex = menuIndex;
										moveCursor(0, 6, pressed);
										if (questBuffers[menuIndex][0].toString().equals("")) {
											menuIndex = questPrevIndex;
										}
										questTitleScroll = 0;
										questTitleDelay = 0;
										break;
									default:
										break;
									}
									break;
								case 4:
									WeaponUpgradeScreen.handlePetKey(key);
									break;
								case 6:
									if (skillSelecting) {
										switch (key) {
										case 1:
										case 4: {
											// The skill cursor wraps over skillSlots in both
											// directions, skipping slot 2 going forward as well,
											// and then copies the slot's row and column.
											int last = skillSlots.length - 1;
											skillCursor = skillCursor != 0 ? skillCursor - 1 : last;
											// slot 2 is skipped
											if (skillCursor == 2) {
												skillCursor = 1;
											}
											cursorRow = skillSlots[skillCursor][0];
											cursorCol = skillSlots[skillCursor][1];
											skillTextDelay = 0;
											skillTextScroll = 0;
											break;
										}
										case 2:
										case 8: {
											int last = skillSlots.length - 1;
											skillCursor = skillCursor != last ? skillCursor + 1 : 0;
											if (skillCursor == 2) {
												skillCursor = 3;
											}
											cursorRow = skillSlots[skillCursor][0];
											cursorCol = skillSlots[skillCursor][1];
											skillTextDelay = 0;
											skillTextScroll = 0;
											break;
										}
										case 16:
										case 4096:
											// Buying costs one point, needs the level requirement
											// and raises that skill by one.
											if (!noSkillPoints()
													&& player.stats[7].value >= Hero.skillRequiredLevels[cursorRow][cursorCol]) {
												Hero.skillPoints--;
												Hero.skillLevels[cursorRow][cursorCol]++;
											}
											break;
										case 8192:
											skillSelecting = false;
											break;
										default:
											break;
										}
									}
									break;
								case 7:
									// Holding 5 moves stats[5] in steps of 10 into the selected
									// entry until its step cost is reached; reaching it exactly
									// raises the level, capped at 4, and clears the progress. A
									// cost of 100 takes 10 frames, and since every cost is a
									// multiple of 10 the equality test can be met.
									if (isKeyHeld(16)) {
										if (player.stats[5].value > 0
												&& upgradeProgress[menuIndex] < upgradeCosts[menuIndex][upgradeLevels[menuIndex]]
												&& upgradeLevels[menuIndex] < 4) {
											player.stats[5].subtract(10);
											upgradeProgress[menuIndex] += 10;
										}
										if (upgradeProgress[menuIndex] == upgradeCosts[menuIndex][upgradeLevels[menuIndex]]) {
											if (upgradeLevels[menuIndex] < 4) {
												upgradeLevels[menuIndex]++;
											} else {
												upgradeLevels[menuIndex] = 4;
											}
											upgradeProgress[menuIndex] = 0;
										}
									}
									switch (key) {
									case 1:
									case 2:
										moveCursor(0, 2, pressed);
										break;
									default:
										break;
									}
									break;
								default:
									break;
								}
								break;
							}
							case 14:
								dialog.handleKey(key);
								break;
							case 18:
								upgradeScreen.handleMapKey(key);
								break;
							case 20:
								WeaponUpgradeScreen.handleWeaponKey(key);
								break;
							default:
								break;
							}
							break;
						case 16:
							// Any key resumes: music restarts if it was on, and both saved states
							// come back without setState, so the counters continue.
							if (key != 0) {
								if (musicOn) {
									GameData.playMusic();
								}
								gameState = savedGameState;
								state = savedState;
							}
							break;
						default:
							break;
						}
						// Clears the processed key so the next pass sees only new presses.
						keyReleased(0);
					}
					try {
						switch (state) {
						case 0:
							// The logo lasts about 52 frames, some 2.6 seconds, then the splash
							// screen follows through the transition.
							if (frameCounter++ > 50) {
								level = 0;
								spawnPoint = 0;
								setState((byte) 18, (byte) 2);
							}
							break;
						case 9:
							switch (gameState) {
							case 0:
								updateAll(decors);
								checkTriggers();
								updateNpcs();
								// A queued event waits until the player's lockTimer is 0. The
								// lookup value is the event number minus 1: 100 changes no mode,
								// 99 enters mode 8, and any other value enters mode 8 only when
								// eventData's row at that index starts with the event number. The
								// queued object toggle runs either way.
								if (queuedEvent != -1 && player.lockTimer == 0) {
									pendingEvent = (byte) (queuedEvent - 1);
									if (pendingEvent != 100) {
										if (pendingEvent == 99) {
											setGameState((byte) 8);
										} else if (GameData.eventData[pendingEvent][0] == queuedEvent) {
											setGameState((byte) 8);
										}
									}
									toggleObject(eventArgA, eventArgB);
									queuedEvent = -1;
								}
								// The current map script is triggered on every play frame.
								if (mapScript != -1) {
									EventScript.trigger(17, mapScript, 0);
								}
								if (gameState == 0) {
									// Reward, dialog and pet notices fire their script codes after
									// waiting 5 more frames in play.
									if (WeaponUpgradeScreen.rewardActive && WeaponUpgradeScreen.rewardTimer++ >= 5) {
										EventScript.trigger(18, 0, 0);
									}
									if (Dialog.pending && Dialog.timer++ >= 5) {
										EventScript.trigger(20, 0, 0);
									}
									if (Hero.petReady && Hero.petTimer++ >= 5) {
										EventScript.trigger(39, 0, 0);
									}
								}
								updateAll(effects);
								updateAll(smallEffects);
								updateAll(projectiles);
								updateAll(triggerObjects);
								updateAll(actors);
								updatePet();
								updateAll(particles);
								updateAll(npcPool);
								updateDrops();
								updateAll(backgroundObjects);
								updateAll(mapParticles);
								updateAll(comboParticles);
								updateAll(triggers);
								updateAll(areaTriggers);
								updateCamera();
								checkLevelChange();
								events.update();
								break;
							case 1:
								// Credits end once the list has moved above y -50.
								if (creditsY < -50) {
									returnToTitle();
									break;
								}
								creditsY -= creditsSpeed;
								break;
							case 3:
								// Once the dialog has closed, the chosen follow-up starts 11
								// frames later: 7 returns to play or opens mode 14 depending on
								// stats 16 and 6, 9 opens the weapon screen, 11 returns to play.
								// The first two also advance the tutorial.
								if (!dialogActive && frameCounter++ >= 10) {
									switch (dialogAction) {
									case 7:
										if (player.stats[16].value <= 0 && player.stats[6].value < 200) {
											setGameState((byte) 0);
										} else {
											setGameState((byte) 14);
										}
										if (tutorialSteps[1] == 1) {
											tutorialSteps[1] = 2;
										}
										break;
									case 9:
										setGameState((byte) 20);
										if (tutorialSteps[0] == 0) {
											tutorialSteps[0] = 2;
											tutorialSteps[1] = 1;
										}
										break;
									case 11:
										setGameState((byte) 0);
										break;
									default:
										break;
									}
								}
								updateAll(projectiles);
								updateAll(actors);
								updateAll(backgroundObjects);
								break;
							case 4:
								updateAll(actors);
								updateCamera();
								updatePet();
								if (hero.companion != null && hero.companion.visible) {
									hero.companion.update();
								}
								updateAll(effects);
								updateAll(comboParticles);
								updateAll(decors);
								updateAll(npcPool);
								updateAll(projectiles);
								updateAll(particles);
								updateDrops();
								checkLevelChange();
								updateAll(backgroundObjects);
								events.update();
								// Level 31 runs for about 270 frames, some 13.5 seconds, then
								// returns to the title.
								if (level == 31 && Actor.frameCount++ > 270) {
									Actor.frameCount = 0;
									gameData.releaseResources();
									gameData.loadResources(6, true);
									gameData.loadResources(3, true);
									pauseMenuMode = 4;
									setState((byte) 18, (byte) 3);
								}
								break;
							case 5:
								updateAll(projectiles);
								updateAll(actors);
								updatePet();
								updateAll(backgroundObjects);
								break;
							case 7:
								switch (subMenuPage) {
								case 4:
									WeaponUpgradeScreen.updatePetPanel();
									break;
								case 5:
									previewHero.setAction((byte) 0);
									previewHero.spriteId = hero.spriteId;
									break;
								case 7:
									// tickCounter cycles 0 to 6 on the upgrade page.
									if (tickCounter < 6) {
										tickCounter++;
										break;
									}
									tickCounter = 0;
									break;
								default:
									break;
								}
								break;
							case 8:
								updateAll(decors);
								break;
							case 14:
								dialog.update();
								break;
							case 18:
								upgradeScreen.tick();
								break;
							case 20:
								WeaponUpgradeScreen.updateWeapon();
								break;
							case 23:
							case 24:
							case 25:
							case 26:
							case 27:
								// Notice modes 23 to 27 last 41 frames, then play resumes.
								if (frameCounter++ >= 40) {
									frameCounter = 0;
									setGameState((byte) 0);
								}
								break;
							default:
								break;
							}
							break;
						case 15:
							updateAll(decors);
							// The level is built only when loading has finished and the bar has
							// reached its end.
							if (loadComplete && loadingBarState == 10) {
								loadComplete = false;
								setState((byte) 9, (byte) 9);
								switch (nextState) {
								case 0: {
									Vector actorList = new Vector();
									cameraTarget = hero;
									player = hero;
									// spawn points pack x, y and facing into one int
									player.posX = player.lastX = GameData.spawnPoints[spawnPoint] >> 21 & 0x7ff;
									player.posY = player.lastY = GameData.spawnPoints[spawnPoint] >> 10 & 0x7ff;
									player.setActionFacing((byte) 0, (byte) (GameData.spawnPoints[spawnPoint] & 1));
									// Level 3 uses sprite 18 in action 51; every other level uses
									// sprite 0 in action 0.
									if (level == 3) {
										player.spriteId = 18;
										player.setAction((byte) 51);
									} else {
										player.spriteId = 0;
										player.setAction((byte) 0);
									}
									// The pet appears 20 pixels to one side, chosen by
									// player.direction, and 30 pixels above the player.
									if (continueGame && hero.pet.owned) {
										hero.pet.spawn(player.posX - (player.direction == 1 ? 20 : -20),
												player.posY - 30, 19, hero.pet.spriteId, 1, 37);
									}
									if (hero.pet.owned) {
										hero.placePet(player.posX - (player.direction == 1 ? 20 : -20),
												player.posY - 30);
									}
									player.visible = true;
									fadingOut = false;
									player.invincibleTimer = 0;
									loadingBarState = 0;
									if (GameData.npcData != null) {
										Npc.spawnCount = 0;
										for (int i = 0; i < GameData.npcData.length; i++) {
											// Column 5 of an NPC row is the level it belongs to;
											// extra NPC rows are all added.
											if (level == GameData.npcData[i][5]) {
												actorList.addElement(new Npc(1, i, 0));
											}
										}
									}
									if (GameData.extraNpcData != null) {
										for (int i = 0; i < GameData.extraNpcData.length; i++) {
											actorList.addElement(new Npc(2, i, 0));
										}
									}
									if (GameData.projectileData != null) {
										projectiles = new Projectile[GameData.projectileData.length];
										for (int i = 0; i < projectiles.length; i++) {
											projectiles[i] = new Projectile(i);
										}
									} else {
										projectiles = null;
									}
									if (GameData.npcPoolData != null) {
										// The pool has npcPoolSize (8) entries whenever the level
										// has pool data.
										npcPool = new Npc[npcPoolSize];
										for (int i = 0; i < npcPool.length; i++) {
											if (npcPool[i] == null) {
												npcPool[i] = new Npc();
											}
										}
									} else {
										npcPool = null;
									}
									// The hero goes last in actors; the boss bar loop in drawGame
									// stops before the last entry for this reason.
									actorList.addElement(hero);
									actors = new Actor[actorList.size()];
									for (int i = 0; i < actors.length; i++) {
										actors[i] = (Actor) actorList.elementAt(i);
									}
									createMapObjects();
									createDrops();
									createEffects();
									createDecors();
									createParticles();
									// initLevel runs after every pool exists, since it reads
									// actors and projectiles and places the camera on its target.
									initLevel(level);
									// Except on level 31, saved data is loaded and applied to the
									// player after the level reset.
									if (level != 31) {
										GameData.loadSave();
										GameData.loadPlayer(player);
										GameData.applyPlayer(player);
									}
									setGameState((byte) 0);
									pendingLevel = -1;
									break;
								}
								default:
									break;
								}
								loadingBarState = 0;
							}
							break;
						case 18:
							// The transition grows its squares for 8 frames before the target
							// state is set.
							if (animCounter < 8) {
								animCounter++;
								break;
							}
							// Target 4 with a save being continued loads the saved game at spawn
							// point 0 instead of showing screen 4.
							if (nextState == 4) {
								if (continueGame) {
									createDecors();
									newGame = true;
									createHero();
									spawnPoint = 0;
									changeLevel((byte) 0, (byte) 15);
									break;
								}
								setState(nextState, nextState);
								break;
							}
							setState(nextState, nextState);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						System.out.println("update error = " + e + "state " + state + "gameState= " + gameState);
					}
					repaint();
					serviceRepaints();
					Thread.yield();
					inputDirty = false;
				}
				// Pads each pass to 50 ms; a slow pass still sleeps 1 ms so other threads can run.
				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < 50L) {
					Thread.sleep(50L - elapsed);
					continue;
				}
				Thread.sleep(1L);
			}
		} catch (InterruptedException e) {
			System.out.println("run error = " + e);
		}
		// Reached after exit is requested or the thread is interrupted.
		Twin.instance.destroyApp(true);
	}
}
