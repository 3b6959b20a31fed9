package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Static text, array and math helpers, and the engine object (config.gameUtil): image loading,
 * the framework's own atlases, the score services and the gameplay hooks.
 *
 * Images are PNG files under the assets' images/ folder, loaded into Sprites. The framework's
 * atlases (images/sheet0.png, images/extra0.png, images/icon.png) are grids of 128 by 128 cells:
 * frame f is the cell at ((f % 8) * 128, (f / 8) * 128).
 *
 * The gameplay of a stage is not part of the framework: the hooks prepareStage, updateScene,
 * drawStage, drawResultOverlay and prepareMenu do nothing here, and a game's subclass overrides
 * them.
 */
public class GameUtil {
	/** Side of one cell of the framework's atlases. */
	static final int CELL = 128;

	/** Source rects {x, y, w, h} in iconSprite, one per cell. */
	public static int[][] iconRects = cellRects(64);

	/** The framework's atlas used by sheetRect; [0] is images/sheet0.png. */
	public Sprite[] sheets = new Sprite[1];
	/** The framework's atlas used by extraSheetRect; [0] is images/extra0.png. */
	public Sprite[] extraSheets = new Sprite[1];
	/** Atlas of iconRects, images/icon.png. */
	public Sprite iconSprite;
	/** The title image set (one slot). */
	public Sprite[] titleImages = new Sprite[1];
	/** The image set shared by title and shop (two slots). */
	public Sprite[] sharedImages = new Sprite[2];

	public ScoreService scoreService = new ScoreService();
	public ScoreValidator scoreValidator = new ScoreValidator();
	public Recorder recorder = new Recorder();
	public Options options = new Options();
	/** LINE sharing is possible. */
	public boolean lineAvailable = false;
	/** The text of the last shareLine, or null. */
	public String sharedLineText;
	/** The drawing surface was created again. */
	public boolean surfaceReady;
	/** The textures must be reloaded once the surface is ready. */
	public boolean reloadRequested;
	/** The shop or a pending transition is in progress. */
	public boolean playing;
	/** Sound id played when the menu opens: the click sound. */
	public int menuSound = -1;
	/** The app's package name. */
	public String packageName;
	/** Start and end {x0, y0, x1, y1} of the slide set by setSlide. */
	public float[] slide = new float[4];
	/** The board picked by selectBoard for the next open or share call. */
	public int selectedBoard;
	/** What openLeaderboard or openAchievements last opened ("leaderboard", "achievements"), or null. */
	public String lastOpened;
	/** The last key/value list given to submitScore, ending with null. */
	public String[] stats;

	protected final GameConfig config;
	/** The file of each slot, per registered image array. */
	private final Map<Sprite[], String[]> imageFiles = new IdentityHashMap<>();

	public GameUtil(GameConfig config) {
		this.config = config;
		this.packageName = config.activity.getPackageName();
		this.sheets[0] = loadSprite("images/sheet0.png");
		this.extraSheets[0] = loadSprite("images/extra0.png");
		this.iconSprite = loadSprite("images/icon.png");
	}

	// ---- static helpers

	/** The text to show for a string: the string itself, or "" for null. */
	public static String text(String s) {
		return s == null ? "" : s;
	}

	/** Joins String.valueOf of each part, with no separator. */
	public static String concat(Object... parts) {
		StringBuilder joined = new StringBuilder();
		for (Object part : parts) {
			joined.append(part);
		}
		return joined.toString();
	}

