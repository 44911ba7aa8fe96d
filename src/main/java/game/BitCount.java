/*
 * Counts set bits under fixed limits: the low 56 bits of a long taken in 4-bit groups, the low 8
 * bits of an int, the low 8 bits of each of the first 14 array elements, or a chosen range of
 * bits. countBitsArrayRange adds up countBitsLong over the elements from index from up to index
 * to.
 */
package game;

public abstract class BitCount {
    public static int countBitsLong(long bits) {
        int count = 0;
        for (int block = 0; block < 14; ++block) {
            // Skips a whole 4-bit group when it holds no set bit.
            if ((bits >> (block << 2) & 0xFL) == 0L) continue;
            for (int b = 0; b < 4; ++b) {
                if ((bits >> (block << 2) + b & 1L) <= 0L) continue;
                ++count;
            }
        }
        return count;
    }

    public static int countBitsInt(int value) {
        int count = 0;
        for (int i = 0; i < 8; ++i) {
            if ((value >> i & 1) <= 0) continue;
            ++count;
        }
        return count;
    }

    public static int countBitsArray(int[] values) {
        int count = 0;
        for (int block = 0; block < 14; ++block) {
            if (values[block] == 0) continue;
            for (int b = 0; b < 8; ++b) {
                if ((values[block] >> b & 1) <= 0) continue;
                ++count;
            }
        }
        return count;
    }

    public static int countBitsLongRange(long value, int from, int to) {
        int count = 0;
        for (int i = from; i < to; ++i) {
            if ((value >> i & 1L) <= 0L) continue;
            ++count;
        }
        return count;
    }

    public static int countBitsArrayRange(int[] values, int from, int to) {
        int count = 0;
        for (int i = from; i < to; ++i) {
            // Each int is sign-extended to a long, so a negative element also counts bits 32 to
            // 55; -1 counts 56.
            count += BitCount.countBitsLong(values[i]);
        }
        return  count;
    }
}
