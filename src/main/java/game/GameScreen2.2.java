/*
 * Runs one game screen as a per-frame state machine: paint switches on pendingAction, and each
 * branch both draws that state and reads the mapped key from GameCanvas.lastKey, so input and
 * drawing are handled in the same call. Moves between states go through setState, and several
 * branches count frames in animFrame2 or other counters to time an animation before moving on. The
 * static arrays highScores, footerLabels, scores and deckProgress are shared across instances; the
 * name-entry and item branches change them and save them through GameMenu. The GameMenu held in
 * game supplies the image bank, dialogs, messages and corner icons that every branch draws with.
 */
package game;

import com.dralatec.pub.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps all per-screen state in instance fields; only the ranking, score, item-count, mode and
 * round fields are static, so they are shared by every instance.
 */
public final class GameScreen2 {

    private static final int[] boundsWide = {160, 120, 200, 160};
    private static final int[] anchorsSmall = {120, 95, 145, 120};
    private static final int[] anchorsLarge = {160, 80, 240, 160};
    private static final int[] anchorsMedium = {120, 70, 170, 120};
    private static final int[] anchorsWide = {160, 48, 272, 160};
    private static final int[] rectPrompt = {250, 215, 215, 205};
    private static final int[] rowOffsets = {0, 10, 19, 27};
    private final String[] characterNames = {"\u6dd1\u82ac", "\u8d75\u5927\u5988", "\u8d75\u5927\u53d4", "\u5927\u9ec4", "\u5f6a\u54e5", "\u8001\u9a6c", "\u5c0f\u5982\u82b1", "\u5927\u6c11"};
    /**
     * Indexed by GameMenu.deckCount - 1 in state 24, and that state only ever toggles deckCount
     * between 1 and 2, so two entries cover every case.
     */
    private final String[] deckNames = {"\u4e00\u526f\u724c", "\u4e8c\u526f\u724c"};
    /**
     * State number that paint switches on; a value with no matching case reaches the default
     * branch and nothing is drawn that frame.
     */
    private int pendingAction;
    /**
     * State that the overlay states 18, 25, 32 and 38 return to; state 25 only resumes when it is
     * 8, 9 or 16, and state 32 only when it is 8.
     */
    private int prevState = -1;
    /**
     * Frame counter shared by states 4, 15, 17, 22, 34 and 37, each using its own range, so its
     * meaning depends on which state is current.
     */
    private int animFrame2 = 0;
    private int cursorB = 0;
    /**
     * Cursor for name entry (kept in 0..2) and for the item carousel of state 38 (wrapped over
     * 0..3).
     */
    private int selectedIndex = 0;
    /**
     * State 7 draws the footer, turn indicator and timer only while this is 0; state 15 clears
     * handTypes at this index.
     */
    private int currentPlayer = 0;
    /**
     * Counted up in state 14 whenever the dialog is confirmed with choice 0.
     */
    private int hitCount = 0;
    /**
     * Line of game.textList shown in state 34, kept within 0..lineCount-1 by the up and down keys.
     */
    private int menuIndex = 0;
    private ImageTile menuScreen;
    private Sprite2 gameData;
    public static int roundCount = 1;
    public static int handsPlayed = 1;
    /**
     * Set to the new direction (0 or 2) when item 2 swaps animSeq entries in state 38.
     */
    private int blinkValue = -1;
    /**
     * Seven ranking scores; name entry overwrites only index 6 before GameMenu.saveScores is
     * called.
     */
    public static int[] highScores = new int[7];
    /**
     * Names parallel to highScores; name entry puts the three entered letters into slot 6.
     */
    public static String[] footerLabels = new String[7];
    /**
     * Stock of the four items picked in state 38, one per selectedIndex; an item can only be used
     * while its count is above 0, and each use takes one away.
     */
    public static byte[] deckProgress = new byte[4];
    /**
     * Number of paint calls state 13 waits before moving to pendingState.
     */
    private int delayLimit = 10;
    /**
     * Passed as the second argument of setState when state 13 moves on to pendingState.
     */
    private boolean finished = false;
    private int pendingState = -1;
    /**
     * Counts paint calls in state 13 and is cleared to 0 when the wait ends, so the next wait
     * starts fresh.
     */
    private int delayCounter = 0;
    private int pendingSlot = -1;
    /**
     * Marks item 1 as used; once true, state 38 opened from state 5 starts counting flagB and
     * refuses a second use.
     */
    private boolean doubleUsed = false;
    /**
     * Marks item 3 as used; it switches the state 7 footer from variant 1 to 0 and, in game mode
     * 2, enables the '#' preview.
     */
    private boolean hintUsed = false;
    /**
     * Indexed by currentPlayer; state 15 sets that player's entry to 0 before settling the round.
     */
    private int[] handTypes;
    /**
     * Only scores[0] is read here, to decide whether the ranking is beaten and to store it in
     * highScores[6].
     */
    public static int[] scores;
    public static int modeNone = 0;
    public static int modeSingle = 1;
    public static int modeDouble = 2;
    private GameMenu game;
    /**
     * Ticks up each state 7 frame while animating is true, stepping setAllTimers at 50, 150 and
     * 350 and starting over at 500.
     */
    private int animTick = 0;
    private boolean animating = false;
    /**
     * Three letters of the name being entered in state 22, each cycled within 'A'..'Z'.
     */
    private char[] keyBuffer = new char[3];
    /**
     * State 9 ignores keys until this reaches 9.
     */
    private int hintShown = 0;
    private int animFrame = 0;
    /**
     * State 16 ignores keys until this reaches 7.
     */
    private int nameTick = 0;
    /**
     * Counts state 38 frames once item 1 is used; above 2 it selects side-tile variant 1, and from
     * 5 on it passes true to drawSideTiles.
     */
    private int flagB = 0;
    /**
     * Side picked for item 3 in state 38, wrapped over 1..playerCount()-1 by the left and right
     * keys.
     */
    private int betSide = 1;
    /**
     * Copy of betSide taken when item 3 is used; the '#' preview in state 7 passes it to findSlot
     * and drawFlipped.
     */
    private int multiplierB = 1;
    /**
     * Runs 0..4 in state 38; spinFrame / 3 gives column 0 for frames 0 to 2 and column 1 for
     * frames 3 and 4, so the spinner shows the first 11-pixel column three frames out of five.
     */
    private int spinFrame = 0;

