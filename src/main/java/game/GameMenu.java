/*
 * Runs the menu side of a card game on a J2ME canvas as a state machine over numbered screens.
 * Each frame, paintScreen draws currentScreen and reads GameCanvas.lastKey, and a key press only
 * records a target in nextScreen. The switch happens when changeScreen next runs, which also frees
 * or loads that screen's resources. Screen 0 builds the resource banks, sound clips and
 * GameScreen2 over several frames and restores settings from the record store, which the save
 * methods and the settings and reset screens write at fixed byte offsets. Screen 7 hands each
 * frame to GameScreen2. While GameFlags.enabled is set, landscape screens draw into a 320x240 back
 * buffer that is rotated onto the portrait canvas, and a yes/no dialog and a timed message can be
 * drawn over any screen.
 */
package game;

import com.dralatec.pub.ActivationTask;
import com.dralatec.pub.GameCanvas;
import com.dralatec.pub.Gamelet;
import com.dralatec.pub.SoundClip;
import com.dralatec.pub.TextTable;
import com.dralatec.resource.BinReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All menu state lives here, much of it static, so values such as the screen ids, layout and save
 * flags are shared with GameScreen2 and anything else that reads them directly.
 */
public final class GameMenu {

    /**
     * Built once per instance. Screen 122 wraps it into wrappedLines when entered and then scrolls
     * or centres it.
     */
    private String activationPrompt = new StringBuffer().append("哆啦A梦2009年度电影同名手游火热上市，获得游戏完整版，只须激活费用").append(12).append("元，一次激活终身使用（需要使用CMWAP联网，如果您以前成功激活了本游戏，则本次激活不会收费）！").toString();
    /**
     * Screen 121 loads this task with its parameters and starts it. Screen 120 shows its response
     * text and reads ActivationTask.activated to decide where a confirm key goes.
     */
    private ActivationTask activation = new ActivationTask(this);
    private Image hotLogo;
    private Image moreLogo;
    /**
     * Only read on screen 120. A value of 2 sends a confirmed activation back to the main menu
     * (4), and any other value opens the game screen at state 7.
     */
    private static byte menuChoice = -1;
    /**
     * Line table from TextTable.wrapText, as read by drawWrappedText. Element 0 is the line count
     * and element k (k at least 1) is the length in characters of line k-1.
     */
    private byte[] wrappedLines;
    /**
     * Drives the dots on screen 121. It is reset on entry and then cycles 0..29, giving 0 to 5
     * dots.
     */
    private int activateTicks = 0;
    /**
     * Vertical offset of the overflowing prompt on screen 122, kept between 270 - lineCount * 18
     * and 0 in 18-px steps. It is not reset when the screen is entered.
     */
    private int textScroll = 0;
    private boolean exitPending;
    private boolean exitFlag;
    /**
     * Defaults to landscape until loading reads the settings record. isLandscape adds the screen
     * 13 override on top of it.
     */
    public static boolean landscapeLayout = true;
    public static boolean showClock = true;
    /**
     * Written to and read from record offset 129 together with the saved match. It is separate
     * from deckSetting, which the settings screen edits.
     */
    public static int deckCount = 1;
    /**
     * The settings screen value. It is only ever 1 or 2 and is persisted at offset 113.
     */
    public static int deckSetting = 1;
    /**
     * Set by the main menu: 0 for entry 0, 1 for entry 1 (through the match menu), 2 for entry 2
     * when unlocked.
     */
    public static int gameMode = 0;
    /**
     * 1 when a saved match exists at record offset 1. Screen 8 uses it to pick its labels and to
     * enable the continue entry.
     */
    public static byte matchSaved = 0;
    /**
     * 1 unlocks main-menu entry 2. Otherwise that entry plays the cancel sound and leads to the
     * locked notice on screen 80.
     */
    public static byte itemsUnlocked = 0;
    /**
     * Ranges 0..3. Every change sets GameCanvas.volume to 26 per step, so 0, 26, 52 or 78.
     */
    public static int volumeStep = 0;
    /**
     * Marker at record offset 17. Loading reads the layout, clock and deck bytes only when it is
     * 1, and the settings screen's save row sets it to 1.
     */
    private static byte settingsSaved = 0;
    /**
     * Zeroed and written at offset 33 by the reset dialog. saveScores writes 1 at that same
     * offset.
     */
    public static byte rankingSaved = 0;
    /**
     * Where menus return to. Entering the main menu sets 1. A value of 2 makes the settings save
     * row go back to the game screen, and 3 keeps mainCursor when screen 8 is entered from screen
     * 7.
     */
    public static byte returnMode = -1;
    /**
     * Starts at -1 from the constructor. Only changeScreen moves it, copying the old value to
     * prevScreen.
     */
    public static int currentScreen;
    /**
     * -1 means no change is pending. A key handler or setNextScreen stores a screen id here and
     * changeScreen consumes it.
     */
    private static int nextScreen = -1;
    private static int prevScreen = -1;
    /**
     * Shared animation counter, zeroed by every screen change. Screens use it differently: loading
     * counts modulo 8, the title modulo 8 by mask, screen 9 counts up to 20, and drawSelectBar
     * flips it between 0 and 1.
     */
    private static int frameTick;
    /**
     * Highlighted row of the reset dialog on screen 11: 0 confirms the reset and 1 leaves settings
     * alone.
     */
    private int resetCursor;
    private GameCanvas host;
    private GameScreen2 gameScreen;
    /**
     * Created during loading only when GameFlags.enabled is set. beginBufferDraw and endBufferDraw
     * redirect drawing into it.
     */
    private static Image backBuffer;
    /**
     * Graphics of backBuffer. Its font is set to the small font once when it is created.
     */
    private static Graphics backGraphics;
    /**
     * Holds the canvas Graphics while GameCanvas.graphics points at the back buffer, and is
     * restored by endBufferDraw.
     */
    private Graphics savedGraphics;
    /**
     * Cover and title art. It is created at loading step 1 and its cache is cleared whenever the
     * game screen is entered.
     */
    private BinReader coverBank;
    public BinReader rawBank;
    public BinReader smallBank;
    public BinReader backBank;
    public BinReader actBank;
    public BinReader parts3Bank;
    public BinReader parts4Bank;
    public BinReader parts5Bank;
    public BinReader parts6Bank;
    public BinReader parts7Bank;
    public BinReader parts8Bank;
    public BinReader parts0Bank;
    public BinReader parts1Bank;
    public BinReader parts2Bank;
    /**
     * Loading progress in units of loadStep. It runs past 100 so the full bar stays shown for a
     * few steps.
     */
    private int loadProgress = 0;
    private int loadStep = 10;
    /**
     * Stage 0..3 of the title animation in drawIntro. Stage 3 is the final pose that waits for a
     * key.
     */
    private int introStage = 0;
    private int animTick = 0;
    private int spriteFrame = 0;
    /**
     * Reused by drawIntro: a horizontal jitter of 0 or 1 in stage 0 and a vertical bounce in stage
     * 1.
     */
    private int offsetX = 0;
    private int phase = 0;
    private int offsetY = 0;
    private int counter = 0;
    private int swing = 0;
    private Image loadingImage;
    private Image soundImage;
    /**
     * Help text for screen 5, read from the raw bank by loadListData. The stream index depends on
     * the layout.
     */
    private TextTable helpList;
    private TextTable creditList;
    public TextTable textList;
    /**
     * Page count computed by loadListData, using 7 lines per page for help and 2 for credits.
     */
    private int totalPages;
    private int entryCount;
    /**
     * Pixel offset of the scroll thumb on screens 5, 10 and 12. It is zeroed when those screens
     * are entered.
     */
    private int thumbOffset = 0;
    /**
     * First visible line on the list screens. It is clamped so that the last page still fills the
     * view.
     */
    private int listCursor = 0;
    /**
     * Vertical offset of the chart image on screen 10. It is 0 or negative, down to -scrollMax.
     */
    private int scrollOffset = 0;
    /**
     * Nine entries. The index selects the action in the screen 4 switch: 0 quick start, 1 match
     * menu, 2 item battle, 3 the external page, 4 chart, 5 settings, 6 help, 7 credits, 8 exit
     * confirmation.
     */
    private final String[] menuItems = {"快速开始", "赌神争霸赛", "秘密道具战", "更多游戏", "牌型图解", "游戏设置", "游戏帮助", "关于", "退出游戏"};
    /**
     * Shared by the main menu and the match menu. changeScreen resets or sets it when moving
     * between screens 4 and 8, so each menu starts on a suitable entry.
     */
    private int mainCursor = 0;
    /**
     * Labels used when there is no saved match. Entry 1 is drawn greyed in that case.
     */
    private String[] matchItems = {"新比赛", "继续游戏", "赌神榜", "返回主菜单"};
    private String[] altMatchItems = {"继续游戏", "新比赛", "赌神榜", "返回主菜单"};
    /**
     * Cycles 0..5 in drawSpinner, two calls per strip frame.
     */
    private int spinnerFrame = 0;
    /**
     * While true, paintScreen draws the dialog over the current screen and lets left and right
     * toggle dialogChoice.
     */
    public boolean dialogVisible = false;
    private int dialogTick = 0;
    /**
     * 0 is the left "yes" box and 1 the right "no" box. showDialog sets the starting value.
     */
    public int dialogChoice = 0;
    private String dialogText = "";
    private String hintText = "";
    /**
     * 0 hides the message. showMessage sets it to 1, and drawMessage advances it until it reaches
     * messageDuration.
     */
    private int messageTimer = 0;
    private String messageText = "";
    /**
     * Line table for messageText, in the same format as wrappedLines. It is null after
     * hideMessage, and drawMessage reads it only while messageTimer is positive.
     */
    private byte[] messageLines;
    /**
     * Frame count for a message. -1 keeps the message until hideMessage, and hideMessage restores
     * 10.
     */
    private int messageDuration = 10;
    /**
     * Set by showMessage when the time is -1. Cleared by hideMessage or when a timed message runs
     * out.
     */
    public boolean messageSticky = false;
    private boolean messageActive = false;
    private int settingsCursor = 0;
    public static boolean hintsEnabled = true;
    public static boolean rowHintPending = true;
    public static boolean softKeyHintPending = true;
    /**
     * All of these are created at loading step 4. The title screen loops soundIntro, and menus
     * play soundMove, soundSelect and soundCancel.
     */
    public static SoundClip soundIntro;
    public static SoundClip soundMove;
    public static SoundClip soundSelect;
    public static SoundClip soundAlert;
    public static SoundClip soundNotice;
    public static SoundClip soundCancel;
    public static SoundClip soundError;
    public static SoundClip soundTick;
    public static SoundClip soundPrompt;
    public static SoundClip soundEnd;
    /**
     * Separate toggles for drawBlinkTop and drawBlinkBottom, so each flips once per call to its
     * own method.
     */
    private static int blinkPhaseA = 0;
    private static int blinkPhaseB = 0;

    static {
        // Runs once when the class initialises. The width it returns is discarded.
        GameCanvas.smallFont.stringWidth("正");
    }

