package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The rules of a round: three seats, one deck of 54, 17 cards each and 3 at the bottom.
 * ExtendedRules changes only the seats, decks and counts.
 *
 * A card is a byte code: 1..52 is (order - 1) * 4 + suit + 1, order 1 being a 3 and 13 a 2;
 * 53 is the small joker (order 14) and 54 the big one (order 15). With two decks every code comes
 * twice. A selected card in humanHand is its negative code. Hands are kept packed and sorted high
 * to low. The images hold suits in columns 0..3 and ranks A, 2 .. K in rows 0..12 (faceRank is
 * the face rank, image row + 1); the jokers are imageColumn 4 and 5, so jokerStyle stays 0.
 *
 * A combination is packed as in playKind: bits 0-3 kind, 4-7 main rank (order), 8-11 groups
 * (the length of a sequence, the cards of a bomb, else 1). The same check (kindOf), comparison
 * (beats) and search (next, lead) serve the player's move, the hints and the computer seats.
 */
public class ClassicRules extends Sprite2 {
    /** Cards per group of the main part and of each kicker, by kind. */
    private static final int[] MAIN = {0, 1, 2, 3, 3, 3, 1, 2, 3, 3, 3, 4, 4};
    private static final int[] KICK = {0, 0, 0, 0, 1, 2, 0, 0, 0, 1, 2, 1, 2};

    protected final int seats;
    protected final int decks;
    /** hands[0] is seat 0's dealt cards (its live hand is humanHand); hands[1..] are live hands. Tests set them. */
    final byte[][] hands = new byte[4][];
    private final byte[][] plays = new byte[4][];
    private final int[] playN = new int[4];
    private final int[] kinds = new int[4];
    private final byte[] bottom;
    private boolean bottomTaken;
    private int[] aiNeed;
    private int aiSeat = -1;
    private final Vector hints = new Vector();
    private int hintAt;
    private boolean hintsBuilt;
    private final Random random = new Random();

    public ClassicRules() {
        this(3, 1, 17, 3);
    }

    protected ClassicRules(int seats, int decks, int w, int h) {
        this.seats = seats;
        this.decks = decks;
        handSize = w;
        bottomSize = h;
        humanHand = new byte[w + h];
        bottom = new byte[h];
        bids = new int[4];
        shownCards = new int[4];
        playsMade = new int[4];
        cardCounts = new int[4];
        results = new int[4];
        for (int s = 0; s < 4; s++) {
            hands[s] = new byte[w + h];
            plays[s] = new byte[w + h];
            bids[s] = -1;
            shownCards[s] = -1;
        }
        landlord = -1;
    }

    // ---- cards ----

    static int order(int c) {
        c = Math.abs(c);
        return c > 52 ? c - 39 : (c + 3) >> 2;
    }

    private static int pack(int kind, int rank, int groups) {
        return kind | rank << 4 | groups << 8;
    }

    private byte[] hand(int s) {
        return s == 0 ? humanHand : hands[s];
    }

    private static int count(byte[] h) {
        int n = 0;
        for (int i = 0; i < h.length; i++) {
            if (h[i] != 0) {
                n++;
            }
        }
        return n;
    }

    /** Cards per order 1..15 of the non-empty slots of h. */
    private static int[] counts(byte[] h) {
        int[] cnt = new int[16];
        for (int i = 0; i < h.length; i++) {
            if (h[i] != 0) {
                cnt[order(h[i])]++;
            }
        }
        return cnt;
    }

    /** Packs the cards to the front, highest code first, keeping each card's sign. */
    private static void sort(byte[] h) {
        for (int i = 1; i < h.length; i++) {
            byte c = h[i];
            int j = i;
            while (j > 0 && (h[j - 1] == 0 ? -1 : Math.abs(h[j - 1])) < (c == 0 ? -1 : Math.abs(c))) {
                h[j] = h[j - 1];
                j--;
            }
            h[j] = c;
        }
    }

    private static void add(byte[] h, int c) {
        for (int i = 0; i < h.length; i++) {
            if (h[i] == 0) {
                h[i] = (byte) c;
                sort(h);
                return;
            }
        }
    }

    // ---- combinations ----

