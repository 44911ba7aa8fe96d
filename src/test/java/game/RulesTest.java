/*
 * Drives ClassicRules and ExtendedRules only through their public and package members, with cards
 * given by order and turned into byte codes by card. The helpers layer on each other: hold writes
 * one seat's hand, select also marks every card of seat 0 and classifies the selection, act runs a
 * computer seat through computerTurn phases 0, 1 and 2, and beats makes the last seat lead a set
 * and asks whether seat 0's cards top it. Tests set landlord, bids, playsMade and cardCounts
 * directly, in place of the screen that calls these members.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The rules driven through the members GameScreen2 calls. Cards are given by order: 1 is a 3, 13 a 2, 14/15 the jokers. */
public class RulesTest {
    /**
     * Jokers become 53 and 54; any other order uses the index i as the suit, so four equal orders
     * get four distinct codes, e.g. order 5 with i = 2 gives 4 * 4 + 2 + 1 = 19.
     */
    private static byte card(int order, int i) {
        return (byte) (order > 13 ? order + 39 : (order - 1) * 4 + i % 4 + 1);
    }

    /** Seat s holds exactly these cards. */
    private static void hold(ClassicRules r, int s, int... orders) {
        byte[] h = s == 0 ? r.humanHand : r.hands[s];
        // Zeroing the whole array first lets hold replace a hand of any size; sortHand then packs
        // the cards to the front and recount refreshes cardCounts[s].
        java.util.Arrays.fill(h, (byte) 0);
        for (int i = 0; i < orders.length; i++) {
            h[i] = card(orders[i], i);
        }
        r.sortHand(s);
        r.recount(s);
    }

    /** Seat 0 selects its whole hand and the rules classify it. */
    private static int select(ClassicRules r, int... orders) {
        hold(r, 0, orders);
        for (int i = 0; i < orders.length; i++) {
            // After hold's sort the cards fill slots 0 to orders.length - 1, so marking exactly
            // those selects the whole hand.
            r.humanHand[i] = r.select(r.humanHand[i]);
        }
        r.readSelection();
        return r.playKind(0);
    }

    /** Seat s (a computer seat) takes its turn. */
    private static void act(ClassicRules r, int s) {
        r.clearPlay(s);
        // Phase 1 runs decide and keeps the choice, since aiSeat is set to s; phase 2 then plays
        // it or records a pass.
        for (int phase = 0; phase < 3; phase++) {
            r.computerTurn((byte) s, phase);
        }
    }

    /** Seat n-1 leads exactly the cards given, then seat 0 tries its cards against them. */
    private static boolean beats(ClassicRules r, int[] table, int... mine) {
        r.clearTrick();
        // On a cleared trick the last seat leads, and lead returns the whole hand when it is one
        // combination, so the assertion below holds only when table is a legal play by itself.
        hold(r, r.seats - 1, table);
        act(r, r.seats - 1);
        assertEquals(table.length, r.shownCards[r.seats - 1]);
        select(r, mine);
        return r.hasPlay(0) && r.isLegalPlay();
    }

    private static int[] a(int... v) {
        return v;
    }

    @Test
    public void everyKindWithRankAndGroups() {
        ClassicRules r = new ClassicRules();
        int[][] plays = {a(5), a(5, 5), a(5, 5, 5), a(5, 5, 5, 9), a(5, 5, 5, 9, 9), a(1, 2, 3, 4, 5, 6),
            a(1, 1, 2, 2, 3, 3), a(7, 7, 7, 8, 8, 8), a(1, 1, 1, 2, 2, 2, 7, 9), a(1, 1, 1, 2, 2, 2, 7, 7, 9, 9),
            a(6, 6, 6, 6, 1, 2), a(6, 6, 6, 6, 1, 1, 2, 2), a(6, 6, 6, 6), a(14, 15)};
        // Each value reads as groups, rank, kind in hex digits: 0x288 is two groups, top rank 8
        // and kind 8, a sequence of two triples ending at 8.
        int[] want = {0x151, 0x152, 0x153, 0x154, 0x155, 0x666, 0x337, 0x288, 0x229, 0x22a, 0x16b, 0x16c, 0x46d, 0x1fe};
        for (int i = 0; i < plays.length; i++) {
            assertEquals("play " + i, want[i], select(r, plays[i]));
        }
        assertEquals(0x1d1, select(r, 13)); // a 2 is rank 13, jokers 14 and 15
        // Five 2s with two decks make a bomb of five cards, 0x5dd; a rocket there needs both
        // jokers twice, so two big jokers are only a pair.
        assertEquals(0x5dd, select(new ExtendedRules(), 13, 13, 13, 13, 13));
        assertEquals(0x1fe, select(new ExtendedRules(), 14, 14, 15, 15));
        assertEquals(0x1f2, select(new ExtendedRules(), 15, 15));
    }

