package jeus.servlet.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;

import jeus.util.ErrorMsgManager;
import jeus.util.trace.GID;

/**
 * Writes error log entries filtered by log level and optionally
 * sends them as email notifications.
 */
public class ErrorLogger extends Logger {

	/** fatal message */
	public final static int FATAL = 0;
	/**
	 * These are aliases: EMERGENT equals FATAL (0), NOTICE equals ERROR (1) and INFORMATION equals
	 * WARNING (2). A lower number is more severe, and a message is written when its level is <=
	 * logLevel.
	 */
	public final static int EMERGENT = 0;
	/** error message */
	public final static int ERROR = 1;
	public final static int NOTICE = 1;
	/** warning message */
	public final static int WARNING = 2;
	public final static int INFORMATION = 2;
	/** debug message */
	public final static int DEBUG = 3;
	/** test message */
	public final static int TEST = 100;
	/** log level. log messages whose log level is less or equal to this are logged. */
	private int logLevel = ERROR;

	private Session session;
	private MimeMessage message;
	private int notifyLevel;
	private String emailSubject;
	private boolean enableEmailNotify;
	private boolean emailNotifierInited = false;

	/**
	 * This is static, so setLogLevel on any instance changes it for every ErrorLogger.
	 */
	public static boolean TEST_MODE = false;

	public ErrorLogger(File file, int bsize) {
		super(file, bsize);
	}

	public ErrorLogger(File file, int bsize, int days) {
		super(file, "errorlog", bsize, days);
	}

	public ErrorLogger(File file, int bsize, int days, int numLogs) {
		super(file, "errorlog", bsize, days, numLogs);
	}

	public void setLogLevel(int level) {
		this.logLevel = level;

		// Any level above DEBUG, such as TEST (100), turns TEST_MODE on; DEBUG or lower turns it
		// off.
		if (level > DEBUG) {
			TEST_MODE = true;
		} else {
			TEST_MODE = false;
		}
	}

	public int getLogLevel() {
		return logLevel;
	}

	/**
	 * Returns true when level is at or above logLevel. With logLevel 1, level 3 gives true and
	 * level 0 gives false.
	 */
	public boolean isLogLevel(int level) {
		return level >= logLevel;
	}

	/**
	 * Whether the log methods write a message of this level: one at or below logLevel.
	 */
	public boolean isLoggable(int level) {
		return level <= logLevel;
	}

	/**
	 * logs an error message to log file
	 */
	public void log(String msg) {
		// No level filtering and no email: this always writes.
		Date d = new Date();
		String date = df.format(d);
		if (isConsoleOut) {
			jeus.util.Logger.directLog(date + getGID() + msg);
		} else {
			out.println(date + getGID() + msg);
			if (noBuffering) {
				out.flush();
			}
		}
	}

	/**
	 * logs a message with the specified function step
	 */
	public void log(String step, String msg) {
		Date d = new Date();
		String date = df.format(d);
		if (isConsoleOut) {
			jeus.util.Logger.directLog(date + getGID() + "[" + step + "] " + msg);
		} else {
			out.println(date + getGID() + "[" + step + "] " + msg);
			if (noBuffering) {
				out.flush();
			}
		}
	}
	
	/**
	 * logs an error message and exception trace to log file
	 */
	public void log(String msg, Throwable e) {
		Date d = new Date();
		String date = df.format(d);
		if (isConsoleOut) {
			// On console, directLog receives the throwable itself; the file branch writes the
			// trace through printStackTrace.
			jeus.util.Logger.directLog(date + getGID() + msg, e);
		} else {
			out.println(date + getGID() + msg);
			printStackTrace(e);
			if (noBuffering) {
				out.flush();
			}
		}
	}

	/**
	 * logs a message and exception trace with the specified function step to log file
	 */
	public void log(String step, String msg, Throwable e) {
		Date d = new Date();
		String date = df.format(d);
		if (isConsoleOut) {
			jeus.util.Logger.directLog(date + getGID() + "[" + step + "] " + msg);
			// In console mode printStackTrace also goes to directLog, so the trace follows the
			// message line.
			printStackTrace(e);
		} else {
			out.println(date + getGID() + "[" + step + "] " + msg);
			printStackTrace(e);
			if (noBuffering) {
				out.flush();
			}
		}
	}

