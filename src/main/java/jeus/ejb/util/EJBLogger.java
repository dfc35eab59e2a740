/*
 * Writes EJB log lines either to a dated file or, when the file root is empty, through
 * Logger.directLog. All state is static. createLogger chooses the mode, the log methods keep only
 * messages at or below logLevel and prefix a timestamp and level, and checkLogFile opens a new
 * dated file once the day of the year changes. File writes happen while holding the current
 * PrintWriter's lock. Level-0 log calls and every directLog call force buffered output out. Stack
 * traces are written between marker lines by following the nested causes of several exception
 * types down to the innermost.
 */
package jeus.ejb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.resource.ResourceException;

import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.JeusSystemException;
import jeus.transaction.JeusXAException;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.LogBufferedOutputStream;
import jeus.util.Logger;

/**
 * EJB 로그를 파일 또는 표준 출력으로 기록하는 로거.
 */
public class EJBLogger {

	// EJB 로거가 동일 JVM에서 실행중인 EJB 프로세스에서 유일하게 한개씩만 존재함으로 해서, 정적인 구조로 사용됨.
	public static final int FATAL = 0;
	/**
	 * Lower numbers are more severe. With the default INFORMATION, DEBUG messages are dropped.
	 */
	public static final int NOTICE = 1;
	public static final int INFORMATION = 2;
	public static final int DEBUG = 3;

	/**
	 * Printed before and after each stack trace, so a trace block can be picked out of the log
	 * file.
	 */
	public static final String stackTrPrefix = "<<__E" + "x" + "c" + "e" + "p" + "t" + "i" + "o" + "n" + "__>>";
	public static final String stackTrPostfix = "<<__!E" + "x" + "c" + "e" + "p" + "t" + "i" + "o" + "n" + "__>>";

	/**
	 * Current writer. While it is null, before createLogger or after close, every logging method
	 * returns at once. Rotation replaces it, which is why writers lock on the instance they read.
	 */
	private static PrintWriter out = null;

	private static int logLevel = INFORMATION;
	/**
	 * Chooses between the file branches and the Logger.directLog branches of each log method.
	 */
	private static boolean isFileLogging = false;

	/**
	 * Buffered stream under out in file mode. forcedFlush pushes its buffer to the file.
	 */
	private static LogBufferedOutputStream bos = null;
	/**
	 * Gives the date part of each file name, so root /log/ejb becomes /log/ejb_MMddyyyy.log with
	 * the current date filled in.
	 */
	private static SimpleDateFormat fileformat = new SimpleDateFormat("MMddyyyy");
	/**
	 * SimpleDateFormat is not thread-safe. File branches format while holding the writer lock, and
	 * log(String, int) locks on it in console mode.
	 */
	private static SimpleDateFormat logformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	/**
	 * Day of the year of the open file, compared in checkLogFile. It stays -1 until a file logger
	 * is created.
	 */
	private static int prevCreatedDay = -1;
	private static String fileroot = null;
	private static int bufferSize;

	/**
	 * Oracle JDBC Driver의 클래스는 컴파일 시에 참조할 수 없기
	 * 때문에 다음과 같은 방법으로 동적 호출을 한다.
	 * 
	 * oracle.jdbc.xa.OracleXAException과 OracleXAException.getOracleError()
	 */
	private static Class oracleError = null;
	/**
	 * Both fields stay null when the driver class cannot be loaded, and innerPrintStackTraces then
	 * skips the Oracle error format.
	 */
	private static Method oracleErrorMethod = null;
	private static Object[] noArgs = new Object[0];

	static { 
		try {
			oracleError = JeusRootClassLoader.loader.loadClass("oracle.jdbc.xa.OracleXAException"); 
			oracleErrorMethod = oracleError.getMethod("getOracleError");
		} catch (ClassNotFoundException ex) {     // 드라이버가 없으면 무시함.
		} catch (Throwable t) {                   // 기타 예외발생시 무시함.
		}
	}

    /**
     * An empty root selects console mode. Otherwise the root and buffer size are kept for later
     * rotation, a size of 0 is raised to 1, and the file for the current day is opened.
     */
    public static void createLogger(String fileroot, int bsize) throws IOException {
        if (fileroot.equals(""))  innerCreateLogger("", 0);
        else {
            EJBLogger.fileroot = fileroot;
            bufferSize = bsize;
            if (bufferSize == 0) bufferSize = 1;
            prevCreatedDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            String filename = fileroot + "_" + fileformat.format(Calendar.getInstance().getTime()) + ".log";
            innerCreateLogger(filename, bufferSize);
        }
    }

