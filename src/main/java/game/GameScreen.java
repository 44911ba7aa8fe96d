/*
 * Plays a startup sequence on a 240 by 320 canvas: an intro held for two seconds, a title screen
 * held until key 0 or the second soft key, then a timed frame loop, after which the game itself
 * starts. The run thread and the key and visibility callbacks share the static flags introShown,
 * titleShown, playing and paused. paint draws whatever stage those flags select, and the pause
 * screen comes first. When run ends, normally or by an exception, it releases its images and sound
 * and then calls Gamelet.instance.startGame().
 */
package game;

import com.dralatec.pub.GameCanvas;
import com.dralatec.pub.Gamelet;
import com.dralatec.pub.SoundClip;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
    private static final boolean soundEnabled;
    /**
     * Shared between the key-event thread, which clears it, and run, which polls it.
     */
    private static volatile boolean titleShown;
    private static volatile boolean playing;
    private static boolean introShown;
    /**
     * Set by hideNotify and cleared by key 0; paint and the frame loop check it before anything
     * else.
     */
    private static volatile boolean paused;
    /**
     * Least time in milliseconds between the ends of two frames.
     */
    private static int frameDelay;
    private SoundClip audioPlayer;
    private Image logoImage;
    private Image fontImage;
    private Image[] frameImages;
    private Image backBuffer;
    private Image frontBuffer;
    private long lastFrameTime;
    private static int frameCounter;
    private Image hudImage;

    static {
        titleShown = true;
        soundEnabled = true;
        playing = true;
        introShown = true;
        frameDelay = 70;
        frameCounter = 0;
        paused = false;
    }

    /**
     * Draws the pause screen onto the shared GameCanvas.graphics rather than onto a Graphics
     * passed in; anchor 17 is HCENTER | TOP.
     */
    public static void drawPaused() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.drawString("游戏暂停中...", 120, 151, 17);
        GameMenu.drawLeftSoftkey("继续游戏", 1048575);
    }

    public GameScreen() {
    }

    public final void keyPressed(int key) {
        if (paused) {
            // While the game is paused, every key is swallowed and only key 0 resumes.
            if (key == 0) {
                GameScreen.paused = false;
            }
            return;
        }
        if (titleShown) {
            if (key == 0) {
                GameCanvas.volume = 80;
                // 80 * 3 / 80 evaluates to 3.
                GameMenu.volumeStep = 80 * 3 / 80;
                playing = true;
                titleShown = false;
            } else if (key == GameCanvas.KEY_SOFT2) {
                GameCanvas.volume = 0;
                playing = true;
                titleShown = false;
            }
        }
    }

    public final void keyReleased(int key) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void paint(Graphics g) {
        int tileX = 0;
        // This check comes before the clip is set, so the pause screen draws under whatever clip
        // is current; anchor 36 is BOTTOM | LEFT.
        if (paused) {
            g.setFont(GameCanvas.smallFont);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString("游戏暂停中...", 120, 150, 17);
            g.drawString("继续游戏", 1, 319, 36);
            return;
        }
        g.setClip(0, 0, 240, 320);
        // Stages are tried in the order intro, title, playing; once none of them is set, only a
        // black fill is drawn.
        if (introShown) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(null, 0, 0, 20);
            return;
        }
        if (titleShown) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(null, 0, 0, 20);
            g.drawImage(null, 0, 320, 36);
            return;
        }
        if (playing) {
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(null, 0, 0, 0);
            for (int i = 0; i < 3; ++i) {
                if (((int[]) null)[i << 1] != -1) {
                    tileX = ((int[]) null)[i];
                    if (((int[]) null)[i << 1] == 3) {
                        tileX = ((int[]) null)[0];
                    } else if (((int[]) null)[i << 1] == 4) {
                        tileX = ((int[]) null)[2];
                    }
                    if (((int[]) null)[i << 1] == 5) {
                        int[] offsetX = new int[]{0, -1, -1};
                        if (((int[]) null)[(i << 1) + 1] == ((int[]) null)[0]) {
                            g.drawImage(null, tileX + offsetX[i], 154, 3);
                        } else if (((int[]) null)[(i << 1) + 1] == ((int[]) null)[1]) {
                            g.drawImage(null, tileX, 154, 3);
                        } else if (((int[]) null)[(i << 1) + 1] == ((int[]) null)[2]) {
                            g.drawImage(null, tileX + offsetX[i], 155, 3);
                        }
                    } else {
                        g.drawImage(null, tileX, 154, 3);
                    }
                }
            }
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    private synchronized void onStop() {
    }

    public final void run() {
        try {
            // The intro shows for two seconds, then the title repaints every 200 ms until
            // keyPressed clears titleShown.
            if (introShown) {
                repaint();
                Thread.sleep(2000);
                introShown = false;
            }
            while (titleShown) {
                repaint();
                Thread.sleep(200);
            }
            while (playing) {
                // While the game is paused, the loop checks the flag again without sleeping or
                // repainting.
                if (paused) continue;
                // frameCounter is static and set to zero only at class load, so the sound starts
                // on the first frame of the first run.
                if (frameCounter == 0) {
                    if (soundEnabled) {
                        GameCanvas.playSoundFlagged(null, false);
                    }
                }
                repaint();
                Thread.sleep(((int[]) null)[6]);
                frameCounter++;
                // Pads each frame to frameDelay: if 30 ms have passed since the last frame ended,
                // it sleeps 40 ms more. On the first frame lastFrameTime is 0, so this step is
                // skipped.
                if (lastFrameTime != 0L) {
                    long frameTime = System.currentTimeMillis() - lastFrameTime;
                    if (frameTime < frameDelay) {
                        Thread.sleep(frameDelay - frameTime);
                    }
                }
                lastFrameTime = System.currentTimeMillis();
                if (frameCounter >= ((Object[]) null).length) {
                    playing = false;
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            // Runs whether the loop ends normally or throws; an exception from the loop is
            // printed first.
            onStop();
            releaseResources();
            // Control passes to the game only after the images and sound are released.
            Gamelet.instance.startGame();
        }
    }

    /**
     * Each reference is dropped so the images can be collected; frameImages may still be null.
     */
    private void releaseResources() {
        logoImage = null;
        fontImage = null;
        hudImage = null;
        for (int imageIdx = 0; frameImages != null && imageIdx < frameImages.length; ++imageIdx) {
            frameImages[imageIdx] = null;
        }
        frameImages = null;
        backBuffer = null;
        frontBuffer = null;
        GameCanvas.stopSound();
        audioPlayer = null;
    }

    public final void hideNotify() {
        // Called when the canvas leaves the screen; the frame loop then idles and paint shows the
        // pause screen until key 0 is pressed.
        paused = true;
    }
}
