/*
 * Builds and holds the framework objects the game reaches through one config. The constructor
 * reads the locale, then builds DataStore before CardManager and EffectPlayer, which read it;
 * gameUtil is left unset. Screen geometry lives in static fields that setScreenSize recomputes
 * from the pixel size, fitting the 480 by 800 logical screen into the view and growing it downward
 * into any extra height. Nested classes carry build settings, play modes, touch state and a
 * minimal GL facade over Graphics.
 */
package jp.akunososhiki_globalClass;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.util.Locale;

/**
 * The game's configuration and the hub of the framework. The logical screen is 480 units wide and
 * at least 800 high; device pixel (px, py) is logical (px / pixelScale + left, py / pixelScale + top).
 */
public class GameConfig {
	static final float BASE_WIDTH = 480.0F;
	static final float BASE_HEIGHT = 800.0F;

	public static boolean isJapanese;
	public static boolean isKorean;

	/**
	 * Static, so the Graphics of the most recently constructed config receives the clears.
	 */
	public static Gl gl;

	public static float left = 0.0F;
	public static float right = BASE_WIDTH;
	public static float top = 0.0F;
	public static float bottom = BASE_HEIGHT;
	public static float screenWidth = BASE_WIDTH;
	public static float screenHeight = BASE_HEIGHT;
	/** Also the distance between two stage pages. */
	public static float viewWidth = BASE_WIDTH;
	public static float viewHeight = BASE_HEIGHT;
	/** The view's overhang past the logical screen on each side. */
	public static float marginX = 0.0F;
	public static float marginY = 0.0F;
	public static float centerX = BASE_WIDTH / 2.0F;
	public static float centerY = BASE_HEIGHT / 2.0F;
	public static float extraHeight = 0.0F;
	/**
	 * Device pixels per logical unit.
	 */
	public static float pixelScale = 1.0F;

	public GameUtil gameUtil;
	public Graphics graphics;
	public SoundPlayer soundPlayer;
	public CardManager cardManager;
	public DataStore dataStore;
	public AdManager adManager;
	public EffectPlayer effectPlayer;
	public Activity activity;

	public Settings settings = new Settings();
	public Flags flags = new Flags();
	public Touch touch = new Touch();
	public OfferWall offerWall = new OfferWall();

	/** Stage buttons sit at (-122, 266) from the centre instead of (-110, 59). */
	public boolean altLayout = false;
	/** The share message offers the mode as a present. */
	public boolean giftCampaign = false;
	/** Shop items are spaced wider (300 / 70 instead of 220 / 50). */
	public boolean largeLayout = false;
	/** Shop parts are drawn lower. */
	public boolean insetLayout = false;
	/** The screen is taller than 3:5 (narrow) or not (wide); exactly one of the two is true. */
	public boolean wideLayout = true;
	public boolean narrowLayout = false;
	public boolean isTallLayout = false;
	/** The share overlay has a third button; otherwise it has two. */
	public boolean hasThirdButton = false;
	/** The result screen tests only the two left-hand button rects. */
	public boolean showTwoButtons = false;
	public String appVersion;
	/** The store page of an app is storeUrlPrefix + its package name. */
	public String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";

	public GameConfig(Activity activity) {
		this.activity = activity;
		// Locale flags are set first, so everything built after them sees them.
		refresh();
		this.appVersion = versionName(activity);
		this.dataStore = new DataStore(activity);
		this.graphics = new Graphics();
		this.soundPlayer = new SoundPlayer();
		this.cardManager = new CardManager(this);
		this.adManager = new AdManager();
		this.effectPlayer = new EffectPlayer(this.dataStore);
		gl = new Gl(this.graphics);
	}

	static String versionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	public void refresh() {
		String language = Locale.getDefault().getLanguage();
		isJapanese = language.equals("ja");
		isKorean = language.equals("ko");
	}

