/*
 * Serves the admin pages for one JMS engine. doGet first rejects unsafe page-name parameters and
 * builds a JSP path from target, title and subtitle. It then branches on title. Config loads the
 * engine's descriptor through loadJMSConfig. Monitor asks a JMSMonitor for live status and the
 * selected sub-descriptor. Control authorises the node with checkIfAccessAllowed, edits the loaded
 * descriptor according to subtitle and command, and stores it with saveJMSConfig. doGet puts the
 * node name in a per-thread slot that load and save read, so it must be set before either runs.
 * Most paths finish by forwarding either to the chosen JSP or to the error page with a link back
 * to the config view.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.FileStorageDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.LoggerDescriptor;
import jeus.descriptor.jms.ServerDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.JMSMonitor;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.common.xml.JMSDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

/**
 * This servlet receives the node name, component type and component name in the query part of the URL
 * and shows the configuration or monitoring data of that JMS engine, or executes a configuration command on it.
 */
public class JMSEngineControlServlet extends HttpServlet {

	/**
	 * Platform path separator, used only to assemble the config file path in loadJMSConfig and
	 * saveJMSConfig.
	 */
	public static final String fs = System.getProperty("file.separator");   
	public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;
	/**
	 * File name that ends the per-engine path built as CONFIG_DIR/host/engine/JMSMain.xml.
	 */
	public static final String JMS_XML = "JMSMain.xml";
	
	/**
	 * The three accepted values of the "title" parameter, compared case-sensitively with equals in
	 * doGet; any other title skips all three branches and just forwards to the built page.
	 */
	public static final String CONFIG = "Config";
	public static final String MONITOR = "Monitor";
	public static final String CONTROL = "Control";
    
    /**
     * Short name of this host, set once in init. A node equal to it is treated as local and
     * bypasses authentication in checkIfAccessAllowed, and it is also the host segment of the
     * config path.
     */
    private String localhost = null;
	// the node of the request this thread serves: the servlet instance is shared by concurrent requests
	private final ThreadLocal nodeNm = new ThreadLocal();
    
    /**
     * Runs once before any request, so localhost and the shared settings below are ready when
     * doGet first runs.
     */
    public void init(ServletConfig config) throws ServletException{
		
		super.init(config);
		
		try{
			// Only the part before the first dot is kept, so a name such as "alpha.beta" becomes
			// "alpha"; index>0 leaves a name that starts with a dot unchanged.
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			
			// remove ".hostdomain" word
			int index = localhost.indexOf('.');
			if(index>0)localhost = localhost.substring(0,index);
			
			//XMLParser must be configured not to check validity against DTD
			WIOParameters.XML_VALIDATION = false; 
			
			//Initialize message source
			if (!ErrorMsgManager.inited) ErrorMsgManager.init();	
		} catch(Exception ex){
			// Any failure here is rethrown with only the exception text, which stops the servlet
			// from entering service.
			throw new ServletException(ex.toString());
		}
	}

