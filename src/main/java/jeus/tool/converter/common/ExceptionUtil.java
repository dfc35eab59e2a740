/*
 * Prints an optional message, then the exception's localized message, or its stack trace when that
 * message is null or blank.
 */
package jeus.tool.converter.common;

/**
 * ExceptionUtil.java
 */
public class ExceptionUtil
{
	public static void printErrorMes(Exception e, String message)
	{
		if (message != null) System.out.println(message);
			
		String error = e.getLocalizedMessage() ;
				
		if (error == null || error.trim().equals(""))
			e.printStackTrace() ;
		else
			System.out.println(error) ;
	}
}
