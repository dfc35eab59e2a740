package jeus.servlet.jsp;

/**
 * Constants of the code the JSP engine generates.
 */
public interface JspDefaultConstants {
    /** The packages every generated page and tag handler imports. */
    String[] STANDARD_IMPORTS = { "javax.servlet.*", "javax.servlet.http.*", "javax.servlet.jsp.*",
            "javax.servlet.jsp.tagext.*", "java.io.*" };
}
