/*
 * Provides static text, array and math helpers, and per instance the game's images and service
 * hooks. The constructor loads the fixed sheets from the assets. Other image arrays are registered
 * by setImageFiles, then loaded and released slot by slot, keyed by the array object itself. Atlas
 * frames are 128-pixel cells, eight per row. The score, leaderboard, sharing and analytics calls
 * only store their inputs or show a message through DataStore.
 */
package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Text, array and math helpers, and the engine (config.gameUtil): images, the framework's atlases
 * of 128 by 128 cells, the score services and the gameplay hooks a game's subclass overrides.
 */
public class GameUtil {
	static final int CELL = 128;

	/** Source rects {x, y, w, h} in iconSprite, one per cell. */
	public static int[][] iconRects = cellRects(64);

	public Sprite[] sheets = new Sprite[1];
	public Sprite[] extraSheets = new Sprite[1];
	public Sprite iconSprite;
	public Sprite[] titleImages = new Sprite[1];
	/** Shared by title and shop. */
	public Sprite[] sharedImages = new Sprite[2];

	public ScoreService scoreService = new ScoreService();
	public ScoreValidator scoreValidator = new ScoreValidator();
	public Recorder recorder = new Recorder();
	public Options options = new Options();
	public boolean lineAvailable = false;
	public String sharedLineText;
	/** The drawing surface was created again. */
	public boolean surfaceReady;
	public boolean reloadRequested;
	/** Set by the screen while its shop is open. */
	public boolean shopOpen;
	/** The click sound, also played when the menu opens. */
	public int menuSound = -1;
	public String packageName;
	/** {x0, y0, x1, y1} */
	public float[] slide = new float[4];
	public int selectedBoard;
	/** "leaderboard", "achievements" or null. */
	public String lastOpened;
	public String[] stats;

	protected final GameConfig config;
	/**
	 * Identity keys mean only the registered array object itself finds its file names, not an
	 * equal copy.
	 */
	private final Map<Sprite[], String[]> imageFiles = new IdentityHashMap<Sprite[], String[]>();

	public GameUtil(GameConfig config) {
		this.config = config;
		this.packageName = config.activity.getPackageName();
		// A missing or undecodable asset leaves the slot null, because loadSprite returns null.
		this.sheets[0] = loadSprite("images/sheet0.png");
		this.extraSheets[0] = loadSprite("images/extra0.png");
		this.iconSprite = loadSprite("images/icon.png");
	}

	/** "" for null. */
	public static String text(String s) {
		return s == null ? "" : s;
	}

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

	public static int digitCount(int value) {
		// Counts characters, so the minus sign counts: -45 gives 3.
		return String.valueOf(value).length();
	}

