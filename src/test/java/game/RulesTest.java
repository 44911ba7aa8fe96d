package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The rules driven through the members GameScreen2 calls. Cards are given by order: 1 is a 3, 13 a 2, 14/15 the jokers. */
public class RulesTest {
    private static byte card(int order, int i) {
        return (byte) (order > 13 ? order + 39 : (order - 1) * 4 + i % 4 + 1);
    }

    /** Seat s holds exactly these cards. */
    private static void hold(ClassicRules r, int s, int... orders) {
        byte[] h = s == 0 ? r.tileData : r.hands[s];
        java.util.Arrays.fill(h, (byte) 0);
        for (int i = 0; i < orders.length; i++) {
            h[i] = card(orders[i], i);
        }
        r.setState(s);
        r.setCount(s);
    }

    /** Seat 0 selects its whole hand and the rules classify it. */
    private static int select(ClassicRules r, int... orders) {
        hold(r, 0, orders);
        for (int i = 0; i < orders.length; i++) {
            r.tileData[i] = r.setCount(r.tileData[i]);
        }
        r.turn();
        return r.getOffset(0);
    }

    /** Seat s (a computer seat) takes its turn. */
    private static void act(ClassicRules r, int s) {
        r.setLife(s);
        for (int phase = 0; phase < 3; phase++) {
            r.setTile((byte) s, phase);
        }
    }

    /** Seat n-1 leads exactly the cards given, then seat 0 tries its cards against them. */
    private static boolean beats(ClassicRules r, int[] table, int... mine) {
        r.initState();
        hold(r, r.seats - 1, table);
        act(r, r.seats - 1);
        assertEquals(table.length, r.frameTable[r.seats - 1]);
        select(r, mine);
        return r.isBlocked(0) && r.isAlive();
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
        int[] want = {0x151, 0x152, 0x153, 0x154, 0x155, 0x666, 0x337, 0x288, 0x229, 0x22a, 0x16b, 0x16c, 0x46d, 0x1fe};
        for (int i = 0; i < plays.length; i++) {
            assertEquals("play " + i, want[i], select(r, plays[i]));
        }
        assertEquals(0x1d1, select(r, 13)); // a 2 is rank 13, jokers 14 and 15
        assertEquals(0x5dd, select(new ExtendedRules(), 13, 13, 13, 13, 13));
        assertEquals(0x1fe, select(new ExtendedRules(), 14, 14, 15, 15));
        assertEquals(0x1f2, select(new ExtendedRules(), 15, 15));
    }

    @Test
    public void illegalPlaysAreRefused() {
        ClassicRules r = new ClassicRules();
        int[][] bad = {a(1, 2), a(1, 2, 3, 4), a(9, 10, 11, 12, 13), a(5, 5, 5, 9, 10), a(1, 1, 2, 2), a(6, 6, 6, 6, 1, 2, 3)};
        for (int i = 0; i < bad.length; i++) {
            assertEquals(0, select(r, bad[i]));
            assertTrue(r.isBlocked(0));
            assertFalse("bad " + i, r.isAlive());
        }
        assertFalse(new ExtendedRules().isAlive());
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
        assertTrue(beats(x, a(13, 13, 13, 13), 1, 1, 1, 1, 1));
        assertFalse(beats(x, a(1, 1, 1, 1, 1), 13, 13, 13, 13));
        assertTrue(beats(x, a(9, 9, 9, 9, 9, 9, 9, 9), 14, 14, 15, 15));
        assertTrue(beats(x, a(14, 14), 15, 15));
        assertFalse(beats(x, a(14, 14, 15, 15), 13, 13, 13, 13, 13, 13, 13, 13));
    }

    @Test
    public void computerSeatLeadsAlwaysAndPlaysOnlyWhatBeats() {
        ClassicRules r = new ClassicRules();
        r.direction = 1;
        hold(r, 1, 1, 3, 5, 13, 13, 13, 13);
        act(r, 1); // a lead: the lowest card, never a pass
        assertTrue(r.isBlocked(1));
        assertEquals(0x111, r.getOffset(1));
        assertEquals(6, r.tileRow[1]);
        hold(r, 2, 2);
        act(r, 2);
        hold(r, 0, 14, 6);
        r.setLife(0);
        r.setTile((byte) 0, 2); // a farmer following its partner passes
        assertEquals(0, r.frameTable[0]);
        assertFalse(r.isBlocked(0));
        act(r, 1); // the landlord beats the 4 with its 5, keeping the bomb
        assertEquals(0x131, r.getOffset(1));
        hold(r, 2, 1, 2);
        act(r, 2); // nothing beats the 5 but a 4
        assertFalse(r.isBlocked(2));
        assertEquals(0, r.frameTable[2]);
    }

