/*
 * Answers polling requests with one "max=...;value=...;" line of memory figures, for either an
 * engine container or a whole node. Container figures come from EngineContainerMonitor objects
 * cached per container name and refreshed at most once every five seconds. Node figures are read
 * straight from the node through a NodeControllerStub. When the node cannot be reached both
 * figures stay "0", and GET is handled exactly like POST.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.security.JeusSecurityManager;
import jeus.server.NodeControllerStub;
import jeus.server.enginecontainer.VMInfo;
import jeus.tool.admin.EngineContainerMonitor;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusProperties;

public class GraphMonitorServlet extends HttpServlet {

   	/**
   	 * Maps each container name to its monitor, shared by all requests; lastTimeTable holds when
   	 * that monitor was last refreshed.
   	 */
   	Hashtable monitorTable = new Hashtable ();
   	Hashtable lastTimeTable = new Hashtable ();
   	
	private String localhost= null;
	NodeControllerStub ncs = new NodeControllerStub();
	
   	
	public void init( ServletConfig config ) throws ServletException {
 		
		try {					
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			int index = localhost.indexOf('.');       
			if(index > 0){
			    localhost = localhost.substring(0, index); 
			}
			
			WIOParameters.XML_VALIDATION=false; 
 			
  		} catch( Exception ex ) {
 			throw(new ServletException( ex.toString()));
 		}  	
 	}
 	
	public void doGet( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException {
		
		
	   	doPost(req, res);
 	}	
  
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
 		
		boolean getCachedOne = false; 
		NodeControllerStub ncs = new NodeControllerStub();
		
		JeusSecurityManager.setEnginePrincipal("ENGINE_PRINCIPAL_PLACEHOLDER");
		
		try {		
			String value = "0";
			String vmMax = "0";
			
			String type = req.getParameter("monitorType");
			String node = req.getParameter("node");
 			String engineContainer = req.getParameter("engineContainer");
	 		
	 		if(type!=null && type.equalsIgnoreCase("engineContainer"))
	   		{
	   			long curMonitorTime = System.currentTimeMillis();  
	   			Long lastMonitorTimeL = (Long)lastTimeTable.get(engineContainer);
	   			if(lastMonitorTimeL!=null) {
	 		  		long lastMonitorTime = lastMonitorTimeL.longValue();
	 		  			 		  		
	 		  		// A request less than 5000 ms after the last refresh reuses the cached
	 		  		// figures; for example, a refresh at t and a request at t+3000 do not refresh
	 		  		// again.
	 		  		if(curMonitorTime-lastMonitorTime < 5000)
	 		  			getCachedOne = true;
	   			}  		
	   			        
	 		  	boolean isNodeWorking = false;
	 		  	try {
	 		  	    // This probe connects, asks whether the node is working and always
	 		  	    // disconnects. Any exception counts as the node being down, so the figures
	 		  	    // stay "0".
	 		  	    ncs.connectTo(node, 2000);
	 			 	isNodeWorking = ncs.isWorking();      	
	 		  	}catch(Exception e) {
	 		  	} finally {
	 		  	    try { ncs.disconnect(); } catch(Exception e) {}
	 		  	}
	 		  	
	 		  	if(isNodeWorking) {
			   		EngineContainerMonitor myMonitor = (EngineContainerMonitor)monitorTable.get(engineContainer);
			   		if(myMonitor == null) {
			   			// A new monitor is stored without a refresh time, so the next request for
			   			// this container always refreshes it.
			   			myMonitor = new EngineContainerMonitor(node, engineContainer, true);
			   			monitorTable.put(engineContainer, myMonitor);
			   		}
			   		else if(!getCachedOne){
			   			myMonitor.refresh();
			   			lastTimeTable.put(engineContainer, new Long(curMonitorTime));
			   		}
			   		
 			   		// The total is divided by 1024 while the used value is taken as the monitor
 			   		// returns it.
 			   		vmMax = String.valueOf(myMonitor.getVMTotMemory()/1024);
			   		value = String.valueOf(myMonitor.getVMUseMemoryKB());
	 		  	}
		   		   		
	 		}else if(type!=null && type.equalsIgnoreCase("node")){
	 			
	 		  	try {
	 		  	    ncs.connectTo(node, 2000);
		            VMInfo nodeVM= ncs.getMemoryInfo();
	
		            long totalMem=nodeVM.getTotalMemory();
		            long freeMem=nodeVM.getFreeMemory();
		            vmMax = String.valueOf(totalMem/1024);
	                // Used is total minus free, each divided by 1024; total 2097152 and free
	                // 1048576 give max=2048 and value=1024.
	                value = String.valueOf((totalMem-freeMem)/1024);
	                
	 		  	}catch (Exception e) {
	 		  	} finally {
	 		  	    try { ncs.disconnect(); } catch(Exception e) {}
	 		  	}
	 		} 		
	 		PrintWriter out = res.getWriter();
	 		out.println("max="+vmMax+";value="+value+";\n");
		} catch (Throwable e) {
			// An error thrown anywhere is printed to standard output and the response gets no
			// figures line.
			e.printStackTrace(System.out);
		}		
	} 	
}
