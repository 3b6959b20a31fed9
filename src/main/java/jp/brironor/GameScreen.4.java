package jp.brironor;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.CardManager;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.DebugLog;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;

import play_billing.purchase.Purchase;

public class GameScreen {
	public static int frameCounter;
	public static boolean introRunning;
	public static boolean blinkOn;
	public static int bonusTimer;
	public static float bonusScaleX;
	public static float bonusScaleY;
	public static int selectedStage;
	public static int scrollOffset;
	public static int animFrame;
	public static int langIndex;
	public static boolean isPaused;
	public static int introStartFrame;
	public static boolean touchConsumed;
	public static boolean debugAllowed = false;
	static final float[] shakeAngles = {2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F};
	static final int[][] colorTable = {{140, 255, 140}, {140, 140, 255}, {255, 255, 140}, {255, 140, 255}, {140, 255, 255}};
	public static int[][][] layoutData;
	public static int[][][] layoutDataAlt;
	public static int gameState;
	public static boolean musicEnabled;
	public static int sparkleCount;
	public static final int[] jumpOffsets;
	public static final float[][] bounceScales;
	public static final int[][] bubbleLayout;
	public static final int[][] splashCurve;
	public static float[][] confettiState;
	public static int confettiAlpha;
	public static final float[] cursorScales;
	public static int backgroundR;
	public static int backgroundG;
	public static int backgroundB;
	public static int backgroundA;
	public static int[][] gridCells;
	public static final float[][] fadeCurve;
	public static int hintIndex;
	public static int[] colorRed;
	public static int[] colorGreen;
	public static int[] colorBlue;
	public static int[] colorGold;
	public static int[] colorPurple;
	public static int[] colorCyan;
	public static int[] colorMagenta;
	public static int[] colorWhite;
	public int playerScore;
	public int scoreTarget2;
	public int scrollY;
	public int itemSpacing;
	public int itemOffsetY;
	public int itemPanelOffset;
	public float fallSpeed;
	public boolean canSelect;
	public int pendingPurchase;
	float accelX;
	float accelY;
	public int frameIndex;
	public boolean hasDragged;
	public int purchaseStep;
	public int playCount;
	public int highScore;
	public int scoreTarget3;
	public int scoreTarget4;
	public int dragOffset;
	public float touchX;
	public float touchY;
	public float prevTouchX;
	public float prevTouchY;
	public float downY;
	public boolean hasBonus;
	public boolean dragLocked;
	public boolean isSelected;
	public boolean isPressed;
	public boolean isDone;
	public int animTimer;
	public int phase;
	public int hitCount;
	public int currentItemIndex;
	public int previousItem;
	public int[] choices;
	public int choiceCount;
	public int itemScrollX;
	public int itemHeight;
	int bounceTimer;
	public int defaultMode;
	public int hellFlag;
	public int hellUnlocked;
	public int sHellUnlocked;
	public int rankCardMode;
	public int bonusCount;
	public boolean isLocked;
	public int blinkFrame;
	public int elapsedFrames;
	public int bestBlockTime;
	public int bestTimeC;
	public int bestTime;
	public boolean isResultShown;
	public int progressValue;
	public float buttonSlide;
	public int coinCount;
	public float scrollVelocity;
	int barScale;
	boolean dialogOpen;
	public int boostCount;
	public int extraChances;
	public int bombCount;
	public int shieldCount;
	public int maxY;
	public float fadeTimer;
	public int cursorIndex;
	public int[][] shopParts;
	public int[][] shopItems;
	public MenuItem[] items;
	int frame;
	int pendingCode;
	int bonusSlot;
	boolean autoAdvance;
	private boolean cheatFlag = false;
	private boolean hardMode = false;
	public boolean purchaseQueryPending = false;
	public boolean disabled = false;
	int bannerState = 0;
	public boolean inputEnabled = true;
	int tapCounter = 0;
	public String[] buttonLabels = new String[3];
	boolean firstFrameFlag = true;
	public Sprite[] buttonSprites = new Sprite[11];
	Sprite[] iconSprites = new Sprite[1];
	int columnCount = 3;
	float offsetX = 0.0F;
	float offsetY = 0.0F;
	int frameCount = 0;
	int lastHoverIndex = 0;
	String[] itemTexts = new String[3];
	public String[][] gridLabels;
	public int pendingAction;
	public int modeFilter;
	public int hoverRow;
	public int dialogQueue;
	public int maxCombo;
	public boolean adAvailable;
	public int holdFrames;
	public int missCount;
	boolean hasFocus;
	boolean pendingRestart;
	public int resultCount;
	public int ammoCount;
	public int healthValue;
	public int energyValue;
	public int bestScore1;
	public int bestScore2;
	public int bestScore3;
	public int baseScore;
	public int bonusScore;
	public int mapCount;
	public boolean[] flagStates;
	public boolean blockedInput;
	boolean adReadyFlag;
	public int pulseTimer;
	public int tweetState;
	public int[] stageFlags;
	public int rankCheckPending;
	public boolean rankHighlight;
	public int cooldownTimer;
	public boolean isEnabledAll;
	boolean isLoaded;
	public float[][] blockPositions;
	public float[][] lerpTo;
	public float cameraX;
	public float cameraY;
	public int hitFlash;
	public int missFlash;
	public float[][] cardAnimState;
	int[] queue;
	int lastPickedIndex;
	boolean[] clickedButtons;
	boolean isSharing;
	int pendingAction2;
	GameConfig config;
	GameUtil engine;
	Graphics canvasRenderer;
	SoundPlayer soundPlayer;
	CardManager inputHandler;
	DataStore dialogHost;
	public Purchase purchase;
	AdManager adManager;

