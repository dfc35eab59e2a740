/*
 * Serves the web administration pages for an EJB engine: GET requests pick a JSP from the target,
 * title and subtitle parameters, fill request attributes for it, and on the Control page also
 * apply configuration edits, while POST requests run control commands such as module reload on a
 * running engine. Configuration pages read and write the engine's EJB main descriptor through
 * WIOAdminDB as an XMLTree, converted by EJBMainConfigConverter, while monitoring pages ask
 * EJBMonitor for live module, bean and memory data. The repository is keyed by the node name that
 * doGet stores in a thread-local before any load or save, so loadEJBMainConfig and
 * saveEJBMainConfig rely on doGet having run first on the same thread. Control pages and every
 * POST first pass checkIfAccessAllowed, which caches a successful remote authentication in the
 * HTTP session. Errors are gathered as message strings and end in a forward to the shared error
 * page.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.descriptor.ejb.EJBMainDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;
import jeus.security.JeusSecurityManager;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.EJBMonitor;
import jeus.tool.admin.config.MethodParameter;
import jeus.tool.admin.ui.EJBContainerTableModel;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.EJBMainConfigConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

/**
 * Holds no per-request state in plain fields; localhost is set once in init and the per-request
 * node goes through the thread-local, so concurrent requests do not overwrite each other's node.
 */
public class EJBEngineControlServlet extends HttpServlet {
	/**
	 * Platform file separator, used to join the directory, host and engine parts of the
	 * configuration path strings.
	 */
	public static final String fs = System.getProperty("file.separator");
	public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;
	public static final String EJB_MAIN_XML = "EJBMain.xml";
	
	/**
	 * Values of the "title" request parameter that select the Config, Monitor and Control branches
	 * of doGet; they are also part of the JSP file name.
	 */
	public static final String CONFIG = "Config";
	public static final String MONITOR = "Monitor";
	public static final String CONTROL = "Control";
		
	/**
	 * Short host name of this machine, without its domain part; a request whose node equals it
	 * skips the remote access check.
	 */
	private String localhost = null;
	// the node of the request this thread serves: the servlet instance is shared by concurrent requests
	private final ThreadLocal nodeNm = new ThreadLocal();

	/**
	 * Any failure during setup is wrapped in a ServletException carrying only the exception's
	 * text, which stops the servlet from being put into service.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			// Keeps only the text before the first dot, so "alpha.beta" becomes "alpha"; a name
			// with no dot, or one that starts with a dot (index 0), is kept whole.
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			int index = localhost.indexOf('.');
			if(index > 0)
				localhost = localhost.substring(0, index);
			
			// Sets a static flag shared by the whole tool, turning off XML validation for every
			// later configuration read in this JVM.
			WIOParameters.XML_VALIDATION = false;
			// The inited check makes the message manager start only once, even if init runs again
			// for another servlet instance.
			if (!ErrorMsgManager.inited)
				ErrorMsgManager.init();
					
		} catch (Exception ex) {
			throw new ServletException(ex.toString());
		}
	}
	
	/* set SVector for MethodParameter Class */		
	private void setSVector(Vector methods, Vector parameters, Vector List) throws Exception
	{
		// Pairs the two vectors by position into MethodParameter entries appended to List; an
		// empty vector on either side adds nothing, and extra parameters beyond the last method
		// are ignored.
		if (methods.isEmpty() || parameters.isEmpty()) return;
	
		Enumeration methodEnumeration = methods.elements();
		Enumeration parameterEnumeration = parameters.elements();
		while (methodEnumeration.hasMoreElements())
		{
			// More methods than parameters is treated as corrupt data; for methods [a, b] and
			// parameters [x], (a, x) is appended before the exception, and doGet then drops the
			// list and shows the message.
			if (!parameterEnumeration.hasMoreElements())
				throw new Exception("Startup/Shutdown Class has improper values");
				
			String method = (String) methodEnumeration.nextElement();
			String parameter = (String) parameterEnumeration.nextElement();
				
			MethodParameter mp = new MethodParameter(method,parameter);
			List.addElement(mp);
		}
	}


