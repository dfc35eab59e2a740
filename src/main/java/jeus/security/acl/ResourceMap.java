package jeus.security.acl;

/**
 * The resouce map.
 */
public abstract class ResourceMap {
	/**
	 * Protects resource.
	 *
	 * @param resource resource to be protected
	 *
	 * @return true if resource is protected
	 */
	public abstract boolean protect(Resource resource);

	/**
	 * Unprotects resource.
	 *
	 * @param resource resource to be unprotected
	 *
	 * @return true if resource isn't protected
	 */
	public abstract boolean unprotect(Resource resource);

	/**
	 * Grants role to the given resources.
	 *
	 * @param resource resource name
	 * @param roleName name of role
	 *
	 * @return true if successfully grant role
	 */
	public abstract boolean grantRole(Resource resource, String roleName);

	/**
	 * Denies role for the given resources.
	 *
	 * @param resource resource name
	 * @param roleName name of role
	 *
	 * @return true if successfully deny role
	 */
	public abstract boolean denyRole(Resource resource, String roleName);

	/**
	 * Returns roles of resource.
	 *
	 * @param resource resource name
	 *
	 * @return roles
	 */
	public abstract String[] getGrantRoles(Resource resource);

	/**
	 * Returns resources of role.
	 *
	 * @return resources
	 */
	public abstract Resource[] getGrantResources(String roleName);

	/**
	 * Returns protected resource names.
	 *
	 * @return protected resource names
	 */
	public abstract Resource[] getResources();

	/**
	 * Retrieves ACL.
	 *
	 * @param resource Resource
	 *
	 * @return ACL
	 */
	public abstract AccessControlList getACL(Resource resource);

	/**
	 * Returns true if resource is protected, otherwise return false.
	 *
	 * @param resource Resource to be checked
	 *
	 * @return if protected resource
	 */
	public abstract boolean isProtected(Resource resource);

	/**
	 * Returns protected resource.
	 *
	 * @param resource Resource to be checked
	 *
	 * @return protected resoure
	 */
	public abstract Resource getProtectedResource(Resource resource);
}