	public void update() {

		// Textures are reloaded only once the surface is ready. The request flag is cleared first,
		// and surfaceReady after the reload, so the reload runs once per request.
		if (engine.surfaceReady && engine.reloadRequested) {
			engine.reloadRequested = false;

			canvasRenderer.reloadTextures();
			engine.onTexturesReloaded();

			engine.surfaceReady = false;
		}

		// Runs purchase.c() once per request. The flag is cleared after the call.
		if (purchaseQueryPending) {
			purchase.c();
			purchaseQueryPending = false;
		}
		if (purchase.f && gameState == 0) {
			purchase.a();

		}
		// The start tap deferred from the previous frame runs here, before any input or drawing of
		// this frame.
		if (hasFocus) {
			proceedStage();

			hasFocus = false;
		}

		if (pendingRestart) {
			pendingRestart = false;
			showResults(1);
		}
		// Runs once, for slots 1..columnCount-1. Slot 0 is not initialised here.
		if (firstFrameFlag) {
			firstFrameFlag = false;
			for (int i = 1; i < columnCount; i++) {
				adManager.initSlot(i, 50);
			}
		}

		// Wraps at 2,100,000,000, below Integer.MAX_VALUE (2,147,483,647), so the increment never
		// turns negative.
		if (++frameCounter >= 2100000000) {
			frameCounter = 0;
		}
		frame++;

		// No stage has a score yet. Ads, more-apps and the tweet-free prompts stay off until a
		// first run is recorded.
		if (bestScore1 == 0 && bestScore2 == 0 && bestScore3 == 0) {
			blockedInput = true;
		} else {
			blockedInput = false;
		}

		if (fadeTimer > 0) {
			fadeTimer--;
		}

		if (cooldownTimer > 0) {
			cooldownTimer--;
		}

		// The first true entry in purchase.o moves phase 0 to 1, marks hasDragged and saves. It
		// runs only while phase is 0.
		if (config.settings.auEdition && phase == 0) {
			for (int i = 0; i < purchase.k; ++i) {
				if (purchase.o[i] == true) {
					phase = 1;
					hasDragged = true;

					saveGame();
					break;
				}
			}
		}

		// The last picked index is cleared once the input clock reports no hold and no dialog is
		// open.
		if (config.inputClock.holdTime() == 0 && dialogHost.isBusy() == false) {
			lastPickedIndex = -1;
		}

		// Button flags are acted on only while sinceRelease() is under 100. Each flag is cleared
		// as it is handled, so one tap opens one page.
		if (config.inputClock.sinceRelease() < 100) {
			if (clickedButtons[0]) {
				lastPickedIndex = -1;
				clickedButtons[0] = false;
				if (dialogHost.isOnline()) {
					engine.selectBoard(selectedStage);
					dialogHost.openSupport();
				} else {
					dialogHost.showOfflineError();
				}
			}
			if (clickedButtons[1]) {
				lastPickedIndex = -1;
				clickedButtons[1] = false;
				if (dialogHost.isOnline()) {
					engine.selectBoard(selectedStage);
					openFacebookPage();
					pendingAction2 = 2;
					saveMainHero();
				} else {
					dialogHost.showOfflineError();
				}
			}
			if (clickedButtons[2]) {
				lastPickedIndex = -1;
				clickedButtons[2] = false;
				if (dialogHost.isOnline()) {
					openUrl(null);
					pendingAction2 = 2;
					saveMainHero();
				} else {
					dialogHost.showOfflineError();
				}
			}
		}

		// Menu notices. isBusy() is asked again before each block, so a dialog opened by an
		// earlier block can hold back the later ones until it closes.
		if (gameState == 0 && !disabled) {

			// shop opened notice
			if (dialogHost.isBusy() == false && animTimer == 1) {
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
				// animTimer -1 marks the shop notice as shown, and it is saved so it is not
				// repeated.
				animTimer = -1;
				hasDragged = true;
				saveGame();
			}

			if (dialogHost.isBusy() == false) {
				if (defaultMode == 10) {
					showShareDialog();
					// defaultMode 10 shows the share dialog once. advanceStage(0) is expected to
					// move the code on from 10.
					autoAdvance = true;
					advanceStage(0);
				}
				if (defaultMode == 20) {
					final String title;
					final String message;
					if (GameConfig.isJapanese) {
						title = GameUtil.concat("\u30b9\u30b3\u30a2", playerScore, "p\u9054\u6210!!");
						message = GameUtil.concat("\u3010", buttonLabels[1],
								"\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
					} else if (GameConfig.isKorean) {
						title = GameUtil.concat("\uc2a4\ucf54\uc5b4 ", playerScore, "\ub2ec\uc131!!");
						message = GameUtil.concat("\u3010", buttonLabels[1],
								"\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameUtil.concat("Achieved", playerScore, "pts!!");
						message = GameUtil.concat("[", buttonLabels[1], "] available now.");
					}
					dialogHost.showMessage(title, message);
					// defaultMode 20 announces the stage-1 unlock, localised by
					// GameConfig.isJapanese or isKorean, with English otherwise.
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
							title = GameUtil.concat("\u30b9\u30b3\u30a2", scoreTarget3, "p\u9054\u6210!!");
							message = GameUtil.concat("\u3010", buttonLabels[2],
									"\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
						} else if (GameConfig.isKorean) {
							title = GameUtil.concat("\uc2a4\ucf54\uc5b4 ", scoreTarget3, "\ub2ec\uc131!!");
							message = GameUtil.concat("\u3010", buttonLabels[2],
									"\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
						} else {
							title = GameUtil.concat("Achieved", scoreTarget3, "pts!!");
							message = GameUtil.concat("[", buttonLabels[2], "] available now.");
						}
					}
					if (hellFlag == 30) {
						if (GameConfig.isJapanese) {
							// The Japanese and Korean titles show the total in units of 10,000
							// (e.g. 250000 gives 25). The English title shows the full value.
							title = GameUtil.concat("\u30c8\u30fc\u30bf\u30eb\u30b9\u30b3\u30a2", dragOffset / 10000,
									"\u4e07\u9054\u6210!!");
							message = GameUtil.concat("\u3010", buttonLabels[2],
									"\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
						} else if (GameConfig.isKorean) {
							title = GameUtil.concat("\ud1a0\ud0c8 \uc2a4\ucf54\uc5b4 ", dragOffset / 10000,
									"\ub2ec\uc131!!");
							message = GameUtil.concat("\u3010", buttonLabels[2],
									"\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
						} else {
							title = GameUtil.concat("Total score is achieved\n", dragOffset, "pts!!");
							message = GameUtil.concat("[", buttonLabels[2], "] available now.");
						}
					}
					dialogHost.showMessage(title, message);
					unlockSHellMode();
				}
				// hellFlag 50 opens the rank card dialog and then moves on like codes 10 and 11.
				if (hellFlag == 50) {
					showRankCardDialog();
					autoAdvance = true;
					advanceStage(0);
				}
			}

			if (dialogHost.isBusy() == false) {
				// Code 101 waits for pulseTimer to reach 0 before announcing the unlock.
				if (pulseTimer == 0 && defaultMode == 101) {
					final String title;
					final String message;
					if (GameConfig.isJapanese) {
						title = GameUtil.concat("\u3010", buttonLabels[1], "\u3011");
						message = GameUtil.text("\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01");
					} else if (GameConfig.isKorean) {
						title = GameUtil.concat("\u3010", buttonLabels[1], "\u3011");
						message = GameUtil.text("\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameUtil.concat("[", buttonLabels[1], "]");
						message = GameUtil.text("available now.");
					}
					dialogHost.showMessage(title, message);
					unlockHellMode();
				}

				if (pulseTimer == 0 && hellFlag == 101) {
					final String title;
					final String message;
					if (GameConfig.isJapanese) {
						title = GameUtil.concat("\u3010", buttonLabels[2], "\u3011");
						message = GameUtil.text("\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01");
					} else if (GameConfig.isKorean) {
						title = GameUtil.concat("\u3010", buttonLabels[2], "\u3011");
						message = GameUtil.text("\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameUtil.concat("[", buttonLabels[2], "]");
						message = GameUtil.text("available now.");
					}
					dialogHost.showMessage(title, message);
					unlockSHellMode();
				}
			}

			if (dialogHost.isBusy() == false) {
				if (ammoCount == -1) {
					if (GameConfig.isJapanese) {
						dialogHost.showMessage("\u304a\u77e5\u3089\u305b", GameUtil.concat("[", buttonLabels[1],
								"] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
					} else if (GameConfig.isKorean) {
						dialogHost.showMessage("\uc54c\ub9bc", GameUtil.concat("[", buttonLabels[1],
								"] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
					} else {
						dialogHost.showMessage("information", GameUtil.concat("[", buttonLabels[1], "] trial is expired."));
					}
					// ammoCount -1 marks an ended trial of buttonLabels[1]. Setting -2 makes the
					// notice show once. If the stage has no other unlock (defaultMode 0), the
					// selection returns to stage 0.
					ammoCount = -2;
					if (defaultMode == 0) {
						coinCount = 0;
						selectedStage = 0;
						retreatStage(0);
					}
					saveGame();
				}
			}
			if (dialogHost.isBusy() == false) {
				if (healthValue == -1) {
					if (GameConfig.isJapanese) {
						dialogHost.showMessage("\u304a\u77e5\u3089\u305b", GameUtil.concat("[", buttonLabels[2],
								"] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
					} else if (GameConfig.isKorean) {
						dialogHost.showMessage("\uc54c\ub9bc", GameUtil.concat("[", buttonLabels[2],
								"] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
					} else {
						dialogHost.showMessage("information", GameUtil.concat("[", buttonLabels[2], "] trial is expired."));
					}
					// Same as above for buttonLabels[2] and healthValue. Without hellFlag the
					// selection returns to stage 1.
					healthValue = -2;
					if (hellFlag == 0) {
						coinCount = 1;
						selectedStage = 1;
						retreatStage(0);
					}
					saveGame();
				}
			}

			if (dialogHost.isBusy() == false) {
				// Announcement prompt once playCount reaches bonusCount. A bonusCount of 0 or less
				// turns it off.
				if (playCount >= bonusCount && bonusCount > 0) {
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

			// hitCount goes 1 to 3 (after phase 1 with no dialog), then 3 to -1 with a save, so
			// the save happens once.
			if (dialogHost.isBusy() == false && phase == 1 && hitCount == 1) {
				hitCount = 3;
			}

			if (hitCount == 3) {
				hitCount = -1;
				saveGame();
			}

			// Rank card offer for stage 2 content after its trial has ended, skipped in limited or
			// auEdition builds and when hellFlag is already 11 or 51.
			if (!config.settings.limitedMode && !config.settings.auEdition && (modeFilter == 0 || modeFilter == 2)
					&& ammoCount < 0 && (coinCount == 1 || coinCount == 2 && healthValue > 0)) {

				if (stageFlags[1] >= 0 && hellFlag != 51 && hellFlag != 11 && rankCardMode == 1) {
					showRankCardDialog();
					autoAdvance = true;
					advanceStage(0);
				}

			}

			if (!config.settings.auEdition) {
				if (dialogHost.isBusy() == false
						&& playCount > 0 && playCount % 20 == 0 && (tweetState == 0 || tweetState == 2 || tweetState == 3)) {
					// bombCount is capped at 5 (shown as "x / 5"). At the cap, tweetState -1 stops
					// the prompt for good.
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

			// rankCheckPending is a one-shot: cleared after a single checkRank call.
			if (dialogHost.isBusy() == false && gameState == 0 && rankCheckPending == 1) {
				if (config.settings.auEdition) {
					isLocked = inputHandler.checkRank(selectedStage, null, false);
				} else {
					isLocked = inputHandler.checkRank(selectedStage, null, false);
				}

				rankCheckPending = 0;
			}
			if (dialogHost.isBusy() == false && isSharing) {
			}
			// pendingAction2 3 unlocks the stage matching coinCount (0 for hell, 1 for s-hell),
			// saves, and sets -1 so it runs once.
			if (dialogHost.isBusy() == false && pendingAction2 == 3) {
				if (coinCount == 0) {
					unlockHellMode();
				} else if (coinCount == 1) {
					unlockSHellMode();
				}

				saveGame();
				pendingAction2 = -1;
				saveMainHero();
			}
		}

		if (gameState == 0 && phase < 2) {
			if (dragLocked && !disabled) {
				if (isLoaded && !touchConsumed) {
					int lx = (int) touchX;
					int ly = (int) prevTouchY;
					if (musicEnabled) {
						// While the touch is unhandled, prevTouchX is overwritten with the current
						// x, so the swipe delta below is 0. Only after musicEnabled is cleared can
						// a drag cross the 10 px threshold.
						prevTouchX = lx;
					}
					int swipeDir = 0;

					if (musicEnabled && scrollVelocity == 0.0F) {

						// Edge arrow zones: 50 px wide at each side, ±25 px around screenHeight /
						// 2 - 39. Right goes forward, left goes back.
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
					// Swipes count only above the bottom bar (y < screenHeight - 102) and while
					// the page is not moving. Moving the finger left by more than 10 px goes
					// forward.
					if (ly >= 0 && ly < GameConfig.screenHeight - 87.0F - 15.0F && scrollVelocity == 0.0F) {
						if (lx - prevTouchX < -10.0F) {
							swipeDir = 1;
						}

						if (lx - prevTouchX > 10.0F) {
							swipeDir = -1;
						}
					}
					if (swipeDir == 1) {

						// Forward is blocked when the next page is still locked: no coin for it,
						// no unlock code and no active trial. The reward ad is offered in its
						// place, and only once per touch (adAvailable).
						if (selectedStage >= coinCount && (selectedStage != 0 || defaultMode == 0 && ammoCount <= 0)
								&& (selectedStage != 1 || hellFlag == 0 && healthValue <= 0)) {

							if (adManager.isRewardReady() && adReadyFlag && !blockedInput && adAvailable) {
								if (dialogHost.isOnline()) {
									adManager.showReward();
									adAvailable = false;
									isLoaded = false;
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

						// Back from page 0 opens more apps instead, once per touch, unless this is
						// an auEdition build without debugAllowed.
						if (selectedStage > 0) {
							retreatStage(1);

						} else {
							if (adAvailable && !blockedInput && dialogHost.isBusy() == false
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
				touchConsumed = false;
			}

			if (pulseTimer > 0) {
				pulseTimer--;
			}
			// After an unlock, once pulseTimer has run out, the view moves on by itself to the
			// page that was just unlocked.
			if ((pulseTimer == 0 && hellUnlocked == 1 && selectedStage < 1) || (pulseTimer == 0 && sHellUnlocked == 1 && selectedStage < 2)) {
				autoAdvance = true;
				advanceStage(0);
				saveGame();
			}
			// scrollOffset is kept as an int, so the fraction of scrollVelocity is dropped every
			// frame.
			scrollOffset = (int) (scrollOffset + scrollVelocity);

			// When the bounce ends, the page snaps to selectedStage * viewWidth. An unlock is
			// marked as seen (state 2) once its page has been reached.
			if (bounceTimer == 0) {
				scrollOffset = (int) (selectedStage * GameConfig.viewWidth);
				scrollVelocity = 0.0F;

				if (pulseTimer == 0 && selectedStage >= 1 && hellUnlocked == 1) {
					hellUnlocked = 2;
				}

				if (pulseTimer == 0 && selectedStage == 2 && sHellUnlocked == 1) {
					sHellUnlocked = 2;
				}

			}
			// While bounceTimer > 3 the slot offset grows each frame. When it drops to 3 or below,
			// a pending lastHoverIndex jumps the slots 1000 px the other way and switches the
			// on-screen slot to selectedStage.
			if (bounceTimer > 3) {
				offsetX += (float) (lastHoverIndex * 90 * (7 - bounceTimer + 1));

			} else {

				if (lastHoverIndex != 0) {
					frameCount = selectedStage;
					offsetX = lastHoverIndex * -1 * 1000;
					offsetY = lastHoverIndex * -1 * 35;
					lastHoverIndex = 0;
				}
			}
		}

		// Both offsets decay geometrically toward 0 (64% and 87% kept per frame).
		offsetX *= 0.64F;
		offsetY *= 0.87F;
		// Only slot frameCount sits on screen. The others are drawn 200 px lower.
		for (int i = 0; i < columnCount; i++) {
			float offsetY2 = 0.0F;
			if (i != frameCount) {
				offsetY2 = 200.0F;
			}
			adManager.setPosition(i, GameConfig.screenWidth / 2.0F + GameConfig.marginX - 160.0F + offsetX + offsetY,
					offsetY2 + (GameConfig.bottom - 50.0F) + GameConfig.marginY);
		}

		if (phase >= 2) {
			if (phase == 2) {
				if (!config.settings.auEdition) {
					// Phase 2 waits for item data: a non-default frameIndex or a non-empty message
					// moves it to phase 3. Offline, or once frameCounter reaches 600, it leaves
					// the shop.
					frameIndex = purchase.t.get(purchase.m[currentItemIndex]).a;
					String msg = purchase.t.get(purchase.m[currentItemIndex]).b;
					if (purchase.e) {
						purchase.e = false;
						exitToMenu();
					} else if (dialogHost.isOnline()) {
						if (frameIndex != -1 || msg.length() != 0) {
							purchaseStep = 0;
							dialogHost.closeDialog(pendingAction);
							pendingAction = -1;
							buildChoices();

							phase = 3;
						}
						// frameCounter is compared against 600 here, so a slow response closes the
						// shop.
						if (frameCounter >= 600) {
							exitToMenu();
						}

					} else {
						exitToMenu();
					}
				} else {
					purchaseStep = 0;
					dialogHost.closeDialog(pendingAction);
					pendingAction = -1;
					buildChoices();
					phase = 3;
				}
			}

			if (dragLocked) {
				if (musicEnabled) {

					int lx = (int) touchX;
					int ly = (int) touchY;
					// close button
					if (lx >= GameConfig.right - 40.0F && lx <= GameConfig.right
							&& ly >= GameConfig.top && ly <= GameConfig.top + 40.0F) {
						scrollVelocity = 0.0F;
						resetGame();
					}

					// buy button
					if (phase == 3 && scrollY == 0 && !canSelect
							&& lx >= GameConfig.screenWidth / 2.0F - layoutDataAlt[0][8 - langIndex][2] / 2 / 2
							&& lx <= GameConfig.screenWidth / 2.0F + layoutDataAlt[0][8 - langIndex][2] / 2 / 2
							&& ly >= layoutDataAlt[0][8 - langIndex][3] / 2 / 2 + 250 - 25 + itemPanelOffset + GameConfig.marginY
							&& ly <= layoutDataAlt[0][8 - langIndex][3] / 2 / 2 + 250 + 25 + itemPanelOffset + GameConfig.marginY) {

						// auEdition builds show a fixed-text dialog instead of calling
						// purchase.a().
						if (config.settings.auEdition) {
							dialogHost.showDialog(
									new PurchaseDialog(this,
											gridLabels[choices[currentItemIndex]][0],
											"\nau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u4f1a\u54e1\u306e\u65b9\u306e\u307f\u9650\u5b9a\uff01\n\uff11\uff10\uff10\u5186 \u21d2 \u3010\u7121\u6599\u3011\n\u3067\u304a\u3068\u3069\u3051\uff01\uff01\n",
											GameUtil.text("\u30b2\u30c3\u30c8\u3059\u308b\uff01"),
											GameUtil.text("\u30ad\u30e3\u30f3\u30bb\u30eb"),
											null));
						} else if (dialogHost.isOnline()) {
							purchase.a(purchase.t.get(purchase.m[choices[currentItemIndex]]).g);
							pendingPurchase = choices[currentItemIndex];
						} else {
							exitToMenu();
						}
						isLoaded = false;

						soundPlayer.play(1100);
					}
					// restore button
					if (config.settings.auEdition == false
							&& lx >= GameConfig.left && lx < GameConfig.left + layoutDataAlt[0][29][2] / 2 + 15.0F
							&& ly >= GameConfig.top && ly < GameConfig.top + layoutDataAlt[0][29][3] / 2 + 15.0F) {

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
									new RestoreDialog(this,
											title,
											message,
											GameUtil.text("OK"),
											GameUtil.text("NO"),
											null));
						} else {
							exitToMenu();
						}

						soundPlayer.play(1100);
						isEnabledAll = false;
					}
				}
				// The shop swipe needs missCount >= 2. On the first frame of a touch prevTouchX is
				// still -1 from the release reset, and that huge delta would read as a swipe.
				if (phase == 3 && scrollY == 0 && isEnabledAll && missCount >= 2 && isLoaded) {
					int lx = (int) touchX;
					int lx2 = (int) prevTouchX;

					if (Math.abs(lx - lx2) > 10) {
						// Left swipe shows the next item and right swipe the previous one, bounded
						// by choiceCount. Phase 4 runs the slide, and fallSpeed 0 restarts the
						// text fade-in.
						if (lx < lx2 && currentItemIndex < choiceCount - 1) {
							scrollY = -1;
							fallSpeed = 0.0F;
							previousItem = choices[currentItemIndex];
							currentItemIndex++;

							phase = 4;
							frame = 0;

							soundPlayer.play(1100);
						}
						if (lx > lx2 && currentItemIndex > 0) {
							scrollY = 1;
							fallSpeed = 0.0F;
							previousItem = choices[currentItemIndex];
							currentItemIndex--;

							phase = 4;
							frame = 0;

							soundPlayer.play(1100);
						}
					}
				}

				musicEnabled = false;

			}

			// Example: itemSpacing 200 and a move from item 0 to 1 (scrollY -1). itemScrollX drops
			// by itemHeight per frame until |itemScrollX| >= 200, then snaps to -200.
			itemScrollX += itemHeight * scrollY;
			if (((scrollY < 0 && Math.abs(itemScrollX) >= Math.abs(currentItemIndex * itemSpacing * scrollY))
					|| (scrollY > 0 && Math.abs(itemScrollX) <= Math.abs(currentItemIndex * itemSpacing * scrollY))
					|| itemScrollX >= 0) && phase == 4) {
				itemScrollX = -currentItemIndex * itemSpacing;
				scrollY = 0;
				// Offline at the end of a slide, the shop closes unless hardMode is set.
				if (!hardMode && !dialogHost.isOnline()) {
					exitToMenu();
				} else {
					phase = 3;
				}
			}

			// Text fades in over 10 frames (0.1 per frame to 1.0), and fallSpeed is used as the
			// text colour and alpha.
			if (scrollY == 0 && fallSpeed < 1.0F) {
				fallSpeed += 0.1F;
			}

			// The checkerboard drifts 1 px per frame diagonally. It wraps after 120 px, exactly
			// two 60 px tiles, so the pattern stays continuous.
			accelX -= 1.0F;
			accelY += 1.0F;
			if (accelX == GameConfig.left - 120.0F) {
				accelX = GameConfig.left;
				accelY = GameConfig.top - 120.0F;
			}
		}

		// Menu and result-screen taps. They are taken only after frame 5, with no cooldown, no
		// page bounce and no open dialog, and only while musicEnabled still marks the touch as
		// unhandled.
		if ((gameState == 0 || gameState == 3) && phase < 2 && frameCounter > 5 && dragLocked && musicEnabled
				&& isPaused == false && bounceTimer == 0 && cooldownTimer == 0 && dialogHost.isBusy() == false) {

			int lx = (int) touchX;
			int ly = (int) touchY;

			// With disabled set, the bar is a single full-width button (proceed in state 0,
			// continue in state 3).
			if (disabled) {
				if (lx >= GameConfig.left && lx <= GameConfig.right
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					musicEnabled = false;
					if (gameState == 0) {
						proceedStage();
					} else {
						onContinue();
					}

				} else if (lx >= bonusScaleX - 25.0F && lx <= bonusScaleX + 25.0F
						&& ly >= bonusScaleY - 50.0F && ly <= bonusScaleY + 10.0F) {
					// Tapping the bonus character forces a blink only when the cursor is at its
					// last scale. boostCount is the hold length: (random(4) + 1) * 15 frames.
					if (cursorIndex == GameUtil.floatLength(cursorScales) - 1) {
						blinkFrame = 4;
					}
					boostCount = (dialogHost.random(4) + 1) * 15;
				}
			} else if (!engine.options.altButtons) {
				// Single full-width start button in phase 0, and in hardMode also on the result
				// screen.
				if ((phase == 0 && gameState == 0)
						|| (hardMode && phase == 0 && gameState == 3)) {
					if (lx >= GameConfig.left && lx <= GameConfig.right
							&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
							&& inputEnabled) {
						if (gameState == 0) {
							hasFocus = true;
						} else {
							onContinue();
						}

						musicEnabled = false;
					}
				} else if (lx >= GameConfig.left && lx < GameConfig.screenWidth / 2.0F
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					if (gameState == 0) {
						hasFocus = true;
					} else {
						onContinue();
					}

					musicEnabled = false;
				} else if (lx >= GameConfig.screenWidth / 2.0F && lx <= GameConfig.right
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					// On the result screen (non-hardMode) the right half opens the offer wall or
					// more apps. tapCounter resets here.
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
						startGame();
					}

					musicEnabled = false;
					soundPlayer.play(1100);
				} else if (lx >= bonusScaleX - 25.0F && lx <= bonusScaleX + 25.0F
						&& ly >= bonusScaleY - 50.0F && ly <= bonusScaleY + 10.0F) {
					if (cursorIndex == cursorScales.length - 1) {
						blinkFrame = 4;
					}
					boostCount = (dialogHost.random(4) + 1) * 15;
				}
			} else if (bestScore1 == 0 && gameState == 0) {
				if (lx >= GameConfig.left && lx <= GameConfig.right
						&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
						&& inputEnabled) {
					hasFocus = true;
					musicEnabled = false;
				}
			} else if (lx >= GameConfig.left && lx < GameConfig.screenWidth / 2.0F
					&& ly >= GameConfig.bottom - 87.0F - 15.0F && ly <= GameConfig.bottom - 50.0F
					&& inputEnabled) {
				if (gameState == 0) {
					if (!dialogHost.isBusy()) {
						hasFocus = true;
					}
				} else {
					onContinue();
				}

				musicEnabled = false;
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

				musicEnabled = false;

				soundPlayer.play(1100);

			} else if (lx >= bonusScaleX - 25.0F && lx <= bonusScaleX + 25.0F
					&& ly >= bonusScaleY - 50.0F && ly <= bonusScaleY + 10.0F) {
				if (cursorIndex == GameUtil.floatLength(cursorScales) - 1) {
					blinkFrame = 4;
				}
				boostCount = (dialogHost.random(4) + 1) * 15;
			}

			// side buttons (menu, leaderboard, achievements, LINE) and the ranking button
			if (!disabled && scrollVelocity == 0.0F && buttonSlide == 0.0F && phase < 2) {
				int py;
				// Side buttons sit at y 180 in landscape and 313 in portrait.
				if (GameConfig.screenWidth > GameConfig.screenHeight) {
					py = 180;
				} else {
					py = 313;
				}
				// In state 3 without a new record the buttons are moved off-screen, so none of
				// them can be hit.
				if (gameState == 3 && (energyValue == 0 || !isResultShown)) {
					py = (int) -GameConfig.screenHeight;
				}

				for (int i = 0; i < 4; i++) {

					// Boards open for stage 0 when the selected stage has no score yet.
					int s = selectedStage;
					if (selectedStage == 1 && bestScore2 == 0 || selectedStage == 2 && bestScore3 == 0) {
						s = 0;
					}

					// Buttons are 53 px apart, leftward from right - 29, with a 10 px tap margin.
					if (lx >= GameConfig.right - 29.0F - i * 53 - 10.0F && lx <= GameConfig.right - 29.0F - i * 53 + layoutData[0][27][2] / 2 + 10.0F
							&& ly >= py - 10 + GameConfig.marginY && ly <= layoutData[0][i + 27][3] / 2 + py + 10 + GameConfig.marginY) {
						if (dialogHost.isOnline()) {
							isLoaded = false;
							// Buttons 1-3 need a stage-0 score. The loop moves on to check the
							// next button.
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
						musicEnabled = false;
					}

				}

				// The ranking button responds only once the selected stage has a score. It sits 53
				// px above the side buttons, and 75 px higher in wide layout.
				boolean flag = true;
				if (selectedStage == 0 && bestScore1 == 0 || selectedStage == 1 && bestScore2 == 0
						|| selectedStage == 2 && bestScore3 == 0) {
					flag = false;
				}

				float lift = 0.0F;

				if (config.wideLayout) {
					lift = -75.0F;
				}

				if (flag == true && lx >= GameConfig.right - 67.0F - 10.0F && lx <= GameConfig.right - 67.0F + layoutData[0][25][2] / 2 + 10.0F
						&& ly >= py - 53 - 10 + GameConfig.marginY + lift) {
					py -= 53;
					if (ly <= py + layoutData[0][25][3] / 2 + 10 + GameConfig.marginY + lift) {
						showResults(selectedStage);
						isLocked = false;
						flagStates[selectedStage] = false;
						soundPlayer.play(1100);
					}
				}
			}
		}

		if (phase < 2) {
			engine.updateScene();
		}

		if (gameState == 0 && !disabled) {
			// Unlock codes for stage 1: 20 when playerScore is reached, 10 when scoreTarget2 is
			// reached or after 5 in highScore (not hardMode). Codes of 100 or more and -1 are left
			// alone.
			if (defaultMode < 100 && (modeFilter == 0 || modeFilter == 1)
					&& (coinCount == 0 || (coinCount == 1 && ammoCount > 0)) && defaultMode != -1) {

				if (bestScore1 >= playerScore && playerScore > 0) {
					defaultMode = 20;
				} else if ((bestScore1 >= scoreTarget2 || (highScore >= 5 && !hardMode)) && scoreTarget2 > 0 && defaultMode != 11) {
					defaultMode = 10;
				}
			}
			// Stage 2 codes apply only after its trial has ended. The top branch is used when
			// rankCardMode is 0 and ads are available.
			if (hellFlag < 100 && (modeFilter == 0 || modeFilter == 2) && ammoCount < 0 && (coinCount == 1 || coinCount == 2 && healthValue > 0) && hellFlag != -1) {
				if (rankCardMode == 0 && !config.settings.limitedMode && adManager.isAvailable()) {
					if (bestScore2 >= scoreTarget3 && scoreTarget3 > 0) {
						hellFlag = 20;
					} else if (bestScore2 >= scoreTarget4 && scoreTarget4 > 0 && hellFlag != 11) {
						hellFlag = 10;
					}
				} else {

					// Priority without ads or in limited mode: total score target (30), then stage
					// best (20), then the lower target (50 with ads, otherwise 10).
					if (baseScore + bonusScore >= dragOffset && dragOffset > 0 && (config.settings.limitedMode || !adManager.isAvailable())) {
						hellFlag = 30;
					} else if (bestScore2 >= scoreTarget3 && scoreTarget3 > 0 && (config.settings.limitedMode || !adManager.isAvailable())) {
						hellFlag = 20;
					} else if (bestScore2 >= scoreTarget4 && scoreTarget4 > 0 && hellFlag != 11 && hellFlag != 51) {
						if (!config.settings.limitedMode && adManager.isAvailable()) {
							hellFlag = 50;
						} else {
							hellFlag = 10;
						}
					}
				}
			}

			if (!config.settings.limitedMode && !config.settings.auEdition) {
				// The shop unlocks once the stage-0 best reaches hoverRow or after 100 plays.
				if (phase == 0 && modeFilter < 4 && (bestScore1 >= hoverRow || playCount >= 100)) {
					animTimer = 1;
					phase = 1;
				}
			}
		}

		if (gameState == 1) {
			elapsedFrames++;
			if (bonusTimer > 0) {
				frame = 0;
				frameCounter = 0;
				refreshProgress();

				// bonusTimer 1 goes through the intro (state 2). Any other positive value goes
				// straight to results (state 3). frame and frameCounter were just zeroed, so the
				// next state's timings count from 0.
				if (bonusTimer == 1) {
					gameState = 2;

					// Values captured here are applied again every frame through setBarProgress
					// while in state 2 or 3, or while paused.
					for (int i = 0; i < hintIndex; i++) {
						queue[i] = (int) soundPlayer.getVolume(i + 1000);
					}
				} else {
					gameState = 3;
					resultCount++;
					pendingCode = dialogHost.random(3);
					bonusSlot = dialogHost.random(GameUtil.rowCountOf(colorTable));

					if (isResultShown) {
						rankHighlight = true;
					}
				}

				if (progressValue != 0) {
					progressValue = bestScore1;
				}

				if (selectedStage == 0) {
					baseScore += energyValue;
				}

				if (selectedStage == 1) {
					bonusScore += energyValue;
				}
				if (selectedStage == 2) {
					mapCount += energyValue;
				}
				// Totals are capped at 2,140,000,000 so they stay under Integer.MAX_VALUE after
				// the adds above.
				if (baseScore > 2140000000) {
					baseScore = 2140000000;
				}
				if (bonusScore > 2140000000) {
					bonusScore = 2140000000;
				}
				if (mapCount > 2140000000) {
					mapCount = 2140000000;
				}

				if (engine.scoreValidator.isValid(energyValue, selectedStage) == true && disabled == false) {
					if (selectedStage == 0) {
						if (bestScore1 < energyValue) {
							bestScore1 = energyValue;
							// Whole seconds from frames in integer division, e.g. 1830 frames at a
							// frameRate of 30 give 61.
							bestBlockTime = elapsedFrames / config.settings.frameRate;
							isResultShown = true;
							String h = GameUtil.text("score1");
							String r = GameUtil.concat(bestScore1);
							String u = GameUtil.text("pt1");
							String x = GameUtil.concat(bestBlockTime);
							// Each submission is {score key, score, unit key, seconds, null}, one
							// set of keys per stage.
							engine.submitScore(new String[]{h, r, u, x, null});
						}
					}

					if (selectedStage == 1) {
						if (bestScore2 < energyValue) {
							bestScore2 = energyValue;
							bestTimeC = elapsedFrames / config.settings.frameRate;
							isResultShown = true;
							String h = GameUtil.text("score2");
							String r = GameUtil.concat(bestScore2);
							String u = GameUtil.text("pt2");
							String x = GameUtil.concat(bestTimeC);
							engine.submitScore(new String[]{h, r, u, x, null});
						}
					}

					if (selectedStage == 2) {
						if (bestScore3 < energyValue) {
							bestScore3 = energyValue;
							bestTime = elapsedFrames / config.settings.frameRate;
							isResultShown = true;
							String h = GameUtil.text("score3");
							String r = GameUtil.concat(bestScore3);
							String u = GameUtil.text("pt3");
							String x = GameUtil.concat(bestTime);
							engine.submitScore(new String[]{h, r, u, x, null});
						}
					}

				}
				// Saved whether or not a record was set, so the ranking button's pulse follows the
				// latest run on this stage.
				flagStates[selectedStage] = isResultShown;
				saveGame();
				if (bonusTimer == 1) {
					for (int i = 0; i < GameUtil.floatRowCount(blockPositions); i++) {
						// Resets the three intro layers to full alpha at the bonus position. Layer
						// 2 is then zeroed, so it only appears when it is ramped in from
						// introStartFrame + 28.
						blockPositions[i][0] = 255.0F;
						blockPositions[i][1] = bonusScaleX;
						blockPositions[i][2] = bonusScaleY;
					}
					blockPositions[2][0] = 0.0F;

					float minScreenLength = layoutData[6][39][2] / 2;
					for (int i = 0; i < GameUtil.floatRowCount(lerpTo); i++) {
						lerpTo[i][0] = 255.0F;
						lerpTo[i][1] = bonusScaleX + bubbleLayout[i][2] / 2;
						lerpTo[i][2] = bonusScaleY + bubbleLayout[i][3] / 2;
						lerpTo[i][3] = bonusScaleX + bubbleLayout[i][4] / 2;
						lerpTo[i][4] = bonusScaleY + bubbleLayout[i][5] / 2;
						lerpTo[i][5] = bubbleLayout[i][1] / 100 * minScreenLength;
						// The first six bubbles use sprite 39 and the rest sprite 40, via the 39 +
						// lerpTo[i][6] lookup when drawing.
						if (i < 6) {
							lerpTo[i][6] = 0.0F;
						} else {
							lerpTo[i][6] = 1.0F;
						}
					}
					soundPlayer.play(1102);

					if (extraChances == 0) {
						soundPlayer.stop(1102);
					}
				}
			}
		}

		cameraY = 0.0F;
		cameraX = 0.0F;
		canvasRenderer.translate(0.0F, 0.0F);

		if (gameState == 2) {
			if (frameCounter >= 10 && frameCounter <= 20) {
				if (frameCounter % 2 == 0) {
					blinkOn = false;
				} else {
					blinkOn = true;
				}
			}

			// Intro timeline in frames after entering state 2: black flash at 21-22, sprites from
			// 23, tap-to-skip from 24, layers pulse from 51, results at 123.
			introStartFrame = 23;

			if (frameCounter >= introStartFrame + 3) {
				// From 255 at 7.5 per frame this takes 34 steps, so alpha hits 0 at
				// introStartFrame + 36. The last sprite window below ends at + 35.
				blockPositions[0][0] -= 7.5F;
				if (blockPositions[0][0] < 0.0F) {
					blockPositions[0][0] = 0.0F;
				}
			}

			float time = frameCounter;
			if (frameCounter == introStartFrame) {
				// Pop-in over three frames: 2.5x, then 1.5x, then 1x the sprite width.
				blockPositions[1][3] = layoutData[2][0][2] * 2.5F;
			}
			if (frameCounter == introStartFrame + 1) {
				blockPositions[1][3] = layoutData[2][0][2] * 1.5F;
			}
			if (frameCounter == introStartFrame + 2) {
				blockPositions[1][3] = layoutData[2][0][2];
			}

			if (frameCounter == introStartFrame + 3) {
				blockPositions[1][0] = 0.0F;
			}
			if (frameCounter >= introStartFrame + 28) {
				if (frameCounter <= introStartFrame + 48) {
					// Alpha ramps up over frames + 28..+ 48 (to 127 and 255), then falls over 50
					// frames, reaching 0 at + 98 (frame 121).
					blockPositions[1][0] = 127.0F * ((time - introStartFrame - 28.0F) / 20.0F);
					blockPositions[2][0] = 255.0F * ((time - introStartFrame - 28.0F) / 20.0F);
				} else {
					blockPositions[1][0] = 127.0F * ((50.0F - (time - introStartFrame - 48.0F)) / 50.0F);
					blockPositions[2][0] = 255.0F * ((50.0F - (time - introStartFrame - 48.0F)) / 50.0F);
				}
				if (blockPositions[1][0] < 0.0F) {
					blockPositions[1][0] = 0.0F;
				}
				if (blockPositions[2][0] < 0.0F) {
					blockPositions[2][0] = 0.0F;
				}

				// Size grows linearly from 1.0x to 1.8x (layer 1) and from 0.25x to 0.9x (layer 2)
				// across 70 frames.
				blockPositions[1][3] = layoutData[2][0][2] * (1.0F + 0.8F * ((time - introStartFrame - 28.0F) / 70.0F));
				blockPositions[2][3] = layoutData[2][0][2] * (0.25F + 0.65F * ((time - introStartFrame - 28.0F) / 70.0F));
			}

			if (frameCounter >= introStartFrame) {
				for (int i = 0; i < lerpTo.length; i++) {

					// Bubbles fade out over 90 frames, reaching alpha 0 at frame 113.
					lerpTo[i][0] = 255.0F * ((90.0F - (time - introStartFrame)) / 90.0F);
					if (lerpTo[i][0] < 0.0F) {
						lerpTo[i][0] = 0.0F;
					}

					// Before frame 85 each bubble moves 8% of its remaining distance per frame.
					// Afterwards the last velocity decays by 1% per frame.
					if (frameCounter < 85) {
						lerpTo[i][7] = (lerpTo[i][3] - lerpTo[i][1]) * 0.08F;
						lerpTo[i][8] = (lerpTo[i][4] - lerpTo[i][2]) * 0.08F;
					} else {
						lerpTo[i][7] *= 0.99F;
						lerpTo[i][8] *= 0.99F;
					}

					lerpTo[i][1] += lerpTo[i][7];
					lerpTo[i][2] += lerpTo[i][8];

				}
			}

			cameraY = 0.0F;
			cameraX = 0.0F;
			if (frameCounter >= introStartFrame) {
				int index = frameCounter - introStartFrame;
				// Past the end of splashCurve the last row is held, so the camera settles.
				if (index > splashCurve.length - 1) {
					index = splashCurve.length - 1;
				}

				cameraX = splashCurve[index][0] / 2;
				cameraY = splashCurve[index][1] / 2;

			}
			canvasRenderer.translate(cameraX, cameraY);

			if (frameCounter == introStartFrame + 1) {
				soundPlayer.play(1101);

				dialogOpen = true;

			}

			// A tap after introStartFrame + 1 jumps straight to frame 123, skipping the rest of
			// the intro.
			if (dragLocked && musicEnabled && frameCounter >= introStartFrame + 1 && frameCounter < 123) {
				frameCounter = 123;
				musicEnabled = false;
			}

			if (frameCounter >= 123) {

				gameState = 3;
				resultCount++;

				frame = 0;
				frameCounter = 0;
				// Side buttons start 100 px out and slide in. Their input waits until buttonSlide
				// is back to 0.
				buttonSlide = 100.0F;
				pendingCode = dialogHost.random(3);
				bonusSlot = dialogHost.random(GameUtil.rowCountOf(colorTable));

				if (isResultShown) {
					rankHighlight = true;
				}
				if (isResultShown && extraChances == 0) {
					if ((selectedStage == 0 && bestScore1 > 0) || (selectedStage == 1 && bestScore2 > 0) || (selectedStage == 2 && bestScore3 > 0)) {
						// Rank check runs only for a new record with no continues left, and only
						// if the stage has a saved score.
						isLocked = inputHandler.checkRank(selectedStage, null, true);
					}
				}
			}

			// introRunning clears on frame 23, when the intro sprites first draw.
			if (frameCounter == introStartFrame) {
				introRunning = false;
			}

		} else if (gameState == 3) {

			if (bonusTimer == 1 && !isPaused) {
				if (cursorIndex < cursorScales.length - 1) {
					cursorIndex++;
					if (cursorIndex == 1) {
						soundPlayer.play(1106);
					}
				}
				// blinkFrame steps 4..12. At 10 it holds for boostCount frames, then advances on
				// odd frames only.
				if (blinkFrame >= 4 && blinkFrame <= 12) {
					if (blinkFrame == 10) {
						if (boostCount > 0) {
							boostCount--;
						} else if (frameCounter % 2 == 1) {
							blinkFrame++;
						}
					} else {
						blinkFrame++;
					}
				} else {
					// After frame 45, a blink starts whenever random(200) returns 0. It only
					// resets blinkFrame if the cursor has reached its last scale.
					if (frameCounter > 45 && dialogHost.random(200) == 0) {
						if (cursorIndex == GameUtil.floatLength(cursorScales) - 1) {
							blinkFrame = 4;
						}
						boostCount = (dialogHost.random(4) + 1) * 15;
					}
				}
			}

			if (!isPaused) {
				for (int i = 0; i < 5; i++) {
					// Card i starts once frameCounter - 15 exceeds 5 * i, staggering the five
					// cards by 5 frames (card 0 at 16, card 4 at 36). It stops at the last index
					// of fadeCurve[0], because cardAnimState[i][0] is later used as that index.
					if ((frameCounter - 15) > i * 5 && cardAnimState[i][0] < fadeCurve[0].length - 1) {
						cardAnimState[i][0] += 1.0F;
						// At step 5 a hit or miss sound plays. Each cycles through five ids
						// (1300-1304 and 1305-1309), wrapping after the fifth.
						if (cardAnimState[i][0] == 5.0F) {
							if (energyValue >= gridCells[selectedStage][i]) {
								soundPlayer.play(hitFlash + 1300);

								hitFlash++;

								if (hitFlash == 5) {
									hitFlash = 0;
								}
							} else {
								soundPlayer.play(missFlash + 1305);

								missFlash++;

								if (missFlash == 5) {
									missFlash = 0;
								}
							}
						}
					}
				}
			}

			// continue heart tapped
			if (inputEnabled && extraChances > 0 && !isPaused && bonusTimer == 1 && dragLocked && musicEnabled) {
				int lx = (int) touchX;
				int ly = (int) touchY;
				int ml = langIndex + 0;
				float adjurst = 0.0F;
				if (config.narrowLayout && bannerState > 0) {
					adjurst = 20.0F;
				}
				// Continue-heart hit box is the drawn sprite, 30 px above centre, and 20 px higher
				// in narrow layout while a banner shows.
				if (lx >= GameConfig.screenWidth / 2.0F - layoutData[5][ml][2] / 2 / 2 && lx <= GameConfig.screenWidth / 2.0F + layoutData[5][ml][2] / 2 / 2
						&& ly >= GameConfig.screenHeight / 2.0F - layoutData[5][ml][3] / 2 / 2 - 30.0F - adjurst
						&& ly <= GameConfig.screenHeight / 2.0F + layoutData[5][ml][3] / 2 / 2 - 30.0F - adjurst) {
					// Starts the curtain transition. shieldCount restarts at 0 and is incremented
					// this frame, so the bounce table is read from row 0.
					isPaused = true;
					extraChances--;

					shieldCount = 0;

					soundPlayer.play(1104);

					dialogOpen = false;
					rankHighlight = false;
					adManager.hideBanner();

					bannerState = 0;

				}
			}
		}

		if (inputEnabled && buttonSlide > 0.0F) {

			// Halving from 100 takes 17 frames to drop under 0.001 (100 / 2^17 ≈ 0.00076). It is
			// then snapped to 0 so equality checks against 0 can pass.
			buttonSlide /= 2.0F;

			if (buttonSlide <= 0.001F) {
				buttonSlide = 0.0F;
			}
		}

		if (isPaused) {
			if (shieldCount >= 22) {

				// jumpOffsets is read from index 0 at shieldCount 22 and one step further each
				// frame until the curtain has passed, so it needs an entry for every frame of the
				// slide.
				float adjust = jumpOffsets[shieldCount - 22];

				canvasRenderer.translate(adjust, 0.0F);

				int indexA = (int) GameConfig.marginX;
				// Only margins 0 and 44 are laid out. Any other marginX is treated as 44.
				if (indexA != 0 && indexA != 44) {
					indexA = 44;
				}

				// The curtain x moves left by indexA/4 + 60 per frame. Example: with indexA 0 and
				// a half-width of 120, maxY is 360 at shieldCount 22 and 360 - 60 * 8 = -120 eight
				// frames later, the frame where maxY + half-width is 0.
				maxY = indexA * 2 + 480 - layoutData[7][0][2] / 2 - (shieldCount - 22) * (indexA / 4 + 60);

				// This is an exact equality. Play resumes on the single frame when the curtain's
				// right edge sits at x 0, and tick() runs before gameState becomes 1.
				if (maxY + layoutData[7][0][2] / 2 == 0) {

					tick();

					gameState = 1;
					isResultShown = false;

				}

				// Once the curtain has moved a further full width past the left side, the pause
				// ends and maxY is put back at its start position, off to the right.
				if (maxY < -(layoutData[7][0][2] / 2 * 2 + (indexA * 2 + 480))) {
					isPaused = false;
					maxY = indexA * 2 + 480;
					canvasRenderer.translate(0.0F, 0.0F);

				}
			}
			shieldCount++;
		} else {
			shieldCount = 0;
		}

		if (gameState != 0) {
			for (int i = 0; i < confettiState.length; i++) {
				confettiState[i][1] -= 0.1F * (confettiState.length - i) * (confettiState.length - i);
				if (confettiState[i][1] + layoutData[6][48][2] / 2 * (confettiState[i][3] / 100.0F) < 0.0F) {
					confettiState[i][0] = 100 / confettiState.length + 100 / confettiState.length * i;
					confettiState[i][2] = GameConfig.screenHeight / 2.0F - 100.0F + (GameConfig.viewHeight / 2.0F + 100.0F) / confettiState.length * i;
					confettiState[i][3] = 300 - 250 / confettiState.length * i;
					confettiState[i][4] = dialogHost.random(4);
					confettiState[i][1] = GameConfig.left + GameConfig.viewWidth + dialogHost.randomFloat(layoutData[6][48][2] / 2 * (confettiState[i][3] / 100.0F));
				}
			}
		}

		if (dialogOpen) {
			// barScale moves 4 per frame toward 22 while dialogOpen is set, otherwise 2 per frame
			// toward 100. Both ends are clamped.
			if (barScale > 22) {
				barScale -= 4;
			}
			if (barScale < 22) {
				barScale = 22;
			}
		} else {
			if (barScale < 100) {
				barScale += 2;
			}
			if (barScale > 100) {
				barScale = 100;
			}
		}
		if (gameState == 2 || gameState == 3 || isPaused) {
			for (int i = 0; i < hintIndex; i++) {
				setBarProgress(queue[i], i + 1000);
			}
		}

		// frameCounter is 1 on the first frame after entering state 3 (zeroed on entry, then
		// incremented), so result buttons are set up once.
		if (frameCounter == 1) {
			if (gameState == 3 && !disabled && inputEnabled) {
				updateButtons();
			} else if (bannerState != 0) {
				adManager.hideBanner();
				bannerState = 0;
			}
		}

		inputHandler.setHighlight(rankHighlight);
		updateEffects();

		if (bounceTimer > 0) {
			bounceTimer--;
		}

		if (holdFrames >= 1) {
			musicEnabled = false;
		}

		if (!hasBonus) {
			dragLocked = false;
			// No finger is down. musicEnabled is the "tap not yet handled" flag: each tap handler
			// clears it, and only this release sets it again, so one touch fires at most one
			// action. Touch positions are parked at -1 until the next press.
			musicEnabled = true;
			isEnabledAll = true;
			isLoaded = true;
			adAvailable = true;
			isDone = true;
			prevTouchY = -1.0F;
			prevTouchX = -1.0F;
			touchY = -1.0F;
			touchX = -1.0F;
			holdFrames = 0;
		}

		if (hasBonus) {
			// missCount counts consecutive frames with a finger down and resets to 0 on release.
			missCount++;
		} else {
			missCount = 0;
		}

		// isPressed becomes true one frame after isSelected.
		if (isSelected) {
			isSelected = false;
			isPressed = true;
		}

		// Stored after every handler has read the touch, so next frame's touchX - prevTouchX is
		// exactly one frame of movement. While no finger is down both are -1.
		prevTouchX = touchX;
		prevTouchY = touchY;

		// 16384 is GL_COLOR_BUFFER_BIT and 3553 is GL_TEXTURE_2D.
		GameConfig.gl.glClear(16384);
		GameConfig.gl.glEnable(3553);
		canvasRenderer.setClearColor(127.0F, 127.0F, 127.0F, 255.0F);

		// hasFocus is set by a start tap and consumed by proceedStage() at the top of the next
		// update(). Any frame that reaches this point with it still set skips the whole scene and
		// only clears the view to black.
		if (!hasFocus) {

			// background colour blended across the three stage pages
			int intTempA = (int) (GameConfig.viewWidth - scrollOffset);
			// Past page 1, viewWidth - scrollOffset goes negative. The per-channel clamps to 0
			// below remove page 0 from the mix.
			if (intTempA > GameConfig.viewWidth) {
				intTempA = (int) GameConfig.viewWidth;
			}

			float rB = colorRed[0] * intTempA / GameConfig.viewWidth;
			if (rB > 255.0F) {
				rB = 255.0F;
			}
			if (rB < 0.0F) {
				rB = 0.0F;
			}

			float gB = colorGreen[0] * intTempA / GameConfig.viewWidth;
			if (gB > 255.0F) {
				gB = 255.0F;
			}
			if (gB < 0.0F) {
				gB = 0.0F;
			}

			float bB = colorBlue[0] * intTempA / GameConfig.viewWidth;
			if (bB > 255.0F) {
				bB = 255.0F;
			}
			if (bB < 0.0F) {
				bB = 0.0F;
			}

			float aB = intTempA * colorGold[0] / GameConfig.viewWidth;
			if (aB > 255.0F) {
				aB = 255.0F;
			}
			if (aB < 0.0F) {
				aB = 0.0F;
			}

			// Weight B equals scrollOffset up to one page, then 2 * viewWidth - scrollOffset. With
			// viewWidth 480: scrollOffset 240 gives 720 - (960 - 480) = 240, 480 gives 480, and
			// 720 gives 240.
			int intTempB = (int) (GameConfig.viewWidth * 2.0F - scrollOffset);
			if (intTempB > GameConfig.viewWidth) {
				intTempB = (int) (intTempB - (GameConfig.viewWidth * 2.0F - scrollOffset * 2));
			}

			float rR = colorRed[1] * intTempB / GameConfig.viewWidth;
			if (rR > 255.0F) {
				rR = 255.0F;
			}
			if (rR < 0.0F) {
				rR = 0.0F;
			}

			float gR = colorGreen[1] * intTempB / GameConfig.viewWidth;
			if (gR > 255.0F) {
				gR = 255.0F;
			}
			if (gR < 0.0F) {
				gR = 0.0F;
			}

			float bR = colorBlue[1] * intTempB / GameConfig.viewWidth;
			if (bR > 255.0F) {
				bR = 255.0F;
			}
			if (bR < 0.0F) {
				bR = 0.0F;
			}

			float aR = intTempB * colorGold[1] / GameConfig.viewWidth;
			if (aR > 255.0F) {
				aR = 255.0F;
			}
			if (aR < 0.0F) {
				aR = 0.0F;
			}

			// Weight C is 0 until one full page has scrolled, then rises to viewWidth at page 2.
			int intTempC = (int) (scrollOffset - GameConfig.viewWidth);
			if (intTempC < 0) {
				intTempC = 0;
			}

			float rL = colorRed[2] * intTempC / GameConfig.viewWidth;
			if (rL > 255.0F) {
				rL = 255.0F;
			}
			if (rL < 0.0F) {
				rL = 0.0F;
			}

			float gL = colorGreen[2] * intTempC / GameConfig.viewWidth;
			if (gL > 255.0F) {
				gL = 255.0F;
			}
			if (gL < 0.0F) {
				gL = 0.0F;
			}

			float bL = colorBlue[2] * intTempC / GameConfig.viewWidth;
			if (bL > 255.0F) {
				bL = 255.0F;
			}
			if (bL < 0.0F) {
				bL = 0.0F;
			}

			float aL = intTempC * colorGold[2] / GameConfig.viewWidth;
			if (aL > 255.0F) {
				aL = 255.0F;
			}
			float aLClamped = aL < 0.0F ? 0.0F : aL;

			canvasRenderer.setColor(rB + rR + rL, gB + gR + gL, bB + bR + bL, aB + aR + aLClamped);

			canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);

			animFrame++;
			if (animFrame >= 15) {
				animFrame = 0;
			}

			if (colorWhite[2] == 255) {
				canvasRenderer.setBlendMode(5);
			}
			// Same three-page weighting as the background, applied to the sparkle layer. The four
			// drawFrame calls mirror one quarter-size frame into the four quadrants through
			// setFlip.
			for (int i = 0; i < sparkleCount; i++) {
				int intTempA2 = (int) (GameConfig.viewWidth - scrollOffset);
				if (intTempA2 > GameConfig.viewWidth) {
					intTempA2 = (int) GameConfig.viewWidth;
				}

				float rBa = colorPurple[0] * intTempA2 / GameConfig.viewWidth;
				if (rBa > 255.0F) {
					rBa = 255.0F;
				}
				float rBaClamped = rBa < 0.0F ? 0.0F : rBa;

				float gBa = colorCyan[0] * intTempA2 / GameConfig.viewWidth;
				if (gBa > 255.0F) {
					gBa = 255.0F;
				}
				float gBaClamped = gBa < 0.0F ? 0.0F : gBa;

				float bBa = colorMagenta[0] * intTempA2 / GameConfig.viewWidth;
				if (bBa > 255.0F) {
					bBa = 255.0F;
				}
				float bBaClamped = bBa < 0.0F ? 0.0F : bBa;

				float aBa = intTempA2 * colorWhite[0] / GameConfig.viewWidth;
				if (aBa > 255.0F) {
					aBa = 255.0F;
				}
				float aBaClamped = aBa < 0.0F ? 0.0F : aBa;

				int intTempB2 = (int) (GameConfig.viewWidth * 2.0F - scrollOffset);
				if (intTempB2 > GameConfig.viewWidth) {
					intTempB2 = (int) (intTempB2 - (GameConfig.viewWidth * 2.0F - scrollOffset * 2));
				}

				float rRa = colorPurple[1] * intTempB2 / GameConfig.viewWidth;
				if (rRa > 255.0F) {
					rRa = 255.0F;
				}
				float rRaClamped = rRa < 0.0F ? 0.0F : rRa;

				float gRa = colorCyan[1] * intTempB2 / GameConfig.viewWidth;
				if (gRa > 255.0F) {
					gRa = 255.0F;
				}
				float gRaClamped = gRa < 0.0F ? 0.0F : gRa;

				float bRa = colorMagenta[1] * intTempB2 / GameConfig.viewWidth;
				if (bRa > 255.0F) {
					bRa = 255.0F;
				}
				float bRaClamped = bRa < 0.0F ? 0.0F : bRa;

				float aRa = intTempB2 * colorWhite[1] / GameConfig.viewWidth;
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

				float rLa = colorPurple[2] * intTempC2Clamped / GameConfig.viewWidth;
				if (rLa > 255.0F) {
					rLa = 255.0F;
				}
				float rLaClamped = rLa < 0.0F ? 0.0F : rLa;

				float gLa = colorCyan[2] * intTempC2Clamped / GameConfig.viewWidth;
				if (gLa > 255.0F) {
					gLa = 255.0F;
				}
				float gLaClamped = gLa < 0.0F ? 0.0F : gLa;

				float bLa = colorMagenta[2] * intTempC2Clamped / GameConfig.viewWidth;
				if (bLa > 255.0F) {
					bLa = 255.0F;
				}
				if (bLa < 0.0F) {
					bLa = 0.0F;
				}

				float aLa = intTempC2Clamped * colorWhite[2] / GameConfig.viewWidth;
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

			if (gameState != 0 && confettiAlpha > 0) {
				for (int i = 0; i < confettiState.length; i++) {
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) (confettiAlpha * confettiState[i][0] / 100.0F));

					if (confettiState[i][4] == 0.0F) {
						canvasRenderer.setFlip(0);
					}
					if (confettiState[i][4] == 1.0F) {
						canvasRenderer.setFlip(1);
					}
					if (confettiState[i][4] == 2.0F) {
						canvasRenderer.setFlip(2);
					}
					if (confettiState[i][4] == 3.0F) {
						canvasRenderer.setFlip(1);
						canvasRenderer.setFlip(2);
					}

					float ptx = confettiState[i][1];
					float pty = confettiState[i][2];
					float baseWidth = layoutData[6][48][2] / 2;
					float px = confettiState[i][3] / 100.0F * baseWidth;
					float baseHeight = layoutData[6][48][3] / 2;
					drawFrame(0, 6, 48, ptx, pty, px, confettiState[i][3] / 100.0F * baseHeight);
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				canvasRenderer.setFlip(0);
			}

			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			engine.drawStage();

			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			if (gameState == 0 || (gameState == 3 && !isPaused)) {
				canvasRenderer.fillRect(GameConfig.left - 100.0F, GameConfig.bottom - 50.0F - 10.0F, GameConfig.viewWidth + 200.0F, 200.0F);
			}
			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			if (gameState == 0) {
				// The next page is darkened while it is locked, up to 178.5 alpha (70% of 255)
				// once it is fully in view.
				if ((coinCount == 0 && scrollOffset > 0 && ammoCount <= 0) || (coinCount == 1 && scrollOffset > GameConfig.viewWidth && healthValue <= 0)) {
					float fade = coinCount == 0 && scrollOffset > 0 ? scrollOffset / GameConfig.viewWidth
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
				// Page i's best score is drawn at i * viewWidth - scrollOffset. While buttons
				// slide in, only the selected page is drawn.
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
							float offsetX2 = GameConfig.right - (digits + 1) * layoutData[6][0][2] / 2 + 1.0F - scrollOffset;
							drawFrameCentered(0, 0, 12, i * GameConfig.viewWidth + offsetX2, 147.0F + GameConfig.marginY + py);
						}

						if (config.narrowLayout) {
							float offsetX2 = GameConfig.right - (digits + 1) * layoutData[0][13][2] / 2 - 5.0F - scrollOffset;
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

							float offsetX2 = GameConfig.right - (layoutData[5][14][2] / 2 * 0.5F + 4.0F) * 5.0F
									+ (layoutData[5][14][2] / 2 * 0.5F + 4.0F) * i2 - scrollOffset;
							drawFrame(0, 5, 14, i * GameConfig.viewWidth + offsetX2, GameConfig.marginY + (161.0F + py + lineOffset5),
									layoutData[5][14][2] / 2 * 0.5F, layoutData[5][14][3] / 2 * 0.5F);

							// A grid marker is filled when the best score is above that stage's
							// threshold.
							if (score > gridCells[selectedStage][i2]) {
								float offsetX3 = GameConfig.right - (layoutData[5][13][2] / 2 * 0.5F + 4.0F) * 5.0F
										+ (layoutData[5][13][2] / 2 * 0.5F + 4.0F) * i2 - scrollOffset;
								drawFrame(0, 5, 13, i * GameConfig.viewWidth + offsetX3, GameConfig.marginY + (161.0F + py + lineOffset5),
										layoutData[5][13][2] / 2 * 0.5F, layoutData[5][13][3] / 2 * 0.5F);
							}
						}
					}
				}

				if (phase < 2 && !disabled && scrollVelocity == 0.0F) {

					// arrowLeft is drawn at the right edge and arrowRight at the left, matching
					// the swipes toward the next and the previous stage.
					boolean arrowLeft = (selectedStage == 0 && (defaultMode != 0 || coinCount >= 1))
							|| (selectedStage == 1 && (hellFlag != 0 || coinCount >= 2));

					boolean arrowRight = (selectedStage == 1 || selectedStage == 2);

					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

					if (arrowLeft) {
						// Arrows bob inward 0..23 px on a 24-frame loop.
						drawFrame(0, 0, 29, GameConfig.right - frame % 24 - layoutData[0][29][2] / 2 * 1.0F,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - layoutData[0][29][3] / 2 * (1.0F - 1.0F),
								layoutData[0][29][2] / 2 * 1.0F, layoutData[0][29][3] / 2 * 1.0F);
					}
					canvasRenderer.setFlip(2);
					if (arrowRight) {
						drawFrame(0, 0, 29, frame % 24 + GameConfig.left,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - layoutData[0][29][3] / 2 * (1.0F - 1.0F),
								layoutData[0][29][2] / 2 * 1.0F, layoutData[0][29][3] / 2 * 1.0F);
					}

					if (selectedStage == 0 && !blockedInput && (!config.settings.auEdition || debugAllowed)) {
						canvasRenderer.setFlip(2);
						drawFrame(0, 0, 30, frame % 24 + GameConfig.left,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - layoutData[0][29][3] / 2 * (1.0F - 1.0F),
								layoutData[0][29][2] / 2 * 1.0F, layoutData[0][29][3] / 2 * 1.0F);
					}
					canvasRenderer.setFlip(0);

					// The reward-ad arrow replaces the forward arrow while the next page is locked
					// and an ad is ready.
					if (adManager.isRewardReady() && adReadyFlag && !blockedInput
							&& ((selectedStage == 0 && coinCount == 0 && defaultMode == 0) || (selectedStage == 1 && coinCount < 2 && hellFlag == 0)
							|| (selectedStage == 2))) {
						drawFrame(0, 0, 30, GameConfig.right - frame % 24 - layoutData[0][29][2] / 2 * 1.0F,
								GameConfig.screenHeight / 2.0F - 39.0F - 17.0F - layoutData[0][29][3] / 2 * (1.0F - 1.0F),
								layoutData[0][29][2] / 2 * 1.0F, layoutData[0][29][3] / 2 * 1.0F);
						canvasRenderer.drawImage(engine.iconSprite, GameConfig.right - frame % 24 - GameUtil.iconRects[8][2] / 2 - layoutData[0][29][2] / 2 * 1.0F + 2.0F,
								GameConfig.screenHeight / 2.0F - 39.0F + 1.0F, GameUtil.iconRects[8][2] / 2, GameUtil.iconRects[8][3] / 2,
								GameUtil.iconRects[8][0], GameUtil.iconRects[8][1], GameUtil.iconRects[8][2], GameUtil.iconRects[8][3]);
					}
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

				}
			}

			if (gameState == 2) {
				// Full black frames at introStartFrame - 2 and - 1, just before the intro sprites
				// appear.
				if (frameCounter >= introStartFrame - 2 && frameCounter <= introStartFrame - 1) {
					canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
					canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) blockPositions[0][0]);
				int ml = 0;

				int offsetX2 = 0;
				int offsetY2 = 0;
				canvasRenderer.setBlendMode(1);
				// Frame windows pick sprite ml and its anchor offset. The last window, + 28..+ 35,
				// ends as the layer's alpha reaches 0.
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
				if (frameCounter >= introStartFrame && blockPositions[0][0] > 0.0F) {
					drawFrame(0, 3, ml, blockPositions[0][1] - offsetX2, blockPositions[0][2] - offsetY2, layoutData[3][ml][2] * 2, layoutData[3][ml][3] * 2);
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

				// Second pass of the same windows in normal blend, using row 4 at its own size
				// over the additive row-3 pass.
				if (frameCounter >= introStartFrame && blockPositions[0][0] > 0.0F) {
					drawFrame(0, 4, ml, blockPositions[0][1] - offsetX2, blockPositions[0][2] - offsetY2, layoutData[4][ml][2], layoutData[4][ml][3]);
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			}

			if (gameState == 2 && frameCounter >= introStartFrame) {
				for (int i = 0; i < lerpTo.length; i++) {
					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) lerpTo[i][0]);

					int id2 = (int) (39.0F + lerpTo[i][6]);

					float[] pos = {
						lerpTo[i][1], lerpTo[i][2],
						lerpTo[i][1], lerpTo[i][2] + lerpTo[i][5],
						lerpTo[i][1] + lerpTo[i][5], lerpTo[i][2] + lerpTo[i][5],
						lerpTo[i][1] + lerpTo[i][5], lerpTo[i][2]};

					// Bubble angle is converted from degrees to radians and rotated about the quad
					// centre.
					rotatePoints(pos, lerpTo[i][1] + lerpTo[i][5] / 2.0F, lerpTo[i][2] + lerpTo[i][5] / 2.0F, -bubbleLayout[i][0] * 3.1415927F / 180.0F);

					canvasRenderer.drawQuad(buttonSprites[6], pos,
							layoutData[6][id2][0], layoutData[6][id2][1], layoutData[6][id2][2], layoutData[6][id2][3]);

				}

				// Layers 1 and 2 are drawn black on stages 0 and 1 and white on stage 2. Layer 2
				// is flipped.
				for (int i = 1; i <= 2; i++) {
					if (selectedStage < 2) {
						canvasRenderer.setColor(0.0F, 0.0F, 0.0F, (int) blockPositions[i][0]);
					} else {
						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) blockPositions[i][0]);
					}
					if (i == 2) {
						canvasRenderer.setFlip(5);
					}

					canvasRenderer.drawImage(buttonSprites[2], blockPositions[i][1] - blockPositions[i][3] / 2.0F,
							blockPositions[i][2] - blockPositions[i][3] / 2.0F - 3.0F, blockPositions[i][3], blockPositions[i][3],
							layoutData[2][0][0], layoutData[2][0][1], layoutData[2][0][2], layoutData[2][0][3]);
				}
				canvasRenderer.setBlendMode(0);
				canvasRenderer.setFlip(0);
			}

			if (gameState == 3) {
				if (!isPaused) {
					canvasRenderer.translate(0.0F, 0.0F);
				}

				if (isResultShown) {
					// A new record flashes, shown 6 of every 8 frames.
					if (frameCounter % 8 <= 5) {
						drawTextWithDefaultScale(energyValue, GameConfig.right - 1.0F, 1.0F + GameConfig.top, 255, 0, 0, 255, "1");

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						drawFrameCentered(0, 0, 12, 1.0F + (GameConfig.right - (GameUtil.digitCount(energyValue) + 1) * layoutData[6][0][2] / 2),
								3.0F + (GameConfig.top + 1.0F));
					}
				} else {
					drawTextWithDefaultScale(energyValue, GameConfig.right - 1.0F, 1.0F + GameConfig.top, 0, 0, 0, 255, "1");
				}

				if (bonusTimer == 1) {
					if (blinkFrame >= 4 && blinkFrame <= 12) {
						// Blink alternates 191 and 25 alpha each frame.
						if (frameCounter % 2 == 0) {
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 191.0F);
						} else {
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 25.0F);
						}
						drawFrameCentered(0, 5, blinkFrame, bonusScaleX - layoutData[5][2][2] / 2 / 2 - 7.0F, bonusScaleY - layoutData[5][2][3] / 2 / 2 - 12.0F);

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
					}

					canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

					int index = langIndex + 2;
					float x2 = 8.0F + (bonusScaleX - layoutData[5][2][2] / 2 / 2);
					float y2 = bonusScaleY + 30.0F - layoutData[5][2][3] / 2 * cursorScales[cursorIndex];
					float x22 = layoutData[5][2][2] / 2;
					float y23 = layoutData[5][2][3] / 2;

					drawFrame(0, 5, index, x2, y2, x22, cursorScales[cursorIndex] * y23);
					canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
					canvasRenderer.fillRect(bonusScaleX - layoutData[5][2][2] / 2 / 2 + 8.0F + 13.0F, bonusScaleY + 30.0F, 10.0F, 100.0F);
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				engine.drawResultOverlay();

				float adjust;
				if (config.narrowLayout && bannerState > 0) {
					adjust = 20.0F;
				} else {
					adjust = 0.0F;
				}

				if ((extraChances > 0 && bonusTimer == 1 && inputEnabled) || isPaused) {
					int ml = langIndex + 0;
					if (!isPaused) {
						// The continue button wobbles on an 80-frame loop. The second wave runs 20
						// frames behind the first.
						float rot1 = GameUtil.wave(6.2831855F * (frameCounter % 80) / 80 - 3.1415927F);
						float rot2 = GameUtil.wave(6.2831855F * ((frameCounter - 20) % 80) / 80 - 3.1415927F);
						canvasRenderer.drawImage(buttonSprites[5], GameConfig.screenWidth / 2.0F - layoutData[5][ml][2] / 2 / 2 + rot1 / 2.0F * 4,
								GameConfig.screenHeight / 2.0F - layoutData[5][ml][3] / 2 / 2 - 30.0F - adjust - 5 * rot2,
								layoutData[5][ml][2] / 2 - 4 * rot1, layoutData[5][ml][3] / 2 + 4 * rot1,
								layoutData[5][ml][0], layoutData[5][ml][1], layoutData[5][ml][2], layoutData[5][ml][3]);
					} else {
						float scaleY;
						int numerator;
						int denominator;
						float scaleX;
						if (shieldCount <= 12) {
							// shieldCount is at least 1 here because update() increments it before
							// drawing. So bounceScales[shieldCount - 1] starts at row 0, and rows
							// 0..11 cover shieldCount 1..12.
							scaleX = bounceScales[shieldCount - 1][0];
							scaleY = bounceScales[shieldCount - 1][1];
							numerator = 1;
							denominator = 1;
						} else {
							scaleY = 1.0F;
							// After the 12 bounce frames the button scales by (shieldCount - 12) *
							// 6 / 15: 0.4 at 13, 0.8 at 14, 1.2 at 15.
							numerator = (shieldCount - 12) * 6;
							denominator = 15;
							scaleX = 1.0F;
						}

						drawFrame(0, 5, ml, GameConfig.screenWidth / 2.0F - layoutData[5][ml][2] / 2 * scaleX / denominator * numerator / 2.0F,
								GameConfig.screenHeight / 2.0F - layoutData[5][ml][3] / 2 * scaleY / denominator * numerator / 2.0F - 30.0F - adjust,
								numerator * (scaleX * (layoutData[5][ml][2] / 2) / denominator), scaleY * (layoutData[5][ml][3] / 2) / denominator * numerator);
					}
				} else if (bonusTimer == 1 && inputEnabled) {
					drawFrameCentered(0, 5, 15, GameConfig.screenWidth / 2.0F - layoutData[5][15][2] / 2 / 2, GameConfig.screenHeight / 2.0F - 30.0F - adjust);
				}

				// continue hearts
				if (bombCount > 0) {
					// bombCount empty hearts first, then extraChances filled ones over them, 18 px
					// apart.
					for (int i = 0; i < bombCount; i++) {
						drawFrameCentered(0, 6, 40, i * 18 + (GameConfig.left + 6.0F), 3.0F + GameConfig.top);
					}

					for (int i = 0; i < extraChances; i++) {
						drawFrameCentered(0, 6, 39, i * 18 + (GameConfig.left + 6.0F), 3.0F + GameConfig.top);
					}
					if (isPaused) {
						// The spent heart fades by 13 per frame, reaching 0 at shieldCount 20 (255
						// - 260 is clamped). It grows by shieldCount * 160 / 100 in integer math,
						// e.g. 16 px at shieldCount 10.
						int alpha = 255 - shieldCount * 13;
						int alphaClamped = alpha < 0 ? 0 : alpha;

						float newSize2 = shieldCount * 160 / 100;

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, alphaClamped);

						drawFrame(0, 6, 39, GameConfig.left + 6.0F + extraChances * 18 - newSize2 / 2.0F, GameConfig.top + 3.0F - newSize2 / 2.0F,
								layoutData[6][39][2] / 2 + newSize2, newSize2 + layoutData[6][39][3] / 2);
					}
				}
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

				if (!isPaused) {
					for (int i = 0; i < 5; i++) {
						if (cardAnimState[i][0] > 0.0F) {
							int datA = (int) cardAnimState[i][0];
							float datB = fadeCurve[0][datA];
							float tmp = fadeCurve[1][datA];
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, (int) (datB * 255.0F));
							int offsetY2;
							int offsetX2;
							if (config.wideLayout) {
								offsetY2 = 50;
								offsetX2 = 50;
							} else if (isResultShown) {
								offsetY2 = 125;
								offsetX2 = 45;
							} else {
								offsetY2 = 115;
								offsetX2 = 45;
							}

							// Result markers use the same five thresholds as the card sounds,
							// scaled by fadeCurve[1].
							canvasRenderer.drawImage(buttonSprites[5], GameConfig.screenWidth / 2.0F - offsetX2 * 2 + offsetX2 * i - layoutData[5][14][2] / 2 / 2 * tmp,
									GameConfig.top + offsetY2 - layoutData[5][14][3] / 2 / 2 * tmp, layoutData[5][14][2] / 2 * tmp, layoutData[5][14][3] / 2 * tmp,
									layoutData[5][14][0], layoutData[5][14][1], layoutData[5][14][2], layoutData[5][14][3]);

							if (energyValue >= gridCells[selectedStage][i]) {

								canvasRenderer.drawImage(buttonSprites[5], GameConfig.screenWidth / 2.0F - offsetX2 * 2 + offsetX2 * i - layoutData[5][13][2] / 2 / 2 * tmp,
										GameConfig.top + offsetY2 - layoutData[5][13][3] / 2 / 2 * tmp, layoutData[5][13][2] / 2 * tmp,
										layoutData[5][13][3] / 2 * tmp, layoutData[5][13][0], layoutData[5][13][1], layoutData[5][13][2], layoutData[5][13][3]);

							}
						}
					}
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			}

			// bottom bar and stage pages
			if ((gameState == 0 || (gameState == 3 && inputEnabled)) && !isPaused) {

				drawFrame(0, 0, 35, GameConfig.left, GameConfig.bottom - 50.0F - layoutData[0][35][3] / 2, GameConfig.viewWidth, layoutData[0][35][3] / 2);
				for (int i = 0; i < 3; i++) {
					float pageX = GameConfig.left - scrollOffset;
					drawFrameCentered(0, 0, 32, i * GameConfig.viewWidth + pageX, GameConfig.bottom - 50.0F - layoutData[0][32][3] / 2);
					// The middle button is drawn once the shop is unlocked, on the result screen
					// outside hardMode, or in cheatFlag, unless disabled.
					if ((phase != 0 || !hardMode && gameState == 3 || cheatFlag && !blockedInput || hardMode && phase != 0 && gameState == 0) && !disabled) {
						float offsetX2 = GameConfig.screenWidth / 2.0F - layoutData[0][33][2] / 2 / 2 - scrollOffset;
						drawFrameCentered(0, 0, 33, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 50.0F - layoutData[0][33][3] / 2);
					}
					float offsetX3 = GameConfig.right - layoutData[0][34][2] / 2 - scrollOffset;
					drawFrameCentered(0, 0, 34, i * GameConfig.viewWidth + offsetX3, GameConfig.bottom - 50.0F - layoutData[0][34][3] / 2);

					if (disabled) {
						if (gameState == 0) {
							drawFrameCentered(0, 0, 9 - langIndex * 8, GameConfig.screenWidth / 2.0F - layoutData[0][9 - langIndex * 8][2] / 2 / 2, GameConfig.bottom - 87.0F);
						}
						if (gameState == 3) {
							drawFrameCentered(0, 0, langIndex * 3 + 5, GameConfig.screenWidth / 2.0F - layoutData[0][langIndex * 3 + 5][2] / 2 / 2, GameConfig.bottom - 87.0F);
						}
					} else if (!cheatFlag) {
						if (phase == 0 && gameState == 0 || hardMode && phase == 0 && gameState == 3) {
							int indexA = 9 - langIndex * 8;
							if (gameState == 3) {
								indexA = langIndex * 3 + 5;
							}

							float offsetX2 = GameConfig.screenWidth / 2.0F - layoutData[0][indexA][2] / 2 / 2 - scrollOffset;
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

							if ((i == 1 && hellUnlocked == 2) || (i == 2 && sHellUnlocked == 2)) {
								if (frameCounter % 8 <= 5) {
									float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - layoutData[0][leftIndex][2] / 2 / 2 - scrollOffset;
									drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
								}
							} else {
								float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - layoutData[0][leftIndex][2] / 2 / 2 - scrollOffset;
								drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
							}

							int nextIndex2;
							if (gameState == 3 && !hardMode) {
								int limit = langIndex * 9 + 2;

								if (pendingCode != 0 && !hardMode) {
									limit = pendingCode + 39;
								}

								// Shake plays during the first 12 frames (the length of
								// shakeAngles) of every 90 while tapCounter is a positive multiple
								// of 3.
								if (tapCounter % 3 == 0 && tapCounter > 0 && frame % 90 < GameUtil.floatLength(shakeAngles)) {
									canvasRenderer.translate(shakeAngles[frame % 90], 0.0F);
								}

								int red = 255;
								int green = 255;
								int blue = 255;
								// Tint from colorTable[bonusSlot] when tapCounter is a multiple of
								// 3 above 3. bonusSlot is rolled on each entry to results.
								if (tapCounter % 3 == 0 && tapCounter > 3) {
									red = colorTable[bonusSlot][0];
									green = colorTable[bonusSlot][1];
									blue = colorTable[bonusSlot][2];
								}
								canvasRenderer.setColor(red, green, blue, 255.0F);
								nextIndex2 = limit;
							} else {
								nextIndex2 = 10 - langIndex * 10;
							}
							// The default right label blinks while hasDragged is set. Other labels
							// are always drawn.
							if (!hasDragged || frameCounter % 8 <= 5 || nextIndex2 != 10 - langIndex * 10) {
								float offsetX2 = GameConfig.screenWidth * 0.75F + GameConfig.marginX / 2.0F - layoutData[0][nextIndex2][2] / 2 / 2 - scrollOffset;
								drawFrameCentered(0, 0, nextIndex2, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
							}

							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
							canvasRenderer.translate(0.0F, 0.0F);
						}
					} else if (bestScore1 == 0 && gameState == 0) {
						int pindex = 9 - langIndex * 8;
						drawFrameCentered(0, 0, pindex, GameConfig.screenWidth / 2.0F - layoutData[0][pindex][2] / 2 / 2 - scrollOffset, GameConfig.bottom - 87.0F);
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
								float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - layoutData[0][leftIndex][2] / 2 / 2 - scrollOffset;
								drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
							}
						} else {
							float offsetX2 = GameConfig.screenWidth * 0.25F - GameConfig.marginX / 2.0F - layoutData[0][leftIndex][2] / 2 / 2 - scrollOffset;
							drawFrameCentered(0, 0, leftIndex, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
						}

						int limit = langIndex * 9 + 2;
						if (pendingCode != 0 && !config.settings.auEdition) {
							limit = pendingCode + 39;
						}

						if (tapCounter % 3 == 0 && tapCounter > 0 && frame % 90 < GameUtil.floatLength(shakeAngles) && !hardMode) {
							canvasRenderer.translate(shakeAngles[frame % 90], 0.0F);
						}

						int red = 255;
						int green = 255;
						int blue = 255;

						if (tapCounter % 3 == 0 && tapCounter > 3 && !config.settings.auEdition) {
							red = colorTable[bonusSlot][0];
							green = colorTable[bonusSlot][1];
							blue = colorTable[bonusSlot][2];
						}

						canvasRenderer.setColor(red, green, blue, 255.0F);

						float offsetX2 = GameConfig.screenWidth * 0.75F + GameConfig.marginX / 2.0F - layoutData[0][limit][2] / 2 / 2 - scrollOffset;
						drawFrameCentered(0, 0, limit, i * GameConfig.viewWidth + offsetX2, GameConfig.bottom - 87.0F);
						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						canvasRenderer.translate(0.0F, 0.0F);
					}
				}

				if (gameState == 0 && scrollVelocity == 0.0F && (selectedStage == 1 && ammoCount > 0 || selectedStage == 2 && healthValue > 0)) {
					if (selectedStage == 1 && hellUnlocked == 2 || selectedStage == 2 && sHellUnlocked == 2) {
						if (frameCounter % 8 <= 5) {
							drawFrameCentered(0, 0, 24 - langIndex, GameConfig.screenWidth * 1.0F / 4.0F - GameConfig.marginX / 2.0F - layoutData[0][24 - langIndex][2] / 2 / 2, GameConfig.bottom - 105.0F);
						}
					} else {
						drawFrameCentered(0, 0, 24 - langIndex, GameConfig.screenWidth * 1.0F / 4.0F - GameConfig.marginX / 2.0F - layoutData[0][24 - langIndex][2] / 2 / 2, GameConfig.bottom - 105.0F);
					}
				}
				if (!disabled) {
					int baseY = GameConfig.screenWidth > GameConfig.screenHeight ? 180 : 313;
					int py;
					if (gameState == 3 && (energyValue == 0 || !isResultShown)) {
						py = (int) -GameConfig.screenHeight;
					} else {
						py = baseY;
					}

					// In the menu the buttons follow the scroll. Elsewhere they are pinned to the
					// selected page.
					float sele = gameState == 0 ? scrollOffset : selectedStage * GameConfig.viewWidth;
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
										// Narrow layout moves button 0 to the top-right corner, so
										// buttons 1-3 shift one slot to the right.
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
								// The ranking button pulses in size and brightness while a rank
								// result or new record is pending for that page.
								if (isLocked || flagStates[j]) {
									overlapped = true;
								}

								float scaleA = 1.0F;

								if (overlapped) {
									scaleA = 0.95F + 0.05F * GameUtil.wave(frameCounter % 360 * 16 * 3.1415927F / 180.0F);
								}

								float lift = config.wideLayout ? -75.0F : 0.0F;

								if (overlapped) {
									float b = 0.70000005F + 0.3F * GameUtil.wave(frameCounter % 360 * 3 * 3.1415927F / 180.0F);
									canvasRenderer.setColor(255.0F * b, 255.0F * b, b * 255.0F, 255.0F);
								}

								drawFrame(0, 0, langIndex + 25,
										GameConfig.right - 67.0F + buttonSlide - sele + j * GameConfig.viewWidth + layoutData[0][25][2] / 2 / 2
										- layoutData[0][25][2] / 2 / 2 * scaleA,
										lift + (py - 53 + GameConfig.marginY + layoutData[0][25][3] / 2 / 2 - layoutData[0][25][3] / 2 / 2 * scaleA),
										layoutData[0][25][2] / 2 * scaleA, layoutData[0][25][3] / 2 * scaleA);

								canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

							}
						}
					}
				}
			}

			canvasRenderer.translate(cameraX, cameraY);

			// black borders around the view
			canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			// Four black bands, 50 px thick, mask everything outside the view after the camera
			// shake.
			canvasRenderer.fillRect(GameConfig.left - 50.0F, GameConfig.top - 50.0F, GameConfig.viewWidth + 200.0F, 50.0F);
			canvasRenderer.fillRect(GameConfig.right, GameConfig.top - 50.0F, 50.0F, GameConfig.viewHeight + 200.0F);
			canvasRenderer.fillRect(GameConfig.left - 50.0F, GameConfig.bottom, GameConfig.viewWidth + 200.0F, 50.0F);
			canvasRenderer.fillRect(GameConfig.left - 50.0F, GameConfig.top - 50.0F, 50.0F, GameConfig.viewHeight + 200.0F);

			canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			canvasRenderer.translate(0.0F, 0.0F);

			if (gameState == 0) {
				// Menu fade-in: alpha is fadeTimer / 15 * 255, so 15 frames from black to clear.
				canvasRenderer.setColor(0.0F, 0.0F, 0.0F, (int) (fadeTimer / 15.0F * 255.0F));
				canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			}

			// curtain for the continue transition
			if (maxY < GameConfig.viewWidth) {
				// Curtain tiles are stacked every 0.7 * sprite height. The mirrored half is drawn
				// 568 px + half-width to the right, and the gap is filled black.
				for (float i = GameConfig.top; i < GameConfig.viewHeight; i += layoutData[7][0][3] * 0.7F) {
					drawFrame(0, 7, 0, maxY, i, layoutData[7][0][2] / 2, 0.7F * layoutData[7][0][3]);
					canvasRenderer.setFlip(2);
					drawFrame(0, 7, 0, maxY + 480 + 88 + layoutData[7][0][2] / 2, i, layoutData[7][0][2] / 2, 0.7F * layoutData[7][0][3]);
					canvasRenderer.setFlip(0);
				}
				canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
				canvasRenderer.fillRect(maxY + layoutData[7][0][2] / 2, GameConfig.top, 568.0F, GameConfig.viewHeight);
				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			}

			// shop overlay
			if (phase >= 2) {
				if (adManager.isShown() && config.wideLayout) {
					adManager.setHidden(true);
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
					// Tile count uses viewWidth / 30 while tiles are 60 px apart, so the grid
					// spans twice the view.
					int sc = (int) (GameConfig.viewWidth / 30.0F);
					int sc2 = (int) (GameConfig.viewHeight / 30.0F);

					for (int i = 0; i < sc; i++) {
						for (int i2 = 0; i2 < sc2; i2++) {
							if ((i % 2 == 0 && i2 % 2 == 1) || (i % 2 == 1 && i2 % 2 == 0)) {
								canvasRenderer.setColor(86.0F, 27.0F, 23.0F, 255.0F);
							} else {
								canvasRenderer.setColor(73.0F, 23.0F, 19.0F, 255.0F);
							}
							canvasRenderer.fillRect(accelX + i * 60, accelY + i2 * 60, 60.0F, 60.0F);
						}
					}
					canvasRenderer.setColor(85.0F, 85.0F, 85.0F, 209.09999F);

					for (int i = 0; i < choiceCount; i++) {
						// Item type 1 draws one part. Type 4 draws four parts at 0.3 scale in a 2
						// x 2 layout, ±55 px and ±32 px from centre.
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
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (offsetB - 32.0F), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
								}
								if (j2 == 2) {
									float offsetA2 = 55.0F + offsetA + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (offsetB - 32.0F), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
								}
								if (j2 == 3) {
									float offsetA2 = offsetA - 55.0F + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (32.0F + offsetB), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
								}
								if (j2 == 4) {
									float offsetA2 = 55.0F + offsetA + itemScrollX;
									drawFrame(1, t, c, itemSpacing * i + offsetA2, itemOffsetY + (32.0F + offsetB), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
								}
							}
						}
					}

					if (scrollY == 0) {

						if (!canSelect) {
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
										drawFrame(1, t, c, offsetA - 55.0F, itemOffsetY + (offsetB - 32.0F), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
									}
									if (j2 == 2) {
										drawFrame(1, t, c, offsetA + 55.0F, itemOffsetY + (offsetB - 32.0F), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
									}
									if (j2 == 3) {
										drawFrame(1, t, c, offsetA - 55.0F, itemOffsetY + (32.0F + offsetB), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
									}
									if (j2 == 4) {
										drawFrame(1, t, c, offsetA + 55.0F, itemOffsetY + (32.0F + offsetB), 0.3F * layoutDataAlt[t][c][2], 0.3F * layoutDataAlt[t][c][3]);
									}
								}
							}
						}

						canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

					}

					if (scrollY == 0) {
						int index = 8 - langIndex;

						if (!canSelect) {
							float n2 = 6.0F * GameUtil.wave(6.2831855F * (frameCounter % 24) / 24.0F - 3.1415927F);
							drawFrame(1, 0, index, GameConfig.screenWidth / 2.0F - layoutDataAlt[0][index][2] / 2 / 2 - n2 / 2.0F,
									250.0F - n2 / 2.0F + itemPanelOffset + GameConfig.marginY,
									layoutDataAlt[0][index][2] / 2 + n2, layoutDataAlt[0][index][3] / 2 + n2);
						} else {
							canvasRenderer.setColor(130.0F, 130.0F, 130.0F, 76.5F);

							float offsetX2 = GameConfig.screenWidth / 2.0F - layoutDataAlt[0][index][2] / 2 / 2;
							float offsetY2 = itemPanelOffset + 250;
							drawFrameCentered(1, 0, index, offsetX2, GameConfig.marginY + offsetY2);
							canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

						}
					}
					// Language column: 0 Japanese, 1 Korean, 2 otherwise.
					int per = 2;

					if (GameConfig.isJapanese) {
						per = 0;
					}
					if (GameConfig.isKorean) {
						per = 1;
					}
					if (!hardMode) {
						itemTexts[0] = purchase.t.get(purchase.m[choices[currentItemIndex]]).e[per];
						itemTexts[1] = purchase.t.get(purchase.m[choices[currentItemIndex]]).b;
						itemTexts[2] = GameUtil.text("");
						for (int j = 0; j < 3; j++) {
							itemTexts[2] = GameUtil.concat(itemTexts[2], purchase.t.get(purchase.m[choices[currentItemIndex]]).f[per][j], "\n");
						}
						// Items 3..7 also show the heart count out of 5.
						if (choices[currentItemIndex] >= 3 && choices[currentItemIndex] <= 7) {
							itemTexts[2] = GameUtil.concat(itemTexts[2], "\uff08 ", bombCount, " / 5 \uff09");
						}
					} else {
						itemTexts[0] = gridLabels[choices[currentItemIndex]][0];
						itemTexts[1] = gridLabels[choices[currentItemIndex]][1];
						itemTexts[2] = gridLabels[choices[currentItemIndex]][2];
					}
					if (canSelect) {
						itemTexts[2] = GameConfig.isJapanese ? GameUtil.text("\u58f2\u308a\u5207\u308c") :
								GameConfig.isKorean ? GameUtil.text("\ub9e4\uc9c4") :
										GameUtil.text("SOLD OUT");

					}

					canvasRenderer.setBlendMode(5);

					canvasRenderer.setColor(255.0F * fallSpeed, 255.0F * fallSpeed, 255.0F * fallSpeed, 255.0F * fallSpeed);

					if (config.wideLayout) {
						for (int i2 = 0; i2 < 2; i2++) {
							// Drawn twice, one pixel apart, which thickens the text.
							drawAlignedLabel(GameUtil.concat(itemTexts[0], itemTexts[1]), i2 + GameConfig.screenWidth / 2.0F, 50.0F, null, "2", 22, 1.0F);
						}

						String[] parts3 = new String[3];
						int size2 = 0;

						int count3 = splitInto(parts3, itemTexts[2], GameUtil.text("\n"), GameUtil.arrayLength((Object[]) parts3));

						float y2;
						// Font size and offset depend on how many of the up to three lines the
						// description splits into.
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
								canvasRenderer.setColor(255.0F * fallSpeed, 0.0F, 0.0F, 255.0F * fallSpeed);

								if (!canSelect) {
									if ((frame + 60) % 90 < GameUtil.floatLength(shakeAngles)) {
										canvasRenderer.translate(shakeAngles[(frame + 60) % 90], 0.0F);
									}
									drawAlignedLabel(GameUtil.text("au\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u9650\u5b9a\u7121\u6599\uff01"),
											i2 + GameConfig.screenWidth / 2.0F, 127.0F, null, "2", 22, 1.0F);
								} else {
									drawAlignedLabel(GameUtil.text("\u7121\u6599\u5165\u624b\u6e08\u307f"), i2 + GameConfig.screenWidth / 2.0F, 127.0F, null, "2", 22, 1.0F);
								}
								canvasRenderer.setColor(255.0F * fallSpeed, 255.0F * fallSpeed, 255.0F * fallSpeed, 255.0F * fallSpeed);
								canvasRenderer.translate(0.0F, 0.0F);
							}
						}

						float y2 = 0.0F;
						int size2 = 0;
						String[] parts3 = new String[3];

						int count3 = splitInto(parts3, itemTexts[2], GameUtil.text("\n"), GameUtil.arrayLength((Object[]) parts3));

						if (config.narrowLayout) {
							size2 = 13;
							y2 = -17.0F;
							if (canSelect) {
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
					for (float i = GameConfig.left; i < GameConfig.right; i += (float) (layoutDataAlt[0][9][2] / 2)) {
						drawFrameCentered(1, 0, 9, i, yp + GameConfig.top);
					}
				}

				if (phase == 3 || phase == 4) {
					float n2 = 2.0F * GameUtil.wave(6.2831855F * (frameCounter % 24) / 24.0F - 3.1415927F);
					drawFrame(1, 0, 29, GameConfig.left - n2 / 2.0F, GameConfig.top - n2 / 2.0F, layoutDataAlt[0][29][2] / 2 + n2, layoutDataAlt[0][29][3] / 2 + n2);
				}

				if (phase >= 2) {
					float n2 = 2.0F * GameUtil.wave(6.2831855F * (frameCounter % 24) / 24.0F - 3.1415927F);
					drawFrame(1, 0, 28, GameConfig.right - 10.0F - layoutDataAlt[0][28][2] / 2 - n2 / 2.0F, GameConfig.top + 10.0F - n2 / 2.0F,
							layoutDataAlt[0][28][2] / 2 + n2, layoutDataAlt[0][28][3] / 2 + n2);
				}

				canvasRenderer.setColor(255.0F, 255.0F, 255.0F, 255.0F);

			}

			// Full-screen overlay in the background colour, 100 px wider than the view on every
			// side.
			canvasRenderer.setColor(backgroundR, backgroundG, backgroundB, backgroundA);

			canvasRenderer.fillRect(GameConfig.left - 100.0F, GameConfig.top - 100.0F, GameConfig.viewWidth + 200.0F, GameConfig.viewHeight + 200.0F);
			canvasRenderer.setColor(255.0F, 255.0F, 0.0F, 255.0F);

			canvasRenderer.translate(0.0F, 0.0F);
		} else {
			canvasRenderer.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			canvasRenderer.fillRect(GameConfig.left, GameConfig.top, GameConfig.viewWidth, GameConfig.viewHeight);
		}
	}
}
