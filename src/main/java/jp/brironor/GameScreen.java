package jp.brironor;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.CardManager;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;

import play_billing.purchase.Purchase;

public class GameScreen {
	/**
	 * Static fields are shared by every GameScreen instance and keep their values when a new one
	 * is built.
	 */
	public static int currentScene;
	public static boolean isPaused;
	public static boolean isResuming;
	public static int shakeTimer;
	public static float cameraX;
	public static float cameraY;
	public static int touchX;
	public static int touchY;
	public static int comboCount;
	public static int bestCombo;
	public static boolean isCleared;
	public static int clearTimer;
	public static boolean isLoaded;
	public static boolean debugMode = false;

	static final float[] SHAKE_OFFSETS = { 2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F };

	// RGB triples
	static final int[][] HIGHLIGHT_COLORS = { { 140, 255, 140 }, { 140, 140, 255 },
			{ 255, 255, 140 }, { 255, 140, 255 }, { 140, 255, 255 } };

	// Source rectangles {x, y, width, height} per sheet and frame, drawn from sprites
	public static int[][][] atlasRects = {
			{ { 1, 1, 198, 54 }, { 200, 1, 265, 54 }, { 167, 221, 258, 54 },
					{ 205, 56, 275, 54 }, { 273, 56, 207, 54 },
					{ 1, 111, 208, 54 }, { 210, 111, 296, 54 },
					{ 278, 111, 228, 54 }, { 1, 166, 213, 54 },
					{ 215, 166, 215, 54 }, { 1, 221, 165, 54 },
					{ 257, 335, 252, 54 }, { 1, 276, 39, 28 },
					{ 41, 276, 33, 28 }, { 75, 276, 33, 28 },
					{ 109, 276, 33, 28 }, { 143, 276, 33, 28 },
					{ 177, 276, 33, 28 }, { 211, 276, 33, 28 },
					{ 245, 276, 33, 28 }, { 279, 276, 33, 28 },
					{ 313, 276, 33, 28 }, { 347, 276, 33, 28 },
					{ 1, 368, 136, 37 }, { 138, 368, 118, 37 },
					{ 1, 406, 128, 52 }, { 130, 406, 128, 52 },
					{ 259, 406, 52, 52 }, { 312, 406, 52, 52 },
					{ 365, 390, 42, 68 }, { 408, 390, 42, 68 },
					{ 451, 390, 42, 68 }, { 1, 459, 5, 52 }, { 7, 459, 8, 52 },
					{ 16, 459, 5, 52 }, { 22, 459, 480, 52 },
					{ 435, 166, 76, 39 }, { 443, 206, 68, 27 },
					{ 469, 234, 42, 27 }, { 396, 297, 115, 37 },
					{ 1, 305, 255, 54 }, { 1, 56, 156, 54 }, { 0, 0, 0, 0 } },
			{ { 1, 1, 239, 239 }, { 242, 1, 239, 239 }, { 483, 1, 239, 239 },
					{ 724, 1, 239, 239 }, { 1, 242, 239, 239 },
					{ 242, 242, 239, 239 }, { 483, 242, 239, 239 },
					{ 724, 242, 239, 239 }, { 1, 483, 239, 239 },
					{ 242, 483, 239, 239 }, { 483, 483, 239, 239 },
					{ 724, 483, 239, 239 }, { 1, 724, 239, 239 },
					{ 242, 724, 239, 239 }, { 483, 724, 239, 239 },
					{ 724, 724, 239, 239 }, { 965, 1, 10, 320 },
					{ 1, 998, 960, 25 } },
			{ { 1, 1, 509, 509 } },
			{ { 1, 1, 121, 125 }, { 123, 1, 146, 144 }, { 270, 1, 170, 151 },
					{ 1, 146, 197, 161 }, { 199, 153, 204, 167 },
					{ 1, 321, 206, 170 }, { 208, 321, 210, 174 } },
			{ { 1, 1, 242, 250 }, { 244, 1, 292, 288 }, { 537, 1, 340, 302 },
					{ 1, 290, 394, 322 }, { 396, 304, 408, 334 },
					{ 1, 639, 412, 340 }, { 414, 639, 420, 348 } },
			{ { 1, 1, 292, 181 }, { 1, 183, 292, 181 }, { 320, 1, 110, 126 },
					{ 320, 128, 110, 126 }, { 431, 1, 80, 78 },
					{ 431, 80, 80, 78 }, { 431, 159, 80, 78 },
					{ 431, 238, 80, 78 }, { 431, 317, 80, 78 },
					{ 431, 396, 80, 78 }, { 350, 255, 80, 78 },
					{ 350, 334, 80, 78 }, { 350, 413, 80, 78 },
					{ 296, 255, 53, 51 }, { 296, 307, 53, 51 },
					{ 1, 365, 240, 21 }, { 1, 387, 200, 43 } },
			{ { 1, 1, 42, 34 }, { 44, 1, 42, 34 }, { 87, 1, 42, 34 },
					{ 130, 1, 42, 34 }, { 173, 1, 42, 34 }, { 216, 1, 42, 34 },
					{ 259, 1, 42, 34 }, { 302, 1, 42, 34 }, { 345, 1, 42, 34 },
					{ 388, 1, 42, 34 }, { 431, 1, 42, 34 }, { 336, 97, 42, 34 },
					{ 1, 36, 38, 30 }, { 40, 36, 38, 30 }, { 79, 36, 38, 30 },
					{ 118, 36, 38, 30 }, { 157, 36, 38, 30 },
					{ 196, 36, 38, 30 }, { 235, 36, 38, 30 },
					{ 274, 36, 38, 30 }, { 313, 36, 38, 30 },
					{ 352, 36, 38, 30 }, { 391, 36, 38, 30 },
					{ 430, 36, 38, 30 }, { 1, 67, 29, 26 }, { 31, 67, 29, 26 },
					{ 61, 67, 29, 26 }, { 91, 67, 29, 26 }, { 121, 67, 29, 26 },
					{ 151, 67, 29, 26 }, { 181, 67, 29, 26 },
					{ 211, 67, 29, 26 }, { 241, 67, 29, 26 },
					{ 271, 67, 29, 26 }, { 301, 67, 29, 26 }, { 1, 94, 82, 18 },
					{ 1, 113, 82, 18 }, { 84, 94, 125, 37 },
					{ 210, 94, 125, 37 }, { 485, 1, 26, 27 }, { 485, 29, 26, 27 },
					{ 331, 67, 126, 16 }, { 370, 67, 87, 16 }, { 336, 84, 63, 12 },
					{ 1, 356, 72, 101 }, { 74, 356, 72, 101 },
					{ 147, 367, 52, 52 }, { 147, 420, 134, 37 },
					{ 1, 458, 510, 53 }, { 420, 84, 45, 46 }, { 466, 67, 45, 46 } },
			{ { 1, 1, 82, 510 } },
			{ { 1, 1, 52, 52 }, { 54, 1, 52, 52 }, { 1, 54, 52, 52 },
					{ 54, 54, 52, 52 } },
			{ { 0, 166, 82, 82 }, { 0, 83, 82, 82 }, { 0, 0, 82, 82 } },
			{ { 0, 0, 52, 52 } } };

