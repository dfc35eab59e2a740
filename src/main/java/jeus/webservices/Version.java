/*
 * Holds a version string and a date string as constants; main prints only the version string to
 * standard output.
 */
package jeus.webservices;

public class Version
{
    public static final String version = "JEUS Webservices version : 1.2.1.3";
    public static final String datetime = "2005.1.28.";
    
    public static void main(String[] args)
    {
        System.out.println(version);
    }
}
