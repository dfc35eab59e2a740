/*
 * Serves a fixed HTML page, shaped as a compiled JSP servlet, that tells the user they have no
 * engine container with permission. Each request gets a page context from the default JSP factory,
 * takes its writer, sets the content type and writes one static markup string. On failure any
 * buffered output is cleared and the error goes to the page context's exception handling, or is
 * wrapped as a ServletException if no context exists. The page context is handed back to the
 * factory in every case.
 */
package jeus.tool.webadmin.jsps;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import jeus.servlet.jsp.HttpJspBase;

/**
 * Holds no per-request state; every value used in a request lives in local variables of the
 * service method.
 */
public class DeployPermissionError extends HttpJspBase {
    /**
     * Whole response body as one constant: a centred table of sliced dialog images whose dark
     * title cell reads "Access Error" and whose white body cell carries the permission message;
     * nothing in it varies per request.
     */
    private static final String htmlContent = "<html>\r\n\t\t<head>\r\n\t\t<title>JEUS WebAdmin Console</title>\r\n\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\r\n\t\t<link rel=\"stylesheet\" href=\"/webadmin/style/style.css\">\r\n\t\t</head>\r\n\t\t<body bgcolor=\"#F0F0F0\">\r\n\t\t<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" height=\"100%\" width=\"100%\">\r\n\t\t<tr>\r\n\t\t<td>\r\n\t\t<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"363\" align=\"center\" valign=\"center\">\r\n  \t\t<tr>\r\n   \t\t<td><img src=\"/webadmin/images/shim.gif\" width=\"15\" height=\"1\" border=\"0\"></td>\r\n\t   \t<td><img src=\"/webadmin/images/shim.gif\" width=\"249\" height=\"1\" border=\"0\"></td>\r\n\t   \t<td><img src=\"/webadmin/images/shim.gif\" width=\"85\" height=\"1\" border=\"0\"></td>\r\n\t   \t<td><img src=\"/webadmin/images/shim.gif\" width=\"14\" height=\"1\" border=\"0\"></td>\r\n\t   \t<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"1\" border=\"0\"></td>\r\n\t  \t</tr>\r\n\r\n  \t\t<tr valign=\"top\">\r\n   \t\t<td><img name=\"dia_r1_c1\" src=\"/webadmin/images/dia_r1_c1.gif\" width=\"15\" height=\"21\" border=\"0\"></td>\r\n   \t\t<td colspan=\"2\"><img name=\"dia_r1_c2\" src=\"/webadmin/images/dia_r1_c2.gif\" width=\"334\" height=\"21\" border=\"0\"></td>\r\n   \t\t<td><img name=\"dia_r1_c4\" src=\"/webadmin/images/dia_r1_c4.gif\" width=\"14\" height=\"21\" border=\"0\"></td>\r\n   \t\t<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"21\" border=\"0\"></td>\r\n  \t\t</tr>\r\n  \t\t<tr valign=\"top\">\r\n    \t<td bgcolor=\"#494949\">&nbsp;</td>\r\n    \t<td bgcolor=\"#494949\" valign=\"middle\">\r\n    \t<font color=\"#FFFFFF\" face=\"Arial, Helvetica, sans-serif\"><b><font size=\"3\">\r\n    \t\"Access Error\"\r\n    \t</font></b></font>\r\n    \t</td>\r\n   \t\t<td><img name=\"dia_r2_c3\" src=\"/webadmin/images/dia_r2_c3.gif\" width=\"85\" height=\"23\" border=\"0\"></td>\r\n   \t\t<td><img name=\"dia_r2_c4\" src=\"/webadmin/images/dia_r2_c4.gif\" width=\"14\" height=\"23\" border=\"0\"></td>\r\n   \t\t<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"23\" border=\"0\"></td>\r\n  \t\t</tr>\r\n  \t\t<tr valign=\"top\">\r\n   \t\t<td><img name=\"dia_r3_c1\" src=\"/webadmin/images/dia_r3_c1.gif\" width=\"15\" height=\"80\" border=\"0\"></td>\r\n    \t<td colspan=\"2\" valign=\"middle\" bgcolor=\"#FFFFFF\">\r\n      \t<div align=\"left\">\r\n\t\t\"Sorry, you do not have any engine container with permission\"\r\n      \t</div>\r\n    \t</td>\r\n   \t\t<td><img name=\"dia_r3_c4\" src=\"/webadmin/images/dia_r3_c4.gif\" width=\"14\" height=\"80\" border=\"0\"></td>\r\n   \t\t<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"80\" border=\"0\"></td>\r\n  \t\t</tr>\r\n  \t\t<tr valign=\"top\">\r\n   \t\t<td><img name=\"dia_r4_c1\" src=\"/webadmin/images/dia_r4_c1.gif\" width=\"15\" height=\"17\" border=\"0\"></td>\r\n    \t<td colspan=\"2\" bgcolor=\"#FFFFFF\">\r\n      \t<div align=\"right\"><img src=\"/webadmin/images/shim.gif\" width=\"10\" height=\"17\"></div>\r\n    \t</td>\r\n   \t\t<td><img name=\"dia_r4_c4\" src=\"/webadmin/images/dia_r4_c4.gif\" width=\"14\" height=\"17\" border=\"0\"></td>\r\n   \t\t<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"17\" border=\"0\"></td>\r\n  \t\t</tr>\r\n  \t\t<tr valign=\"top\">\r\n   \t\t<td><img name=\"dia_r5_c1\" src=\"/webadmin/images/dia_r5_c1.gif\" width=\"15\" height=\"21\" border=\"0\"></td>\r\n   \t\t<td colspan=\"2\"><img name=\"dia_r5_c2\" src=\"/webadmin/images/dia_r5_c2.gif\" width=\"334\" height=\"21\" border=\"0\"></td>\r\n   \t\t<td><img name=\"dia_r5_c4\" src=\"/webadmin/images/dia_r5_c4.gif\" width=\"14\" height=\"21\" border=\"0\"></td>\r\n   \t\t<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"21\" border=\"0\"></td>\r\n  \t\t</tr>\r\n\t\t</table>\r\n\t\t</td>\r\n\t\t<tr>\r\n\t\t</table>\r\n\t\t</body>\r\n\t\t</html>\r\n\r\n";

