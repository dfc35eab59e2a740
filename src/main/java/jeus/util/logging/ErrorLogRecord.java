package jeus.util.logging;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * The record of a message catalog entry: its message is the entry's pattern filled with the
 * arguments, its module and number those of the entry ("TM" and 5001 for JeusMessage_TM3._5001).
 */
public class ErrorLogRecord extends JeusLogRecord {

	private int messageNumber = -1;
	private String sourceModuleName;

	public ErrorLogRecord(Level level, String msg) {
		super(level, msg);
	}

	/**
	 * The arguments fill the placeholders {0}, {1}... of the entry's pattern.
	 */
	public ErrorLogRecord(Level level, int code, Object[] args) {
		super(level, null);
		messageNumber = code;
		ErrorMsgManager.ErrorMessage2 entry = ErrorMsgManager.getErrMessage(code);
		if (entry != null && entry.getModuleName() != null) {
			sourceModuleName = entry.getModuleName();
			String id = entry.getMessageId();
			int dash = id.lastIndexOf('-');
			try {
				messageNumber = Integer.parseInt(id.substring(dash + 1));
			} catch (NumberFormatException e) {
				// the entry is shown by its code
			}
		}
		setParameters(args);
		setMessage(args == null || args.length == 0 ? ErrorMsgManager.getLocalizedString(code)
				: ErrorMsgManager.getLocalizedString(code, args));
	}

	public String getSourceModuleName() {
		return sourceModuleName;
	}

	public String getLocalizedString() {
		return getMessage();
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public String getJvmId() {
		return null;
	}
}
