package jeus_jspwork._node1_system_engine._JeusSystemContextGroup._WebAdmin._engineContainer;

import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.*;
import javax.servlet.jsp.tagext.*;
import java.io.*;
import java.util.Vector;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.EngineCommandConfig;


public class _500_engineContainerConfig_5fjsp extends jeus.servlet.jsp.HttpJspBase {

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

            // jsp code [from=(2,5);to=(2,125)]
            out.write(_jspx_template0);
            // jsp code [from=(2,129);to=(3,1)]
            out.write(_jspx_template1);
            // jsp code [from=(3,3);to=(5,1)]
            
            	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");

            // jsp code [from=(5,3);to=(9,1)]
            out.write(_jspx_template2);
            // jsp code [from=(9,3);to=(9,29)]
             if (container == null) { 

            // jsp code [from=(9,31);to=(10,13)]
            out.write(_jspx_template3);
            // jsp code [from=(10,16);to=(10,46)]
            out.print( request.getParameter("node") );

            // jsp code [from=(10,48);to=(10,73)]
            out.write(_jspx_template4);
            // jsp code [from=(10,76);to=(10,117)]
            out.print( request.getParameter("engineContainer") );

            // jsp code [from=(10,119);to=(11,1)]
            out.write(_jspx_template5);
            // jsp code [from=(11,3);to=(11,13)]
             } else { 

            // jsp code [from=(11,15);to=(12,22)]
            out.write(_jspx_template6);
            // jsp code [from=(12,25);to=(12,66)]
            out.print( request.getParameter("engineContainer") );

            // jsp code [from=(12,68);to=(14,22)]
            out.write(_jspx_template7);
            // jsp code [from=(14,25);to=(14,46)]
            out.print( container.getName() );

            // jsp code [from=(14,48);to=(15,32)]
            out.write(_jspx_template8);
            // jsp code [from=(15,35);to=(15,65)]
            out.print( container.getCommandOption() );

            // jsp code [from=(15,67);to=(16,33)]
            out.write(_jspx_template9);
            // jsp code [from=(16,36);to=(16,66)]
            out.print( container.getUserClassPath() );

            // jsp code [from=(16,68);to=(17,34)]
            out.write(_jspx_template10);
            // jsp code [from=(17,37);to=(17,69)]
            out.print( container.getSequentialStart() );

            // jsp code [from=(17,71);to=(18,26)]
            out.write(_jspx_template11);
            // jsp code [from=(18,29);to=(18,60)]
            out.print( container.getSecuritySwitch() );

            // jsp code [from=(18,62);to=(19,29)]
            out.write(_jspx_template12);
            // jsp code [from=(19,32);to=(19,58)]
            out.print( container.isAutoDeploy() );

            // jsp code [from=(19,60);to=(24,1)]
            out.write(_jspx_template13);
            // jsp code [from=(24,3);to=(26,70)]
            	Vector engines = container.getEngineCommands();
            	for (int i = 0; engines != null && i < engines.size(); i++) {
            		EngineCommandConfig engine = (EngineCommandConfig) engines.get(i); 

            // jsp code [from=(26,72);to=(27,9)]
            out.write(_jspx_template14);
            // jsp code [from=(27,12);to=(27,30)]
            out.print( engine.getType() );

            // jsp code [from=(27,32);to=(27,41)]
            out.write(_jspx_template15);
            // jsp code [from=(27,44);to=(27,62)]
            out.print( engine.getName() );

            // jsp code [from=(27,64);to=(28,1)]
            out.write(_jspx_template16);
            // jsp code [from=(28,3);to=(28,6)]
            	} 

            // jsp code [from=(28,8);to=(30,1)]
            out.write(_jspx_template17);
            // jsp code [from=(30,3);to=(30,6)]
             } 

            // jsp code [from=(30,8);to=(33,1)]
            out.write(_jspx_template18);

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
    // jsp code [from=(2,5);to=(2,125)]
    private final static String _jspx_template0 = "\r\n";
    // jsp code [from=(2,129);to=(3,1)]
    private final static String _jspx_template1 = "\r\n";
    // jsp code [from=(5,3);to=(9,1)]
    private final static String _jspx_template2 = "\r\n<html>\r\n<head><title>JEUS WebAdmin - Engine container</title></head>\r\n<body>\r\n";
    // jsp code [from=(9,31);to=(10,13)]
    private final static String _jspx_template3 = "\r\n<p>The node ";
    // jsp code [from=(10,48);to=(10,73)]
    private final static String _jspx_template4 = " has no engine container ";
    // jsp code [from=(10,119);to=(11,1)]
    private final static String _jspx_template5 = ".</p>\r\n";
    // jsp code [from=(11,15);to=(12,22)]
    private final static String _jspx_template6 = "\r\n<h3>Engine container ";
    // jsp code [from=(12,68);to=(14,22)]
    private final static String _jspx_template7 = "</h3>\r\n<table border=\"1\">\r\n<tr><td>Name</td><td>";
    // jsp code [from=(14,48);to=(15,32)]
    private final static String _jspx_template8 = "</td></tr>\r\n<tr><td>Command option</td><td>";
    // jsp code [from=(15,67);to=(16,33)]
    private final static String _jspx_template9 = "</td></tr>\r\n<tr><td>User class path</td><td>";
    // jsp code [from=(16,68);to=(17,34)]
    private final static String _jspx_template10 = "</td></tr>\r\n<tr><td>Sequential start</td><td>";
    // jsp code [from=(17,71);to=(18,26)]
    private final static String _jspx_template11 = "</td></tr>\r\n<tr><td>Security</td><td>";
    // jsp code [from=(18,62);to=(19,29)]
    private final static String _jspx_template12 = "</td></tr>\r\n<tr><td>Auto deploy</td><td>";
    // jsp code [from=(19,60);to=(24,1)]
    private final static String _jspx_template13 = "</td></tr>\r\n</table>\r\n<h4>Engines</h4>\r\n<table border=\"1\">\r\n<tr><th>Type</th><th>Name</th></tr>\r\n";
    // jsp code [from=(26,72);to=(27,9)]
    private final static String _jspx_template14 = "\r\n<tr><td>";
    // jsp code [from=(27,32);to=(27,41)]
    private final static String _jspx_template15 = "</td><td>";
    // jsp code [from=(27,64);to=(28,1)]
    private final static String _jspx_template16 = "</td></tr>\r\n";
    // jsp code [from=(28,8);to=(30,1)]
    private final static String _jspx_template17 = "\r\n</table>\r\n";
    // jsp code [from=(30,8);to=(33,1)]
    private final static String _jspx_template18 = "\r\n</body>\r\n</html>\r\n";
}
