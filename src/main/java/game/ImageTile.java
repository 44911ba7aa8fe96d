/*
 * Draws single frames from a sheet image cut into equal frameWidth by frameHeight cells, chosen by
 * column and row.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageTile {
    private Image image;
    private int frameWidth;
    private int frameHeight;

    /**
     * The sizes are stored first, so a null image still leaves them set; the exception from
     * getWidth is swallowed.
     */
    public ImageTile(Image image, int w, int h) {
        try {
            this.frameWidth = w;
            this.frameHeight = h;
            this.image = image;
            this.image.getWidth();
            this.image.getHeight();
        }
        catch (Exception exception) {
            return;
        }
    }

    public final void drawFrame(int dstX, int dstY, int frameX, int frameY) {
        // Frame (2, 1) with 16 by 24 cells starts at source (32, 24).
        GameMenu.drawImageClipped(this.image, dstX, dstY, frameX * this.frameWidth, frameY * this.frameHeight, this.frameWidth, this.frameHeight);
    }
}