	// Source rectangles {x, y, width, height} drawn from panelSprites
	public static int[][][] panelRects = {
			{ { 1, 1, 344, 216 }, { 1, 218, 344, 216 }, { 346, 1, 336, 216 },
					{ 346, 218, 336, 216 }, { 683, 1, 336, 216 },
					{ 1, 590, 428, 216 }, { 1, 807, 428, 216 },
					{ 707, 218, 316, 163 }, { 764, 382, 259, 160 },
					{ 603, 435, 160, 93 }, { 1, 435, 403, 39 },
					{ 1, 475, 284, 40 }, { 1, 516, 37, 31 }, { 39, 516, 50, 31 },
					{ 90, 516, 48, 31 }, { 139, 516, 55, 32 },
					{ 195, 516, 32, 32 }, { 228, 516, 32, 32 },
					{ 1, 550, 39, 39 }, { 41, 550, 39, 39 },
					{ 81, 550, 39, 39 }, { 121, 550, 39, 39 },
					{ 161, 550, 39, 39 }, { 201, 550, 39, 39 },
					{ 241, 550, 39, 39 }, { 281, 550, 39, 39 },
					{ 321, 550, 39, 39 }, { 361, 550, 39, 39 },
					{ 286, 475, 39, 39 }, { 326, 475, 120, 34 } }
	};

