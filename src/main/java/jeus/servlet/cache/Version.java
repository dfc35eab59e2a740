/*
 * Prints a version string: no arguments give the public one, a lone "-internal" in any letter case
 * the internal one, anything else an error line.
 */
package jeus.servlet.cache;

public class Version
{
    public static final String  VERSION   = "JEUS WebCache v1.0";
    private static final String INTERNAL_VERSION = "Internal v2.3";


	public static void main(String[] args) 
	{
		if (args.length <= 0) 
			System.out.println(VERSION);
		else
			if (args.length == 1 && args[0].equalsIgnoreCase("-internal"))
				System.out.println(INTERNAL_VERSION);
			else
				System.out.println("Error: invalid argument");
		return;
	}
}
