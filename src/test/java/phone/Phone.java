package phone;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator in this JVM, as the start command does: each frame is one paint
 * of the canvas; keys go through the emulator's display; game state is read through the MIDlet's
 * class loader. The record store lives in memory and is handed on to the next start.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	private static Phone running;
	private static RecordStoreManager records;

	public final MIDlet midlet;
	private Object canvas;
	public final Image image = Image.createImage(240, 320);
	private final Graphics g = image.getGraphics();

	private Phone(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** Starts the game with a fresh save record. */
	public static Phone start() {
		records = null;
		return restart();
	}

	/** Ends the running game and starts it again on the same save record. */
	public static Phone restart() {
		if (running != null) {
			// The game's loop runs synchronized on its canvas and ends the MIDlet as it leaves:
			// that must not come after the next start.
			running.set("com.dralatec.pub.GameCanvas", "stopRequested", Boolean.TRUE);
			synchronized (running.canvas) {
			}
		}
		Headless.main(new String[] {"--logCallLocation", "false", "--resizableDevice", "240", "320",
				"com.dralatec.pub.Gamelet"});
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		if (records == null) {
			records = emulator.getRecordStoreManager();
		} else {
			emulator.setRecordStoreManager(records);
		}
		running = new Phone(MIDletBridge.getCurrentMIDlet());
		// The test paints every frame itself: the emulator's own repaints are dropped.
		Object context = running.get(emulator, "emulatorContext");
		running.set(context, "displayComponent", Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class[] {DisplayComponent.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				}));
		for (int i = 0; i < 500 && running.display().getCurrent() == null; i++) {
			sleep(10);
		}
		running.canvas = running.display().getCurrent();
		sleep(200);
		return running;
	}

	/** Starts the game with a fresh save record and runs to the main menu. */
	public static Phone toMenu() {
		Phone p = start();
		p.menu(FIRE);
		return p;
	}

	/** Answers the sound question with soundKey and runs to the main menu; true if the rotate prompt showed. */
	public boolean menu(int soundKey) {
		frames(2);
		press(soundKey);
		boolean rotate = false;
		for (int i = 0; i < 300 && screen() != 3; i++) {
			frames(1);
			rotate |= screen() == 9;
		}
		press(FIRE);
		press(FIRE);
		until("screen", 4, 50);
		return rotate;
	}

	/** Seat 0 is to act. */
	public boolean myTurn() {
		return num(game(), "currentPlayer") == 0 && num(game(), "turnStep") == 0;
	}

	/**
	 * One move as a player makes it: the hint and fire on seat 0's turn to play; fire on its turn to
	 * bid, in the pass dialog and through results and banners; else a frame.
	 */
	public void step() {
		int s = screen() != 7 || num(game(), "nextState") >= 0 ? -1 : state();
		if (s == 7 && myTurn()) {
			press(SOFT1);
			press(FIRE);
		} else if (s == 14 || s == 5 && myTurn() || s == 9 || s == 11 || s == 19 || s == 35 || s == 17 || s == 16) {
			press(FIRE);
		} else {
			frames(1);
		}
	}

	/** Plays until state stop (5 and 7: on seat 0's turn). */
	public void play(int stop) {
		for (int i = 0; i < 6000; i++) {
			if (screen() == 7 && num(game(), "nextState") < 0 && state() == stop && (myTurn() || stop != 5 && stop != 7)) {
				return;
			}
			step();
		}
		throw new AssertionError("state " + stop + " never reached: " + screen() + "/" + state());
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** The emulator's display of the MIDlet, null once it has ended. */
	private DisplayAccess display() {
		MIDletAccess access = ended() ? null : MIDletBridge.getMIDletAccess(midlet);
		return access == null ? null : access.getDisplayAccess();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			DisplayAccess d = display();
			if (d == null) {
				return;
			}
			d.paint(g);
		}
	}

	public void press(int key) {
		display().keyPressed(key);
		arrive("pendingKey", key);
		frames(1);
		DisplayAccess d = display();
		if (d == null) {
			return; // the key ended the MIDlet
		}
		d.keyReleased(key);
		arrive("releasedKey", key);
		frames(1);
	}

	/** Keys reach the canvas through the emulator's event thread. */
	private void arrive(String name, int key) {
		for (int i = 0; i < 200 && ((Integer) get("com.dralatec.pub.GameCanvas", name)).intValue() != key; i++) {
			sleep(2);
		}
	}

	public void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** GameMenu.currentScreen. */
	public int screen() {
		return ((Integer) get("game.GameMenu", "currentScreen")).intValue();
	}

	/** GameScreen2.currentState, the game's state. */
	public int state() {
		return ((Integer) get(game(), "currentState")).intValue();
	}

	public Object game() {
		return get(get("com.dralatec.pub.GameCanvas", "menu"), "gameScreen");
	}

	/** Runs frames until screen() or state() ("screen" / "state") reads value; fails after max. */
	public void until(String what, int value, int max) {
		for (int i = 0; i < max; i++) {
			if (("screen".equals(what) ? screen() : state()) == value) {
				return;
			}
			frames(1);
		}
		throw new AssertionError(what + " never reached " + value + ": screen " + screen()
				+ (screen() == 7 ? ", state " + state() : ""));
	}

	/** True once the MIDlet has ended and the emulator runs something else. */
	public boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Waits for the MIDlet to end; fails if it doesn't. */
	public void awaitEnd() {
		for (int i = 0; i < 300 && !ended(); i++) {
			sleep(10);
		}
		if (!ended()) {
			throw new AssertionError("the MIDlet did not end");
		}
	}

	public int num(Object owner, String name) {
		return ((Number) get(owner, name)).intValue();
	}

	/** A static field of a class of the MIDlet (owner a class name) or a field of an object. */
	public Object get(Object owner, String name) {
		try {
			Field f = field(owner, name);
			return f.get(owner instanceof String ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof String ? null : owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Field field(Object owner, String name) throws Exception {
		Class c = owner instanceof String ? midlet.getClass().getClassLoader().loadClass((String) owner) : owner.getClass();
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
