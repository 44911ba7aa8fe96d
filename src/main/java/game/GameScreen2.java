/*
 * Runs the card-table screen of a turn-based card game with three seats, or four when
 * GameMenu.deckCount is 2. Requests to change state only record nextState. update() later makes
 * it the current currentState, remembers the previous state and runs that state's entry work:
 * clearing or showing seat panels, starting turns, settling a round, opening dialogs and messages,
 * and loading the high score table or text. The per-seat arrays, sized by playerCount(), and the
 * rules object rules (ExtendedRules or ClassicRules) are shared by round setup, turn advancing
 * and painting. drawSeatPanels animates the seat panels each frame and draws their totals through
 * drawNumber and drawScore.
 */
package game;

import com.dralatec.pub.GameCanvas;
import com.dralatec.pub.TextTable;
import com.dralatec.resource.BinReader;
import java.io.DataInputStream;
import java.util.Date;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps all per-screen state in instance fields; only the ranking, score, item-count, mode and
 * round fields are static, so they are shared by every instance.
 */
public final class GameScreen2 {
    /**
     * These constants serve as per-character base part ids through getPartBase. A part id at or
     * above a character's base is drawn from the shared parts0Bank, and a lower one from the
     * character's own bank.
     */
    private static final byte PART_BASE_1 = 48;
    private static final byte PART_BASE_3 = 50;
    private static final byte PART_BASE_7 = 58;
    private static final byte PART_BASE_0 = 59;
    private static final byte PART_BASE_5 = 43;
    private static final byte PART_BASE_6 = 44;
    private static final byte PART_BASE_4 = 45;
    private static final byte PART_BASE_2 = 70;
    // 界面位置参数
    /**
     * Four-entry coordinate tables, one entry per seat index 0 to 3. The drawing methods copy them
     * into local arrays and swap entries 2 and 3 when GameMenu.deckCount is 2.
     */
    private static final int[] dealNearXWide = {160, 120, 200, 160};
    private static final int[] dealNearXNarrow = {120, 95, 145, 120};
    private static final int[] dealFarXWide = {160, 80, 240, 160};
    private static final int[] dealFarXNarrow = {120, 70, 170, 120};
    private static final int[] pileXWide = {160, 48, 272, 160};
    private static final int[] pileXNarrow = {120, 50, 190, 120};
    /**
     * drawLandlordMark reads indices 1, 2 and 3 of this array as marker y values when
     * GameMenu.isLandscape() is true; index 0 is not read there.
     */
    private static final int[] seatYWide = {160, 130, 130, 126};
    /**
     * This is the portrait counterpart of seatYWide. For example, marker position 1 gets y 215 +
     * 15 = 230 here, against 130 + 15 = 145 in landscape.
     */
    private static final int[] seatYNarrow = {250, 215, 215, 205};
    /**
     * Source x offsets of the four banner frames in backBank slot 5, each the running sum of the
     * widths in bannerFrameWidths, so index 2 clips x 19 with width 8.
     */
    private static final int[] bannerFrameX = {0, 10, 19, 27};
    private static final int[] bannerFrameWidths = {10, 9, 8, 6};

    /**
     * Eight entries, the same 0 to 7 range that nextCharacter hands out as a character index.
     *
     * Eight names. Indices 0..7 are the character indices that handleKey steps slot0Character, slot2Character and slot1Character
     * through. drawMenu passes the index through remapIndex before looking up the name.
     */
    private final String[] characterNames = {"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"};
    // 牌的副数
    /**
     * Indexed by GameMenu.deckCount - 1 in state 24, and that state only ever toggles deckCount
     * between 1 and 2, so two entries cover every case.
     */
    private final String[] deckNames = {"一副牌", "二副牌"};
    /**
     * Only the first four entries are ever awarded by the card draw in drawRewardStep, matching
     * the four counters in itemStock.
     */
    private final String[] cardNames = {"翻倍卡", "透视眼", "变身卡", "电子眼", "天使卡"};
    /**
     * The state in effect, assigned in update() from nextState. drawSeatPanels and advanceTurn
     * change their behaviour in states 5, 7, 9 and 16.
     *
     * State number that drawScreen switches on; a value with no matching case reaches the default
     * branch and nothing is drawn that frame.
     *
     * Set to 7 whenever the pause menu hands control to another screen through GameMenu.setNextScreen.
     *
     * Action code compared throughout to pick row heights, hide the clock or skip drawing
     * characters; 15, 16 and 34 get special layouts.
     */
    private int currentState;
    /**
     * The queued state, or -1 when nothing is queued. setState overwrites it, so only the last
     * request made before update() takes effect.
     */
    protected int nextState = -1;
    /**
     * The state before the latest switch. update() reads it to skip entry work when returning from
     * state 25 or 38, to hide seats when leaving state 3, and to start a new round when 17 follows
     * 9.
     *
     * State that the overlay states 18, 25, 32 and 38 return to; state 25 only resumes when it is
     * 8, 9 or 16, and state 32 only when it is 8.
     */
    private int prevState = -1;
    /**
     * Frame counter shared by states 4, 15, 17, 22, 34 and 37, each using its own range, so its
     * meaning depends on which state is current.
     *
     * Per-frame timer shared by every phase of drawElimination and by drawLandlordBlink; each phase counts it up and
     * resets it to 0 when it moves on, so a leftover nonzero value shortens the next phase.
     *
     * Frame counter for reward steps 1, 2 and 3: 15, 7 and 10 frames respectively before the step
     * advances.
     *
     * stateTick alternates between 0 and 1 in drawDealing and also counts waiting calls in
     * resolveBid. landlordMark receives the winning bidder's seat, and drawBottomCards compares
     * currentState with 38.
     */
    private int stateTick = 0;
    private int rewardTick = 0;
    /**
     * Cursor for name entry (kept in 0..2) and for the item carousel of state 38 (wrapped over
     * 0..3).
     *
     * Highlighted menu row. Rows 0 up to playerCount()-2 are characters, and the last row (index
     * playerCount()-1) is the deck row.
     */
    private int selectedIndex = 0;
    /**
     * State 7 draws the footer, turn indicator and timer only while this is 0; state 15 clears
     * handTypes at this index.
     *
     * Zero means the local player, the only case in which the card under the cursor is raised.
     */
    private int currentPlayer = 0;
    /**
     * Counted up in state 14 whenever the dialog is confirmed with choice 0.
     *
     * turnStep is the turn step counter, bidOption is the selected bid option, cursor indexes
     * rules.humanHand, and handEffect is a code derived from the played hand type (-1 when
     * none).
     */
    private int turnStep = 0;
    /**
     * Running count of non-empty cards drawn so far in this frame, matched against cursor to find
     * the selected card.
     */
    private int visibleCount = 0;
    /**
     * Index among non-empty cards, not into humanHand; animateSelector wraps it into
     * 0..cardCounts[0]-1.
     */
    private int cursor = 0;
    /**
     * Line of menu.textList shown in state 34, kept within 0..lineCount-1 by the up and down keys.
     */
    private int briefingLine = 0;
    private ImageTile mediumCards;
    private ImageTile smallCards;
    private ImageTile largeCards;
    private Sprite2 rules;
    /**
     * Shown in the state 35 message. State 16 sets gameCount back to 1.
     *
     * Raised by one each time drawElimination leaves phase 3, so once per elimination sequence.
     */
    public static int roundCount = 1;
    /**
     * Level counter for gameMode 1. Step 7 increments it only while it is below 6 and every seat
     * is above zero.
     */
    public static int gameCount = 1;
    /**
     * Set to the new landlord (0 or 2) when item 2 swaps bids entries in state 38.
     */
    private int landlordMark = -1;
    /**
     * Seven-entry high score table paired by index with rankingNames. State 21 either loads it or
     * refills the defaults, then sorts it.
     *
     * Seven ranking scores; name entry overwrites only index 6 before GameMenu.saveScores is
     * called.
     *
     * Seven ranking entries, read by drawRanking together with rankingNames at the same index.
     */
    public static int[] rankingScores = new int[7];
    // 玩家的昵称
    /**
     * Names parallel to rankingScores; name entry puts the three entered letters into slot 6.
     */
    public static String[] rankingNames = new String[7];
    /**
     * Holds 21 bytes: seven entries of three characters each, the same layout encodeNames produces
     * and decodeNames reads. initialize fills every byte with 65.
     */
    private static byte[] codeBuf = new byte[21];
    /**
     * Stock of the four items picked in state 38, one per selectedIndex; an item can only be used
     * while its count is above 0, and each use takes one away.
     *
     * Per-type card counts, parallel to the first four cardNames. The mode 2 draw never raises an
     * entry past 3.
     */
    public static byte[] itemStock = new byte[4];
    /**
     * delayLimit and pendingState are stored by scheduleState. The delay restarts from zero when
     * state 13 is entered.
     *
     * Number of drawScreen calls state 13 waits before moving to pendingState.
     */
    private int delayLimit = 10;
    /**
     * Passed as the second argument of setState when state 13 moves on to pendingState.
     */
    private boolean pendingEntryWork = false;
    private int pendingState = -1;
    /**
     * Counts drawScreen calls in state 13 and is cleared to 0 when the wait ends, so the next wait
     * starts fresh.
     */
    private int delayCounter = 0;
    private int delayBase = 0;
    /**
     * Set by every setState call. When it is false, update() still switches state but skips the
     * entry work.
     */
    private boolean runEntryWork = true;
    private int handEffect = -1;
    /**
     * Fifteen cells: index 0 is kind 3, index 1 is kind 0, indexes 2 and 3 are kind 1, and the
     * rest are kind 2. Each gets random placement in initialize.
     */
    private Cell[] backdropSprites;
    private boolean cardMarked = false;
    /**
     * Marks item 1 as used; once true, state 38 opened from state 5 starts counting peekTick and
     * refuses a second use.
     */
    private boolean peekUsed = false;
    /**
     * Marks item 3 as used; it switches the state 7 footer from variant 1 to 0 and, in game mode
     * 2, enables the '#' preview.
     */
    private boolean previewUsed = false;
    /**
     * The per-seat arrays below are reallocated by initialize and reset(). A reference kept from
     * before a reset no longer reflects the live data.
     *
     * Indexed by currentPlayer; state 15 sets that player's entry to 0 before ending the turn.
     */
    private int[] handTypes;
    /**
     * Static so other classes can read the seat scores. Each seat starts at 8000, or at 3000 when
     * GameMenu.gameMode is 1.
     *
     * Only scores[0] is read here, to decide whether the ranking is beaten and to store it in
     * rankingScores[6].
     *
     * Money per seat; drawElimination expects at least playerCount() entries, with index 1 tied to slot0Character,
     * index 2 to slot1Character on deckCount 2 or to slot2Character otherwise, and index 3 to slot2Character.
     *
     * Running score per seat. Seat 0's value at or below zero ends a gameMode 1 game in
     * isGameOver.
     */
    public static int[] scores;
    /**
     * These per-player arrays are cleared by resetState for the first playerCount() entries, so
     * each must be non-null and at least that long before a reset.
     *
     * This round's score change per seat, set in step 3 as results times 30. Example: results of
     * -2 gives -60.
     */
    private int[] scoreDeltas;
    /**
     * Per-seat flag telling drawScoreLabels to slide that label in (true) or back out (false).
     */
    private boolean[] labelShown;
    /**
     * Current slide offset in pixels of each score label, clamped per seat inside drawScoreLabels.
     */
    private int[] labelOffsets;
    /**
     * -1 marks a cleared seat. State 3 sets seats 1 and up to 0, and state 7 fills them from
     * rules.cardCounts.
     */
    private int[] seatTotals;
    /**
     * Slide distance of each seat panel in pixels. drawSeatPanels moves it 4 per frame and clamps it
     * to the seat's limit.
     */
    private int[] slideOffsets;
    private boolean[] panelShown;
    /**
     * Per-seat alert frame for an empty hand, advanced by drawSeat.
     *
     * alertFrames, seatTotals and handTypes are indexed by seat. The three animation values belong
     * to the non-human seats and are written through setSeatAnimation.
     */
    private int[] alertFrames;
    /**
     * These fields are used as character indices 0..7: slot0Character drives slot 0, slot1Character slot 1
     * and slot2Character slot 2. drawAnimatedSprite draws nothing for a slot whose index falls outside
     * 0..7.
     *
     * Character index of each of the three other seats; passed to getSpriteParams and getImageBank,
     * and replaced by nextCharacter when that seat is eliminated.
     *
     * Character indices chosen on the three menu rows. handleKey's stepping loops keep them
     * distinct and start them no higher than 7.
     */
    public static int slot0Character = 0;
    public static int slot2Character = 1;
    public static int slot1Character = 2;
    /**
     * These hold the current frame of slots 0, 1 and 2. Each is reduced modulo its animation's
     * frame count at the end of every draw of that slot.
     *
     * Loop counters for the three branches of loadAnimation, set back to 0 afterwards.
     */
    private int slot0Frame;
    private int slot1Frame;
    private int slot2Frame;
    /**
     * These are the animation variants of slots 0, 1 and 2, passed as the second argument of
     * getSpriteParams. They start at 1 and resetState sets them to 0.
     *
     * Animation state per seat, used with getSpriteParams; drawElimination sets a seat's value to 5 while
     * marking it and to 6 while replacing it.
     */
    private int slot0Animation = 1;
    private int slot1Animation = 1;
    private int slot2Animation = 1;
    /**
     * These copy the animation values at construction, while they are still 1. Later resets of
     * slot0Animation and the others do not change them.
     *
     * Field initializers run in declaration order, so the loaded animation fields start from the
     * variants' initial value 1. After that, only setSlotLoadedAnimation updates them.
     */
    private int slot0LoadedAnimation = slot0Animation;
    private int slot2LoadedAnimation = slot1Animation;
    private int slot1LoadedAnimation = slot2Animation;
    /**
     * These are per-slot tick counters: slot0Tick for slot 0, slot1Tick for slot 1 and slot2Tick for slot 2.
     */
    private int slot0Tick;
    private int slot2Tick;
    private int slot1Tick;
    private GameMenu menu;
    /**
     * Ticks up each state 7 frame while animating is true, stepping setAllAnimations at 50, 150 and
     * 350 and starting over at 500.
     */
    private int animTick = 0;
    private boolean animating = false;
    /**
     * Three letters of the name being entered in state 22, each cycled within 'A'..'Z'.
     */
    private char[] nameLetters = new char[3];
    private int headerOffset = 0;
    /**
     * State 9 ignores keys until this reaches 9.
     *
     * rewardStep selects the reward step. rewardTick rises by 2 per frame in steps 4 to 7, so 0,2,...,34,36
     * means 18 frames per seat. It also lifts and gates the floating "+n" text.
     */
    private int rewardStep = 0;
    /**
     * The table is indexed [frame][part] and holds the part ids for slot 0, with x offsets in
     * slot0PartX and y offsets in slot0PartY at the same indices. For each frame, the offset rows must
     * be at least as long as the id row.
     *
     * Per-frame data for the slot0Character seat, filled by loadAnimation(0); row f holds one byte and two
     * shorts for each entry of frame f.
     */
    private byte[][] slot0PartIds;
    private short[][] slot0PartX;
    private short[][] slot0PartY;
    /**
     * slot1PartIds holds slot 1 part ids. slot1PartX gives their x offsets and slot1PartY their y
     * offsets, all indexed the same way.
     *
     * The same layout for the slot1Character seat, filled by loadAnimation(1).
     */
    private byte[][] slot1PartIds;
    private short[][] slot1PartX;
    private short[][] slot1PartY;
    /**
     * slot2PartIds holds slot 2 part ids. slot2PartX gives their x offsets and slot2PartY their y
     * offsets.
     *
     * The same layout for the slot2Character seat, filled by loadAnimation(2).
     */
    private byte[][] slot2PartIds;
    private short[][] slot2PartX;
    private short[][] slot2PartY;
    private int flapTick = 0;
    private int bannerIndex = 3;
    private int bannerX = 180;
    private int bannerY = 145;
    /**
     * Randomised once at construction through GameCanvas.randomInt. initialize does not change
     * them.
     *
     * The banner sways because bannerVelX counts down while swayingLeft holds until it reaches -3,
     * then counts up while swayingRight holds until it reaches 3.
     */
    private int bannerVelX = GameCanvas.randomInt(-3, 3);
    private int bannerSpeed = GameCanvas.randomInt(1, 3);
    private boolean swayingLeft = true;
    private boolean swayingRight;
    private int effectFrame = 0;
    /**
     * When set, getSpriteParams picks the second image id of each pair, which is usually 9 higher
     * (for example 99 instead of 90).
     *
     * True only after loadAnimation(1); the other two branches set it false.
     */
    private boolean altLayout = false;
    /**
     * State 16 ignores keys until this reaches 7.
     *
     * Phase of drawElimination: 0 waits with no banner, 2 slides the banner in and marks the seat, 3 slides
     * it out, 4 brings in the second banner, 5 replaces the seat, 6 slides the banner out and then
     * unlocks and saves, 7 shows the soft-key icons.
     */
    private int eliminationPhase = 0;
    /**
     * Chooses where the banner slides to: true stops it at the screen centre, false carries it off the
     * left edge.
     */
    private boolean bannerStops = false;
    private int bannerOffset = 0;
    /**
     * False selects the eliminated-character banner text, true the newcomer text.
     */
    private boolean showNewcomer = false;
    // 菜单少量文字
    /**
     * Six four-character labels joined together, so label i occupies characters 4i to 4i+3.
     */
    private String menuLabels = "继续游戏游戏设置牌型图解游戏帮助回主菜单退出游戏";
    /**
     * Index of the first ranking row shown; rankingScroll moves by one page offset each time it changes.
     */
    private int rankingTop = 0;
    private int rankingScroll = 0;
    private int bidOption = 0;
    private boolean selectorShown = false;
    private int markedCount = 0;
    private int sceneTick;
    private int turnIndicatorTick = 0;
    /**
     * Counts state 38 frames once item 1 is used; above 2 it selects side-tile variant 1, and from
     * 5 on it passes true to drawBottomCards.
     */
    private int peekTick = 0;
    /**
     * Side picked for item 3 in state 38, wrapped over 1..playerCount()-1 by the left and right
     * keys.
     */
    private int sideChoice = 1;
    /**
     * Copy of sideChoice taken when item 3 is used; the '#' preview in state 7 passes it to countCards
     * and drawCards.
     */
    private int previewSide = 1;
    /**
     * Runs 0..4 in state 38; spinFrame / 3 gives column 0 for frames 0 to 2 and column 1 for
     * frames 3 and 4, so the spinner shows the first 11-pixel column three frames out of five.
     */
    private int spinFrame = 0;
    /**
     * Per-role frame counter and rise offset for drawBouncingFigure.
     */
    private int[] bounceFrames = new int[3];
    private int[] bounceOffsets = new int[3];
    /**
     * Per-role layout tables indexed 0..2. figureXWide, figureYWide and figureTopWide are used in landscape,
     * figureXNarrow, figureYNarrow and figureTopNarrow in portrait.
     */
    private int[] figureXWide = {110, 160, 210};
    private int[] figureXNarrow = {70, 120, 170};
    private int[] figureYWide = {110, 120, 130};
    private int[] figureYNarrow = {150, 160, 170};
    private int[] figureTopWide = {70, 80, 70};
    private int[] figureTopNarrow = {100, 110, 100};


