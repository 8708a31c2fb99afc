/*
 * Provides a static log method that accepts a message and does nothing with it.
 */
package unnamed;

public class DebugLog {
    public static void log(String msg) {
    }

}
