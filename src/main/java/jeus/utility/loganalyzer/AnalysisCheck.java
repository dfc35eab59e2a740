/*
 * Static predicates that decide whether a log entry's tokens meet user conditions: a time range, a
 * message level, an error level, a location, and include or exclude filters. Unparsable numbers
 * make a check return false instead of throwing.
 */
package jeus.utility.loganalyzer;

import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.common.ModuleManager;
import jeus.utility.loganalyzer.common.TableData;

// checks log entry tokens against date, level, location and filter conditions
public class AnalysisCheck
{
	static
	{
		try {
			// Runs once when the class loads. A failure is only logged, and checkLocation's group
			// lookup depends on it.
			ModuleManager.init();
		} catch (Exception ex) {
			ANALogger.log("fail to load classname", ex);
		}
	}

	public static boolean checkDate(String tokenDate, long start, long end)
	{
		StringBuffer tokenDateBuf = new StringBuffer();
		// Dots are removed and the rest is read as milliseconds; for example, "1234.567" becomes
		// 1234567.
		StringTokenizer dateToken = new StringTokenizer(tokenDate.substring(0), ".");
		while(dateToken.hasMoreTokens()) {
			tokenDateBuf.append(dateToken.nextToken());
		}
		String dateTime = tokenDateBuf.toString();

		long time;
		try {
       		time = (new Date(Long.parseLong(dateTime))).getTime();
		} catch (NumberFormatException e) {
		 	return false;
		}
       	// Both range ends are inclusive.
       	if(time >= start && time <= end)
			return true;
		return false;
	} 
	
	public static boolean checkAccDate(String tokenDate, long start, long end)
	{
		long time;
		try {
       		// Unlike checkDate, the token must already be a plain number with no dots.
       		time = (new Date(Long.parseLong(tokenDate))).getTime();
		} catch (NumberFormatException e) {
		 	return false;
		}
       	if(time >= start && time <= end)
			return true;
		return false;
	} 


	public static boolean checkMsgLevel(String token, int level)
	{
		try {
			int intLevel = Integer.parseInt(token);
			// Levels above 3 are clamped; token "5" passes for level 3 but fails for level 2.
			// Negative levels always pass.
			if(intLevel > 3)
				intLevel = 3;
			if(intLevel > level) 
				return false;
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	public static boolean checkErrLevel(String token, String level)
	{
		int size = token.length();
		String tokenErrLevel = null;
		// The token must be non-empty. The first and last characters are removed, so "[X]" is
		// compared as "X".
		if(size == 1)
			return false;
		tokenErrLevel = token.substring(1, size - 1);

		try {
			if(!tokenErrLevel.equals(level))
				return false;
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	public static boolean checkLocation(String token, String location, boolean servletCheck)
	{
		int size = token.length();
		String tokenLocation = null;
		if(size == 1)
			return false;

		tokenLocation = token.substring(1, size - 1);
		if(servletCheck) {
			// For servlet checks the inner text must be 9 characters with a '-' after the first
			// one. Characters 5 to 8 are parsed, so "ABCD-2100" gives 2100, which falls in the
			// 2000–2999 range and passes.
			if(tokenLocation.length() == 9 && tokenLocation.indexOf("-") > 0) {
				try {
					int code = Integer.parseInt(tokenLocation.substring(5, 9));
					if(2000 <= code && code < 3000 || 9700 <= code && code < 9800)
						return true;
				} catch (NumberFormatException e) {
					return false;
				}
				return false;
			}
			return false;
		}
		// Other checks map the inner text to a group through ModuleManager and need an exact match
		// with location.
		String groupID = ModuleManager.getGroupId(tokenLocation);
		if(groupID != null && groupID.equals(location))
			return true;
		return false;
	}

	// each filter row: {"Include" or other, field, operator, content}
	public static boolean checkData(Vector filterData, String tokenClient,
									String tokenRequest,String tokenCode)
	{
		boolean flag = false;
		TableData table;
		String[] data;
		// Rows are folded left to right with no precedence: the first row sets flag, later Include
		// rows OR their result in, and every other row ANDs. An empty filter returns false.
		// CLIENT_IP tests the client token, STATUS_CODE the code token, and any other field the
		// request token.
		Enumeration enumeration = filterData.elements();
		int i = 0;
		while (enumeration.hasMoreElements()) {
			table = (TableData)enumeration.nextElement();
			data  = table.strData;
			if (data[0].equals("Include")) {
				if (data[1].equals("CLIENT_IP"))
					flag = (i++ != 0) ? (flag || compareI(data[2], data[3], tokenClient)) : compareI(data[2], data[3], tokenClient);
				else if(data[1].equals("STATUS_CODE"))
					flag = (i++ != 0) ? (flag || compareI(data[2], data[3], tokenCode)) : compareI(data[2], data[3], tokenCode);
				else
					flag = (i++ != 0) ? (flag || compareI(data[2], data[3], tokenRequest)) : compareI(data[2], data[3], tokenRequest);
			} else {
				if (data[1].equals("CLIENT_IP"))
					flag = (i++ != 0) ? (flag && compareE(data[2], data[3], tokenClient)) : compareE(data[2], data[3], tokenClient);
				else if(data[1].equals("STATUS_CODE"))
					flag = (i++ != 0) ? (flag && compareE(data[2], data[3], tokenCode)) : compareE(data[2], data[3], tokenCode);
				else
					flag = (i++ != 0) ? (flag && compareE(data[2], data[3], tokenRequest)) : compareE(data[2], data[3], tokenRequest);
			}
		}
		return flag;
	}

	private static boolean compareI(String op, String content, String key)
	{
		boolean flag = false;
		// An unknown operator returns false.
		if(op.equals("CONTAIN")) {
			if(key.indexOf(content) >= 0)
				flag = true;
		} else if(op.equals("STARTWITH")) {
			if(key.startsWith(content)) 
				flag = true;
		} else if (op.equals("ENDWITH")) {
			if(key.endsWith(content)) 
				flag = true;
		} else if(op.equals("EQUAL")) {
			if(key.compareTo(content) == 0)
				flag = true;
		}

		return flag;
	}


	private static boolean compareE(String op, String content, String key)
	{
		boolean flag = false;
		// Each test is inverted, but an unknown operator still returns false.
		if(op.equals("CONTAIN")) {
			if(key.indexOf(content) < 0)
				flag = true;
		} else if(op.equals("STARTWITH")) {
			if(!key.startsWith(content)) 
				flag = true;
		} else if (op.equals("ENDWITH")) {
			if(!key.endsWith(content)) 
				flag = true;
		} else if(op.equals("EQUAL")) {
			if(key.compareTo(content) != 0)
				flag = true;
		}

		return flag;
	}
}
