/*
 * Reads the node's JEUSMain.xml from WIOParameters.CONFIG_DIR and finds the node element whose
 * name matches, then that node's session-router-config, then the session-router whose servlet
 * engine name matches. From these it builds a P2PSessionServerDescriptor: shared settings come
 * from session-router-config, and file-db and backup come from the matched router. A read or parse
 * failure, or any missing element on that path, makes getConfig return null rather than throw. The
 * two helpers copy child element values into descriptor objects only when the child element
 * exists.
 */
package jeus.servlet.deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.deployment.descriptor.SocketDispatcherDescriptor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;

public class SessionRouterConfiguration {
	private static final String SESSION_ROUTER_CONFIG 	= "session-router-config";
	private static final String SOCKET_DISPATCHER 		= "socket-dispatcher";
	private static final String BACK_LOG 				= "back-log";
	private static final String POOL_MIN 				= "min";
	private static final String POOL_MAX 				= "max";
	private static final String POOL_KEEPALIVE_TIME 	= "keep-alive-time";
	private static final String CONNECT_TIMEOUT 		= "connect-timeout";
	private static final String READ_TIMEOUT 			= "read-timeout";
	private static final String SHUTDOWN_TIMEOUT 		= "shutdown-timeout";
	private static final String BACKUP_TRIGGER 			= "backup-trigger";
	private static final String BACKUP_CHECKTO 			= "check-to";
	private static final String SESSION_SYNC 			= "session-sync";
	private static final String CHECK_LEVEL 			= "check-level";
	private static final String USE_NIO 				= "use-nio";
	private static final String FILE_DB 				= "file-db";
	private static final String STARTUP_CLEAR_TO 		= "startup-clear-to";
	private static final String FILE_DB_PATH 			= "file-db-path";
	private static final String PASSIVATION_TO 			= "passivation-to";
	private static final String MIN_HOLE 				= "min-hole";
	private static final String PACKING_RATE 			= "packing-rate";
	private static final String SESSION_ROUTER 			= "session-router";
	private static final String PORT 					= "port";
	private static final String SERVLET_ENGINE_NAME 	= "servlet-engine-name";
	private static final String BACKUP_SESSION_ROUTER 	= "backup-session-router";
	private static final String NODE_NAME 				= "node-name";
	private static String FS = System.getProperty("file.separator");

