package jeus.rmi.http;

/**
 * Tells the RMI code whether it runs inside a JEUS server process; the engine container sets it
 * as it starts.
 */
public class JEUSCheck {
    public static boolean isJEUS = false;
}
