/*
 * Redirects help requests to a page of a PDF guide. At construction PageMapper turns its flat list
 * of id and page pairs into a Hashtable. doGet looks up the pageID parameter and redirects to the
 * prefix plus the mapped page. A missing or unknown id falls back to the prefix plus the default
 * guide.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpPageControlServlet extends HttpServlet {
   
	PageMapper pm = new PageMapper();
	/**
	 * PAGE_PREFIX is put before both mapped pages and this default.
	 */
	String DEFAULT_PAGE = "JEUS40ServerGuide.pdf";
	String PAGE_PREFIX = "/webadmin/pdfhelp/";
	
	public void doGet( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException {
		
		String targetPage = null;
		String pageID = req.getParameter("pageID");
		targetPage = pm.getTargetPage(pageID);
		// A redirect path starting with "/" is resolved against the server root, not against this
		// web application's context path.
		res.sendRedirect(targetPage);
	} 
	
	/**
	 * An inner class, so getTargetPage can read the enclosing servlet's PAGE_PREFIX and
	 * DEFAULT_PAGE.
	 */
	class PageMapper {
			        
	    /**
	     * Even positions hold page ids and the following odd position holds the target. The
	     * "#page=N" fragment asks the PDF viewer to open at that page. The list length must stay
	     * even, or setInit reads past the end.
	     */
	    String pageMapList[] = {
	        "systemConfig", "JEUS40ServerGuide.pdf#page=47",
	        "systemMonitor", "JEUS40GUIToolsGuide.pdf#page=47",
	        "jeusToolOverview", "JEUS40GUIToolsGuide.pdf#page=19",
	        "systemMonitor_allservlet", "JEUS40GUIToolsGuide.pdf#page=84",	        
	        
	        "connectorSource", "JEUS40ServerGuide.pdf#page=169",
	        "dataSource", "JEUS40ServerGuide.pdf#page=147",
	        "extSource", "JEUS40ServerGuide.pdf#page=135",
	        "mailSource", "JEUS40ServerGuide.pdf#page=145",
	        "urlsource", "JEUS40ServerGuide.pdf#page=145",
	        
	        "naming", "JEUS40ServerGuide.pdf#page=87",
	        "securityManager", "JEUS40ServerGuide.pdf#page=107",
	        
	        "jeus_engine", "JEUS40ServerGuide.pdf#page=327",
	        "ejb_engineConfig", "JEUS40EnterpriseJavaBeansGuide.pdf#page=53",
	        "ejb_engineControl", "JEUS40EnterpriseJavaBeansGuide.pdf#page=72",
	        "ejb_engineMonitor", "JEUS40EnterpriseJavaBeansGuide.pdf#page=74",
	        
	        "ejb_moduleConfig", "JEUS40EnterpriseJavaBeansGuide.pdf#page=81",
	        "ejb_moduleMonitor", "JEUS40EnterpriseJavaBeansGuide.pdf#page=119",
	        
	        "cpjMonitor", "JEUS40ServerGuide.pdf#page=147",
	        "cpjsMonitor", "JEUS40ServerGuide.pdf#page=147",
	        "datasourceBind", "JEUS40ServerGuide.pdf#page=147",
	        
	        "ejbConfig", "JEUS40EnterpriseJavaBeansGuide.pdf#page=81",
	        "ejbMonitor", "JEUS40EnterpriseJavaBeansGuide.pdf#page=81",
	        
	        "engineContainerConfig", "JEUS40ServerGuide.pdf#page=271",
	        "engineContainerControl", "JEUS40ServerGuide.pdf#page=271",
	        "engineContainerMonitor", "JEUS40ServerGuide.pdf#page=271",
	        
	        "JMSClientMonitor", "JEUS40JMSGuide.pdf#page=57",
	        "JMSConnFacMonitor", "JEUS40JMSGuide.pdf#page=57",
	        "JMSDestMonitor", "JEUS40JMSGuide.pdf#page=57",
	        "JMSDurableMonitor", "JEUS40JMSGuide.pdf#page=57",
	        "JMSEngineMonitor", "JEUS40JMSGuide.pdf#page=57",	        
	        "JMSEngineConfig", "JEUS40JMSGuide.pdf#page=37",
	        
	        "nodeConfig", "JEUS40ServerGuide.pdf#page=201",
	        "nodeControl", "JEUS40ServerGuide.pdf#page=201",
	        
	        "deploy_appcli", "JEUS40ClientApplicationGuide.pdf#page=25",
			"deploy_ejb", "JEUS40EnterpriseJavaBeansGuide.pdf#page=101",
			"deploy_rar", "JEUS40ServerGuide.pdf#page=180",
			"deploy_servlet", "JEUS40GUIToolsGuide.pdf#page=53",
			
			"nodeMonitor", "JEUS40ServerGuide.pdf#page=214",
	        
	        "jmxManagerConfig", "JEUS40ServerGuide.pdf#page=253",
	        
	        "security_acl", "JEUS40ServerGuide.pdf#page=107",
	        "security_group", "JEUS40ServerGuide.pdf#page=107",
	        "security_role", "JEUS40ServerGuide.pdf#page=107",
	        "security_user", "JEUS40ServerGuide.pdf#page=107",
	        
	        "servlet_engine_config", "JEUS40WebContainerGuide.pdf#page=51",
	        "servlet_engine_cpw", "JEUS40WebContainerGuide.pdf#page=77",
	        "servlet_engine_control", "JEUS40WebContainerGuide.pdf#page=69",
	        "servlet_engine_monitor", "JEUS40WebContainerGuide.pdf#page=71",
	        
	        "ctx_group_config", "JEUS40WebContainerGuide.pdf#page=91",
	        "ctx_group_control", "JEUS40WebContainerGuide.pdf#page=91",
	        "ctx_group_monitor", "JEUS40WebContainerGuide.pdf#page=91",
	        
	        "ws_engine_config", "JEUS40ServerGuide.pdf#page=329",
	        "ws_engine_monitor", "JEUS40ServerGuide.pdf#page=329",
	        "ws_engine_control", "JEUS40ServerGuide.pdf#page=329",
	        
	        "engine_distribute", "JEUS40ServerGuide.pdf#page=57"
	    };
	    Hashtable pageMapTable = new Hashtable();
	    
	    public PageMapper () {
	        setInit();
	    } 
	    
	    public void setInit() {
	        // Steps by two over id and page pairs; if an id repeats, the later pair wins.
	        for(int k=0; k<pageMapList.length; k=k+2 ) {
	            pageMapTable.put(pageMapList[k], pageMapList[k+1]);
	        }
	    }
	   
	    public String getTargetPage (String id) {
	        // A null id is checked first because Hashtable.get(null) throws. For example, "naming"
	        // gives "/webadmin/pdfhelp/JEUS40ServerGuide.pdf#page=87", and an unknown id gives
	        // "/webadmin/pdfhelp/JEUS40ServerGuide.pdf".
	        String value = id == null ? null : (String)pageMapTable.get(id);        
	        if (value == null) return PAGE_PREFIX+DEFAULT_PAGE;
	        else {
	        	value = PAGE_PREFIX+value;
	        	return value;
	        }        
	    }
	}
}
