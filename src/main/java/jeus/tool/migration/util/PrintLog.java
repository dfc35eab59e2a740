/*
 * Console helpers that print " name : value" or a bare message, optionally indented by space
 * blanks. They print nothing when the flag is false or the value is null.
 */
package jeus.tool.migration.util;

public class PrintLog {
	public static void print (String name, String value) {
		if (value != null) {
			System.out.println(" "+name+" : "+value);
		}
	}
	
	public static void print(String message, boolean printFlag) {
		if (printFlag) {
			System.out.println(" "+message);
		}
	}
	
	public static void print(int space, String name, String value,
			boolean printFlag) {
		if ( printFlag && (value != null)) {
			for (int i = 0; i < space; i++) {
				System.out.print(" ");
			}
			System.out.println(" "+name+" : "+value);
		}
	}

	public static void print(int space, String name, boolean printFlag) {
		if ( printFlag ) {
			for (int i = 0; i < space; i++) {
				System.out.print(" ");
			}
			System.out.println(" "+name);
		}
	}
}
