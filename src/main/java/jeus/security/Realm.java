/*
 * Contract for a store of roles, role references and protected resources. It also authorizes a
 * user against a resource. The TYPE constants name the storage kinds: serialized, XML or database.
 * Most operations return a boolean and report failure as JSMException.
 */
package jeus.security;

import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.acl.Resource;
import jeus.security.util.ObjectVector;

public interface Realm {
	public static final String TYPE_SER = "ser";
	public static final String TYPE_XML = "xml";
	public static final String TYPE_DB = "db";

	/* authorize user */
	public boolean authorize (String userName, Resource res) throws JSMException;

	/* role operation from realm data */
	public boolean addRole(String roleName, String desc) throws JSMException;
	public boolean removeRole(String roleName) throws JSMException;
	public boolean setRoleDescription(String roleName, String desc) throws JSMException;
	public String getRoleDescription(String roleName) throws JSMException;
	public Vector getRoles() throws JSMException;
	public boolean assignRole(String user_or_group, String roleName) throws JSMException;
	public boolean unassignRole(String user_or_group, String roleName) throws JSMException;
	public Vector getAssignedRoles(String user_or_group) throws JSMException;
	public boolean linkRoleRef(String roleref_name, String role_name) throws JSMException;
	public boolean unlinkRoleRef(String roleref_name) throws JSMException;
	/**
	 * The reference name comes before the caller's user name, which is the reverse of the order
	 * serviceMessage reads them from a message.
	 */
	public boolean isCallerInRole(String ref_name, String caller_username) throws JSMException;
	public ObjectVector getRoleHashSets(String roleRefName) throws JSMException;
	/**
	 * Takes the roles as an ObjectVector argument as well as returning a boolean.
	 */
	public boolean getCurrentRolesOfGroup(String userName, ObjectVector roles) throws JSMException;
	public Vector getPrincipalsInRole(String roleName) throws JSMException;
	
	/* resource protection operation */
	public boolean protectResource(Resource resource) throws JSMException;
	public boolean unprotectResource(Resource resource) throws JSMException;
	public boolean grantRole(Resource res, String roleName) throws JSMException;
	public boolean denyRole(Resource res, String roleName) throws JSMException;
	public Vector getResources() throws JSMException;
	public Vector getGrantRoles(Resource resource) throws JSMException;
	public Resource getProtectedResource(Resource resource) throws JSMException;
	
	/**
	 * Returns the descriptor the realm was configured from, and declares no JSMException.
	 */
	public RealmDescriptor getRealmDescriptor();
}