    /** The packed kind of a set of cards given per order, 0 if it is no combination. */
    int kindOf(int[] cnt) {
        int n = 0, distinct = 0, low = 0, top = 0, mx = 0, main = 0;
        for (int r = 1; r < 16; r++) {
            if (cnt[r] > 0) {
                n += cnt[r];
                distinct++;
                if (low == 0) {
                    low = r;
                }
                top = r;
                if (cnt[r] >= mx) {
                    mx = cnt[r];
                    main = r;
                }
            }
        }
        if (n == 0) {
            return 0;
        }
        if (cnt[14] == decks && cnt[15] == decks && n == 2 * decks) {
            return pack(14, 15, 1); // rocket: every joker of the game
        }
        if (distinct == 1) {
            return mx >= 4 ? pack(13, top, mx) : pack(mx, top, 1);
        }
        boolean even = top - low + 1 == distinct && top <= 12;
        for (int r = low; r <= top && even; r++) {
            even = cnt[r] == cnt[top];
        }
        if (even && cnt[top] <= 3 && distinct >= (cnt[top] == 1 ? 5 : cnt[top] == 2 ? 3 : 2)) {
            return pack(5 + cnt[top], top, distinct); // straight (5+), pair (3+) or triple (2+) sequence
        }
        if (mx == 3 && distinct == 2 && (n == 4 || n == 5)) {
            return pack(n, main, 1); // triple with a single or a pair
        }
        if (mx == 4 && (n == 6 || n == 8 && distinct == 3)) {
            int single = 0;
            for (int r = 1; r < 16; r++) {
                single |= r != main && cnt[r] != 2 ? cnt[r] : 0;
            }
            if (n == 6 || single == 0) {
                return pack(n == 6 ? 11 : 12, main, 1); // four with two singles or two pairs
            }
        }
        for (int pairs = 0; pairs < 2; pairs++) { // airplane: k triples in a row and k kickers
            int k = n / (4 + pairs);
            if (k < 2 || n % (4 + pairs) != 0) {
                continue;
            }
            for (int t = 12; t >= k; t--) {
                boolean ok = true;
                for (int r = t - k + 1; r <= t; r++) {
                    ok &= cnt[r] >= 3;
                }
                for (int r = 1; r < 16 && ok && pairs == 1; r++) {
                    ok = ((r > t - k && r <= t ? cnt[r] - 3 : cnt[r]) & 1) == 0;
                }
                if (ok) {
                    return pack(9 + pairs, t, k);
                }
            }
        }
        return 0;
    }

    /** a beats b (b 0 is a free lead): rockets over all, bombs over all else, bigger bombs first. */
    static boolean beats(int a, int b) {
        int ka = a & 15, kb = b & 15;
        if (ka == 0 || kb == 14) {
            return false;
        }
        if (kb == 0 || ka == 14 || ka == 13 && kb != 13) {
            return true;
        }
        return ka == kb && (ka == 13 ? a >> 4 > b >> 4 : a >> 8 == b >> 8 && a >> 4 > b >> 4);
    }

    /** The cards per order of the given combination taken from cnt, kickers lowest first; null if lacking. */
    private static int[] build(int[] cnt, int kind, int rank, int groups) {
        int m = kind == 13 ? groups : MAIN[kind], len = kind == 13 || kind < 6 || kind > 10 ? 1 : groups;
        if (rank - len < 0 || len > 1 && rank > 12) {
            return null;
        }
        int[] need = new int[16];
        for (int r = rank - len + 1; r <= rank; r++) {
            if (cnt[r] < m) {
                return null;
            }
            need[r] = m;
        }
        int km = kind < 13 ? KICK[kind] : 0, kn = kind > 10 ? 2 : kind > 8 ? groups : 1;
        for (int pass = 0; pass < 3 && km > 0 && kn > 0; pass++) {
            for (int r = 1; r < 16 && kn > 0; r++) {
                if (need[r] == 0 && (pass == 0 ? cnt[r] == km : pass == 1 ? cnt[r] > km && cnt[r] < 4 : cnt[r] >= 4)) {
                    need[r] = km;
                    kn--;
                }
            }
        }
        return km > 0 && kn > 0 ? null : need;
    }

