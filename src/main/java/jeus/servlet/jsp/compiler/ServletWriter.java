package jeus.servlet.jsp.compiler;

import java.io.PrintWriter;

/**
 * Writer for the generated servlet source. It keeps the current indentation level, which the
 * generators raise and lower around the blocks they open and close.
 */
public class ServletWriter {
    private static final int TAB_WIDTH = 4;
    private static final String SPACES = "                              ";

    private PrintWriter writer;

    /**
     * Current indentation in spaces.
     */
    private int indent = 0;

    /**
     * Virtual indentation level beyond SPACES; it still counts when SPACES runs out.
     */
    private int virtualIndent = 0;

    public ServletWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public void close() {
        writer.close();
    }

    public void pushIndent() {
        virtualIndent += TAB_WIDTH;
        if (virtualIndent >= 0 && virtualIndent <= SPACES.length())
            indent = virtualIndent;
    }

    public void popIndent() {
        virtualIndent -= TAB_WIDTH;
        if (virtualIndent >= 0 && virtualIndent <= SPACES.length())
            indent = virtualIndent;
    }

    /**
     * Quotes the string as a Java string literal, escaping quotes, backslashes and line breaks.
     * "a\"b" becomes "\"a\\\"b\"".
     */
    public static String quoteString(String s) {
        if (s == null)
            return "null";

        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"')
                sb.append("\\\"");
            else if (c == '\\')
                sb.append("\\\\");
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else
                sb.append(c);
        }
        sb.append('"');
        return sb.toString();
    }

    public void println(String line) {
        writer.print(SPACES.substring(0, indent));
        writer.println(line);
    }

    public void println() {
        writer.println("");
    }

    /**
     * Writes the current indentation only, so print calls can continue the line.
     */
    public void indent() {
        writer.print(SPACES.substring(0, indent));
    }

    public void print(String s) {
        writer.print(s);
    }

    public void printlnNoIndent(String s) {
        writer.println(s);
    }

    /**
     * Prints every line of a multi-line string at the current indentation. Lines are split on
     * '\n'; a trailing '\r' stays with its line.
     */
    public void printMultiLn(String multiline) {
        int i = 0;
        int len = multiline.length();
        while (i < len) {
            int nl = multiline.indexOf('\n', i);
            if (nl < 0) {
                println(multiline.substring(i));
                break;
            }
            println(multiline.substring(i, nl));
            i = nl + 1;
        }
    }
}
