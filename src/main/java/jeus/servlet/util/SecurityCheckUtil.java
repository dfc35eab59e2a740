package jeus.servlet.util;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.servlet.engine.Context;

public class SecurityCheckUtil {
	/**
	 * User defined patterns of request URIs to block, lower-cased, as written in the request
	 * (encoded) and after decoding.
	 */
	private static final Vector userDefinedEncodedUriPatterns = new Vector();
	private static final Vector userDefinedDecodedUriPatterns = new Vector();

	public static void addUserDefinedEncodedUriPattern(String pattern) {
		if (!userDefinedEncodedUriPatterns.contains(pattern))
			userDefinedEncodedUriPatterns.addElement(pattern);
	}

	public static void addUserDefinedDecodedUriPattern(String pattern) {
		if (!userDefinedDecodedUriPatterns.contains(pattern))
			userDefinedDecodedUriPatterns.addElement(pattern);
	}

	/**
	 * Get some understanding on whether uri is illegal or not about WEB-INF
	 * @param uri to check
	 * @param ignorecase
	 * @return true if uri is illegal(include WEB-INF) else false
	 */	
	public static boolean isUriWithWebInf(String uri, boolean ignorecase) {
		String check = uri;
		if (check == null) return false;
		if (ignorecase) {
			check = check.toUpperCase();
		}
    
		// This is a substring match, so any path containing the text matches. With ignorecase
		// false only the upper-case spelling counts.
		if (check.indexOf("WEB-INF") != -1) {
			return true;
		}			
		return false;
	}

	/**
	 * Get some understanding on whether uri is illegal or not about last space
	 * @param uri to check
	 * @return true if uri is illegal(last character is whitespace or it contains a NUL character) else false
	 */	
	public static boolean isUriWithLastSpace(String uri) {
		if (uri != null && uri.length() > 0) {
			if (Character.isWhitespace(uri.charAt(uri.length()-1))) {
				return true;
			}			
			// The int overload searches for char 0, the NUL character.
			if (uri.lastIndexOf(0) != -1) {
				return true;
			}
		} else {
			return false;
		}			
		return false;
	}

	/**
	 * Appends path segments to the doc base one at a time and reports whether any of those
	 * directories has a WEB-INF child. For /a/b/c.jsp it checks docBase/a, docBase/a/b and
	 * docBase/a/b/c.jsp; excludeRoot starts the count at 1, so the last of these is skipped.
	 */
	public static boolean isExistWebInf(Context ctx, String uri, boolean excludeRoot) {
		String check = uri;
		String checkFileDir = null;
		int i=0;
		int totalToken = 0;
		if (ctx == null || check == null) return false;
		checkFileDir = ctx.getDocBase();
		StringTokenizer stn = new StringTokenizer(check, "/");
		totalToken = stn.countTokens();
		if (excludeRoot) {
			i = 1;
		}
		
		for (; i < totalToken; i++) {
			checkFileDir =  checkFileDir+"/"+stn.nextToken();
			String checkWebInfDir = checkFileDir+"/"+"WEB-INF";
			if (new File(checkWebInfDir).exists()) {
				return true;
			}
		}
		return false;		
	}
}
