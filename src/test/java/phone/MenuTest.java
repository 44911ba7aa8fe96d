/*
 * Drives the MIDlet through Phone from start-up to the main menu, into each main menu entry and
 * back, through the scrolling chart, help and about screens, and through settings that must
 * survive a restart on the same record until a reset clears them. Each test sets the field p, and
 * num reads the canvas's menu object through it. The static list shown collects every emulator
 * message and is cleared before the portal test reads it. TextTable is also fed a hand-built table
 * from a stream that delivers at most four bytes per read.
 */
package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.dralatec.pub.TextTable;

public class MenuTest {
	private static final String MENU = "game.GameMenu", CANVAS = "com.dralatec.pub.GameCanvas";
	// The landscape layout (the default) is held sideways: the player's right is the down key, etc.
	private static final int RIGHT = Phone.DOWN, LEFT = Phone.UP, UP = Phone.RIGHT, DOWN = Phone.LEFT;
	/** What the emulator shows; a platform request shows its address. */
	private static final List<String> shown = new Vector<String>();

	static {
		// Registered once for the class, so the listener gathers messages from every test in the
		// run.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				shown.add(text);
			}
		});
	}

	private Phone p;

	@Test
	public void startRunsIntroLoadingTitleToMainMenu() {
		p = Phone.start();
		p.frames(2);
		p.press(Phone.FIRE);
		// Fire on the sound question turns sound on, which sets volume to 78; the right soft key
		// in restartToMenu mutes it instead.
		assertEquals(78, ((Integer) p.get(CANVAS, "volume")).intValue());
		p.until("screen", 0, 100);
		p.until("screen", 9, 200);
		p.until("screen", 3, 50);
		p.press(Phone.FIRE);
		assertEquals(3, p.screen());
		// The first fire leaves screen 3 in place; only the second reaches the main menu (4).
		p.press(Phone.FIRE);
		p.until("screen", 4, 50);
	}

	@Test
	public void mainMenuCyclesAndReachesEachEntry() {
		p = Phone.toMenu();
		// Entries 0 and 1 start games; 3 ends the MIDlet (next test).
		int[] screens = {-1, -1, 80, -1, 10, 6, 5, 12, 124};
		for (int i = 0; i < 9; i++) {
			assertEquals(i, num("mainCursor"));
			if (screens[i] > 0) {
				p.press(Phone.FIRE);
				assertEquals(screens[i], p.screen());
				// Settings has no back key, so it is left through the save-and-leave row.
				if (screens[i] == 6) {
					p.press(UP); // up from the first row: save and leave
					p.press(Phone.FIRE);
				} else {
					p.press(screens[i] == 124 ? Phone.SOFT2 : Phone.SOFT1);
				}
				assertEquals(4, p.screen());
			}
			// Nine presses wrap the cursor from entry 8 back to 0, which the assertion after the
			// loop checks.
			p.press(RIGHT);
		}
		assertEquals(0, num("mainCursor"));
		p.press(LEFT);
		p.press(Phone.FIRE);
		// On screen 124 the left soft key ends the MIDlet, while the right one returned to the
		// menu.
		p.press(Phone.SOFT1);
		p.awaitEnd();
	}

	@Test
	public void moreGamesRequestsThePortalThenEnds() {
		p = Phone.toMenu();
		shown.clear();
		p.press(RIGHT, 3);
		p.press(Phone.FIRE);
		p.awaitEnd();
		// The message comes from another thread, so this waits up to about a second for it.
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Phone.sleep(10);
		}
		assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).contains("http://wap.portal.example/"));
	}

	@Test
	public void chartHelpAndAboutScrollAndGoBack() {
		p = Phone.toMenu();
		p.press(RIGHT, 4);
		p.press(Phone.FIRE);
		assertEquals(10, p.screen());
		p.press(DOWN);
		// Scrolling the chart down makes the offset negative; scrolling back up returns it to
		// exactly 0.
		assertTrue(num("scrollOffset") < 0);
		p.press(UP);
		assertEquals(0, num("scrollOffset"));
		p.press(Phone.SOFT1);
		assertEquals(4, p.screen());
		p.press(RIGHT, 2);
		// Visits help (5) and then about (12), and stops once the next screen would be 4. The
		// RIGHT press at the end moves the cursor from help to about.
		for (int screen = 5; screen != 4; screen = screen == 5 ? 12 : 4) {
			p.press(Phone.FIRE);
			assertEquals(screen, p.screen());
			Object text = p.get(p.get(CANVAS, "menu"), screen == 5 ? "helpList" : "creditList");
			assertTrue(((String[]) p.get(text, "lines"))[0].length() > 0);
			p.press(DOWN);
			int line = num("listCursor");
			assertTrue(line > 0);
			p.press(UP);
			assertTrue(num("listCursor") < line);
			p.press(Phone.SOFT2);
			assertEquals(4, p.screen());
			p.press(RIGHT);
		}
	}

	/** A text table: u16 line count, u8 length of each line in characters, s32 UTF-8 size, the text. */
	private static byte[] table(String... lines) throws Exception {
		String all = "";
		for (int i = 0; i < lines.length; i++) {
			all += lines[i];
		}
		byte[] text = all.getBytes("UTF-8");
		// For ("帮助", "关于游戏"): 2 + 2 + 4 + 18 = 26 bytes. Line lengths count characters, not UTF-8
		// bytes.
		byte[] t = new byte[2 + lines.length + 4 + text.length];
		// Only the low byte of the count is written, so this holds for fewer than 256 lines.
		t[1] = (byte) lines.length;
		for (int i = 0; i < lines.length; i++) {
			t[2 + i] = (byte) lines[i].length();
		}
		// The last byte of the big-endian size; index 7 in the example. Only text shorter than 256
		// bytes fits.
		t[2 + lines.length + 3] = (byte) text.length;
		System.arraycopy(text, 0, t, 6 + lines.length, text.length);
		return t;
	}

	@Test
	public void textIsReadWholeFromAStreamThatDeliversItInPieces() throws Exception {
		// Both lines come back whole only if TextTable keeps reading until the four-byte pieces
		// add up to the full table.
		TextTable text = new TextTable(new DataInputStream(new ByteArrayInputStream(table("帮助", "关于游戏")) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 4));
			}
		}));
		assertEquals("帮助", text.getLine(0));
		assertEquals("关于游戏", text.getLine(1));
	}

	@Test
	public void aboutTextShorterThanTheScreenShowsInPortrait() throws Exception {
		p = Phone.toMenu();
		p.press(RIGHT, 5);
		p.press(Phone.FIRE);
		p.press(DOWN, 2);
		// From the orientation row, RIGHT picks portrait. The rest of the test uses Phone's
		// unturned keys.
		p.press(RIGHT); // portrait: from here the keys are not turned
		p.press(Phone.DOWN, 3);
		p.press(Phone.FIRE);
		p.press(Phone.RIGHT, 2);
		p.press(Phone.FIRE);
		assertEquals(12, p.screen());
		Object menu = p.get(CANVAS, "menu");
		Class<?> type = p.midlet.getClass().getClassLoader().loadClass("com.dralatec.pub.TextTable");
		p.set(menu, "creditList", type.getConstructor(DataInputStream.class).newInstance(
				new DataInputStream(new ByteArrayInputStream(table("关于", "版本", "感谢")))));
		p.set(menu, "entryCount", Integer.valueOf(3));
		// All three lines fit on the screen, so DOWN must leave the cursor at 0.
		p.press(Phone.DOWN);
		assertEquals(0, num("listCursor"));
		int[] px = new int[240 * 320];
		p.image.getRGB(px, 0, 240, 0, 0, 240, 320);
		int ruled = 0;
		for (int i = 0; i < px.length; i++) {
			ruled += (px[i] & 0xffffff) == 7393535 ? 1 : 0; // the rule under each line
		}
		// Each of the three lines must draw at least 150 pixels of the rule colour.
		assertTrue(ruled >= 3 * 150);
	}

	@Test
	public void settingsAreReadAtNextStartAndResetClearsTheSave() {
		p = Phone.toMenu();
		p.press(RIGHT, 5);
		p.press(Phone.FIRE);
		assertEquals(6, p.screen());
		p.press(DOWN);
		p.press(RIGHT); // music off
		p.press(DOWN);
		p.press(RIGHT); // portrait: from here the keys are not turned
		p.press(Phone.DOWN);
		p.press(Phone.RIGHT); // two decks
		p.press(Phone.DOWN, 2);
		p.press(Phone.FIRE); // save and leave
		assertEquals(4, p.screen());
		// No rotate prompt after the restart shows that portrait was saved.
		assertFalse(restartToMenu());
		assertEquals(Boolean.FALSE, p.get(MENU, "showClock"));
		assertEquals(2, ((Integer) p.get(MENU, "deckSetting")).intValue());

		// As a saved match and a finished tournament leave the record.
		byte[] save = (byte[]) p.get(CANVAS, "saveData");
		save[0] = save[3] = 1;
		p.set(MENU, "matchSaved", Byte.valueOf((byte) 1));
		p.set(MENU, "itemsUnlocked", Byte.valueOf((byte) 1));
		p.press(Phone.RIGHT, 5);
		p.press(Phone.FIRE);
		// Two rows up from the first row reaches reset; screen 11 asks first, and fire confirms
		// and returns to settings.
		p.press(Phone.UP, 2);
		p.press(Phone.FIRE);
		assertEquals(11, p.screen());
		p.press(Phone.FIRE);
		assertEquals(6, p.screen());
		p.press(UP); // landscape again
		p.press(Phone.FIRE);
		// The rotate prompt shows again and every setting is back to the fresh-record values.
		assertTrue(restartToMenu());
		assertEquals(Boolean.TRUE, p.get(MENU, "showClock"));
		assertEquals(1, ((Integer) p.get(MENU, "deckSetting")).intValue());
		assertEquals(0, ((Byte) p.get(MENU, "matchSaved")).intValue());
		p.press(RIGHT, 2);
		p.press(Phone.FIRE);
		// Entry 2 opens screen 80 again, as it does on a fresh record.
		assertEquals(80, p.screen());
	}

	/** Starts again on the same record and runs to the main menu; true if the rotate prompt showed. */
	private boolean restartToMenu() {
		p = Phone.restart();
		boolean rotate = p.menu(Phone.SOFT2); // muted
		assertEquals(0, p.num(CANVAS, "volume"));
		return rotate;
	}

	private int num(String field) {
		return p.num(p.get(CANVAS, "menu"), field);
	}
}
