/*
 * Keeps the analyzer's version string and release date in static fields, returns them through
 * getters, and prints both from main.
 */
package jeus.loganalyzer.util;

public class Version
{
    public static String version = "5.0.1.5";
    public static String date = "2004/10/18";
    
    public static String 
    getVersion()
    {
        return version;
    }

    /**
     * Returns 5 when the version string begins with "5." and -1 otherwise; no other major number
     * is recognized.
     */
    public static int
    getMainVersionNum()
    {
        if(version.startsWith("5."))
            return 5;
        else
            return -1;
    }
    
    public static String 
    getFullVersion()
    {
        // Returns the version with a fixed product label in front of it.
        return "JEUS Log Analyzer version : "+version;
    }
    
    public static String 
    getVersionDate()
    {
        return date;
    }
    
    /** 
     * Utility program prints the version out. 
     * @param args Program's parameters if any. 
     */ 
    public static void
    main(String args[])
    {
        System.out.println("Jeus Log Analyzer Version = "+version);
        System.out.println("Last Update Date : "+date);
    }
}
