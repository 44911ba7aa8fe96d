/*
 * Runs the end-of-round elimination sequence for the table, along with the in-game pause menu, the
 * money ranking page and the short blink that opens a dealt game, each drawn one frame per call.
 * drawPhase is a state machine keyed on nameTick and timed by the shared frameCounter. It slides a
 * banner in, marks the seat with the lowest score, swaps that seat's character through nextSeat
 * and loadRound, gives the newcomer the rounded average of the other scores from computeBonus, and
 * then saves progress. The static modeNone, modeDouble and modeSingle hold the character index of
 * the three other seats, and getPoorest maps indices of the scores array onto those seats. Every
 * phase change resets frameCounter to 0, and drawGame's blink schedule counts from whatever value
 * frameCounter holds when it starts.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dralatec.pub.GameCanvas;

public final class GameScreen2
{

	// 界面位置参数
	private final static int[] GAME_SCREEN_POS_CENTER = { 160, 120, 200, 160 };
	private final static int[] GAME_SCREEN_POS_SMALL = { 120, 95, 145, 120 };
	private final static int[] GAME_SCREEN_POS_WIDE = { 160, 80, 240, 160 };
	private final static int[] GAME_SCREEN_POS_TALL = { 160, 48, 272, 160 };

/**
 * Eight entries, the same 0 to 7 range that nextSeat hands out as a character index.
 */
private final String[] CHARACTER_NAMES =
{
	"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"
};

// 牌的副数
private final String[] DECK_TYPE_STRING =
{
	"一副牌", "二副牌"
};

/**
 * Set to 7 whenever the pause menu hands control to another screen through GameMenu.setNextScreen.
 */
private int exitDelay;

/**
 * Per-frame timer shared by every phase of drawPhase and by drawGame; each phase counts it up and
 * resets it to 0 when it moves on, so a leftover nonzero value shortens the next phase.
 */
private int frameCounter = 0;
private int selectedIndex = 0;
private int menuIndex = 0;

private ImageTile menuScreen;
private Sprite2 gameData;

/**
 * Raised by one each time drawPhase leaves phase 3, so once per elimination sequence.
 */
public static int roundCount = 1;
public static int gameCount = 1;
private int blinkValue = -1;

/**
 * Seven ranking entries, read by drawRanking together with labels at the same index.
 */
public static int        moneyAmounts[]   = new int[7];
// 玩家的昵称
public static String      labels[]      = new String[7];
/**
 * Money per seat; drawPhase expects at least playerCount() entries, with index 1 tied to modeNone,
 * index 2 to modeDouble on difficulty 2 or to modeSingle otherwise, and index 3 to modeSingle.
 */
public static int[]       scores;
/**
 * Character index of each of the three other seats; passed to getSpriteParams and getImageBank,
 * and replaced by nextSeat when that seat is eliminated.
 */
public static int         modeNone    = 0;
public static int         modeSingle   = 1;
public static int      	  modeDouble   = 2;

/**
 * Loop counters for the three branches of loadRound, set back to 0 afterwards.
 */
private int frameIndexTop;
private int frameIndexMid;
private int frameIndexBottom;

/**
 * Animation state per seat, used with getSpriteParams; drawPhase sets a seat's value to 5 while
 * marking it and to 6 while replacing it.
 */
private int animStateFirst  = 1;
private int animStateSecond  = 1;
private int animStateThird  = 1;

private GameMenu game;

/**
 * Per-frame data for the modeNone seat, filled by loadRound(0); row f holds one byte and two
 * shorts for each entry of frame f.
 */
private byte[][]         cardImageMap;
private short[][]        cardPosX;
private short[][]        cardPosY;

/**
 * The same layout for the modeDouble seat, filled by loadRound(1).
 */
private byte[][]         cardSkins;
private short[][]        cardFrames;
private short[][]        cardSizes;

/**
 * The same layout for the modeSingle seat, filled by loadRound(2).
 */
private byte[][]         cardFlags;
private short[][]        cardGroups;
private short[][]        cardLayers;

