package jp.brironor;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.CardManager;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.DebugFlags;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;
import jp.akunososhiki_globalClass.DebugLog;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.DataRecord;
import jp.akunososhiki_globalClass.DataWriter;

import play_billing.purchase.Purchase;

/**
 * Holds the saved stats and draws the stage selector, share message and menus. The "timer" record
 * keeps the stats in a fixed field order.
 */
public class GameScreen {

    public int highScore;
    public int itemA;
    public int columnCount2;
    public int cellSize;
    public int boardOffset;
    public int flagBonusA;
    public int playerY;
    public int bestBlockTime;
    public int bestTimeC;
    public int baseScore;
    public int bonusScore;
    public int mapCount;

    public static int comboCount = 0;
    public int bonusCount;
    public int coins;

    public int bestScore1;
    public int bestScore2;
    public int bestScore3;
    public int progressValue;
    public int coinCount;
    public static int selectedStage;

    public int defaultMode;
    public int phase;
    public int hellFlag;
    public int ammoCount;
    public int cooldownA;
    public int healthValue;
    public int bulletCount;

    public static boolean debugMode;
    public static boolean adsDisabled = false;
    public int armorValue;
    public int sHellUnlocked;
    public int tweetState;
    public int continueCount;
    public boolean isResultShown;
    public int loopTicks;

    public static int[][][] layoutData;
    public static int[][][] layoutDataAlt;
    public boolean isFinished = false;
    public boolean disabled = false;
    public boolean inputEnabled = true;
    public Sprite[] buttonSprites = new Sprite[11];
    Sprite[] iconSprites = new Sprite[1];
    int columnCount = 3;
    int frame;
    int bounceTimer;

    public MenuItem[] items;
    int lastHoverIndex = 0;
    public int[][] gridCells2;
    public int[][] gridCellsAlt;
    boolean isClosing;
    boolean isLoaded;
    public int alertShown;
    int pendingAction2;

    boolean gameEndedFlag;
    public float coinSpeed;
    public boolean isBusy;

    public static int launchCount = 0;

    int barScale;
    public int comboTimer;
    public float progressSpeed;
    public int energyValue;

    public int maxLevel;
    public int hellClears;
    public int hellUnlocked;

    GameConfig config;
    GameUtil engine;
    Graphics canvasRenderer;
    SoundPlayer soundPlayer;
    CardManager inputHandler;
    DataStore dialogHost;
    public Purchase purchase;
    AdManager adManager;

    public float drawTextCentered(int fontType, int url, int fontScale, int width, float x, float y,
            String number) {
        // Entry [2] of the layout row is halved with integer division before being passed, so 25
        // gives 12. fontType 1 reads layoutDataAlt and any other value reads layoutData.
        return fontType == 1
                ? drawNumber(fontType, url, fontScale, width, x, y, number, layoutDataAlt[url][fontScale][2] / 2)
                : drawNumber(fontType, url, fontScale, width, x, y, number, layoutData[url][fontScale][2] / 2);
    }

    float drawTextShadowed(int width, float x, float y, String text, int red, int green, int blue, int alpha,
            float scale) {
        // The first pass draws in white with blend mode 1 using layout row 0. Blend mode goes back
        // to 0 before the coloured pass, which uses row 12, one pixel right and down. Only the
        // second pass's result is returned.
        canvasRenderer.setColor(255.0F, 255.0F, 255.0F, alpha);
        canvasRenderer.setBlendMode(1);
        drawNumber(0, 6, 0, width, x, y, text, scale);
        canvasRenderer.setBlendMode(0);

        canvasRenderer.setColor(red, green, blue, alpha);
        return drawNumber(0, 6, 12, width, x + 1.0f, y + 1.0f, text, scale);
    }

    public float drawTextWithDefaultScale(int width, float x, float y, int red, int green, int blue, int alpha,
            String text) {
        return drawTextShadowed(width, x, y, text, red, green, blue, alpha, layoutData[6][0][2] / 2);
    }

