package phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tournament (main menu entry 1) and item battle (entry 2), played with keys; the layout is the
 * default landscape, where the game turns the arrows: up/down step the menus, left reads as 8.
 */
public class MatchTest {
	private static final String GS = "game.GameScreen2", GM = "game.GameMenu";

	private static int[] scores(Phone p) {
		return (int[]) p.get(GS, "scores");
	}

	/** Starts again on the same record and runs to the main menu. */
	private static Phone restart() {
		Phone p = Phone.restart();
		p.menu(Phone.FIRE);
		return p;
	}

	/** Main menu entry 1: the match menu. */
	private static void toMatchMenu(Phone p) {
		p.press(Phone.DOWN);
		p.press(Phone.FIRE);
		p.until("screen", 8, 20);
	}

	/** A new match: briefing pages (34), deck choice (24), round banner (35). */
	private static Phone newMatch() {
		Phone p = Phone.toMenu();
		toMatchMenu(p);
		p.press(Phone.FIRE);
		p.until("state", 34, 20);
		p.press(Phone.LEFT);
		assertEquals(1, p.num(p.game(), "briefingLine"));
		p.press(Phone.FIRE);
		p.until("state", 24, 20);
		p.press(Phone.FIRE);
		p.until("state", 35, 20);
		return p;
	}

	/** From the round banner, the match's sixth game with the given scores, to its outcome. */
	private static void sixthGame(Phone p, int stop, int... scores) {
		p.set(GS, "gameCount", Integer.valueOf(6));
		System.arraycopy(scores, 0, scores(p), 0, 3);
		p.play(stop);
	}

	@Test
	public void savedMatchContinuesAfterRestartUntilGameOverDropsIt() {
		Phone p = newMatch();
		p.play(9);
		p.play(35);
		assertEquals(2, p.num(GS, "gameCount"));
		int[] saved = scores(p).clone();
		p = restart();
		toMatchMenu(p);
		p.press(Phone.FIRE); // entry 0 now continues
		p.until("state", 35, 20);
		assertEquals(2, p.num(GS, "gameCount"));
		assertArrayEquals(saved, scores(p));
		sixthGame(p, 36, 1000, 6000, 9000);
		p.press(Phone.FIRE);
		p.until("screen", 4, 5);
		assertEquals(0, restart().num(GM, "matchSaved"));
	}

	@Test
	public void sixthGameReplacesPoorestSeatAndUnlocksItemBattle() {
		Phone p = newMatch();
		sixthGame(p, 16, 9000, 6000, 3000);
		int[] s = scores(p);
		int average = (s[0] + s[1]) / 2 - (s[0] + s[1]) / 2 % 10;
		p.play(35);
		assertEquals(2, p.num(GS, "slot2Character"));
		assertEquals(average, scores(p)[2]);
		assertEquals(1, p.num(GS, "gameCount"));
		assertEquals(2, p.num(GS, "roundCount"));
		assertEquals(1, p.num(GM, "itemsUnlocked"));
		assertEquals(1, restart().num(GM, "itemsUnlocked"));
	}

	@Test
	public void championEntersNameAndRankingIsKept() {
		Phone p = newMatch();
		p.set(GS, "slot2Character", Integer.valueOf(7)); // the last character has come in
		sixthGame(p, 37, 9000, 6000, 3000);
		int score = scores(p)[0];
		p.press(Phone.FIRE);
		p.until("state", 22, 5);
		p.press(Phone.RIGHT); // 'A' back to 'Z'
		p.press(Phone.DOWN); // next letter
		p.press(Phone.LEFT); // 'A' on to 'B'
		p.press(Phone.FIRE);
		p.until("state", 21, 5);
		p.press(Phone.FIRE);
		p.until("screen", 8, 5);
		p = restart();
		toMatchMenu(p);
		p.press(Phone.DOWN, 2);
		p.press(Phone.FIRE);
		p.until("state", 21, 20);
		assertEquals("ZBA", ((String[]) p.get(GS, "rankingNames"))[0]);
		assertEquals(score, ((int[]) p.get(GS, "rankingScores"))[0]);
		p.press(Phone.FIRE);
		p.until("screen", 8, 5);
		p.press(Phone.DOWN);
		p.press(Phone.FIRE);
		p.until("screen", 4, 5);
	}

	@Test
	public void itemBattleUsesItemsAndKeepsTheirStock() {
		Phone p = Phone.toMenu();
		// Unlocked as a finished match leaves it: the flag and its record tag 49 (byte 3).
		p.set(GM, "itemsUnlocked", Byte.valueOf((byte) 1));
		((byte[]) p.get("com.dralatec.pub.GameCanvas", "saveData"))[49 >> 4] = 1;
		p.press(Phone.DOWN, 2);
		p.press(Phone.FIRE);
		p.play(5);
		byte[] stock = (byte[]) p.get(GS, "itemStock"), left = new byte[4];
		for (int i = 0; i < 4; i++) {
			left[i] = (byte) (stock[i] - 1); // 1 each, more if a round ended on the way
		}
		p.press(42);
		p.until("state", 38, 5);
		p.press(Phone.LEFT);
		p.press(Phone.FIRE); // item 1, while bidding
		p.press(Phone.SOFT2);
		p.until("state", 5, 5);
		p.play(7);
		Object rules = p.get(p.game(), "rules");
		int lord = p.num(rules, "landlord");
		int bid = ((int[]) p.get(rules, "bids"))[lord];
		p.press(42);
		p.until("state", 38, 5);
		p.press(Phone.FIRE); // item 0 doubles the landlord's bid
		assertEquals(2 * bid, ((int[]) p.get(rules, "bids"))[lord]);
		p.press(Phone.LEFT, 2);
		p.press(Phone.FIRE); // item 2 moves the landlord
		assertTrue(lord != p.num(rules, "landlord"));
		p.press(Phone.LEFT);
		p.press(Phone.FIRE); // item 3
		assertArrayEquals(left, stock);
		p.press(Phone.SOFT2);
		p.until("state", 7, 5);
		p = restart();
		p.press(Phone.DOWN, 2);
		p.press(Phone.FIRE);
		p.until("screen", 7, 5);
		assertArrayEquals(left, (byte[]) p.get(GS, "itemStock"));
	}
}
