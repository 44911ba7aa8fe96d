/*
 * Holds a single public static flag that starts true and that any class may change.
 */
package game;

public final class GameFlags {
    public static boolean enabled = true;
}
