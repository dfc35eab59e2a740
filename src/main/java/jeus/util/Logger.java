/*
 * Provides a process-wide static log that writes timestamped lines either to the console stream
 * captured at class load or to a daily file named root_MMddyyyy.log, which can also be echoed to
 * the console. The static initializer reads the jeus.log.filename, jeus.log.bufsize and
 * jeus.log.level properties, calls createLogger and sets the level. For file logging, createLogger
 * also starts an hourly daemon LogThread whose checkLogFile reopens the file when the day of year
 * changes. Every write method returns at once while out is null, holds the lock on the current
 * out, mirrors to forward when forwarding is on, and in file mode calls forcedFlush on the
 * buffered stream.
 */
package jeus.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.naming.NamingException;

import jeus.util.logging.SimpleFormatter;
import jeus.util.trace.GID;

public class Logger
{
    /**
     * Levels rise with verbosity. A message is written when its level is at most logLevel, so with
     * logLevel NOTICE, FATAL (0) and NOTICE (1) pass while INFORMATION (2) and DEBUG (3) are
     * dropped.
     */
    public static final int FATAL = 0;
    public static final int NOTICE = 1;
    public static final int INFORMATION = 2;
    public static final int DEBUG = 3;

    /**
     * A log root starting with this prefix means log to the file named by the rest of the root and
     * also echo each line to the console. For example, stdout:logs/server becomes the file
     * logs/server_MMddyyyy.log.
     */
    public final static String forwardPrefix = "stdout:";

    /**
     * Current destination. It is null before creation and after close, which makes every write
     * method a no-op. It is also the lock object, so the lock changes whenever the logger is
     * recreated.
     */
    public static PrintStream out = null;
    /**
     * Console echo stream, set only when the root carries forwardPrefix. It is read only while
     * forwordToStdout is true.
     */
    private static PrintStream forward = null;
    /**
     * Holds the stream System.out was when this class loaded (the one JeusPrintStream replaced, if
     * it already had), so later System.setOut calls do not change where console output goes.
     */
    private final static PrintStream sysout = System.out instanceof JeusPrintStream ? JeusPrintStream.out : System.out;

    /**
     * Public and directly writable. The static initializer replaces this INFORMATION default with
     * NOTICE unless jeus.log.level names another level.
     */
    public static int logLevel = INFORMATION;
    private static boolean isFileLogging = false;
    private static boolean forwordToStdout = false;
    /**
     * Buffered file stream beneath out in file mode. forcedFlush is called on it after FATAL
     * messages, after each direct or systemOut write, and in flush and close.
     */
    private static LogBufferedOutputStream bos = null;

    /**
     * Date part of the file name, so there is one file per calendar day: fileroot + "_" + MMddyyyy
     * + ".log".
     */
    private static SimpleDateFormat fileformat = new SimpleDateFormat("MMddyyyy");

    /**
     * Timestamp prefix of each line written through the log methods. The direct, redirect and
     * systemOut methods write without it.
     */
    public static SimpleDateFormat logformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Day of year the current file was opened for, or -1 until a file logger is created.
     * checkLogFile compares it with today to decide on rollover.
     */
    private static int prevCreatedDay = -1;
    /**
     * Root path given to createLogger, kept so rollover can rebuild the dated name. It keeps the
     * stdout: prefix if one was given.
     */
    private static String fileroot = null;
    /**
     * Buffer size reused at rollover. createLogger raises 0 to 1.
     */
    private static int bufferSize;

    /**
     * Prevents a second hourly thread from starting when createLogger runs again.
     */
    private static Thread logThread = null;

    /**
     * Exception class and accessor from an optional XA driver, looked up by name so this class
     * loads without that driver. Both stay null when the class is absent.
     */
    private static Class oracleError = null;
    private static Method oracleErrorMethod = null;
    private static Object[] noArgs = new Object[0];
    public static final String stackTrPrefix = "<<__Exception__>>";
    public static final String stackTrPostfix = "<<__!Exception__>>";

