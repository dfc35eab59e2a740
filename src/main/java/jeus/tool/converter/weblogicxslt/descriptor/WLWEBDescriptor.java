/*
 * Holds a web module's EJB, resource and resource-environment reference tables along with an
 * optional role mapping.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.RoleMappingDescriptor;

public class WLWEBDescriptor {
	/**
	 * All three tables start empty and are replaced whole by the setters; the role mapping stays
	 * null until it is set.
	 */
	Hashtable resRefs = new Hashtable();
	Hashtable resEnvRefs = new Hashtable();
	Hashtable ejbRefs = new Hashtable();
	RoleMappingDescriptor roleMapping = null;

	public void setEJBRefs(Hashtable refs ){ ejbRefs = refs;}
	public void setResourceRefs(Hashtable refs ){ resRefs  = refs;}
	public void setResourceEnvRefs(Hashtable refs ){ resEnvRefs  = refs;}

	public Hashtable getEJBRefs(){ return ejbRefs;}
	public Hashtable getResourceRefs(){ return resRefs ;}
	public Hashtable getResourceEnvRefs(){ return resEnvRefs ;}
	
	public void setRoleMapping(RoleMappingDescriptor rm) {
		this.roleMapping = rm;
	}
	public RoleMappingDescriptor getRoleMapping(){
		return this.roleMapping;
	}
}
