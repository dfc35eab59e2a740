package jeus.security.acl;

import jeus.security.util.RoleHashSet;

/**
 * The role map.
 */
public abstract class RoleMap {
	/**
	 * Adds role.
	 *
	 * @param role Role to be added
	 *
	 * @return true if successfully added
	 */
	public abstract boolean addRole(Role role);

	/**
	 * Removes role.
	 *
	 * @param roleName name of role to be removed
	 *
	 * @return true if successfully removed
	 */
	public abstract boolean removeRole(String roleName);

	/**
	 * Assigns role to the given principals.
	 *
	 * @param principalName the given principal's name
	 * @param roleName name of role
	 *
	 * @return true if successfully assigned
	 */
	public abstract boolean assignRole(String principalName, String roleName);

	/**
	 * Unassigns role of the given principal.
	 *
	 * @param principalName the given principal's name
	 * @param roleName name of role
	 *
	 * @return true if successfully unassigned
	 */
	public abstract boolean unassignRole(String principalName, String roleName);

	/**
	 * Returns role of principal.
	 *
	 * @param principalName principal's name
	 *
	 * @return roles
	 */
	public abstract Role[] getAssignedRoles(String principalName);

	/**
	 * Returns role.
	 *
	 * @param roleName name of role
	 *
	 * @return role
	 */
	public abstract Role getRole(String roleName);

	/**
	 * Returns roles.
	 *
	 * @return roles
	 */
	public abstract Role[] getRoles();

	/**
	 * Returns role of principal.
	 *
	 * @param principalName principal's name
	 *
	 * @return roles
	 */
	public abstract RoleHashSet getAssignedRoleHashSet(String principalName);

	/**
	 * Maps Role Id to Role
	 *
	 * @param roleRefName
	 * @param roleName
	 * @return
	 */
	public abstract boolean linkRoleRef(String roleRefName, String roleName);

	/**
	 * Unmaps Role Id to Role
	 *
	 * @param roleRefName
	 * @return
	 */
	public abstract boolean unlinkRoleRef(String roleRefName);

	/**
	 * Gets Roles Linked to Role Id
	 *
	 * @param roleRefName
	 * @return
	 */
	public abstract String getLinkedRoleName(String roleRefName);

	/**
	 * Gets Principal names of the given role name.
	 *
	 * @param roleName role name
	 *
	 * @return principal names
	 */
	public abstract String[] getPrincipalNames(String roleName);

	/**
	 * Givens role is really exist.
	 *
	 * @param roleName role name
	 *
	 * @return true if given role is exist
	 */
	public abstract boolean existRole(String roleName);
}
