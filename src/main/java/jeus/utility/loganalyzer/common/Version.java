/*
 * Holds the tool's version string and release date as static fields, with getters and a main that
 * prints both.
 */
package jeus.utility.loganalyzer.common;

public class Version 
{
    public static String version = "4.1.3.5";
    public static String date = "2004/09/13";
    public static String getVersion()
    {
        return version;
    }
    
    /**
     * Picks the major number from the string's "3." or "4." prefix and returns -1 otherwise. The
     * current value gives 4.
     */
    public static int getMainVersionNum(){
    	if(version.startsWith("3.")) return 3;
    	else if(version.startsWith("4.")) return 4;
    	
    	return -1;
    }
    
    public static String getFullVersion()
    {
        return "JEUS Log Analyzer version : " + version;
    }
    
    public static String getVersionDate()
    {
        return date;
    }    

    public static void main( String[] p_options )
    {
        System.out.println("Jeus Log Analyzer Version = "+ version );
        System.out.println("Last Update Date : " + date );
    }
}
