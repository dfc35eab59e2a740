/*
 * Holds the tool's version string and release date in public static fields, returns them through
 * static getters, and prints both when run as a program.
 */
package jeus.tool.manager;

// For version information management
public class Version {

    public static String version = "4.1.2.0";
    public static String date = "2004/02/02";


    public static String getVersion() {
        return version;
    }

    /**
     * Takes the major number from the string's prefix: "4." returns 4, "3." returns 3, and
     * anything else returns -1.
     */
    public static int getMainVersionNum() {
        if (version.startsWith("3."))
            return 3;
        else if (version.startsWith("4."))
            return 4;
        else
            return -1;
    }


    public static String getFullVersion() {

        return "JEUS TOOL version : " + version;
    }

    public static String getVersionDate() {
        return date;
    }

    public static void main(String[] args) {

        System.out.println("Jeus Tool Version = " + version);
        System.out.println("Last Update Date : " + date);
    }

}
