/*
 * Builds stanza ids as a prefix plus one static counter shared by all five methods, so successive
 * calls such as nextBbId then nextAuthId give "JBB_0" then "Jauth_1".
 */
package unnamed;

/**
 * Generates ID values for different queries sent by Jabber client
 */
public class IdGenerator {
    /**
     * Never reset. It advances once per call, whichever prefix is asked for.
     */
    private static int counter = 0;

    public static String nextBbId() {
        return "JBB_" + Integer.toString(counter++);
    }

    public static String nextRegId() {
        return "Jreg_" + Integer.toString(counter++);
    }

    public static String nextAuthId() {
        return "Jauth_" + Integer.toString(counter++);
    }

    public static String nextRosterId() {
        return "Jroster_" + Integer.toString(counter++);
    }

    public static String nextAddId() {
        return "Jadd_" + Integer.toString(counter++);
    }
}
