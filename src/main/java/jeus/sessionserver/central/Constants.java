/*
 * Reads session server tuning switches from system properties once, when the class is initialised.
 * A boolean flag falls back to a fixed default when its property is missing or is not the expected
 * word. A numeric limit falls back when its property is missing or is not an integer. The int
 * values are final, while the booleans can still be reassigned at run time.
 */
package jeus.sessionserver.central;

public class Constants
{
    public static boolean ASYNC_MODE;
    public static boolean SESSION_CLIENT_USE_NIO;
    public static boolean SESSION_GLOBAL_USE_SSL;
    public static final int CONNECTION_RETRY_COUNT;
    public static final int WRITE_BUFFER_LIMIT_BYTE;
    public static final int WRITE_BUFFER_RESTART_BYTE;
    public static boolean NEW_SESSION_CONSISTENT;

    static {
        String tempString = "";
        int tempInt = 0;

        // Only "true", in any case, turns ASYNC_MODE on; any other value, or none, leaves it off.
        tempString = System.getProperty("jeus.sessionserver.ascyn");
        if (tempString != null && tempString.equalsIgnoreCase ("true")) {
            ASYNC_MODE = true;
        }
        else {
            ASYNC_MODE = false;
        }

        // Defaults to on: only "false", in any case, turns client NIO off. NEW_SESSION_CONSISTENT
        // below follows the same rule.
        tempString = System.getProperty("jeus.sessionserver.clientusenio");
        if (tempString != null && tempString.equalsIgnoreCase ("false")) {
            SESSION_CLIENT_USE_NIO = false;
        } else {
            SESSION_CLIENT_USE_NIO = true;
        }

        tempString = System.getProperty("jeus.sessionserver.usessl");
        if (tempString != null && tempString.equalsIgnoreCase ("true")) {
            SESSION_GLOBAL_USE_SSL = true;
        }
        else {
            SESSION_GLOBAL_USE_SSL = false;
        }

        // A parsed value is used as given, with no range check; a missing or unparseable value
        // gives 2.
        tempString = System.getProperty("jeus.sessionserver.retrycount");
        if (tempString != null) {
            try {
                tempInt = Integer.parseInt(tempString);
            } catch (NumberFormatException e) {
                tempInt = 2;
            }
        } else {
            tempInt = 2;
        }
        CONNECTION_RETRY_COUNT = tempInt;

        // The default is 10 * 1024 * 1024 = 10485760 bytes, and the restart value below defaults
        // to 3 * 1024 * 1024 = 3145728 bytes. The two are never checked against each other.
        tempString = System.getProperty("jeus.sessionserver.writequeuelimit");
        if (tempString != null) {
            try {
                tempInt = Integer.parseInt(tempString);
            } catch (NumberFormatException e) {
                tempInt = 10 * 1024 * 1024 ; // 10 MB
            }
        } else {
            tempInt = 10 * 1024 * 1024 ; // 10 MB
        }
        WRITE_BUFFER_LIMIT_BYTE = tempInt;

        tempString = System.getProperty("jeus.sessionserver.writequeuerestart");
        if (tempString != null) {
            try {
                tempInt = Integer.parseInt(tempString);
            } catch (NumberFormatException e) {
                tempInt = 3 * 1024 * 1024 ; // 3 MB
            }
        } else {
            tempInt = 3 * 1024 * 1024 ; // 3 MB
        }
        WRITE_BUFFER_RESTART_BYTE = tempInt;

        tempString = System.getProperty("jeus.sessionserver.sessionconsistent");
        if (tempString != null && tempString.equalsIgnoreCase ("false")) {
            NEW_SESSION_CONSISTENT = false;
        }
        else {
            NEW_SESSION_CONSISTENT = true;
        }
    }
}
