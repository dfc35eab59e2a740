/*
 * Serves the tree-view client of an admin tool: GET is handed to doPost, which reads a "command"
 * parameter and for most commands writes one serialized Java object, usually a String, to an
 * ObjectOutputStream on the response. Tree data is plain text in which each entry is
 * "type_:_name", children follow the name inside "(<[" and "]>)", and siblings are separated by
 * commas. The refreshNode command builds the full tree by joining the SystemTreeManager output,
 * the four security lists made by treeParse and a fixed deployment branch. Other commands list the
 * JNDI namespace, rebuild one subtree from a HowToGet descriptor, or use a NodeControllerStub or
 * engine monitor to boot, stop, suspend or undeploy. The shared rootNode and mg and the security
 * and deployment string fields are rewritten on every refresh, which runs inside
 * synchronized(this).
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Group;
import jeus.security.acl.Resource;
import jeus.security.acl.Role;
import jeus.security.acl.User;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.SystemMonitor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.SystemTreeManager;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.monitor.EJBEngineMonitor;
import jeus.tool.manager.monitor.HowToGet;
import jeus.tool.manager.monitor.WEBEngineMonitor;
import jeus.tool.manager.monitor.WIOMonitorManager;
import jeus.tool.manager.tree.AdminTreeNode;
import jeus.tool.webadmin.filter.SecurityCheckFilter;
import jeus.util.JeusProperties;

public class SystemTreeViewServlet extends HttpServlet {

    private SystemMonitor systemMonitor = new SystemMonitor();
    /**
     * Short host name computed once in init and returned as-is by the getLocalHost command.
     */
    private String localhost = null;

    Hashtable securityTable = new Hashtable();

    String usersStr;
    String groupStr;
    String roleStr;
    String aclStr;

    /**
     * Joins a numeric type code to its label in every encoded entry; seperatorSize is the length
     * of this separator, 3.
     */
    public static final String seperator = "_:_";
    public static final int seperatorSize = 3;

    String securityList = null;
    String rootList = null;
    String deployStr = "";

    XMLTree systemTree;

    // -----------------------------------------------------------------
    // Servlet initialization
    // -----------------------------------------------------------------
    public void init(ServletConfig config) throws ServletException {
	try {
	    localhost = JeusProperties.getLocalInetAddress().getHostName();
	    // Keeps only the part before the first dot, e.g. "node1.lan" gives "node1"; index > 0
	    // leaves a name that starts with a dot or has no dot unchanged.
	    int index = localhost.indexOf('.');
	    if (index > 0) {
		localhost = localhost.substring(0, index);
	    }
	    // XML validation is switched off for the manager classes before any tree is built; any
	    // failure here is rethrown as a ServletException carrying only the message text, so the
	    // servlet does not start.
	    WIOParameters.XML_VALIDATION = false;
	    initSecurity();
	} catch (Exception ex) {
	    throw new ServletException(ex.toString());
	}
    }
    // e.g. 101_:_Users(<[102_:_UserA,102_:_UserB]>)
    public String treeParse(int type, int subtype, Vector v) {
	// Each element is cast according to subtype (102 User, 104 Group, 106 Role, 108 Resource,
	// which uses toString), and an element of another class throws ClassCastException.
	String str = "";
	// The label is only assigned inside the loop, so an empty vector yields an empty label:
	// treeParse(101, 102, empty) returns "101_:_(<[]>)", while two users give
	// "101_:_Users(<[102_:_UserA,102_:_UserB]>)".
	String name = "";
	for (int i = 0; i < v.size(); i++) {
	    if (subtype == 102) {
		str = str + subtype + seperator + ((User) v.get(i)).getName();
		name = "Users";
	    } else if (subtype == 104) {
		str = str + subtype + seperator + ((Group) v.get(i)).getName();
		name = "Groups";
	    } else if (subtype == 106) {
		str = str + subtype + seperator + ((Role) v.get(i)).getName();
		name = "Roles";
	    } else if (subtype == 108) {
		str = str + subtype + seperator + ((Resource) v.get(i)).toString();
		name = "ACLs";
	    }
	    // The comma goes between entries only, never after the last one.
	    if (i != v.size() - 1)
		str = str + ",";
	}
	str = type + seperator + name + "(<[" + str + "]>)";
	return str;
    }

    public void initSecurity() {

	// Each string is first set to its empty form so that, if a JeusSecurityManager call throws,
	// the lists not yet reached still hold a well-formed branch; lists already read keep their
	// real data.
	usersStr = this.treeParse(101, 102, new Vector());
	groupStr = this.treeParse(103, 104, new Vector());
	roleStr = this.treeParse(105, 106, new Vector());
	aclStr = this.treeParse(107, 108, new Vector());
	try {
	    Vector userList = JeusSecurityManager.getUsers();
	    usersStr = this.treeParse(101, 102, userList);

	    Vector groupList = JeusSecurityManager.getGroups();
	    groupStr = this.treeParse(103, 104, groupList);

	    Vector roleList = JeusSecurityManager.getRoles();
	    roleStr = this.treeParse(105, 106, roleList);

	    Vector aclList = JeusSecurityManager.getResources();
	    aclStr = this.treeParse(107, 108, aclList);
	} catch (Exception ee) {
	    // The failure is printed to stdout and swallowed, so a refresh still returns a tree.
	    ee.printStackTrace(System.out);
	}
    }

    public String initDeployment(int type, String svcName) {
	// E.g. initDeployment(1121, "ejb") gives "1121_:_ejb".
	return String.valueOf(type) + seperator + svcName;
    }

    /**
     * Builds the fixed deployment branch with five leaves and no children:
     * ",1110_:_Deployment(<[1120_:_application,1121_:_ejb,1122_:_servlet,1123_:_application
     * client,1124_:_rar]>)". The leading comma lets it be appended straight after another entry.
     */
    public void getDeployStrBasicOnly() {
	deployStr = initDeployment(1120, "application");
	deployStr = deployStr + "," + initDeployment(1121, "ejb") + "," + initDeployment(1122, "servlet") + ","
		+ initDeployment(1123, "application client") + "," + initDeployment(1124, "rar");

	deployStr = ",1110" + seperator + "Deployment(<[" + deployStr + "]>)";
    }

    /**
     * Same layout as the basic variant, except the EAR content from mg is nested under the
     * application leaf when it is non-blank; refreshNode uses the basic variant.
     */
    public void getDeployStr() {
	deployStr = initDeployment(1120, "application");
	if (mg.getEARContentString() != null && !mg.getEARContentString().trim().equals("")) {
	    deployStr = deployStr + "(<[" + mg.getEARContentString() + "]>)";
	}
	deployStr = deployStr + "," + initDeployment(1121, "ejb") + "," + initDeployment(1122, "servlet") + ","
		+ initDeployment(1123, "application client") + "," + initDeployment(1124, "rar");

	deployStr = ",1110" + seperator + "Deployment(<[" + deployStr + "]>)";
    }

    // -----------------------------------------------------------------
    // Execute
    // -----------------------------------------------------------------
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	req.getParameter("title");

	// GET is handled exactly like POST.
	doPost(req, res);
    }

    // Instance field for Tree Structure
    AdminTreeNode rootNode;
    /**
     * rootNode and mg are created once per servlet instance in the initializer block below and
     * shared by all requests; refreshNode rebuilds them under the servlet's lock.
     */
    SystemTreeManager mg;
    {
	// Root Node(JEUS System Tree)
	rootNode = new AdminTreeNode("JEUS System", 1, false);

	// Tree Manager
	mg = new SystemTreeManager();
    }

    // Appends the names bound under ctx, recursing into sub-contexts
    private static void subContext(Context ctx, String prefix, StringBuffer treeStr) throws NamingException {
	// For each binding it appends "3001_:_name", and if the bound object is itself a Context it
	// recurses so that the children follow the name in their own brackets. Every entry is followed
	// by a comma, including the last: a root holding a and a context b that holds c gives
	// "(<[3001_:_a,3001_:_b(<[3001_:_c,]>),]>)".
	try {
	    NamingEnumeration nl = ctx.list("");
	    NameClassPair nc;
	    int count = 0;
	    treeStr.append("(<[");
	    while (nl.hasMoreElements()) {
		count++;
		nc = (NameClassPair) nl.next();
		treeStr.append("3001_:_" + nc.getName());

		// If the lookup throws, obj stays a plain Object, so the entry is written without
		// children.
		Object obj = new Object();
		
		try {
			obj = ctx.lookup(nc.getName());
		}
		catch (Exception e) {
			//ignore
		} finally {
		    // Recursion sits in finally so it runs whether or not the lookup succeeded.
		    if (obj instanceof Context)
		           subContext((Context) obj, prefix + "|--", treeStr);
		
	    	    treeStr.append(",");
		}
		
	    }
	}
	catch (Exception ee) {
	     //ignore
	}
	// Appended even when listing throws, so the brackets stay balanced for the client parser.
	treeStr.append("]>)");
    }

    /**
     * Looks up one name through the JEUS context factory at WIOParameters.HOST_NAME and fills
     * infos[0..2] with the name, the bound object's class and its toString; infos needs at least
     * three slots. On a NamingException the array is returned as it was passed in.
     */
    public static Object[] getJNDITreeInfo(String jndiName, Object[] infos) {
		Hashtable env = new Hashtable();
		env.put(
		    InitialContext.INITIAL_CONTEXT_FACTORY,
		    "jeus.jndi.JEUSContextFactory");
		env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
		env.put(
		    javax.naming.Context.PROVIDER_URL,
		    WIOParameters.HOST_NAME);
		
		try
		{
		    InitialContext initctx = new InitialContext(env);
		    Object ctx = initctx.lookup(jndiName);
		    

		    infos[0] = jndiName;
		    infos[1] = ctx.getClass();
		    infos[2] = ctx.toString();
		}
		catch (NamingException e)
		{
		    e.printStackTrace();
		}
		return infos;
	}
    
    /**
     * Looks up the root "" as a Context and encodes the whole namespace through subContext; if the
     * initial context or the root lookup fails, it returns whatever was appended, possibly an
     * empty string.
     */
    public String getJNDITreeInfo() {
	Hashtable env = new Hashtable();
	StringBuffer treeStr = new StringBuffer();

	env.put(InitialContext.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JEUSContextFactory");
	env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
	env.put(javax.naming.Context.PROVIDER_URL, WIOParameters.HOST_NAME);

	try {
		InitialContext initctx = new InitialContext(env);
	    Context ctx = (Context) initctx.lookup("");
	    subContext(ctx, "", treeStr);
	} catch (NamingException e) {
	    e.printStackTrace();
	}

	return treeStr.toString();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

	// Stays null until the response stream is opened; the catch block relies on this to decide
	// whether there is a stream to close.
	ObjectOutputStream objOut = null;
	
	JeusSecurityManager.setEnginePrincipal("ENGINE_PRINCIPAL_PLACEHOLDER");
	
	try {
	    // Get parameter
	    String command = req.getParameter("command");
	    String data = req.getParameter("data");

	    String engineName = req.getParameter("engineName");
	    String nodeName = req.getParameter("nodeName");
	    Command cmd = new Command(command, data);

	    // Constructing the ObjectOutputStream writes its stream header at once, so every reply is
	    // read by the client as a Java object stream.
	    objOut = new ObjectOutputStream(res.getOutputStream());

	    // 3.1 Content Type
	    res.setContentType("application/octet-stream");

		    
	    //-----------------
	    if (cmd.getCmd().equals("viewJNDITree")) {
			String jndiTreeStr = getJNDITreeInfo();	    	
			objOut.writeObject(jndiTreeStr);
	    }
	    // 3.2 command for Tree Refresh(whole)
	    else if (cmd.getCmd().equals("refreshNode")) {
			String trNodeContent;
			// The tree is rebuilt into the shared rootNode and the security and deployment fields
			// are rewritten; the lock stops two refreshes from mixing their intermediate state.
			synchronized (this) {
			// Build Tree
			mg.constructOnlyBasicTree(rootNode);
	
			// Tree Parser(converting into string)
			trNodeContent = mg.getTreeContentString();
	
			// Tree Structure for SECURITY
			initSecurity();
			getDeployStrBasicOnly();
			String trSecContent = "100_:_Security(<[" + usersStr + "," + groupStr + "," + roleStr + "," + aclStr + "]>)";
	
			// Tool setting
			String toolStr = String.valueOf(3000) + seperator + "toolsetting,";
			// toolStr ends with a comma and deployStr starts with one, giving
			// "(<[3000_:_toolsetting,<tree>,100_:_Security(<[...]>),1110_:_Deployment(<[...]>)]>)"
			// once wrapped below.
			trNodeContent = toolStr + trNodeContent + "," + trSecContent + "," + deployStr;
			}
	
		objOut.writeObject("(<[" + trNodeContent + "]>)");
	    }
	    // 3.3 command for Local Host Name
	    else if (cmd.getCmd().equals("getLocalHost")) {
		// Get Host Name
		objOut.writeObject(localhost);
	    }
	    // 3.4 command for language setting
	    else if (cmd.getCmd().equals("getLanguage")) {
		String language = "";

		// With no cookies the reply is an empty string; if several cookies are named "language",
		// the last one wins.
		Cookie cookielist[] = req.getCookies();

		if (cookielist != null) {

		    for (int i = 0; i < cookielist.length; i++) {
			if (cookielist[i].getName() != null && cookielist[i].getName().equals("language")) {
			    language = cookielist[i].getValue();
			}
		    }
		}
		objOut.writeObject(language);
	    }
	    // 3.5 command for Partial Reload
	    else if (cmd.getCmd().equals("partialReload")) {
	    	// nodeType picks which request parameters go into the HowToGet descriptor; an
	    	// unmatched nodeType sends an empty string, and a missing nodeType throws a
	    	// NullPointerException that the outer catch handles.
	    	String nodeType = req.getParameter("nodeType");
	    	String reloadString = "";

	    	if (nodeType.equals("engineContainer")) {
				String ecName = req.getParameter("engineContainerName");
				String[] subInfo = { ecName };
				HowToGet detailInfo = new HowToGet(9, ecName, 9, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			else if (nodeType.equals("node")) {
				String[] subInfo = { nodeName };
				HowToGet detailInfo = new HowToGet(8, nodeName, 8, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			else if (nodeType.equals("deploy_application")) {
				String[] subInfo = { "application" };
				HowToGet detailInfo = new HowToGet(1120, "application", 1120, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			else if (nodeType.equals("servlet")) {
				String servletEngName = req.getParameter("servletEngineName");
				String ctxGroupName = req.getParameter("contextGroupName");
				String ctxName = req.getParameter("contextName");
				String[] subInfo = { ctxGroupName, ctxName };
				HowToGet detailInfo = new HowToGet(4, servletEngName, 402, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			else if (nodeType.equals("connector")) {
				String servletEngName = req.getParameter("servletEngineName");
				String ctxGroupName = req.getParameter("contextGroupName");
				String[] subInfo = { ctxGroupName };
				HowToGet detailInfo = new HowToGet(4, servletEngName, 404, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			else if (nodeType.equals("context") || nodeType.equals("servlet_listeners")) {
				String servletEngName = req.getParameter("servletEngineName");
				String ctxGroupName = req.getParameter("contextGroupName");
				String[] subInfo = { ctxGroupName };
				HowToGet detailInfo = new HowToGet(4, servletEngName, 401, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);			 
			}
			else if (nodeType.equals("context_group")) {
				String servletEngName = req.getParameter("servletEngineName");
				String[] subInfo = { servletEngName };
				HowToGet detailInfo = new HowToGet(4, servletEngName, 4, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			} 
			else if (nodeType.equals("ejb_module")) {
				String ejbEngName = req.getParameter("ejbEngineName");
				String[] subInfo = { ejbEngName };
				HowToGet detailInfo = new HowToGet(2, ejbEngName, 2, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			else if (nodeType.equals("ejb")) {
				String ejbEngName = req.getParameter("ejbEngineName");
				String ejbModuleName = req.getParameter("ejbModuleName");
				String[] subInfo = { ejbModuleName };
				HowToGet detailInfo = new HowToGet(2, ejbEngName, 300, subInfo);
				reloadString = mg.getPartialContentString(nodeName, detailInfo);
			}
			objOut.writeObject(reloadString);
		}
	    // 3.6 Node down
	    else if (cmd.getCmd().equals("nodeDown")) {
			// disconnect runs in finally here, so the connection is closed even if down() throws;
			// the other control commands below disconnect only after the call succeeds.
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			try {
			    nodeController.down();
			} finally {
			    nodeController.disconnect();
			}
			objOut.writeObject("node down success");
	    }
	    // 3.6-1 bootall
	    else if (cmd.getCmd().equals("bootall")) {
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			// The boot mode flags come from the global WIOParameters rather than from the request.
			nodeController.bootall(WIOParameters.IS_DYNAMIC_BOOT, WIOParameters.IS_XML_BOOT);
			nodeController.disconnect();
			objOut.writeObject("bootall success");
	    }
	    
	    else if (cmd.getCmd().equals("downall")) {
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			nodeController.downall();
			nodeController.disconnect();
			objOut.writeObject("downall success");
	    }	    
	    // 3.7 Local Server Down
	    else if (cmd.getCmd().equals("engineDown")) {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);
		nodeController.downEngine(engineName);
		nodeController.disconnect();
		objOut.writeObject("success");
	    }
	    // 3.8 Group down
	    else if (cmd.getCmd().equals("groupDown")) {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);
		nodeController.downEngineGroup(engineName);
		nodeController.disconnect();
		objOut.writeObject("group down success");
	    }
	    // 3.9-1 Container down
	    else if (cmd.getCmd().equals("containerDown")) { 
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);
		nodeController.downContainer(engineName);
		nodeController.disconnect();
		objOut.writeObject("success 1-1 ");
	    }
		
	    // 3.9 node bootup
	    else if (cmd.getCmd().equals("nodeBoot")) { 
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			nodeController.boot(WIOParameters.IS_DYNAMIC_BOOT, WIOParameters.IS_XML_BOOT);
			nodeController.disconnect();
			objOut.writeObject("node boot  success3-2");
	    }

	    // 3.9 Group bootup
	    else if (cmd.getCmd().equals("startGroup")) { 
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			// Same call as startContainer below; only the reply string differs.
			nodeController.startContainer(engineName);
			nodeController.disconnect();
			objOut.writeObject("success3-2");
	    } 
		    // 3.10 Container bootup
		else if (cmd.getCmd().equals("startContainer")) { 
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			nodeController.startContainer(engineName);
			nodeController.disconnect();
			objOut.writeObject("success3");
		}
		else if (cmd.getCmd().equals("startall")) { 
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			// The literal "all" is passed as the container name.
			nodeController.startContainer("all");
			nodeController.disconnect();
			objOut.writeObject("success");
		}
	    // 3.11 Engine bootup
	    else if (cmd.getCmd().equals("startEngine")) { 
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			nodeController.startEngine(engineName);
			nodeController.disconnect();
			objOut.writeObject("success2");
	    }
	    // 3.12 EJB Module Terminate
	    else if (cmd.getCmd().equals("ejbTerminate")) {
		// engineName carries the module name to undeploy; this branch writes no reply object.
		WIOMonitorManager repository = new WIOMonitorManager();
		String ejbEngineName = req.getParameter("ejbEngineName");
		EJBEngineMonitor ejbEngMonitor = (EJBEngineMonitor) repository.getMonitor(2, nodeName, ejbEngineName);
		ejbEngMonitor.execCommand("undeploy", engineName);
	    }
	    // 3.13 WEB Engine
	    else if (cmd.getCmd().equalsIgnoreCase("terminate") || cmd.getCmd().equalsIgnoreCase("resume") || cmd.getCmd().equalsIgnoreCase("suspend") || cmd.getCmd().equalsIgnoreCase("undeploy")) {
		// The command is matched case-insensitively and passed to the monitor in lower case. This
		// branch writes no reply object, and the monitor's boolean result is kept only in val.
		String servletEngineName = req.getParameter("servletEngineName");
		String ejbEngineName = req.getParameter("ejbEngineName");
	
		WIOMonitorManager repository = new WIOMonitorManager();
		String fullarg[] = { null, null, null };
		boolean val = false;
		String servletNm = "";
		String queryString = "";
	
		// Monitor Servlet, EJB mixed
		if (ejbEngineName == null) {
		    if (engineName.equals(req.getParameter("contextGroupName"))) {
			fullarg[0] = engineName;
		    } else {
			if (engineName.equals(req.getParameter("servletNm"))) {
			    servletNm = "/webadmin/servlets/WEBEngineControlServlet";
			    queryString = "title=Monitor&target=context" + "&node=" + nodeName + "&engineContainer=" + req.getParameter("engineContainer") + "&context_group=" + req.getParameter("contextGroupName") + "&servlet_engine=" + servletEngineName + "&context=" + req.getParameter("contextName");
			    fullarg[0] = req.getParameter("contextGroupName");
			    fullarg[1] = req.getParameter("contextName");
			    fullarg[2] = engineName;
			} else {
			    fullarg[0] = req.getParameter("contextGroupName");
			    fullarg[1] = engineName;
			}
		    }
		    WEBEngineMonitor webengMonitor = (WEBEngineMonitor) repository.getMonitor(4, nodeName, servletEngineName);
		    val = webengMonitor.execCommand(cmd.getCmd().toLowerCase(), fullarg);
		} else {
		    String ejbModuleName = req.getParameter("ejbModuleName");
		    EJBEngineMonitor ejbEngMonitor = (EJBEngineMonitor) repository.getMonitor(2, nodeName, ejbEngineName);
		    ejbEngMonitor.execCommand(cmd.getCmd().toLowerCase(), ejbModuleName);
		}
	    }
	
	    // Checked against the raw parameter after the command chain, so it can follow any branch
	    // above and shows the access error page.
	    if (command.equals("notPermission")) {
			SecurityCheckFilter.showAccessErrorPage(res);
	    }
	}catch (Throwable e) {
		e.printStackTrace(System.out);
	    if (!res.isCommitted())
		res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    else if (objOut != null)
		objOut.close();
	}
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    public void destroy() {
	//not need to implement
	return;
    }
}
