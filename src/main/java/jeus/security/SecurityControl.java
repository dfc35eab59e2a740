/*
 * Exposes static entry points for realm administration, queries and authentication, each
 * forwarding to JeusSecurityManager. Mutating calls pass true as their final argument, while the
 * queries, authenticate and commit forward without it. commit asks the manager to save the realm.
 * Several methods are aliases that forward to the same manager call under another name.
 */
package jeus.security;

import java.security.Principal;
import java.util.Vector;

import jeus.security.acl.Resource;
import jeus.security.acl.User;
import jeus.server.JeusServer;

public class SecurityControl
{
	/**
	 * Installs the security manager with the flag true and no export step. A JSMException is
	 * printed and rethrown; any other failure becomes JSMException 8181 and its cause is dropped.
	 */
	public static void init() throws JSMException
	{
		try
		{
			JeusSecurityManager.installJSM(JeusServer.getJSMDescriptor(), true);
		} catch (JSMException je)
		{
			je.printStackTrace();
			throw je;
		} catch (Throwable t)
		{
			throw new JSMException(8181);
		}
	}

	/**
	 * Installs the manager with the flag false, then exports it under nodename; the export runs
	 * only if installation did not throw. Errors map as in init(), but nothing is printed.
	 */
	public static void init(String nodename) throws JSMException
	{
		try
		{
			JeusSecurityManager.installJSM(JeusServer.getJSMDescriptor(), false);

			JeusSecurityManager.export(nodename);
		} catch (JSMException je)
		{
 			throw je;
		} catch (Throwable t)
		{
			throw new JSMException(8181);
		}
	}

	public static void addRole (String rolename, String desc)
		throws JSMException
	{
		JeusSecurityManager.addRole(rolename, desc, true);
	}

	public static void addUser (String username, String password)
		throws JSMException
	{
		JeusSecurityManager.addUser(username, password, true);
	}

	public static void addGroup (String groupname)
		throws JSMException
	{	
		JeusSecurityManager.addGroup(groupname, true);
	}

	
	public static void removeRole (String rolename)
		throws JSMException
	{
		JeusSecurityManager.deleteRole(rolename, true);
	}

	public static void removeUser (String username)
		throws JSMException
	{
		JeusSecurityManager.deleteUser(username, true);
	}

	public static void removeGroup (String groupname)
		throws JSMException
	{
		JeusSecurityManager.deleteGroup(groupname, true);
	}

	
	public static void assignUserGroup (String username, String groupname) 
		throws JSMException
	{
		JeusSecurityManager.assignUserGroup(username, groupname, true);
	}

	/**
	 * Alias of assignUserGroup.
	 */
	public static void assignUserToGroup (String user, String group)
		throws JSMException
	{
		JeusSecurityManager.assignUserGroup(user, group, true);
	}

	public static void assignRole (String principalname, String rolename)
		throws JSMException
	{
		JeusSecurityManager.assignRole(principalname, rolename, true);
	}

	/**
	 * Alias of assignRole; the four-argument overload below grants a role on a resource instead.
	 */
	public static void grantRole (String subject, String role)
		throws JSMException
	{
		JeusSecurityManager.assignRole(subject, role, true);
	}

	/**
	 * Wraps type, name and action into one Resource before granting rolename on it; denyRole
	 * builds the same kind of Resource to deny.
	 */
	public static void grantRole (String resourceType, String resourceName, 
		String resourceAction, String rolename)
		throws JSMException
	{
		JeusSecurityManager.grantRole(
			new Resource(resourceType, resourceName, resourceAction), rolename, true);
	}
	

	public static void unassignUserGroup (String username, String groupname)
		throws JSMException
	{
		JeusSecurityManager.unassignUserGroup(username, groupname, true);
	}

	/**
	 * Alias of unassignUserGroup.
	 */
	public static void removeUserFromGroup (String user, String group)
		throws JSMException
	{
		JeusSecurityManager.unassignUserGroup(user, group, true);
	}
	
	public static void unassingRole (String principalname, String rolename)
		throws JSMException
	{
		JeusSecurityManager.unassignRole(principalname, rolename, true);
	}

	/**
	 * Alias of unassingRole.
	 */
	public static void revokeRole (String subject, String role)
		throws JSMException
	{
		JeusSecurityManager.unassignRole(subject, role, true);
	}

	public static void denyRole (String resourceType, String resourceName, 
		String resourceAction, String rolename)
		throws JSMException
	{
		JeusSecurityManager.denyRole(
			new Resource(resourceType, resourceName, resourceAction), rolename, true);
	}
	
	public static Vector getUsers ()
		throws JSMException
	{
		return JeusSecurityManager.getUsers();
	}

	public static Vector getGroups ()
		throws JSMException
	{
		return JeusSecurityManager.getGroups();
	}

	public static boolean isUserInGroup(String username, String groupname)
		throws JSMException
	{
		return JeusSecurityManager.isUserInGroup(username, groupname);
	}

	/**
	 * Fetches the full user list and tests membership with Vector.contains on a new User built
	 * from the name, so the result depends on how User defines equality. A null list counts as no
	 * users.
	 */
	public static boolean isUser(String username)
		throws JSMException
	{
		Vector users = getUsers();
		if (users == null) return false;

		if (users.contains(new User(username))) return true;
		return false;
	}

	public static void setUserPassword(String username, String password)
		throws JSMException
	{
		JeusSecurityManager.setUserPassword(username, password, true);
	}

	/**
	 * Alias of setUserPassword.
	 */
	public static void changeUserPassword(String user, String password)
		throws JSMException
	{
		JeusSecurityManager.setUserPassword(user, password, true);
	}

	/**
	 * Declared to throw any Exception, unlike the other methods here, which throw only
	 * JSMException.
	 */
	public static boolean authenticate(String username, String password)
		throws Exception
	{
		return JeusSecurityManager.authenticate(username, password);
	}

	
	public static void commit()
		throws JSMException
	{
		JeusSecurityManager.saveRealm();
	}

	public static String getUserPassword(String password)
		throws JSMException
	{
		return JeusSecurityManager.getUserPassword(password);
	}
	
	public static Principal getRunPrincipal()
		throws JSMException
	{
		return JeusSecurityManager.getRunPrincipal();
	}

	public static Principal getCallPrincipal()
		throws JSMException
	{
		return JeusSecurityManager.getCallPrincipal();
	}
}
