package jeus.tool.manager.tree;

import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.manager.WIOContext;
import jeus.tool.manager.monitor.AdminMonitor;
import jeus.tool.manager.monitor.HowToGet;
import jeus.tool.manager.monitor.WIOMonitorManager;
import jeus.tool.manager.WIOParameters;

/**
 * Tree node that mirrors an AdminMonitor. name holds the short display name, and getRealName
 * rebuilds the full monitor name from GROUP_NAME and a per-type marker.
 */
public class AdminTreeNode {
    String name;
    int type;
    //if isbooted can get info it have sub monitor
    boolean isBooted;
    //if this node has no machine_name info, null
    String machineName;
    //groupName
    String GROUP_NAME;//MACHINE_NAME
    AdminTreeNode parent;
    // if you want to get monitor use this monitor object.
    //otherwise null
    AdminMonitor monitor;
    /**
     * Each node holds its own repository; setMonitor looks monitors up there by type and real
     * name.
     */
    WIOMonitorManager repository = new WIOMonitorManager();
    Vector children = new Vector();
    public final static String NT_SEP = "_:_";
    public AdminTreeNode(String name, int type, boolean isBooted) {
        this.name = name;
        this.type = type;
        this.isBooted = isBooted;
    }
    /**this constructor can be used at the first node
     **/
    public AdminTreeNode(AdminMonitor monitorObject) {
        this.type = monitorObject.getType();
        this.name = monitorObject.getName();
        this.monitor = monitorObject;
        this.isBooted = monitorObject.isWorking();
        // machineName is always null at this point in a new node, so this only tests whether the
        // monitor carries a machine name. The short name is derived only in that case.
        if((machineName == null) && (monitorObject.getMachineName() != null)) {
            this.machineName = monitorObject.getMachineName();
            if(monitorObject.getGroupName() != null) {
                this.GROUP_NAME = monitorObject.getGroupName();
            }
            //monitor names carry the group prefix, strip it from the displayed name
            if(type == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
                if(GROUP_NAME != null) {
                    // Drops the group prefix plus one separator character, so with GROUP_NAME "g1"
                    // the name "g1_x" becomes "x".
                    name = monitorObject.getName().substring(GROUP_NAME.length() + 1);
                }
            }
            else if(type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE)  {
                // "grp_ejb_Foo" gives 3 + 5 = 8 and the name "Foo". These markers must match the
                // ones getRealName adds back.
                int startIndex = monitorObject.getName().indexOf("_ejb_") + 5;
                name = monitorObject.getName().substring(startIndex);
            }
            else if(type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)  {
                int startIndex = monitorObject.getName().indexOf("_servlet_") + 9;
                name = monitorObject.getName().substring(startIndex);
            }
            else if(type == WIOParameters.CONTEXT_TYPE_WS_ENGINE)  {
                int startIndex = monitorObject.getName().indexOf("_ws_") + 4;
                name = monitorObject.getName().substring(startIndex);
            }
            else if(type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE)  {
                int startIndex = monitorObject.getName().indexOf("_jms_") + 5;
                name = monitorObject.getName().substring(startIndex);
            }
            else if(type == WIOParameters.CONTEXT_TYPE_JPS_ENGINE) {
                int startIndex = monitorObject.getName().indexOf("_jps_") + 5;
                name = monitorObject.getName().substring(startIndex);
            }
        }
        //add the sub monitors of this monitor
        //as children of this node
        makeSubTreeOfMonitor(monitorObject);
    }
    /**
     * Sets both the machine name and the group name.
     **/
    public void setMachineName(String val) {
        // Also becomes the prefix getRealName uses from now on.
        machineName = val;
        GROUP_NAME = val;
    }
    public String getMachineName() {
        return machineName;
    }
    public void setMonitor() {
        if(repository == null) {
            return;
        }
        if(machineName != null) {
            monitor = (AdminMonitor) repository.getMonitor(type, machineName, getRealName());
        }
        else {
            monitor = (AdminMonitor) repository.getMonitor(type, getRealName());
        }
        // If the lookup finds nothing, isBooted keeps its old value. makeSubTreeOfMonitor then
        // gets null and returns at once.
        if(monitor != null) {
            isBooted = monitor.isWorking();
        }
        if(isBooted) {
            makeSubTreeOfMonitor(monitor);
        }
    }
    public void setMonitor(String machineName) {
        if(repository == null) {
            return;
        }
        monitor = (AdminMonitor) repository.getMonitor(type, machineName, getRealName());
        if(monitor != null) {
            isBooted = monitor.isWorking();
        }
        if(isBooted) {
            makeSubTreeOfMonitor(monitor);
        }
    }
    /**
     * method is make a tree structure using given
     * monitor's children.
     */
    public void makeSubTreeOfMonitor(AdminMonitor givenMonitor) {
        if(givenMonitor == null) {
            return;
        }
        Enumeration enumeration = givenMonitor.elements();
        if(enumeration == null) {
            return;
        }
        while(enumeration.hasMoreElements()) {
            AdminMonitor subMonitor = (AdminMonitor) enumeration.nextElement();
            if(subMonitor == null) {
                continue;
            }
            //if monitor name! is my child name, skip this monitor
            if(containChildName(subMonitor.getName())) {
                continue;
            }
            //create node using subAdmin Monitor
            AdminTreeNode subNode = new AdminTreeNode(subMonitor);
            //add this sub node into my child vector.
            add(subNode);
        }
    }
    /**
     * Returns Group name of this JVM
     * @return the group name
     */
    public String getGroupName() {
        return GROUP_NAME;
    }
    /**
     * Returns the way to getThis monitor.
     * @return the HowToGet object
     */
    public HowToGet howToGetMonitor() {
        if(monitor != null) {
            return monitor.getHowToGet();
        }
        return null;
    }
    public Object getMonitorObject(HowToGet thisway) {
        if((monitor == null) || (thisway == null)) {
            return null;
        }
        return monitor.getMonitorObject(thisway);
    }
    public String getRealName() {
        if(GROUP_NAME == null) {
            return name;
        }
        // Reverses the constructor's stripping. GROUP_NAME "g", type 2 and name "Foo" give
        // "g_ejb_Foo". Other types keep the bare name.
        if(type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE) {
            return new StringBuffer().append(GROUP_NAME).append("_ejb_").append(name).toString();
        }
        else if(type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) {
            return new StringBuffer().append(GROUP_NAME).append("_jms_").append(name).toString();
        }
        else if(type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE) {
            return new StringBuffer().append(GROUP_NAME).append("_servlet_").append(name).toString();
        }
        else if(type == WIOParameters.CONTEXT_TYPE_WS_ENGINE) {
            return new StringBuffer().append(GROUP_NAME).append("_ws_").append(name).toString();
        }
        else if(type == WIOParameters.CONTEXT_TYPE_JPS_ENGINE) {
            return new StringBuffer().append(GROUP_NAME).append("_jps_").append(name).toString();
        }
        else if(type == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
            return new StringBuffer().append(GROUP_NAME).append("_").append(name).toString();
        }
        return name;
    }
    public String toString() {
        return getRealName();
    }
    public String getName() {
        return name;
    }
    public boolean isBooted() {
        return isBooted;
    }
    public int getType() {
        return type;
    }
    public int getChildCount() {
        return children.size();
    }
    public AdminTreeNode getChildAt(int i) {
        return (AdminTreeNode) children.elementAt(i);
    }
    public AdminTreeNode getParent() {
        return parent;
    }
    public void setParent(AdminTreeNode myNode) {
        this.parent = myNode;
    }
    public int getIndexOfChild(AdminTreeNode kid) {
        return children.indexOf(kid);
    }
    public void remove(int childIndex) {
        AdminTreeNode child = getChildAt(childIndex);
        children.removeElementAt(childIndex);
        // The parent link is cleared only after the child leaves the vector.
        child.setParent(null);
    }
    public Enumeration elements() {
        if(children == null) {
            children = new Vector();
        }
        return children.elements();
    }
    public void removeAllChildren() {
        // Removes from the last index down, so each removal leaves the lower indices in place.
        for(int i = getChildCount() - 1; i >= 0; i--) {
            remove(i);
        }
    }
    public void setType(int val) {
        type = val;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setBooted(boolean val) {
        isBooted = val;
    }
    /**
     * return the monitor, is monitor alive?
     * @return boolean
     */
    public boolean isMonitorWorking() {
        if(monitor == null) {
            return false;
        }
        return monitor.isWorking();
    }
    /**
     * does the child list contain a node with this real name?
     */
    public boolean containChildName(String name) {
        Enumeration enumeration = children.elements();
        while(enumeration.hasMoreElements()) {
            AdminTreeNode child = (AdminTreeNode) enumeration.nextElement();
            if(child.getRealName().equals(name)) {
                return true;
            }
        }
        return false;
    }
    //add AdminTreeNode to vector
    public void add(AdminTreeNode child) {
        children.add(child);
        child.setParent(this);
    }
    //return the path array for use selecting the tree 
    public AdminTreeNode[] getPath() {
        return getPathToRoot(this, 0);
    }
    /**
     * Unlike the model's version, this has no root to stop at and climbs until getParent is null.
     * A node with a parent and a grandparent yields length 3.
     */
    protected AdminTreeNode[] getPathToRoot(AdminTreeNode aNode, int depth) {
        AdminTreeNode[] retNodes;
        // This method recurses, traversing towards the root in order
        // size the array. On the way back, it fills in the nodes,
        // starting from the root and working back to the original node.

        /* Check for null, in case someone passed in a null node, or
          	they passed in an element that isn't rooted at root. */
        if(aNode == null) {
            if(depth == 0) {
                return null;
            }
            else {
                retNodes = new AdminTreeNode[depth];
            }
        }
        else {
            depth++;
            retNodes = getPathToRoot(aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }
    public WIOContext getContext() {
        WIOContext tmp = new WIOContext();
        tmp.setHowToGet(howToGetMonitor());
        tmp.setLevel(20);
        tmp.setDomain("domain_admin");
        tmp.setValue(getRealName());
        tmp.setType(type);
        tmp.setMachineName(machineName);
        return tmp;
    }
    public String getTreeContent() {
        if(isBooted) {
            // Gives, for example, "2_:_g_ejb_Foo", or "-2_:_g_ejb_Foo" when the node is not
            // booted.
            return new StringBuffer().append(type).append(NT_SEP).append(getRealName()).toString();
        }
        else {
            return new StringBuffer().append("-").append(type).append(NT_SEP).append(getRealName()).toString();
        }
    }
}
