/*
 * Copies XML configuration files between the tool's working directory and remote nodes, choosing a
 * node-level or per-engine path from a numeric type code. retrieve and distribute dispatch on that
 * code to a system variant, which targets jeus:/config/<node>/<main file>, or to an engine
 * variant, which targets jeus:/config/<group>/<engine>/<main file> with the group cut from the
 * engine name by getGroupName. Distribution first writes the XMLTree to one temporary file under
 * work_dir with XMLUtil.saveWIO, then pushes that file with NodeControllerStub.ftp. Retrieval
 * pulls files with rftp into work_dir. Each transfer connects to one node and disconnects in a
 * finally block before the next node is handled.
 */
package jeus.tool.manager.common;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.tool.common.StatusMonitorManager;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

/**
 *
 * System / Engine configuration 관련 정보 분배를 위한 Controller
 *
 */
public class DistributeHandler {
	/**
	 * Computed once when the class loads, so every temporary path below shares this directory.
	 */
	static String work_dir = WIOParameters.WORKING_DIR + WIOParameters.FS;
	public static final String CONFIG = "config";
	/**
	 * Type별로 시스템 정보(node.xml), 엔진 (xxx.xml) 정보 가져오도록 기능분화.
	 */
	public static String retrieve(Hashtable nodeEngineList, int wioType) throws Exception{
		// Codes outside both groups fall through and yield null, so a null result can mean an
		// unknown type as well as a failed fetch in the delegated method.
		switch(wioType) {
			case 2 :
			case 4 :
			case 3 :
			case 1203 :
				return retrieveEngine(nodeEngineList, wioType);
			case 1 :
			case 7 :
			case 601 :
			case 100 :
			case 1200 :
				return retrieveSystem(nodeEngineList, wioType);
		}
		return null;
	}
	