	/**
	 * The previous writer is closed first. Missing parent directories are created, and the file is
	 * opened in append mode, so reopening on the same day adds to the same file. If opening fails,
	 * the IOException is rethrown with the path and the logger stays closed.
	 */
	public static void innerCreateLogger(String filepath, int bsize) throws IOException { 
        close();
        if (filepath.equals("")) {
            out = new PrintWriter(System.out, true);
            isFileLogging = false;
        } else {
            File file = new File(filepath);
            if (file.getParent() != null)
                new File(file.getParent()).mkdirs();

            FileOutputStream fos = null;
            try { 
                fos = new FileOutputStream(file.toString(), true);
                bos = new LogBufferedOutputStream(fos , bsize);
                out = new PrintWriter(bos , true);
                isFileLogging = true;
            } catch (IOException ioe) { 
                try { 
                    fos.close(); bos.close(); out.close(); 
                } catch (Throwable ex) {   }
                throw new IOException((ErrorMsgManager.getLocalizedString(3540, filepath)) + " : " + ioe);
            }
        }
	}

	/**
	 * Only file mode rotates. Comparing DAY_OF_YEAR also catches the turn of the year, e.g. 365 to
	 * 1.
	 */
	public static void checkLogFile() {
        if (out == null) return;

        int thisDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (isFileLogging && thisDay != prevCreatedDay) {
            // Rotation is serialized on the class and the day is checked again inside the lock.
            // innerCreateLogger replaces out, so later callers then lock the new writer.
            synchronized (EJBLogger.class) {
                if (out == null || thisDay == prevCreatedDay) return;
                out.flush();
                // The new day is recorded before the open, so a failed open is not retried by
                // later calls that same day.
                prevCreatedDay = thisDay;
                String filename = fileroot + "_" + fileformat.format(Calendar.getInstance().getTime()) + ".log";
                try { innerCreateLogger(filename, bufferSize);
                } catch (Throwable ex) {
                    Logger.directLog(ErrorMsgManager.getLocalizedString(3541, fileroot));
                    Logger.directLog(ex);
                }
            }
		}
	}

	public static void setLogLevel(int level) { logLevel = level; }

	/**
	 * File mode flushes the writer and then the buffered stream, ignoring errors. Console mode
	 * flushes Logger instead.
	 */
	public static void flush() {
        if (out == null) return;
		if (isFileLogging)  { synchronized (out) { try { out.flush(); bos.forcedFlush(); } catch (Throwable ex) {} } }
		else  Logger.flush();
	}

	/**
	 * Only a file writer is closed. In console mode the wrapper around System.out is just dropped,
	 * so System.out stays open.
	 */
	public static void close() {
        if (out == null) return;
        synchronized (out) {
		    if (isFileLogging) { try { out.close(); bos.forcedFlush(); } catch (Throwable ex) {} }
		    out = null;
		}
	}

	/**
	 * out is read once into w, so a concurrent close cannot null it between the check and the
	 * lock.
	 */
	public static void log(String msg, int level) {
        PrintWriter w = out;
        if (w == null) return;
		if (level <= logLevel) { 
            if (isFileLogging) { 
                synchronized (w) { 
                    // If rotation replaced the writer while this thread waited for the lock, the
                    // call starts again with the new writer instead of writing to the closed one.
                    // If the logger was closed, the retry returns at once.
                    if (w != out) { log(msg, level); return; }
                    w.println("[" + logformat.format(new Date()) + "][" + level + "] " + msg); 
                    // Fatal messages are pushed to the file immediately instead of waiting for the
                    // buffer to fill.
                    if (level == 0) { bos.forcedFlush(); }
                } 
            }
            else { String ts; synchronized (logformat) { ts = logformat.format(new Date()); } Logger.directLog("[" + ts + "][" + level + "] " + msg); }
        }
	}

