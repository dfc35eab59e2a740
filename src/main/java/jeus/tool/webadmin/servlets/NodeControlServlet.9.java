package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.ConfigCloneHandler;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class NodeControlServlet extends HttpServlet {

	public final static String fs = System.getProperty("file.separator");
	public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;

	JeusSystemConfig systemConfig = null;
	ConfigFileManager confManager = new ConfigFileManager(systemConv);
    public static String localhost = null;

    private String handleBackupDelegate(HttpServletRequest req, HttpServletResponse res){
        String errorMessage = null;

        String command = req.getParameter("command");
        String export_name = req.getParameter("export_name");
        String tmaxAddress = req.getParameter("tmaxAddress");

        errorMessage = loadSystemConfig();
        if(errorMessage != null)
            return errorMessage;

        if(command == null){
            errorMessage = "command is null";
            return errorMessage;
        }
        Vector extSources = systemConfig.getExtSources();
        if(extSources == null) extSources = new Vector();
                    
        if(extSources.size() == 0 ) {
            errorMessage = "backup delegate can be added after tmax other elements are saved";
            return errorMessage;
        }else {
            TmaxDescriptor des = null;
            
            for(int i = 0 ; i < extSources.size() ; i++){
                if(extSources.get(i) instanceof TmaxDescriptor) {
                    des = (TmaxDescriptor)extSources.get(i);

                    if(((TmaxDescriptor)(des)).getExportName().equals(export_name)){
                        break;
                    }else
                        des = null;
                }
            }
            
            if(des == null) {
                errorMessage = "tmax " + export_name + " does not exist";
                return errorMessage;
            }
            
            if(command.equals("add")){
                des.addBackupDelegate(tmaxAddress);
            }else if(command.equals("delete")){
                des.deleteBackupDelegate(tmaxAddress);
            }
        }

        if(errorMessage == null){
            try{
                if(systemConfig == null){
                    System.out.println("system config is null");
                }
                saveJeusSystemConfig(systemConfig);
            } catch (Exception e) {
                errorMessage = "can't save JEUS System Configuration file : " +e.getMessage();
                e.printStackTrace();
            }
        }
	    return errorMessage;
    }
	public void doGet(HttpServletRequest req, HttpServletResponse res)

			throws ServletException, IOException {

		String target = req.getParameter("target");
		if(target.equals("system")) {	
			handleJeusSystem(req, res);

		} else if (target.equals("node")) {
			handleNode(req, res);
		}
	}
 
    /** Removes the web admin role, its user and group assignments and its ACL from the realm. */
    public RealmDescriptor removeWebadminRole(RealmDescriptor descriptor)
    {
        RealmDescriptor newDescriptor = descriptor;
        
        newDescriptor.removeRole("_WebAdmin/system");
        
        Enumeration userEnum = descriptor.getUsers();
        
        while(userEnum.hasMoreElements())
        {
            String username = (String) userEnum.nextElement();
            newDescriptor.unassignUserRole(username,"_WebAdmin/system");
        }
        
        Enumeration groupEnum = descriptor.getGroups();
        
        while(groupEnum.hasMoreElements())
        {
            String groupname = (String) groupEnum.nextElement();
            newDescriptor.unassignGroupRole(groupname ,"_WebAdmin/system");
        }
        
        newDescriptor.removeACL("_WebAdmin/system");
        
        return newDescriptor;
    }

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		HttpSession session = req.getSession();
		String command = req.getParameter("command");
		String nodeName = req.getParameter("node");

		req.getParameter("engineContainer");
        
		String jspPage = "/node/result.jsp";
		String errorMessage = null;
        
		// multipart uploads are always deployments
		if (!"application/x-www-form-urlencoded".equals(req.getContentType())) {
			command = "deploy";
		}

		try {
			if(command == null) { 
				errorMessage = "No Command is set";
				command = "not set";
			}
			
			if (command.equals("boot")) {
				errorMessage = boot(nodeName, req);

			} else if (command.equals("down")) {
				String targetType = req.getParameter("targetType");
                String downStage =  req.getParameter("downStage");
                if (targetType.equals("node")){
                	if (downStage.equals("second"))
                    	errorMessage = down(nodeName, req);
                    else
                        jspPage = "/node/nodeDownConfirm.jsp";
                }
                else
					errorMessage = down(nodeName, req);
			} else if (command.equals("start")) {
				errorMessage = startEngine(nodeName, req);
			} else if (command.equals("exit")) {			
				errorMessage = exit(req);

			} else if (command.equals("bind")) {
				DataSourceHandler dsHandler = new DataSourceHandler();
				errorMessage = dsHandler.bindDataSource(nodeName, req);
				String errLink = "/webadmin/servlets/NodeControlServlet?title=Control&subtitle=bindDatasource&target=node&node=" +nodeName;
				req.setAttribute("errorLink", errLink);
			} else if(command.equals("deploy")){
				DeployHandler deployHandler = new DeployHandler(req);
				String message = deployHandler.deploy();
				boolean isSuccess = deployHandler.isDeployedSuccessfully();
				res.getWriter();
				
				if (isSuccess) {
					String site = new String( "http://"+req.getServerName()+":"+req.getServerPort()+"/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=" + deployHandler.getSubtitle()
						+"&engine=" + deployHandler.targetEngine() +"&engineContainer="+ deployHandler.targetEngineContainer() +"&target=node&command=" + "deploy_display"
						+ "&node=" + deployHandler.getNode());
					
					res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY) ;
					res.setHeader("Location", site) ;
				}
				else {

					String site = new String( "http://"+req.getServerName()+":"+req.getServerPort()+"/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=" + deployHandler.getSubtitle()
						+"&target=node&command=" + "deploy_err_display_cmd" + "&msg=" +message);
					
					res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
					res.setHeader("Location", site);
				}
				
				return;
			} else if (command.equals("Node Append")){
                if(!Boolean.valueOf((String)session.getAttribute("isAdmin")).booleanValue() && 
                   !JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.appendnode")))
                {
                    RequestDispatcher rd = getServletContext().getRequestDispatcher("/permissionError.jsp");
                    rd.forward(req, res);
                    return;
                }

                String newNodeName = req.getParameter("newNodeName");
                String isBootNow = req.getParameter("boot_now");
                String login_id = req.getParameter("login_id");
                String login_password = req.getParameter("login_password");
                boolean isboot = false;
                if(isBootNow != null)
                    isboot = Boolean.valueOf(isBootNow).booleanValue();
                    
                try {
                    errorMessage = ConfigCloneHandler.dynamicNodeAppend(newNodeName, isboot, login_id, login_password);
                } catch (JeusException je)
                {
                    errorMessage = ErrorMsgManager.getLocalizedString(je);
                }
                catch (Exception e)
                {
                    errorMessage = e.toString();
                }
                if(errorMessage != null)
                {
                    req.setAttribute("error", errorMessage);
                    String errLink = "/webadmin/servlets/NodeControlServlet?title=Control&subtitle=appendNode&target=node&node=" +nodeName;
                    req.setAttribute("errorLink", errLink);

                    jspPage = "/error/errorMessage.jsp";
                }else{
                    jspPage = "/node/result.jsp";
                }
            }
        }catch (Exception ex) {
			ex.printStackTrace();
			errorMessage = ex.getMessage();
			if (errorMessage == null) {
				errorMessage = "Fail";
			}
			
			if(command != null && command.equals("exit")) {
				errorMessage = "Exit command excuted";
			}
		}// end of catch
		
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);

		rd.forward(req, res);
	}

	private String exit(HttpServletRequest req) throws Exception {
		String errorMessage = null;
		String nodeName = req.getParameter("nodeToExit");
		
		String target = "node[" + nodeName + "]";
		req.setAttribute("target", target);

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		if(nodeController.isWorking()) {
			errorMessage = "Fail.  can't exit booted Node [" + nodeName + "]";
		} else {
			try {
				boolean result = nodeController.exit();
				if(result) {			
				} else {
					errorMessage = "Fail";
				}
			} catch(java.lang.Exception e) {
				e.printStackTrace();
			}
		}
		
		nodeController.disconnect();

		return errorMessage;
	}
	
	
	private String startEngine(String nodeName, HttpServletRequest req) throws Exception {
		String errorMessage = null;
		
		String targetType = req.getParameter("targetType");
		String targetObject=req.getParameter("targetObject");

		String target = targetType + "[" + targetObject + "]";
		req.setAttribute("target", target);

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		if(!nodeController.isWorking()) {
			errorMessage = "Failed. Node [" + nodeName+"] is not booted";
		} else {
			boolean result = true;
			if(targetType.equals("container")) {
                Vector groupList = nodeController.getGroupList();
                Vector containerAllList = new Vector();

                Enumeration enumeration =  groupList.elements();
                while(enumeration.hasMoreElements()) {
                    String groupName = (String)enumeration.nextElement();
                    Vector containerList = nodeController.getContainerList(groupName);
                    Enumeration containerEnum = containerList.elements();
                    while(containerEnum.hasMoreElements()) {
                        String containerName = (String)containerEnum.nextElement();
                        containerAllList.addElement(containerName);
                    }
                }
				if(containerAllList.contains(targetObject)) {
					errorMessage = "Failed. Engine Container ["+targetObject+"] is already started";
				} else {
					result = nodeController.startContainer(targetObject);
				}
			} else if(targetType.equals("engine")) {
				Vector engineList = nodeController.getAllEngineList();
				if(engineList.contains(targetObject)) { 
					errorMessage = "Failed : Engine [" + targetObject + "] is already started";
				} else {
					result = nodeController.startEngine(targetObject);
				}
			}
			if(!result) {
				errorMessage = "Failed";
			}
		}

		nodeController.disconnect();

		return errorMessage;
	}

	private String boot(String nodeName, HttpServletRequest req) throws Exception {
		String errorMessage=null;

		String target = "node[" + nodeName + "]";
		req.setAttribute("target", target);
		
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		if(nodeController.isWorking()) {
			errorMessage = "Failed. Node [" + nodeName + "] is already booted";
		} else {

			String configFileType = req.getParameter("configFileType");
			boolean xml = true;
			if(configFileType.equals("ser")) xml = false;

			String bootMode = req.getParameter("bootMode");
			boolean dynamic = true;
			if (bootMode == null)
				dynamic = false;

			Vector bootedEngineList = nodeController.boot(dynamic, xml);
			if(bootedEngineList == null) {
				errorMessage = "Failed";
			}
		}
		
		nodeController.disconnect();
		
		return errorMessage;
	}
	
	private String down(String nodeName, HttpServletRequest req) throws Exception {
		String errorMessage = null;
		
		String targetType = req.getParameter("targetType");
		String targetObject = req.getParameter("targetObject");
			
		String target = targetType+"["+targetObject+"]";
		String allDown = req.getParameter("downAll");
        
        req.setAttribute("target", target);

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);
		if(!nodeController.isWorking()) {
			errorMessage = "Failed. Node ["+nodeName+"] is not booted";
		} else {
			boolean result = true;

		  	if(targetType.equals("node")) {

                if(allDown != null && allDown.equalsIgnoreCase("true")) {
                     Vector resultList = nodeController.downall();
                     if(resultList.size() > 0)
                         result = true;
                }
                else {
                    result = nodeController.down();
                }
			}
			else if(targetType.equals("group")) {
				Vector groupList = nodeController.getGroupList();
                if(!groupList.contains(targetObject)) {
					errorMessage = "Failed. Group ["+targetObject+"] has no started engine";
				} else {
					result = nodeController.downEngineGroup(targetObject);
				}
			} else if(targetType.equals("container")) {
                Vector groupList = nodeController.getGroupList();
                Vector containerAllList = new Vector();

                Enumeration enumeration =  groupList.elements();
                while(enumeration.hasMoreElements()) {
                    String groupName = (String)enumeration.nextElement();
                    Vector containerList = nodeController.getContainerList(groupName);
                    Enumeration containerEnum = containerList.elements();
                    while(containerEnum.hasMoreElements()) {
                        String containerName = (String)containerEnum.nextElement();
                        containerAllList.addElement(containerName);
                    }
                }

				if(!containerAllList.contains(targetObject)) {
					errorMessage = "Failed. Container ["+targetObject+"] is not started";
				} else {
					result = nodeController.downContainer(targetObject);
				}
			} else if(targetType.equals("engine")) {
				Vector engineList = nodeController.getAllEngineList();
				if(!engineList.contains(targetObject)) {
					errorMessage = "Failed. Engine ["+targetObject+"] is not started";
		  		} else {
					result = nodeController.downEngine(targetObject);
				}
			}

    		if(!result) {
				errorMessage = "Failed";
			}
		}
		
		nodeController.disconnect();

		return errorMessage;
	}

	private void checkIntegerValidity(String value, String name)
			throws Exception {
		try {
			Integer.parseInt(value);
		} catch (Exception ex) {
			throw new Exception(name
					+ " field is not valid number format :" + ex.getMessage());
		}
	}

	private void checkLongValidity(String value, String name) throws Exception {
		try {
			Long.parseLong(value);
		} catch (Exception ex) {
			throw new Exception(name
					+ " field is not valid number format :" + ex.getMessage());
		}
	}

	private JeusSystemConfig loadJeusSystemConfig() throws Exception {
		String configFilePath = CONFIG_DIR + fs + localhost + fs
				+ "JEUSMain.xml";
		File configFile = new File(configFilePath);

		WIOParameters.XML_VALIDATION = false;
		JeusSystemConfig systemConfig = (JeusSystemConfig) confManager
				.load(configFile);

		return systemConfig;
	}

	private void saveJeusSystemConfig(JeusSystemConfig systemConfig)
			throws Exception {
		String configFilePath = CONFIG_DIR + fs + localhost + fs
				+ "JEUSMain.xml";
		File configFile = new File(configFilePath);

		confManager.save(configFile, systemConfig);
	}

	private Hashtable getEngineListPerGroup(String nodeName) throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineList = null;

		if (nodeController.isWorking()) {
			engineList = new Hashtable();
			try {
				Vector engineContainers = nodeController.getContainerList(nodeName);
				for (int i = 0; i < engineContainers.size(); i++) {
					String containerName = (String) engineContainers.get(i);
					Vector engines = nodeController.getEngineList(containerName);
					engineList.put(containerName, engines);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		nodeController.disconnect();

		return engineList;
	}
	
	private Hashtable getEngineListPerEngineContainer(String nodeName, String groupName)
		throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineList = null;

		if (nodeController.isWorking()) {
			engineList = new Hashtable();
			Vector engineContainers = nodeController.getContainerList(groupName);
			for (int i = 0; i < engineContainers.size(); i++) {
				String containerName = (String) engineContainers.get(i);
				Vector engines = nodeController.getEngineList(containerName);
				engineList.put(containerName, engines);
			}
		}

		nodeController.disconnect();
		return engineList;
	}

	private Hashtable getEngineContainerListPerGroup(String nodeName)
			throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineContainerList = null;

		if (nodeController.isWorking()) {
			engineContainerList = new Hashtable();
			try {
				Vector groups = nodeController.getGroupList();
				for (int i = 0; i < groups.size(); i++) {
					String groupName = (String) groups.get(i);

					Vector engineContainers = nodeController.getContainerList(groupName);
					engineContainerList.put(groupName, engineContainers);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		nodeController.disconnect();
		return engineContainerList;
	}

}
