package jeus.security.util;

/**
 * Checks a user name and password against the accounts of the operating system. The check is
 * done by the native library "jeuspasswd" of the installation; without it no password passes.
 */
public class CheckPassword {
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("jeuspasswd");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
    }

    public boolean check(String user, String password) {
        if (!loaded || user == null || password == null) {
            return false;
        }
        return checkNative(user, password);
    }

    private native boolean checkNative(String user, String password);
}
