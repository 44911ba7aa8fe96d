/*
 * Draws one frame of a card-table screen: an animated backdrop with drifting sprites and a rising
 * banner, each seat's card block or empty-hand alert, the local hand in one or two rows, and the
 * selector, header, turn indicator, rank icons and footer. Layout switches on
 * GameMenu.isLandscape() and on GameMenu.difficulty == 2, which adds a fourth seat and swaps the
 * position entries of seats 2 and 3. The hand drawing and the selector share cursor, visibleCount
 * and finished2: drawHand2 resets visibleCount, drawCardRow counts drawn cards against cursor, and
 * the raised-card effect needs finished2, which only animateSelector sets. Every image draw is
 * preceded by a load of the bank slot it uses.
 */
package game;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

import com.dralatec.pub.GameCanvas;

public final class GameScreen2 {
	private static final int[] boundsWide = {
			160, 120, 200, 160
	};
	private static final int[] anchorsSmall = {
			120, 95, 145, 120
	};
	private static final int[] anchorsLarge = {
			160, 80, 240, 160
	};
	private static final int[] anchorsMedium = {
			120, 70, 170, 120
	};
	private static final int[] anchorsWide = {
			160, 48, 272, 160
	};
	private static final int[] seatBoundsNarrow = {
			120, 50, 190, 120
	};
	private static final int[] seatRect6 = {
			160, 130, 130, 126
	};
	private static final int[] rectPrompt = {
			250, 215, 215, 205
	};
	/**
	 * Source x offsets of the four banner frames in backBank slot 5, each the running sum of the
	 * widths in bannerRowSpacings, so index 2 clips x 19 with width 8.
	 */
	private static final int[] rowOffsets = {
			0, 10, 19, 27
	};
	private static final int[] bannerRowSpacings = {
			10, 9, 8, 6
	};
	private final String[] characterNames = {
			"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"
	};
	private final String[] deckNames = {
			"一副牌", "二副牌"
	};
	/**
	 * Action code compared throughout to pick row heights, hide the clock or skip drawing
	 * characters; 15, 16 and 34 get special layouts.
	 */
	private int pendingAction;
	protected int lastAction = -1;
	private int animFrame2 = 0;
	/**
	 * Zero means the local player, the only case in which the card under the cursor is raised.
	 */
	private int currentPlayer = 0;
	/**
	 * Running count of non-empty cards drawn so far in this frame, matched against cursor to find
	 * the selected card.
	 */
	private int visibleCount = 0;
	/**
	 * Index among non-empty cards, not into tileData; animateSelector wraps it into
	 * 0..tileRow[0]-1.
	 */
	private int cursor = 0;
	private ImageTile cardRenderer;
	private Sprite2 gameData;
	public static int roundCount = 1;
	public static int gameCount = 1;
	public static String[] labels = new String[7];
	private Cell[] players;
	private boolean cardPlayed = false;
	public static int[] scores;
	/**
	 * Per-seat alert frame for an empty hand, advanced by drawSeat.
	 */
	private int[] animFrames;
	public static int modeNone = 0;
	public static int modeSingle = 1;
	public static int modeDouble = 2;
	private int animStateFirst = 1;
	private int animStateSecond = 1;
	private int animStateThird = 1;
	private GameMenu game;
	private int hintCount = 0;
	private int shakeX = 0;
	private int bannerIndex = 3;
	private int bannerX = 180;
	private int bannerY = 145;
	/**
	 * The banner sways because bannerVelX counts down while autoPlay holds until it reaches -3,
	 * then counts up while bannerRising holds until it reaches 3.
	 */
	private int bannerVelX = GameCanvas.randomInt(-3, 3);
	private int bannerSpeed = GameCanvas.randomInt(1, 3);
	private boolean autoPlay = true;
	private boolean bannerRising;
	private boolean finished2 = false;
	private int counter = 0;
	private int animTick2;
	private int flagA = 0;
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
		if (cursor >= gameData.tileRow[0]) {
			cursor = 0;
		}
		if (cursor < 0) {
			cursor = gameData.tileRow[0] - 1;
		}
		// Shift binds looser than minus, so this centres up to 20 cards of 10 px: portrait with 13
		// cards gives (240-130)/2-3 = 52, and cursor 2 puts the marker centre at 52+20+4 = 76.
		int markerX = (sw - 10 * (gameData.tileRow[0] > 20 ? 20 : gameData.tileRow[0]) >> 1) - 3 + cursor * 10 + 4;
		// cards beyond the twentieth are drawn on a second row above
		if (cursor > 19) {
			// Example: 25 cards with cursor 23 in portrait gives (240-50)/2-3 = 92, then 92+30+4 =
			// 126, at y 298-32 = 266.
			markerX = (sw - (gameData.tileRow[0] - 20) * 10 >> 1) - 3 + (cursor - 20) * 10 + 4;
			sh -= 32;
		}
		animFrame2++;
		// Alternates between the two 11 px frames of slot 81 on each call.
		animFrame2 %= 2;
		game.smallBank.load(81);
		GameMenu.drawImageClipped(game.smallBank.image, markerX - 4, sh, animFrame2 * 11, 0, 11, 14);
		finished2 = true;
	}
	private void drawHand2(Graphics g) {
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
		int startX = (sw - 10 * (gameData.tileRow[0] > 20 ? 20 : gameData.tileRow[0]) >> 1) - 3;
		int cardCount = 0;
		int splitIndex = 0;
		// splitIndex keeps being overwritten while the count stays at 20, so it ends at the last
		// slot before the 21st card and the first row holds exactly 20 cards.
		for (int idx = 0; idx < gameData.width + gameData.height; idx++) {
			if (gameData.tileData[idx] != 0) {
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
			if (pendingAction != 3) {
				rowY = sh + 15;
			} else {
				rowY = sh;
			}
		} else if (pendingAction == 15) {
			rowY = sh + 15;
		} else {
			rowY = sh;
		}
		if (cardCount > 20) {
			drawCardRow(g, 0, splitIndex + 1, startX, rowY);
			// The second row sits 32 px above the first and is centred on the cards left over,
			// tileRow[0] - 20.
			drawCardRow(g, splitIndex + 1, gameData.width + gameData.height,
					(sw - 10 * (gameData.tileRow[0] - 20) >> 1) - 3, rowY - 32);
		} else {
			drawCardRow(g, 0, gameData.width + gameData.height, startX, rowY);
		}
	}
	private void drawCardRow(Graphics g, int from, int to, int baseX, int baseY) {
		// Negative entries are drawn 5 px higher than normal cards.
		int flipY = baseY - 5;
		int x = baseX;
		for (int idx = from; idx < to; idx++) {
			int cardY = baseY;
			if (gameData.tileData[idx] != 0) {
				// The selected card is lifted 2 px, but only after animateSelector has run, on the
				// local turn and outside action 15.
				if (visibleCount == cursor && finished2 && currentPlayer == 0 && pendingAction != 15) {
					cardY -= 2;
				}
				if (gameData.tileIndex(gameData.tileData[idx]) < 4) {
					if (gameData.tileData[idx] < 0) {
						if (cardPlayed) {
							// While cardPlayed is set, each drawn negative card counts up, and the
							// flag clears on the third.
							counter++;
							if (counter >= 3) {
								cardPlayed = false;
								counter = 0;
							}
						}
						// With posX 1, a card whose cost is 14 is drawn from the other of frame
						// columns 0 and 1.
						if (gameData.posX == 1 && gameData.tileCost(gameData.tileData[idx]) == 14) {
							cardRenderer.drawFrame(x, flipY, 1 - gameData.tileIndex(gameData.tileData[idx]),
									gameData.tileCost(gameData.tileData[idx]) - 1);
						} else {
							cardRenderer.drawFrame(x, flipY, gameData.tileIndex(gameData.tileData[idx]),
									gameData.tileCost(gameData.tileData[idx]) - 1);
						}
					} else {
						if (gameData.posX == 1 && gameData.tileCost(gameData.tileData[idx]) == 14) {
							cardRenderer.drawFrame(x, cardY, 1 - gameData.tileIndex(gameData.tileData[idx]),
									gameData.tileCost(gameData.tileData[idx]) - 1);
						} else {
							cardRenderer.drawFrame(x, cardY, gameData.tileIndex(gameData.tileData[idx]),
									gameData.tileCost(gameData.tileData[idx]) - 1);
						}
					}
					x += 10;
				} else {
					// Indices 4 and 5 both use frame 13, from columns 1 and 0; any other index
					// draws nothing and does not advance x, yet still counts toward visibleCount.
					switch (gameData.tileIndex(gameData.tileData[idx])) {
					case 4:
						if (gameData.tileData[idx] < 0) {
							cardRenderer.drawFrame(x, flipY, 1, 13);
						} else {
							cardRenderer.drawFrame(x, cardY, 1, 13);
						}
						x += 10;
						break;
					case 5:
						if (gameData.tileData[idx] < 0) {
							cardRenderer.drawFrame(x, flipY, 0, 13);
						} else {
							cardRenderer.drawFrame(x, cardY, 0, 13);
						}
						x += 10;
					}
				}
				visibleCount++;
			}
		}
	}
	private void drawHands(Graphics g) {
		// Seat 0 is drawn last so the local block overlaps the others.
		drawSeat(2, g);
		if (GameMenu.difficulty == 2) {
			drawSeat(3, g);
		}
		drawSeat(1, g);
		drawSeat(0, g);
	}
	private void drawSeat(int seat, Graphics g) {
		int cardTotal = gameData.frameTable[seat];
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
				if (GameMenu.difficulty == 2) {
					positions[2] = ColorTables.paletteRed[3];
					positions[3] = ColorTables.paletteRed[2];
				}
			} else {
				for (int idx = 0; idx < 4; idx++) {
					positions[idx] = ColorTables.paletteBlue[idx];
				}
				if (GameMenu.difficulty == 2) {
					positions[2] = ColorTables.paletteBlue[3];
					positions[3] = ColorTables.paletteBlue[2];
				}
			}
			// positions pack x in the low 16 bits and y in the high bits
			game.smallBank.load(80);
			g.drawImage(game.smallBank.image, positions[seat] & 65535, positions[seat] >> 16, 20);
			if (animFrames[seat] > 3) {
				return;
			}
			if (animFrames[seat] == 1) {
				// On frame 1 an opponent seat plays soundAlert when getCardKind returns 0 and
				// soundNotice otherwise; seat 2 asks with modeDouble only in the four-seat game.
				int kind = 0;
				switch (seat) {
				case 1:
					kind = getCardKind(modeNone);
					break;
				case 2:
					if (GameMenu.difficulty == 2) {
						kind = getCardKind(modeDouble);
					} else {
						kind = getCardKind(modeSingle);
					}
					break;
				case 3:
					kind = getCardKind(modeSingle);
				}
				if (seat != 0) {
					if (kind == 0) {
						GameCanvas.playOnce(GameMenu.soundAlert);
					} else {
						GameCanvas.playOnce(GameMenu.soundNotice);
					}
				}
			}
			game.smallBank.load(17 + animFrames[seat]);
			g.drawImage(game.smallBank.image, (positions[seat] & 65535) - 10, (positions[seat] >> 16) - 11, 20);
			animFrames[seat]++;
			animFrames[seat] %= 5;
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
			if (GameMenu.difficulty == 2) {
				positions[2] = ColorTables.paletteGreen[3];
				positions[3] = ColorTables.paletteGreen[2];
			}
		} else {
			for (int idx = 0; idx < 4; idx++) {
				positions[idx] = ColorTables.paletteGray[idx];
			}
			if (GameMenu.difficulty == 2) {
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
		if (gameData.isBlocked(seat)) {
			// Shifts left by half the width of the first row, capped at perRow cards of 10 px.
			gameData.drawFlipped(g, cardRenderer,
					baseX - (gameData.findSlot(seat, true) < perRow ? gameData.findSlot(seat, true) : perRow) * 10 / 2,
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
		GameCanvas.graphics.fillRect(0, 0, screenWidth(), screenHeight());
		game.backBank.load(0);
		if (landscape) {
			GameCanvas.graphics.drawImage(game.backBank.image, 0, 0, 20);
		} else {
			GameCanvas.graphics.setColor(31645);
			GameCanvas.graphics.fillRect(0, 0, screenWidth(), 75);
			GameCanvas.graphics.drawImage(game.backBank.image, 0, 70, 20);
		}
		game.backBank.load(6);
		animTick2++;
		animTick2 %= 15;
		// The first figure shows frame 0 for ticks 0-7 and frame 1 for ticks 8-14; the second uses
		// x 21 for ticks 0-8 and x 0 for ticks 9-14.
		GameMenu.drawImageClipped(game.backBank.image, landscape ? 60 : 38, landscape ? 46 : 115, 21 * (animTick2 / 8), 0, 21,
				38);
		GameMenu.drawImageClipped(game.backBank.image, landscape ? 230 : 128, landscape ? 46 : 117, 21 - 21 * (animTick2 / 9), 0,
				21, 38);
		Graphics screen = GameCanvas.graphics;
		shakeX++;
		for (int idx = 0; idx < 15; idx++) {
			// The sprite's index picks the backBank slot; count is its direction, with 0 moving
			// left and 1 moving right.
			switch (players[idx].index) {
			case 0:
				game.backBank.load(1);
				break;
			case 1:
				game.backBank.load(3);
				break;
			case 2:
				game.backBank.load(4);
				break;
			case 3:
				game.backBank.load(2);
			}
			switch (players[idx].count) {
			case 0:
				// The sign of kind is forced to match the direction, because kind is added to row
				// every frame.
				if (players[idx].kind > 0) {
					players[idx].kind = -players[idx].kind;
				}
				if (players[idx].index == 3) {
					// Sprites of index 3 switch between the two 14 px frames when shakeX hits a
					// multiple that depends on their speed.
					shakeX %= 16 - Math.abs(players[idx].kind);
					int frameY = 0;
					if (shakeX % (16 - Math.abs(players[idx].kind) - 1) == 0) {
						frameY = 14;
					}
					GameMenu
							.drawImageClipped(game.backBank.image, players[idx].row, players[idx].column, 0, frameY,
									45, 14);
				} else {
					screen.drawImage(game.backBank.image, players[idx].row, players[idx].column, 20);
				}
				break;
			case 1:
				if (players[idx].kind < 0) {
					players[idx].kind = -players[idx].kind;
				}
				if (players[idx].index == 3) {
					shakeX %= 16 - players[idx].kind;
				} else {
					GameCanvas.drawAnchored(game.backBank.image, players[idx].row, players[idx].column, 20);
				}
			}
			// once off screen, turn around and restart at a random height and speed
			if (players[idx].row < -70 && players[idx].count == 0 ||
					players[idx].row > Cell.maxDimension &&
							players[idx].count == 1) {
				players[idx].count = 1 - players[idx].count;
				players[idx].column = GameCanvas.randomInt(0, 150);
				players[idx].kind = GameCanvas.randomInt(1, 4);
			} else {
				players[idx].row += players[idx].kind;
			}
		}
		game.backBank.load(5);
		GameMenu
				.drawImageClipped(game.backBank.image, bannerX, bannerY, rowOffsets[bannerIndex], 0,
						bannerRowSpacings[bannerIndex], 10);
		bannerX += bannerVelX;
		if (bannerVelX <= -3) {
			bannerRising = true;
			autoPlay = false;
		}
		if (bannerRising) {
			bannerVelX++;
		}
		if (bannerVelX >= 3) {
			bannerRising = false;
			autoPlay = true;
		}
		if (autoPlay) {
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
		if (bannerY < -bannerRowSpacings[0]) {
			bannerX = 180;
			bannerY = 145;
			bannerIndex = 3;
			bannerVelX = GameCanvas.randomInt(-3, 3);
			bannerSpeed = GameCanvas.randomInt(1, 3);
		}
		if (GameMenu.musicOn) {
			Date now = new Date();
			GameCanvas.graphics.setColor(13167595);
			if (pendingAction != 19 && pendingAction != 17 && pendingAction != 24 && pendingAction != 22 &&
					pendingAction !=
							24 &&
					pendingAction != 35 &&
					pendingAction != 34 && pendingAction != 36 && pendingAction != 38) {
				// With the standard Date.toString layout, the 6 characters from offset 10 are a
				// space plus the hour and minute.
				GameCanvas.graphics.drawSubstring(now.toString(), 10, 6, landscape ? 240 : 120, 0, 20);
			}
		}
		if (GameMenu.difficulty == 2 && pendingAction != 34) {
			// Each character's round data is reloaded only when setStateIfChanged reports a
			// change.
			if (setStateIfChanged(1, animStateSecond)) {
				loadRound(1);
			}
			drawAnimatedSprite(g, 1, landscape ? 141 : 101, landscape ? 103 : 184, 20, false);
		}
		if (landscape) {
			game.rawBank.load(4);
			GameCanvas.graphics.drawImage(game.rawBank.image, 0, 224, 36);
		} else {
			game.rawBank.load(3);
			GameCanvas.graphics.drawImage(game.rawBank.image, 0, 304, 36);
		}
		if (pendingAction != 34) {
			if (setStateIfChanged(0, animStateFirst)) {
				loadRound(0);
			}
			drawAnimatedSprite(g, 0, 37, landscape ? 87 : 162, 24, true);
			if (setStateIfChanged(2, animStateThird)) {
				loadRound(2);
			}
			drawAnimatedSprite(g, 2, landscape ? 283 : 203, landscape ? 87 : 162, 20, false);
		}
		game.smallBank.load(13);
		// Tiles 16 px wide, plus one more so a partial tile covers the right edge; anchor 36 is
		// BOTTOM|LEFT.
		for (int idx = 0; idx < screenWidth() / 16 + 1; idx++) {
			GameCanvas.graphics.drawImage(game.smallBank.image, idx << 4, screenHeight(), 36);
		}
	}
	private void drawHeader(Graphics g) {
		game.smallBank.load(26);
		g.drawImage(game.smallBank.image, (GameMenu.difficulty == 2 ? -50 : 0) + hintCount, 0, 20);
		// Under action 16 the header shows only the round number label and stops.
		if (pendingAction == 16) {
			GameMenu
					.drawOutlinedText(g, new StringBuffer().append("第").append(roundCount).append("轮").toString(), 22,
							4, 17, 16774912, 3808493);
			return;
		}
		game.smallBank.load(100);
		g.drawImage(game.smallBank.image, (GameMenu.difficulty == 2 ? -50 : 0) + 50 + hintCount, 2, 20);
		if (gameData.direction > -1) {
			// The whole header shifts 50 px left in the four-seat game and right by hintCount.
			drawNumber(gameData.animSeq[gameData.direction], (GameMenu.difficulty == 2 ? -50 : 0) + 78 + hintCount, 3,
					8, true);
			drawNumber(gameData.state + gameData.timer + Math.abs(gameData.speed),
					(GameMenu.difficulty == 2 ? -50 : 0) + 78 + hintCount, 13, 8, true);
		}
	}
	private void drawTurnIndicator(Graphics g, int x, int y) {
		game.smallBank.load(39);
		g.drawImage(game.smallBank.image, x, y, 20);
		flagA++;
		boolean hasPlayable = false;
		for (int idx = 0; idx < gameData.width + gameData.height; idx++) {
			if (gameData.tileData[idx] < 0) {
				hasPlayable = true;
				break;
			}
		}
		// With no negative card in the hand, up to three dots appear, one for every 5 ticks of a
		// 20-tick cycle.
		if (!hasPlayable) {
			game.smallBank.load(45);
			g.drawImage(game.smallBank.image, x + 4, y + 3, 20);
			g.setColor(7393535);
			flagA %= 20;
			for (int dot = 0; dot < flagA / 5; dot++) {
				g.fillRect(x + 4 + 10 + (dot << 2), y + 8, 2, 2);
			}
		} else {
			game.smallBank.load(46);
			g.drawImage(game.smallBank.image, x + 5, y + 10, 20);
			game.smallBank.load(44);
			// Otherwise three icons 9 px apart drop 1 px for ticks 6-10 of an 11-tick cycle.
			flagA %= 11;
			for (int idx = 0; idx < 3; idx++) {
				g.drawImage(game.smallBank.image, x + 5 + idx * 9, y + 3 + (flagA < 6 ? 0 : 1), 20);
			}
		}
	}
	private void drawRankIcon(int rank, int x, int y) {
		// Ranks outside 0..3 draw nothing; each rank is a 4 px wide frame at x rank*4.
		if (rank > 3 || rank < 0) {
			return;
		}
		game.smallBank.load(74);
		GameMenu.drawImageClipped(game.smallBank.image, x, y, rank << 2, 0, 4, 6);
	}
	private void drawFooter(Graphics g, int frame) {
		if (GameMenu.gameMode != 2) {
			return;
		}
		game.smallBank.load(frame + 86);
		// Anchor 33 is BOTTOM|HCENTER, so the footer sits centred 2 px above the bottom edge.
		g.drawImage(game.smallBank.image, screenWidth() >> 1, screenHeight() - 2, 33);
	}
}
