/*
 * Holds file-caching settings: a cache memory limit, an idle-time limit in milliseconds and a list
 * of directories. Both numeric setters parse text and keep the previous value, -1 by default, when
 * given null or a non-number. Each directory is normalized to begin and end with "/" before it
 * goes into a Vector, which is created on the first add. printDescriptor reports any value of zero
 * or below as no limit.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

/**
 * FileCachingDescriptor class contains information that specified in
 * &lt;file-caching&gt; section of JEUS specific DD.
 *
 *
 * @see ContextGroupDescriptor
 */
public class FileCachingDescriptor implements Serializable {

    /**
     * Printed in MB; -1 means it was never set, and printDescriptor treats it as unlimited.
     */
    private int maxCacheMemory = -1;
    private long maxIdleTime = -1; // in milliseconds.
    /**
     * Stays null until the first directory is added, so getCachingDirectory can return null
     * instead of an empty list.
     */
    private Vector cachingDirs = null;

    //----------------------------------------
    // methods for indirectly building
    // information to this class
    //----------------------------------------
    public void setMaxCacheMemory(String mem) {
        if (mem != null) {
            try {
                maxCacheMemory = Integer.parseInt(mem);
            } catch(NumberFormatException nfe) { /* nothing */ }
        }
    }

    public void setMaxIdleTime(String time) {
        if (time != null) {
            try {
                maxIdleTime = Long.parseLong(time);
            } catch(NumberFormatException nfe) { /* nothing */ }
        }
    }

    public void addCachingDirectory(String dir) {
        // Null directories are ignored and do not create the Vector.
        if (dir != null) {
            if (cachingDirs == null) {
                cachingDirs = new Vector();
            }
            dir = correctDirFormat(dir);
            // Duplicates are not filtered, so adding "img" twice stores "/img/" twice.
            cachingDirs.addElement(dir);
        }
    }

    //----------------------------------------
    // methods for directly retrieving
    // information from this class
    //----------------------------------------
    public int getMaxCacheMemory() {
        return maxCacheMemory;
    }

    public long getMaxIdleTime() {
        // Any negative value collapses to -1, so a stored -500 is returned as -1; zero is returned
        // as 0.
        if (maxIdleTime < 0) {
            return -1;
        } else {
            return maxIdleTime;
        }
    }

    public Vector getCachingDirectory() {
        return cachingDirs;
    }

    //----------------------------------------
    // private methods
    //-----------------------------------------

    private String correctDirFormat(String dir) {
        // For example, "images" becomes "/images/", "/a/" is left as it is, and "" becomes "/".
        String fs = "/";
        if (!dir.startsWith(fs)) {
            dir = fs + dir;
        }
        if (!dir.endsWith(fs)) {
            dir = dir + fs;
        }
        return dir;
    }

    //----------------------------------------
    // methods for printing
    // the information of this class
    //----------------------------------------
    public void printDescriptor(PrintWriter out) {
        out.println("  ++ file caching ++");
        // Zero is also reported as no limit, because the check is for a value greater than 0.
        if (maxCacheMemory > 0) {
            out.println("  - maximum cache memory : " + maxCacheMemory + " MB");
        } else {
            out.println("  - maximum cache memory : no limit");
        }
        if (maxIdleTime > 0) {
            out.println("  - maximum idle time : " + maxIdleTime + " ms");
        } else {
            out.println("  - maximum idle time : no limit");
        }
        out.println("  - cached directories");
        if (cachingDirs != null && cachingDirs.size() > 0) {
            for (int i = 0; i < cachingDirs.size() ; i++) {
                out.println("    [" + i + "] " + cachingDirs.elementAt(i));
            }
        }
    }
}
