/*
 * Runs the title pages, shop overlay, result screen and continue transition of a three-page game
 * through update(), which each frame first advances state from recorded touches and flags and then
 * draws the whole screen itself. gameState picks the screen: 0 is page selection, 1 is a run that
 * ends once runEndCode turns positive, 2 is the post-run intro and 3 is results. phase picks the
 * menu sub-state: 0 and 1 are the menu, 2 loads the shop, 3 browses it, 4 slides between items,
 * and 5 is set by exitToMenu. The touch callbacks only store positions, and update() consumes them
 * through one-shot flags such as tapUnhandled and swipeReady, which reset when the finger lifts.
 * Unlocks of pages 1 and 2 move through numeric codes in defaultMode, hellFlag, ammoCount and
 * healthValue and through purchase.owned, and saveGame and loadStats keep 35 ints in one shared
 * order under the "timer" record.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.CardManager;
import jp.akunososhiki_globalClass.DataRecord;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.DataWriter;
import jp.akunososhiki_globalClass.DebugFlags;
import jp.akunososhiki_globalClass.DebugLog;
import jp.akunososhiki_globalClass.EffectPlayer;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;

import play_billing.purchase.Purchase;

public class GameScreen {
	/**
	 * Counts update() calls since its last reset. startStage, returnToTitle, openShop, closeShop
	 * and each change of gameState zero it, so intro and result timings read it as frames since
	 * that event. update() wraps it back to 0 at 2100000000.
	 */
	public static int frameCounter;
	public static boolean blinkOff;
	public static boolean blinkOn;
	/**
	 * A positive value ends a run while gameState is 1. A value of 1 leads through the intro
	 * (state 2), and any other positive value leads straight to results (state 3). startStage
	 * resets it to 0.
	 */
	public static int runEndCode;
	/**
	 * Anchor of the character on the result screen. The intro layers and bubbles start from this
	 * point, and a tap within 25 px left or right, 50 px above or 10 px below it triggers a blink.
	 */
	public static float bonusX;
	public static float bonusY;
	/**
	 * Page index 0 to 2, whose labels are modeNames[0..2]. It is static, so every instance shares
	 * it, and it is stored as the sixth value of the "timer" record.
	 */
	public static int selectedStage;
	/**
	 * Horizontal scroll of the page strip in pixels. At rest it equals selectedStage * viewWidth,
	 * and during a slide update() adds scrollVelocity to it each frame.
	 */
	public static int scrollOffset;
	/**
	 * Frame of the sparkle layer. It cycles 0 to 14 and is drawn from button sheet 1, whose first
	 * sixteen rectangles are 239x239 tiles.
	 */
	public static int animFrame;
	/**
	 * 0 for Japanese and 1 otherwise. Many sprite indices are formed as base ± langIndex * step to
	 * pick the matching language variant.
	 */
	public static int langIndex;
	/**
	 * True while the continue curtain runs. It keeps startStage from resetting score and counters
	 * when continueRun calls it, and it blocks menu taps.
	 */
	public static boolean isPaused;
	/**
	 * Set to 23 on every intro frame. All intro timings are offsets from it.
	 */
	public static int introStartFrame;
	/**
	 * Set by closeShop so the rest of that touch is not read as a page swipe. It is cleared on the
	 * first menu frame with no active touch.
	 */
	public static boolean touchConsumed;
	public static boolean debugAllowed = false;

	/**
	 * Twelve horizontal offsets for the label shake. They are applied during the first twelve
	 * frames of each 90-frame cycle.
	 */
	static final float[] SHAKE_OFFSETS = { 2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F };

	// RGB triples
	static final int[][] HIGHLIGHT_COLORS = { { 140, 255, 140 }, { 140, 140, 255 },
			{ 255, 255, 140 }, { 255, 140, 255 }, { 140, 255, 255 } };

	// Source rectangles {x, y, width, height} per sheet and frame, drawn from buttonSprites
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

	// Source rectangles {x, y, width, height} drawn from iconSprites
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

	/**
	 * Static screen state, described in the overview. startStage sets 1, initStage and
	 * returnToTitle set 0, and update() moves 1 to 2 or 3 and 2 to 3.
	 */
	public static int gameState = 0;
	public static boolean tapUnhandled = true;
	/**
	 * Number of times the sparkle layer is drawn per frame. Each pass draws four tiles.
	 */
	public static int sparkleCount = 1;
	/**
	 * Horizontal shake of the continue curtain, read at index curtainFrame - 22. With the curtain
	 * half-width of 41 (atlasRects[7][0] is 82 wide), the pause ends 17 steps after index 0
	 * whether marginX maps to 0 or 44, so indices 0 to 17 are exactly what is read.
	 */
	public static final int[] BOUNCE_STEPS = { -1, -3, -6, -10, -15, -21, -28, -36, -45, 45, 36, 28, 21, 15, 10, 6, 3, 1 };
	/**
	 * {x, y} scale factors for the continue button's squash during the first twelve curtain
	 * frames.
	 */
	public static final float[][] SCALE_PAIRS = { { 1.4F, 1.0F }, { 0.9F, 1.8F }, { 0.8F, 1.65F },
			{ 1.5F, 0.8F }, { 1.45F, 0.85F }, { 0.8F, 1.2F }, { 0.85F, 1.15F }, { 1.1F, 0.9F },
			{ 1.05F, 0.95F }, { 0.9F, 1.05F }, { 0.5F, 0.52F }, { 0.3F, 0.3F } };
	/**
	 * There are twelve rows, the same count as SCALE_PAIRS and the first dimension of bubbles.
	 */
	public static final int[][] PART_LAYOUT = { { 241, 116, 39, -57, -183, 66 },
			{ 121, 105, 39, -68, 158, 66 }, { 105, 84, 48, -20, 227, 27 },
			{ 169, 63, 17, 1, 43, 136 }, { 230, 105, -25, 11, -202, 159 },
			{ 323, 84, -14, -41, -126, -189 }, { 0, 137, 10, -57, 10, -355 },
			{ 295, 105, -52, -36, -261, -134 }, { 200, 126, -10, 48, -105, 308 },
			{ 134, 126, 42, 6, 242, 198 }, { 65, 158, 73, -45, 387, -193 },
			{ -92, 158, -62, -14, -409, -3 } };
	/**
	 * Camera shake per intro frame from introStartFrame on. Each entry is halved with integer
	 * division, so {63, -43} moves the view by 31 and -21. Past the last row the {0, 0} entry is
	 * held.
	 */
	public static final int[][] PART_OFFSETS = { { 63, -43 }, { 14, 12 }, { -7, -5 }, { 5, -14 },
			{ -2, -3 }, { -1, -1 }, { -1, 4 }, { -16, -3 }, { -15, -7 }, { 0, 0 } };
	/**
	 * Seven confetti particles of five values each: [0] alpha percent, [1] x, [2] y, [3] size
	 * percent and [4] flip code 0 to 3. With seven rows, [0] is 14 + 14 * i (14 to 98) and [3] is
	 * 300 - 35 * i (300 to 90).
	 */
	public static float[][] particleParams = new float[7][5];
	/**
	 * Overall confetti alpha. A value of 0 skips both the confetti setup in startStage and its
	 * drawing.
	 */
	public static int confettiAlpha = 255;
	/**
	 * Vertical scale of the result character. pulseIndex advances one entry per frame from 0 to
	 * the last entry, 14, and then stays there.
	 */
	public static final float[] PULSE_SCALES = { 1.0F, 0.954F, 0.924F, 0.894F, 0.865F, 0.882F,
			0.912F, 0.943F, 0.974F, 1.004F, 1.035F, 1.035F, 1.021F, 1.007F, 1.0F };
	/**
	 * Colour of a full-view rectangle drawn after everything else. With alpha 0, which
	 * returnToTitle sets, the rectangle does not show.
	 */
	public static int backgroundR = 0;
	public static int backgroundG = 0;
	public static int backgroundB = 0;
	public static int backgroundA = 0;
	/**
	 * Five score thresholds per page. A marker lights when a score meets its threshold, and each
	 * threshold reached on the result screen plays a hit sound.
	 */
	public static int[][] markerScores = new int[3][5];
	/**
	 * Row 0 is marker alpha and row 1 is marker scale, indexed by markerSteps[i][0] from 0 to 17.
	 * Row 1 overshoots to 7.0 at step 1 and settles to 1.0 by step 17.
	 */
	public static final float[][] EASE_CURVES = {
			{ 0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
					1.0F, 1.0F, 1.0F },
			{ 0.0F, 7.0F, 4.0F, 2.0F, 0.8F, 1.0F, 1.15F, 1.3F, 1.27F, 1.24F, 1.21F, 1.18F, 1.15F, 1.12F,
					1.09F, 1.06F, 1.03F, 1.0F } };
	/**
	 * Number of sound ids from 1000 up whose volumes are captured when a run ends. It must not
	 * exceed the 10 slots of savedVolumes.
	 */
	public static int savedVolumeCount = 0;

	// Colour channels of the background and of the sparkle layer, one entry per stage page
	// (index = page).
	public static int[] pageRed = { 255, 255, 0 };
	public static int[] pageGreen = { 255, 0, 0 };
	/**
	 * pageBlue holds the same values as pageGreen but is a separate array, so changing one in
	 * place leaves the other alone. The same holds for sparkleGreen and sparkleRed.
	 */
	public static int[] pageBlue = { 255, 0, 0 };
	public static int[] pageAlpha = { 255, 255, 38 };
	public static int[] sparkleRed = { 0, 0, 255 };
	public static int[] sparkleGreen = { 0, 0, 255 };
	public static int[] sparkleBlue = { 255, 0, 255 };
	public static int[] sparkleAlpha = { 255, 255, 255 };

	/**
	 * Stage-0 best score that sets defaultMode to 20, which announces and unlocks page 1. A value
	 * of 0 or less disables this path.
	 */
	public int hellUnlockScore;
	/**
	 * Stage-0 best score that sets defaultMode to 10, which offers the share dialog for page 1.
	 * After five normal plays the offer also appears outside hardMode.
	 */
	public int hellOfferScore;
	/**
	 * Shop slide direction: -1 while moving to the next item, 1 while moving to the previous one,
	 * and 0 at rest. Buying and swiping wait for 0.
	 */
	public int slideDirection;
	/**
	 * Horizontal distance between shop items: 300 in the large layout and 220 otherwise. At rest
	 * itemScrollX equals -currentItemIndex * itemSpacing.
	 */
	public int itemSpacing;
	/**
	 * This and the next three fields are extra offsets for the inset layout. initStage sets them
	 * to 35, 62, 84 and 70, or to 0 for every other layout.
	 */
	public int shadowX;
	public int itemOffsetY;
	public int itemPanelOffset;
	public int pieceHeight;
	/**
	 * Shop text brightness and alpha, from 0 to 1. It is set to 0 when an item slide starts and
	 * climbs by 0.1 per frame once the slide stops.
	 */
	public float textFade;
	/**
	 * Whether the current shop item can no longer be bought. updateSelectionState recomputes it on
	 * every drawn shop frame, and buying is blocked while it is set.
	 */
	public boolean soldOut;
	/**
	 * Item id of the last purchase started. selectItem uses it to scroll back to the bought item,
	 * or to the next heart item.
	 */
	public int purchasingItem;
	/**
	 * Origin of the drifting checkerboard behind the shop. It moves one pixel left and one pixel
	 * down per frame.
	 */
	float checkerX;
	float checkerY;
	/**
	 * The item-data value for the first key, or -1 while the item data is missing. Together with
	 * an empty price this keeps the shop in its loading phase.
	 */
	public int frameIndex;
	public boolean shopButtonBlinks;
	public int purchaseStep;
	/**
	 * Total started runs, capped at 2000000000. It drives the announcement prompt and the tweet
	 * prompt on every 20th play.
	 */
	public int playCount;
	public int normalPlays;
	public int hellPlays;
	public int sHellPlays;
	public int sHellUnlockScore;
	public int sHellOfferScore;
	public int sHellTotalScore;
	public float touchX;
	public float touchY;
	public float prevTouchX;
	public float prevTouchY;
	public float downX;
	public float downY;
	/**
	 * True from onTouchDown until onTouchUp. update() releases all touch flags on the first frame
	 * after it goes false.
	 */
	public boolean fingerDown;
	/**
	 * Stays true until the first update() after release, so a touch that begins and ends between
	 * two frames is still seen once.
	 */
	public boolean touchActive;
	public boolean isSelected;
	public boolean isPressed;
	public boolean isDone;
	/**
	 * Shop-opened notice state: 1 means it should be shown, -1 means it was shown and saved, and 0
	 * is set by closeShop.
	 */
	public int shopNotice;
	public int phase;
	/**
	 * Save trigger. When it is 1 on the menu in phase 1 with no dialog open, update() sets 3; a
	 * value of 3 is saved once and then becomes -1.
	 */
	public int hitCount;
	public int currentItemIndex;
	public int previousItem;
	/**
	 * Shop item ids in display order. It must hold at least purchase.itemCount entries, because
	 * buildChoices writes -1 to each one before filling it.
	 */
	public int[] choices;
	public int choiceCount;
	/**
	 * Horizontal scroll of the shop item row. It moves by itemSlideSpeed per frame during phase 4
	 * and snaps to -currentItemIndex * itemSpacing.
	 */
	public int itemScrollX;
	public int itemSlideSpeed;
	/**
	 * Frames left in a page slide, counted down at the end of update(). Menu taps and the snap of
	 * scrollOffset wait until it reaches 0.
	 */
	int pageSlideFrames;
	/**
	 * Unlock code for page 1: 0 none, 10 offer due, 11 offer shown, 20 score reached, 100 and then
	 * 101 an announcement due, and -1 unlocked. Only values below 100 and other than -1 are
	 * re-evaluated each menu frame.
	 */
	public int defaultMode;
	/**
	 * Unlock code for page 2. It uses the same values as defaultMode, adds 30 for the total-score
	 * unlock, 50 for a rank-card offer due and 51 for that offer shown, and is saved in the
	 * "timer" record.
	 */
	public int hellFlag;
	/**
	 * Page-1 unlock display state: 1 means newly unlocked and starts an automatic slide, 2 makes
	 * the page's label blink, and startStage turns 2 into -1.
	 */
	public int hellUnlocked;
	public int sHellUnlocked;
	/**
	 * 1 once the share gift has been granted. It is loaded from the "gift" value and makes item 0
	 * count as owned in buildChoices and updateUnlocks.
	 */
	public int unlockGift;
	/**
	 * Play count at which the announcement prompt appears. initStage treats 0 as unset and sets
	 * 50.
	 */
	public int announcePlayCount;
	public boolean rankResultPending;
	public int blinkFrame;
	/**
	 * Frames spent in gameState 1. At run end it is divided by the frame rate to give the best
	 * time in whole seconds, so 1830 frames at 60 give 30.
	 */
	public int elapsedFrames;
	public int normalBestTime;
	public int hellBestTime;
	public int sHellBestTime;
	public int cooldownA;
	public int bulletCount;
	public boolean isNewRecord;
	/**
	 * When nonzero, this is replaced by bestScore1 at the end of every run. A value of 0 stays 0.
	 */
	public int progressValue;
	/**
	 * Slide-in offset of the side buttons. It is set to 100 on entering results and halved each
	 * frame, reaching 0 after 17 halvings because 100 / 2^17 is below 0.001.
	 */
	public float buttonSlide;
	/**
	 * Highest page that can be selected, 0 to 2. updateUnlocks rebuilds it from purchase.owned and
	 * from the trial counters.
	 */
	public int unlockedMode;
	/**
	 * Pixels added to scrollOffset per frame during a page slide. Swipes and arrow taps are
	 * ignored until it is back to 0.
	 */
	public float scrollVelocity;
	/**
	 * Percentage applied by setVolume to the captured volumes. It moves toward 22 while
	 * lowerVolume is set and toward 100 otherwise.
	 */
	int volumePercent;
	boolean lowerVolume;
	public int blinkHold;
	/**
	 * Continues left on the current result screen. startStage sets it to bombCount, plus one with
	 * bonusLife, and each continue tap spends one.
	 */
	public int extraChances;
	/**
	 * Continue hearts owned, from 0 to 5. updateUnlocks counts them from purchase.owned items 3 to
	 * 15 and caps them at 5.
	 */
	public int bombCount;
	/**
	 * Frames since the continue tap. It is incremented while paused and held at 0 otherwise, and
	 * the curtain starts moving at 22.
	 */
	public int curtainFrame;
	/**
	 * Left x of the continue curtain. initStage parks it at 568, and the pause puts it back at 480
	 * + 2 * indexA.
	 */
	public int curtainX;
	public boolean bonusLife;
	/**
	 * Menu fade-in timer from 15 to 0. The black overlay alpha is fadeTimer / 15 * 255.
	 */
	public float fadeTimer;
	public int alertShown;
	public int pulseIndex;
	/**
	 * Rows of {sheet, frame for langIndex 0, frame for langIndex 1, x offset, y offset} for shop
	 * item pictures. They are drawn from iconSprites through panelRects.
	 */
	public int[][] shopParts;
	/**
	 * One row per purchase item: [0] is the part count (1 or 4), and [1] to [4] are shopParts row
	 * indices.
	 */
	public int[][] shopItems;
	/**
	 * Per-item name, level and active flag. initStage copies them into purchase.itemKeys,
	 * productValues and available.
	 */
	public SlotEntry[] items;
	/**
	 * Frame counter local to page slides and shop slides. It drives the arrow bob (frame % 24) and
	 * the 90-frame label shake.
	 */
	int frame;
	/**
	 * Rerolled with dialogHost.random(3) on initStage, returnToTitle and each entry to results. A
	 * nonzero value picks right-label frame pendingCode + 39.
	 */
	int pendingCode;
	/**
	 * Row of HIGHLIGHT_COLORS used to tint the right label. It is rerolled at the same moments as
	 * pendingCode.
	 */
	int highlightIndex;
	/**
	 * Makes the next advanceStage or retreatStage one third as fast over three times as many
	 * frames. It is cleared by that call.
	 */
	boolean autoAdvance;
	private boolean cheatFlag = false;
	private boolean hardMode = false;
	/**
	 * Set to request purchase.restore() at the start of the next update().
	 */
	public boolean purchaseQueryPending = false;
	/**
	 * When set, the menu skips its dialog and unlock logic and swipes, and taps reach only the
	 * single start button and the character.
	 */
	public boolean disabled = false;
	int bannerState = 0;
	/**
	 * When false, the start and back buttons, the continue button and the stage buttons ignore
	 * taps or are hidden.
	 */
	public boolean inputEnabled = true;
	/**
	 * Counts starts and continues, and is reset to 0 by taps on the right button. Positive
	 * multiples of 3 shake the right label, and multiples above 3 also tint it.
	 */
	int tapCounter = 0;
	public String[] modeNames = new String[3];
	boolean firstFrameFlag = true;
	/**
	 * Eleven sheets, one per atlasRects sheet, loaded in initStage from the "g" files.
	 */
	public Sprite[] buttonSprites = new Sprite[11];
	/**
	 * One sheet matching panelRects. The shop loads it and reloadSprites releases it.
	 */
	Sprite[] iconSprites = new Sprite[1];
	/**
	 * Number of ad slots, one per page. Slot shownAdSlot is placed on screen and the others 200 px
	 * lower.
	 */
	int adSlotCount = 3;
	float adOffsetX = 0.0F;
	float adOffsetY = 0.0F;
	/**
	 * Ad slot shown at the bottom. It switches to selectedStage partway through a page slide.
	 */
	int shownAdSlot = 0;
	/**
	 * -1 after advanceStage and 1 after retreatStage. update() uses it to animate the ad slots and
	 * then clears it to 0.
	 */
	int adSlideDirection = 0;
	/**
	 * Current shop texts: [0] name, [1] price, [2] description lines joined by newlines.
	 */
	String[] itemTexts = new String[3];
	/**
	 * Per-item name, price and description used instead of the purchase data in hardMode, and for
	 * the auEdition buy dialog.
	 */
	public String[][] auLabels = new String[10][3];
	/**
	 * Handle from dialogHost.showProgress, or -1 for none. It is hidden and reset when the shop
	 * data arrives or the shop closes.
	 */
	public int progressHandle = -1;
	/**
	 * Restricts which modes are offered: 2 and 3 drop page-1 items and unlocks, 1 and 3 drop
	 * page-2 ones, and 4 or more suppresses the shop notice.
	 */
	public int modeFilter = 0;
	/**
	 * Stage-0 best score that unlocks the shop and allows defaultMode 10 at first launch.
	 */
	public int unlockScore = 0;
	public int dialogQueue = 0;
	public int maxCombo = 0;
	/**
	 * One rewarded ad or more-apps open per touch. It is cleared when one is shown and set again
	 * on release.
	 */
	public boolean adAvailable = false;
	/**
	 * Number of touch events since the press, starting at 1. Any value of 1 or more clears
	 * tapUnhandled at the end of the frame.
	 */
	public int moveCount = 0;
	/**
	 * Consecutive frames with a finger down, used to tell taps from swipes.
	 */
	public int touchFrames = 0;
	/**
	 * Set by a start tap and consumed at the start of the next update(). This keeps startStage
	 * from running while the same frame draws.
	 */
	boolean startPending = false;
	/**
	 * Makes the next update() call showResults(1) once.
	 */
	boolean pendingRestart = false;
	/**
	 * Entries to the result screen. updateButtons needs at least 3 unless debug flags are on.
	 */
	public int resultCount = 0;
	/**
	 * Page-1 trial state: a positive value is plays left, -1 means the trial just ended and is
	 * about to be announced, and -2 means announced or owned outright.
	 */
	public int ammoCount = 0;
	/**
	 * Page-2 trial state, with the same codes as ammoCount.
	 */
	public int healthValue = 0;
	/**
	 * Set to -2 whenever hearts are owned. continueRun decrements it, and a count that reaches 0
	 * becomes -1.
	 */
	public int retryCount = 0;
	public int runScore = 0;
	public int bestScore1 = 0;
	public int bestScore2 = 0;
	public int bestScore3 = 0;
	/**
	 * Score sums per page across all runs, each capped at 2140000000. The sum of the first two is
	 * checked against sHellTotalScore.
	 */
	public int normalTotal = 0;
	public int hellTotal = 0;
	public int sHellTotal = 0;
	/**
	 * Per-page flag that a run set a new best. It makes the ranking button pulse until that button
	 * is tapped.
	 */
	public boolean[] rankingPulse = new boolean[3];
	/**
	 * True while all three best scores are 0. It hides the reward arrow and the more-apps offer.
	 */
	public boolean noScoreYet = true;
	boolean adReadyFlag = true;
	public int pulseTimer = 0;
	/**
	 * Tweet-prompt state. 0, 2 and 3 allow the prompt every 20 plays, 1 is set by the rank-card
	 * dialog, a grant runs at 10, -2 records a granted heart, and -1 stops the prompt.
	 */
	public int tweetState = 0;
	public int[] rankCards = new int[3];
	/**
	 * 1 asks for one rank check on the next free menu frame.
	 */
	public int rankCheckPending = 0;
	/**
	 * Passed to cardManager.setHighlight each frame. When false, drawShareMessage returns at once.
	 */
	public boolean rankHighlight = true;
	/**
	 * Incremented on each initStage and saved as the last value of the "timer" record.
	 */
	public int launchCount = 0;
	/**
	 * Frames during which menu taps are ignored. returnToTitle sets 5 when an ad is due.
	 */
	public int cooldownTimer = 0;
	public boolean isEnabledAll = true;
	/**
	 * Cleared by a page change or an ad so a held finger does not swipe twice. It is set again on
	 * release.
	 */
	boolean swipeReady = true;
	/**
	 * Three intro layers of {alpha, x, y, size}. Layer 0 is the burst sprite and layers 1 and 2
	 * are the rings.
	 */
	public float[][] introLayers = new float[3][4];
	/**
	 * Twelve intro bubbles of {alpha, x, y, target x, target y, size, sprite offset, velocity x,
	 * velocity y}.
	 */
	public float[][] bubbles = new float[12][9];
	/**
	 * Camera shake for the current frame. It is applied with canvasRenderer.translate during the
	 * intro and around the view borders.
	 */
	public float cameraX = 0.0F;
	public float cameraY = 0.0F;
	/**
	 * Rotates 0 to 4 so consecutive hit sounds use ids 1300 to 1304. missSoundIndex does the same
	 * for 1305 to 1309, each id loaded with the same file.
	 */
	public int hitSoundIndex = 0;
	public int missSoundIndex = 0;
	/**
	 * [i][0] is the animation step of result marker i, from 0 to 17. It is reset by startStage.
	 */
	public float[][] markerSteps = new float[5][3];
	int[] savedVolumes = new int[10];
	/**
	 * 0 while the share button row is shown by drawFrame(float), -1 otherwise.
	 */
	int shareOverlay = -1;
	/**
	 * Tap x seen on the previous drawFrame(float) call. A change from 0 to nonzero marks a new
	 * tap.
	 */
	float lastTapX = -1.0F;
	/**
	 * Pushes the share button row down by 10 px per unit. The share dialogs set it to 5.
	 */
	int layoutOffset = 0;
	/**
	 * Share buttons hit in drawFrame(float). update() acts on them shortly after release and
	 * clears them.
	 */
	boolean[] clickedButtons = new boolean[3];
	boolean isSharing = false;
	/**
	 * Share reward state: 1 waits for a tweet result, 2 means the share page was opened, 3 means
	 * the reward is ready, and -1 means it was granted. It is kept by saveMainHero rather than the
	 * "timer" record.
	 */
	int shareReward = 0;
	String notificationTitle;
	public boolean notificationShown = false;
	boolean notificationPending = false;
	// Saved in the "timer" record by saveGame and read back by loadStats.
	public int itemA;
	public int columnCount2;
	public int cellSize;
	public int boardOffset;
	public int coins;
	public int shareRewardClaimed;
	public int comboTimer;
	public int armorValue;
	public int continueCount;
	// Save lock: saveGame waits while it is set.
	public boolean isBusy;
	/**
	 * When set, saveSlot only closes its handles and skips the transfer.
	 */
	boolean isClosing;
	public boolean isFinished = false;
	public boolean hideButtons;
	GameConfig config;
	GameUtil engine;
	Graphics canvasRenderer;
	SoundPlayer soundPlayer;
	CardManager cardManager;
	DataStore dialogHost;
	public Purchase purchase;
	AdManager adManager;
	EffectPlayer effectPlayer;
	String dialogTitle;
	String dialogMessage;
	String dialogButton1;
	String badLabel;
	int noticeStep;
	boolean needsReload;

	/**
	 * Every collaborator is read from config once here, so replacing a field of config later does
	 * not reach this instance.
	 */
	public GameScreen(GameConfig config, Purchase purchase) {
		this.notificationTitle = GameConfig.isJapanese ? GameUtil.text("\u304a\u77e5\u3089\u305b\u6a5f\u80fd")
				: GameConfig.isKorean ? GameUtil.text("\uc54c\ub9bc \uae30\ub2a5")
						: GameUtil.text("Notification");
		this.config = config;
		this.engine = this.config.gameUtil;
		this.canvasRenderer = this.config.graphics;
		this.soundPlayer = this.config.soundPlayer;
		this.cardManager = this.config.cardManager;
		this.dialogHost = this.config.dataStore;
		this.purchase = purchase;
		this.adManager = this.config.adManager;
		this.effectPlayer = this.config.effectPlayer;
		// hardMode and cheatFlag are read only here, so later changes to config.settings are not
		// seen by this instance.
		this.hardMode = this.config.settings.bgmEnabled;
		this.cheatFlag = this.config.settings.seEnabled;
	}

	/**
	 * Opens a fixed page through dialogHost. The second share button calls it and then sets
	 * shareReward to 2.
	 */
	public void openFacebookPage() {
		this.dialogHost.openUrl("http://ja-jp.facebook.com/");
	}

	public void openUrl(String url) {
		this.dialogHost.openUrl(url);
	}

	/**
	 * Passes engine.sheetRect components 0 to 3 as the source rectangle arguments, in the same
	 * order drawFrame passes x, y, width and height.
	 */
	public void drawSprite(int sheet, int frame, float x,
			float y, float width, float height) {
		this.canvasRenderer.drawImage(this.engine.sheets[sheet], x,
				y, width, height,
				this.engine.sheetRect(sheet, frame, 0),
				this.engine.sheetRect(sheet, frame, 1),
				this.engine.sheetRect(sheet, frame, 2),
				this.engine.sheetRect(sheet, frame, 3));
	}

	// sheetType 0: buttonSprites/atlasRects, 1: iconSprites/panelRects, 2: engine's extra sheet
	public void drawFrame(int sheetType, int sheet, int frame,
			float x, float y, float width,
			float height) {
		// The three checks are separate ifs, so a sheetType other than 0, 1 or 2 draws nothing.
		if (sheetType == 0) {
			this.canvasRenderer.drawImage(this.buttonSprites[sheet], x, y,
					width, height, atlasRects[sheet][frame][0],
					atlasRects[sheet][frame][1], atlasRects[sheet][frame][2],
					atlasRects[sheet][frame][3]);
		}
		if (sheetType == 1) {
			this.canvasRenderer
					.drawImage(this.iconSprites[sheet], x, y, width,
							height, panelRects[sheet][frame][0],
							panelRects[sheet][frame][1],
							panelRects[sheet][frame][2],
							panelRects[sheet][frame][3]);
		}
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
		// The shift is a quarter of the source size times scale, which is half the drawn size, so
		// the region is centred. A 120-wide rect at scale 1 draws 60 wide starting 30 left of x.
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
		// digitCount is the length of the decimal text, and the loop draws from the last digit to
		// the first, dividing value by 10 each time.
		int digitCount = (value + "").length();
		int digit = 0;
		int offset = 0;
		while (digit < digitCount) {
			if (align.equals("0")) {
				// Example with value 305, align "0" and spacing 10: 5 is drawn at x + 20, 0 at x +
				// 10 and 3 at x, and the method returns x + 30. With align "1" the same digits
				// land at x - 10, x - 20 and x - 30.
				offset = (int) ((digitCount - digit - 1) * spacing);
			}
			if (align.equals("1")) {
				offset = (int) ((digitCount - digit - 1) * spacing - digitCount * spacing);
			}
			if (align.equals("2")) {
				offset = (int) ((digitCount - digit - 1) * spacing - digitCount * spacing / 2.0F);
			}
			if (sheetType == 0) {
				// Digit d is frame baseFrame + d, so a sheet needs ten consecutive digit frames
				// from baseFrame. Every digit is sized from baseFrame's rectangle.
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
			value /= 10;
			digit++;
		}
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
		// Align "0" returns the right edge and align "1" the left edge, which is the last offset.
		// Align "2" returns the total width digitCount * digitWidth instead of a position.
		if (align.equals("0")) {
			return digitCount * spacing + x;
		} else if (align.equals("1")) {
			return offset + x;
		}
		return digitCount * digitWidth;
	}

    public float drawTextCentered(int sheetType, int sheet, int baseFrame, int value, float x, float y,
            String align) {
        // Entry [2] of the layout row is halved with integer division before being passed, so 25
        // gives 12. sheetType 1 reads panelRects and any other value reads atlasRects.
        return sheetType == 1
                ? drawNumber(sheetType, sheet, baseFrame, value, x, y, align, panelRects[sheet][baseFrame][2] / 2)
                : drawNumber(sheetType, sheet, baseFrame, value, x, y, align, atlasRects[sheet][baseFrame][2] / 2);
    }

    /**
     * Draws the number twice on sheet 6: first the frames from 0 in white with blend mode 1, then
     * the frames from 12 tinted with the given colour, one pixel right and down. The return value
     * comes from the second pass.
     */
    float drawTextShadowed(int value, float x, float y, String align, int red, int green, int blue, int alpha,
            float spacing) {
        canvasRenderer.setColor(255.0F, 255.0F, 255.0F, alpha);
        canvasRenderer.setBlendMode(1);
        drawNumber(0, 6, 0, value, x, y, align, spacing);
        canvasRenderer.setBlendMode(0);

        canvasRenderer.setColor(red, green, blue, alpha);
        return drawNumber(0, 6, 12, value, x + 1.0f, y + 1.0f, align, spacing);
    }

    public float drawTextWithDefaultScale(int value, float x, float y, int red, int green, int blue, int alpha,
            String align) {
        // The spacing is half the width of atlasRects[6][0]: 42 / 2 = 21.
        return drawTextShadowed(value, x, y, align, red, green, blue, alpha, atlasRects[6][0][2] / 2);
    }

    /**
     * The text is rendered once into a cached image at fontSize and drawn scaled. The return value
     * is the far edge: the right edge for "0" and "2" and the left edge for "1". Null text still
     * sets fontSize and returns x unchanged.
     */
    float drawAlignedLabel(String text, float x, float y, String alignMode, String alignDirection, int fontSize, float scale) {
        canvasRenderer.fontSize = fontSize;
        if (text != null) {
            float textWidth = canvasRenderer.textWidth(text, alignMode)
                    * scale;
            int spriteId = canvasRenderer.textImageIndex(text,
                    alignMode);
            float startX = x;
            // For "2" the draw starts half a width left of x, and for "1" a full width left of x.
            if (alignDirection.equals("2")) {
                startX -= textWidth / 2;
            }
            float drawX = startX;
            if (alignDirection.equals("1")) {
                drawX -= textWidth;
            }
            canvasRenderer.drawImage(canvasRenderer.textImages[spriteId], drawX, y,
                    canvasRenderer.textImages[spriteId].getWidth() * scale,
                    canvasRenderer.textImages[spriteId].getHeight() * scale, 0.0F, 0.0F,
                    canvasRenderer.textImages[spriteId].getWidth(),
                    canvasRenderer.textImages[spriteId].getHeight());
            if (alignDirection.equals("0")) {
                x += textWidth;
            } else if (alignDirection.equals("2")) {
                x += textWidth / 2;
            } else if (alignDirection.equals("1")) {
                x -= textWidth;
            }
        }
        return x;
    }

    /**
     * Draws three copies in the second colour, shifted one pixel right, down and diagonally, then
     * the text in the first colour at (x, y), and leaves the colour white.
     */
    public void drawBorderedBox(String text, float x, float y, float r, float g,
            float b, float a, float r2, float g2, float b2, float a2) {
        canvasRenderer.setColor(r2, g2, b2, a2);
        canvasRenderer.drawString(text, 1.0f + x,
                0.0f + y);
        canvasRenderer.drawString(text, 0.0f + x,
                1.0f + y);
        canvasRenderer.drawString(text, 1.0f + x,
                1.0f + y);

        canvasRenderer.setColor(r, g, b, a);
        canvasRenderer.drawString(text, x, y);
        canvasRenderer.setColor(255.0f, 255.0f, 255.0f, 255.0f);
    }

    /**
     * Called from update() every frame after setHighlight. It positions each stage button in
     * cardManager and chooses the share message.
     */
    public void drawShareMessage() {

        if (!rankHighlight) {
            return;
        }

        // Scroll offset of the stage strip. With viewWidth 480, selectedStage 1 and buttonSlide
        // 30 it is 450. When gameState is 0, scrollOffset is used instead.
        float stripOffset =
                gameState == 0 ? scrollOffset
                        : selectedStage * GameConfig.viewWidth - buttonSlide;

        // every stage button is parked off screen first, then the visible ones are placed
        for (int stage = 0; stage < config.settings.stageCount; stage++) {
            cardManager.setButtonPosition(stage, GameConfig.centerX * 2.0F, GameConfig.centerY * 2.0F, 0.0F);

            // Stages 0 to 2 appear only once their best score is nonzero; higher stages skip that
            // check. With gameState 3 only the selected stage shows, and none show while input
            // is disabled.
            if ((stage != 0 || bestScore1 != 0) && (stage != 1 || bestScore2 != 0) && (stage != 2 || bestScore3 != 0)
                    && (gameState != 3 || selectedStage == stage) && inputEnabled) {
                int offsetX = -110;//x
                int offsetY = 59;//y

                if (config.altLayout) {
                    offsetX = -122;
                    offsetY = 266;
                }

                // Stages sit one viewWidth apart and shift left by stripOffset. With viewWidth 480 and
                // stripOffset 480, stage 1 lands where stage 0 sits at stripOffset 0.
                cardManager.setButtonPosition(stage, offsetX + GameConfig.centerX - stripOffset + stage * GameConfig.viewWidth,
                        offsetY + GameConfig.marginY, 0.0F);
            }
        }

        // The message is set only while page 1 or 2 is selected, a rank card exists for index 1
        // and hellFlag is 51. Otherwise it is cleared.
        if (!((selectedStage == 1 || selectedStage == 2) && cardManager.rankCards[1] >= 0 && hellFlag == 51)) {
            cardManager.setMessage(null);
            return;
        }

        // giftCampaign chooses between two wordings. The English text is the same in both.
        if (config.giftCampaign) {
            if (GameConfig.isKorean) {
                cardManager.setMessage(GameUtil.text("《Twitter》에서 트윗하면、지금은 《Sジゴク》선물！"));
            } else if (GameConfig.isJapanese) {
                cardManager.setMessage(GameUtil.text("《Twitter》からつぶやくと、今なら《Sジゴク》プレゼント！"));
            } else {
                cardManager.setMessage(GameUtil.text("Let's get <S.HELL> by Twitter!!"));
            }
        } else {
            if (GameConfig.isKorean) {
                cardManager.setMessage(GameUtil.text("《Twitter》에서 트윗하면、지금은 《Sジゴク》GET！"));
            } else if (GameConfig.isJapanese) {
                cardManager.setMessage(GameUtil.text("《Twitter》でつぶやいて《Sジゴク》GET！"));
            } else {
                cardManager.setMessage(GameUtil.text("Let's get <S.HELL> by Twitter!!"));
            }
        }

    }

    /**
     * Puts every page-1 code into its unlocked state: defaultMode -1 stops the score checks,
     * ammoCount -2 marks the trial as done, and unlockedMode becomes 1.
     */
    public void unlockHellMode() {
        unlockedMode = 1;
        hellUnlocked = 1;
        defaultMode = -1;
        ammoCount = -2;
        cooldownA = -1;

        // Records item 0 as bought under the same pair of keys saveStage writes. This is skipped
        // when skipPurchaseSave is set.
        if (!config.settings.skipPurchaseSave) {
            purchase.owned[0] = true;
            dialogHost.put(("tmp" + purchase.itemKeys[0]), purchase.productValues[0]);
            dialogHost.put(("tmp" + purchase.itemKeys[0] + "tmp"), 2);
        }

        saveGame();
        // Id 1107 is loaded in initStage. It is played again by unlockSHellMode and selectItem.
        soundPlayer.play(1107);
        String title = !GameConfig.isJapanese ? GameUtil.text("[HELL MODE]")
                : GameUtil.text("【ジゴクモード】");
        String message = !GameConfig.isJapanese ? GameUtil.text("available now!!")
                : GameUtil.text("出現しました！");
        dialogHost.showMessage(title, message);
    }

    /**
     * Same as unlockHellMode for page 2: hellFlag -1, healthValue -2, item 1 marked as owned, then
     * save, sound and message.
     */
    public void unlockSHellMode() {
        DebugLog.log("getSHell");

        unlockedMode = 2;
        sHellUnlocked = 1;
        hellFlag = -1;
        healthValue = -2;
        bulletCount = -1;

        if (!config.settings.skipPurchaseSave) {
            purchase.owned[1] = true;
            dialogHost.put(("tmp" + purchase.itemKeys[1]), purchase.productValues[1]);
            dialogHost.put(("tmp" + purchase.itemKeys[1] + "tmp"), 2);
        }

        saveGame();
        soundPlayer.play(1107);
        String title = !GameConfig.isJapanese ? GameUtil.text("[S.HELL MODE]")
                : GameUtil.text("【S.ジゴクモード】");
        String message = !GameConfig.isJapanese ? GameUtil.text("available now!!")
                : GameUtil.text("出現しました！");
        dialogHost.showMessage(title, message);
    }

    void setVolume(int volume, int soundId) {
        // volumePercent is a percentage, so volume 200 with volumePercent 50 sets level 100.0.
        float pct = volumePercent / 100.0F;
        soundPlayer.setLevel(volume * pct, soundId);
    }

    /**
     * Plays the menu sound and fills a dialog with six entries in order: about text, spacer,
     * privacy policy, spacer, the notification toggle showing its current state, and the version
     * line.
     */
    void buildMenu() {
        soundPlayer.play(engine.menuSound);
        dialogHost.showDialog(null, null);
        String label = GameUtil.text(GameConfig.isJapanese ? config.settings.aboutTextJa
                : config.settings.aboutTextEn);
        dialogHost.addMenuItem(new PlaceholderMenuAction(this, label));
        dialogHost.addMenuItem(new EmptyMenuAction(this, " "));
        dialogHost.addMenuItem(new PrivacyPolicyAction(this, GameUtil.text(!GameConfig.isJapanese ? "[ Privacy Policy ]"
                : "【プライバシーポリシー】")));
        dialogHost.addMenuItem(new EmptyMenuAction(this, " "));
        // The label shows the current state from effectPlayer.isEnabled() when the menu is built.
        // It is not refreshed while the menu is open.
        dialogHost.addMenuItem(new NotifyConfirmAction(this, GameUtil.concat(" ", notificationTitle, effectPlayer.isEnabled() ? "：【ＯＮ】" : "：【ＯＦＦ】")));
        label = GameUtil.concat(new Object[]
                {"                              app version: ", config.appVersion,
                        "  "
                });
        if (GameConfig.isJapanese) {
            label = GameUtil.concat(new Object[]
                    {"                        アプリバージョン: ", config.appVersion,
                            "  "
                    });
        }

        dialogHost.addMenuItem(new SpareMenuAction(this, label));
    }

    /**
     * loadGame calls it with 0 for a corrupt record. selectedStage is static, so this also moves
     * the page shared with other instances.
     */
    void resetStats(int n) {
        bestScore1 = n;
        bestScore2 = n;
        bestScore3 = n;

        progressValue = n;
        unlockedMode = n;

        selectedStage = n;
        phase = n;
        comboTimer = n;
        itemA = n;
        normalPlays = n;
        hellPlays = n;
        sHellPlays = n;
        hellUnlocked = n;
        sHellUnlocked = n;

        ammoCount = n;
        cooldownA = n;
        healthValue = n;
        bulletCount = n;
        defaultMode = n;
        armorValue = n;
        announcePlayCount = n;
        columnCount2 = n;
        cellSize = n;
        boardOffset = n;
        coins = n;
        shareRewardClaimed = n;

        normalTotal = n;
        hellTotal = n;
        sHellTotal = n;
    }

    /**
     * Persists progress. It waits up to 2000 ms for the isBusy lock and returns without saving if
     * the lock stays set. If the stored record has a higher best score, it loads that record
     * instead of overwriting it. Otherwise it writes 35 ints in loadStats' order and keeps side
     * copies of the three best scores. onPhaseChange receives codes for these cases.
     */
    public void saveGame() {
        long waitStart = System.currentTimeMillis();
        while (isBusy) {
            if (System.currentTimeMillis() - waitStart > 2000) {
                return;
            }
        }

        isBusy = true;
        DebugLog.log(bestScore1, bestScore2, bestScore3);
        DataRecord record = dialogHost.openReader("timer");
        int stored;
        int stored2;
        int stored3;
        boolean b;
        DataWriter writer;
        if (record != null) {
            // A missing value reads as null and becomes 0.
            Number value = dialogHost.readNumber(record);
            stored = value == null ? 0 : value.intValue();
            value = dialogHost.readNumber(record);
            stored2 = value == null ? 0 : value.intValue();
            value = dialogHost.readNumber(record);
            stored3 = value == null ? 0 : value.intValue();
            b = record.isCorrupt;
            dialogHost.closeReader(record);
            DebugLog.log(stored, stored2, stored3);
            // the stored record has higher scores: reload it and keep the higher of both values
            if ((bestScore1 < stored || bestScore2 < stored2 || bestScore3 < stored3) && !b) {
                onPhaseChange(1);
                int savedCoinCount = unlockedMode;
                int savedScore1 = bestScore1;
                int savedScore2 = bestScore2;
                int savedScore3 = bestScore3;
                DataRecord reloaded = dialogHost.openReader("timer");
                loadStats(reloaded);
                dialogHost.closeReader(reloaded);
                // unlockedMode and each best score keep the higher of the values held before the
                // reload and the reloaded ones. Every other field takes the stored value.
                if (savedCoinCount > unlockedMode) {
                    unlockedMode = savedCoinCount;
                }
                if (savedScore1 > bestScore1) {
                    bestScore1 = savedScore1;
                }
                if (savedScore2 > bestScore2) {
                    bestScore2 = savedScore2;
                }
                if (savedScore3 > bestScore3) {
                    bestScore3 = savedScore3;
                }
                isBusy = false;
                return;
            }
            // A corrupt record is overwritten by the write below after onPhaseChange(3).
            if (b) {
                onPhaseChange(3);
            }
        } else if (dialogHost.getInt("data", "save") != -1) {
            onPhaseChange(5);
        }
        // The write order must match loadStats exactly, because values are read back by position.
        writer = dialogHost.openWriter("timer");
        dialogHost.writeInt(bestScore1, writer);
        dialogHost.writeInt(bestScore2, writer);
        dialogHost.writeInt(bestScore3, writer);
        dialogHost.writeInt(progressValue, writer);
        dialogHost.writeInt(unlockedMode, writer);
        dialogHost.writeInt(selectedStage, writer);
        dialogHost.writeInt(phase, writer);
        dialogHost.writeInt(comboTimer, writer);
        dialogHost.writeInt(itemA, writer);
        dialogHost.writeInt(normalPlays, writer);
        dialogHost.writeInt(hellPlays, writer);
        dialogHost.writeInt(sHellPlays, writer);
        dialogHost.writeInt(hellUnlocked, writer);
        dialogHost.writeInt(sHellUnlocked, writer);
        dialogHost.writeInt(ammoCount, writer);
        dialogHost.writeInt(cooldownA, writer);
        dialogHost.writeInt(healthValue, writer);
        dialogHost.writeInt(bulletCount, writer);
        dialogHost.writeInt(defaultMode, writer);
        dialogHost.writeInt(armorValue, writer);
        dialogHost.writeInt(announcePlayCount, writer);
        dialogHost.writeInt(columnCount2, writer);
        dialogHost.writeInt(cellSize, writer);
        dialogHost.writeInt(boardOffset, writer);
        dialogHost.writeInt(coins, writer);
        dialogHost.writeInt(shareRewardClaimed, writer);
        dialogHost.writeInt(normalBestTime, writer);
        dialogHost.writeInt(hellBestTime, writer);
        dialogHost.writeInt(sHellBestTime, writer);
        dialogHost.writeInt(normalTotal, writer);
        dialogHost.writeInt(hellTotal, writer);
        dialogHost.writeInt(sHellTotal, writer);
        dialogHost.writeInt(hellFlag, writer);
        dialogHost.writeInt(continueCount, writer);
        dialogHost.writeInt(launchCount, writer);
        dialogHost.closeWriter(writer);
        // Marks that a record has been written. Later load and save calls use this to report a
        // missing record.
        dialogHost.putInt("data", "save", 1);
        // s1tmp to s3tmp only grow. If any of them exceeds the current best, onPhaseChange(6)
        // reports that the best in memory is lower than an earlier save.
        stored = dialogHost.getInt("data", "s1tmp");
        b = false;
        if (stored < bestScore1) {
            dialogHost.putInt("data", "s1tmp", bestScore1);
        } else if (stored > bestScore1) {
            b = true;
        }

        stored = dialogHost.getInt("data", "s2tmp");
        if (stored < bestScore2) {
            dialogHost.putInt("data", "s2tmp", bestScore2);
        } else if (stored > bestScore2) {
            b = true;
        }

        stored = dialogHost.getInt("data", "s3tmp");
        if (stored < bestScore3) {
            dialogHost.putInt("data", "s3tmp", bestScore3);
        } else if (stored > bestScore3) {
            b = true;
        }

        if (b) {
            onPhaseChange(6);
        }

        isBusy = false;
        // These two values are stored as separate keys, and the early reload return skips them.
        dialogHost.putInt("tweet", "heartPresentStat", tweetState);
        dialogHost.putInt("data", "versionUpAlert", alertShown);
    }

    /**
     * Only one of writer and record is non-null, depending on whether the caller saves or loads.
     * transferHeroData returns the new shareReward, and both handles are closed in either branch.
     */
    void saveSlot(DataWriter writer, DataRecord record) {
        if (isClosing) {
            dialogHost.closeWriter(writer);
            dialogHost.closeReader(record);
        } else {

            shareReward = engine.transferHeroData(shareReward, writer, record);
            dialogHost.closeWriter(writer);
            dialogHost.closeReader(record);
            isClosing = false;
        }
    }

    void saveMainHero() {
        saveSlot(dialogHost.openWriter(GameUtil.text("saveData_main_hero")), null);
    }

    void loadMainHero() {
        saveSlot(null, dialogHost.openReader(GameUtil.text("saveData_main_hero")));
    }

    /**
     * Reads the values in the order saveGame writes them. A missing value becomes 0, so a shorter
     * record leaves the later fields at 0.
     */
    void loadStats(DataRecord loader) {
        Number value = dialogHost.readNumber(loader);
        bestScore1 = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        bestScore2 = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        bestScore3 = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        progressValue = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        unlockedMode = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        selectedStage = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        phase = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        comboTimer = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        itemA = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        normalPlays = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        hellPlays = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        sHellPlays = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        hellUnlocked = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        sHellUnlocked = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        ammoCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        cooldownA = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        healthValue = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        bulletCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        defaultMode = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        armorValue = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        announcePlayCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        columnCount2 = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        cellSize = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        boardOffset = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        coins = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        shareRewardClaimed = value == null ? 0 : value.intValue();

        value = dialogHost.readNumber(loader);
        normalBestTime = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        hellBestTime = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        sHellBestTime = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        normalTotal = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        hellTotal = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        sHellTotal = value == null ? 0 : value.intValue();

        value = dialogHost.readNumber(loader);
        hellFlag = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        continueCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        launchCount = value == null ? 0 : value.intValue();
    }

    void loadGame() {
        // A missing record leaves every field unchanged. When the "save" value is not -1,
        // onPhaseChange(4) reports the absence.
        DataRecord record = dialogHost.openReader("timer");
        if (record != null) {
            loadStats(record);
            // The values are already read, so a corrupt record is discarded by zeroing through
            // resetStats. normalBestTime, hellBestTime, sHellBestTime, hellFlag, continueCount and launchCount
            // keep what was read.
            if (record.isCorrupt) {
                onPhaseChange(0);
                resetStats(0);
            }

            dialogHost.closeReader(record);
        } else if (dialogHost.getInt("data", "save") != -1) {
            onPhaseChange(4);
        }

        // Phases 2 and above belong to the shop, so a saved shop phase comes back as the menu's
        // phase 1.
        if (phase > 1) {
            phase = 1;
        }

        // These three values live outside the "timer" record and default to 0 when absent.
        tweetState = dialogHost.getIntOrDefault("tweet", "heartPresentStat", 0);
        alertShown = dialogHost.getIntOrDefault("data", "versionUpAlert", 0);
        // So does the share page's gift, which the title's rank-card offer asks for.
        unlockGift = dialogHost.getIntOrDefault("data", "gift", 0);
    }

    /**
     * Receives save and load codes: 0 corrupt record on load, 1 higher stored score on save, 3
     * corrupt record on save, 4 or 5 missing record on load or save, and 6 a lower best than the
     * side copies.
     */
    public void onPhaseChange(int state) {
    }

    public void advanceStage(int key) {
        // Stage buttons are disabled for the slide, and swipeReady stays false until the finger
        // lifts, so one drag moves only one page.
        cardManager.setEnabled(false);
        if (key == 1) {
            soundPlayer.play(1100);
        }

        swipeReady = false;
        pageSlideFrames = 7;
        // The slide covers one viewWidth over pageSlideFrames frames. With viewWidth 490 that is 70
        // per frame for 7 frames. With autoAdvance it is one third the speed over 21 frames, the
        // same distance, and the flag is used up.
        scrollVelocity = (GameConfig.viewWidth / pageSlideFrames);
        ++selectedStage;
        frame = 0;
        if (autoAdvance) {
            scrollVelocity /= 3.0F;
            pageSlideFrames *= 3;
            autoAdvance = false;
        }

        // update() reads this to move the ad slots and then clears it.
        adSlideDirection = -1;
    }

    public void retreatStage(int key) {
        cardManager.setEnabled(false);
        if (key == 1) {
            soundPlayer.play(1100);
        }

        swipeReady = false;
        pageSlideFrames = 7;
        // Negative speed mirrors advanceStage. adSlideDirection is set to 1 here and to -1 there.
        scrollVelocity = (-1.0f * GameConfig.viewWidth) / pageSlideFrames;
        --selectedStage;
        frame = 0;
        if (autoAdvance) {
            scrollVelocity /= 3.0F;
            pageSlideFrames *= 3;
            autoAdvance = false;
        }

        adSlideDirection = 1;
    }

    /**
     * Assigns file prefixes: "g" for the button sheets, "s" for the icon sheet, and a per-language
     * title set. The actual loading happens in loadSpriteSet, reloadSprites and
     * loadSecondarySprites.
     */
    void loadSprites() {
        engine.setImageFiles(buttonSprites,
                GameUtil.length(buttonSprites), "g");
        engine.setImageFiles(iconSprites,
                GameUtil.length(iconSprites), "s");

        engine.setImageFiles(engine.titleImages, GameUtil.length(engine.titleImages),
                GameConfig.isJapanese ? "title_j" : "title_e");
    }

    /**
     * Releases the icon sheet used by the shop and loads shared image 0. The title images are
     * loaded only if slot 0 is empty.
     */
    public void reloadSprites() {
        engine.releaseImages(iconSprites);
        engine.loadImageAt(engine.sharedImages, 0);
        if (engine.titleImages[0] == null) {
            engine.loadImages(engine.titleImages);
        }
    }

    void releaseSprites() {
        engine.releaseImages(engine.titleImages);
        engine.releaseImageAt(engine.sharedImages, 0);
    }

    void loadSpriteSet() {
        engine.loadImages(buttonSprites);
    }

    /**
     * Used when opening the shop: the title images are released to make room for the icon sheet
     * that panelRects draws from.
     */
    void loadSecondarySprites() {
        engine.releaseImages(engine.titleImages);
        if (iconSprites[0] == null) {
            engine.loadImages(iconSprites);
        }
    }

    public void openScoreService() {
        engine.scoreService.open(runScore);
    }

    void showResults(int stage) {
        // true only when all three scores were submitted
        boolean allSubmitted = engine.scoreService.submitScore(bestScore1, 0);
        // The && keeps evaluation order, so all three scores are submitted even after an earlier
        // one returns false.
        allSubmitted = engine.scoreService.submitScore(bestScore2, 1) && allSubmitted;
        allSubmitted = engine.scoreService.submitScore(bestScore3, 2) && allSubmitted;
        rankHighlight = true;
        int finalScore = 0;
        // The score passed to cardManager is the best score of the selected page, or 0 for any
        // other index.
        finalScore = selectedStage == 0 ? bestScore1 : finalScore;
        finalScore = selectedStage == 1 ? bestScore2 : finalScore;
        finalScore = selectedStage == 2 ? bestScore3 : finalScore;
        cardManager.setScore(finalScore, selectedStage);

        // Stats are sent only when all three submissions returned true and random(4) returns 0.
        // The key and value arguments come in pairs, ending with null.
        if (allSubmitted && dialogHost.random(4) == 0) {
            engine.submitScore(
                    GameUtil.text("score1"), GameUtil.concat(new Object[]
                            {bestScore1}),
                    GameUtil.text("score2"), GameUtil.concat(new Object[]
                            {bestScore2}),
                    GameUtil.text("score3"), GameUtil.concat(new Object[]
                            {bestScore3}),
                    GameUtil.text("pc1"), GameUtil.concat(new Object[]
                            {normalPlays}),
                    GameUtil.text("pc2"), GameUtil.concat(new Object[]
                            {hellPlays}),
                    GameUtil.text("pc3"), GameUtil.concat(new Object[]
                            {sHellPlays}),
                    GameUtil.text("pt1"), GameUtil.concat(new Object[]
                            {normalBestTime}),
                    GameUtil.text("pt2"), GameUtil.concat(new Object[]
                            {hellBestTime}),
                    GameUtil.text("pt3"), GameUtil.concat(new Object[]
                            {sHellBestTime}),
                    null);
        }

        if (DebugFlags.enabled) {
            dialogHost.showMessage(
                    GameUtil.concat(new Object[]
                            {cardManager.bestScores[0], ",",
                                    cardManager.bestScores[1], ",",
                                    cardManager.bestScores[2]
                            }),
                    GameUtil.concat(new Object[]
                            {bestScore1, ",", bestScore2, ",", bestScore3
                            }));
        }

        for (int i = 0; i < adSlotCount; ++i) {
            // Every slot up to adSlotCount gets the same position, with y at 1000.
            adManager.setPosition(i, GameConfig.screenWidth / 2.0f + GameConfig.marginX - 160.0f, 1000.0f);
        }
    }

    public void reportCounters() {
        this.engine.submitScore(GameUtil.text("pc1"), GameUtil.concat(new Object[]{this.normalPlays}), GameUtil.text("pc2"), GameUtil.concat(new Object[]{this.hellPlays}), GameUtil.text("pc3"), GameUtil.concat(new Object[]{this.sHellPlays}), GameUtil.text("pt1"), GameUtil.concat(new Object[]{this.normalBestTime}), GameUtil.text("pt2"), GameUtil.concat(new Object[]{this.hellBestTime}), GameUtil.text("pt3"), GameUtil.concat(new Object[]{this.sHellBestTime}), null);
    }

    /**
     * The 100 to 101 promotion matches the one in initStage. shareReward 2 is consumed once: it
     * becomes 3, grants the gift and saves.
     */
    public void resumeStage() {
        // Called by startStage before each run and continue, so a pending 100 code turns into the
        // 101 announcement on the next menu visit.
        frameCounter = 0;
        if (this.defaultMode == 100) {
            this.defaultMode = 101;
        }
        if (this.hellFlag == 100) {
            this.hellFlag = 101;
        }
        // Completes the share flow: the share buttons set 2, this turns it into 3 and grants the
        // gift, and the menu then unlocks a page and sets -1.
        if (this.shareReward == 2) {
            this.shareReward = 3;
            this.unlockGift = 1;
            this.dialogHost.putInt("data", "gift", 1);
            saveGame();
            saveMainHero();
        }
    }

    public void onTouchDown(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        this.prevTouchX = x;
        this.prevTouchY = y;
        this.downX = x;
        this.downY = y;
        this.fingerDown = true;
        this.touchActive = true;
        // moveCount starts at 1, so the end of the next update() clears tapUnhandled. Tap handlers
        // therefore see a press only on the first update after it.
        this.moveCount = 1;
    }

    public void onTouchMove(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        moveCount++;
    }

    public void onTouchUp(int x, int y) {
        // moveCount counts onTouchMove calls, not frames. A touchFrames of 8 or more blocks taps
        // entirely.
        this.fingerDown = false;
        // a short touch that stayed in place counts as a tap
        if (this.moveCount < 10 && Math.abs(this.touchX - this.downX) < 20.0F && Math.abs(this.touchY - this.downY) < 20.0F && this.touchFrames < 8) {
            this.isSelected = true;
        }
    }

    /**
     * Fills choices with the shop's item ids. freeMode lists every available item. Otherwise the
     * two big if-conditions drop items tied to a mode that modeFilter excludes or whose base item
     * is not available, and the branches below decide what an unowned item needs.
     */
    public void buildChoices() {
        if (!this.engine.skipsChoices()) {
            this.choiceCount = 0;
            for (int i = 0; i < this.purchase.itemCount; i++) {
                this.choices[i] = -1;
            }
            if (this.config.flags.freeMode) {
                for (int i = 0; i < this.purchase.itemCount; i++) {
                    if (this.purchase.available[i]) {
                        this.choices[this.choiceCount] = i;
                        this.choiceCount++;
                    }
                }
                return;
            }
            // This writes into purchase.owned, so an unlock reached through score or gift shows
            // item 0 as owned in the shop too.
            if (this.unlockedMode >= 1 && this.ammoCount < 0 || this.unlockGift == 1) {
                this.purchase.owned[0] = true;
            }
            if (this.unlockedMode >= 2 && this.healthValue < 0) {
                this.purchase.owned[1] = true;
            }
            for (int i = 0; i < this.purchase.itemCount; i++) {
                // Items 0, 8, 10, 11 and 12 need modeFilter to allow page 1 and item 0 to be
                // available. Items 1, 8, 9, 11 and 13 need the same for page 2 and item 1.
                if ((this.modeFilter != 2 && this.modeFilter != 3 && this.purchase.available[0] || i != 0 && i != 8 && i != 10 && i != 11 && i != 12)
                        && (this.modeFilter != 1 && this.modeFilter != 3 && this.purchase.available[1] || i != 1 && i != 8 && i != 9 && i != 11 && i != 13)
                        && this.purchase.available[i]) {
                    // Owned items outside the heart range 3 to 6 stay listed, and
                    // updateSelectionState marks them as sold out.
                    if (this.purchase.owned[i] && (i < 3 || i >= 7)) {
                        this.choices[this.choiceCount] = i;
                        this.choiceCount++;
                    } else {
                        if (i == 0) {
                            this.choices[this.choiceCount] = i;
                            this.choiceCount++;
                        }
                        if (i == 1 && this.purchase.owned[0]) {
                            this.choices[this.choiceCount] = i;
                            this.choiceCount++;
                        }
                        if (i == 2) {
                            this.choices[this.choiceCount] = i;
                            this.choiceCount++;
                        }
                        // items 3 to 7 share one slot: only the first one not yet owned is listed
                        if (i >= 3 && i <= 7 && (!this.purchase.owned[i] || i == 7)) {
                            this.choices[this.choiceCount] = i;
                            this.choiceCount++;
                            i = 7;
                        } else if (i >= 8 && i <= 15) {
                            // Bundles 8 to 15 depend on how many of items 0 to 2 are owned and on
                            // the heart room 5 - bombCount. With bombCount 2 the room is 3, so
                            // item 15, which needs 4, is not listed.
                            int flagCount = 0;
                            for (int j = 0; j <= 2; j++) {
                                if (this.purchase.owned[j]) {
                                    flagCount++;
                                }
                            }
                            if (i == 8 && flagCount == 0 && 5 - this.bombCount >= 1) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 9 && flagCount == 1 && this.purchase.owned[0] && 5 - this.bombCount >= 2) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 10 && flagCount == 1 && this.purchase.owned[1] && 5 - this.bombCount >= 2) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 11 && flagCount == 1 && this.purchase.owned[2] && 5 - this.bombCount >= 2) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 12 && !this.purchase.owned[0] && 5 - this.bombCount >= 3) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 13 && !this.purchase.owned[1] && this.purchase.owned[0] && 5 - this.bombCount >= 3) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 14 && !this.purchase.owned[2] && 5 - this.bombCount >= 3) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                            if (i == 15 && 5 - this.bombCount >= 4) {
                                this.choices[this.choiceCount] = i;
                                this.choiceCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds unlockedMode, bombCount, the ad-removal state and the trial codes from
     * purchase.owned, then saves. It does nothing in hardMode or when the engine skips unlocks.
     */
    public void updateUnlocks() {
        if (!this.hardMode && !this.engine.skipsUnlocks()) {
            if (this.unlockGift == 1) {
                this.purchase.owned[0] = true;
            }
            this.unlockedMode = 0;
            this.bombCount = 0;
            for (int index = 0; index < this.purchase.itemCount; index++) {
                // Items 0, 1 and 8 to 13 each include page 1. Owning any of them marks item 0
                // owned and ends the page-1 trial with ammoCount -2.
                if (((index == 0 || index == 8 || index == 10 || index == 11 || index == 12 || index == 1 || index == 9 || index == 13) && this.purchase.owned[index])) {
                    this.purchase.owned[0] = true;
                    if (this.unlockedMode == 0) {
                        this.unlockedMode = 1;
                    }
                    this.ammoCount = -2;
                    this.cooldownA = -1;
                    // A pending 101 announcement is kept so the menu still shows it.
                    if (this.defaultMode != 101) {
                        this.defaultMode = -1;
                    }
                }
                // Items 1, 8, 9, 11 and 13 include page 2.
                if (((index == 1 || index == 8 || index == 9 || index == 11 || index == 13) && this.purchase.owned[index])) {
                    this.purchase.owned[1] = true;
                    this.unlockedMode = 2;
                    this.healthValue = -2;
                    this.bulletCount = -1;
                    if (this.hellFlag != 101) {
                        this.hellFlag = -1;
                    }
                }
                Number storedValue;
                // Items 2, 8, 9, 10 and 14 include ad removal. A stored "Ads" value of 1 without
                // any of them owned is reset to 0, and ads are enabled again.
                if (index == 2 || index == 8 || index == 9 || index == 10 || index == 14) {
                    if (this.purchase.owned[index] || this.purchase.owned[2]) {
                        this.purchase.owned[2] = true;
                        this.dialogHost.put("Ads", 1);
                        this.adManager.setRemoved(true);
                    } else {
                        storedValue = this.dialogHost.getNumber("Ads");
                        if (storedValue != null && storedValue.intValue() == 1) {
                            this.dialogHost.put("Ads", 0);
                            this.adManager.setRemoved(false);
                            if (this.engine.shopOpen && GameConfig.screenWidth > GameConfig.screenHeight) {
                                this.adManager.setWide(true);
                            }
                        }
                    }
                }
                // Hearts per item: 3 to 8 give one, 9 to 11 two, 12 to 14 three and 15 four. The
                // total is capped at 5 after each item.
                if (index >= 3 && index <= 8 && this.purchase.owned[index]) {
                    this.bombCount++;
                }
                if (index >= 9 && index <= 11 && this.purchase.owned[index]) {
                    this.bombCount += 2;
                }
                if (index >= 12 && index <= 14 && this.purchase.owned[index]) {
                    this.bombCount += 3;
                }
                if (index == 15 && this.purchase.owned[index]) {
                    this.bombCount += 4;
                }
                if (this.bombCount >= 5) {
                    this.bombCount = 5;
                }
                if (this.bombCount != 0) {
                    this.retryCount = -2;
                }
            }
            // A trial with plays left opens its page even when nothing is owned, because
            // unlockedMode was reset to 0 above.
            if (this.ammoCount > 0) {
                this.unlockedMode = 1;
            }
            if (this.healthValue > 0) {
                this.unlockedMode = 2;
            }
            if (this.unlockedMode == 1 && this.hellUnlocked == 0) {
                this.hellUnlocked = 1;
            }
            saveGame();
        }
    }

    /**
     * Decides soldOut for the item under the cursor. Example: item 0 counts as sold out once page
     * 1 is open with its trial ended (ammoCount < 0), and the heart items 3 to 7 once five hearts
     * are owned.
     */
    public void updateSelectionState() {
        if (!this.engine.skipsSelection()) {
            this.soldOut = false;
            if (!this.config.flags.freeMode) {
                if (this.choices[this.currentItemIndex] == 0 && this.unlockedMode >= 1 && this.ammoCount < 0) {
                    this.soldOut = true;
                }
                if (this.choices[this.currentItemIndex] == 1 && this.unlockedMode >= 2 && this.healthValue < 0) {
                    this.soldOut = true;
                }
                if (this.choices[this.currentItemIndex] >= 3 && this.choices[this.currentItemIndex] <= 7 && this.bombCount >= 5) {
                    this.soldOut = true;
                }
                for (int i = 0; i < this.purchase.itemCount; i++) {
                    // The ad-removal entry counts as sold out if any item that includes ad removal
                    // is owned.
                    if (this.choices[this.currentItemIndex] == 2 && (i == 2 || i == 8 || i == 9 || i == 10 || i == 14) && this.purchase.owned[i]) {
                        this.soldOut = true;
                    }
                }
                if (this.choices[this.currentItemIndex] >= 8 && this.purchase.owned[this.choices[this.currentItemIndex]]) {
                    this.soldOut = true;
                }
            } else if (this.purchase.owned[this.choices[this.currentItemIndex]]) {
                this.soldOut = true;
            }
        }
    }

    /**
     * Writes the same pair of keys that the unlock methods write for their item.
     */
    void saveStage(int index) {
        this.dialogHost.put("tmp" + this.purchase.itemKeys[index], this.purchase.productValues[index]);
        this.dialogHost.put("tmp" + this.purchase.itemKeys[index] + "tmp", 2);
    }

    /**
     * Prepares the title screen. It fills the purchase tables from items, restores saved state,
     * resets the page colours and layout values, grants event and tweet hearts, recomputes
     * unlocks, loads sounds and sprites, and sets gameState 0 and phase 1.
     */
    public void initStage() {
        int index;
        if (GameConfig.isJapanese) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
        if (this.config.largeLayout) {
            this.engine.setSlide(-70.0F, GameConfig.viewHeight - 160.0F, 0.0F, GameConfig.viewHeight - 160.0F);
        } else {
            this.engine.setSlide(-70.0F, GameConfig.viewHeight - 160.0F - 47.0F, 0.0F, GameConfig.viewHeight - 160.0F - 47.0F);
        }
        this.canvasRenderer.setOffset(null, -3.0f);
        // purchase.apply() is called only after every key, value and availability flag has been
        // copied.
        for (index = 0; index < this.purchase.itemCount; index++) {
            this.purchase.itemKeys[index] = this.items[index].name;
            this.purchase.productValues[index] = this.items[index].level;
            this.purchase.available[index] = this.items[index].active;
        }
        this.purchase.apply();
        this.canvasRenderer.fadeStep = 20;
        this.canvasRenderer.startFade(20);
        reloadSprites();
        // Restores shareReward before the 100 to 101 promotion and the unlock checks below.
        loadMainHero();
        if (this.defaultMode == 100) {
            this.defaultMode = 101;
        }
        if (this.hellFlag == 100) {
            this.hellFlag = 101;
        }
        // An announcePlayCount of 0 is treated as unset. It is set to 50 and saved once.
        if (this.announcePlayCount == 0) {
            this.announcePlayCount = 50;
            saveGame();
        }
        // The clamp runs only when hellFlag is 0. A pending page-2 code keeps a saved selection
        // past unlockedMode.
        if (selectedStage > this.unlockedMode && this.hellFlag == 0) {
            selectedStage = this.unlockedMode;
        }
        // Truncated toward zero.
        scrollOffset = (int) (selectedStage * GameConfig.viewWidth);
        // The colour arrays are static and may have been changed in place, so they are reset to
        // their declared values here.
        pageRed[0] = 255;
        pageGreen[0] = 255;
        pageBlue[0] = 255;
        pageAlpha[0] = 255;
        pageRed[1] = 255;
        pageGreen[1] = 0;
        pageBlue[1] = 0;
        pageAlpha[1] = 255;
        pageRed[2] = 0;
        pageGreen[2] = 0;
        pageBlue[2] = 0;
        pageAlpha[2] = 38;
        sparkleRed[0] = 0;
        sparkleGreen[0] = 0;
        sparkleBlue[0] = 255;
        sparkleAlpha[0] = 255;
        sparkleRed[1] = 0;
        sparkleGreen[1] = 0;
        sparkleBlue[1] = 0;
        sparkleAlpha[1] = 255;
        sparkleRed[2] = 255;
        sparkleGreen[2] = 255;
        sparkleBlue[2] = 255;
        sparkleAlpha[2] = 255;
        if (this.config.largeLayout) {
            this.itemSpacing = 300;
            this.itemSlideSpeed = 70;
        } else {
            this.itemSpacing = 220;
            this.itemSlideSpeed = 50;
        }
        this.frame = 0;
        frameCounter = 0;
        this.fadeTimer = 15.0F;
        gameState = 0;
        this.pendingCode = this.dialogHost.random(3);
        this.highlightIndex = this.dialogHost.random(GameUtil.length(HIGHLIGHT_COLORS));
        this.modeNames[0] = GameConfig.isJapanese ? "ノーマルモード" : "NORMAL MODE";
        this.modeNames[1] = GameConfig.isJapanese ? "ジゴクモード" : "HELL MODE";
        this.modeNames[2] = GameConfig.isJapanese ? "S.ジゴクモード" : "S.HELL MODE";
        this.engine.prepareMenu();
        // Event and free modes start with one heart, and a granted tweet heart (tweetState -2)
        // adds one more.
        if (this.config.flags.eventMode || this.config.flags.freeMode) {
            this.bombCount = 1;
        }
        if (this.tweetState == -2) {
            this.bombCount++;
        }
        // Marks items 3 and up as owned, one per heart, so the recount in updateUnlocks keeps
        // them. Example: two hearts mark items 3 and 4.
        if (!this.hardMode) {
            for (int i2 = 0; i2 < this.bombCount; i2++) {
                this.purchase.owned[i2 + 3] = true;
            }
        }
        updateUnlocks();
        if (this.unlockedMode >= 1 && this.hellUnlocked == 0 && (this.modeFilter == 0 || this.modeFilter == 1)) {
            this.hellUnlocked = 1;
        }
        if (this.unlockedMode == 2 && this.sHellUnlocked == 0 && (this.modeFilter == 0 || this.modeFilter == 2)) {
            this.sHellUnlocked = 1;
        }
        blinkOff = false;
        isPaused = false;
        // 568 is the curtain's rest position for marginX 44 (44 * 2 + 480), off to the right.
        this.curtainX = 568;
        if (this.config.insetLayout) {
            this.shadowX = 35;
            this.itemOffsetY = 62;
            this.itemPanelOffset = 84;
            this.pieceHeight = 70;
        } else {
            this.pieceHeight = 0;
            this.itemPanelOffset = 0;
            this.itemOffsetY = 0;
            this.shadowX = 0;
        }
        for (index = 0; index < 3; index++) {
            this.rankCards[index] = this.cardManager.rankCards[index];
        }
        // Entering phase 1 and saving happen only outside event and free modes.
        if (!this.config.flags.eventMode && !this.config.flags.freeMode) {
            this.phase = 1;
            this.shopNotice = -1;
            saveGame();
        }
        // The alert is marked as shown only once. defaultMode moves to 10 only if bestScore1 has
        // already reached unlockScore.
        if (this.unlockedMode == 0 && this.alertShown == 0) {
            if (this.bestScore1 >= this.unlockScore) {
                this.defaultMode = 10;
            }
            this.dialogHost.putInt("data", "versionUpAlert", 1);
            this.alertShown = 1;
        }
        this.launchCount++;
        // Sounds are loaded under fixed ids: 1100 the click, 1101 to 1107 event sounds, and 1300
        // to 1309 five copies each of the hit and miss sounds for the result markers.
        this.soundPlayer.load("hero_menu_ok", 1100);
        this.engine.setClickSound(1100);
        this.soundPlayer.load("hero_explose_chara", 1101);
        this.soundPlayer.load("hero_dead", 1102);
        this.soundPlayer.load("hero_start_stereo", 1103);
        this.soundPlayer.load("hero_continue_stereo", 1104);
        this.soundPlayer.load("hero_backto_title", 1105);
        this.soundPlayer.load("hero_grave_boyon", 1106);
        this.soundPlayer.load("hero_review_star1_stereo", 1300);
        this.soundPlayer.load("hero_review_star1_stereo", 1301);
        this.soundPlayer.load("hero_review_star1_stereo", 1302);
        this.soundPlayer.load("hero_review_star1_stereo", 1303);
        this.soundPlayer.load("hero_review_star1_stereo", 1304);
        this.soundPlayer.load("hero_review_star2_stereo", 1305);
        this.soundPlayer.load("hero_review_star2_stereo", 1306);
        this.soundPlayer.load("hero_review_star2_stereo", 1307);
        this.soundPlayer.load("hero_review_star2_stereo", 1308);
        this.soundPlayer.load("hero_review_star2_stereo", 1309);
        this.soundPlayer.load("hero_card_get", 1107);
        loadSprites();
        loadSpriteSet();
        this.engine.registerSprites(this.buttonSprites);
        for (int index2 = 0; index2 < GameUtil.length(this.buttonSprites); index2++) {
            this.canvasRenderer.setRegion(this.buttonSprites[index2], 0.0f, 1024.0f, 1024.0f, 1024.0f, 0.0f, 0.0f, 1024.0f, 1024.0f);
        }
        // Shared images use the "t" prefix. Indices from 1 are loaded here, and index 0 is loaded
        // by reloadSprites.
        this.engine.setImageFiles(this.engine.sharedImages, GameUtil.length(this.engine.sharedImages), "t");
        for (int index2 = 1; index2 < GameUtil.length(this.engine.sharedImages); index2++) {
            this.engine.loadImageAt(this.engine.sharedImages, index2);
        }
        releaseSprites();
    }

    /**
     * A start on a page still waiting for its offer opens that offer instead: the share dialog for
     * page 1 with defaultMode 11, the best-share dialog for page 2 with hellFlag 11, and the
     * rank-card dialog for page 2 with hellFlag 51 and no trial plays.
     */
    public void startStage() {
        if (selectedStage == 1 && this.unlockedMode == 0 && this.defaultMode == 11) {
            showShareDialog();
        } else if (selectedStage == 2 && this.unlockedMode == 1 && this.hellFlag == 11) {
            showBestShareDialog();
        } else if (selectedStage != 2 || this.unlockedMode != 1 || this.hellFlag != 51 || this.healthValue > 0) {
            resumeStage();
            this.dialogHost.setMenuVisible(false);
            gameState = 1;
            frameCounter = 0;
            this.dialogHost.onStageStart();
            blinkOn = true;
            runEndCode = 0;
            this.scrollVelocity = 0.0F;
            this.buttonSlide = 0.0F;
            blinkOff = true;
            for (int i = 0; i < 5; i++) {
                this.markerSteps[i][0] = 0.0F;
            }
            // continueRun calls this while isPaused is set, so a continue keeps the score, time
            // and remaining chances and only re-prepares the stage.
            if (!isPaused) {
                this.soundPlayer.play(1103);
                this.elapsedFrames = 0;
                this.runScore = 0;
                this.isNewRecord = false;
                this.extraChances = this.bombCount;
                if (this.bonusLife) {
                    this.extraChances++;
                }
                // trial plays of a locked mode run out here
                if (selectedStage == 1 && this.ammoCount > 0) {
                    this.ammoCount--;
                    if (this.ammoCount == 0) {
                        this.ammoCount = -1;
                        // Example: openTrial sets ammoCount to 1, this start takes it to 0 and
                        // then -1, and without item 0 owned the page locks again. The next menu
                        // frame then shows the trial-ended notice.
                        if (!this.purchase.owned[0]) {
                            this.unlockedMode = 0;
                        }
                    }
                }
                if (selectedStage == 2 && this.healthValue > 0) {
                    this.healthValue--;
                    if (this.healthValue == 0) {
                        this.healthValue = -1;
                        if (!this.purchase.owned[1]) {
                            this.unlockedMode = 1;
                        }
                    }
                }
                // Counters stop at 2000000000 so the increment cannot overflow.
                this.playCount++;
                if (this.playCount > 2000000000) {
                    this.playCount = 2000000000;
                }
                if (selectedStage == 0) {
                    this.normalPlays++;
                    if (this.normalPlays > 2000000000) {
                        this.normalPlays = 2000000000;
                    }
                }
                if (selectedStage == 1) {
                    this.hellPlays++;
                    if (this.hellPlays > 2000000000) {
                        this.hellPlays = 2000000000;
                    }
                }
                if (selectedStage == 2) {
                    this.sHellPlays++;
                    if (this.sHellPlays > 2000000000) {
                        this.sHellPlays = 2000000000;
                    }
                }
                if (confettiAlpha > 0) {
                    for (int index = 0; index < particleParams.length; index++) {
                        // Each particle starts on a diagonal: lower rows start lower and smaller,
                        // and x is placed across and past the view width.
                        particleParams[index][0] = 100 / particleParams.length + 100 / particleParams.length * index;
                        particleParams[index][2] = GameConfig.screenHeight / 2.0F - 100.0F + (GameConfig.viewHeight / 2.0F + 100.0F) / particleParams.length * index;
                        particleParams[index][3] = 300 - 250 / particleParams.length * index;
                        particleParams[index][4] = this.dialogHost.random(4);
                        particleParams[index][1] = GameConfig.centerX - atlasRects[6][48][2] / 2 * (particleParams[index][3] / 100.0F)
                                + this.dialogHost.randomFloat(GameConfig.viewWidth + atlasRects[6][48][2] / 2 * (particleParams[index][3] / 100.0F))
                                + this.dialogHost.randomFloat(atlasRects[6][48][2] / 2 * (particleParams[index][3] / 100.0F));
                    }
                }
                this.engine.recorder.reset();
                if (this.tweetState == 1 || this.tweetState == 10) {
                    this.tweetState = 2;
                }
            }
            this.canvasRenderer.fadeStep = 20;
            this.engine.prepareStage();
            // Page labels that were blinking stop blinking after the first run on that page.
            if (this.hellUnlocked == 2) {
                this.hellUnlocked = -1;
            }
            if (this.sHellUnlocked == 2) {
                this.sHellUnlocked = -1;
            }
            this.pulseIndex = 0;
            this.blinkHold = 0;
            this.blinkFrame = 0;
            this.rankHighlight = false;
            this.tapCounter++;
            saveGame();
        } else {
            showRankCardDialog();
        }
    }

    /**
     * Leaves results for the title. It stops the volume ducking by restoring captured volumes at
     * 100 percent, rerolls the label picks, asks for a rank check when the page has a best, and
     * shows an ad unless suppressed or removed.
     */
    void returnToTitle() {
        releaseSprites();
        this.dialogHost.setMenuVisible(true);
        gameState = 0;
        this.frame = 0;
        frameCounter = 0;
        scrollOffset = (int) (selectedStage * GameConfig.viewWidth);
        backgroundA = 0;
        this.soundPlayer.play(1105);
        this.soundPlayer.hold(1105);
        this.volumePercent = 100;
        // Saved volumes belong to sound ids counting up from 1000.
        for (int i = 0; i < savedVolumeCount; i++) {
            setVolume(this.savedVolumes[i], i + 1000);
        }
        // When an ad is due, menu taps are blocked for five frames.
        this.adManager.countShow();
        if (this.adManager.isDue()) {
            this.cooldownTimer = 5;
        }
        this.pendingCode = this.dialogHost.random(3);
        this.highlightIndex = this.dialogHost.random(GameUtil.length(HIGHLIGHT_COLORS));
        if (!this.disabled) {
            this.rankHighlight = true;
            // rankCheckPending is only ever set to 1 here, when the stage already has a best.
            // update() clears it after one rank check.
            if (selectedStage == 0 && this.bestScore1 > 0 || selectedStage == 1 && this.bestScore2 > 0 || selectedStage == 2 && this.bestScore3 > 0) {
                this.rankCheckPending = 1;
            }
        }
        if (!this.adManager.isSuppressed() && !this.purchase.owned[2]) {
            this.adManager.showAd();
        }
        this.config.refresh();
    }

    /**
     * Called from the curtain at the moment play resumes. startStage runs with isPaused still set,
     * so run state carries over.
     */
    public void continueRun() {
        startStage();
        this.tapCounter++;
        this.retryCount--;
        if (this.retryCount == 0) {
            this.retryCount = -1;
        }
        saveGame();
    }

    /**
     * Opens the shop only when no dialog is busy. It enters phase 2, where update() waits for the
     * item data, and shows a progress indicator.
     */
    void openShop() {
        if (!this.dialogHost.isBusy()) {
            loadSecondarySprites();
            this.frame = 0;
            frameCounter = 0;
            this.itemScrollX = 0;
            this.slideDirection = 0;
            this.previousItem = 0;
            this.currentItemIndex = 0;
            this.textFade = 1.0F;
            // A progress handle with no progress indicator left open is dropped. -1 means none
            // pending and opens a new one.
            if (this.progressHandle != -1 && this.dialogHost.progressCount() == 0) {
                this.progressHandle = -1;
            }
            if (this.progressHandle == -1) {
                this.progressHandle = this.dialogHost.showProgress();
            }
            this.rankHighlight = false;
            this.phase = 2;
            this.engine.shopOpen = true;
            this.checkerX = GameConfig.centerX;
            this.checkerY = GameConfig.centerY - 120.0f;
            this.shopButtonBlinks = false;
            this.purchase.refresh();
            DebugLog.log(GameConfig.screenWidth, GameConfig.screenHeight);
            if (GameConfig.screenWidth > GameConfig.screenHeight) {
                this.adManager.setWide(true);
            }
            this.dialogHost.commit();
        }
    }

    /**
     * Called after a purchase. It refreshes unlocks and the list and scrolls to the bought item. A
     * heart item 3 to 6 is replaced in the list by the next heart, so the scroll looks for
     * purchasingItem + 1.
     */
    public void selectItem(String key, int row) {
        updateUnlocks();
        if (this.unlockedMode >= 1 && this.hellUnlocked == 0) {
            this.hellUnlocked = 1;
        }
        if (this.unlockedMode >= 2 && this.sHellUnlocked == 0) {
            this.sHellUnlocked = 1;
        }
        buildChoices();
        if (this.purchasingItem < 3 || this.purchasingItem >= 7) {
            for (int i = 0; i < this.purchase.itemCount; i++) {
                this.currentItemIndex = i;
                if (this.choices[this.currentItemIndex] == this.purchasingItem) {
                    this.itemScrollX = -this.currentItemIndex * this.itemSpacing;
                    break;
                }
            }
        } else {
            for (int i = 0; i < this.purchase.itemCount; i++) {
                this.currentItemIndex = i;
                // For purchasingItem 3 to 6, this looks for purchasingItem + 1, the next member of the shared
                // 3 to 7 slot. If nothing matches, currentItemIndex is left at itemCount - 1 and
                // itemScrollX keeps its old value.
                if (this.choices[this.currentItemIndex] == this.purchasingItem + 1) {
                    this.itemScrollX = -this.currentItemIndex * this.itemSpacing;
                    break;
                }
            }
        }
        this.soundPlayer.play(1107);
    }

    /**
     * In the shop only the scroll is reset before updateUnlocks runs. On the menu updateUnlocks
     * runs directly.
     */
    public void refreshProgress() {
        if (this.engine.shopOpen) {
            resetScroll();
        } else {
            updateUnlocks();
        }
        // Keeps the selected stage within the unlocked modes, and recomputes scrollOffset from it.
        if (selectedStage > this.unlockedMode) {
            selectedStage = this.unlockedMode;
        }
        scrollOffset = (int) (selectedStage * GameConfig.viewWidth);
    }

    public void resetScroll() {
        this.itemScrollX = 0;
        this.slideDirection = 0;
        this.previousItem = 0;
        this.currentItemIndex = 0;
        updateUnlocks();
    }

    public void exitToMenu() {
        // phase is set before the UI task is queued, so the task sees 5.
        this.phase = 5;
        this.config.activity.runOnUiThread(new NetworkErrorDialog(this));
    }

	/**
	 * One frame of logic followed by drawing. The work runs in order: queued requests, counters,
	 * menu notices and unlock dialogs, page swipes, ad slot positions, the shop, menu taps, scene
	 * update, unlock codes, end of run, intro and result animation, the curtain, confetti, volume,
	 * touch bookkeeping, and then the whole draw.
	 */
	public void update() {

		// The textures are reloaded only once the surface is ready. Both flags are then cleared,
		// so this runs once per request.
		if (engine.surfaceReady && engine.reloadRequested) {
			engine.reloadRequested = false;

			canvasRenderer.reloadTextures();
			engine.onTexturesReloaded();

			engine.surfaceReady = false;
		}

		// Runs purchase.restore() once per request. The flag is cleared after the call.
		if (purchaseQueryPending) {
			purchase.restore();
			purchaseQueryPending = false;
		}
		// Purchase results are delivered only on the title screen. In other states they wait.
		if (purchase.resultsPending && gameState == 0) {
			purchase.deliverResults();

		}
		if (startPending) {
			startStage();

			startPending = false;
		}

		if (pendingRestart) {
			pendingRestart = false;
			showResults(1);
		}
		// Runs once, for slots 1..adSlotCount-1. Slot 0 is not initialised here.
		if (firstFrameFlag) {
			firstFrameFlag = false;
			for (int i = 1; i < adSlotCount; i++) {
				adManager.initSlot(i, 50);
			}
		}

		// frameCounter wraps before it could overflow.
		if (++frameCounter >= 2100000000) {
			frameCounter = 0;
		}
		frame++;

		if (bestScore1 == 0 && bestScore2 == 0 && bestScore3 == 0) {
			noScoreYet = true;
		} else {
			noScoreYet = false;
		}

		if (fadeTimer > 0) {
			fadeTimer--;
		}

		if (cooldownTimer > 0) {
			cooldownTimer--;
		}

		// The first true entry in purchase.owned moves phase 0 to 1, marks shopButtonBlinks and saves. It
		// runs only while phase is 0.
		if (config.settings.auEdition && phase == 0) {
			for (int i = 0; i < purchase.itemCount; ++i) {
				if (purchase.owned[i] == true) {
					phase = 1;
					shopButtonBlinks = true;

					saveGame();
					break;
				}
			}
		}

		// The share overlay is closed once no finger is down and no dialog is open.
		if (config.touch.holdTime() == 0 && dialogHost.isBusy() == false) {
			shareOverlay = -1;
		}

		// Runs shortly after a release, acting on the share button hit in drawFrame(float). Each
		// button closes the overlay, and offline taps only show an error.
		if (config.touch.sinceRelease() < 100) {
			if (clickedButtons[0]) {
				shareOverlay = -1;
				clickedButtons[0] = false;
				if (dialogHost.isOnline()) {
					engine.selectBoard(selectedStage);
					dialogHost.tweet();
				} else {
					dialogHost.showOfflineError();
				}
			}
			if (clickedButtons[1]) {
				shareOverlay = -1;
				clickedButtons[1] = false;
				if (dialogHost.isOnline()) {
					engine.selectBoard(selectedStage);
					openFacebookPage();
					// This starts the share reward flow: resumeStage on the next run turns 2 into
					// 3, and the menu then unlocks a page.
					shareReward = 2;
					saveMainHero();
				} else {
					dialogHost.showOfflineError();
				}
			}
			if (clickedButtons[2]) {
				shareOverlay = -1;
				clickedButtons[2] = false;
				if (dialogHost.isOnline()) {
					openUrl(null);
					shareReward = 2;
					saveMainHero();
				} else {
					dialogHost.showOfflineError();
				}
			}
		}

		// Menu notices run one at a time, because each block first checks that no dialog is busy.
		if (gameState == 0 && !disabled) {

			// shop opened notice
			if (dialogHost.isBusy() == false && shopNotice == 1) {
				if (modeFilter < 4) {
					if (GameConfig.isJapanese) {
						dialogHost.showMessage("\u304a\u77e5\u3089\u305b",
								"[\u30aa\u30df\u30bb]\u304c\u30aa\u30fc\u30d7\u30f3\u3057\u307e\u3057\u305f!!");
					} else if (GameConfig.isKorean) {
						dialogHost.showMessage("\uc54c\ub9bc", "[SHOP]\uc774 \uc624\ud508 \ud588\uc2b5\ub2c8\ub2e4!!");
					} else {
						dialogHost.showMessage("information", "[SHOP] is Open!!");
					}
				}
				// shopNotice -1 marks the shop notice as shown, and it is saved so it is not
				// repeated.
				shopNotice = -1;
				shopButtonBlinks = true;
				saveGame();
			}

			if (dialogHost.isBusy() == false) {
				// The offer sets defaultMode to 11, and the slow automatic slide then moves to the
				// offered page.
				if (defaultMode == 10) {
					showShareDialog();
					autoAdvance = true;
					advanceStage(0);
				}
				// unlockHellMode sets defaultMode to -1, so the announcement runs once.
				if (defaultMode == 20) {
					final String title;
					final String message;
					if (GameConfig.isJapanese) {
						title = GameUtil.concat("\u30b9\u30b3\u30a2", hellUnlockScore, "p\u9054\u6210!!");
						message = GameUtil.concat("\u3010", modeNames[1],
								"\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
					} else if (GameConfig.isKorean) {
						title = GameUtil.concat("\uc2a4\ucf54\uc5b4 ", hellUnlockScore, "\ub2ec\uc131!!");
						message = GameUtil.concat("\u3010", modeNames[1],
								"\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameUtil.concat("Achieved", hellUnlockScore, "pts!!");
						message = GameUtil.concat("[", modeNames[1], "] available now.");
					}
					dialogHost.showMessage(title, message);
					unlockHellMode();
				}

				if (hellFlag == 10) {
					showBestShareDialog();
					autoAdvance = true;
					advanceStage(0);
				}
				if (hellFlag == 20 || hellFlag == 30) {

					String title = "";
					String message = "";
					if (hellFlag == 20) {
						if (GameConfig.isJapanese) {
							title = GameUtil.concat("\u30b9\u30b3\u30a2", sHellUnlockScore, "p\u9054\u6210!!");
							message = GameUtil.concat("\u3010", modeNames[2],
									"\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
						} else if (GameConfig.isKorean) {
							title = GameUtil.concat("\uc2a4\ucf54\uc5b4 ", sHellUnlockScore, "\ub2ec\uc131!!");
							message = GameUtil.concat("\u3010", modeNames[2],
									"\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
						} else {
							title = GameUtil.concat("Achieved", sHellUnlockScore, "pts!!");
							message = GameUtil.concat("[", modeNames[2], "] available now.");
						}
					}
					if (hellFlag == 30) {
						if (GameConfig.isJapanese) {
							// The Japanese and Korean titles show the total score divided by
							// 10000, and the English title shows it in full.
							title = GameUtil.concat("\u30c8\u30fc\u30bf\u30eb\u30b9\u30b3\u30a2", sHellTotalScore / 10000,
									"\u4e07\u9054\u6210!!");
							message = GameUtil.concat("\u3010", modeNames[2],
									"\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
						} else if (GameConfig.isKorean) {
							title = GameUtil.concat("\ud1a0\ud0c8 \uc2a4\ucf54\uc5b4 ", sHellTotalScore / 10000,
									"\ub2ec\uc131!!");
							message = GameUtil.concat("\u3010", modeNames[2],
									"\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
						} else {
							title = GameUtil.concat("Total score is achieved\n", sHellTotalScore, "pts!!");
							message = GameUtil.concat("[", modeNames[2], "] available now.");
						}
					}
					dialogHost.showMessage(title, message);
					unlockSHellMode();
				}
				if (hellFlag == 50) {
					showRankCardDialog();
					autoAdvance = true;
					advanceStage(0);
				}
			}

			if (dialogHost.isBusy() == false) {
				// The 101 code comes from the 100 to 101 promotion. Showing it calls the unlock,
				// which clears the code.
				if (pulseTimer == 0 && defaultMode == 101) {
					final String title;
					final String message;
					if (GameConfig.isJapanese) {
						title = GameUtil.concat("\u3010", modeNames[1], "\u3011");
						message = GameUtil.text("\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01");
					} else if (GameConfig.isKorean) {
						title = GameUtil.concat("\u3010", modeNames[1], "\u3011");
						message = GameUtil.text("\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameUtil.concat("[", modeNames[1], "]");
						message = GameUtil.text("available now.");
					}
					dialogHost.showMessage(title, message);
					unlockHellMode();
				}

				if (pulseTimer == 0 && hellFlag == 101) {
					final String title;
					final String message;
					if (GameConfig.isJapanese) {
						title = GameUtil.concat("\u3010", modeNames[2], "\u3011");
						message = GameUtil.text("\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01");
					} else if (GameConfig.isKorean) {
						title = GameUtil.concat("\u3010", modeNames[2], "\u3011");
						message = GameUtil.text("\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameUtil.concat("[", modeNames[2], "]");
						message = GameUtil.text("available now.");
					}
					dialogHost.showMessage(title, message);
					unlockSHellMode();
				}
			}

			if (dialogHost.isBusy() == false) {
				if (ammoCount == -1) {
					if (GameConfig.isJapanese) {
						dialogHost.showMessage("\u304a\u77e5\u3089\u305b", GameUtil.concat("[", modeNames[1],
								"] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
					} else if (GameConfig.isKorean) {
						dialogHost.showMessage("\uc54c\ub9bc", GameUtil.concat("[", modeNames[1],
								"] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
					} else {
						dialogHost.showMessage("information", GameUtil.concat("[", modeNames[1], "] trial is expired."));
					}
					// ammoCount -1 marks an ended trial of modeNames[1]. Setting -2 makes the
					// notice show once. If the stage has no other unlock (defaultMode 0), the
					// selection returns to stage 0.
					ammoCount = -2;
					if (defaultMode == 0) {
						unlockedMode = 0;
						// Setting 1 first makes retreatStage's decrement land on page 0 with a
						// slide from page 1.
						selectedStage = 1;
						retreatStage(0);
					}
					saveGame();
				}
			}
			if (dialogHost.isBusy() == false) {
				if (healthValue == -1) {
					if (GameConfig.isJapanese) {
						dialogHost.showMessage("\u304a\u77e5\u3089\u305b", GameUtil.concat("[", modeNames[2],
								"] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
					} else if (GameConfig.isKorean) {
						dialogHost.showMessage("\uc54c\ub9bc", GameUtil.concat("[", modeNames[2],
								"] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
					} else {
						dialogHost.showMessage("information", GameUtil.concat("[", modeNames[2], "] trial is expired."));
					}
					// Same as above for modeNames[2] and healthValue. Without hellFlag the
					// selection returns to stage 1.
					healthValue = -2;
					if (hellFlag == 0) {
						unlockedMode = 1;
						// Same approach as above: 2, then the decrement to 1.
						selectedStage = 2;
						retreatStage(0);
					}
					saveGame();
				}
			}

			if (dialogHost.isBusy() == false) {
				// Announcement prompt once playCount reaches announcePlayCount. An announcePlayCount of 0 or less
				// turns it off.
				if (playCount >= announcePlayCount && announcePlayCount > 0) {
					final String title, message, positive, negative, neutral;
					if (GameConfig.isJapanese) {
						title = GameUtil.text("\uff5e\u65b0\u4f5c\u304a\u77e5\u3089\u305b\u30c4\u30a4\u30fc\u30c8\uff5e");
						message = GameUtil.text("\u65b0\u4f5c\u30a2\u30d7\u30ea\u304c\u51fa\u305f\u3068\u304d\u306e\u307f\n\u30b7\u30f3\u30d7\u30eb\u306b\u304a\u77e5\u3089\u305b\uff01");
						positive = GameUtil.text("\u77e5\u3089\u305b\u308b");
						negative = GameUtil.text("\u307e\u305f\u3042\u3068\u3067");
						neutral = GameUtil.text("\u4eca\u5f8c\u306f\u8868\u793a\u3057\u306a\u3044");
					} else if (GameConfig.isKorean) {
						title = GameUtil.text("~\uc2e0\uc791 \uacf5\uc9c0\uc0ac\ud56d \ud2b8\uc717~");
						message = GameUtil.text("\uc2e0\uc791 \uc5b4\ud50c\uc774 \ub098\uc62c\ub54c\ub9cc \uc2ec\ud50c\ud558\uac8c \uacf5\uc9c0!");
						positive = GameUtil.text("\uc54c\ub9bc");
						negative = GameUtil.text("\ub098\uc911\uc5d0 \uc54c\ub9bc");
						neutral = GameUtil.text("\uc55e\uc73c\ub85c \ud45c\uc2dc \uc548\ud568");
					} else {
						title = GameUtil.text("SAMPLESOFT Twitter");
						message = GameUtil.text("Get information about the new app!");
						positive = GameUtil.text("Go Twitter");
						negative = GameUtil.text("Tell me, later");
						neutral = GameUtil.text("Never show again");
					}
					dialogHost.showDialog(new AnnouncementDialog(this, title, message, positive, neutral, negative));
				}
			}

			if (dialogHost.isBusy() == false && phase == 1 && hitCount == 1) {
				hitCount = 3;
			}

			if (hitCount == 3) {
				hitCount = -1;
				saveGame();
			}

			// Offers the rank-card dialog once unlockGift is granted, page 1 is open and its trial
			// is over, unless the offer was already shown (51) or the share offer is pending (11).
			if (!config.settings.limitedMode && !config.settings.auEdition && (modeFilter == 0 || modeFilter == 2)
					&& ammoCount < 0 && (unlockedMode == 1 || unlockedMode == 2 && healthValue > 0)) {

				if (rankCards[1] >= 0 && hellFlag != 51 && hellFlag != 11 && unlockGift == 1) {
					showRankCardDialog();
					autoAdvance = true;
					advanceStage(0);
				}

			}

			if (!config.settings.auEdition) {
				if (dialogHost.isBusy() == false
						&& playCount > 0 && playCount % 20 == 0 && (tweetState == 0 || tweetState == 2 || tweetState == 3)) {
					if (bombCount < 5) {
						String title = "infomation";
						String message = "Let's tweet this app!\nYou will get\n<<CONTINUE HEART>>\nby tweeting now!";
						String positive = "tweet";
						String negative = "cancel";
						String neutral = "no more show";
						if (GameConfig.isJapanese) {
							title = "\u304a\u77e5\u3089\u305b";
							message = "Twitter\u3067\u3053\u306e\u30b2\u30fc\u30e0\u3092\n\u30c4\u30a4\u30fc\u30c8\u3057\u3066\u307f\u307e\u305b\u3093\u304b\uff1f\n\u4eca\u306a\u3089\n\u300a\u30b3\u30f3\u30c6\u30a3\u30cb\u30e5\u30fc\u30cf\u30fc\u30c8\u300b\n\u3092\uff11\u3064\u30d7\u30ec\u30bc\u30f3\u30c8\uff01";
							positive = "\u30c4\u30a4\u30fc\u30c8\u3059\u308b";
							negative = "\u3068\u3058\u308b";
							neutral = "\u4eca\u5f8c\u306f\u8868\u793a\u3057\u306a\u3044";
						}
						if (GameConfig.isKorean) {
							title = "\uc54c\ub9bc";
							message = "\ud2b8\uc704\ud130\uc5d0\uc11c \uc774 \uac8c\uc784\uc744\n\ud2b8\uc717\ud558\uc9c0 \uc54a\uaca0\uc2b5\ub2c8\uae4c?\n\uc9c0\uae08\uc774\uba74\n\u300aCONTINUE HEART\u300b\n\ub97c \ud558\ub098 \uc99d\uc815";
							positive = "\ud2b8\uc717\ud55c\ub2e4";
							negative = "\ub2eb\ub294\ub2e4";
							neutral = "\uc55e\uc73c\ub85c \ud45c\uc2dc \uc548\ud568";
						}
						dialogHost.showDialog(new TweetDialog(this, title, message, positive, neutral, negative));
					} else {
						tweetState = -1;
						saveGame();
					}
				}
			}

			// Runs the rank check that returnToTitle asked for once, on the first menu frame
			// without a dialog.
			if (dialogHost.isBusy() == false && gameState == 0 && rankCheckPending == 1) {
				if (config.settings.auEdition) {
					rankResultPending = cardManager.checkRank(selectedStage, null, false);
				} else {
					rankResultPending = cardManager.checkRank(selectedStage, null, false);
				}

				rankCheckPending = 0;
			}
			if (dialogHost.isBusy() == false && isSharing) {
			}
			// shareReward 3 unlocks the stage matching unlockedMode (0 for hell, 1 for s-hell),
			// saves, and sets -1 so it runs once.
			if (dialogHost.isBusy() == false && shareReward == 3) {
				if (unlockedMode == 0) {
					unlockHellMode();
				} else if (unlockedMode == 1) {
					unlockSHellMode();
				}

				saveGame();
				shareReward = -1;
				saveMainHero();
			}
		}

		// Page navigation on the menu. On the first frame of a touch the edge arrows are tested,
		// and later frames treat a horizontal move of more than 10 px as a swipe.
		if (gameState == 0 && phase < 2) {
			if (touchActive && !disabled) {
				if (swipeReady && !touchConsumed) {
					int lx = (int) touchX;
					int ly = (int) prevTouchY;
					if (tapUnhandled) {
						// While the touch is unhandled, prevTouchX is overwritten with the current
						// x, so the swipe delta below is 0. Only after tapUnhandled is cleared can
						// a drag cross the 10 px threshold.
						prevTouchX = lx;
					}
					int swipeDir = 0;

					if (tapUnhandled && scrollVelocity == 0.0F) {

						// Edge arrows are 50 px wide and 50 px tall, centred 39 px above the
						// middle of the screen. The right one advances and the left one goes back.
						if (lx >= GameConfig.right - 50.0F && lx <= GameConfig.right
								&& ly >= GameConfig.screenHeight / 2.0F - 39.0F - 25.0F
								&& ly <= GameConfig.screenHeight / 2.0F - 39.0F + 25.0F) {
							swipeDir = 1;
						}

						if (lx >= GameConfig.left && lx <= GameConfig.left + 50.0F
								&& ly >= GameConfig.screenHeight / 2.0F - 39.0F - 25.0F
								&& ly <= GameConfig.screenHeight / 2.0F - 39.0F + 25.0F) {
							swipeDir = -1;
						}
					}
					// The delta is movement since the previous update, because prevTouchX is
					// copied from touchX at the end of each update. The bottom 102 px bar is
					// excluded.
					if (ly >= 0 && ly < GameConfig.screenHeight - 87.0F - 15.0F && scrollVelocity == 0.0F) {
						if (lx - prevTouchX < -10.0F) {
							swipeDir = 1;
						}

						if (lx - prevTouchX > 10.0F) {
							swipeDir = -1;
						}
					}
					if (swipeDir == 1) {

						// Advancing from a page whose next page is not open, with no pending offer
						// or trial, shows a rewarded ad instead. On page 2 every advance goes this
						// way. Otherwise the page changes even if it is locked, and drawing dims
						// it.
						if (selectedStage >= unlockedMode && (selectedStage != 0 || defaultMode == 0 && ammoCount <= 0)
								&& (selectedStage != 1 || hellFlag == 0 && healthValue <= 0)) {

							if (adManager.isRewardReady() && adReadyFlag && !noScoreYet && adAvailable) {
								if (dialogHost.isOnline()) {
									adManager.showReward();
									adAvailable = false;
									swipeReady = false;
								} else {
									dialogHost.showOfflineError();
								}
								soundPlayer.play(1100);

							}
						} else {

							advanceStage(1);
						}

					}
					if (swipeDir == -1) {

						// Going back from page 0 opens more apps, once per touch.
						if (selectedStage > 0) {
							retreatStage(1);

						} else {
							if (adAvailable && !noScoreYet && dialogHost.isBusy() == false
									&& (!config.settings.auEdition || debugAllowed)) {
								dialogHost.showMoreApps();
								if (dialogHost.isOnline()) {
									adAvailable = false;
								}

								soundPlayer.play(1100);
							}

						}
					}

					if (dialogHost.isBusy() == false) {
					}
				}
			} else {
				// touchConsumed is cleared on the first frame with no touch, so it blocks only the
				// touch that closed the shop.
				touchConsumed = false;
			}

			if (pulseTimer > 0) {
				pulseTimer--;
			}
			// A newly unlocked page that lies to the right of the current page starts a slow
			// automatic slide toward it, and the state is saved.
			if ((pulseTimer == 0 && hellUnlocked == 1 && selectedStage < 1) || (pulseTimer == 0 && sHellUnlocked == 1 && selectedStage < 2)) {
				autoAdvance = true;
				advanceStage(0);
				saveGame();
			}
			scrollOffset = (int) (scrollOffset + scrollVelocity);

			// At the end of a slide the offset snaps to the exact page position, and an unlocked
			// page that has been reached starts blinking its label.
			if (pageSlideFrames == 0) {
				scrollOffset = (int) (selectedStage * GameConfig.viewWidth);
				scrollVelocity = 0.0F;

				if (pulseTimer == 0 && selectedStage >= 1 && hellUnlocked == 1) {
					hellUnlocked = 2;
				}

				if (pulseTimer == 0 && selectedStage == 2 && sHellUnlocked == 1) {
					sHellUnlocked = 2;
				}

			}
			// While pageSlideFrames > 3 the slot offset grows each frame. When it drops to 3 or below,
			// a pending adSlideDirection jumps the slots 1000 px the other way and switches the
			// on-screen slot to selectedStage.
			if (pageSlideFrames > 3) {
				// Example for a normal 7-frame slide with direction -1: the offset moves by -90,
				// -180, -270 and -360 at counts 7, 6, 5 and 4, on top of the per-frame decay
				// below.
				adOffsetX += adSlideDirection * 90 * (7 - pageSlideFrames + 1);

			} else {

				// The new slot starts 1000 px on the side the slide comes from and decays back
				// toward 0.
				if (adSlideDirection != 0) {
					shownAdSlot = selectedStage;
					adOffsetX = adSlideDirection * -1 * 1000;
					adOffsetY = adSlideDirection * -1 * 35;
					adSlideDirection = 0;
				}
			}
		}

		// The decay by 0.64 per frame brings a 1000 px jump to 640, then 410, then 262, and so on.
		adOffsetX *= 0.64F;
		adOffsetY *= 0.87F;
		// Only slot shownAdSlot sits on screen. The others are drawn 200 px lower.
		for (int i = 0; i < adSlotCount; i++) {
			float offsetY2 = 0.0F;
			if (i != shownAdSlot) {
				offsetY2 = 200.0F;
			}
			adManager.setPosition(i, GameConfig.screenWidth / 2.0F + GameConfig.marginX - 160.0F + adOffsetX + adOffsetY,
					offsetY2 + (GameConfig.bottom - 50.0F) + GameConfig.marginY);
		}

		// Shop logic for phases 2 to 4: waiting for data, button taps, swipes between items, the
		// slide animation and the text fade.
		if (phase >= 2) {
			if (phase == 2) {
				if (!config.settings.auEdition) {
					// Reads the item for the key at currentItemIndex, which is 0 right after
					// openShop. Data counts as arrived when either value is filled in.
					frameIndex = purchase.items.get(purchase.itemKeys[currentItemIndex]).a;
					String msg = purchase.items.get(purchase.itemKeys[currentItemIndex]).price;
					if (purchase.itemDataFailed) {
						purchase.itemDataFailed = false;
						exitToMenu();
					} else if (dialogHost.isOnline()) {
						if (frameIndex != -1 || msg.length() != 0) {
							purchaseStep = 0;
							dialogHost.hideProgress(progressHandle);
							progressHandle = -1;
							buildChoices();

							phase = 3;
						}
						// After 600 frames without data the shop gives up through exitToMenu.
						if (frameCounter >= 600) {
							exitToMenu();
						}

					} else {
						exitToMenu();
					}
				} else {
					purchaseStep = 0;
					dialogHost.hideProgress(progressHandle);
					progressHandle = -1;
					buildChoices();
					phase = 3;
				}
			}

			if (touchActive) {
				if (tapUnhandled) {

					int lx = (int) touchX;
					int ly = (int) touchY;
					// close button
					if (lx >= GameConfig.right - 40.0F && lx <= GameConfig.right
							&& ly >= GameConfig.top && ly <= GameConfig.top + 40.0F) {
						scrollVelocity = 0.0F;
						closeShop();
					}

					// buy button
					if (phase == 3 && slideDirection == 0 && !soldOut
							&& lx >= GameConfig.screenWidth / 2.0F - panelRects[0][8 - langIndex][2] / 2 / 2
							&& lx <= GameConfig.screenWidth / 2.0F + panelRects[0][8 - langIndex][2] / 2 / 2
							&& ly >= panelRects[0][8 - langIndex][3] / 2 / 2 + 250 - 25 + itemPanelOffset + GameConfig.marginY
							&& ly <= panelRects[0][8 - langIndex][3] / 2 / 2 + 250 + 25 + itemPanelOffset + GameConfig.marginY) {

						// auEdition builds show a fixed-text dialog instead of calling
						// purchase.buy().
						if (config.settings.auEdition) {
							dialogHost.showDialog(
									new SlotUnlockAction(this,
											auLabels[choices[currentItemIndex]][0],
											"\nau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u4f1a\u54e1\u306e\u65b9\u306e\u307f\u9650\u5b9a\uff01\n\uff11\uff10\uff10\u5186 \u21d2 \u3010\u7121\u6599\u3011\n\u3067\u304a\u3068\u3069\u3051\uff01\uff01\n",
											GameUtil.text("\u30b2\u30c3\u30c8\u3059\u308b\uff01"),
											GameUtil.text("\u30ad\u30e3\u30f3\u30bb\u30eb"),
											null));
						} else if (dialogHost.isOnline()) {
							// purchasingItem lets selectItem return the cursor to this item when
							// the purchase completes.
							purchase.buy(purchase.items.get(purchase.itemKeys[choices[currentItemIndex]]).productId);
							purchasingItem = choices[currentItemIndex];
						} else {
							exitToMenu();
						}
						swipeReady = false;

						soundPlayer.play(1100);
					}
					// restore button
					if (config.settings.auEdition == false
							&& lx >= GameConfig.left && lx < GameConfig.left + panelRects[0][29][2] / 2 + 15.0F
							&& ly >= GameConfig.top && ly < GameConfig.top + panelRects[0][29][3] / 2 + 15.0F) {

						if (dialogHost.isOnline()) {
							final String title, message;
							if (GameConfig.isJapanese) {
								title = GameUtil.text("\u30ea\u30b9\u30c8\u30a2");
								message = GameUtil.text("\u8cfc\u5165\u60c5\u5831\u3092\u5fa9\u5143\u3057\u307e\u3059\u304b\uff1f");
							} else if (GameConfig.isKorean) {
								title = GameUtil.text("\ub9ac\uc2a4\ud1a0\uc5b4");
								message = GameUtil.text("\uad6c\uc785 \uc815\ubcf4\ub97c \ubcf5\uc6d0\ud569\ub2c8\uae4c?");
							} else {
								title = GameUtil.text("RESTORE");
								message = GameUtil.text("Do you want to RESTORE?");
							}

							dialogHost.showDialog(
									new CheckPendingAction(this,
											title,
											message,
											GameUtil.text("OK"),
											GameUtil.text("NO"),
											null));
						} else {
							exitToMenu();
						}

						soundPlayer.play(1100);
						// isEnabledAll stays false until release, so the restore tap cannot also
						// start a swipe.
						isEnabledAll = false;
					}
				}
				// The shop swipe needs touchFrames >= 2. On the first frame of a touch prevTouchX is
				// still -1 from the release reset, and that huge delta would read as a swipe.
				if (phase == 3 && slideDirection == 0 && isEnabledAll && touchFrames >= 2 && swipeReady) {
					int lx = (int) touchX;
					int lx2 = (int) prevTouchX;

					if (Math.abs(lx - lx2) > 10) {
						// Left swipe shows the next item and right swipe the previous one, bounded
						// by choiceCount. Phase 4 runs the slide, and textFade 0 restarts the
						// text fade-in.
						if (lx < lx2 && currentItemIndex < choiceCount - 1) {
							slideDirection = -1;
							textFade = 0.0F;
							previousItem = choices[currentItemIndex];
							currentItemIndex++;

							phase = 4;
							frame = 0;

							soundPlayer.play(1100);
						}
						if (lx > lx2 && currentItemIndex > 0) {
							slideDirection = 1;
							textFade = 0.0F;
							previousItem = choices[currentItemIndex];
							currentItemIndex--;

							phase = 4;
							frame = 0;

							soundPlayer.play(1100);
						}
					}
				}

				// A shop touch is handled on the first frame only. Later frames see tapUnhandled
				// false.
				tapUnhandled = false;

			}

			// Example: itemSpacing 200 and a move from item 0 to 1 (slideDirection -1). itemScrollX drops
			// by itemSlideSpeed per frame until |itemScrollX| >= 200, then snaps to -200.
			itemScrollX += itemSlideSpeed * slideDirection;
			// The itemScrollX >= 0 case stops a slide back to item 0.
			if (((slideDirection < 0 && Math.abs(itemScrollX) >= Math.abs(currentItemIndex * itemSpacing * slideDirection))
					|| (slideDirection > 0 && Math.abs(itemScrollX) <= Math.abs(currentItemIndex * itemSpacing * slideDirection))
					|| itemScrollX >= 0) && phase == 4) {
				itemScrollX = -currentItemIndex * itemSpacing;
				slideDirection = 0;
				// Outside hardMode an offline device leaves the shop after each slide.
				if (!hardMode && !dialogHost.isOnline()) {
					exitToMenu();
				} else {
					phase = 3;
				}
			}

			// Text fades in over 10 frames (0.1 per frame to 1.0), and textFade is used as the
			// text colour and alpha.
			if (slideDirection == 0 && textFade < 1.0F) {
				textFade += 0.1F;
			}

			checkerX -= 1.0F;
			checkerY += 1.0F;
			if (checkerX == GameConfig.left - 120.0F) {
				checkerX = GameConfig.left;
				checkerY = GameConfig.top - 120.0F;
			}
		}

		// Menu and result-screen taps. They are taken only after frame 5, with no cooldown, no
		// page bounce and no open dialog, and only while tapUnhandled still marks the touch as
		// unhandled.
		if ((gameState == 0 || gameState == 3) && phase < 2 && frameCounter > 5 && touchActive && tapUnhandled
				&& isPaused == false && pageSlideFrames == 0 && cooldownTimer == 0 && dialogHost.isBusy() == false) {

			int lx = (int) touchX;
			int ly = (int) touchY;

			if (disabled) {
				// A disabled screen has one wide button: start on the menu and back on results.
				if (lx >= GameConfig.left && lx <= GameConfig.right
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					tapUnhandled = false;
					if (gameState == 0) {
						startStage();
					} else {
						returnToTitle();
					}

				} else if (lx >= bonusX - 25.0F && lx <= bonusX + 25.0F
						&& ly >= bonusY - 50.0F && ly <= bonusY + 10.0F) {
					// Tapping the bonus character forces a blink only when the cursor is at its
					// last scale. blinkHold is the hold length: (random(4) + 1) * 15 frames.
					if (pulseIndex == GameUtil.floatLength(PULSE_SCALES) - 1) {
						blinkFrame = 4;
					}
					blinkHold = (dialogHost.random(4) + 1) * 15;
				}
			} else if (!engine.options.altButtons) {
				// Before the shop unlocks there is one start button across the bar. hardMode uses
				// the same layout on results.
				if ((phase == 0 && gameState == 0)
						|| (hardMode && phase == 0 && gameState == 3)) {
					if (lx >= GameConfig.left && lx <= GameConfig.right
							&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
							&& inputEnabled) {
						if (gameState == 0) {
							startPending = true;
						} else {
							returnToTitle();
						}

						tapUnhandled = false;
					}
				} else if (lx >= GameConfig.left && lx < GameConfig.screenWidth / 2.0F
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					if (gameState == 0) {
						startPending = true;
					} else {
						returnToTitle();
					}

					tapUnhandled = false;
				} else if (lx >= GameConfig.screenWidth / 2.0F && lx <= GameConfig.right
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					// On results the right half opens the offer wall when it is ready and online,
					// otherwise more apps. On the menu it opens the shop.
					if (gameState == 3 && hardMode == false) {
						if (config.offerWall.isReady() == false) {
							dialogHost.showMoreApps();
						} else if (dialogHost.isOnline()) {
							config.offerWall.show();
						} else {
							dialogHost.showOfflineError();
						}
						tapCounter = 0;
					} else {
						openShop();
					}

					tapUnhandled = false;
					soundPlayer.play(1100);
				} else if (lx >= bonusX - 25.0F && lx <= bonusX + 25.0F
						&& ly >= bonusY - 50.0F && ly <= bonusY + 10.0F) {
					if (pulseIndex == PULSE_SCALES.length - 1) {
						blinkFrame = 4;
					}
					blinkHold = (dialogHost.random(4) + 1) * 15;
				}
			} else if (bestScore1 == 0 && gameState == 0) {
				if (lx >= GameConfig.left && lx <= GameConfig.right
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					startPending = true;
					tapUnhandled = false;
				}
			} else if (lx >= GameConfig.left && lx < GameConfig.screenWidth / 2.0F
					&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
					&& inputEnabled) {
				if (gameState == 0) {
					if (!dialogHost.isBusy()) {
						startPending = true;
					}
				} else {
					returnToTitle();
				}

				tapUnhandled = false;
			} else if (lx >= GameConfig.screenWidth / 2.0F && lx <= GameConfig.right
					&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
					&& inputEnabled) {

				if (dialogHost.isOnline()) {
					if (config.offerWall.isReady() && !config.settings.auEdition) {
						config.offerWall.show();
					} else {
						dialogHost.showMoreApps();
					}
				} else {
					dialogHost.showOfflineError();
				}
				tapCounter = 0;

				tapUnhandled = false;

				soundPlayer.play(1100);

			} else if (lx >= bonusX - 25.0F && lx <= bonusX + 25.0F
					&& ly >= bonusY - 50.0F && ly <= bonusY + 10.0F) {
				if (pulseIndex == GameUtil.floatLength(PULSE_SCALES) - 1) {
					blinkFrame = 4;
				}
				blinkHold = (dialogHost.random(4) + 1) * 15;
			}

			// side buttons (menu, leaderboard, achievements, LINE) and the ranking button
			if (!disabled && scrollVelocity == 0.0F && buttonSlide == 0.0F && phase < 2) {
				int py;
				if (GameConfig.screenWidth > GameConfig.screenHeight) {
					py = 180;
				} else {
					py = 313;
				}
				// On results without a new record the side buttons are moved off screen, so the
				// hit test misses them.
				if (gameState == 3 && (runScore == 0 || !isNewRecord)) {
					py = (int) -GameConfig.screenHeight;
				}

				for (int i = 0; i < 4; i++) {

					int s = selectedStage;
					// Leaderboard and achievements use page 0 when the selected page has no best
					// score.
					if (selectedStage == 1 && bestScore2 == 0 || selectedStage == 2 && bestScore3 == 0) {
						s = 0;
					}

					// Buttons are 53 px apart, leftward from right - 29, with a 10 px tap margin.
					// Narrow layout draws button 0 at the top-right corner on the title only, and
					// buttons 1-3 one slot to the right.
					if (config.narrowLayout && i == 0 && gameState != 0) {
						continue;
					}
					int slot = config.narrowLayout && i > 0 ? i - 1 : i;
					float by = config.narrowLayout && i == 0 ? 2.0F + GameConfig.top : py + GameConfig.marginY;
					// Example: slot 1 covers x from right - 92 to right - 46, since
					// atlasRects[0][27] is 52 wide and is halved to 26 with 10 px margins.
					if (lx >= GameConfig.right - 29.0F - slot * 53 - 10.0F && lx <= GameConfig.right - 29.0F - slot * 53 + atlasRects[0][27][2] / 2 + 10.0F
							&& ly >= by - 10 && ly <= atlasRects[0][i + 27][3] / 2 + by + 10) {
						if (dialogHost.isOnline()) {
							swipeReady = false;
							// Buttons 1 to 3 need a stage-0 score. Without one, scanning continues
							// without clearing tapUnhandled.
							if (i >= 1 && bestScore1 == 0) {
								continue;
							}
							if (i == 0) {
								buildMenu();
								break;
							}
							if (i == 1) {
								engine.selectBoard(s);
								engine.openLeaderboard();
								soundPlayer.play(1100);
								break;
							}
							if (i == 2) {
								engine.selectBoard(s);
								engine.openAchievements();
								soundPlayer.play(1100);
								break;
							}
							if (i == 3 && engine.lineAvailable) {
								engine.shareLine(GameUtil.text(""));
								soundPlayer.play(1100);
								DebugLog.event("line");
							}
						} else {
							dialogHost.showOfflineError();
						}
						tapUnhandled = false;
					}

				}

				// The ranking button shows only when the selected page has a best.
				// atlasRects[0][25] is 128x52, which gives a 64x26 button plus 10 px margins.
				boolean flag = true;
				if (selectedStage == 0 && bestScore1 == 0 || selectedStage == 1 && bestScore2 == 0
						|| selectedStage == 2 && bestScore3 == 0) {
					flag = false;
				}

				float lift = 0.0F;

				if (config.wideLayout) {
					lift = -75.0F;
				}

				if (flag == true && lx >= GameConfig.right - 67.0F - 10.0F && lx <= GameConfig.right - 67.0F + atlasRects[0][25][2] / 2 + 10.0F
						&& ly >= py - 53 - 10 + GameConfig.marginY + lift) {
					py -= 53;
					if (ly <= py + atlasRects[0][25][3] / 2 + 10 + GameConfig.marginY + lift) {
						showResults(selectedStage);
						rankResultPending = false;
						rankingPulse[selectedStage] = false;
						soundPlayer.play(1100);
					}
				}
			}
		}

		// The stage scene is updated outside the shop only.
		if (phase < 2) {
			engine.updateScene();
		}

		if (gameState == 0 && !disabled) {
			// Unlock codes for stage 1: 20 when hellUnlockScore is reached, 10 when hellOfferScore is
			// reached or after 5 in normalPlays (not hardMode). Codes of 100 or more and -1 are left
			// alone.
			if (defaultMode < 100 && (modeFilter == 0 || modeFilter == 1)
					&& (unlockedMode == 0 || (unlockedMode == 1 && ammoCount > 0)) && defaultMode != -1) {

				if (bestScore1 >= hellUnlockScore && hellUnlockScore > 0) {
					defaultMode = 20;
				} else if ((bestScore1 >= hellOfferScore || (normalPlays >= 5 && !hardMode)) && hellOfferScore > 0 && defaultMode != 11) {
					defaultMode = 10;
				}
			}
			// Stage 2 codes apply only after its trial has ended. The top branch is used when
			// unlockGift is 0 and ads are available.
			if (hellFlag < 100 && (modeFilter == 0 || modeFilter == 2) && ammoCount < 0 && (unlockedMode == 1 || unlockedMode == 2 && healthValue > 0) && hellFlag != -1) {
				if (unlockGift == 0 && !config.settings.limitedMode && adManager.isAvailable()) {
					if (bestScore2 >= sHellUnlockScore && sHellUnlockScore > 0) {
						hellFlag = 20;
					} else if (bestScore2 >= sHellOfferScore && sHellOfferScore > 0 && hellFlag != 11) {
						hellFlag = 10;
					}
				} else {

					if (normalTotal + hellTotal >= sHellTotalScore && sHellTotalScore > 0 && (config.settings.limitedMode || !adManager.isAvailable())) {
						hellFlag = 30;
					} else if (bestScore2 >= sHellUnlockScore && sHellUnlockScore > 0 && (config.settings.limitedMode || !adManager.isAvailable())) {
						hellFlag = 20;
					} else if (bestScore2 >= sHellOfferScore && sHellOfferScore > 0 && hellFlag != 11 && hellFlag != 51) {
						if (!config.settings.limitedMode && adManager.isAvailable()) {
							hellFlag = 50;
						} else {
							hellFlag = 10;
						}
					}
				}
			}

			if (!config.settings.limitedMode && !config.settings.auEdition) {
				// The shop unlocks once the stage-0 best reaches unlockScore or after 100 plays.
				if (phase == 0 && modeFilter < 4 && (bestScore1 >= unlockScore || playCount >= 100)) {
					shopNotice = 1;
					phase = 1;
				}
			}
		}

		// End of a run: totals and best scores are updated, the state is saved, and the intro
		// layers and bubbles are set up when runEndCode is 1.
		if (gameState == 1) {
			elapsedFrames++;
			if (runEndCode > 0) {
				frame = 0;
				frameCounter = 0;
				refreshProgress();

				// runEndCode 1 goes through the intro (state 2). Any other positive value goes
				// straight to results (state 3). frame and frameCounter were just zeroed, so the
				// next state's timings count from 0.
				if (runEndCode == 1) {
					gameState = 2;

					// Values captured here are applied again every frame through setVolume
					// while in state 2 or 3, or while paused.
					for (int i = 0; i < savedVolumeCount; i++) {
						savedVolumes[i] = (int) soundPlayer.getVolume(i + 1000);
					}
				} else {
					gameState = 3;
					resultCount++;
					pendingCode = dialogHost.random(3);
					highlightIndex = dialogHost.random(GameUtil.length(HIGHLIGHT_COLORS));

					if (isNewRecord) {
						rankHighlight = true;
					}
				}

				if (progressValue != 0) {
					progressValue = bestScore1;
				}

				if (selectedStage == 0) {
					normalTotal += runScore;
				}

				if (selectedStage == 1) {
					hellTotal += runScore;
				}
				if (selectedStage == 2) {
					sHellTotal += runScore;
				}
				// The totals stop at 2140000000 so later additions cannot overflow.
				if (normalTotal > 2140000000) {
					normalTotal = 2140000000;
				}
				if (hellTotal > 2140000000) {
					hellTotal = 2140000000;
				}
				if (sHellTotal > 2140000000) {
					sHellTotal = 2140000000;
				}

				// A run counts toward the bests only when the engine's validator accepts the score
				// and the screen is not disabled. A new best also sends that score and its time.
				if (engine.scoreValidator.isValid(runScore, selectedStage) == true && disabled == false) {
					if (selectedStage == 0) {
						if (bestScore1 < runScore) {
							bestScore1 = runScore;
							normalBestTime = elapsedFrames / config.settings.frameRate;
							isNewRecord = true;
							engine.submitScore(GameUtil.text("score1"), GameUtil.concat(bestScore1), GameUtil.text("pt1"), GameUtil.concat(normalBestTime), null);
						}
					}

					if (selectedStage == 1) {
						if (bestScore2 < runScore) {
							bestScore2 = runScore;
							hellBestTime = elapsedFrames / config.settings.frameRate;
							isNewRecord = true;
							engine.submitScore(GameUtil.text("score2"), GameUtil.concat(bestScore2), GameUtil.text("pt2"), GameUtil.concat(hellBestTime), null);
						}
					}

					if (selectedStage == 2) {
						if (bestScore3 < runScore) {
							bestScore3 = runScore;
							sHellBestTime = elapsedFrames / config.settings.frameRate;
							isNewRecord = true;
							engine.submitScore(GameUtil.text("score3"), GameUtil.concat(bestScore3), GameUtil.text("pt3"), GameUtil.concat(sHellBestTime), null);
						}
					}

				}
				// Marks the page whose ranking button should pulse. It is false when no new best
				// was set.
				rankingPulse[selectedStage] = isNewRecord;
				saveGame();
				if (runEndCode == 1) {
					for (int i = 0; i < GameUtil.length(introLayers); i++) {
						introLayers[i][0] = 255.0F;
						introLayers[i][1] = bonusX;
						introLayers[i][2] = bonusY;
					}
					introLayers[2][0] = 0.0F;

					// Bubble sizes scale from half of the 26 px width of atlasRects[6][39], which
					// is 13. Row 0, at 116 percent, is 15.08 px.
					float minScreenLength = atlasRects[6][39][2] / 2;
					for (int i = 0; i < GameUtil.length(bubbles); i++) {
						bubbles[i][0] = 255.0F;
						// Start and target offsets are halved with integer division, so row 0
						// starts 19 px right and 28 px above bonus and heads to 91 px left, 33 px
						// below.
						bubbles[i][1] = bonusX + PART_LAYOUT[i][2] / 2;
						bubbles[i][2] = bonusY + PART_LAYOUT[i][3] / 2;
						bubbles[i][3] = bonusX + PART_LAYOUT[i][4] / 2;
						bubbles[i][4] = bonusY + PART_LAYOUT[i][5] / 2;
						bubbles[i][5] = PART_LAYOUT[i][1] / 100.0F * minScreenLength;
						// The first six bubbles use sprite 39 and the rest sprite 40, via the 39 +
						// bubbles[i][6] lookup when drawing.
						if (i < 6) {
							bubbles[i][6] = 0.0F;
						} else {
							bubbles[i][6] = 1.0F;
						}
					}
					soundPlayer.play(1102);

					// With no continue left the death sound is stopped right after it starts.
					if (extraChances == 0) {
						soundPlayer.stop(1102);
					}
				}
			}
		}

		cameraY = 0.0F;
		cameraX = 0.0F;
		canvasRenderer.translate(0.0F, 0.0F);

		// Intro timeline, in frames from introStartFrame (23): the burst sprite steps from frame
		// 23 and fades from 26, the rings ramp in from 51, the bubbles fly out from 23, and the
		// result screen follows at 123.
		if (gameState == 2) {
			if (frameCounter >= 10 && frameCounter <= 20) {
				if (frameCounter % 2 == 0) {
					blinkOn = false;
				} else {
					blinkOn = true;
				}
			}

			introStartFrame = 23;

			// Layer 0 loses 7.5 alpha per frame from frame 26, reaching 0 at frame 59 (255 - 7.5 *
			// 34).
			if (frameCounter >= introStartFrame + 3) {
				introLayers[0][0] -= 7.5F;
				if (introLayers[0][0] < 0.0F) {
					introLayers[0][0] = 0.0F;
				}
			}

			float time = frameCounter;
			// Layer 1 shrinks from 2.5 to 1.5 to 1 times the 509 px ring width over three frames,
			// which is 1272.5, 763.5 and 509.
			if (frameCounter == introStartFrame) {
				introLayers[1][3] = atlasRects[2][0][2] * 2.5F;
			}
			if (frameCounter == introStartFrame + 1) {
				introLayers[1][3] = atlasRects[2][0][2] * 1.5F;
			}
			if (frameCounter == introStartFrame + 2) {
				introLayers[1][3] = atlasRects[2][0][2];
			}

			if (frameCounter == introStartFrame + 3) {
				introLayers[1][0] = 0.0F;
			}
			if (frameCounter >= introStartFrame + 28) {
				if (frameCounter <= introStartFrame + 48) {
					// Example at frame 61: (61 - 23 - 28) / 20 is 0.5, so layer 1 has alpha 63.5
					// and layer 2 has 127.5. From frame 71 both fade out over 50 frames, which
					// gives the same values at frame 96.
					introLayers[1][0] = 127.0F * ((time - introStartFrame - 28.0F) / 20.0F);
					introLayers[2][0] = 255.0F * ((time - introStartFrame - 28.0F) / 20.0F);
				} else {
					introLayers[1][0] = 127.0F * ((50.0F - (time - introStartFrame - 48.0F)) / 50.0F);
					introLayers[2][0] = 255.0F * ((50.0F - (time - introStartFrame - 48.0F)) / 50.0F);
				}
				if (introLayers[1][0] < 0.0F) {
					introLayers[1][0] = 0.0F;
				}
				if (introLayers[2][0] < 0.0F) {
					introLayers[2][0] = 0.0F;
				}

				// Ring sizes grow linearly for 70 frames from frame 51: layer 1 from 1.0 to 1.8
				// times and layer 2 from 0.25 to 0.9 times 509 px.
				introLayers[1][3] = atlasRects[2][0][2] * (1.0F + 0.8F * ((time - introStartFrame - 28.0F) / 70.0F));
				introLayers[2][3] = atlasRects[2][0][2] * (0.25F + 0.65F * ((time - introStartFrame - 28.0F) / 70.0F));
			}

			if (frameCounter >= introStartFrame) {
				for (int i = 0; i < bubbles.length; i++) {

					// Bubble alpha falls to 0 over 90 frames, reaching it at frame 113.
					bubbles[i][0] = 255.0F * ((90.0F - (time - introStartFrame)) / 90.0F);
					if (bubbles[i][0] < 0.0F) {
						bubbles[i][0] = 0.0F;
					}

					if (frameCounter < 85) {
						// Until frame 85 each bubble moves 8 percent of its remaining distance per
						// frame. After that it keeps its last velocity, decaying by 1 percent per
						// frame.
						bubbles[i][7] = (bubbles[i][3] - bubbles[i][1]) * 0.08F;
						bubbles[i][8] = (bubbles[i][4] - bubbles[i][2]) * 0.08F;
					} else {
						bubbles[i][7] *= 0.99F;
						bubbles[i][8] *= 0.99F;
					}

					bubbles[i][1] += bubbles[i][7];
					bubbles[i][2] += bubbles[i][8];

				}
			}

			cameraY = 0.0F;
			cameraX = 0.0F;
			if (frameCounter >= introStartFrame) {
				int index = frameCounter - introStartFrame;
				// Past the end of PART_OFFSETS the last row is held, so the camera settles.
				if (index > PART_OFFSETS.length - 1) {
					index = PART_OFFSETS.length - 1;
				}

				cameraX = PART_OFFSETS[index][0] / 2;
				cameraY = PART_OFFSETS[index][1] / 2;

			}
			canvasRenderer.translate(cameraX, cameraY);

			// The explosion sound starts on frame 24, and the volume starts ducking toward 22
			// percent.
			if (frameCounter == introStartFrame + 1) {
				soundPlayer.play(1101);

				lowerVolume = true;

			}

			// A tap from frame 24 jumps straight to frame 123, skipping the rest of the intro.
			if (touchActive && tapUnhandled && frameCounter >= introStartFrame + 1 && frameCounter < 123) {
				frameCounter = 123;
				tapUnhandled = false;
			}

			if (frameCounter >= 123) {

				gameState = 3;
				resultCount++;

				frame = 0;
				frameCounter = 0;
				// buttonSlide 100 makes the side buttons slide in over the first frames of the
				// results.
				buttonSlide = 100.0F;
				pendingCode = dialogHost.random(3);
				highlightIndex = dialogHost.random(GameUtil.length(HIGHLIGHT_COLORS));

				if (isNewRecord) {
					rankHighlight = true;
				}
				// Without a continue left the rank check runs right away. With a continue it
				// waits.
				if (isNewRecord && extraChances == 0) {
					if ((selectedStage == 0 && bestScore1 > 0) || (selectedStage == 1 && bestScore2 > 0) || (selectedStage == 2 && bestScore3 > 0)) {
						rankResultPending = cardManager.checkRank(selectedStage, null, true);
					}
				}
			}

			// blinkOff clears on frame 23, when the intro sprites first draw.
			if (frameCounter == introStartFrame) {
				blinkOff = false;
			}

		} else if (gameState == 3) {

			// Result animation for a run that ended with code 1: the character pulse, its blink
			// and the random blinks.
			if (runEndCode == 1 && !isPaused) {
				if (pulseIndex < PULSE_SCALES.length - 1) {
					pulseIndex++;
					if (pulseIndex == 1) {
						soundPlayer.play(1106);
					}
				}
				// blinkFrame steps 4..12. At 10 it holds for blinkHold frames, then advances on
				// odd frames only.
				if (blinkFrame >= 4 && blinkFrame <= 12) {
					if (blinkFrame == 10) {
						if (blinkHold > 0) {
							blinkHold--;
						} else if (frameCounter % 2 == 1) {
							blinkFrame++;
						}
					} else {
						blinkFrame++;
					}
				} else {
					// After frame 45 a blink starts at random, on about one frame in 200 while
					// idle.
					if (frameCounter > 45 && dialogHost.random(200) == 0) {
						if (pulseIndex == GameUtil.floatLength(PULSE_SCALES) - 1) {
							blinkFrame = 4;
						}
						blinkHold = (dialogHost.random(4) + 1) * 15;
					}
				}
			}

			if (!isPaused) {
				for (int i = 0; i < 5; i++) {
					// Card i starts once frameCounter - 15 exceeds 5 * i, staggering the five
					// cards by 5 frames (card 0 at 16, card 4 at 36). It stops at the last index
					// of EASE_CURVES[0], because markerSteps[i][0] is later used as that index.
					if ((frameCounter - 15) > i * 5 && markerSteps[i][0] < EASE_CURVES[0].length - 1) {
						markerSteps[i][0] += 1.0F;
						// Step 5 is where EASE_CURVES[0] first reaches full alpha, so each marker
						// plays its hit or miss sound as it becomes fully visible.
						if (markerSteps[i][0] == 5.0F) {
							if (runScore >= markerScores[selectedStage][i]) {
								soundPlayer.play(hitSoundIndex + 1300);

								hitSoundIndex++;

								if (hitSoundIndex == 5) {
									hitSoundIndex = 0;
								}
							} else {
								soundPlayer.play(missSoundIndex + 1305);

								missSoundIndex++;

								if (missSoundIndex == 5) {
									missSoundIndex = 0;
								}
							}
						}
					}
				}
			}

			// continue heart tapped
			if (inputEnabled && extraChances > 0 && !isPaused && runEndCode == 1 && touchActive && tapUnhandled) {
				int lx = (int) touchX;
				int ly = (int) touchY;
				int ml = langIndex + 0;
				float adjust = 0.0F;
				if (config.narrowLayout && bannerState > 0) {
					adjust = 20.0F;
				}
				// The continue button is centred 30 px above the middle. atlasRects[5][ml] is
				// 292x181, so the tap area is ±73 by ±45 px.
				if (lx >= GameConfig.screenWidth / 2.0F - atlasRects[5][ml][2] / 2 / 2 && lx <= GameConfig.screenWidth / 2.0F + atlasRects[5][ml][2] / 2 / 2
						&& ly >= GameConfig.screenHeight / 2.0F - atlasRects[5][ml][3] / 2 / 2 - 30.0F - adjust
						&& ly <= GameConfig.screenHeight / 2.0F + atlasRects[5][ml][3] / 2 / 2 - 30.0F - adjust) {
					// Starts the curtain transition. curtainFrame restarts at 0 and is incremented
					// this frame, so the bounce table is read from row 0.
					isPaused = true;
					extraChances--;

					curtainFrame = 0;

					soundPlayer.play(1104);

					lowerVolume = false;
					rankHighlight = false;
					adManager.hideBanner();

					bannerState = 0;

				}
			}
		}

		// buttonSlide halves only while input is enabled.
		if (inputEnabled && buttonSlide > 0.0F) {

			buttonSlide /= 2.0F;

			if (buttonSlide <= 0.001F) {
				buttonSlide = 0.0F;
			}
		}

		if (isPaused) {
			if (curtainFrame >= 22) {

				// BOUNCE_STEPS is read from index 0 at curtainFrame 22 and one step further each
				// frame until the curtain has passed, so it needs an entry for every frame of the
				// slide.
				float adjust = BOUNCE_STEPS[curtainFrame - 22];

				canvasRenderer.translate(adjust, 0.0F);

				// marginX is read only as 0 or 44, so any other margin uses 44.
				int indexA = (int) GameConfig.marginX;
				if (indexA != 0 && indexA != 44) {
					indexA = 44;
				}

				// The curtain x moves left by indexA/4 + 60 per frame. Example: with indexA 0 and
				// a half-width of 120, curtainX is 360 at curtainFrame 22 and 360 - 60 * 8 = -120 eight
				// frames later, the frame where curtainX + half-width is 0.
				curtainX = indexA * 2 + 480 - atlasRects[7][0][2] / 2 - (curtainFrame - 22) * (indexA / 4 + 60);

				// This is an exact equality. Play resumes on the single frame when the curtain's
				// right edge sits at x 0, and continueRun() runs before gameState becomes 1.
				if (curtainX + atlasRects[7][0][2] / 2 == 0) {

					// With the 41 px half-width, curtainX + 41 reaches 0 exactly at curtainFrame
					// 30 in both cases: 439 - 8 * 60 = -41 and 527 - 8 * 71 = -41.
					continueRun();

					gameState = 1;
					isNewRecord = false;

				}

				// Once the curtain has moved a further full width past the left side, the pause
				// ends and curtainX is put back at its start position, off to the right.
				if (curtainX < -(atlasRects[7][0][2] / 2 * 2 + (indexA * 2 + 480))) {
					// With indexA 0 this happens at curtainFrame 39, where curtainX is 439 - 17 *
					// 60 = -581, below -562.
					isPaused = false;
					curtainX = indexA * 2 + 480;
					canvasRenderer.translate(0.0F, 0.0F);

				}
			}
			curtainFrame++;
		} else {
			curtainFrame = 0;
		}

		// Outside the menu each confetti particle moves left by 0.1 * (7 - i)^2 px per frame, from
		// 4.9 px for row 0 to 0.1 px for row 6. Once fully off the left side it respawns past the
		// right edge.
		if (gameState != 0) {
			for (int i = 0; i < particleParams.length; i++) {
				particleParams[i][1] -= 0.1F * (particleParams.length - i) * (particleParams.length - i);
				if (particleParams[i][1] + atlasRects[6][48][2] / 2 * (particleParams[i][3] / 100.0F) < 0.0F) {
					particleParams[i][0] = 100 / particleParams.length + 100 / particleParams.length * i;
					particleParams[i][2] = GameConfig.screenHeight / 2.0F - 100.0F + (GameConfig.viewHeight / 2.0F + 100.0F) / particleParams.length * i;
					particleParams[i][3] = 300 - 250 / particleParams.length * i;
					particleParams[i][4] = dialogHost.random(4);
					particleParams[i][1] = GameConfig.left + GameConfig.viewWidth + dialogHost.randomFloat(atlasRects[6][48][2] / 2 * (particleParams[i][3] / 100.0F));
				}
			}
		}

		if (lowerVolume) {
			// volumePercent moves 4 per frame toward 22 while lowerVolume is set, otherwise 2 per frame
			// toward 100. Both ends are clamped.
			if (volumePercent > 22) {
				volumePercent -= 4;
			}
			if (volumePercent < 22) {
				volumePercent = 22;
			}
		} else {
			if (volumePercent < 100) {
				volumePercent += 2;
			}
			if (volumePercent > 100) {
				volumePercent = 100;
			}
		}
		// The captured volumes are reapplied every frame through the intro, the results and the
		// curtain, scaled by the current volumePercent.
		if (gameState == 2 || gameState == 3 || isPaused) {
			for (int i = 0; i < savedVolumeCount; i++) {
				setVolume(savedVolumes[i], i + 1000);
			}
		}

		// On the second frame of results the ad buttons are laid out. On any other state's second
		// frame a banner is hidden.
		if (frameCounter == 1) {
			if (gameState == 3 && !disabled && inputEnabled) {
				updateButtons();
			} else if (bannerState != 0) {
				adManager.hideBanner();
				bannerState = 0;
			}
		}

		cardManager.setHighlight(rankHighlight);
		drawShareMessage();

		// Counted down after this frame's slide logic has read it, so a slide of 7 frames reads 7
		// down to 1.
		if (pageSlideFrames > 0) {
			pageSlideFrames--;
		}

		if (moveCount >= 1) {
			tapUnhandled = false;
		}

		if (!fingerDown) {
			touchActive = false;
			// No finger is down. tapUnhandled is the "tap not yet handled" flag: each tap handler
			// clears it, and only this release sets it again, so one touch fires at most one
			// action. Touch positions are parked at -1 until the next press.
			tapUnhandled = true;
			isEnabledAll = true;
			swipeReady = true;
			adAvailable = true;
			isDone = true;
			prevTouchY = -1.0F;
			prevTouchX = -1.0F;
			touchY = -1.0F;
			touchX = -1.0F;
			moveCount = 0;
		}

		if (fingerDown) {
			// touchFrames counts consecutive frames with a finger down and resets to 0 on release.
			touchFrames++;
		} else {
			touchFrames = 0;
		}

		// isPressed is raised here from the tap flagged by onTouchUp, one update after the
		// release.
		if (isSelected) {
			isSelected = false;
			isPressed = true;
		}

		prevTouchX = touchX;
		prevTouchY = touchY;

		// 3553 is GL_TEXTURE_2D.
		GameConfig.gl.glClear(GameConfig.Gl.COLOR_BUFFER_BIT);
		GameConfig.gl.glEnable(3553);
		canvasRenderer.setClearColor(127.0F, 127.0F, 127.0F, 255.0F);

		// startPending is set by a start tap and consumed by startStage() at the top of the next
		// update(). Any frame that reaches this point with it still set skips the whole scene and
		// only clears the view to black.
		if (!startPending) {

			// background colour blended across the three stage pages
			int intTempA = (int) (GameConfig.viewWidth - scrollOffset);
			if (intTempA > GameConfig.viewWidth) {
				intTempA = (int) GameConfig.viewWidth;
			}

			// Past page 0 the weight goes negative, and the colour is clamped to 0.
			float rB = pageRed[0] * intTempA / GameConfig.viewWidth;
			if (rB > 255.0F) {
				rB = 255.0F;
			}
			if (rB < 0.0F) {
				rB = 0.0F;
			}

			float gB = pageGreen[0] * intTempA / GameConfig.viewWidth;
			if (gB > 255.0F) {
				gB = 255.0F;
			}
			if (gB < 0.0F) {
				gB = 0.0F;
			}

			float bB = pageBlue[0] * intTempA / GameConfig.viewWidth;
			if (bB > 255.0F) {
				bB = 255.0F;
			}
			if (bB < 0.0F) {
				bB = 0.0F;
			}

			float aB = intTempA * pageAlpha[0] / GameConfig.viewWidth;
			if (aB > 255.0F) {
				aB = 255.0F;
			}
			if (aB < 0.0F) {
				aB = 0.0F;
			}

			// Example with viewWidth 480 and scrollOffset 240: page 0 weighs 240, and page 1 gives
			// 720 - 480 = 240. The colour is half white plus half red, (255, 127.5, 127.5, 255).
			int intTempB = (int) (GameConfig.viewWidth * 2.0F - scrollOffset);
			if (intTempB > GameConfig.viewWidth) {
				intTempB = (int) (intTempB - (GameConfig.viewWidth * 2.0F - scrollOffset * 2));
			}

			float rR = pageRed[1] * intTempB / GameConfig.viewWidth;
			if (rR > 255.0F) {
				rR = 255.0F;
			}
			if (rR < 0.0F) {
				rR = 0.0F;
			}

			float gR = pageGreen[1] * intTempB / GameConfig.viewWidth;
			if (gR > 255.0F) {
				gR = 255.0F;
			}
			if (gR < 0.0F) {
				gR = 0.0F;
			}

			float bR = pageBlue[1] * intTempB / GameConfig.viewWidth;
			if (bR > 255.0F) {
				bR = 255.0F;
			}
			if (bR < 0.0F) {
				bR = 0.0F;
			}

			float aR = intTempB * pageAlpha[1] / GameConfig.viewWidth;
			if (aR > 255.0F) {
				aR = 255.0F;
			}
			if (aR < 0.0F) {
				aR = 0.0F;
			}

			int intTempC = (int) (scrollOffset - GameConfig.viewWidth);
			if (intTempC < 0) {
				intTempC = 0;
			}

			float rL = pageRed[2] * intTempC / GameConfig.viewWidth;
			if (rL > 255.0F) {
				rL = 255.0F;
			}
			if (rL < 0.0F) {
				rL = 0.0F;
			}

			float gL = pageGreen[2] * intTempC / GameConfig.viewWidth;
			if (gL > 255.0F) {
				gL = 255.0F;
			}
			if (gL < 0.0F) {
				gL = 0.0F;
			}

			float bL = pageBlue[2] * intTempC / GameConfig.viewWidth;
			if (bL > 255.0F) {
				bL = 255.0F;
			}
			if (bL < 0.0F) {
				bL = 0.0F;
			}

			float aL = intTempC * pageAlpha[2] / GameConfig.viewWidth;
			if (aL > 255.0F) {
				aL = 255.0F;
			}
			float aLClamped = aL < 0.0F ? 0.0F : aL;

			canvasRenderer.setColor(rB + rR + rL, gB + gR + gL, bB + bR + bL, aB + aR + aLClamped);

			canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);

			// The sparkle frame advances once per drawn frame and cycles through 15 frames.
			animFrame++;
			if (animFrame >= 15) {
				animFrame = 0;
			}

			if (sparkleAlpha[2] == 255) {
				canvasRenderer.setBlendMode(5);
			}
			// Each pass draws the same frame in the four quarters of the view, with a different
			// setFlip code for each quarter, then resets the flip.
			for (int i = 0; i < sparkleCount; i++) {
				int intTempA2 = (int) (GameConfig.viewWidth - scrollOffset);
				if (intTempA2 > GameConfig.viewWidth) {
					intTempA2 = (int) GameConfig.viewWidth;
				}

				float rBa = sparkleRed[0] * intTempA2 / GameConfig.viewWidth;
				if (rBa > 255.0F) {
					rBa = 255.0F;
				}
				float rBaClamped = rBa < 0.0F ? 0.0F : rBa;

				float gBa = sparkleGreen[0] * intTempA2 / GameConfig.viewWidth;
				if (gBa > 255.0F) {
					gBa = 255.0F;
				}
				float gBaClamped = gBa < 0.0F ? 0.0F : gBa;

				float bBa = sparkleBlue[0] * intTempA2 / GameConfig.viewWidth;
				if (bBa > 255.0F) {
					bBa = 255.0F;
				}
				float bBaClamped = bBa < 0.0F ? 0.0F : bBa;

				float aBa = intTempA2 * sparkleAlpha[0] / GameConfig.viewWidth;
				if (aBa > 255.0F) {
					aBa = 255.0F;
				}
				float aBaClamped = aBa < 0.0F ? 0.0F : aBa;

				int intTempB2 = (int) (GameConfig.viewWidth * 2.0F - scrollOffset);
				if (intTempB2 > GameConfig.viewWidth) {
					intTempB2 = (int) (intTempB2 - (GameConfig.viewWidth * 2.0F - scrollOffset * 2));
				}

				float rRa = sparkleRed[1] * intTempB2 / GameConfig.viewWidth;
				if (rRa > 255.0F) {
					rRa = 255.0F;
				}
				float rRaClamped = rRa < 0.0F ? 0.0F : rRa;

				float gRa = sparkleGreen[1] * intTempB2 / GameConfig.viewWidth;
				if (gRa > 255.0F) {
					gRa = 255.0F;
				}
				float gRaClamped = gRa < 0.0F ? 0.0F : gRa;

				float bRa = sparkleBlue[1] * intTempB2 / GameConfig.viewWidth;
				if (bRa > 255.0F) {
					bRa = 255.0F;
				}
				float bRaClamped = bRa < 0.0F ? 0.0F : bRa;

				float aRa = intTempB2 * sparkleAlpha[1] / GameConfig.viewWidth;
				if (aRa > 255.0F) {
					aRa = 255.0F;
				}
				float aRaClamped = aRa < 0.0F ? 0.0F : aRa;

				int intTempC2 = (int) (scrollOffset - GameConfig.viewWidth);
				int intTempC2Clamped;
				if (intTempC2 < 0) {
					intTempC2Clamped = 0;
				} else {
					intTempC2Clamped = intTempC2;
				}

				float rLa = sparkleRed[2] * intTempC2Clamped / GameConfig.viewWidth;
				if (rLa > 255.0F) {
					rLa = 255.0F;
				}
				float rLaClamped = rLa < 0.0F ? 0.0F : rLa;

				float gLa = sparkleGreen[2] * intTempC2Clamped / GameConfig.viewWidth;
				if (gLa > 255.0F) {
					gLa = 255.0F;
				}
				float gLaClamped = gLa < 0.0F ? 0.0F : gLa;

				float bLa = sparkleBlue[2] * intTempC2Clamped / GameConfig.viewWidth;
				if (bLa > 255.0F) {
					bLa = 255.0F;
				}
				if (bLa < 0.0F) {
					bLa = 0.0F;
				}

				float aLa = intTempC2Clamped * sparkleAlpha[2] / GameConfig.viewWidth;
				if (aLa > 255.0F) {
					aLa = 255.0F;
				}
				if (aLa < 0.0F) {
					aLa = 0.0F;
				}

				canvasRenderer.setColor(rBaClamped + rRaClamped + rLaClamped, gBaClamped + gRaClamped + gLaClamped,
						bLa + (bBaClamped + bRaClamped), aLa + (aBaClamped + aRaClamped));

				drawFrame(0, 1, animFrame, GameConfig.left, GameConfig.top, GameConfig.viewWidth / 2.0F, GameConfig.viewHeight / 2.0F);
				canvasRenderer.setFlip(1);
				drawFrame(0, 1, animFrame, GameConfig.left, GameConfig.screenHeight / 2.0F, GameConfig.viewWidth / 2.0F, GameConfig.viewHeight / 2.0F);
				canvasRenderer.setFlip(5);
				drawFrame(0, 1, animFrame, GameConfig.screenWidth / 2.0F, GameConfig.screenHeight / 2.0F, GameConfig.viewWidth / 2.0F, GameConfig.viewHeight / 2.0F);
				canvasRenderer.setFlip(2);
				drawFrame(0, 1, animFrame, GameConfig.screenWidth / 2.0F, GameConfig.top, GameConfig.viewWidth / 2.0F, GameConfig.viewHeight / 2.0F);
				canvasRenderer.setFlip(0);
			}
			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			canvasRenderer.setBlendMode(0);

			// Confetti alpha is confettiAlpha times the row's percent, and its size is the row's
			// percent of half of the 510x53 strip frame.
			if (gameState != 0 && confettiAlpha > 0) {
				for (int i = 0; i < particleParams.length; i++) {
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) (confettiAlpha * particleParams[i][0] / 100.0F));

					if (particleParams[i][4] == 0.0F) {
						canvasRenderer.setFlip(0);
					}
					if (particleParams[i][4] == 1.0F) {
						canvasRenderer.setFlip(1);
					}
					if (particleParams[i][4] == 2.0F) {
						canvasRenderer.setFlip(2);
					}
					if (particleParams[i][4] == 3.0F) {
						canvasRenderer.setFlip(1);
						canvasRenderer.setFlip(2);
					}

					float ptx = particleParams[i][1];
					float pty = particleParams[i][2];
					float baseWidth = atlasRects[6][48][2] / 2;
					float px = particleParams[i][3] / 100.0F * baseWidth;
					float baseHeight = atlasRects[6][48][3] / 2;
					drawFrame(0, 6, 48, ptx, pty, px, particleParams[i][3] / 100.0F * baseHeight);
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				canvasRenderer.setFlip(0);
			}

			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			engine.drawStage();

			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			// A black band covers the area from just above the bottom bar down, on the menu and on
			// results outside the curtain.
			if (gameState == 0 || (gameState == 3 && !isPaused)) {
				canvasRenderer.fillRect(GameConfig.left - 100.0F, GameConfig.bottom - 50.0F - 10.0F, GameConfig.viewWidth + 200.0F, 200.0F);
			}
			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			if (gameState == 0) {
				// A locked page is dimmed in proportion to how far it has scrolled into view.
				// Example: unlockedMode 0 with scrollOffset 240 of 480 gives 0.5 * 178.5, about 89
				// alpha.
				if ((unlockedMode == 0 && scrollOffset > 0 && ammoCount <= 0) || (unlockedMode == 1 && scrollOffset > GameConfig.viewWidth && healthValue <= 0)) {
					float fade = unlockedMode == 0 && scrollOffset > 0 ? scrollOffset / GameConfig.viewWidth
							: (scrollOffset - GameConfig.viewWidth) / GameConfig.viewWidth;
					canvasRenderer.setColor(0.0F, 0.0F, 0.0F, fade * 178.5F);
					canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				}
				float py;
				if (config.wideLayout) {
					py = -143.0F;
				} else {
					py = 80.0F;
				}
				// Each page shows its best score and five markers at its own strip position. Pages
				// with no best show nothing, and while buttonSlide runs only the selected page is
				// drawn.
				for (int i = 0; i < 3; i++) {
					if ((i != 0 || bestScore1 != 0) && (i != 1 || bestScore2 != 0) && (i != 2 || bestScore3 != 0)
							&& (!(buttonSlide > 0.0F) || selectedStage == i)) {
						int score = 0;
						if (i == 0) {
							score = bestScore1;
						}
						if (i == 1) {
							score = bestScore2;
						}
						if (i == 2) {
							score = bestScore3;
						}

						if (config.wideLayout) {
							drawTextWithDefaultScale(score, GameConfig.right - 1.0F - scrollOffset + i * GameConfig.viewWidth, 144.0F + py, 255, 0, 0, 255, "1");
						}
						if (config.narrowLayout) {
							drawTextCentered(0, 0, 13, score, GameConfig.right - 2.0F - scrollOffset + i * GameConfig.viewWidth, 144.0F + GameConfig.marginY + py, "1");
						}
						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						int digits = GameUtil.digitCount(score);
						if (config.wideLayout) {
							float offsetX2 = GameConfig.right - (digits + 1) * atlasRects[6][0][2] / 2 + 1.0F - scrollOffset;
							drawFrameCentered(0, 0, 12, i * GameConfig.viewWidth + offsetX2, 147.0F + GameConfig.marginY + py);
						}

						if (config.narrowLayout) {
							float offsetX2 = GameConfig.right - (digits + 1) * atlasRects[0][13][2] / 2 - 5.0F - scrollOffset;
							drawFrameCentered(0, 0, 12, i * GameConfig.viewWidth + offsetX2, 144.0F + GameConfig.marginY + py);
						}

						float lineOffset5;
						if (config.wideLayout) {
							lineOffset5 = 1.0F;
						} else {
							lineOffset5 = 0.0F;
						}
						for (int i2 = 0; i2 < 5; i2++) {
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

							// atlasRects[5][14] is 53x51, drawn at 13 px wide, so markers sit 17
							// px apart ending 4 px short of the right edge.
							float offsetX2 = GameConfig.right - (atlasRects[5][14][2] / 2 * 0.5F + 4.0F) * 5.0F
									+ (atlasRects[5][14][2] / 2 * 0.5F + 4.0F) * i2 - scrollOffset;
							drawFrame(0, 5, 14, i * GameConfig.viewWidth + offsetX2, GameConfig.marginY + (161.0F + py + lineOffset5),
									atlasRects[5][14][2] / 2 * 0.5F, atlasRects[5][14][3] / 2 * 0.5F);

							if (score > markerScores[i][i2]) {
								float offsetX3 = GameConfig.right - (atlasRects[5][13][2] / 2 * 0.5F + 4.0F) * 5.0F
										+ (atlasRects[5][13][2] / 2 * 0.5F + 4.0F) * i2 - scrollOffset;
								drawFrame(0, 5, 13, i * GameConfig.viewWidth + offsetX3, GameConfig.marginY + (161.0F + py + lineOffset5),
										atlasRects[5][13][2] / 2 * 0.5F, atlasRects[5][13][3] / 2 * 0.5F);
							}
						}
					}
				}

				// Arrows bob by frame % 24. arrowLeft is drawn at the right edge and arrowRight at
				// the left edge mirrored, and frame 30 replaces them when an ad or more-apps is
				// offered.
				if (phase < 2 && !disabled && scrollVelocity == 0.0F) {

					boolean arrowLeft = (selectedStage == 0 && (defaultMode != 0 || unlockedMode >= 1))
							|| (selectedStage == 1 && (hellFlag != 0 || unlockedMode >= 2));

					boolean arrowRight = (selectedStage == 1 || selectedStage == 2);

					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

					if (arrowLeft) {
						drawFrame(0, 0, 29, GameConfig.right - frame % 24 - atlasRects[0][29][2] / 2 * 1.0F,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - atlasRects[0][29][3] / 2 * (1.0F - 1.0F),
								atlasRects[0][29][2] / 2 * 1.0F, atlasRects[0][29][3] / 2 * 1.0F);
					}
					canvasRenderer.setFlip(2);
					if (arrowRight) {
						drawFrame(0, 0, 29, frame % 24 + GameConfig.left,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - atlasRects[0][29][3] / 2 * (1.0F - 1.0F),
								atlasRects[0][29][2] / 2 * 1.0F, atlasRects[0][29][3] / 2 * 1.0F);
					}

					if (selectedStage == 0 && !noScoreYet && (!config.settings.auEdition || debugAllowed)) {
						canvasRenderer.setFlip(2);
						drawFrame(0, 0, 30, frame % 24 + GameConfig.left,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - atlasRects[0][29][3] / 2 * (1.0F - 1.0F),
								atlasRects[0][29][2] / 2 * 1.0F, atlasRects[0][29][3] / 2 * 1.0F);
					}
					canvasRenderer.setFlip(0);

					if (adManager.isRewardReady() && adReadyFlag && !noScoreYet
							&& ((selectedStage == 0 && unlockedMode == 0 && defaultMode == 0) || (selectedStage == 1 && unlockedMode < 2 && hellFlag == 0)
							|| (selectedStage == 2))) {
						drawFrame(0, 0, 30, GameConfig.right - frame % 24 - atlasRects[0][29][2] / 2 * 1.0F,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - atlasRects[0][29][3] / 2 * (1.0F - 1.0F),
								atlasRects[0][29][2] / 2 * 1.0F, atlasRects[0][29][3] / 2 * 1.0F);
						canvasRenderer.drawImage(engine.iconSprite, GameConfig.right - frame % 24 - GameUtil.iconRects[8][2] / 2 - atlasRects[0][29][2] / 2 * 1.0F + 2.0F,
								GameConfig.screenHeight / 2.0F - 39.0F + 1.0F, GameUtil.iconRects[8][2] / 2, GameUtil.iconRects[8][3] / 2,
								GameUtil.iconRects[8][0], GameUtil.iconRects[8][1], GameUtil.iconRects[8][2], GameUtil.iconRects[8][3]);
					}
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

				}
			}

			if (gameState == 2) {
				// Frames 21 and 22 flash black just before the intro sprites start.
				if (frameCounter >= introStartFrame - 2 && frameCounter <= introStartFrame - 1) {
					canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
					canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) introLayers[0][0]);
				int ml = 0;

				int offsetX2 = 0;
				int offsetY2 = 0;
				canvasRenderer.setBlendMode(1);
				// The burst has seven steps, each with its own offset from bonus. The last range
				// ends at frame 58, one frame before layer 0's alpha reaches 0 and drawing stops.
				if (frameCounter >= introStartFrame && frameCounter <= introStartFrame + 2) {
					ml = 0;
					offsetX2 = 108;
					offsetY2 = 188;
				}

				if (frameCounter >= introStartFrame + 3 && frameCounter <= introStartFrame + 5) {
					ml = 1;
					offsetX2 = 125;
					offsetY2 = 218;
				}

				if (frameCounter >= introStartFrame + 6 && frameCounter <= introStartFrame + 9) {
					ml = 2;
					offsetX2 = 124;
					offsetY2 = 233;
				}

				if (frameCounter >= introStartFrame + 10 && frameCounter <= introStartFrame + 14) {
					ml = 3;
					offsetX2 = 146;
					offsetY2 = 247;
				}

				if (frameCounter >= introStartFrame + 15 && frameCounter <= introStartFrame + 20) {
					ml = 4;
					offsetX2 = 157;
					offsetY2 = 251;
				}

				if (frameCounter >= introStartFrame + 21 && frameCounter <= introStartFrame + 27) {
					ml = 5;
					offsetX2 = 161;
					offsetY2 = 253;
				}

				if (frameCounter >= introStartFrame + 28 && frameCounter <= introStartFrame + 35) {
					ml = 6;
					offsetX2 = 164;
					offsetY2 = 257;
				}
				if (frameCounter >= introStartFrame && introLayers[0][0] > 0.0F) {
					// The burst is drawn twice with the same step: sheet 3 at double size in blend
					// mode 1, then sheet 4 at source size in blend mode 0.
					drawFrame(0, 3, ml, introLayers[0][1] - offsetX2, introLayers[0][2] - offsetY2, atlasRects[3][ml][2] * 2, atlasRects[3][ml][3] * 2);
				}
				canvasRenderer.setBlendMode(0);

				if (frameCounter >= introStartFrame && frameCounter <= introStartFrame + 2) {
					ml = 0;
					offsetX2 = 108;
					offsetY2 = 188;
				}

				if (frameCounter >= introStartFrame + 3 && frameCounter <= introStartFrame + 5) {
					ml = 1;
					offsetX2 = 125;
					offsetY2 = 218;
				}

				if (frameCounter >= introStartFrame + 6 && frameCounter <= introStartFrame + 9) {
					ml = 2;
					offsetX2 = 124;
					offsetY2 = 233;
				}

				if (frameCounter >= introStartFrame + 10 && frameCounter <= introStartFrame + 14) {
					ml = 3;
					offsetX2 = 146;
					offsetY2 = 247;
				}

				if (frameCounter >= introStartFrame + 15 && frameCounter <= introStartFrame + 20) {
					ml = 4;
					offsetX2 = 157;
					offsetY2 = 251;
				}

				if (frameCounter >= introStartFrame + 21 && frameCounter <= introStartFrame + 27) {
					ml = 5;
					offsetX2 = 161;
					offsetY2 = 253;
				}

				if (frameCounter >= introStartFrame + 28 && frameCounter <= introStartFrame + 35) {
					ml = 6;
					offsetX2 = 164;
					offsetY2 = 257;
				}

				if (frameCounter >= introStartFrame && introLayers[0][0] > 0.0F) {
					drawFrame(0, 4, ml, introLayers[0][1] - offsetX2, introLayers[0][2] - offsetY2, atlasRects[4][ml][2], atlasRects[4][ml][3]);
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			}

			if (gameState == 2 && frameCounter >= introStartFrame) {
				for (int i = 0; i < bubbles.length; i++) {
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) bubbles[i][0]);

					int id2 = (int) (39.0F + bubbles[i][6]);

					// Corners of the bubble square, which are rotated in place about its centre
					// before the quad is drawn.
					float[] pos = {
						bubbles[i][1], bubbles[i][2],
						bubbles[i][1], bubbles[i][2] + bubbles[i][5],
						bubbles[i][1] + bubbles[i][5], bubbles[i][2] + bubbles[i][5],
						bubbles[i][1] + bubbles[i][5], bubbles[i][2]};

					rotatePoints(pos, bubbles[i][1] + bubbles[i][5] / 2.0F, bubbles[i][2] + bubbles[i][5] / 2.0F, -PART_LAYOUT[i][0] * 3.1415927F / 180.0F);

					canvasRenderer.drawQuad(buttonSprites[6], pos,
							atlasRects[6][id2][0], atlasRects[6][id2][1], atlasRects[6][id2][2], atlasRects[6][id2][3]);

				}

				// Rings are black over pages 0 and 1 and white over page 2. Layer 2 is drawn with
				// flip code 5.
				for (int i = 1; i <= 2; i++) {
					if (selectedStage < 2) {
						canvasRenderer.setColor(0.0F, 0.0F, 0.0F, (int) introLayers[i][0]);
					} else {
						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) introLayers[i][0]);
					}
					if (i == 2) {
						canvasRenderer.setFlip(5);
					}

					canvasRenderer.drawImage(buttonSprites[2], introLayers[i][1] - introLayers[i][3] / 2.0F,
							introLayers[i][2] - introLayers[i][3] / 2.0F - 3.0F, introLayers[i][3], introLayers[i][3],
							atlasRects[2][0][0], atlasRects[2][0][1], atlasRects[2][0][2], atlasRects[2][0][3]);
				}
				canvasRenderer.setBlendMode(0);
				canvasRenderer.setFlip(0);
			}

			if (gameState == 3) {
				if (!isPaused) {
					canvasRenderer.translate(0.0F, 0.0F);
				}

				// A new best blinks: it is shown on six of every eight frames, in red with its
				// marker.
				if (isNewRecord) {
					if (frameCounter % 8 <= 5) {
						drawTextWithDefaultScale(runScore, GameConfig.right - 1.0F, 1.0F + GameConfig.top, 255, 0, 0, 255, "1");

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						drawFrameCentered(0, 0, 12, 1.0F + (GameConfig.right - (GameUtil.digitCount(runScore) + 1) * atlasRects[6][0][2] / 2),
								3.0F + (GameConfig.top + 1.0F));
					}
				} else {
					drawTextWithDefaultScale(runScore, GameConfig.right - 1.0F, 1.0F + GameConfig.top, 0, 0, 0, 255, "1");
				}

				if (runEndCode == 1) {
					if (blinkFrame >= 4 && blinkFrame <= 12) {
						if (frameCounter % 2 == 0) {
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 191.0F);
						} else {
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 25.0F);
						}
						drawFrameCentered(0, 5, blinkFrame, bonusX - atlasRects[5][2][2] / 2 / 2 - 7.0F, bonusY - atlasRects[5][2][3] / 2 / 2 - 12.0F);

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
					}

					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

					// The character stands on bonusY + 30: its height is scaled by PULSE_SCALES
					// and its top is moved so the bottom stays fixed.
					int index = langIndex + 2;
					float x2 = 8.0F + (bonusX - atlasRects[5][2][2] / 2 / 2);
					float y2 = bonusY + 30.0F - atlasRects[5][2][3] / 2 * PULSE_SCALES[pulseIndex];
					float x22 = atlasRects[5][2][2] / 2;
					float y23 = atlasRects[5][2][3] / 2;

					drawFrame(0, 5, index, x2, y2, x22, PULSE_SCALES[pulseIndex] * y23);
					canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
					canvasRenderer.fillRect(bonusX - atlasRects[5][2][2] / 2 / 2 + 8.0F + 13.0F, bonusY + 30.0F, 10.0F, 100.0F);
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				engine.drawResultOverlay();

				float adjust;
				if (config.narrowLayout && bannerState > 0) {
					adjust = 20.0F;
				} else {
					adjust = 0.0F;
				}

				// The continue button wobbles on an 80-frame cycle while it can be tapped. During
				// the curtain it squashes and then grows.
				if ((extraChances > 0 && runEndCode == 1 && inputEnabled) || isPaused) {
					int ml = langIndex + 0;
					if (!isPaused) {
						float rot1 = GameUtil.wave(6.2831855F * (frameCounter % 80) / 80 - 3.1415927F);
						float rot2 = GameUtil.wave(6.2831855F * ((frameCounter - 20) % 80) / 80 - 3.1415927F);
						canvasRenderer.drawImage(buttonSprites[5], GameConfig.screenWidth / 2.0F - atlasRects[5][ml][2] / 2 / 2 + rot1 / 2.0F * 4,
								GameConfig.screenHeight / 2.0F - atlasRects[5][ml][3] / 2 / 2 - 30.0F - adjust - 5 * rot2,
								atlasRects[5][ml][2] / 2 - 4 * rot1, atlasRects[5][ml][3] / 2 + 4 * rot1,
								atlasRects[5][ml][0], atlasRects[5][ml][1], atlasRects[5][ml][2], atlasRects[5][ml][3]);
					} else {
						float scaleY;
						int numerator;
						int denominator;
						float scaleX;
						if (curtainFrame <= 12) {
							// curtainFrame is at least 1 here because update() increments it before
							// drawing. So SCALE_PAIRS[curtainFrame - 1] starts at row 0, and rows
							// 0..11 cover curtainFrame 1..12.
							scaleX = SCALE_PAIRS[curtainFrame - 1][0];
							scaleY = SCALE_PAIRS[curtainFrame - 1][1];
							numerator = 1;
							denominator = 1;
						} else {
							scaleY = 1.0F;
							// After the 12 bounce frames the button scales by (curtainFrame - 12) *
							// 6 / 15: 0.4 at 13, 0.8 at 14, 1.2 at 15.
							numerator = (curtainFrame - 12) * 6;
							denominator = 15;
							scaleX = 1.0F;
						}

						drawFrame(0, 5, ml, GameConfig.screenWidth / 2.0F - atlasRects[5][ml][2] / 2 * scaleX / denominator * numerator / 2.0F,
								GameConfig.screenHeight / 2.0F - atlasRects[5][ml][3] / 2 * scaleY / denominator * numerator / 2.0F - 30.0F - adjust,
								numerator * (scaleX * (atlasRects[5][ml][2] / 2) / denominator), scaleY * (atlasRects[5][ml][3] / 2) / denominator * numerator);
					}
				} else if (runEndCode == 1 && inputEnabled) {
					drawFrameCentered(0, 5, 15, GameConfig.screenWidth / 2.0F - atlasRects[5][15][2] / 2 / 2, GameConfig.screenHeight / 2.0F - 30.0F - adjust);
				}

				// continue hearts
				if (bombCount > 0) {
					// Outlines (frame 40) show owned hearts and filled hearts (frame 39) show the
					// chances left, 18 px apart from the left edge.
					for (int i = 0; i < bombCount; i++) {
						drawFrameCentered(0, 6, 40, i * 18 + (GameConfig.left + 6.0F), 3.0F + GameConfig.top);
					}

					for (int i = 0; i < extraChances; i++) {
						drawFrameCentered(0, 6, 39, i * 18 + (GameConfig.left + 6.0F), 3.0F + GameConfig.top);
					}
					if (isPaused) {
						// The spent heart fades by 13 per frame, reaching 0 at curtainFrame 20 (255
						// - 260 is clamped). It grows by curtainFrame * 160 / 100 in integer math,
						// e.g. 16 px at curtainFrame 10.
						int alpha = 255 - curtainFrame * 13;
						int alphaClamped = alpha < 0 ? 0 : alpha;

						float newSize2 = curtainFrame * 160 / 100;

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, alphaClamped);

						drawFrame(0, 6, 39, GameConfig.left + 6.0F + extraChances * 18 - newSize2 / 2.0F, GameConfig.top + 3.0F - newSize2 / 2.0F,
								atlasRects[6][39][2] / 2 + newSize2, newSize2 + atlasRects[6][39][3] / 2);
					}
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

				if (!isPaused) {
					for (int i = 0; i < 5; i++) {
						if (markerSteps[i][0] > 0.0F) {
							int step = (int) markerSteps[i][0];
							float markerAlpha = EASE_CURVES[0][step];
							float markerScale = EASE_CURVES[1][step];
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) (markerAlpha * 255.0F));
							int offsetY2;
							int offsetX2;
							// Results markers are 50, 45 or 45 px apart depending on layout and
							// record. With wideLayout they sit at centre - 100, -50, 0, +50 and
							// +100.
							if (config.wideLayout) {
								offsetY2 = 50;
								offsetX2 = 50;
							} else if (isNewRecord) {
								offsetY2 = 125;
								offsetX2 = 45;
							} else {
								offsetY2 = 115;
								offsetX2 = 45;
							}

							// Result markers use the same five thresholds as the card sounds,
							// scaled by EASE_CURVES[1].
							canvasRenderer.drawImage(buttonSprites[5], GameConfig.screenWidth / 2.0F - offsetX2 * 2 + offsetX2 * i - atlasRects[5][14][2] / 2 / 2 * markerScale,
									GameConfig.top + offsetY2 - atlasRects[5][14][3] / 2 / 2 * markerScale, atlasRects[5][14][2] / 2 * markerScale, atlasRects[5][14][3] / 2 * markerScale,
									atlasRects[5][14][0], atlasRects[5][14][1], atlasRects[5][14][2], atlasRects[5][14][3]);

							if (runScore >= markerScores[selectedStage][i]) {

								canvasRenderer.drawImage(buttonSprites[5], GameConfig.screenWidth / 2.0F - offsetX2 * 2 + offsetX2 * i - atlasRects[5][13][2] / 2 / 2 * markerScale,
										GameConfig.top + offsetY2 - atlasRects[5][13][3] / 2 / 2 * markerScale, atlasRects[5][13][2] / 2 * markerScale,
										atlasRects[5][13][3] / 2 * markerScale, atlasRects[5][13][0], atlasRects[5][13][1], atlasRects[5][13][2], atlasRects[5][13][3]);

							}
						}
					}
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			}

			// bottom bar and stage pages
			if ((gameState == 0 || (gameState == 3 && inputEnabled)) && !isPaused) {

				// The bar strip is stretched across viewWidth. Separators 32, 33 and 34 and the
				// labels are drawn once per page, shifted by scrollOffset.
				drawFrame(0, 0, 35, GameConfig.left, GameConfig.bottom - 50.0F - atlasRects[0][35][3] / 2, GameConfig.viewWidth, atlasRects[0][35][3] / 2);
				for (int i = 0; i < 3; i++) {
					float pageX = GameConfig.left - scrollOffset;
					drawFrameCentered(0, 0, 32, i * GameConfig.viewWidth + pageX, GameConfig.bottom - 50.0F - atlasRects[0][32][3] / 2);
					if ((phase != 0 || !hardMode && gameState == 3 || cheatFlag && !noScoreYet || hardMode && phase != 0 && gameState == 0) && !disabled) {
						float offsetX2 = GameConfig.screenWidth / 2.0F - atlasRects[0][33][2] / 2 / 2 - scrollOffset;
						drawFrameCentered(0, 0, 33, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 50.0F - atlasRects[0][33][3] / 2);
					}
					float offsetX3 = GameConfig.right - atlasRects[0][34][2] / 2 - scrollOffset;
					drawFrameCentered(0, 0, 34, i * GameConfig.viewWidth + offsetX3, GameConfig.bottom - 50.0F - atlasRects[0][34][3] / 2);

					if (disabled) {
						if (gameState == 0) {
							drawFrameCentered(0, 0, 9 - langIndex * 8, GameConfig.screenWidth / 2.0F - atlasRects[0][9 - langIndex * 8][2] / 2 / 2, GameConfig.bottom - 87.0F);
						}
						if (gameState == 3) {
							drawFrameCentered(0, 0, langIndex * 3 + 5, GameConfig.screenWidth / 2.0F - atlasRects[0][langIndex * 3 + 5][2] / 2 / 2, GameConfig.bottom - 87.0F);
						}
					} else if (!cheatFlag) {
						// Before the shop unlocks one centred label is drawn. Afterwards there are
						// two: the start label on the left and the shop or offer label on the
						// right.
						if (phase == 0 && gameState == 0 || hardMode && phase == 0 && gameState == 3) {
							int indexA = 9 - langIndex * 8;
							if (gameState == 3) {
								indexA = langIndex * 3 + 5;
							}

							float offsetX2 = GameConfig.screenWidth / 2.0F - atlasRects[0][indexA][2] / 2 / 2 - scrollOffset;
							drawFrameCentered(0, 0, indexA, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
						} else {

							int indexA = 9 - langIndex * 8;

							if (i == 1) {
								indexA = langIndex * 3 + 4;
							}
							if (i == 2) {
								indexA = langIndex * 3 + 3;
							}

							int leftIndex;
							if (gameState == 3) {
								leftIndex = langIndex * 3 + 5;
							} else {
								leftIndex = indexA;
							}

							// A newly unlocked page's left label blinks, showing on six of every
							// eight frames.
							if ((i == 1 && hellUnlocked == 2) || (i == 2 && sHellUnlocked == 2)) {
								if (frameCounter % 8 <= 5) {
									float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - atlasRects[0][leftIndex][2] / 2 / 2 - scrollOffset;
									drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
								}
							} else {
								float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - atlasRects[0][leftIndex][2] / 2 / 2 - scrollOffset;
								drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
							}

							int nextIndex2;
							if (gameState == 3 && !hardMode) {
								int limit = langIndex * 9 + 2;

								if (pendingCode != 0 && !hardMode) {
									limit = pendingCode + 39;
								}

								// Shake plays during the first 12 frames (the length of
								// SHAKE_OFFSETS) of every 90 while tapCounter is a positive
								// multiple of 3.
								if (tapCounter % 3 == 0 && tapCounter > 0 && frame % 90 < GameUtil.floatLength(SHAKE_OFFSETS)) {
									canvasRenderer.translate(SHAKE_OFFSETS[frame % 90], 0.0F);
								}

								int red = 255;
								int green = 255;
								int blue = 255;
								// Tint from HIGHLIGHT_COLORS[highlightIndex] when tapCounter is a
								// multiple of 3 above 3. highlightIndex is rolled on each entry to
								// results.
								if (tapCounter % 3 == 0 && tapCounter > 3) {
									red = HIGHLIGHT_COLORS[highlightIndex][0];
									green = HIGHLIGHT_COLORS[highlightIndex][1];
									blue = HIGHLIGHT_COLORS[highlightIndex][2];
								}
								canvasRenderer.setColor(red, green, blue, 255.0F);
								nextIndex2 = limit;
							} else {
								nextIndex2 = 10 - langIndex * 10;
							}
							// The default right label blinks while shopButtonBlinks is set. Other labels
							// are always drawn.
							if (!shopButtonBlinks || frameCounter % 8 <= 5 || nextIndex2 != 10 - langIndex * 10) {
								float offsetX2 = GameConfig.screenWidth * 0.75F + GameConfig.marginX / 2.0F - atlasRects[0][nextIndex2][2] / 2 / 2 - scrollOffset;
								drawFrameCentered(0, 0, nextIndex2, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
							}

							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
							canvasRenderer.translate(0.0F, 0.0F);
						}
					} else if (bestScore1 == 0 && gameState == 0) {
						int pindex = 9 - langIndex * 8;
						drawFrameCentered(0, 0, pindex, GameConfig.screenWidth / 2.0F - atlasRects[0][pindex][2] / 2 / 2 - scrollOffset, GameConfig.bottom - 87.0F);
					} else {
						int indexA = 9 - langIndex * 8;
						if (i == 1) {
							indexA = langIndex * 3 + 4;
						}
						if (i == 2) {
							indexA = langIndex * 3 + 3;
						}

						int leftIndex;
						if (gameState == 3) {
							leftIndex = langIndex * 3 + 5;
						} else {
							leftIndex = indexA;
						}

						if ((i == 1 && hellUnlocked == 2) || (i == 2 && sHellUnlocked == 2)) {
							if (frameCounter % 8 <= 5) {
								float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - atlasRects[0][leftIndex][2] / 2 / 2 - scrollOffset;
								drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
							}
						} else {
							float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - atlasRects[0][leftIndex][2] / 2 / 2 - scrollOffset;
							drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
						}

						int limit = langIndex * 9 + 2;
						if (pendingCode != 0 && !config.settings.auEdition) {
							limit = pendingCode + 39;
						}

						if (tapCounter % 3 == 0 && tapCounter > 0 && frame % 90 < GameUtil.floatLength(SHAKE_OFFSETS) && !hardMode) {
							canvasRenderer.translate(SHAKE_OFFSETS[frame % 90], 0.0F);
						}

						int red = 255;
						int green = 255;
						int blue = 255;

						if (tapCounter % 3 == 0 && tapCounter > 3 && !config.settings.auEdition) {
							red = HIGHLIGHT_COLORS[highlightIndex][0];
							green = HIGHLIGHT_COLORS[highlightIndex][1];
							blue = HIGHLIGHT_COLORS[highlightIndex][2];
						}

						canvasRenderer.setColor(red, green, blue, 255.0F);

						float offsetX2 = GameConfig.screenWidth * 0.75F + GameConfig.marginX / 2.0F - atlasRects[0][limit][2] / 2 / 2 - scrollOffset;
						drawFrameCentered(0, 0, limit, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						canvasRenderer.translate(0.0F, 0.0F);
					}
				}

				// While a trial has plays left, a trial label is drawn above the left button,
				// blinking for a newly unlocked page.
				if (gameState == 0 && scrollVelocity == 0.0F && (selectedStage == 1 && ammoCount > 0 || selectedStage == 2 && healthValue > 0)) {
					if (selectedStage == 1 && hellUnlocked == 2 || selectedStage == 2 && sHellUnlocked == 2) {
						if (frameCounter % 8 <= 5) {
							drawFrameCentered(0, 0, 24 - langIndex, GameConfig.screenWidth * 1.0F / 4.0F - GameConfig.marginX / 2.0F - atlasRects[0][24 - langIndex][2] / 2 / 2, GameConfig.bottom - 105.0F);
						}
					} else {
						drawFrameCentered(0, 0, 24 - langIndex, GameConfig.screenWidth * 1.0F / 4.0F - GameConfig.marginX / 2.0F - atlasRects[0][24 - langIndex][2] / 2 / 2, GameConfig.bottom - 105.0F);
					}
				}
				// Draws the side buttons with the same positions as the hit test in the tap
				// section. They slide in by buttonSlide, and the narrow layout moves button 0 to
				// the top-right corner.
				if (!disabled) {
					int baseY = GameConfig.screenWidth > GameConfig.screenHeight ? 180 : 313;
					int py;
					if (gameState == 3 && (runScore == 0 || !isNewRecord)) {
						py = (int) -GameConfig.screenHeight;
					} else {
						py = baseY;
					}

					float stripOffset = gameState == 0 ? scrollOffset : selectedStage * GameConfig.viewWidth;
					for (int j = 0; j < 3; j++) {
						if (!(buttonSlide > 0.0F) || selectedStage == j) {
							for (int i = 0; i < 4; i++) {
								if (i < 1 || bestScore1 != 0) {
									if (i == 0) {
										if (config.narrowLayout && gameState != 0) {
											continue;
										}
										if (config.narrowLayout) {
											drawFrameCentered(0, 10, 0, GameConfig.right - 29.0F + buttonSlide + 0.0F, 2.0F + GameConfig.top);
										} else {
											drawFrameCentered(0, 10, 0, GameConfig.right - 29.0F - i * 53 + buttonSlide + 0.0F, GameConfig.marginY + py);
										}
									}

									int slot;
									if (config.narrowLayout) {
										slot = i - 1;
									} else {
										slot = i;
									}

									if (i == 1) {
										drawFrameCentered(0, 0, 27, GameConfig.right - 29.0F - slot * 53 + buttonSlide + 0.0F, GameConfig.marginY + py);
									}

									if (i == 2) {
										drawFrameCentered(0, 0, 28, GameConfig.right - 29.0F - slot * 53 + buttonSlide + 0.0F, GameConfig.marginY + py);
									}

									if (i == 3 && engine.lineAvailable) {
										drawFrameCentered(0, 8, 3, GameConfig.right - 29.0F - slot * 53 + buttonSlide + 0.0F, GameConfig.marginY + py);
									}
								}
							}

							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

							if ((j != 0 || bestScore1 != 0) && (j != 1 || bestScore2 != 0) && (j != 2 || bestScore3 != 0)) {
								boolean overlapped = false;
								if (rankResultPending || rankingPulse[j]) {
									overlapped = true;
								}

								float scaleA = 1.0F;

								// The ranking button pulses in size and brightness while a rank
								// result is pending or the page set a new best.
								if (overlapped) {
									scaleA = 0.95F + 0.05F * GameUtil.wave(frameCounter % 360 * 16 * 3.1415927F / 180.0F);
								}

								float lift = config.wideLayout ? -75.0F : 0.0F;

								if (overlapped) {
									float b = 0.70000005F + 0.3F * GameUtil.wave(frameCounter % 360 * 3 * 3.1415927F / 180.0F);
									canvasRenderer.setColor(255.0F * b, 255.0F * b, b * 255.0F, 255.0F);
								}

								drawFrame(0, 0, langIndex + 25,
										GameConfig.right - 67.0F + buttonSlide - stripOffset + j * GameConfig.viewWidth + atlasRects[0][25][2] / 2 / 2
										- atlasRects[0][25][2] / 2 / 2 * scaleA,
										lift + (py - 53 + GameConfig.marginY + atlasRects[0][25][3] / 2 / 2 - atlasRects[0][25][3] / 2 / 2 * scaleA),
										atlasRects[0][25][2] / 2 * scaleA, atlasRects[0][25][3] / 2 * scaleA);

								canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

							}
						}
					}
				}
			}

			// The view borders are drawn with the camera shake applied, then the translation is
			// reset.
			canvasRenderer.translate(cameraX, cameraY);

			// black borders around the view
			canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			canvasRenderer.fillRect(GameConfig.left - 50.0F, GameConfig.top - 50.0F, GameConfig.viewWidth + 200.0F, 50.0F);
			canvasRenderer.fillRect(GameConfig.right, GameConfig.top - 50.0F, 50.0F, GameConfig.viewHeight + 200.0F);
			canvasRenderer.fillRect(GameConfig.left - 50.0F, GameConfig.bottom, GameConfig.viewWidth + 200.0F, 50.0F);
			canvasRenderer.fillRect(GameConfig.left - 50.0F, GameConfig.top - 50.0F, 50.0F, GameConfig.viewHeight + 200.0F);

			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			canvasRenderer.translate(0.0F, 0.0F);

			if (gameState == 0) {
				// The menu fades in from black over 15 frames.
				canvasRenderer.setColor(0.0F, 0.0F, 0.0F, (int) (fadeTimer / 15.0F * 255.0F));
				canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			}

			// curtain for the continue transition
			if (curtainX < GameConfig.viewWidth) {
				for (float i = GameConfig.top; i < GameConfig.viewHeight; i += atlasRects[7][0][3] * 0.7F) {
					drawFrame(0, 7, 0, curtainX, i, atlasRects[7][0][2] / 2, 0.7F * atlasRects[7][0][3]);
					canvasRenderer.setFlip(2);
					drawFrame(0, 7, 0, curtainX + 480 + 88 + atlasRects[7][0][2] / 2, i, atlasRects[7][0][2] / 2, 0.7F * atlasRects[7][0][3]);
					canvasRenderer.setFlip(0);
				}
				canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
				canvasRenderer.fillRect(curtainX + atlasRects[7][0][2] / 2, GameConfig.top, 568.0F, GameConfig.viewHeight);
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			}

			// shop overlay
			if (phase >= 2) {
				if (adManager.isShown() && config.wideLayout) {
					adManager.hideBanner();
				}

				float lift;
				if (hardMode) {
					lift = 10.0F;
				} else {
					lift = 0.0F;
				}

				canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 242.0F);
				canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

				if (phase == 3 || phase == 4) {
					updateSelectionState();
					// The grid counts viewWidth / 30 cells of 60 px, so it covers twice the view
					// in each direction, which leaves room for the diagonal drift.
					int sc = (int) (GameConfig.viewWidth / 30.0F);
					int sc2 = (int) (GameConfig.viewHeight / 30.0F);

					for (int i = 0; i < sc; i++) {
						for (int i2 = 0; i2 < sc2; i2++) {
							if ((i % 2 == 0 && i2 % 2 == 1) || (i % 2 == 1 && i2 % 2 == 0)) {
								canvasRenderer.setColor(86.0F, 27.0F, 23.0F, 255.0F);
							} else {
								canvasRenderer.setColor(73.0F, 23.0F, 19.0F, 255.0F);
							}
							canvasRenderer.fillRect(checkerX + i * 60, checkerY + i2 * 60, 60.0F, 60.0F);
						}
					}
					canvasRenderer.setColor(85.0F, 85.0F, 85.0F, 209.09999F);

					// Every listed item is drawn in grey first. Type 1 items draw one part, and
					// type 4 items draw four parts at 0.3 scale, ±55 px across and ±32 px down.
					for (int i = 0; i < choiceCount; i++) {
						if (shopItems[choices[i]][0] == 1) {
							int t = shopParts[shopItems[choices[i]][1]][0];
							int c = shopParts[shopItems[choices[i]][1]][langIndex + 1];
							float offsetA = GameConfig.screenWidth / 2.0F + shopParts[shopItems[choices[i]][1]][3];
							float offsetB = shopParts[shopItems[choices[i]][1]][4] + 145 + lift;
							float offsetA2 = offsetA + itemScrollX;
							drawFrameCentered(1, t, c, itemSpacing * i + offsetA2, offsetB + itemOffsetY);
						} else if (shopItems[choices[i]][0] == 4) {
							for (int j2 = 1; j2 <= 4; j2++) {
								int t = shopParts[shopItems[choices[i]][j2]][0];
								int c = shopParts[shopItems[choices[i]][j2]][langIndex + 1];
								float offsetA = (float) (GameConfig.screenWidth / 2.0F + shopParts[shopItems[choices[i]][j2]][3] * 2 * 0.3);
								float offsetB = (float) (145.0 + shopParts[shopItems[choices[i]][j2]][4] * 2 * 0.3);

								if (j2 == 1) {
									float offsetA2 = offsetA - 55.0F + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (offsetB - 32.0F), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
								}
								if (j2 == 2) {
									float offsetA2 = 55.0F + offsetA + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (offsetB - 32.0F), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
								}
								if (j2 == 3) {
									float offsetA2 = offsetA - 55.0F + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (32.0F + offsetB), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
								}
								if (j2 == 4) {
									float offsetA2 = 55.0F + offsetA + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (32.0F + offsetB), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
								}
							}
						}
					}

					// At rest the current item is drawn again in full colour over its grey copy,
					// unless it is sold out.
					if (slideDirection == 0) {

						if (!soldOut) {
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

							if (shopItems[choices[currentItemIndex]][0] == 1) {
								int t = shopParts[shopItems[choices[currentItemIndex]][1]][0];
								int c = shopParts[shopItems[choices[currentItemIndex]][1]][langIndex + 1];
								float offsetA = GameConfig.screenWidth / 2.0F + shopParts[shopItems[choices[currentItemIndex]][1]][3];
								float offsetB = shopParts[shopItems[choices[currentItemIndex]][1]][4] + 145 + lift;
								drawFrameCentered(1, t, c, offsetA, itemOffsetY + offsetB);
							} else if (shopItems[choices[currentItemIndex]][0] == 4) {
								for (int j2 = 1; j2 <= 4; j2++) {
									int t = shopParts[shopItems[choices[currentItemIndex]][j2]][0];
									int c = shopParts[shopItems[choices[currentItemIndex]][j2]][langIndex + 1];
									float offsetA = (float) (GameConfig.screenWidth / 2.0F + shopParts[shopItems[choices[currentItemIndex]][j2]][3] * 2 * 0.3);
									float offsetB = (float) (145.0 + shopParts[shopItems[choices[currentItemIndex]][j2]][4] * 2 * 0.3 + lift);

									if (j2 == 1) {
										drawFrame(1, t, c, offsetA - 55.0F, itemOffsetY + (offsetB - 32.0F), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
									}
									if (j2 == 2) {
										drawFrame(1, t, c, offsetA + 55.0F, itemOffsetY + (offsetB - 32.0F), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
									}
									if (j2 == 3) {
										drawFrame(1, t, c, offsetA - 55.0F, itemOffsetY + (32.0F + offsetB), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
									}
									if (j2 == 4) {
										drawFrame(1, t, c, offsetA + 55.0F, itemOffsetY + (32.0F + offsetB), 0.3F * panelRects[t][c][2], 0.3F * panelRects[t][c][3]);
									}
								}
							}
						}

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

					}

					if (slideDirection == 0) {
						int index = 8 - langIndex;

						if (!soldOut) {
							// The buy button breathes by up to 6 px on a 24-frame cycle. A
							// sold-out item shows it dimmed and still.
							float n2 = 6.0F * GameUtil.wave(6.2831855F * (frameCounter % 24) / 24.0F - 3.1415927F);
							drawFrame(1, 0, index, GameConfig.screenWidth / 2.0F - panelRects[0][index][2] / 2 / 2 - n2 / 2.0F,
									250.0F - n2 / 2.0F + itemPanelOffset + GameConfig.marginY,
									panelRects[0][index][2] / 2 + n2, panelRects[0][index][3] / 2 + n2);
						} else {
							canvasRenderer.setColor(130.0F, 130.0F, 130.0F, 76.5F);

							float offsetX2 = GameConfig.screenWidth / 2.0F - panelRects[0][index][2] / 2 / 2;
							float offsetY2 = itemPanelOffset + 250;
							drawFrameCentered(1, 0, index, offsetX2, GameConfig.marginY + offsetY2);
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						}
					}
					// Item names and lines use their own language index (0 Japanese, 1 Korean, 2
					// other), separate from langIndex.
					int language = 2;

					if (GameConfig.isJapanese) {
						language = 0;
					}
					if (GameConfig.isKorean) {
						language = 1;
					}
					if (!hardMode) {
						itemTexts[0] = purchase.items.get(purchase.itemKeys[choices[currentItemIndex]]).names[language];
						itemTexts[1] = purchase.items.get(purchase.itemKeys[choices[currentItemIndex]]).price;
						itemTexts[2] = GameUtil.text("");
						for (int j = 0; j < 3; j++) {
							itemTexts[2] = GameUtil.concat(itemTexts[2], purchase.items.get(purchase.itemKeys[choices[currentItemIndex]]).lines[language][j], "\n");
						}
						if (choices[currentItemIndex] >= 3 && choices[currentItemIndex] <= 7) {
							itemTexts[2] = GameUtil.concat(itemTexts[2], "\uff08 ", bombCount, " / 5 \uff09");
						}
					} else {
						itemTexts[0] = auLabels[choices[currentItemIndex]][0];
						itemTexts[1] = auLabels[choices[currentItemIndex]][1];
						itemTexts[2] = auLabels[choices[currentItemIndex]][2];
					}
					if (soldOut) {
						itemTexts[2] = GameConfig.isJapanese ? GameUtil.text("\u58f2\u308a\u5207\u308c") :
								GameConfig.isKorean ? GameUtil.text("\ub9e4\uc9c4") :
										GameUtil.text("SOLD OUT");

					}

					canvasRenderer.setBlendMode(5);

					canvasRenderer.setColor(255.0F * textFade, 255.0F * textFade, 255.0F * textFade, 255.0F * textFade);

					// The title is drawn twice, 1 px apart. The description font size and offset
					// follow its line count from splitInto: 22, 15 or 13.
					if (config.wideLayout) {
						for (int i2 = 0; i2 < 2; i2++) {
							drawAlignedLabel(GameUtil.concat(itemTexts[0], itemTexts[1]), i2 + GameConfig.screenWidth / 2.0F, 50.0F, null, "2", 22, 1.0F);
						}

						String[] parts3 = new String[3];
						int size2 = 0;

						int count3 = splitInto(parts3, itemTexts[2], GameUtil.text("\n"), GameUtil.length(parts3));

						float y2;
						if (count3 == 1) {
							size2 = 22;
							y2 = 0.0F;
						} else {
							y2 = lift;
						}
						if (count3 == 2) {
							size2 = 15;
							y2 = -8.0F;
						}
						if (count3 == 3) {
							size2 = 13;
							y2 = -17.0F;
						}

						if (shopItems[choices[currentItemIndex]][0] == 4) {
							lift = y2 + 4.0F;
						} else {
							lift = y2;
						}

						for (int i2 = 0; i2 < count3; i2++) {
							drawAlignedLabel(parts3[i2], GameConfig.screenWidth / 2.0F, langIndex * 4 + (i2 * 20 + 220 + lift), null, "2", size2, 1.0F);
						}
					}

					if (config.narrowLayout) {
						for (int i2 = 0; i2 < 2; i2++) {
							float y;
							if (hardMode) {
								y = -10.0F;
							} else {
								y = 0.0F;
							}
							drawAlignedLabel(itemTexts[0], i2 + GameConfig.screenWidth / 2.0F, 45.0F + y, null, "2", 22, 1.0F);
							drawAlignedLabel(itemTexts[1], i2 + GameConfig.screenWidth / 2.0F, 90.0F + y, null, "2", 22, 1.0F);

							if (hardMode) {
								canvasRenderer.fillRect(GameConfig.screenWidth / 2.0F - 35.0F, 89.0F, 70.0F, 1.0F);
								canvasRenderer.fillRect(GameConfig.screenWidth / 2.0F - 35.0F, 95.0F, 70.0F, 1.0F);

								drawAlignedLabel(GameUtil.text("\u2193"), i2 + GameConfig.screenWidth / 2.0F, 100.0F, null, "2", 22, 1.0F);
								canvasRenderer.setColor(255.0F * textFade, 0.0F, 0.0F, 255.0F * textFade);

								if (!soldOut) {
									if ((frame + 60) % 90 < GameUtil.floatLength(SHAKE_OFFSETS)) {
										canvasRenderer.translate(SHAKE_OFFSETS[(frame + 60) % 90], 0.0F);
									}
									drawAlignedLabel(GameUtil.text("au\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u9650\u5b9a\u7121\u6599\uff01"),
											i2 + GameConfig.screenWidth / 2.0F, 127.0F, null, "2", 22, 1.0F);
								} else {
									drawAlignedLabel(GameUtil.text("\u7121\u6599\u5165\u624b\u6e08\u307f"), i2 + GameConfig.screenWidth / 2.0F, 127.0F, null, "2", 22, 1.0F);
								}
								canvasRenderer.setColor(255.0F * textFade, 255.0F * textFade, 255.0F * textFade, 255.0F * textFade);
								canvasRenderer.translate(0.0F, 0.0F);
							}
						}

						float y2 = 0.0F;
						int size2 = 0;
						String[] parts3 = new String[3];

						int count3 = splitInto(parts3, itemTexts[2], GameUtil.text("\n"), GameUtil.length(parts3));

						if (config.narrowLayout) {
							size2 = 13;
							y2 = -17.0F;
							if (soldOut) {
								size2 = 22;
								y2 = 0.0F;
							}
						} else {
							if (count3 == 1) {
								size2 = 22;
								y2 = 0.0F;
							}
							if (count3 == 2) {
								size2 = 15;
								y2 = -8.0F;
							}
							if (count3 == 3) {
								size2 = 18;
								y2 = -17.0F;
							}
						}

						if (shopItems[choices[currentItemIndex]][0] == 4) {
							y2 += 4.0F;
						}

						if (hardMode) {
							y2 += 10.0F;
						}

						for (int i2 = 0; i2 < count3; i2++) {
							drawAlignedLabel(parts3[i2], GameConfig.screenWidth / 2.0F, langIndex * 4 + (i2 * 20 + 300 + y2), null, "2", size2, 1.0F);
						}
						if (choices[currentItemIndex] >= 3 && choices[currentItemIndex] <= 7) {
							drawAlignedLabel(GameUtil.concat("\uff08", bombCount, " / ", 5, "\uff09"), GameConfig.screenWidth / 2.0F,
									260.0F, null, "2", 13, 1.0F);
						}
					}
					canvasRenderer.setBlendMode(0);
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

				if (phase == 3 || phase == 4) {
					int yp = GameConfig.screenWidth > GameConfig.screenHeight ? -7 : 0;
					// The top strip repeats panelRects[0][9] every 80 px, half of its 160 px
					// width.
					for (float i = GameConfig.left; i < GameConfig.right; i += panelRects[0][9][2] / 2) {
						drawFrameCentered(1, 0, 9, i, yp + GameConfig.top);
					}
				}

				if (phase == 3 || phase == 4) {
					float n2 = 2.0F * GameUtil.wave(6.2831855F * (frameCounter % 24) / 24.0F - 3.1415927F);
					drawFrame(1, 0, 29, GameConfig.left - n2 / 2.0F, GameConfig.top - n2 / 2.0F, panelRects[0][29][2] / 2 + n2, panelRects[0][29][3] / 2 + n2);
				}

				if (phase >= 2) {
					float n2 = 2.0F * GameUtil.wave(6.2831855F * (frameCounter % 24) / 24.0F - 3.1415927F);
					drawFrame(1, 0, 28, GameConfig.right - 10.0F - panelRects[0][28][2] / 2 - n2 / 2.0F, GameConfig.top + 10.0F - n2 / 2.0F,
							panelRects[0][28][2] / 2 + n2, panelRects[0][28][3] / 2 + n2);
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			}

			canvasRenderer.setColor(backgroundR, backgroundG, backgroundB, backgroundA);

			canvasRenderer.fillRect(GameConfig.left - 100.0F, GameConfig.top - 100.0F, GameConfig.viewWidth + 200.0F, GameConfig.viewHeight + 200.0F);
			canvasRenderer.setColor(255.0F, 255.0F, 0.0F, 255.0F);

			canvasRenderer.translate(0.0F, 0.0F);
		} else {
			canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
		}
	}

	/**
	 * Ends the shop, returning to phase 1. It hides the progress indicator and the banner, and
	 * clears the shop notice.
	 */
	public void closeShop()
	{
		// On the menu (gameState 0) the title images are reloaded and rankHighlight is set; in any
		// other state only iconSprites are loaded.
		if( GameScreen.gameState < 1 )
		{
			reloadSprites();
		}
		else
		{
			engine.loadImages( iconSprites );
		}

		phase = 1;
		touchConsumed = true;
		dialogHost.hideProgress( progressHandle );
		progressHandle = -1;
		shopNotice = 0;
		frame = 0;
		GameScreen.frameCounter = 0;
		if( adManager.isShown() ) adManager.hideBanner();

		soundPlayer.play( 1100 );

		engine.shopOpen = false;
		
		if( GameScreen.gameState < 1 ) rankHighlight = true;
		if( hideButtons ) rankHighlight = true;
	}

	void showShareDialog()
	{
		// defaultMode is set to 11 before anything else, so the offer is not made again even when
		// it returns early.
		defaultMode = 11;
		if( dialogHost.isBusy() || ! adAvailable )
		{
			saveGame();
			return;
		}
	 	// When sharing is possible the share button row opens with a close-only dialog. Otherwise
	 	// a message names the score that unlocks page 1.
	 	if( adManager.canShare() )
	 	{
	 		// Zero turns on the button overlay in drawFrame; shareReward = 1 marks a share
	 		// awaiting onTweetResult.
	 		shareOverlay = 0;
	 		shareReward = 1;
	 		
			String title = "";
			String btnText = "";
			String message = "";
	
			if( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[1], "】" } );
				message = GameUtil.concat( "ＳＮＳ投稿で即ゲット！\n(または", modeNames[0], "のスコア\n", hellUnlockScore, "pでゲット)\n\n" );
				btnText = "とじる";
				layoutOffset = 5;
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[1], "】" } );
				message = GameUtil.concat( "SNS 이용하면 바로 GET\n(아니면\u3000", modeNames[0], "의 스코어\n", hellUnlockScore, "p로 GET)\n\n" );
				btnText = GameUtil.text( "닫기" );
				layoutOffset = 5;
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", modeNames[1], "]" } );
				message = GameUtil.concat( "Share with SNS and get it now!\n(Or by scoring ", hellUnlockScore, "pts in ", modeNames[0], ".)\n\n" );
				btnText = "CLOSE";
				layoutOffset = 5;
			}
			
			dialogHost.showDialog( new SetFlagOnAction( this, title, message, btnText, null, null ));
	 	}
		else
		{
			String title, text;
			
			if ( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[1], "】" } );
				text = GameUtil.concat( modeNames[0], "のスコア\n", hellUnlockScore, "pでゲット!!" );
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[1], "】" } );
				text = GameUtil.concat( modeNames[0], "의\u3000스코어\n", hellUnlockScore, "로 GET!!" );
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", modeNames[1], "]" } );
	 			text = GameUtil.concat( "Get by scoring\n", hellUnlockScore, "pts in ", modeNames[0], "!!" );
			}
			dialogHost.showMessage( title, text );
		}
		soundPlayer.play( 1100 );
		saveGame();
	}

	
	void showBestShareDialog()
	{
		// hellFlag is set to 11 first, as in showShareDialog.
		hellFlag = 11;
		if( dialogHost.isBusy() || ! adAvailable )
		{
			saveGame();
			return;
		}
	 	// Once shareRewardClaimed is set, the score/total message is shown instead of the share offer.
	 	if( shareRewardClaimed == 0 && adManager.canShare() )
	 	{
	 		shareOverlay = 0;
	 		shareReward = 1;
	 		
			String title = "";
			String btnText = "";
			String message = "";
	
			if( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[2], "】" } );
				message = GameUtil.concat( "ＳＮＳ投稿で即ゲット！\n(または", modeNames[1], "のスコア\n", sHellUnlockScore, "pでゲット)\n\n" );

				btnText = "とじる";
				layoutOffset = 5;
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[2], "】" } );
				message = GameUtil.concat( "SNS 이용하면 바로 GET\n(아니면\u3000", modeNames[1], "의 스코어\n", sHellUnlockScore, "p로 GET)\n\n" );

				btnText = GameUtil.text( "닫기" );
				layoutOffset = 5;
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", modeNames[2], "]" } );
				message = GameUtil.concat( "Share with SNS and get it now!\n(Or by scoring ", sHellUnlockScore, "pts in ", modeNames[1], ".)\n\n" );

				btnText = "CLOSE";
				layoutOffset = 5;
			}
			
			dialogHost.showDialog( new SetFlagOnRetryAction( this, title, message, btnText, null, null ));
	 	}
		else
		{
			// The message shows the running total of the first two pages against sHellTotalScore.
			int totalScore = normalTotal + hellTotal;
			String title, text;
			
	 		if( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[2], "】ゲットのチャンス!!" } );
				text = GameUtil.concat( modeNames[1], "のスコア\n", sHellUnlockScore, "pでゲット!!\n\n※またはトータルスコア\n",
					sHellTotalScore / 10000, "万でゲット\n(現在：", totalScore, "p)" );
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", modeNames[2], "】" } );
				text = GameUtil.concat( modeNames[1], "의\u3000스코어\n", sHellUnlockScore, "로 GET!!\n\n※아니면 토탈 스코어\n", sHellTotalScore / 10000, "만으로 GET\n(현재：", totalScore, "p)" );
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", modeNames[2], "]" } );
	 			text = GameUtil.concat( "Get by scoring\n", sHellUnlockScore, "pts in ", modeNames[1], "!!\n\n※Or the total score of\n",
					sHellTotalScore, "pts to reveal.\n(Current:", totalScore, "pts)" );
	 		}
			
			dialogHost.showMessage( title, text );
		}
		soundPlayer.play( 1100 );
		saveGame();
	}

	
	/**
	 * Marks the rank-card offer as shown (hellFlag 51) and sets tweetState 1. The second button
	 * tweets when a rank card exists and otherwise opens the ranking.
	 */
	void showRankCardDialog()
	{
		hellFlag = 51;
		String title, text, btnText, btnText2;
		
	 	if( GameConfig.isJapanese )
	 	{
			title = GameUtil.concat( new Object[]{ "【", modeNames[2], "】GETのチャンス!!" } );
			btnText = GameUtil.text( "とじる" );
			if( cardManager.rankCards[1] >= 0 )
			{
				text = GameUtil.concat( new Object[]{ "【", modeNames[1], "】の\nランクカードツイートで即ゲット！" } );
				btnText2 = GameUtil.text( "ツイートする" );
			}
			else
			{
				text = GameUtil.concat( new Object[]{ "【", modeNames[1], "】の\nランクカードツイートで即ゲット！\n\n※カードはランキング上位50％でGET!" } );
				btnText2 = GameUtil.text( "ランキングを見る" );
			}
		}
		else if( GameConfig.isKorean )
	 	{
			title = GameUtil.concat( new Object[]{ "【", modeNames[2], "】" } );
			btnText = GameUtil.text( "닫는다" );
			if( cardManager.rankCards[1] >= 0 )
			{
				text = GameUtil.concat( new Object[]{ "【", modeNames[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!" } );
				btnText2 = GameUtil.text( "트윗한다" );
			}
			else
			{
				text = GameUtil.concat( new Object[]{ "【", modeNames[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!" } );
				btnText2 = GameUtil.text( "랭킹" );
			}
		}
		else
		{
			title = GameUtil.concat( new Object[]{ "[", modeNames[2], "]" } );
			btnText = GameUtil.text( "cancel" );

	 		if( cardManager.rankCards[1] >= 0 )
	 		{
				text = GameUtil.concat( new Object[]{ "Get by tweet with RANK CARD of [", modeNames[1], "]!" } );
				btnText2 = GameUtil.text( "tweet" );
	 		}
	 		else
	 		{
				text = GameUtil.concat( new Object[]{ "Get by tweet with RANK CARD of [", modeNames[1], "]!" } );
				btnText2 = GameUtil.text( "ranking" );
	 		}
		}

		dialogHost.showDialog( new RankCardDialog( this, title, text, btnText, btnText2, null ));

		soundPlayer.play( 1100 );

		tweetState = 1;
		saveGame();
	}

	
	/**
	 * Handles three independent results: a granted heart when tweetState is 10, a rank-card tweet
	 * that unlocks page 2, and a share tweet that readies shareReward. The return value is true if
	 * any applied.
	 */
	public boolean onTweetResult( String code, int result )
	{
		cardManager.setAttachment( null );
		boolean isConsumed = false;
		
		if( tweetState == 10 ) //コンティニューハートを1つプレゼント
		{
			String title = "Thank you for your tweet!";
			String text  = "<<coninue heart>>\n present for you!\n\nMany thanks!";
			
			if( GameConfig.isJapanese )
			{
				title = "ツイートありがとう\nございます！";
				text  = "《コンティニューハート》\nを１つプレゼントいたしました！\n\nまた何かあれば\nつぶやいてみてくださいね！";
			}
	
			if( GameConfig.isKorean )
			{
				title = "트윗해 주셔서 감사드립니다!";
				text  = "《CONTINUE HEART》\n를 하나 증정해 드리겠습니다!\n\n또 뭔가 있으면\n트윗해 주세요!";
			}
			
			dialogHost.showMessage( title, text );

			// Hearts are items 3 upward, one per bombCount as initStage marks them, so the grant
			// uses the next one, bombCount + 3, which must stay inside purchase.owned. The slot is
			// set before the increment.
			purchase.owned[ bombCount+ 3 ] = true;
			// Example: with two hearts, items 3 and 4 are marked, so this marks item 5 and
			// bombCount becomes 3.
			bombCount++;

			tweetState = -2;
			saveGame();
			isConsumed = true;
		}

		if( code != null && code.equals( "twitterImage" ) &&
			( GameScreen.selectedStage == 1 || GameScreen.selectedStage == 2 ) && cardManager.rankCards[1] >= 0 && hellFlag == 51 )
		{
			String title = GameUtil.text( "Thank you for your tweet!" );
	 		String text = GameUtil.concat( new Object[]{ "[", modeNames[2], "] available now!" } );

			if( GameConfig.isJapanese )
			{
		 		title = GameUtil.text( "ツイートありがとう\nございます！" );
		 		text = GameUtil.concat( new Object[]{ "【", modeNames[2], "】が\n解放されました！" } );
			}
			
			if( GameConfig.isKorean )
			{
		 		title = GameUtil.text( "트윗해 주셔서 감사드립니다!" );
		 		text = GameUtil.concat( new Object[]{ "【", modeNames[2], "】가\n해제되었습니다!!" } );
			}
			
			dialogHost.showMessage( title, text );
			unlockSHellMode();
			isConsumed = true;
		}
		
		// Pairs with shareReward = 1 set by the share dialogs. Setting shareRewardClaimed makes
		// showBestShareDialog fall back to the message branch.
		if( code != null && code.equals( "twitter" ) && shareReward == 1 )
		{
			shareReward = 3;
			shareRewardClaimed = 1;
			
			saveGame();
			saveMainHero();
			isConsumed = true;
		}
		
		return isConsumed;
	}

	/** The rewarded ad's reward: one play of the mode locked after the page it was offered on. */
	public void openTrial()
	{
		if( GameScreen.selectedStage == 0 )
		{
			ammoCount = 1;
		}
		else if( GameScreen.selectedStage == 1 )
		{
			healthValue = 1;
		}
		else
		{
			return;
		}
		// updateUnlocks turns the new trial count into unlockedMode, and startStage spends it.
		updateUnlocks();
	}

	/**
	 * Lays out four 60 px ad buttons on the result screen once at least three results have been
	 * seen. Two sit at the left edge 75 px apart and two at the right edge 75 px apart, moved
	 * lower in the tall layout.
	 */
	void updateButtons()
	{
		bannerState = 0;

		if ( disabled || !adManager.isReady() || dialogHost.isBusy()
				|| ( resultCount < 3 && ! DebugFlags.enabled ) )
		{
			return;
		}

		float[] rect;

		rect = new float[]{
				5       +GameConfig.left,
				GameConfig.top +100 +5, 60, 60};
		if( config.isTallLayout )
		{
			rect = new float[]{
					        5       +GameConfig.left,
					GameConfig.top +260 +GameConfig.extraHeight/2.0f +5, 60, 60};
		}

		float rect2[][] =
			{	rect,
					 new float[]{ rect[0] +15 +60,                             rect[1],  60, 60 },
					 new float[]{ GameConfig.viewWidth +  GameConfig.left -5 -60,         rect[1],  60, 60 },
					 new float[]{ GameConfig.viewWidth +  GameConfig.left -20 -2*60, rect[1], 60, 60 },
			};

		if ( ! hideButtons )
		{
			// bannerState takes hitTest's result. A nonzero value makes the next non-result second
			// frame hide the banner.
			bannerState = adManager.hitTest( rect2, 4 );
		}
		else
		{
			if( config.showTwoButtons )
			{
				bannerState = adManager.hitTest( rect2, 2 );
			}
		}
	}

	/**
	 * Rotates four corner points about (cx, cy) in place. The angle comes from atan2(dx, dy), so x
	 * is rebuilt with GameUtil.wave and y with GameUtil.cos of the summed angle.
	 */
	public static void rotatePoints( float points[], float cx, float cy, float ang )
	{
		for( int i = 0; i < 4; i++ )
		{
			float a = ang + (float) Math.atan2( points[ i * 2 ] - cx, points[ i * 2 + 1 ] - cy );
			float r = GameUtil.sqrt( (points[ i * 2 ] - cx) * (points[ i * 2 ] - cx) + (points[ i * 2 + 1 ] - cy) * (points[ i * 2 + 1 ] - cy) );
			points[ i * 2 ] = cx + r * GameUtil.wave( a );
			points[ i * 2 + 1 ] = cy + r * GameUtil.cos( a );
		}
	}

	/**
	 * String.split with limit 0 drops trailing empty pieces, so "a\nb\nc\n" gives three. At most
	 * limit pieces are copied into dst.
	 */
	int	splitInto( String dst[], String source, String split, int limit )
	{
		String items[] = source.split( split, 0 );
		int max = items.length;
		if ( max > limit )
		{
			max = limit;
		}
		for ( int i = 0; i < max; i++ )
		{
			dst[ i ] = items[ i ];
		}
		return max;
	}

	/**
	 * Samples the touch and, while shareOverlay is 0, hit-tests and draws the share button row. A
	 * tap sets one clickedButtons entry and dismisses the dialog, and update() acts on it after
	 * release.
	 */
	public void drawFrame( float elapsedTime )
	{
		float sample = config.touch.holdTime();
		config.touch.update();

		canvasRenderer.anchor = 16;

		{
			// a new tap begins when the tap position leaves zero
			int isPressed = ( ( lastTapX == 0.0f ) && config.touch.tap.x != 0.0f ) ? 1 : 0;
			if ( sample < 100.0 )
			{
				isPressed = 0;
			}
			lastTapX = config.touch.tap.x;

			float cur_x = config.touch.pos.x;
			float cur_y = config.touch.pos.y;
		
			if( shareOverlay == 0 )
			{
				int button_count = config.hasThirdButton ? 3 : 2;
				float margin = 20;
				// atlasRects is int, so this halving truncates before the float add: 121 gives
				// 60. With a value of 120, offset is 80 and three buttons start 80 left of centre.
				float offset = margin + atlasRects[9][0][2] / 2;
			
				float start_x = GameConfig.screenWidth / 2.0f
						- offset * ( button_count-1 ) / 2;
				float start_y = 135;
				if( config.isTallLayout )
				{
					start_y =  GameConfig.screenHeight / 2.0f - 50/2; 
				}
		
				start_y += 10 * layoutOffset;
		
				if ( isPressed == 1 )
				{
					for ( int i = 0; i < button_count; i++ )
					{
						float x = start_x + ( offset ) * i;
						float y = start_y;
		
						// The hit box is offset wide and extends 20 px higher above the button
						// than it does below.
						if( cur_x >= x - offset / 2 &&
							cur_x <= x + offset / 2 &&
							cur_y >= y - offset / 2 - 20 &&
							cur_y <= offset / 2 + y )
						{
							if ( i == 0 )
							{
								clickedButtons[0] = true;
								dialogHost.dismiss( 3 );
								break;
							}
							if ( i == 1 )
							{
								clickedButtons[1] = true;
								dialogHost.dismiss( 3 );
								break;
							}
							if ( i == 2 && config.hasThirdButton )
							{
								clickedButtons[2] = true;
								dialogHost.dismiss( 3 );
								break;
							}
							soundPlayer.play( 1100 );
						}
					}
				}
				for ( int i = 0; i < button_count; i++ )
				{
					float x = GameConfig.screenWidth / 2.0f
							- offset * ( button_count-1 ) / 2
							+ offset * i;
					float y = start_y;
					// atlasRects[9] must hold at least button_count entries.
					drawRegionAt( buttonSprites[9], atlasRects[9][i + 0], x, y );
				}
				// While shareOverlay is 0 this button row is the only thing drawn. The share
				// dialogs set it to 0.
				return;
			}
		}

	}
}