    /**
     * alignDirection must not be null when text is set. With x 100 and width 40, "2" draws at 80,
     * "1" at 60 and "0" at 100. For "0" the returned x is 140, and null text returns x unchanged.
     */
    float drawAlignedLabel(String text, float x, float y, String alignMode, String alignDirection, int fontSize, float scale) {
        canvasRenderer.fontSize = fontSize;
        if (text != null) {
            float textWidth = canvasRenderer.textWidth(text, alignMode)
                    * scale;
            int spriteId = canvasRenderer.textImageIndex(text,
                    alignMode);
            float startX = x;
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
                x = 0 + textWidth / 2;
            } else if (alignDirection.equals("1")) {
                x -= textWidth;
            }
        }
        return x;
    }

    /**
     * The second colour is drawn one pixel right, down and diagonally, then the first colour goes
     * on top. The colour is left as opaque white afterwards.
     */
    public void drawBorderedBox(String color, float x, float y, float r, float g,
            float b, float a, float r2, float g2, float b2, float a2) {
        canvasRenderer.setColor(r2, g2, b2, a2);
        canvasRenderer.drawString(color, 1.0f + x,
                0.0f + y);
        canvasRenderer.drawString(color, 0.0f + x,
                1.0f + y);
        canvasRenderer.drawString(color, 1.0f + x,
                1.0f + y);

        canvasRenderer.setColor(r, g, b, a);
        canvasRenderer.drawString(color, x, y);
        canvasRenderer.setColor(255.0f, 255.0f, 255.0f, 255.0f);
    }

    public void drawShareMessage() {

        if (!isResultShown) {
            return;
        }

        // Scroll offset of the stage strip. With pageWidth 480, selectedStage 1 and progressSpeed
        // 30 it is 450. When launchCount is 0, comboCount is used instead.
        float k2 =
                launchCount == 0 ? comboCount
                        : selectedStage * GameConfig.pageWidth - progressSpeed;

        // every stage button is parked off screen first, then the visible ones are placed
        for (int k1 = 0; k1 < config.settings.stageCount; k1++) {
            inputHandler.setButtonPosition(k1, GameConfig.centerX * 2.0F, GameConfig.centerY * 2.0F, 0.0F);

            // Stages 0 to 2 appear only once their best score is nonzero; higher stages skip that
            // check. With launchCount 3 only the selected stage shows, and none show while input
            // is disabled.
            if ((k1 != 0 || bestScore1 != 0) && (k1 != 1 || bestScore2 != 0) && (k1 != 2 || bestScore3 != 0)
                    && (launchCount != 3 || selectedStage == k1) && inputEnabled) {
                int offsetX = -110;//x
                int offsetY = 59;//y

                if (config.altLayout) {
                    offsetX = -122;
                    offsetY = 266;
                }

                // Stages sit one pageWidth apart and shift left by k2. With pageWidth 480 and k2
                // 480, stage 1 lands where stage 0 sits at k2 0.
                inputHandler.setButtonPosition(k1, offsetX + GameConfig.centerX - k2 + k1 * GameConfig.pageWidth,
                        offsetY + GameConfig.marginY, 0.0F);
            }
        }

        // The share message appears only for stage 1 or 2, with button state 1 not negative and
        // hellFlag exactly 51. Otherwise it is cleared.
        if (!((selectedStage == 1 || selectedStage == 2) && inputHandler.buttonStates[1] >= 0 && hellFlag == 51)) {
            inputHandler.setMessage((String) null);
            return;
        }

        // The English text is the same with or without the campaign.
        if (config.giftCampaign) {
            if (GameConfig.isKorean) {
                inputHandler.setMessage(GameUtil.text("《Twitter》에서 트윗하면、지금은 《Sジゴク》선물！"));
            } else if (GameConfig.isJapanese) {
                inputHandler.setMessage(GameUtil.text("《Twitter》からつぶやくと、今なら《Sジゴク》プレゼント！"));
            } else {
                inputHandler.setMessage(GameUtil.text("Let's get <S.HELL> by Twitter!!"));
            }
        } else {
            if (GameConfig.isKorean) {
                inputHandler.setMessage(GameUtil.text("《Twitter》에서 트윗하면、지금은 《Sジゴク》GET！"));
            } else if (GameConfig.isJapanese) {
                inputHandler.setMessage(GameUtil.text("《Twitter》でつぶやいて《Sジゴク》GET！"));
            } else {
                inputHandler.setMessage(GameUtil.text("Let's get <S.HELL> by Twitter!!"));
            }
        }

    }

    public void unlockHellMode() {
        coinCount = 1;
        hellUnlocked = 1;
        defaultMode = -1;
        ammoCount = -2;
        cooldownA = -1;

        // When saving is on, product 0 is marked owned. "tmp" plus its id stores the product
        // value, and that key with "tmp" appended stores 2.
        if (!config.settings.skipPurchaseSave) {
            purchase.owned[0] = true;
            dialogHost.putValue(("tmp" + purchase.productIds[0]), purchase.productValues[0]);
            dialogHost.putValue(("tmp" + purchase.productIds[0] + "tmp"), 2);
        }

        // If the stored record has a higher best score, saveGame reloads it instead of writing,
        // and these unlock fields take the stored values.
        saveGame();
        soundPlayer.play(1107);
        String title = !GameConfig.isJapanese ? GameUtil.text("[HELL MODE]")
                : GameUtil.text("【ジゴクモード】");
        String message = !GameConfig.isJapanese ? GameUtil.text("available now!!")
                : GameUtil.text("出現しました！");
        dialogHost.showDialog(title, message);
    }

    public void unlockSHellMode() {
        DebugLog.log("getSHell");

        coinCount = 2;
        sHellUnlocked = 1;
        hellFlag = -1;
        healthValue = -2;
        bulletCount = -1;

        if (!config.settings.skipPurchaseSave) {
            purchase.owned[1] = true;
            dialogHost.putValue(("tmp" + purchase.productIds[1]), purchase.productValues[1]);
            dialogHost.putValue(("tmp" + purchase.productIds[1] + "tmp"), 2);
        }

        // Same as in unlockHellMode: a stored record with a higher best score is reloaded instead
        // of written, replacing these fields.
        saveGame();
        soundPlayer.play(1107);
        String title = !GameConfig.isJapanese ? GameUtil.text("[S.HELL MODE]")
                : GameUtil.text("【S.ジゴクモード】");
        String message = !GameConfig.isJapanese ? GameUtil.text("available now!!")
                : GameUtil.text("出現しました！");
        dialogHost.showDialog(title, message);
    }

    void setBarProgress(int d, int barId) {
        // barScale is a percentage, so d 200 with barScale 50 sets level 100.0.
        float pct = barScale / 100.0F;
        soundPlayer.setLevel(d * pct, barId);
    }

    void buildMenu() {
        soundPlayer.play(engine.menuSound);
        // Items are shown in the order added below.
        dialogHost.showDialog((String) null, (String) null);
        String label = GameUtil.text(GameConfig.isJapanese ? config.settings.aboutTextJa
                : config.settings.aboutTextEn);
        dialogHost.addMenuItem(new AboutMenuItem(this, label));
        dialogHost.addMenuItem(new AboutSpacerItem(this, " "));
        dialogHost.addMenuItem(new PrivacyPolicyMenuItem(this, GameUtil.text(!GameConfig.isJapanese ? "[ Privacy Policy ]"
                : "【プライバシーポリシー】")));
        dialogHost.addMenuItem(new PrivacySpacerItem(this, " "));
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

        dialogHost.addMenuItem(new VersionMenuItem(this, label));
    }

    /**
     * Also sets the static selectedStage, which every instance shares.
     */
    void resetStats(int n) {
        bestScore1 = n;
        bestScore2 = n;
        bestScore3 = n;

        progressValue = n;
        coinCount = n;

        selectedStage = n;
        phase = n;
        comboTimer = n;
        itemA = n;
        highScore = n;
        hellClears = n;
        maxLevel = n;
        hellUnlocked = n;
        sHellUnlocked = n;

        ammoCount = n;
        cooldownA = n;
        healthValue = n;
        bulletCount = n;
        defaultMode = n;
        armorValue = n;
        bonusCount = n;
        columnCount2 = n;
        cellSize = n;
        boardOffset = n;
        coins = n;
        flagBonusA = n;

        baseScore = n;
        bonusScore = n;
        mapCount = n;
    }

    public void saveGame() {
        long long1 = System.currentTimeMillis();
        // Spins for at most 2000 ms waiting for another save to finish. If isBusy is still set
        // after that, the call returns and nothing is saved.
        while (isBusy) {
            if (System.currentTimeMillis() - long1 > 2000) {
                return;
            }
        }

        // From here on every exit must clear isBusy. The merge return and the end of the method
        // both do.
        isBusy = true;
        DebugLog.log(bestScore1, bestScore2, bestScore3);
        DataRecord record = dialogHost.openReader("timer");
        int int1;
        int int2;
        int int3;
        boolean b;
        DataWriter writer;
        if (record != null) {
            Number value = dialogHost.readNumber(record);
            int1 = value == null ? 0 : value.intValue();
            value = dialogHost.readNumber(record);
            int2 = value == null ? 0 : value.intValue();
            value = dialogHost.readNumber(record);
            int3 = value == null ? 0 : value.intValue();
            b = record.isCorrupt;
            dialogHost.closeReader(record);
            DebugLog.log(int1, int2, int3);
            // the stored record has higher scores: reload it and keep the higher of both values
            if ((bestScore1 < int1 || bestScore2 < int2 || bestScore3 < int3) && !b) {
                onPhaseChange(1);
                int savedCoinCount = coinCount;
                int savedScore1 = bestScore1;
                int savedScore2 = bestScore2;
                int savedScore3 = bestScore3;
                DataRecord reloaded = dialogHost.openReader("timer");
                loadStats(reloaded);
                dialogHost.closeReader(reloaded);
                if (savedCoinCount > coinCount) {
                    coinCount = savedCoinCount;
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
            // A corrupt record is reported, then overwritten by the write below.
            if (b) {
                onPhaseChange(3);
            }
        } else if (dialogHost.getInt("data", "save") != -1) {
            onPhaseChange(5);
        }
        // Write order is the storage format. loadStats reads these same 35 values in the same
        // order, so a field that is added, removed or moved must change both methods together.
        writer = dialogHost.openWriter("timer");
        dialogHost.writeInt(bestScore1, writer);
        dialogHost.writeInt(bestScore2, writer);
        dialogHost.writeInt(bestScore3, writer);
        dialogHost.writeInt(progressValue, writer);
        dialogHost.writeInt(coinCount, writer);
        dialogHost.writeInt(selectedStage, writer);
        dialogHost.writeInt(phase, writer);
        dialogHost.writeInt(comboTimer, writer);
        dialogHost.writeInt(itemA, writer);
        dialogHost.writeInt(highScore, writer);
        dialogHost.writeInt(hellClears, writer);
        dialogHost.writeInt(maxLevel, writer);
        dialogHost.writeInt(hellUnlocked, writer);
        dialogHost.writeInt(sHellUnlocked, writer);
        dialogHost.writeInt(ammoCount, writer);
        dialogHost.writeInt(cooldownA, writer);
        dialogHost.writeInt(healthValue, writer);
        dialogHost.writeInt(bulletCount, writer);
        dialogHost.writeInt(defaultMode, writer);
        dialogHost.writeInt(armorValue, writer);
        dialogHost.writeInt(bonusCount, writer);
        dialogHost.writeInt(columnCount2, writer);
        dialogHost.writeInt(cellSize, writer);
        dialogHost.writeInt(boardOffset, writer);
        dialogHost.writeInt(coins, writer);
        dialogHost.writeInt(flagBonusA, writer);
        dialogHost.writeInt(playerY, writer);
        dialogHost.writeInt(bestBlockTime, writer);
        dialogHost.writeInt(bestTimeC, writer);
        dialogHost.writeInt(baseScore, writer);
        dialogHost.writeInt(bonusScore, writer);
        dialogHost.writeInt(mapCount, writer);
        dialogHost.writeInt(hellFlag, writer);
        dialogHost.writeInt(continueCount, writer);
        dialogHost.writeInt(loopTicks, writer);
        dialogHost.closeWriter(writer);
        dialogHost.putInt("data", "save", 1);
        // The three scores are mirrored under "data" as s1tmp to s3tmp and only ever raised here.
        // A mirror above the current score sets b and reports state 6.
        int1 = dialogHost.getInt("data", "s1tmp");
        b = false;
        if (int1 < bestScore1) {
            dialogHost.putInt("data", "s1tmp", bestScore1);
        } else if (int1 > bestScore1) {
            b = true;
        }

        int1 = dialogHost.getInt("data", "s2tmp");
        if (int1 < bestScore2) {
            dialogHost.putInt("data", "s2tmp", bestScore2);
        } else if (int1 > bestScore2) {
            b = true;
        }

        int1 = dialogHost.getInt("data", "s3tmp");
        if (int1 < bestScore3) {
            dialogHost.putInt("data", "s3tmp", bestScore3);
        } else if (int1 > bestScore3) {
            b = true;
        }

        if (b) {
            onPhaseChange(6);
        }

        // Cleared before the tweet and alert values are stored, so those two writes are outside
        // the busy guard.
        isBusy = false;
        dialogHost.putInt("tweet", "heartPresentStat", tweetState);
        dialogHost.putInt("data", "versionUpAlert", alertShown);
    }

    void saveSlot(DataWriter writer, DataRecord record) {
        // When isClosing is set, both handles are closed with no transfer and isClosing stays set.
        // Callers pass only one of writer and record.
        if (isClosing) {
            dialogHost.closeWriter(writer);
            dialogHost.closeReader(record);
        } else {

            pendingAction2 = engine.transferHeroData(pendingAction2, writer, record);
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
     * Reads the values in saveGame's write order. Any value the reader returns as null becomes 0,
     * so a record that ends early leaves the remaining fields at 0.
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
        coinCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        selectedStage = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        phase = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        comboTimer = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        itemA = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        highScore = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        hellClears = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        maxLevel = value == null ? 0 : value.intValue();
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
        bonusCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        columnCount2 = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        cellSize = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        boardOffset = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        coins = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        flagBonusA = value == null ? 0 : value.intValue();

        value = dialogHost.readNumber(loader);
        playerY = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        bestBlockTime = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        bestTimeC = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        baseScore = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        bonusScore = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        mapCount = value == null ? 0 : value.intValue();

        value = dialogHost.readNumber(loader);
        hellFlag = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        continueCount = value == null ? 0 : value.intValue();
        value = dialogHost.readNumber(loader);
        loopTicks = value == null ? 0 : value.intValue();
    }

    void loadGame() {
        DataRecord record = dialogHost.openReader("timer");
        if (record != null) {
            loadStats(record);
            // The values are already read, so a corrupt record is discarded by zeroing through
            // resetStats. playerY, bestBlockTime, bestTimeC, hellFlag, continueCount and loopTicks
            // keep what was read.
            if (record.isCorrupt) {
                onPhaseChange(0);
                resetStats(0);
            }

            dialogHost.closeReader(record);
        } else if (dialogHost.getInt("data", "save") != -1) {
            onPhaseChange(4);
        }

        // phase is capped at 1 on every load, whatever was stored.
        if (phase > 1) {
            phase = 1;
        }

        // These two values live outside the "timer" record and default to 0 when absent.
        tweetState = dialogHost.getIntOrDefault("tweet", "heartPresentStat", 0);
        alertShown = dialogHost.getIntOrDefault("data", "versionUpAlert", 0);
    }

    /**
     * Does nothing here. Loading and saving pass state codes 0, 1, 3, 4, 5 and 6.
     */
    public void onPhaseChange(int state) {
    }

    public void advanceStage(int key) {
        inputHandler.setEnabled(false);
        if (key == 1) {
            soundPlayer.play(1100);
        }

        isLoaded = false;
        bounceTimer = 7;
        // The slide covers one pageWidth over bounceTimer frames. With pageWidth 490 that is 70
        // per frame for 7 frames. With gameEndedFlag it is one third the speed over 21 frames, the
        // same distance, and the flag is used up.
        coinSpeed = (GameConfig.pageWidth / bounceTimer);
        ++selectedStage;
        frame = 0;
        if (gameEndedFlag) {
            coinSpeed /= 3.0F;
            bounceTimer *= 3;
            gameEndedFlag = false;
        }

        lastHoverIndex = -1;
    }

    public void retreatStage(int key) {
        inputHandler.setEnabled(false);
        if (key == 1) {
            soundPlayer.play(1100);
        }

        isLoaded = false;
        bounceTimer = 7;
        // Negative speed mirrors advanceStage. lastHoverIndex is set to 1 here and to -1 there.
        coinSpeed = (-1.0f * GameConfig.pageWidth) / bounceTimer;
        --selectedStage;
        frame = 0;
        if (gameEndedFlag) {
            coinSpeed /= 3.0F;
            bounceTimer *= 3;
            gameEndedFlag = false;
        }

        lastHoverIndex = 1;
    }

    void loadSprites() {
        engine.setImageFiles(buttonSprites,
                GameUtil.countOf(buttonSprites), "g");
        engine.setImageFiles(iconSprites,
                GameUtil.countOf(iconSprites), "s");

        engine.setImageFiles(engine.titleImages, GameUtil.countOf(engine.titleImages),
                GameConfig.isJapanese ? "title_j" : "title_e");
    }

    /**
     * Title and icon images swap. Each side releases the other set and loads its own only when
     * slot 0 is empty.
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

    void loadSecondarySprites() {
        engine.releaseImages(engine.titleImages);
        if (iconSprites[0] == null) {
            engine.loadImages(iconSprites);
        }
    }

    public void playSoundtrack() {
        engine.scoreService.open(energyValue);
    }

    void showResults(int playCount) {
        // true only when all three scores were submitted
        boolean checkHighScore1 = engine.scoreService.submitScore((long) bestScore1, 0);
        checkHighScore1 = engine.scoreService.submitScore((long) bestScore2, 1) && checkHighScore1;
        checkHighScore1 = engine.scoreService.submitScore((long) bestScore3, 2) && checkHighScore1;
        isResultShown = true;
        int finalScore = 0;
        // Stages other than 0, 1 and 2 report a score of 0.
        finalScore = selectedStage == 0 ? bestScore1 : finalScore;
        finalScore = selectedStage == 1 ? bestScore2 : finalScore;
        finalScore = selectedStage == 2 ? bestScore3 : finalScore;
        inputHandler.setScore(finalScore, selectedStage);

        // Stats are sent only when all three submissions returned true and randomInt(4) returns 0.
        // The key and value arguments come in pairs, ending with null.
        if (checkHighScore1 && dialogHost.randomInt(4) == 0) {
            engine.sendStats(
                    GameUtil.text("score1"), GameUtil.concat(new Object[]
                            {bestScore1}),
                    GameUtil.text("score2"), GameUtil.concat(new Object[]
                            {bestScore2}),
                    GameUtil.text("score3"), GameUtil.concat(new Object[]
                            {bestScore3}),
                    GameUtil.text("pc1"), GameUtil.concat(new Object[]
                            {highScore}),
                    GameUtil.text("pc2"), GameUtil.concat(new Object[]
                            {hellClears}),
                    GameUtil.text("pc3"), GameUtil.concat(new Object[]
                            {maxLevel}),
                    GameUtil.text("pt1"), GameUtil.concat(new Object[]
                            {playerY}),
                    GameUtil.text("pt2"), GameUtil.concat(new Object[]
                            {bestBlockTime}),
                    GameUtil.text("pt3"), GameUtil.concat(new Object[]
                            {bestTimeC}),
                    null);
        }

        if (DebugFlags.enabled) {
            dialogHost.showDialog(
                    GameUtil.concat(new Object[]
                            {inputHandler.bestScores[0], ",",
                                    inputHandler.bestScores[1], ",",
                                    inputHandler.bestScores[2]
                            }),
                    GameUtil.concat(new Object[]
                            {bestScore1, ",", bestScore2, ",", bestScore3
                            }));
        }

        for (int i = 0; i < columnCount; ++i) {
            // Every slot up to columnCount gets the same position, with y at 1000.
            adManager.setPosition(i, GameConfig.screenWidth / 2.0f + GameConfig.marginX - 160.0f, 1000.0f);
        }
    }

}