	public static int selectedStage = 0;
	public static boolean firstLaunch = true;
	public static int speedLevel = 1;
	/**
	 * The first nine steps sum to -165 and the last nine to +165, so applying all 18 returns to
	 * the starting position. Each half is the triangular numbers 1, 3, 6 ... 45.
	 */
	public static final int[] BOUNCE_STEPS = { -1, -3, -6, -10, -15, -21, -28, -36, -45, 45, 36, 28, 21, 15, 10, 6, 3, 1 };
	public static final float[][] SCALE_PAIRS = { { 1.4F, 1.0F }, { 0.9F, 1.8F }, { 0.8F, 1.65F },
			{ 1.5F, 0.8F }, { 1.45F, 0.85F }, { 0.8F, 1.2F }, { 0.85F, 1.15F }, { 1.1F, 0.9F },
			{ 1.05F, 0.95F }, { 0.9F, 1.05F }, { 0.5F, 0.52F }, { 0.3F, 0.3F } };
	/**
	 * There are twelve rows, the same count as SCALE_PAIRS and the first dimension of partStates.
	 */
	public static final int[][] PART_LAYOUT = { { 241, 116, 39, -57, -183, 66 },
			{ 121, 105, 39, -68, 158, 66 }, { 105, 84, 48, -20, 227, 27 },
			{ 169, 63, 17, 1, 43, 136 }, { 230, 105, -25, 11, -202, 159 },
			{ 323, 84, -14, -41, -126, -189 }, { 0, 137, 10, -57, 10, -355 },
			{ 295, 105, -52, -36, -261, -134 }, { 200, 126, -10, 48, -105, 308 },
			{ 134, 126, 42, 6, 242, 198 }, { 65, 158, 73, -45, 387, -193 },
			{ -92, 158, -62, -14, -409, -3 } };
	/**
	 * There are ten rows, two fewer than PART_LAYOUT.
	 */
	public static final int[][] PART_OFFSETS = { { 63, -43 }, { 14, 12 }, { -7, -5 }, { 5, -14 },
			{ -2, -3 }, { -1, -1 }, { -1, 4 }, { -16, -3 }, { -15, -7 }, { 0, 0 } };
	public static float[][] particleParams = new float[7][5];
	public static int fadeAlpha = 255;
	/**
	 * The table starts and ends at 1.0, dipping to 0.865 and peaking at 1.035 in between.
	 */
	public static final float[] PULSE_SCALES = { 1.0F, 0.954F, 0.924F, 0.894F, 0.865F, 0.882F,
			0.912F, 0.943F, 0.974F, 1.004F, 1.035F, 1.035F, 1.021F, 1.007F, 1.0F };
	public static int effectCount = 0;
	public static int effectIndex = 0;
	public static int effectTimer = 0;
	public static int effectType = 0;
	public static int[][] effectSlots = new int[3][5];
	/**
	 * Both rows have 18 entries, as BOUNCE_STEPS does, and each starts at 0.0 and ends at 1.0. Row
	 * 0 reaches 1.0 at index 5 and holds there; row 1 jumps to 7.0 before settling.
	 */
	public static final float[][] EASE_CURVES = {
			{ 0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
					1.0F, 1.0F, 1.0F },
			{ 0.0F, 7.0F, 4.0F, 2.0F, 0.8F, 1.0F, 1.15F, 1.3F, 1.27F, 1.24F, 1.21F, 1.18F, 1.15F, 1.12F,
					1.09F, 1.06F, 1.03F, 1.0F } };
	public static int colorIndex = 0;

	// RGB triples
	public static int[] yellowColor = { 255, 255, 0 };
	public static int[] redColor = { 255, 0, 0 };
	/**
	 * alertColor holds the same values as redColor but is a separate array, so changing one in
	 * place leaves the other alone. The same holds for infoColor and blueColor.
	 */
	public static int[] alertColor = { 255, 0, 0 };
	public static int[] goldColor = { 255, 255, 38 };
	public static int[] blueColor = { 0, 0, 255 };
	public static int[] infoColor = { 0, 0, 255 };
	public static int[] magentaColor = { 255, 0, 255 };
	public static int[] whiteColor = { 255, 255, 255 };

