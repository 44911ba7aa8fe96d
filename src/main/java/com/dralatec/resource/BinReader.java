/*
 * Reads a packed resource file, which holds a table of entry offsets followed by the entries'
 * bytes, and serves its entries as decoded images or through a positioned stream. A constructor
 * reads the table and, when preloadCount is positive, loads the bytes of the first preloadCount
 * entries into memory. getImage decodes entries from that buffer and caches them, either one slot
 * per entry or in a least-recently-used set of slots. openStream reopens the file at any entry,
 * and getStream hands out the current stream while counting the entries taken from it.
 */
package com.dralatec.resource;

import com.dralatec.pub.SoundClip;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BinReader {
    /**
     * Number of entries in the offset table. An image index needs an entry after it, so it must
     * stay below entryCount - 1.
     */
    private int entryCount;
    private byte[] data;
    /**
     * Image last returned by getImage; clearCache drops it.
     */
    public Image image;
    private String name;
    private int preloadCount;
    private DataInputStream stream;
    /**
     * Entry the stream is taken to be at: 0 after the table, preloadCount after a preload, the
     * index after openStream, and one more for each getStream call.
     */
    private int position;
    private int[] offsets;
    private short cacheSize;
    private Image[] cache;
    private short[] cacheKeys;
    /**
     * Recency rank per slot, kept as a permutation of 0 to cacheSize - 1; the slot at rank 0 is
     * evicted next.
     */
    private short[] cacheAge;

    public BinReader(char file, int preloadCount, int cacheCount) throws IOException {
        this.name = String.valueOf(file);
        this.preloadCount = preloadCount;
        this.cacheSize = (short)cacheCount;
        this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + file));
        this.readHeader();
        SoundClip.logMessage("Open", "Bin Files " + file + " OK");
    }

    public BinReader(String filename, int preloadCount, int cacheCount) throws IOException {
        this.name = filename;
        this.preloadCount = preloadCount;
        this.cacheSize = (short)cacheCount;
        this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + filename));
        this.readHeader();
        SoundClip.logMessage("Open", "Bin Files " + filename + " OK");
    }

    private void readHeader() throws IOException {
        this.position = 0;
        // Header: an unsigned byte, an unsigned short, then one big-endian int per entry, so 3 + 4
        // * entryCount bytes in all.
        int headerSize = this.stream.readUnsignedByte();
        this.entryCount = this.stream.readUnsignedShort() - headerSize;
        this.offsets = new int[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
            // Each stored value is lowered by headerSize once for every earlier entry. With
            // headerSize 2 and stored values 10, 20, 30, the offsets become 10, 18, 26, counted
            // from the end of the table.
            this.offsets[i] = this.stream.readInt() - headerSize * i;
        }
        // With preloadCount at 0 or below, nothing is preloaded; data and the cache stay null.
        if (this.preloadCount <= 0) {
            return;
        }
        // Preloads every byte before entry preloadCount, and leaves the stream just past them.
        this.data = new byte[this.offsets[this.preloadCount]];
        this.stream.readFully(this.data);
        if (this.cacheSize > 0) {
            this.cache = new Image[this.cacheSize];
            // When cacheSize equals preloadCount, the cache is indexed directly by entry and needs no
            // keys or ages. Otherwise it is a least-recently-used cache.
            if (this.preloadCount != this.cacheSize) {
                this.cacheKeys = new short[this.cacheSize];
                this.cacheAge = new short[this.cacheSize];
            }
            this.clearCache();
        }
        this.position = this.preloadCount;
    }

    public final DataInputStream openStream(int index) throws IOException {
        this.closeStream();
        this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + this.name));
        // Skips the header and table, then the entry's offset: with 10 entries and an offset of
        // 100, that is 3 + 40 + 100 = 143 bytes.
        this.stream.skipBytes(3 + (this.entryCount << 2) + this.offsets[index]);
        this.position = index;
        return this.stream;
    }

    public final void closeStream() {
        try {
            this.stream.close();
        } catch (Exception e) {}
        this.stream = null;
    }

    public final DataInputStream getStream() {
        SoundClip.logValue("getStream", this.position);
        this.position++;
        return this.stream;
    }

    public final void clearCache() {
        this.image = null;
        short index;
        if (this.cacheSize == this.preloadCount) {
            for (index = 0; index < this.cacheSize; index = (short)(index + 1)) {
                this.cache[index] = null;
            }
        } else {
            for (index = 0; index < this.cacheSize; index = (short)(index + 1)) {
                // A key of -1 matches no non-negative index, so every lookup misses; ages 0, 1, 2
                // and so on make slot 0 the first to be filled.
                this.cacheKeys[index] = -1;
                this.cacheAge[index] = index;
                this.cache[index] = null;
            }
        }
    }

    public final Image getImage(int index) {
        if (this.preloadCount == this.cacheSize) {
            // In this mode the entry index is the slot, so it must be below cacheSize.
            if (this.cache[index] == null) {
                this.cache[index] = this.createRawImage(index);
            }
            this.image = this.cache[index];
            return this.image;
        }
        short slot;
        this.image = null;
        if (this.cacheSize > 0) {
            short i = 0;
            while (true) {
                if (i >= this.cacheSize) {
                    // not cached: evict the least recently used slot (age 0)
                    short oldestAgeIdx = 0;
                    for (i = 0; i < this.cacheSize; i++) {
                        if (this.cacheAge[i] == 0) {
                            oldestAgeIdx = i;
                            break;
                        }
                    }
                    this.cache[oldestAgeIdx] = this.createRawImage(index);
                    this.cacheKeys[oldestAgeIdx] = (short)index;
                    slot = oldestAgeIdx;
                    break;
                }
                if (this.cacheKeys[i] == index) {
                    slot = i;
                    break;
                }
                i++;
            }
            // Moves the slot to the top rank and shifts down only the slots ranked above it. With
            // ages 2, 0, 1, touching the slot at rank 0 gives 1, 2, 0.
            short currentAge = this.cacheAge[slot];
            this.cacheAge[slot] = this.cacheSize;
            for (i = 0; i < this.cacheSize; i++) {
                if (this.cacheAge[i] > currentAge) {
                    this.cacheAge[i]--;
                }
            }
            this.image = this.cache[slot];
        } else {
            // With no cache slots, each call decodes the entry again.
            this.image = this.createRawImage(index);
        }
        return this.image;
    }

    private Image createRawImage(int index) {
        Image result = null;
        try {
            int dataOffset = this.offsets[index];
            // An entry's size is the gap to the next offset, and both offsets must lie within the
            // preloaded bytes, so index + 1 may be at most preloadCount.
            int size = this.offsets[index + 1] - this.offsets[index];
            // An empty entry gives null without logging; a bad index, or bytes that
            // Image.createImage rejects, is logged and also gives null.
            if (size == 0) {
                return null;
            }
            result = Image.createImage(this.data, dataOffset, size);
        } catch (Exception e) {
            SoundClip.logMessage("ERR " + this.name, "createRawTemp @ " + index);
        }
        return result;
    }
}
