/*
 * Draws the animated characters and small marker images for a game screen, using image banks held
 * by the GameMenu in game. Three draw slots each pair a character index (modeNone, modeDouble,
 * modeSingle) with an animation variant, a current frame and a tick counter. drawAnimatedSprite
 * reads getSpriteParams for frame counts and offsets, splits each frame's part ids between the
 * character's own bank and the shared digit0Bank, and advances the frame every fifth tick. Smaller
 * helpers place a marker by blinkValue, stack or flip single images, reset per-round counters and
 * record level changes.
 */
package game;

import com.dralatec.pub.GameCanvas;
import com.dralatec.resource.BinReader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{
	/**
	 * These constants serve as per-character base part ids through getKindCode. A part id at or
	 * above a character's base is drawn from the shared digit0Bank, and a lower one from the
	 * character's own bank.
	 */
	private static final byte STATE_HUMAN = 48;

	private static final byte STATE_BANKER = 50;
	private static final byte STATE_BOTTOM_TOKEN = 58;
	private static final byte STATE_WINNER = 59;

	private static final byte STATE_RACES = 43;

	private static final byte STATE_RIVER = 44;
	private static final byte STATE_PLACE = 45;
	private static final byte STATE_LANDLORD = 70;
	
			
	private static final int[] anchorsSmall =
	{
		120, 95, 145, 120
	};
	
	/**
	 * drawCursor reads indices 1, 2 and 3 of this array as marker y values when
	 * GameMenu.isLandscape() is true; index 0 is not read there.
	 */
	private static final int[] seatRect6 =
	{
		160, 130, 130, 126
	};

	/**
	 * This is the portrait counterpart of seatRect6. For example, marker position 1 gets y 215 +
	 * 15 = 230 here, against 130 + 15 = 145 in landscape.
	 */
	private static final int[] rectPrompt =
	{
		250, 215, 215, 205
	};

	private final String[] characterNames =
	{
		"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"
	};

	private final String[] deckNames =
	{
		"一副牌", "二副牌"
	};

	private int animFrame2 = 0;
	private int cursorB = 0;
	private Sprite2 gameData;
	private int blinkValue = -1;
	public static String[] labels = new String[7];

	public static int[] scores;

    /**
     * These per-player arrays are cleared by resetState for the first playerCount() entries, so
     * each must be non-null and at least that long before a reset.
     */
    private int[] scoreDeltas;
    private boolean[] activeFlags;

    private int[] bets;

	/**
	 * These fields are used as character indices 0..7: modeNone drives slot 0, modeDouble slot 1
	 * and modeSingle slot 2. drawAnimatedSprite draws nothing for a slot whose index falls outside
	 * 0..7.
	 */
	public static int modeNone = 0;
	public static int modeSingle = 1;
	public static int modeDouble = 2;
	/**
	 * These hold the current frame of slots 0, 1 and 2. Each is reduced modulo its animation's
	 * frame count at the end of every draw of that slot.
	 */
	private int frameIndexTop;
	private int frameIndexMid;

    private int frameIndexBottom;
	/**
	 * These are the animation variants of slots 0, 1 and 2, passed as the second argument of
	 * getSpriteParams. They start at 1 and resetState sets them to 0.
	 */
	private int animStateFirst = 1;
	private int animStateSecond = 1;
	private int animStateThird = 1;
	/**
	 * Field initializers run in declaration order, so the initLevel fields start from the
	 * variants' initial value 1. After that, only setStateIfChanged updates them.
	 */
	private int initLevelA = (animStateFirst);
	private int initLevelB = animStateSecond;
	
	private int initLevelC = (animStateThird);
	/**
	 * These are per-slot tick counters: pickA for slot 0, pickC for slot 1 and pickB for slot 2.
	 */
	private int pickA;

    private int pickB;
	private int pickC;

	private GameMenu game;
	private int hintCount = 0;
	private int hintShown = 0;

	/**
	 * The table is indexed [frame][part] and holds the part ids for slot 0, with x offsets in
	 * cardPosX and y offsets in cardPosY at the same indices. For each frame, the offset rows must
	 * be at least as long as the id row.
	 */
	private byte[][] cardImageMap;
	private short[][] cardPosX;
	private short[][] cardPosY;
	/**
	 * cardSkins holds slot 1 part ids. cardFrames gives their x offsets and cardSizes their y
	 * offsets, all indexed the same way.
	 */
	private byte[][] cardSkins;
	private short[][] cardFrames;
	
	private short[][] cardSizes;
	/**
	 * cardFlags holds slot 2 part ids. cardGroups gives their x offsets and cardLayers their y
	 * offsets.
	 */
	private byte[][] cardFlags;
	private short[][] cardGroups;
	private short[][] cardLayers;
	/**
	 * When set, getSpriteParams picks the second image id of each pair, which is usually 9 higher
	 * (for example 99 instead of 90).
	 */
	private boolean altLayout = false;

	/* Resets counters, animation states and the per-player arrays. */
	private void resetState()
	{
		hintCount = 0;
		hintShown = 0;
		animFrame2 = 0;
		cursorB = 0;
		// The variants drop to 0 here, whereas the field initializers start them at 1.
		animStateFirst = 0;
		animStateThird = 0;

        animStateSecond = 0;

		for(int k = 0; k < playerCount(); k++)
		{
			activeFlags[k] = false;
			bets[k] = 0;
            scoreDeltas[k] = 0;
		}
	}

	// Draws the marker image at the position selected by blinkValue.
	private void drawCursor(Graphics graphics)
	{
		// Any negative value hides the marker.
		if(blinkValue < 0)
		{
			return;
		}

		int imgCode = 72;
		// getImage must come before the draw below, which reads game.smallBank.image rather than a
		// return value.
		game.smallBank.getImage(imgCode);

		int posx = 0;
		int posy = 0;

		int flags = 0;

		switch(blinkValue)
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
				posy = (GameMenu.isLandscape() ? seatRect6[1] : rectPrompt[1]) + 15;
				// 1|16 is HCENTER|TOP: the marker is centred on x 35 with its top at the seat's y
				// plus 15.
				flags = (1 | 16);
			break;

			case 2:
				// On difficulty 2 this position moves to the horizontal centre and uses index 3
				// with a 10 px gap. Otherwise it mirrors position 1 at 35 px from the right edge.
				if(GameMenu.difficulty == 2)
				{
					posx = (getScreenWidth() >> 1);
					posy = (GameMenu.isLandscape() ? seatRect6[3] : rectPrompt[3]) + 10;

					flags = (1 | 16);
				}
				else
				{
					posx = getScreenWidth() - 35;
					posy = (GameMenu.isLandscape() ? seatRect6[2] : rectPrompt[2]) + 15;
					flags = (1 | 16);
				}
			break;

			case 3:
				posx = getScreenWidth() - 35;
				posy = (GameMenu.isLandscape() ? seatRect6[1] : rectPrompt[1]) + 15;
				flags = (1 | 16);
			break;
		}

		// A blinkValue above 3 leaves x, y and the anchor at 0, so the image is drawn at the
		// top-left corner.
		graphics.drawImage(game.smallBank.image, posx, posy, flags);
	}

	// Draws image 31 three times, each copy two pixels higher than the last.
	private void drawStackedImage(Graphics graphics, int x, int y)
	{
        game.smallBank.getImage(31);
        // Each pass raises y by k*2: with y = 100 the copies are drawn at 100, 98 and 96, all
        // HCENTER|TOP.
        for(int k = 0; k < 3; k++)
		{
            graphics.drawImage(game.smallBank.image, x, y - (k << 1), 1 | 16);
		}
	}

	// Draws image 121, through GameCanvas.drawAnchored when flipped is set.
	private void drawFlippableImage(Graphics graphics, int posx, int posy, boolean flipped)
	{
		int imgid = 121;
		game.smallBank.getImage(imgid);

		if(flipped)
		{
			// Both branches use anchor 17 (HCENTER|TOP); only the drawing call differs.
			GameCanvas.drawAnchored(game.smallBank.image, posx, posy, 17);
		}
		else
		{
			graphics.drawImage(game.smallBank.image, posx, posy, 17);
		}
	}

	/* Animation parameters for a character and animation.
	   Returns int[5]: [frame count, loop start frame, image id, y offset, y offset used by slot 1]. */
	@SuppressWarnings("fallthrough")
	private int[] getSpriteParams(int type, int variant)
	{
		// A type or variant that no case matches leaves the matching entries at 0. Callers divide
		// and take the modulo by result[0], so only listed variants should be passed.
		int[] result = new int[5];

		// type is the character index 0..7 and variant the animation number (0..7 or 10).
		switch(type)
		{
			case 0:
				switch(variant)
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
				switch(variant)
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
				switch(variant)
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
				switch(variant)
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
				switch(variant)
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
				switch(variant)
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
				switch(variant)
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
				switch(variant)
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
	private BinReader getImageBank(int playerIndex)
	{
		BinReader result = null;

		// Only indices 0..7 map to a bank; any other index returns null. drawAnimatedSprite checks
		// the range before calling.
		switch(playerIndex)
		{
			case 0:
                result = game.digit3Bank;
            break;

            case 1:
                result = game.digit6Bank;
            break;

            case 2:
                result = game.digit4Bank;
            break;

            case 3:
                result = game.digit5Bank;
            break;

            case 4:
                result = game.digit1Bank;
            break;

            case 5:
                result = game.digit7Bank;
            break;

            case 6:
                result = game.digit8Bank;
            break;

            case 7:
                result = game.digit2Bank;
        }

        return result;
	}

	/* First frame id of a character that refers to the shared image bank;
	 * lower ids come from the character's own bank. */
	private static byte getKindCode(int playerIndex)
	{
		int result = 0;

		// For example, character 0 has base 59: part id 61 becomes shared image 2, while part id
		// 40 stays below the base and is read from digit3Bank.
		switch(playerIndex)
		{
			case 0:
				result = STATE_WINNER;
			break;

            case 1:
				result = STATE_HUMAN;
			break;

            case 2:
				result = STATE_LANDLORD;
			break;

            case 3:
				result = STATE_BANKER;
			break;

            case 4:
				result = STATE_PLACE;
			break;

            case 5:
				result = STATE_RACES;
			break;

            case 6:
				result = STATE_RIVER;
			break;

            case 7:
				result = STATE_BOTTOM_TOKEN;
		}

		return (byte)result;
	}

	/* Returns the value from gameData.animSeq for a slot, never below zero.
	 * It selects the image set used for the shared frames 3..5. */
	private int getRowOffset(int slotIndex)
	{
		int result = 0;

		// Slot 1 gets 0 unless difficulty is 2. On difficulty 2, slots 0..2 read animSeq[1..3];
		// otherwise slot 2 reads animSeq[2].
		switch(slotIndex)
		{
			case 0:
				result = gameData.animSeq[1];
			break;
			case 1:
				if(GameMenu.difficulty == 2)
				{
					result = gameData.animSeq[2];
				}
			break;
			case 2:
				if(GameMenu.difficulty == 2)
				{
					result = gameData.animSeq[3];
				}
				else
				{
					result = gameData.animSeq[2];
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
	 * from the shared digit0Bank; flipped mirrors the x offsets. */
	@SuppressWarnings("fallthrough")
	private void drawAnimatedSprite(Graphics graphics, int slotIndex, int posx, int posy, int flags, boolean flipped)
	{
		Image img = null;

		// Each part's branch sets mode: 1 marks an ordinary part, drawn through
		// GameCanvas.drawAnchored when flipped; 2 marks a shared part 3..5, always drawn with
		// graphics.drawImage.
		int mode = 0;

		drawSlot:
		switch(slotIndex)
		{
			case 0:
				// An out-of-range character index draws nothing and also skips the frame advance.
				if(modeNone > 7 || modeNone < 0)
				{
					break drawSlot;
				}
				pickA++;
					// The counter wraps at frames*5-1. With 4 frames the modulus is 19, so the
					// frame advances at ticks 5, 10, 15 and 0; the step from 15 to 0 takes four
					// ticks instead of five.
					pickA %= getSpriteParams(modeNone, animStateFirst)[0] * 5 - 1;
					for(int rowIndex1 = 0; rowIndex1 < cardImageMap[frameIndexTop].length; rowIndex1++)
					{
						// This subtraction turns the raw part id into an offset from the
						// character's base, which decides which bank holds the image.
						int imgId = cardImageMap[frameIndexTop][rowIndex1] - getKindCode(modeNone);

						if(imgId < 0)
						{
							img = getImageBank(modeNone).getImage(cardImageMap[frameIndexTop][rowIndex1]);
							mode = 1;
						}
						else if(imgId < 3 && imgId >= 0)
					{
						img = game.digit0Bank.getImage(imgId);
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
                            img = game.digit0Bank.getImage((imgId == 3 ? 5 : 3) + getRowOffset(0) * 3);
						}
						else
						{
							img = game.digit0Bank.getImage(imgId + getRowOffset(0) * 3);
						}
					}
					else if(imgId == 4)
					{
						mode = 2;
						img = game.digit0Bank.getImage(imgId + getRowOffset(0) * 3);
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
										cardPosX[frameIndexTop][rowIndex1],
										posy - getSpriteParams(modeNone, animStateFirst)[3] +
												cardPosY[frameIndexTop][rowIndex1], flags);
							}
						}
						else
						{
							// The image is fetched again with the same index as above, so this
							// does not change which image is drawn.
							img = game.digit0Bank.getImage(imgId + getRowOffset(0) * 3);
							graphics.drawImage(img, posx + cardPosX[frameIndexTop][rowIndex1], posy - getSpriteParams(modeNone, animStateFirst)[3] + cardPosY[frameIndexTop][rowIndex1], flags);
						}
					}
					else if(flipped)
					{
						// Ordinary parts of a flipped sprite go through GameCanvas.drawAnchored
						// with the x offset subtracted from posx.
						GameCanvas.drawAnchored(img, posx -
								cardPosX[frameIndexTop][rowIndex1],
								posy - getSpriteParams(modeNone, animStateFirst)[3] + cardPosY[frameIndexTop][rowIndex1], flags);
					}
					else
					{
						graphics.drawImage(img, posx + cardPosX[frameIndexTop][rowIndex1], posy - getSpriteParams(modeNone, animStateFirst)[3] + cardPosY[frameIndexTop][rowIndex1], flags);
					}
				}

				// The frame advances only on ticks that are multiples of 5. Running past the last
				// frame jumps back to the loop start in result[1], so frames before it play once.
				if(pickA % 5 == 0)
				{
					frameIndexTop++;

					if(frameIndexTop > getSpriteParams(modeNone, animStateFirst)[0] - 1)
					{
						frameIndexTop = getSpriteParams(modeNone, animStateFirst)[1];
					}
				}

				// This keeps the frame index below the frame count for the next call, for example
				// after animStateFirst switches to a shorter animation.
				frameIndexTop %= getSpriteParams(modeNone, animStateFirst)[0];
			break;
			
			// Slot 1 works like slot 0 but uses modeDouble, animStateSecond, pickC and the
			// cardSkins tables, and takes its y offset from result[4] instead of result[3].
			case 1:
				if(modeDouble > 7 ||
						modeDouble < 0)
				{
					break drawSlot;
				}

				pickC++;
				pickC %= getSpriteParams(modeDouble, animStateSecond)[0] * 5 - 1;
				for(int rowIndex3 = 0; rowIndex3 < cardSkins[frameIndexMid].length; rowIndex3++)
				{
					int imgid = cardSkins[frameIndexMid][rowIndex3] - getKindCode(modeDouble);
					
					if(imgid < 0)
					{
						img = getImageBank(modeDouble).getImage(cardSkins[frameIndexMid][rowIndex3]);
						mode = 1;
					}
					else if(imgid < 3 && imgid >= 0)
					{
						img = game.digit0Bank.getImage(imgid);
						mode = 1;
					}
					else if(imgid == 3 || imgid == 5)
					{
						mode = 2;
						
						if(flipped)
						{
							img = game.digit0Bank.getImage((imgid == 3 ? 5 : 3) + getRowOffset(1) * 3);
						}
						else
						{
							img = game.digit0Bank.getImage(imgid + getRowOffset(1) * 3);
						}
					}
					else if(imgid == 4)
					{
						mode = 2;
						img = game.digit0Bank.getImage(imgid + getRowOffset(1) * 3);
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
								graphics.drawImage(img, posx - cardFrames[frameIndexMid][rowIndex3], posy - getSpriteParams(modeDouble, animStateSecond)[4] + cardSizes[frameIndexMid][rowIndex3], flags);
							}
						}
						else
						{
							img = game.digit0Bank.getImage(imgid + getRowOffset(1) * 3);
							graphics.drawImage(img, posx + cardFrames[frameIndexMid][rowIndex3], posy - getSpriteParams(modeDouble, animStateSecond)[4] + cardSizes[frameIndexMid][rowIndex3], flags);
						}
					}
					else if(flipped)
					{
						GameCanvas.drawAnchored(img, posx - cardFrames[frameIndexMid][rowIndex3], posy - getSpriteParams(modeDouble, animStateSecond)[4] + cardSizes[frameIndexMid][rowIndex3], flags);
					}
					else
					{
						graphics.drawImage(img, posx + cardFrames[frameIndexMid][rowIndex3], posy - getSpriteParams(modeDouble, animStateSecond)[4] + cardSizes[frameIndexMid][rowIndex3], flags);
					}
				}
				
				if(pickC % 5 == 0)
				{
					frameIndexMid++;
					
					if(frameIndexMid > getSpriteParams(modeDouble, animStateSecond)[0] - 1)
					{
						frameIndexMid = getSpriteParams(modeDouble, animStateSecond)[1];
					}
				}
				
				frameIndexMid %= getSpriteParams(modeDouble, animStateSecond)[0];
			break;

			// Slot 2 works like slot 0 but uses modeSingle, animStateThird, pickB and the
			// cardFlags, cardGroups and cardLayers tables.
			case 2:
				if(modeSingle > 7 || modeSingle < 0)
				{
					break drawSlot;
				}
				pickB++;
				pickB %= getSpriteParams(modeSingle, animStateThird)[0] * 5 - 1;
				for(int rowIndex2 = 0; rowIndex2 < cardFlags[frameIndexBottom].length; rowIndex2++)
				{
					int imgid = cardFlags[frameIndexBottom][rowIndex2] - getKindCode(modeSingle);
					
					if(imgid < 0)
					{
						img = getImageBank(modeSingle).getImage(cardFlags[frameIndexBottom][rowIndex2]);
						mode = 1;
					}
					else if(imgid < 3 && imgid >= 0)
					{
						img = game.digit0Bank.getImage(imgid);
						mode = 1;
					}
					else if(imgid == 3 || imgid == 5)
					{
						mode = 2;
						
						if(flipped)
						{
							img = game.digit0Bank.getImage((imgid == 3 ? 5 : 3) + getRowOffset(2) * 3);
						}
						else
						{
							img = game.digit0Bank.getImage(imgid + getRowOffset(2) * 3);
						}
					}
					else if(imgid == 4)
					{
						mode = 2;
						img = game.digit0Bank.getImage(imgid + getRowOffset(2) * 3);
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
								graphics.drawImage(img, posx - cardGroups[frameIndexBottom][rowIndex2], posy - getSpriteParams(modeSingle, animStateThird)[3] + cardLayers[frameIndexBottom][rowIndex2], flags);
							}
						}
						else
						{
							img = game.digit0Bank.getImage(imgid + getRowOffset(2) * 3);
							graphics.drawImage(img, posx + cardGroups[frameIndexBottom][rowIndex2], posy - getSpriteParams(modeSingle, animStateThird)[3] + cardLayers[frameIndexBottom][rowIndex2], flags);
						}
					}
					else if(flipped)
					{
						GameCanvas.drawAnchored(img, posx - cardGroups[frameIndexBottom][rowIndex2], posy - getSpriteParams(modeSingle, animStateThird)[3] + cardLayers[frameIndexBottom][rowIndex2], flags);
					}
					else
					{
						graphics.drawImage(img, posx + cardGroups[frameIndexBottom][rowIndex2], posy - getSpriteParams(modeSingle, animStateThird)[3] + cardLayers[frameIndexBottom][rowIndex2], flags);
					}
				}
				
				if(pickB % 5 == 0)
				{
					frameIndexBottom++;
					
					if(frameIndexBottom > getSpriteParams(modeSingle, animStateThird)[0] - 1)
					{
						frameIndexBottom = getSpriteParams(modeSingle, animStateThird)[1];
					}
				}
				
				// The trailing modulo keeps frameIndexBottom within the current animation, as in
				// the other slots.
				frameIndexBottom %= getSpriteParams(modeSingle, animStateThird)[0];
		}
	}

	/**
	 * Stores value in initLevelA, initLevelC or initLevelB when which is 0, 1 or 2 (1 maps to C
	 * and 2 to B). It returns true only when the stored value actually changed; an equal value or
	 * any other which returns false and leaves all three untouched.
	 */
	private boolean setStateIfChanged(int which, int value)
	{
		boolean changed = false;

		switch(which)
		{
			case 0:
				if(initLevelA == value)
				{
					return(false);
				}
				initLevelA = value;
				changed = true;
			break;

			case 1:
				if(initLevelC == value)
				{
					return(false);
				}
				initLevelC = value;
				changed = true;
			break;

			case 2:
				if(initLevelB == value)
				{
					return(false);
				}
				initLevelB = value;
				changed = true;
			break;
		}

		return changed;
	}

}
