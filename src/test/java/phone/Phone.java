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
			running.set("com.dralatec.pub.GameCanvas", "stopRequested", Boolean.TRUE);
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
		sleep(200);
		return running;
	}

	/** Starts the game, answers the sound question and runs to the main menu. */
	public static Phone toMenu() {
		Phone p = start();
		p.frames(2);
		p.press(FIRE);
		p.until("screen", 3, 200);
		p.press(FIRE);
		p.press(FIRE);
		p.until("screen", 4, 50);
		return p;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			display().paint(g);
		}
	}

	public void press(int key) {
		display().keyPressed(key);
		arrive("pendingKey", key);
		frames(1);
		display().keyReleased(key);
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

	/** GameScreen2.pendingAction, the game's state. */
	public int state() {
		return ((Integer) get(game(), "pendingAction")).intValue();
	}

	public Object game() {
		return get(get("com.dralatec.pub.GameCanvas", "engine"), "dataStore");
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
