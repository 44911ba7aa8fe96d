/*
 * Wraps one media player per sound resource. The constructor reads resource "/a"+id into memory
 * and picks the MIME type from the id range. prepare readies the player at the current game
 * volume, and play runs it once.
 */
package com.dralatec.pub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundClip {

	public Player player;
	private byte[] data;

	public SoundClip(int id) {
		try {
			// Buffers the whole resource so the player reads from memory; a missing resource gives
			// a null stream, whose exception is rethrown below.
			InputStream is = ("").getClass().getResourceAsStream("/a" + id);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			data = bos.toByteArray();
			is.close();

			String fileType = "audio/";
			// For example, id 50 gives "audio/midi", 150 gives "audio/x-wav" and 250 gives
			// "audio/amr".
			if (id < 100) {
				fileType += "midi";
			} else if (id < 200) {
				fileType += "x-wav";
			} else {
				fileType += "amr";  
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			player = Manager.createPlayer(bis, fileType);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Leaves player null, so prepare returns false and the GameCanvas play methods skip the clip.
	 */
	public SoundClip() {
	}

	public final boolean prepare() throws MediaException {
		if (player == null) {
			return false;
		}

		player.realize();
		player.prefetch();

		// The volume control is optional; when present it takes GameCanvas.volume, 0 to 100.
		VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
		if (vc != null) {
			vc.setLevel(GameCanvas.volume);
		}

		return true;
	}

	public final boolean play() throws MediaException {
		player.setLoopCount(1);
		player.start();
		return true;
	}

	/**
	 * 输出键值日志
	 */
    public static void logValue(final String key, final long value) {
        System.out.println(key + " = " + value);
    }
    /**
    * 输出带前缀的日志
    */
   public static void logMessage(final String prefix, final String message) {
       System.out.println("[" + prefix + "]" + '\t' + '\t' + message); //$NON-NLS-1$    
   }

	// 不声明受检异常地重新抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased, so the original throwable propagates without
		// being declared; the RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}
}
