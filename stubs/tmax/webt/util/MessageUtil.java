// Stand-in for the Tmax WebT client library's tmax.webt.util.MessageUtil (no registry serves it): the library's
// message texts by number.
package tmax.webt.util;

import java.text.MessageFormat;

public class MessageUtil {
	/** The text of message code about subject (an export name, a host). */
	public static String getText(String subject, int code) {
		String pattern;
		switch (code) {
		case 8200:
			pattern = "cannot set up the WebT connection group {0}";
			break;
		default:
			pattern = "WebT error on {0}";
		}
		return "[WebT-" + code + "] " + MessageFormat.format(pattern, new Object[] { subject });
	}
}
