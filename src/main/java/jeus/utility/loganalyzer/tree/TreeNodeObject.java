/*
 * Represents one entry in the log analyzer tree: a named, typed node that may carry a log
 * directory, a file name and a timestamp layout, plus a booted flag and a machine name. Nodes link
 * both ways, since add sets the child's parent and remove clears it, and getPath walks that parent
 * chain. getRealName builds the display text, and toString returns it so a JTree shows it by
 * default. getContext wraps the node in a WIOContext.
 */
package jeus.utility.loganalyzer.tree;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.manager.WIOContext;
import jeus.tool.manager.monitor.AdminMonitor;
import jeus.tool.manager.monitor.WIOMonitorManager;

public class TreeNodeObject implements Serializable {
	String name;

	String logPath;

	String logFile;

	DateFormatInfo timeFormat;

	int type;

	boolean isBooted;
	boolean isJMS = false;

	String machineName;

	TreeNodeObject parent;

	/**
	 * Transient fields are skipped by serialization, so after deserialization monitor and
	 * repository are null, because field initializers do not run then.
	 */
	transient AdminMonitor monitor;

	transient WIOMonitorManager repository = new WIOMonitorManager();

	// ---------------- Child Tree
	Vector children = new Vector();

	
	public static int ANA_YEAR = 1;
	public static int ANA_MONTH = 2;
	public static int ANA_DAY = 3;
	public static int ANA_TIME = 4;
	
	public TreeNodeObject(String name, int type, boolean isBooted) {
		this.name = name;
		this.type = type;
		this.isBooted = isBooted;
	}

	public TreeNodeObject(String name, int type,  String logPath, String logFile, boolean isBooted){
		this.name = name;
		this.type  = type;
		this.logPath = logPath;
		this.logFile = logFile;
		this.isBooted = isBooted;
	}
	public TreeNodeObject(String name, int type, String logPath, String logFile, DateFormatInfo timeFormat, boolean isBooted) {
		this.name = name;
		this.type  = type;
		this.logPath = logPath;
		this.logFile = logFile;
		this.timeFormat = timeFormat;
		this.isBooted = isBooted;
	}

	/**
	 * Leaves isBooted false and timeFormat null.
	 */
	public TreeNodeObject(String name, String logPath, String logFile, int type) {
		this.logPath = logPath;
		this.logFile = logFile;
		this.type = type;
		this.name = name;
	}


	public void setMachineName(String val) {
		machineName = val;
	}

	public String getMachineName() {
		return machineName;
	}

	/**
	 * Without a machine name the bare name is returned. Otherwise, for machine m1 and name x, type
	 * 2 gives m1_ejb_x, 3 gives m1_jms_x, 4 gives m1_servlet_x, 5 gives m1_ws_x and 9 gives m1_x;
	 * any other type returns just x.
	 */
	public String getRealName() {
		if (machineName == null)
			return name;

		if (type == 2) {
			StringBuffer sb = new StringBuffer();
			sb.append(machineName).append("_").append("ejb").append("_").append(
					name);
			return sb.toString();
		} else if (type == 3) {
			StringBuffer sb = new StringBuffer();
			sb.append(machineName).append("_").append("jms").append("_").append(
					name);
			return sb.toString();
		} else if (type == 4) {
			StringBuffer sb = new StringBuffer();
			sb.append(machineName).append("_").append("servlet").append("_")
					.append(name);
			return sb.toString();
		} else if (type == 5) {
			StringBuffer sb = new StringBuffer();
			sb.append(machineName).append("_").append("ws").append("_").append(
					name);
			return sb.toString();
		} else if (type == 9) {
			StringBuffer sb = new StringBuffer();
			sb.append(machineName).append("_").append(name);
			return sb.toString();

		} else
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

	public TreeNodeObject getChildAt(int i) {
		return (TreeNodeObject) children.elementAt(i);
	}

	public TreeNodeObject getParent() {
		return parent;
	}

	public boolean isJMS() {
		return isJMS;
	}

	public void setIsJMS(boolean flag) {
		isJMS = flag;
	}
	
	public void setParent(TreeNodeObject myNode) {
		parent = myNode;
	}

	public int getIndexOfChild(TreeNodeObject kid) {
		return children.indexOf(kid);
	}

	/**
	 * An index out of range throws before anything changes. The removed child's parent is cleared,
	 * so its getPath no longer reaches this node.
	 */
	public void remove(int childIndex) {
		TreeNodeObject child = getChildAt(childIndex);
		children.removeElementAt(childIndex);
		child.setParent(null);
	}

	public Enumeration elements() {
		if (children == null)
			children = new Vector();
		return children.elements();
	}

	public void removeAllChildren() {
		// Removing from the last index down keeps the remaining indices valid as the Vector shifts
		// elements.
		for (int i = getChildCount() - 1; i >= 0; i--) {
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
	 * Compares against each child's display name from getRealName, not its plain name, so the
	 * machine prefix and type tag must match too.
	 */
	public boolean containChildName(String name) {

		Enumeration enum1 = children.elements();
		for (; enum1.hasMoreElements();) {
			TreeNodeObject child = (TreeNodeObject) enum1.nextElement();
			if (child.getRealName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Appends without checking for duplicates, then points the child's parent at this node.
	 */
	public void add(
			jeus.utility.loganalyzer.tree.TreeNodeObject child) {
		children.add(child);
		child.setParent(this);
	}

	

	public String getLogPath() {
		return this.logPath;
	}
	
	public String getLogFile() {
		return this.logFile;
	}
	
	public DateFormatInfo getTimeFormat() {
		return this.timeFormat;
	}
	
	public TreeNodeObject[] getPath() {
		return getPathToRoot(this, 0);
	}

	/**
	 * Climbs until a null parent, so a non-null start gives a path that begins at the topmost
	 * ancestor and ends with aNode. Depth counts levels on the way up and fixes each node's slot
	 * on the way back; a null start returns null.
	 */
	protected TreeNodeObject[] getPathToRoot(TreeNodeObject aNode, int depth) {
		TreeNodeObject[] retNodes;
		/*
		 * Check for null, in case someone passed in a null node, or they passed
		 * in an element that isn't rooted at root.
		 */
		if (aNode == null) {
			if (depth == 0)
				return null;
			else
				retNodes = new TreeNodeObject[depth];
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	/**
	 * Each call builds a fresh WIOContext holding this node, its display name, its type and its
	 * machine name.
	 */
	public WIOContext getContext() {
		WIOContext tmp = new WIOContext();
		tmp.setLevel(21);
		tmp.setAnyObject(this);
		tmp.setValue(getRealName());
		tmp.setType(type);
		tmp.setMachineName(machineName);

		return tmp;
	}
}
