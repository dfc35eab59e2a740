package jeus.servlet.jspclassic.compiler;

/**
 * Helpers for the text of JSP elements; those of the current JSP engine, and the two the classic
 * generators add.
 */
public class JspUtil extends jeus.servlet.jsp.compiler.JspUtil {

    /**
     * The attribute as Java source: the expression of a request-time expression, else the value
     * as a string literal.
     */
    public static String getExprString(String value, boolean isXml) {
        if (isExpression(value, isXml))
            return getExpr(value, isXml);
        return ServletWriter.quoteString(value);
    }

    /**
     * Escapes the value so it can stand inside a Java string literal of the generated code.
     */
    public static String escapeQueryString(String value) {
        return escape(value);
    }
}