    /** The weakest play from cnt of the same kind as target that beats it; bombs go on to bigger bombs. */
    private int[] next(int[] cnt, int target) {
        int kind = target & 15, rank = target >> 4 & 15, g = target >> 8;
        for (int size = g; kind == 13 && size <= 4 * decks; size++) {
            for (int r = size == g ? rank + 1 : 1; r <= 13; r++) {
                int[] need = build(cnt, 13, r, size);
                if (need != null) {
                    return need;
                }
            }
        }
        for (int r = rank + 1; kind > 0 && kind < 13 && r < 16; r++) {
            int[] need = build(cnt, kind, r, g);
            if (need != null && beats(kindOf(need), target)) {
                return need;
            }
        }
        return null;
    }

    private int[] rocket(int[] cnt) {
        int[] need = new int[16];
        need[14] = need[15] = decks;
        return cnt[14] >= decks && cnt[15] >= decks ? need : null;
    }

    /** cnt without its bombs and rocket. */
    private int[] loose(int[] cnt) {
        int[] c = new int[16];
        for (int r = 1; r < 16; r++) {
            c[r] = cnt[r] >= 4 ? 0 : cnt[r];
        }
        if (rocket(cnt) != null) {
            c[14] = c[15] = 0;
        }
        return c;
    }

    /** A lead: the whole hand if it is one play, else the natural group of the lowest loose rank. */
    private int[] lead(int[] cnt) {
        if (kindOf(cnt) != 0) {
            return cnt;
        }
        int[] c = loose(cnt);
        int r = 1;
        while (r < 16 && c[r] == 0) {
            r++;
        }
        if (r == 16) {
            int[] bomb = next(cnt, pack(13, 0, 4));
            return bomb != null ? bomb : rocket(cnt);
        }
        int[] tries = c[r] >= 3 ? new int[] {10, 9, 8, 5, 4, 3} : c[r] == 2 ? new int[] {7, 2} : new int[] {6, 1};
        for (int i = 0; i < tries.length; i++) {
            for (int len = tries[i] < 6 ? 1 : 12; len >= 1; len--) {
                int[] need = build(c, tries[i], r + len - 1, len);
                if (need != null && (kindOf(need) & 15) == tries[i]) {
                    return need;
                }
            }
        }
        return build(c, 1, r, 1);
    }

    /** The play to beat for seat s: the first live play walking s-1, s-2, ...; -1 means a free lead. */
    private int owner(int s) {
        for (int i = 1; i < seats; i++) {
            int o = (s + seats - i) % seats;
            if (playN[o] > 0) {
                return o;
            }
        }
        return -1;
    }

    private int table(int s) {
        int o = owner(s);
        return o < 0 ? 0 : kinds[o];
    }

    /** A computer seat's play, null to pass: never a pass on a lead, never a play that doesn't beat the table. */
    private int[] decide(int s) {
        int[] cnt = counts(hand(s));
        int o = owner(s), t = table(s);
        if (t == 0) {
            return lead(cnt);
        }
        int[] need = beats(kindOf(cnt), t) ? cnt : null;
        if (need == null && (o == landlord || s == landlord)) {
            need = next(loose(cnt), t);
            if (need == null && (cardCounts[o] <= handSize / 3 || count(hand(s)) <= handSize / 3)) {
                need = next(cnt, (t & 15) == 13 ? t : pack(13, 0, 4));
                need = need != null ? need : rocket(cnt);
            }
        }
        return need != null && beats(kindOf(need), t) ? need : null;
    }

    /** Moves the cards of need from seat s's hand to its play and records it. */
    private void play(int s, int[] need) {
        byte[] h = hand(s);
        int[] left = new int[16];
        System.arraycopy(need, 0, left, 0, 16);
        int k = 0;
        for (int i = 0; i < h.length; i++) {
            if (h[i] != 0 && left[order(h[i])] > 0) {
                left[order(h[i])]--;
                plays[s][k++] = (byte) Math.abs(h[i]);
                h[i] = 0;
            }
        }
        sort(h);
        record(s, k);
    }

    /** Seat s's play is its first k play slots. */
    private void setPlay(int s, int k) {
        for (int i = k; i < plays[s].length; i++) {
            plays[s][i] = 0;
        }
        playN[s] = k;
        kinds[s] = k == 0 ? 0 : kindOf(counts(plays[s]));
    }

    private void record(int s, int k) {
        setPlay(s, k);
        cardCounts[s] = count(hand(s));
        shownCards[s] = k;
        bombs += (kinds[s] & 15) == 13 ? 1 : 0;
        rockets += (kinds[s] & 15) == 14 ? 1 : 0;
        hintsBuilt = false;
    }

