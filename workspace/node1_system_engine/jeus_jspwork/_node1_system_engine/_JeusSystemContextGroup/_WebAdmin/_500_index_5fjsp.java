package jeus_jspwork._node1_system_engine._JeusSystemContextGroup._WebAdmin;

import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.*;
import javax.servlet.jsp.tagext.*;
import java.io.*;


public class _500_index_5fjsp extends jeus.servlet.jsp.HttpJspBase {

    public final String[] __jeusGetIncludedJspFiles() {
        return null;
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws ServletException, IOException {

        JspFactory	_jspxFactory = null;
        PageContext	pageContext = null;
        HttpSession	session = null;
        ServletContext	application = null;
        ServletConfig	config = null;
        JspWriter	out = null;
        Object		page = this;
        String		_value = null;

        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            session = pageContext.getSession();
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            out = pageContext.getOut();

            response.setContentType("text/html;charset=UTF-8");

            // jsp code [from=(2,5);to=(2,91)]
            out.write(_jspx_template0);
            // jsp code [from=(2,95);to=(7,10)]
            out.write(_jspx_template1);
            // jsp code [from=(7,13);to=(7,49)]
            out.print( session.getAttribute("logingName") );

            // jsp code [from=(7,51);to=(7,68)]
            out.write(_jspx_template2);
            // jsp code [from=(7,71);to=(7,104)]
            out.print( session.getAttribute("isAdmin") );

            // jsp code [from=(7,106);to=(11,1)]
            out.write(_jspx_template3);

        } catch (Throwable t) {
            if (!(t instanceof SkipPageException)) {
                if (out.getBufferSize() != 0) {
                    try {
                        out.clear();
                    } catch (Exception _exc) { }
                }
                pageContext.handlePageException(t);
            }
        } finally {
            _jspxFactory.releasePageContext(pageContext);
        }
    }
    // jsp code [from=(2,5);to=(2,91)]
    private final static String _jspx_template0 = "\r\n";
    // jsp code [from=(2,95);to=(7,10)]
    private final static String _jspx_template1 = "\r\n<html>\r\n<head><title>JEUS WebAdmin</title></head>\r\n<body>\r\n<h3>JEUS WebAdmin</h3>\r\n<p>User: ";
    // jsp code [from=(7,51);to=(7,68)]
    private final static String _jspx_template2 = " (administrator: ";
    // jsp code [from=(7,106);to=(11,1)]
    private final static String _jspx_template3 = ")</p>\r\n<p><a href=\"/webadmin/servlets/ContentInitServlet?title=Init\">Node and engines</a></p>\r\n</body>\r\n</html>\r\n";
}
