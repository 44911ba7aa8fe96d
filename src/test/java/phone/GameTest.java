package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quick game with 3 and 4 seats, the pause menu, the pause on hiding. The layout is landscape: keys turn. */
public class GameTest {
	static boolean aiPlayed, aiPassed;
	private Phone p;

	static Object rules(Phone p) {
		return p.get(p.game(), "rules");
	}

	static int[] ints(Phone p, String name) {
		return (int[]) p.get(rules(p), name);
	}

	/** Seat 0 acts now in the given state (5 bid, 7 play). */
	static boolean myTurn(Phone p, int state) {
		return p.state() == state && p.myTurn();
	}

	static int selected(Phone p) {
		int k = 0;
		byte[] hand = (byte[]) p.get(rules(p), "humanHand");
		for (int i = 0; i < hand.length; i++) {
			k += hand[i] < 0 ? 1 : 0;
		}
		return k;
	}

	/**
	 * Plays as a player until the result (state 9), or until seat 0's turn to play when mine: bids one
	 * above the others, plays the hint (its cards must go to the table), confirms the pass dialog, else moves
	 * as Phone.step does.
	 */
	static void play(Phone p, boolean mine) {
		for (int i = 0; i < 4000; i++) {
			int s = p.state();
			int[] shown = ints(p, "shownCards"), bids = ints(p, "bids");
			for (int k = 1; k < shown.length; k++) {
				aiPlayed |= shown[k] > 0;
				aiPassed |= shown[k] == 0;
			}
			if (s == 9 || mine && myTurn(p, 7)) {
				return;
			} else if (myTurn(p, 5)) {
				int top = Math.max(0, Math.max(bids[1], Math.max(bids[2], bids[3])));
				p.press(Phone.DOWN); // right: one above
				p.press(Phone.FIRE);
				assertEquals(top + 1, ints(p, "bids")[0]);
			} else if (myTurn(p, 7)) {
				int held = ints(p, "cardCounts")[0];
				p.press(Phone.SOFT1);
				int k = selected(p);
				p.press(Phone.FIRE);
				if (k > 0) {
					assertEquals(held - k, ints(p, "cardCounts")[0]);
					assertEquals(k, ints(p, "shownCards")[0]);
				}
			} else {
				p.step();
			}
		}
		fail("no result: state " + p.state());
	}

	/** Quick game from the main menu to the character and deck choice. */
	Phone quickGame() {
		p = Phone.toMenu();
		p.press(Phone.FIRE);
		p.until("state", 19, 50);
		return p;
	}

	/** A seat has emptied its hand, the signed results sum to zero; fire deals the next round (skipping). */
	static void resultAndNextRound(Phone p, int seats, int width) {
		int[] held = ints(p, "cardCounts"), result = ints(p, "results");
		int sum = 0, empty = 0;
		for (int s = 0; s < seats; s++) {
			sum += result[s];
			empty += held[s] == 0 ? 1 : 0;
			assertTrue(result[s] != 0);
		}
		assertEquals(0, sum);
		assertEquals(1, empty);
		for (int i = 0; i < 100 && p.state() != 5; i++) {
			p.press(Phone.FIRE);
		}
		assertEquals(5, p.state());
		for (int s = 0; s < seats; s++) {
			assertEquals(width, ints(p, "cardCounts")[s]);
		}
	}

	@Test
	public void quickGameThreeSeatsPlaysARoundByTheRules() {
		quickGame();
		assertEquals(1, p.num("game.GameMenu", "deckCount"));
		p.press(Phone.DOWN); // right on the first character row
		assertEquals(2, p.num("game.GameScreen2", "slot0Character"));
		p.press(Phone.FIRE);
		assertEquals("game.ClassicRules", rules(p).getClass().getName());
		aiPlayed = aiPassed = false;
		play(p, true);
		// The highest and the lowest card together are no combination.
		p.press(Phone.RIGHT);
		p.press(Phone.UP);
		p.press(Phone.RIGHT);
		int held = ints(p, "cardCounts")[0];
		p.press(Phone.FIRE);
		assertEquals("不能出此牌！", p.get(p.get("com.dralatec.pub.GameCanvas", "menu"), "messageText"));
		assertEquals(held, ints(p, "cardCounts")[0]);
		assertTrue(myTurn(p, 7));
		p.press(Phone.SOFT1);
		assertEquals(0, selected(p));
		play(p, false);
		assertTrue(aiPlayed && aiPassed);
		resultAndNextRound(p, 3, 17);
	}

	@Test
	public void quickGameFourSeatsTwoDecks() {
		quickGame();
		p.press(Phone.RIGHT); // up to the deck row
		p.press(Phone.DOWN); // right: two decks
		assertEquals(2, p.num("game.GameMenu", "deckCount"));
		p.press(Phone.FIRE);
		assertEquals("game.ExtendedRules", rules(p).getClass().getName());
		play(p, false);
		resultAndNextRound(p, 4, 25);
	}

	/** Opens the pause menu on seat 0's turn and fires on row (LEFT is down). */
	private void pauseRow(int row) {
		p.press(Phone.SOFT2);
		assertEquals(8, p.state());
		p.press(Phone.LEFT, row);
		p.press(Phone.FIRE);
	}

	@Test
	public void pauseMenuRowsDoWhatTheySay() {
		quickGame();
		p.press(Phone.FIRE);
		play(p, true);
		// continue; settings (up to "save and leave", fire); card chart and help (left soft key back)
		int[][] rows = {{7}, {6, Phone.RIGHT, Phone.FIRE}, {10, Phone.SOFT1}, {5, Phone.SOFT1}};
		for (int row = 0; row < 4; row++) {
			pauseRow(row);
			p.until("screen", rows[row][0], 5);
			for (int k = 1; k < rows[row].length; k++) {
				p.press(rows[row][k]);
			}
			p.until("screen", 7, 5);
			p.frames(1);
			assertTrue(myTurn(p, 7));
		}
		for (int row = 4; row < 6; row++) {
			pauseRow(row);
			assertEquals(row == 4 ? 25 : 32, p.state());
			p.press(Phone.FIRE); // no
			p.frames(1);
			assertTrue(myTurn(p, 7));
		}
		pauseRow(4);
		p.press(Phone.UP); // yes
		p.press(Phone.FIRE);
		p.until("screen", 4, 5);
		p.press(Phone.FIRE);
		p.until("state", 19, 50);
		p.press(Phone.FIRE);
		play(p, true);
		pauseRow(5);
		p.press(Phone.UP); // yes
		p.press(Phone.FIRE);
		p.awaitEnd();
	}

	@Test
	public void hidingTheCanvasPausesUntilTheLeftSoftKey() throws Exception {
		quickGame();
		p.press(Phone.FIRE);
		play(p, true);
		MIDletBridge.getMIDletAccess(p.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(p.midlet).startApp();
		p.press(Phone.RIGHT); // would select a card
		p.press(Phone.SOFT2); // would open the pause menu
		p.frames(5);
		int[] px = new int[240 * 320];
		p.image.getRGB(px, 0, 240, 0, 0, 240, 320);
		int lit = 0;
		for (int i = 0; i < px.length; i++) {
			lit += (px[i] & 0xffffff) != 0 ? 1 : 0;
		}
		assertTrue(lit > 0 && lit < 3000); // "游戏暂停中..." and "继续游戏" on black
		assertTrue(myTurn(p, 7));
		assertEquals(0, selected(p));
		p.press(Phone.SOFT1);
		p.press(Phone.RIGHT);
		assertEquals(1, selected(p));
	}
}
