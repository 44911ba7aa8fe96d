package game;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base that holds public position, size and per-sprite arrays. Every behaviour is left to
 * subclasses.
 */
public abstract class Sprite2 {
    public int frame;
    public int posX;
    public byte[] tileData;
    public int width;
    public int height;
    public int[] hitBoxes;
    public int   posY;
    public int[] animSeq;
    public int state;
    public int[] frameTable;
    public int[] offsets;
    public int[] tileRow;
    /**
     * Only these three fields get explicit initial values. Every array field stays null until a
     * subclass or caller assigns it.
     */
    public int direction = 0;
    public int speed = 0;
    public int timer = 0;

    public abstract void update();

    public abstract void setAnimation(int animation);

    public abstract void advance();

    public abstract void reset();

    public abstract void chooseBid(int direction);

    public abstract void turn();

    public abstract boolean isBlocked(int direction);

    public abstract boolean isAlive();

    public abstract void stop();

    public abstract void setTile(byte tile, int index);

    public abstract boolean isFinished();

    public abstract void landOnGround();

    public abstract boolean canMove(int direction);

    public abstract void draw(Graphics g, ImageTile tiles, int x, int y, int frameIndex);

    public abstract void drawFlipped(Graphics g, ImageTile tiles, int x, int y, int frameIndex, int mode, boolean flipped);

    public abstract void cleanup();

    public abstract void initState();

    public abstract void die();

    public abstract void setLife(int life);

    public abstract byte setCount(byte tile);

    public abstract int tileIndex(byte tile);

    public abstract int findSlot(int value, boolean flag);

    public abstract int tileCost(byte tile);

    public abstract void collide();

    public abstract void setFrame(int frameIndex);

    public abstract byte setState(byte tile);

    public abstract void setState(int newState);

    public abstract void setCount(int count);

    public abstract int getOffset(int index);

    public abstract int getHealth();
}