    static
    {
        try
        {
            // Any lookup failure is swallowed. If the class is missing, printStackTraces skips the
            // driver-specific header. If only the method is missing, the invoke there fails inside
            // its own try.
            oracleError = JeusRootClassLoader.loader.loadClass(
                    "oracle.jdbc.xa.OracleXAException");
            oracleErrorMethod = oracleError.getMethod("getOracleError");
        }
        catch (ClassNotFoundException ex)
        {
        }
        catch (Throwable t)
        {
        }

        // Configuration runs only if ErrorMsgManager is not yet initialized. Otherwise out stays
        // null and every log call does nothing until createLogger is called.
        if (!ErrorMsgManager.inited)
        {
            ErrorMsgManager.init();

            String logFileName = null;
            String bsize = null;
            String loglevel = null;

            try
            {
                logFileName = System.getProperty("jeus.log.filename");
                bsize = System.getProperty("jeus.log.bufsize");
                loglevel = System.getProperty("jeus.log.level");
            }
            catch (SecurityException t)
            {
            }
            // No file name means console logging, and a file name without a buffer size gets
            // 10000. For example, setting only jeus.log.filename=logs/jeus gives
            // createLogger("logs/jeus", 10000).
            if (logFileName == null)
            {
                logFileName = "";
                bsize = "0";
            } else
            {
                if (bsize == null)
                    bsize = "10000";
            }
            try
            {
                // A non-numeric jeus.log.bufsize throws NumberFormatException here, which is
                // wrapped in JeusRuntimeException and aborts class initialization.
                createLogger(logFileName, Integer.parseInt(bsize));
            } catch (Throwable t)
            {
                throw new JeusRuntimeException(t);
            }

            // Without the property the level is NOTICE, not the field's INFORMATION default.
            if (loglevel == null)
            {
                setLogLevel(NOTICE);
            } else
            {
                // Matching ignores case through toUpperCase. The JDK names map as follows: FINE,
                // FINER, FINEST and CONFIG to DEBUG, INFO to INFORMATION, WARNING to NOTICE and
                // SEVERE to FATAL. Any other name throws and aborts class initialization.
                String level = loglevel.toUpperCase();
                if (level.equals("FATAL")) setLogLevel(FATAL);
                else if (level.equals("NOTICE")) setLogLevel(NOTICE);
                else if (level.equals("INFORMATION")) setLogLevel(INFORMATION);
                else if (level.equals("DEBUG")) setLogLevel(DEBUG);
                //The following 4 case is for JDK Loggingcompatibility.
                else if (level.equals("FINE")) setLogLevel(DEBUG);
                else if (level.equals("FINER")) setLogLevel(DEBUG);
                else if (level.equals("FINEST")) setLogLevel(DEBUG);
                else if (level.equals("CONFIG")) setLogLevel(DEBUG);
                else if (level.equals("INFO")) setLogLevel(INFORMATION);
                else if (level.equals("WARNING")) setLogLevel(NOTICE);
                else if (level.equals("SEVERE")) setLogLevel(FATAL);
                else
                    throw new JeusRuntimeException("");
            }
        }
    }