	public static void distribute(Hashtable nodeEngineList, XMLTree valueTree, int wioType)
		throws Exception{
		// Unlisted codes are ignored: nothing is saved or sent.
		switch(wioType) {
			case 2 :
			case 4 :
			case 3 :
			case 1203 :
				distributeEngine(nodeEngineList, valueTree, wioType);
				break;
			case 1 :
			case 7 :
			case 601 :
			case 100 :
			case 1200 :
				distributeSystem(nodeEngineList, valueTree, wioType);
				break;
		}
	}// distribute()
	/**
	 * to retrieve node information...
	 */
	public static String retrieveSystem(Hashtable nodeList, int wioType) throws Exception{
		// Every node's file is fetched to this same path, so with several nodes the returned file
		// holds the last one enumerated. With an empty table nothing is fetched, but the path is
		// still returned.
		String tmpSavePath = work_dir + WIOParameters.getMainFileName(wioType);
		// Any exception in the loop, including a failed connect, is caught and turned into a null
		// result instead of being thrown.
		try{
			for(Enumeration nodeKeys = nodeList.keys(); nodeKeys.hasMoreElements();) {
				String nodeName = (String)nodeKeys.nextElement();

				NodeControllerStub nodeController = new NodeControllerStub();
				nodeController.connectTo(nodeName);
				String orgPath = "";
				// JNLP server configuration lives in its own sub directory
				if (wioType == 601) {
					orgPath = "jeus:/config/"+nodeName+"/"
					+ "JNLPServer"+"/"
					+ WIOParameters.getMainFileName(wioType);
				}
				else {
					orgPath = "jeus:/config/"+nodeName+"/"
					+ WIOParameters.getMainFileName(wioType);
				}
				try {
					nodeController.rftp(orgPath, tmpSavePath);
				} finally {
					nodeController.disconnect();
				}
			}
			return tmpSavePath;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 동기화 대상 노드 목록에 지정된 모든 노드의 xml파일를 변경한다.
	 */
	public static void distributeSystem(Hashtable nodeList, XMLTree valueTree, int wioType) throws Exception{
		// make new temp file
		String tmpSavePath = work_dir + WIOParameters.getMainFileName(wioType);

		// The tree is saved once, and that same file is pushed to every node.
		XMLUtil xmlutil = new XMLUtil();
		File saveFile = new File(tmpSavePath);
		xmlutil.saveWIO(valueTree, wioType, saveFile);
		
		// distribute to the all nodes
		NodeControllerStub nodeController = new NodeControllerStub();
		// One stub is reused: each pass connects to the next node, and the finally block closes
		// that connection before the next connectTo.
		for(Enumeration nodeKeys = nodeList.keys(); nodeKeys.hasMoreElements();) {
			String nodeName = (String)nodeKeys.nextElement();
			nodeController.connectTo(nodeName);
			String destURI = null;
			if (wioType == 601)
				destURI = "jeus:/config/"+nodeName+"/"
					+ "JNLPServer"+"/"
					+ WIOParameters.getMainFileName(wioType);
			else
				destURI = "jeus:/config/"+nodeName+"/"
					+ WIOParameters.getMainFileName(wioType);

			try {
				boolean result = nodeController.ftp(tmpSavePath, destURI, false);
				// The first failed transfer stops the loop. Nodes already handled keep the new
				// file, and later nodes are not touched.
				if(!result) {
					throw new Exception("FTP failed from "+tmpSavePath+" to "+destURI);
				}
			} finally {
				nodeController.disconnect();
			}
		} // for
	} // distributeSystem
	/**
	 * Sends a status threshold file to the nodes: for engine type 1 (the system) the nodes' own
	 * config/status-th.properties; otherwise config/&lt;group&gt;/&lt;engine&gt;/status-th.properties of each
	 * engine listed for a node (node name to a Vector of engine names), which
	 * StatusMonitorManager.getMyThreshold reads.
	 */
	public static void distributeThreshold(Hashtable nodeEngineMap, String sourcePath, int engineType) throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		for (Enumeration nodeKeys = nodeEngineMap.keys(); nodeKeys.hasMoreElements();) {
			String nodeName = (String) nodeKeys.nextElement();
			// Destinations are built before connecting. For a non-system type, a node whose value
			// is not a Vector fails before any connection is opened.
			Vector destURIs = new Vector();
			if (engineType == 1) {
				destURIs.add("jeus:/config/" + StatusMonitorManager.P_FILE_NAME);
			} else {
				Vector engineNames = (Vector) nodeEngineMap.get(nodeName);
				for (int i = 0; i < engineNames.size(); i++) {
					String engineName = (String) engineNames.get(i);
					destURIs.add("jeus:/config/" + getGroupName(engineName) + "/" + engineName + "/"
							+ StatusMonitorManager.P_FILE_NAME);
				}
			}
			nodeController.connectTo(nodeName);
			try {
				for (int i = 0; i < destURIs.size(); i++) {
					// A failure throws only after the finally block disconnects. Earlier nodes,
					// and earlier engines on this node, keep the new file.
					if (!nodeController.ftp(sourcePath, (String) destURIs.get(i), false))
						throw new Exception("FTP failed from " + sourcePath + " to " + destURIs.get(i));
				}
			} finally {
				nodeController.disconnect();
			}
		}
	}

	/**
	 * 엔진 이름에서 그룹 이름을 추출한다.
	 */
	public static String getGroupName(String engineName) {
		String groupName = engineName;
		int endIndex = 0;
		// Markers are tried in a fixed order, and the first one found wins. The > 0 test ignores a
		// marker at index 0, so a group is never empty. For example, "g1_servlet_eng" gives "g1",
		// and a name with no marker is returned whole.
		if (engineName.indexOf("_ejb_") > 0) {
			endIndex = engineName.indexOf("_ejb_");
			groupName = engineName.substring(0, endIndex);
		}
		else if (engineName.indexOf("_servlet_") > 0) {
			endIndex = engineName.indexOf("_servlet_");
			groupName = engineName.substring(0, endIndex);
		}
		else if (engineName.indexOf("_jms_") > 0) {
			endIndex = engineName.indexOf("_jms_");
			groupName = engineName.substring(0, endIndex);
		}
		else if (engineName.indexOf("_ws_") > 0) {
			endIndex = engineName.indexOf("_ws_");
			groupName = engineName.substring(0, endIndex);
		}
		else if (engineName.indexOf("_jps_") > 0) {
			endIndex = engineName.indexOf("_jps_");
			groupName = engineName.substring(0, endIndex);
		}
		return groupName;
	}
	public static String retrieveEngine(Hashtable nodeList, int wioType) throws Exception{
		String tmpSavePath = work_dir + WIOParameters.getMainFileName(wioType);
		try{
			for(Enumeration nodeKeys = nodeList.keys(); nodeKeys.hasMoreElements();) {
				String nodeName = (String)nodeKeys.nextElement();
				// 노드별로 서로 다른 이름의 tmpSavePath 를 사용한다.
				tmpSavePath = work_dir + nodeName + WIOParameters.FS
				+ WIOParameters.getMainFileName(wioType);

				// Here each node's value is one engine name String, unlike the Vector or Hashtable
				// that distributeEngine accepts. Any other type throws ClassCastException, which
				// the catch turns into null.
				String engineName = (String)nodeList.get(nodeName);
				// group이름이 필요하기 때문에 engine 이름에서 추출한다.
				String groupName = getGroupName(engineName);

				NodeControllerStub nodeController = new NodeControllerStub();
				nodeController.connectTo(nodeName);
				// for rftp usage.
				String orgPath = "jeus:/"+CONFIG+"/"+groupName+"/"
				+ engineName+"/"
				+ WIOParameters.getMainFileName(wioType);
				try {
					nodeController.rftp(orgPath, tmpSavePath);
				} finally {
					nodeController.disconnect();
				}
			}
			// The returned path belongs to the last node enumerated. An empty table returns the
			// shared work_dir path with nothing fetched.
			return tmpSavePath;
		}catch(Exception e){
			return null;
		}
	}

	public static void distributeEngine(Hashtable nodeEngineList, XMLTree valueTree, int wioType)
		throws Exception {
		// make new temp file
		String tmpSavePath = work_dir + WIOParameters.getMainFileName(wioType);

		XMLUtil xmlutil = new XMLUtil();
		File saveFile = new File(tmpSavePath);
		xmlutil.saveWIO(valueTree, wioType, saveFile);

		NodeControllerStub nodeController = new NodeControllerStub();
		for(Enumeration nodeKeys = nodeEngineList.keys(); nodeKeys.hasMoreElements();){
			String nodeName = (String)nodeKeys.nextElement();

			Object engineListObject = nodeEngineList.get(nodeName);
			Vector engineList = new Vector();
			// A Vector supplies engine names directly, while a Hashtable contributes only its
			// keys. Any other value, including null, leaves the list empty, so the node is
			// connected and disconnected with nothing sent.
			if (engineListObject instanceof Vector) {
				engineList = (Vector)nodeEngineList.get(nodeName); 
			}
			else if (engineListObject instanceof Hashtable) {
				Hashtable engineGroupMap = (Hashtable)engineListObject;
				Enumeration engineEnum = engineGroupMap.keys();
				while (engineEnum.hasMoreElements()) {
					String engineName = (String)engineEnum.nextElement();
					engineList.add(engineName);
				}
			}

			nodeController.connectTo(nodeName);

			try {
			for(Enumeration engines = engineList.elements(); engines.hasMoreElements();){
				String engineName = (String)engines.nextElement();
				String groupName = getGroupName(engineName);
				String destURI = "jeus:/"+CONFIG+"/"+groupName+"/"
							+ engineName+"/"
							+ WIOParameters.getMainFileName(wioType);
				// The same saved file goes to every engine, and the first false result throws
				// after the finally block disconnects.
				boolean result = nodeController.ftp(tmpSavePath, destURI, false);
				if(!result) {
					throw new Exception("FTP failed from "+tmpSavePath+" to "+destURI);
				}
			} // for(engines)
			} finally {
				nodeController.disconnect();
			}
		} // for(nodes)
	} // distributeEngine()
}
