/*
 * Maps an engine name to a type by the first of ejb, servlet, jms or ws it contains.
 */
package jeus.management.util;

public class StringUtil {
	public static String getEngineJeusType(String engineName) {
		// Without an underscore, substring throws here.
		String temp = engineName.substring(0, engineName.lastIndexOf('_'));
		temp = temp.substring(temp.lastIndexOf('_') + 1);
		if (engineName.indexOf("ejb") >= 0) return "EJBEngine";
		else if (engineName.indexOf("servlet") >= 0) return "WebEngine";
		else if (engineName.indexOf("jms") >= 0) return "JMSEngine";
		else if (engineName.indexOf("ws") >= 0) return "WSEngine";
		else throw new RuntimeException("The engine type does not exist : " + temp);
	}
}
