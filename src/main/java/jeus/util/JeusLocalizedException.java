package jeus.util;

/**
 * An exception whose text is a numbered message of ErrorMsgManager filled with its parameters.
 */
public interface JeusLocalizedException {
	/** The message number, or -1 when the exception carries a plain text. */
	int getMessageNumber();

	/** The single parameter, or null when there are none or several. */
	Object getParameter();

	Object[] getParameters();

	Throwable getCause();
}
