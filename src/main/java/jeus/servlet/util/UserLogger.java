/*
 * Writes timestamped user log lines through df, out, isConsoleOut and noBuffering inherited from
 * Logger. Each call formats the current time with df and adds "[t<id>] " when the calling thread
 * is a RequestProcessor. It then either hands the line to jeus.util.Logger.directLog when
 * isConsoleOut is set, or prints it to out and flushes at once when noBuffering is set. The
 * variants add a "[step]" tag, a stack trace, or a block of thread-state lines.
 */
package jeus.servlet.util;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.engine.RequestProcessor;

public class UserLogger extends Logger
{

    public UserLogger(File ulogDir, int doutLogSize)
    {
        super (ulogDir, doutLogSize);
    }


    /**
     * Unlike the two-argument form, this constructor and the next pass the name "userlog" plus
     * interval, and the last one also dayCount, up to Logger.
     */
    public UserLogger(File logDir, int doutLogSize, int interval)
    {
        super (logDir, "userlog", doutLogSize, interval);
    }


    public UserLogger(File logDir, int doutLogSize, int interval, int dayCount)
    {
        super (logDir, "userlog", doutLogSize, interval, dayCount);
    }


    public void log(String msg)
    {
        Date d = new Date();
        String date = null;
        Thread t = Thread.currentThread();

        // The thread tag ends with a space but the plain date does not, so on other threads the
        // message follows the date directly.
        if (t instanceof RequestProcessor) {
            RequestProcessor rp = (RequestProcessor)t;
            date = df.format(d) + "[t" + rp.getThreadId() + "] ";
        }
        else {
            date = df.format(d);
        }
    
        if (isConsoleOut) {
            jeus.util.Logger.directLog(date + msg);
        }        
        else {
            out.println(date + msg);
    
            // out is flushed here only when noBuffering is set; otherwise a line may wait for a
            // later flush.
            if (noBuffering)
                out.flush();
        }
    }


    /**
     * Places "[step]" between the prefix and the message, e.g. "<date>[t5] [init]started" on a
     * RequestProcessor thread.
     */
    public void log(String step, String msg)
    {
        Date d = new Date();
        String date = null;
        Thread t = Thread.currentThread();

        if (t instanceof RequestProcessor) {
            RequestProcessor rp = (RequestProcessor) Thread.currentThread();
            date = df.format(d) + "[t" + rp.getThreadId() + "] ";
        }
        else {
            date = df.format(d);
        }
    
        if (isConsoleOut) {
            jeus.util.Logger.directLog(date + "[" + step + "]" + msg);
        }
        else {
            out.println(date + "[" + step + "]" + msg);
    
            if (noBuffering)
                out.flush();
        }
    }


    /**
     * The throwable goes to directLog together with the message, or is printed as a stack trace on
     * out after the message line.
     */
    public void log(String msg, Throwable e)
    {
        Date d = new Date();
        String date = null;
        Thread t = Thread.currentThread();

        if (t instanceof RequestProcessor) {
            RequestProcessor rp = (RequestProcessor) Thread.currentThread();
            date = df.format(d) + "[t" + rp.getThreadId() + "] ";
        }
        else {
            date = df.format(d);
        }
    
        if (isConsoleOut) {
            jeus.util.Logger.directLog(date + msg, e);
        }
        else {
            out.println(date + msg);
            e.printStackTrace(out);
    
            if (noBuffering)
                out.flush();
        }
    }


    public void log(String step, String msg, Throwable e)
    {
        Date d = new Date();
        String date = null;
        Thread t = Thread.currentThread();

        if (t instanceof RequestProcessor) {
            RequestProcessor rp = (RequestProcessor) Thread.currentThread();
            date = df.format(d) + "[t" + rp.getThreadId() + "] ";
        }
        else {
            date = df.format(d);
        }
    
        if (isConsoleOut) {
            jeus.util.Logger.directLog(date + "[" + step + "]" + msg, e);
        }
        else {
            out.println(date + "[" + step + "]" + msg);
            e.printStackTrace(out);
    
            if (noBuffering)
                out.flush();
        }
    }


    /**
     * Every element of msgs must be a ThreadStateInfo or the cast throws. The title line carries
     * only the date, with no thread tag, and a blank line closes the block.
     */
    public void  log(String title, Vector msgs)
    {
        Date d = new Date();
        String date = df.format(d);

        if (isConsoleOut) {
            jeus.util.Logger.directLog(date + "[" + title + "]");

            int size = msgs.size();
            for (int i =0; i<size; i++) {
                ThreadStateInfo info = (ThreadStateInfo)msgs.elementAt(i);
                jeus.util.Logger.directLog(info.toString());
            }

            jeus.util.Logger.directLog(" ");
        }
        else {
            out.println(date + "[" + title + "]");

            int size = msgs.size();
            for (int i =0; i<size; i++) {
                ThreadStateInfo info = (ThreadStateInfo)msgs.elementAt(i);
                out.println(info.toString());
            }
            out.println();

            if (noBuffering)
                out.flush();
        }
    }
}
