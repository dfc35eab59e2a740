package jeus_jspwork._node1_system_engine._JeusSystemContextGroup._WebAdmin._node;

import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.*;
import javax.servlet.jsp.tagext.*;
import java.io.*;
import java.util.Enumeration;
import jeus.tool.admin.config.NodeConfig;


public class _500_nodeConfig_5fjsp extends jeus.servlet.jsp.HttpJspBase {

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

            // jsp code [from=(2,5);to=(2,93)]
            out.write(_jspx_template0);
            // jsp code [from=(2,97);to=(3,1)]
            out.write(_jspx_template1);
            // jsp code [from=(3,3);to=(5,1)]
            
            	NodeConfig nodeConfig = (NodeConfig) request.getAttribute("nodeConfig");

            // jsp code [from=(5,3);to=(9,1)]
            out.write(_jspx_template2);
            // jsp code [from=(9,3);to=(9,30)]
             if (nodeConfig == null) { 

            // jsp code [from=(9,32);to=(10,34)]
            out.write(_jspx_template3);
            // jsp code [from=(10,37);to=(10,67)]
            out.print( request.getParameter("node") );

            // jsp code [from=(10,69);to=(11,1)]
            out.write(_jspx_template4);
            // jsp code [from=(11,3);to=(11,13)]
             } else { 

            // jsp code [from=(11,15);to=(12,10)]
            out.write(_jspx_template5);
            // jsp code [from=(12,13);to=(12,39)]
            out.print( nodeConfig.getNodeName() );

            // jsp code [from=(12,41);to=(14,29)]
            out.write(_jspx_template6);
            // jsp code [from=(14,32);to=(14,60)]
            out.print( nodeConfig.getBackupNode() );

            // jsp code [from=(14,62);to=(15,27)]
            out.write(_jspx_template7);
            // jsp code [from=(15,30);to=(15,56)]
            out.print( nodeConfig.getClassFTP() );

            // jsp code [from=(15,58);to=(16,34)]
            out.write(_jspx_template8);
            // jsp code [from=(16,37);to=(16,66)]
            out.print( nodeConfig.getSerialStart() );

            // jsp code [from=(16,68);to=(17,28)]
            out.write(_jspx_template9);
            // jsp code [from=(17,31);to=(17,59)]
            out.print( nodeConfig.getScheduling() );

            // jsp code [from=(17,61);to=(18,22)]
            out.write(_jspx_template10);
            // jsp code [from=(18,25);to=(18,47)]
            out.print( nodeConfig.getJNLP() );

            // jsp code [from=(18,49);to=(19,27)]
            out.write(_jspx_template11);
            // jsp code [from=(19,30);to=(19,56)]
            out.print( nodeConfig.getWebAdmin() );

            // jsp code [from=(19,58);to=(23,1)]
            out.write(_jspx_template12);
            // jsp code [from=(23,3);to=(25,49)]
            	if (nodeConfig.engineContainers != null) {
            		for (Enumeration e = nodeConfig.engineContainers.keys(); e.hasMoreElements();) {
            			String container = (String) e.nextElement(); 

            // jsp code [from=(25,51);to=(26,104)]
            out.write(_jspx_template13);
            // jsp code [from=(26,107);to=(26,133)]
            out.print( nodeConfig.getNodeName() );

            // jsp code [from=(26,135);to=(26,152)]
            out.write(_jspx_template14);
            // jsp code [from=(26,155);to=(26,166)]
            out.print( container );

            // jsp code [from=(26,168);to=(26,170)]
            out.write(_jspx_template15);
            // jsp code [from=(26,173);to=(26,184)]
            out.print( container );

            // jsp code [from=(26,186);to=(27,1)]
            out.write(_jspx_template16);
            // jsp code [from=(27,3);to=(28,4)]
            		}
            	} 

            // jsp code [from=(28,6);to=(30,1)]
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
    // jsp code [from=(2,5);to=(2,93)]
    private final static String _jspx_template0 = "\r\n";
    // jsp code [from=(2,97);to=(3,1)]
    private final static String _jspx_template1 = "\r\n";
    // jsp code [from=(5,3);to=(9,1)]
    private final static String _jspx_template2 = "\r\n<html>\r\n<head><title>JEUS WebAdmin - Node</title></head>\r\n<body>\r\n";
    // jsp code [from=(9,32);to=(10,34)]
    private final static String _jspx_template3 = "\r\n<p>The configuration has no node ";
    // jsp code [from=(10,69);to=(11,1)]
    private final static String _jspx_template4 = ".</p>\r\n";
    // jsp code [from=(11,15);to=(12,10)]
    private final static String _jspx_template5 = "\r\n<h3>Node ";
    // jsp code [from=(12,41);to=(14,29)]
    private final static String _jspx_template6 = "</h3>\r\n<table border=\"1\">\r\n<tr><td>Backup node</td><td>";
    // jsp code [from=(14,62);to=(15,27)]
    private final static String _jspx_template7 = "</td></tr>\r\n<tr><td>Class FTP</td><td>";
    // jsp code [from=(15,58);to=(16,34)]
    private final static String _jspx_template8 = "</td></tr>\r\n<tr><td>Sequential start</td><td>";
    // jsp code [from=(16,68);to=(17,28)]
    private final static String _jspx_template9 = "</td></tr>\r\n<tr><td>Scheduling</td><td>";
    // jsp code [from=(17,61);to=(18,22)]
    private final static String _jspx_template10 = "</td></tr>\r\n<tr><td>JNLP</td><td>";
    // jsp code [from=(18,49);to=(19,27)]
    private final static String _jspx_template11 = "</td></tr>\r\n<tr><td>Web admin</td><td>";
    // jsp code [from=(19,58);to=(23,1)]
    private final static String _jspx_template12 = "</td></tr>\r\n</table>\r\n<h4>Engine containers</h4>\r\n<ul>\r\n";
    // jsp code [from=(25,51);to=(26,104)]
    private final static String _jspx_template13 = "\r\n<li><a href=\"/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=";
    // jsp code [from=(26,135);to=(26,152)]
    private final static String _jspx_template14 = "&engineContainer=";
    // jsp code [from=(26,168);to=(26,170)]
    private final static String _jspx_template15 = "\">";
    // jsp code [from=(26,186);to=(27,1)]
    private final static String _jspx_template16 = "</a></li>\r\n";
    // jsp code [from=(28,6);to=(30,1)]
    private final static String _jspx_template17 = "\r\n</ul>\r\n";
    // jsp code [from=(30,8);to=(33,1)]
    private final static String _jspx_template18 = "\r\n</body>\r\n</html>\r\n";
}