    /**
     * Draws wrapped text one 18-px line at a time, centred at x 120. The x and anchor parameters
     * are not read. Example: lines {3, 5, 4, 2} on an 11-character text draws characters 0..5,
     * then 5..9, then 9..11.
     */
    private static void drawWrappedText(Graphics g, String text, int x, int y, int anchor, int color, byte[] lines) {
        g.setFont(GameCanvas.smallFont);
        g.setColor(color);
        int start = 0;
        // lines[0] is the number of lines. Each pass adds the previous line's length to start.
        for (int i = 0; i < lines[0]; i++) {
            if (i == 0) {
                start = 0;
            } else {
                start += lines[i];
            }
            int end;
            // The last line always runs to the end of the text, whatever length the table gives
            // it.
            if (i + 1 >= lines[0]) {
                end = text.length();
            } else {
                end = start + lines[i + 1];
            }
            // Clamps a slice that would run past the text, so substring cannot go out of range.
            if (end >= text.length()) {
                end = text.length();
            }
            // Empty slices are skipped, which also covers a start beyond the text end.
            if (start < end) {
                g.drawString(text.substring(start, end), 120, y + i * 18, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Only records the target. The activation result screen appears once changeScreen runs.
     */
    public final void goToActivation() {
        nextScreen = 120;
    }


    /**
     * Banks, images and gameScreen stay null until screen 0 runs. With currentScreen at -1,
     * paintScreen draws nothing until a first screen is requested through setNextScreen.
     */
    public GameMenu(GameCanvas host) {
        this.host = host;
        currentScreen = -1;
    }

    /**
     * Screen 13 is always landscape. Everywhere else the layout follows landscapeLayout, so toggling that
     * setting on screen 6 switches between the 240x320 and 320x240 layouts. screenWidth,
     * screenHeight, mapKey and the buffered drawing all follow it.
     */
    public static boolean isLandscape() {
        if (currentScreen == 13) {
            return true;
        }
        return landscapeLayout;
    }

    /**
     * Values are narrowed to bytes, so these counters must stay within -128..127; 200 would read
     * back as -56. The offsets must match loadSavedMatch. At most four scores are written, as ints
     * at 226.
     */
    public final void saveProgress() {
        // Each field takes one byte at a 16-byte stride from offset 129 to 209. The offsets and
        // narrowing follow the doc comment above.
        GameCanvas.writeByte(matchSaved, 1);
        GameCanvas.writeByte((byte) deckCount, 129);
        GameCanvas.writeByte((byte) GameScreen2.roundCount, 145);
        GameCanvas.writeByte((byte) GameScreen2.gameCount, 161);
        GameCanvas.writeByte((byte) GameScreen2.slot0Character, 177);
        GameCanvas.writeByte((byte) GameScreen2.slot1Character, 193);
        GameCanvas.writeByte((byte) GameScreen2.slot2Character, 209);
        // Writes at most four scores, fewer if the scores array is shorter. Each goes to slot i of
        // the int area at 226.
        for (int i = 0; i < Math.min(4, GameScreen2.scores.length); i++) {
            GameCanvas.writeInt(GameScreen2.scores[i], 226, i);
        }
        // Nothing is persisted until saveRecord. The writeByte and writeInt calls before it only
        // stage values.
        GameCanvas.saveRecord();
    }

    /**
     * Marks offset 33 with 1, then writes up to eight ranking scores as ints at 354 and up to 24
     * encoded name ints at 610, three per name, before one saveRecord.
     */
    public static void saveScores() {
        GameCanvas.writeByte((byte) 1, 33);

        // Capped at eight scores. loadScores reads back the same eight slots.
        for (int i = 0; i < Math.min(8, GameScreen2.rankingScores.length); i++) {
            GameCanvas.writeInt(GameScreen2.rankingScores[i], 354, i);
        }

        // The names are encoded again on every pass and only element i is written. That element
        // does not change between passes, so the bytes match a single encoding.
        for (int i = 0; i < Math.min(24, GameScreen2.rankingNames.length * 3); i++) {
            GameCanvas.writeInt(GameScreen2.encodeNames(GameScreen2.rankingNames)[i], 610, i);
        }

        GameCanvas.saveRecord();
        System.out.println("SAVE Scores !!!");
    }

    /**
     * Four item counts go to int slots 0..3 at offset 1377 and are committed with saveRecord.
     * loadItemStock reads the same slots.
     */
    public static void saveItemStock() {
        for (int i = 0; i < 4; i++) {
            GameCanvas.writeInt(GameScreen2.itemStock[i], 1377, i);
        }

        GameCanvas.saveRecord();
    }

    /**
     * Called only when item battle is chosen and unlocked, just before the game screen opens.
     */
    private static void loadItemStock() {
        for (int i = 0; i < 4; i++) {
            // Each stored int is narrowed to a byte, so a count of 300 would come back as 44.
            GameScreen2.itemStock[i] = (byte) GameCanvas.readInt(1377, i);
        }
    }

    /**
     * Restores what saveProgress wrote. It runs after gameScreen.loadImages on screen 8 and before
     * the game screen resumes at state 35.
     */
    private void loadSavedMatch() {
        matchSaved = GameCanvas.readByte(1);
        deckCount = GameCanvas.readByte(129);
        // reset runs after deckCount is read and before the counters, slot characters and scores
        // are assigned, so the values restored below are the ones it leaves in place.
        gameScreen.reset();
        GameScreen2.roundCount = GameCanvas.readByte(145);
        GameScreen2.gameCount = GameCanvas.readByte(161);
        GameScreen2.slot0Character = GameCanvas.readByte(177);
        GameScreen2.slot1Character = GameCanvas.readByte(193);
        GameScreen2.slot2Character = GameCanvas.readByte(209);
        for (int i = 0; i < Math.min(4, GameScreen2.scores.length); i++) {
            GameScreen2.scores[i] = GameCanvas.readInt(226, i);
        }
        // Animations are loaded for slots 0..2 after the slot characters have been restored.
        gameScreen.loadAnimation(0);
        gameScreen.loadAnimation(1);
        gameScreen.loadAnimation(2);
    }

    /**
     * Reads eight scores from 354 and always reads 24 ints from 610, whatever the names array
     * length. Each name is then taken from decodeNames.
     */
    public static void loadScores() {
        for (int i = 0; i < Math.min(8, GameScreen2.rankingScores.length); i++) {
            GameScreen2.rankingScores[i] = GameCanvas.readInt(354, i);
        }

        // 24 ints, matching the most saveScores writes: three ints for each of eight names.
        int[] encoded = new int[6 * 4];
        for (int i = 0; i < 4 * 6; i++) {
            encoded[i] = GameCanvas.readInt(610, i);
        }

        // decodeNames is called again on each pass and only element i is used.
        for (int i = 0; i < GameScreen2.rankingNames.length; i++) {
            GameScreen2.rankingNames[i] = GameScreen2.decodeNames(encoded)[i];
        }

        System.out.println("READ Scores !!!");
    }

    /**
     * Every draw of a landscape screen is wrapped in this pair. Without a matching endBufferDraw,
     * GameCanvas.graphics would keep pointing at the back buffer and nothing would reach the
     * canvas.
     */
    private void beginBufferDraw() {
        if (GameFlags.enabled && isLandscape()) {
            // The canvas Graphics is kept so endBufferDraw can restore it before copying the
            // buffer.
            savedGraphics = GameCanvas.graphics;
            GameCanvas.graphics = backGraphics;
        }
    }

    /**
     * Undoes beginBufferDraw. Nothing happens when GameFlags is off or the layout is portrait,
     * because drawing then went straight to the canvas.
     */
    private void endBufferDraw() {
        if (GameFlags.enabled && isLandscape()) {
            GameCanvas.graphics = savedGraphics;
            // The 320x240 buffer is turned by 90 degrees, which makes it 240x320 on the canvas.
            GameCanvas.drawSprite(backBuffer, 0, 0, Sprite.TRANS_ROT90);
        }
    }

    /**
     * Clears the canvas pause flag.
     */
    public static void clearPaused() {
        GameCanvas.paused = false;
    }

    /**
     * Applies a pending screen change. The order is fixed: record the previous screen, commit the
     * new one, clear the request, free images of the screen left, zero frameTick, stop sound, then
     * run per-screen setup in two switches.
     */
    public final void changeScreen() {
        if (nextScreen < 0) {
            return;
        }
        // prevScreen is kept so the list, chart and help screens can return to whichever screen
        // opened them.
        prevScreen = currentScreen;
        currentScreen = nextScreen;
        nextScreen = -1;
        // The loading and sound-prompt images are only needed on their own screens. paintScreen
        // reloads them lazily if those screens are shown again.
        switch (prevScreen) {
            case 0:
                loadingImage = null;
                break;
            case 1:
                soundImage = null;
                break;
            default:
                break;
        }
        // Every screen starts its animation from 0. Screen 0, for example, relies on this so its
        // work steps land on even ticks.
        frameTick = 0;
        // Sound stops on every change. The title screen's setup in the second switch starts the
        // intro loop afterwards, so that order keeps its music playing.
        GameCanvas.stopSound();
        switch (currentScreen) {
            case 4:
                exitPending = false;
                moreLogo = null;
                // The logo is loaded once and kept. A failed load is swallowed and leaves it null.
                if (hotLogo == null) {
                    try {
                        hotLogo = Image.createImage("/logo/hotG.png");
                    } catch (Exception e) {
                    }
                }
                break;
            case 7:
                hotLogo = null;
                break;
            case 120:
                // The response text is wrapped when the screen is entered, so screen 120 draws the
                // line table made at that moment.
                wrappedLines = TextTable.wrapText(activation.getResponseText(), 230, 6);
                break;
            case 121:
                // Parameters are cleared before the four fixed ones are added, so repeated
                // activation attempts do not stack parameters. activateTicks is zeroed for the
                // dots.
                activation.clearParams();
                activation.addParam("sender", "202");
                activation.addParam("cpId", "YOUR_CP_ID");
                activation.addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
                activation.addParam("channelId", "YOUR_CHANNEL_ID");
                activation.start2();
                activateTicks = 0;
                break;
            case 122:
                // The prompt is rewrapped each time screen 122 is entered.
                wrappedLines = TextTable.wrapText(activationPrompt, 230, 6);
                break;
            case 123:
                if (moreLogo == null) {
                    try {
                        moreLogo = Image.createImage("/logoGJ/last.png");
                    } catch (Exception e) {
                    }
                }
                break;
            case 125:
                // The game loop is stopped before the platform request and before the MIDlet is
                // destroyed.
                GameCanvas.setRunning(false);
                exitFlag = false;
                // Any exception from platformRequest is ignored, so the exit below still happens.
                try {
                    Gamelet.instance.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                } catch (Exception e) {
                }
                exitFlag = true;
                // Ends the MIDlet. Nothing after this screen is reached.
                Gamelet.instance.notifyDestroyed();
                break;
            default:
                break;
        }

        // The second switch resets per-screen cursors and loads what the entered screen needs.
        switch (currentScreen) {
            case 7:
                // Entering the game screen clears the cover bank's cache.
                coverBank.clearCache();
                break;
            case 5:
                // Help (5) and credits (12) share this setup: cursor at the top, caches of the
                // raw, small and back banks cleared, then the text reloaded from the raw bank.
                listCursor = 0;
                releaseBanks();
                loadListData();
                thumbOffset = 0;
                break;
            case 2:
                frameTick = 0;
                break;
            case 12:
                listCursor = 0;
                releaseBanks();
                loadListData();
                thumbOffset = 0;
                break;
            case 10:
                // The chart screen starts at its top each time it is entered.
                scrollOffset = 0;
                thumbOffset = 0;
                break;
            case 9:
                frameTick = 0;
                break;
            case 0:
                break;
            case 6:
                settingsCursor = 0;
                break;
            case 11:
                resetCursor = 0;
                break;
            case 1:
                break;
            // Title screen: all intro state goes back to stage 0, and the intro sound loops after
            // the stopSound call above.
            case 3:
                frameTick = 0;
                introStage = 0;
                offsetY = 0;
                phase = 0;
                counter = 0;
                swing = 0;
                GameCanvas.playLooped(soundIntro);
                break;
            // Entering the main menu clears any message and sets returnMode to 1. Returning from
            // the match menu puts the cursor on entry 1, the entry that leads there.
            case 4:
                hideMessage();
                returnMode = 1;
                // From other screens mainCursor keeps whatever value it had.
                if (prevScreen == 8) {
                    mainCursor = 1;
                }
                break;
            // The match menu has four entries. Coming from the main menu, or from the game screen
            // unless returnMode is 3, starts it at entry 0.
            case 8:
                hideMessage();
                if (prevScreen == 4) {
                    mainCursor = 0;
                } else if (prevScreen == 7 && returnMode != 3) {
                    mainCursor = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the text for the list screen now current. Help uses stream 6 in landscape and 7 in
     * portrait, and credits use stream 5. Each stream is closed after its TextTable is built.
     */
    private void loadListData() {
        frameTick = 0;
        try {
            if (currentScreen == 5) {
                // The help stream depends on the layout, so help text can differ between the two
                // orientations.
                rawBank.openStream(isLandscape() ? 6 : 7);
                helpList = new TextTable(rawBank.getStream());
                entryCount = helpList.lineCount;
                // Rounds up: 15 help lines give 15 / 7 = 2 plus one for the remainder, so 3 pages.
                totalPages = helpList.lineCount / 7;
                if (entryCount % 7 != 0) {
                    totalPages++;
                }
                rawBank.closeStream();
            } else {
                rawBank.openStream(5);
                creditList = new TextTable(rawBank.getStream());
                entryCount = creditList.lineCount;
                // Credits use two lines per page, so 5 lines give 3 pages.
                totalPages = creditList.lineCount / 2;
                if (entryCount % 2 != 0) {
                    totalPages++;
                }
                rawBank.closeStream();
            }
        } catch (Exception e) {
            // A failure is only logged. entryCount and the lists keep their previous values.
            System.out.println(new StringBuffer().append("error in change mode:Mode_Help").append(e).toString());
        }
    }

    /**
     * Drops cached images of the raw, small and back banks. Later getImage calls on them are what
     * refill them.
     */
    public final void releaseBanks() {
        rawBank.clearCache();
        smallBank.clearCache();
        backBank.clearCache();
    }

    /**
     * Lets other classes request a screen. The request takes effect at the next changeScreen.
     */
    public static void setNextScreen(int screen) {
        nextScreen = screen;
    }

    /**
     * Position 6,301 is fixed in portrait coordinates and draws on GameCanvas.graphics rather than
     * a passed Graphics. Only the portrait-only screens 120..124 and the sound prompt call it.
     */
    public static void drawLeftSoftkey(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 6, 301, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Shows an 11x37 window of img at clipX,clipY. posX, posY and anchor are not read.
     */
    public static void drawClippedImage(Graphics g, Image img, int clipX, int clipY, int offsetX, int posX, int posY, int anchor) {
        g.setClip(clipX, clipY, 11, 37);
        // Shifting the image left by offsetX puts columns offsetX..offsetX+10 inside the window.
        g.drawImage(img, clipX - offsetX, clipY, Graphics.LEFT | Graphics.TOP);
        // The clip is reset to the whole screen for the current orientation, which replaces any
        // clip the caller had set.
        g.setClip(0, 0, screenWidth(), screenHeight());
    }

    /**
     * Shows a clipW x clipH window of img at posX,posY, taken from the image at offsetX,offsetY.
     * For example, offset 27 with width 27 shows the second frame of a strip of 27-px frames.
     */
    public static void drawImageClipped(Image img, int posX, int posY, int offsetX, int offsetY, int clipW, int clipH) {
        GameCanvas.graphics.setClip(posX, posY, clipW, clipH);
        // The image is moved by minus the offset so that the chosen part lands inside the clip.
        GameCanvas.graphics.drawImage(img, posX - offsetX, posY - offsetY, Graphics.LEFT | Graphics.TOP);
        // Like drawClippedImage, this resets the clip to the full screen afterwards.
        GameCanvas.graphics.setClip(0, 0, screenWidth(), screenHeight());
    }

    /**
     * Logical width in the current orientation. Landscape drawing goes into the 320-wide back
     * buffer.
     */
    private static int screenWidth() {
        if (isLandscape()) {
            return 320;
        }
        return 240;
    }

    private static int screenHeight() {
        if (isLandscape()) {
            return 240;
        }
        return 320;
    }

    /**
     * Right-aligned at x 234, mirroring the left soft key, in portrait coordinates.
     */
    private static void drawRightSoftkey(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 234, 301, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Called once per frame. The first switch handles the portrait-only screens 120..124 on g. The
     * second handles the rest, most through the back buffer and mapKey. The dialog and message
     * overlays are drawn last. Input here only sets nextScreen or state. It never switches screens
     * itself.
     */
    public final void paintScreen(Graphics g) {
        // Screens 120..124 draw directly at fixed 240x320 coordinates and read raw key codes, not
        // mapKey.
        switch (currentScreen) {
            case 120:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                drawWrappedText(g, activation.getResponseText(), 120, 140, Graphics.HCENTER | Graphics.TOP, 0xffffff, wrappedLines);
                // ActivationTask.activated is static, so the result is visible here once the task
                // has set it.
                if (ActivationTask.activated) {
                    drawLeftSoftkey("继续", 0xffffff);
                } else {
                    drawLeftSoftkey("返回", 0xffffff);
                    drawRightSoftkey("退出", 0xffffff);
                }
                // The right soft key exits only while not activated. The other keys confirm.
                switch (GameCanvas.lastKey) {
                    case -7:
                        if (!ActivationTask.activated) {
                            GameCanvas.requestStop();
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if (ActivationTask.activated) {
                            boolean wasFree = activation.free;
                            // The record is saved and the game loop restarted before choosing
                            // where to go.
                            GameCanvas.saveRecord();
                            GameCanvas.setRunning(true);
                            // The break inside the if only leaves the key switch. The screen 7
                            // branch below is skipped because of it.
                            if (menuChoice == 2) {
                                nextScreen = 4;
                                break;
                            }
                            nextScreen = 7;
                            gameScreen.goToState(7);
                            break;
                        }
                        // Confirming without activation goes back to the prompt screen.
                        nextScreen = 122;
                        break;
                    default:
                        break;
                }
                break;
            case 121:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("激活中", 120, 142, Graphics.HCENTER | Graphics.TOP);
                // Increment, then wrap at 30. activateTicks / 5 gives 0..5 dots, 8 px apart from x
                // 103, so a full cycle is 30 frames.
                activateTicks++;
                activateTicks %= 30;
                for (int dot = 0; dot < activateTicks / 5; dot++) {
                    g.fillRect(103 + (dot << 3), 165, 2, 2);
                }
                break;
            case 122:
                // Line count from the wrapped prompt. It decides whether the text is centred or
                // scrolled.
                int lineCount = wrappedLines[0];
                // (n + 1) * 18 > 320 holds from 17 lines on: 16 lines need 306 px and fit, while
                // 17 need 324 and scroll.
                boolean overflow = (lineCount + 1) * 18 > 320;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                if (!overflow) {
                    // Centres by half the line count: 5 lines start at 160 - 2 * 18 = 124.
                    drawWrappedText(g, activationPrompt, 120, 160 - lineCount / 2 * 18, Graphics.HCENTER | Graphics.TOP, 0xffffff, wrappedLines);
                } else {
                    // Scrolling text is clipped to a 270-px band from y 18, which leaves room for
                    // the arrows and soft keys.
                    g.setClip(0, 18, 240, 270);
                    drawWrappedText(g, activationPrompt, 120, 18 + textScroll, Graphics.HCENTER | Graphics.TOP, 0xffffff, wrappedLines);
                    g.setClip(0, 0, 240, 320);
                    // The up arrow shows once the text has been scrolled down from its top.
                    if (textScroll < 0) {
                        g.fillTriangle(120, 2, 114, 6, 126, 6);
                    }
                    // The down arrow shows while text remains below. With 20 lines the lowest
                    // offset is 270 - 360 = -90, that is five steps of 18.
                    if (textScroll > (270 - (lineCount * 18))) {
                        g.fillTriangle(120, 318, 114, 314, 126, 314);
                    }
                }
                drawLeftSoftkey("激活", 0xffffff);
                drawRightSoftkey("退出", 0xffffff);
                switch (GameCanvas.lastKey) {
                    case -7:
                        GameCanvas.requestStop();
                        break;
                    case -6:
                        // The loop is stopped before the activation screen starts the request.
                        GameCanvas.setRunning(false);
                        nextScreen = 121;
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Down moves the text up by one line, stopping when the last line reaches
                        // the bottom of the band.
                        textScroll -= 18;
                        if (textScroll < (270 - (lineCount * 18))) {
                            textScroll = 270 - (lineCount * 18);
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Up moves the text down by one line, never past its top.
                        textScroll += 18;
                        if (textScroll > 0) {
                            textScroll = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 123:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                if (moreLogo != null) {
                    g.drawImage(moreLogo, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                }
                g.setColor(0xffffff);
                g.drawString("wap.portal.example", 120, 161, Graphics.HCENTER | Graphics.TOP);
                g.drawString("尽在游戏频道", 120, 133, Graphics.HCENTER | Graphics.TOP);
                g.drawString("更多精彩游戏", 120, 115, Graphics.HCENTER | Graphics.TOP);
                drawLeftSoftkey("确认", 0xffffff);
                drawRightSoftkey("退出", 0xffffff);
                switch (GameCanvas.lastKey) {
                    // Confirming asks the external page screen 125 to open. The soft key on the
                    // right stops the game.
                    case GameCanvas.KEY_SOFT2:
                        GameCanvas.requestStop();
                        break;
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        exitPending = true;
                        nextScreen = 125;
                        break;
                    default:
                        break;
                }
                break;
            case 124:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("确认退出？", 120, 151, Graphics.HCENTER | Graphics.TOP);
                drawLeftSoftkey("是", 0xffffff);
                drawRightSoftkey("否", 0xffffff);
                // The right soft key answers "no" and returns to the main menu. Any confirm key
                // stops the game.
                switch (GameCanvas.lastKey) {
                    case GameCanvas.KEY_SOFT2:
                        nextScreen = 4;
                        break;
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        GameCanvas.requestStop();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Screens other than 120..124. Landscape-capable screens wrap their drawing in
        // beginBufferDraw and endBufferDraw.
        switch (currentScreen) {
            case 7:
                // Game screen: GameScreen2 advances one step and draws each frame. Its drawing
                // goes into the back buffer in landscape.
                beginBufferDraw();
                gameScreen.update();
                gameScreen.drawScreen(GameCanvas.graphics);
                endBufferDraw();
                break;
            case 0:
                // The loading image is created on the first frame and again after the screen is
                // re-entered, since changeScreen drops it.
                if (loadingImage == null) {
                    try {
                        BinReader logoLoader = new BinReader("load", 5, 0);
                        loadingImage = logoLoader.getImage(0);
                        // Images 1 to 3 are fetched and not kept. The loader's cache is then
                        // cleared and its stream closed.
                        logoLoader.getImage(1);
                        logoLoader.getImage(2);
                        logoLoader.getImage(3);
                        logoLoader.clearCache();
                        logoLoader.closeStream();
                        System.gc();
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("err @ create loading pic : ").append(e.getMessage()).toString());
                    }
                }
                // The whole canvas is cleared and painted white before the bar is drawn.
                GameCanvas.fillScreen(0);
                GameCanvas.graphics.setColor(0xffffff);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                // Increments first, so after a screen change the ticks run 1..7 then 0. Work below
                // runs on even ticks only.
                frameTick = ++frameTick % 8;
                GameCanvas.graphics.setColor(11119275);
                GameCanvas.graphics.fillRect(60, 180, 120, 10);
                GameCanvas.graphics.setColor(15266553);
                GameCanvas.graphics.drawRect(59, 179, 122, 12);
                GameCanvas.graphics.setColor(29116);
                // The value used for the bar is clamped to 1..100, so the bar is never empty and
                // stops at full while loadProgress runs on to 150.
                int progress = loadProgress;
                if (progress <= 0) {
                    progress = 1;
                }
                if (progress > 100) {
                    progress = 100;
                }
                // Width is scaled to the 120-px bar: 50% gives 60 px.
                GameCanvas.graphics.fillRect(60, 180, (progress * 120) / 100, 10);
                // loadProgress also advances only on even ticks, so step k = loadProgress /
                // loadStep runs exactly once. Steps 0..4 do work, and 5..14 only hold the full
                // bar.
                if (frameTick % 2 == 0) {
                    try {
                        // With loadStep 10, progress 0 runs step 0 (record and settings), 10 runs
                        // the cover bank, 20 raw and small, 30 the rest of the banks, and 40 the
                        // sounds.
                        switch (loadProgress / loadStep) {
                            case 0:
                                // The record must be loaded before any readByte below.
                                GameCanvas.loadRecord();
                                // Record byte offsets used in this class: 1 matchSaved, 17 settings
                                // marker, 33 stats flag, 49 itemsUnlocked, 65 landscapeLayout, 81 showClock,
                                // 113 deckSetting, 129 deckCount. Settings are read only when the
                                // marker at 17 is 1. Screen 6, screen 11 and saveProgress write
                                // these same offsets.
                                if ((matchSaved = GameCanvas.readByte(1)) == 1) {
                                    deckCount = GameCanvas.readByte(129);
                                }
                                if ((settingsSaved = GameCanvas.readByte(17)) == 1) {
                                    // Both flags are stored inverted, with 0 meaning on, to match
                                    // the writes on screen 6. For the layout, any byte other than 1
                                    // counts as on. For the clock, only 0 does.
                                    landscapeLayout = (GameCanvas.readByte(65) != 1 ? true : false);
                                    showClock = (GameCanvas.readByte(81) == 0 ? true : false);
                                    deckSetting = GameCanvas.readByte(113);
                                    System.out.println("Read Setting Data ok!!");
                                }
                                itemsUnlocked = GameCanvas.readByte(49);
                                // The back buffer is only needed when landscape drawing is
                                // rotated, which depends on GameFlags.enabled.
                                if (GameFlags.enabled) {
                                    backBuffer = Image.createImage(320, 240);
                                    backGraphics = backBuffer.getGraphics();
                                    backGraphics.setFont(GameCanvas.smallFont);
                                    savedGraphics = null;
                                }
                                // gameScreen is created here, and every screen that touches it
                                // comes after loading.
                                gameScreen = new GameScreen2(this);
                                // Once the item battle is unlocked the saved item stock is kept.
                                if (itemsUnlocked == 0) {
                                    // Writes whatever itemStock holds at this point to the record.
                                    saveItemStock();
                                }
                                break;
                            case 1:
                                // Each bank is constructed and then its stream closed right away.
                                // Screens later fetch images through getImage.
                                coverBank = new BinReader("cover", 36, 36);
                                coverBank.closeStream();
                                break;
                            case 2:
                                rawBank = new BinReader("raw", 9, 6);
                                rawBank.closeStream();
                                smallBank = new BinReader("small", 133, 66);
                                smallBank.closeStream();
                                break;
                            case 3:
                                backBank = new BinReader("back", 7, 7);
                                backBank.closeStream();
                                actBank = new BinReader("act", 144, 36);
                                actBank.closeStream();
                                // These nine banks are named by a single character and are public
                                // for use outside this class.
                                parts0Bank = new BinReader('0', 15, 7);
                                parts0Bank.closeStream();
                                parts1Bank = new BinReader('1', 45, 28);
                                parts1Bank.closeStream();
                                parts2Bank = new BinReader('2', 58, 28);
                                parts2Bank.closeStream();
                                parts3Bank = new BinReader('3', 59, 28);
                                parts3Bank.closeStream();
                                parts4Bank = new BinReader('4', 70, 25);
                                parts4Bank.closeStream();
                                parts5Bank = new BinReader('5', 50, 28);
                                parts5Bank.closeStream();
                                parts6Bank = new BinReader('6', 48, 25);
                                parts6Bank.closeStream();
                                parts7Bank = new BinReader('7', 43, 25);
                                parts7Bank.closeStream();
                                parts8Bank = new BinReader('8', 44, 25);
                                parts8Bank.closeStream();
                                break;
                            case 4:
                                // Three clips (3, 6 and 101) are created without keeping a
                                // reference.
                                soundIntro = new SoundClip(0);
                                soundMove = new SoundClip(1);
                                soundSelect = new SoundClip(2);
                                new SoundClip(3);
                                soundCancel = new SoundClip(4);
                                soundError = new SoundClip(5);
                                new SoundClip(6);
                                soundTick = new SoundClip(7);
                                soundPrompt = new SoundClip(8);
                                soundEnd = new SoundClip(9);
                                new SoundClip(101);
                                soundAlert = new SoundClip(102);
                                soundNotice = new SoundClip(103);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // An exception is logged and the step is not retried, because loadProgress
                        // still advances on this tick.
                        SoundClip.logMessage("loading err:", e.getMessage());
                    }
                }
                // Leaving needs loadProgress of 100 + 5 * loadStep = 150, that is 15 increments.
                // This holds the full bar for five steps after it reaches 100. The check runs
                // before the increment. A landscape layout (landscapeLayout) goes to the rotate-phone
                // prompt (9); portrait goes straight to the title (3).
                if (loadProgress >= (100 + loadStep * 5)) {
                    nextScreen = landscapeLayout ? 9 : 3;
                }
                // Runs after the exit check, so the screen leaves on the frame after progress
                // reaches 150.
                if (frameTick % 2 == 0) {
                    loadProgress += loadStep;
                }
                break;
            case 1:
                // Sound prompt. It chooses the volume and then goes to the rotate prompt (9) in
                // landscape or to screen 2 in portrait.
                GameCanvas.fillScreen(0);
                // Raw key codes are read here, not mapKey.
                switch (GameCanvas.lastKey) {
                    case GameCanvas.KEY_SOFT2:
                        // "No" mutes: step 0 and volume 0.
                        volumeStep = 0;
                        GameCanvas.volume = 0;
                        if (landscapeLayout) {
                            nextScreen = 9;
                        } else {
                            nextScreen = 2;
                        }
                        break;
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        // "Yes" sets the top step, volume 78, and confirms with soundSelect.
                        volumeStep = 3;
                        GameCanvas.volume = 26 * volumeStep;
                        GameCanvas.playOnce(soundSelect);
                        if (landscapeLayout) {
                            nextScreen = 9;
                        } else {
                            nextScreen = 2;
                        }
                        break;
                    default:
                        break;
                }
                // The prompt image is loaded once and dropped by changeScreen when leaving.
                if (soundImage == null) {
                    try {
                        BinReader soundLoader = new BinReader("load", 5, 0);
                        soundLoader.closeStream();
                        soundImage = soundLoader.getImage(4);
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("err @ create sound pic : ").append(e.getMessage()).toString());
                    }
                }
                g.drawImage(soundImage, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.drawString("开启声音？", 120, 165, Graphics.HCENTER | Graphics.TOP);
                drawLeftSoftkey("是", 0xffffff);
                drawRightSoftkey("否", 0xffffff);
                break;
            case 3:
                // Any lastKey other than KEY_NO_KEY counts as a press. The first press skips the
                // intro to stage 3 with counter 12, the fully spread pose. A press after stage 3
                // has reached counter 12 opens the main menu.
                if (GameCanvas.lastKey != GameCanvas.KEY_NO_KEY) {
                    if ((introStage == 3) && (counter >= 12)) {
                        GameCanvas.playOnce(soundSelect);
                        nextScreen = 4;
                    } else {
                        counter = 12;
                        offsetY = 0;
                        introStage = 3;
                        swing = 0;
                        phase = 0;
                    }
                }
                // The intro animation advances inside drawIntro on every call, including after a
                // skip.
                beginBufferDraw();
                drawIntro();
                // Once the final pose is reached, the start prompt is shown in place of the corner
                // icons.
                if ((introStage == 3) && (counter >= 12)) {
                    // frameTick runs 0..7, so the prompt is on for 4 frames and off for 4.
                    if (frameTick < 4) {
                        drawOutlinedText(GameCanvas.graphics, "按任意键开始", (screenWidth() >> 1), (isLandscape() ? 207 : 287), Graphics.HCENTER | Graphics.TOP, 0xffffff, 2574444);
                    }
                } else {
                    // Before the final pose, the blinking marker and the icon sit in the
                    // bottom-right corner, placed from the current screen size.
                    drawBlinkTop(screenWidth() - 8, screenHeight() - 11);
                    drawHomeIcon(GameCanvas.graphics, screenWidth() - 8 - 32, screenHeight() - 16, Graphics.LEFT | Graphics.TOP);
                }
                endBufferDraw();
                // Masked with 7, which wraps the same way as modulo 8 for these non-negative
                // values.
                frameTick = ++frameTick & 7;
                break;
            case 4:
                // -1 means no entry was chosen this frame.
                int menuAction = -1;
                beginBufferDraw();
                // Keys pass through mapKey, so in landscape the physical up and down keys arrive
                // as right and left and move the cursor.
                switch (mapKey(GameCanvas.lastKey)) {
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        // A locked entry 2 plays the cancel sound but is still chosen, which leads
                        // to the locked notice.
                        if (mainCursor == 2 && itemsUnlocked == 0) {
                            GameCanvas.playOnce(soundCancel);
                        } else {
                            GameCanvas.playOnce(soundSelect);
                        }
                        // The chosen index is acted on below in the same frame.
                        menuAction = mainCursor;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        GameCanvas.playOnce(soundMove);
                        mainCursor = GameCanvas.nextIndex(mainCursor, menuItems.length, true);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        GameCanvas.playOnce(soundMove);
                        mainCursor = GameCanvas.previousIndex(mainCursor, menuItems.length, true);
                        break;
                    default:
                        break;
                }
                // Each action sets nextScreen, and for game starts also gameScreen.nextState and
                // gameMode, so the game screen begins in the requested state after changeScreen.
                switch (menuAction) {
                    case 0:
                        nextScreen = 7;
                        gameScreen.nextState = 1;
                        gameMode = 0;
                        break;
                    case 8:
                        nextScreen = 124;
                        break;
                    // Entry 3 goes straight to screen 125, which opens the external page and
                    // exits. Screen 123 is not on this path.
                    case 3:
                        nextScreen = 125;
                        break;
                    case 1:
                        nextScreen = 8;
                        gameMode = 1;
                        break;
                    case 2:
                        // Item battle loads the saved item stock before the game screen opens.
                        if (itemsUnlocked == 1) {
                            nextScreen = 7;
                            gameScreen.nextState = 1;
                            gameMode = 2;
                            loadItemStock();
                        } else {
                            nextScreen = 80;
                        }
                        break;
                    case 4:
                        nextScreen = 10;
                        break;
                    case 5:
                        nextScreen = 6;
                        break;
                    case 6:
                        nextScreen = 5;
                        break;
                    case 7:
                        nextScreen = 12;
                        break;
                    default:
                        break;
                }
                // The menu is drawn over the intro art. drawIntro keeps advancing its animation,
                // so the title scene stays animated behind the menu.
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, screenWidth(), screenHeight());
                drawIntro();
                drawSelectBar(GameCanvas.graphics);
                // Entry 2 is drawn in grey text and shadow colors while itemsUnlocked is 0.
                drawOutlinedText(GameCanvas.graphics, menuItems[mainCursor], (screenWidth() >> 1), (isLandscape() ? 200 : 280) + 2, Graphics.HCENTER | Graphics.TOP, (mainCursor == 2) ? (itemsUnlocked == 0 ? 7303023 : 16772795) : 16772795, (mainCursor == 2) ? (itemsUnlocked == 0 ? 2960685 : 9322240) : 9322240);
                // Entry 3 is drawn again in plain red over its outlined label.
                if (mainCursor == 3) {
                    GameCanvas.graphics.setColor(255, 0, 0);
                    GameCanvas.graphics.drawString("更多游戏", (screenWidth() >> 1), (isLandscape() ? 200 : 280) + 2, Graphics.HCENTER | Graphics.TOP);
                }
                endBufferDraw();
                break;
            case 5:
                drawListScreen();
                break;
            case 6:
                // Set to 1 for one frame when left or right is pressed. They pick the pressed
                // arrow image for that side.
                int btnLeft = 0;
                int btnRight = 0;
                switch (mapKey(GameCanvas.lastKey)) {
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        GameCanvas.playOnce(soundSelect);
                        // Rows: 0 volume slider, 1 clock, 2 landscapeLayout (which also sets the layout),
                        // 3 deck count, 4 reset dialog, 5 save and leave.
                        switch (settingsCursor) {
                            case 4:
                                nextScreen = 11;
                                break;
                            case 5:
                                // Save row: marker, layout, clock and deck setting are staged and
                                // committed with one saveRecord.
                                settingsSaved = 1;
                                GameCanvas.writeByte(settingsSaved, 17);
                                GameCanvas.writeByte((byte) (landscapeLayout ? 0 : 1), 65);
                                GameCanvas.writeByte((byte) (showClock ? 0 : 1), 81);
                                GameCanvas.writeByte((byte) deckSetting, 113);
                                GameCanvas.saveRecord();
                                System.out.println("Save Setting Data ok!!");
                                // When opened from the game (returnMode 2), saving returns there;
                                // otherwise it returns to the main menu.
                                if (returnMode == 2) {
                                    nextScreen = 7;
                                } else {
                                    nextScreen = 4;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        GameCanvas.playOnce(soundMove);
                        switch (settingsCursor) {
                            case 0:
                                // Volume stops at step 3 going up and at 0 going down. The sound
                                // device volume follows right away.
                                if (volumeStep < 3) {
                                    volumeStep++;
                                    GameCanvas.volume = 26 * volumeStep;
                                }
                                break;
                            case 2:
                                landscapeLayout = !landscapeLayout;
                                break;
                            case 1:
                                showClock = !showClock;
                                break;
                            case 3:
                                // deckSetting only alternates between 1 and 2.
                                deckSetting = ((deckSetting == 1) ? 2 : 1);
                                break;
                            default:
                                break;
                        }
                        // Set after any right press, including on rows where nothing changes.
                        btnRight = 1;
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        GameCanvas.playOnce(soundMove);
                        switch (settingsCursor) {
                            case 0:
                                if (volumeStep > 0) {
                                    volumeStep--;
                                    GameCanvas.volume = 26 * volumeStep;
                                }
                                break;
                            case 1:
                                showClock = !showClock;
                                break;
                            case 2:
                                landscapeLayout = !landscapeLayout;
                                break;
                            case 3:
                                deckSetting = ((deckSetting == 1) ? 2 : 1);
                                break;
                            default:
                                break;
                        }
                        btnLeft = 1;
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        GameCanvas.playOnce(soundMove);
                        // Six rows wrap at both ends.
                        settingsCursor = GameCanvas.nextIndex(settingsCursor, 6, true);
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        GameCanvas.playOnce(soundMove);
                        settingsCursor = GameCanvas.previousIndex(settingsCursor, 6, true);
                        break;
                    default:
                        break;
                }
                // Input is handled before drawing, so the frame shows the new values.
                beginBufferDraw();
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, screenWidth(), screenHeight());
                // Landscape uses column 190 with 32-px rows; portrait uses column 140 with 40-px
                // rows. The highlight bar sits at 26 + settingsCursor * rowHeight.
                int col1X = 190;
                int rowHeight = 32;
                if (!isLandscape()) {
                    col1X = 140;
                    rowHeight = 40;
                }
                // Arrows sit 16 px left of the value column and 34 px right of it: 174 and 224 in
                // landscape, 124 and 174 in portrait.
                int arrowLeftX = col1X - 16;
                int arrowRightX = col1X + 18 + 16;
                drawPanel(GameCanvas.graphics, 0, 0, screenWidth(), screenHeight(), false, false);
                smallBank.getImage(116);
                GameCanvas.graphics.drawImage(smallBank.image, (screenWidth() >> 1), 3, Graphics.HCENTER | Graphics.TOP);
                // The highlight bar moves with the cursor: in portrait, row 3 sits at 26 + 3 * 40
                // = 146.
                drawRoundedBox(GameCanvas.graphics, 5, 26 + (settingsCursor * rowHeight), screenWidth() - 10, 20, 71913, 3459837);
                // The volume row uses its own arrow images 49..52 at a fixed height. Rows 1 to 3
                // use drawArrowIcon at their own row height, and rows 4 and 5 show no arrows.
                if (settingsCursor == 0) {
                    smallBank.getImage(49 + btnRight);
                    GameCanvas.graphics.drawImage(smallBank.image, arrowRightX, 34, Graphics.HCENTER | Graphics.TOP);
                    smallBank.getImage(51 + btnLeft);
                    GameCanvas.graphics.drawImage(smallBank.image, arrowLeftX + 6, 36, Graphics.HCENTER | Graphics.TOP);
                } else if ((settingsCursor != 4) && (settingsCursor != 5) && ((settingsCursor == 1) || (settingsCursor == 2) || (settingsCursor == 3))) {
                    drawArrowIcon(GameCanvas.graphics, btnRight, arrowRightX + 4, 34 + (settingsCursor * rowHeight), false);
                    drawArrowIcon(GameCanvas.graphics, btnLeft, arrowLeftX, 34 + (settingsCursor * rowHeight), true);
                }
                smallBank.getImage(117);
                GameCanvas.graphics.drawImage(smallBank.image, 10, 30, Graphics.LEFT | Graphics.TOP);
                smallBank.getImage(82);
                // Slider background. Image 83 is then clipped over it as the fill.
                GameCanvas.graphics.drawImage(smallBank.image, col1X + 3, 29, Graphics.LEFT | Graphics.TOP);
                smallBank.getImage(83);
                // The slider fill is image 83 clipped to 6 px per step, so 0 to 18 px wide.
                drawImageClipped(smallBank.image, col1X + 3, 29, 0, 0, (volumeStep * 6), 16);
                smallBank.getImage(118);
                GameCanvas.graphics.drawImage(smallBank.image, 10, rowHeight + 30, Graphics.LEFT | Graphics.TOP);
                smallBank.getImage(109);
                // The on/off image is shown through a 25-px window: offset 0 when on, 25 when off.
                // The deck count uses a 26-px window the same way.
                drawImageClipped(smallBank.image, col1X, rowHeight + 30, showClock ? 0 : 25, 0, 25, 13);
                smallBank.getImage(115);
                GameCanvas.graphics.drawImage(smallBank.image, 10, 30 + (rowHeight * 2), Graphics.LEFT | Graphics.TOP);
                smallBank.getImage(102);
                drawImageClipped(smallBank.image, col1X, 30 + (rowHeight * 2), landscapeLayout ? 0 : 25, 0, 25, 13);
                smallBank.getImage(106);
                GameCanvas.graphics.drawImage(smallBank.image, 10, 30 + (rowHeight * 3), Graphics.LEFT | Graphics.TOP);
                smallBank.getImage(108);
                drawImageClipped(smallBank.image, col1X, 30 + (rowHeight * 3), (deckSetting == 2) ? 26 : 0, 0, 26, 13);
                smallBank.getImage(103);
                GameCanvas.graphics.drawImage(smallBank.image, 10, 30 + (rowHeight * 4), Graphics.LEFT | Graphics.TOP);
                smallBank.getImage(111);
                GameCanvas.graphics.drawImage(smallBank.image, (screenWidth() >> 1), 30 + (rowHeight * 5), Graphics.HCENTER | Graphics.TOP);
                endBufferDraw();
                break;
            case 8:
                // -1 means nothing was chosen this frame.
                int matchAction = -1;
                beginBufferDraw();
                switch (mapKey(GameCanvas.lastKey)) {
                    case GameCanvas.KEY_SOFT1:
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        // matchAction is set even for entry 1 without a save. The case below then
                        // does nothing, because it needs matchSaved 1.
                        if ((matchAction = mainCursor) == 1) {
                            if (matchSaved == 0) {
                                GameCanvas.playOnce(soundCancel);
                                break;
                            }
                        }
                        GameCanvas.playOnce(soundSelect);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        GameCanvas.playOnce(soundMove);
                        mainCursor = GameCanvas.nextIndex(mainCursor, matchItems.length, true);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        GameCanvas.playOnce(soundMove);
                        mainCursor = GameCanvas.previousIndex(mainCursor, matchItems.length, true);
                        break;
                    default:
                        break;
                }
                // With a save (matchSaved 1), labels come from altMatchItems. Index 0 reads
                // "continue" and restores the save, and index 1 starts a new match. Without a
                // save, index 0 starts a new match and index 1 is greyed. Both new-match paths
                // reset gameCount and roundCount to 1.
                switch (matchAction) {
                    case 0:
                        if (matchSaved == 0) {
                            gameScreen.nextState = 1;
                            nextScreen = 7;
                            GameScreen2.gameCount = 1;
                            GameScreen2.roundCount = 1;
                        } else {
                            // Continue: images are loaded, the saved match is read, and the game
                            // resumes at state 35.
                            gameScreen.loadImages();
                            // Images are loaded before the saved state is read back into
                            // gameScreen.
                            loadSavedMatch();
                            gameScreen.nextState = 35;
                            nextScreen = 7;
                        }
                        break;
                    case 1:
                        if (matchSaved == 1) {
                            gameScreen.nextState = 1;
                            nextScreen = 7;
                            GameScreen2.gameCount = 1;
                            GameScreen2.roundCount = 1;
                        }
                        break;
                    case 2:
                        // Entry 2 opens the game screen in state 21 instead of starting a match.
                        gameScreen.nextState = 21;
                        nextScreen = 7;
                        break;
                    case 3:
                        nextScreen = 4;
                        break;
                    default:
                        break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, screenWidth(), screenHeight());
                drawIntro();
                drawSelectBar(GameCanvas.graphics);
                // Normal label colours, replaced by grey only for the greyed entry.
                int matchColor = 16772795;
                int matchShadow = 9322240;
                // Only entry 1 without a save is greyed.
                if (matchSaved == 0) {
                    if (mainCursor == 1) {
                        matchColor = 7303023;
                        matchShadow = 2960685;
                    }
                }
                // The label array is chosen by matchSaved, so the same cursor index reads
                // differently with and without a save.
                drawOutlinedText(GameCanvas.graphics, (matchSaved == 0) ? matchItems[mainCursor] : altMatchItems[mainCursor], (screenWidth() >> 1), (isLandscape() ? 200 : 280) + 2, Graphics.HCENTER | Graphics.TOP, matchColor, matchShadow);
                endBufferDraw();
                break;
            case 9:
                // The rotate prompt is drawn straight on g in portrait coordinates.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Increments before the switch. After the reset to 0, the first frame shows tick
                // 1, so case 0 is never reached.
                frameTick++;
                drawOutlinedText(g, "请旋转手机", 120, 280, Graphics.HCENTER | Graphics.TOP, 16578448, 9444884);
                // Four poses: ticks 1..3, 4..7, 8..11 and 12..19. Tick 20 draws only the text and
                // requests the title.
                switch (frameTick) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // The same image is drawn a second time, turned 180 degrees, in the cases
                        // below.
                        coverBank.getImage(18);
                        g.drawImage(coverBank.image, 120, 130, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        coverBank.getImage(18);
                        g.drawImage(coverBank.image, 120, 130, Graphics.HCENTER | Graphics.TOP);
                        coverBank.getImage(12);
                        g.drawImage(coverBank.image, 94, 127, Graphics.HCENTER | Graphics.TOP);
                        GameCanvas.drawSprite(coverBank.image, 133, 173, Sprite.TRANS_ROT180);
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        coverBank.getImage(19);
                        g.drawImage(coverBank.image, 120, 130, Graphics.HCENTER | Graphics.TOP);
                        GameCanvas.drawSprite(coverBank.image, 94, 140, Sprite.TRANS_ROT270);
                        coverBank.getImage(13);
                        g.drawImage(coverBank.image, 94, 127, Graphics.HCENTER | Graphics.TOP);
                        GameCanvas.drawSprite(coverBank.image, 133, 165, Sprite.TRANS_ROT180);
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        coverBank.getImage(18);
                        GameCanvas.drawSprite(coverBank.image, 94, 140, Sprite.TRANS_ROT270);
                        coverBank.getImage(14);
                        g.drawImage(coverBank.image, 90, 117, Graphics.HCENTER | Graphics.TOP);
                        GameCanvas.drawSprite(coverBank.image, 146, 160, Sprite.TRANS_ROT180);
                        break;
                    default:
                        break;
                }
                // About 20 frames after entry, the title screen (3) is requested.
                if (frameTick >= 20) {
                    nextScreen = 3;
                }
                break;
            case 10:
                // Visible height between header and footer: 190 in landscape, 270 in portrait.
                int viewHeight = screenHeight() - 50;
                // The chart is 547 px tall, so the scroll limit is 357 in landscape and 277 in
                // portrait.
                int scrollMax = 547 - viewHeight;
                // Track height: 176 in landscape, 256 in portrait.
                int trackHeight = screenHeight() - 64;
                int thumbHeight;
                // The thumb fills the track only when the scroll range is no more than one view.
                if (scrollMax <= viewHeight) {
                    thumbHeight = trackHeight;
                } else {
                    // Each 19-px scroll step shrinks the thumb by 4 px. Landscape: 176 - (357 /
                    // 19) * 4 - 4 = 176 - 72 - 4 = 100. Portrait: 256 - 14 * 4 - 4 = 196.
                    thumbHeight = trackHeight - ((scrollMax / 19) << 2) - 4;
                }
                // Either soft key returns to the screen that opened the chart.
                switch (mapKey(GameCanvas.lastKey)) {
                    case GameCanvas.KEY_SOFT2:
                    case GameCanvas.KEY_SOFT1:
                        nextScreen = prevScreen;
                        GameCanvas.playOnce(soundSelect);
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Clamps to -scrollMax. The subtraction leaves scrollOffset equal to
                        // -scrollMax.
                        if (scrollOffset - 19 <= -scrollMax) {
                            scrollOffset -= (scrollOffset + scrollMax);
                        } else {
                            scrollOffset -= 19;
                        }
                        // The thumb moves 4 px per step, up to trackHeight - thumbHeight - 3: 73
                        // in landscape and 57 in portrait. That is about as many steps as the
                        // 19-px scroll takes (19 and 15).
                        if (thumbOffset + 4 >= trackHeight - thumbHeight - 3) {
                            thumbOffset += (trackHeight - thumbHeight - 3 - thumbOffset);
                        } else {
                            thumbOffset += 4;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Clamps at the top by setting the offset to exactly 0.
                        if (scrollOffset + 19 >= 0) {
                            scrollOffset -= scrollOffset;
                        } else {
                            scrollOffset += 19;
                        }
                        if (thumbOffset - 4 <= 0) {
                            thumbOffset -= thumbOffset;
                        } else {
                            thumbOffset -= 4;
                        }
                        break;
                    default:
                        break;
                }
                // pendingKey goes through the same rules, so a frame with both keys set moves two
                // steps.
                switch (mapKey(GameCanvas.pendingKey)) {
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (scrollOffset - 19 <= -scrollMax) {
                            scrollOffset -= (scrollOffset + scrollMax);
                        } else {
                            scrollOffset -= 19;
                        }
                        if (thumbOffset + 4 >= trackHeight - thumbHeight - 3) {
                            thumbOffset += (trackHeight - thumbHeight - 3 - thumbOffset);
                        } else {
                            thumbOffset += 4;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (scrollOffset + 19 >= 0) {
                            scrollOffset -= scrollOffset;
                        } else {
                            scrollOffset += 19;
                        }
                        if (thumbOffset - 4 <= 0) {
                            thumbOffset -= thumbOffset;
                        } else {
                            thumbOffset -= 4;
                        }
                        break;
                    default:
                        break;
                }
                // Drawing comes after both key passes, so the frame shows the final offset.
                beginBufferDraw();
                GameCanvas.graphics.setColor(0xffffff);
                GameCanvas.graphics.fillRect(0, 0, screenWidth(), screenHeight());
                drawPanel(GameCanvas.graphics, 0, 0, screenWidth(), screenHeight(), true, false);
                smallBank.getImage(112);
                GameCanvas.graphics.drawImage(smallBank.image, (screenWidth() >> 1), 3, Graphics.HCENTER | Graphics.TOP);
                // The track is drawn from y 30, and the thumb 2 px below its top cap.
                drawScrollTrack(GameCanvas.graphics, screenWidth() - 15, 30, (trackHeight + 4));
                drawScrollThumb(GameCanvas.graphics, screenWidth() - 15, 32 + thumbOffset, thumbHeight);
                drawBlinkTop(screenWidth() - 8, screenHeight() - 11);
                drawBackIcon(GameCanvas.graphics, screenWidth() - 8 - 16, screenHeight() - 16, Graphics.LEFT | Graphics.TOP);
                // Only the band from y 25 with the view height shows chart content. The clip is
                // restored to the full screen afterwards.
                GameCanvas.graphics.setClip(0, 25, screenWidth(), viewHeight);
                coverBank.getImage(29);
                GameCanvas.graphics.drawImage(coverBank.image, ((screenWidth() >> 1) - 3), scrollOffset + 25, Graphics.HCENTER | Graphics.TOP);
                // The lower half of the chart is drawn once the view bottom reaches 260 px into
                // it. In landscape that is from scrollOffset -70.
                if ((-scrollOffset + viewHeight) >= 260) {
                    coverBank.getImage(30);
                    GameCanvas.graphics.drawImage(coverBank.image, ((screenWidth() >> 1) - 3), scrollOffset + 25 + 260, Graphics.HCENTER | Graphics.TOP);
                }
                GameCanvas.graphics.setClip(0, 0, screenWidth(), screenHeight());
                endBufferDraw();
                break;
            case 11:
                // Mapped keys. Up picks row 0 and down row 1, and confirm applies the choice and
                // returns to settings.
                switch (mapKey(GameCanvas.lastKey)) {
                    case GameCanvas.KEY_FIRE:
                    case Canvas.KEY_NUM5:
                        // Row 0 confirms. Settings return to defaults in memory, and the save,
                        // stats and unlock flags are zeroed and written at 1, 33 and 49. The
                        // layout, clock and deck count bytes are not written here.
                        if (resetCursor == 0) {
                            // Row 0 resets settings to defaults in memory. The volume step becomes
                            // 2.
                            volumeStep = 2;
                            showClock = true;
                            landscapeLayout = true;
                            deckSetting = 1;
                            matchSaved = 0;
                            rankingSaved = 0;
                            itemsUnlocked = 0;
                            GameCanvas.writeByte(matchSaved, 1);
                            GameCanvas.writeByte(rankingSaved, 33);
                            GameCanvas.writeByte(itemsUnlocked, 49);
                            GameCanvas.saveRecord();
                        }
                        // Both rows return to the settings screen.
                        nextScreen = 6;
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        resetCursor = 1;
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        resetCursor = 0;
                        break;
                    default:
                        break;
                }
                beginBufferDraw();
                // The dialog is a 70-px band at the bottom of the screen, as wide as the screen.
                int dialogWidth = screenWidth();
                int dialogHeight = 70;
                int dialogTopY = screenHeight() - 70;
                // Keeps the highlight on row 0 or 1.
                int selCursor = resetCursor;
                if (selCursor > 1) {
                    selCursor = 0;
                }
                if (selCursor < 0) {
                    selCursor = 1;
                }
                drawPanel(GameCanvas.graphics, 0, dialogTopY, dialogWidth, dialogHeight, false, false);
                smallBank.getImage(99);
                GameCanvas.graphics.drawImage(smallBank.image, 0 + dialogWidth / 2, dialogTopY + 3, Graphics.HCENTER | Graphics.TOP);
                // The highlight drops 20 px for row 1, matching the two option images below.
                drawRoundedBox(GameCanvas.graphics, 5, dialogTopY + 25 + selCursor * 20, dialogWidth - 11, 20, 71913, 3459837);
                smallBank.getImage(119);
                GameCanvas.graphics.drawImage(smallBank.image, 0 + dialogWidth / 2, dialogTopY + 29, Graphics.HCENTER | Graphics.TOP);
                smallBank.getImage(105);
                GameCanvas.graphics.drawImage(smallBank.image, 0 + dialogWidth / 2, dialogTopY + 29 + 20, Graphics.HCENTER | Graphics.TOP);
                endBufferDraw();
                break;
            case 12:
                drawListScreen();
                break;
            case 13:
                beginBufferDraw();
                // Screen 13 is always treated as landscape, so the ranking draws through the back
                // buffer whenever GameFlags.enabled is set.
                gameScreen.drawRanking();
                endBufferDraw();
                break;
            case 80:
                beginBufferDraw();
                // A black band over the middle half of the screen, from a quarter to three
                // quarters of its height.
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, screenHeight() / 4, screenWidth(), (screenHeight() / 4) << 1);
                GameCanvas.graphics.setColor(16455427);
                GameCanvas.graphics.drawString("完成赌神争霸战后", screenWidth() >> 1, screenHeight() >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                GameCanvas.graphics.drawString("方可打开此模式", screenWidth() >> 1, (screenHeight() >> 1) + 20, Graphics.BOTTOM | Graphics.HCENTER);
                GameCanvas.graphics.drawString("返回", screenWidth(), (screenHeight() / 4) * 3, Graphics.BOTTOM | Graphics.RIGHT);
                // Raw key codes: either soft key returns to the main menu.
                switch (GameCanvas.lastKey) {
                    case GameCanvas.KEY_SOFT2:
                    case GameCanvas.KEY_SOFT1:
                        GameCanvas.playOnce(soundSelect);
                        nextScreen = 4;
                        break;
                    default:
                        break;
                }
                endBufferDraw();
                break;
            default:
                break;
        }
        // yes/no dialog drawn over the current screen
        int dialogY = (isLandscape() ? 102 : 104) + 6;
        // The dialog is drawn after the current screen, so it sits on top of it.
        if (dialogVisible) {
            beginBufferDraw();
            int dialogX;
            // The text position follows the landscapeLayout setting, not isLandscape, so on screen
            // 13 with the portrait setting it uses x 120.
            if (landscapeLayout) {
                dialogX = 160;
            } else {
                dialogX = 120;
            }
            // Left and right only toggle between yes and no. Confirming is not handled in this
            // method.
            switch (mapKey(GameCanvas.lastKey)) {
                case -4:
                case -3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                    dialogChoice = dialogChoice == 0 ? 1 : 0;
                    GameCanvas.playOnce(soundMove);
                    break;
                default:
                    break;
            }
            // drawLogo advances the spinner, so the spinner animates while the dialog is open.
            drawLogo(GameCanvas.graphics);
            drawOutlinedText(GameCanvas.graphics, dialogText, dialogX, dialogY, Graphics.HCENTER | Graphics.TOP, 16777215, 2574444);
            // The highlight box, 22 px square, sits 20 px left or right of centre under the chosen
            // answer.
            drawRoundedBox(GameCanvas.graphics, dialogChoice == 0 ? (screenWidth() >> 1) - 20 - 11 : (screenWidth() >> 1) + 20 - 11, dialogY + 18, 22, 22, 38087, 20885);
            GameCanvas.graphics.setColor(0);
            // The chosen answer is drawn in the highlight colour and the other in black.
            if (dialogChoice == 0) {
                GameCanvas.graphics.setColor(16774656);
            }
            GameCanvas.graphics.drawString("是", (screenWidth() >> 1) - 20, dialogY + 18 + 3, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.graphics.setColor(0);
            if (dialogChoice == 1) {
                GameCanvas.graphics.setColor(16774656);
            }
            GameCanvas.graphics.drawString("否", (screenWidth() >> 1) + 20, dialogY + 18 + 3, Graphics.HCENTER | Graphics.TOP);
            endBufferDraw();
        }
        // Drawn last, so a message appears above the dialog and the screen.
        drawMessage();
    }

    /**
     * Shared by help (5) and credits (12). It scrolls one line per key and draws rows clipped to
     * the text band.
     */
    private void drawListScreen() {
        int lineHeight = 18;
        int textX = 15;
        // Visible rows: 15 in portrait (270 / 18) and 10 in landscape (190 / 18).
        int rowCount = (screenHeight() - 50) / lineHeight;
        // The leftover height is split above and below: portrait starts at 25, landscape at 25 +
        // 10 / 2 = 30.
        int rowY = (((screenHeight() - 50) % lineHeight) >> 1) + 25;
        int trackHeight = screenHeight() - 64;
        int thumbHeight;
        // The thumb fills the track when every line fits.
        if (entryCount <= rowCount) {
            thumbHeight = trackHeight;
        } else {
            // Each hidden line shortens the thumb by 1 px. In portrait, 40 lines give 256 - 25 =
            // 231.
            thumbHeight = trackHeight - (entryCount - rowCount);
        }
        // Either soft key returns to the screen that opened the list.
        switch (mapKey(GameCanvas.lastKey)) {
            case GameCanvas.KEY_SOFT2:
            case GameCanvas.KEY_SOFT1:
                GameCanvas.playOnce(soundSelect);
                nextScreen = prevScreen;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                listCursor++;
                // The cursor stops where the last line is at the bottom. Lists shorter than the
                // view stay at 0.
                if (listCursor > entryCount - rowCount) {
                    listCursor = Math.max(0, entryCount - rowCount);
                }
                // The thumb moves 1 px per key, capped at trackHeight - thumbHeight - 3.
                if (thumbOffset + 1 >= trackHeight - thumbHeight - 3) {
                    thumbOffset += (trackHeight - thumbHeight - 3 - thumbOffset);
                } else {
                    thumbOffset++;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                listCursor--;
                if (listCursor < 0) {
                    listCursor = 0;
                }
                if (thumbOffset - 1 <= 0) {
                    thumbOffset -= thumbOffset;
                } else {
                    thumbOffset--;
                }
                break;
            default:
                break;
        }
        // A second pass with pendingKey, with the same rules as above.
        switch (mapKey(GameCanvas.pendingKey)) {
            case -2:
            case Canvas.KEY_NUM8:
                listCursor++;
                if (listCursor > entryCount - rowCount) {
                    listCursor = Math.max(0, entryCount - rowCount);
                }
                if (thumbOffset + 1 >= trackHeight - thumbHeight - 3) {
                    thumbOffset += (trackHeight - thumbHeight - 3 - thumbOffset);
                } else {
                    thumbOffset++;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                listCursor--;
                if (listCursor < 0) {
                    listCursor = 0;
                }
                if (thumbOffset - 1 <= 0) {
                    thumbOffset -= thumbOffset;
                } else {
                    thumbOffset--;
                }
                break;
            default:
                break;
        }
        // All drawing comes after input handling.
        beginBufferDraw();
        drawPanel(GameCanvas.graphics, 0, 0, screenWidth(), screenHeight(), true, false);
        smallBank.getImage(101);
        GameCanvas.graphics.drawImage(smallBank.image, (screenWidth() >> 1), 3, Graphics.HCENTER | Graphics.TOP);
        drawBlinkTop(screenWidth() - 8, screenHeight() - 11);
        drawBackIcon(GameCanvas.graphics, screenWidth() - 8 - 16, screenHeight() - 16, Graphics.LEFT | Graphics.TOP);
        drawScrollTrack(GameCanvas.graphics, screenWidth() - 15, 30, (trackHeight + 4));
        drawScrollThumb(GameCanvas.graphics, screenWidth() - 15, 32 + thumbOffset, thumbHeight);
        // Text is clipped to a band 35 px narrower than the screen, starting at x 15.
        GameCanvas.graphics.setClip(textX, 25, screenWidth() - 35, (screenHeight() - 50));
        // Draws at most rowCount lines from listCursor, stopping at the end of the list.
        for (int i = listCursor; i < rowCount + listCursor && i < entryCount; i++) {
            GameCanvas.graphics.setColor(2574444);
            // Credits lines come from creditList and help lines from helpList.
            String line = (currentScreen == 12) ? creditList.getLine(i) : helpList.getLine(i);
            if (currentScreen == 5) {
                // Help lines starting with A to E get icons 21 to 25 at the left edge.
                if (line.startsWith("A")) {
                    smallBank.getImage(21);
                    GameCanvas.graphics.drawImage(smallBank.image, textX, rowY + 1, Graphics.LEFT | Graphics.TOP);
                } else if (line.startsWith("B")) {
                    smallBank.getImage(22);
                    GameCanvas.graphics.drawImage(smallBank.image, textX, rowY + 1, Graphics.LEFT | Graphics.TOP);
                } else if (line.startsWith("C")) {
                    smallBank.getImage(23);
                    GameCanvas.graphics.drawImage(smallBank.image, textX, rowY + 1, Graphics.LEFT | Graphics.TOP);
                } else if (line.startsWith("D")) {
                    smallBank.getImage(24);
                    GameCanvas.graphics.drawImage(smallBank.image, textX, rowY + 1, Graphics.LEFT | Graphics.TOP);
                } else if (line.startsWith("E")) {
                    smallBank.getImage(25);
                    GameCanvas.graphics.drawImage(smallBank.image, textX, rowY + 1, Graphics.LEFT | Graphics.TOP);
                }
            }
            GameCanvas.graphics.drawString(line, (screenWidth() >> 1) - 3, rowY, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.graphics.setColor(7393535);
            // A separator is drawn under each row before moving down 18 px.
            GameCanvas.graphics.drawLine(textX, rowY + 1 + lineHeight, screenWidth() - (lineHeight + 2), rowY + 1 + lineHeight);
            rowY += lineHeight;
        }
        GameCanvas.graphics.setClip(0, 0, screenWidth(), screenHeight());
        endBufferDraw();
    }

    /**
     * Draws and advances one frame of the title animation. It is called by the title screen and
     * behind the main and match menus, so it keeps running there.
     */
    private void drawIntro() {
        GameCanvas.graphics.setColor(0);
        // The fill is always 320x240, whatever the orientation.
        GameCanvas.graphics.fillRect(0, 0, 320, 240);
        animTick++;
        // animTick cycles 0..16, using background image 32 for ticks 0..8 and 33 for 9..16.
        animTick %= 17;
        // Image 8 is the backdrop. The next image alternates every 9 ticks.
        coverBank.getImage(8);
        GameCanvas.graphics.drawImage(coverBank.image, 0, 0, Graphics.LEFT | Graphics.TOP);
        coverBank.getImage(32 + (this.animTick / 9));
        GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() >> 1), 0, Graphics.HCENTER | Graphics.TOP);
        // Each stage ends by resetting the shared counters for the next stage.
        switch (introStage) {
            // Stage 0: spriteFrame runs up to 9, showing images 1..5. After that, phase counts
            // frames and image 16 is added beside it.
            case 0:
                coverBank.getImage(1 + (this.spriteFrame / 2));
                // From phase 8 on, the figure and image 16 are drawn mirrored.
                if (phase >= 8) {
                    GameCanvas.drawMirrored(coverBank.image, (screenWidth() >> 1) + offsetX, (screenHeight() >> 1) - 10, 3);
                } else {
                    GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() >> 1) - offsetX, (screenHeight() >> 1) - 10, Graphics.HCENTER | Graphics.VCENTER);
                }
                spriteFrame++;
                // spriteFrame is held at 9, so the frame image stays at 1 + 9 / 2 = 5.
                if (spriteFrame >= 9) {
                    phase++;
                    spriteFrame = 9;
                    coverBank.getImage(16);
                    if (phase >= 8) {
                        GameCanvas.drawMirrored(coverBank.image, (screenWidth() >> 1) - 60 - offsetX, (screenHeight() >> 1) - 15, 20);
                    } else {
                        GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() >> 1) + 25 + offsetX, (screenHeight() >> 1) - 15, Graphics.LEFT | Graphics.TOP);
                    }
                    // offsetX toggles 0/1 every third phase, giving a small jitter.
                    if (this.phase % 3 == 0) {
                        offsetX++;
                        offsetX %= 2;
                    }
                }
                // Stage 0 ends after 16 phases and starts stage 1 with spriteFrame 7.
                if (phase >= 16) {
                    introStage = 1;
                    phase = 0;
                    spriteFrame = 7;
                    counter = 0;
                }
                break;
            // Stage 1: images 11 and 31 slide down from y -45, then a timed bounce plays out.
            case 1:
                coverBank.getImage(1 + (this.spriteFrame / 2));
                GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() >> 1), (screenHeight() >> 1) + offsetX - 10, Graphics.HCENTER | Graphics.VCENTER);
                coverBank.getImage(11);
                // Here offsetY adds a bounce to the slide.
                GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() >> 2), -45 + phase + offsetY, Graphics.HCENTER | Graphics.TOP);
                coverBank.getImage(31);
                GameCanvas.graphics.drawImage(coverBank.image, screenWidth() * 3 / 4, -45 + phase + offsetY, Graphics.HCENTER | Graphics.TOP);
                // Slides 30 px per frame until phase reaches half the screen height: 6 frames to
                // 180 in portrait, 4 to 120 in landscape.
                if (phase < (screenHeight() / 2)) {
                    phase += 30;
                    break;
                }
                // After the slide, counter times the poses: changes at 3, 6, 9, 12 and 15, then
                // from 18 spriteFrame counts down each frame.
                counter++;
                // spriteFrame 11 shows image 6 while offsetY and offsetX lift the figure.
                if (counter == 3) {
                    spriteFrame = 11;
                    offsetY = -10;
                    offsetX = 1;
                } else if (counter == 6) {
                    offsetY = 0;
                    offsetX = 0;
                } else if (counter == 9) {
                    offsetY = -5;
                    offsetX = 1;
                } else if (counter == 12) {
                    offsetY = 0;
                    offsetX = 0;
                } else if (counter == 15) {
                    spriteFrame = 7;
                } else if (counter >= 18) {
                    spriteFrame--;
                    if (spriteFrame <= 0) {
                        spriteFrame = 0;
                        introStage = 2;
                        counter = 0;
                        phase = 0;
                        offsetY = 0;
                    }
                }
                break;
            // Stage 2: image 31 moves left, both images swing, then two cards are dealt.
            case 2:
                // The row both images sit on after the stage 1 slide.
                int y = -45 + screenHeight() / 2 + 3;
                int dealX = ((screenWidth() >> 2) - 12) + 60;
                coverBank.getImage(11);
                GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() >> 2) + swing, y, Graphics.HCENTER | Graphics.TOP);
                coverBank.getImage(31);
                GameCanvas.graphics.drawImage(coverBank.image, (screenWidth() * 3 / 4) + counter, y, Graphics.HCENTER | Graphics.TOP);
                Image firstCard = coverBank.getImage(10);
                Image secondCard = coverBank.getImage(9);
                coverBank.getImage(35);
                // phase 0 moves, phase 1 swings, phase 2 deals.
                switch (phase) {
                    case 0:
                        // 12 px per frame until image 31 is within 45 px of image 11's centre: 7
                        // frames in portrait (counter -84), 10 in landscape (-120).
                        counter -= 12;
                        if (((screenWidth() * 3 / 4) + counter) <= ((screenWidth() >> 2) + 45)) {
                            phase = 1;
                        }
                        break;
                    case 1:
                        // Both move 4 px left, for 3 frames, until swing reaches -12.
                        counter -= 4;
                        swing -= 4;
                        if (swing <= -12) {
                            phase = 2;
                        }
                        break;
                    case 2:
                        // offsetY counts frames: frames 1..3 show one card at the right, 4..6 two
                        // cards, 7..12 both at the deal position, and frame 13 moves to stage 3.
                        offsetY++;
                        if (offsetY <= 3) {
                            GameCanvas.graphics.drawImage(firstCard, screenWidth() - 45, y - 25, Graphics.LEFT | Graphics.TOP);
                        } else if ((offsetY > 3) && (offsetY <= 6)) {
                            GameCanvas.graphics.drawImage(firstCard, screenWidth() - 90, y + 10, Graphics.LEFT | Graphics.TOP);
                            GameCanvas.graphics.drawImage(secondCard, screenWidth() - 45, y - 25, Graphics.LEFT | Graphics.TOP);
                        } else if ((offsetY > 6) && (offsetY <= 12)) {
                            GameCanvas.graphics.drawImage(firstCard, dealX, y, Graphics.LEFT | Graphics.TOP);
                            GameCanvas.graphics.drawImage(secondCard, dealX + 36, y + 15, Graphics.LEFT | Graphics.TOP);
                        } else if (offsetY > 12) {
                            offsetY = 0;
                            introStage = 3;
                            counter = 0;
                            swing = 0;
                            phase = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Stage 3: cards fan out over frames 1..12 and then hold, while image 20 + swing
            // sways.
            case 3:
                int fanX = screenWidth() >> 1;
                int fanY = -45 + screenHeight() / 2 + 3;
                Image one = coverBank.getImage(28);
                Image two = coverBank.getImage(27);
                Image three = coverBank.getImage(26);
                Image four = coverBank.getImage(25);
                Image five = coverBank.getImage(24);
                // The title skip sets counter to 12, so the next frame here is 13, the full fan.
                counter++;
                // While swing is 0 it advances only on multiples of 25, otherwise on multiples of
                // 4, so pose 20 holds longer than poses 21 to 23.
                int swingPeriod = (swing == 0) ? 25 : 4;
                if (counter % swingPeriod == 0) {
                    swing++;
                    swing %= 4;
                }
                // Each band of 3 frames adds cards: one centre card, then it rises, then the inner
                // pair, then the outer pair, then the outer pair rises.
                if (counter <= 3) {
                    GameCanvas.graphics.drawImage(one, fanX, fanY - 23, Graphics.HCENTER | Graphics.TOP);
                } else if ((counter > 3) && (counter <= 6)) {
                    GameCanvas.graphics.drawImage(one, fanX, fanY - 41, Graphics.HCENTER | Graphics.TOP);
                } else if ((counter > 6) && (counter <= 9)) {
                    GameCanvas.graphics.drawImage(five, fanX - 33, fanY - 23, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(four, fanX + 33, fanY - 23, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(one, fanX, fanY - 41, Graphics.HCENTER | Graphics.TOP);
                } else if ((counter > 9) && (counter <= 12)) {
                    GameCanvas.graphics.drawImage(five, fanX - 33, fanY - 40, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(four, fanX + 33, fanY - 35, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(three, fanX - 66, fanY - 17, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(two, fanX + 66, fanY - 11, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(one, fanX, fanY - 41, Graphics.HCENTER | Graphics.TOP);
                } else if (counter > 12) {
                    GameCanvas.graphics.drawImage(five, fanX - 33, fanY - 40, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(four, fanX + 33, fanY - 35, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(three, fanX - 66, fanY - 38, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(two, fanX + 66, fanY - 32, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.graphics.drawImage(one, fanX, fanY - 41, Graphics.HCENTER | Graphics.TOP);
                }
                // The swaying image is drawn over the cards.
                coverBank.getImage(20 + swing);
                GameCanvas.graphics.drawImage(coverBank.image, fanX, fanY, Graphics.HCENTER | Graphics.TOP);
                coverBank.getImage(34);
                GameCanvas.graphics.setColor(201, 121, 41);
                GameCanvas.graphics.drawString("-真人火拼", screenWidth() - (isLandscape() ? 30 : 10), fanY + 70, Graphics.TOP | Graphics.RIGHT);
                break;
            default:
                break;
        }
        coverBank.getImage(7);
    }

    // in landscape the directional keys are rotated
    public static int mapKey(int key) {
        if (!GameFlags.enabled) {
            return key;
        }
        if (!isLandscape()) {
            return key;
        }
        // Both the game-action code and the keypad digit map to the same digit. Callers list both
        // forms in their cases.
        switch (key) {
            case Canvas.KEY_NUM6:
            case -4: {
                return Canvas.KEY_NUM2;
            }
            case Canvas.KEY_NUM4:
            case -3: {
                return Canvas.KEY_NUM8;
            }
            case Canvas.KEY_NUM8:
            case -2: {
                return Canvas.KEY_NUM6;
            }
            case Canvas.KEY_NUM2:
            case -1: {
                return Canvas.KEY_NUM4;
            }
            default: {
                return key;
            }
        }
    }

    /**
     * Draws the selection bar with arrows that pulse outward by 1 px on every call.
     */
    private void drawSelectBar(Graphics g) {
        boolean landscape = isLandscape();
        Image barImage = coverBank.getImage(0);
        int barWidth = barImage.getWidth();
        barImage.getHeight();
        // Image 0 is the bar, centred at y 200 in landscape and 280 in portrait.
        g.drawImage(coverBank.image, (screenWidth() >> 1), (landscape ? 200 : 280), Graphics.HCENTER | Graphics.TOP);
        // Arrows sit 7 px beyond the bar edges plus frameTick, which is 0 or 1.
        drawArrowButton(g, (screenWidth() >> 1) - (barWidth >> 1) - 7 - frameTick, (landscape ? 200 : 280) + 5, Graphics.HCENTER | Graphics.TOP, false);
        drawArrowButton(g, (screenWidth() >> 1) + (barWidth >> 1) + 7 + frameTick, (landscape ? 200 : 280) + 5, Graphics.HCENTER | Graphics.TOP, true);
        // frameTick is flipped here, which is why it only takes 0 and 1 on the menu screens.
        frameTick = ++frameTick % 2;
    }

    /**
     * Image 17 points left. The right arrow is its mirror.
     */
    private void drawArrowButton(Graphics g, int x, int y, int anchor, boolean flipped) {
        coverBank.getImage(17);
        if (!flipped) {
            g.drawImage(coverBank.image, x, y, (Graphics.HCENTER | Graphics.TOP));
        } else {
            GameCanvas.drawMirrored(coverBank.image, x, y, (Graphics.HCENTER | Graphics.TOP));
        }
    }

    /**
     * spinnerFrame cycles 0..5, holding each 27-px frame of the strip for two calls: offsets 0, 27
     * and 54.
     */
    private void drawSpinner(int x, int y) {
        // The strip is image 120. Each frame is 42 px high.
        smallBank.getImage(120);
        drawImageClipped(smallBank.image, x, y, (spinnerFrame / 2 * 27), 0, 27, 42);
        spinnerFrame++;
        spinnerFrame %= 6;
    }

    /**
     * Placed where the dialog and message text go: centered at 160 in landscape (landscapeLayout), 120 in
     * portrait.
     */
    private void drawLogo(Graphics g){
        int dialogX = 120;
        int dialogY = 104;
        if(landscapeLayout){
            dialogX = 160;
            dialogY = 102;
        }        
        // Image 6 is drawn centred, and its size places the spinner.
        Image logo = smallBank.getImage(6);
        g.drawImage(smallBank.image, dialogX, dialogY, (Graphics.HCENTER | Graphics.TOP));
        // In landscape the spinner sits at the logo's right edge, 20 px above its bottom. In
        // portrait it sits below the logo, 20 px left of the edge.
        if(isLandscape()){
            drawSpinner(dialogX + logo.getWidth() / 2, dialogY + logo.getHeight() - 20);
        }else{
            drawSpinner(dialogX + logo.getWidth() / 2 - 20, dialogY + logo.getHeight());
        }
    }

    /**
     * Opens the dialog with the given text. defaultYes starts the highlight on "yes" (0),
     * otherwise on "no" (1).
     */
    public final void showDialog(String text, boolean defaultYes) {
        dialogTick = 0;
        dialogVisible = true;
        // Callers read dialogChoice afterwards. This method only sets the starting value.
        dialogChoice = defaultYes ? 0 : 1;
        dialogText = text;

    }

    /**
     * Hides the dialog and clears its text. dialogChoice keeps its last value.
     */
    public final void hideDialog() {
        dialogTick = 0;
        dialogVisible = false;
        dialogText = "";

    }

    /**
     * Starts a message and replaces any current one. Pass -1 to keep it until hideMessage.
     */
    public final void showMessage(String text, int displayTime) {
        if (!messageActive) {
            messageActive = true;
        }
        // Timer 1 starts display. A time of 10 shows the message for 9 frames (timer 1..9), and 0
        // or 1 shows it for one frame.
        messageTimer = 1;
        messageText = text;
        messageDuration = displayTime;
        // The text is wrapped for the two-line message area.
        messageLines = TextTable.wrapText(messageText, 110, 7);
        // A timed message does not clear a sticky flag left from before. hideMessage or expiry
        // does.
        if (displayTime == -1) {
            messageSticky = true;
        }
    }

    /**
     * Stops the message at once and restores the default duration of 10.
     */
    public final void hideMessage() {
        messageActive = false;
        messageTimer = 0;
        messageLines = null;
        // The next showMessage sets its own duration, so this value is a fallback.
        messageDuration = 10;
        messageSticky = false;
    }

    /**
     * Draws the logo and up to two lines of the message, then advances the timer.
     */
    private void drawMessage() {
        // Returns before messageLines is used, so a hidden message with a null table is never
        // read.
        if (messageTimer <= 0) {
            return;
        }
        beginBufferDraw();
        drawLogo(GameCanvas.graphics);
        int x;
        int y;
        if (landscapeLayout) {
            x = 160;
            y = 102;
        } else {
            x = 120;
            y = 104;
        }
        // A single line is drawn lower, at y + 18, so it sits centred in the area.
        if (messageLines[0] == 1) {
            drawOutlinedText(GameCanvas.graphics, messageText, x, y + 18, Graphics.HCENTER | Graphics.TOP, 16777215, 2574444);
        } else {
            int start = 0;
            // Only the first two lines are drawn, 20 px apart from y + 8. Any further lines are
            // not shown.
            for (int i = 0; i < 2 && i < messageLines[0]; i++) {
                if (i == 0) {
                    start = 0;
                } else {
                    start += messageLines[i];
                }
                int end;
                if (i + 1 >= messageLines[0]) {
                    end = messageText.length();
                } else {
                    end = start + messageLines[i + 1];
                }
                if (end >= messageText.length()) {
                    end = messageText.length();
                }
                // Slices use the same table rules as drawWrappedText.
                drawOutlinedText(GameCanvas.graphics, messageText.substring(start, end), x, y + 8 + i * 20, Graphics.HCENTER | Graphics.TOP, 16777215, 2574444);
            }
        }
        endBufferDraw();
        // Sticky messages never advance, so they stay until hideMessage.
        if (messageDuration == -1) {
            return;
        }
        // The timer advances after drawing, which is why a duration of 10 gives 9 frames.
        messageTimer++;
        if (messageTimer >= messageDuration) {
            messageTimer = 0;
            messageSticky = false;
        }

    }

    /**
     * Image 53 + index: index 1 is the pressed look set by the settings key handling.
     */
    private void drawArrowIcon(Graphics g, int index, int x, int y, boolean flipped) {
        smallBank.getImage(53 + index);
        if (!flipped) {
            g.drawImage(smallBank.image, x, y, (Graphics.HCENTER | Graphics.TOP));
        } else {
            // The mirrored copy uses a LEFT anchor, while the plain one uses HCENTER.
            GameCanvas.drawMirrored(smallBank.image, (x), (y), (Graphics.HCENTER | Graphics.LEFT));
        }
    }

    /**
     * Draws the text four times, 1 px left, right, up and down in the outline colour, then once on
     * top. Afterwards the Graphics colour is textColor.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Fills the rectangle and frames it with corner and tiled edge images from the small bank.
     * highlighted chooses a white fill and its edges, and flag chooses the other top pieces.
     */
    public final void drawPanel(Graphics g, int x, int y, int width, int height, boolean highlighted, boolean flag) {
        Image sideEdge = smallBank.getImage(62);
        Image topEdge;
        Image topLeft;
        // flag picks top images 93 and 67 instead of 92 and 66.
        if (flag) {
            topEdge = smallBank.getImage(93);
            topLeft = smallBank.getImage(67);
        } else {
            topEdge = smallBank.getImage(92);
            topLeft = smallBank.getImage(66);
        }
        Image bottomEdge;
        Image bottomLeft;
        // The fill colour and bottom pieces change with highlighted.
        if (highlighted) {
            g.setColor(16777215);
            g.fillRect(x, y, width, height);
            bottomEdge = smallBank.getImage(12);
            bottomLeft = smallBank.getImage(64);
        } else {
            g.setColor(38087);
            g.fillRect(x, y, width, height);
            bottomEdge = smallBank.getImage(14);
            bottomLeft = smallBank.getImage(65);
        }
        int cornerTopHeight = topLeft.getHeight();
        int cornerBottomHeight = bottomLeft.getHeight();
        int cornerTopWidth = topLeft.getWidth();
        int cornerBottomWidth = bottomLeft.getWidth();
        g.drawImage(topLeft, x, y, Graphics.LEFT | Graphics.TOP);
        // One extra tile covers the remainder. With a 10-px corner and width 240 that gives 44 + 1
        // tiles from x 10 to 235, and the mirrored corner covers 230..240.
        int topEdgeCount = (width - cornerTopWidth - cornerTopWidth) / 5;
        int i;
        // Top tiles are 5 px wide.
        for (i = 0; i < topEdgeCount + 1; i++) {
            g.drawImage(topEdge, x + cornerTopWidth + i * 5, y, Graphics.LEFT | Graphics.TOP);
        }
        // The right corner is the mirrored left corner, anchored at the right edge.
        GameCanvas.drawMirrored(topLeft, x + width, y, Graphics.RIGHT | Graphics.TOP);
        // Side tiles are 10 px tall, plus one for the remainder, and each is drawn on both sides.
        int leftEdgeCount = (height - cornerTopHeight - cornerBottomHeight) / 10;
        for (i = 0; i < leftEdgeCount + 1; i++) {
            g.drawImage(sideEdge, x, y + cornerTopHeight + i * 10, Graphics.LEFT | Graphics.TOP);
            GameCanvas.drawMirrored(sideEdge, x + width, y + cornerTopHeight + i * 10, Graphics.RIGHT | Graphics.TOP);
        }
        // The bottom corner is placed by its own height.
        g.drawImage(bottomLeft, x, y + height - cornerBottomHeight, Graphics.LEFT | Graphics.TOP);
        // The count uses the bottom corner width, while the start uses cornerTopWidth.
        int bottomEdgeCount = (width - cornerBottomWidth - cornerBottomWidth) / 5;
        for (i = 0; i < bottomEdgeCount + 1; i++) {
            // Bottom tiles are anchored at their bottom to y + height.
            g.drawImage(bottomEdge, x + cornerTopWidth + i * 5, y + height, Graphics.BOTTOM | Graphics.LEFT);
        }
        GameCanvas.drawMirrored(bottomLeft, x + width, y + height - cornerBottomHeight, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * A 3-px wide outlined bar, since drawRect with width 2 covers 3 columns, with a lighter line
     * down its centre.
     */
    public static void drawScrollThumb(Graphics g, int x, int y, int height) {
        g.setColor(38087);
        g.drawRect(x, y, 2, height);
        g.setColor(7393535);
        g.drawLine(x + 1, y + 1, x + 1, y + height - 1);
    }

    /**
     * The y parameter is not read. The track always starts at y 30, with 3x2 caps at 30 and at
     * height + 26 joined by a line.
     */
    public static void drawScrollTrack(Graphics g, int x, int y, int height) {
        g.setColor(19601);
        // Callers pass trackHeight + 4, so the bottom cap lands at trackHeight + 30.
        g.fillRect(x, 30, 3, 2);
        g.fillRect(x, height + 30 - 4, 3, 2);
        g.drawLine(x + 1, 30 + 2, x + 1, height + 30 - 4);
    }

    /**
     * Outline first, then a fill starting 1 px inside, so the outline shows on the top and left
     * edges.
     */
    private static void drawRoundedBox(Graphics g, int x, int y, int width, int height, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawRoundRect(x, y, width, height, 4, 4);
        g.setColor(fillColor);
        g.fillRoundRect(x + 1, y + 1, width - 1, height - 1, 4, 4);
    }

    /**
     * The anchor parameter is not read. These icon methods always use LEFT | TOP.
     */
    public final void drawTitleIcon(Graphics g, int x, int y, int anchor) {
        smallBank.getImage(41);
        g.drawImage(smallBank.image, x, y, (Graphics.LEFT | Graphics.TOP));
    }

    /**
     * Image 42, drawn at the bottom right of the list and chart screens.
     */
    public final void drawBackIcon(Graphics g, int x, int y, int anchor) {
        smallBank.getImage(42);
        g.drawImage(smallBank.image, x, y, (Graphics.LEFT | Graphics.TOP));
    }

    /**
     * Image 60, drawn next to the blinking marker on the title screen.
     */
    public final void drawHomeIcon(Graphics g, int x, int y, int anchor) {
        smallBank.getImage(60);
        g.drawImage(smallBank.image, x, y, (Graphics.LEFT | Graphics.TOP));
    }

    /**
     * Image 38 holds two 4-px halves, and each frame they swap places. With blinkPhaseA 0, the
     * left slot shows offset 0 and the right shows offset 4; with 1, the reverse.
     */
    public final void drawBlinkTop(int x, int y) {
        // Flips between 0 and 1 on every call.
        blinkPhaseA = ++blinkPhaseA % 2;
        smallBank.getImage(38);
        // The window at x shows offset 0 or 4, and the one at x + 4 shows the other half: phase 0
        // gives 0 and 4, phase 1 gives 4 and 0.
        drawImageClipped(smallBank.image, x, y, (blinkPhaseA << 2), 0, 4, 7);
        drawImageClipped(smallBank.image, x + 4, y, (4 - (blinkPhaseA << 2)), 0, 4, 7);
    }

    /**
     * Same swap as drawBlinkTop at a fixed y of 5, with its own phase. The second parameter is not
     * read.
     */
    public final void drawBlinkBottom(int x, int unused) {
        blinkPhaseB = ++blinkPhaseB % 2;
        smallBank.getImage(38);
        drawImageClipped(smallBank.image, x, 5, (blinkPhaseB << 2), 0, 4, 7);
        drawImageClipped(smallBank.image, x + 4, 5, (4 - (blinkPhaseB << 2)), 0, 4, 7);
    }
}