    @Test
    public void illegalPlaysAreRefused() {
        ClassicRules r = new ClassicRules();
        // In turn: two unlike singles, a straight of four, a straight reaching the 2, a triple
        // with two unlike kickers, two pairs in a row where three are needed, and a four with
        // three kickers.
        int[][] bad = {a(1, 2), a(1, 2, 3, 4), a(9, 10, 11, 12, 13), a(5, 5, 5, 9, 10), a(1, 1, 2, 2), a(6, 6, 6, 6, 1, 2, 3)};
        for (int i = 0; i < bad.length; i++) {
            assertEquals(0, select(r, bad[i]));
            assertTrue(r.hasPlay(0));
            assertFalse("bad " + i, r.isLegalPlay());
        }
        // With nothing selected kinds[0] is 0, and beats refuses kind 0 even on a free lead.
        assertFalse(new ExtendedRules().isLegalPlay());
        assertEquals(0, select(new ExtendedRules(), 14, 15));
    }

    @Test
    public void equalKindsByRankAndLengthBombsAndRocketsOverAll() {
        ClassicRules r = new ClassicRules();
        assertTrue(beats(r, a(5), 6));
        assertFalse(beats(r, a(5), 5));
        assertFalse(beats(r, a(5), 4, 4));
        assertTrue(beats(r, a(1, 2, 3, 4, 5), 2, 3, 4, 5, 6));
        assertFalse(beats(r, a(1, 2, 3, 4, 5), 2, 3, 4, 5, 6, 7));
        assertTrue(beats(r, a(1, 1, 1, 3), 2, 2, 2, 1));
        assertTrue(beats(r, a(1, 2, 3, 4, 5, 6, 7, 8), 1, 1, 1, 1));
        assertTrue(beats(r, a(4, 4, 4, 4), 5, 5, 5, 5));
        assertFalse(beats(r, a(5, 5, 5, 5), 4, 4, 4, 4));
        assertTrue(beats(r, a(13, 13, 13, 13), 14, 15));
        assertFalse(beats(r, a(14, 15), 13, 13, 13, 13));
        assertFalse(beats(r, a(1, 1, 1, 1), 13, 13));
        ClassicRules x = new ExtendedRules();
        // Bombs compare the nibbles above the kind as one number, groups before rank, so five 3s
        // beat four 2s.
        assertTrue(beats(x, a(13, 13, 13, 13), 1, 1, 1, 1, 1));
        assertFalse(beats(x, a(1, 1, 1, 1, 1), 13, 13, 13, 13));
        assertTrue(beats(x, a(9, 9, 9, 9, 9, 9, 9, 9), 14, 14, 15, 15));
        assertTrue(beats(x, a(14, 14), 15, 15));
        assertFalse(beats(x, a(14, 14, 15, 15), 13, 13, 13, 13, 13, 13, 13, 13));
    }

    @Test
    public void computerSeatLeadsAlwaysAndPlaysOnlyWhatBeats() {
        ClassicRules r = new ClassicRules();
        r.landlord = 1;
        // Loose cards leave out the four 2s; the lowest rank, order 1, fits no straight, so lead
        // falls back to the single 3, 0x111.
        hold(r, 1, 1, 3, 5, 13, 13, 13, 13);
        act(r, 1); // a lead: the lowest card, never a pass
        assertTrue(r.hasPlay(1));
        assertEquals(0x111, r.playKind(1));
        assertEquals(6, r.cardCounts[1]);
        hold(r, 2, 2);
        act(r, 2);
        hold(r, 0, 14, 6);
        r.clearPlay(0);
        // A lone phase 2 still decides, because aiSeat is -1; neither seat 0 nor seat 2 is the
        // landlord, and the joker with a 8 is no combination, so it passes.
        r.computerTurn((byte) 0, 2); // a farmer following its partner passes
        assertEquals(0, r.shownCards[0]);
        assertFalse(r.hasPlay(0));
        // The landlord follows with next on its loose cards, which skips the bomb of 2s and finds
        // the single order 3.
        act(r, 1); // the landlord beats the 4 with its 5, keeping the bomb
        assertEquals(0x131, r.playKind(1));
        hold(r, 2, 1, 2);
        // Seat 2's two low singles can't top order 3, and having no bomb or rocket it passes,
        // since decide only plays what beats the table.
        act(r, 2); // nothing beats the 5 but a 4
        assertFalse(r.hasPlay(2));
        assertEquals(0, r.shownCards[2]);
    }

