package jeus.servlet.jspclassic;

/**
 * Constants of the code the JSP engine generates; the same as the current JSP engine's.
 */
public interface JspDefaultConstants extends jeus.servlet.jsp.JspDefaultConstants {
}
