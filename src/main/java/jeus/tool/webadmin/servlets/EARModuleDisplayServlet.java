/*
 * Serves admin pages for an enterprise application archive and its modules. doGet sends any
 * request that carries a command parameter to handleControl. handleControl collects undeploy
 * targets from ticked checkbox parameter names and runs the undeploy through
 * ApplicationDeployManager. Other requests resolve the display target: an EJB or web module picks
 * a representative engine container, finds its engine and forwards to the matching engine control
 * servlet with a built query string, while the whole application forwards to an info or undeploy
 * JSP. Errors go through handleError to an error JSP; the engine tables are instance fields filled
 * on each display request and shared by concurrent requests.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.tool.deployment.ApplicationDeployManager;
import jeus.tool.manager.SystemTreeManager;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

import tool.util.DebugUtil;

public class EARModuleDisplayServlet extends HttpServlet {
	public static final String fs=System.getProperty("file.separator");	
	public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;
	public static final String EJB_MAIN_XML = "EJBMain.xml";
	
	public static final String CONFIG = "Config";
	public static final String MONITOR = "Monitor";
	public static final String CONTROL = "Control";
	private String localhost= null;
	private String nodeNm= null;
	
	SystemTreeManager sm = new SystemTreeManager();
	Hashtable ejbEngineTable = new Hashtable();
	Hashtable webEngineTable = new Hashtable();
	Hashtable webmoduleCtxTable = new Hashtable();
 	
	/**
	 * Keeps only the host name text before its first dot; a name with no dot, or starting with
	 * one, is kept whole. Any failure here becomes a ServletException, so the servlet is not put
	 * into service.
	 */
	public void init( ServletConfig config ) throws ServletException {
		super.init( config ); 
 		
		try {			
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			int index = localhost.indexOf('.');       
			if(index > 0){
			    localhost = localhost.substring(0, index); 
			}
			
			// XML_VALIDATION is a static flag, so turning it off affects every user of
			// WIOParameters in this JVM, not just this servlet.
			WIOParameters.XML_VALIDATION=false; 
			
			// The inited flag keeps the shared message manager from being initialized again when
			// several servlets start.
			if(ErrorMsgManager.inited == false) ErrorMsgManager.init();
		} catch( Exception ex ) {
			throw(new ServletException( ex.toString()));
		}
	}
	
	/**
	 * Builds a map from node name to the distinct engine containers the user ticked, plus a
	 * space-separated list of those containers for the result page. It then runs the undeploy.
	 * Every outcome is forwarded either to the result JSP or, through handleError, to the error
	 * JSP.
	 */
	public void handleControl( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
 		 		
 		String command = req.getParameter("command");
 		String ear_name = req.getParameter("ear_name");
 		String isRegist = req.getParameter("registration");
 		String errorMsg = null;
 		
 		boolean registration = false;
 		// Boolean.valueOf gives true only for "true" in any letter case; any other value leaves
 		// registration false.
 		if(isRegist != null)
 			registration = Boolean.valueOf(isRegist).booleanValue();
 		
 		String jspPage = "/node/result_undeploy.jsp"; 		
 		boolean result = true;
 		String errMessage = null;
 		
 		try {
 			// Undeploy		 
	 		StringBuffer stdEc = new StringBuffer();	 		
	 		
	 		Enumeration penum = req.getParameterNames();
	 		Hashtable nodeECMap = new Hashtable();	 		
	 		String pNames;
	 		String ecName;
	 		String nodeName;
	 		String targetEngineContainer;
	 		boolean targetFound= false;
	 		while(penum.hasMoreElements()){
	 			pNames = (String)penum.nextElement();
	 			if(pNames.endsWith("__check")){	 			    
	 			    targetFound = true;	 				
	 				// Checkbox names have the form node__container__check, so "n1__ec1__check"
	 				// gives node "n1" and container "ec1"; the node part ends at the first "__".
	 				nodeName = pNames.substring(0, pNames.indexOf("__"));	 				
	 				ecName = pNames.substring(pNames.indexOf("__")+2, pNames.lastIndexOf("__check"));	 				
	 			    nodeName=nodeName.trim();
	 			    ecName=ecName.trim();
	 			    
	 				// The first container of a node starts that node's Vector, and later repeats
	 				// are skipped, so each container appears once in both the map and the target
	 				// string.
	 				if(nodeECMap.get(nodeName)==null) {	 					
	 					Vector newVector = new Vector();
	 					newVector.add(ecName);
	 					nodeECMap.put(nodeName, newVector);	 					
	 					stdEc.append(ecName+" ");
	 				}
	 				else {	 					
	 					Vector newVector = (Vector)nodeECMap.get(nodeName);
	 					if(!newVector.contains(ecName)){
	 						newVector.add(ecName);
	 						nodeECMap.put(nodeName, newVector);
	 						stdEc.append(ecName+" ");
	 					}
	 				}
	 			}
	 		}
	 		targetEngineContainer = stdEc.toString(); 
 			// Set before the undeploy runs, so the result page and the error page can both show
 			// which targets were chosen.
 			req.setAttribute("targetString", targetEngineContainer);
 			
	 		// With no ticked checkbox nothing is undeployed, and the message sends the request to
	 		// the error page.
	 		if(!targetFound ) {
	 			errMessage = "No undeploy target is specified";
	 		}
	 		else {
		 		Vector results = new Vector();
		 		ApplicationDeployManager apManager = new ApplicationDeployManager();
		 	   	// The results Vector collects the deploy manager's messages; they are shown only
		 	   	// when it reports failure.
		 	   	result = apManager.executeTongUndeploy(nodeECMap, ear_name, registration, results);

		 		if (!result) errMessage = getDebugMessage(results);		 	   	
	 		}
 		} catch (Exception ex) {
 			// An exception's stack trace is added after any message already set, separated by a
 			// newline.
 			errMessage = (errMessage == null ? "" : errMessage +"\n")+ DebugUtil.getStackTraceMessage(ex);
 		} 		
 
 		if(errMessage != null) {
 			handleError( errMessage, req, res );
 			return;
 		}
 		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
 		rd.forward(req,res);
	} 
	
	/**
	 * Joins the messages, each followed by a newline; an empty Vector gives an empty string.
	 */
	private String getDebugMessage(Vector results){
	   	StringBuffer sbError = new StringBuffer();	   	
	   	for(int k=0; k<results.size(); k++){
	   	   sbError.append((String)results.elementAt(k)+"\n");
	   	}
	   	return sbError.toString();
	}
	
	public void doGet( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException {   
   		
 		// Any command value, even an empty one, routes the request to undeploy handling instead of
 		// display.
 		String command = req.getParameter("command");
 		if(command !=null) {
 			handleControl( req, res);
 			return;
 		}
 		
 		String target  = req.getParameter("target");
 		String errorMessage = null;
 		String module_name = req.getParameter("module_name");
 		// Strip the file extension from the module name
  		
  		if(module_name!= null){
  		    // Cuts at the last dot, so "shop.war" becomes "shop"; the web branch adds ".war" back
  		    // to look up the context group.
  		    if(module_name.lastIndexOf(".")>=0){
  		        module_name = module_name.substring(0, module_name.lastIndexOf("."));
  		    }
  		}
  		
  		String ear_name = req.getParameter("ear_name");
 		 		
 		Hashtable earTargetTable= SystemTreeManager.getEARTargetTable();
 		Hashtable earDescTable = SystemTreeManager.getEARDescTable();
 		Hashtable 	ecList = SystemTreeManager.getECList(); 		
 		
 		sm.fillContainerEngineMap(ejbEngineTable, webEngineTable);
 		
 		Vector engineContainerList = (Vector)earTargetTable.get(ear_name);
 		EARDescriptor earDescriptor = (EARDescriptor)earDescTable.get(ear_name);
 		 		
 		String sampleEngineContainer = null;
 		String sampleNode = null;
 		String engineName = null;
 		String servletName = "";
 		String queryString = "";
 		
 		String ctxGroupName;
 		       
  		if(target==null) {
  			errorMessage = "No EAR Name set.";  			
  			handleError( errorMessage, req, res );
  			return;  			 			 		
  		}
  		
  		// At least one container is needed because the first entry is the default sample.
  		if(engineContainerList==null || engineContainerList.size()==0) {
  			errorMessage = "No Target Engine Container exist for the Ear.";  			
  			handleError( errorMessage, req, res );
  			return;	  		
  		}			 		
  		// Starts from the first container, then takes the last one whose name contains HOST_NAME
  		// plus "_". For example, with ["nodeB_c1", "nodeA_c2"] and HOST_NAME "nodeA", "nodeA_c2"
  		// is picked.
  		sampleEngineContainer = (String)engineContainerList.get(0);
  		Enumeration ecEnum = engineContainerList.elements();
  		String ecSampleName;
  		while(ecEnum.hasMoreElements()){
  			ecSampleName = (String)ecEnum.nextElement();
  			if(ecSampleName.indexOf(WIOParameters.HOST_NAME+"_")>=0)
  				sampleEngineContainer = ecSampleName;
  		}
  		// The node is the text before the last underscore, so "nodeA_c2" gives "nodeA"; a
  		// container name with no underscore makes substring throw.
  		sampleNode = sampleEngineContainer.substring(0, sampleEngineContainer.lastIndexOf("_"));
  		
  		if(target.equals("ejb_module")) {
  			
  			engineName = (String) ejbEngineTable.get(sampleEngineContainer);
  			// EJB modules are addressed as ear:module, for example "app:shop".
  			module_name = ear_name+":"+module_name;
  							
			servletName = "/EJBEngineControlServlet";
			queryString = "?title=Monitor&target=ejb_module&node="+sampleNode+"&engineContainer="+sampleEngineContainer+"&ejb_module="+module_name+"&ejb_engine="+engineName;		
			
     	} else if(target.equals("web_module")) {
  			 				
     		engineName = (String) webEngineTable.get(sampleEngineContainer);
     		
     		ctxGroupName = earDescriptor.getContextGroupName(module_name+".war");
     		// When the descriptor names no context group for the module, the fixed group "MyGroup"
     		// is used.
     		if(ctxGroupName==null)
     			ctxGroupName = "MyGroup";  		
 		    
 		    servletName = "/WEBEngineControlServlet";
 		    queryString = "?title=Monitor&target=context&node="+sampleNode+"&engineContainer="+sampleEngineContainer+"&servlet_engine="+engineName+"&context_group="+ctxGroupName+"&context="+module_name;		   	    		
 		    
  		} else if(target.equals("application")) {
  			if(earDescriptor==null) {
  		 	   	errorMessage = "No EAR Configuration found for "+ear_name;
  			  	handleError( errorMessage, req, res );
  				return;	
  			}
  		 	
  		 	req.setAttribute("earConfig", earDescriptor);
  		 	req.setAttribute("containerList", engineContainerList);
  		 	
  		 	String title =  req.getParameter("title");
  		 	// A title of Control opens the undeploy form; any other title, or none, shows the
  		 	// application info page.
  		 	if(title != null && title.equals(CONTROL)) {
  		 		RequestDispatcher rd = getServletContext().getRequestDispatcher("/node/earUndeploy.jsp");
  		 		rd.forward(req,res);
				return;
  		 	}
  		 	
  		 	RequestDispatcher rd = getServletContext().getRequestDispatcher("/node/earInfo.jsp");
  		 	rd.forward(req,res);
			return;
  		}
     	// send response
     	RequestDispatcher rd = getServletContext().getRequestDispatcher(servletName+queryString);
     	rd.forward(req,res);
		return;
	}
 
	/**
	 * The message travels as the "error" request attribute, and the original query string is
	 * passed on to the error page.
	 */
	public void handleError(String msg, HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		req.setAttribute("error", msg);
		String jspPage = "/error/errorMessage.jsp";
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage+"?"+req.getQueryString());
		rd.forward(req, res);		
	}
 
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
  
		doGet(req, res);
	}	
}