    @Test
    public void wholeRoundsForThreeAndFourSeats() {
        // A fixed seed keeps the landlord and bid choices the same on each run.
        Random rnd = new Random(7);
        for (int game = 0; game < 60; game++) {
            ClassicRules r = game % 2 == 0 ? new ClassicRules() : new ExtendedRules();
            int n = r.seats;
            r.deal();
            r.setAnimation(0);
            r.fillHand();
            r.reset();
            // The test raises cardCounts[0] itself, as dealNextCard reads the next card from that
            // index; the extra call after the loop must add nothing once handSize is reached.
            for (int i = 0; i < r.handSize; i++) {
                r.dealNextCard();
                r.cardCounts[0]++;
            }
            r.dealNextCard();
            for (int s = 0; s < n; s++) {
                r.cardCounts[s] = r.handSize;
            }
            assertEquals(r.handSize, r.countCards(0, false));
            int lord = rnd.nextInt(n);
            r.bids[lord] = 1 + rnd.nextInt(3);
            r.landlord = lord;
            r.takeBottom();
            r.takeBottom();
            int cards = 0;
            for (int s = 0; s < n; s++) {
                r.sortHand(s);
                r.recount(s);
                r.clearTrick();
                r.shownCards[s] = -1;
                cards += r.cardCounts[s];
            }
            // One deck for three seats and two for four: 54 and 108 cards.
            assertEquals(54 * (n - 2), cards);
            assertEquals(r.handSize + r.bottomSize, r.cardCounts[lord]);
            int cur = lord;
            // A pass records an empty play, so once the others pass owner finds no play and the
            // next seat leads freely; no clearTrick is needed inside the loop.
            for (int step = 0; ; step++) {
                assertTrue(step < 2000);
                int table = 0;
                for (int i = 1; i < n && table == 0; i++) {
                    table = r.hasPlay((cur + n - i) % n) ? r.playKind((cur + n - i) % n) : 0;
                }
                act(r, cur);
                if (table == 0) {
                    assertTrue("never pass on a lead", r.hasPlay(cur));
                }
                if (r.hasPlay(cur)) {
                    assertTrue(ClassicRules.beats(r.playKind(cur), table));
                    r.playsMade[cur]++;
                }
                assertEquals(r.countCards(cur, false), r.cardCounts[cur]);
                if (!r.hasCards(cur)) {
                    break;
                }
                cur = (cur + 1) % n;
            }
            r.scoreRound(cur);
            int sum = 0;
            for (int s = 0; s < n; s++) {
                sum += r.results[s];
                assertTrue(Math.abs(r.results[s]) <= 999);
                // A seat gains exactly when it was on the winning side: the landlord alone, or any
                // farmer when a farmer went out.
                assertTrue((r.results[s] > 0) == ((s == lord) == (cur == lord)));
            }
            assertEquals(0, sum);
        }
    }