	public void setScreenSize(int pxWidth, int pxHeight) {
		// The smaller ratio fits the whole 480 by 800 screen: 1200 by 1600 px gives min(2.5, 2.0)
		// = 2.0 and a 600 by 800 view.
		pixelScale = Math.min(pxWidth / BASE_WIDTH, pxHeight / BASE_HEIGHT);
		viewWidth = pxWidth / pixelScale;
		viewHeight = pxHeight / pixelScale;
		screenWidth = BASE_WIDTH;
		// The screen stays 480 wide but takes all of a taller view: 1080 by 1920 px gives scale
		// 2.25, a 480 by 853.3 view, screen height 853.3 and extraHeight 53.3.
		screenHeight = Math.max(BASE_HEIGHT, viewHeight);
		// The extra width is split evenly, so a 600-wide view gives marginX 60, left -60 and right
		// 540.
		marginX = (viewWidth - screenWidth) / 2.0F;
		// The scale keeps viewHeight at least 800, so screenHeight equals it and marginY comes out
		// 0.
		marginY = (viewHeight - screenHeight) / 2.0F;
		left = -marginX;
		top = -marginY;
		right = left + viewWidth;
		bottom = top + viewHeight;
		centerX = screenWidth / 2.0F;
		centerY = screenHeight / 2.0F;
		extraHeight = screenHeight - BASE_HEIGHT;
		// Any extra height selects the narrow layout; a screen of exactly 3:5 or wider selects the
		// wide layout.
		this.narrowLayout = extraHeight > 0.0F;
		this.wideLayout = !this.narrowLayout;
		this.isTallLayout = extraHeight > 0.0F;
	}

	/** Build settings. */
	public static class Settings {
		public boolean bgmEnabled = false;
		public boolean seEnabled = false;
		public int stageCount = 3;
		/** When true, an unlock is not mirrored into the purchase store. */
		public boolean skipPurchaseSave = false;
		public String aboutTextJa = "【このアプリについて】";
		public String aboutTextEn = "[ About this app ]";
		public boolean auEdition = false;
		/** The build without shop or rank-card offer. */
		public boolean limitedMode = false;
		public int frameRate = 30;
	}

	/** Play modes. */
	public static class Flags {
		/** Every available item is listed, whatever is owned. */
		public boolean freeMode = false;
		/** Starts with one bomb and skips the first menu state. */
		public boolean eventMode = false;
	}

	/** The touch state in logical units, fed by the start. */
	public static class Touch {
		/** Where the current touch went down; x is 0 when no finger is down. */
		public final Point tap = new Point();
		public final Point pos = new Point();
		private boolean down;
		/**
		 * Starts at construction, so the first press measures idle time from then.
		 */
		private long lastRelease = SystemClock.uptimeMillis();
		private float idleBeforePress;

		public synchronized void press(float x, float y) {
			// Milliseconds between the last release and this press.
			this.idleBeforePress = SystemClock.uptimeMillis() - this.lastRelease;
			this.down = true;
			this.tap.x = x;
			this.tap.y = y;
			this.pos.x = x;
			this.pos.y = y;
		}

		public synchronized void drag(float x, float y) {
			this.pos.x = x;
			this.pos.y = y;
		}

		public synchronized void release() {
			this.down = false;
			this.lastRelease = SystemClock.uptimeMillis();
			// tap is zeroed so that an x of 0 signals no finger down.
			this.tap.x = 0.0F;
			this.tap.y = 0.0F;
		}

		/** While a finger is down, how long the screen was left untouched before it went down. */
		public synchronized float holdTime() {
			return this.down ? this.idleBeforePress : 0.0F;
		}

		/**
		 * Milliseconds since the last release; it keeps counting while a finger is down.
		 */
		public synchronized float sinceRelease() {
			return SystemClock.uptimeMillis() - this.lastRelease;
		}

		public void update() {
		}
	}

	public static class Point {
		public float x;
		public float y;
	}

	/** Stand-in for the offer-wall ad: no offer wall is available, so callers fall back. */
	public static class OfferWall {
		public boolean isReady() {
			return false;
		}

		public void show() {
		}
	}

	/** The two GL switches the game's frame calls, on a Canvas. */
	public static class Gl {
		public static final int COLOR_BUFFER_BIT = 16384;

		private final Graphics graphics;

		Gl(Graphics graphics) {
			this.graphics = graphics;
		}

		public void glClear(int mask) {
			// Only the colour bit clears the canvas; other mask bits are ignored.
			if ((mask & COLOR_BUFFER_BIT) != 0) {
				this.graphics.clear();
			}
		}

		public void glEnable(int cap) {
		}
	}
}
