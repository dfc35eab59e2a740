package jeus_jspwork._node1_system_engine._JeusSystemContextGroup._WebAdmin._node;

import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.*;
import javax.servlet.jsp.tagext.*;
import java.io.*;


public class _500_content_5fframe_5fjsp extends jeus.servlet.jsp.HttpJspBase {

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

            // jsp code [from=(2,5);to=(2,113)]
            out.write(_jspx_template0);
            // jsp code [from=(2,117);to=(3,1)]
            out.write(_jspx_template1);
            // jsp code [from=(3,3);to=(6,1)]
            
            	String node = (String) request.getAttribute("node");
            	String container = (String) request.getAttribute("engineContainerName");

            // jsp code [from=(6,3);to=(10,10)]
            out.write(_jspx_template2);
            // jsp code [from=(10,13);to=(10,19)]
            out.print( node );

            // jsp code [from=(10,21);to=(11,81)]
            out.write(_jspx_template3);
            // jsp code [from=(11,84);to=(11,90)]
            out.print( node );

            // jsp code [from=(11,92);to=(12,121)]
            out.write(_jspx_template4);
            // jsp code [from=(12,124);to=(12,130)]
            out.print( node );

            // jsp code [from=(12,132);to=(12,149)]
            out.write(_jspx_template5);
            // jsp code [from=(12,152);to=(12,163)]
            out.print( container );

            // jsp code [from=(12,165);to=(12,167)]
            out.write(_jspx_template6);
            // jsp code [from=(12,170);to=(12,181)]
            out.print( container );

            // jsp code [from=(12,183);to=(14,32)]
            out.write(_jspx_template7);
            // jsp code [from=(14,35);to=(14,74)]
            out.print( request.getAttribute("webEngineName") );

            // jsp code [from=(14,76);to=(15,28)]
            out.write(_jspx_template8);
            // jsp code [from=(15,31);to=(15,70)]
            out.print( request.getAttribute("ejbEngineName") );

            // jsp code [from=(15,72);to=(16,28)]
            out.write(_jspx_template9);
            // jsp code [from=(16,31);to=(16,70)]
            out.print( request.getAttribute("jmsEngineName") );

            // jsp code [from=(16,72);to=(17,36)]
            out.write(_jspx_template10);
            // jsp code [from=(17,39);to=(17,77)]
            out.print( request.getAttribute("wsEngineName") );

            // jsp code [from=(17,79);to=(18,31)]
            out.write(_jspx_template11);
            // jsp code [from=(18,34);to=(18,76)]
            out.print( request.getAttribute("contextGroupName") );

            // jsp code [from=(18,78);to=(19,25)]
            out.write(_jspx_template12);
            // jsp code [from=(19,28);to=(19,65)]
            out.print( request.getAttribute("contextName") );

            // jsp code [from=(19,67);to=(20,28)]
            out.write(_jspx_template13);
            // jsp code [from=(20,31);to=(20,70)]
            out.print( request.getAttribute("ejbModuleName") );

            // jsp code [from=(20,72);to=(24,1)]
            out.write(_jspx_template14);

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
    // jsp code [from=(2,5);to=(2,113)]
    private final static String _jspx_template0 = "\r\n";
    // jsp code [from=(2,117);to=(3,1)]
    private final static String _jspx_template1 = "\r\n";
    // jsp code [from=(6,3);to=(10,10)]
    private final static String _jspx_template2 = "\r\n<html>\r\n<head><title>JEUS WebAdmin</title></head>\r\n<body>\r\n<h3>Node ";
    // jsp code [from=(10,21);to=(11,81)]
    private final static String _jspx_template3 = "</h3>\r\n<p><a href=\"/webadmin/servlets/NodeControlServlet?target=node&title=Config&node=";
    // jsp code [from=(11,92);to=(12,121)]
    private final static String _jspx_template4 = "\">Node configuration</a></p>\r\n<p>Engine container: <a href=\"/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=";
    // jsp code [from=(12,132);to=(12,149)]
    private final static String _jspx_template5 = "&engineContainer=";
    // jsp code [from=(12,165);to=(12,167)]
    private final static String _jspx_template6 = "\">";
    // jsp code [from=(12,183);to=(14,32)]
    private final static String _jspx_template7 = "</a></p>\r\n<table border=\"1\">\r\n<tr><td>Servlet engine</td><td>";
    // jsp code [from=(14,76);to=(15,28)]
    private final static String _jspx_template8 = "</td></tr>\r\n<tr><td>EJB engine</td><td>";
    // jsp code [from=(15,72);to=(16,28)]
    private final static String _jspx_template9 = "</td></tr>\r\n<tr><td>JMS engine</td><td>";
    // jsp code [from=(16,72);to=(17,36)]
    private final static String _jspx_template10 = "</td></tr>\r\n<tr><td>Web service engine</td><td>";
    // jsp code [from=(17,79);to=(18,31)]
    private final static String _jspx_template11 = "</td></tr>\r\n<tr><td>Context group</td><td>";
    // jsp code [from=(18,78);to=(19,25)]
    private final static String _jspx_template12 = "</td></tr>\r\n<tr><td>Context</td><td>";
    // jsp code [from=(19,67);to=(20,28)]
    private final static String _jspx_template13 = "</td></tr>\r\n<tr><td>EJB module</td><td>";
    // jsp code [from=(20,72);to=(24,1)]
    private final static String _jspx_template14 = "</td></tr>\r\n</table>\r\n</body>\r\n</html>\r\n";
}