	public int stageNumber;
	public int turnCount;
	public int enemyCount;
	public int enemyMax;
	public int itemCount;
	public int itemMax;
	public int goldAmount;
	public int expAmount;
	public float progressRatio;
	public boolean isBossStage;
	public int bossHp;
	public int bossMaxHp;
	public int playerHp;
	public int playerMaxHp;
	float scrollX;
	float scrollY;
	public int waveIndex;
	public boolean isWaveActive;
	public int waveTimer;
	public int spawnTimer;
	public int spawnInterval;
	public int killCount;
	public int missCount;
	public int score;
	public int highScore;
	public int bonusScore;
	public float dragStartX;
	public float dragStartY;
	public float dragX;
	public float dragY;
	public float velocityX;
	public float velocityY;
	public boolean isDragging;
	public boolean isTouching;
	public boolean isReleased;
	public boolean isHolding;
	public boolean isTapped;
	public int menuIndex;
	public int menuCount;
	public int menuScroll;
	public int dialogType;
	public int dialogTimer;
	public int[] stageScores;
	public int levelExp;
	public int level;
	public int nextLevelExp;
	int animationFrame;
	public int animationTimer;
	public int rankIndex;
	public int rankPoints;
	public int rewardCount;
	public int rewardType;
	public int rewardTimer;
	public boolean rewardShown;
	public int tutorialStep;
	public int tutorialTimer;
	public int unlockedStage;
	public int totalPlays;
	public int totalClears;
	public int totalKills;
	public int playTime;
	public boolean isNewRecord;
	public int resultTimer;
	public float resultScale;
	public int resultRank;
	public float resultAlpha;
	int blinkTimer;
	boolean blinkVisible;
	public int popupType;
	public int popupTimer;
	public int popupX;
	public int popupY;
	public int popupValue;
	public boolean isPopupVisible;
	public float popupScale;
	public int gaugeValue;
	public int gaugeMax;
	public int[][] gridCells;
	public int[][] gridStates;
	public MenuItem[] menuItems;
	int frameCounter;
	int stepCounter;
	int waitCounter;
	boolean isReady;
	private boolean seEnabled = false;
	private boolean bgmEnabled = false;
	public boolean isMenuOpen = false;
	public boolean isShopOpen = false;
	int shopIndex = 0;
	public boolean canTouch = true;
	int shopTimer = 0;
	public String[] messageLines = new String[3];
	boolean needsRedraw = true;
	/**
	 * There are eleven entries, one per sheet in atlasRects, and drawFrame indexes both with the
	 * same sheet number.
	 */
	public Sprite[] sprites = new Sprite[11];
	/**
	 * There is one entry, matching the single sheet in panelRects.
	 */
	Sprite[] panelSprites = new Sprite[1];
	int lives = 3;
	float fadeProgress = 0.0F;
	float fadeSpeed = 0.0F;
	int messageIndex = 0;
	int messageTimer = 0;
	String[] buttonLabels = new String[3];
	public String[][] rankingTexts = new String[10][3];
	public int selectedItem = -1;
	public int purchaseState = 0;
	public int purchaseTimer = 0;
	public int coinCount = 0;
	public int gemCount = 0;
	public int ticketCount = 0;
	public int energy = 0;
	public int maxEnergy = 0;
	public int energyTimer = 0;
	public int loginDays = 0;
	public int loginBonus = 0;
	public int dailyCount = 0;
	public int pageNumber = 1;
	public boolean isLoginBonusShown = false;
	public int scrollOffset = 0;
	public int scrollTarget = 0;
	boolean isScrolling = false;
	boolean isScrollLocked = false;
	public int historyCount = 0;
	public int historyIndex = 0;
	public int effectFrame = 0;
	public int shakePower = 0;
	public int shakeDuration = 0;
	public int flashTimer = 0;
	public int flashColor = 0;
	public int hitCount = 0;
	public int hitTimer = 0;
	public int critCount = 0;
	public int critTimer = 0;
	public boolean[] skillReady = new boolean[3];
	public boolean skillEnabled = true;
	boolean autoSave = true;
	public int skillIndex = 0;
	public int[] skillCooldowns = new int[2];
	public int itemSlot = 0;
	public int[] itemStocks = new int[3];
	public int itemTimer = 0;
	public int itemEffect = 0;
	public boolean showHints = true;
	public int hintIndex = 0;
	public int hintTimer = 0;
	public boolean showGuide = true;
	boolean guideVisible = true;
	public float[][] buttonRects = new float[3][4];
	public float[][] partStates = new float[12][9];
	public float zoom = 0.0F;
	public float zoomTarget = 0.0F;
	public int cardCount = 0;
	public int cardIndex = 0;
	public float[][] cardPositions = new float[5][3];
	public boolean cardsVisible = true;
	public boolean cardsFlipped = false;
	int[] rankingScores = new int[10];
	int pressedButton = -1;
	float pressStartTime = -1.0F;
	int pressFrames = 0;
	boolean[] buttonStates = new boolean[3];
	boolean isLongPress = false;
	int notificationIndex = 0;
	String notificationTitle;
	public boolean notificationShown = false;
	boolean notificationPending = false;
	GameConfig config;
	GameUtil engine;
	Graphics canvasRenderer;
	SoundPlayer soundPlayer;
	CardManager inputHandler;
	DataStore dialogHost;
	public Purchase purchase;
	AdManager adManager;

