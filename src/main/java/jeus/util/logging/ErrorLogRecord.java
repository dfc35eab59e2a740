package jeus.util.logging;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * The record of a message catalog entry: it keeps the entry's code and arguments, and its message
 * is the entry's pattern filled with the arguments.
 */
public class ErrorLogRecord extends JeusLogRecord {

	private int messageNumber = -1;
	private String sourceModuleName;

	public ErrorLogRecord(Level level, String msg) {
		super(level, msg);
	}

	/**
	 * The arguments are shown through String.valueOf; a null argument shows as "null".
	 */
	public ErrorLogRecord(Level level, int code, Object[] args) {
		super(level, null);
		messageNumber = code;
		setParameters(args);
		setMessage(fill(code, args));
	}

	static String fill(int code, Object[] args) {
		if (args == null || args.length == 0)
			return ErrorMsgManager.getLocalizedString(code);
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++)
			strings[i] = String.valueOf(args[i]);
		return ErrorMsgManager.getLocalizedString(code, strings);
	}

	public String getSourceModuleName() {
		return sourceModuleName;
	}

	public void setSourceModuleName(String sourceModuleName) {
		this.sourceModuleName = sourceModuleName;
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