	/**
	 * Edits the parallel startup and shutdown lists of the engine's descriptor and saves it,
	 * returning null on success (with a "result" attribute set) or the error text; index i of each
	 * method vector pairs with index i of its parameter vector, so every branch changes both at
	 * the same index.
	 */
	private String handleStartup(HttpServletRequest req, HttpServletResponse res, String engineName) {
		String errorMessage = null;
		EJBMainDescriptor ejbMain = null;
		Vector startupMethods = new Vector();
		Vector startupParameters = new Vector();
		Vector shutdownMethods = new Vector();
		Vector shutdownParameters = new Vector();
		
		String command = req.getParameter("command");
		req.getParameter("userClassPath");
		String startupMethod = req.getParameter("startupMethod");
		String startupParameter = req.getParameter("startupParameter");
		String shutdownMethod = req.getParameter("shutdownMethod");
		String shutdownParameter = req.getParameter("shutdownParameter");
		String row = req.getParameter("row");
		
		// A forward from another component may supply the row as a request attribute rather than a
		// parameter; the parameter wins when both are present.
		if (row == null)
			row = (String) req.getAttribute("row");
		
		// load ejb main config xml
		try {
			ejbMain = loadEJBMainConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load EJB Main Configuration file " + ex.getMessage();
			return errorMessage;
		}
		
		// get attributes start & shutdown class
		try {
			startupMethods = ejbMain.getStartupMethods();
			startupParameters = ejbMain.getStartupParameters();
			shutdownMethods = ejbMain.getShutdownMethods();
			shutdownParameters = ejbMain.getShutdownParameters();				
		} catch (Exception ex) {
			errorMessage = ex.getMessage();
			return errorMessage;
		}
		
		// check command
		if (command == null)
		{
			errorMessage = "command is null";
			return errorMessage;
		}
		
		// handle 
		if (command.equals("addStartup"))
		{
			// A blank or missing method name is rejected before anything changes, while a null
			// parameter value is accepted and stored as is.
			if (startupMethod == null ||startupMethod.trim().equals("")) {
				errorMessage = "Startup Method must be set";
				return errorMessage;
			}
			startupMethods.addElement(startupMethod);
			startupParameters.addElement(startupParameter);
			ejbMain.setStartupMethods(startupMethods);
			ejbMain.setStartupParameters(startupParameters);
		} else if (command.equals("addShutdown"))
		{
			if (shutdownMethod == null ||shutdownMethod.trim().equals("")) {
				errorMessage = "Shutdown Method must be set";
				return errorMessage;
			}

			shutdownMethods.addElement(shutdownMethod);
			shutdownParameters.addElement(shutdownParameter);
			ejbMain.setShutdownMethods(shutdownMethods);
			ejbMain.setShutdownParameters(shutdownParameters);

		} else if (command.equals("modifyStartup"))
		{
			if (startupMethod == null ||startupMethod.trim().equals("")) {
				errorMessage = "Startup Method must be set";
				return errorMessage;
			}

			// Integer.parseInt throws NumberFormatException for a missing or non-numeric row, and
			// this method does not catch it, so it leaves doGet as an exception rather than an
			// error message.
			int rowNum = Integer.parseInt(row);
			// Valid rows run from 0 to size - 1 of both vectors; with three entries, "2" replaces
			// the last pair and "3" is rejected.
			if ( rowNum < 0 || rowNum >= startupMethods.size() || rowNum >= startupParameters.size()) {
				errorMessage = " StartupClass row number ( " + row + " )is not appropriate";
				return errorMessage;
			}

			startupMethods.setElementAt(startupMethod,rowNum);
			startupParameters.setElementAt(startupParameter,rowNum);
		} else if (command.equals("modifyShutdown"))
		{
			if (shutdownMethod == null ||shutdownMethod.trim().equals("")) {
				errorMessage = "Shutdown Method must be set";
				return errorMessage;
			}

			int rowNum = Integer.parseInt(row);
			if ( rowNum < 0 || rowNum >= shutdownMethods.size() || rowNum >= shutdownParameters.size()) {
				errorMessage = " ShutdownClass row number ( " + row + " )is not appropriate";
				return errorMessage;	
			}

			shutdownMethods.setElementAt(shutdownMethod,rowNum);
			shutdownParameters.setElementAt(shutdownParameter,rowNum);
		} else if (command.equals("deleteStartup"))
		{
			int rowNum = Integer.parseInt(row);
			if ( rowNum < 0 || rowNum >= startupMethods.size() || rowNum >= startupParameters.size() ) {
				errorMessage = " StartupClass row number ( " + row + " ) is not appropriate";
				return errorMessage;
			}

			// Removing at the same index from both vectors shifts later entries down by one in
			// each, which keeps the pairs aligned.
			startupMethods.removeElementAt(rowNum);
			startupParameters.removeElementAt(rowNum);
		} else if (command.equals("deleteShutdown"))
		{
			int rowNum = Integer.parseInt(row);
			if ( rowNum < 0 || rowNum >= shutdownMethods.size() || rowNum >= shutdownParameters.size()) {
				errorMessage = " ShutdownClass row number ( " + row + " )is not appropriate";
				return errorMessage;
			}

			shutdownMethods.removeElementAt(rowNum);
			shutdownParameters.removeElementAt(rowNum);
		}
		
		try {
			// A command that matches none of the branches reaches this save unchanged and is still
			// reported as successful.
			saveEJBMainConfig(engineName,ejbMain);	

			req.setAttribute("result","Command[modify ejb main config :" + command + "] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save EJB Main Configuration file " + ex.getMessage();
			return errorMessage;
		}
		
		return errorMessage;
	}
	
	/**
	 * Applies the thread-control and e-mail notification settings from the form to the descriptor
	 * and saves it, returning null on success or the error text.
	 */
	public String handleActiveManagement(HttpServletRequest req, HttpServletResponse res) {
		String errorMessage = null;
		String engineName;
		String command;
		engineName = req.getParameter("ejb_engine");
		command = req.getParameter("command");
		
		EJBMainDescriptor ejbMain = null;
		
		// load ejb main config xml
		try {
			ejbMain = loadEJBMainConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load EJB Main Configuration file " + ex.getMessage();
			return errorMessage;
		}

		try {
			String useThreadControl = req.getParameter("useThreadControl");
			// Only the exact string "true" turns the option on; a missing or any other value
			// counts as off.
			if (useThreadControl == null || !useThreadControl.equals("true"))
				useThreadControl = "false";

			String maxBlockedThread = req.getParameter("maxBlockedThread");
			String maxIdleTime = req.getParameter("maxIdleTime");

			String useEmailNotify = req.getParameter("useEmailNotify");
			if (useEmailNotify == null || !useEmailNotify.equals("true"))
				useEmailNotify = "false";

			String SMTPAddr = req.getParameter("SMTPAddr");
			String FromAddr = req.getParameter("FromAddr");
			String ToAddr = req.getParameter("ToAddr");
			String CCAddr = req.getParameter("CCAddr");
			String BCCAddr = req.getParameter("BCCAddr");

			// When thread control is off, fixed values are written (-1 blocked threads and 300000
			// idle time) and the form's numbers are not read; when on, a non-numeric value throws
			// and ends in the "fail to modify" message below.
			if (useThreadControl.equals("false")) {
				ejbMain.setMaxBlockedThread(-1);
				ejbMain.setMaxIdleTime(300000);
			} else {
				ejbMain.setMaxBlockedThread(
				  Integer.parseInt(maxBlockedThread));
				ejbMain.setMaxIdleTime(
				  Integer.parseInt(maxIdleTime));
			}

			// Turning notification off removes the e-mail descriptor entirely instead of keeping
			// the old addresses.
			if (useEmailNotify.equals("false")) {
				ejbMain.setEmailDescriptor(null);
			} else {

				// SMTP host, sender and recipient are required and checked in that order, so only
				// the first missing one is reported; CC and BCC may be blank. A field absent from
				// the request makes trim throw, which lands in the catch below.
				if (SMTPAddr.trim().equals("")) {
					errorMessage = "Command [modify EmailConfiguration] is failed : " +
								   "SMTPAddr must be set.";
					return errorMessage;
				} else if (FromAddr.trim().equals("")) {
					errorMessage = "Command [modify EmailConfiguration] is failed : " +
								   "FromAddr must be set.";
					return errorMessage;
				} else if (ToAddr.trim().equals("")) {
					errorMessage = "Command [modify EmailConfiguration] is failed : " +
								   "ToAddr must be set.";
					return errorMessage;
				}

				EmailDescriptor emailDesc = new EmailDescriptor();
				emailDesc.setSMTPHostAddress(SMTPAddr);
				emailDesc.setFromEmailAddress(FromAddr);
				emailDesc.setToRecipients(ToAddr);
				emailDesc.setCcRecipients(CCAddr);
				emailDesc.setBccRecipients(BCCAddr);

				ejbMain.setEmailDescriptor(emailDesc);
			}

		} catch(Exception ex) {
			errorMessage = "fail to modify ejb main config : " + ex.getMessage();
			return errorMessage;
		}
		
		try {
			saveEJBMainConfig(engineName,ejbMain);	

			req.setAttribute("result","Command[modify ejb main config :" + command + "] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save EJB Main Configuration file " + ex.getMessage();
			return errorMessage;
		}
		
		return errorMessage;
	}
	
	/**
	 * Returns null when the current session may act on the given node and an error text otherwise;
	 * the local node and a null node need no check.
	 */
	public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
		String errorMessage = null;
		
		if (accessnode == null || accessnode.equals(localhost))
			return null;
		
		HttpSession sessionID = req.getSession();
			
		// Success is remembered per node under "accessnode:<node>", so once a node is approved in
		// a session, later requests skip remote authentication.
		String accessOk = (String) sessionID.getAttribute("accessnode:" + accessnode);
		String loginName = (String) sessionID.getAttribute("logingName");
		String password = (String) sessionID.getAttribute("password");
		if (accessOk != null) return null;
		
		try
		{
			// Authenticates with the login name and password kept in the session against the
			// security manager of the remote node; a false result means denied, while an exception
			// means the remote manager could not be reached.
			JeusSecurityManager.installRemoteJSM(accessnode);
			boolean isok = JeusSecurityManager.authenticate(loginName,password , accessnode);
			if (!isok)
			{
				errorMessage = " You do not have access to [node:" + accessnode + "]";
				return errorMessage;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			errorMessage = "Can not access to JEUS Security Manager of [node:" + accessnode +"]";
			return errorMessage;
		}
		
		// Marked only after authentication succeeds; failures are not cached, so each later
		// request tries again.
		sessionID.setAttribute("accessnode:" + accessnode, "ok");
		
		return null;
	}
		
	/**
	 * The page name is built as "/ejb_engine/" + target + title, plus "_" + subtitle when given,
	 * plus ".jsp"; for example, target "ejb_engine", title "Config" and subtitle "startup" give
	 * "/ejb_engine/ejb_engineConfig_startup.jsp".
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");
		String jspPage = "/ejb_engine/" + target + title;

		if (subtitle != null)
			jspPage = jspPage + "_" + subtitle;	
		jspPage = jspPage + ".jsp";

		// Any ".." in the built path is refused with 400, so request values cannot make the
		// forward leave the ejb_engine folder.
		if (jspPage.indexOf("..") >= 0) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		String nodeName = req.getParameter("node");
		// Must come before any loadEJBMainConfig or saveEJBMainConfig call in this request, since
		// both read the node from this thread-local.
		nodeNm.set(nodeName);
		String engineName = req.getParameter("ejb_engine");
		String engineContainer = req.getParameter("engineContainer");
		EJBMainDescriptor ejbMain = null;

		String errorMessage = null;
		
		if(title.equals(CONFIG)) {
			if(target.equals("ejb_engine")) {
				if(!nodeName.equals(localhost) || nodeName.equals(localhost)) {
					// load ejb main config
					try {
						// Read failures already come back as a new empty descriptor, so a null
						// here only means the converter produced no object.
						ejbMain = loadEJBMainConfig(engineName);
						if (ejbMain != null)
							req.setAttribute("ejbMain",ejbMain);
						else errorMessage = "can't load EJB Main Config";
					} catch (Exception ex) {
						errorMessage = "can't load EJB Main Config : " + ex.getMessage();
					}
	
					// The startup page also needs the startup and shutdown lists paired into
					// MethodParameter rows, plus the user class path.
					if (errorMessage == null && "startup".equals(subtitle))
					{
						try {
							Vector startupMethods = ejbMain.getStartupMethods();
							Vector startupParameters = ejbMain.getStartupParameters();
							Vector shutdownMethods = ejbMain.getShutdownMethods();
							Vector shutdownParameters = ejbMain.getShutdownParameters();
	
							Vector startupClass = new Vector();
							Vector shutdownClass = new Vector();
	
							setSVector(startupMethods,startupParameters,startupClass);
							setSVector(shutdownMethods,shutdownParameters,shutdownClass);
	
							req.setAttribute("startupClass", startupClass);
							req.setAttribute("shutdownClass", shutdownClass);
							req.setAttribute("userClass", ejbMain.getClassPath());
						} catch (Exception e) {
							errorMessage = e.getMessage();
						}
					}
				}
			} else {
				// check if the ejb engine is running or not				
				try {
					// Module and bean pages need live data, so any status other than "Running"
					// yields an error asking the user to reload.
					EJBMonitor ejbMonitor = new EJBMonitor(nodeName, engineContainer, engineName, true);
					if (!ejbMonitor.getStatus().equals("Running"))
						errorMessage = "EJB Engine [" + engineName + "] status is changed. Reload and try again..";
					else
					{
						String moduleName = req.getParameter("ejb_module");
					
						EJBInfo ejbInfo = ejbMonitor.getEJBInfo();
						EJBModuleInfo[] moduleInfos = ejbInfo.getEJBModuleInfo();
						
						if(target.equals("ejb_module"))
						{
							EJBModDescriptor descriptor = null;
							for (int i = 0; i < moduleInfos.length; i++)
							{
									
								// If no module has the requested name, descriptor stays null and
								// the JSP receives a null "modDescriptor".
								if (moduleInfos[i].getModuleName().equals(moduleName)) {
									descriptor = moduleInfos[i].getEJBModDescriptor();
									break;
								}
							}
					
							req.setAttribute("modDescriptor", descriptor);
						}
						else if(target.equals("ejb"))
						{
							String beanName = req.getParameter("ejb");
			
							ContainerInfo containerInfo = null;
						
							for (int i = 0; i < moduleInfos.length; i++)
							{
								if (moduleInfos[i].getModuleName().equals(moduleName)) {
									ContainerInfo[] containerInfos = moduleInfos[i].getContainerInfo();
								
									for (int count = 0; count < containerInfos.length; count++)
									{
										
										if (containerInfos[count].getContainerName().equals(beanName)) {
											containerInfo = containerInfos[count];									
											break;
										}
									}
									
									// Leaves the module loop after the named module whether or not
									// the bean was found in it; if it was not, containerInfo stays
									// null and the NullPointerException on the next call is caught
									// below as the "tree is changed" message.
									break;
								}
							}
							
							req.setAttribute("descriptor", containerInfo.getEJBDescriptor());
						}
					}
				} catch (Exception ex) {
					errorMessage = "EJB Engine [" + engineName + "] tree is changed. Reload and try again : " + ex.getMessage();
				}
			}
		} else if (title.equals(MONITOR)) {
			String refresh = req.getParameter("refresh");

			// Auto-refresh starts only when a refresh parameter is sent; an "interval" cookie
			// holding an integer then replaces its value, and if several such cookies exist the
			// last one wins.
			if (refresh != null)
			{
				Cookie[] cookielist = req.getCookies();
				
				if (cookielist != null)
				{
					for (int i = 0; i < cookielist.length; i++)
					{
						if (cookielist[i].getName() != null && (cookielist[i].getName().equals("interval")))
						{
							String interval = cookielist[i].getValue();
							try
							{
								Integer.parseInt(interval);
								refresh = interval;
							} catch (Exception ne) {}	
						}
					}
				}
			}
			
			// Only plain digit strings reach the Refresh header; with refresh=yes and cookie
			// interval=30 the header is "30", while "yes" alone or a cookie of "-5" (which
			// parseInt accepts) sets no header.
			if (refresh != null && refresh.matches("[0-9]+"))
			{
				res.setHeader("Refresh",refresh);				
			}

			EJBMonitor ejbMonitor = new EJBMonitor(nodeName, engineContainer, engineName, true);
			EJBModuleInfo[] ejbModuleInfos = null;
			Hashtable beanStatusTable = null;

			StatusMonitorValue status = ejbMonitor.getMonitorStatus();
			// Module info and bean states are fetched only when the status code is neither 5 nor
			// 0; otherwise both stay null and are passed on as null.
			if ( status.getStatus() != 5 && status.getStatus() != 0 )
			{
				EJBInfo ejbInfo = ejbMonitor.getEJBInfo();
				if (ejbInfo != null) 
				{
					ejbModuleInfos = ejbInfo.getEJBModuleInfo();
					beanStatusTable = ejbMonitor.getEJBState();
				}
			}
			
			if (target.equals("ejb_engine"))
			{
				if (subtitle == null)
				{
					String totalMem = "0";
					String freeMem = "0";

					// Same status test as above; otherwise the page shows "0" for both memory
					// figures.
					if ( status.getStatus() != 5 && status.getStatus() != 0 )
					{
						totalMem = String.valueOf(ejbMonitor.getEJBInfo().getTotalMemory());
						freeMem = String.valueOf(ejbMonitor.getEJBInfo().getFreeMemory());
					}
						
					// Column headers are translated for the request's language; the array order is
					// the column order given to the table model, and the module page below builds
					// the same fifteen headers.
					Translation translation = new Translation();
					translation.setLanguage(req);

					String first = translation.getObject("ModuleName");
					String second = translation.getObject("BeanName");
					String third = translation.getObject("Type");
					String fourth = translation.getObject("Status");
					String fifth = translation.getObject("RequestCount");

					String sixth = translation.getObject("Pooled Connection");
					String seventh = translation.getObject("Active Connection");

					String eighth = translation.getObject("PooledEjb");
					String nineth = translation.getObject("ActiveEjb");
					String tenth = translation.getObject("PassivatedEjb");
					String eleventh = translation.getObject("PooledThread");
					String twelveth = translation.getObject("ActiveThread");
					String thirteenth = translation.getObject("Passivation");
					String fourteenth = translation.getObject("AutoRemoval");
					String fifteenth = translation.getObject("FileDBPath");

					String[] colunms = {first, second, third, fourth, fifth, sixth, seventh,
					                    eighth, nineth, tenth, eleventh, twelveth, thirteenth, fourteenth, fifteenth};
						
					// create server table model then set to request
					EJBContainerTableModel model = new EJBContainerTableModel(ejbModuleInfos, beanStatusTable, colunms);

					req.setAttribute("model", model);
					req.setAttribute("status", status);
					req.setAttribute("totalMem", totalMem);
					req.setAttribute("freeMem", freeMem);
				}
			} else {
				// Module and bean pages require a running engine; a module missing from the list
				// leaves containerInfos null, and any exception from that is reported as a changed
				// tree.
				if ( !ejbMonitor.getStatus().equals("Running") )
					errorMessage = "EJB Engine [" + engineName + "] status is changed. Reload and try again..";
				else
				{
					try
					{
						if (target.equals("ejb_module") || target.equals("ejb"))
						{
							String moduleName = req.getParameter("ejb_module");
							ContainerInfo[] containerInfos = null;
							
							for (int i = 0; i < ejbModuleInfos.length; i++)
							{
								
								if (ejbModuleInfos[i].getModuleName().equals(moduleName)) {
									containerInfos = ejbModuleInfos[i].getContainerInfo();
									break;
								}
							}
									
							if (target.equals("ejb_module"))
							{
								Translation translation = new Translation();
								translation.setLanguage(req);

								String first = translation.getObject("ModuleName");
								String second = translation.getObject("BeanName");
								String third = translation.getObject("Type");
								String fourth = translation.getObject("Status");
								String fifth = translation.getObject("RequestCount");

								String sixth = translation.getObject("Pooled Connection");
								String seventh = translation.getObject("Active Connection");

								String eighth = translation.getObject("PooledEjb");
								String nineth = translation.getObject("ActiveEjb");
								String tenth = translation.getObject("PassivatedEjb");
								String eleventh = translation.getObject("PooledThread");
								String twelveth = translation.getObject("ActiveThread");
								String thirteenth = translation.getObject("Passivation");
								String fourteenth = translation.getObject("AutoRemoval");
								String fifteenth = translation.getObject("FileDBPath");

								String[] colunms = {first, second, third, fourth, fifth, sixth, seventh,
								                    eighth, nineth, tenth, eleventh, twelveth, thirteenth, fourteenth, fifteenth};
								EJBContainerTableModel model = new EJBContainerTableModel(containerInfos, beanStatusTable, colunms);

								req.setAttribute("model", model);
							} else if (target.equals("ejb"))
							{
								String beanName = req.getParameter("ejb");
								
								ContainerInfo containerInfo = null;
								
								for (int count = 0; count < containerInfos.length; count++)
								{
									if (containerInfos[count].getContainerName().equals(beanName)) {
										containerInfo = containerInfos[count];
										break;
									}
								}
								
								req.setAttribute("containerInfo", containerInfo);
							}
						}
					} catch (Exception ex)
					{
						errorMessage = "EJB Engine [" + engineName + "] tree is changed. Reload and try again : " + ex.getMessage();
					}
				}
			}
		} else if (title.equals(CONTROL))  {
			
			// Control pages act on the engine, so the node must pass the access check before any
			// command is read; on failure the error page gets no back link.
			errorMessage = checkIfAccessAllowed(req, nodeName);
			if (errorMessage != null) {
				req.setAttribute("error", errorMessage);

				jspPage = "/error/errorMessage.jsp";
				RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" +
				                                                                req.getQueryString());
				rd.forward(req,res);
				return; 
			}
			
			String command = req.getParameter("command");
			// With no command, the page only lists module names for the default and reload
			// subtitles, and only when the engine is running; otherwise it is shown with no module
			// list and no error.
			if (command == null) {
				EJBMonitor ejbMonitor = new EJBMonitor(nodeName, engineContainer, engineName, true);
				if (ejbMonitor.getStatus().equals("Running")) {
					if (subtitle == null || subtitle.equals("reload"))
					{
						EJBInfo ejbInfo = ejbMonitor.getEJBInfo();
						EJBModuleInfo[] ejbModuleInfos = ejbInfo.getEJBModuleInfo();
							
						Vector modules = new Vector();
						for (int i = 0; i < ejbModuleInfos.length; i++)
						{
							modules.addElement(ejbModuleInfos[i].getModuleName());
						}
							
						req.setAttribute("modulelist", modules);
					} else if (subtitle.equals("deploy"))
					{
					}
				}
			} else if (command.equals("modify")) {
				// Every modify outcome is shown on the result page unless an error message
				// replaces it further down.
				jspPage = "/ejb_engine/result.jsp";
				if (subtitle.equals("activeManagement"))
				{
					errorMessage = handleActiveManagement(req,res);
				} else if (subtitle.equals("runtime"))
				{
					// load ejb main config xml
					try {
						ejbMain = loadEJBMainConfig(engineName);
			
						String resolution = req.getParameter("resolution");
						// Each numeric field is validated before it is set, so a bad value stops
						// the edit before the save and the message names the field.
						checkIntegerValidity(resolution, "Resolution");
						ejbMain.setResolution(Integer.parseInt(resolution));

						String gcLevel = req.getParameter("gcLevel");
						checkFloatValidity(gcLevel, "gcLevel");
						ejbMain.setGCLevel(Float.parseFloat(gcLevel));

						String fastDeploy = req.getParameter("fastDeploy");
						if (fastDeploy == null) fastDeploy = "false";
						// new Boolean(String) is true only for "true" in any letter case, so a
						// missing or other value stores false.
						ejbMain.setFastDeploy(new Boolean(fastDeploy));
						
						String loggingTarget = req.getParameter("loggingTarget");
						// "stdout" sends logs to the console; any other value logs to a file, and
						// a missing parameter throws and ends in the "fail to modify" message.
						if(loggingTarget.equals("stdout")) ejbMain.setLogtoFile(false);
						else ejbMain.setLogtoFile(true);

						String logLevel = req.getParameter("logLevel");
						if (logLevel == null)
						{
							logLevel = "fatal";
						}
						// Names map to levels 0 to 3 from fatal to debug; an unrecognised name
						// leaves the stored level unchanged.
						if (logLevel.equals("fatal"))
						{
							ejbMain.setLogLevel(0);
						} else if (logLevel.equals("notice"))
						{
							ejbMain.setLogLevel(1);
						} else if (logLevel.equals("information"))
						{
							ejbMain.setLogLevel(2);
						} else if (logLevel.equals("debug"))
						{
							ejbMain.setLogLevel(3);
						}
						
						String logBufferSize = req.getParameter("logBufferSize");
						checkIntegerValidity(logBufferSize, "Log Buffer Size");
						ejbMain.setLogBufferSize(Integer.parseInt(logBufferSize));
						
						String userLogging = req.getParameter("userLogging");
						if (userLogging == null) 
						{
							userLogging = "false";
						}
						ejbMain.setUserLogging(new Boolean(userLogging));
						
						String enableInterop = req.getParameter("enableInterop");
						if (enableInterop == null)
							enableInterop	= "false";

						ejbMain.setEnableInterop(new Boolean(enableInterop));

						String isHttp = req.getParameter("invokeHTTP");
						if (isHttp == null)
							isHttp        = "false";
						ejbMain.setInvocationWithHttp(Boolean.valueOf(isHttp));

						// With HTTP invocation off, the port is reset to 0 and the stored URL is
						// left alone; when on, a missing or non-numeric port makes Integer.valueOf
						// throw and the save is skipped.
						if (!ejbMain.isInvocationWithHttp()) {
							ejbMain.setHttpPort(0);
						} else {
							String invocationURL = req.getParameter("invocationURL");
							ejbMain.setHttpURL(invocationURL);

							String httpPort = req.getParameter("httpPort");
							ejbMain.setHttpPort(Integer.valueOf(httpPort));
						}
						
						String moduleList = req.getParameter("moduleList");
						Vector modules  = new Vector();
						// StringTokenizer splits on each character of the separator, so "\r\n" on
						// Windows splits on either character, and trim strips a stray "\r"; blank
						// lines and repeats are dropped in order, so "a", " a ", "", "b" give [a,
						// b].
						StringTokenizer strTok = new StringTokenizer(moduleList, System.getProperty("line.separator"));
						while (strTok.hasMoreTokens()) {
							String moduleName = strTok.nextToken();
							moduleName = moduleName.trim();
							if (!modules.contains(moduleName) && !moduleName.equals(""))
								modules.addElement(moduleName);
						}
						ejbMain.setModuleList(modules);

						saveEJBMainConfig(engineName,ejbMain);
			
						req.setAttribute("result","Command[modify ejb main config] is successful!");
					} catch (Exception ex) {
						errorMessage = "fail to modify ejb main config : " + ex.getMessage();
					}
				} else if (subtitle.equals("startup"))
				{
					// load ejb main config xml
					try {
						ejbMain = loadEJBMainConfig(engineName);
						String classPath = req.getParameter("userClass");
						// Replaces the stored user class path with the submitted text as is,
						// including null when the field is absent.
						ejbMain.setClassPath(classPath);

						saveEJBMainConfig(engineName,ejbMain);
			
						req.setAttribute("result","Command[modify ejb main config] is successful!");
						
					} catch (Exception ex) {
						errorMessage = "fail to modify ejb main config : " + ex.getMessage();
					}
				}
			} else if (command.equals("addShutdown") || command.equals("addStartup") ||
				command.equals("modifyShutdown") || command.equals("modifyStartup") ||
				command.equals("deleteShutdown") || command.equals("deleteStartup") )
			{
				jspPage = "/ejb_engine/result.jsp";	
				// The six list edits share one handler, whose null return means success and
				// otherwise carries the text for the error page.
				errorMessage = handleStartup(req,res, engineName);
			}
		}
		// The back link returns the user to the engine's Config page for the same node, engine and
		// container, keeping the subtitle so the same form reopens.
		if (errorMessage != null) {
			String errLink = "/webadmin/servlets/EJBEngineControlServlet?" +
			"title=Config&target=ejb_engine&ejb_engine=" + engineName + "&node=" + nodeName + "&engineContainer=" + engineContainer;
			if (subtitle != null && !subtitle.equals(""))
				errLink = errLink + "&subtitle=" + subtitle;
			
			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			
			jspPage = "/error/errorMessage.jsp";
		}
		// The original query string is appended so the forwarded page sees the same parameters as
		// the request.
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" +
			                                                        req.getQueryString());
		rd.forward(req, res);
		
	}
	
	/**
	 * Runs engine commands from posted forms; unlike doGet it never loads or saves configuration,
	 * so it does not set the node thread-local.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String subtitle = req.getParameter("subtitle");
		String nodeName = req.getParameter("node");
		String engineContainer = req.getParameter("engineContainer");
		String engineName = req.getParameter("ejb_engine");
		
		String jspPage = "/ejb_engine/result.jsp";
		String result = null;
		String errorMessage = null;

		errorMessage = checkIfAccessAllowed(req, nodeName);
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/error/errorMessage.jsp");
			rd.forward(req, res);
			return;
		}

		EJBMonitor ejbMonitor = new EJBMonitor(nodeName, engineContainer, engineName, true);
		// Commands are only sent to a running engine; any other status ends in an error naming the
		// engine.
		if (ejbMonitor.getStatus().equals("Running")) 
		{
			try
			{
				if(subtitle == null) {
					String command = req.getParameter("command");
					String module = req.getParameter("module");
					String deleteFile = req.getParameter("deleteFile");
					// Only "true" in any letter case sets the delete-file flag for the command.
					boolean isDeleteFile = new Boolean(deleteFile).booleanValue();

					if ("Reload".equals(command))
					{
						if (module == null)
						{
							errorMessage = "Command[reload] is failed : can't get module name.";
						} else {
							// Reload goes through a separate monitor built with a different
							// constructor and always passes false for file deletion; whatever text
							// it returns is shown as the result.
							EJBMonitor ejbmonitor = new EJBMonitor(nodeName, engineName, false);
							String execResult = ejbmonitor.execCommand("Reload", module, false);
	
							result = "Command[reload module(" + module + ")] :" + execResult;						
						}
					} else {
						if (command == null || command.trim().equals(""))
						{
							errorMessage = " Command is not set ";
						}
						// Both checks run, so when command and module are both missing only the
						// module message is shown.
						if (module == null || module.trim().equals(""))
						{
							errorMessage = " Module Name is not set "; 
						}

						if (errorMessage == null) {
							String resultCmd = ejbMonitor.execCommand(command, module, isDeleteFile);
							// Only "SUCCESS" is prefixed with the command name; any other returned
							// text is shown as the result itself, not as an error.
							if (resultCmd.equals("SUCCESS")) 
								result = "Command[" + command + "] : " + resultCmd;
							else result = resultCmd;
						}
					}
				} else if (subtitle.equals("deploy"))
				{
				}
			} catch (Exception ex)
			{
				errorMessage = "controlling command is failed : " + ex.getMessage();
			}

		} else {
			errorMessage = "controlling command is failed : Engine [" + engineName + "] is not running..";
	
		}
		
		
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";	
		} else req.setAttribute("result", result);
		
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
		rd.forward(req, res);	
	}
	
	/**
	 * Turns a parse failure into an exception naming the field; for "12a" and "Resolution" the
	 * message starts "Resolution field is not valid number format :". A null value also fails,
	 * since parseInt throws for null.
	 */
	private void checkIntegerValidity(String value, String name) throws Exception
	{
		try
		{
			Integer.parseInt(value);	
		} catch (Exception ex) {
			throw new Exception(name + " field is not valid number format :" + ex.getMessage());
		}
	}

	/**
	 * Same pattern as checkIntegerValidity for long values.
	 */
	private void checkLongValidity(String value, String name) throws Exception {
		try {
			Long.parseLong(value);
		} catch (Exception ex) {
			throw new Exception(name + " field is not valid number format :" + ex.getMessage());
		}
	}

	/**
	 * Float.parseFloat throws NullPointerException rather than NumberFormatException for null, and
	 * the catch of Exception covers both, so a missing field gives the same field-named message.
	 */
	private void checkFloatValidity(String value, String name) throws Exception {
		try {
			Float.parseFloat(value);
		} catch (Exception ex) {
			throw new Exception(name + " field is not valid number format :" + ex.getMessage());
		}
	}

	/**
	 * Reads the engine's configuration tree from WIOAdminDB and converts it to a descriptor; any
	 * failure in reading or converting yields a new empty EJBMainDescriptor instead of an
	 * exception, so a later save would write the edited values over defaults.
	 */
	private EJBMainDescriptor loadEJBMainConfig(String engineName) throws Exception {
		String configFilePath = new String("");
		File configFile = null;
		ConfigFileManager manager = null;
		EJBMainDescriptor ejbMain = null;
		
		try {
			configFilePath = CONFIG_DIR + fs + localhost + fs + engineName + fs + EJB_MAIN_XML;
			configFile = new File(configFilePath);

			WIOAdminDB repository = new WIOAdminDB();
			// The node comes from the thread-local set by doGet for this request; 2 and the engine
			// name complete the key that saveEJBMainConfig uses when writing.
			XMLTree configTree = repository.createConfig((String) nodeNm.get(), 2, engineName);

			for(Enumeration topLevel = configTree.elements();topLevel.hasMoreElements();)
			{
				XMLTree testTree = (XMLTree)topLevel.nextElement();
				for(Enumeration secondLevel = testTree.elements();secondLevel.hasMoreElements();)
				{
					XMLTree childTree = (XMLTree)secondLevel.nextElement();
				}
			}
			
			EJBMainConfigConverter ejbConfigConverter    = new EJBMainConfigConverter();
			ejbMain = (EJBMainDescriptor) ejbConfigConverter.getUserObject(configTree);

		} catch (Exception e) {
			ejbMain = new EJBMainDescriptor();
		}
		
		return ejbMain;
	}

	/**
	 * Converts the descriptor back to an XMLTree and stores it under the same node, 2 and engine
	 * key that loadEJBMainConfig reads; exceptions reach the callers, which show them as save
	 * failures.
	 */
	private void saveEJBMainConfig(String engineName, EJBMainDescriptor descriptor) throws Exception {
		String configFilePath = CONFIG_DIR + fs + localhost + fs + engineName + fs + EJB_MAIN_XML;
		File configFile = new File(configFilePath);
		ConfigFileManager manager =
			new ConfigFileManager(new EJBMainConfigConverter());
		
		EJBMainConfigConverter ejbConfigConverter    = new EJBMainConfigConverter();
		XMLTree configTree = ejbConfigConverter.constructXMLTree(descriptor);

		WIOAdminDB repository = new WIOAdminDB();
		repository.saveConfig((String) nodeNm.get(), 2, engineName, configTree);

	}
}
