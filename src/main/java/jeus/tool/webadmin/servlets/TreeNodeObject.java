/*
 * A serializable value for one node of the admin tree: a type string, normally one of the
 * constants below, a name and an active flag. The type defaults to "system" and the node counts as
 * active unless told otherwise. Two nodes are equal when both type and name match, with null names
 * equal to each other; the active flag plays no part in equality. hashCode uses the name alone,
 * which stays consistent because equal nodes always share a name.
 */
package jeus.tool.webadmin.servlets;

import java.io.Serializable;

public class TreeNodeObject implements Serializable {
	
	public final static String JEUS_SYSTEM = "system";
	public final static String NODE = "node";
	public final static String ENGINE_GROUP = "engine_group";
	public final static String ENGINE_CONTAINER = "engineContainer";
	
	public final static String EJB_ENGINE = "ejb_engine";
	public final static String SERVLET_ENGINE = "servlet_engine";	
	public final static String WEBTOB_ENGINE = "ws_engine";
	
	public final static String EJB_MODULE = "ejb_module";
	public final static String EJB = "ejb";
	
	public final static String CONTEXT_GROUP = "context_group";
	public final static String CONTEXT = "context";
	public final static String CONNECTOR = "connector";
	public final static String SERVLET = "servlet";
	
	public final static String DB_CONN_POOL_W = "cpw";
	public final static String DB_CONN_POOL_J = "cpj";
	public final static String DB_CONN_POOL_Ws = "cpws";
	public final static String DB_CONN_POOL_Js = "cpjs";
		
	public final static String JMS_ENGINE = "jms_engine";
	public final static String CLIENTS = "clients";
	public final static String CLIENT = "client";
	public final static String DESTINATIONS = "destinations";
	public final static String DESTINATION = "dest";
	public final static String CONNECTION_FACTORYS = "connection_factorys";
	public final static String CONNECTION_FACTORY = "conn_fac";
	public final static String SERVER_SESSION_POOL_FACTORYS = "server_session_pool_factorys";
	public final static String SERVER_SESSION_POOL_FACTORY = "sspool";
	public final static String DURABLE_SUBSCRIBERS = "durable_subscribers";
	public final static String DURABLE_SUBSCRIBER = "durable";
	
	public final static String USERS = "users";
	public final static String USER = "user";
	public final static String GROUPS = "groups";
	public final static String GROUP = "group";
	public final static String ROLES = "roles";
	public final static String ROLE = "role";
	public final static String ACLS = "acls";
	public final static String ACL = "acl";
	public final static String SECURITY = "security";
	
	public final static String CONNECTOR_INFOs = "cms";
	public final static String CONNECTOR_INFO = "cm";
	
	public final static String SERVLET_LISTENERs = "servlet_listeners";
	
	public final static String TOOL_SETTING = "tool";
	

	/**
	 * Used by the no-argument constructor, which otherwise leaves the name null.
	 */
	private String type = JEUS_SYSTEM;
	private String name = null;
	
	// Whether the node is active
	private boolean isActive = true;
	
	
	public TreeNodeObject() {;}
	
	public TreeNodeObject(String nodeType, String nodeName, boolean isActive) {
		this.type = nodeType;
		this.name = nodeName;
		this.isActive = isActive;
	}
	
	/**
	 * Leaves isActive at its default true.
	 */
	public TreeNodeObject(String nodeType, String nodeName) {
		this.type = nodeType;
		this.name = nodeName;
	}
	public String getType() {
		return this.type;
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean isActive() {
		return this.isActive;
	}
	
	public void setType(String nodeType) {
		this.type = nodeType;
	}
	
	public void setName(String nodeName) {
		this.name = nodeName;
	}
	
	public void setActivity(boolean isActive) {
		this.isActive = isActive;
	}
	
	
	/**
	 * A null name hashes to 0, matching equals, which treats two null names as equal.
	 */
	public int hashCode() {
		return this.name == null ? 0 : this.name.hashCode();
	}


	public boolean equals(Object otherObject) {
		if (otherObject instanceof TreeNodeObject) {
			TreeNodeObject other = (TreeNodeObject)otherObject;
			// Calls getType() on the argument, so the other node's type must be non-null or this
			// throws a NullPointerException.
			if (other.getType().equals(this.type)
					&& (other.getName() == null ? this.name == null : other.getName().equals(this.name)))
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