    @Test
    public void bidding() {
        ClassicRules r = new ClassicRules();
        // Points are 1 for the ace, 2 for each 2, 3 and 4 for the jokers: 1 + 6 + 3 + 4 = 14,
        // scaled by 17 / 17, so the bid is 3.
        hold(r, 1, 14, 15, 13, 13, 13, 12, 1, 2, 3);
        hold(r, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        r.chooseBid(2);
        assertEquals(0, r.bids[2]);
        r.chooseBid(1);
        assertEquals(3, r.bids[1]);
        r.chooseBid(1);
        assertEquals(3, r.bids[1]);
        // This hand scores 15 plus 4 for the bomb of 2s, so it wants 3, but a bid must top seat
        // 1's 3, hence 0.
        hold(r, 2, 14, 15, 13, 13, 13, 13);
        r.bids[2] = -1;
        r.chooseBid(2); // nothing above 3
        assertEquals(0, r.bids[2]);
    }

    @Test
    public void landlordTakesTheBottomOnce() {
        ClassicRules[] rules = {new ClassicRules(), new ExtendedRules()};
        for (int i = 0; i < 2; i++) {
            ClassicRules r = rules[i];
            r.deal();
            r.fillHand();
            r.landlord = 0;
            r.takeBottom();
            r.takeBottom();
            r.sortHand(0);
            r.recount(0);
            assertEquals(r.handSize + r.bottomSize, r.cardCounts[0]);
            assertEquals(r.handSize + r.bottomSize, r.countCards(0, false));
            // The last slot of humanHand being filled shows all bottom cards arrived, and the
            // repeated takeBottom added none.
            assertTrue(r.humanHand[r.handSize + r.bottomSize - 1] != 0);
        }
    }

    @Test
    public void hintsCycleThroughPlaysThatBeat() {
        ClassicRules r = new ClassicRules();
        hold(r, 2, 5);
        act(r, 2);
        hold(r, 0, 3, 7, 9, 9, 11, 11, 11, 11);
        r.buildHints();
        assertTrue(r.canPlay());
        int[] firsts = new int[4];
        // Singles come from next from rank 6 upward, taking cards out of pairs and bombs too; the
        // bomb hint follows.
        for (int k = 0; k < 4; k++) { // singles 9, J (from the bomb), K, then the bomb
            r.selectNextHint();
            r.readSelection();
            assertTrue(r.isLegalPlay());
            firsts[k] = r.playKind(0);
        }
        assertEquals(0x171, firsts[0]);
        assertEquals(0x191, firsts[1]);
        assertEquals(0x1b1, firsts[2]);
        assertEquals(0x4bd, firsts[3]);
        // hintAt wraps modulo the four hints, and readSelection leaves hintsBuilt set, so the
        // cycle returns to the 9 single.
        r.selectNextHint();
        r.readSelection();
        assertEquals(0x171, r.playKind(0));
        // The selected slot is cleared by hand; record still takes playN[0] = 1 from
        // readSelection, so the hand count goes from 8 to 7.
        r.humanHand[r.firstSelected()] = 0;
        r.commitPlay();
        r.recount(0);
        assertEquals(7, r.cardCounts[0]);
        assertEquals(1, r.shownCards[0]);
        hold(r, 2, 13);
        r.clearTrick();
        act(r, 2);
        hold(r, 0, 3, 7, 9);
        r.buildHints();
        assertFalse(r.canPlay());
    }

    @Test
    public void scoreOfARound() {
        ClassicRules r = new ClassicRules();
        r.landlord = 1;
        r.bids[1] = 3;
        r.playsMade[0] = r.playsMade[1] = r.playsMade[2] = 2;
        // No farmer went without a play, so no spring: v = 3, and the landlord gains 3 from each
        // of two farmers.
        r.scoreRound(1);
        assertEquals(0, r.springMarker);
        assertEquals(-3, r.results[0]);
        assertEquals(6, r.results[1]);
        hold(r, 0, 4, 4, 4, 4);
        for (int i = 0; i < 4; i++) {
            r.humanHand[i] = r.select(r.humanHand[i]);
        }
        r.readSelection();
        r.commitPlay();
        assertEquals(1, r.bombs);
        // The bomb adds one doubling: v = 6, so each farmer gains 6 and the landlord loses 12.
        r.scoreRound(2); // the farmers win: doubled by the bomb
        assertEquals(6, r.results[0]);
        assertEquals(-12, r.results[1]);
        r.playsMade[0] = r.playsMade[2] = 0;
        // Both farmers never played, a spring: 3 shifted by bomb plus spring, 3 << 2 = 12, times
        // two farmers gives 24.
        r.scoreRound(1); // spring
        assertEquals(-1, r.springMarker);
        assertEquals(24, r.results[1]);
        ClassicRules x = new ExtendedRules();
        x.landlord = 2;
        x.bids[2] = 3;
        x.bombs = 12;
        x.playsMade[2] = 5;
        // The shift stops at 10, 3 << 10 = 3072, then the cap 999 / 3 = 333 applies, so the
        // landlord pays 3 × 333 = 999.
        x.scoreRound(3);
        assertEquals(-999, x.results[2]);
        assertEquals(999, x.results[0] + x.results[1] + x.results[3]);
    }
}
