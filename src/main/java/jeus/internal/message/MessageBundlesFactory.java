package jeus.internal.message;

import jeus.util.ErrorMsgManager;

/**
 * Gives the texts of the message catalogs (JeusMessage_X._N) filled with arguments.
 */
public class MessageBundlesFactory {
	private static final MessageBundlesFactory instance = new MessageBundlesFactory();

	public static MessageBundlesFactory getInstance() {
		return instance;
	}

	public String getMessageString(int code, Object[] args) {
		return ErrorMsgManager.getLocalizedString(code, args);
	}

	public String getMessageString(int code) {
		return ErrorMsgManager.getLocalizedString(code);
	}
}