	/**
	 * Resolves the path as CONFIG_DIR + separator + node name + separator + "JEUSMain.xml"; for
	 * node "node1" that is CONFIG_DIR/node1/JEUSMain.xml. Callers must handle a null result, which
	 * covers every lookup failure below.
	 */
	public static P2PSessionServerDescriptor getConfig(String myNodeName, String myEngineName) {

		// get JEUSMain as XMLTree
	   String	JEUS_MAIN_PATH = WIOParameters.CONFIG_DIR+FS+myNodeName+FS+"JEUSMain.xml";
	    XMLTree  systemTree;
	    try{
	       InputStream   in = new FileInputStream(new File(JEUS_MAIN_PATH));
	       XMLUtil       xmlUtil = new XMLUtil();

	       // Parsing runs with validation off, so a file that does not match its DTD is not
	       // rejected here; any exception from opening or parsing turns into a null result.
	       boolean  validate = false;
	       systemTree = xmlUtil.process( in, validate, WIOParameters.getPublicID(1),
	       								WIOParameters.getSystemID(1));
	    } catch(Exception e){
	    	return null;
	    }

	    // get myNode which matches with myNodeName
		if( !systemTree.getName().equals("jeus-system")) {
			return null;
		}
		XMLTree myNode = null;
		Enumeration nodes = systemTree.elements("node");
		// The loop does not stop at the first match, so if several node elements share the name,
		// the last one is used.
		while(nodes.hasMoreElements()) {
			XMLTree node = (XMLTree)nodes.nextElement();
			String nodeName = XMLUtil.getSubtreeValue(node, "name");
			if(nodeName!=null && nodeName.equals(myNodeName))	myNode = node;
		}
		if(myNode==null)	return null;

		// get session-router-config of myNode
		XMLTree srouterConfigTree = myNode.getFirstElement(SESSION_ROUTER_CONFIG);
		if(srouterConfigTree==null)	return null;

		// find the session-router of this servlet engine
		XMLTree myRouter = null;
		Enumeration routers = srouterConfigTree.elements(SESSION_ROUTER);
		while(routers.hasMoreElements()) {
			XMLTree router = (XMLTree)routers.nextElement();
			String ename = XMLUtil.getSubtreeValue(router, SERVLET_ENGINE_NAME);
			if(ename==null)	continue;
			// An engine matches either by its short name or by the long form; with node "node1"
			// and ename "web1", both "web1" and "node1_servlet_web1" match.
			String longEngineName = myNodeName+"_servlet_"+ename;
			// The break makes the first matching router win, unlike the node search above.
			if(ename.equals(myEngineName) || longEngineName.equals(myEngineName)) {
				myRouter = router;
				break;
			}
		}
		if(myRouter==null)	return null;
		
		// set generic session-router info
		P2PSessionServerDescriptor desc = new P2PSessionServerDescriptor();
		// The socket dispatcher is attached only when session-router-config has a
		// socket-dispatcher child.
		setSocketDispatcher(srouterConfigTree, desc);
		
		// These settings are read from the shared session-router-config element, not from the
		// matched router, so every router on the node gets the same values.
		desc.setPort(XMLUtil.getSubtreeValue(srouterConfigTree, PORT));
		desc.setConnectTimeout(XMLUtil.getSubtreeValue(srouterConfigTree, CONNECT_TIMEOUT));
		desc.setReadTimeout(XMLUtil.getSubtreeValue(srouterConfigTree, READ_TIMEOUT));
		desc.setShutdownTimeout(XMLUtil.getSubtreeValue(srouterConfigTree, SHUTDOWN_TIMEOUT));
		desc.setBackupTrigger(XMLUtil.getSubtreeValue(srouterConfigTree, BACKUP_TRIGGER));
		desc.setBackupCheckTo(XMLUtil.getSubtreeValue(srouterConfigTree, BACKUP_CHECKTO));
		desc.setCheckLevel(XMLUtil.getSubtreeValue(srouterConfigTree, CHECK_LEVEL));
		desc.setSessionSync(XMLUtil.getSubtreeValue(srouterConfigTree, SESSION_SYNC));
		desc.setUseNio(XMLUtil.getSubtreeValue(srouterConfigTree, USE_NIO));
		desc.setNodeName(myNodeName);

		// The shared file-db is applied first and the router's own file-db second, so a
		// router-level file-db element, when present, is the last one handed to the descriptor.
		setFileDB(srouterConfigTree, desc);
		
		// set specific session-router info
		setFileDB(myRouter, desc);

		// set backup info
		XMLTree backup = myRouter.getFirstElement(BACKUP_SESSION_ROUTER);
		// A backup is recorded only when both node name and engine name are given; the port is
		// passed even if it is absent.
		if(backup!=null) {
			String nname = XMLUtil.getSubtreeValue(backup, NODE_NAME);
			String ename = XMLUtil.getSubtreeValue(backup, SERVLET_ENGINE_NAME);
			String port = XMLUtil.getSubtreeValue(backup, PORT);
			if(nname!=null && ename!=null) {
				desc.setBackupName(ename, nname, port);
			}
		}
		return desc;
	}

	/**
	 * Builds a SocketDispatcherDescriptor from the back-log, min, max and keep-alive-time children
	 * of the given element; if there is no socket-dispatcher child, the descriptor is left
	 * untouched.
	 */
	private static void setSocketDispatcher(XMLTree tree, P2PSessionServerDescriptor desc) {
		XMLTree sd = tree.getFirstElement(SOCKET_DISPATCHER);
		if(sd!=null) {
			SocketDispatcherDescriptor sdd = new SocketDispatcherDescriptor();
			sdd.setBackLog(XMLUtil.getSubtreeValue(sd, BACK_LOG));
			sdd.setKeepAliveTime(XMLUtil.getSubtreeValue(sd, POOL_KEEPALIVE_TIME));
			sdd.setMax(XMLUtil.getSubtreeValue(sd, POOL_MAX));
			sdd.setMin(XMLUtil.getSubtreeValue(sd, POOL_MIN));
			desc.setSocketDispatcher(sdd);
		}
	}

	/**
	 * Builds a FileDBDescriptor from the min-hole, packing-rate, passivation-to, file-db-path and
	 * startup-clear-to children. It does nothing when the given element has no file-db child,
	 * which is what lets the router-level call keep the shared value.
	 */
	private static void setFileDB(XMLTree tree, P2PSessionServerDescriptor desc) {
		XMLTree fileDb = tree.getFirstElement(FILE_DB);
		if(fileDb!=null) {
			FileDBDescriptor fdesc = new FileDBDescriptor();
			fdesc.setMinHole(XMLUtil.getSubtreeValue(fileDb, MIN_HOLE));
			fdesc.setPackingRate(XMLUtil.getSubtreeValue(fileDb, PACKING_RATE));
			fdesc.setPassivationTo(XMLUtil.getSubtreeValue(fileDb, PASSIVATION_TO));
			fdesc.setPath(XMLUtil.getSubtreeValue(fileDb, FILE_DB_PATH));
			fdesc.setStartupClearTo(XMLUtil.getSubtreeValue(fileDb, STARTUP_CLEAR_TO));

			desc.setFileDB(fdesc);
		}
	}
}