    /**
     * Always returns null, so callers get no list of included files for this page.
     */
    public final String[] __jeusGetIncludedJspFiles() {
        return null;
    }

    /**
     * Writes the same page for every request, whatever its method or parameters.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        String value = null;

        try {
            // Lookups after this point all go through the page context, so it must exist before
            // session, context, config or writer are read.
            factory = JspFactory.getDefaultFactory();
            // Asks for a session-enabled context with an 8192-byte, auto-flushing output buffer;
            // the writer obtained below uses that buffer.
            pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);

            session = pageContext.getSession();
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            out = pageContext.getOut();

            // Set before any body bytes are written, since headers can no longer change once the
            // buffer flushes and the response is committed.
            response.setContentType("text/html");

            // The only output step; with auto-flush on, the buffer is flushed whenever it fills
            // instead of raising an overflow error.
            out.write(htmlContent);
        } catch (Throwable t) {
            // A zero buffer size means output goes straight through, so there is nothing to
            // discard.
            if (out != null && out.getBufferSize() != 0) {
                try {
                    // Clearing throws if part of the buffer was already flushed; that exception is
                    // swallowed so the original failure is still the one reported.
                    out.clear();
                } catch (Exception e) {
                }
            }

            // With a context, the failure goes through the JSP page-exception path instead of
            // escaping directly.
            if (pageContext != null) {
                pageContext.handlePageException(t);
            } else {
                // Reached when the factory could not build a context, so the throwable is wrapped
                // to fit the declared exceptions.
                throw new ServletException(t);
            }
        } finally {
            // Runs after success and after failure alike, returning the context obtained at the
            // start to the same factory.
            factory.releasePageContext(pageContext);
        }

        return;
    }
}