    /**
     * Runs one frame of the current state. Branches mix the graphics argument with
     * GameCanvas.graphics. Where a key handler calls setState before drawing, the rest of this
     * frame is still drawn by the old branch, since the switch has already been entered.
     */
    public final void paint(Graphics graphics) {
        switch (pendingAction) {
            // Background only; no key is read in this state.
            case 2: // '\002'
                drawBackground(graphics);
                return;

            // advanceAnimation runs before any drawing, so this frame already shows the advanced
            // step.
            case 3: // '\003'
                drawBackground(graphics);
                advanceAnimation();
                // drawHand takes no index, so the loop repeats the same call playerCount() times.
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                drawCardPile(graphics);
                drawScores(graphics);
                drawDealer(graphics);
                paintHands(graphics);
                // Corner icons sit 8 pixels in from the right edge, the home icon 32 pixels
                // further left; anchor 20 is TOP|LEFT.
                game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                game.drawHomeIcon(GameCanvas.graphics, getScreenWidth() - 8 - 32, getScreenHeight() - 16, 20);
                return;

            // Frames 0 to 3 draw only the dealer; frames 4 to 8 also draw image 78 moving from the
            // middle toward the top-left corner. Trace from 4: frame 4 at (120,101), 5 at (60,54),
            // 6 and 7 at (9,3), 8 draws three copies at x 9, 24 and 39, then the counter becomes
            // 9, which exceeds 8, and state 5 follows.
            case 4: // '\004'
                drawBackground(graphics);
                drawScores(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                if (animFrame2 < 4) {
                    drawDealer(GameCanvas.graphics);
                    animFrame2++;
                } else {
                    drawDealer(GameCanvas.graphics);
                    game.smallBank.selectImage(78);
                    switch (animFrame2 - 4) {
                        case 0: // '\0'
                            // Anchor 17 is HCENTER|TOP, so these x values give the image's centre.
                            GameCanvas.graphics.drawImage(game.smallBank.image, 120, 101, 17);
                            break;

                        case 1: // '\001'
                            GameCanvas.graphics.drawImage(game.smallBank.image, 60, 54, 17);
                            break;

                        case 2: // '\002'
                        case 3: // '\003'
                            GameCanvas.graphics.drawImage(game.smallBank.image, 9, 3, 17);
                            break;

                        case 4: // '\004'
                            GameCanvas.graphics.drawImage(game.smallBank.image, 9, 3, 17);
                            GameCanvas.graphics.drawImage(game.smallBank.image, 24, 3, 17);
                            GameCanvas.graphics.drawImage(game.smallBank.image, 39, 3, 17);
                            break;
                    }
                    animFrame2++;
                    if (animFrame2 > 8) {
                        setState(5, true, false);
                    }
                }
                paintHands(graphics);
                return;

            // Keys are handled before drawing here, while state 7 draws the footer before reading
            // keys.
            case 5: // '\005'
                handleMenuKey(GameMenu.mapKey(GameCanvas.lastKey));
                drawBackground(graphics);
                drawDealer(GameCanvas.graphics);
                drawScores(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                // Unlike states 7, 14, 15 and 38, the tiles are drawn here with false as the
                // fourth argument.
                drawSideTiles(graphics, 2, 15, false, 0);
                drawStatus(graphics);
                paintHands(graphics);
                return;

            case 6: // '\006'
                drawMainMenu(graphics);
                paintHands(graphics);
                drawPlayers(graphics);
                return;

            // Main play state: steps the timers, shows the footer and turn indicator on player 0's
            // turn, and offers the '#' preview.
            case 7: // '\007'
                drawBackground(graphics);
                // Timer steps happen only while animating is true; with it false animTick stays
                // put.
                if (animating) {
                    animTick++;
                    if (animTick == 0) {
                        setAllTimers(0);
                    } else if (animTick == 50) {
                        setAllTimers(1);
                    } else if (animTick == 150) {
                        setAllTimers(2);
                    } else if (animTick == 350) {
                        setAllTimers(3);
                    } else if (animTick == 500) {
                        animTick = 0;
                    }
                }
                // Footer variant 0 once item 3 has been used, otherwise variant 1, and only while
                // player 0 is current and gameData.tileRow[0] is non-zero.
                if (currentPlayer == 0 && gameData.tileRow[0] != 0) {
                    if (hintUsed) {
                        drawFooter(graphics, 0);
                    } else {
                        drawFooter(graphics, 1);
                    }
                }
                handleGameKey(GameMenu.mapKey(GameCanvas.lastKey));
                drawPlayers(graphics);
                drawDealer(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                drawSideTiles(graphics, 2, 15, true, 0);
                drawChips(graphics);
                drawScores(graphics);
                // Same condition as the footer; updateTimer runs only here, so the timer does not
                // advance on other players' turns.
                if (currentPlayer == 0 && gameData.tileRow[0] != 0) {
                    drawTurnIndicator(graphics, getScreenWidth() - 35, getScreenHeight() - 16);
                    game.smallBank.selectImage(40);
                    // Image 40 is anchored TOP|RIGHT (24) at the top-right corner in landscape and
                    // BOTTOM|LEFT (36) at the bottom-left corner in portrait.
                    if (GameMenu.isLandscape()) {
                        graphics.drawImage(game.smallBank.image, getScreenWidth(), 0, 24);
                    } else {
                        graphics.drawImage(game.smallBank.image, 0, getScreenHeight(), 36);
                    }
                    updateTimer();
                }
                paintHands(graphics);
                // Reads GameCanvas.pendingKey rather than lastKey, unlike every other key check in
                // this method.
                switch (GameMenu.mapKey(GameCanvas.pendingKey)) {
                    default:
                        break;

                    case 35: // '#'
                        // The preview needs game mode 2 and item 3 already used, and it looks at
                        // the side stored in multiplierB.
                        if (GameMenu.gameMode == 2 && hintUsed) {
                            int side = multiplierB;
                            int width = getScreenWidth();
                            // Caps the count at 20; for example a findSlot result of 25 gives 20
                            // and 7 stays 7.
                            int count = gameData.findSlot(side, false) >= 20 ? 20 : gameData.findSlot(side, false);
                            // Centres count columns of 10 pixels plus 8: with width 240 and count
                            // 20, x = (240 - 200 - 8) >> 1 = 16.
                            gameData.drawFlipped(graphics, menuScreen, width - count * 10 - 8 >> 1, 70, side, count - 1, false);
                        }
                        break;
                }
                return;

            // Everything in this state is done by updateHandMode; nothing else is drawn here.
            case 8: // '\b'
                updateHandMode();
                return;

            // Result screen: -7 opens the state 25 dialog, which can return here through
            // prevState; select, -5 or '5' go to state 35 with resetRound in game mode 1,
            // otherwise to state 17.
            case 9: // '\t'
            {
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                // Keys are ignored until hintShown reaches 9, so the result stays on screen
                // briefly before it can be dismissed.
                if (hintShown >= 9) {
                    switch (key) {
                        case -7:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            setState(25, true, false);
                            break;

                        case -6:
                        case -5:
                        case 53: // '5'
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
                drawBackground(graphics);
                drawDealer(graphics);
                paintHands(graphics);
                drawResult(graphics);
                drawMenu(graphics);
                return;
            }

            // With a sticky message shown, any lastKey other than 0xfffffff releases the banks,
            // hides the message, resets the round and goes to state 17.
            case 11: // '\013'
                if (game.messageSticky && GameCanvas.lastKey != 0xfffffff) {
                    game.releaseBanks();
                    game.hideMessage();
                    resetRound();
                    setState(17, true, false);
                    return;
                }
                break;

            // Pure delay with no drawing: with delayLimit 10 the tenth paint call here moves to
            // pendingState, passing finished.
            case 13: // '\r'
                delayCounter++;
                if (delayCounter >= delayLimit) {
                    delayCounter = 0;
                    setState(pendingState, finished, false);
                    return;
                }
                break;

            case 14: // '\016'
                // Keys count only while the dialog is shown; confirming with choice 0 clears
                // gameData.frameTable[0] and counts a hit, and either choice returns to state 7.
                if (game.dialogVisible) {
                    switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                        case -6:
                        case -5:
                        case 53: // '5'
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            if (game.dialogChoice == 0) {
                                gameData.frameTable[0] = 0;
                                hitCount++;
                            }
                            game.hideDialog();
                            setState(7, true, false);
                            break;
                    }
                }
                // The board is redrawn every frame whether or not the dialog is up, and
                // updateTimer keeps running under it.
                drawBackground(graphics);
                drawPlayers(graphics);
                drawDealer(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                drawSideTiles(graphics, 2, 15, true, 0);
                drawScores(graphics);
                drawChips(graphics);
                updateTimer();
                paintHands(graphics);
                break;

            // Plays images 7 to 11 once and then settles the round.
            case 15: // '\017'
                drawBackground(graphics);
                drawPlayers(graphics);
                drawDealer(graphics);
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                drawSideTiles(graphics, 2, 15, true, 0);
                drawChips(graphics);
                drawScores(graphics);
                paintHands(graphics);
                game.smallBank.selectImage(7 + animFrame);
                // Anchor 33 is HCENTER|BOTTOM; the base y is 170 in landscape and 230 in portrait,
                // and the last image (animFrame 4) sits 5 pixels lower.
                graphics.drawImage(game.smallBank.image, getScreenWidth() >> 1, (GameMenu.isLandscape() ? 170 : 230) + (animFrame == 4 ? 5 : 0), 33);
                // animFrame advances on every second frame and wraps at 5; starting from 0 it
                // advances at counts 2, 4, 6, 8 and 10, and count 10 is the first even value of at
                // least 9, so the state ends there.
                animFrame2++;
                if (animFrame2 % 2 == 0) {
                    animFrame++;
                    animFrame %= 5;
                    if (animFrame2 >= 9) {
                        // The slot and this player's hand type are cleared and state 7 is
                        // requested before settleRound runs.
                        pendingSlot = -1;
                        handTypes[currentPlayer] = 0;
                        setState(7, true, false);
                        settleRound();
                    }
                }
                return;

            // Summary screen: after nameTick reaches 7, -7 opens the state 25 dialog and select,
            // -5 or '5' go to state 35 with resetRound.
            case 16: // '\020'
            {
                drawBackground(graphics);
                drawDealer(graphics);
                paintHands(graphics);
                drawResult(graphics);
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                // Drawing is done before the key test, so a transition made here still shows this
                // frame's result and summary.
                if (nameTick >= 7) {
                    switch (key) {
                        case -7:
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            setState(25, true, false);
                            break;

                        case -6:
                        case -5:
                        case 53: // '5'
                            setState(35, true, false);
                            resetRound();
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            break;
                    }
                }
                drawSummary(graphics);
                return;
            }

            // Looping animation of a stacked image with two flipped copies; any key other than
            // 0xfffffff skips it, and otherwise it ends at state 2 once animFrame2 passes 25.
            case 17: // '\021'
            {
                drawBackground(graphics);
                if (GameCanvas.lastKey != 0xfffffff) {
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
                animFrame2++;
                // Six-frame cycle: in frames 3 and 4 the left copy is drawn before the stack so it
                // sits beneath, and in frame 5 both copies are beneath.
                switch (animFrame2 % 6) {
                    default:
                        break;

                    case 0: // '\0'
                        drawStackedImage(graphics, x, y);
                        break;

                    case 1: // '\001'
                        drawStackedImage(graphics, x, y);
                        drawFlippableImage(graphics, x + 10, y - 6, true);
                        drawFlippableImage(graphics, x - 10, y - 8, false);
                        break;

                    case 2: // '\002'
                        drawStackedImage(graphics, x, y);
                        drawFlippableImage(graphics, x + 15, y - 8, true);
                        drawFlippableImage(graphics, x - 15, y - 5, false);
                        break;

                    case 3: // '\003'
                        drawFlippableImage(graphics, x - 12, y + 1, false);
                        drawStackedImage(graphics, x, y - 1);
                        drawFlippableImage(graphics, x + 15, y - 8, true);
                        break;

                    case 4: // '\004'
                        drawFlippableImage(graphics, x - 15, y + 1, false);
                        drawStackedImage(graphics, x, y - 1);
                        drawFlippableImage(graphics, x + 18, y - 8, true);
                        break;

                    case 5: // '\005'
                        drawFlippableImage(graphics, x + 10, y, true);
                        drawFlippableImage(graphics, x - 10, y - 3, false);
                        drawStackedImage(graphics, x, y - 5);
                        break;
                }
                if (animFrame2 > 25) {
                    setState(2, true, false);
                }
                game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                game.drawHomeIcon(GameCanvas.graphics, getScreenWidth() - 8 - 32, getScreenHeight() - 16, 20);
                return;
            }

            case 18: // '\022'
                // Compares the raw lastKey, not the mapped one, against -7 to return to prevState.
                switch (GameCanvas.lastKey) {
                    case -7:
                        setState(prevState, true, false);
                        break;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                return;

            // handleFlipKey runs before drawFlipAll, so a key press shows in the same frame.
            case 19: // '\023'
                drawBackground(graphics);
                handleFlipKey(GameMenu.mapKey(GameCanvas.lastKey));
                drawFlipAll(graphics);
                return;

            // drawRanking takes no Graphics argument.
            case 21: // '\025'
                drawRanking();
                return;

            // Name entry for a new ranking score: left and right move the cursor, up and down
            // cycle the letter, and select saves and shows the ranking.
            case 22: // '\026'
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
                game.drawPanel(graphics, left, top, boxWidth, 80, false, false);
                game.smallBank.selectImage(110);
                graphics.drawImage(game.smallBank.image, getScreenWidth() >> 1, top + 3, 17);
                game.smallBank.selectImage(104);
                graphics.drawImage(game.smallBank.image, getScreenWidth() >> 1, top + 23, 17);
                game.smallBank.selectImage(4);
                graphics.drawImage(game.smallBank.image, getScreenWidth() >> 1, top + 45, 17);
                graphics.setColor(0);
                // Letters sit 13 pixels apart around the centre, at x 107, 120 and 133 on a
                // 240-wide screen.
                for (int i = 0; i < keyBuffer.length; i++) {
                    // The letter under the cursor blinks
                    if (selectedIndex == i) {
                        // animFrame2 changes only while the selected letter is drawn, so it
                        // toggles once per frame and skips that letter every other frame.
                        animFrame2++;
                        animFrame2 %= 2;
                        if (animFrame2 == 1) {
                            continue;
                        }
                    }
                    GameMenu.drawOutlinedText(graphics, "" + keyBuffer[i], getScreenWidth() / 2 - 13 + i * 13, top + 45 + 2, 17, 0xffffff, 0x27486c);
                }

                if (GameMenu.isLandscape()) {
                    game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                } else {
                    game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                }
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                switch (key) {
                    default:
                        break;

                    case -6:
                    case -5:
                    case 53: // '5'
                        // The new score and name always go into the last slot, 6, before
                        // GameMenu.saveScores is called and state 21 shows the ranking.
                        highScores[6] = scores[0];
                        footerLabels[6] = "" + keyBuffer[0] + keyBuffer[1] + keyBuffer[2];
                        GameMenu.saveScores();
                        setState(21, true, false);
                        break;

                    case -4:
                    case 54: // '6'
                        // The cursor stops at the ends (0 and 2) instead of wrapping.
                        if (selectedIndex < 2) {
                            selectedIndex++;
                        }
                        break;

                    case -3:
                    case 52: // '4'
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        break;

                    case -2:
                    case 56: // '8'
                        // Steps forward and wraps past 'Z' back to 65, 'A'.
                        keyBuffer[selectedIndex]++;
                        if (keyBuffer[selectedIndex] > 'Z') {
                            keyBuffer[selectedIndex] = 65;
                        }
                        break;

                    case -1:
                    case 50: // '2'
                        // Steps back and wraps below 'A' to 90, 'Z'.
                        keyBuffer[selectedIndex]--;
                        if (keyBuffer[selectedIndex] < 'A') {
                            keyBuffer[selectedIndex] = 90;
                        }
                        break;
                }
                return;
            }

            // Deck choice: left and right flip deckCount between 1 and 2, select calls reset and
            // goes to state 35, and -7 leaves through GameMenu.setNextScreen(8).
            case 24: // '\030'
            {
                drawBackground(graphics);
                // The bar is placed from the bottom: with height 320, barY = 320 - 44 = 276, the
                // button bar at 283 and the label at 279.
                int barY = getScreenHeight() - 16 - 18 - 10;
                drawButtonBar(graphics, getScreenWidth() >> 1, barY + 2 + 2 + 3, 100);
                drawPanelLabel(graphics, 0x35ba, 0xa3d9ff, getScreenWidth() >> 1, barY + 3, 90, 20);
                GameMenu.drawOutlinedText(graphics, deckNames[GameMenu.deckCount - 1], getScreenWidth() >> 1, barY + 3 + 1, 17, 0xffffff, 0x2c87);
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case -7:
                        game.hideMessage();
                        GameMenu.setNextScreen(8);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;

                    case -6:
                    case -5:
                    case 53: // '5'
                        game.hideMessage();
                        setState(35, true, false);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        reset();
                        break;

                    case -4:
                    case 54: // '6'
                        // Both directions do the same flip, since only two values exist.
                        GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                        break;

                    case -3:
                    case 52: // '4'
                        GameMenu.deckCount = GameMenu.deckCount == 1 ? 2 : 1;
                        break;
                }
                if (GameMenu.isLandscape()) {
                    game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    game.drawBlinkBottom(getScreenWidth() - 8, 5);
                    game.drawBackIcon(graphics, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    game.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                return;
            }

            // Confirmation dialog: choice 0 releases the banks and calls
            // GameMenu.setNextScreen(4); any other choice resumes prevState, mapping 8 to state 7.
            case 25: // '\031'
                // With no dialog shown the branch breaks out without drawing anything.
                if (game.dialogVisible) {
                    switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                        case -6:
                        case -5:
                        case 53: // '5'
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            if (game.dialogChoice == 0) {
                                game.releaseBanks();
                                GameMenu.setNextScreen(4);
                            } else if (prevState == 8) {
                                setState(7, true, false);
                            } else if (prevState == 9) {
                                setState(9, true, false);
                            } else if (prevState == 16) {
                                setState(16, true, false);
                            }
                            game.hideDialog();
                            break;
                    }
                    return;
                }
                break;

            case 32: // ' '
                // Same dialog pattern, but choice 0 releases the banks and calls
                // GameCanvas.requestStop, and only prevState 8 is resumed.
                if (game.dialogVisible) {
                    switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                        case -6:
                        case -5:
                        case 53: // '5'
                            GameCanvas.playOnce(GameMenu.soundSelect);
                            if (game.dialogChoice == 0) {
                                game.releaseBanks();
                                GameCanvas.requestStop();
                            } else if (prevState == 8) {
                                setState(7, true, false);
                            }
                            game.hideDialog();
                            break;
                    }
                    return;
                }
                break;

            // Text pager: shows line menuIndex of game.textList, up and down change the line,
            // select goes to state 24, and -7 leaves through GameMenu.setNextScreen(8).
            case 34: // '"'
            {
                drawBackground(graphics);
                game.showMessage(game.textList.getLine(menuIndex), -1);
                int key = GameMenu.mapKey(GameCanvas.lastKey);
                // Toggles 0 and 1 each frame so both arrows move by one pixel.
                animFrame2++;
                animFrame2 %= 2;
                if (menuIndex < game.textList.lineCount - 1) {
                    // The down arrow is shown only when a later line exists; in portrait its y is
                    // 104 + 52 plus 0 or 1, giving 156 or 157.
                    drawToggle(graphics, getScreenWidth() >> 1, (GameMenu.isLandscape() ? 102 : 104) + 47 + 10 - 5 + animFrame2, false);
                }
                if (menuIndex > 0) {
                    // The up arrow is shown only after the first line; in portrait it sits at 97
                    // or 96.
                    drawToggle(graphics, getScreenWidth() >> 1, (GameMenu.isLandscape() ? 102 : 104) - 7 - animFrame2, true);
                }
                switch (key) {
                    default:
                        break;

                    case -7:
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        GameMenu.setNextScreen(8);
                        break;

                    case -6:
                    case -5:
                    case 53: // '5'
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        setState(24, true, false);
                        break;

                    case -2:
                    case 56: // '8'
                        GameCanvas.playOnce(GameMenu.soundMove);
                        if (menuIndex < game.textList.lineCount - 1) {
                            menuIndex++;
                        }
                        break;

                    case -1:
                    case 50: // '2'
                        GameCanvas.playOnce(GameMenu.soundMove);
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                        break;
                }
                if (GameMenu.isLandscape()) {
                    game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    game.drawBlinkBottom(getScreenWidth() - 8, 5);
                    game.drawBackIcon(graphics, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    game.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                return;
            }

            // Prompt after deck choice: select hides the message and starts the state 17
            // animation; -7 leaves through GameMenu.setNextScreen(8).
            case 35: // '#'
                drawBackground(graphics);
                if (GameMenu.isLandscape()) {
                    game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    game.drawBlinkBottom(getScreenWidth() - 8, 5);
                    game.drawBackIcon(graphics, getScreenWidth() - 8 - 16, 0, 20);
                } else {
                    game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    game.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case -7:
                        game.hideMessage();
                        GameMenu.setNextScreen(8);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;

                    case -6:
                    case -5:
                    case 53: // '5'
                        game.hideMessage();
                        setState(17, true, false);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;
                }
                return;

            // Select hides the message, releases the banks and calls GameMenu.setNextScreen(4).
            case 36: // '$'
                drawBackground(graphics);
                if (GameMenu.isLandscape()) {
                    game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                } else {
                    game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case -6:
                    case -5:
                    case 53: // '5'
                        game.hideMessage();
                        game.releaseBanks();
                        GameMenu.setNextScreen(4);
                        GameCanvas.playOnce(GameMenu.soundSelect);
                        break;
                }
                return;

            // Horizontal bands every 20 pixels each grow by one pixel per frame, so after about 20
            // frames they cover the background.
            case 37: // '%'
                drawBackground(graphics);
                graphics.setColor(0x71766);
                for (int i = 0; i < getScreenHeight() / 20 + 1; i++) {
                    graphics.fillRect(0, i * 20, getScreenWidth(), animFrame2);
                }

                animFrame2++;
                // Figures and message appear only from frame 24, but keys are read from the first
                // frame, so the screen can be left before they show.
                if (animFrame2 > 23) {
                    drawBouncingFigure(graphics, 0);
                    drawBouncingFigure(graphics, 1);
                    drawBouncingFigure(graphics, 2);
                    game.showMessage("\u606d\u559c\u6210\u4e3a\u8d4c\u795e\uff01", -1);
                    if (GameMenu.isLandscape()) {
                        game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                        game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                    } else {
                        game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    }
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case -7:
                    case -6:
                    case -5:
                    case 53: // '5'
                        game.hideMessage();
                        // Name entry only when the score beats one of the ranking entries
                        boolean flag = false;
                        // Any single ranking score strictly below scores[0] is enough; ties do not
                        // count.
                        for (int i = 0; i < 7; i++) {
                            if (scores[0] <= highScores[i]) {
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
            case 38: // '&'
            {
                drawBackground(graphics);
                drawPlayers(graphics);
                // The dealer is hidden only when the menu was opened from state 5 with two decks.
                if (prevState != 5 || GameMenu.deckCount != 2) {
                    drawDealer(graphics);
                }
                for (int i = 0; i < playerCount(); i++) {
                    drawHand(graphics);
                }

                drawChips(graphics);
                drawScores(graphics);
                paintHands(graphics);
                game.smallBank.selectImage(3);
                graphics.drawImage(game.smallBank.image, getScreenWidth(), 0, 24);
                // The carousel shows the previous item, the current one and the next, wrapping
                // over 0..3: with selectedIndex 0 it shows 3, 0 and 1, each with its count from
                // deckProgress.
                game.smallBank.selectImage(21 + (selectedIndex - 1 >= 0 ? selectedIndex - 1 : 3));
                graphics.drawImage(game.smallBank.image, getScreenWidth() - 26, 3, 24);
                drawRankIcon(deckProgress[selectedIndex - 1 >= 0 ? selectedIndex - 1 : 3], getScreenWidth() - 30, 13);
                game.smallBank.selectImage(21 + selectedIndex);
                graphics.drawImage(game.smallBank.image, getScreenWidth() - 20, 21, 24);
                drawRankIcon(deckProgress[selectedIndex], getScreenWidth() - 24, 31);
                game.smallBank.selectImage(21 + (selectedIndex + 1 <= 3 ? selectedIndex + 1 : 0));
                graphics.drawImage(game.smallBank.image, getScreenWidth() - 2, 27, 24);
                drawRankIcon(deckProgress[selectedIndex + 1 <= 3 ? selectedIndex + 1 : 0], getScreenWidth() - 6, 37);
                int spinX = getScreenWidth() - 55;
                spinFrame++;
                spinFrame %= 5;
                game.smallBank.selectImage(0);
                // Copies an 11 by 37 pixel column of image 0 at x = width - 55, using the column
                // chosen by spinFrame.
                GameMenu.drawClippedImage(graphics, game.smallBank.image, spinX, 5, spinFrame / 3 * 11, 0, 11, 37);
                // Footers 2 to 5 belong to the four items.
                drawFooter(graphics, 2 + selectedIndex);
                // From state 5, flagB only counts after item 1 is used, so the tiles switch to
                // variant 1 three frames later and get true two frames after that.
                if (prevState == 5) {
                    boolean flag1 = false;
                    if (doubleUsed) {
                        flagB++;
                        if (flagB >= 5) {
                            flag1 = true;
                        }
                    }
                    drawSideTiles(graphics, 2, 15, flag1, flagB <= 2 ? 0 : 1);
                } else if (prevState == 7) {
                    if (GameMenu.deckCount != 2) {
                        drawSideTiles(graphics, 2, 15, true, 0);
                    }
                    // The side picker appears only for item 3 opened from state 7; the label for
                    // side 2 depends on deckCount.
                    if (selectedIndex == 3) {
                        String sideLabel = "";
                        switch (betSide) {
                            case 1: // '\001'
                                sideLabel = "\u5de6";
                                break;

                            case 2: // '\002'
                                sideLabel = GameMenu.deckCount != 2 ? "\u53f3" : "\u4e2d";
                                break;

                            case 3: // '\003'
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
                        drawSwitch(graphics, (getScreenWidth() >> 1) - 20, labelY + 3, false);
                        drawSwitch(graphics, (getScreenWidth() >> 1) + 20, labelY + 3, true);
                    }
                }
                switch (GameMenu.mapKey(GameCanvas.lastKey)) {
                    default:
                        break;

                    case -7:
                    case 42: // '*'
                        // Either key returns to the state the menu was opened from.
                        setState(prevState, true, false);
                        break;

                    case -6:
                    case -5:
                    case 53: // '5'
                        int item = selectedIndex;
                        // An item with no stock shows a message and nothing else, skipping
                        // saveRecords.
                        if (deckProgress[item] <= 0) {
                            game.showMessage("\u6570\u91cf\u4e0d\u8db3\uff01", 20);
                            break;
                        }
                        switch (item) {
                            case 0: // '\0'
                                if (prevState == 7) {
                                    // Item 0 works only from state 7 and only when the entry at
                                    // gameData.direction is positive, doubling it by a left shift:
                                    // 3 becomes 6. Otherwise nothing changes and no message is
                                    // shown.
                                    if (gameData.animSeq[gameData.direction] > 0) {
                                        gameData.animSeq[gameData.direction] <<= 1;
                                        deckProgress[0]--;
                                        game.showMessage("\u9053\u5177\u5df2\u4f7f\u7528", 20);
                                    }
                                } else {
                                    game.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;

                            case 1: // '\001'
                                if (prevState == 5) {
                                    if (!doubleUsed) {
                                        doubleUsed = true;
                                        deckProgress[1]--;
                                        game.showMessage("\u9053\u5177\u5df2\u4f7f\u7528", 20);
                                    } else {
                                        game.showMessage("\u4e0d\u80fd\u91cd\u590d\u4f7f\u7528", 20);
                                    }
                                } else {
                                    game.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;

                            case 2: // '\002'
                                if (prevState == 7) {
                                    // Item 2 swaps the entry at the current direction with entry 0
                                    // and moves direction to 0; when direction is already 0 it
                                    // swaps entries 0 and 2 and moves to 2.
                                    if (gameData.direction != 0) {
                                        blinkValue = 0;
                                        int swap = gameData.animSeq[gameData.direction];
                                        gameData.animSeq[gameData.direction] = gameData.animSeq[0];
                                        gameData.animSeq[0] = swap;
                                        gameData.direction = 0;
                                    } else {
                                        int swap = gameData.animSeq[0];
                                        gameData.animSeq[0] = gameData.animSeq[2];
                                        gameData.animSeq[2] = swap;
                                        blinkValue = 2;
                                        gameData.direction = 2;
                                    }
                                    deckProgress[2]--;
                                    game.showMessage("\u9053\u5177\u5df2\u4f7f\u7528", 20);
                                } else {
                                    game.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;

                            case 3: // '\003'
                                if (prevState == 7) {
                                    // Item 3 can be used once; it saves the current betSide in
                                    // multiplierB for the '#' preview in state 7.
                                    if (!hintUsed) {
                                        hintUsed = true;
                                        multiplierB = betSide;
                                        deckProgress[3]--;
                                        game.showMessage("\u9053\u5177\u5df2\u4f7f\u7528\uff0c\u8fd4\u56de\u6309#\u952e\u67e5\u770b", 20);
                                    } else {
                                        game.showMessage("\u4e0d\u80fd\u91cd\u590d\u4f7f\u7528", 20);
                                    }
                                } else {
                                    game.showMessage("\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528", 20);
                                }
                                break;
                        }
                        // Runs after every attempt on an item with stock, including rejected ones,
                        // so the counts are saved whether or not one changed.
                        GameMenu.saveRecords();
                        break;

                    case -4:
                    case 54: // '6'
                        // Wraps over 1..playerCount()-1: with playerCount() 3 the side cycles 1,
                        // 2, 1; side 0 is never offered.
                        betSide++;
                        if (betSide > playerCount() - 1) {
                            betSide = 1;
                        }
                        break;

                    case -3:
                    case 52: // '4'
                        betSide--;
                        if (betSide < 1) {
                            betSide = playerCount() - 1;
                        }
                        break;

                    case -2:
                    case 56: // '8'
                        // Wraps the carousel over the four items 0..3.
                        selectedIndex++;
                        if (selectedIndex > 3) {
                            selectedIndex = 0;
                        }
                        break;

                    case -1:
                    case 50: // '2'
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 3;
                        }
                        break;
                }
                if (GameMenu.isLandscape()) {
                    game.drawBlinkTop(getScreenWidth() - 8, getScreenHeight() - 11);
                    game.drawTitleIcon(graphics, getScreenWidth() - 8 - 16, getScreenHeight() - 16, 20);
                } else {
                    game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight() - 16, 20);
                    game.drawBackIcon(GameCanvas.graphics, getScreenWidth() - 16, getScreenHeight() - 16, 20);
                }
                return;
            }

            default:
                break;
        }
    }
}