	/**
	 * Same filtering and format as log(String, int), with the text looked up in ErrorMsgManager by
	 * message ID.
	 */
	public static void log(int msgID, int level) {
		if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] "
							+ ErrorMsgManager.getLocalizedString(msgID));
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] "
						+ ErrorMsgManager.getLocalizedString(msgID));
		}
	}

	public static void log(int msgID, String arg, int level) {
		if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] "
							+ ErrorMsgManager.getLocalizedString(msgID, arg));
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] "
						+ ErrorMsgManager.getLocalizedString(msgID, arg));
		}
	}

	public static void log(int msgID, String[] args, int level) {
        if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] "
							+ ErrorMsgManager.getLocalizedString(msgID, args));
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] "
						+ ErrorMsgManager.getLocalizedString(msgID, args));
		}
	}

	/**
	 * In file mode the trace is written inside the same lock as its message, so other threads
	 * cannot interleave lines between them. In console mode both go to Logger.directLog.
	 */
	public static void log(String msg, Throwable e, int level) {
        if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] " + msg);
					EJBLogger.printStackTraces(e);
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else {
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] " + msg);
				Logger.directLog(e);
			}
		}

	}

	public static void log(int msgID, Throwable t, int level) {
        if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] "
							+ ErrorMsgManager.getLocalizedString(msgID));
					EJBLogger.printStackTraces(t);
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else {
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] "
						+ ErrorMsgManager.getLocalizedString(msgID));
				Logger.directLog(t);
			}
		}
	}

	public static void log(int msgID, String arg, Throwable e, int level) {
        if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] "
							+ ErrorMsgManager.getLocalizedString(msgID, arg));
					EJBLogger.printStackTraces(e);
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else {
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] "
						+ ErrorMsgManager.getLocalizedString(msgID, arg));
				Logger.directLog(e);
			}
		}
	}

	public static void log(int msgID, String[] args, Throwable e, int level) {
        if (out == null) return;
		if (level <= logLevel) {
			if (isFileLogging) {
				synchronized (out) {
					out.println("[" + logformat.format(new Date()) + "][" + level + "] "
							+ ErrorMsgManager.getLocalizedString(msgID, args));
					EJBLogger.printStackTraces(e);
					if (level == 0) {
						bos.forcedFlush();
					}
				}
			} else {
				Logger.directLog("[" + logformat.format(new Date()) + "][" + level + "] "
						+ ErrorMsgManager.getLocalizedString(msgID, args));
				Logger.directLog(e);
			}
		}
	}

	/**
	 * Writes to out without locking. Every caller shown already holds the lock on out.
	 */
	private static void printStackTraces(Throwable t) {
		out.println(stackTrPrefix);
		innerPrintStackTraces(t);
		out.println(stackTrPostfix);
	}

	// 원인 예외를 따라가며 가장 안쪽 예외의 스택을 출력한 뒤, 각 단계의 메시지를 출력한다.
	private static void innerPrintStackTraces(Throwable t) {
		// The recursion prints only the innermost exception's full stack, then one message line
		// per level on the way back out. For example, a JeusException wrapping an SQLException
		// prints the SQLException's trace and its "toString : message" line, then the
		// JeusException's localized message.
		Throwable nextT = null;
		int msgID = -1;
		String arg = null;
		String[] args = null;

		if (t instanceof JeusException) {
			JeusException e = (JeusException) t;
			nextT = e.getCause();
			msgID = e.msgID;
			// The parameter and each args element are turned into strings with String.valueOf, so
			// null elements print as "null".
			arg = e.getParameter() == null ? null : String.valueOf(e.getParameter());
			if (e.args != null) {
				args = new String[e.args.length];
				for (int i = 0; i < args.length; i++)
					args[i] = String.valueOf(e.args[i]);
			}
		} else if (t instanceof RemoteException) {
			RemoteException e = (RemoteException) t;
			nextT = e.detail;
		} else if (t instanceof EJBException) {
			EJBException e = (EJBException) t;
			nextT = e.getCausedByException();
		} else if (t instanceof JeusRuntimeException) {
			JeusRuntimeException e = (JeusRuntimeException) t;
			nextT = e.t;
			msgID = e.msgID;
			arg = e.arg;
			args = e.args;
		} else if (t instanceof JeusSQLException) {
			JeusSQLException e = (JeusSQLException) t;
			nextT = e.getCause();
			msgID = e.msgID;
			arg = e.getParameter() == null ? null : String.valueOf(e.getParameter());
			if (e.args != null) {
				args = new String[e.args.length];
				for (int i = 0; i < args.length; i++)
					args[i] = String.valueOf(e.args[i]);
			}
		} else if (t instanceof JeusXAException) {
			JeusXAException e = (JeusXAException) t;
			nextT = e.getCause();
			msgID = e.msgID;
			arg = e.getParameter() == null ? null : String.valueOf(e.getParameter());
			if (e.args != null) {
				args = new String[e.args.length];
				for (int i = 0; i < args.length; i++)
					args[i] = String.valueOf(e.args[i]);
			}
		} else if (t instanceof JeusSystemException) {
			JeusSystemException e = (JeusSystemException) t;
			nextT = e.getCause();
			msgID = e.msgID;
			arg = e.getParameter() == null ? null : String.valueOf(e.getParameter());
			if (e.args != null) {
				args = new String[e.args.length];
				for (int i = 0; i < args.length; i++)
					args[i] = String.valueOf(e.args[i]);
			}
		} else if (t instanceof SQLException) {
			SQLException e = (SQLException) t;
			// SQL exceptions are followed through getNextException rather than getCause.
			nextT = e.getNextException();
		} else if (t instanceof NamingException) {
			NamingException e = (NamingException) t;
			nextT = e.getRootCause();
		} else if (t instanceof ResourceException) {
			ResourceException e = (ResourceException) t;
			nextT = e.getLinkedException();
		}

		// A type not listed here, or one without a nested exception, ends the descent and prints
		// its own stack.
		if (nextT != null)
			innerPrintStackTraces(nextT);
		else
			t.printStackTrace(out);

		// Chooses the message line: the localized text when the exception has a msgID (arg before
		// args), else the Oracle error code for OracleXAException, else toString with getMessage.
		if (msgID != -1) {
			if (arg != null)
				out.println(ErrorMsgManager.getLocalizedString(msgID, arg) + " : " + t.toString());
			else if (args != null)
				out.println(ErrorMsgManager.getLocalizedString(msgID, args) + " : " + t.toString());
			else
				out.println(ErrorMsgManager.getLocalizedString(msgID) + " : " + t.toString());
		} else if (oracleError != null && oracleError.isInstance(t)) {
			try {
				// Called by reflection. Any failure is swallowed, and that level prints no message
				// line.
				out.println("[ORA - " + oracleErrorMethod.invoke(t , noArgs) + "] : " + t.getMessage());
			} catch (Throwable ex) {}
		} else
			out.println(t.toString() + " : " + t.getMessage());
	}

	/**
	 * Unlike log, directLog ignores logLevel. In file mode it always forces the buffer out. In
	 * console mode it writes to the autoflushing System.out wrapper, not through Logger.
	 */
	public static void directLog(Throwable t) {
        if (out == null) return;
		synchronized (out) { 
            printStackTraces(t); 
            if (isFileLogging)  bos.forcedFlush();
        }
	}

	public static void directLog(String msg) {
        if (out == null) return;
		synchronized (out) { 
            out.println(msg); 
            if (isFileLogging)  bos.forcedFlush(); 
        }
	}

	public static void directLog(int msgID) {
        if (out == null) return;
		synchronized (out) { 
            out.println(ErrorMsgManager.getLocalizedString(msgID)); 
            if (isFileLogging)  bos.forcedFlush(); 
        }
	}

	public static void directLog(int msgID, String arg) {
        if (out == null) return;
		synchronized (out) { 
            out.println(ErrorMsgManager.getLocalizedString(msgID, arg)); 
            if (isFileLogging)  bos.forcedFlush();	}
	}

	public static void directLog(int msgID, String[] args) {
        if (out == null) return;
		synchronized (out) { 
            out.println(ErrorMsgManager.getLocalizedString(msgID, args)); 
            if (isFileLogging)  bos.forcedFlush();
        }
	}

	/**
	 * The message and its trace are written under one lock, so they appear together.
	 */
	public static void directLog(String msg, Throwable e) {
        if (out == null) return;
		synchronized (out) { 
            out.println(msg); printStackTraces(e); 
            if (isFileLogging)  bos.forcedFlush();	
        }
	}

	public static void directLog(int msgID, Throwable t) {
		if (out == null) return;
		synchronized (out) { 
            out.println(ErrorMsgManager.getLocalizedString(msgID)); 
            printStackTraces(t); 
            if (isFileLogging)  bos.forcedFlush();
        }
	}

	public static void directLog(int msgID, String arg, Throwable e) {
		if (out == null) return;
		synchronized (out) { 
            out.println(ErrorMsgManager.getLocalizedString(msgID, arg)); 
            printStackTraces(e); 
            if (isFileLogging)  bos.forcedFlush();
        }
	}

	public static void directLog(int msgID, String[] args, Throwable e) {
        if (out == null) return;
        synchronized (out) { 
            out.println(ErrorMsgManager.getLocalizedString(msgID, args)); 
            printStackTraces(e); 
            if (isFileLogging)  bos.forcedFlush(); 
        }
	}

}
