/*
 * The cause, message id and arguments sit in public fields that callers may still set after
 * construction. getMessage resolves them again on every call.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusLocalizedException;

/**
 * An SQLException that carries either plain text or a message id with arguments resolved through
 * ErrorMsgManager.
 */
public class JeusSQLException extends SQLException implements JeusLocalizedException {
	public Throwable t;

	/**
	 * Below zero means no message id, and getMessage then returns the constructor's plain text.
	 * After JeusSQLException(int) that text is null.
	 */
	public int msgID = -1;

	public String arg;

	public String[] args;

	public JeusSQLException(String msg) {
		super(msg);
	}

	public JeusSQLException(String msg, Throwable t) {
		super(msg, t);
		this.t = t;
	}

	public JeusSQLException(int msgID) {
		this.msgID = msgID;
	}

	public JeusSQLException(int msgID, Throwable t) {
		super(t);
		this.msgID = msgID;
		this.t = t;
	}

	public int getMessageNumber() {
		return msgID;
	}

	public Object getParameter() {
		return arg;
	}

	public Object[] getParameters() {
		return args;
	}

	public Throwable getCause() {
		return t;
	}

	/**
	 * Falls back to the plain text when the id is negative, when ErrorMsgManager knows no message
	 * for it, or when the lookup or formatting throws. When args is set, it fills the message.
	 */
	public String getMessage() {
		if (msgID < 0)
			return super.getMessage();
		try {
			ErrorMsgManager.ErrorMessage2 msg = ErrorMsgManager.getErrMessage(msgID);
			if (msg != null)
				return new String(args != null ? msg.getErrorString((Object[]) args) : msg.getErrorString());
		} catch (Throwable ignored) {
		}
		return super.getMessage();
	}
}
