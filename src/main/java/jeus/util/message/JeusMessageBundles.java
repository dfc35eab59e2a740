package jeus.util.message;

import jeus.util.ErrorMsgManager;

/**
 * The text of a catalog message (JeusMessage_X._N) filled with its arguments, for exceptions and
 * console output.
 */
public class JeusMessageBundles {
	public static String getMessage(int code, Object... args) {
		return ErrorMsgManager.getLocalizedString(code, args);
	}
}
