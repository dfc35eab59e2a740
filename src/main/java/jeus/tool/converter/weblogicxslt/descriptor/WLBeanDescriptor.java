/*
 * Mutable holder for one bean's conversion data: its EJB name, JNDI and local JNDI names,
 * destination and connection-factory JNDI names, a call-by-reference flag, and three reference
 * lists. Every member is a plain getter or setter with no checks. The only conversion is the flag,
 * which the setter parses from text.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Vector;

public class WLBeanDescriptor {
	private String ejbName;
	private String jndiName;
	private String localJndiName;
	private String destinationJndiName;
	private String connectionFacJndiName;
	private boolean callByReference = false; 
	/**
	 * The three reference lists start empty rather than null, so callers can iterate them before
	 * any setter runs. Each setter replaces the whole Vector, and that includes storing null.
	 */
	private Vector ejbRefs = new Vector(0);
	private Vector resourceRefs = new Vector(0);
	private Vector resourceEnvRefs = new Vector(0);	
	
	public String getEJBName(){return ejbName;}
	public String getJNDIName(){return jndiName;}
	public String getLocalJNDIName(){return localJndiName;}
	public boolean getCallByReference(){return callByReference;}
	
	public void setEJBName(String val){ejbName = val;}
	public void setJNDIName(String val){ jndiName = val;}
	public void setLocalJNDIName(String val){localJndiName = val;}
	/**
	 * Boolean.valueOf ignores case, so "true" or "TRUE" gives true. Null, "yes" or any other text
	 * gives false, so a missing value clears the flag.
	 */
	public void setCallByReference(String val){callByReference = Boolean.valueOf(val).booleanValue();}
	
	public String getDestinationJndiName() {
		return destinationJndiName;
	}
	public void setDestinationJndiName(String destinationJndiName) {
		this.destinationJndiName = destinationJndiName;
	}
	
	public String getConnectionFacJndiName() {
		return connectionFacJndiName;
	}
	public void setConnectionFacJndiName(String connectionFacJndiName) {
		this.connectionFacJndiName = connectionFacJndiName;
	}
	
	public Vector getEJBRefs() {
		return ejbRefs;
	}
	public void setEJBRefs(Vector v) {
		this.ejbRefs = v;
	}
	
	public Vector getResourceRefs() {
		return resourceRefs;
	}
	public void setResourceRefs(Vector v) {
		this.resourceRefs = v;
	}
	
	public Vector getResourceEnvRefs() {
		return resourceEnvRefs;
	}
	public void setResourceEnvRefs(Vector v) {
		this.resourceEnvRefs = v;
	}
}
