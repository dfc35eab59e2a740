/*
 * Holds the JMS provider's version constants, and prints the banner string when run as a program.
 */
package jeus.jms;

public class Version {
    public final static int PROVIDER_MAJOR_VERSION = 5;
    public final static int PROVIDER_MINOR_VERSION = 1;

    public final static String version = "2.1.2.2";
    public static final String inherent =  "JEUS-MQ " + version + " <2006.8.23>";
    public static final String project_lead = "projlead";
    
    /**
     * Prints only the inherent banner, which combines the product name with version.
     */
    public static void main(String args[]){
    		System.out.println(inherent);
    }
}
