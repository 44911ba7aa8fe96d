/*
 * Gives concrete rule sets one shape: shared fields for callers to read, and abstract hooks for
 * dealing, bidding, choosing and checking plays, hints, drawing and scoring. Cards pass as bytes
 * in select, deselect, faceRank and imageColumn, the same type humanHand stores. Array fields
 * start null, so a subclass must allocate them before they are used.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base of the rules of a round, which holds the public hands, bids, plays and scores per
 * seat. Every behaviour is left to subclasses.
 */
public abstract class Sprite2 {
    public int firstBidder;
    public int jokerStyle;
    public byte[] humanHand;
    public int handSize;
    public int bottomSize;
    public int[] results;
    public int   posY;
    public int[] bids;
    public int bombs;
    public int[] shownCards;
    public int[] playsMade;
    public int[] cardCounts;
    public int landlord = 0;
    public int springMarker = 0;
    public int rockets = 0;

    public abstract void deal();

    public abstract void setAnimation(int animation);

    public abstract void fillHand();

    public abstract void reset();

    public abstract void chooseBid(int seat);

    public abstract void readSelection();

    public abstract boolean hasPlay(int seat);

    public abstract boolean isLegalPlay();

    public abstract void commitPlay();

    /**
     * Unlike the other hooks, computerTurn takes its seat as a byte.
     */
    public abstract void computerTurn(byte seat, int phase);

    public abstract boolean canPlay();

    public abstract void selectNextHint();

    public abstract boolean hasCards(int seat);

    /**
     * Drawing hooks receive an ImageTile, which draws one frame of a sheet by its column and row.
     */
    public abstract void drawBottom(Graphics g, ImageTile tiles, int x, int y, int step);

    public abstract void drawCards(Graphics g, ImageTile tiles, int x, int y, int seat, int perRow, boolean played);

    public abstract void buildHints();

    public abstract void clearTrick();

    public abstract void takeBottom();

    public abstract void clearPlay(int seat);

    public abstract byte select(byte card);

    public abstract int imageColumn(byte card);

    public abstract int countCards(int seat, boolean played);

    public abstract int faceRank(byte card);

    public abstract void dealNextCard();

    public abstract void scoreRound(int seat);

    public abstract byte deselect(byte card);

    public abstract void sortHand(int seat);

    public abstract void recount(int seat);

    public abstract int playKind(int seat);

    public abstract int firstSelected();
}