    /**
     * An empty destination sets up console logging. Any other destination sets up a dated file
     * plus the hourly rollover thread. Any current stream is closed first by innerCreateLogger. A
     * null destination throws NullPointerException.
     */
    public static void createLogger(String destination, int bsize)
    {
        if (destination.equals(""))
        {
            innerCreateLogger("", 0, false);
        } else
        {
            fileroot = destination;
            bufferSize = bsize;
            // A size of zero becomes 1 so the buffered stream always gets a positive size.
            if (bufferSize == 0)
                bufferSize = 1;
            // Records today's day of year so the first hourly check does not roll over at once.
            prevCreatedDay =
                    Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            String filename =
                    fileroot + "_" + fileformat.format(
                            Calendar.getInstance().getTime()) + ".log";
            // The stdout: prefix is still part of filename here. innerCreateLogger strips it when
            // the flag is true.
            innerCreateLogger(filename, bufferSize,
                    fileroot.startsWith(forwardPrefix));

            // The thread is started at most once per class. A failure to start is printed, and
            // logging continues without daily rollover.
            if (logThread == null)
            {
                try
                {
                    Thread t = new LogThread();
                    t.setDaemon(true);
                    t.start();
                    logThread = t;
                }
                catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the current stream. An empty path writes to the console stream saved at load time.
     * Any other path is opened in append mode after its parent directories are created. When
     * isForwarded is true, filepath must begin with forwardPrefix, which is cut off before
     * opening. An open failure is rethrown as JeusRuntimeException.
     */
    public static void innerCreateLogger(String filepath, int bsize,
                                         boolean isForwarded)
    {
        close();
        if (filepath.equals(""))
        {
            // With isFileLogging false, flush and the write methods never touch bos.
            out = new PrintStream(sysout, true);
            isFileLogging = false;
        } else
        {
            if (isForwarded)
            {
                forwordToStdout = true;
                forward = new PrintStream(sysout, true);
                // For example, "stdout:logs/app_MMddyyyy.log" becomes "logs/app_MMddyyyy.log",
                // while every line is also printed to the console.
                filepath = filepath.substring(forwardPrefix.length());
            }
            File file = new File(filepath);
            if (file.getParent() != null)
                (new File(file.getParent())).mkdirs();
            FileOutputStream fos = null;
            try
            {
                // Append mode keeps earlier lines when the same day's file is opened again, for
                // example after a restart.
                fos = new FileOutputStream(file.toString(), true);
                bos = new LogBufferedOutputStream(fos, bsize);
                out = new PrintStream(bos, true);
                isFileLogging = true;
            }
            catch (IOException ioe)
            {
                try
                {
                    fos.close();
                    bos.close();
                    out.close();
                }
                catch (Throwable th)
                {
                    // ignore
                }
                throw new JeusRuntimeException(ioe);
            }
        }
    }

    /**
     * Run hourly by LogThread. In file mode, when the day of year differs from prevCreatedDay, it
     * flushes and reopens the file under a name carrying the new date. The day is recorded before
     * reopening, so a failed reopen is not retried on the same day.
     */
    public static void checkLogFile()
    {
        int thisDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (isFileLogging)
        {
            if (thisDay != prevCreatedDay)
            {
                synchronized (out)
                {
                    out.flush();
                    prevCreatedDay = thisDay;
                    String filename = fileroot + "_" + fileformat.format(
                            Calendar.getInstance().getTime()) + ".log";
                    try
                    {
                        innerCreateLogger(filename, bufferSize,
                                fileroot.startsWith(forwardPrefix));
                    } catch (Throwable ex)
                    {
                        // A reopen failure is logged at FATAL with the root as parameter rather
                        // than propagated, so the hourly thread keeps running.
                        log(10311, fileroot, ex, FATAL);
                    }
                }
            }
        }
    }

    public static void setLogLevel(int level)
    {
        logLevel = level;
    }

    /** Whether a message of level (FATAL is 0, DEBUG 3) is written at the current log level. */
    public static boolean isLoggable(int level)
    {
        return level <= logLevel;
    }

    /**
     * Daemon thread that never exits by itself. An interrupt only restarts the hourly sleep.
     */
    public static class LogThread extends Thread
    {
        public LogThread()
        {
            super("jeus.util.LogThread");
        }

        public void run()
        {
            Thread thisThread = Thread.currentThread();
            while (true)
            {
                try
                {
                    Thread.sleep(3600000);  //3,600,000msec = 60minute
                    checkLogFile();
                } catch (InterruptedException ex)
                {
                }
            }
        }
    }

    /**
     * In file mode it flushes the PrintStream and then forces bos, ignoring errors, and flushes
     * forward outside the lock. On the console it only flushes out.
     */
    public static void flush()
    {
        if (out == null)
            return;

        if (isFileLogging)
        {
            synchronized (out)
            {
                try
                {
                    out.flush();
                    bos.forcedFlush();
                } catch (Throwable ex)
                {
                    // ignore
                }
            }
            if (forwordToStdout)
                forward.flush();
        } else
            out.flush();
    }

    /**
     * Closes only a file stream; the console stream is just dropped, so the saved console stays
     * open. It also clears forwarding and sets out to null, after which every write returns at
     * once until a logger is created again.
     */
    public static void close()
    {
        if (out == null)
            return;

        synchronized (out)
        {
            if (isFileLogging)
            {
                try
                {
                    out.close();
                    bos.forcedFlush();
                } catch (Throwable ex)
                {
                    // ignore
                }
                if (forwordToStdout)
                {
                    forwordToStdout = false;
                    forward = null;
                }
            }
            out = null;
        }
    }

    /**
     * The level is tested here and again in printLogMessage, which also tests for null out.
     */
    public static void log(String msg, int level)
    {
        if (out == null)
            return;

        if (level <= logLevel)
            printLogMessage(msg, level, null);
    }

    /**
     * Builds "[yyyy.MM.dd HH:mm:ss] " plus an optional GID tag plus msg and writes it to out and
     * to forward under the out lock. It then prints the exception chain if e is given, and forces
     * the file buffer for level 0 so FATAL lines are not left buffered.
     */
    private static void printLogMessage(String msg, int level, Throwable e)
    {
        if (out == null)
            return;

        if (level <= logLevel)
        {
            String gidString;
            // The tag appears only when GID.useGID is set and the current GID is non-null, giving
            // lines such as "[yyyy.MM.dd HH:mm:ss] [<gid>] msg".
            if (GID.useGID && GID.getCurrentGID() != null)
                gidString = "[" + GID.getCurrentGID().toString() + "] ";
            else
                gidString = "";
            synchronized (out)
            {
                out.println("[" + logformat.format(new Date())+"] " + gidString + msg);
                if (forwordToStdout)
                    forward.println("[" + logformat.format(new Date())+"] " + gidString + msg);

                if (e != null)
                    printStackTraces(e);

                if (level == 0 && isFileLogging) //FATAL
                    bos.forcedFlush();
            }
        }
    }

    /**
     * The int overloads resolve msgID through ErrorMsgManager before printLogMessage checks the
     * level, so the lookup runs even for messages that are then dropped.
     */
    public static void log(int msgID, int level)
    {
        printLogMessage(ErrorMsgManager.getLocalizedString(msgID), level, null);
    }

    public static void log(int msgID, String arg, int level)
    {
        printLogMessage(ErrorMsgManager.getLocalizedString(msgID, arg), level, null);
    }

    public static void log(int msgID, String[] args, int level)
    {
        printLogMessage(ErrorMsgManager.getLocalizedString(msgID, args), level, null);
    }

    public static void log(String msg, Throwable e, int level)
    {
        printLogMessage(msg, level, e);
    }

    public static void log(int msgID, Throwable e, int level)
    {
        printLogMessage(ErrorMsgManager.getLocalizedString(msgID), level, e);
    }

    public static void log(int msgID, String arg, Throwable e, int level)
    {
        printLogMessage(ErrorMsgManager.getLocalizedString(msgID, arg), level, e);
    }

    public static void log(int msgID, String args[], Throwable e, int level)
    {
        printLogMessage(ErrorMsgManager.getLocalizedString(msgID, args), level, e);
    }


    /**
     * Prints an exception and then its nested cause, recursively. Only JeusLocalizedException,
     * RemoteException, SQLException and NamingException are printed; any other type returns with
     * no output. The nested cause comes from getCause, detail, getNextException or getRootCause,
     * passed through SimpleFormatter.getCauseException. Callers hold the out lock.
     */
    private static void printStackTraces(Throwable t)
    {
        int msgID = -1;
        Object arg = null;
        Object[] args = null;
        Throwable cause;

        if (t instanceof JeusLocalizedException)
        {
            JeusLocalizedException e = (JeusLocalizedException) t;
            cause = e.getCause();
            msgID = e.getMessageNumber();
            arg = e.getParameter();
            args = e.getParameters();
        }
        else if (t instanceof RemoteException)
        {
            RemoteException e = (RemoteException) t;
            cause = e.detail;
        }
        else if(t instanceof SQLException)
        {
        	SQLException e = (SQLException) t;
        	cause = e.getNextException();
        }
        else if(t instanceof NamingException)
        {
        	NamingException e = (NamingException) t;
        	cause = e.getRootCause();
        }
        else
            return;

        Throwable nextT = SimpleFormatter.getCauseException(cause);

        // A localized exception gets a header line from its message number. A single parameter
        // takes precedence over the array, and with neither the bare message is used, followed by
        // " : " and t.toString().
        if (msgID != -1)
        {
            if (arg != null)
            {
                out.println(ErrorMsgManager.getLocalizedString(msgID, arg) + " : " + t.toString());
                if (forwordToStdout)
                {
                    forward.println(ErrorMsgManager.getLocalizedString(msgID, arg) + " : " + t.toString());
                }
            } else if (args != null)
            {
                out.println(ErrorMsgManager.getLocalizedString(msgID, args) + " : " + t.toString());
                if (forwordToStdout)
                {
                    forward.println(ErrorMsgManager.getLocalizedString(msgID, args) + " : " + t.toString());
                }
            }
            else
            {
                out.println(ErrorMsgManager.getLocalizedString(msgID) + " : " + t.toString());
                if (forwordToStdout)
                {
                    forward.println(ErrorMsgManager.getLocalizedString(msgID) + " : " + t.toString());
                }
            }
        }
        //Oracle XAException
        else if (oracleError != null && oracleError.isInstance(t))
        {
            // A driver XA exception gets a header of its code from the reflective accessor and its
            // message. Any failure here is ignored and the trace below is still printed.
            try
            {
                out.println(
                        "[ORA - " + oracleErrorMethod.invoke(t, noArgs) + "] : " + t.getMessage());
                if (forwordToStdout)
                {
                    forward.println("[ORA - " + oracleErrorMethod.invoke(t, noArgs) + "] : " + t.getMessage());
                }
            }
            catch (Throwable ex)
            {
                //ignore
            }
        }
        // The full trace is printed for every type handled above, after any header.
        t.printStackTrace(out);
        if (forwordToStdout)
            t.printStackTrace(forward);

        // Recursion stops when getCauseException yields null or a type outside the four handled
        // ones. For example, an SQLException whose next exception is a plain RuntimeException
        // prints only the SQLException.
        if (nextT != null)
            printStackTraces(nextT);
    }

    /**
     * Writes the exception chain with no timestamp and no level check. For types printStackTraces
     * does not handle, only forward receives a trace.
     */
    public static void directLog(Throwable t)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            printStackTraces(t);

            if (forwordToStdout)
                t.printStackTrace(forward);

            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Writes msg unchanged, with no newline, timestamp or level check.
     */
    public static void redirect(String msg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.print(msg);

            if (forwordToStdout)
                forward.print(msg);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Writes an unfiltered line without a timestamp, then forces the file buffer.
     */
    public static void directLog(String msg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(msg);

            if (forwordToStdout)
                forward.println(msg);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * out receives msg without a newline and is flushed at once, while forward receives it with
     * println.
     */
    public static void directLog2(String msg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.print(msg);
            out.flush();
            if (forwordToStdout)
                forward.println(msg);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * The int direct overloads print the localized text for msgID, with arg or args as parameters,
     * at any level.
     */
    public static void directLog(int msgID)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(ErrorMsgManager.getLocalizedString(msgID));

            if (forwordToStdout)
                forward.println(ErrorMsgManager.getLocalizedString(msgID));
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void directLog(int msgID, String arg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(ErrorMsgManager.getLocalizedString(msgID, arg));
            if (forwordToStdout)
                forward.println(ErrorMsgManager.getLocalizedString(msgID, arg));
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void directLog(int msgID, String args[])
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(ErrorMsgManager.getLocalizedString(msgID, args));
            if (forwordToStdout)
                forward.println(ErrorMsgManager.getLocalizedString(msgID, args));
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Writes msg and then the exception chain, whose traces appear only for the four types
     * printStackTraces handles.
     */
    public static void directLog(String msg, Throwable e)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(msg);

            if (forwordToStdout)
                forward.println(msg);

            printStackTraces(e);

            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Same as the String overload, but the heading line is the localized text for msgID.
     */
    public static void directLog(int msgID, Throwable e)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(ErrorMsgManager.getLocalizedString(msgID));
            if (forwordToStdout)
                forward.println(ErrorMsgManager.getLocalizedString(msgID));
            printStackTraces(e);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void directLog(int msgID, String arg, Throwable e)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(ErrorMsgManager.getLocalizedString(msgID, arg));
            if (forwordToStdout)
                forward.println(ErrorMsgManager.getLocalizedString(msgID, arg));
            printStackTraces(e);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void directLog(int msgID, String args[], Throwable e)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(ErrorMsgManager.getLocalizedString(msgID, args));
            if (forwordToStdout)
                forward.println(ErrorMsgManager.getLocalizedString(msgID, args));
            printStackTraces(e);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Each systemOut method performs the matching PrintStream call on out, repeats it on forward
     * when forwarding, and forces the file buffer.
     */
    public static void systemOutPrint(String msg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.print(msg);
            if (forwordToStdout)
                forward.print(msg);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * The char array is printed as text, not as an object reference.
     */
    public static void systemOutPrint(char[] msg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.print(msg);
            if (forwordToStdout)
                forward.print(msg);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void systemOutPrintln()
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println();
            if (forwordToStdout)
                forward.println();
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void systemOutPrintln(char[] msg)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.println(msg);
            if (forwordToStdout)
                forward.println(msg);
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Writes z bytes of x starting at offset y, as in PrintStream.write(byte[], int, int).
     */
    public static void systemOutWrite(byte[] x, int y, int z)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.write(x, y, z);
            if (forwordToStdout)
            {
                forward.write(x, y, z);
            }
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    public static void systemOutWrite(int x)
    {
        if (out == null)
            return;

        synchronized (out)
        {
            out.write(x);
            if (forwordToStdout)
            {
                forward.write(x);
            }
            if (isFileLogging)
                bos.forcedFlush();
        }
    }

    /**
     * Reports forward's error flag while forwarding, otherwise out's. Returns false when no logger
     * exists.
     */
    public static boolean systemOutCheckError()
    {
        if (out == null)
            return false;

        synchronized (out)
        {
            if (forwordToStdout)
            {
                return forward.checkError();
            }
            return out.checkError();
        }
    }
}
