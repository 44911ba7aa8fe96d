/*
 * Runs the card-table screen of a turn-based card game with three seats, or four when
 * GameMenu.difficulty is 2. Requests to change state only record lastAction. update() later makes
 * it the current pendingAction, remembers the previous state and runs that state's entry work:
 * clearing or showing seat panels, starting turns, settling a round, opening dialogs and messages,
 * and loading the high score table or text. The per-seat arrays, sized by playerCount(), and the
 * rules object gameData (ExtendedRules or ClassicRules) are shared by round setup, turn advancing
 * and painting. paintHands animates the seat panels each frame and draws their totals through
 * drawNumber and drawScore.
 */
package game;

import com.dralatec.pub.GameCanvas;
import com.dralatec.pub.TextTable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
    private static final int[] boundsWide = {160, 120, 200, 160};
    private static final int[] anchorsSmall = {120, 95, 145, 120};
    private static final int[] anchorsLarge = {160, 80, 240, 160};
    private static final int[] anchorsMedium = {120, 70, 170, 120};
    private static final int[] anchorsWide = {160, 48, 272, 160};
    private static final int[] seatBoundsNarrow = {120, 50, 190, 120};
    private static final int[] seatRect6 = {160, 130, 130, 126};
    private static final int[] rectPrompt = {250, 215, 215, 205};
    private static final int[] rowOffsets = {0, 10, 19, 27};
    private static final int[] bannerRowSpacings = {10, 9, 8, 6};

    private final String[] characterNames = {"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"};
    private final String[] deckNames = {"一副牌", "二副牌"};
    private final String[] cardNames = {"翻倍卡", "透视眼", "变身卡", "电子眼", "天使卡"};
    /**
     * The state in effect, assigned only in update() from lastAction. paintHands and advanceTurn
     * change their behaviour in states 5, 7, 9 and 16.
     */
    private int pendingAction;
    /**
     * The queued state, or -1 when nothing is queued. setState overwrites it, so only the last
     * request made before update() takes effect.
     */
    protected int lastAction = -1;
    /**
     * The state before the latest switch. update() reads it to skip entry work when returning from
     * state 25 or 38, to hide seats when leaving state 3, and to start a new round when 17 follows
     * 9.
     */
    private int prevState = -1;
    private int animFrame2 = 0;
    private int cursorB = 0;
    private int selectedIndex = 0;
    private int currentPlayer = 0;
    private int hitCount = 0;
    private int visibleCount = 0;
    private int cursor = 0;
    private int menuIndex = 0;
    private ImageTile menuScreen;
    private ImageTile secondaryImages;
    private ImageTile cardRenderer;
    private Sprite2 gameData;
    /**
     * Shown in the state 35 message. State 16 sets gameCount back to 1.
     */
    public static int roundCount = 1;
    public static int gameCount = 1;
    private int blinkValue = -1;
    /**
     * Seven-entry high score table paired by index with labels. State 21 either loads it or
     * refills the defaults, then sorts it.
     */
    public static int[] moneyAmounts = new int[7];
    public static String[] labels = new String[7];
    /**
     * Holds 21 bytes: seven entries of three characters each, the same layout encodeNames produces
     * and decodeNames reads. initialize fills every byte with 65.
     */
    private static byte[] codeBuf = new byte[21];
    public static byte[] cardUsageCounts = new byte[4];
    /**
     * delayLimit and pendingState are stored by scheduleRound. The delay restarts from zero when
     * state 13 is entered.
     */
    private int delayLimit = 10;
    private boolean finished = false;
    private int pendingState = -1;
    private int delayCounter = 0;
    private int delayBase = 0;
    /**
     * Set by every setState call. When it is false, update() still switches state but skips the
     * entry work.
     */
    private boolean redrawNeeded = true;
    private int pendingSlot = -1;
    /**
     * Fifteen cells: index 0 is kind 3, index 1 is kind 0, indexes 2 and 3 are kind 1, and the
     * rest are kind 2. Each gets random placement in initialize.
     */
    private Cell[] players;
    private boolean cardPlayed = false;
    private boolean doubleUsed = false;
    private boolean hintUsed = false;
    /**
     * The per-seat arrays below are reallocated by initialize and reset(). A reference kept from
     * before a reset no longer reflects the live data.
     */
    private int[] handTypes;
    /**
     * Static so other classes can read the seat scores. Each seat starts at 8000, or at 3000 when
     * GameMenu.gameMode is 1.
     */
    public static int[] scores;
    private int[] scoreDeltas;
    private boolean[] activeFlags;
    private int[] bets;
    /**
     * -1 marks a cleared seat. State 3 sets seats 1 and up to 0, and state 7 fills them from
     * gameData.tileRow.
     */
    private int[] seatTotals;
    /**
     * Slide distance of each seat panel in pixels. paintHands moves it 4 per frame and clamps it
     * to the seat's limit.
     */
    private int[] slideOffsets;
    private boolean[] active;
    private int[] animFrames;
    public static int modeNone = 0;
    public static int modeSingle = 1;
    public static int modeDouble = 2;
    private int frameIndexTop;
    private int frameIndexMid;
    private int frameIndexBottom;
    private int animStateFirst = 1;
    private int animStateSecond = 1;
    private int animStateThird = 1;
    /**
     * These copy the animState values at construction, while they are still 1. Later resets of
     * animStateFirst and the others do not change them.
     */
    private int initLevelA = animStateFirst;
    private int initLevelB = animStateSecond;
    private int initLevelC = animStateThird;
    private int pickA;
    private int pickB;
    private int pickC;
    private GameMenu game;
    private int animTick = 0;
    private boolean animating = false;
    private char[] keyBuffer = new char[3];
    private int hintCount = 0;
    private int hintShown = 0;
    private byte[][] cardImageMap;
    private short[][] cardPosX;
    private short[][] cardPosY;
    private byte[][] cardSkins;
    private short[][] cardFrames;
    private short[][] cardSizes;
    private byte[][] cardFlags;
    private short[][] cardGroups;
    private short[][] cardLayers;
    private int shakeX = 0;
    private int bannerIndex = 3;
    private int bannerX = 180;
    private int bannerY = 145;
    /**
     * Randomised once at construction through GameCanvas.randomInt. initialize does not change
     * them.
     */
    private int bannerVelX = GameCanvas.randomInt(-3, 3);
    private int bannerSpeed = GameCanvas.randomInt(1, 3);
    private boolean autoPlay = true;
    private boolean bannerRising;
    private int animFrame = 0;
    private boolean altLayout = false;
    private int nameTick = 0;
    private boolean skipTurn = false;
    private int bannerOffset = 0;
    private boolean done = false;
    /**
     * Six four-character labels joined together, so label i occupies characters 4i to 4i+3.
     */
    private String menuLabels = "继续游戏游戏设置牌型图解游戏帮助回主菜单退出游戏";
    private int scoreA = 0;
    private int scoreB = 0;
    private int scoreC = 0;
    private boolean finished2 = false;
    private int counter = 0;
    private int animTick2;
    private int flagA = 0;
    private int flagB = 0;
    private int betSide = 1;
    private int multiplierB = 1;
    private int spinFrame = 0;
    private int[] bounceFrames = new int[3];
    private int[] bounceOffsets = new int[3];
    private int[] boxX = {110, 160, 210};
    private int[] boxY = {70, 120, 170};
    private int[] iconX = {110, 120, 130};
    private int[] iconY = {150, 160, 170};
    private int[] heightsWide = {70, 80, 70};
    private int[] heightsNarrow = {100, 110, 100};


    /**
     * Picks the rules object from the difficulty, then initialize() queues state 1. Nothing else
     * happens until the first update(), which runs restartGame.
     */
    public GameScreen2(GameMenu game) {
        this.game = game;
        if (GameMenu.difficulty == 2) {
            gameData = new ExtendedRules();
        } else {
            gameData = new ClassicRules();
        }

        initialize();
    }

    /**
     * Resets counters and default tables, allocates the per-seat arrays for the current seat
     * count, builds the fifteen cells, and queues state 1.
     */
    private void initialize() {
        System.out.println("Init()");
        String status = new StringBuffer().append("num = ").append(playerCount()).toString();
        System.out.println(status);
        animFrame2 = 0;
        cursorB = 0;
        selectedIndex = 0;
        currentPlayer = 0;
        hitCount = 0;
        visibleCount = 0;
        cursor = 0;
        blinkValue = -1;
        delayLimit = 10;
        redrawNeeded = true;
        finished = false;
        pendingState = -1;
        delayCounter = 0;
        delayBase = 0;
        hintCount = 0;
        hintShown = 0;
        // All four cardUsageCounts entries start at 1.
        for (int i = 0; i < cardUsageCounts.length; i++) {
            cardUsageCounts[i] = 1;
        }

        for (int i = 0; i < 7; i++) {
            moneyAmounts[i] = 1000;
            labels[i] = "AAA";
        }

        for (int i = 0; i < 21; i++) {
            codeBuf[i] = 65;
        }

        for (int i = 0; i < keyBuffer.length; i++) {
            keyBuffer[i] = 'A';
        }

        // Each array is sized by playerCount() at this moment. If the difficulty changes later,
        // reset() rebuilds them at the new size.
        handTypes = new int[playerCount()];
        slideOffsets = new int[playerCount()];
        seatTotals = new int[playerCount()];
        active = new boolean[playerCount()];
        scores = new int[playerCount()];
        scoreDeltas = new int[playerCount()];
        activeFlags = new boolean[playerCount()];
        bets = new int[playerCount()];
        animFrames = new int[playerCount()];

        // Only handTypes and scores get values here. The other arrays keep Java's defaults of 0 or
        // false until reset() or restartGame runs; restartGame sets seatTotals to -1.
        for (int i = 0; i < playerCount(); i++) {
            handTypes[i] = 0;
            scores[i] = 8000;
        }

        cardImageMap = new byte[7][];
        cardPosX = new short[7][];
        cardPosY = new short[7][];
        cardSkins = new byte[7][];
        cardFrames = new short[7][];
        cardSizes = new short[7][];
        cardFlags = new byte[7][];
        cardGroups = new short[7][];
        cardLayers = new short[7][];
        players = new Cell[15];
        players[0] = new Cell(3);
        players[1] = new Cell(0);

        for (int i = 2; i < 4; i++) {
            players[i] = new Cell(1);
        }

        for (int i = 4; i < 15; i++) {
            players[i] = new Cell(2);
        }

        // Each cell's row is drawn between -70 and Cell.maxDimension, so it can start negative.
        // Its column is drawn between 0 and 150.
        for (int i = 0; i < 15; i++) {
            players[i].row = GameCanvas.randomInt(-70, Cell.maxDimension);
            players[i].column = GameCanvas.randomInt(0, 150);
            players[i].kind = GameCanvas.randomInt(1, 4);
            players[i].count = GameCanvas.randomInt(0, 1);
        }

        // Queues state 1, so the first update() runs restartGame, which loads the images and sets
        // starting scores.
        int state = 1;
        GameScreen2 self = this;
        self.setState(state, true, false);
    }

    /**
     * Gives 4 seats at difficulty 2 and 3 otherwise. The value is read on every call, so loops
     * always follow the current difficulty.
     */
    private static int playerCount() {
        if (GameMenu.difficulty == 2) {
            return 4;
        }
        return 3;
    }

    /**
     * Packs the first three characters of each name into consecutive bytes, name i at indexes 3i
     * to 3i+2, keeping only the low 8 bits of each char. For example, {"AAA","ABC"} gives
     * 65,65,65,65,66,67. A name shorter than three characters makes toCharArray()[charIndex] throw
     * ArrayIndexOutOfBoundsException. The nested for loops fill all length*3 bytes in one pass.
     */
    public static byte[] encodeNames(String[] names) {
        int length;
        byte[] bytes = new byte[(length = names.length) * 3];
        int index = 0;
        while (index < length * 3) {
            for (int nameIndex = 0; nameIndex < length; nameIndex++) {
                for (int charIndex = 0; charIndex < 3; charIndex++) {
                    bytes[index] = (byte) names[nameIndex].toCharArray()[charIndex];
                    index++;
                }
            }
        }
        return bytes;
    }

    /**
     * Builds exactly seven three-character names from codes, so it needs at least 21 entries. For
     * example, codes 65,66,67 at indexes 0 to 2 give "ABC" as the first name.
     */
    public static String[] decodeNames(int[] codes) {
        String[] names = new String[7];
        for (int i = 0; i < names.length; i++) {
            names[i] = "";
        }
        for (int i = 0; i < 7; i++) {
            for (int j2 = 0; j2 < 3; j2++) {
                names[i] = new StringBuffer().append(names[i]).append((char) codes[j2 + i * 3]).toString();
            }
        }
        return names;
    }

    /**
     * Rebuilds the rules object and every per-seat array for the current difficulty and game mode,
     * then clears the round. Unlike restartGame, it queues no state.
     */
    public final void reset() {
        if (GameMenu.difficulty == 2) {
            gameData = new ExtendedRules();
        } else {
            gameData = new ClassicRules();
        }
        handTypes = new int[playerCount()];
        slideOffsets = new int[playerCount()];
        seatTotals = new int[playerCount()];
        active = new boolean[playerCount()];
        scores = new int[playerCount()];
        scoreDeltas = new int[playerCount()];
        activeFlags = new boolean[playerCount()];
        bets = new int[playerCount()];
        animFrames = new int[playerCount()];

        for (int i = 0; i < playerCount(); i++) {
            handTypes[i] = 0;
            slideOffsets[i] = 0;
            seatTotals[i] = -1;
            active[i] = false;
            if (GameMenu.gameMode == 1) {
                scores[i] = 3000;
            } else {
                scores[i] = 8000;
            }

            scoreDeltas[i] = 0;
            activeFlags[i] = false;
            bets[i] = 0;
            animFrames[i] = 0;
            // Writes into the new rules object, so its animSeq must hold at least playerCount()
            // entries.
            gameData.animSeq[i] = -1;
        }

        // Makes the last seat the starting seat. State 5 passes gameData.frame to startTurn.
        gameData.frame = playerCount() - 1;
        gameData.tileRow[0] = 0;
        resetRound();
    }


    private void paintHands(Graphics graphics) {
        int limit;
        // State 9 lets side panels slide 28 px instead of 22. Seat 0 is always capped at 18.
        if (pendingAction == 9) {
            limit = 28;
        } else {
            limit = 22;
        }
        int width;
        int height;
        int rowY;
        // When GameMenu.soundOn is set, the layout uses a 320×240 area with side panels at y 152.
        // Otherwise it uses 240×320 with panels at y 130.
        if (GameMenu.soundOn) {
            width = 320;
            height = 240;
            rowY = 152;
        } else {
            width = 240;
            height = 320;
            rowY = 130;
        }

        for (int seat = 0; seat < playerCount(); seat++) {
            // Seat 0's panel is animated only in states 9 and 16. Other seats are animated in
            // every state.
            if (pendingAction == 9 || pendingAction == 16 || seat != 0) {
                // Slide the seat's panel in while active, out otherwise
                if (active[seat]) {
                    if (seat != 0) {
                        if (slideOffsets[seat] < limit) {
                            slideOffsets[seat] += 4;
                        }
                    } else if (seat == 0 && slideOffsets[seat] < 18) {
                        slideOffsets[seat] += 4;
                    }
                } else if (seat != 0) {
                    if (slideOffsets[seat] > 0) {
                        slideOffsets[seat] -= 4;
                    }
                } else if (seat == 0 && slideOffsets[seat] > 0) {
                    slideOffsets[seat] -= 4;
                }

                // Clamping is needed because the 4-pixel step does not divide every limit. For
                // example, 20+4 gives 24, clamped to 22; for seat 0, 16+4 gives 20, clamped to 18.
                if (slideOffsets[seat] < 0) {
                    slideOffsets[seat] = 0;
                }

                if (seat != 0) {
                    if (slideOffsets[seat] > limit) {
                        slideOffsets[seat] = limit;
                    }
                } else if (slideOffsets[seat] > 18) {
                    slideOffsets[seat] = 18;
                }

                // A fully hidden panel draws nothing.
                if (slideOffsets[seat] > 0) {
                    int value;
                    // Estimates the width of the digits: 16 for one digit, 24 for two, and 30 for
                    // three or more. For example, -150 gives 30. drawScore uses this to centre the
                    // value.
                    int valueWidth = Math.abs(value = seatTotals[seat]) > 99 ? 30 : Math.abs(value) > 9 ? 24 : 16;
                    // The return value is ignored, and the panel image is then read from
                    // smallBank.image.
                    game.smallBank.getImage(77);
                    // Anchor 33 is HCENTER|BOTTOM, so seat 0 rises from the bottom edge. Anchor 24
                    // is RIGHT|TOP, so seats 1 and 3 slide in from the left. Anchor 20 is
                    // LEFT|TOP, so seat 2 slides in from the right.
                    switch (seat) {
                        case 0:
                            graphics.drawImage(game.smallBank.image, width >> 1, height - slideOffsets[seat], 33);
                            // Outside state 9 the panel shows seatTotals through drawNumber. In
                            // state 9 it shows the signed value through drawScore, and only once
                            // hintShown is at least 1.
                            if (pendingAction != 9) {
                                // drawNumber puts the units digit at x and earlier digits further
                                // left, so the start shifts 14 px for values above 9 and 16 px
                                // otherwise.
                                drawNumber(seatTotals[seat], (width >> 1) - (seatTotals[seat] > 9 ? 14 : 16), height - slideOffsets[seat], 7, false);
                                break;
                            }
                            if (hintShown >= 1) {
                                drawScore(value, width / 2 + valueWidth / 2, height - slideOffsets[seat] - 15 + 3);
                            }
                            break;
                        case 1:
                            graphics.drawImage(game.smallBank.image, slideOffsets[seat], rowY, 24);
                            if (pendingAction != 9) {
                                drawNumber(seatTotals[seat], slideOffsets[seat] - (seatTotals[seat] > 9 ? 14 : 16), rowY + 3, 7, false);
                                break;
                            }
                            if (hintShown >= 1) {
                                drawScore(value, slideOffsets[seat] - (limit - valueWidth) / 2, rowY + 3);
                            }
                            break;
                        case 2:
                            graphics.drawImage(game.smallBank.image, width - slideOffsets[seat], rowY, 20);
                            if (pendingAction != 9) {
                                drawNumber(seatTotals[seat], width - slideOffsets[seat] + (seatTotals[seat] > 9 ? 13 : 10), rowY + 3, 7, false);
                                break;
                            }
                            if (hintShown >= 1) {
                                drawScore(value, width - slideOffsets[seat] + valueWidth + (limit - valueWidth) / 2, rowY + 3);
                            }
                            break;
                        case 3:
                            graphics.drawImage(game.smallBank.image, slideOffsets[seat], 30, 24);
                            if (pendingAction != 9) {
                                drawNumber(seatTotals[seat], slideOffsets[seat] - (seatTotals[seat] > 9 ? 14 : 16), 33, 7, false);
                                break;
                            }
                            if (hintShown >= 1) {
                                drawScore(value, slideOffsets[seat] - (limit - valueWidth) / 2, 33);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Draws the digits right to left, starting at x
    private void drawNumber(int value, int x, int y, int digitWidth, boolean bright) {
        // Image 75 is the bright strip and 76 the plain one. Digit d is taken from column
        // d*digitWidth, 9 px tall.
        Image image;
        if (bright) {
            image = game.smallBank.getImage(75);
        } else {
            image = game.smallBank.getImage(76);
        }

        // The units digit is drawn before the loop, so 0 still shows one digit. For example, 305
        // with width 7 at x 100 draws 5 at 100, 0 at 93 and 3 at 86.
        GameMenu.drawImageClipped(image, x, y, value % 10 * digitWidth, 0, digitWidth, 9);
        int xPos = x - digitWidth;
        int rest = value / 10;
        while (rest > 0) {
            GameMenu.drawImageClipped(image, xPos, y, rest % 10 * digitWidth, 0, digitWidth, 9);
            rest /= 10;
            xPos -= digitWidth;
        }
    }

    // Draws up to three digits with a leading plus or minus sign
    private void drawScore(int value, int x, int y) {
        // Zero gets no sign glyph.
        int sign = 0;
        if (value > 0) {
            sign = 1;
        } else if (value < 0) {
            sign = -1;
        }

        int abs = Math.abs(value);
        // Moving x left by 8 first makes the units digit end at the given x.
        x -= 8;
        Image image;
        // Digits use 8-pixel columns, so digit d is at d<<3. The glyphs at columns 80 and 88 are
        // the eleventh and twelfth cells, used for positive and negative signs.
        GameMenu.drawImageClipped(image = game.smallBank.getImage(75), x, y, abs % 10 << 3, 0, 8, 9);
        int tens;
        if ((tens = abs / 10) > 0) {
            x -= 8;
            GameMenu.drawImageClipped(image, x, y, tens % 10 << 3, 0, 8, 9);
        }

        int hundreds;
        // Only three digit places are drawn, so for 1234 just 2, 3 and 4 appear. For example, -42
        // draws 2 at x-8, 4 at x-16 and the minus sign at x-24.
        if ((hundreds = tens / 10) > 0) {
            x -= 6;
            GameMenu.drawImageClipped(image, x, y, hundreds % 10 << 3, 0, 8, 9);
        }

        x -= 8;
        if (sign == 1) {
            GameMenu.drawImageClipped(image, x, y, 80, 0, 8, 9);
        }

        if (sign == -1) {
            GameMenu.drawImageClipped(image, x, y, 88, 0, 8, 9);
        }
    }

    // Queues a state; it takes effect on the next update()
    private void setState(int state, boolean redraw, boolean extra) {
        // Every caller shown passes true, so entry work always runs.
        redrawNeeded = redraw;
        this.lastAction = state;
    }

    /**
     * Public way for other classes to queue a state, always with its entry work.
     */
    public final void goToState(int state) {
        setState(state, true, false);
    }

    /**
     * Stores the target state and delay limit in pendingState and delayLimit rather than
     * lastAction. It queues state 13 instead, whose entry zeroes delayCounter.
     */
    private void scheduleRound(int state, int limit, boolean flag) {
        finished = true;
        delayLimit = limit;
        pendingState = state;
        int next = 13;
        GameScreen2 self = this;
        self.setState(next, true, false);
    }

    public final void update() {
        // With nothing queued, update() returns at once, so it can be called every frame.
        if (lastAction < 0) {
            return;
        }
        // The order matters. prevState is captured before being overwritten, and lastAction is
        // cleared before any entry work runs. A setState inside a case, such as 2 queuing 3, is
        // therefore kept for the next update() rather than wiped.
        prevState = pendingAction;
        pendingAction = lastAction;
        lastAction = -1;
        if (!redrawNeeded) {
            return;
        }

        GameScreen2 self = this;

        switch (prevState) {
            // Leaving state 3 hides the panels of seats 1 and up.
            case 3:
                for (int seat = 1; seat < playerCount(); seat++) {
                    boolean value = false;
                    int index = seat;
                    self.active[index] = value;
                }
                break;
            default:
                break;
        }

        switch (pendingAction) {
            case 1:
                // restartGame queues either 19 or 34 depending on the game mode.
                restartGame();
                return;

            case 2: {
                currentPlayer = 0;
                this.animFrame2 = 0;

                int state = 3;
                GameScreen2 other = this;
                setState(state, true, false);
                return;
            }

            // Shows every seat except 0 with a total of 0.
            case 3:
                currentPlayer = 0;
                this.animFrame2 = 0;
                selectedIndex = 1;
                for (int seat = 1; seat < playerCount(); seat++) {
                    boolean value = true;
                    int index = seat;
                    GameScreen2 other = this;
                    active[index] = value;
                    int total = 0;
                    int totalIndex = seat;
                    GameScreen2 other2 = this;
                    seatTotals[totalIndex] = total;
                }
                return;

            case 4:
                // At difficulty 2, the animation counter starts at 10 instead of 0.
                if (GameMenu.difficulty == 2) {
                    this.animFrame2 = 10;
                } else {
                    this.animFrame2 = 0;
                }
                return;

            case 5:
                GameCanvas.stopSound();
                this.animFrame2 = 0;
                // Returning from state 38 resumes the current turn. Any other entry starts a turn
                // at gameData.frame and clears each seat's animSeq.
                if (prevState != 38) {
                    startTurn(gameData.frame);
                    for (int seat = 0; seat < playerCount(); seat++) {
                        gameData.animSeq[seat] = -1;
                    }
                }
                scoreC = 0;
                return;

            case 6:
                this.animFrame2 = 0;
                cursorB = 0;
                for (int seat = 1; seat < playerCount(); seat++) {
                    boolean value = false;
                    int index = seat;
                    GameScreen2 other = this;
                    active[index] = value;
                }
                return;

            case 7:
                setAllTimers(0);
                for (int seat = 1; seat < playerCount(); seat++) {
                    boolean value = true;
                    int index = seat;
                    GameScreen2 other = this;
                    active[index] = value;
                    int tile = gameData.tileRow[seat];
                    int tileIndex = seat;
                    seatTotals[tileIndex] = tile;
                }

                // At difficulty 2, seats 2 and 3 swap sources: seat 2 shows tileRow[3] and seat 3
                // shows tileRow[2].
                if (GameMenu.difficulty == 2) {
                    int tile = gameData.tileRow[3];
                    int tileIndex = 2;
                    seatTotals[tileIndex] = tile;
                    int nextTile = gameData.tileRow[2];
                    int nextIndex = 3;
                    seatTotals[nextIndex] = nextTile;
                }
                break;

            case 8:
                GameMenu.returnMode = 2;
                selectedIndex = 0;
                return;

            case 9:
                // Coming back from the state 25 dialog keeps the current view. Any other entry
                // calls resetState().
                if (prevState != 25) {
                    resetState();
                    return;
                }
                break;


            case 11:
                for (int seat = 1; seat < playerCount(); seat++) {
                    boolean value = false;
                    int index = seat;
                    GameScreen2 other = this;
                    active[index] = value;
                }

                game.showMessage("流局！按任意键重新发牌！", -1);
                return;

            case 12:
                // settleRound queues state 7, and the nested update() applies it at once. State
                // 7's entry therefore runs in this same call, with prevState 12.
                settleRound();
                update();
                return;

            case 13:
                delayCounter = 0;
                return;

            case 14:
                game.showDialog("确定要过牌?", true);
                return;


            case 15:
                this.animFrame2 = 0;
                animFrame = 0;
                return;

            case 16:
                // A fresh entry clears all seats, including seat 0, and resets the turn
                // animations. Returning from the state 25 dialog changes nothing.
                if (prevState != 25) {
                    for (int seat = 0; seat < playerCount(); seat++) {
                        boolean value = false;
                        int index = seat;
                        GameScreen2 other = this;
                        active[index] = value;
                        activeFlags[seat] = false;
                    }
                    animStateFirst = 0;
                    animStateSecond = 0;
                    animStateThird = 0;
                    gameCount = 1;
                    nameTick = 0;
                    this.animFrame2 = 0;
                    bannerOffset = 0;
                    skipTurn = false;
                    done = false;
                    return;
                }
                break;

            case 17:
                this.animFrame2 = 0;
                cursorB = 0;
                game.hideMessage();
                // Reaching 17 from state 9 starts a new round.
                if (prevState == 9) {
                    resetRound();
                    return;
                }
                break;

            case 19:
                // Copies speedLevel into difficulty, so playerCount() follows the new value from
                // here on. The three rounds are loaded in the order 0, 2, 1.
                GameMenu.difficulty = GameMenu.speedLevel;
                modeNone = 0;
                modeSingle = 1;
                modeDouble = 2;
                loadRound(0);
                loadRound(2);
                loadRound(1);
                selectedIndex = 0;
                return;


            case 21: {
                GameMenu.returnMode = 3;
                scoreA = 0;
                scoreB = 0;
                // Saved scores are loaded only when stored byte 33 equals 1. Otherwise the default
                // 1000/"AAA" table is rebuilt.
                if ((GameMenu.statsFlag = GameCanvas.readByte(33)) == 1) {
                    GameMenu.loadScores();
                } else {
                    for (int i = 0; i < 7; i++) {
                        moneyAmounts[i] = 1000;
                        labels[i] = "AAA";
                    }
                }

                // Sort the high score table, highest first
                GameScreen2 other = this;
                // Exchange sort with strict >, so equal amounts keep their order. For example,
                // 1000,1500,1200 becomes 1500,1000,1200 after the first pass and 1500,1200,1000
                // after the second. Names move with their amounts.
                for (int outer = 0; outer < 7; outer++) {
                    for (int inner = outer + 1; inner < 7; inner++) {
                        if (moneyAmounts[inner] > moneyAmounts[outer]) {
                            int swapMoney = moneyAmounts[inner];
                            String swapName = labels[inner];
                            moneyAmounts[inner] = moneyAmounts[outer];
                            labels[inner] = labels[outer];
                            moneyAmounts[outer] = swapMoney;
                            labels[outer] = swapName;
                        }
                    }
                }
                return;
            }

            case 22:
                selectedIndex = 0;
                this.animFrame2 = 0;
                cursorB = 0;
                game.hideMessage();
                return;

            case 24:
                game.hideMessage();
                // Same reload as state 19, but it also hides the message and keeps selectedIndex.
                GameMenu.difficulty = GameMenu.speedLevel;
                modeNone = 0;
                modeSingle = 1;
                modeDouble = 2;
                loadRound(0);
                loadRound(2);
                loadRound(1);
                return;

            case 25:
                game.showDialog("返回主菜单？", false);
                return;

            case 32:
                game.showDialog("确认退出程序？", false);
                return;

            case 34:
                menuIndex = 0;
                // If opening, parsing or closing stream 8 throws, the exception is swallowed and
                // game.textList keeps its previous value.
                try {
                    game.rawBank.openStream(8);
                    game.textList = new TextTable(game.rawBank.getStream());
                    game.rawBank.closeStream();
                    return;
                } catch (Exception e1) {
                    return;
                }

            case 35:
                // Builds the round and game banner from the static counters roundCount and
                // gameCount.
                game.showMessage(new StringBuffer().append("第").append(roundCount).append("轮").append("第").append(gameCount).append("局").toString(), -1);
                return;

            case 36:
                game.showMessage("游戏结束！", -1);
                GameCanvas.playOnce(GameMenu.soundPrompt);
                return;

            case 37:
                this.animFrame2 = 0;
                GameCanvas.playOnce(GameMenu.soundTick);
                return;

            case 38:
                selectedIndex = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Resets each seat in the rules object, queues state 7 and starts the turn at
     * gameData.direction. It then shows each one-time hint while its GameMenu flag is still set.
     */
    private void settleRound() {
        gameData.die();
        for (int seat = 0; seat < playerCount(); seat++) {
            gameData.setState(seat);
            gameData.setCount(seat);
            gameData.initState();
            gameData.frameTable[seat] = -1;
        }
        int next = 7;
        GameScreen2 self = this;
        self.setState(next, true, false);
        startTurn(gameData.direction);
        // The extra cleanup and cursor sync runs only when the turn opens on seat 0 and
        // GameMenu.soundReady is set.
        if (currentPlayer == 0 && GameMenu.soundReady) {
            gameData.cleanup();
            syncCursor();
        }

        if (GameMenu.musicReady || GameMenu.inputReady) {
            int tileRow = gameData.tileRow[0];
            GameMenu.isLandscape();
            // A tileRow[0] above 20 shows the row-switch hint first and returns. inputReady then
            // stays set, so its hint appears in a later round.
            if (tileRow > 20 && GameMenu.musicReady) {
                game.showMessage("1或3键切换牌行", 25);
                GameMenu.musicReady = false;
                return;
            }
            // The soft-key side named in the hint follows GameMenu.isLandscape().
            game.showMessage(new StringBuffer().append(GameMenu.isLandscape() ? "左" : "右").append("软键看出牌提示或取消已选牌").toString(), 25);
            GameMenu.inputReady = false;
        }
    }

    /**
     * Sets the seat and hitCount, then runs advanceTurn(0) without moving the seat. If the seat is
     * 0, hitCount ends at 0.
     */
    private void startTurn(int player) {
        currentPlayer = player;
        hitCount = 2;
        advanceTurn(0);
    }

    private void advanceTurn(int step) {
        // Only whether step is positive matters, and the seat wraps modulo the seat count. For
        // example, with three seats, seat 2 moves to seat 0.
        if (step > 0) {
            currentPlayer++;
            currentPlayer %= playerCount();
        }

        handTypes[currentPlayer] = 0;
        if (currentPlayer == 0) {
            hitCount = 0;
        }

        // In state 5, seat 0's turn sets selectedIndex to 3.
        if (pendingAction == 5 && currentPlayer == 0) {
            this.animFrame2 = 0;
            selectedIndex = 3;
        }

        // Only in state 7 is the seat's life set and its frameTable entry cleared.
        if (pendingAction == 7) {
            gameData.setLife(currentPlayer);
            gameData.frameTable[currentPlayer] = -1;
        }
    }

    public final void loadImages() {
        // Each tile set is created only while null, so later calls and restarts reuse the loaded
        // images.
        if (menuScreen == null) {
            menuScreen = new ImageTile(game.rawBank.getImage(1), 18, 26);
        }

        if (secondaryImages == null) {
            secondaryImages = new ImageTile(game.rawBank.getImage(2), 15, 20);
        }

        if (cardRenderer == null) {
            cardRenderer = new ImageTile(game.rawBank.getImage(0), 22, 30);
        }
    }

    /**
     * Clears the table, starts a new round, then sets every score. Mode 1 gets 3000 and queues
     * state 34 to load the text table. Any other mode gets 8000 and queues state 19.
     */
    private void restartGame() {
        gameData.tileRow[0] = 0;
        gameData.frame = playerCount() - 1;
        loadImages();
        for (int i = 0; i < slideOffsets.length; i++) {
            slideOffsets[i] = 0;
        }
        for (int i = 0; i < seatTotals.length; i++) {
            seatTotals[i] = -1;
        }
        for (int i = 0; i < active.length; i++) {
            active[i] = false;
        }

        resetRound();
        if (GameMenu.gameMode == 0) {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = 8000;
            }
            setState(19, true, false);
        } else if (GameMenu.gameMode == 1) {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = 3000;
            }
            int next = 34;
            GameScreen2 self = this;
            self.setState(next, true, false);
        } else {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = 8000;
            }
            setState(19, true, false);
        }
    }

    /**
     * Runs the rules object's update, setAnimation(0), advance and reset in that order. It then
     * clears the per-round turn state, hint count and card flags, leaving scores and seat panels
     * untouched.
     */
    private void resetRound() {
        gameData.update();
        hitCount = 0;
        blinkValue = -1;
        currentPlayer = 0;
        gameData.setAnimation(0);
        gameData.advance();
        gameData.reset();
        cursor = 0;
        finished2 = false;
        hintCount = 0;
        animStateFirst = 0;
        animStateSecond = 0;
        animStateThird = 0;
        frameIndexTop = 0;
        frameIndexMid = 0;
        frameIndexBottom = 0;
        doubleUsed = false;
        hintUsed = false;
        flagB = 0;
    }

}