	public static boolean isSame(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static int length(Object[] array) {
		return array.length;
	}

	public static int length(int[] array) {
		return array.length;
	}

	public static int floatLength(float[] array) {
		return array.length;
	}

	/** Number of characters of the value's decimal text, as (value + "").length(). */
	public static int digitCount(int value) {
		return String.valueOf(value).length();
	}

	/** Sine of an angle in radians. */
	public static float wave(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	static int[][] cellRects(int count) {
		int[][] rects = new int[count][];
		for (int f = 0; f < count; f++) {
			rects[f] = new int[] { (f % 8) * CELL, (f / 8) * CELL, CELL, CELL };
		}
		return rects;
	}

	// ---- framework atlases

	/** Part 0 to 3 (x, y, w, h) of the frame in sheets[sheet]. */
	public int sheetRect(int sheet, int frame, int part) {
		return cellPart(frame, part);
	}

	/** Part 0 to 3 (x, y, w, h) of the frame in extraSheets[sheet]. */
	public int extraSheetRect(int sheet, int frame, int part) {
		return cellPart(frame, part);
	}

	private static int cellPart(int frame, int part) {
		switch (part) {
		case 0:
			return (frame % 8) * CELL;
		case 1:
			return (frame / 8) * CELL;
		default:
			return CELL;
		}
	}

	// ---- images

	/**
	 * Registers "images/" + prefix + i + ".png" as the file of slot i, for the first count slots of
	 * the array; nothing is loaded yet.
	 */
	public void setImageFiles(Sprite[] images, int count, String prefix) {
		String[] files = new String[images.length];
		for (int i = 0; i < count; i++) {
			files[i] = "images/" + prefix + i + ".png";
		}
		this.imageFiles.put(images, files);
	}

	/** Loads every empty slot that has a file. */
	public void loadImages(Sprite[] images) {
		for (int i = 0; i < images.length; i++) {
			loadImageAt(images, i);
		}
	}

	/** Loads slot i when it is empty and has a file. */
	public void loadImageAt(Sprite[] images, int i) {
		String[] files = this.imageFiles.get(images);
		if (images[i] == null && files != null && files[i] != null) {
			images[i] = loadSprite(files[i]);
		}
	}

	/** Frees the images: every slot becomes null. */
	public void releaseImages(Sprite[] images) {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
	}

	public void releaseImageAt(Sprite[] images, int i) {
		images[i] = null;
	}

	/**
	 * Registers an image set for reloading after the GL surface is lost. On a Canvas, loaded
	 * bitmaps survive the loss of the surface, so nothing is to be done.
	 */
	public void registerSprites(Sprite[] images) {
	}

	/** Called after Graphics.reloadTextures; a game's subclass may override it. */
	public void onTexturesReloaded() {
	}

	/** Loads an asset image; null when it cannot be read. */
	Sprite loadSprite(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		try (InputStream in = this.config.activity.getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap == null ? null : new Sprite(bitmap);
		} catch (IOException e) {
			DebugLog.log("image not loaded:", path);
			return null;
		}
	}

	// ---- score services

	/** Picks the board of the next open or share call. */
	public void selectBoard(int board) {
		this.selectedBoard = board;
	}

	/** Stand-in for the leaderboard screen: a message with the kept score of the selected board. */
	public void openLeaderboard() {
		this.lastOpened = "leaderboard";
		Long score = this.scoreService.scores.get(this.selectedBoard);
		this.config.dataStore.showMessage(GameConfig.isJapanese ? "ランキング" : "Leaderboard",
				concat(GameConfig.isJapanese ? "ステージ " : "Stage ", this.selectedBoard + 1, "\n",
						GameConfig.isJapanese ? "スコア: " : "Score: ", score == null ? 0L : score));
	}

	/** Stand-in for the achievements screen: a message naming the selected board. */
	public void openAchievements() {
		this.lastOpened = "achievements";
		this.config.dataStore.showMessage(GameConfig.isJapanese ? "実績" : "Achievements",
				concat(GameConfig.isJapanese ? "ステージ " : "Stage ", this.selectedBoard + 1));
	}

	/** Stand-in for the analytics service: keeps the key/value list (pairs, ending with null). */
	public void submitScore(String... keyValues) {
		this.stats = keyValues;
	}

	/** Stand-in for LINE sharing: keeps the text. */
	public void shareLine(String text) {
		this.sharedLineText = text;
	}

	/**
	 * Writes v to the writer and returns it, or reads the stored value from the record and returns
	 * it (0 when the record ends early). Callers pass one of them; with neither, v is returned.
	 */
	public int transferHeroData(int v, DataWriter writer, DataRecord record) {
		if (writer != null) {
			this.config.dataStore.writeInt(v, writer);
			return v;
		}
		if (record != null) {
			Number value = this.config.dataStore.readNumber(record);
			return value == null ? 0 : value.intValue();
		}
		return v;
	}

	// ---- engine state

	/** Start and end points of the slide. */
	public void setSlide(float x0, float y0, float x1, float y1) {
		this.slide[0] = x0;
		this.slide[1] = y0;
		this.slide[2] = x1;
		this.slide[3] = y1;
	}

	/** Sets the click sound id, which the menu also plays when it opens. */
	public void setClickSound(int id) {
		this.menuSound = id;
	}

	/** The shop's choice list is built by the game (true would skip it). */
	public boolean skipsChoices() {
		return false;
	}

	/** The game's unlock checks run (true would skip them). */
	public boolean skipsUnlocks() {
		return false;
	}

	/** The shop's selection state is updated by the game (true would skip it). */
	public boolean skipsSelection() {
		return false;
	}

	// ---- gameplay hooks, overridden by the game

	/** At the start of a stage. */
	public void prepareStage() {
	}

	/** Once per frame while a stage runs. */
	public void updateScene() {
	}

	/** Draws the stage, once per frame. */
	public void drawStage() {
	}

	/** Draws over the result screen. */
	public void drawResultOverlay() {
	}

	/** On entering the menu. */
	public void prepareMenu() {
	}

	// ---- holders

	/** Stand-in for the online leaderboard: keeps the best submitted score per board. */
	public static class ScoreService {
		/** Best submitted score per board. */
		public final Map<Integer, Long> scores = new HashMap<>();
		/** The argument of the last open, or -1. */
		public int opened = -1;

		/** Opens the service's screen; nothing is shown. */
		public void open(int value) {
			this.opened = value;
		}

		/** Submits a score to a board; always accepted. */
		public synchronized boolean submitScore(long score, int board) {
			Long best = this.scores.get(board);
			if (best == null || score > best) {
				this.scores.put(board, score);
			}
			return true;
		}
	}

	/** The score check before a best score is saved. */
	public static class ScoreValidator {
		/** Any score of 0 or more is valid. */
		public boolean isValid(int score, int stage) {
			return score >= 0;
		}
	}

	/** Stand-in for the play recorder: records nothing. */
	public static class Recorder {
		/** Starts a new recording at a fresh stage start. */
		public void reset() {
		}
	}

	/** Engine options. */
	public static class Options {
		/** Alternative layout of the bottom buttons. */
		public boolean altButtons = false;
	}
}