    // ---- the round ----

    public void deal() {
        byte[] deck = new byte[54 * decks];
        for (int i = 0; i < deck.length; i++) {
            deck[i] = (byte) (i % 54 + 1);
        }
        for (int i = deck.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte c = deck[i];
            deck[i] = deck[j];
            deck[j] = c;
        }
        for (int s = 0; s < 4; s++) {
            for (int i = 0; i < hands[s].length; i++) {
                hands[s][i] = s < seats && i < handSize ? deck[s * handSize + i] : 0;
            }
            if (s > 0) {
                sort(hands[s]);
            }
        }
        System.arraycopy(deck, seats * handSize, bottom, 0, bottomSize);
        bottomTaken = false;
    }

    public void setAnimation(int animation) {
    }

    public void fillHand() {
        for (int i = 0; i < humanHand.length; i++) {
            humanHand[i] = i < handSize ? hands[0][i] : 0;
        }
        sort(humanHand);
    }

    public void reset() {
        for (int i = 0; i < humanHand.length; i++) {
            humanHand[i] = 0;
        }
        for (int s = 0; s < 4; s++) {
            cardCounts[s] = playsMade[s] = results[s] = playN[s] = kinds[s] = 0;
            shownCards[s] = -1;
        }
        bombs = rockets = springMarker = 0;
        landlord = -1;
        bottomTaken = hintsBuilt = false;
        aiSeat = -1;
    }

    public void dealNextCard() {
        if (cardCounts[0] < handSize && count(humanHand) < handSize) {
            add(humanHand, hands[0][cardCounts[0]]);
        }
    }

    public void chooseBid(int s) {
        if (bids[s] >= 0) {
            return;
        }
        int top = 0, pts = 0;
        for (int i = 0; i < seats; i++) {
            top = i != s && bids[i] > top ? bids[i] : top;
        }
        int[] cnt = counts(hand(s));
        for (int r = 12; r < 16; r++) {
            pts += cnt[r] * (r - 11);
        }
        for (int r = 1; r < 14; r++) {
            pts += cnt[r] >= 4 ? 4 : 0;
        }
        pts = pts * 17 / handSize;
        int want = pts >= 11 ? 3 : pts >= 8 ? 2 : pts >= 6 ? 1 : 0;
        bids[s] = want > top ? want : 0;
    }

    public void takeBottom() {
        if (bottomTaken || landlord < 0) {
            return;
        }
        for (int i = 0; i < bottomSize; i++) {
            add(hand(landlord), bottom[i]);
        }
        cardCounts[landlord] = count(hand(landlord));
        bottomTaken = true;
    }

    public void sortHand(int s) {
        sort(hand(s));
    }

    public void recount(int s) {
        cardCounts[s] = count(hand(s));
    }

    public void clearTrick() {
        for (int s = 0; s < 4; s++) {
            playN[s] = kinds[s] = 0;
        }
        hintsBuilt = false;
        aiSeat = -1;
    }

    public byte select(byte c) {
        return (byte) -Math.abs(c);
    }

    public byte deselect(byte c) {
        return (byte) Math.abs(c);
    }

    public void readSelection() {
        int k = 0;
        for (int i = 0; i < humanHand.length; i++) {
            if (humanHand[i] < 0) {
                plays[0][k++] = (byte) -humanHand[i];
            }
        }
        setPlay(0, k);
    }

    public boolean hasPlay(int s) {
        return playN[s] > 0;
    }

    public boolean isLegalPlay() {
        return beats(kinds[0], table(0));
    }

    public void commitPlay() {
        for (int i = 0; i < humanHand.length; i++) {
            humanHand[i] = humanHand[i] < 0 ? 0 : humanHand[i];
        }
        sort(humanHand);
        record(0, playN[0]);
    }

    public void clearPlay(int s) {
        playN[s] = kinds[s] = 0;
    }

    public void computerTurn(byte seat, int phase) {
        if (phase < 2 || aiSeat != seat) {
            aiNeed = phase == 0 ? null : decide(seat);
            aiSeat = phase == 0 ? -1 : seat;
        }
        if (phase == 2) {
            if (aiNeed == null) {
                record(seat, 0);
            } else {
                play(seat, aiNeed);
            }
            aiSeat = -1;
        }
    }

    public boolean hasCards(int s) {
        return count(hand(s)) > 0;
    }

