/*
 * Loads text lines from a binary stream made of a line count, one unsigned byte per line giving
 * its length in characters, a byte count and the UTF-8 text. It then cuts the decoded text into
 * lines. wrapText separately measures where a string must break to fit a pixel width in the small
 * font.
 */
package com.dralatec.pub;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextTable {
	public int lineCount;

	private String[] lines;

	/**
	 * Read text from file item
	 * 
	 * @param is -
	 *            输入流
	 * @throws IOException -
	 *             IO 异常处理
	 */
	public TextTable(DataInputStream is) throws IOException {

		lineCount = is.readUnsignedShort();
		SoundClip.logValue("lines", lineCount);

		int pos[] = new int[lineCount + 1];
		for (int i = 1; i <= lineCount; i++) {
			pos[i] = pos[i - 1] + is.readUnsignedByte();
		}

		int size = is.readInt();
		byte data[] = new byte[size];
		is.readFully(data, 0, size);

		final String text = new String(data, 0, size, "UTF-8"); //$NON-NLS-1$

		lines = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			lines[i] = text.substring(pos[i], pos[i + 1]);
		}
		
		SoundClip.logMessage("Load", "Text File End, Lines = " + lineCount); //$NON-NLS-1$ //$NON-NLS-2$
		System.gc();
	}

	public final String getLine(int row) {
		// Out-of-range rows give an empty string instead of throwing.
		return (row < 0 || row >= lineCount) ? "" : lines[row];
	}

	/** 断行**/
	public static byte[] wrapText(String s, final int maxWidth, final int len) {
		int stringLength = s.length();
		int start = 0;
		int length = len;
		int numLines = 0;
		// Sized for lines of at least len characters, plus the count slot and a final line.
		byte lengths[] = new byte[stringLength / len + 2];
		while (stringLength > start + length) {
						if (GameCanvas.smallFont.substringWidth(s, start, length + 1) > maxWidth) {
							numLines++;
							lengths[numLines] = (byte) length;
							start += length;
							length = len;
						} else {
				length++;
						}
		}
		numLines++;
		lengths[numLines] = (byte) (stringLength - start);
		lengths[0] = (byte) numLines;
		return lengths;
	}	
}
