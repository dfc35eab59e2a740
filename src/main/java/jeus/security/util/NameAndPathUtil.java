package jeus.security.util;

import java.io.File;

/**
 * Helps to build the paths of the security configuration files.
 */
public class NameAndPathUtil {
    /** The path with a file separator at its end; null gives "". */
    public static String getPathWithEndingSeparator(String path) {
        if (path == null) {
            return "";
        }
        if (path.endsWith(File.separator) || path.endsWith("/")) {
            return path;
        }
        return path + File.separator;
    }
}
