package jeus.servlet.jsp;

/**
 * The superclass of the servlets generated from JSP pages: a servlet whose service method runs
 * the page's _jspService, with jspInit and jspDestroy around its life. The work is the one of
 * the JSP runtime of Apache Jasper.
 */
public abstract class HttpJspBase extends org.apache.jasper.runtime.HttpJspBase {
}