    /**
     * Picks the rules object from the deckCount, then initialize() queues state 1. Nothing else
     * happens until the first update(), which runs restartGame.
     */
    public GameScreen2(GameMenu menu) {
        this.menu = menu;
        if (GameMenu.deckCount == 2) {
            rules = new ExtendedRules();
        } else {
            rules = new ClassicRules();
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
        stateTick = 0;
        rewardTick = 0;
        selectedIndex = 0;
        currentPlayer = 0;
        turnStep = 0;
        visibleCount = 0;
        cursor = 0;
        landlordMark = -1;
        delayLimit = 10;
        runEntryWork = true;
        pendingEntryWork = false;
        pendingState = -1;
        delayCounter = 0;
        delayBase = 0;
        headerOffset = 0;
        rewardStep = 0;
        // All four itemStock entries start at 1.
        for (int i = 0; i < itemStock.length; i++) {
            itemStock[i] = 1;
        }

        for (int i = 0; i < 7; i++) {
            rankingScores[i] = 1000;
            rankingNames[i] = "AAA";
        }

        for (int i = 0; i < 21; i++) {
            codeBuf[i] = 65;
        }

        for (int i = 0; i < nameLetters.length; i++) {
            nameLetters[i] = 'A';
        }

        // Each array is sized by playerCount() at this moment. If the deckCount changes later,
        // reset() rebuilds them at the new size.
        handTypes = new int[playerCount()];
        slideOffsets = new int[playerCount()];
        seatTotals = new int[playerCount()];
        panelShown = new boolean[playerCount()];
        scores = new int[playerCount()];
        scoreDeltas = new int[playerCount()];
        labelShown = new boolean[playerCount()];
        labelOffsets = new int[playerCount()];
        alertFrames = new int[playerCount()];

        // Only handTypes and scores get values here. The other arrays keep Java's defaults of 0 or
        // false until reset() or restartGame runs; restartGame sets seatTotals to -1.
        for (int i = 0; i < playerCount(); i++) {
            handTypes[i] = 0;
            scores[i] = 8000;
        }

        slot0PartIds = new byte[7][];
        slot0PartX = new short[7][];
        slot0PartY = new short[7][];
        slot1PartIds = new byte[7][];
        slot1PartX = new short[7][];
        slot1PartY = new short[7][];
        slot2PartIds = new byte[7][];
        slot2PartX = new short[7][];
        slot2PartY = new short[7][];
        backdropSprites = new Cell[15];
        backdropSprites[0] = new Cell(3);
        backdropSprites[1] = new Cell(0);

        for (int i = 2; i < 4; i++) {
            backdropSprites[i] = new Cell(1);
        }

        for (int i = 4; i < 15; i++) {
            backdropSprites[i] = new Cell(2);
        }

        // Each cell's row is drawn between -70 and Cell.maxDimension, so it can start negative.
        // Its column is drawn between 0 and 150.
        for (int i = 0; i < 15; i++) {
            backdropSprites[i].row = GameCanvas.randomInt(-70, Cell.maxDimension);
            backdropSprites[i].column = GameCanvas.randomInt(0, 150);
            backdropSprites[i].kind = GameCanvas.randomInt(1, 4);
            backdropSprites[i].count = GameCanvas.randomInt(0, 1);
        }

        // Queues state 1, so the first update() runs restartGame, which loads the images and sets
        // starting scores.
        setState(1, true, false);
    }

    /**
     * Gives 4 seats at deckCount 2 and 3 otherwise. The value is read on every call, so loops
     * always follow the current deckCount.
     */
    private static int playerCount() {
        if (GameMenu.deckCount == 2) {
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
     * Rebuilds the rules object and every per-seat array for the current deckCount and game mode,
     * then clears the round. Unlike restartGame, it queues no state.
     */
    public final void reset() {
        if (GameMenu.deckCount == 2) {
            rules = new ExtendedRules();
        } else {
            rules = new ClassicRules();
        }
        handTypes = new int[playerCount()];
        slideOffsets = new int[playerCount()];
        seatTotals = new int[playerCount()];
        panelShown = new boolean[playerCount()];
        scores = new int[playerCount()];
        scoreDeltas = new int[playerCount()];
        labelShown = new boolean[playerCount()];
        labelOffsets = new int[playerCount()];
        alertFrames = new int[playerCount()];

        for (int i = 0; i < playerCount(); i++) {
            handTypes[i] = 0;
            slideOffsets[i] = 0;
            seatTotals[i] = -1;
            panelShown[i] = false;
            if (GameMenu.gameMode == 1) {
                scores[i] = 3000;
            } else {
                scores[i] = 8000;
            }

            scoreDeltas[i] = 0;
            labelShown[i] = false;
            labelOffsets[i] = 0;
            alertFrames[i] = 0;
            // Writes into the new rules object, so its bids must hold at least playerCount()
            // entries.
            rules.bids[i] = -1;
        }

        // Makes the last seat the starting seat. State 5 passes rules.firstBidder to startTurn.
        rules.firstBidder = playerCount() - 1;
        rules.cardCounts[0] = 0;
        resetRound();
    }


    private void drawSeatPanels(Graphics graphics) {
        int limit;
        // State 9 lets side panels slide 28 px instead of 22. Seat 0 is always capped at 18.
        if (currentState == 9) {
            limit = 28;
        } else {
            limit = 22;
        }
        int width;
        int height;
        int rowY;
        // When GameMenu.landscapeLayout is set, the layout uses a 320×240 area with side panels at y 152.
        // Otherwise it uses 240×320 with panels at y 130.
        if (GameMenu.landscapeLayout) {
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
            if (currentState == 9 || currentState == 16 || seat != 0) {
                // Slide the seat's panel in while active, out otherwise
                if (panelShown[seat]) {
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
                    menu.smallBank.getImage(77);
                    // Anchor 33 is HCENTER|BOTTOM, so seat 0 rises from the bottom edge. Anchor 24
                    // is RIGHT|TOP, so seats 1 and 3 slide in from the left. Anchor 20 is
                    // LEFT|TOP, so seat 2 slides in from the right.
                    switch (seat) {
                        case 0:
                            graphics.drawImage(menu.smallBank.image, width >> 1, height - slideOffsets[seat], 33);
                            // Outside state 9 the panel shows seatTotals through drawNumber. In
                            // state 9 it shows the signed value through drawScore, and only once
                            // rewardStep is at least 1.
                            if (currentState != 9) {
                                // drawNumber puts the units digit at x and earlier digits further
                                // left, so the start shifts 14 px for values above 9 and 16 px
                                // otherwise.
                                drawNumber(seatTotals[seat], (width >> 1) - (seatTotals[seat] > 9 ? 14 : 16), height - slideOffsets[seat], 7, false);
                                break;
                            }
                            if (rewardStep >= 1) {
                                drawScore(value, width / 2 + valueWidth / 2, height - slideOffsets[seat] - 15 + 3);
                            }
                            break;
                        case 1:
                            graphics.drawImage(menu.smallBank.image, slideOffsets[seat], rowY, 24);
                            if (currentState != 9) {
                                drawNumber(seatTotals[seat], slideOffsets[seat] - (seatTotals[seat] > 9 ? 14 : 16), rowY + 3, 7, false);
                                break;
                            }
                            if (rewardStep >= 1) {
                                drawScore(value, slideOffsets[seat] - (limit - valueWidth) / 2, rowY + 3);
                            }
                            break;
                        case 2:
                            graphics.drawImage(menu.smallBank.image, width - slideOffsets[seat], rowY, 20);
                            if (currentState != 9) {
                                drawNumber(seatTotals[seat], width - slideOffsets[seat] + (seatTotals[seat] > 9 ? 13 : 10), rowY + 3, 7, false);
                                break;
                            }
                            if (rewardStep >= 1) {
                                drawScore(value, width - slideOffsets[seat] + valueWidth + (limit - valueWidth) / 2, rowY + 3);
                            }
                            break;
                        case 3:
                            graphics.drawImage(menu.smallBank.image, slideOffsets[seat], 30, 24);
                            if (currentState != 9) {
                                drawNumber(seatTotals[seat], slideOffsets[seat] - (seatTotals[seat] > 9 ? 14 : 16), 33, 7, false);
                                break;
                            }
                            if (rewardStep >= 1) {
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
            image = menu.smallBank.getImage(75);
        } else {
            image = menu.smallBank.getImage(76);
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
        GameMenu.drawImageClipped(image = menu.smallBank.getImage(75), x, y, abs % 10 << 3, 0, 8, 9);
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
    private void setState(int state, boolean runEntry, boolean extra) {
        // Every caller shown passes true, so entry work always runs.
        runEntryWork = runEntry;
        this.nextState = state;
    }

    /**
     * Public way for other classes to queue a state, always with its entry work.
     */
    public final void goToState(int state) {
        setState(state, true, false);
    }

    /**
     * Stores the target state and delay limit in pendingState and delayLimit rather than
     * nextState. It queues state 13 instead, whose entry zeroes delayCounter.
     */
    private void scheduleState(int state, int limit, boolean flag) {
        pendingEntryWork = true;
        delayLimit = limit;
        pendingState = state;
        setState(13, true, false);
    }

    public final void update() {
        // With nothing queued, update() returns at once, so it can be called every frame.
        if (nextState < 0) {
            return;
        }
        // The order matters. prevState is captured before being overwritten, and nextState is
        // cleared before any entry work runs. A setState inside a case, such as 2 queuing 3, is
        // therefore kept for the next update() rather than wiped.
        prevState = currentState;
        currentState = nextState;
        nextState = -1;
        if (!runEntryWork) {
            return;
        }

        switch (prevState) {
            // Leaving state 3 hides the panels of seats 1 and up.
            case 3:
                for (int seat = 1; seat < playerCount(); seat++) {
                    panelShown[seat] = false;
                }
                break;
            default:
                break;
        }

        switch (currentState) {
            case 1:
                // restartGame queues either 19 or 34 depending on the game mode.
                restartGame();
                return;

            case 2: {
                currentPlayer = 0;
                this.stateTick = 0;

                setState(3, true, false);
                return;
            }

            // Shows every seat except 0 with a total of 0.
            case 3:
                currentPlayer = 0;
                this.stateTick = 0;
                selectedIndex = 1;
                for (int seat = 1; seat < playerCount(); seat++) {
                    panelShown[seat] = true;
                    seatTotals[seat] = 0;
                }
                return;

            case 4:
                // At deckCount 2, the animation counter starts at 10 instead of 0.
                if (GameMenu.deckCount == 2) {
                    this.stateTick = 10;
                } else {
                    this.stateTick = 0;
                }
                return;

            case 5:
                GameCanvas.stopSound();
                this.stateTick = 0;
                // Returning from state 38 resumes the current turn. Any other entry starts a turn
                // at rules.firstBidder and clears each seat's bids.
                if (prevState != 38) {
                    startTurn(rules.firstBidder);
                    for (int seat = 0; seat < playerCount(); seat++) {
                        rules.bids[seat] = -1;
                    }
                }
                bidOption = 0;
                return;

            case 6:
                this.stateTick = 0;
                rewardTick = 0;
                for (int seat = 1; seat < playerCount(); seat++) {
                    panelShown[seat] = false;
                }
                return;

            case 7:
                setAllAnimations(0);
                for (int seat = 1; seat < playerCount(); seat++) {
                    panelShown[seat] = true;
                    seatTotals[seat] = rules.cardCounts[seat];
                }

                // At deckCount 2, seats 2 and 3 swap sources: seat 2 shows cardCounts[3] and seat 3
                // shows cardCounts[2].
                if (GameMenu.deckCount == 2) {
                    seatTotals[2] = rules.cardCounts[3];
                    seatTotals[3] = rules.cardCounts[2];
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
                    panelShown[seat] = false;
                }

                menu.showMessage("流局！按任意键重新发牌！", -1);
                return;

            case 12:
                // beginPlay queues state 7, and the nested update() applies it at once. State
                // 7's entry therefore runs in this same call, with prevState 12.
                beginPlay();
                update();
                return;

            case 13:
                delayCounter = 0;
                return;

            case 14:
                menu.showDialog("确定要过牌?", true);
                return;


            case 15:
                this.stateTick = 0;
                effectFrame = 0;
                return;

            case 16:
                // A fresh entry clears all seats, including seat 0, and resets the turn
                // animations. Returning from the state 25 dialog changes nothing.
                if (prevState != 25) {
                    for (int seat = 0; seat < playerCount(); seat++) {
                        panelShown[seat] = false;
                        labelShown[seat] = false;
                    }
                    slot0Animation = 0;
                    slot1Animation = 0;
                    slot2Animation = 0;
                    gameCount = 1;
                    eliminationPhase = 0;
                    this.stateTick = 0;
                    bannerOffset = 0;
                    bannerStops = false;
                    showNewcomer = false;
                    return;
                }
                break;

            case 17:
                this.stateTick = 0;
                rewardTick = 0;
                menu.hideMessage();
                // Reaching 17 from state 9 starts a new round.
                if (prevState == 9) {
                    resetRound();
                    return;
                }
                break;

            case 19:
                // Copies deckSetting into deckCount, so playerCount() follows the new value from
                // here on. The three rounds are loaded in the order 0, 2, 1.
                GameMenu.deckCount = GameMenu.deckSetting;
                slot0Character = 0;
                slot2Character = 1;
                slot1Character = 2;
                loadAnimation(0);
                loadAnimation(2);
                loadAnimation(1);
                selectedIndex = 0;
                return;


            case 21: {
                GameMenu.returnMode = 3;
                rankingTop = 0;
                rankingScroll = 0;
                // Saved scores are loaded only when stored byte 33 equals 1. Otherwise the default
                // 1000/"AAA" table is rebuilt.
                if ((GameMenu.rankingSaved = GameCanvas.readByte(33)) == 1) {
                    GameMenu.loadScores();
                } else {
                    for (int i = 0; i < 7; i++) {
                        rankingScores[i] = 1000;
                        rankingNames[i] = "AAA";
                    }
                }

                // Sort the high score table, highest first
                // Exchange sort with strict >, so equal amounts keep their order. For example,
                // 1000,1500,1200 becomes 1500,1000,1200 after the first pass and 1500,1200,1000
                // after the second. Names move with their amounts.
                for (int outer = 0; outer < 7; outer++) {
                    for (int inner = outer + 1; inner < 7; inner++) {
                        if (rankingScores[inner] > rankingScores[outer]) {
                            int swapMoney = rankingScores[inner];
                            String swapName = rankingNames[inner];
                            rankingScores[inner] = rankingScores[outer];
                            rankingNames[inner] = rankingNames[outer];
                            rankingScores[outer] = swapMoney;
                            rankingNames[outer] = swapName;
                        }
                    }
                }
                return;
            }

            case 22:
                selectedIndex = 0;
                this.stateTick = 0;
                rewardTick = 0;
                menu.hideMessage();
                return;

            case 24:
                menu.hideMessage();
                // Same reload as state 19, but it also hides the message and keeps selectedIndex.
                GameMenu.deckCount = GameMenu.deckSetting;
                slot0Character = 0;
                slot2Character = 1;
                slot1Character = 2;
                loadAnimation(0);
                loadAnimation(2);
                loadAnimation(1);
                return;

            case 25:
                menu.showDialog("返回主菜单？", false);
                return;

            case 32:
                menu.showDialog("确认退出程序？", false);
                return;

            case 34:
                briefingLine = 0;
                // If opening, parsing or closing stream 8 throws, the exception is swallowed and
                // menu.textList keeps its previous value.
                try {
                    menu.rawBank.openStream(8);
                    menu.textList = new TextTable(menu.rawBank.getStream());
                    menu.rawBank.closeStream();
                    return;
                } catch (Exception e1) {
                    return;
                }

            case 35:
                // Builds the round and game banner from the static counters roundCount and
                // gameCount.
                menu.showMessage(new StringBuffer().append("第").append(roundCount).append("轮").append("第").append(gameCount).append("局").toString(), -1);
                return;

            case 36:
                menu.showMessage("游戏结束！", -1);
                GameCanvas.playOnce(GameMenu.soundPrompt);
                return;

            case 37:
                this.stateTick = 0;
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
     * rules.landlord. It then shows each one-time hint while its GameMenu flag is still set.
     */
    private void beginPlay() {
        rules.takeBottom();
        for (int seat = 0; seat < playerCount(); seat++) {
            rules.sortHand(seat);
            rules.recount(seat);
            rules.clearTrick();
            rules.shownCards[seat] = -1;
        }
        setState(7, true, false);
        startTurn(rules.landlord);
        // The extra buildHints and cursor sync runs only when the turn opens on seat 0 and
        // GameMenu.hintsEnabled is set.
        if (currentPlayer == 0 && GameMenu.hintsEnabled) {
            rules.buildHints();
            syncCursor();
        }

        if (GameMenu.rowHintPending || GameMenu.softKeyHintPending) {
            int tileRow = rules.cardCounts[0];
            GameMenu.isLandscape();
            // A cardCounts[0] above 20 shows the row-switch hint first and returns. softKeyHintPending then
            // stays set, so its hint appears in a later round.
            if (tileRow > 20 && GameMenu.rowHintPending) {
                menu.showMessage("1或3键切换牌行", 25);
                GameMenu.rowHintPending = false;
                return;
            }
            // The soft-key side named in the hint follows GameMenu.isLandscape().
            menu.showMessage(new StringBuffer().append(GameMenu.isLandscape() ? "左" : "右").append("软键看出牌提示或取消已选牌").toString(), 25);
            GameMenu.softKeyHintPending = false;
        }
    }

    /**
     * Sets the seat and turnStep, then runs advanceTurn(0) without moving the seat. If the seat is
     * 0, turnStep ends at 0.
     */
    private void startTurn(int player) {
        currentPlayer = player;
        turnStep = 2;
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
            turnStep = 0;
        }

        // In state 5, seat 0's turn sets selectedIndex to 3.
        if (currentState == 5 && currentPlayer == 0) {
            this.stateTick = 0;
            selectedIndex = 3;
        }

        // Only in state 7 is the seat's play cleared and its shownCards entry cleared.
        if (currentState == 7) {
            rules.clearPlay(currentPlayer);
            rules.shownCards[currentPlayer] = -1;
        }
    }

    public final void loadImages() {
        // Each tile set is created only while null, so later calls and restarts reuse the loaded
        // images.
        if (mediumCards == null) {
            mediumCards = new ImageTile(menu.rawBank.getImage(1), 18, 26);
        }

        if (smallCards == null) {
            smallCards = new ImageTile(menu.rawBank.getImage(2), 15, 20);
        }

        if (largeCards == null) {
            largeCards = new ImageTile(menu.rawBank.getImage(0), 22, 30);
        }
    }

    /**
     * Clears the table, starts a new round, then sets every score. Mode 1 gets 3000 and queues
     * state 34 to load the text table. Any other mode gets 8000 and queues state 19.
     */
    private void restartGame() {
        rules.cardCounts[0] = 0;
        rules.firstBidder = playerCount() - 1;
        loadImages();
        for (int i = 0; i < slideOffsets.length; i++) {
            slideOffsets[i] = 0;
        }
        for (int i = 0; i < seatTotals.length; i++) {
            seatTotals[i] = -1;
        }
        for (int i = 0; i < panelShown.length; i++) {
            panelShown[i] = false;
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
            setState(34, true, false);
        } else {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = 8000;
            }
            setState(19, true, false);
        }
    }

    /**
     * Runs the rules object's deal, setAnimation(0), fillHand and reset in that order. It then
     * clears the per-round turn state, hint count and card flags, leaving scores and seat panels
     * untouched.
     */
    private void resetRound() {
        rules.deal();
        turnStep = 0;
        landlordMark = -1;
        currentPlayer = 0;
        rules.setAnimation(0);
        rules.fillHand();
        rules.reset();
        cursor = 0;
        selectorShown = false;
        headerOffset = 0;
        slot0Animation = 0;
        slot1Animation = 0;
        slot2Animation = 0;
        slot0Frame = 0;
        slot1Frame = 0;
        slot2Frame = 0;
        peekUsed = false;
        previewUsed = false;
        peekTick = 0;
    }

    /*
     * Runs one game screen as a per-frame state machine: drawScreen switches on currentState, and each
     * branch both draws that state and reads the mapped key from GameCanvas.lastKey, so input and
     * drawing are handled in the same call. Moves between states go through setState, and several
     * branches count frames in stateTick or other counters to time an animation before moving on. The
     * static arrays rankingScores, rankingNames, scores and itemStock are shared across instances; the
     * name-entry and item branches change them and save them through GameMenu. The GameMenu held in
     * menu supplies the image bank, dialogs, messages and corner icons that every branch draws with.
     */

    /**
     * Runs one frame of the current state. Branches mix the graphics argument with
     * GameCanvas.graphics. Where a key handler calls setState before drawing, the rest of this
     * frame is still drawn by the old branch, since the switch has already been entered.
     */
    public final void drawScreen(Graphics graphics) {
        switch (currentState) {
            // Background only; no key is read in this state.
            case 2:
                drawScene(graphics);
                return;

            // advanceDeal runs before any drawing, so this frame already shows the advanced
            // step.
            case 3:
                drawScene(graphics);
                advanceDeal();
                // drawOpponentPiles takes no index, so the loop repeats the same call playerCount() times.
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                drawDealing(graphics);
                drawHumanHand(graphics);
                drawHeader(graphics);
                drawSeatPanels(graphics);
                // Corner icons sit 8 pixels in from the right edge, the home icon 32 pixels
                // further left; anchor 20 is TOP|LEFT.
                menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                menu.drawHomeIcon(GameCanvas.graphics, getScreenWidth() - 8 - 32, getScreenHeight() - 16, 20);
                return;

            // Frames 0 to 3 draw only the dealer; frames 4 to 8 also draw image 78 moving from the
            // middle toward the top-left corner. Trace from 4: frame 4 at (120,101), 5 at (60,54),
            // 6 and 7 at (9,3), 8 draws three copies at x 9, 24 and 39, then the counter becomes
            // 9, which exceeds 8, and state 5 follows.
            case 4:
                drawScene(graphics);
                drawHumanHand(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                if (stateTick < 4) {
                    drawHeader(GameCanvas.graphics);
                    stateTick++;
                } else {
                    drawHeader(GameCanvas.graphics);
                    menu.smallBank.getImage(78);
                    switch (stateTick - 4) {
                        case 0:
                            // Anchor 17 is HCENTER|TOP, so these x values give the image's centre.
                            GameCanvas.graphics.drawImage(menu.smallBank.image, 120, 101, 17);
                            break;

                        case 1:
                            GameCanvas.graphics.drawImage(menu.smallBank.image, 60, 54, 17);
                            break;

                        case 2:
                        case 3:
                            GameCanvas.graphics.drawImage(menu.smallBank.image, 9, 3, 17);
                            break;

                        case 4:
                            GameCanvas.graphics.drawImage(menu.smallBank.image, 9, 3, 17);
                            GameCanvas.graphics.drawImage(menu.smallBank.image, 24, 3, 17);
                            GameCanvas.graphics.drawImage(menu.smallBank.image, 39, 3, 17);
                            break;
                    }
                    stateTick++;
                    if (stateTick > 8) {
                        setState(5, true, false);
                    }
                }
                drawSeatPanels(graphics);
                return;

            // Keys are handled before drawing here, while state 7 draws the footer before reading
            // keys.
            case 5:
                handleBidKey(GameMenu.mapKey(GameCanvas.lastKey));
                drawScene(graphics);
                drawHeader(GameCanvas.graphics);
                drawHumanHand(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                // Unlike states 7, 14, 15 and 38, the tiles are drawn here with false as the
                // fourth argument.
                drawBottomCards(graphics, 2, 15, false, 0);
                drawBidOptions(graphics);
                drawSeatPanels(graphics);
                return;

            case 6:
                drawLandlordBlink(graphics);
                drawSeatPanels(graphics);
                drawLandlordMark(graphics);
                return;

            // Main play state: steps the timers, shows the footer and turn indicator on player 0's
            // turn, and offers the '#' preview.
            case 7:
                drawScene(graphics);
                // Timer steps happen only while animating is true; with it false animTick stays
                // put.
                if (animating) {
                    animTick++;
                    if (animTick == 1) {
                        setAllAnimations(0);
                    } else if (animTick == 50) {
                        setAllAnimations(1);
                    } else if (animTick == 150) {
                        setAllAnimations(2);
                    } else if (animTick == 350) {
                        setAllAnimations(3);
                    } else if (animTick == 500) {
                        animTick = 0;
                    }
                }
                // Footer variant 0 once item 3 has been used, otherwise variant 1, and only while
                // player 0 is current and rules.cardCounts[0] is non-zero.
                if (currentPlayer == 0 && rules.cardCounts[0] != 0) {
                    if (previewUsed) {
                        drawFooter(graphics, 0);
                    } else {
                        drawFooter(graphics, 1);
                    }
                }
                handlePlayKey(GameMenu.mapKey(GameCanvas.lastKey));
                drawLandlordMark(graphics);
                drawHeader(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                drawBottomCards(graphics, 2, 15, true, 0);
                drawPlayedCards(graphics);
                drawHumanHand(graphics);
                // Same condition as the footer; animateSelector runs only here, so the timer does not
                // advance on other players' turns.
                if (currentPlayer == 0 && rules.cardCounts[0] != 0) {
                    drawTurnIndicator(graphics, getScreenWidth() - 35, getScreenHeight() - 16);
                    menu.smallBank.getImage(40);
                    // Image 40 is anchored TOP|RIGHT (24) at the top-right corner in landscape and
                    // BOTTOM|LEFT (36) at the bottom-left corner in portrait.
                    if (GameMenu.isLandscape()) {
                        graphics.drawImage(menu.smallBank.image, getScreenWidth(), 0, 24);
                    } else {
                        graphics.drawImage(menu.smallBank.image, 0, getScreenHeight(), 36);
                    }
                    animateSelector();
                }
                drawSeatPanels(graphics);
                // Reads GameCanvas.pendingKey rather than lastKey, unlike every other key check in
                // this method.
                switch (GameMenu.mapKey(GameCanvas.pendingKey)) {
                    default:
                        break;

                    case Canvas.KEY_POUND:
                        // The preview needs game mode 2 and item 3 already used, and it looks at
                        // the side stored in previewSide.
                        if (GameMenu.gameMode == 2 && previewUsed) {
                            int side = previewSide;
                            int width = getScreenWidth();
                            // Caps the count at 20; for example a countCards result of 25 gives 20
                            // and 7 stays 7.
                            int count = rules.countCards(side, false) >= 20 ? 20 : rules.countCards(side, false);
                            // Centres count columns of 10 pixels plus 8: with width 240 and count
                            // 20, x = (240 - 200 - 8) >> 1 = 16.
                            rules.drawCards(graphics, mediumCards, width - count * 10 - 8 >> 1, 70, side, count - 1, false);
                        }
                        break;
                }
                return;

            // Everything in this state is done by updatePauseMenu; nothing else is drawn here.
            case 8:
                updatePauseMenu();
                return;

            // Result screen: -7 opens the state 25 dialog, which can return here through
            // prevState; select, -5 or '5' go to state 35 with resetRound in game mode 1,
            // otherwise to state 17.
            case 9:
            {
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                // Keys are ignored until rewardStep reaches 9, so the result stays on screen
                // briefly before it can be dismissed.
                if (rewardStep >= 9) {
                    switch (key) {
                        case GameCanvas.KEY_SOFT2:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            setState(25, true, false);
                            break;

                        case GameCanvas.KEY_SOFT1:
                        case GameCanvas.KEY_FIRE:
                        case Canvas.KEY_NUM5:
                            if (GameMenu.gameMode == 1) {
                                setState(35, true, false);
                                // resetRound runs only on the game mode 1 path; the state 17 path
                                // keeps the round data.
                                resetRound();
                            } else {
                                setState(17, true, false);
                            }
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            break;
                    }
                }
                // Drawing continues after any transition, so the result is shown for this last
                // frame too.
                drawScene(graphics);
                drawHeader(graphics);
                drawSeatPanels(graphics);
                drawScoreLabels(graphics);
                drawRewardStep(graphics);
                return;
            }

            // With a sticky message shown, any lastKey other than 0xfffffff releases the banks,
            // hides the message, resets the round and goes to state 17.
            case 11:
                if (menu.messageSticky && GameCanvas.lastKey != GameCanvas.KEY_NO_KEY) {
                    menu.releaseBanks();
                    menu.hideMessage();
                    resetRound();
                    setState(17, true, false);
                    return;
                }
                break;

            // Pure delay with no drawing: with delayLimit 10 the tenth drawScreen call here moves to
            // pendingState, passing pendingEntryWork.
            case 13:
                delayCounter++;
                if (delayCounter >= delayLimit) {
                    delayCounter = 0;
                    setState(pendingState, pendingEntryWork, false);
                    return;
                }
                break;

            case 14:
                // Keys count only while the dialog is shown; confirming with choice 0 clears
                // rules.shownCards[0] and counts a hit, and either choice returns to state 7.
                if (menu.dialogVisible) {
                    switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                        case GameCanvas.KEY_SOFT1:
                        case GameCanvas.KEY_FIRE:
                        case Canvas.KEY_NUM5:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            if (menu.dialogChoice == 0) {
                                rules.shownCards[0] = 0;
                                turnStep++;
                            }
                            menu.hideDialog();
                            setState(7, true, false);
                            break;
                    }
                }
                // The board is redrawn every frame whether or not the dialog is up, and
                // animateSelector keeps running under it.
                drawScene(graphics);
                drawLandlordMark(graphics);
                drawHeader(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                drawBottomCards(graphics, 2, 15, true, 0);
                drawHumanHand(graphics);
                drawPlayedCards(graphics);
                animateSelector();
                drawSeatPanels(graphics);
                break;

            // Plays images 7 to 11 once and then ends the turn.
            case 15:
                drawScene(graphics);
                drawLandlordMark(graphics);
                drawHeader(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                drawBottomCards(graphics, 2, 15, true, 0);
                drawPlayedCards(graphics);
                drawHumanHand(graphics);
                drawSeatPanels(graphics);
                menu.smallBank.getImage(7 + effectFrame);
                // Anchor 33 is HCENTER|BOTTOM; the base y is 170 in landscape and 230 in portrait,
                // and the last image (effectFrame 4) sits 5 pixels lower.
                graphics.drawImage(menu.smallBank.image, getScreenWidth() >> 1, (GameMenu.isLandscape() ? 170 : 230) + (effectFrame == 4 ? 5 : 0), 33);
                // effectFrame advances on every second frame and wraps at 5; starting from 0 it
                // advances at counts 2, 4, 6, 8 and 10, and count 10 is the first even value of at
                // least 9, so the state ends there.
                stateTick++;
                if (stateTick % 2 == 0) {
                    effectFrame++;
                    effectFrame %= 5;
                    if (stateTick >= 9) {
                        // The slot and this player's hand type are cleared and state 7 is
                        // requested before endTurn runs.
                        handEffect = -1;
                        handTypes[currentPlayer] = 0;
                        setState(7, true, false);
                        endTurn();
                    }
                }
                return;

            // Summary screen: after eliminationPhase reaches 7, -7 opens the state 25 dialog and select,
            // -5 or '5' go to state 35 with resetRound.
            case 16:
            {
                drawScene(graphics);
                drawHeader(graphics);
                drawSeatPanels(graphics);
                drawScoreLabels(graphics);
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                // Drawing is done before the key test, so a transition made here still shows this
                // frame's result and summary.
                if (eliminationPhase >= 7) {
                    switch (key) {
                        case GameCanvas.KEY_SOFT2:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            setState(25, true, false);
                            break;

                        case GameCanvas.KEY_SOFT1:
                        case GameCanvas.KEY_FIRE:
                        case Canvas.KEY_NUM5:
                            setState(35, true, false);
                            resetRound();
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            break;
                    }
                }
                drawElimination(graphics);
                return;
            }

            // Looping animation of a stacked image with two flipped copies; any key other than
            // 0xfffffff skips it, and otherwise it ends at state 2 once stateTick passes 25.
            case 17:
            {
                drawScene(graphics);
                if (GameCanvas.lastKey != GameCanvas.KEY_NO_KEY) {
                    setState(2, true, false);
                }
                int x;
                int y;
                // The centre is (160,130) in landscape and (120,220) in portrait; all offsets
                // below are relative to it.
                if (GameMenu.isLandscape()) {
                    x = 160;
                    y = 130;
                } else {
                    x = 120;
                    y = 220;
                }
                stateTick++;
                // Six-frame cycle: in frames 3 and 4 the left copy is drawn before the stack so it
                // sits beneath, and in frame 5 both copies are beneath.
                switch (stateTick % 6) {
                    default:
                        break;

                    case 0:
                        drawStackedImage(graphics, x, y);
                        break;

                    case 1:
                        drawStackedImage(graphics, x, y);
                        drawFlippableImage(graphics, x + 10, y - 6, true);
                        drawFlippableImage(graphics, x - 10, y - 8, false);
                        break;

                    case 2:
                        drawStackedImage(graphics, x, y);
                        drawFlippableImage(graphics, x + 15, y - 8, true);
                        drawFlippableImage(graphics, x - 15, y - 5, false);
                        break;

                    case 3:
                        drawFlippableImage(graphics, x - 12, y + 1, false);
                        drawStackedImage(graphics, x, y - 1);
                        drawFlippableImage(graphics, x + 15, y - 8, true);
                        break;

                    case 4:
                        drawFlippableImage(graphics, x - 15, y + 1, false);
                        drawStackedImage(graphics, x, y - 1);
                        drawFlippableImage(graphics, x + 18, y - 8, true);
                        break;

                    case 5:
                        drawFlippableImage(graphics, x + 10, y, true);
                        drawFlippableImage(graphics, x - 10, y - 3, false);
                        drawStackedImage(graphics, x, y - 5);
                        break;
                }
                if (stateTick > 25) {
                    setState(2, true, false);
                }
                menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                menu.drawHomeIcon(GameCanvas.graphics, getScreenWidth() - 8 - 32, getScreenHeight() - 16, 20);
                return;
            }

            case 18:
                // Compares the raw lastKey, not the mapped one, against -7 to return to prevState.
                switch (GameCanvas.lastKey) {
                    case GameCanvas.KEY_SOFT2:
                        setState(prevState, true, false);
                        break;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                return;

            // handleKey runs before drawMenu, so a key press shows in the same frame.
            case 19:
                drawScene(graphics);
                handleKey(GameMenu.mapKey(GameCanvas.lastKey));
                drawMenu(graphics);
                return;

            // drawRanking takes no Graphics argument.
            case 21:
                drawRanking();
                return;

            // Name entry for a new ranking score: left and right move the cursor, up and down
            // cycle the letter, and select saves and shows the ranking.
            case 22:
            {
                graphics.setColor(0x71766);
                graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                drawBouncingFigure(graphics, 0);
                drawBouncingFigure(graphics, 1);
                drawBouncingFigure(graphics, 2);
                int top;
                int boxWidth;
                if (GameMenu.isLandscape()) {
                    top = 70;
                    boxWidth = 170;
                } else {
                    top = 120;
                    boxWidth = 160;
                }
                // Centres the panel: on a 240-wide screen in portrait, left = 120 - 80 = 40.
                int left = getScreenWidth() / 2 - boxWidth / 2;
                menu.drawPanel(graphics, left, top, boxWidth, 80, false, false);
                menu.smallBank.getImage(110);
                graphics.drawImage(menu.smallBank.image, getScreenWidth() >> 1, top + 3, 17);
                menu.smallBank.getImage(104);
                graphics.drawImage(menu.smallBank.image, getScreenWidth() >> 1, top + 23, 17);
                menu.smallBank.getImage(4);
                graphics.drawImage(menu.smallBank.image, getScreenWidth() >> 1, top + 45, 17);
                graphics.setColor(0);
                // Letters sit 13 pixels apart around the centre, at x 107, 120 and 133 on a
                // 240-wide screen.
                for (int i = 0; i < nameLetters.length; i++) {
                    // The letter under the cursor blinks
                    if (selectedIndex == i) {
                        // stateTick changes only while the selected letter is drawn, so it
                        // toggles once per frame and skips that letter every other frame.
                        stateTick++;
                        stateTick %= 2;
                        if (stateTick == 1) {
                            continue;
                        }
                    }
                    GameMenu.drawOutlinedText(graphics, "" + nameLetters[i], getScreenWidth() / 2 - 13 + i * 13, top + 45 + 2, 17, 0xffffff, 0x27486c);
                }

                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                }
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                switch (key) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        // The new score and name always go into the last slot, 6, before
                        // GameMenu.saveScores is called and state 21 shows the ranking.
                        rankingScores[6] = scores[0];
                        rankingNames[6] = "" + nameLetters[0] + nameLetters[1] + nameLetters[2];
                        GameMenu.saveScores();
                        setState(21, true, false);
                        break;

                    case -4:
                    case Canvas.KEY_NUM6:
                        // The cursor stops at the ends (0 and 2) instead of wrapping.
                        if (selectedIndex < 2) {
                            selectedIndex++;
                        }
                        break;

                    case -3:
                    case Canvas.KEY_NUM4:
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        break;

                    case -2:
                    case Canvas.KEY_NUM8:
                        // Steps forward and wraps past 'Z' back to 65, 'A'.
                        nameLetters[selectedIndex]++;
                        if (nameLetters[selectedIndex] > 'Z') {
                            nameLetters[selectedIndex] = 65;
                        }
                        break;

                    case -1:
                    case Canvas.KEY_NUM2:
                        // Steps back and wraps below 'A' to 90, 'Z'.
                        nameLetters[selectedIndex]--;
                        if (nameLetters[selectedIndex] < 'A') {
                            nameLetters[selectedIndex] = 90;
                        }
                        break;
                }
                return;
            }

            // Deck choice: left and right flip deckCount between 1 and 2, select calls reset and
            // goes to state 35, and -7 leaves through GameMenu.setNextScreen(8).
            case 24:
            {
                drawScene(graphics);
                // The bar is placed from the bottom: with height 320, barY = 320 - 44 = 276, the
                // button bar at 283 and the label at 279.
                int barY = getScreenHeight() - 16 - 18 - 10;
                drawButtonBar(graphics, getScreenWidth() >> 1, barY + 2 + 2 + 3, 100);
                drawRoundButton(graphics, 0x35ba, 0xa3d9ff, getScreenWidth() >> 1, barY + 3, 90, 20);
                GameMenu.drawOutlinedText(graphics, deckNames[GameMenu.deckCount - 1], getScreenWidth() >> 1, barY + 3 + 1, 17, 0xffffff, 0x2c87);
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT2:
                        menu.hideMessage();
                        GameMenu.setNextScreen(8);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;

                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        menu.hideMessage();
                        setState(35, true, false);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        reset();
                        break;

                    case -4:
                    case Canvas.KEY_NUM6:
                        // Both directions do the same flip, since only two values exist.
                        GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                        break;

                    case -3:
                    case Canvas.KEY_NUM4:
                        GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                        break;
                }
                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    menu.drawBlinkBottom(getScreenWidth() - 8, 5);
                    menu.drawBackIcon(graphics, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    menu.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                return;
            }

            // Confirmation dialog: choice 0 releases the banks and calls
            // GameMenu.setNextScreen(4); any other choice resumes prevState, mapping 8 to state 7.
            case 25:
                // With no dialog shown the branch breaks out without drawing anything.
                if (menu.dialogVisible) {
                    switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                        case GameCanvas.KEY_SOFT1:
                        case GameCanvas.KEY_FIRE:
                        case Canvas.KEY_NUM5:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            if (menu.dialogChoice == 0) {
                                menu.releaseBanks();
                                GameMenu.setNextScreen(4);
                            } else if (prevState == 8) {
                                setState(7, true, false);
                            } else if (prevState == 9) {
                                setState(9, true, false);
                            } else if (prevState == 16) {
                                setState(16, true, false);
                            }
                            menu.hideDialog();
                            break;
                    }
                    return;
                }
                break;

            case 32:
                // Same dialog pattern, but choice 0 releases the banks and calls
                // GameCanvas.requestStop, and only prevState 8 is resumed.
                if (menu.dialogVisible) {
                    switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                        case GameCanvas.KEY_SOFT1:
                        case GameCanvas.KEY_FIRE:
                        case Canvas.KEY_NUM5:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            if (menu.dialogChoice == 0) {
                                menu.releaseBanks();
                                GameCanvas.requestStop();
                            } else if (prevState == 8) {
                                setState(7, true, false);
                            }
                            menu.hideDialog();
                            break;
                    }
                    return;
                }
                break;

            // Text pager: shows line briefingLine of menu.textList, up and down change the line,
            // select goes to state 24, and -7 leaves through GameMenu.setNextScreen(8).
            case 34:
            {
                drawScene(graphics);
                menu.showMessage(menu.textList.getLine(briefingLine), -1);
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                // Toggles 0 and 1 each frame so both arrows move by one pixel.
                stateTick++;
                stateTick %= 2;
                if (briefingLine < menu.textList.lineCount - 1) {
                    // The down arrow is shown only when a later line exists; in portrait its y is
                    // 104 + 52 plus 0 or 1, giving 156 or 157.
                    drawVerticalArrow(graphics, getScreenWidth() >> 1, (GameMenu.isLandscape() ? 102 : 104) + 47 + 10 - 5 + stateTick, false);
                }
                if (briefingLine > 0) {
                    // The up arrow is shown only after the first line; in portrait it sits at 97
                    // or 96.
                    drawVerticalArrow(graphics, getScreenWidth() >> 1, (GameMenu.isLandscape() ? 102 : 104) - 7 - stateTick, true);
                }
                switch (key) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT2:
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        GameMenu.setNextScreen(8);
                        break;

                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        setState(24, true, false);
                        break;

                    case -2:
                    case Canvas.KEY_NUM8:
                        GameCanvas.playOnce(GameMenu.soundMove);
                        if (briefingLine < menu.textList.lineCount - 1) {
                            briefingLine++;
                        }
                        break;

                    case -1:
                    case Canvas.KEY_NUM2:
                        GameCanvas.playOnce(GameMenu.soundMove);
                        if (briefingLine > 0) {
                            briefingLine--;
                        }
                        break;
                }
                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    menu.drawBlinkBottom(getScreenWidth() - 8, 5);
                    menu.drawBackIcon(graphics, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    menu.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                return;
            }

            // Prompt after deck choice: select hides the message and starts the state 17
            // animation; -7 leaves through GameMenu.setNextScreen(8).
            case 35:
                drawScene(graphics);
                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    menu.drawBlinkBottom(getScreenWidth() - 8, 5);
                    menu.drawBackIcon(graphics, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    menu.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT2:
                        menu.hideMessage();
                        GameMenu.setNextScreen(8);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;

                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        menu.hideMessage();
                        setState(17, true, false);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;
                }
                return;

            // Select hides the message, releases the banks and calls GameMenu.setNextScreen(4).
            case 36:
                drawScene(graphics);
                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        menu.hideMessage();
                        menu.releaseBanks();
                        GameMenu.setNextScreen(4);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;
                }
                return;

            // Horizontal bands every 20 pixels each grow by one pixel per frame, so after about 20
            // frames they cover the background.
            case 37:
                drawScene(graphics);
                graphics.setColor(0x71766);
                for (int i = 0; i < getScreenHeight() / 20 + 1; i++) {
                    graphics.fillRect(0, i * 20, getScreenWidth(), stateTick);
                }

                stateTick++;
                // Figures and message appear only from frame 24, but keys are read from the first
                // frame, so the screen can be left before they show.
                if (stateTick > 23) {
                    drawBouncingFigure(graphics, 0);
                    drawBouncingFigure(graphics, 1);
                    drawBouncingFigure(graphics, 2);
                    menu.showMessage("\u606d\u559c\u6210\u4e3a\u8d4c\u795e\uff01", -1);
                    if (GameMenu.isLandscape()) {
                        menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                        menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    } else {
                        menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    }
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT2:
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        menu.hideMessage();
                        // Name entry only when the score beats one of the ranking entries
                        boolean flag = false;
                        // Any single ranking score strictly below scores[0] is enough; ties do not
                        // count.
                        for (int i = 0; i < 7; i++) {
                            if (scores[0] <= rankingScores[i]) {
                                continue;
                            }
                            flag = true;
                            break;
                        }

                        if (flag) {
                            setState(22, true, false);
                        } else {
                            setState(21, true, false);
                        }
                        break;
                }
                return;

            // Item menu over the board: up and down turn the four-item carousel, left and right
            // pick a side for item 3, select uses the current item, and -7 or '*' return to
            // prevState.
            case 38:
            {
                drawScene(graphics);
                drawLandlordMark(graphics);
                // The dealer is hidden only when the menu was opened from state 5 with two decks.
                if (prevState != 5 || GameMenu.deckCount != 2) {
                    drawHeader(graphics);
                }
                for (int i = 0; i < playerCount(); i++) {
                    drawOpponentPiles(graphics);
                }

                drawPlayedCards(graphics);
                drawHumanHand(graphics);
                drawSeatPanels(graphics);
                menu.smallBank.getImage(3);
                graphics.drawImage(menu.smallBank.image, getScreenWidth(), 0, 24);
                // The carousel shows the previous item, the current one and the next, wrapping
                // over 0..3: with selectedIndex 0 it shows 3, 0 and 1, each with its count from
                // itemStock.
                menu.smallBank.getImage(21 + (selectedIndex - 1 >= 0 ? selectedIndex - 1 : 3));
                graphics.drawImage(menu.smallBank.image, getScreenWidth() - 26, 3, 24);
                drawItemCount(itemStock[selectedIndex - 1 >= 0 ? selectedIndex - 1 : 3], getScreenWidth() - 30, 13);
                menu.smallBank.getImage(21 + selectedIndex);
                graphics.drawImage(menu.smallBank.image, getScreenWidth() - 20, 21, 24);
                drawItemCount(itemStock[selectedIndex], getScreenWidth() - 24, 31);
                menu.smallBank.getImage(21 + (selectedIndex + 1 <= 3 ? selectedIndex + 1 : 0));
                graphics.drawImage(menu.smallBank.image, getScreenWidth() - 2, 27, 24);
                drawItemCount(itemStock[selectedIndex + 1 <= 3 ? selectedIndex + 1 : 0], getScreenWidth() - 6, 37);
                int spinX = getScreenWidth() - 55;
                spinFrame++;
                spinFrame %= 5;
                menu.smallBank.getImage(0);
                // Copies an 11 by 37 pixel column of image 0 at x = width - 55, using the column
                // chosen by spinFrame.
                GameMenu.drawClippedImage(graphics, menu.smallBank.image, spinX, 5, spinFrame / 3 * 11, 0, 11, 37);
                // Footers 2 to 5 belong to the four items.
                drawFooter(graphics, 2 + selectedIndex);
                // From state 5, peekTick only counts after item 1 is used, so the tiles switch to
                // variant 1 three frames later and get true two frames after that.
                if (prevState == 5) {
                    boolean flag1 = false;
                    if (peekUsed) {
                        peekTick++;
                        if (peekTick >= 5) {
                            flag1 = true;
                        }
                    }
                    drawBottomCards(graphics, 2, 15, flag1, peekTick <= 2 ? 0 : 1);
                } else if (prevState == 7) {
                    if (GameMenu.deckCount != 2) {
                        drawBottomCards(graphics, 2, 15, true, 0);
                    }
                    // The side picker appears only for item 3 opened from state 7; the label for
                    // side 2 depends on deckCount.
                    if (selectedIndex == 3) {
                        String sideLabel = "";
                        switch (sideChoice) {
                            case 1:
                                sideLabel = "\u5de6";
                                break;

                            case 2:
                                sideLabel = GameMenu.deckCount != 2 ? "\u53f3" : "\u4e2d";
                                break;

                            case 3:
                                sideLabel = "\u53f3";
                                break;
                        }
                        int labelY = GameMenu.isLandscape() ? 100 : 129;
                        graphics.setColor(0xc0cff);
                        // Two nested rectangles make a 2-pixel frame: the outer one is 60 by 26,
                        // and the inner one 56 by 22 sits 2 pixels inside it.
                        graphics.fillRect((getScreenWidth() >> 1) - 30, labelY - 4, 60, 26);
                        graphics.setColor(0xffffff);
                        graphics.fillRect((getScreenWidth() >> 1) - 28, labelY - 2, 56, 22);
                        GameMenu.drawOutlinedText(graphics, sideLabel, getScreenWidth() >> 1, labelY, 17, 0xffffff, 0x92bd4);
                        drawHorizontalArrow(graphics, (getScreenWidth() >> 1) - 20, labelY + 3, false);
                        drawHorizontalArrow(graphics, (getScreenWidth() >> 1) + 20, labelY + 3, true);
                    }
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case GameCanvas.KEY_SOFT2:
                    case Canvas.KEY_STAR:
                        // Either key returns to the state the menu was opened from.
                        setState(prevState, true, false);
                        break;

                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        int item = selectedIndex;
                        // An item with no stock shows a message and nothing else, skipping
                        // saveItemStock.
                        if (itemStock[item] <= 0) {
                            menu.showMessage("\u6570\u91cf\u4e0d\u8db3\uff01", 20);
                            break;
                        }
                        switch (item) {
                            case 0:
                                if (prevState == 7) {
                                    // Item 0 works only from state 7 and only when the entry at
                                    // rules.landlord is positive, doubling it by a left shift:
                                    // 3 becomes 6. Otherwise nothing changes and no message is
                                    // shown.
                                    if (rules.bids[rules.landlord] > 0) {
                                        rules.bids[rules.landlord] <<= 1;
                                        itemStock[0]--;
                                        menu.showMessage("\u9053\u5177\u5df2\u4f7f\u7528", 20);
                                    }
                                } else {
                                    menu.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;

                            case 1:
                                if (prevState == 5) {
                                    if (!peekUsed) {
                                        peekUsed = true;
                                        itemStock[1]--;
                                        menu.showMessage("\u9053\u5177\u5df2\u4f7f\u7528", 20);
                                    } else {
                                        menu.showMessage("\u4e0d\u80fd\u91cd\u590d\u4f7f\u7528", 20);
                                    }
                                } else {
                                    menu.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;

                            case 2:
                                if (prevState == 7) {
                                    // Item 2 swaps the entry at the current landlord with entry 0
                                    // and moves landlord to 0; when landlord is already 0 it
                                    // swaps entries 0 and 2 and moves to 2.
                                    if (rules.landlord != 0) {
                                        landlordMark = 0;
                                        int swap = rules.bids[rules.landlord];
                                        rules.bids[rules.landlord] = rules.bids[0];
                                        rules.bids[0] = swap;
                                        rules.landlord = 0;
                                    } else {
                                        int swap = rules.bids[0];
                                        rules.bids[0] = rules.bids[2];
                                        rules.bids[2] = swap;
                                        landlordMark = 2;
                                        rules.landlord = 2;
                                    }
                                    itemStock[2]--;
                                    menu.showMessage("\u9053\u5177\u5df2\u4f7f\u7528", 20);
                                } else {
                                    menu.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;

                            case 3:
                                if (prevState == 7) {
                                    // Item 3 can be used once; it saves the current sideChoice in
                                    // previewSide for the '#' preview in state 7.
                                    if (!previewUsed) {
                                        previewUsed = true;
                                        previewSide = sideChoice;
                                        itemStock[3]--;
                                        menu.showMessage("\u9053\u5177\u5df2\u4f7f\u7528\uff0c\u8fd4\u56de\u6309#\u952e\u67e5\u770b", 20);
                                    } else {
                                        menu.showMessage("\u4e0d\u80fd\u91cd\u590d\u4f7f\u7528", 20);
                                    }
                                } else {
                                    menu.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;
                        }
                        // Runs after every attempt on an item with stock, including rejected ones,
                        // so the counts are saved whether or not one changed.
                        GameMenu.saveItemStock();
                        break;

                    case -4:
                    case Canvas.KEY_NUM6:
                        // Wraps over 1..playerCount()-1: with playerCount() 3 the side cycles 1,
                        // 2, 1; side 0 is never offered.
                        sideChoice++;
                        if (sideChoice > playerCount() - 1) {
                            sideChoice = 1;
                        }
                        break;

                    case -3:
                    case Canvas.KEY_NUM4:
                        sideChoice--;
                        if (sideChoice < 1) {
                            sideChoice = playerCount() - 1;
                        }
                        break;

                    case -2:
                    case Canvas.KEY_NUM8:
                        // Wraps the carousel over the four items 0..3.
                        selectedIndex++;
                        if (selectedIndex > 3) {
                            selectedIndex = 0;
                        }
                        break;

                    case -1:
                    case Canvas.KEY_NUM2:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 3;
                        }
                        break;
                }
                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    menu.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                return;
            }

            default:
                break;
        }
    }

    /*
     * Draws the animated characters and small marker images for a game screen, using image banks held
     * by the GameMenu in menu. Three draw slots each pair a character index (slot0Character, slot1Character,
     * slot2Character) with an animation variant, a current frame and a tick counter. drawAnimatedSprite
     * reads getSpriteParams for frame counts and offsets, splits each frame's part ids between the
     * character's own bank and the shared parts0Bank, and advances the frame every fifth tick. Smaller
     * helpers place a marker by landlordMark, stack or flip single images, reset per-round counters and
     * record level changes.
     */

	/* Resets counters, animation states and the per-player arrays. */
	private void resetState()
	{
		headerOffset = 0;
		rewardStep = 0;
		stateTick = 0;
		rewardTick = 0;
		// The variants drop to 0 here, whereas the field initializers start them at 1.
		slot0Animation = 0;
		slot2Animation = 0;

        slot1Animation = 0;

		for(int k = 0; k < playerCount(); k++)
		{
			labelShown[k] = false;
			labelOffsets[k] = 0;
            scoreDeltas[k] = 0;
		}
	}

	// Draws the marker image at the position selected by landlordMark.
	private void drawLandlordMark(Graphics graphics)
	{
		// Any negative value hides the marker.
		if(landlordMark < 0)
		{
			return;
		}

		int imgCode = 72;
		// getImage must come before the draw below, which reads menu.smallBank.image rather than a
		// return value.
		menu.smallBank.getImage(imgCode);

		int posx = 0;
		int posy = 0;

		int flags = 0;

		switch(landlordMark)
		{
			case 0:
				posx = getScreenWidth();
				posy = getScreenHeight() - 16;

				// MIDP anchor 40 is RIGHT|BOTTOM (8|32), so the marker's bottom-right corner sits
				// on the right screen edge, 16 px above the bottom.
				flags = 40;
			break;

			case 1:
				posx = 35;
				posy = (GameMenu.isLandscape() ? seatYWide[1] : seatYNarrow[1]) + 15;
				// 1|16 is HCENTER|TOP: the marker is centred on x 35 with its top at the seat's y
				// plus 15.
				flags = (1 | 16);
			break;

			case 2:
				// On deckCount 2 this position moves to the horizontal centre and uses index 3
				// with a 10 px gap. Otherwise it mirrors position 1 at 35 px from the right edge.
				if(GameMenu.deckCount == 2)
				{
					posx = (getScreenWidth() >> 1);
					posy = (GameMenu.isLandscape() ? seatYWide[3] : seatYNarrow[3]) + 10;

					flags = (1 | 16);
				}
				else
				{
					posx = getScreenWidth() - 35;
					posy = (GameMenu.isLandscape() ? seatYWide[2] : seatYNarrow[2]) + 15;
					flags = (1 | 16);
				}
			break;

			case 3:
				posx = getScreenWidth() - 35;
				posy = (GameMenu.isLandscape() ? seatYWide[1] : seatYNarrow[1]) + 15;
				flags = (1 | 16);
			break;
		}

		// A landlordMark above 3 leaves x, y and the anchor at 0, so the image is drawn at the
		// top-left corner.
		graphics.drawImage(menu.smallBank.image, posx, posy, flags);
	}

	// Draws image 31 three times, each copy two pixels higher than the last.
	private void drawStackedImage(Graphics graphics, int x, int y)
	{
        menu.smallBank.getImage(31);
        // Each pass raises y by k*2: with y = 100 the copies are drawn at 100, 98 and 96, all
        // HCENTER|TOP.
        for(int k = 0; k < 3; k++)
		{
            graphics.drawImage(menu.smallBank.image, x, y - (k << 1), 1 | 16);
		}
	}

	// Draws image 121, through GameCanvas.drawMirrored when flipped is set.
	private void drawFlippableImage(Graphics graphics, int posx, int posy, boolean flipped)
	{
		int imgid = 121;
		menu.smallBank.getImage(imgid);

		if(flipped)
		{
			// Both branches use anchor 17 (HCENTER|TOP); only the drawing call differs.
			GameCanvas.drawMirrored(menu.smallBank.image, posx, posy, 17);
		}
		else
		{
			graphics.drawImage(menu.smallBank.image, posx, posy, 17);
		}
	}

	/* Animation parameters for a character and animation.
	   Returns int[5]: [frame count, loop start frame, image id, y offset, y offset used by slot 1]. */
	@SuppressWarnings("fallthrough")
	private int[] getSpriteParams(int character, int animation)
	{
		// A character or animation that no case matches leaves the matching entries at 0. Callers divide
		// and take the modulo by result[0], so only listed variants should be passed.
		int[] result = new int[5];

		// character is the character index 0..7 and animation the animation number (0..7 or 10).
		switch(character)
		{
			case 0:
				switch(animation)
				{
					case 0:
						// For example, character 0 with variant 0 gives 4 frames that loop back to
						// frame 0, using image 90, or 99 when altLayout is set.
						result[0] = 4;
						result[1] = 0;
						result[2] = (altLayout ? 99 : 90);
					break;

					case 1:
						result[0] = 7;
						result[1] = 4;
						result[2] = (altLayout ? 100 : 91);
					break;

					case 2:
						result[0] = 5;
						result[1] = 3;
						result[2] = (altLayout ? 101 : 92);
					break;

					case 3:
						result[0] = 7;
						result[1] = 5;
						result[2] = (altLayout ? 102 : 93);
					break;

					case 4:
						result[0] = 3;
						result[1] = 1;
						result[2] = (altLayout ? 104 : 95);
					break;

					case 5:
						result[0] = 5;
						result[1] = 3;
						result[2] = (altLayout ? 103 : 94);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 106 : 97);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 107 : 98);
					break;

					// Case 10 is the last label, so the missing break changes nothing.
					case 10:
						result[0] = 3;
						result[1] = 1;
						result[2] = (altLayout ? 105 : 96);
				}

				// These two y offsets are set for every variant of the character: result[3] is
				// used by slots 0 and 2, result[4] by slot 1.
				result[3] = -5;
				result[4] = 47;
			break;

			case 1:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 135 : 126);
					break;

					case 1:
						result[0] = 7;
						result[1] = 5;
						result[2] = (altLayout ? 136 : 127);
					break;

					case 2:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 137 : 128);
					break;

					case 3:
						result[0] = 6;
						result[1] = 4;
						result[2] = (altLayout ? 138 : 129);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 139 : 130);
					break;

					case 5:
						result[0] = 3;
						result[1] = 1;
						result[2] = (altLayout ? 140 : 131);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 142 : 133);
					break;

					case 7:
						result[0] = 5;
						result[1] = 3;
						result[2] = (altLayout ? 143 : 134);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 141 : 132);
				}

				result[3] = 0;
				result[4] = 52;
			break;

			case 2:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 117 : 108);
					break;

					case 1:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 118 : 109);
					break;

					case 2:
						result[0] = 4;
						result[1] = 2;
						result[2] = (altLayout ? 119 : 110);
					break;

					case 3:
						result[0] = 3;
						result[1] = 1;
						result[2] = (altLayout ? 121 : 112);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 120 : 111);
					break;

					case 5:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 122 : 113);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 124 : 115);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 125 : 116);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 123 : 114);
				}

				result[3] = 9;
				result[4] = 59;
			break;

			case 3:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 45 : 36);
					break;

					case 1:
						result[0] = 3;
						result[1] = 1;
						result[2] = (altLayout ? 46 : 37);
					break;

					case 2:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 47 : 38);
					break;

					case 3:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 48 : 39);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 50 : 41);
					break;

					case 5:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 49 : 40);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 52 : 43);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 53 : 44);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 51 : 42);
				}

				result[3] = -2;
				result[4] = 51;
			break;

			case 4:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 63 : 54);
					break;

					case 1:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 64 : 55);
					break;

					case 2:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 65 : 56);
					break;

					case 3:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 66 : 57);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 68 : 59);
					break;

					case 5:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 67 : 58);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 70 : 61);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 71 : 62);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 69 : 60);
				}

				result[3] = -3;
				result[4] = 52;
			break;
			case 5:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 81 : 72);
					break;

					case 1:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 82 : 73);
					break;

					case 2:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 83 : 74);
					break;

					case 3:
						result[0] = 5;
						result[1] = 3;
						result[2] = (altLayout ? 84 : 75);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 86 : 77);
					break;

					case 5:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 85 : 76);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 88 : 79);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 89 : 80);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 87 : 78);
				}

				result[3] = 18;
				result[4] = 75;
			break;

			case 6:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 9 : 0);
					break;

					case 1:
						result[0] = 3;
						result[1] = 1;
						result[2] = (altLayout ? 10 : 1);
					break;

					case 2:
						result[0] = 4;
						result[1] = 2;
						result[2] = (altLayout ? 11 : 2);
					break;

					case 3:
						result[0] = 4;
						result[1] = 2;
						result[2] = (altLayout ? 12 : 3);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 14 : 5);
					break;

					case 5:
						result[0] = 5;
						result[1] = 3;
						result[2] = (altLayout ? 13 : 4);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 16 : 7);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 17 : 8);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 15 : 6);
				}

				result[3] = 7;
				result[4] = 60;
			break;

			case 7:
				switch(animation)
				{
					case 0:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 27 : 18);
					break;

					case 1:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 28 : 19);
					break;

					case 2:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 29 : 20);
					break;

					case 3:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 30 : 21);
					break;

					case 4:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 32 : 23);
					break;

					case 5:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 31 : 22);
					break;

					case 6:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 34 : 25);
					break;

					case 7:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 35 : 26);
					break;

					case 10:
						result[0] = 2;
						result[1] = 0;
						result[2] = (altLayout ? 33 : 24);
				}

				result[3] = 3;
				result[4] = 60;
		}

		return result;
	}

	/* Maps a character index to its own image bank from GameMenu. */
	private BinReader getImageBank(int character)
	{
		BinReader result = null;

		// Only indices 0..7 map to a bank; any other index returns null. drawAnimatedSprite checks
		// the range before calling.
		switch(character)
		{
			case 0:
                result = menu.parts3Bank;
            break;

            case 1:
                result = menu.parts6Bank;
            break;

            case 2:
                result = menu.parts4Bank;
            break;

            case 3:
                result = menu.parts5Bank;
            break;

            case 4:
                result = menu.parts1Bank;
            break;

            case 5:
                result = menu.parts7Bank;
            break;

            case 6:
                result = menu.parts8Bank;
            break;

            case 7:
                result = menu.parts2Bank;
        }

        return result;
	}

	/* First frame id of a character that refers to the shared image bank;
	 * lower ids come from the character's own bank. */
	private static byte getPartBase(int character)
	{
		int result = 0;

		// For example, character 0 has base 59: part id 61 becomes shared image 2, while part id
		// 40 stays below the base and is read from parts3Bank.
		switch(character)
		{
			case 0:
				result = PART_BASE_0;
			break;

            case 1:
				result = PART_BASE_1;
			break;

            case 2:
				result = PART_BASE_2;
			break;

            case 3:
				result = PART_BASE_3;
			break;

            case 4:
				result = PART_BASE_4;
			break;

            case 5:
				result = PART_BASE_5;
			break;

            case 6:
				result = PART_BASE_6;
			break;

            case 7:
				result = PART_BASE_7;
		}

		return (byte)result;
	}

	/* Returns the value from rules.bids for a slot, never below zero.
	 * It selects the image set used for the shared frames 3..5. */
	private int getSlotBid(int slot)
	{
		int result = 0;

		// Slot 1 gets 0 unless deckCount is 2. On deckCount 2, slots 0..2 read bids[1..3];
		// otherwise slot 2 reads bids[2].
		switch(slot)
		{
			case 0:
				result = rules.bids[1];
			break;
			case 1:
				if(GameMenu.deckCount == 2)
				{
					result = rules.bids[2];
				}
			break;
			case 2:
				if(GameMenu.deckCount == 2)
				{
					result = rules.bids[3];
				}
				else
				{
					result = rules.bids[2];
				}
			break;
		}

		// Negative sequence values are clamped to 0, so a shared-part index is never below the
		// first image set.
		if(result < 0)
		{
			result = 0;
		}

		return result;
	}

	/* Draws and advances the animated character in slot 0, 1 or 2.
	 * Frames below the character's base id come from its own bank, the rest
	 * from the shared parts0Bank; flipped mirrors the x offsets. */
	@SuppressWarnings("fallthrough")
	private void drawAnimatedSprite(Graphics graphics, int slot, int posx, int posy, int flags, boolean flipped)
	{
		Image img = null;

		// Each part's branch sets mode: 1 marks an ordinary part, drawn through
		// GameCanvas.drawMirrored when flipped; 2 marks a shared part 3..5, always drawn with
		// graphics.drawImage.
		int mode = 0;

		drawSlot:
		switch(slot)
		{
			case 0:
				// An out-of-range character index draws nothing and also skips the frame advance.
				if(slot0Character > 7 || slot0Character < 0)
				{
					break drawSlot;
				}
				slot0Tick++;
					// The counter wraps at frames*5-1. With 4 frames the modulus is 19, so the
					// frame advances at ticks 5, 10, 15 and 0; the step from 15 to 0 takes four
					// ticks instead of five.
					slot0Tick %= getSpriteParams(slot0Character, slot0Animation)[0] * 5 - 1;
					for(int part = 0; part < slot0PartIds[slot0Frame].length; part++)
					{
						// This subtraction turns the raw part id into an offset from the
						// character's base, which decides which bank holds the image.
						int imgId = slot0PartIds[slot0Frame][part] - getPartBase(slot0Character);

						if(imgId < 0)
						{
							img = getImageBank(slot0Character).getImage(slot0PartIds[slot0Frame][part]);
							mode = 1;
						}
						else if(imgId < 3 && imgId >= 0)
					{
						img = menu.parts0Bank.getImage(imgId);
						mode = 1;
					}
					else if(imgId == 3 || imgId == 5)
					{
						mode = 2;

						if(flipped)
						{
                            // For a flipped sprite, parts 3 and 5 trade places. For example, with
                            // row offset 2, part 3 loads shared image 5 + 6 = 11 instead of 3 + 6
                            // = 9.
                            img = menu.parts0Bank.getImage((imgId == 3 ? 5 : 3) + getSlotBid(0) * 3);
						}
						else
						{
							img = menu.parts0Bank.getImage(imgId + getSlotBid(0) * 3);
						}
					}
					else if(imgId == 4)
					{
						mode = 2;
						img = menu.parts0Bank.getImage(imgId + getSlotBid(0) * 3);
					}

					if(mode == 2)
					{
						// Flipped shared parts are drawn plainly at a negated x offset; the
						// swapped 3/5 image provides the left-right change.
						if(flipped)
						{
                            if(img == null)
							{
								System.out.println("img is null !");
							}
							else
							{
                                graphics.drawImage(img, posx -
										slot0PartX[slot0Frame][part],
										posy - getSpriteParams(slot0Character, slot0Animation)[3] +
												slot0PartY[slot0Frame][part], flags);
							}
						}
						else
						{
							// The image is fetched again with the same index as above, so this
							// does not change which image is drawn.
							img = menu.parts0Bank.getImage(imgId + getSlotBid(0) * 3);
							graphics.drawImage(img, posx + slot0PartX[slot0Frame][part], posy - getSpriteParams(slot0Character, slot0Animation)[3] + slot0PartY[slot0Frame][part], flags);
						}
					}
					else if(flipped)
					{
						// Ordinary parts of a flipped sprite go through GameCanvas.drawMirrored
						// with the x offset subtracted from posx.
						GameCanvas.drawMirrored(img, posx -
								slot0PartX[slot0Frame][part],
								posy - getSpriteParams(slot0Character, slot0Animation)[3] + slot0PartY[slot0Frame][part], flags);
					}
					else
					{
						graphics.drawImage(img, posx + slot0PartX[slot0Frame][part], posy - getSpriteParams(slot0Character, slot0Animation)[3] + slot0PartY[slot0Frame][part], flags);
					}
				}

				// The frame advances only on ticks that are multiples of 5. Running past the last
				// frame jumps back to the loop start in result[1], so frames before it play once.
				if(slot0Tick % 5 == 0)
				{
					slot0Frame++;

					if(slot0Frame > getSpriteParams(slot0Character, slot0Animation)[0] - 1)
					{
						slot0Frame = getSpriteParams(slot0Character, slot0Animation)[1];
					}
				}

				// This keeps the frame index below the frame count for the next call, for example
				// after slot0Animation switches to a shorter animation.
				slot0Frame %= getSpriteParams(slot0Character, slot0Animation)[0];
			break;
			
			// Slot 1 works like slot 0 but uses slot1Character, slot1Animation, slot1Tick and the
			// slot1PartIds tables, and takes its y offset from result[4] instead of result[3].
			case 1:
				if(slot1Character > 7 ||
						slot1Character < 0)
				{
					break drawSlot;
				}

				slot1Tick++;
				slot1Tick %= getSpriteParams(slot1Character, slot1Animation)[0] * 5 - 1;
				for(int part = 0; part < slot1PartIds[slot1Frame].length; part++)
				{
					int imgid = slot1PartIds[slot1Frame][part] - getPartBase(slot1Character);
					
					if(imgid < 0)
					{
						img = getImageBank(slot1Character).getImage(slot1PartIds[slot1Frame][part]);
						mode = 1;
					}
					else if(imgid < 3 && imgid >= 0)
					{
						img = menu.parts0Bank.getImage(imgid);
						mode = 1;
					}
					else if(imgid == 3 || imgid == 5)
					{
						mode = 2;
						
						if(flipped)
						{
							img = menu.parts0Bank.getImage((imgid == 3 ? 5 : 3) + getSlotBid(1) * 3);
						}
						else
						{
							img = menu.parts0Bank.getImage(imgid + getSlotBid(1) * 3);
						}
					}
					else if(imgid == 4)
					{
						mode = 2;
						img = menu.parts0Bank.getImage(imgid + getSlotBid(1) * 3);
					}
					
					if(mode == 2)
					{
						if(flipped)
						{
							if(img == null)
							{
								System.out.println("img is null !");
							}
							else
							{
								// The y offset here is result[4], unlike slots 0 and 2, which use
								// result[3].
								graphics.drawImage(img, posx - slot1PartX[slot1Frame][part], posy - getSpriteParams(slot1Character, slot1Animation)[4] + slot1PartY[slot1Frame][part], flags);
							}
						}
						else
						{
							img = menu.parts0Bank.getImage(imgid + getSlotBid(1) * 3);
							graphics.drawImage(img, posx + slot1PartX[slot1Frame][part], posy - getSpriteParams(slot1Character, slot1Animation)[4] + slot1PartY[slot1Frame][part], flags);
						}
					}
					else if(flipped)
					{
						GameCanvas.drawMirrored(img, posx - slot1PartX[slot1Frame][part], posy - getSpriteParams(slot1Character, slot1Animation)[4] + slot1PartY[slot1Frame][part], flags);
					}
					else
					{
						graphics.drawImage(img, posx + slot1PartX[slot1Frame][part], posy - getSpriteParams(slot1Character, slot1Animation)[4] + slot1PartY[slot1Frame][part], flags);
					}
				}
				
				if(slot1Tick % 5 == 0)
				{
					slot1Frame++;
					
					if(slot1Frame > getSpriteParams(slot1Character, slot1Animation)[0] - 1)
					{
						slot1Frame = getSpriteParams(slot1Character, slot1Animation)[1];
					}
				}
				
				slot1Frame %= getSpriteParams(slot1Character, slot1Animation)[0];
			break;

			// Slot 2 works like slot 0 but uses slot2Character, slot2Animation, slot2Tick and the
			// slot2PartIds, slot2PartX and slot2PartY tables.
			case 2:
				if(slot2Character > 7 || slot2Character < 0)
				{
					break drawSlot;
				}
				slot2Tick++;
				slot2Tick %= getSpriteParams(slot2Character, slot2Animation)[0] * 5 - 1;
				for(int part = 0; part < slot2PartIds[slot2Frame].length; part++)
				{
					int imgid = slot2PartIds[slot2Frame][part] - getPartBase(slot2Character);
					
					if(imgid < 0)
					{
						img = getImageBank(slot2Character).getImage(slot2PartIds[slot2Frame][part]);
						mode = 1;
					}
					else if(imgid < 3 && imgid >= 0)
					{
						img = menu.parts0Bank.getImage(imgid);
						mode = 1;
					}
					else if(imgid == 3 || imgid == 5)
					{
						mode = 2;
						
						if(flipped)
						{
							img = menu.parts0Bank.getImage((imgid == 3 ? 5 : 3) + getSlotBid(2) * 3);
						}
						else
						{
							img = menu.parts0Bank.getImage(imgid + getSlotBid(2) * 3);
						}
					}
					else if(imgid == 4)
					{
						mode = 2;
						img = menu.parts0Bank.getImage(imgid + getSlotBid(2) * 3);
					}
					
					if(mode == 2)
					{
						if(flipped)
						{
							if(img == null)
							{
								System.out.println("img is null !");
							}
							else
							{
								graphics.drawImage(img, posx - slot2PartX[slot2Frame][part], posy - getSpriteParams(slot2Character, slot2Animation)[3] + slot2PartY[slot2Frame][part], flags);
							}
						}
						else
						{
							img = menu.parts0Bank.getImage(imgid + getSlotBid(2) * 3);
							graphics.drawImage(img, posx + slot2PartX[slot2Frame][part], posy - getSpriteParams(slot2Character, slot2Animation)[3] + slot2PartY[slot2Frame][part], flags);
						}
					}
					else if(flipped)
					{
						GameCanvas.drawMirrored(img, posx - slot2PartX[slot2Frame][part], posy - getSpriteParams(slot2Character, slot2Animation)[3] + slot2PartY[slot2Frame][part], flags);
					}
					else
					{
						graphics.drawImage(img, posx + slot2PartX[slot2Frame][part], posy - getSpriteParams(slot2Character, slot2Animation)[3] + slot2PartY[slot2Frame][part], flags);
					}
				}
				
				if(slot2Tick % 5 == 0)
				{
					slot2Frame++;
					
					if(slot2Frame > getSpriteParams(slot2Character, slot2Animation)[0] - 1)
					{
						slot2Frame = getSpriteParams(slot2Character, slot2Animation)[1];
					}
				}
				
				// The trailing modulo keeps slot2Frame within the current animation, as in
				// the other slots.
				slot2Frame %= getSpriteParams(slot2Character, slot2Animation)[0];
		}
	}

	/**
	 * Stores animation in slot0LoadedAnimation, slot1LoadedAnimation or slot2LoadedAnimation when
	 * slot is 0, 1 or 2. It returns true only when the stored value actually changed; an equal value or
	 * any other slot returns false and leaves all three untouched.
	 */
	private boolean setSlotLoadedAnimation(int slot, int animation)
	{
		boolean changed = false;

		switch(slot)
		{
			case 0:
				if(slot0LoadedAnimation == animation)
				{
					return(false);
				}
				slot0LoadedAnimation = animation;
				changed = true;
			break;

			case 1:
				if(slot1LoadedAnimation == animation)
				{
					return(false);
				}
				slot1LoadedAnimation = animation;
				changed = true;
			break;

			case 2:
				if(slot2LoadedAnimation == animation)
				{
					return(false);
				}
				slot2LoadedAnimation = animation;
				changed = true;
			break;
		}

		return changed;
	}

    /*
     * Runs the end-of-round elimination sequence for the table, along with the in-game pause menu, the
     * money ranking page and the short blink that opens a dealt game, each drawn one frame per call.
     * drawElimination is a state machine keyed on eliminationPhase and timed by the shared stateTick. It slides a
     * banner in, marks the seat with the lowest score, swaps that seat's character through nextCharacter
     * and loadAnimation, gives the newcomer the rounded average of the other scores from averageExcept, and
     * then saves progress. The static slot0Character, slot1Character and slot2Character hold the character index of
     * the three other seats, and slotOfSeat maps indices of the scores array onto those seats. Every
     * phase change resets stateTick to 0, and drawLandlordBlink's blink schedule counts from whatever value
     * stateTick holds when it starts.
     */

	/**
	 * Reloads one seat's per-frame data from actBank: 0 fills the slot0Character arrays, 1 the
	 * slot1Character arrays, 2 the slot2Character arrays, and any other value reads nothing. Element [2]
	 * of getSpriteParams(character, animation) selects the stream and element [0] gives the frame
	 * count. Each frame is a length byte followed by that many byte, short, short entries, and the
	 * outer arrays must already have that many rows.
	 */
	public final void loadAnimation(final int slot)
	{

		DataInputStream actStream = null;
		try
		{
			if (slot == 0)
			{
				altLayout = false;
				actStream = new DataInputStream(menu.actBank.openStream((getSpriteParams(slot0Character, slot0Animation)[2])));
				// 分配值空间
				for (slot0Frame = 0; slot0Frame < getSpriteParams(slot0Character, slot0Animation)[0]; slot0Frame++)
				{
					// The length is a signed byte, so a value above 127 reads as negative and the
					// allocation throws; the catch then prints the message and leaves the
					// remaining rows as they were.
					byte byteLen = actStream.readByte();
					slot0PartIds[slot0Frame] = new byte[byteLen];
					slot0PartX[slot0Frame] = new short[byteLen];
					slot0PartY[slot0Frame] = new short[byteLen];
					for (int i = 0; i < byteLen; i++)
					{
						slot0PartIds[slot0Frame][i] = actStream.readByte();
						slot0PartX[slot0Frame][i] = actStream.readShort();
						slot0PartY[slot0Frame][i] = actStream.readShort();
					}
				}
				slot0Frame = 0;
			}
			else if (slot == 2)
			{
				altLayout = false;
				actStream = new DataInputStream(menu.actBank.openStream((getSpriteParams(slot2Character, slot2Animation)[2])));
				// 分配值空间
				for (slot2Frame = 0; slot2Frame < getSpriteParams(slot2Character, slot2Animation)[0]; slot2Frame++)
				{
					byte byteLen = actStream.readByte();
					slot2PartIds[slot2Frame] = new byte[byteLen];
					slot2PartX[slot2Frame] = new short[byteLen];
					slot2PartY[slot2Frame] = new short[byteLen];
					for (int i = 0; i < byteLen; i++)
					{
						slot2PartIds[slot2Frame][i] = actStream.readByte();
						slot2PartX[slot2Frame][i] = actStream.readShort();
						slot2PartY[slot2Frame][i] = actStream.readShort();
					}
				}
				slot2Frame = 0;
			}
			else if (slot == 1)
			{
				// Only this branch turns altLayout on.
				altLayout = true;
				actStream = new DataInputStream(menu.actBank.openStream((getSpriteParams(slot1Character, slot1Animation)[2])));
				for (slot1Frame = 0; slot1Frame < getSpriteParams(slot1Character, slot1Animation)[0]; slot1Frame++)
				{
					byte byteLen = actStream.readByte();
					slot1PartIds[slot1Frame] = new byte[byteLen];
					slot1PartX[slot1Frame] = new short[byteLen];
					slot1PartY[slot1Frame] = new short[byteLen];
					for (int i = 0; i < byteLen; i++)
					{
						slot1PartIds[slot1Frame][i] = actStream.readByte();
						slot1PartX[slot1Frame][i] = actStream.readShort();
						slot1PartY[slot1Frame][i] = actStream.readShort();
					}
				}
				slot1Frame = 0;
			}
		}
		catch (Exception e)
		{
			// Read failures are only printed; the seat keeps whatever rows were filled before the
			// failure.
			System.out.println(e.getMessage());
		}
		finally
		{
			try
			{
				// Both this stream and actBank's own stream are closed only when a stream was
				// opened; an unmatched slot skips both.
				if (actStream != null)
				{
					actStream.close();
					menu.actBank.closeStream();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Draws one frame of the elimination sequence and moves eliminationPhase on when a phase's frame
	 * budget runs out. findPoorestSeat and slotOfSeat are evaluated again on every frame, so the
	 * marked seat is whichever is lowest at that moment. When index 0 is lowest, slotOfSeat gives
	 * -1: no marker is drawn and nobody is replaced, though the phases still run.
	 */
	private void drawElimination(final Graphics graph)
	{
		if (eliminationPhase > 1)
		{
			final String textPhase = (!showNewcomer) ? "本轮淘汰人物" : "本轮出场人物";
			final boolean landscape = GameMenu.isLandscape();
			// 滚动部分
			if (bannerStops)
			{
				// The offset grows 25 per frame up to W/2+73, so the drawn x, (W+73) - offset,
				// stops at W/2; for W = 240 it stops at 193, giving x = 120.
				if (bannerOffset <= (getScreenWidth() / 2 + 73))
				{
					bannerOffset += 25;
				}
				if (bannerOffset > (getScreenWidth() / 2 + 73))
				{
					bannerOffset = (getScreenWidth() / 2 + 73);
				}
			}
			else
			{
				// Here the offset runs to W+147, leaving x at -74 so the banner ends past the left
				// edge.
				if (bannerOffset <= (getScreenWidth() + 147))
				{
					bannerOffset += 25;
				}
				if (bannerOffset > (getScreenWidth() + 147))
				{
					bannerOffset = (getScreenWidth() + 147);
				}
			}

			if (bannerOffset > 0)
			{
				// getImage loads smallBank.image, which the following drawImage reads.
				menu.smallBank.getImage(5);
				graph.drawImage(menu.smallBank.image, (getScreenWidth() + 73) - bannerOffset,
				(landscape) ? 150 : 222, Graphics.HCENTER | Graphics.TOP);
				GameMenu.drawOutlinedText(graph, textPhase, (getScreenWidth() + 73) - bannerOffset,
				(landscape) ? 154 : 226,
				Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x27486C);
			}
		}

		switch (eliminationPhase)
		{
		// Phase 0 waits 30 frames before the banner appears; eliminationPhase then jumps to 2, skipping 1.
		case 0:
			showNewcomer = false;
			bannerStops = true;
			if (++stateTick >= 30)
			{
				stateTick = 0;
				eliminationPhase = 2;
			}
			break;

		// Phase 2 runs 25 frames: frames 1 to 5 draw image 84 at (x, y), and frames 6 to 25 draw
		// image 85 at (nx, ny), 25 pixels lower and, for the side seats, shifted toward the edge.
		case 2:
			++stateTick;
			int frame = (stateTick <= 5) ? 0 : 1;

			int x = 0;
			int y = 0;
			int nx = 0;
			int ny = 0;

			Graphics g = graph;

			switch (slotOfSeat(findPoorestSeat()))
			{
			// Slot 0 is the left seat, slot 1 the raised centre seat and slot 2 the right seat; y
			// depends on orientation.
			case 0:
				x = 42;
				y = (GameMenu.isLandscape()) ? 107 : 180;
				nx = 27;
				ny = y + 25;
				slot0Animation = 5;
				menu.smallBank.getImage(84 + frame);
				g.drawImage(menu.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				x = (getScreenWidth() >> 1);
				y = (GameMenu.isLandscape()) ? 72 : 153;
				nx = x;
				ny = y + 25;
				slot1Animation = 5;
				menu.smallBank.getImage(84 + frame);
				g.drawImage(menu.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				x = getScreenWidth() - 42;
				y = (GameMenu.isLandscape()) ? 107 : 180;
				nx = getScreenWidth() - 25;
				ny = y + 25;
				slot2Animation = 5;
				menu.smallBank.getImage(84 + frame);
				g.drawImage(menu.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case -1:
				break;
			default:
				x = 0;
				y = 0;
				nx = 0;
				ny = 0;
				g = graph;
				menu.smallBank.getImage(84 + frame);
				g.drawImage(menu.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			}

			if (stateTick >= 25)
			{
				stateTick = 0;
				eliminationPhase = 3;
			}

			break;
		// Phase 3 lasts 20 frames with bannerStops off so the banner slides away; on leaving, the
		// offset restarts from 0 and roundCount grows.
		case 3:
			if (++stateTick >= 20)
			{
				stateTick = 0;
				eliminationPhase = 4;
				bannerOffset = 0;
				++roundCount;
			}
			bannerStops = false;
			break;

		// Phase 4 repeats the 30-frame slide-in with the newcomer text.
		case 4:
			showNewcomer = true;
			bannerStops = true;
			if (++stateTick >= 30)
			{
				stateTick = 0;
				eliminationPhase = 5;
			}
			break;

		case 5:
			++stateTick;
			// Phase 5 runs 8 frames; stateTick / 3 gives 0 for frames 1-2, 1 for 3-5 and 2 for
			// 6-8, drawing images 94 to 96 at y, y+5 and y+10.
			frame = (stateTick / 3);

			x = 0;
			y = 0;
			nx = 0;
			ny = 0;
			g = graph;

			switch (slotOfSeat(findPoorestSeat()))
			{
			case 0:
				x = 18;
				y = ((((GameMenu.isLandscape()) ? 87 : 162) - 25));
				nx = x;
				ny = y + 5;
				int cx = ny + 5;

				slot0Animation = 6;
				menu.smallBank.getImage(94 + frame);
				g.drawImage(menu.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				x = (getScreenWidth() >> 1);
				// The centre seat's top sits above the base line by element [4] of
				// getSpriteParams(slot1Character, 0) plus 20 pixels.
				y = (((GameMenu.isLandscape()) ? 103 : 184)) - getSpriteParams(slot1Character, 0)[4] - 20;
				nx = x;
				ny = y + 5;
				cx = ny + 5;
				slot1Animation = 6;
				menu.smallBank.getImage(94 + frame);
				g.drawImage(menu.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				x = getScreenWidth() - 18;
				y = (((GameMenu.isLandscape()) ? 87 : 162) - 25);
				nx = x;
				ny = y + 5;
				cx = ny + 5;
				slot2Animation = 6;
				menu.smallBank.getImage(94 + frame);
				g.drawImage(menu.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case -1:
				break;
			default:
				x = 0;
				y = 0;
				nx = 0;
				ny = 0;
				cx = 0;

				menu.smallBank.getImage(94 + frame);
				g.drawImage(menu.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			}
			// The swap happens once, on the first frame: the old character's images and the shared
			// action cache are dropped before nextCharacter picks the new index and loadAnimation reads its
			// data.
			if (stateTick == 1)
			{
				switch (slotOfSeat(findPoorestSeat()))
				{
				case -1:
					break;
				case 0:
					getImageBank(slot0Character).clearCache();
					menu.actBank.clearCache();
					slot0Character = nextCharacter();
					loadAnimation(0);
					break;
				case 1:
					getImageBank(slot1Character).clearCache();
					menu.actBank.clearCache();
					slot1Character = nextCharacter();
					loadAnimation(1);
					break;
				case 2:
					getImageBank(slot2Character).clearCache();
					menu.actBank.clearCache();
					slot2Character = nextCharacter();
					loadAnimation(2);
					break;
				}
			}

			// After frame 8 the newcomer's score becomes the rounded average of the others. Slot 1
			// only arises on deckCount 2, and there slot 2 maps to score index 3 rather than 2.
			if (stateTick >= 8)
			{
				stateTick = 0;
				eliminationPhase = 6;
				switch (slotOfSeat(findPoorestSeat()))
				{
				case 0:
					scores[1] = averageExcept(1);
					break;
				case 1:
					if (GameMenu.deckCount == 2)
					{
						scores[2] = averageExcept(2);
					}
					break;
				case 2:
					if (GameMenu.deckCount == 2)
					{
						scores[3] = averageExcept(3);
					}
					else
					{
						scores[2] = averageExcept(2);
					}
					break;
				}

				for (int i = 0; i < playerCount(); i++)
				{
					System.out.println("money[" + i + "] = " + scores[i]);
				}
			}
			break;
		// Phase 6 waits 30 frames and then unlocks once: if persistent byte 49 is still 0, it sets
		// itemsUnlocked, stores 1 so later passes skip this step, and shows the message. Progress is
		// saved every time.
		case 6:
			++stateTick;
			bannerStops = false;
			if (stateTick >= 30)
			{
				byte[] unlockFlag = new byte[1];
				unlockFlag[0] = GameCanvas.readByte(49);
				if (unlockFlag[0] == 0)
				{
					GameMenu.itemsUnlocked = 1;
					GameCanvas.writeByte((byte) 1, 49);
					menu.showMessage("道具模式已解锁！", 20);
				}
				eliminationPhase = 7;
				menu.saveProgress();
			}

			break;
		// Phase 7 only draws the soft-key icons; drawElimination itself never moves past it.
		case 7:
			if (GameMenu.isLandscape())
			{
				menu.drawBlinkTop(getScreenWidth() - 4 * 2,
				getScreenHeight() - 11);
				menu.drawTitleIcon(graph,
				getScreenWidth() - 4 * 2 - 16,
				getScreenHeight() - 16,
				Graphics.LEFT | Graphics.TOP);
				menu.drawBlinkBottom(getScreenWidth() - 4 * 2,
				5);
				menu.drawBackIcon(graph,
				getScreenWidth() - 4 * 2 - 16,
				0,
				Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				menu.drawTitleIcon(GameCanvas.graphics,
				0,
				getScreenHeight() - 16,
				Graphics.LEFT | Graphics.TOP);
				menu.drawBackIcon(GameCanvas.graphics,
				getScreenWidth() - 16,
				getScreenHeight() - 16,
				Graphics.LEFT | Graphics.TOP);
			}
			break;
		}
	}

	/**
	 * Picks the next character index as the highest index held in any score slot plus one,
	 * wrapping to 0 past 7; seats holding 2, 5 and 3 give 6, and a seat holding 7 gives 0.
	 * power[0] stays 0, so the result is at least 1 unless it wraps; power needs three slots, or
	 * four on deckCount 2.
	 */
	private int nextCharacter()
	{
		int[] characters = new int[playerCount()];
		int max = -1;

		characters[1] = slot0Character;

		characters[2] = (GameMenu.deckCount == 2) ? slot1Character : slot2Character;

		if (GameMenu.deckCount == 2)
		{
			characters[3] = slot2Character;
		}

		for (int i = 0; i < playerCount(); i++)
		{
			if (max < characters[i])
			{
				max = characters[i];
			}
		}
		if (max + 1 > 7)
		{
			max = -1;
		}
		return (max + 1);
	}

	/**
	 * Because of the >= comparison, later indices win ties: scores {100, 50, 50} give 2, and index
	 * 0 is returned only when it is strictly lowest.
	 */
	private int findPoorestSeat()
	{
		int p = 0;
		int min = scores[0];

		for (int i = 0; i < playerCount(); i++)
		{
			if (min >= scores[i])
			{
				min = scores[i];
				p = i;
			}
		}
		return p;
	}

	/**
	 * Averages every score except index without over playerCount() - 1 seats, then drops the last
	 * digit; {300, 0, 125, 180} with without = 1 give 605 / 3 = 201, returned as 200. Java's
	 * remainder keeps the sign, so a negative average rounds toward zero, with -25 becoming -20.
	 */
	private int averageExcept(final int without)
	{
		int sum = 0;
		for (int i = 0; i < playerCount(); i++)
		{
			if (i != without)
			{
				sum += scores[i];
			}
		}

		sum /= (playerCount() - 1);

		int n = sum % 10;
		if (n != 0)
		{
			sum = sum - n;
		}
		return sum;
	}

	/**
	 * Maps a score index to the seat slot that drawElimination animates: 1 to 0, 3 to 2, and 2 to 1 on
	 * deckCount 2 or to 2 otherwise. Index 0 and any other value give -1.
	 */
	private static int slotOfSeat(final int seat)
	{
		int slot = -1;
		switch (seat)
		{
			case 0:
			{
				slot = -1;
				break;
			}
			case 1:
			{
				slot = 0;
				break;
			}
			case 2:
			{
				slot = (GameMenu.deckCount == 2) ? 1 : 2;
				break;
			}
			case 3:
			{
				slot = 2;
				break;
			}
		}
		System.out.println("dir = " + slot);
		return slot;
	}

	/**
	 * Handles one key press and draws the pause menu on every frame; a confirm key turns the
	 * highlighted row into a command that is acted on within the same call.
	 */
	private void updatePauseMenu()
	{
		int command = -1;
		// 56 and -2 move the highlight down, 50 and -1 move it up, and -6, -5 and 53 confirm.
		switch (GameMenu.mapKey(GameCanvas.lastKey))
		{
		// 下
		case Canvas.KEY_NUM8:
		case -2:
			GameCanvas.playOnce(GameMenu.soundMove);
			selectedIndex = GameCanvas.nextIndex(selectedIndex, 6, true);
			break;
		// 上
		case Canvas.KEY_NUM2:
		case -1:
			GameCanvas.playOnce(GameMenu.soundMove);
			selectedIndex = GameCanvas.previousIndex(selectedIndex, 6, true);
			break;
		case GameCanvas.KEY_SOFT1:
		case GameCanvas.KEY_FIRE:
		// 确认
		case Canvas.KEY_NUM5:
			GameCanvas.playOnce(GameMenu.soundSelect);
			command = selectedIndex;
			break;
		}

		// Commands 0, 4 and 5 change state directly; commands 1 to 3 queue another screen and set
		// currentState.
		switch (command)
		{
		case 0:
			setState(7, true, false);
			break;
		case 1:
			currentState = 7;
			GameMenu.setNextScreen(6);
			break;
		case 2:
			currentState = 7;
			GameMenu.setNextScreen(10);
			break;
		case 3:
			currentState = 7;
			GameMenu.setNextScreen(5);
			break;
		case 4:
			// 跳转到主菜单
			setState(25, true, false);
			break;
		case 5:
			setState(32, true, false);
			break;
		}
		// 绘制菜单
		final int b_x = (GameMenu.isLandscape()) ? 224 : 72;
		int b_y = (GameMenu.isLandscape()) ? 0 : 109;
		final int b_w = 96;
		final int b_h = 121;
		final int ox = 4;
		final int oy = 3;
		final Graphics g = GameCanvas.graphics;
		final Image bmpMiddle = menu.smallBank.getImage(71);
		final Image bmpLeftBorder = menu.smallBank.getImage(68);
		final Image bmpTopBorder = menu.smallBank.getImage(70);
		final Image bmpBottomBorder = menu.smallBank.getImage(69);
		g.setColor(0x94c7);
		g.fillRect(b_x, b_y, b_w, b_h);
		int top_h = bmpTopBorder.getHeight();
		int bottom_h = bmpBottomBorder.getHeight();
		int top_w = bmpTopBorder.getWidth();
		int bottom_w = bmpBottomBorder.getWidth();
		// 最顶端边界
		g.drawImage(bmpTopBorder, b_x, b_y, Graphics.LEFT | Graphics.TOP);
		int middle_h = 5;
		int middle_w = 5;
		// The middle strip is tiled in 5-pixel steps between the corners; the extra +1 tile covers
		// any remainder, and the right corner is drawn afterwards so it paints over any tile that
		// overruns. With corners 8 wide, (96 - 16) / 5 + 1 = 17 tiles are drawn.
		for (int i = 0; i < (((b_w - top_w - top_w) / middle_w) + 1); i++)
		{
			g.drawImage(bmpMiddle, b_x + top_w + (i * middle_w), b_y, Graphics.LEFT | Graphics.TOP);
		}
		// 最顶端右边界
		GameCanvas.drawMirrored(bmpTopBorder, b_x + b_w, b_y, Graphics.RIGHT | Graphics.TOP);
		// 左右两条边界
		for (int i = 0; i < (((b_h - top_h - bottom_h) / middle_h) + 1); i++)
		{
			g.drawImage(bmpLeftBorder, b_x, b_y + top_h + (i * middle_h), Graphics.LEFT | Graphics.TOP);
			GameCanvas.drawMirrored(bmpLeftBorder, b_x + b_w, b_y + top_h + (i * middle_h), Graphics.RIGHT | Graphics.TOP);
		}
		// 最底端
		g.drawImage(bmpBottomBorder, b_x, b_y + b_h - bottom_h, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < (((b_w - bottom_w - bottom_w) / middle_w) + 1); i++)
		{
			g.drawImage(bmpMiddle, b_x + top_w + (i * middle_w), b_y + b_h, Graphics.LEFT | Graphics.BOTTOM);
		}
		// 最底端右边界
		GameCanvas.drawMirrored(bmpBottomBorder, b_x + b_w, b_y + b_h - bottom_h, Graphics.RIGHT | Graphics.TOP);
		// Loads image 48 into smallBank.image, which the icon calls below read.
		menu.smallBank.getImage(48);
		final int font_height = 12;

		// Each row takes 19 pixels: a 12x12 icon cut from image 48 at source y = i * 12, the label
		// 13 pixels to its right, and a separator under every row but the last.
		for (int i = 0; i < 6; i++)
		{
			int font_color = 0xffffff;
			// 选中项高亮
			if (selectedIndex == i)
			{
				font_color = 0xffeebb;
				GameCanvas.graphics.setColor(0x34cafd);
				GameCanvas.graphics.fillRect(b_x + ox, b_y + ox,
				(b_w - ox - ox), 18);
			}
			// 绘制图标 12 * 12
			GameMenu.drawImageClipped(menu.smallBank.image,
			b_x + ox,
			b_y + oy + 18 - font_height, 0, i * font_height, font_height, font_height);
			GameMenu.drawOutlinedText(GameCanvas.graphics, menuLabels.substring(i << 2, (i << 2) + 4),
			b_x + ox + font_height + 1, b_y + oy,
			Graphics.TOP | Graphics.LEFT, font_color, 0x27486C);
			b_y += 19;
			GameCanvas.graphics.setColor(0x4C91);
			if (i < 5)
			{
				GameCanvas.graphics.drawLine(b_x + ox, b_y + ox - 1,
				b_x + ox + b_w - (ox * 2), b_y + ox - 1);
			}
		}
	}

	/**
	 * Draws the ranking page and handles its keys in one call: a title image, four column
	 * headings, then up to seven rows starting at rankingTop, each showing name, title, money and
	 * badge.
	 */
	public final void drawRanking()
	{
		int width = 0;
		int height = 0;
		int nameX = 0;
		int titleX = 0;
		int moneyX = 0;
		int badgeX = 0;
		// Column centres and page size follow the orientation: 320x240 in landscape, 240x320 in
		// portrait.
		if (GameMenu.isLandscape())
		{
			width = 320;
			height = 240;
			nameX = 64;
			titleX = 128;
			moneyX = 192;
			badgeX = 256;
		}
		else
		{
			width = 240;
			height = 320;
			nameX = 41;
			titleX = 94;
			moneyX = 150;
			badgeX = 198;
		}
		int y = 55;
		Graphics g = GameCanvas.graphics;

		int field_height = 19;
		// 绘制背景
		menu.drawPanel(GameCanvas.graphics, 0, 0, width, height, true, true);
		menu.drawBlinkTop(getScreenWidth() - 4 * 2,
		getScreenHeight() - 11);
		menu.drawBackIcon(GameCanvas.graphics,
		getScreenWidth() - 4 * 2 - 16,
		getScreenHeight() - 16,
		Graphics.LEFT | Graphics.TOP);
		menu.smallBank.getImage(114);

		g.drawImage(menu.smallBank.image, width >> 1, 2, Graphics.TOP | Graphics.HCENTER);

		GameCanvas.graphics.setColor(0x4C91);
		GameCanvas.graphics.drawString("玩家", nameX, 35,
		Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("头衔", titleX, 35,
		Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("金额", moneyX, 35,
		Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("徽章", badgeX, 35,
		Graphics.HCENTER | Graphics.TOP);

		GameCanvas.graphics.setColor(0x0);
		int maxPerPage = 7;
		menu.smallBank.getImage(47);
		for (int i = rankingTop; i < Math.min(7, rankingTop + maxPerPage); i++)
		{
			GameCanvas.graphics.setColor(0x0);
			GameCanvas.graphics.drawString(rankingNames[i], nameX, y,
			Graphics.HCENTER | Graphics.TOP);
			GameCanvas.graphics.drawString(rankingScores[i] + "", moneyX, y,
			Graphics.HCENTER | Graphics.TOP);
			// The title comes from money bands: row 0 is always 首富, bounds of 2000, 4000, 8000,
			// 14000 and 20000 pick the next titles, and anything above gives 银行家; 5000 falls in
			// the 4000-8000 band, 富农.
			GameCanvas.graphics.drawString((i == 0) ? "首富" : ((rankingScores[i] <= 2000) ? "赤贫" : ((rankingScores[i] > 2000 && rankingScores[i] <= 4000) ? "佃户" : ((rankingScores[i] > 4000 && rankingScores[i] <= 8000) ? "富农"
			: ((rankingScores[i] > 8000 && rankingScores[i] <= 14000) ? "地主" : ((rankingScores[i] > 14000 && rankingScores[i] <= 20000) ? "资本家" : "银行家"))))),
			titleX, y,
			Graphics.HCENTER | Graphics.TOP);

			// The badge is a 14x14 cell of image 47 at source y = band * 14: band 3 for row 0, 0
			// up to 4000, 1 up to 12000, and 2 above that; 9000 gives band 1, so y = 14.
			GameMenu.drawImageClipped(menu.smallBank.image,
			badgeX - 7,
			y + 2,
			0, ((i == 0) ? 3 : ((rankingScores[i] <= 4000) ? 0 : ((rankingScores[i] > 4000 && rankingScores[i] <= 12000) ? 1
			: 2))) * 14, 14, 14);

			y += field_height;

			GameCanvas.graphics.setColor(0x70D0FF);
			GameCanvas.graphics.drawLine(12, y, getScreenWidth() - 12 - 1, y);
			++y;
		}

		int pageStep = getScreenHeight() - 60 - 4;

		switch (GameMenu.mapKey(GameCanvas.lastKey))
		{
		// 确认
		case GameCanvas.KEY_SOFT2:
		case GameCanvas.KEY_SOFT1:
		case Canvas.KEY_NUM5:
		case GameCanvas.KEY_FIRE:
			GameCanvas.playOnce(GameMenu.soundSelect);
			setState(1, true, false);
			GameMenu.setNextScreen(8);
			break;
		// 向下
		case Canvas.KEY_NUM8:
		case -2:
			// Scrolling down requires another entry below the page, rankingTop + 7 < 7; scrolling up
			// stops at row 0.
			if ((rankingTop + maxPerPage) < 7)
			{
				rankingTop++;
				rankingScroll += pageStep;
			}
			break;
		// 向上
		case Canvas.KEY_NUM2:
		case -1:
			if (rankingTop > 0)
			{
				rankingTop--;
				rankingScroll -= pageStep;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the table, then runs a short blink in which the side tiles use variant 0 for frames
	 * 1-2, variant 1 for frames 3-4 and their settled form afterwards. Once stateTick passes
	 * 10, landlord is fixed at landlordMark and state 12 takes over.
	 */
	private void drawLandlordBlink(final Graphics graph)
	{
		drawScene(graph);
		drawHeader(graph);
		// 桌面上的筹码
		for (int i = 1; i < playerCount(); i++)
		{
			// 绘制筹码
			drawOpponentPiles(graph);
		}
		// 牌面
		drawHumanHand(graph);
		// 卡牌闪烁效果
		rules.landlord = ((stateTick % 2) == 0) ? landlordMark : -1;
		// The parity is taken before the increment, so a counter starting at 0 shows landlordMark
		// first and -1 on the next frame.
		stateTick++;

		switch (stateTick)
		{
		case 1:
		case 2:
			drawBottomCards(graph, 2, 15, false, 0);
			break;
		case 3:
		case 4:
			drawBottomCards(graph, 2, 15, false, 1);
			break;
		default:
			drawBottomCards(graph, 2, 15, true, 0);
			break;
		}

		if (stateTick > 10)
		{
			// 取消闪烁
			rules.landlord = landlordMark;
			setState(12, true, false);
		}
	}

    /*
     * Runs the card-table screen through three phases: dealing (advanceDeal with drawDealing),
     * bidding (handleBidKey, resolveBid, drawBidOptions) and play (handlePlayKey, hintOrClearSelection,
     * resolveTurn, endTurn, advanceTurn). Turns are paced by the step counter turnStep. At step 0 the human seat
     * reads keys or an AI seat acts, at step 1 the turn is resolved, and after that the counter climbs
     * and wraps back to 0, which leaves a pause between turns. All phases share currentPlayer, which
     * rotates over playerCount() seats, and the per-seat arrays in rules: bids holds the bids,
     * cardCounts the card counts and humanHand the human hand.
     */

	/**
	 * Handles one step of bidding. The loop finds the highest bid highestBid among AI seats, and the
	 * options left are 4 - highestBid, so bidOption cycles in 0..optionCount-1. For example, if the highest AI bid is 1,
	 * then optionCount is 3, and moving left from option 0 wraps to option 2.
	 */
	private void handleBidKey(int key)
	{
		int highestBid = 0;
		for (int player = 1; player < playerCount(); player++)
		{
			if (rules.bids[player] > highestBid)
				highestBid = rules.bids[player];
		}
		int optionCount = 4 - highestBid;
		// At step 0 only the human seat waits for keys; an AI seat bids through rules.chooseBid
		// and then hands over to resolveBid.
		if (turnStep == 0)
		{
			if (currentPlayer == 0)
			{
				switch (key)
				{
					case -3:
					case Canvas.KEY_NUM4:
						GameCanvas.playOnce (GameMenu.soundMove);
						bidOption--;
						if(bidOption<0)
						{	
							bidOption = optionCount-1;
						}
						break;
					case -4:
					case Canvas.KEY_NUM6:
						GameCanvas.playOnce (GameMenu.soundMove);
						bidOption++;
						if(bidOption >= optionCount)
						{	
							bidOption = 0;
						}
						break;
					case GameCanvas.KEY_SOFT1:
					case GameCanvas.KEY_FIRE:
					case Canvas.KEY_NUM5:
						GameCanvas.playOnce (GameMenu.soundSelect); 	
						// Option 0 records a bid of 0. Option k bids the highest AI bid plus k, so
						// with a highest AI bid of 1 and bidOption 2 the bid is 3.
						if(bidOption == 0)
							rules.bids[0] = 0;
						else
						{
							int highest =0;
							for (int player = 1; player < playerCount(); player++)
							{
								if (rules.bids[player] > highest)
									highest = rules.bids[player];
							}
							rules.bids[0] = highest+bidOption;
						}
						resolveBid();
						break;
					// This key always records a bid of 0, whatever option is selected.
					case GameCanvas.KEY_SOFT2:
					{
						GameCanvas.playOnce (GameMenu.soundSelect);
						rules.bids[0] = 0;
						resolveBid();
						break;
					}
					case Canvas.KEY_STAR:
						if (GameMenu.gameMode == 2)
						{
							setState(38, true, false);
						}
						break;
				}
				// Returning here leaves turnStep at 0, so the human seat keeps waiting for a
				// confirming key.
				return;
			}
			else
			{
				rules.chooseBid(currentPlayer);
				resolveBid();
				return;
			}
		}
		else if (turnStep == 1)
		{
			// At step 1 the turn moves on through advanceTurn(1). If that left turnStep at 0, the
			// counter is not advanced.
			advanceTurn(1);
			if(turnStep == 0)
				return ;
		}
		// Every other step counts up to 10 and wraps to 0, so several calls pass before the next
		// seat acts.
		turnStep++;
		if (turnStep >= 10)
		{
			turnStep = 0;
		}
	}
	
	/**
	 * Handles one step of play, in the same turnStep scheme as bidding but wrapping at 9. The
	 * human seat edits its selection in rules.humanHand with the keys. An AI seat is prepared at
	 * step 0 and resolved by resolveTurn at step 1.
	 */
	private void handlePlayKey(int key)
	{
		if (turnStep == 0)
		{
			
			if (currentPlayer == 0)
			{
				// Any key other than 268435455 clears the message on screen. The life value and
				// shownCards[0] are reset before every key is handled.
				if(key != GameCanvas.KEY_NO_KEY)
					menu.hideMessage(); 
				rules.clearPlay(0);
				rules.shownCards[0] = -1;
				switch (key)
				{
				
					// The two soft keys swap roles with orientation. In landscape -7 opens state 8
					// and -6 asks for a hint; in portrait it is the reverse.
					case GameCanvas.KEY_SOFT2:
						if (GameMenu.isLandscape())
							setState(8, true, false);
						else
							hintOrClearSelection(false);
						break;
					case GameCanvas.KEY_SOFT1:
						if (GameMenu.isLandscape())
							hintOrClearSelection(false);
						else
							setState(8, true, false);
						break;
						
					case GameCanvas.KEY_FIRE:
					case Canvas.KEY_NUM5:
					{
						// After readSelection(), hasPlay(0) decides whether the selection is played. If
						// isLegalPlay() is false, the "不能出此牌！" message blocks the play. Otherwise
						// negative entries are zeroed, turnStep moves to the resolve step and
						// playsMade[0] is counted up.
						rules.readSelection();
						if (rules.hasPlay(0))
						{
							if(!rules.isLegalPlay())
							{
								menu.showMessage("不能出此牌！", 10);
								rules.clearPlay(0);
								break;
							}
							for (int i=0; i<rules.handSize+rules.bottomSize; i++)
							{
							  if (rules.humanHand[i] < 0) 
							      rules.humanHand[i]=0;
							}
							rules.commitPlay();
								turnStep++;
								rules.recount(0);
								rules.playsMade[0]++;
								break;
						}
						// When nothing is played, a pass (state 14) is allowed unless deckCount
						// is 1, or deckCount is 2 with seat 3 not blocked. Even then, seat 1 or 2
						// being blocked also allows the pass. In every other case "不能过牌！" is
						// shown, and the return skips setting animating.
						if (!(GameMenu.deckCount == 1 || (GameMenu.deckCount == 2 && !rules.hasPlay(3))) || rules.hasPlay(1) || rules.hasPlay(2))
						{
							alertFrames[0] = 0;
							rules.shownCards[0] = -1;
							setState(14, true, false);
							break;
						}
						menu.showMessage("不能过牌！", 10);
						rules.clearPlay(0);
						rules.shownCards[0] = -1;
						return;
					}
					case -4:
					case Canvas.KEY_NUM6:
						cursor = cursor + 1;
						break;
					
					case -3:
					case Canvas.KEY_NUM4:
						cursor = cursor - 1;
						break;
						
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM3:
						
						// Hands longer than 20 tiles are laid out in rows of 20. b is the index of
						// the last row by ceiling division: 45 tiles gives 45/20 + 1 - 1 = 2. a is
						// the row holding the cursor.
						if(rules.cardCounts[0]>20)
						{
							int a = cursor/20;
							int b = rules.cardCounts[0]/20 + ((rules.cardCounts[0]%20==0)?0:1) - 1;
							// From the second-to-last row, the shorter last row of c tiles is
							// treated as centred. d is how far the cursor sits left of the full
							// row's column 10. With 45 tiles and cursor 30, c is 5 and d is 0, so
							// the cursor lands on 40 + 2 = 42. Results are clamped to the last
							// row's first or last tile.
							if(a == b-1)
							{
								int c = rules.cardCounts[0] - b*20;
								int d = 20 * (b-1) + 10 - cursor;
								if((c/2-d)<0)
								{
									cursor = rules.cardCounts[0] - c;
								}
								else if((c/2-d)>c)
								{
									cursor = rules.cardCounts[0]-1;
								}
								else
								{
									cursor = b*20 + c/2 - d;
									if(cursor == 33)
										cursor -= 1;
								}
									
							}
							else if(a == b)
							{
								int c = rules.cardCounts[0] - b*20;
								cursor = 10 - (b*20 +c/2 - cursor);
							}
							else
							{
								// Any other row moves straight down one full row.
								cursor = cursor + 20;
							}
							System.out.println("curIndex ="+cursor);
						}	
						
						break;
				
					case -1:
					case Canvas.KEY_NUM2:
						// These two keys convert an entry between its non-negative and negative
						// forms through select and deselect. This code treats negative entries
						// as the marked tiles, and cardMarked records that a tile was marked.
						if (rules.humanHand[cursor] >= 0)
						{
							cardMarked = true;
							rules.humanHand[cursor] = rules.select(rules.humanHand[cursor]);
						}
						break;
					case -2:
					case Canvas.KEY_NUM8:
						if (rules.humanHand[cursor] < 0)
						{
							rules.humanHand[cursor] = rules.deselect(rules.humanHand[cursor]);
						}
						break;
					case Canvas.KEY_STAR:
						if (GameMenu.gameMode == 2)
							setState(38, true, false);
						break;
					default:
						break;
				}
				animating = true;
				return;
			}
			else
			{
				// An AI seat only resets its animation and tile state at step 0; its actual play
				// happens in resolveTurn on the next step.
				alertFrames[currentPlayer] = 0;
				animating = false;
				animTick = 0;
				rules.computerTurn((byte) currentPlayer, 1);
				turnStep++;
				return;
			}
		}
		else if (turnStep == 1)
		{
			resolveTurn();
			if(turnStep == 0)
				return ;
		}
		turnStep++;
		if (turnStep >= 9)
		{
			turnStep = 0;
		}
	}
	
	/**
	 * When any of the first handSize+bottomSize entries is marked (negative), every negative entry in the
	 * whole array is restored and nothing else happens. Only an unmarked hand gets a hint. While
	 * rules cannot play it shows the "建议按5过牌！" message. Otherwise it calls selectNextHint
	 * and moves the cursor with syncCursor. With hints off it shows the "提示未开启！" message.
	 */
	private void hintOrClearSelection(boolean showMessage)
	{
		int i;
		for (i=0; i<rules.handSize+rules.bottomSize; i++)
		{
		  if (rules.humanHand[i] < 0) 
		      break;
		}
		if(i<rules.handSize+rules.bottomSize)
		{
			for (i=0; i<rules.humanHand.length; i++)
			{
				if (rules.humanHand[i] < 0)
					rules.humanHand[i] = rules.deselect(rules.humanHand[i]);
			}
			return;
		}
        if(GameMenu.hintsEnabled)
        {
        	if(!rules.canPlay())
        	{
        		 menu.showMessage("建议按5过牌！", 10);
        	}
        	else
        	{
        		rules.selectNextHint();
        		syncCursor();
        	}
        }	
        else   {
        	menu.showMessage("提示未开启！", 10);
        }
		
	}
	
	/**
	 * Resolves the current seat's turn. An AI seat first gets a random animation value, then
	 * seatTotals copies each AI seat's tile count, with seats 2 and 3 swapped in deckCount 2 to
	 * match the drawing layout. If the seat played, the packed hand type picks a sound and a
	 * handEffect, then possibly random animation values. A non-negative handEffect sends the
	 * game to state 15; otherwise endTurn runs.
	 */
	private void resolveTurn()
	{
		handTypes[currentPlayer] = 0;
		if (currentPlayer != 0)
		{
			rules.computerTurn((byte) currentPlayer, 2);
			if (GameCanvas.randomInt(0, 10) >= 5)
			{
				setSeatAnimation(currentPlayer, GameCanvas.randomInt(0, 3));
			}
			else
				setSeatAnimation(currentPlayer, 0);
		} 
		for (int i = 1; i < playerCount(); i++)
		{
			seatTotals[i] = rules.cardCounts[i];
		}
		if(GameMenu.deckCount == 2)
		{
			seatTotals[2] = rules.cardCounts[3];
			seatTotals[3] = rules.cardCounts[2];
		}
	
		if (rules.hasPlay(currentPlayer))
		{
			if (currentPlayer != 0)
				rules.playsMade[currentPlayer]=rules.playsMade[currentPlayer]+1;
			// handTypes packs the hand's kind in bits 0 to 3, with further values in bits 4 to 7
			// and 8 to 11 that the cases below test. Kinds 13 and above play the end sound.
			handTypes[currentPlayer] = rules.playKind(currentPlayer);
			
			
			if((handTypes[currentPlayer]&0xf)>=13)
				GameCanvas.playOnce(GameMenu.soundEnd);
			else
				GameCanvas.playOnce(GameMenu.soundError);
				
			handEffect = -1;
			switch (handTypes[currentPlayer]&0xf)
			{
				case 7:
					if(((handTypes[currentPlayer]>>8)&0xf)>3)
						handEffect = 4;
					break;
				case 8:
					if(((handTypes[currentPlayer]>>8)&0xf)>2)
						handEffect = 5;
					break;
				case 2:
					if(((handTypes[currentPlayer]>>4)&0xf)==13)
						handEffect = 2;
					break;
				case 13:
					handEffect = 8;
					break;
				case 1:
					if(((handTypes[currentPlayer]>>4)&0xf)>13)
						handEffect = 1;
					break;
				case 14:
					handEffect = 9;
					break;
				case 11:
				
				case 12:
					handEffect = 7;
					break;	
				case 9:
				
				case 10:
					handEffect = 6;
					break;	
				case 3:
					if(((handTypes[currentPlayer]>>4)&0xf)>8)
						handEffect = 3;
					break;
				case 4:
				case 5:
					if(((handTypes[currentPlayer]>>4)&0xf)>8)
						handEffect = 3;
						
					break;

				
			}
			if(handEffect!= -1)
			{
				// Animation values are only rerolled when a draw from randomInt(0, 10) is at least
				// 6; otherwise handEffect alone is acted on.
				if(GameCanvas.randomInt(0, 10) >= 6)	
				{
			switch (handTypes[currentPlayer]&0xf)
			{
				case 2:
				case 1:
					if(((handTypes[currentPlayer]>>4)&0xf)>12)
					{
						setSeatAnimation(currentPlayer, randomPick(0, 1, 4));
					
						// The loop walks the other seats backwards with (currentPlayer +
						// playerCount() - i) % playerCount(). With 3 seats and current seat 1 it
						// visits 0, then 2.
						for(int i=1;i<playerCount();++i)
						{
						
						// When currentPlayer is rules.landlord, every other seat gets 0.
						// Otherwise only the landlord seat gets 0, and the rest get randomPick(2,
						// 3, 7).
						if(((currentPlayer+playerCount()-i)%playerCount() != rules.landlord) == 
							(currentPlayer == rules.landlord))
							{
								setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), 0);
							}
						else
							{
								setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), randomPick(2, 3, 7));
							
							}
						
						}
				
					}
					
					break;
					
				case 3:
					if(((handTypes[currentPlayer]>>4)&0xf)>11)
					{
						setSeatAnimation(currentPlayer, randomPick(0, 1, 4));
						for(int i=1;i<playerCount();++i)
						{
							// This is the reverse of the case above. When currentPlayer is the
							// landlord seat, all others get randomPick(2, 3, 7). Otherwise the
							// landlord seat gets randomPick and the remaining seats get
							// randomInt(0, 7).
							if(((currentPlayer+playerCount()-i)%playerCount() != rules.landlord) == 
							(rules.landlord != currentPlayer))
								setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), GameCanvas.randomInt(0, 7));
							else
								setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), randomPick(2, 3, 7));
						}
					}
					break;
				
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					setSeatAnimation(currentPlayer, GameCanvas.randomInt(0, 4));
					for(int i=1;i<playerCount();++i)
					{
						setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), GameCanvas.randomInt(0, 7));
					}
					if(rules.shownCards[currentPlayer]>=8)
					{
						setSeatAnimation(currentPlayer, GameCanvas.randomInt(0, 7));
						for(int i=1;i<playerCount();++i)
						{
							setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), GameCanvas.randomInt(0, 7));
						}
					}
					break;
				case 13:
					setSeatAnimation(currentPlayer, randomPick(0, 4, 6));
					for(int i=1;i<playerCount();++i)
					{
							setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), randomPick(2, 5, 7));
					}
					break;
				case 14:
				
					setSeatAnimation(currentPlayer, randomPick(0, 4, 6));
					for(int i=1;i<playerCount();++i)
					{
						
							setSeatAnimation((currentPlayer+playerCount()-i)%playerCount(), GameCanvas.randomInt(0, 9)<5?3:5);
					}
					break;
				default:
					break;	
			}
				}
			}
			
			// The human seat also goes to state 15, with slot 7, when it has no tiles left or
			// cannot move.
			if(currentPlayer == 0)
			{
				if((handEffect == -1 )
				&& ((rules.cardCounts[currentPlayer]<=0 || (!rules.hasCards(currentPlayer))))
				)
				{
						handEffect = 7;
				}
			}
			if(handEffect != -1)
			{
				setState(15, true, false);
				return ;
			}
		}		
		// Without a pending slot, a random draw may reset the seat's animation value before the
		// turn passes on.
		if ((GameCanvas.randomInt(0, 10) >6))
		{
				setSeatAnimation(currentPlayer, 0);
		}
		endTurn();
	}
	/**
	 * Splits a draw from randomInt(0, 14) into three bands: below 5 gives low, 5 to 9 gives mid,
	 * and anything higher gives high.
	 */
	private static int randomPick(int low,int mid,int high) 
	{
		int pick=0;
		int roll;
		if((roll=GameCanvas.randomInt(0, 14))<5)
			pick =  low;
		else if(roll>=5 && roll<10)
			pick =  mid;
		else
			pick =  high;
			
		return pick;
		
	}
	/**
	 * Seat 0 has no slot value. Seat 2 writes slot1Animation only in deckCount 2 and
	 * slot2Animation otherwise. Seat 3 is written only in deckCount 2, which mirrors the seat
	 * swap used for drawing.
	 */
	private void setSeatAnimation(int seat, int animation)
	{
		switch (seat)
		{
			case 0:
				break;
			case 1:
				slot0Animation = animation;
				break;
			case 2:
				if(GameMenu.deckCount==2)
					slot1Animation = animation;
				else
					slot2Animation = animation;
				break;
			case 3:
				if(GameMenu.deckCount==2)
					slot2Animation = animation;
				break;
		}
	}

	private void endTurn()
	{
		// A seat that still holds tiles and can move passes play on through advanceTurn(1). For the
		// human seat, buildHints runs when hints are on and the cursor is re-synced. A seat that
		// cannot go on ends the round through scoreRound and scheduleState(9, 15, true).
		if (rules.cardCounts[currentPlayer] > 0 && rules.hasCards(currentPlayer))
		{
			advanceTurn(1);
			if (currentPlayer != 0)
				rules.computerTurn((byte) currentPlayer, 0);
			else
			{
				if (GameMenu.hintsEnabled)
					rules.buildHints();
				syncCursor();
			}
			
		}
		else
		{
			rules.scoreRound(currentPlayer);
			scheduleState(9, 15, true);
		}
	}
	private void setAllAnimations(int animation)
	{
		slot0Animation=animation;
		slot1Animation=animation;
		slot2Animation=animation;
	}
	
	private void syncCursor()
	{
		cursor = rules.firstSelected();
	}
	
	private void resolveBid()
	{
		// Bidding ends when every seat has bid (seat 3 counts only in deckCount 2) or when the
		// current seat bid 3. The strict > means a tie keeps the lowest seat index as winner.
		if (((GameMenu.deckCount == 1  ||(GameMenu.deckCount == 2 && rules.bids[3]>-1)) && rules.bids[0]>-1 && rules.bids[1] > -1 && rules.bids[2] > -1) || 
				 rules.bids[currentPlayer] == 3)
		{
				
			if(rules.bids[currentPlayer]==3)
			{
				rules.landlord=currentPlayer;
			}
			else
			{
				int highestBid =-1, winner=-1;
				for (int player = 0; player < playerCount(); player++)
				{
					if (rules.bids[player] > highestBid)
					{
						highestBid = rules.bids[player];
						winner = player;
					}
				}
				rules.landlord=winner;
			}
			
			{
				// If the winning bid is 0, nobody bid. The human seat goes to state 11 at once,
				// but an AI seat waits 20 calls counted in stateTick first. A real winner is
				// stored in landlordMark before the round is scheduled.
				if (rules.bids[rules.landlord]  == 0)
				{
					rules.landlord = -1;
					if( currentPlayer == 0 )
					{
						setState(11, true, false);
					}else{
						stateTick++;
						if(stateTick >= 20)
						{
							stateTick = 0;
							setState(11, true, false);
						}
					}
					
				}
				else
				{
					landlordMark = rules.landlord;
					rules.landlord = -1;
					scheduleState(6, 10, true);
				}
			}
		}
		else
			turnStep++;
		
	}
	/**
	 * Drives dealing one tile at a time. A confirm key skips ahead: it calls fillHand(), fills
	 * every seat's count to rules.handSize and enters state 4. Otherwise, on frame 1 of
	 * drawDealing' two-frame cycle, the current seat gains one tile. Dealing ends when the last
	 * seat reaches width.
	 */
	private void advanceDeal()
	{
		switch (GameCanvas.lastKey)
		{
			case GameCanvas.KEY_SOFT2:
			case GameCanvas.KEY_SOFT1:
			case GameCanvas.KEY_FIRE:
			case Canvas.KEY_NUM5:
				{
					rules.fillHand();
					for (int seat = 0; seat < playerCount(); seat++)
					{
						rules.cardCounts[seat] = rules.handSize;
					}
					setState(4, true, false);
					return;
				}
		}
		if (stateTick == 1)
		{
			if (currentPlayer == 0)
				rules.dealNextCard();
			rules.cardCounts[currentPlayer]++;
			if (currentPlayer != 0)
				seatTotals[currentPlayer] = rules.cardCounts[currentPlayer];
			if (rules.cardCounts[playerCount()-1] >= rules.handSize)
				setState(4, true, false);
		}
	}
	
	private void drawDealing(Graphics g)
	{
		int pileY = 220;
		int pileX = 120;
		if (GameMenu.isLandscape())
		{
			pileY = 130;
			pileX = 160;
		}
		menu.smallBank.getImage(31);
		// the fewer cards have been dealt, the higher the remaining pile
		int cardCount = (rules.cardCounts[0]<(((GameMenu.deckCount == 2)?8:6)))?3:((rules.cardCounts[0]<(((GameMenu.deckCount == 2)?16:12)))?2:1);
		for (int i=0; i<cardCount; i++)
			g.drawImage( menu.smallBank.image, pileX, pileY - i*3, Graphics.TOP|Graphics.HCENTER );
		
		// Per-seat x positions come from nearX on frame 0 and from farX on frame 1, and seatY gives
		// y. Card image 32 + frame is skipped for seat 0 on frame 1.
		final int [] nearX = new int[4], farX = new int[4], seatY = new int[4];
		if (GameMenu.isLandscape())
		{
			for (int i=0; i<4; i++)
			{
				nearX[i]=dealNearXWide[i];
				farX[i]=dealFarXWide[i];
				seatY[i]=seatYWide[i];
			}
			if (GameMenu.deckCount == 2)
			{
				nearX[2]=dealNearXWide[3];
				nearX[3]=dealNearXWide[2];
				farX[2]=dealFarXWide[3];
				farX[3]=dealFarXWide[2];
				seatY[2]=seatYWide[3];
				seatY[3]=seatYWide[2];
			}
		}
		else
		{
			for (int i=0; i<4; i++)
			{
				nearX[i]=dealNearXNarrow[i];
				farX[i]=dealFarXNarrow[i];
				seatY[i]=seatYNarrow[i];
			}
			if (GameMenu.deckCount == 2)
			{
				nearX[2]=dealNearXNarrow[3];
				nearX[3]=dealNearXNarrow[2];
				farX[2]=dealFarXNarrow[3];
				farX[3]=dealFarXNarrow[2];
				seatY[2]=seatYNarrow[3];
				seatY[3]=seatYNarrow[2];
			}
		}
		
		if(rules.cardCounts[currentPlayer]<rules.handSize)
		{
			menu.smallBank.getImage(stateTick+32);
			if( !(currentPlayer==0 && stateTick==1))
				g.drawImage(menu.smallBank.image, (stateTick==0?nearX[currentPlayer]:farX[currentPlayer]), seatY[currentPlayer], Graphics.TOP|Graphics.HCENTER);
		}
		// Frame 1 passes the deal to the next seat modulo playerCount(), so each seat takes two
		// calls per tile and pairs with the tile counting in advanceDeal.
		if (stateTick == 1)
		{
			currentPlayer++;
			currentPlayer 	%= playerCount();
			stateTick = 0;
		}
		else
			stateTick++;
	}
	
	/**
	 * Draws each AI seat's remaining pile as 0 to 3 images, each raised 2 pixels (layer << 1). The
	 * count is 0 with no tiles, 1 below 6 (8 in deckCount 2), 2 below 12 (16 in deckCount 2),
	 * and 3 otherwise. Seat 2 in deckCount 2 uses image 35 placed 3 pixels higher; the other
	 * seats use image 34.
	 */
	private void drawOpponentPiles(Graphics g)
	{	
		final int [] pileX = new int[4], pileY = new int[4];
		if (GameMenu.isLandscape())
		{
			for (int i=0; i<4; i++)
			{
				pileY[i]=seatYWide[i];
				pileX[i]=pileXWide[i];
			}
			if (GameMenu.deckCount == 2)
			{
				pileY[2]=seatYWide[3];
				pileY[3]=seatYWide[2];
				pileX[2]=pileXWide[3];
				pileX[3]=pileXWide[2];
			}
		}
		else
		{
			for (int i=0; i<4; i++)
			{
				pileY[i]=seatYNarrow[i];
				pileX[i]=pileXNarrow[i];
			}
			if (GameMenu.deckCount == 2)
			{
				pileY[2]=seatYNarrow[3];
				pileY[3]=seatYNarrow[2];
				pileX[2]=pileXNarrow[3];
				pileX[3]=pileXNarrow[2];
			}
		}
		
		for (int seat=1; seat<playerCount(); seat++)
		{	
			for (int layer=0; ; layer++)
			{
				int[] pileHeights = new int[playerCount()];
				for(int i=0;i<playerCount();++i)
				{
					if(rules.cardCounts[i]<=0)
					{
						pileHeights[i] = 0;
					}else if((rules.cardCounts[i]<(((GameMenu.deckCount == 2)?8:6))) && (rules.cardCounts[i]>0)){
						pileHeights[i] = 1;
					}else if((rules.cardCounts[i]<(((GameMenu.deckCount == 2)?16:12))) && (rules.cardCounts[i]>=6)){
						pileHeights[i] = 2;
					}else
					{	
						pileHeights[i] = 3;
					}
				}
				
				if (layer >= pileHeights[seat]) 
				{
					break;
				}
				
				switch (seat)
				{
					case 1:
						menu.smallBank.getImage(34);
						g.drawImage(menu.smallBank.image, pileX[seat], pileY[seat]-(layer<<1), Graphics.TOP|Graphics.HCENTER);
						
						break;						
					case 2:
						if(GameMenu.deckCount == 2)
						{
							menu.smallBank.getImage(35);
							g.drawImage(menu.smallBank.image, pileX[seat], pileY[seat]-(layer<<1)-3, Graphics.TOP|Graphics.HCENTER);
						}	
						else
						{
							menu.smallBank.getImage(34);
							GameCanvas.drawMirrored(menu.smallBank.image, pileX[seat], pileY[seat]-(layer<<1),0x01);
						}	
						break;
					case 3:
						menu.smallBank.getImage(34);
						GameCanvas.drawMirrored(menu.smallBank.image, pileX[seat], pileY[seat]-(layer<<1),0x01);
						
						break;
				}
			}
		}
	}
	
	/**
	 * The layout base is y 200 and width 240, or 110 and 320 when GameMenu.landscapeLayout is set. Each AI
	 * seat with a bid of 0 or more has its animation value set to 10. Only on the human seat's
	 * turn are the 4 - highestBid bid options drawn, where highestBid is the highest AI bid.
	 */
	private void drawBidOptions(Graphics g)
	{	
		int optionY = 200, width = 240;
		if (GameMenu.landscapeLayout)
		{
			optionY = 110;
			width = 320;
		}
		for (int seat=1; seat<playerCount(); seat++)
		{	
			//当前叫分为负数，表示未叫
			if(((rules.bids)[seat])<0)
				continue;
			menu.smallBank.getImage(55);
			switch (seat)
			{
				case 1:
					slot0Animation = 10;
					break;
				case 2:
					if(GameMenu.deckCount == 2)
						slot1Animation = 10;
					else
						slot2Animation = 10;
					break;
				case 3:
					slot2Animation = 10;
					break;
				default:
					break;
			}
			
		}
		if(currentPlayer != 0)
			return;
		//寻找最高分
		int highestBid = 0;
		for (int player = 1; player < playerCount(); player++)//其他人
		{
			if (rules.bids[player] > highestBid)
				highestBid = rules.bids[player];
		}
		int  startX = (4-highestBid)*35;
		// Options are 35 pixels wide and centred. With highestBid = 1 and width 240, three options take 105
		// pixels, so they start at (240 - 105) >> 1 = 67.
		startX=(width-startX)>>1;
		int drawnOptions = 0;
		for(int k = 0;k<4-highestBid;++k)
		{
			int offsetY=0;
			if((bidOption==k))
				offsetY=5;
			
			menu.parts0Bank.getImage(1);
			g.drawImage(menu.parts0Bank.image, startX + k*35 + 12, optionY + 23-offsetY, Graphics.TOP|Graphics.LEFT);
			
			// drawnOptions equals k here, so option k > 0 shows digit image 4 + (highestBid + k) * 3, matching
			// the bid highestBid + k recorded by handleBidKey. Option 0 shows image 4, and the selected
			// option is raised 5 pixels.
			menu.parts0Bank.getImage(4+(k==0?0:(highestBid + drawnOptions)*3));
			
			g.drawImage(menu.parts0Bank.image, startX + k*35, optionY-offsetY, Graphics.TOP|Graphics.LEFT);
			drawnOptions++;
		}
		menu.smallBank.getImage(37);
		g.drawImage(menu.smallBank.image, startX + bidOption*35 + 8, optionY + 26-5, Graphics.TOP|Graphics.LEFT);
		
		
		drawFooter(g,1);
		if (GameMenu.isLandscape())
		{
			menu.drawBlinkTop(getScreenWidth()-8, getScreenHeight()-11);
			menu.drawTitleIcon(g, getScreenWidth()-8-16, getScreenHeight()-16, Graphics.TOP|Graphics.LEFT);
			menu.drawBlinkBottom(getScreenWidth()-8, 5);
			menu.drawBackIcon(g, getScreenWidth()-8-16, 0, Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight()-16, Graphics.TOP|Graphics.LEFT);
			menu.drawBackIcon(GameCanvas.graphics, getScreenWidth()-16, getScreenHeight()-16, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * In deckCount 2 nothing is drawn unless currentState is 38. The mirror flag hands drawing
	 * to rules.drawBottom. Otherwise rules.bottomSize copies of image backFrame + 78 are drawn 15
	 * pixels apart.
	 */
	private void drawBottomCards(Graphics g, int anchor, int param_y, boolean faceUp, int backFrame)
	{
		if (GameMenu.deckCount == 2 && this.currentState != 38)
			return;
		if (faceUp)
		{
			rules.drawBottom(g, smallCards, 2, 3, 15);
		}
		else
		{
			for (int w = 0; w < rules.bottomSize; w++)
			{
				menu.smallBank.getImage(backFrame+78);
				g.drawImage(menu.smallBank.image, (2+(w*15)), 3, Graphics.TOP|Graphics.LEFT);
			}
		}
	}

    /*
     * Draws one frame of a card-table screen: an animated backdrop with drifting sprites and a rising
     * banner, each seat's card block or empty-hand alert, the local hand in one or two rows, and the
     * selector, header, turn indicator, rank icons and footer. Layout switches on
     * GameMenu.isLandscape() and on GameMenu.deckCount == 2, which adds a fourth seat and swaps the
     * position entries of seats 2 and 3. The hand drawing and the selector share cursor, visibleCount
     * and selectorShown: drawHumanHand resets visibleCount, drawCardRow counts drawn cards against cursor, and
     * the raised-card effect needs selectorShown, which only animateSelector sets. Every image draw is
     * preceded by a load of the bank slot it uses.
     */

	private void animateSelector() {
		int sw;
		int sh;
		if (GameMenu.isLandscape()) {
			sw = 320;
			sh = 218;
		} else {
			sw = 240;
			sh = 298;
		}
		// Wrapping both ways lets the cursor step past either end of the hand.
		if (cursor >= rules.cardCounts[0]) {
			cursor = 0;
		}
		if (cursor < 0) {
			cursor = rules.cardCounts[0] - 1;
		}
		// Shift binds looser than minus, so this centres up to 20 cards of 10 px: portrait with 13
		// cards gives (240-130)/2-3 = 52, and cursor 2 puts the marker centre at 52+20+4 = 76.
		int markerX = (sw - 10 * (rules.cardCounts[0] > 20 ? 20 : rules.cardCounts[0]) >> 1) - 3 + cursor * 10 + 4;
		// cards beyond the twentieth are drawn on a second row above
		if (cursor > 19) {
			// Example: 25 cards with cursor 23 in portrait gives (240-50)/2-3 = 92, then 92+30+4 =
			// 126, at y 298-32 = 266.
			markerX = (sw - (rules.cardCounts[0] - 20) * 10 >> 1) - 3 + (cursor - 20) * 10 + 4;
			sh -= 32;
		}
		stateTick++;
		// Alternates between the two 11 px frames of slot 81 on each call.
		stateTick %= 2;
		menu.smallBank.getImage(81);
		GameMenu.drawImageClipped(menu.smallBank.image, markerX - 4, sh, stateTick * 11, 0, 11, 14);
		selectorShown = true;
	}
	private void drawHumanHand(Graphics g) {
		int sw;
		int sh;
		if (GameMenu.isLandscape()) {
			sw = 320;
			sh = 194;
		} else {
			sw = 240;
			sh = 274;
		}
		visibleCount = 0;
		int startX = (sw - 10 * (rules.cardCounts[0] > 20 ? 20 : rules.cardCounts[0]) >> 1) - 3;
		int cardCount = 0;
		int splitIndex = 0;
		// splitIndex keeps being overwritten while the count stays at 20, so it ends at the last
		// slot before the 21st card and the first row holds exactly 20 cards.
		for (int idx = 0; idx < rules.handSize + rules.bottomSize; idx++) {
			if (rules.humanHand[idx] != 0) {
				cardCount++;
			}
			if (cardCount == 20) {
				splitIndex = idx;
			}
		}
		int rowY;
		// The row drops 15 px when another player is active (unless the action is 3), or when the
		// local player is active under action 15.
		if (currentPlayer != 0) {
			if (currentState != 3) {
				rowY = sh + 15;
			} else {
				rowY = sh;
			}
		} else if (currentState == 15) {
			rowY = sh + 15;
		} else {
			rowY = sh;
		}
		if (cardCount > 20) {
			drawCardRow(g, 0, splitIndex + 1, startX, rowY);
			// The second row sits 32 px above the first and is centred on the cards left over,
			// cardCounts[0] - 20.
			drawCardRow(g, splitIndex + 1, rules.handSize + rules.bottomSize,
					(sw - 10 * (rules.cardCounts[0] - 20) >> 1) - 3, rowY - 32);
		} else {
			drawCardRow(g, 0, rules.handSize + rules.bottomSize, startX, rowY);
		}
	}
	private void drawCardRow(Graphics g, int from, int to, int baseX, int baseY) {
		// Negative entries are drawn 5 px higher than normal cards.
		int flipY = baseY - 5;
		int x = baseX;
		for (int idx = from; idx < to; idx++) {
			int cardY = baseY;
			if (rules.humanHand[idx] != 0) {
				// The selected card is lifted 2 px, but only after animateSelector has run, on the
				// local turn and outside action 15.
				if (visibleCount == cursor && selectorShown && currentPlayer == 0 && currentState != 15) {
					cardY -= 2;
				}
				if (rules.imageColumn(rules.humanHand[idx]) < 4) {
					if (rules.humanHand[idx] < 0) {
						if (cardMarked) {
							// While cardMarked is set, each drawn negative card counts up, and the
							// flag clears on the third.
							markedCount++;
							if (markedCount >= 3) {
								cardMarked = false;
								markedCount = 0;
							}
						}
						// With jokerStyle 1, a card whose face rank is 14 is drawn from the other of frame
						// columns 0 and 1.
						if (rules.jokerStyle == 1 && rules.faceRank(rules.humanHand[idx]) == 14) {
							largeCards.drawFrame(x, flipY, 1 - rules.imageColumn(rules.humanHand[idx]),
									rules.faceRank(rules.humanHand[idx]) - 1);
						} else {
							largeCards.drawFrame(x, flipY, rules.imageColumn(rules.humanHand[idx]),
									rules.faceRank(rules.humanHand[idx]) - 1);
						}
					} else {
						if (rules.jokerStyle == 1 && rules.faceRank(rules.humanHand[idx]) == 14) {
							largeCards.drawFrame(x, cardY, 1 - rules.imageColumn(rules.humanHand[idx]),
									rules.faceRank(rules.humanHand[idx]) - 1);
						} else {
							largeCards.drawFrame(x, cardY, rules.imageColumn(rules.humanHand[idx]),
									rules.faceRank(rules.humanHand[idx]) - 1);
						}
					}
					x += 10;
				} else {
					// Indices 4 and 5 both use frame 13, from columns 1 and 0; any other index
					// draws nothing and does not advance x, yet still counts toward visibleCount.
					switch (rules.imageColumn(rules.humanHand[idx])) {
					case 4:
						if (rules.humanHand[idx] < 0) {
							largeCards.drawFrame(x, flipY, 1, 13);
						} else {
							largeCards.drawFrame(x, cardY, 1, 13);
						}
						x += 10;
						break;
					case 5:
						if (rules.humanHand[idx] < 0) {
							largeCards.drawFrame(x, flipY, 0, 13);
						} else {
							largeCards.drawFrame(x, cardY, 0, 13);
						}
						x += 10;
					}
				}
				visibleCount++;
			}
		}
	}
	private void drawPlayedCards(Graphics g) {
		// Seat 0 is drawn last so the local block overlaps the others.
		drawSeat(2, g);
		if (GameMenu.deckCount == 2) {
			drawSeat(3, g);
		}
		drawSeat(1, g);
		drawSeat(0, g);
	}
	private void drawSeat(int seat, Graphics g) {
		int cardTotal = rules.shownCards[seat];
		// A negative card total means the seat is not drawn at all.
		if (cardTotal < 0) {
			return;
		}
		int[] positions;
		if (cardTotal == 0) {
			positions = new int[4];
			if (GameMenu.isLandscape()) {
				for (int idx = 0; idx < 4; idx++) {
					positions[idx] = ColorTables.paletteRed[idx];
				}
				if (GameMenu.deckCount == 2) {
					positions[2] = ColorTables.paletteRed[3];
					positions[3] = ColorTables.paletteRed[2];
				}
			} else {
				for (int idx = 0; idx < 4; idx++) {
					positions[idx] = ColorTables.paletteBlue[idx];
				}
				if (GameMenu.deckCount == 2) {
					positions[2] = ColorTables.paletteBlue[3];
					positions[3] = ColorTables.paletteBlue[2];
				}
			}
			// positions pack x in the low 16 bits and y in the high bits
			menu.smallBank.getImage(80);
			g.drawImage(menu.smallBank.image, positions[seat] & 65535, positions[seat] >> 16, 20);
			if (alertFrames[seat] > 3) {
				return;
			}
			if (alertFrames[seat] == 1) {
				// On frame 1 an opponent seat plays soundAlert when getVoiceKind returns 0 and
				// soundNotice otherwise; seat 2 asks with slot1Character only in the four-seat menu.
				int kind = 0;
				switch (seat) {
				case 1:
					kind = getVoiceKind(slot0Character);
					break;
				case 2:
					if (GameMenu.deckCount == 2) {
						kind = getVoiceKind(slot1Character);
					} else {
						kind = getVoiceKind(slot2Character);
					}
					break;
				case 3:
					kind = getVoiceKind(slot2Character);
				}
				if (seat != 0) {
					if (kind == 0) {
						GameCanvas.playOnce(GameMenu.soundAlert);
					} else {
						GameCanvas.playOnce(GameMenu.soundNotice);
					}
				}
			}
			menu.smallBank.getImage(17 + alertFrames[seat]);
			g.drawImage(menu.smallBank.image, (positions[seat] & 65535) - 10, (positions[seat] >> 16) - 11, 20);
			alertFrames[seat]++;
			alertFrames[seat] %= 5;
		}
		// Cards wrap at 10 per row for the local seat and 6 for others, rounded up: 14 cards at
		// seat 1 need 3 rows.
		int
				perRow =
				seat == 0 ? 10 : 6,
				rows =
						cardTotal / perRow + (cardTotal % perRow == 0 ? 0 : 1);
		positions = new int[4];
		if (GameMenu.isLandscape()) {
			for (int idx = 0; idx < 4; idx++) {
				positions[idx] = ColorTables.paletteGreen[idx];
			}
			if (GameMenu.deckCount == 2) {
				positions[2] = ColorTables.paletteGreen[3];
				positions[3] = ColorTables.paletteGreen[2];
			}
		} else {
			for (int idx = 0; idx < 4; idx++) {
				positions[idx] = ColorTables.paletteGray[idx];
			}
			if (GameMenu.deckCount == 2) {
				positions[2] = ColorTables.paletteGray[3];
				positions[3] = ColorTables.paletteGray[2];
			}
		}
		int baseX = positions[seat] & 65535;
		// Centres the block vertically in 56 px (38 for seat 0): 3 rows of 18 at seat 1 give an
		// offset of (56-54)/2 = 1.
		int baseY = (positions[seat] >> 16) + (56 - rows * 18 >> 1);
		if (seat == 0) {
			baseY = (positions[seat] >> 16) + (38 - rows * 18 >> 1);
		}
		if (rules.hasPlay(seat)) {
			// Shifts left by half the width of the first row, capped at perRow cards of 10 px.
			rules.drawCards(g, largeCards,
					baseX - (rules.countCards(seat, true) < perRow ? rules.countCards(seat, true) : perRow) * 10 / 2,
					baseY, seat, perRow, true);
		}
	}
	private void drawScene(Graphics g) {
		boolean landscape;
		if (GameMenu.isLandscape()) {
			landscape = true;
		} else {
			landscape = false;
		}
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		menu.backBank.getImage(0);
		if (landscape) {
			GameCanvas.graphics.drawImage(menu.backBank.image, 0, 0, 20);
		} else {
			GameCanvas.graphics.setColor(31645);
			GameCanvas.graphics.fillRect(0, 0, getScreenWidth(), 75);
			GameCanvas.graphics.drawImage(menu.backBank.image, 0, 70, 20);
		}
		menu.backBank.getImage(6);
		sceneTick++;
		sceneTick %= 15;
		// The first figure shows frame 0 for ticks 0-7 and frame 1 for ticks 8-14; the second uses
		// x 21 for ticks 0-8 and x 0 for ticks 9-14.
		GameMenu.drawImageClipped(menu.backBank.image, landscape ? 60 : 38, landscape ? 46 : 115, 21 * (sceneTick / 8), 0, 21,
				38);
		GameMenu.drawImageClipped(menu.backBank.image, landscape ? 230 : 128, landscape ? 46 : 117, 21 - 21 * (sceneTick / 9), 0,
				21, 38);
		Graphics screen = GameCanvas.graphics;
		flapTick++;
		for (int idx = 0; idx < 15; idx++) {
			// The sprite's index picks the backBank slot; count is its direction, with 0 moving
			// left and 1 moving right.
			switch (backdropSprites[idx].index) {
			case 0:
				menu.backBank.getImage(1);
				break;
			case 1:
				menu.backBank.getImage(3);
				break;
			case 2:
				menu.backBank.getImage(4);
				break;
			case 3:
				menu.backBank.getImage(2);
			}
			switch (backdropSprites[idx].count) {
			case 0:
				// The sign of kind is forced to match the direction, because kind is added to row
				// every frame.
				if (backdropSprites[idx].kind > 0) {
					backdropSprites[idx].kind = -backdropSprites[idx].kind;
				}
				if (backdropSprites[idx].index == 3) {
					// Sprites of index 3 switch between the two 14 px frames when flapTick hits a
					// multiple that depends on their speed.
					flapTick %= 16 - Math.abs(backdropSprites[idx].kind);
					int frameY = 0;
					if (flapTick % (16 - Math.abs(backdropSprites[idx].kind) - 1) == 0) {
						frameY = 14;
					}
					GameMenu
							.drawImageClipped(menu.backBank.image, backdropSprites[idx].row, backdropSprites[idx].column, 0, frameY,
									45, 14);
				} else {
					screen.drawImage(menu.backBank.image, backdropSprites[idx].row, backdropSprites[idx].column, 20);
				}
				break;
			case 1:
				if (backdropSprites[idx].kind < 0) {
					backdropSprites[idx].kind = -backdropSprites[idx].kind;
				}
				if (backdropSprites[idx].index == 3) {
					flapTick %= 16 - backdropSprites[idx].kind;
					screen.drawRegion(menu.backBank.image, 0, flapTick % (16 - backdropSprites[idx].kind - 1) == 0 ? 14 : 0, 45, 14,
							Sprite.TRANS_MIRROR, backdropSprites[idx].row, backdropSprites[idx].column, 20);
				} else {
					GameCanvas.drawMirrored(menu.backBank.image, backdropSprites[idx].row, backdropSprites[idx].column, 20);
				}
			}
			// once off screen, turn around and restart at a random height and speed
			if (backdropSprites[idx].row < -70 && backdropSprites[idx].count == 0 ||
					backdropSprites[idx].row > Cell.maxDimension &&
							backdropSprites[idx].count == 1) {
				backdropSprites[idx].count = 1 - backdropSprites[idx].count;
				backdropSprites[idx].column = GameCanvas.randomInt(0, 150);
				backdropSprites[idx].kind = GameCanvas.randomInt(1, 4);
			} else {
				backdropSprites[idx].row += backdropSprites[idx].kind;
			}
		}
		menu.backBank.getImage(5);
		GameMenu
				.drawImageClipped(menu.backBank.image, bannerX, bannerY, bannerFrameX[bannerIndex], 0,
						bannerFrameWidths[bannerIndex], 10);
		bannerX += bannerVelX;
		if (bannerVelX <= -3) {
			swayingRight = true;
			swayingLeft = false;
		}
		if (swayingRight) {
			bannerVelX++;
		}
		if (bannerVelX >= 3) {
			swayingRight = false;
			swayingLeft = true;
		}
		if (swayingLeft) {
			bannerVelX--;
		}
		bannerY -= bannerSpeed;
		// The banner frame follows its height: it starts at y 145 with index 3, switches to 2 at
		// 57, to 1 at 43 and to 0 at 27.
		if (bannerY > 57) {
			bannerIndex = 3;
		} else if (bannerY <= 57 && bannerY > 43) {
			bannerIndex = 2;
		} else if (bannerY <= 43 && bannerY > 27) {
			bannerIndex = 1;
		} else {
			bannerIndex = 0;
		}
		// Once it has risen 10 px above the top, the banner restarts at (180, 145) with a new
		// random sway and speed.
		if (bannerY < -bannerFrameWidths[0]) {
			bannerX = 180;
			bannerY = 145;
			bannerIndex = 3;
			bannerVelX = GameCanvas.randomInt(-3, 3);
			bannerSpeed = GameCanvas.randomInt(1, 3);
		}
		if (GameMenu.showClock) {
			Date now = new Date();
			GameCanvas.graphics.setColor(13167595);
			if (currentState != 19 && currentState != 17 && currentState != 24 && currentState != 22 &&
					currentState !=
							24 &&
					currentState != 35 &&
					currentState != 34 && currentState != 36 && currentState != 38) {
				// With the standard Date.toString layout, the 6 characters from offset 10 are a
				// space plus the hour and minute.
				GameCanvas.graphics.drawSubstring(now.toString(), 10, 6, landscape ? 240 : 120, 0, 20);
			}
		}
		if (GameMenu.deckCount == 2 && currentState != 34) {
			// Each character's round data is reloaded only when setSlotLoadedAnimation reports a
			// change.
			if (setSlotLoadedAnimation(1, slot1Animation)) {
				loadAnimation(1);
			}
			drawAnimatedSprite(g, 1, landscape ? 141 : 101, landscape ? 103 : 184, 20, false);
		}
		if (landscape) {
			menu.rawBank.getImage(4);
			GameCanvas.graphics.drawImage(menu.rawBank.image, 0, 224, 36);
		} else {
			menu.rawBank.getImage(3);
			GameCanvas.graphics.drawImage(menu.rawBank.image, 0, 304, 36);
		}
		if (currentState != 34) {
			if (setSlotLoadedAnimation(0, slot0Animation)) {
				loadAnimation(0);
			}
			drawAnimatedSprite(g, 0, 37, landscape ? 87 : 162, 24, true);
			if (setSlotLoadedAnimation(2, slot2Animation)) {
				loadAnimation(2);
			}
			drawAnimatedSprite(g, 2, landscape ? 283 : 203, landscape ? 87 : 162, 20, false);
		}
		menu.smallBank.getImage(13);
		// Tiles 16 px wide, plus one more so a partial tile covers the right edge; anchor 36 is
		// BOTTOM|LEFT.
		for (int idx = 0; idx < getScreenWidth() / 16 + 1; idx++) {
			GameCanvas.graphics.drawImage(menu.smallBank.image, idx << 4, getScreenHeight(), 36);
		}
	}
	private void drawHeader(Graphics g) {
		menu.smallBank.getImage(26);
		g.drawImage(menu.smallBank.image, (GameMenu.deckCount == 2 ? -50 : 0) + headerOffset, 0, 20);
		// Under action 16 the header shows only the round number label and stops.
		if (currentState == 16) {
			GameMenu
					.drawOutlinedText(g, new StringBuffer().append("第").append(roundCount).append("轮").toString(), 22,
							4, 17, 16774912, 3808493);
			return;
		}
		menu.smallBank.getImage(100);
		g.drawImage(menu.smallBank.image, (GameMenu.deckCount == 2 ? -50 : 0) + 50 + headerOffset, 2, 20);
		if (rules.landlord > -1) {
			// The whole header shifts 50 px left in the four-seat game and right by headerOffset.
			drawNumber(rules.bids[rules.landlord], (GameMenu.deckCount == 2 ? -50 : 0) + 78 + headerOffset, 3,
					8, true);
			drawNumber(rules.bombs + rules.rockets + Math.abs(rules.springMarker),
					(GameMenu.deckCount == 2 ? -50 : 0) + 78 + headerOffset, 13, 8, true);
		}
	}
	private void drawTurnIndicator(Graphics g, int x, int y) {
		menu.smallBank.getImage(39);
		g.drawImage(menu.smallBank.image, x, y, 20);
		turnIndicatorTick++;
		boolean hasPlayable = false;
		for (int idx = 0; idx < rules.handSize + rules.bottomSize; idx++) {
			if (rules.humanHand[idx] < 0) {
				hasPlayable = true;
				break;
			}
		}
		// With no negative card in the hand, up to three dots appear, one for every 5 ticks of a
		// 20-tick cycle.
		if (!hasPlayable) {
			menu.smallBank.getImage(45);
			g.drawImage(menu.smallBank.image, x + 4, y + 3, 20);
			g.setColor(7393535);
			turnIndicatorTick %= 20;
			for (int dot = 0; dot < turnIndicatorTick / 5; dot++) {
				g.fillRect(x + 4 + 10 + (dot << 2), y + 8, 2, 2);
			}
		} else {
			menu.smallBank.getImage(46);
			g.drawImage(menu.smallBank.image, x + 5, y + 10, 20);
			menu.smallBank.getImage(44);
			// Otherwise three icons 9 px apart drop 1 px for ticks 6-10 of an 11-tick cycle.
			turnIndicatorTick %= 11;
			for (int idx = 0; idx < 3; idx++) {
				g.drawImage(menu.smallBank.image, x + 5 + idx * 9, y + 3 + (turnIndicatorTick < 6 ? 0 : 1), 20);
			}
		}
	}
	private void drawItemCount(int count, int x, int y) {
		// Ranks outside 0..3 draw nothing; each rank is a 4 px wide frame at x rank*4.
		if (count > 3 || count < 0) {
			return;
		}
		menu.smallBank.getImage(74);
		GameMenu.drawImageClipped(menu.smallBank.image, x, y, count << 2, 0, 4, 6);
	}
	private void drawFooter(Graphics g, int frame) {
		if (GameMenu.gameMode != 2) {
			return;
		}
		menu.smallBank.getImage(frame + 86);
		// Anchor 33 is BOTTOM|HCENTER, so the footer sits centred 2 px above the bottom edge.
		g.drawImage(menu.smallBank.image, getScreenWidth() >> 1, getScreenHeight() - 2, 33);
	}

    /*
     * Runs the per-frame end-of-round reward sequence, the sliding score labels, and the character and
     * deck selection menu with its key handling. drawRewardStep is a state machine. rewardStep holds the
     * current step. rewardTick and stateTick count frames within a step and are reset to 0
     * whenever a step advances. The steps copy each seat's results into scoreDeltas, add those into the
     * shared static scores one seat at a time, and then settle the level (gameMode 1) or award a
     * card (gameMode 2). drawScoreLabels reads the same rewardStep, rewardTick, labelShown and scoreDeltas to time
     * the floating "+n" text, so both must be drawn in the same frame. The static slot0Character, slot2Character and slot1Character
     * selections are changed by handleKey and read by the settlement code.
     */

    /**
     * Called once per frame. Control runs 0 → 1 → 2, then by gameMode: mode 1 goes 3 → 4 → 5 → (6)
     * → 7 → 8 → 9, mode 0 jumps to 9, and any other mode enters 7 with rewardTick preset. Step 9 is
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
        switch (rewardStep) {
            case 0: {
                // All active entries stay cleared for every frame of the slide.
                for (int i = 0; i < playerCount(); i++) {
                    panelShown[i] = false;
                }
                // Outside deckCount 2, headerOffset drops 3 per frame and is clamped at -50.
                // Starting from 0 that is 17 frames: the 17th gives -51, which snaps to -50.
                // Difficulty 2 skips the slide.
                if (GameMenu.deckCount != 2) {
                    headerOffset -= 3;
                    if (headerOffset <= -50) {
                        headerOffset = -50;
                        rewardStep = 1;
                    }
                } else {
                    rewardStep = 1;
                }

                break;
            }
            case 1: {
                // Repeated on each of the 15 frames, so seatTotals mirrors results for the whole
                // step.
                for (int i = 0; i < playerCount(); i++) {
                    panelShown[i] = true;
                    seatTotals[i] = rules.results[i];
                }
                // With deckCount 2 the prices for seats 2 and 3 are swapped after the copy loop,
                // so this must come after it.
                if (GameMenu.deckCount == 2) {
                    seatTotals[2] = rules.results[3];
                    seatTotals[3] = rules.results[2];
                }
                stateTick++;
                if (stateTick >= 15) {
                    stateTick = 0;
                    rewardStep = 2;
                }

                break;
            }
            case 2: {
                // stateTick/4 gives marker id 0 for counts 0-3 and 1 for counts 4-6,
                // which animates the marker once.
                drawSpringMarker(g, midX, midY, stateTick / 4);
                stateTick++;
                if (stateTick >= 7) {
                    stateTick = 0;

                    if (GameMenu.gameMode == 1) {
                        rewardStep = 3;
                    } else if (GameMenu.gameMode == 0) {
                        rewardStep = 9;
                    } else {
                        // Presetting rewardTick to 35 makes step 7 skip its rewardTick==0 score add and
                        // finish in its first frame (35+2 ≥ 35), going straight to the mode 2 card
                        // draw.
                        rewardTick = 35;
                        rewardStep = 7;
                    }
                }
                break;
            }

            case 9: {
                // Holds the marker and redraws the corner icons every frame. In portrait the icons
                // go through GameCanvas.graphics rather than g.
                drawSpringMarker(g, midX, midY, 1);
                if (GameMenu.isLandscape()) {
                    menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    menu.drawTitleIcon(g, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    menu.drawBlinkBottom(getScreenWidth() - 8, 5);
                    menu.drawBackIcon(g, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    menu.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                break;
            }

            case 3: {
                drawSpringMarker(g, midX, midY, 1);
                // Covers only seats below playerCount(). Raising labelShown here starts every
                // label sliding in while the scores are prepared.
                for (int i = 0; i < playerCount(); i++) {
                    labelShown[i] = true;
                    scoreDeltas[i] = rules.results[i] * 30;
                }
                stateTick++;
                // After 10 frames rewardTick is zeroed so step 4's first frame adds the score.
                if (stateTick >= 10) {
                    stateTick = 0;
                    rewardTick = 0;
                    rewardStep = 4;
                }
                break;
            }

            case 4: {
                drawSpringMarker(g, midX, midY, 1);
                // rewardTick is 0 only on the step's first frame, so each seat's scoreDeltas is added to
                // scores exactly once.
                if (rewardTick == 0) {
                    scores[1] += scoreDeltas[1];
                }
                // Slot 1 gets value 5 for a negative result and 4 otherwise, and this is repeated
                // on every frame of the step.
                if (rules.results[1] < 0) {
                    setSeatAnimation(1, 5);
                } else {
                    setSeatAnimation(1, 4);
                }
                rewardTick += 2;
                if (rewardTick >= 35) {
                    rewardTick = 0;
                    rewardStep = 5;
                }
                break;
            }
            case 5: {
                drawSpringMarker(g, midX, midY, 1);
                if (rewardTick == 0) {
                    scores[2] += scoreDeltas[2];
                }
                if (rules.results[2] < 0) {
                    setSeatAnimation(2, 5);
                } else {
                    setSeatAnimation(2, 4);
                }
                rewardTick += 2;
                if (rewardTick >= 35) {
                    rewardTick = 0;
                    // Only deckCount 2 has a fourth seat, which step 6 handles. Otherwise seat 0
                    // is settled next.
                    if (GameMenu.deckCount == 2) {
                        rewardStep = 6;
                    } else {
                        rewardStep = 7;
                    }

                }
                break;
            }

            case 6: {
                drawSpringMarker(g, midX, midY, 1);
                if (rewardTick == 0) {
                    scores[3] += scoreDeltas[3];
                }
                if (rules.results[3] < 0) {
                    setSeatAnimation(3, 5);
                } else {
                    setSeatAnimation(3, 4);
                }
                rewardTick += 2;
                if (rewardTick >= 35) {
                    rewardTick = 0;

                    rewardStep = 7;
                }
                break;
            }
            case 7: {
                drawSpringMarker(g, midX, midY, 1);
                // Seat 0 is always settled last, after every other seat's label animation.
                if (rewardTick == 0) {
                    scores[0] += scoreDeltas[0];
                }
                rewardTick += 2;

                if (rewardTick >= 35) {
                    rewardTick = 0;

                    rewardStep = 8;

                    // Level settlement in mode 1. matchSaved is set before the checks and cleared
                    // again on a game-over or final win.
                    if (GameMenu.gameMode == 1) {
                        GameMenu.matchSaved = 1;
                        if (gameCount < 6) {
                            // A lost game writes a 0 byte into record slot 1, saves it, and
                            // switches to state 36.
                            if (isGameOver()) {
                                // --- 游戏失败，结算 ---
                                GameMenu.matchSaved = 0;
                                GameCanvas.writeByte((byte) 0, 1);
                                GameCanvas.saveRecord();
                                setState(36, true, false);
                                return;
                            } else {
                                // --- 游戏存活，处理通关或继续 ---
                                int minScore = scores[0];
                                for (int i = 0; i < playerCount(); i++) {
                                    if (minScore >= scores[i]) {
                                        minScore = scores[i];
                                    }
                                }

                                // 有人分数 <= 0 -> 页面 16
                                if ((minScore <= 0)) {
                                    setState(16, true, false);
                                    return;
                                }

                                // --- 正常进入下一关 ---
                                gameCount++;
                                menu.saveProgress();
                                menu.showMessage("记录已储存！", 20);
                                return;
                            }
                        }

                        else {
                            // --- gameCount >= 6 时的结算 ---

                            if (isGameOver()) {
                                GameMenu.matchSaved = 0;
                                GameCanvas.writeByte((byte) 0, 1);
                                GameCanvas.saveRecord();
                                setState(36, true, false);
                                return;
                            }

                            // 任一选中角色的序号 >= 7
                            boolean playerWon = !(slot0Character < 7 &&
                                    slot2Character < 7 &&
                                    slot1Character < 7);

                            if (playerWon) {
                                setState(37, true, false);
                                GameMenu.matchSaved = 0;
                                GameCanvas.writeByte((byte) 0, 1);
                                GameCanvas.saveRecord();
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
                        int which = GameCanvas.randomInt(1, 8);
                        boolean overCap = false;
                        String cardName = "";
                        switch (which) {
                            case 1:
                            case 2:
                                if (itemStock[0] < 3) {
                                    itemStock[0]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[0];
                                break;
                            case 3:
                            case 4:
                                if (itemStock[1] < 3) {
                                    itemStock[1]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[1];
                                break;
                            case 5:
                            case 6:
                                if (itemStock[2] < 3) {
                                    itemStock[2]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[2];
                                break;
                            case 7:
                            case 8:
                                if (itemStock[3] < 3) {
                                    itemStock[3]++;
                                    overCap = false;
                                } else
                                    overCap = true;
                                cardName = cardNames[3];
                                break;
                        }
                        // A full counter (already 3) only shows the limit message. A new card
                        // shows its name and saves the records.
                        if (overCap) {
                            menu.showMessage("数量到达上限", 20);
                        } else {
                            menu.showMessage("获得[" + cardName + "]", 20);
                            GameMenu.saveItemStock();
                        }
                    }
                }
                break;
            }

            case 8: {
                drawSpringMarker(g, midX, midY, 1);
                // Mode 0 goes straight to 9. Other modes wait 15 frames so the last floating score
                // can finish.
                if (GameMenu.gameMode == 0) {
                    rewardStep = 9;

                } else {
                    rewardTick++;
                    if (rewardTick >= 15) {
                        rewardTick = 0;
                        rewardStep = 9;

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
            if (labelShown[i]) {
                if (i == 0) {
                    if (labelOffsets[i] < 17) {
                        labelOffsets[i] += 2;
                    }
                } else if (i == 3) {
                    if (labelOffsets[i] < 20) {
                        labelOffsets[i] += 3;
                    }
                } else {
                    if (labelOffsets[i] < H) {
                        labelOffsets[i] += H / 8;
                    }
                }
            } else {
                if (i == 0) {
                    // The step is taken even from 0, so the value can dip negative. The clamp
                    // below restores 0 in the same frame.
                    if (labelOffsets[i] >= 0) {
                        labelOffsets[i] -= 2;
                    }
                } else if (i == 3) {
                    if (labelOffsets[i] >= 0) {
                        labelOffsets[i] -= 3;
                    }
                } else {
                    if (labelOffsets[i] >= 0) {
                        labelOffsets[i] -= H / 8;
                    }
                }
            }
            // Clamps after every move, so offsets always end each frame within 0..limit.
            if (i == 0) {
                if (labelOffsets[i] < 0) {
                    labelOffsets[i] = 0;
                }
                if (labelOffsets[i] > 17) {
                    labelOffsets[i] = 17;
                }
            } else if (i == 3) {
                if (labelOffsets[i] < 0) {
                    labelOffsets[i] = 0;
                }
                if (labelOffsets[i] > 20) {
                    labelOffsets[i] = 20;
                }
            } else {
                if (labelOffsets[i] < 0) {
                    labelOffsets[i] = 0;
                }
                if (labelOffsets[i] > H) {
                    labelOffsets[i] = H;
                }
            }
            // A fully hidden label (offset 0) draws nothing.
            if (labelOffsets[i] > 0) {
                // The returned frame image is used only for its width. Drawing uses
                // smallBank.image, which getImage has just set.
                Image img = menu.smallBank.getImage(73);
                int imgW = img.getWidth();
                img.getHeight();
                graphics.setColor(16777215);
                switch (i) {
                    case 0: {
                        // Seat 0's label is anchored top-centre and rises from the bottom edge by
                        // its offset.
                        graphics.drawImage(menu.smallBank.image, (getScreenWidth() >> 1), getScreenHeight() - labelOffsets[0], 17);
                        graphics.drawString("" + scores[0], (getScreenWidth() >> 1) + (imgW / 2 - 17) / 2, getScreenHeight() - labelOffsets[0] - 1, 17);
                        int delta = scoreDeltas[0];
                        String sign = "";
                        if (delta >= 0 && delta > 0) {
                            sign = "+";
                        }
                        // The delta floats above the label only during that seat's own scoring
                        // step (7 for seat 0) and while rewardTick ≤ 30, climbing rewardTick pixels. At
                        // rewardTick 30 it sits 45 px above the label.
                        if (delta != 0 && rewardStep == 7 && rewardTick <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + delta, (getScreenWidth() >> 1), getScreenHeight() - labelOffsets[0] - 15 - rewardTick, 17, 16777215, 12011008);
                        }
                    }
                    break;
                    case 1: {
                        // Seat 1's label sits top-left and drops in from 17 px above the screen as
                        // its offset grows.
                        graphics.drawImage(menu.smallBank.image, (imgW >> 1), -17 + labelOffsets[1], 17);
                        graphics.drawString("" + scores[1], (imgW >> 1) + (imgW / 2 - 17) / 2, -17 + labelOffsets[1] - 1, 17);
                        int delta = scoreDeltas[1];
                        String sign = "";
                        if (delta >= 0 && delta > 0) {
                            sign = "+";
                        }
                        if (delta != 0 && rewardStep == 4 && rewardTick <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + delta, imgW >> 1, -17 + labelOffsets[1] - 15 - rewardTick, 17, 16777215, 12011008);
                        }
                    }
                    break;
                    case 2: {
                        // The top-right label shows seat 3's score and delta under deckCount 2,
                        // timed by step 6. Otherwise it shows seat 2's, timed by step 5. W has the
                        // same value as getScreenWidth().
                        graphics.drawImage(menu.smallBank.image, W - (imgW >> 1), -17 + labelOffsets[2], 17);
                        graphics.drawString("" + (GameMenu.deckCount == 2 ? scores[3] : scores[2]), getScreenWidth() - (imgW >> 1) + (imgW / 2 - 17) / 2, -17 + labelOffsets[2] - 1, 17);
                        int delta = GameMenu.deckCount == 2 ? scoreDeltas[3] : scoreDeltas[2];
                        String sign = "";
                        if (delta >= 0 && delta > 0) {
                            sign = "+";
                        }
                        if (delta != 0 && (GameMenu.deckCount == 2 ? rewardStep == 6 : rewardStep == 5) && rewardTick <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + delta, getScreenWidth() - (imgW >> 1) + (imgW / 2 - 17) / 2, -17 + labelOffsets[2] + 1 - 15 - rewardTick, 17, 16777215, 12011008);
                        }
                    }
                    break;
                    case 3: {
                        // The label for index 3 is top-centre but shows seat 2's score and delta,
                        // timed by step 5.
                        graphics.drawImage(menu.smallBank.image, (getScreenWidth() >> 1), labelOffsets[3], 17);
                        graphics.drawString("" + scores[2], (getScreenWidth() >> 1) + (imgW / 2 - 17) / 2, labelOffsets[3] - 1, 17);
                        int delta = scoreDeltas[2];
                        String sign = "";
                        if (delta >= 0 && delta > 0) {
                            sign = "+";
                        }
                        if (delta != 0 && rewardStep == 5 && rewardTick <= 30) {
                            GameMenu.drawOutlinedText(graphics, sign + delta, (getScreenWidth() >> 1), labelOffsets[3] - 15 - rewardTick, 17, 16777215, 12011008);
                        }
                    }

                }

            }
        }
    }

    /**
     * Draws nothing when the round's springMarker is 0 or the id is negative. Larger ids clamp to 1.
     * Frame 130+id is drawn centred (anchor 3), then overlay frame 29+id for springMarker -1 or 15+id
     * for springMarker 1.
     */
    private void drawSpringMarker(Graphics g, int x, int y, int id) {
        if (rules.springMarker == 0)
            return;
        if (id < 0) {
            return;
        }
        if (id > 1) {
            id = 1;
        }
        menu.smallBank.getImage(130 + id);
        g.drawImage(menu.smallBank.image, x, y, 3);
        if (rules.springMarker == -1) {
            menu.smallBank.getImage(29 + id);
            g.drawImage(menu.smallBank.image, x, y, 3);
        } else if (rules.springMarker == 1) {
            menu.smallBank.getImage(15 + id);
            g.drawImage(menu.smallBank.image, x, y, 3);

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
            if (scores[0] <= 0) {
                over = true;
            }

            if (gameCount >= 6 && findPoorestSeat() == 0) {
                over = true;
            }
        }

        return over;
    }


    /**
     * Indices 0, 1 and 6 give kind 0. Indices 2-5 and 7 give kind 1. Anything else falls through
     * to 0.
     */
    private static int getVoiceKind(int character) {
        int kind = 0;

        switch (character) {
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
            menu.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
            menu.drawTitleIcon(g, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
            menu.drawBlinkBottom(getScreenWidth() - 8, 5);
            menu.drawBackIcon(g, getScreenWidth() - 8 - 16, 0, 20);
        } else {
            menu.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
            menu.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
            optionX = 120;
            startY = 195;
        }
        int character = 0;// 选人
        // Case 2 (slot1Character) is reached only when playerCount() is 4.
        for (int i = 0; i < playerCount() - 1; i++) {
            switch (i) {
                case 0: {
                    character = slot0Character;
                    break;
                }
                case 1: {
                    character = slot2Character;
                    break;
                }
                case 2: {
                    character = slot1Character;
                    break;
                }

            }
            int buttonColor = 2792953;
            // The highlighted row gets an 82-wide bar 4 px under its top and a lighter fill.
            if (selectedIndex == i) {
                buttonColor = 10738175;
                drawButtonBar(g, optionX, startY + 2 + 2, 82);
            }

            drawRoundButton(g, 13754, buttonColor, optionX, startY, 72, 20);// 玩家背景
            GameMenu.drawOutlinedText(g, characterNames[remapIndex(character)], optionX, startY + 1, 17,
                    (remapIndex(character) > 7 ? 8882055 : 16514842), 13754);// 文字
            startY += 22;
        }
        // 选牌
        int buttonColor;
        int y;
        // The deck row's index is 2 with three players and 3 otherwise, matching the selectedIndex
        // values handleKey sets when it toggles deckCount.
        if (selectedIndex == (playerCount() == 3 ? 2 : 3)) {
            buttonColor = 10738175;
            drawButtonBar(g, optionX, startY + 2 + 2 + 3, 100);
            y = startY + 3;
        } else {
            buttonColor = 2792953;
            y = startY + 3;
        }
        drawRoundButton(g, 13754, buttonColor, optionX, y, 90, 20);// 选牌背景
        // deckCount is used as 1 or 2, selecting the first or second deck name.
        GameMenu.drawOutlinedText(g, deckNames[GameMenu.deckCount - 1], optionX, y + 1, 17, 16777215, 11399);// 文字
    }

    /**
     * Frame 63 is drawn twice, both anchored top-centre: once by g at the bar's left end and once
     * through the GameCanvas helper at its right end.
     */
    private void drawButtonBar(Graphics g, int x, int y, int w) {

        menu.smallBank.getImage(63);
        g.drawImage(menu.smallBank.image, x - w / 2, y, 17);
        GameCanvas.drawMirrored(menu.smallBank.image, x + w / 2, y, 17);

    }

    /**
     * Frame 1 is drawn plainly when on. When off it goes through the GameCanvas centred-sprite
     * helper.
     */
    private void drawVerticalArrow(Graphics g, int x, int y, boolean flipped) {
        menu.smallBank.getImage(1);
        if (!flipped) {
            g.drawImage(menu.smallBank.image, x, y, 17);
        } else
            GameCanvas.drawSpriteCentered(menu.smallBank.image, x, y, 17);

    }

    /**
     * Same pattern as drawVerticalArrow but with frame 2, and the off case uses the anchored helper.
     */
    private void drawHorizontalArrow(Graphics g, int x, int y, boolean flipped) {
        menu.smallBank.getImage(2);
        if (!flipped) {
            g.drawImage(menu.smallBank.image, x, y, 17);
        } else
            GameCanvas.drawMirrored(menu.smallBank.image, x, y, 17);
    }


    /**
     * Key codes 50, 52, 53, 54 and 56 are the keypad 2, 4, 5, 6 and 8 constants of the MIDP
     * Canvas, and 35 and 42 are # and *. Left and right change the value on the highlighted row;
     * up and down move the highlight.
     */
    private void handleKey(int key) {
        switch (key) {
            // Leaves to state 19 and sets screen 4 as the next screen.
            case GameCanvas.KEY_SOFT2: {
                setState(19, true, false);
                GameMenu.setNextScreen(4);
                GameCanvas.playOnce(GameMenu.soundSelect);
                break;
            }
            case GameCanvas.KEY_FIRE:
            case GameCanvas.KEY_SOFT1:
            case Canvas.KEY_NUM5: {
                // Starting is refused with a message while any selection is above 7. Otherwise
                // reset() runs before switching to state 17.
                if (slot0Character > 7 || slot2Character > 7 || slot1Character > 7) {
                    GameCanvas.playOnce(GameMenu.soundCancel);
                    menu.showMessage("有人物尚未解锁！", 10);
                    break;
                }
                reset();
                GameCanvas.playOnce(GameMenu.soundSelect);
                setState(17, true, false);
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                switch (selectedIndex) {
                    case 0: {
                        // The old character's image cache is cleared before stepping. The search
                        // moves to the nearest lower index not taken by slot2Character, also skipping slot1Character
                        // when deckCount is 2. If nothing qualifies, slot0Character stays as it was.
                        // Example: slot0Character=3, slot2Character=2, slot1Character=1 at deckCount 2 gives slot0Character=0.
                        getImageBank(slot0Character).clearCache();
                        for (int i = slot0Character - 1; i >= 0; i--) {
                            if (i != slot2Character) {
                                if (i==slot1Character && GameMenu.deckCount==2){
                                    continue;
                                }
                                slot0Character = i;
                                break;
                            }
                        }
                        loadAnimation(0);
                        break;
                    }
                    case 1: {
                        getImageBank(slot2Character).clearCache();
                        for (int i = slot2Character - 1; i >= 0; i--) {
                            if (i != slot0Character) {
                                if (i==slot1Character && GameMenu.deckCount==2){
                                    continue;
                                }
                                slot2Character = i;
                                break;
                            }
                        }
                        // Each row reloads its own slot: row 0 uses 0, row 1 uses 2, row 2 uses 1.
                        loadAnimation(2);
                        break;
                    }
                    case 2: {
                        getImageBank(slot1Character).clearCache();
                        if (GameMenu.deckCount == 2) {
                            for (int i = slot1Character - 1; i >= 0; i--) {
                                if (i != slot0Character && i != slot2Character) {
                                    slot1Character = i;
                                    break;
                                }
                            }
                            loadAnimation(1);
                        } else {
                            // At deckCount 1 row 2 is the deck row, so left toggles deckCount.
                            // The highlight then follows the deck row to its new index: switching
                            // to 2 sets selectedIndex to 3.
                            GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                            selectedIndex = GameMenu.deckCount == 1 ? 2 : 3;
                        }
                        break;
                    }
                    case 3: {
                        GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                        selectedIndex = GameMenu.deckCount == 1 ? 2 : 3;
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {// right
                switch (selectedIndex) {
                    case 0: {
                        getImageBank(slot0Character).clearCache();
                        // The search stops below characterNames.length, so stepping right never
                        // pushes an index past 7.
                        for (int i = slot0Character + 1; i < characterNames.length; i++) {
                            if (i != slot2Character) {
                                if (i==slot1Character && GameMenu.deckCount==2){
                                    continue;
                                }
                                slot0Character = i;
                                break;
                            }
                        }
                        loadAnimation(0);
                        break;
                    }
                    case 1: {
                        getImageBank(slot2Character).clearCache();
                        for (int i = slot2Character + 1; i < characterNames.length; i++) {
                            if (i != slot0Character) {
                                if (i==slot1Character && GameMenu.deckCount==2){
                                    continue;
                                }
                                slot2Character = i;
                                break;
                            }
                        }
                        loadAnimation(2);
                        break;
                    }
                    case 2: {
                        if (GameMenu.deckCount == 2) {
                            getImageBank(slot1Character).clearCache();
                            for (int i = slot1Character + 1; i < characterNames.length; i++) {
                                if (i != slot2Character&&i!=slot0Character) {

                                    slot1Character = i;
                                    break;
                                }
                            }
                            loadAnimation(1);
                        } else {
                            // Switching to deckCount 2 adds a third character row. slot1Character is moved
                            // to the first index at or above its current value not used by slot0Character or
                            // slot2Character, then its slot is loaded.
                            GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                            selectedIndex = GameMenu.deckCount == 1 ? 2 : 3;
                            for (int i = slot1Character; i < characterNames.length; i++) {
                                if (i != slot2Character && i != slot0Character) {
                                    slot1Character = i;
                                    break;
                                }
                            }
                            loadAnimation(1);
                        }
                        break;
                    }
                    case 3: {

                        GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                        selectedIndex = GameMenu.deckCount == 1 ? 2 : 3;
                    }
                    break;

                }

                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                GameCanvas.playOnce(GameMenu.soundMove);
                // Moves the highlight with wrap-around over playerCount() rows: the character rows
                // plus the deck row.
                selectedIndex = GameCanvas.previousIndex(selectedIndex, playerCount(), true);
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                GameCanvas.playOnce(GameMenu.soundMove);
                selectedIndex = GameCanvas.nextIndex(selectedIndex, playerCount(), true);
                break;
            }
            case Canvas.KEY_POUND:
            // The # and * keys are consumed with no effect.
            case Canvas.KEY_STAR: {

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
     * midY-size, then plays frames 122..129 (bounceFrames/2) and restarts. Example: landscape role 0
     * has 110-70=40, so it rises 0,5,...,45 in 9 steps.
     */
    private void drawBouncingFigure(Graphics g, int role) {
        if (role > 3) {
            role = 3;
        }
        if (role < 0) {
            role = 0;
        }
        int midX, midY, topY;
        if (GameMenu.isLandscape()) {
            midY = figureYWide[role];
            topY = figureTopWide[role];
            midX = figureXWide[role];
        } else {
            midY = figureYNarrow[role];
            topY = figureTopNarrow[role];
            midX = figureXNarrow[role];
        }
        int startY = midY;
        menu.smallBank.getImage(122 + bounceFrames[role] / 2);
        g.drawImage(menu.smallBank.image, midX, startY - bounceOffsets[role], 3);
        if (bounceOffsets[role] <= startY - topY) {
            bounceOffsets[role] += 5;
        } else {


            bounceFrames[role]++;
            // bounceFrames is reset as soon as it reaches 15, so it cycles 0..14 and the modulo never
            // wraps it. Resetting bounceOffsets drops the figure back to start the next bounce.
            bounceFrames[role] %= 16;

            if (bounceFrames[role] >= 15) {
                bounceOffsets[role] = 0;
                bounceFrames[role] = 0;
            }

        }
    }

}