/**
 * True only after loadRound(1); the other two branches set it false.
 */
private boolean altLayout = false;

/**
 * Phase of drawPhase: 0 waits with no banner, 2 slides the banner in and marks the seat, 3 slides
 * it out, 4 brings in the second banner, 5 replaces the seat, 6 slides the banner out and then
 * unlocks and saves, 7 shows the soft-key icons.
 */
private int nameTick = 0;
/**
 * Chooses where the banner slides to: true stops it at the screen centre, false carries it off the
 * left edge.
 */
private boolean skipTurn = false;

private int bannerOffset = 0;
/**
 * False selects the eliminated-character banner text, true the newcomer text.
 */
private boolean done = false;
// 菜单少量文字
private String menuLabels = "继续游戏游戏设置牌型图解游戏帮助回主菜单退出游戏";
/**
 * Index of the first ranking row shown; scoreB moves by one page offset each time it changes.
 */
private int scoreA = 0;
private int scoreB = 0;

	/**
	 * Reloads one seat's per-frame data from actBank: 0 fills the modeNone arrays, 1 the
	 * modeDouble arrays, 2 the modeSingle arrays, and any other value reads nothing. Element [2]
	 * of getSpriteParams(character, animState) selects the stream and element [0] gives the frame
	 * count. Each frame is a length byte followed by that many byte, short, short entries, and the
	 * outer arrays must already have that many rows.
	 */
	public final void loadRound(final int roundIndex)
	{

		DataInputStream actStream = null;
		try
		{
			if (roundIndex == 0)
			{
				altLayout = false;
				actStream = new DataInputStream(game.actBank.openStream((getSpriteParams(modeNone, animStateFirst)[2])));
				// 分配值空间
				for (frameIndexTop = 0; frameIndexTop < getSpriteParams(modeNone, animStateFirst)[0]; frameIndexTop++)
				{
					// The length is a signed byte, so a value above 127 reads as negative and the
					// allocation throws; the catch then prints the message and leaves the
					// remaining rows as they were.
					byte byteLen = actStream.readByte();
					cardImageMap[frameIndexTop] = new byte[byteLen];
					cardPosX[frameIndexTop] = new short[byteLen];
					cardPosY[frameIndexTop] = new short[byteLen];
					for (int i = 0; i < byteLen; i++)
					{
						cardImageMap[frameIndexTop][i] = actStream.readByte();
						cardPosX[frameIndexTop][i] = actStream.readShort();
						cardPosY[frameIndexTop][i] = actStream.readShort();
					}
				}
				frameIndexTop = 0;
			}
			else if (roundIndex == 2)
			{
				altLayout = false;
				actStream = new DataInputStream(game.actBank.openStream((getSpriteParams(modeSingle, animStateThird)[2])));
				// 分配值空间
				for (frameIndexBottom = 0; frameIndexBottom < getSpriteParams(modeSingle, animStateThird)[0]; frameIndexBottom++)
				{
					byte byteLen = actStream.readByte();
					cardFlags[frameIndexBottom] = new byte[byteLen];
					cardGroups[frameIndexBottom] = new short[byteLen];
					cardLayers[frameIndexBottom] = new short[byteLen];
					for (int i = 0; i < byteLen; i++)
					{
						cardFlags[frameIndexBottom][i] = actStream.readByte();
						cardGroups[frameIndexBottom][i] = actStream.readShort();
						cardLayers[frameIndexBottom][i] = actStream.readShort();
					}
				}
				frameIndexBottom = 0;
			}
			else if (roundIndex == 1)
			{
				// Only this branch turns altLayout on.
				altLayout = true;
				actStream = new DataInputStream(game.actBank.openStream((getSpriteParams(modeDouble, animStateSecond)[2])));
				for (frameIndexMid = 0; frameIndexMid < getSpriteParams(modeDouble, animStateSecond)[0]; frameIndexMid++)
				{
					byte byteLen = actStream.readByte();
					cardSkins[frameIndexMid] = new byte[byteLen];
					cardFrames[frameIndexMid] = new short[byteLen];
					cardSizes[frameIndexMid] = new short[byteLen];
					for (int i = 0; i < byteLen; i++)
					{
						cardSkins[frameIndexMid][i] = actStream.readByte();
						cardFrames[frameIndexMid][i] = actStream.readShort();
						cardSizes[frameIndexMid][i] = actStream.readShort();
					}
				}
				frameIndexMid = 0;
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
				// opened; an unmatched roundIndex skips both.
				if (actStream != null)
				{
					actStream.close();
					game.actBank.closeStream();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Draws one frame of the elimination sequence and moves nameTick on when a phase's frame
	 * budget runs out. findPoorestSeat and getPoorest are evaluated again on every frame, so the
	 * marked seat is whichever is lowest at that moment. When index 0 is lowest, getPoorest gives
	 * -1: no marker is drawn and nobody is replaced, though the phases still run.
	 */
	private void drawPhase(final Graphics graph)
	{
		if (nameTick > 1)
		{
			final String textPhase = (!done) ? "本轮淘汰人物" : "本轮出场人物";
			final boolean landscape = GameMenu.isLandscape();
			// 滚动部分
			if (skipTurn)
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
				game.smallBank.getImage(5);
				graph.drawImage(game.smallBank.image, (getScreenWidth() + 73) - bannerOffset,
				(landscape) ? 150 : 222, Graphics.HCENTER | Graphics.TOP);
				GameMenu.drawOutlinedText(graph, textPhase, (getScreenWidth() + 73) - bannerOffset,
				(landscape) ? 154 : 226,
				Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x27486C);
			}
		}

		switch (nameTick)
		{
		// Phase 0 waits 30 frames before the banner appears; nameTick then jumps to 2, skipping 1.
		case 0:
			done = false;
			skipTurn = true;
			if (++frameCounter >= 30)
			{
				frameCounter = 0;
				nameTick = 2;
			}
			break;

		// Phase 2 runs 25 frames: frames 1 to 5 draw image 84 at (x, y), and frames 6 to 25 draw
		// image 85 at (nx, ny), 25 pixels lower and, for the side seats, shifted toward the edge.
		case 2:
			++frameCounter;
			int frame = (frameCounter <= 5) ? 0 : 1;

			int x = 0;
			int y = 0;
			int nx = 0;
			int ny = 0;

			Graphics g = graph;

			switch (getPoorest(findPoorestSeat()))
			{
			// Slot 0 is the left seat, slot 1 the raised centre seat and slot 2 the right seat; y
			// depends on orientation.
			case 0:
				x = 42;
				y = (GameMenu.isLandscape()) ? 107 : 180;
				nx = 27;
				ny = y + 25;
				animStateFirst = 5;
				game.smallBank.getImage(84 + frame);
				g.drawImage(game.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				x = (getScreenWidth() >> 1);
				y = (GameMenu.isLandscape()) ? 72 : 153;
				nx = x;
				ny = y + 25;
				animStateSecond = 5;
				game.smallBank.getImage(84 + frame);
				g.drawImage(game.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				x = getScreenWidth() - 42;
				y = (GameMenu.isLandscape()) ? 107 : 180;
				nx = getScreenWidth() - 25;
				ny = y + 25;
				animStateThird = 5;
				game.smallBank.getImage(84 + frame);
				g.drawImage(game.smallBank.image, ((frame == 0) ? x : nx),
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
				game.smallBank.getImage(84 + frame);
				g.drawImage(game.smallBank.image, ((frame == 0) ? x : nx),
				((frame == 0) ? y : ny),
				Graphics.HCENTER | Graphics.TOP);
				break;
			}

			if (frameCounter >= 25)
			{
				frameCounter = 0;
				nameTick = 3;
			}

			break;
		// Phase 3 lasts 20 frames with skipTurn off so the banner slides away; on leaving, the
		// offset restarts from 0 and roundCount grows.
		case 3:
			if (++frameCounter >= 20)
			{
				frameCounter = 0;
				nameTick = 4;
				bannerOffset = 0;
				++roundCount;
			}
			skipTurn = false;
			break;

		// Phase 4 repeats the 30-frame slide-in with the newcomer text.
		case 4:
			done = true;
			skipTurn = true;
			if (++frameCounter >= 30)
			{
				frameCounter = 0;
				nameTick = 5;
			}
			break;

		case 5:
			++frameCounter;
			// Phase 5 runs 8 frames; frameCounter / 3 gives 0 for frames 1-2, 1 for 3-5 and 2 for
			// 6-8, drawing images 94 to 96 at y, y+5 and y+10.
			frame = (frameCounter / 3);

			x = 0;
			y = 0;
			nx = 0;
			ny = 0;
			g = graph;

			switch (getPoorest(findPoorestSeat()))
			{
			case 0:
				x = 18;
				y = ((((GameMenu.isLandscape()) ? 87 : 162) - 25));
				nx = x;
				ny = y + 5;
				int cx = ny + 5;

				animStateFirst = 6;
				game.smallBank.getImage(94 + frame);
				g.drawImage(game.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				x = (getScreenWidth() >> 1);
				// The centre seat's top sits above the base line by element [4] of
				// getSpriteParams(modeDouble, 0) plus 20 pixels.
				y = (((GameMenu.isLandscape()) ? 103 : 184)) - getSpriteParams(modeDouble, 0)[4] - 20;
				nx = x;
				ny = y + 5;
				cx = ny + 5;
				animStateSecond = 6;
				game.smallBank.getImage(94 + frame);
				g.drawImage(game.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				x = getScreenWidth() - 18;
				y = (((GameMenu.isLandscape()) ? 87 : 162) - 25);
				nx = x;
				ny = y + 5;
				cx = ny + 5;
				animStateThird = 6;
				game.smallBank.getImage(94 + frame);
				g.drawImage(game.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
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

				game.smallBank.getImage(94 + frame);
				g.drawImage(game.smallBank.image, x, ((frame == 0) ? y : ((frame == 1) ? ny : cx)),
				Graphics.HCENTER | Graphics.TOP);
				break;
			}
			// The swap happens once, on the first frame: the old character's images and the shared
			// action cache are dropped before nextSeat picks the new index and loadRound reads its
			// data.
			if (frameCounter == 1)
			{
				switch (getPoorest(findPoorestSeat()))
				{
				case -1:
					break;
				case 0:
					getImageBank(modeNone).clearCache();
					game.actBank.clearCache();
					modeNone = nextSeat();
					loadRound(0);
					break;
				case 1:
					getImageBank(modeDouble).clearCache();
					game.actBank.clearCache();
					modeDouble = nextSeat();
					loadRound(1);
					break;
				case 2:
					getImageBank(modeSingle).clearCache();
					game.actBank.clearCache();
					modeSingle = nextSeat();
					loadRound(2);
					break;
				}
			}

			// After frame 8 the newcomer's score becomes the rounded average of the others. Slot 1
			// only arises on difficulty 2, and there slot 2 maps to score index 3 rather than 2.
			if (frameCounter >= 8)
			{
				frameCounter = 0;
				nameTick = 6;
				switch (getPoorest(findPoorestSeat()))
				{
				case 0:
					scores[1] = computeBonus(1);
					break;
				case 1:
					if (GameMenu.difficulty == 2)
					{
						scores[2] = computeBonus(2);
					}
					break;
				case 2:
					if (GameMenu.difficulty == 2)
					{
						scores[3] = computeBonus(3);
					}
					else
					{
						scores[2] = computeBonus(3);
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
		// unlockState, stores 1 so later passes skip this step, and shows the message. Progress is
		// saved every time.
		case 6:
			++frameCounter;
			skipTurn = false;
			if (frameCounter >= 30)
			{
				byte[] unlockTime = new byte[1];
				unlockTime[0] = GameCanvas.readByte(49);
				if (unlockTime[0] == 0)
				{
					GameMenu.unlockState = 1;
					GameCanvas.writeByte((byte) 1, 49);
					game.showMessage("道具模式已解锁！", 20);
				}
				nameTick = 7;
				game.saveProgress();
			}

			break;
		// Phase 7 only draws the soft-key icons; drawPhase itself never moves past it.
		case 7:
			if (GameMenu.isLandscape())
			{
				game.drawBlinkTop(getScreenWidth() - 4 * 2,
				getScreenHeight() - 11);
				game.drawTitleIcon(graph,
				getScreenWidth() - 4 * 2 - 16,
				getScreenHeight() - 16,
				Graphics.LEFT | Graphics.TOP);
				game.drawBlinkBottom(getScreenWidth() - 4 * 2,
				5);
				game.drawBackIcon(graph,
				getScreenWidth() - 4 * 2 - 16,
				0,
				Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				game.drawTitleIcon(GameCanvas.graphics,
				0,
				getScreenHeight() - 16,
				Graphics.LEFT | Graphics.TOP);
				game.drawBackIcon(GameCanvas.graphics,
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
	 * four on difficulty 2.
	 */
	private int nextSeat()
	{
		int[] power = new int[playerCount()];
		int max = -1;

		power[1] = modeNone;

		power[2] = (GameMenu.difficulty == 2) ? modeDouble : modeSingle;

		if (GameMenu.difficulty == 2)
		{
			power[3] = modeSingle;
		}

		for (int i = 0; i < playerCount(); i++)
		{
			if (max < power[i])
			{
				max = power[i];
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
	private int computeBonus(final int without)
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
	 * Maps a score index to the seat slot that drawPhase animates: 1 to 0, 3 to 2, and 2 to 1 on
	 * difficulty 2 or to 2 otherwise. Index 0 and any other value give -1.
	 */
	private static int getPoorest(final int pos)
	{
		int dir = -1;
		switch (pos)
		{
			case 0:
			{
				dir = -1;
				break;
			}
			case 1:
			{
				dir = 0;
				break;
			}
			case 2:
			{
				dir = (GameMenu.difficulty == 2) ? 1 : 2;
				break;
			}
			case 3:
			{
				dir = 2;
				break;
			}
		}
		System.out.println("dir = " + dir);
		return dir;
	}

	/**
	 * Handles one key press and draws the pause menu on every frame; a confirm key turns the
	 * highlighted row into a command that is acted on within the same call.
	 */
	private void updateMenu()
	{
		int command = -1;
		// 56 and -2 move the highlight down, 50 and -1 move it up, and -6, -5 and 53 confirm.
		switch (GameMenu.mapKey(GameCanvas.lastKey))
		{
		// 下
		case 56:
		case -2:
			GameCanvas.playOnce(GameMenu.soundMove);
			selectedIndex = GameCanvas.nextIndex(selectedIndex, 5, true);
			break;
		// 上
		case 50:
		case -1:
			GameCanvas.playOnce(GameMenu.soundMove);
			selectedIndex = GameCanvas.previousIndex(selectedIndex, 5, true);
			break;
		case -6:
		case -5:
		// 确认
		case 53:
			GameCanvas.playOnce(GameMenu.soundSelect);
			command = selectedIndex;
			break;
		}

		// Commands 0, 4 and 5 change state directly; commands 1 to 3 queue another screen and set
		// exitDelay.
		switch (command)
		{
		case 0:
			setState(7, true, false);
			break;
		case 1:
			exitDelay = 7;
			GameMenu.setNextScreen(6);
			break;
		case 2:
			exitDelay = 7;
			GameMenu.setNextScreen(10);
			break;
		case 3:
			exitDelay = 7;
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
		final int b_h = 102;
		final int ox = 4;
		final int oy = 3;
		final Graphics g = GameCanvas.graphics;
		final Image bmpMiddle = game.smallBank.getImage(71);
		final Image bmpLeftBorder = game.smallBank.getImage(68);
		final Image bmpTopBorder = game.smallBank.getImage(70);
		final Image bmpBottomBorder = game.smallBank.getImage(69);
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
		GameCanvas.drawAnchored(bmpTopBorder, b_x + b_w, b_y, Graphics.RIGHT | Graphics.TOP);
		// 左右两条边界
		for (int i = 0; i < (((b_h - top_h - bottom_h) / middle_h) + 1); i++)
		{
			g.drawImage(bmpLeftBorder, b_x, b_y + top_h + (i * middle_h), Graphics.LEFT | Graphics.TOP);
			GameCanvas.drawAnchored(bmpLeftBorder, b_x + b_w, b_y + top_h + (i * middle_h), Graphics.RIGHT | Graphics.TOP);
		}
		// 最底端
		g.drawImage(bmpBottomBorder, b_x, b_y + b_h - bottom_h, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < (((b_w - bottom_w - bottom_w) / middle_w) + 1); i++)
		{
			g.drawImage(bmpMiddle, b_x + top_w + (i * middle_w), b_y + b_h, Graphics.LEFT | Graphics.BOTTOM);
		}
		// 最底端右边界
		GameCanvas.drawAnchored(bmpBottomBorder, b_x + b_w, b_y + b_h - bottom_h, Graphics.RIGHT | Graphics.TOP);
		// Loads image 48 into smallBank.image, which the icon calls below read.
		game.smallBank.getImage(48);
		final int font_height = 12;

		// Each row takes 19 pixels: a 12x12 icon cut from image 48 at source y = i * 12, the label
		// 13 pixels to its right, and a separator under every row but the last.
		for (int i = 0; i < 5; i++)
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
			GameMenu.drawImageClipped(game.smallBank.image,
			b_x + ox,
			b_y + oy + 18 - font_height, 0, i * font_height, font_height, font_height);
			GameMenu.drawOutlinedText(GameCanvas.graphics, menuLabels.substring(i << 2, (i << 2) + 4),
			b_x + ox + font_height + 1, b_y + oy,
			Graphics.TOP | Graphics.LEFT, font_color, 0x27486C);
			b_y += 19;
			GameCanvas.graphics.setColor(0x4C91);
			if (i < 4)
			{
				GameCanvas.graphics.drawLine(b_x + ox, b_y + ox - 1,
				b_x + ox + b_w - (ox * 2), b_y + ox - 1);
			}
		}
	}

	/**
	 * Draws the ranking page and handles its keys in one call: a title image, four column
	 * headings, then up to seven rows starting at scoreA, each showing name, title, money and
	 * badge.
	 */
	public final void drawRanking()
	{
		int width = 0;
		int height = 0;
		int p_x = 0;
		int m_x = 0;
		int g_x = 0;
		int l_x = 0;
		// Column centres and page size follow the orientation: 320x240 in landscape, 240x320 in
		// portrait.
		if (GameMenu.isLandscape())
		{
			width = 320;
			height = 240;
			p_x = 64;
			m_x = 128;
			g_x = 192;
			l_x = 256;
		}
		else
		{
			width = 240;
			height = 320;
			p_x = 41;
			m_x = 94;
			g_x = 150;
			l_x = 198;
		}
		int y = 55;
		Graphics g = GameCanvas.graphics;

		int field_height = 19;
		// 绘制背景
		game.drawPanel(GameCanvas.graphics, 0, 0, width, height, true, true);
		game.drawBlinkTop(getScreenWidth() - 4 * 2,
		getScreenHeight() - 11);
		game.drawBackIcon(GameCanvas.graphics,
		getScreenWidth() - 4 * 2 - 16,
		getScreenHeight() - 16,
		Graphics.LEFT | Graphics.TOP);
		game.smallBank.getImage(114);

		g.drawImage(game.smallBank.image, width >> 1, 2, Graphics.TOP | Graphics.HCENTER);

		GameCanvas.graphics.setColor(0x4C91);
		GameCanvas.graphics.drawString("玩家", p_x, 35,
		Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("头衔", m_x, 35,
		Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("金额", g_x, 35,
		Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("徽章", l_x, 35,
		Graphics.HCENTER | Graphics.TOP);

		GameCanvas.graphics.setColor(0x0);
		int maxPerPage = 7;
		game.smallBank.getImage(47);
		for (int i = scoreA; i < Math.min(7, scoreA + maxPerPage); i++)
		{
			GameCanvas.graphics.setColor(0x0);
			GameCanvas.graphics.drawString(labels[i], p_x, y,
			Graphics.HCENTER | Graphics.TOP);
			GameCanvas.graphics.drawString(moneyAmounts[i] + "", g_x, y,
			Graphics.HCENTER | Graphics.TOP);
			// The title comes from money bands: row 0 is always 首富, bounds of 2000, 4000, 8000,
			// 14000 and 20000 pick the next titles, and anything above gives 银行家; 5000 falls in
			// the 4000-8000 band, 富农.
			GameCanvas.graphics.drawString((i == 0) ? "首富" : ((moneyAmounts[i] <= 2000) ? "赤贫" : ((moneyAmounts[i] > 2000 && moneyAmounts[i] <= 4000) ? "佃户" : ((moneyAmounts[i] > 4000 && moneyAmounts[i] <= 8000) ? "富农"
			: ((moneyAmounts[i] > 8000 && moneyAmounts[i] <= 14000) ? "地主" : ((moneyAmounts[i] > 14000 && moneyAmounts[i] <= 20000) ? "资本家" : "银行家"))))),
			m_x, y,
			Graphics.HCENTER | Graphics.TOP);

			// The badge is a 14x14 cell of image 47 at source y = band * 14: band 3 for row 0, 0
			// up to 4000, 1 up to 12000, and 2 above that; 9000 gives band 1, so y = 14.
			GameMenu.drawImageClipped(game.smallBank.image,
			l_x - 7,
			y + 2,
			0, ((i == 0) ? 3 : ((moneyAmounts[i] <= 4000) ? 0 : ((moneyAmounts[i] > 4000 && moneyAmounts[i] <= 12000) ? 1
			: 2))) * 14, 14, 14);

			y += field_height;

			GameCanvas.graphics.setColor(0x70D0FF);
			GameCanvas.graphics.drawLine(12, y, getScreenWidth() - 12 - 1, y);
			++y;
		}

		int yp = getScreenHeight() - 60 - 4;

		switch (GameMenu.mapKey(GameCanvas.lastKey))
		{
		// 确认
		case -7:
		case -6:
		case 53:
		case -5:
			GameCanvas.playOnce(GameMenu.soundSelect);
			setState(1, true, false);
			GameMenu.setNextScreen(8);
			break;
		// 向下
		case 56:
		case -2:
			// Scrolling down requires another entry below the page, scoreA + 7 < 7; scrolling up
			// stops at row 0.
			if ((scoreA + maxPerPage) < 7)
			{
				scoreA++;
				scoreB += yp;
			}
			break;
		// 向上
		case 50:
		case -1:
			if (scoreA > 0)
			{
				scoreA--;
				scoreB -= yp;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the table, then runs a short blink in which the side tiles use variant 0 for frames
	 * 1-2, variant 1 for frames 3-4 and their settled form afterwards. Once frameCounter passes
	 * 10, direction is fixed at blinkValue and state 12 takes over.
	 */
	private void drawGame(final Graphics graph)
	{
		drawScene(graph);
		drawHeader(graph);
		// 桌面上的筹码
		for (int i = 1; i < playerCount(); i++)
		{
			// 绘制筹码
			drawStackedChips(graph);
		}
		// 牌面
		drawHand2(graph);
		// 卡牌闪烁效果
		gameData.direction = ((frameCounter % 2) == 0) ? blinkValue : -1;
		// The parity is taken before the increment, so a counter starting at 0 shows blinkValue
		// first and -1 on the next frame.
		frameCounter++;

		switch (frameCounter)
		{
		case 1:
		case 2:
			drawSideTiles(graph, 2, 15, false, 0);
			break;
		case 3:
		case 4:
			drawSideTiles(graph, 2, 15, false, 1);
			break;
		default:
			drawSideTiles(graph, 2, 15, true, 0);
			break;
		}

		if (frameCounter > 10)
		{
			// 取消闪烁
			gameData.direction = blinkValue;
			setState(12, true, false);
		}
	}
}