	/**
	 * logs a message with an error level.
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(String msg, int level) {
		String logMsg = null;
		// The level prefix goes into the line, e.g. "[1] " for ERROR.
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "] " + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
			} else {
				out.println(logMsg);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		// Whether to email depends only on notifyLevel, independent of logLevel.
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	/**
	 * logs a message with error level and function step.
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(String step, String msg, int level) {
		log(step, msg, level, null);
	}

	/*
	 * logs a message with error level and function step.
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(String step, String msg, int level, String mailsbj) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() 
				+ "[" + level + "] [" + step + "] " + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
			} else {
				out.println(logMsg);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(mailsbj, logMsg);
		}
	}

	/**
	 * logs an exception trace with an error level
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(Throwable e, int level) {
		// msg is empty, so only date, GID and "[level] " precede the trace.
		String msg = "";
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "] " + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				printStackTrace(e);
			} else {
				out.println(logMsg);
				printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(null, logMsg, e);
		}
	}

	/** logs an accompanying message and exception trace with message level. */
	public void log(String msg, Throwable e, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "] " + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				printStackTrace(e);
			} else {
				out.println(logMsg);
				printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(null, logMsg, e);
		}
	}

	/**
	 * logs an accompanying message and exception trace with message level and function step.
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(String step, String msg, Throwable e, int level) {
		log(step, msg, e, level, null);
	}

	/**
	 * No space follows "[step]". Sending here depends only on emailNotifierInited, not on
	 * enableEmailNotify or notifyLevel.
	 */
	public void mailLog(String step, String msg, Throwable e, int level, String mailsbj) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID()
				+ "[" + level + "] [" + step + "]" + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (e != null)
					printStackTrace(e);
			} else {
				out.println(logMsg);
				if (e != null)
					printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (emailNotifierInited) {
			sendEmailNotification(mailsbj, logMsg, e);
		}
	}

	public void log(String step, String msg, Throwable e, int level, String mailsbj) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID()
				+ "[" + level + "] [" + step + "] " + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				printStackTrace(e);
			} else {
				out.println(logMsg);
				printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(mailsbj, logMsg, e);
		}
	}

	/**
	 * print stack trace of the exception <CODE>e</CODE> into the log file.
	 */
	private void printStackTrace(Throwable e) {
		// e must be non-null: both branches dereference it. In the file branch each trace sits
		// between "<<__Exception__>>" and "<<__!Exception__>>" markers. A ServletException root
		// cause gets its own marked block.
		if (isConsoleOut) {
			jeus.util.Logger.directLog(e);
			if (e instanceof ServletException) {
				Throwable root = ((ServletException) e).getRootCause();
				if (root != null) {
					jeus.util.Logger.directLog("caused by: ", root);
				}
			}
		} else {
			out.println("<<__Exception__>>");
			e.printStackTrace(out);
			out.println("<<__!Exception__>>");
			if (e instanceof ServletException) {
				Throwable root = ((ServletException) e).getRootCause();
				if (root != null) {
					out.println("<<__Exception__>>");
					out.print("caused by: ");
					root.printStackTrace(out);
					out.println("<<__!Exception__>>");
				}
			}
		}
	}

	/**
	 * Render the stack trace of a Throwable as a string.
	 */
	private String stackTraceToString(Throwable t) {
		// The root cause trace follows the main trace directly, with no markers, for use as email
		// text.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos, true);
		t.printStackTrace(pw);
		if (t instanceof ServletException) {
			Throwable root = ((ServletException) t).getRootCause();
			if (root != null)
				root.printStackTrace(pw);
		}
		return baos.toString();
	}

	private void sendEmailNotification(String msg) {
		sendEmailNotification(null, msg, null);
	}

	public void sendEmailNotification(String subject, String msg) {
		sendEmailNotification(subject, msg, null);
	}

	public void sendEmailNotification(String subject, String msg, Throwable t) {
		// With no prepared message, notification does nothing and raises nothing.
		if (message == null)
			return;

		// A null subject falls back to the configured emailSubject.
		if (subject == null)
			subject = emailSubject;
		if (t != null) {
			String trace = stackTraceToString(t);
			// The trace follows the message after one blank line.
			msg += "\n\n" + trace;
		}

		try {
			message.setSubject(subject);
			message.setText(msg);
			Transport.send(message);
		} catch (MessagingException me) {
			// The notify=false overload never emails, so a failed send cannot trigger another
			// send.
			log("warning: email notification failed", me, WARNING, false);
		}
	}

	/**
	 * logs an error message and exception trace to log file
	 */
	public void log(String msg, Throwable e, int level, boolean notify) {
		// This overload writes to the log only and never sends email.
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " " + msg;
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				printStackTrace(e);
			} else {
				out.println(logMsg);
				printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
	}

	//// ID-based logging related methods 

	public void log(int msgID, String arg, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			// The text comes from ErrorMsgManager by msgID, with arg filled in.
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " "
				+ ErrorMsgManager.getLocalizedString(msgID, arg);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
			} else {
				out.println(logMsg);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	public void log(int msgID, String[] args, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " "
				+ ErrorMsgManager.getLocalizedString(msgID, args);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
			} else {
				out.println(logMsg);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	public void log(int msgID, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " "
				+ ErrorMsgManager.getLocalizedString(msgID);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
			} else {
				out.println(logMsg);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	public void log(int msgID, Throwable t, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " "
			+ ErrorMsgManager.getLocalizedString(msgID);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (t != null)
					printStackTrace(t);
			} else {
				out.println(logMsg);
				if (t != null)
					printStackTrace(t);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		// Only logMsg is emailed here; the trace of t is not included in the mail.
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	/**
	 * Same as above, with arg filled into the localized text; t may be null.
	 */
	public void log(int msgID, String arg, Throwable t, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " "
				+ ErrorMsgManager.getLocalizedString(msgID, arg);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (t != null)
					printStackTrace(t);
			} else {
				out.println(logMsg);
				if (t != null)
					printStackTrace(t);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	public void log(int msgID, String[] args, Throwable t, int level) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID() + "[" + level + "]" + " "
				+ ErrorMsgManager.getLocalizedString(msgID, args);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (t != null)
					printStackTrace(t);
			} else {
				out.println(logMsg);
				if (t != null)
					printStackTrace(t);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(logMsg);
		}
	}

	/**
	 * logs a localized message and exception trace with message level.
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(int msgID, String[] args, Throwable e, int level, String mailsbj) {
		// Unlike the msgID overloads above, the mail here gets mailsbj as subject and carries the
		// trace of e.
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID()
				+ "[" + level + "] " + ErrorMsgManager.getLocalizedString(msgID, args);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (e != null)
					printStackTrace(e);
			} else {
				out.println(logMsg);
				if (e != null)
					printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(mailsbj, logMsg, e);
		}
	}

	/**
	 * logs a localized message and exception trace with message level.
	 * Only when the level of the message is less than or equal to log level,
	 * the message is logged.
	 */
	public void log(int msgID, String arg, Throwable e, int level, String mailsbj) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID()
				+ "[" + level + "] " + ErrorMsgManager.getLocalizedString(msgID, arg);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (e != null)
					printStackTrace(e);
			} else {
				out.println(logMsg);
				if (e != null)
					printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (enableEmailNotify && level <= notifyLevel) {
			sendEmailNotification(mailsbj, logMsg, e);
		}
	}

	/**
	 * Sending depends only on emailNotifierInited, not on enableEmailNotify or notifyLevel.
	 */
	public void mailLog(int msgID, String[] args, Throwable e, int level, String mailsbj) {
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = df.format(new Date()) + getGID()
				+ "[" + level + "] " + ErrorMsgManager.getLocalizedString(msgID, args);
			if (isConsoleOut) {
				jeus.util.Logger.directLog(logMsg);
				if (e != null)
					printStackTrace(e);
			} else {
				out.println(logMsg);
				if (e != null)
					printStackTrace(e);
				if (noBuffering) {
					out.flush();
				}
			}
		}
		if (emailNotifierInited) {
			sendEmailNotification(mailsbj, logMsg, e);
		}
	}

	/**
	 * Returns "" when the thread has no GID, else "[gid] " with a trailing space.
	 */
	private String getGID() {
		GID gid = GID.getCurrentGID();
		if (gid == null)
			return "";
		else
			return "[" + gid.toString() + "] ";
	}
}
