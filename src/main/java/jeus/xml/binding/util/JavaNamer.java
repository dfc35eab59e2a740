package jeus.xml.binding.util;

/**
 * Turns the hyphenated names of XML elements into Java names.
 */
public class JavaNamer {
	/**
	 * "ejb-name" becomes "EjbName", or "ejbName" when the first letter is not to be capitalized.
	 */
	public static String convert(String xmlName, boolean capitalizeFirst) {
		StringBuffer buf = new StringBuffer(xmlName.length());
		boolean upper = capitalizeFirst;
		for (int i = 0; i < xmlName.length(); i++) {
			char c = xmlName.charAt(i);
			if (c == '-' || c == '_' || c == '.') {
				upper = true;
			} else {
				buf.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return buf.toString();
	}
}
