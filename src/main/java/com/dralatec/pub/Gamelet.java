/*
 * Serves as the MIDlet entry point: the first start creates the canvas, shows it and starts its
 * loop thread, while later starts only notify the canvas. Pausing goes to the canvas's hideNotify,
 * which pauses and stops sound.
 */
package com.dralatec.pub;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet {
	public static Gamelet instance;
	private GameCanvas canvas;

	public void startApp() {
		startGame();
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * App entry-point
	 */
	public final void startGame() {
		if (canvas != null) {
			canvas.showNotify();
			return;
		}

		// Set before the thread starts because the loop ends by calling notifyDestroyed through
		// it.
		instance = this;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

}
