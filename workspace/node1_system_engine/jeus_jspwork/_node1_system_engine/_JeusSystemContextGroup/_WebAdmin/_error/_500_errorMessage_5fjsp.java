package jeus_jspwork._node1_system_engine._JeusSystemContextGroup._WebAdmin._error;

import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.*;
import javax.servlet.jsp.tagext.*;
import java.io.*;


public class _500_errorMessage_5fjsp extends jeus.servlet.jsp.HttpJspBase {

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

            // jsp code [from=(2,5);to=(2,119)]
            out.write(_jspx_template0);
            // jsp code [from=(2,123);to=(3,1)]
            out.write(_jspx_template1);
            // jsp code [from=(3,3);to=(8,1)]
            
            	String error = String.valueOf(request.getAttribute("error")).replaceAll("&", "&amp;").replaceAll("<", "&lt;");
            	String link = (String) request.getAttribute("errorLink");
            	if ("login".equals(link))
            		link = "/webadmin/login.jsp";

            // jsp code [from=(8,3);to=(13,4)]
            out.write(_jspx_template2);
            // jsp code [from=(13,7);to=(13,14)]
            out.print( error );

            // jsp code [from=(13,16);to=(14,1)]
            out.write(_jspx_template3);
            // jsp code [from=(14,3);to=(14,24)]
             if (link != null) { 

            // jsp code [from=(14,26);to=(14,38)]
            out.write(_jspx_template4);
            // jsp code [from=(14,41);to=(14,47)]
            out.print( link );

            // jsp code [from=(14,49);to=(14,63)]
            out.write(_jspx_template5);
            // jsp code [from=(14,65);to=(14,68)]
             } 

            // jsp code [from=(14,70);to=(17,1)]
            out.write(_jspx_template6);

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
    // jsp code [from=(2,5);to=(2,119)]
    private final static String _jspx_template0 = "\r\n";
    // jsp code [from=(2,123);to=(3,1)]
    private final static String _jspx_template1 = "\r\n";
    // jsp code [from=(8,3);to=(13,4)]
    private final static String _jspx_template2 = "\r\n<html>\r\n<head><title>JEUS WebAdmin Error</title></head>\r\n<body>\r\n<h3>Error</h3>\r\n<p>";
    // jsp code [from=(13,16);to=(14,1)]
    private final static String _jspx_template3 = "</p>\r\n";
    // jsp code [from=(14,26);to=(14,38)]
    private final static String _jspx_template4 = "<p><a href=\"";
    // jsp code [from=(14,49);to=(14,63)]
    private final static String _jspx_template5 = "\">Back</a></p>";
    // jsp code [from=(14,70);to=(17,1)]
    private final static String _jspx_template6 = "\r\n</body>\r\n</html>\r\n";
}
