package jeus.servlet.jsp.compiler;

import java.io.CharArrayWriter;

/**
 * Helpers for the text of JSP elements: request-time expressions in attribute values and the
 * escaping of text written into generated Java string literals.
 */
public class JspUtil {
    private static final String OPEN_EXPR = "<%=";
    private static final String CLOSE_EXPR = "%>";
    /**
     * In JSP documents an attribute expression is written "%= expr %".
     */
    private static final String OPEN_EXPR_XML = "%=";
    private static final String CLOSE_EXPR_XML = "%";

    /**
     * True when the whole token is a request-time expression, "<%= ... %>" in standard syntax or
     * "%= ... %" in a JSP document.
     */
    public static boolean isExpression(String token, boolean isXml) {
        if (token == null)
            return false;
        String open = isXml ? OPEN_EXPR_XML : OPEN_EXPR;
        String close = isXml ? CLOSE_EXPR_XML : CLOSE_EXPR;
        return token.startsWith(open) && token.endsWith(close)
                && token.length() >= open.length() + close.length();
    }

    /**
     * The Java expression inside the delimiters, or "" when the token is not an expression.
     */
    public static String getExpr(String expression, boolean isXml) {
        if (!isExpression(expression, isXml))
            return "";
        String open = isXml ? OPEN_EXPR_XML : OPEN_EXPR;
        String close = isXml ? CLOSE_EXPR_XML : CLOSE_EXPR;
        return expression.substring(open.length(), expression.length() - close.length());
    }

    /**
     * Turns the quoted close delimiter "%\>" of a scripting element back into "%>".
     */
    public static char[] removeQuotes(char[] chars) {
        CharArrayWriter caw = new CharArrayWriter();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '%' && i + 2 < chars.length && chars[i + 1] == '\\' && chars[i + 2] == '>') {
                caw.write('%');
                caw.write('>');
                i += 2;
            } else {
                caw.write(chars[i]);
            }
        }
        return caw.toCharArray();
    }

    /**
     * Escapes backslashes and double quotes so the text can stand inside a Java string literal.
     */
    public static char[] addQuotes(char[] chars) {
        return addQuotes(new String(chars)).toCharArray();
    }

    public static String addQuotes(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Escapes a value for a Java string literal: backslash, double quote and line breaks.
     */
    public static String escape(String s) {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length() + 8);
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
        return sb.toString();
    }

    /**
     * Drops trailing white space, "a.jsp  " gives "a.jsp".
     */
    public static String trimTrailingSpace(String s) {
        if (s == null)
            return null;
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1)))
            end--;
        return s.substring(0, end);
    }

    /**
     * Removes the double quotes of an expression text, so " \"h1\" " gives " h1 ".
     */
    public static String removeQuotation(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '"')
                sb.append(c);
        }
        return sb.toString().trim();
    }
}
