package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.CardManager;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;
import jp.akunososhiki_globalClass.DebugLog;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.AdManager;

import play_billing.purchase.Purchase;

public class GameScreen {

    public static int frameCounter;
    public static boolean blinkOff;
    public static boolean blinkOn;
    public static int bonusTimerValue;
    public static int selectedStage;
    public static int comboCount;
    public static int langIndex;
    public static boolean isPaused;
    public static boolean debugMode;

    public static boolean adsDisabled = false;

    /**
     * The same four-value cycle, repeated three times.
     */
    static final float[] angleTable = {2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F};

    /**
     * Its length bounds the random bonusSlot pick in initStage and onContinue.
     */
    static final int[][] colorTable = {{140, 255, 140}, {140, 140, 255}, {255, 255, 140}, {255, 140, 255}, {140, 255, 255}};

    public static int[][][] layoutData;
    public static int resultState;
    public static float[][] confettiState;
    public static int confettiAlpha;
    public static int returnTimer;
    public static int queueLength;

    public static int[] colorRed;
    public static int[] colorGreen;
    public static int[] colorBlue;
    public static int[] colorGold;
    public static int[] colorPurple;
    public static int[] colorCyan;
    public static int[] colorMagenta;
    public static int[] colorWhite;

    public int scrollY;
    public int itemSpacing;
    public int shadowX;
    public int itemOffsetY;
    public int itemPanelOffset;
    public int pieceHeight;
    public float fallSpeed;
    public boolean soldOut;
    public int rowCount;
    float accelX;
    float accelY;
    public boolean hasDragged;
    public int playCount;
    public int highScore;
    public int hellClears;
    public int maxLevel;
    public float touchX;
    public float touchY;
    public float prevTouchX;
    public float prevTouchY;
    public float downX;
    public float downY;
    public boolean hasBonus;
    public boolean dragLocked;
    public boolean isSelected;
    public int pendingChoice;
    public int menuState;
    public int currentItemIndex;
    public int hitCount;
    public int[] choices;
    public int choiceCount;
    public int itemScrollX;
    public int itemHeight;
    public int defaultMode;
    public int hellFlag;
    public int hellUnlocked;
    public int sHellUnlocked;
    public int unlockGift;
    public int bonusCount;
    public int spawnCount;
    public int elapsedFrames;
    public int playerX;
    public int bestBlockTime;
    public int bestTimeSuper;
    public int hellTrialState;
    public int sHellTrialState;
    public boolean stageCleared;
    public float stageSpeed;
    public int unlockedMode;
    public float stageProgress;
    int fadeLevel;
    public int boostCount;
    public int extraChances;
    public int bombCount;
    public int maxY;
    public boolean bonusLife;
    public float blinkScale;
    public int alertShown;
    public int cursorIndex;
    public int[][] gridCells;
    public int[][] gridCellsAlt;
    public ItemInfo[] items;
    int frame;
    int pendingCode;
    int bonusSlot;
    boolean visible;
    private boolean hardMode = false;
    public boolean muted = false;
    public boolean disabled = false;
    int pageIndex = 0;
    public boolean firstRun = true;
    int tapCounter = 0;
    public String[] buttonLabels = new String[3];
    boolean showTitle = true;
    public Sprite[] buttonSprites = new Sprite[11];
    int lives = 3;
    float offsetX = 0.0F;
    float offsetY = 0.0F;
    public int pendingAction;
    public int modeFilter;
    public int unlockScore;
    public int holdFrames;
    public int missCount;
    public int hellTrials;
    public int sHellTrials;
    public int retryCount;
    public int scoreCounter;
    public int normalBest;
    public int hellBest;
    public int sHellBest;
    public int tweetState;
    public int[] cardSlots;
    public int resultFlag;
    public boolean showResult;
    public int loopTicks;
    public int cooldownTimer;
    public float[][] cardAnimState;
    int[] queue;
    int rewardState;
    GameConfig config;
    GameUtil engine;
    Graphics canvasRenderer;
    SoundPlayer soundPlayer;
    CardManager cardManager;
    DataStore dialogHost;
    public Purchase purchase;
    AdManager adManager;