	/** 
	 * Checks whether the current session may control the given node.
	 * A remote node is authenticated once per session with the stored login name and password.
	 * Returns an error message, or null when access is allowed.
	 */     
    public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
        // Stays null on every path that grants access; only the failure paths below fill it.
        String errorMessage = null;
        // A null node or the local host needs no check and is allowed at once.
        if (accessnode != null && !accessnode.equals(localhost)) {
            HttpSession sessionID = req.getSession();
            // Per-session cache keyed "accessnode:<node>"; once set to "ok", later requests for
            // that node skip the remote authentication entirely.
            String accessOk = (String) sessionID.getAttribute("accessnode:"+ accessnode);
            // Credentials are read from the session under these exact keys and passed on as they
            // are, so they are null if nothing stored them.
            String loginName = (String) sessionID.getAttribute("logingName");
            String password = (String) sessionID.getAttribute("password");
            if (accessOk != null) {
            	return null;
            } else {
                try {
                	//installRemoteJSM and authenticate should be done in case accessOk is null
                    JeusSecurityManager.installRemoteJSM(accessnode);
                    // A false result ends the check with a denial message; the assignment inside
                    // the return only echoes it into the local.
                    boolean isok = JeusSecurityManager.authenticate(loginName, password, accessnode);
                    if (!isok) return errorMessage = ( " You do not have access to [node:" + accessnode + "]");
                } catch (Exception e) {
                //can't get JSM
                    e.printStackTrace();
                    // Any exception from installing the remote manager or authenticating yields
                    // this distinct message, after the stack trace goes to standard error.
                    errorMessage = "Can not access to JEUS Security Manager of [node:" + accessnode + "]";
                    return errorMessage;
                }
                // Reached only after successful authentication, so only a success is cached for
                // the session.
                sessionID.setAttribute("accessnode:" + accessnode, "ok");
            	return null;
            }         	
        }else return null;
    }
    
	/**
	 * Handles every view and command; the result is always placed in request attributes and
	 * rendered by a forwarded JSP rather than written here.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        
        String target = req.getParameter("target");
        String title = req.getParameter("title");
        String subtitle = req.getParameter("subtitle");
        // Each of the three values feeds the JSP path, so any one that could leave the /jms_engine
        // directory gets a 400 before anything else runs.
        if(!isPageName(target) || !isPageName(title) || !isPageName(subtitle)){
        	res.sendError(HttpServletResponse.SC_BAD_REQUEST);
        	return;
        }
        // Example: target "jms_engine", title "Config", subtitle "general" gives
        // "/jms_engine/jms_engineConfig_general.jsp" after the steps below.
        String jspPage = "/jms_engine/" +target+ title;
        // These two targets map to fixed page stems whatever the title is, e.g. target
        // "destinations" with subtitle "list" gives "/jms_engine/jms_engineConfig_dest_list.jsp".
        if(target.equals("destinations")){
        	jspPage = "/jms_engine/jms_engineConfig_dest";
        } else if(target.equals("connection_factorys")){
        	jspPage = "/jms_engine/jms_engineConfig_conn_fac";
        }
        if(subtitle != null) jspPage = jspPage+"_"+subtitle;
        jspPage = jspPage+".jsp";
        String nodeName = req.getParameter("node");
        // Must happen before loadJMSConfig or saveJMSConfig, which read the node from this slot
        // instead of taking it as an argument.
        nodeNm.set(nodeName);
        String engineName = req.getParameter("jms_engine");
        String engineContainer = req.getParameter("engineContainer");
        String command = req.getParameter("command");
        
        String errorMessage = null;
        //Configuration
        if(title.equals(CONFIG)){
            try {
                // Both branches load the same way; loadJMSConfig substitutes an empty descriptor
                // when reading fails, so a failed read usually shows an empty configuration rather
                // than this message.
                if(!nodeName.equals(localhost)){
	            	JMSDescriptor descriptor = loadJMSConfig(engineName);                    
                    if(descriptor != null){
                        req.setAttribute("descriptor", descriptor);
                    } else {
                    	errorMessage = "can't load JMS Config";
                    }
                } else {
                	JMSDescriptor descriptor = loadJMSConfig(engineName);
                	descriptor.getFileStorageDescriptor();
                	if(descriptor != null){
                        req.setAttribute("descriptor", descriptor);
                    } else {
                    	errorMessage = "can't load JMS Config";
                    }
                }
            } catch (Exception ex) {
            	// Exceptions that escape loading, or the steps after it, are shown with their
            	// message text.
            	errorMessage = "can't load JMS Config : " + ex.getMessage();
            } 
        //Monitoring 
        } else if(title.equals(MONITOR)){
            //get interval from parameter
            String refresh = req.getParameter("refresh");
            // The "refresh" parameter only switches auto-refresh on; a numeric "interval" cookie
            // replaces its value, and if several such cookies exist the last parsable one wins.
            if(refresh != null){
                //get interval from cookie
                Cookie[] cookielist = req.getCookies();
                if(cookielist != null){                
                    for(int i=0; i<cookielist.length; i++){
                        if(cookielist[i].getName() != null){
                           if(cookielist[i].getName().equals("interval")){
                               String interval = cookielist[i].getValue();
                               try{
                                   Integer.parseInt(interval);
                                   refresh = interval;
                               }catch(Exception ne){ }
                           }
                        }
                    }
                }
            }
          
            // Only digit strings reach the header. Example: refresh=5 with cookie interval=10
            // sends "Refresh: 10"; cookie "-3" parses as an int and replaces the value, but then
            // fails this pattern, so no header is sent.
            if(refresh != null && refresh.matches("[0-9]+")) res.setHeader("Refresh", refresh);    
                
            // refresh() pulls the current engine state; getStatus and the descriptor getters below
            // depend on that call coming first.
            JMSMonitor jmsMonitor = new JMSMonitor(nodeName, engineContainer, engineName, false);
        	jmsMonitor.refresh();	

        	String status = jmsMonitor.getStatus();
        	StatusMonitorValue statusValue = jmsMonitor.getMonitorStatus();
            // Status is exposed to the page whether or not the engine is running.
            req.setAttribute("status", statusValue);
        								
            // Only the exact status "Running" loads detail descriptors; any other status leads to
            // the branch after this block.
            if(status.equals("Running")){
                try {
                    ServerDescriptor descriptor = jmsMonitor.getServerDescriptor();
					if(target.equals("jms_engine")){
					    req.setAttribute("descriptor", descriptor);
					} else if(target.equals("client")){
					    // The client is chosen by matching the "client" parameter against
					    // "host:port" built from each connected client. Example: "hostA:9000"
					    // matches a client whose host address is hostA and port is 9000.
					    String client = req.getParameter("client");
					    long clientNumber = 0;
					    for(int i=0 ; i< descriptor.getClientAddressSize(); i++){
					        ClientDescriptor clientD = descriptor.getClientAddress(i);
					        String clientAddress = clientD.getHostAddress() + ":" + clientD.getPort();
					        if(client.equals(clientAddress)){
					            // If no client matches, clientNumber stays 0 and the descriptor
					            // for number 0 is requested.
					            clientNumber = clientD.getClientNumber();
					            break;
					        }
					    }
					    req.setAttribute("descriptor", jmsMonitor.getClientDescriptor(clientNumber));
					} else if(target.equals("dest")){
					    String dest = req.getParameter("dest");
					    // Destination and connection-factory names go straight from the parameter
					    // to the monitor lookup.
					    req.setAttribute("descriptor", jmsMonitor.getDestinationDescriptor(dest));
					} else if(target.equals("conn_fac")){
					    String connFac = req.getParameter("conn_fac");
					    req.setAttribute("descriptor", jmsMonitor.getConnectionFactoryDescriptor(connFac));
					} else if(target.equals("durable")){
					    String durable = req.getParameter("durable");
					    durable.substring(0, durable.indexOf(':'));
					    durable.substring(durable.indexOf(':')+1);
					}
	            } catch (Exception ex) {
	            	// Failures while reading a running engine are reported as a status change,
	            	// prompting a tree reload.
	            	errorMessage = engineName + "'s status is changed.. reload system tree and try again : " + ex.getMessage();
				} 			            
            //A stopped engine is still shown for the jms_engine target only
			} else if(!target.equals("jms_engine")){
			    errorMessage = engineName + " is not running, reload system tree and try again.";
			}        
        //Control
        } else if(title.equals(CONTROL) ){
            //Security Check
            errorMessage = checkIfAccessAllowed(req, nodeName);
            if(errorMessage != null){
            	// This early forward sets no errorLink attribute, unlike the general error path at
            	// the end of doGet.
            	req.setAttribute("error", errorMessage);
				jspPage = "/error/errorMessage.jsp";
				RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString()); 
				rd.forward(req, res);
				return;
            }
            // The result text is built up in stages, e.g. "Command[add" plus " destination(Q1)]"
            // and finally " is successful!".
            String result = "Command["+command;
            // Control outcomes render result.jsp unless an error message replaces it at the end.
            jspPage = "/jms_engine/result.jsp";
            try {
                // Edits go into a freshly loaded descriptor that is saved only when no error
                // message is set, so a rejected command leaves the stored configuration as it was.
                JMSDescriptor descriptor = loadJMSConfig(engineName);
                if(descriptor != null){
                	req.setAttribute("descriptor", descriptor);
                } else {
                	errorMessage = "can't load JMS Config";
                }
                
                //General Configuration
           		if(errorMessage == null) {
        			// General settings. Empty numeric fields fall back to defaults: server number
        			// 1, total server number 1, max thread 10. The port changes only when a
        			// non-empty value is sent. Non-numeric input throws and ends in the catch at
        			// the end of the Control branch.
        			if(subtitle.equals("general")){
	            		result = result + " general info]";
	            		String portNum = req.getParameter("portNum");
	            		if(portNum != null && !portNum.equals("")) {
							descriptor.setPort(Integer.parseInt(portNum));
						}
	            		String serverNum = req.getParameter("serverNum");
	            		if(serverNum.equals("")) serverNum = "1";
	            		descriptor.setServerNumber(Integer.parseInt(serverNum));
	            		String totServerNum = req.getParameter("totServerNum");
	            		if(totServerNum.equals("")) totServerNum = "1";
	            		descriptor.setTotalServerNumber(Integer.parseInt(totServerNum));
	            		String maxThread = req.getParameter("maxThread");
	            		if(maxThread.equals("")) maxThread = "10";
	            		descriptor.setMaxThread(Integer.parseInt(maxThread));
	            		
	            		LoggerDescriptor logger = descriptor.getLoggerDescriptor();
	            		// A missing logger is created and attached before its fields are set, so
	            		// the settings below always land on the descriptor's logger.
	            		if(logger == null) logger = new LoggerDescriptor();
	            		descriptor.setLoggerDescriptor(logger);
	            									        			
	            		// "stdout" or an absent value gives console logging; "file" gives an
	            		// absolute file when errorFileName is sent, otherwise the default type;
	            		// any other value leaves the type unchanged.
	            		String errorLogTarget = req.getParameter("errorLogTarget");			
		                if(errorLogTarget == null) errorLogTarget = new String("stdout");
		                if(errorLogTarget.equals("stdout")){
		                    logger.setErrorType(LoggerDescriptor.CONSOLE);
		                } else if (errorLogTarget.equals("file")){
		                    String errorFileName = req.getParameter("errorFileName");
		                    if(errorFileName != null){
		                        logger.setErrorType(LoggerDescriptor.ABSOLUTE_FILE);
		                        logger.setErrorFileName(errorFileName);
		                    } else {
		                        logger.setErrorType(LoggerDescriptor.DEFAULT);
		                    }
		                }
						
						String errorLevel = req.getParameter("errorLevel");	
		                if(errorLevel==null) errorLevel = new String("fatal");
		                // Scale for the engine logger: fatal 0, notice 1, information 2, debug 3;
		                // an unknown level leaves the level unchanged.
		                if(errorLevel.equals("fatal"))logger.setErrorLevel(0);
		                else if (errorLevel.equals("notice"))logger.setErrorLevel(1);
		                else if (errorLevel.equals("information"))logger.setErrorLevel(2);
		                else if (errorLevel.equals("debug"))logger.setErrorLevel(3);

						String errorBufSize = req.getParameter("errorBufSize");
		                // Empty buffer size becomes 4096 and empty valid-day becomes -1; the same
		                // defaults apply to the access log below.
		                if (errorBufSize.equals("")) errorBufSize = "4096";
		                logger.setErrorBufferSize(Integer.parseInt(errorBufSize));

						String errorValidDay = req.getParameter("errorValidDay");
		                if (errorValidDay.equals("")) errorValidDay = "-1";
		                logger.setErrorValidDay(Integer.parseInt(errorValidDay));
		                
		                // Access log follows the error-log rules, but reads its file name from
		                // "accFileName".
		                String accessLogTarget = req.getParameter("accessLogTarget");
		                if(accessLogTarget == null) accessLogTarget = new String("stdout");
		                if(accessLogTarget.equals("stdout")){
		                    logger.setAccessType(LoggerDescriptor.CONSOLE);
		                } else if (accessLogTarget.equals("file")){
		                    String accessFileName = req.getParameter("accFileName");
		                    if(accessFileName != null){
		                        logger.setAccessType(LoggerDescriptor.ABSOLUTE_FILE);
		                        logger.setAccessFileName(accessFileName);
		                    } else {
		                        logger.setAccessType(LoggerDescriptor.DEFAULT);
		                    }
		                }
		                
		                String accessBufSize = req.getParameter("accessBufSize");
		                if (accessBufSize.equals("")) accessBufSize = "4096";
		                logger.setAccessBufferSize(Integer.parseInt(accessBufSize));		                

						String accessValidDay = req.getParameter("accessValidDay");
		                if (accessValidDay.equals("")) accessValidDay = "-1";
		                logger.setAccessValidDay(Integer.parseInt(accessValidDay));
		                
	            	} else if(subtitle.equals("dest")){
	            		// "name" comes from the form; "dest" is the fallback used when the name
	            		// arrives under the target key.
	            		String name = req.getParameter("name");
	                    if(name == null) name = req.getParameter("dest"); 
	                    result = result + " destination("+name+")]";
	                    int type = -1;
	                    String jndiName="";
	                    // Delete needs neither type nor JNDI name, so only add and modify parse
	                    // them.
	                    if (command.equals("delete")) {
	                    	
	                    } else { //Add and modify are sharing this region
							String typeStr = req.getParameter("type");
							// Type 1 for "Queue" or no value, 2 for anything else; an empty JNDI
							// name defaults to the destination name.
							if(typeStr != null && !typeStr.equals("Queue")) type = 2;
							else type = 1;
							jndiName = req.getParameter("jndiName");
							if (jndiName.equals("")) jndiName = name;	
	                    }

	                    // Add rejects an empty name or one already in the list (linear scan by
	                    // name); only then is a new destination appended.
	                    if(command.equals("add")){
	                    	if(!name.equals("")){
	                    		ArrayList dests = descriptor.getDestinations();
	                    		for(int i=0; i<dests.size(); i++){
	                    			DestinationDescriptor destD = (DestinationDescriptor)dests.get(i);
	                    			if(destD.getName().equals(name)) {
	                    				errorMessage = result + "is failed : destination ["+name+"] is already exists";
	                    				break;
	                    			}
	                    		}	                    		
	                    	} else {
	                    		errorMessage = result + " is failded : name field must be specified"; 
	                    	}
	                    	if(errorMessage == null){
								DestinationDescriptor destD = new DestinationDescriptor();
								destD.setName(name);
								destD.setType(type);
								destD.setJNDIName(jndiName);
								descriptor.addDestination(destD);
	                    	}
						}else if (command.equals("modify")) {
						    // Modify and delete address the entry by list index "row" and require
						    // the name at that index to still match, so a list changed since the
						    // page was drawn is refused. Example: row=2 now holding another
						    // destination yields the "information is changed" error. An
						    // out-of-range row throws and is reported by the catch.
						    int row = Integer.parseInt(req.getParameter("row"));
							DestinationDescriptor destD = (DestinationDescriptor)descriptor.getDestinations().get(row);
	                    	if(!destD.getName().equals(name)) errorMessage = result + " is failed : destination information is changed. reload and try again";
	                    	else {
								destD.setType(type);
								destD.setJNDIName(jndiName);
	                    	}
						}else if (command.equals("delete")) {
						    int row = Integer.parseInt(req.getParameter("row"));
							DestinationDescriptor destD = (DestinationDescriptor)descriptor.getDestinations().get(row);
	                    	if(!destD.getName().equals(name)) errorMessage = result + " is failed : destination information is changed. reload and try again";
	                    	else {
								descriptor.getDestinations().remove(row);
	                    	}
						}
					}else if(subtitle.equals("conn_fac")){
					    // Connection factories accept the same name fallback, using the "conn_fac"
					    // key.
					    String name = req.getParameter("name");
	                    if(name == null) name = req.getParameter("conn_fac");
	                    result = result + " connection factory(" + name + ")]";
	                    // Delete is handled first by row and name check; add and modify share the
	                    // field parsing in the else branch.
	                    if(command.equals("delete")){
								int row = Integer.parseInt(req.getParameter("row"));
								ConnectionFactoryDescriptor connFacD = (ConnectionFactoryDescriptor)descriptor.getConnectionFactory().get(row);
	                    		if(!connFacD.getName().equals(name)) errorMessage = result + " is failed : connection factory information is changed. reload and try again";
	                    		else {
									descriptor.getConnectionFactory().remove(row);
		                    	}
						} else {
	                    		String jndiName = req.getParameter("jndiName");
	                    		if(jndiName.equals("")) jndiName = name;
	                    		int type = -1;
	                    		String typeStr = req.getParameter("type");
	                    		// Same type rule as destinations: 1 for Queue or absent, 2
	                    		// otherwise.
	                    		if(typeStr != null && !typeStr.equals("Queue")) type = 2;
	                    		else type = 1;
	                    		String clientID = req.getParameter("clientID");
	                    		String maxThread = req.getParameter("maxThread");
	                    		// Max thread and connection count default on an empty string (5
	                    		// and 1), while the log fields below default only when the
	                    		// parameter is missing (console, information, 1024, -1).
	                    		if(maxThread.equals("")) maxThread = "5";

	                    		String connNum = req.getParameter("connNum");
	                    		if(connNum.equals("")) connNum = "1";
	                    		
				                String errorLog = req.getParameter("errorLog");
				                if(errorLog==null) errorLog= new String("console");
				                String errorLevel = req.getParameter("errorLevel");
				                if(errorLevel==null) errorLevel = new String("information");
				                String errorBufSize = req.getParameter("errorBufSize");
				                if(errorBufSize==null) errorBufSize = new String("1024");
				                String errorValidDay = req.getParameter("errorValidDay");
				                if(errorValidDay==null) errorValidDay = new String("-1");                    			
	                    		String errorFileName = req.getParameter("errorFileName");
	                    		
	                    		// Add runs the same empty-name and duplicate checks as
	                    		// destinations before building the factory.
	                    		if(command.equals("add")){
		                    		if(!name.equals("")){
		                    			ArrayList connFacs = descriptor.getConnectionFactory();
		                    			for(int i=0; i<connFacs.size(); i++){
		                    				ConnectionFactoryDescriptor connFacD = (ConnectionFactoryDescriptor)connFacs.get(i);
		                    				if(connFacD.getName().equals(name)) {
		                    					errorMessage = result + " is failed : connection factory "+name+" already exists";
		                    					break;
		                    				}
	                    				}
		                    		} else {
		                    			errorMessage = result + " is failed : name field must be specified.";
	                    			}
		                    		
		                    		if(errorMessage == null){
			                    		ConnectionFactoryDescriptor connFacD = new ConnectionFactoryDescriptor();
										descriptor.addConnectionFactory(connFacD);
										connFacD.setName(name);
										connFacD.setJNDIName(jndiName);
										connFacD.setType(type);
										connFacD.setClientID(clientID);
										connFacD.setMaxSessionThread(Integer.parseInt(maxThread));
										
										connFacD.setConnectionNumber(Integer.parseInt(connNum));
										
			                    		LoggerDescriptor logger = new LoggerDescriptor();
			                    		connFacD.setLoggerDescriptor(logger);

										// Choosing "user specified file" with an empty file name
										// sets an error, which blocks the save at the end even
										// though the logger was already built.
										if (errorLog.equals("no log")) {
				                            logger.setErrorType(LoggerDescriptor.NO_LOG);
				                        } else if (errorLog.equals("console")) {
				                            logger.setErrorType(LoggerDescriptor.CONSOLE);
				                        } else if (errorLog.equals("default")) {
				                            logger.setErrorType(LoggerDescriptor.DEFAULT);
				                        } else if (errorLog.equals("user specified file")) {
				                            logger.setErrorType(LoggerDescriptor.ABSOLUTE_FILE);
				                            if (errorFileName.equals("")) errorMessage = result + " is failed : Error File Name must be specified when error log is 'user specified file'.";                        
				                            else logger.setErrorFileName(errorFileName);
				                        }

				                        // Factory loggers use a different scale than the engine
				                        // logger: fatal Integer.MIN_VALUE, emergent 0, error 1,
				                        // warning 2, information 3, debug 4; unknown names leave
				                        // the level unset.
				                        if (errorLevel.equals("fatal")) {
				                            logger.setErrorLevel(Integer.MIN_VALUE);
				                        } else if (errorLevel.equals("emergent")) {
				                            logger.setErrorLevel(0);
				                        } else if (errorLevel.equals("error")) {
				                            logger.setErrorLevel(1);
				                        } else if (errorLevel.equals("warning")) {
				                            logger.setErrorLevel(2);
				                        } else if (errorLevel.equals("information")) {
				                            logger.setErrorLevel(3);
				                        } else if (errorLevel.equals("debug")) {
				                            logger.setErrorLevel(4);
				                        }

				                        // Non-numeric buffer size or valid-day throws here and is
				                        // reported through the catch.
				                        logger.setErrorBufferSize( Integer.parseInt(errorBufSize) );
				                        logger.setErrorValidDay( Integer.parseInt(errorValidDay) );
		                    		}
		                    	}else if (command.equals("modify")) {
								// Modify uses the same row-and-name guard as delete before
								// touching the entry.
								int row = Integer.parseInt(req.getParameter("row"));
								ConnectionFactoryDescriptor connFacD = (ConnectionFactoryDescriptor)descriptor.getConnectionFactory().get(row);
		                    	if(!connFacD.getName().equals(name)) errorMessage = result + " is failed : connection factory information is changed. reload and try again";
		                    	else {
										connFacD.setJNDIName(jndiName);
										connFacD.setType(type);
										connFacD.setClientID(clientID);
										connFacD.setMaxSessionThread(Integer.parseInt(maxThread));
										
										connFacD.setConnectionNumber(Integer.parseInt(connNum));
										
										// A brand-new logger replaces the factory's existing one,
										// so logger fields the form does not send take
										// LoggerDescriptor's initial values.
										LoggerDescriptor logger = new LoggerDescriptor();
										connFacD.setLoggerDescriptor(logger);

										if (errorLog.equals("no log")) {
				                            logger.setErrorType(LoggerDescriptor.NO_LOG);
				                        } else if (errorLog.equals("console")) {
				                            logger.setErrorType(LoggerDescriptor.CONSOLE);
				                        } else if (errorLog.equals("default")) {
				                            logger.setErrorType(LoggerDescriptor.DEFAULT);
				                        } else if (errorLog.equals("user specified file")) {
				                            logger.setErrorType(LoggerDescriptor.ABSOLUTE_FILE);
				                            if (errorFileName.equals("")) errorMessage = result + " is failed : Error File Name must be specified when error log is 'user specified file'.";                        
				                            else logger.setErrorFileName(errorFileName);
				                        }

				                        if (errorLevel.equals("fatal")) {
				                            logger.setErrorLevel(Integer.MIN_VALUE);
				                        } else if (errorLevel.equals("emergent")) {
				                            logger.setErrorLevel(0);
				                        } else if (errorLevel.equals("error")) {
				                            logger.setErrorLevel(1);
				                        } else if (errorLevel.equals("warning")) {
				                            logger.setErrorLevel(2);
				                        } else if (errorLevel.equals("information")) {
				                            logger.setErrorLevel(3);
				                        } else if (errorLevel.equals("debug")) {
				                            logger.setErrorLevel(4);
				                        }

				                        logger.setErrorBufferSize( Integer.parseInt(errorBufSize) );
				                        logger.setErrorValidDay( Integer.parseInt(errorValidDay) );
		                    	}	                    			
	                    		}	                    		
						}	                   						
					} else if(subtitle.equals("durable")){
					    // Durable subscribers take their name from "name" or "durable", and follow
					    // the same add, modify and delete rules by name and row.
					    String name = req.getParameter("name");
						if(name == null) name = req.getParameter("durable");
						result = result + " durable subscriber ("+name+")]";
						String clientID = null;
						String selector = null;
						String destName = null;
						if (command.equals("delete")) {
						} else {
								// Client ID, selector and destination name are stored as sent,
								// including null when a field is absent.
								clientID = req.getParameter("clientID");
								selector = req.getParameter("msgSelector");
								destName = req.getParameter("destName");
						}
						if(command.equals("add")){
	                    	if(!name.equals("")){
	                    		ArrayList durables = descriptor.getDurableSubscriber();
	                    		for(int i=0; i<durables.size(); i++){
	                    			DurableSubscriberDescriptor durableD = (DurableSubscriberDescriptor)durables.get(i);
	                    			if(durableD.getName().equals(name)) {
	                    				errorMessage = result + "is failed : server session pool factroy ["+name+"] is already exists";
	                    				break;
	                    			}
	                    		}	                    		
	                    	} else {
	                    		errorMessage = result + " is failded : name field must be specified"; 
	                    	}
	                    	if(errorMessage == null){
								DurableSubscriberDescriptor durableD = new DurableSubscriberDescriptor();
								durableD.setName(name);
								durableD.setSelector(selector);
								durableD.setClientID(clientID);
								durableD.setDestinationName(destName);
								descriptor.addDurableSubscriber(durableD);
	                    	}
						} else if (command.equals("modify")) {
								int row = Integer.parseInt(req.getParameter("row"));
								DurableSubscriberDescriptor durableD = (DurableSubscriberDescriptor)descriptor.getDurableSubscriber().get(row);
		                    	if(!durableD.getName().equals(name)) errorMessage = result + " is failed : durable subscriber information is changed. reload and try again";
		                    	else {
								durableD.setClientID(clientID);
								durableD.setSelector(selector);
								durableD.setDestinationName(destName);
		                    	}
						} else if (command.equals("delete")) {
								int row = Integer.parseInt(req.getParameter("row"));
								DurableSubscriberDescriptor durableD = (DurableSubscriberDescriptor)descriptor.getDurableSubscriber().get(row);
		                    	if(!durableD.getName().equals(name)) errorMessage = result + " is failed : durable subscriber information is changed. reload and try again";
		                    	else {
									descriptor.getDurableSubscriber().remove(row);
		                    	}
						}				                	
		   //Storage
					} else if(subtitle.equals("storage")){
					    // The storage "type" parameter picks between a data source, no storage, or
					    // file storage.
					    String type = req.getParameter("type");
					    if(type.equals("dataSourceName")){
						    result = result+" DataSourceName)]";
						    if(command.equals("delete")){
	                    		
	                    	} else {
						    // Any command other than delete sets the data source name, even to
						    // null if the field is absent.
						    String dataSourceName = req.getParameter("dataSourceName");
						    descriptor.setDBExportName(dataSourceName);
						}
 	    				} else if(type.equals("notUsed")){
 	    					// With neither a data source nor a path set, nothing is changed and
 	    					// the method returns with no page forwarded. If only the data source
 	    					// is set, it is cleared; otherwise the path is cleared, so with both
 	    					// set the data source stays.
 	    					if (descriptor.getDBExportName() == null && descriptor.getStoragePath() == null)
					    		return;
 	    					else if (descriptor.getDBExportName() != null && descriptor.getStoragePath() == null)
								descriptor.setDBExportName(null);
 	    					else descriptor.setStoragePath(null);
						    result = result+" Storage not used)]";
			    		}else if(type.equals("fileStorage")){
						    // Files-storage values stay zero or empty unless a fileType is sent;
						    // "Message" maps to 1, "Consumer" to 2, "Deliver" to 3, any other name
						    // to 0.
						    int intFileType = 0;
						    int fileCount = 0;
						    int initCapacity = 0;
						    int minHoleNum = 0;
						    float packingRate = 0;
						    String path =  ""; 
							String fileType = "";
	                    	if(command.equals("delete")){
								
	                    	} else {
						    fileType =  req.getParameter("fileType");
					    	if(fileType != null){
						        if(fileType.equals("Message")) intFileType = 1;
						        else if(fileType.equals("Consumer")) intFileType = 2;
						        else if(fileType.equals("Deliver")) intFileType = 3;			    
							    // With a fileType present, each numeric field must parse, or the
							    // command fails through the catch.
							    fileCount = Integer.parseInt(req.getParameter("fileCount"));	
							    initCapacity = Integer.parseInt(req.getParameter("initCapacity"));
							    minHoleNum = Integer.parseInt(req.getParameter("minHoleNum"));
							    packingRate = Float.parseFloat(req.getParameter("packingRate"));
							    path = req.getParameter("path");
							    result = result+" file-storage("+fileType+")]";
							}
						}
						// Add builds a storage entry from the parsed values and appends it to the
						// list returned by getFileStorageDescriptor.
						if(command.equals("add")){
	                    	ArrayList storages = descriptor.getFileStorageDescriptor();
	                    	for(int i=0; i<storages.size(); i++){
	                    		FileStorageDescriptor storageD = (FileStorageDescriptor)storages.get(i);
	                    	}
	                    	if(errorMessage == null){
	                    		FileStorageDescriptor storageD = new FileStorageDescriptor(intFileType);
	                    		storageD.setType(intFileType);
								storageD.setFilesCount(fileCount);
								storageD.setFilesInitCap(initCapacity);
								storageD.setFilesMinHoleNumber(minHoleNum);
							    storageD.setFilesPackingRate(packingRate);
	                    		storages.add(storageD);
	                    	}
						}else if (command.equals("modify")) {
								// Modify switches storage to files: the data source name is
								// cleared and the path comes from "filePath".
								descriptor.setDBExportName(null);
								String filePath = req.getParameter("filePath");
								descriptor.setStoragePath(filePath);			    
							result = result+" file-storage)]";		    
						}else if (command.equals("delete")) {
								// Delete removes by row alone; unlike the other lists, no name is
								// compared first.
								int row = Integer.parseInt(req.getParameter("row"));
								FileStorageDescriptor storageD = (FileStorageDescriptor)descriptor.getFileStorageDescriptor().get(row);		
								descriptor.getFileStorageDescriptor().remove(row);
							result = result+" file-storage)]";
						}
					}
					} 
	            }	
	            // Saving happens only when no step set an error; any exception from saving is
	            // caught below, so the success text is never shown for a failed save.
	            if (errorMessage == null) {
				    saveJMSConfig(engineName, descriptor);
				    result = result+" is successful!";
				    req.setAttribute("result", result);
				}
            } catch (Exception ex) {
				// Parse errors, bad indexes and save failures all end here, reported with the
				// command name and exception message.
				errorMessage = "["+command+"] is failed : "+ex.getMessage();
				ex.printStackTrace();
            }  	                  
        }
            
        if(errorMessage != null){ 
        	// Builds a link back to the config view of the same engine, node and container,
        	// keeping the subtitle when one was given.
        	String errLink = "/webadmin/servlets/JMSEngineControlServlet?"+
				   "title=Config&target=jms_engine&"+
				   "jms_engine="+engineName+"&"+
				   "node="+nodeName+"&"+
				   "engineContainer="+engineContainer;
			if(subtitle != null && !subtitle.equals("")) errLink = errLink + "&subtitle="+subtitle;
			req.setAttribute("errorLink", errLink);
        	req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
        }
        // The original query string is added to the dispatch path, so the target page receives the
        // request's parameters again.
        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString()); 
		rd.forward(req, res);
    }
	    
    /**
     * Accepts null, and otherwise rejects '/', '\', '%' and "..". Example: "Config" passes, "../x"
     * fails, and '%' blocks encoded forms such as "%2e%2e".
     */
    private static boolean isPageName(String value) {
        return value == null || (value.indexOf('/') < 0 && value.indexOf('\\') < 0
                && value.indexOf('%') < 0 && value.indexOf("..") < 0);
    }

    /**
     * Turns a parse failure into an exception whose message names the field; the long variant
     * below does the same for long values.
     */
    private void checkIntegerValidity(String value, String name) throws Exception{
        try{
            Integer.parseInt(value);
        }catch(Exception ex){
            throw new Exception(name+" field is not valid number format :" +ex.getMessage());
        }
    }

	private void checkLongValidity(String value, String name) throws Exception{
        try {
            Long.parseLong(value);
        } catch(Exception ex) {
            throw new Exception(name+" field is not valid number format :" + ex.getMessage());
        }
    }
	
	/**
	 * Reads the engine's configuration from the admin repository, keyed by the node in nodeNm and
	 * the engine name, then converts the XML tree into a descriptor. Any failure yields a fresh
	 * empty descriptor instead of an exception.
	 */
	private JMSDescriptor loadJMSConfig(String engineName) throws Exception{
		String configFilePath = new String("");
		
		File configFile  = null;
		ConfigFileManager manager = null;		
		JMSDescriptor descriptor  = null;
		try{
			configFilePath = CONFIG_DIR + fs + localhost  + fs  + engineName + fs + JMS_XML;
			configFile  = new File(configFilePath);
			
			WIOAdminDB repository = new WIOAdminDB();
			XMLTree configTree = repository.createConfig((String) nodeNm.get(), 3, engineName);
			JMSDescriptorConverter jmsConfigConverter = new JMSDescriptorConverter();
			descriptor  = (JMSDescriptor)jmsConfigConverter.getUserObject(configTree);
		}catch(Exception e){
			descriptor = new JMSDescriptor();
		}
		return descriptor;
		
	}
	
	/**
	 * Converts the descriptor back to an XML tree and stores it under the same node, category
	 * value and engine name that loadJMSConfig reads. Exceptions reach doGet's Control catch.
	 */
	private void saveJMSConfig(String engineName, JMSDescriptor descriptor) throws Exception{
		String configFilePath = CONFIG_DIR + fs + localhost  + fs  + engineName + fs + JMS_XML;
		File configFile  = new File(configFilePath);
		ConfigFileManager manager = new ConfigFileManager(new JMSDescriptorConverter());
		JMSDescriptorConverter jmsConfigConverter = new JMSDescriptorConverter();
		XMLTree configTree = jmsConfigConverter.constructXMLTree(descriptor);
		
		WIOAdminDB repository = new WIOAdminDB();
		repository.saveConfig((String) nodeNm.get(), 3, engineName, configTree);
	}


}