    public int playKind(int s) {
        return kinds[s];
    }

    // ---- hints ----

    public void buildHints() {
        hints.removeAllElements();
        int[] cnt = counts(humanHand);
        int t = table(0);
        int[] first = t == 0 ? lead(cnt) : null;
        if (first != null) { // a lead: the computer's choice, then each rank's cards, lowest first
            hints.addElement(first);
            for (int r = 1; r < 16; r++) {
                int[] need = cnt[r] == 0 ? null : build(cnt, cnt[r] >= 4 ? 13 : cnt[r], r, cnt[r]);
                if (need != null && kindOf(need) != kindOf(first)) {
                    hints.addElement(need);
                }
            }
        } else if (t != 0) {
            for (int[] need = next(cnt, t); need != null; need = next(cnt, kindOf(need))) {
                hints.addElement(need);
            }
            for (int[] need = (t & 15) >= 13 ? null : next(cnt, pack(13, 0, 4)); need != null; need = next(cnt, kindOf(need))) {
                hints.addElement(need);
            }
            if (t != pack(14, 15, 1) && rocket(cnt) != null) {
                hints.addElement(rocket(cnt));
            }
        }
        hintAt = 0;
        hintsBuilt = true;
    }

    public boolean canPlay() {
        if (!hintsBuilt) {
            buildHints();
        }
        return hints.size() > 0;
    }

    public void selectNextHint() {
        if (!canPlay()) {
            return;
        }
        int[] left = new int[16];
        System.arraycopy((int[]) hints.elementAt(hintAt), 0, left, 0, 16);
        hintAt = (hintAt + 1) % hints.size();
        for (int i = 0; i < humanHand.length; i++) {
            humanHand[i] = (byte) Math.abs(humanHand[i]);
            if (humanHand[i] != 0 && left[order(humanHand[i])] > 0) {
                left[order(humanHand[i])]--;
                humanHand[i] = (byte) -humanHand[i];
            }
        }
    }

    public int firstSelected() {
        for (int i = 0; i < humanHand.length; i++) {
            if (humanHand[i] < 0) {
                return i;
            }
        }
        return 0;
    }

    // ---- the end of the round ----

    /** Seat s emptied its hand: the landlord wins or loses bid x 2^(bombs + rockets + spring) from each other seat. */
    public void scoreRound(int s) {
        int lord = landlord;
        if (lord < 0) {
            return;
        }
        boolean spring = true;
        for (int i = 0; i < seats; i++) {
            spring &= i == lord || playsMade[i] == 0;
        }
        springMarker = s == lord ? (spring ? -1 : 0) : (playsMade[lord] <= 1 ? 1 : 0);
        int v = Math.max(1, bids[lord]) << Math.min(10, bombs + rockets + Math.abs(springMarker));
        v = Math.min(v, 999 / (seats - 1)) * (s == lord ? 1 : -1);
        for (int i = 0; i < 4; i++) {
            results[i] = i >= seats ? 0 : i == lord ? v * (seats - 1) : -v;
        }
    }

    // ---- drawing ----

    public int imageColumn(byte c) {
        int a = Math.abs(c);
        return a > 52 ? a - 49 : (a - 1) & 3;
    }

    public int faceRank(byte c) {
        int o = order(c);
        return o > 13 ? 14 : (o + 1) % 13 + 1;
    }

    private void drawCard(ImageTile tiles, int x, int y, byte c) {
        int col = imageColumn(c);
        tiles.drawFrame(x, y, col < 4 ? col : 5 - col, col < 4 ? faceRank(c) - 1 : 13);
    }

    public void drawBottom(Graphics g, ImageTile tiles, int x, int y, int step) {
        for (int i = 0; i < bottomSize; i++) {
            drawCard(tiles, x + i * step, y, bottom[i]);
        }
    }

    public void drawCards(Graphics g, ImageTile tiles, int x, int y, int s, int m, boolean played) {
        byte[] cards = played ? plays[s] : hand(s);
        int n = played ? playN[s] : count(cards);
        m = Math.max(1, m);
        for (int i = 0; i < n && (played || i <= m); i++) {
            drawCard(tiles, x + (played ? i % m : i) * 10, y + (played ? i / m * 18 : 0), cards[i]);
        }
    }

    public int countCards(int s, boolean played) {
        return played ? playN[s] : count(hand(s));
    }
}
