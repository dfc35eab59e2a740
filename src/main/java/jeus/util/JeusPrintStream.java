package jeus.util;

import java.io.PrintStream;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

/**
 * Text written to this stream goes to Logger, or to the JeusLogger given to setLogger once one is
 * bound. The wrapped stream is only handed to the superclass.
 */
public class JeusPrintStream extends PrintStream
{
    public static void setJeusStream() {

        if (!(System.out instanceof JeusPrintStream)) out = System.out;
        // Both standard streams are replaced and routed to the same Logger calls.
        System.setOut(new JeusPrintStream(System.out));
        System.setErr(new JeusPrintStream(System.err));        

    }

    /**
     * The standard output the process started with. The console handlers of the loggers write
     * here, so they still reach the console after System.out is bound to a logger.
     */
    public static PrintStream out = System.out;

    private static JeusLogger logger;

    /** Set while this thread logs a line, so that what the handlers print goes to out. */
    private static final ThreadLocal<Boolean> inLogger = new ThreadLocal<Boolean>();

    /** Text printed since the last line end. */
    private final StringBuffer lineBuffer = new StringBuffer();

    /**
     * From now on, what is printed to System.out or System.err is logged to logger at INFO, a
     * record for each line.
     */
    public static void setLogger(JeusLogger jeusLogger) {
        logger = jeusLogger;
    }

    /**
     * Returns false when no logger is bound; else hands the complete lines of what was printed
     * to the logger and keeps the rest for the next call.
     */
    private boolean toLogger(String s, boolean newLine) {
        JeusLogger l = logger;
        if (l == null) return false;
        if (Boolean.TRUE.equals(inLogger.get())) {
            if (newLine) out.println(s); else out.print(s);
            return true;
        }
        String[] lines;
        synchronized (lineBuffer) {
            lineBuffer.append(s);
            if (newLine) lineBuffer.append('\n');
            int end = lineBuffer.lastIndexOf("\n");
            if (end < 0) return true;
            lines = lineBuffer.substring(0, end).split("\r?\n", -1);
            lineBuffer.delete(0, end + 1);
        }
        inLogger.set(Boolean.TRUE);
        try {
            for (int i = 0; i < lines.length; i++) l.log(Level.INFO, lines[i]);
        } finally {
            inLogger.set(Boolean.FALSE);
        }
        return true;
    }

    public JeusPrintStream(PrintStream out) {
        super(out);
    }

    /**
     * The error state comes from Logger, not from the wrapped stream.
     */
    public boolean checkError() {

        if (logger != null) return out.checkError();
        return Logger.systemOutCheckError();

    }

    public void close() {

        // Ignored, so callers cannot close the process-wide System.out or System.err.
        return;

    }

    public void flush() {

        if (logger != null) { out.flush(); return; }
        Logger.flush();

    }

    public void print(boolean b) {

        if (toLogger((b?"true":"false"), false)) return;
        Logger.systemOutPrint((b?"true":"false"));

    }

    public void print(char c) {

        if (toLogger(String.valueOf(c), false)) return;
        Logger.systemOutPrint(String.valueOf(c));

    }

    public void print(char s[]) {

        if (toLogger(new String(s), false)) return;
        Logger.systemOutPrint(s);

    }

    public void print(double d) {

        if (toLogger(String.valueOf(d), false)) return;
        Logger.systemOutPrint(String.valueOf(d));

    }

    public void print(float f) {

        if (toLogger(String.valueOf(f), false)) return;
        Logger.systemOutPrint(String.valueOf(f));

    }

    public void print(int i) {

        if (toLogger(String.valueOf(i), false)) return;
        Logger.systemOutPrint(String.valueOf(i));

    }

    public void print(long l) {

        if (toLogger(String.valueOf(l), false)) return;
        Logger.systemOutPrint(String.valueOf(l));

    }

    public void print(Object obj) {

        if (toLogger(String.valueOf(obj), false)) return;
        Logger.systemOutPrint(String.valueOf(obj));

    }

    public void print(String s) {

        if (toLogger(String.valueOf(s), false)) return;
        Logger.systemOutPrint(s);

    }

    public void println() {

        if (toLogger("", true)) return;
        Logger.systemOutPrintln();

    }

    /**
     * println of a value goes through Logger.directLog, while println() and println(char[]) use
     * systemOutPrintln.
     */
    public void println(boolean b) {

        if (toLogger((b?"true":"false"), true)) return;
        Logger.directLog((b?"true":"false"));

    }

    public void println(char c) {

        if (toLogger(String.valueOf(c), true)) return;
        Logger.directLog(String.valueOf(c));

    }

    public void println(char s[]) {

        if (toLogger(new String(s), true)) return;
        Logger.systemOutPrintln(s);

    }

    public void println(double d) {

        if (toLogger(String.valueOf(d), true)) return;
        Logger.directLog(String.valueOf(d));

    }

    public void println(float f) {

        if (toLogger(String.valueOf(f), true)) return;
        Logger.directLog(String.valueOf(f));

    }

    public void println(int i) {

        if (toLogger(String.valueOf(i), true)) return;
        Logger.directLog(String.valueOf(i));

    }

    public void println(long l) {

        if (toLogger(String.valueOf(l), true)) return;
        Logger.directLog(String.valueOf(l));

    }

    public void println(Object obj) {

        if (toLogger(String.valueOf(obj), true)) return;
        Logger.directLog(String.valueOf(obj));

    }

    public void println(String s) {

        if (toLogger(String.valueOf(s), true)) return;
        Logger.directLog(s);

    }

    public void write(byte b[], int off, int len) {

        if (toLogger(new String(b, off, len), false)) return;
        Logger.systemOutWrite(b, off, len);

    }

    public void write(int b) {

        if (toLogger(String.valueOf((char) (b & 0xff)), false)) return;
        Logger.systemOutWrite(b);

    }

}
