/*
 * Holds four public constant arrays, each of four integers below 2^24, grouped by palette name.
 */
package game;

public final class ColorTables {
    public static final int[] paletteRed = new int[]{10485910, 7864390, 7864550, 6881430};
    public static final int[] paletteBlue = new int[]{15597678, 13500466, 13500586, 12255342};
    public static final int[] paletteGreen = new int[]{8716441, 5767248, 5767395, 4980889};
    public static final int[] paletteGray = new int[]{14418033, 11141183, 11141287, 9961585};
}
