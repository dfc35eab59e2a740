/*
 * Holds a snapshot of one node's monitored state: lists of live engine, group, node and container
 * names, plus per-container monitor results fetched on demand. Callers fill the lists through the
 * setters, then query membership, counts or iterators. The setters store the given Vector itself,
 * so later changes by the caller show through here. Container details come from
 * EngineContainerMonitorManager, which receives the current nodeName. setContainerMonitorInfo
 * caches those results in containerMonitorList, and the no-argument getContainerMonitorInfo then
 * iterates that cache.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.tool.monitorapi.EngineContainerMonitorManager;
import jeus.tool.monitorapi.JeusMonitorFactory;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.util.logging.JeusLogger;

public class NodeMonitorInfo implements MonitorInfo, Serializable {

	private static final String NODE_NAME = "name";
	private static final String TYPE = "type";
	private static final String NAME = "name";
	
	private Vector engineList = null;
	private Vector allEngineList = null;
	private Vector groupList = null;
	private Vector nodeList = null;
	private Vector containerList = null;
	private String nodeName = null;

	private NodeControllerStub controller = new NodeControllerStub();
	
	private static JeusLogger logger = JeusMonitorFactory.logger;
	
	public static final String HOST_NAME = "";

	/**
	 * All lists start empty rather than null, so the count and iterator methods work before any
	 * setter is called.
	 */
	public NodeMonitorInfo() {
		engineList = new Vector();
		allEngineList = new Vector();
		groupList= new Vector();
		nodeList = new Vector();
		containerList = new Vector();
	}
	
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setEngineList(Vector list) {
		this.engineList = list;
	}

	public Vector getEngineList() {
		return engineList;
	}

	public void setGroupList(Vector list) {
		this.groupList = list;
	}

	public Vector getGroupList() {
		return groupList;
	}

	public void setNodeList(Vector list) {
		this.nodeList = list;
	}

	public void setAllEngineList(){
		
	}
	
	public void setContainerList(Vector list){
		
	}

	/**
	 * Membership uses Vector.contains, so names match by equals; a null list gives false.
	 */
	public boolean checkEngineAlive(String engineName) {
		if(engineList != null && engineList.contains(engineName))
			return true;
		else
			return false;
	}
	
	/**
	 * Precondition: groupList must be non-null, since only the argument is null-checked; a null
	 * name returns false.
	 */
	public boolean checkGroupAlive(String groupName) {
		if(groupName != null && groupList.contains(groupName))
			return true;
		else
			return false;
	}

	public boolean checkNodeAlive(String nodeName) {
		if(nodeName != null && nodeList.contains(nodeName))
			return true;
		else
			return false;
	}

	/**
	 * Count methods return 0 for a null list, but the iterator methods below need a non-null list.
	 */
	public int getAliveEngineCount(){
		if (engineList == null) return 0;
		return engineList.size();
	}
	
	public int getAllEngineCount() {
		if (allEngineList == null) return 0;
		return allEngineList.size();		
	}
	
	public int getAliveGroupCount() {
		if (groupList == null) return 0;
		return groupList.size();
	}
	
	public int getAliveContainerCount() {
		if (containerList == null) return 0;
		return containerList.size();
	}

	/**
	 * Iterates the stored Vector directly, so changing that Vector while iterating fails fast with
	 * ConcurrentModificationException.
	 */
	public Iterator getAliveEngineList() {
		return engineList.iterator();
	}

	public Iterator getAllEngineList() {
		return allEngineList.iterator();
	}

	public Iterator getAliveGroupList() {
		return groupList.iterator();
	}
	
	public Iterator getAliveContainerList(){
		return containerList.iterator();
	}

	/**
	 * Builds a fresh manager for one container on each call. If getMonitorInfo throws
	 * MonitorException, the trace is printed and a default-constructed EngineContainerMonitorInfo
	 * is returned, not null.
	 */
	public EngineContainerMonitorInfo getContainerMonitorInfo(String engineContainerName) {
		
		EngineContainerMonitorInfo ecMonitorInfo = new EngineContainerMonitorInfo();
		String[] arg = {engineContainerName};
		EngineContainerMonitorManager ecMonitorMng = new EngineContainerMonitorManager(nodeName, arg);
		try {
			ecMonitorInfo = (EngineContainerMonitorInfo)ecMonitorMng.getMonitorInfo();
		}catch(MonitorException e){
			e.printStackTrace();
		}
		return ecMonitorInfo;
	}

	/**
	 * Filled by setContainerMonitorInfo, and each call appends without clearing, so two calls over
	 * 3 container names leave 6 entries.
	 */
	ArrayList containerMonitorList = new ArrayList();
	public void setContainerMonitorInfo(){
		Iterator cIte = containerList.iterator();
		String engineContainerName;
		EngineContainerMonitorInfo ecMonitorInfo = new EngineContainerMonitorInfo();
		// One try wraps the whole loop: the first failure stops it, keeping the results already
		// added and skipping the remaining names.
		try {
			while(cIte.hasNext()) {
				engineContainerName = (String)cIte.next();
				String[] arg = { engineContainerName };
				EngineContainerMonitorManager ecMonitorMng = new EngineContainerMonitorManager(nodeName, arg);
				ecMonitorInfo = (EngineContainerMonitorInfo) ecMonitorMng.getMonitorInfo();
				containerMonitorList.add(ecMonitorInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public Iterator getContainerMonitorInfo(){
		return containerMonitorList.iterator();
	}
	
}
