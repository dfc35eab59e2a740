package jeus.util;

import java.io.PrintStream;

/**
 * Text written to this stream goes to Logger. The wrapped stream is only handed to the superclass.
 */
public class JeusPrintStream extends PrintStream
{
    public static void setJeusStream() {

        // Both standard streams are replaced and routed to the same Logger calls.
        System.setOut(new JeusPrintStream(System.out));
        System.setErr(new JeusPrintStream(System.err));        

    }

    public JeusPrintStream(PrintStream out) {
        super(out);
    }

    /**
     * The error state comes from Logger, not from the wrapped stream.
     */
    public boolean checkError() {

        return Logger.systemOutCheckError();

    }

    public void close() {

        // Ignored, so callers cannot close the process-wide System.out or System.err.
        return;

    }

    public void flush() {

        Logger.flush();

    }

    public void print(boolean b) {

        Logger.systemOutPrint((b?"true":"false"));

    }

    public void print(char c) {

        Logger.systemOutPrint(String.valueOf(c));

    }

    public void print(char s[]) {

        Logger.systemOutPrint(s);

    }

    public void print(double d) {

        Logger.systemOutPrint(String.valueOf(d));

    }

    public void print(float f) {

        Logger.systemOutPrint(String.valueOf(f));

    }

    public void print(int i) {

        Logger.systemOutPrint(String.valueOf(i));

    }

    public void print(long l) {

        Logger.systemOutPrint(String.valueOf(l));

    }

    public void print(Object obj) {

        Logger.systemOutPrint(String.valueOf(obj));

    }

    public void print(String s) {

        Logger.systemOutPrint(s);

    }

    public void println() {

        Logger.systemOutPrintln();

    }

    /**
     * println of a value goes through Logger.directLog, while println() and println(char[]) use
     * systemOutPrintln.
     */
    public void println(boolean b) {

        Logger.directLog((b?"true":"false"));

    }

    public void println(char c) {

        Logger.directLog(String.valueOf(c));

    }

    public void println(char s[]) {

        Logger.systemOutPrintln(s);

    }

    public void println(double d) {

        Logger.directLog(String.valueOf(d));

    }

    public void println(float f) {

        Logger.directLog(String.valueOf(f));

    }

    public void println(int i) {

        Logger.directLog(String.valueOf(i));

    }

    public void println(long l) {

        Logger.directLog(String.valueOf(l));

    }

    public void println(Object obj) {

        Logger.directLog(String.valueOf(obj));

    }

    public void println(String s) {

        Logger.directLog(s);

    }

    public void write(byte b[], int off, int len) {

        Logger.systemOutWrite(b, off, len);

    }

    public void write(int b) {

        Logger.systemOutWrite(b);

    }

}