    public void reportCounters() {
        this.engine.logEvent(GameUtil.label("pc1"), GameUtil.format(new Object[]{Integer.valueOf(this.highScore)}), GameUtil.label("pc2"), GameUtil.format(new Object[]{Integer.valueOf(this.hellClears)}), GameUtil.label("pc3"), GameUtil.format(new Object[]{Integer.valueOf(this.maxLevel)}), GameUtil.label("pt1"), GameUtil.format(new Object[]{Integer.valueOf(this.playerX)}), GameUtil.label("pt2"), GameUtil.format(new Object[]{Integer.valueOf(this.bestBlockTime)}), GameUtil.label("pt3"), GameUtil.format(new Object[]{Integer.valueOf(this.bestTimeSuper)}), null);
    }

    /**
     * The 100 to 101 promotion matches the one in initStage. rewardState 2 is consumed once: it
     * becomes 3, grants the gift and saves.
     */
    public void resumeStage() {
        frameCounter = 0;
        if (this.defaultMode == 100) {
            this.defaultMode = 101;
        }
        if (this.hellFlag == 100) {
            this.hellFlag = 101;
        }
        if (this.rewardState == 2) {
            this.rewardState = 3;
            this.unlockGift = 1;
            saveGame();
            saveMainHero();
        }
    }

    /**
     * All three positions start at the down point so onTouchUp measures drift from here.
     */
    public void onTouchDown(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        this.prevTouchX = x;
        this.prevTouchY = y;
        this.downX = x;
        this.downY = y;
        this.hasBonus = true;
        this.dragLocked = true;
        this.holdFrames = 1;
    }

    public void onTouchMove(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        holdFrames++;
    }

    public void onTouchUp(int x, int y) {
        // holdFrames counts onTouchMove calls, not frames. A missCount of 8 or more blocks taps
        // entirely.
        this.hasBonus = false;
        // a short touch that stayed in place counts as a tap
        if (this.holdFrames < 10 && Math.abs(this.touchX - this.downX) < 20.0F && Math.abs(this.touchY - this.downY) < 20.0F && this.missCount < 8) {
            this.isSelected = true;
        }
    }

