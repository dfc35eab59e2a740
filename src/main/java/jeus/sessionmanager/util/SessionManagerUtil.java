package jeus.sessionmanager.util;

/**
 * Small helpers shared by the session managers.
 */
public class SessionManagerUtil {

    /**
     * Narrows a long to an int, clamping values outside the int range to its bounds, so a
     * timeout of Long.MAX_VALUE becomes Integer.MAX_VALUE instead of a negative number.
     */
    public static int safeCasting(long value) {
        if (value > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        return (int) value;
    }
}