    @Test
    public void wholeRoundsForThreeAndFourSeats() {
        Random rnd = new Random(7);
        for (int game = 0; game < 60; game++) {
            ClassicRules r = game % 2 == 0 ? new ClassicRules() : new ExtendedRules();
            int n = r.seats;
            r.update();
            r.setAnimation(0);
            r.advance();
            r.reset();
            for (int i = 0; i < r.width; i++) {
                r.collide();
                r.tileRow[0]++;
            }
            r.collide();
            for (int s = 0; s < n; s++) {
                r.tileRow[s] = r.width;
            }
            assertEquals(r.width, r.findSlot(0, false));
            int lord = rnd.nextInt(n);
            r.animSeq[lord] = 1 + rnd.nextInt(3);
            r.direction = lord;
            r.die();
            r.die();
            int cards = 0;
            for (int s = 0; s < n; s++) {
                r.setState(s);
                r.setCount(s);
                r.initState();
                r.frameTable[s] = -1;
                cards += r.tileRow[s];
            }
            assertEquals(54 * (n - 2), cards);
            assertEquals(r.width + r.height, r.tileRow[lord]);
            int cur = lord;
            for (int step = 0; ; step++) {
                assertTrue(step < 2000);
                int table = 0;
                for (int i = 1; i < n && table == 0; i++) {
                    table = r.isBlocked((cur + n - i) % n) ? r.getOffset((cur + n - i) % n) : 0;
                }
                act(r, cur);
                if (table == 0) {
                    assertTrue("never pass on a lead", r.isBlocked(cur));
                }
                if (r.isBlocked(cur)) {
                    assertTrue(ClassicRules.beats(r.getOffset(cur), table));
                    r.offsets[cur]++;
                }
                assertEquals(r.findSlot(cur, false), r.tileRow[cur]);
                if (!r.canMove(cur)) {
                    break;
                }
                cur = (cur + 1) % n;
            }
            r.setFrame(cur);
            int sum = 0;
            for (int s = 0; s < n; s++) {
                sum += r.hitBoxes[s];
                assertTrue(Math.abs(r.hitBoxes[s]) <= 999);
                assertTrue((r.hitBoxes[s] > 0) == ((s == lord) == (cur == lord)));
            }
            assertEquals(0, sum);
        }
    }

    @Test
    public void bidding() {
        ClassicRules r = new ClassicRules();
        hold(r, 1, 14, 15, 13, 13, 13, 12, 1, 2, 3);
        hold(r, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        r.chooseBid(2);
        assertEquals(0, r.animSeq[2]);
        r.chooseBid(1);
        assertEquals(3, r.animSeq[1]);
        r.chooseBid(1);
        assertEquals(3, r.animSeq[1]);
        hold(r, 2, 14, 15, 13, 13, 13, 13);
        r.animSeq[2] = -1;
        r.chooseBid(2); // nothing above 3
        assertEquals(0, r.animSeq[2]);
    }

    @Test
    public void landlordTakesTheBottomOnce() {
        ClassicRules[] rules = {new ClassicRules(), new ExtendedRules()};
        for (int i = 0; i < 2; i++) {
            ClassicRules r = rules[i];
            r.update();
            r.advance();
            r.direction = 0;
            r.die();
            r.die();
            r.setState(0);
            r.setCount(0);
            assertEquals(r.width + r.height, r.tileRow[0]);
            assertEquals(r.width + r.height, r.findSlot(0, false));
            assertTrue(r.tileData[r.width + r.height - 1] != 0);
        }
    }

    @Test
    public void hintsCycleThroughPlaysThatBeat() {
        ClassicRules r = new ClassicRules();
        hold(r, 2, 5);
        act(r, 2);
        hold(r, 0, 3, 7, 9, 9, 11, 11, 11, 11);
        r.cleanup();
        assertTrue(r.isFinished());
        int[] firsts = new int[4];
        for (int k = 0; k < 4; k++) { // singles 9, J (from the bomb), K, then the bomb
            r.landOnGround();
            r.turn();
            assertTrue(r.isAlive());
            firsts[k] = r.getOffset(0);
        }
        assertEquals(0x171, firsts[0]);
        assertEquals(0x191, firsts[1]);
        assertEquals(0x1b1, firsts[2]);
        assertEquals(0x4bd, firsts[3]);
        r.landOnGround();
        r.turn();
        assertEquals(0x171, r.getOffset(0));
        r.tileData[r.getHealth()] = 0;
        r.stop();
        r.setCount(0);
        assertEquals(7, r.tileRow[0]);
        assertEquals(1, r.frameTable[0]);
        hold(r, 2, 13);
        r.initState();
        act(r, 2);
        hold(r, 0, 3, 7, 9);
        r.cleanup();
        assertFalse(r.isFinished());
    }

    @Test
    public void scoreOfARound() {
        ClassicRules r = new ClassicRules();
        r.direction = 1;
        r.animSeq[1] = 3;
        r.offsets[0] = r.offsets[1] = r.offsets[2] = 2;
        r.setFrame(1);
        assertEquals(0, r.speed);
        assertEquals(-3, r.hitBoxes[0]);
        assertEquals(6, r.hitBoxes[1]);
        hold(r, 0, 4, 4, 4, 4);
        for (int i = 0; i < 4; i++) {
            r.tileData[i] = r.setCount(r.tileData[i]);
        }
        r.turn();
        r.stop();
        assertEquals(1, r.state);
        r.setFrame(2); // the farmers win: doubled by the bomb
        assertEquals(6, r.hitBoxes[0]);
        assertEquals(-12, r.hitBoxes[1]);
        r.offsets[0] = r.offsets[2] = 0;
        r.setFrame(1); // spring
        assertEquals(-1, r.speed);
        assertEquals(24, r.hitBoxes[1]);
        ClassicRules x = new ExtendedRules();
        x.direction = 2;
        x.animSeq[2] = 3;
        x.state = 12;
        x.offsets[2] = 5;
        x.setFrame(3);
        assertEquals(-999, x.hitBoxes[2]);
        assertEquals(999, x.hitBoxes[0] + x.hitBoxes[1] + x.hitBoxes[3]);
    }
}