    /**
     * Fills choices with the item indexes to show, and choiceCount with how many. choices needs at
     * least itemCount slots. Unused slots stay -1.
     */
    public void buildChoices() {
        if (!this.engine.skipsChoices()) {
            this.choiceCount = 0;
            for (int i = 0; i < this.purchase.itemCount; i++) {
                this.choices[i] = -1;
            }
            // Free mode lists every available item, with no ownership rules.
            if (this.config.flags.freeMode) {
                for (int i = 0; i < this.purchase.itemCount; i++) {
                    if (this.purchase.available[i]) {
                        this.choices[this.choiceCount] = i;
                        this.choiceCount++;
                    }
                }
                return;
            }
            // Ending hell trials after reaching mode 1, or holding the gift, counts as owning item
            // 0.
            if (this.unlockedMode >= 1 && this.hellTrials < 0 || this.unlockGift == 1) {
                this.purchase.owned[0] = true;
            }
            if (this.unlockedMode >= 2 && this.sHellTrials < 0) {
                this.purchase.owned[1] = true;
            }
            for (int i = 0; i < this.purchase.itemCount; i++) {
                // Items 0, 8, 10, 11 and 12 are listed only when modeFilter is neither 2 nor 3 and
                // item 0 is available. Items 1, 8, 9, 11 and 13 are listed only when modeFilter is
                // neither 1 nor 3 and item 1 is available.
                if ((this.modeFilter != 2 && this.modeFilter != 3 && this.purchase.available[0] || i != 0 && i != 8 && i != 10 && i != 11 && i != 12)
                        && (this.modeFilter != 1 && this.modeFilter != 3 && this.purchase.available[1] || i != 1 && i != 8 && i != 9 && i != 11 && i != 13)
                        && this.purchase.available[i]) {
                    // Owned items outside 3 to 6 are always listed. Everything else goes through
                    // the per-item rules below.
                    if (this.purchase.owned[i] && (i < 3 || i >= 7)) {
                        this.choices[this.choiceCount] = i;
                        this.choiceCount++;
                    } else {
                        if (i == 0) {
                            this.choices[this.choiceCount] = i;
                            this.choiceCount++;
                        }
                        // Item 1 is offered only after item 0 is owned.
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
                            // Setting i to 7 lets the loop's i++ resume at 8, so the rest of the
                            // group is skipped. For example, with 3 and 4 owned and 5 not, only 5
                            // is listed. Once 3 to 6 are all owned, 7 is listed.
                            i = 7;
                        } else if (i >= 8 && i <= 15) {
                            // flagCount is how many of items 0 to 2 are owned. Bundles 8 to 15
                            // also need room under the cap of 5: with bombCount 3, only 2 is left,
                            // so items 12 to 15 (needing 3 or 4) are hidden.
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
     * Rebuilds unlockedMode and bombCount from the owned flags. It does nothing in hardMode or
     * when the engine skips unlocks, and it ends with a save.
     */
    public void updateUnlocks() {
        if (!this.hardMode && !this.engine.skipsUnlocks()) {
            if (this.unlockGift == 1) {
                this.purchase.owned[0] = true;
            }
            this.unlockedMode = 0;
            this.bombCount = 0;
            for (int index = 0; index < this.purchase.itemCount; index++) {
                // Owning any of these implies owning item 0. It ends hell trials (-2) and clears
                // defaultMode, unless defaultMode has already been promoted to 101.
                if (((index == 0 || index == 8 || index == 10 || index == 11 || index == 12 || index == 1 || index == 9 || index == 13) && this.purchase.owned[index])) {
                    this.purchase.owned[0] = true;
                    if (this.unlockedMode == 0) {
                        this.unlockedMode = 1;
                    }
                    this.hellTrials = -2;
                    this.hellTrialState = -1;
                    if (this.defaultMode != 101) {
                        this.defaultMode = -1;
                    }
                }
                // These imply item 1 as well. unlockedMode becomes 2 and super-hell trials end the
                // same way.
                if (((index == 1 || index == 8 || index == 9 || index == 11 || index == 13) && this.purchase.owned[index])) {
                    this.purchase.owned[1] = true;
                    this.unlockedMode = 2;
                    this.sHellTrials = -2;
                    this.sHellTrialState = -1;
                    if (this.hellFlag != 101) {
                        this.hellFlag = -1;
                    }
                }
                Number storedValue;
                if (index == 2 || index == 8 || index == 9 || index == 10 || index == 14) {
                    // Once any item in this group is owned, owned[2] is set, so later indexes in
                    // the group take this branch. The stored "Ads" value mirrors the result.
                    if (this.purchase.owned[index] || this.purchase.owned[2]) {
                        this.purchase.owned[2] = true;
                        this.dialogHost.put("Ads", 1);
                        this.adManager.setRemoved(true);
                    } else {
                        storedValue = this.dialogHost.getNumber("Ads");
                        if (storedValue != null && storedValue.intValue() == 1) {
                            this.dialogHost.put("Ads", 0);
                            this.adManager.setRemoved(false);
                            if (this.engine.playing && GameConfig.windowWidth > GameConfig.windowHeight) {
                                this.adManager.setWide(true);
                            }
                        }
                    }
                }
                // Weights are 1 for items 3 to 8, 2 for 9 to 11, 3 for 12 to 14 and 4 for 15,
                // capped at 5. For example, owning 3, 4 and 12 gives 1+1+3 = 5. Owning 3, 4, 9 and
                // 12 gives 7, which is clamped to 5.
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
            // Active trials override the owned-based mode. Super-hell is checked last, so 2 wins.
            if (this.hellTrials > 0) {
                this.unlockedMode = 1;
            }
            if (this.sHellTrials > 0) {
                this.unlockedMode = 2;
            }
            if (this.unlockedMode == 1 && this.hellUnlocked == 0) {
                this.hellUnlocked = 1;
            }
            saveGame();
        }
    }

    public void updateSelectionState() {
        if (!this.engine.skipsSelection()) {
            this.soldOut = false;
            if (!this.config.flags.freeMode) {
                // choices[currentItemIndex] must be a filled slot. A -1 left over from
                // buildChoices would index owned out of range in free mode.
                if (this.choices[this.currentItemIndex] == 0 && this.unlockedMode >= 1 && this.hellTrials < 0) {
                    this.soldOut = true;
                }
                if (this.choices[this.currentItemIndex] == 1 && this.unlockedMode >= 2 && this.sHellTrials < 0) {
                    this.soldOut = true;
                }
                if (this.choices[this.currentItemIndex] >= 3 && this.choices[this.currentItemIndex] <= 7 && this.bombCount >= 5) {
                    this.soldOut = true;
                }
                for (int i = 0; i < this.purchase.itemCount; i++) {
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
     * Stores the value under "tmp" plus the key, with a marker of 2 under that name plus "tmp".
     */
    void saveStage(int index) {
        this.dialogHost.put("tmp" + this.purchase.keys[index], this.purchase.values[index]);
        this.dialogHost.put("tmp" + this.purchase.keys[index] + "tmp", 2);
    }

    public void initStage() {
        int index;
        if (GameConfig.japanese) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
        if (this.config.largeLayout) {
            this.engine.setSlide(-70.0F, GameConfig.screenHeight - 160.0F, 0.0F, GameConfig.screenHeight - 160.0F);
        } else {
            // The small layout raises the slide by 47.
            this.engine.setSlide(-70.0F, GameConfig.screenHeight - 160.0F - 47.0F, 0.0F, GameConfig.screenHeight - 160.0F - 47.0F);
        }
        this.canvasRenderer.setOffset(null, -3.0f);
        // Keys, values and availability must be copied before purchase.apply(). saveStage relies
        // on the keys set here.
        for (index = 0; index < this.purchase.itemCount; index++) {
            this.purchase.keys[index] = this.items[index].key;
            this.purchase.values[index] = this.items[index].value;
            this.purchase.available[index] = this.items[index].available;
        }
        this.purchase.apply();
        this.canvasRenderer.fadeStep = 20;
        this.canvasRenderer.startFade(20);
        reloadSprites();
        loadMainHero();
        if (this.defaultMode == 100) {
            this.defaultMode = 101;
        }
        if (this.hellFlag == 100) {
            this.hellFlag = 101;
        }
        // A bonusCount of 0 is treated as unset. It is set to 50 and saved once.
        if (this.bonusCount == 0) {
            this.bonusCount = 50;
            saveGame();
        }
        // This uses the unlockedMode loaded from the save, because updateUnlocks only runs further
        // down. The clamp applies only while hellFlag is 0.
        if (selectedStage > this.unlockedMode && this.hellFlag == 0) {
            selectedStage = this.unlockedMode;
        }
        // Truncated: stage 2 with scale 1.5 gives 3.
        comboCount = (int) (selectedStage * GameConfig.scale);
        colorRed[0] = 255;
        colorGreen[0] = 255;
        colorBlue[0] = 255;
        colorGold[0] = 255;
        colorRed[1] = 255;
        colorGreen[1] = 0;
        colorBlue[1] = 0;
        colorGold[1] = 255;
        colorRed[2] = 0;
        colorGreen[2] = 0;
        colorBlue[2] = 0;
        colorGold[2] = 38;
        colorPurple[0] = 0;
        colorCyan[0] = 0;
        colorMagenta[0] = 255;
        colorWhite[0] = 255;
        colorPurple[1] = 0;
        colorCyan[1] = 0;
        colorMagenta[1] = 0;
        colorWhite[1] = 255;
        colorPurple[2] = 255;
        colorCyan[2] = 255;
        colorMagenta[2] = 255;
        colorWhite[2] = 255;
        if (this.config.largeLayout) {
            this.itemSpacing = 300;
            this.itemHeight = 70;
        } else {
            this.itemSpacing = 220;
            this.itemHeight = 50;
        }
        this.frame = 0;
        frameCounter = 0;
        this.blinkScale = 15.0F;
        resultState = 0;
        this.pendingCode = this.dialogHost.randomInt(3);
        this.bonusSlot = this.dialogHost.randomInt(GameUtil.size(colorTable));
        this.buttonLabels[0] = GameConfig.japanese ? "ノーマルモード" : "NORMAL MODE";
        this.buttonLabels[1] = GameConfig.japanese ? "ジゴクモード" : "HELL MODE";
        this.buttonLabels[2] = GameConfig.japanese ? "S.ジゴクモード" : "S.HELL MODE";
        this.engine.prepareMenu();
        // Event and free modes start with one bomb, and tweetState -2 adds one more.
        if (this.config.flags.eventMode || this.config.flags.freeMode) {
            this.bombCount = 1;
        }
        if (this.tweetState == -2) {
            this.bombCount++;
        }
        // Each bomb marks one item from 3 upward as owned. This way updateUnlocks, which resets
        // bombCount to 0, counts them back.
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
        this.maxY = 568;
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
            this.cardSlots[index] = this.cardManager.slots[index];
        }
        // Entering menuState 1 and saving happen only outside event and free modes.
        if (!this.config.flags.eventMode && !this.config.flags.freeMode) {
            this.menuState = 1;
            this.pendingChoice = -1;
            saveGame();
        }
        // The alert is marked as shown only once. defaultMode moves to 10 only if normalBest has
        // already reached unlockScore.
        if (this.unlockedMode == 0 && this.alertShown == 0) {
            if (this.normalBest >= this.unlockScore) {
                this.defaultMode = 10;
            }
            this.dialogHost.putSection("data", "versionUpAlert", 1);
            this.alertShown = 1;
        }
        this.loopTicks++;
        this.soundPlayer.load("hero_menu_ok", 1100);
        // The click sound id must match the id loaded on the line above.
        this.engine.setClickSound(1100);
        this.soundPlayer.load("hero_explose_chara", 1101);
        this.soundPlayer.load("hero_dead", 1102);
        this.soundPlayer.load("hero_start_stereo", 1103);
        this.soundPlayer.load("hero_continue_stereo", 1104);
        this.soundPlayer.load("hero_backto_title", 1105);
        this.soundPlayer.load("hero_grave_boyon", 1106);
        // Ids 1300 to 1304 all load the first star sound, and 1305 to 1309 load the second.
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
        this.cardManager.loadSound("hero_card_get", 1107);
        loadSprites();
        loadSpriteSet();
        this.engine.registerSprites(this.buttonSprites);
        for (int index2 = 0; index2 < GameUtil.length(this.buttonSprites); index2++) {
            this.canvasRenderer.setRegion(this.buttonSprites[index2], 0.0f, 1024.0f, 1024.0f, 1024.0f, 0.0f, 0.0f, 1024.0f, 1024.0f);
        }
        this.engine.loadTextures(this.engine.textures, GameUtil.length(this.engine.textures), "t");
        // Binding starts at index 1, so texture 0 is loaded but not bound here.
        for (int index2 = 1; index2 < GameUtil.length(this.engine.textures); index2++) {
            this.engine.bindTexture(this.engine.textures, index2);
        }
        releaseSprites();
    }

    public void proceedStage() {
        // A pending share state (11) shows its dialog instead of starting the stage.
        if (selectedStage == 1 && this.unlockedMode == 0 && this.defaultMode == 11) {
            showShareDialog();
        } else if (selectedStage == 2 && this.unlockedMode == 1 && this.hellFlag == 11) {
            showBestShareDialog();
        } else if (selectedStage != 2 || this.unlockedMode != 1 || this.hellFlag != 51 || this.sHellTrials > 0) {
            resetStage();
            this.dialogHost.setMenuVisible(false);
            resultState = 1;
            frameCounter = 0;
            this.dialogHost.onStageStart();
            blinkOn = true;
            bonusTimerValue = 0;
            this.stageProgress = 0.0F;
            this.stageSpeed = 0.0F;
            blinkOff = true;
            for (int i = 0; i < 5; i++) {
                this.cardAnimState[i][0] = 0.0F;
            }
            // Counters, trials and extra chances change only on a fresh start, not when resuming
            // from pause.
            if (!isPaused) {
                this.soundPlayer.play(1103);
                this.elapsedFrames = 0;
                this.scoreCounter = 0;
                this.stageCleared = false;
                // Each bomb gives one extra chance, plus one more with bonusLife.
                this.extraChances = this.bombCount;
                if (this.bonusLife) {
                    this.extraChances++;
                }
                // trial plays of a locked mode run out here
                if (selectedStage == 1 && this.hellTrials > 0) {
                    this.hellTrials--;
                    // A used-up trial is stored as -1, apart from -2, which marks a bought mode.
                    // The mode drops back only if the matching item is not owned.
                    if (this.hellTrials == 0) {
                        this.hellTrials = -1;
                        if (!this.purchase.owned[0]) {
                            this.unlockedMode = 0;
                        }
                    }
                }
                if (selectedStage == 2 && this.sHellTrials > 0) {
                    this.sHellTrials--;
                    if (this.sHellTrials == 0) {
                        this.sHellTrials = -1;
                        if (!this.purchase.owned[1]) {
                            this.unlockedMode = 1;
                        }
                    }
                }
                this.playCount++;
                // Play counters stop at 2,000,000,000, below the int limit of 2,147,483,647, so
                // they never wrap.
                if (this.playCount > 2000000000) {
                    this.playCount = 2000000000;
                }
                if (selectedStage == 0) {
                    this.highScore++;
                    if (this.highScore > 2000000000) {
                        this.highScore = 2000000000;
                    }
                }
                if (selectedStage == 1) {
                    this.hellClears++;
                    if (this.hellClears > 2000000000) {
                        this.hellClears = 2000000000;
                    }
                }
                if (selectedStage == 2) {
                    this.maxLevel++;
                    if (this.maxLevel > 2000000000) {
                        this.maxLevel = 2000000000;
                    }
                }
                if (confettiAlpha > 0) {
                    for (int index = 0; index < confettiState.length; index++) {
                        // Integer division: with 4 entries, [0] becomes 25, 50, 75, 100 and [3]
                        // becomes 300, 238, 176, 114 (250/4 = 62).
                        confettiState[index][0] = 100 / confettiState.length + 100 / confettiState.length * index;
                        confettiState[index][2] = GameConfig.windowHeight / 2.0F - 100.0F + (GameConfig.screenHeight / 2.0F + 100.0F) / confettiState.length * index;
                        confettiState[index][3] = 300 - 250 / confettiState.length * index;
                        confettiState[index][4] = this.dialogHost.randomInt(4);
                        confettiState[index][1] = GameConfig.centerX - layoutData[6][48][2] / 2 * (confettiState[index][3] / 100.0F)
                                + this.dialogHost.randomFloat(GameConfig.scale + layoutData[6][48][2] / 2 * (confettiState[index][3] / 100.0F))
                                + this.dialogHost.randomFloat(layoutData[6][48][2] / 2 * (confettiState[index][3] / 100.0F));
                    }
                }
                this.engine.recorder.reset();
                if (this.tweetState == 1 || this.tweetState == 10) {
                    this.tweetState = 2;
                }
            }
            this.canvasRenderer.fadeStep = 20;
            this.engine.prepareStage();
            // An unlock notice state of 2 is retired to -1 once a stage starts.
            if (this.hellUnlocked == 2) {
                this.hellUnlocked = -1;
            }
            if (this.sHellUnlocked == 2) {
                this.sHellUnlocked = -1;
            }
            this.cursorIndex = 0;
            this.boostCount = 0;
            this.spawnCount = 0;
            this.showResult = false;
            this.tapCounter++;
            saveGame();
        } else {
            showRankCardDialog();
        }
    }

    void onContinue() {
        releaseSprites();
        this.dialogHost.setMenuVisible(true);
        resultState = 0;
        this.frame = 0;
        frameCounter = 0;
        comboCount = (int) (selectedStage * GameConfig.scale);
        returnTimer = 0;
        this.soundPlayer.play(1105);
        this.soundPlayer.hold(1105);
        this.fadeLevel = 100;
        // Queue entries get bar ids counting up from 1000.
        for (int i = 0; i < queueLength; i++) {
            setBarProgress(this.queue[i], i + 1000);
        }
        this.adManager.countShow();
        // cooldownTimer is set to 5 only when the ad manager reports a show is due.
        if (this.adManager.isDue()) {
            this.cooldownTimer = 5;
        }
        this.pendingCode = this.dialogHost.randomInt(3);
        this.bonusSlot = this.dialogHost.randomInt(GameUtil.size(colorTable));
        if (!this.disabled) {
            this.showResult = true;
            // resultFlag is only ever set to 1 here, when the stage already has a best. It is not
            // cleared.
            if (selectedStage == 0 && this.normalBest > 0 || selectedStage == 1 && this.hellBest > 0 || selectedStage == 2 && this.sHellBest > 0) {
                this.resultFlag = 1;
            }
        }
        // Owning item 2 blocks the ad, the same as suppression does.
        if (!this.adManager.isSuppressed() && !this.purchase.owned[2]) {
            this.adManager.showAd();
        }
        this.config.refresh();
    }

    public void tick() {
        proceedStage();
        this.tapCounter++;
        this.retryCount--;
        // A retry count reaching 0 is stored as -1.
        if (this.retryCount == 0) {
            this.retryCount = -1;
        }
        saveGame();
    }

    void startGame() {
        if (this.dialogHost.isReady()) {
            loadSecondarySprites();
            this.frame = 0;
            frameCounter = 0;
            this.itemScrollX = 0;
            this.scrollY = 0;
            this.hitCount = 0;
            this.currentItemIndex = 0;
            this.fallSpeed = 1.0F;
            // A pending action with no entries left is dropped. -1 means none pending and fetches
            // the next entry.
            if (this.pendingAction != -1 && this.dialogHost.entryCount() == 0) {
                this.pendingAction = -1;
            }
            if (this.pendingAction == -1) {
                this.pendingAction = this.dialogHost.nextEntry();
            }
            this.showResult = false;
            this.menuState = 2;
            this.engine.playing = true;
            this.accelX = GameConfig.centerX;
            this.accelY = GameConfig.centerY - 120.0f;
            this.hasDragged = false;
            this.purchase.refresh();
            DebugLog.print(Float.valueOf(GameConfig.windowWidth), Float.valueOf(GameConfig.windowHeight));
            // Landscape windows switch ads to the wide form.
            if (GameConfig.windowWidth > GameConfig.windowHeight) {
                this.adManager.setWide(true);
            }
            this.dialogHost.commit();
        }
    }

    public void selectItem(String key, int row) {
        // Unlocks are refreshed before buildChoices, so newly owned items move the list.
        updateUnlocks();
        if (this.unlockedMode >= 1 && this.hellUnlocked == 0) {
            this.hellUnlocked = 1;
        }
        if (this.unlockedMode >= 2 && this.sHellUnlocked == 0) {
            this.sHellUnlocked = 1;
        }
        buildChoices();
        if (this.rowCount < 3 || this.rowCount >= 7) {
            for (int i = 0; i < this.purchase.itemCount; i++) {
                this.currentItemIndex = i;
                if (this.choices[this.currentItemIndex] == this.rowCount) {
                    // For example, a match at index 3 with itemSpacing 220 scrolls to -660.
                    this.itemScrollX = -this.currentItemIndex * this.itemSpacing;
                    break;
                }
            }
        } else {
            for (int i = 0; i < this.purchase.itemCount; i++) {
                this.currentItemIndex = i;
                // For rowCount 3 to 6, this looks for rowCount + 1, the next member of the shared
                // 3 to 7 slot. If nothing matches, currentItemIndex is left at itemCount - 1 and
                // itemScrollX keeps its old value.
                if (this.choices[this.currentItemIndex] == this.rowCount + 1) {
                    this.itemScrollX = -this.currentItemIndex * this.itemSpacing;
                    break;
                }
            }
        }
        this.soundPlayer.play(1107);
    }

    public void refreshProgress() {
        if (this.engine.playing) {
            resetScroll();
        } else {
            updateUnlocks();
        }
        // Keeps the selected stage within the unlocked modes, and recomputes comboCount from it.
        if (selectedStage > this.unlockedMode) {
            selectedStage = this.unlockedMode;
        }
        comboCount = (int) (selectedStage * GameConfig.scale);
    }

    public void resetScroll() {
        this.itemScrollX = 0;
        this.scrollY = 0;
        this.hitCount = 0;
        this.currentItemIndex = 0;
        updateUnlocks();
    }

    public void exitToMenu() {
        // menuState is set before the UI task is queued, so the task sees 5.
        this.menuState = 5;
        this.config.activity.runOnUiThread(new UiTask(this));
    }
}
