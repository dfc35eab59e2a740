package jeus.tool.webadmin.servlets;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.security.JeusSecurityManager;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class NodeControlServlet extends HttpServlet {

	JeusSystemConfig systemConfig = null;

	NodeConfig nodeConfig = null;


	public static String localhost = null;


	/**
	 * Handle the request. Each request specifies command and buisness
	 * related data. This method execute the command and forward the
	 * request to result display page.
	 * @param      HttpServletRequest object
	 * @param      HttpServletResponse object
	 * @exception  javax.servlet.ServletException
	 * @exception  java.io.IOException
	 */
	public void handleJeusSystem(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {

		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");
		String jspPage = null;

		// Rejects any of the three parts that contains a separator, query, fragment,
		// path-parameter or percent character, so the page name built below cannot add a path
		// segment or a query of its own. A missing part passes here; only subtitle is allowed to
		// be absent when the page name is built.
		if (!isPageNamePart(target) || !isPageNamePart(title) || !isPageNamePart(subtitle)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// Page name is target + title, then an optional "_" + subtitle. For example, target
		// "system", title "Config" and subtitle "naming" give "/node/systemConfig_naming.jsp".
		jspPage = "/node/" + target + title;
		if (subtitle != null)
			jspPage += "_" + subtitle;
		jspPage += ".jsp";

		String errorMessage = null;

		if (title.equals("Config")) {
			try {
				JeusSystemConfig systemConfig = loadJeusSystemConfig();
				if (subtitle == null || subtitle.equals("naming") || subtitle.equals("securityManager")) {
					req.setAttribute("systemConfig", systemConfig);

				} else if (subtitle.equals("datasource")) {

					//DataSource
					Vector dataSources = systemConfig.getDataSources();
					req.setAttribute("dataSources", dataSources);

					Vector clusterDataSources = systemConfig.getClusterDataSources();
					req.setAttribute("clusterDataSources", clusterDataSources);

					Vector dataProperties = new Vector();
					String datasource = req.getParameter("datasource");
					// The literal string "null" counts as no selection. When nothing matches, the
					// page gets an empty Vector rather than null.
					if (datasource != null && !datasource.equals("") && !datasource.equals("null"))
					    {

						for (int i = 0; i < dataSources.size(); i++)
						    {
							DBDSBindInfo dbInfo = (DBDSBindInfo) dataSources.get(i); 
							if (dbInfo.getExportName().equals(datasource)){
								dataProperties = dbInfo.properties;
								break;
							}
						}


					}
					req.setAttribute("dataProperties", dataProperties);
				} else if (subtitle.equalsIgnoreCase("clusterDatasource")){

					//clusterDatasource

					Vector clusterDataSources = systemConfig.getClusterDataSources();
					req.setAttribute("clusterDataSources", clusterDataSources);

					// The clusterDatasource subtitle is matched case-insensitively and reuses the
					// datasource page instead of the name built from the parameters.
					jspPage="/node/systemConfig_datasource.jsp";

				} else if (subtitle.equals("mailsource")) {

					//MailSource
					Vector mailSources = systemConfig.getMailSources();
					req.setAttribute("mailSources", mailSources);

					// Stays null when no mail source is selected or none has that export name.
					Hashtable mailProperties = null;
					String mailsource = req.getParameter("mailsource");
					if (mailsource != null && !mailsource.equals("")) {
						Enumeration menum = mailSources.elements();
						while (menum.hasMoreElements()) {
							MailSessionDescriptor mailDesc = (MailSessionDescriptor) menum.nextElement();
							if (mailDesc.getExportName().equals(mailsource)) {
								mailProperties = mailDesc.properties;
								break;
							}
						}
					}
					req.setAttribute("mailProperties", mailProperties);

				} else if (subtitle.equals("urlsource")) {

					//URLSource
					Vector urlSources = systemConfig.getUrlSources();
					req.setAttribute("urlSources", urlSources);

				} else if (subtitle.equals("consource")) {

					//ConnectorSource
					Vector conSources = systemConfig.getConnectorSources();
					req.setAttribute("conSources", conSources);

					// Stays null when no connector source is selected or none has that export
					// name.
					Vector conProperties = null;
					String consource = req.getParameter("consource");
					if (consource != null && !consource.equals("")) {
						for(int i=0;i<conSources.size();i++){
							ConnectorDescriptor conDesc = (ConnectorDescriptor)conSources.get(i);

							if (conDesc.getExportName().equals(consource)) {
								conProperties = conDesc.properties;
								break;
							}

						}
					}
					req.setAttribute("conProperties", conProperties);

				} else if (subtitle.equals("extsource")) {

					//ExtResource
					Vector extSources = systemConfig.getExtSources();
					req.setAttribute("extSources", extSources);

					String rowString = req.getParameter("row");
					if (rowString != null && !rowString.equals("null")) {

						// Starts as "tmax", so a Tmax row, or any resource type code that matches
						// none of the cases below, is reported as "tmax".
						String extTypeValue = "tmax";
						// A non-numeric or out-of-range row throws here and is reported through
						// the generic catch below.
						int rowNum = Integer.valueOf(rowString);
						Object selectedObject = extSources.elementAt(rowNum);
						int sonicType = 0;
						if (selectedObject instanceof TmaxDescriptor){
							extTypeValue = "tmax";
						} else if (selectedObject instanceof SonicMQJMSDescriptor) {
							SonicMQJMSDescriptor sonicDesc = (SonicMQJMSDescriptor) selectedObject;
							sonicType = sonicDesc.getResourceType();

							// Sonic types 1 to 8 map to the same suffixes as the IBM types, with a
							// "sonic_" prefix.
							if (sonicType == 1)
								extTypeValue = "sonic_qcf";
							else if (sonicType == 2)
								extTypeValue = "sonic_tcf";
							else if (sonicType == 3)
								extTypeValue = "sonic_q";
							else if (sonicType == 4)
								extTypeValue = "sonic_t";
							else if (sonicType == 5)
								extTypeValue = "sonic_xaqcf";
							else if (sonicType == 6)
								extTypeValue = "sonic_xatcf";
							else if (sonicType == 7)
								extTypeValue = "sonic_localxaqcf";
							else if (sonicType == 8)
								extTypeValue = "sonic_localxatcf";
							} else {
								IBMMQJMSDescriptor desc = (IBMMQJMSDescriptor) selectedObject;
								int ibmtype = desc.getResourceType();

								if(ibmtype == 1)
									extTypeValue = "qcf";
								else if(ibmtype == 2)
									extTypeValue = "tcf";
								else if(ibmtype == 3)
									extTypeValue = "q";
								else if(ibmtype == 4)
									extTypeValue = "t";
								else if(ibmtype == 5)
									extTypeValue = "xaqcf";
								else if(ibmtype == 6)
									extTypeValue = "xatcf";
								else if(ibmtype == 7)
									extTypeValue = "localxaqcf";
								else if(ibmtype == 8)
									extTypeValue = "localxatcf";
							}

							req.setAttribute("extType", extTypeValue);

					}
				}
			}
			catch (JeusException je) {
				String msg = ErrorMsgManager.getLocalizedString(je);
				// Falls back to the exception parameter when no localized message exists or it is
				// blank.
				if(msg == null || msg.trim().equals(""))
					msg = (String)je.getParameter();
				errorMessage = "can't load JeusSystemConfig 1: " + msg;
			} catch (Exception ex) {
				errorMessage = "can't load JEUS System Configuration file 9: " + ex.getMessage();
				ex.printStackTrace();
			}
		} else if (title.equals("Monitor")) {

			String refresh = req.getParameter("refresh");
			// A numeric "interval" cookie overrides the refresh request parameter. Non-numeric
			// values are ignored, and if several such cookies exist the last numeric one wins.
			Cookie[] cookielist = req.getCookies();
			if(cookielist!=null){
				for (int i = 0; i < cookielist.length; i++) {
					if(cookielist[i].getName()!=null && cookielist[i].getName().equals("interval")){

						String interval = cookielist[i].getValue();
						try{
							Integer.parseInt(interval);
							refresh=interval;
						}catch(Exception ne){}
					}
				}
			}

			if(refresh != null){
				// set refresh time to header
				res.setHeader("Refresh", refresh);
			}

			try {
				Hashtable nodeStatusTable = getNodeWithStatusTable(req);
				req.setAttribute("nodelist", nodeStatusTable);
			} catch (Exception ex) {
				errorMessage = "monitoring failed : " + ex.getMessage();
				ex.printStackTrace();
			}
		} else if (title.equals("Control")) {
			// Every control command shows the result page unless an error message is set, which
			// switches to the error page at the end.
			jspPage = "/node/result.jsp";

			String command = req.getParameter("command");
			try {
				if (subtitle == null) {
					JeusSystemConfig systemConfig = loadJeusSystemConfig();
					if (command.equals("add")) {
						String nodeName = req.getParameter("node");
						if (nodeName.equals("")) {
							errorMessage = "Command[add node] is failed : node name must be specified.";
						} else if ((systemConfig.nodeConfigTable.containsKey(nodeName))) {
							errorMessage = "Command[add node] is failed : node (" + nodeName + ") already exists.";
						}

						if(errorMessage == null){
							NodeConfig nodeConfig = new NodeConfig();
							nodeConfig.setNodeName(nodeName);
							nodeConfig.setBackupNode(req.getParameter("backupNode"));
							String useClassFTP = req.getParameter("useClassFTP");
							// Unchecked checkboxes are not sent at all, so an absent flag is
							// stored as "false".
							if(useClassFTP==null) useClassFTP = "false";
							nodeConfig.setClassFTP(useClassFTP);
							LogInfo logInfo = new LogInfo();

							String enableJNLP = req.getParameter("enableJNLP");
							if(enableJNLP==null) enableJNLP = "false";
							nodeConfig.setJNLP(enableJNLP);

							String enableWB = req.getParameter("enableWB");
							if(enableWB==null) enableWB = "false";
							nodeConfig.setWebAdmin(enableWB);

							String useScheduling = req.getParameter("useScheduling");
							if(useScheduling==null) useScheduling = "false";
							nodeConfig.setScheduling(useScheduling);

							String useSerialStart = req.getParameter("useSerialStart");
							if(useSerialStart==null) useSerialStart = "false";
							nodeConfig.setSerialStart(useSerialStart);

							logInfo.setTarget(req.getParameter("loggingTarget"));
							String bufferSize = req.getParameter("logBufferSize");
							// An empty buffer size falls back to 4096 and is then validated before
							// it is stored.
							if(bufferSize.equals("")) bufferSize = "4096"; // default
							checkIntegerValidity(bufferSize, "Log Buffer Size");
							logInfo.setBufferSize(bufferSize);
							logInfo.setLevel(req.getParameter("logLevel"));

							String logPerDays = req.getParameter("logFilesPerDay");
							// A missing or non-numeric files-per-day value is skipped silently,
							// leaving whatever LogInfo holds by default.
							try{
								int days = Integer.parseInt(logPerDays);
								logInfo.setLogFilesPerDay(days);
							}catch(Exception dex){}

							nodeConfig.setLogInfo(logInfo);
							// The node is added only when the name is non-empty and not already
							// present.
							systemConfig.nodeConfigTable.put(nodeName, nodeConfig);
						}

					}

					if (command.equals("delete")) {
							String nodeName = req.getParameter("node");
							// The entry whose name equals localhost, the connected node, is never
							// removed.
							if (nodeName.equals(localhost)) {
								errorMessage = "Command[delete node] is failed: can't remove node configuration of connected node";
							} else if (systemConfig.nodeConfigTable.containsKey(nodeName)) {
								systemConfig.nodeConfigTable.remove(nodeName);
							} else {
								errorMessage = "Command[delete node(" + nodeName + ")] is failed. Such node does not exist";
							}
					}
					// The configuration is written back only when no error was recorded by add or
					// delete.
					if (errorMessage == null) {
						saveJeusSystemConfig(systemConfig);
					}
				} else {

					if (subtitle != null && subtitle.equals("urlsource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleURLSource(req, res);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("mailsource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleMailSource(req, res);

						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle.equals("datasource")) {
						jspPage = "/node/result.jsp";
						try{

							DataSourceHandler dsHandler = new DataSourceHandler();
							errorMessage = dsHandler.handleDatasource(req);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle.equalsIgnoreCase("clusterDatasource")) {
						jspPage = "/node/result.jsp";
						try{

							DataSourceHandler dsHandler = new DataSourceHandler();
							errorMessage = dsHandler.handleClusterDatasource(req);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("consource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleConSource(req, res);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("extsource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleExtSource(req, res);
						} catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("backupDelegate")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleBackupDelegate(req, res);
						} catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle.equals("naming")) {

						JeusSystemConfig systemConfig = loadJeusSystemConfig();
						JNDIServerDescriptor nsDesc = systemConfig.getNsDesc();

						String exportCosNaming = req.getParameter("exportCosNaming");
						// A missing or empty checkbox value means the CosNaming export is
						// disabled.
						if (exportCosNaming == null || exportCosNaming.equals(""))
							exportCosNaming = "false";
						nsDesc.setExportCosNaming(new Boolean(exportCosNaming));

						String serverResolution = req.getParameter("serverResolution");
						// Each empty field is replaced by its default and validated before
						// parsing, so a bad value fails with the field's label. The times are in
						// milliseconds, so 60000 is 60 seconds.
						if(serverResolution.equals("")) serverResolution = "60000"; // default 60 sec
						checkLongValidity(serverResolution, "Server Resolution");
						nsDesc.setServerResolution(Long.parseLong(serverResolution));

						String serverBufferSize = req.getParameter("serverBufferSize");
						if(serverBufferSize.equals("")) serverBufferSize = "20480"; // default 20K
						checkIntegerValidity(serverBufferSize, "Server Buffer Size");
						nsDesc.setServerBufferSize(Integer.parseInt(serverBufferSize));

						String serverBackLogSize = req.getParameter("serverBackLogSize");
						if(serverBackLogSize.equals("")) serverBackLogSize = "50"; // default 50
						checkIntegerValidity(serverBackLogSize, "Server Backlog Size");
						nsDesc.setServerBackLogSize(Integer.parseInt(serverBackLogSize));

						String serverPoolPeriod = req.getParameter("serverPoolPeriod");
						if(serverPoolPeriod.equals("")) serverPoolPeriod = "60000"; // default 60 sec
						checkLongValidity(serverPoolPeriod, "Server Pool Period");
						long serverPoolPeriodVal = Long.parseLong(serverPoolPeriod);

						String serverPoolMin = req.getParameter("serverPoolMin");
						if(serverPoolMin.equals("")) serverPoolMin = "5"; // default 5
						checkIntegerValidity(serverPoolMin, "Server Pool Min");
						int serverPoolMinVal = Integer.parseInt(serverPoolMin);

						String serverPoolMax = req.getParameter("serverPoolMax");
						if(serverPoolMax.equals("")) serverPoolMax = "10"; // default 10
						checkIntegerValidity(serverPoolMax, "Server Pool Max");
						int serverPoolMaxVal = Integer.parseInt(serverPoolMax);

						String serverPoolStep = req.getParameter("serverPoolStep");
						if(serverPoolStep.equals("")) serverPoolStep = "1"; // default 1
						checkIntegerValidity(serverPoolStep, "Server Pool Step");
						int serverPoolStepVal = Integer.parseInt(serverPoolStep);
						// Min, max, step and period are all collected first because the pool is
						// set in a single call.
						nsDesc.setServerPool(serverPoolMinVal, serverPoolMaxVal, serverPoolStepVal, serverPoolPeriodVal);

						String localResolution = req.getParameter("localResolution");
						if(localResolution.equals("")) localResolution = "60000"; // default 60 sec
						checkLongValidity(localResolution, "Local Resolution");
						nsDesc.setLocalResolution(Long.parseLong(localResolution));

						String localBufferSize = req.getParameter("localBufferSize");
						if(localBufferSize.equals("")) localBufferSize = "20480"; // default 20k
						checkIntegerValidity(localBufferSize, "Local BufferSize");
						nsDesc.setLocalBufferSize(Integer.parseInt(localBufferSize));

						String localPoolPeriod = req.getParameter("localPoolPeriod");
						if(localPoolPeriod.equals("")) localPoolPeriod = "60000"; // default 60 sec
						checkLongValidity(localPoolPeriod, "Local Pool Period");
						long localPoolPeriodVal = Long.parseLong(localPoolPeriod);

						String localPoolMin = req.getParameter("localPoolMin");
						if(localPoolMin.equals("")) localPoolMin = "3"; // default Min
						checkIntegerValidity(localPoolMin, "Local Pool Min");
						int localPoolMinVal = Integer.parseInt(localPoolMin);

						String localPoolMax = req.getParameter("localPoolMax");
						if(localPoolMax.equals("")) localPoolMax = "10"; // default 10
						checkIntegerValidity(localPoolMax, "Local Pool Max");
						int localPoolMaxVal = Integer.parseInt(localPoolMax);

						String localPoolStep = req.getParameter("localPoolStep");
						if(localPoolStep.equals("")) localPoolStep = "1"; // default 1
						checkIntegerValidity(localPoolStep, "Local Pool Step");
						int localPoolStepVal = Integer.parseInt(localPoolStep);
						// The local pool follows the same pattern as the server pool, with a
						// default minimum of 3.
						nsDesc.setLocalPool(localPoolMinVal, localPoolMaxVal, localPoolStepVal, localPoolPeriodVal);

						systemConfig.setNsDesc(nsDesc);
						saveJeusSystemConfig(systemConfig);

					} else if (subtitle.equals("securityManager")) {

						String driver = req.getParameter("driver");
						String url = req.getParameter("url");
						String userName = req.getParameter("userName");
						String password = req.getParameter("passWord");
						String realmType = req.getParameter("realmType");

						if( command !=null && command.equals("modify")) {
						JeusSystemConfig systemConfig = loadJeusSystemConfig();
						JSMDescriptor jsmDesc = systemConfig.getJsmDesc();

						// A missing realm type is saved as the XML realm.
						if (realmType != null) jsmDesc.setRealmType(realmType);
						else jsmDesc.setRealmType("xml"); // default : XML

						if ("db".equals(realmType)) {

							// These checks run password first and driver last, and each one
							// overwrites the message. The error reported is therefore for the
							// first missing field in the order driver, url, userName, password.
							if (password == null || password.equals(""))
								errorMessage = "Password must be set";

							if (userName == null || userName.equals(""))
								errorMessage = "UserName name must be set";

							if (url == null || url.equals(""))
								errorMessage = "URL must be set";

							if (driver == null || driver.equals(""))
								errorMessage = "Driver name must be set";

							if (errorMessage == null) {
								SecurityDBInfo sdbInfo = new SecurityDBInfo(driver, url, userName, password);
								jsmDesc.setSecurityDBInfo(sdbInfo);
							}
						}
							// For a non-db realm no credentials are required. For a db realm
							// nothing is saved unless all four are present.
							if(errorMessage == null) {
							systemConfig.setJsmDesc(jsmDesc);
							saveJeusSystemConfig(systemConfig);
							}
						} else if( command!=null && command.equals("createDB") ){

							if (password == null || password.equals(""))
								errorMessage = "Password must be set";

							if (userName == null || userName.equals(""))
								errorMessage = "UserName name must be set";

							if (url == null || url.equals(""))
								errorMessage = "URL must be set";

							if (driver == null || driver.equals(""))
								errorMessage = "Driver name must be set";

							if (errorMessage == null) {

								try {

									RealmDescriptor descriptor = JeusSecurityManager.getRealmDescriptor();
									// The descriptor returned by removeWebadminRole, not the one
									// read from the security manager, is what gets written to the
									// database.
									RealmDescriptor newDescriptor = removeWebadminRole(descriptor);

									JeusSecurityManager.saveRealmToDB(driver,url,userName,password,newDescriptor);
								} catch (Exception exCreate) {
									errorMessage  = "Create DB Realm Fail";
									exCreate.printStackTrace();
								}
							}

						} else if ( command != null && command.equals("dropDB")){

							if (password == null || password.equals(""))
								errorMessage = "Password must be set";

							if (userName == null || userName.equals(""))
								errorMessage = "UserName name must be set";

							if (url == null || url.equals(""))
								errorMessage = "URL must be set";

							if (driver == null || driver.equals(""))
								errorMessage = "Driver name must be set";

							if (errorMessage == null) {
								try {
									// The converter is given JEUS_HOME and the platform file
									// separator. Its failure is reported only as a generic
									// message, with the stack trace printed.
									DBRealmDescriptorConverter dbConverter = new DBRealmDescriptorConverter(WIOParameters.JEUS_HOME, System.getProperty("file.separator"));
									dbConverter.drop(driver, url, userName,password);
								} catch (Exception exDrop){
									errorMessage  = "Drop DB Realm Fail";
									exDrop.printStackTrace();
								}
							}

						}
					}
				}
			} catch (Exception ex) {
				// Catches failures from loading, validation and saving in every control branch and
				// shows the exception message on the error page.
				errorMessage = ex.getMessage();
				ex.printStackTrace();
			}
		}

		if (errorMessage != null) {

			//set attribute
			String errLink = "/webadmin/servlets/NodeControlServlet" +
			                 "?title=Config" +
			                 "&target=system";

			// A failed backupDelegate operation links back to the Tmax add form of the external
			// resource page. Other subtitles link back to their own config page.
			if (subtitle != null && !subtitle.equals("")) {
				if (subtitle.equals("backupDelegate") )
					errLink += "&subtitle=extsource&command=add&extType=tmax";
				else errLink += "&subtitle=" + subtitle;
			}
			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		//forward to result  View(jsp)
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());

		rd.forward(req, res);
	}

	private static boolean isPageNamePart(String part) {
		if (part == null)
			return true;
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			if (c == '/' || c == '\\' || c == '?' || c == '#' || c == ';' || c == '%')
				return false;
		}
		return true;
	}


}