	public GameScreen(GameConfig config, Purchase purchase) {
		// Japanese is checked before Korean, so it wins if both flags are set. Any other language
		// gets the English title.
		this.notificationTitle = GameConfig.isJapanese ? GameUtil.toDisplayText("\u304a\u77e5\u3089\u305b\u6a5f\u80fd")
				: GameConfig.isKorean ? GameUtil.toDisplayText("\uc54c\ub9bc \uae30\ub2a5")
						: GameUtil.toDisplayText("Notification");
		// Collaborators are copied from config once, so replacing a field on config later does not
		// reach this screen.
		this.config = config;
		this.engine = this.config.gameUtil;
		this.canvasRenderer = this.config.graphics;
		this.soundPlayer = this.config.soundPlayer;
		this.inputHandler = this.config.cardManager;
		this.dialogHost = this.config.dataStore;
		this.purchase = purchase;
		this.adManager = this.config.adManager;
		// Sound flags are read only here, so later changes to config.settings are not seen by this
		// instance.
		this.bgmEnabled = this.config.settings.bgmEnabled;
		this.seEnabled = this.config.settings.seEnabled;
	}

	public void openFacebookPage() {
		this.dialogHost.openBrowser("http://ja-jp.facebook.com/");
	}

	public void openUrl(String url) {
		this.dialogHost.openLink(url);
	}

	public void drawSprite(int sheet, int frame, float x,
			float y, float width, float height) {
		// Rectangle parts 0 to 3 are passed in the same x, y, width, height order as the
		// atlasRects entries in drawFrame.
		this.canvasRenderer.drawImage(this.engine.sheets[sheet], x,
				y, width, height,
				this.engine.sheetRect(sheet, frame, 0),
				this.engine.sheetRect(sheet, frame, 1),
				this.engine.sheetRect(sheet, frame, 2),
				this.engine.sheetRect(sheet, frame, 3));
	}

	// sheetType 0: sprites/atlasRects, 1: panelSprites/panelRects, 2: engine's extra sheet
	public void drawFrame(int sheetType, int sheet, int frame,
			float x, float y, float width,
			float height) {
		// The three checks are independent, so a sheetType other than 0, 1 or 2 draws nothing.
		if (sheetType == 0) {
			this.canvasRenderer.drawImage(this.sprites[sheet], x, y,
					width, height, atlasRects[sheet][frame][0],
					atlasRects[sheet][frame][1], atlasRects[sheet][frame][2],
					atlasRects[sheet][frame][3]);
		}
		if (sheetType == 1) {
			this.canvasRenderer
					.drawImage(this.panelSprites[sheet], x, y, width,
							height, panelRects[sheet][frame][0],
							panelRects[sheet][frame][1],
							panelRects[sheet][frame][2],
							panelRects[sheet][frame][3]);
		}
		// Type 2 always draws from extraSheets[0]; sheet and frame only pick the rectangle.
		if (sheetType == 2) {
			this.canvasRenderer.drawImage(this.engine.extraSheets[0], x, y,
					width, height,
					this.engine.extraSheetRect(sheet, frame, 0),
					this.engine.extraSheetRect(sheet, frame, 1),
					this.engine.extraSheetRect(sheet, frame, 2),
					this.engine.extraSheetRect(sheet, frame, 3));
		}
	}

	// Draws a frame at half of its source size
	public void drawFrameCentered(int sheetType, int sheet, int frame,
			float x, float y) {
		// Integer division halves the size and drops odd pixels, so a 39 by 28 frame is drawn 19
		// by 14.
		if (sheetType == 0) {
			drawFrame(sheetType, sheet, frame, x, y,
					atlasRects[sheet][frame][2] / 2,
					atlasRects[sheet][frame][3] / 2);
		}
		if (sheetType == 1) {
			drawFrame(sheetType, sheet, frame, x, y,
					panelRects[sheet][frame][2] / 2,
					panelRects[sheet][frame][3] / 2);
		}
		if (sheetType == 2) {
			drawFrame(sheetType, sheet, frame, x, y,
					this.engine.extraSheetRect(sheet, frame, 2) / 2,
					this.engine.extraSheetRect(sheet, frame, 3) / 2);
		}
	}

