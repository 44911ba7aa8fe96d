/*
 * Runs the per-frame end-of-round reward sequence, the sliding score labels, and the character and
 * deck selection menu with its key handling. drawRewardStep is a state machine. haltK holds the
 * current step. haltJ and animateRowrandize2 count frames within a step and are reset to 0
 * whenever a step advances. The steps copy each seat's hitBoxes into rowScore, add those into the
 * shared static allScore one seat at a time, and then settle the level (gameMode 1) or award a
 * card (gameMode 2). drawScoreLabels reads the same haltK, haltJ, roundFlags and rowScore to time
 * the floating "+n" text, so both must be drawn in the same frame. The static man, mans and mansd
 * selections are changed by handleKey and read by the settlement code.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
    private static final int[] anchorsSmall = {120, 95, 145, 120};
    private static final int[] anchorsLarge = {160, 80, 240, 160};
    private static final int[] anchorsMedium = {120, 70, 170, 120};
    private static final int[] anchorsWide = {160, 48, 272, 160};
    private static final int[] bannerRowSpacings = {10, 9, 8, 6};

    /**
     * Eight names. Indices 0..7 are the character indices that handleKey steps man, mans and mansd
     * through. drawMenu passes the index through remapIndex before looking up the name.
     */
    private final String[]          characterNames      = {"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"};
    private final String[]          deckNames           = {"一副牌", "二副牌"};
    /**
     * Only the first four entries are ever awarded by the card draw in drawRewardStep, matching
     * the four counters in Card_useNum.
     */
    private final String[]          cardNames           = {"翻倍卡", "透视眼", "变身卡", "电子眼", "天使卡"};
    /**
     * Frame counter for reward steps 1, 2 and 3: 15, 7 and 10 frames respectively before the step
     * advances.
     */
    private int                     animateRowrandize2  = 0;
    /**
     * Highlighted menu row. Rows 0 up to playerCount()-2 are characters, and the last row (index
     * playerCount()-1) is the deck row.
     */
    private int                     choseNum2           = 0;
    private int                     choseNum3           = 0;
    private ImageTile               conversationSprite;
    private Sprite2                 currentRound;
    /**
     * Level counter for gameMode 1. Step 7 increments it only while it is below 6 and every seat
     * is above zero.
     */
    public static int               RowNum              = 1;
    public static String[]          allUsed_Names       = new String[7];
    /**
     * Per-type card counts, parallel to the first four cardNames. The mode 2 draw never raises an
     * entry past 3.
     */
    public static byte[]            Card_useNum         = new byte[4];
    /**
     * Running score per seat. Seat 0's value at or below zero ends a gameMode 1 game in
     * isGameOver.
     */
    public static int[]             allScore;
    /**
     * This round's score change per seat, set in step 3 as hitBoxes times 30. Example: hitBoxes of
     * -2 gives -60.
     */
    private int[]                   rowScore;
    /**
     * Per-seat flag telling drawScoreLabels to slide that label in (true) or back out (false).
     */
    private boolean[]               roundFlags;
    /**
     * Current slide offset in pixels of each score label, clamped per seat inside drawScoreLabels.
     */
    private int[]                   rowScore2;
    private int[]                   nowprice;
    private boolean[]               nowflag;
    /**
     * Character indices chosen on the three menu rows. handleKey's stepping loops keep them
     * distinct and start them no higher than 7.
     */
    public static int               man            = 0;
    public static int               mans           = 1;
    public static int               mansd          = 2;
    private GameMenu                gamESubCanvas;

    /**
     * haltK selects the reward step. haltJ rises by 2 per frame in steps 4 to 7, so 0,2,...,34,36
     * means 18 frames per seat. It also lifts and gates the floating "+n" text.
     */
    private int                     haltJ=0,haltK = 0;
    /**
     * Per-role frame counter and rise offset for drawBouncingFigure.
     */
    private int[]                   appearT = new int[3];
    private int[]                   haltShaking = new int[3];
    private int slideOffset=0;
    /**
     * Per-role layout tables indexed 0..2. The plain ones are used in landscape, the _L ones in
     * portrait.
     */
    private int[] dataBox = {110, 160, 210};
    private int[] dataBox_L = {70, 120, 170};
    private int[] dataButton = {110, 120, 130};
    private int[] dataButton_L = {150, 160, 170};
    private int[] dataHight = {70, 80, 70};
    private int[] dataHight_L = {100, 110, 100};

    /**
     * Called once per frame. Control runs 0 → 1 → 2, then by gameMode: mode 1 goes 3 → 4 → 5 → (6)
     * → 7 → 8 → 9, mode 0 jumps to 9, and any other mode enters 7 with haltJ preset. Step 9 is
     * never left by this method.
     */
    private void drawRewardStep(Graphics g) {
        int midX, midY;
        // Centre point for the marker drawn in every step from 2 on.
        if (GameMenu.isLandscape()) {
            midX = 160;
            midY = 145;
        } else {
            midX = 120;
            midY = 230;
        }
        switch (haltK) {
            case 0: {
                // All nowflag entries stay cleared for every frame of the slide.
                for (int i = 0; i < playerCount(); i++) {
                    nowflag[i] = false;
                }
                // Outside difficulty 2, slideOffset drops 3 per frame and is clamped at -50.
                // Starting from 0 that is 17 frames: the 17th gives -51, which snaps to -50.
                // Difficulty 2 skips the slide.
                if (GameMenu.difficulty != 2) {
                    slideOffset -= 3;
                    if (slideOffset <= -50) {
                        slideOffset = -50;
                        haltK = 1;
                    }
                } else {
                    haltK = 1;
                }

                break;
            }
            case 1: {
                // Repeated on each of the 15 frames, so nowprice mirrors hitBoxes for the whole
                // step.
                for (int i = 0; i < playerCount(); i++) {
                    nowflag[i] = true;
                    nowprice[i] = currentRound.hitBoxes[i];
                }
                // With difficulty 2 the prices for seats 2 and 3 are swapped after the copy loop,
                // so this must come after it.
                if (GameMenu.difficulty == 2) {
                    nowprice[2] = currentRound.hitBoxes[3];
                    nowprice[3] = currentRound.hitBoxes[2];
                }
                animateRowrandize2++;
                if (animateRowrandize2 >= 15) {
                    animateRowrandize2 = 0;
                    haltK = 2;
                }

                break;
            }
            case 2: {
                // animateRowrandize2/4 gives marker id 0 for counts 0-3 and 1 for counts 4-6,
                // which animates the marker once.
                drawMarker(g, midX, midY, animateRowrandize2 / 4);
                animateRowrandize2++;
                if (animateRowrandize2 >= 7) {
                    animateRowrandize2 = 0;

                    if (GameMenu.gameMode == 1) {
                        haltK = 3;
                    } else if (GameMenu.gameMode == 0) {
                        haltK = 9;
                    } else {
                        // Presetting haltJ to 35 makes step 7 skip its haltJ==0 score add and
                        // finish in its first frame (35+2 ≥ 35), going straight to the mode 2 card
                        // draw.
                        haltJ = 35;
                        haltK = 7;
                    }
                }
                break;
            }

            case 9: {
                // Holds the marker and redraws the corner icons every frame. In portrait the icons
                // go through GameCanvas.graphics rather than g.
                drawMarker(g, midX, midY, 1);
                if (GameMenu.isLandscape()) {
                    gamESubCanvas.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    gamESubCanvas.drawTitleIcon(g, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    gamESubCanvas.drawBlinkBottom(getScreenWidth() - 8, 5);
                    gamESubCanvas.drawBackIcon(g, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    gamESubCanvas.drawTitleIcon(com.dralatec.pub.GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    gamESubCanvas.drawBackIcon(com.dralatec.pub.GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                break;
            }

            case 3: {
                drawMarker(g, midX, midY, 1);
                // Covers only seats below playerCount(). Raising roundFlags here starts every
                // label sliding in while the scores are prepared.
                for (int i = 0; i < playerCount(); i++) {
                    roundFlags[i] = true;
                    rowScore[i] = currentRound.hitBoxes[i] * 30;
                }
                animateRowrandize2++;
                // After 10 frames haltJ is zeroed so step 4's first frame adds the score.
                if (animateRowrandize2 >= 10) {
                    animateRowrandize2 = 0;
                    haltJ = 0;
                    haltK = 4;
                }
                break;
            }

            case 4: {
                drawMarker(g, midX, midY, 1);
                // haltJ is 0 only on the step's first frame, so each seat's rowScore is added to
                // allScore exactly once.
                if (haltJ == 0) {
                    allScore[1] += rowScore[1];
                }
                // Slot 1 gets value 5 for a negative result and 4 otherwise, and this is repeated
                // on every frame of the step.
                if (currentRound.hitBoxes[1] < 0) {
                    setSlotValue(1, 5);
                } else {
                    setSlotValue(1, 4);
                }
                haltJ += 2;
                if (haltJ >= 35) {
                    haltJ = 0;
                    haltK = 5;
                }
                break;
            }
            case 5: {
                drawMarker(g, midX, midY, 1);
                if (haltJ == 0) {
                    allScore[2] += rowScore[2];
                }
                if (currentRound.hitBoxes[2] < 0) {
                    setSlotValue(2, 5);
                } else {
                    setSlotValue(2, 4);
                }
                haltJ += 2;
                if (haltJ >= 35) {
                    haltJ = 0;
                    // Only difficulty 2 has a fourth seat, which step 6 handles. Otherwise seat 0
                    // is settled next.
                    if (GameMenu.difficulty == 2) {
                        haltK = 6;
                    } else {
                        haltK = 7;
                    }

                }
                break;
            }

            case 6: {
                drawMarker(g, midX, midY, 1);
                if (haltJ == 0) {
                    allScore[3] += rowScore[3];
                }
                if (currentRound.hitBoxes[3] < 0) {
                    setSlotValue(3, 5);
                } else {
                    setSlotValue(3, 4);
                }
                haltJ += 2;
                if (haltJ >= 35) {
                    haltJ = 0;

                    haltK = 7;
                }
                break;
            }
            case 7: {
                drawMarker(g, midX, midY, 1);
                // Seat 0 is always settled last, after every other seat's label animation.
                if (haltJ == 0) {
                    allScore[0] += rowScore[0];
                }
                haltJ += 2;

                if (haltJ >= 35) {
                    haltJ = 0;

                    haltK = 8;

                    // Level settlement in mode 1. saveState is set before the checks and cleared
                    // again on a game-over or final win.
                    if (GameMenu.gameMode == 1) {
                        GameMenu.saveState = 1;
                        if (RowNum < 6) {
                            // A lost game writes a 0 byte into record slot 1, saves it, and
                            // switches to state 36.
                            if (isGameOver()) {
                                // --- 游戏失败，结算 ---
                                GameMenu.saveState = 0;
                                com.dralatec.pub.GameCanvas.writeByte((byte) 0, 1);
                                com.dralatec.pub.GameCanvas.saveRecord();
                                setState(36, true, false);
                                return;
                            } else {
                                // --- 游戏存活，处理通关或继续 ---
                                int minScore = allScore[0];
                                for (int i = 0; i < playerCount(); i++) {
                                    if (minScore >= allScore[i]) {
                                        minScore = allScore[i];
                                    }
                                }

                                // 有人分数 <= 0 -> 页面 16
                                if ((minScore <= 0)) {
                                    setState(16, true, false);
                                    return;
                                }

                                // --- 正常进入下一关 ---
                                RowNum++;
                                gamESubCanvas.saveProgress();
                                gamESubCanvas.showMessage("记录已储存！", 20);
                                return;
                            }
                        }

                        else {
                            // --- RowNum >= 6 时的结算 ---

                            if (isGameOver()) {
                                GameMenu.saveState = 0;
                                com.dralatec.pub.GameCanvas.writeByte((byte) 0, 1);
                                com.dralatec.pub.GameCanvas.saveRecord();
                                setState(36, true, false);
                                return;
                            }

                            // 任一选中角色的序号 >= 7
                            boolean playerWon = !(man < 7 &&
                                    mans < 7 &&
                                    mansd < 7);

                            if (playerWon) {
                                setState(37, true, false);
                                GameMenu.saveState = 0;
                                com.dralatec.pub.GameCanvas.writeByte((byte) 0, 1);
                                com.dralatec.pub.GameCanvas.saveRecord();
                                return;
                            } else {
                                setState(16, true, false);
                                return;
                            }
                        }
                    }
                    // --- 收集卡片逻辑 ---
                    else if (GameMenu.gameMode == 2) {
                        // Each pair of draw values maps to one card type: 1-2 → type 0, 3-4 → 1,
                        // 5-6 → 2, 7-8 → 3.
                        int which = com.dralatec.pub.GameCanvas.randomInt(1, 8);
                        boolean overCap = false;
                        String cardName = "";
                        switch (which) {
                            case 1:
                            case 2:
                                if (Card_useNum[0] < 3) {
                                    Card_useNum[0]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[0];
                                break;
                            case 3:
                            case 4:
                                if (Card_useNum[1] < 3) {
                                    Card_useNum[1]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[1];
                                break;
                            case 5:
                            case 6:
                                if (Card_useNum[2] < 3) {
                                    Card_useNum[2]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[2];
                                break;
                            case 7:
                            case 8:
                                if (Card_useNum[3] < 3) {
                                    Card_useNum[3]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[3];
                                break;
                        }
                        // A full counter (already 3) only shows the limit message. A new card
                        // shows its name and saves the records.
                        if (overCap) {
                            gamESubCanvas.showMessage("数量到达上限", 20);
                        } else {
                            gamESubCanvas.showMessage("获得[" + cardName + "]", 20);
                            GameMenu.saveRecords();
                        }
                    }
                }
                break;
            }

            case 8: {
                drawMarker(g, midX, midY, 1);
                // Mode 0 goes straight to 9. Other modes wait 15 frames so the last floating score
                // can finish.
                if (GameMenu.gameMode == 0) {
                    haltK = 9;

                } else {
                    haltJ++;
                    if (haltJ >= 15) {
                        haltJ = 0;
                        haltK = 9;

                    }
                }
                break;
            }

        }

    }

    /**
     * Called each frame to ease each seat's label toward shown or hidden. Seat 0 moves 2 px up to
     * 17, seat 3 moves 3 px up to 20, and seats 1 and 2 move H/8 toward H. Example: in portrait
     * H=125, so the step is 15 and 9 frames reach 135, which is clamped to 125.
     */
    private void drawScoreLabels(Graphics graphics) {
        int W, H;
        if (GameMenu.isLandscape()) {
            W = 320;
            H = 80;
        } else {
            W = 240;
            H = 125;
        }
        for (int i = 0; i < playerCount(); i++) {
            if (roundFlags[i]) {
                if (i == 0) {
                    if (rowScore2[i] < 17) {
                        rowScore2[i] += 2;
                    }
                } else if (i == 3) {
                    if (rowScore2[i] < 20) {
                        rowScore2[i] += 3;
                    }
                } else {
                    if (rowScore2[i] < H) {
                        rowScore2[i] += H / 8;
                    }
                }
            } else {
                if (i == 0) {
                    // The step is taken even from 0, so the value can dip negative. The clamp
                    // below restores 0 in the same frame.
                    if (rowScore2[i] >= 0) {
                        rowScore2[i] -= 2;
                    }
                } else if (i == 3) {
                    if (rowScore2[i] >= 0) {
                        rowScore2[i] -= 3;
                    }
                } else {
                    if (rowScore2[i] >= 0) {
                        rowScore2[i] -= H / 8;
                    }
                }
            }
            // Clamps after every move, so offsets always end each frame within 0..limit.
            if (i == 0) {
                if (rowScore2[i] < 0) {
                    rowScore2[i] = 0;
                }
                if (rowScore2[i] > 17) {
                    rowScore2[i] = 17;
                }
            } else if (i == 3) {
                if (rowScore2[i] < 0) {
                    rowScore2[i] = 0;
                }
                if (rowScore2[i] > 20) {
                    rowScore2[i] = 20;
                }
            } else {
                if (rowScore2[i] < 0) {
                    rowScore2[i] = 0;
                }
                if (rowScore2[i] > H) {
                    rowScore2[i] = H;
                }
            }
            // A fully hidden label (offset 0) draws nothing.
            if (rowScore2[i] > 0) {
                // The returned frame image is used only for its width. Drawing uses
                // smallBank.image, which selectFrame has just set.
                Image img = gamESubCanvas.smallBank.selectFrame(73);
                int imgW = img.getWidth();
                img.getHeight();
                graphics.setColor(16777215);
                switch (i) {
                    case 0: {
                        // Seat 0's label is anchored top-centre and rises from the bottom edge by
                        // its offset.
                        graphics.drawImage(gamESubCanvas.smallBank.image, (getScreenWidth() >> 1), getScreenHeight() - rowScore2[0], 17);
                        graphics.drawString("" + allScore[0], (getScreenWidth() >> 1) + (imgW / 2 - 17) / 2, getScreenHeight() - rowScore2[0] - 1, 17);
                        int pointnum = rowScore[0];
                        String sign = "";
                        if (pointnum >= 0 && pointnum > 0) {
                            sign = "+";
                        }
                        // The delta floats above the label only during that seat's own scoring
                        // step (7 for seat 0) and while haltJ ≤ 30, climbing haltJ pixels. At
                        // haltJ 30 it sits 45 px above the label.
                        if (pointnum != 0 && haltK == 7 && haltJ <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + pointnum, (getScreenWidth() >> 1), getScreenHeight() - rowScore2[0] - 15 - haltJ, 17, 16777215, 12011008);
                        }
                    }
                    break;
                    case 1: {
                        // Seat 1's label sits top-left and drops in from 17 px above the screen as
                        // its offset grows.
                        graphics.drawImage(gamESubCanvas.smallBank.image, (imgW >> 1), -17 + rowScore2[1], 17);
                        graphics.drawString("" + allScore[1], (imgW >> 1) + (imgW / 2 - 17) / 2, -17 + rowScore2[1] - 1, 17);
                        int pointnum = rowScore[1];
                        String sign = "";
                        if (pointnum >= 0 && pointnum > 0) {
                            sign = "+";
                        }
                        if (pointnum != 0 && haltK == 4 && haltJ <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + pointnum, imgW >> 1, -17 + rowScore2[1] - 15 - haltJ, 17, 16777215, 12011008);
                        }
                    }
                    break;
                    case 2: {
                        // The top-right label shows seat 3's score and delta under difficulty 2,
                        // timed by step 6. Otherwise it shows seat 2's, timed by step 5. W has the
                        // same value as getScreenWidth().
                        graphics.drawImage(gamESubCanvas.smallBank.image, W - (imgW >> 1), -17 + rowScore2[2], 17);
                        graphics.drawString("" + (GameMenu.difficulty == 2 ? allScore[3] : allScore[2]), getScreenWidth() - (imgW >> 1) + (imgW / 2 - 17) / 2, -17 + rowScore2[2] - 1, 17);
                        int pointnum = GameMenu.difficulty == 2 ? rowScore[3] : rowScore[2];
                        String sign = "";
                        if (pointnum >= 0 && pointnum > 0) {
                            sign = "+";
                        }
                        if (pointnum != 0 && (GameMenu.difficulty == 2 ? haltK == 6 : haltK == 5) && haltJ <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + pointnum, getScreenWidth() - (imgW >> 1) + (imgW / 2 - 17) / 2, -17 + rowScore2[2] + 1 - 15 - haltJ, 17, 16777215, 12011008);
                        }
                    }
                    break;
                    case 3: {
                        // The label for index 3 is top-centre but shows seat 2's score and delta,
                        // timed by step 5.
                        graphics.drawImage(gamESubCanvas.smallBank.image, (getScreenWidth() >> 1), rowScore2[3], 17);
                        graphics.drawString("" + allScore[2], (getScreenWidth() >> 1) + (imgW / 2 - 17) / 2, rowScore2[3] - 1, 17);
                        int pointnum = rowScore[2];
                        String sign = "";
                        if (pointnum >= 0 && pointnum > 0) {
                            sign = "+";
                        }
                        if (pointnum != 0 && haltK == 5 && haltJ <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + pointnum, (getScreenWidth() >> 1), rowScore2[3] - 15 - haltJ, 17, 16777215, 12011008);
                        }
                    }

                }

            }
        }
    }

    /**
     * Draws nothing when the round's speed is 0 or the id is negative. Larger ids clamp to 1.
     * Frame 130+id is drawn centred (anchor 3), then overlay frame 29+id for speed -1 or 15+id for
     * speed 1.
     */
    private void drawMarker(Graphics g, int x, int y, int id) {
        if (currentRound.speed == 0)
            return;
        if (id < 0) {
            return;
        }
        if (id > 1) {
            id = 1;
        }
        gamESubCanvas.smallBank.selectFrame(130 + id);
        g.drawImage(gamESubCanvas.smallBank.image, x, y, 3);
        if (currentRound.speed == -1) {
            gamESubCanvas.smallBank.selectFrame(29 + id);
            g.drawImage(gamESubCanvas.smallBank.image, x, y, 3);
        } else if (currentRound.speed == 1) {
            gamESubCanvas.smallBank.selectFrame(15 + id);
            g.drawImage(gamESubCanvas.smallBank.image, x, y, 3);

        }
    }


    /**
     * Only gameMode 1 can end here, either when seat 0's score is at or below zero, or from level
     * 6 on when findPoorestSeat() returns seat 0.
     */
    private boolean isGameOver() {
        boolean over = false;

        if (GameMenu.gameMode == 1) {
            // 分数为0或更少
            if (allScore[0] <= 0) {
                over = true;
            }

            if (RowNum >= 6 && findPoorestSeat() == 0) {
                over = true;
            }
        }

        return over;
    }


    /**
     * Indices 0, 1 and 6 give kind 0. Indices 2-5 and 7 give kind 1. Anything else falls through
     * to 0.
     */
    private static int getCardKind(int cardIndex) {
        int kind = 0;

        switch (cardIndex) {
            case 0:
            case 1:
            case 6:
                kind = 0;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                kind = 1;
                break;
        }

        return kind;
    }

    /**
     * Swaps 3 and 4 and keeps 0-2 and 5-7 unchanged. Any other input, including values above 7,
     * gives 0.
     */
    private static int remapIndex(int input) {
        int output = 0;

        switch (input) {
            case 0:
                output = 0;
                break;
            case 1:
                output = 1;
                break;
            case 2:
                output = 2;
                break;
            case 3:
                output = 4;
                break;
            case 4:
                output = 3;
                break;
            case 5:
                output = 5;
                break;
            case 6:
                output = 6;
                break;
            case 7:
                output = 7;
                break;
        }

        return output;
    }

    /**
     * Draws one row per character (playerCount()-1 rows, 22 px apart) and then the deck row 3 px
     * lower. Example: portrait with four players puts rows at 195, 217 and 239 and the deck row at
     * 264.
     */
    private void drawMenu(Graphics g) {
        int optionX;
        int startY;
        if (GameMenu.isLandscape()) {
            optionX = 160;
            startY = 110;
            gamESubCanvas.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
            gamESubCanvas.drawTitleIcon(g, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
            gamESubCanvas.drawBlinkBottom(getScreenWidth() - 8, 5);
            gamESubCanvas.drawBackIcon(g, getScreenWidth() - 8 - 16, 0, 20);
        } else {
            gamESubCanvas.drawTitleIcon(com.dralatec.pub.GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
            gamESubCanvas.drawBackIcon(com.dralatec.pub.GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
            optionX = 120;
            startY = 195;
        }
        int schoice = 0;// 选人
        // Case 2 (mansd) is reached only when playerCount() is 4.
        for (int i = 0; i < playerCount() - 1; i++) {
            switch (i) {
                case 0: {
                    schoice = man;
                    break;
                }
                case 1: {
                    schoice = mans;
                    break;
                }
                case 2: {
                    schoice = mansd;
                    break;
                }

            }
            int buttonColor = 2792953;
            // The highlighted row gets an 82-wide bar 4 px under its top and a lighter fill.
            if (choseNum2 == i) {
                buttonColor = 10738175;
                drawButtonBar(g, optionX, startY + 2 + 2, 82);
            }

            drawRoundButton(g, 13754, buttonColor, optionX, startY, 72, 20);// 玩家背景
            GameMenu.drawOutlinedText(g, characterNames[remapIndex(schoice)], optionX, startY + 1, 17,
                    (remapIndex(schoice) > 7 ? 8882055 : 16514842), 13754);// 文字
            startY += 22;
        }
        // 选牌
        int buttonColor;
        int y;
        // The deck row's index is 2 with three players and 3 otherwise, matching the choseNum2
        // values handleKey sets when it toggles difficulty.
        if (choseNum2 == (playerCount() == 3 ? 2 : 3)) {
            buttonColor = 10738175;
            drawButtonBar(g, optionX, startY + 2 + 2 + 3, 100);
            y = startY + 3;
        } else {
            buttonColor = 2792953;
            y = startY + 3;
        }
        drawRoundButton(g, 13754, buttonColor, optionX, y, 90, 20);// 选牌背景
        // difficulty is used as 1 or 2, selecting the first or second deck name.
        GameMenu.drawOutlinedText(g, deckNames[GameMenu.difficulty - 1], optionX, y + 1, 17, 16777215, 11399);// 文字
    }

    /**
     * Frame 63 is drawn twice, both anchored top-centre: once by g at the bar's left end and once
     * through the GameCanvas helper at its right end.
     */
    private void drawButtonBar(Graphics g, int x, int y, int w) {

        gamESubCanvas.smallBank.selectFrame(63);
        g.drawImage(gamESubCanvas.smallBank.image, x - w / 2, y, 17);
        com.dralatec.pub.GameCanvas.drawAnchored(gamESubCanvas.smallBank.image, x + w / 2, y, 17);

    }

    /**
     * Frame 1 is drawn plainly when on. When off it goes through the GameCanvas centred-sprite
     * helper.
     */
    private void drawToggle(Graphics g, int x, int y, boolean off) {
        gamESubCanvas.smallBank.selectFrame(1);
        if (!off) {
            g.drawImage(gamESubCanvas.smallBank.image, x, y, 17);
        } else
            com.dralatec.pub.GameCanvas.drawSpriteCentered(gamESubCanvas.smallBank.image, x, y, 17);

    }

    /**
     * Same pattern as drawToggle but with frame 2, and the off case uses the anchored helper.
     */
    private void drawSwitch(Graphics g, int x, int y, boolean off) {
        gamESubCanvas.smallBank.selectFrame(2);
        if (!off) {
            g.drawImage(gamESubCanvas.smallBank.image, x, y, 17);
        } else
            com.dralatec.pub.GameCanvas.drawAnchored(gamESubCanvas.smallBank.image, x, y, 17);
    }


    /**
     * Key codes 50, 52, 53, 54 and 56 are the keypad 2, 4, 5, 6 and 8 constants of the MIDP
     * Canvas, and 35 and 42 are # and *. Left and right change the value on the highlighted row;
     * up and down move the highlight.
     */
    private void handleKey(int key) {
        switch (key) {
            // Leaves to state 19 and sets screen 4 as the next screen.
            case -7: {
                setState(19, true, false);
                GameMenu.setNextScreen(4);
                com.dralatec.pub.GameCanvas.playOnce(GameMenu.soundSelect);
                break;
            }
            case -5:
            case -6:
            case 53: {
                // Starting is refused with a message while any selection is above 7. Otherwise
                // reset() runs before switching to state 17.
                if (man > 7 || mans > 7 || mansd > 7) {
                    com.dralatec.pub.GameCanvas.playOnce(GameMenu.soundCancel);
                    gamESubCanvas.showMessage("有人物尚未解锁！", 10);
                    break;
                }
                reset();
                com.dralatec.pub.GameCanvas.playOnce(GameMenu.soundSelect);
                setState(17, true, false);
                break;
            }
            case -3:
            case 52: {
                switch (choseNum2) {
                    case 0: {
                        // The old character's image cache is cleared before stepping. The search
                        // moves to the nearest lower index not taken by mans, also skipping mansd
                        // when difficulty is 2. If nothing qualifies, man stays as it was.
                        // Example: man=3, mans=2, mansd=1 at difficulty 2 gives man=0.
                        getImageBank(man).clearCache();
                        for (int i = man - 1; i >= 0; i--) {
                            if (i != mans) {
                                if (i==mansd && GameMenu.difficulty==2){
                                    continue;
                                }
                                man = i;
                                break;
                            }
                        }
                        loadRound(0);
                        break;
                    }
                    case 1: {
                        getImageBank(mans).clearCache();
                        for (int i = mans - 1; i >= 0; i--) {
                            if (i != man) {
                                if (i==mansd && GameMenu.difficulty==2){
                                    continue;
                                }
                                mans = i;
                                break;
                            }
                        }
                        // Each row reloads its own slot: row 0 uses 0, row 1 uses 2, row 2 uses 1.
                        loadRound(2);
                        break;
                    }
                    case 2: {
                        getImageBank(mansd).clearCache();
                        if (GameMenu.difficulty == 2) {
                            for (int i = mansd - 1; i >= 0; i--) {
                                if (i != man && i != mans) {
                                    mansd = i;
                                    break;
                                }
                            }
                            loadRound(1);
                        } else {
                            // At difficulty 1 row 2 is the deck row, so left toggles difficulty.
                            // The highlight then follows the deck row to its new index: switching
                            // to 2 sets choseNum2 to 3.
                            GameMenu.difficulty = GameMenu.difficulty == 1 ? 2 : 1;
                            choseNum2 = GameMenu.difficulty == 1 ? 2 : 3;
                        }
                        break;
                    }
                    case 3: {
                        GameMenu.difficulty = GameMenu.difficulty == 1 ? 2 : 1;
                        choseNum2 = GameMenu.difficulty == 1 ? 2 : 3;
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case -4:
            case 54: {// right
                switch (choseNum2) {
                    case 0: {
                        getImageBank(man).clearCache();
                        // The search stops below characterNames.length, so stepping right never
                        // pushes an index past 7.
                        for (int i = man + 1; i < characterNames.length; i++) {
                            if (i != mans) {
                                if (i==mansd && GameMenu.difficulty==2){
                                    continue;
                                }
                                man = i;
                                break;
                            }
                        }
                        loadRound(0);
                        break;
                    }
                    case 1: {
                        getImageBank(mans).clearCache();
                        for (int i = mans + 1; i < characterNames.length; i++) {
                            if (i != man) {
                                if (i==mansd && GameMenu.difficulty==2){
                                    continue;
                                }
                                mans = i;
                                break;
                            }
                        }
                        loadRound(2);
                        break;
                    }
                    case 2: {
                        if (GameMenu.difficulty == 2) {
                            getImageBank(mansd).clearCache();
                            for (int i = mansd + 1; i < characterNames.length; i++) {
                                if (i != mans&&i!=man) {

                                    mansd = i;
                                    break;
                                }
                            }
                            loadRound(1);
                        } else {
                            // Switching to difficulty 2 adds a third character row. mansd is moved
                            // to the first index at or above its current value not used by man or
                            // mans, then its slot is loaded.
                            GameMenu.difficulty = GameMenu.difficulty == 1 ? 2 : 1;
                            choseNum2 = GameMenu.difficulty == 1 ? 2 : 3;
                            for (int i = mansd; i < characterNames.length; i++) {
                                if (i != mans && i != man) {
                                    mansd = i;
                                    break;
                                }
                            }
                            loadRound(1);
                        }
                        break;
                    }
                    case 3: {

                        GameMenu.difficulty = GameMenu.difficulty == 1 ? 2 : 1;
                        choseNum2 = GameMenu.difficulty == 1 ? 2 : 3;
                    }
                    break;

                }

                break;
            }
            case -1:
            case 50: {
                com.dralatec.pub.GameCanvas.playOnce(GameMenu.soundMove);
                // Moves the highlight with wrap-around over playerCount() rows: the character rows
                // plus the deck row.
                choseNum2 = com.dralatec.pub.GameCanvas.previousIndex(choseNum2, playerCount(), true);
                break;
            }
            case -2:
            case 56: {
                com.dralatec.pub.GameCanvas.playOnce(GameMenu.soundMove);
                choseNum2 = com.dralatec.pub.GameCanvas.nextIndex(choseNum2, playerCount(), true);
                break;
            }
            case 35:
            // The # and * keys are consumed with no effect.
            case 42: {

                break;
            }

        }
    }

    /**
     * Outline is drawn in a fixed colour with 15-px corner arcs, then filled with color2 inset by
     * 1 px. Both shapes use a fixed 20-px height and are centred on x.
     */
    private static void drawRoundButton(Graphics g, int color1, int color2, int x, int y, int w, int h) {
        g.setColor(13754);
        g.drawRoundRect(x - w / 2, y, w, 20, 15, 15);
        g.setColor(color2);
        g.fillRoundRect(x - w / 2 + 1, y + 1, w - 1, 19, 15, 15);
    }

    /**
     * Landscape is 320x240 and portrait 240x320. The layout constants throughout depend on these
     * fixed sizes.
     */
    private int getScreenWidth() {
        if (GameMenu.isLandscape()) {
            return 320;
        }
        return 240;
    }

    private int getScreenHeight() {
        if (GameMenu.isLandscape()) {
            return 240;
        }
        return 320;
    }

    /**
     * role is clamped to 0..3. The figure rises 5 px per frame while its offset is at most
     * midY-size, then plays frames 122..129 (appearT/2) and restarts. Example: landscape role 0
     * has 110-70=40, so it rises 0,5,...,45 in 9 steps.
     */
    private void drawBouncingFigure(Graphics g, int role) {
        if (role > 3) {
            role = 3;
        }
        if (role < 0) {
            role = 0;
        }
        int midX, midY, size;
        if (GameMenu.isLandscape()) {
            midY = dataButton[role];
            size = dataHight[role];
            midX = dataBox[role];
        } else {
            midY = dataButton_L[role];
            size = dataHight_L[role];
            midX = dataBox_L[role];
        }
        int startY = midY;
        gamESubCanvas.smallBank.selectFrame(122 + appearT[role] / 2);
        g.drawImage(gamESubCanvas.smallBank.image, midX, startY - haltShaking[role], 3);
        if (haltShaking[role] <= startY - size) {
            haltShaking[role] += 5;
        } else {


            appearT[role]++;
            // appearT is reset as soon as it reaches 15, so it cycles 0..14 and the modulo never
            // wraps it. Resetting haltShaking drops the figure back to start the next bounce.
            appearT[role] %= 16;

            if (appearT[role] >= 15) {
                haltShaking[role] = 0;
                appearT[role] = 0;
            }

        }
    }

}