	/** Sine. */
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
			// Row-major, eight per row: frame 10 sits at x 256, y 128.
			rects[f] = new int[] { (f % 8) * CELL, (f / 8) * CELL, CELL, CELL };
		}
		return rects;
	}

	/** Part 0 to 3 (x, y, w, h) of the frame. */
	public int sheetRect(int sheet, int frame, int part) {
		// Every sheet shares the same cell grid, so sheet does not change the result: frame 10,
		// part 0 gives 256.
		return cellPart(frame, part);
	}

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
			// Parts 2 and 3, and any other value, give the cell size.
			return CELL;
		}
	}

	/** Slot i is loaded from "images/" + prefix + i + ".png", for the first count slots. */
	public void setImageFiles(Sprite[] images, int count, String prefix) {
		String[] files = new String[images.length];
		// The names array is sized to the image array so loadImageAt can index it; slots from
		// count on stay null and are never loaded.
		for (int i = 0; i < count; i++) {
			files[i] = "images/" + prefix + i + ".png";
		}
		// Registering the same array again replaces its file names.
		this.imageFiles.put(images, files);
	}

	public void loadImages(Sprite[] images) {
		for (int i = 0; i < images.length; i++) {
			loadImageAt(images, i);
		}
	}

	public void loadImageAt(Sprite[] images, int i) {
		String[] files = this.imageFiles.get(images);
		// Loads only an empty, registered slot, so repeated calls do not reload; an unregistered
		// array is skipped.
		if (images[i] == null && files != null && files[i] != null) {
			images[i] = loadSprite(files[i]);
		}
	}

	public void releaseImages(Sprite[] images) {
		for (int i = 0; i < images.length; i++) {
			// Clearing the reference lets the next loadImageAt reload the slot from its registered
			// file.
			images[i] = null;
		}
	}

	public void releaseImageAt(Sprite[] images, int i) {
		images[i] = null;
	}

	/** Nothing to do: on a Canvas, bitmaps survive the loss of the surface. */
	public void registerSprites(Sprite[] images) {
	}

	public void onTexturesReloaded() {
	}

	/** Null when it cannot be read. */
	Sprite loadSprite(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the asset's pixel size rather than scaling it for screen density, so the cell
		// rects match the file.
		options.inScaled = false;
		try (InputStream in = this.config.activity.getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap == null ? null : new Sprite(bitmap);
		} catch (IOException e) {
			// A missing asset gives null rather than an exception.
			return null;
		}
	}

	public void selectBoard(int board) {
		this.selectedBoard = board;
	}

	/** Stand-in for the leaderboard screen: a message with the kept score of the selected board. */
	public void openLeaderboard() {
		this.lastOpened = "leaderboard";
		// Boards are 0-based but shown 1-based; with no score submitted, 0 is shown.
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

	/** Stand-in for the analytics service: keeps the key/value list. */
	public void submitScore(String... keyValues) {
		this.stats = keyValues;
	}

	/** Stand-in for LINE sharing: keeps the text. */
	public void shareLine(String text) {
		this.sharedLineText = text;
	}

	/** Writes v to the writer, or reads the value from the record (0 past its end). */
	public int transferHeroData(int v, DataWriter writer, DataRecord record) {
		// A writer takes priority, so one sequence of calls saves when given a writer and loads
		// when given a record.
		if (writer != null) {
			this.config.dataStore.writeInt(v, writer);
			return v;
		}
		if (record != null) {
			Number value = this.config.dataStore.readNumber(record);
			// A short or closed record yields 0 for every remaining value.
			return value == null ? 0 : value.intValue();
		}
		// With neither a writer nor a record, v passes through unchanged.
		return v;
	}

	public void setSlide(float x0, float y0, float x1, float y1) {
		this.slide[0] = x0;
		this.slide[1] = y0;
		this.slide[2] = x1;
		this.slide[3] = y1;
	}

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

	public void prepareStage() {
	}

	/** Once per frame. */
	public void updateScene() {
	}

	public void drawStage() {
	}

	public void drawResultOverlay() {
	}

	public void prepareMenu() {
	}

	/** Stand-in for the online leaderboard: keeps the best submitted score per board. */
	public static class ScoreService {
		public final Map<Integer, Long> scores = new HashMap<Integer, Long>();
		public int opened = -1;

		public void open(int value) {
			this.opened = value;
		}

		/**
		 * Keeps the highest score per board, and always reports success.
		 */
		public synchronized boolean submitScore(long score, int board) {
			Long best = this.scores.get(board);
			// A lower or equal score leaves the stored best as it is.
			if (best == null || score > best) {
				this.scores.put(board, score);
			}
			return true;
		}
	}

	public static class ScoreValidator {
		public boolean isValid(int score, int stage) {
			// Any non-negative score passes; stage is not used.
			return score >= 0;
		}
	}

	/** Stand-in for the play recorder: records nothing. */
	public static class Recorder {
		public void reset() {
		}
	}

	public static class Options {
		/** Alternative layout of the bottom buttons. */
		public boolean altButtons = false;
	}
}