	public void drawRegion(Sprite sprite, int[] rect,
			float x, float y, float width,
			float height) {
		this.canvasRenderer.drawImage(sprite, x, y,
				width, height, rect[0],
				rect[1], rect[2], rect[3]);
	}

	// Draws the region centred on (x, y) at half of its size times scale
	public void drawRegionScaled(Sprite sprite, int[] rect,
			float x, float y, float scale) {
		// For a 52-wide rect at scale 1, the drawn width is 26 and starts at x - 13, so its middle
		// falls on x.
		drawRegion(sprite, rect, x - rect[2]
				* scale / 4.0F, y - rect[3]
				* scale / 4.0F, rect[2] * scale / 2.0F,
				rect[3] * scale / 2.0F);
	}

	public void drawRegionAt(Sprite sprite, int[] rect,
			float x, float y) {
		drawRegionScaled(sprite, rect, x, y,
				1.0F);
	}

	// Draws value digit by digit from the last one; align "0" extends right of x,
	// "1" ends at x, "2" is centred on x
	public float drawNumber(int sheetType, int sheet, int baseFrame,
			int value, float x, float y,
			String align, float spacing) {
		// The count is the length of value's decimal text, so 0 still draws a single digit.
		int digitCount = (value + "").length();
		int digit = 0;
		int offset = 0;
		while (digit < digitCount) {
			// An align other than "0", "1" or "2" leaves offset at 0, so every digit is drawn on
			// top of the others at x.
			if (align.equals("0")) {
				// Digits are drawn units first, and the k-th digit from the right sits at
				// (digitCount - 1 - k) * spacing. For 305 with spacing 20: 5 at +40, 0 at +20, 3
				// at +0.
				offset = (int) ((digitCount - digit - 1) * spacing);
			}
			if (align.equals("1")) {
				// This shifts the whole run left by its full length. For 305 with spacing 20 the 5
				// lands at -20 and the 3 at -60, so the number ends at x.
				offset = (int) ((digitCount - digit - 1) * spacing - digitCount * spacing);
			}
			if (align.equals("2")) {
				// This shifts the run left by half its length. For 305 with spacing 20 the 3 lands
				// at -30 and the 5 at +10. The int cast truncates toward zero, so fractional
				// offsets are dropped.
				offset = (int) ((digitCount - digit - 1) * spacing - digitCount * spacing / 2.0F);
			}
			if (sheetType == 0) {
				// Frames baseFrame to baseFrame + 9 must all exist. Every digit is sized from
				// baseFrame's rectangle, not from its own.
				drawFrame(sheetType, sheet, baseFrame + value % 10,
						x + offset, y, atlasRects[sheet][baseFrame][2] / 2,
						atlasRects[sheet][baseFrame][3] / 2);
			}
			if (sheetType == 1) {
				drawFrame(sheetType, sheet, baseFrame + value % 10,
						x + offset, y, panelRects[sheet][baseFrame][2] / 2,
						panelRects[sheet][baseFrame][3] / 2);
			}
			if (sheetType == 2) {
				drawFrame(sheetType, sheet, baseFrame + value % 10,
						x + offset, y, this.engine.extraSheetRect(sheet,
								baseFrame, 2) / 2, this.engine.extraSheetRect(sheet, baseFrame, 3) / 2);
			}
			// Dropping the units digit here makes the next pass draw the next digit to the left.
			value /= 10;
			digit++;
		}
		// digitWidth is used only by the final fall-through return.
		int digitWidth = 0;
		if (sheetType == 0) {
			digitWidth = atlasRects[sheet][baseFrame][2] / 2;
		}
		if (sheetType == 1) {
			digitWidth = panelRects[sheet][baseFrame][2] / 2;
		}
		if (sheetType == 2) {
			digitWidth = this.engine.extraSheetRect(sheet, baseFrame, 2) / 2;
		}
		// The return value depends on align: "0" gives the x just past the right end (x +
		// digitCount * spacing), "1" gives the left edge of the leftmost digit (the last offset
		// computed), and any other align returns a width, digitCount * digitWidth, not a position.
		if (align.equals("0")) {
			return digitCount * spacing + x;
		} else if (align.equals("1")) {
			return offset + x;
		}
		return digitCount * digitWidth;
	}
}
