/*
 * Runs the game loop: a thread repaints the full-screen canvas about every 70 ms. Each paint
 * either advances a logo and sound-choice loading sequence or, once loading ends, lets the menu
 * switch and draw its current screen. Key events are stored in static fields that paint turns into
 * one-frame presses. Static helpers share one Sprite and the current Graphics to draw transformed
 * images, and they keep at most one current sound. They also supply random numbers and index
 * wrapping, and pack values into a 90-byte save buffer kept in a record store.
 */
package com.dralatec.pub;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.GameMenu;
import game.GameScreen;

public final class GameCanvas extends FullCanvas implements Runnable {

	public final static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL); //默认字体

	public final static int KEY_SOFT1 = -6;
	public final static int KEY_SOFT2 = -7;

	public final static int KEY_FIRE = -5;
	/**
	 * Sentinel stored in the key fields when no key is pending.
	 */
	public final static int KEY_NO_KEY = 268435455;
	
	/**
	 * lastKey holds the key pressed since the previous frame for exactly one paint; pendingKey
	 * stays set across frames until a release has been seen.
	 */
	public static int lastKey;
	public static int pendingKey;
	private static int releasedKey;
	/**
	 * Counts frames painted since the last key press; keyPressed resets it.
	 */
	private static int idleFrames;
	private static int currentKey;
	private static GameMenu menu;
	private static boolean stopRequested;

	public static boolean paused;
	private static final int LOADING = 0;
	/**
	 * Zero runs the loading sequence; set to -100 when loading ends, after which paint takes the
	 * menu path.
	 */
	private int stage = LOADING;

	/**
	 * Non-null only during paint, so the static draw helpers must be called from inside paint.
	 */
	public static Graphics graphics; //保存当前的Graphics引用,来自FULLCANVAS
	private static Sprite sprite; //静态Sprite渲染
	private static Image blankImage; //空白图片

	private int frame;
	
	/**
	 * loadStep walks 0, 1, 2, 4 through the loading phases; counter counts frames within a timed
	 * phase.
	 */
	private static int loadStep;
	private static int counter;
	private Image logo1;
	private Image logo2;
	private static Image logo3;
	private static Image logo4;

	private static SoundClip currentSound;
	/**
	 * Level 0 to 100 handed to VolumeControl; 0 makes every play method return at once.
	 */
	public static int volume = 80;
	private static Random random;
	/**
	 * 90-byte save buffer, null until loadRecord runs.
	 */
	private static byte[] saveData;
	/**
	 * Kept false during loading, so the pause overlay appears only after loading.
	 */
	private static boolean active;
	public GameCanvas() {

		menu = new GameMenu(this);

		// 初始化
		lastKey = KEY_NO_KEY;
		pendingKey = KEY_NO_KEY;
		releasedKey = KEY_NO_KEY;

		currentKey = KEY_NO_KEY;
		idleFrames = 0;

		stopRequested = false;

		random = new Random(System.currentTimeMillis());

		setRunning(true);
	}

	public static void requestStop() {
		stopRequested = true;
	}

	/**
	 * Busy-waits, yielding, until 70 ms have passed since the frame began, capping the loop near
	 * 14 frames per second. After requestStop, or any exception, the loop ends and the MIDlet is
	 * destroyed.
	 */
	public synchronized void run() {
		try {
			//主循环
			while (stopRequested == false) {

				long toSleep = System.currentTimeMillis() + 70;

				repaint();

				while (toSleep > System.currentTimeMillis()) {
					Thread.yield(); //让出线程
				}
			}
		} catch (Exception e) {
		}

		//安全退出
		Gamelet.instance.notifyDestroyed();
	}

	protected final void showNotify() {
	}

	/**
	 * Repeated calls while already paused are ignored.
	 */
	public final void hideNotify() {
		if (paused)
			return;
		paused = true;
		stopSound();
	}


	protected final void keyPressed(int keyCode) {
		currentKey = keyCode;
		pendingKey = keyCode;
		idleFrames = 0;
	}

	protected final void keyReleased(int keyCode) {
		releasedKey = keyCode;
	}

	public final void paint(Graphics g) {

		
		// currentKey is cleared at the end of the frame, so each press reaches lastKey for one
		// frame only.
		lastKey = currentKey;

		graphics = g; //保存当前Graphics

		// Lazily creates the shared sprite with a 10x10 blank image as its idle image.
		if (sprite == null) {
			blankImage = Image.createImage(10, 10);
			sprite = new Sprite(blankImage);
		}

		graphics.setClip(0, 0, 240, 320);

			graphics.setFont(smallFont);

		// After loading, a pause draws only the overlay. Soft key 1 resumes, restarting intro
		// music on menu screen 3, and all key fields are cleared so the resuming key does not
		// reach the game.
		if (paused && active) {
			GameScreen.drawPaused();
			if (currentKey == KEY_SOFT1) {
				if (GameMenu.currentScreen == 3)
					GameCanvas.playLooped(GameMenu.soundIntro);
				paused = false;
				if (GameCanvas.menu != null)
					GameMenu.clearPaused();
			}
			currentKey = KEY_NO_KEY;
			releasedKey = KEY_NO_KEY;
			pendingKey = KEY_NO_KEY;

			return;
		}

		if (stage < 0) {
			
			menu.changeScreen();
			
			lastKey = currentKey; // 上一次按下的键
			currentKey = KEY_NO_KEY; // 清除当前按键
			menu.paintScreen(graphics); // 渲染当前屏幕

			++idleFrames;

			// Once a release has been seen, pendingKey is dropped, so a held key stays pending
			// across frames until then.
			if (releasedKey != KEY_NO_KEY) {
				releasedKey = KEY_NO_KEY;
				pendingKey = KEY_NO_KEY;
			}

			frame++;

			// Garbage collection every 30 frames, roughly every two seconds at 70 ms per frame.
			frame %= 30;
			if (frame == 0) {
				System.gc();
			}
		} else {
			try {
				GameCanvas.fillScreen(0);
				// Called on each loading frame, which keeps active false and also clears paused,
				// so a pause during loading is dropped.
				setRunning(false);
				
				switch (loadStep) {
				case LOADING:
					// The first loading frame only loads the four images; drawing starts in step
					// 1.
					logo1 = Image.createImage("/tbm/1.png");
					logo2 = Image.createImage("/tbm/2.png");
					logo3 = Image.createImage("/tbm/3.png");
					logo4 = Image.createImage("/tbm/4.png");
					loadStep = 1;
					break;
				case 1:
					// Anchor 3 is HCENTER|VCENTER, the middle of the 240x320 screen; 33 is
					// HCENTER|BOTTOM, the bottom edge.
					graphics.drawImage(logo1, 120, 160, 3);
					graphics.drawImage(logo4, 120, 320, 33);
					//实时检测音乐开关
					
					System.out.println("iKeyPress  =========" + lastKey);
					// Waits for a key: 5, soft key 1 or fire enables sound at 26*3 = 78; soft key
					// 2 mutes; any other key keeps waiting.
					switch (lastKey) {
						case KEY_NUM5:
						case KEY_SOFT1:
						case KEY_FIRE:
							GameMenu.volumeStep = 3;
							volume = 26 * GameMenu.volumeStep;
							loadStep = 2;
							break;	

						case KEY_SOFT2:
							GameMenu.volumeStep = 0;
							volume = 0;
							loadStep = 2;
							break;
	
					}
	
					break;
				case 2:
	
					graphics.drawImage(logo2, 120, 160, 3);
					// Pre-increment against 20 shows the logo for 21 frames, about 1.5 s.
					if (++counter > 20) {
						counter = 0;
						loadStep = 4;
					}
					break;
				case 4:
					GameCanvas.fillScreen(0xffffff);
					graphics.drawImage(logo3, 120, 160, 3);
					
					if (++counter > 20) {
						counter = 0;
						// Drops the logo references before collecting, then requests menu screen 0
						// and makes stage negative so the next paint takes the menu path; with no
						// break, control falls into the empty default.
						logo1 = null;
						logo2 = null;
						logo3 = null;
						logo4 = null;
						System.gc();
						GameMenu.setNextScreen(0);
						stage = -100;
						setRunning(true);
					}
				default:
				
				}
				
				} catch (Exception e) {
				System.out.println("Loading Err @ " + stage);
				e.printStackTrace();
			}

			//去除按键
			currentKey = KEY_NO_KEY;
		}

		//释放Graphics引用
		graphics = null;

	}

	public static void fillScreen(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 240, 320);
	}


	/**
	 * The sprite is shared, so after painting it is reset to the 10x10 blank image and TRANS_NONE
	 * for the next helper.
	 */
	public static void drawSprite(Image img, int x, int y, int transform) {
		sprite.setImage(img, img.getWidth(), img.getHeight());
		sprite.setTransform(transform);
		sprite.setPosition(x, y);

		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);

	}

	/**
	 * 按锚点镜像绘制图片
	 */
	public static void drawMirrored(Image image, int x, int y, int anchor) {
		int w = image.getWidth();
		int h = image.getHeight();

		int left = x;
		int top = y;

		sprite.setImage(image, w, h);

		// Sprite positions are top-left corners, so the anchor is converted first. For example, a
		// 40-wide image with HCENTER at x=120 gives left=100; LEFT and TOP keep x and y.
		switch (anchor & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) {
		case Graphics.HCENTER:
			left = x - (w >> 1);
			break;
		case Graphics.RIGHT:
			left = x - w;
			break;
		}

		switch (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) {
		case Graphics.VCENTER:
			top = y - (h >> 1);
			break;
		case Graphics.BOTTOM:
			top = y - h;
			break;
		}

		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(left, top);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}


	/**
	 * Centres horizontally on x, uses y as the top edge, and draws the image flipped vertically
	 * through a mirror plus 180° rotation.
	 */
	public static void drawSpriteCentered(Image img, int x, int y, int anchor) {
		int w = img.getWidth();
		int h = img.getHeight();

		int left = x;
		int top = y;

		sprite.setImage(img, w, h);
		left = x - (w >> 1);

		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(left, top);

		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	
	/**
	 * With volume 0, returns without touching the current sound; otherwise stops it, and records
	 * the new track only if prepare succeeds. Media errors are swallowed.
	 */
	public static void playLooped(final SoundClip track) {
		if (volume == 0)
			return;

		stopSound();

		if (track == null)
			return;

		try {
			if (track.prepare()) {
				track.player.setLoopCount(10000);
				track.player.start();
				currentSound = track;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same sequence as playLooped but plays the clip once through SoundClip.play.
	 */
	public static void playOnce(final SoundClip track) {
		if (volume == 0)
			return;

		stopSound();

		if (track == null)
			return;

		try {
			if (track.prepare()) {
				track.play();
				currentSound = track;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stop errors are ignored and the reference is cleared regardless.
	 */
	public static void stopSound() {

		if (currentSound != null) {
			try {
				if (currentSound.player != null)
					currentSound.player.stop();
			} catch (Exception e) {
			}
			currentSound = null;
		}
	}

	/**
	 * Inclusive range: for randomInt(3,5), n=3, so the remainder is 0..2 and the result 3..5. n is
	 * 0 only when max equals min-1.
	 */
	public static int randomInt(int min, int max) {
		int n = max - min + 1;

		if (n == 0) {
			SoundClip.logMessage("Warning", "NextInt max - min + 1 == 0");
			return min;
		}

		return (Math.abs(random.nextInt()) % (max - min + 1)) + min;
	}

	/**
	 * Wraps forward, for example nextIndex(4,5) gives 0.
	 */
	public static int nextIndex(int i, int n, boolean caseless) {
		i = i + 1;
		if (i >= n)
			i = 0;
		return i;
	}

	/**
	 * Wraps backward, for example previousIndex(0,5) gives 4.
	 */
	public static int previousIndex(int i, int n, boolean caseless) {
		i = i - 1;
		if (i < 0)
			i = n - 1;
		return i;
	}

	/**
	 * Overwrites record 1 with saveData, so loadRecord must have run first to create the record
	 * and fill the buffer; errors are only printed.
	 */
	public static void saveRecord() {
		System.out.println("RMS ---- " + "SaveFile "); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			RecordStore record = RecordStore.openRecordStore(
					"Lord_Update_v16", true);
			if (record == null) {
				return;
			}
			record.setRecord(1, saveData, 0, saveData.length);

			if (record != null)
				record.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("RMS ---- " + "SaveFile END"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	public static void loadRecord() {
		System.out.println("RMS ---- " + "LoadData");
		try {
			RecordStore record = RecordStore.openRecordStore(
					"Lord_Update_v16", true);
			if (record == null) {
				return;
			}

			// First run adds a zeroed 90-byte record as record 1; later runs read record 1 back.
			if (record.getNumRecords() == 0) {
				System.out.println("RMS ---- " + "LoadData: FirstRun");
				saveData = null;
				saveData = new byte[90];
				record.addRecord(saveData, 0, 90);
			} else {

				saveData = null;
				saveData = record.getRecord(1);
			}

			if (record != null)
				record.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("RMS ---- " + "LoadData END");

	}
	
	

	/**
	 * Tags pack the byte offset above bit 4 and a field size in the low 4 bits; readByte uses only
	 * the offset and returns 0 past the buffer.
	 */
	public static byte readByte(final int addressTag) {
		int index = addressTag >> 4;
		if (index < 90)
			return saveData[index];
		return 0;
	}

	/**
	 * Reads size bytes, low byte first, from offset+size*count, so count indexes an array of
	 * fields. For example, tag 0x123 gives offset 18 and size 3; count 2 reads bytes 24..26 as
	 * b24|b25<<8|b26<<16. Bytes past 90 are skipped.
	 */
	public static int readInt(final int addressTag, final int count) {
		int value = 0;
		int size = addressTag & 15;
		int index = (addressTag >> 4) + (size * count);
		
		if (index >= 90)
			return 0;

		for( int i = 0; index < 90 && i < size; i++, index++)
			value |= ((0xFF & saveData[index]) << (i << 3));

		return value;
	}




	public static void writeByte(final byte value, final int addressTag) {
		int index = addressTag >> 4;
		if (index < 90)
			saveData[index] = value;
	}


	/**
	 * Stores low byte first and drops bytes above size: value 0x010203 with size 2 writes 0x03
	 * then 0x02.
	 */
	public static void writeInt(final int value, final int addressTag,
			final int count) {

		int val = value;
		int size = addressTag & 15;
		int index = (addressTag >> 4) + (size * count);
		if (index >= 90)
			return;

		for (int i = 0; index < 90 && i < size; i++, index++) {
			saveData[index] = (byte) (0xFF & val);
			val >>= 8;
		}
	}
	



	

/*
 * 设置运行标志并取消暂停
 */
	public static void setRunning(boolean running) {
		GameCanvas.active = running;
		paused = false;

	}

	/**
	 * Same stop, prepare and single-play sequence as playOnce.
	 */
	public static void playSoundFlagged(SoundClip sound, boolean allowNext) {

		if (volume == 0)
			return;
		stopSound();
		if (sound == null)
			return;

		try {
			if (sound.prepare()) {
				sound.play();
				currentSound = sound;
			}
		} catch (Exception e) {
		}
	}	

}
