/*
 * Keeps two node-name lists for a cluster, all nodes and clustered nodes, and builds per-node info
 * by creating a NodeMonitorManager for each clustered name. The setters store the given Vectors
 * themselves.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import jeus.tool.monitorapi.NodeMonitorManager;
import jeus.tool.monitorapi.exceptions.MonitorException;

public class ClusterMonitorInfo implements MonitorInfo, Serializable {
    private Vector allNodeList = new Vector();
    private Vector clusteredNodeList = new Vector();
	
    public void setAllNodeList(Vector list) {
    	allNodeList = list;
    }

    public void setClusteredNodeList(Vector list) {
    	clusteredNodeList = list;
    }
    
    public Iterator getAllNodeList() {
    	return allNodeList.iterator();
    }
    
    public Iterator getClusteredNodeList() {
    	return clusteredNodeList.iterator();
    }
    
    public Iterator getMonitorInfo() {
		Iterator cnli = clusteredNodeList.iterator();
		ArrayList nodeMonitorList = new ArrayList();
		NodeMonitorInfo nodeMonitorInfo = new NodeMonitorInfo();
    	
		try {
			// Each element must be a String node name; on any exception the loop stops and only
			// the infos gathered so far are returned.
			while(cnli.hasNext()) {
				String nodeName = (String)cnli.next();
				NodeMonitorManager nodeMonitorMng = new NodeMonitorManager(nodeName, null);
				nodeMonitorInfo = (NodeMonitorInfo)nodeMonitorMng.getMonitorInfo();
				nodeMonitorList.add(nodeMonitorInfo);
			}
		}catch(Exception e) {}
		
		return nodeMonitorList.iterator();
    }
    
    /**
     * Looks up a single node by name, whether or not it is in the clustered list, and passes on
     * the manager's MonitorException.
     */
    public NodeMonitorInfo getMonitorInfo(String nodeName) throws MonitorException {
    	NodeMonitorInfo nodeMonitorInfo = new NodeMonitorInfo();
    	NodeMonitorManager nodeMonitorMng = new NodeMonitorManager(nodeName, null);
    	
    	nodeMonitorInfo = (NodeMonitorInfo)nodeMonitorMng.getMonitorInfo();
    	
    	return nodeMonitorInfo;
    }
}
