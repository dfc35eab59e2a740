package jeus.security.acl;

/**
 * The user map.
 */
public abstract class UserMap{
	/**
	 * Returns true if user exist, false if user not exist, or if failed.
	 *
	 * @param userName user's name
	 *
	 * @return true if user exist
	 */
	public abstract boolean existUser(String userName);

	/**
	 * Adds user.
	 *
	 * @param user user to be added
	 *
	 * @return true if successfully added, false if not(if already exist, or if failed)
	 */
	public abstract boolean addUser(User user);

	/**
	 * Removes user.
	 *
	 * @param userName user's name
	 *
	 * @return true if successfully removed, false if not(if user is not exist, or if failed)
	 */
	public abstract boolean removeUser(String userName);

	/**
	 * retrieves user.
	 *
	 * @param userName user's name
	 *
	 * @return user
	 */
	public abstract User getUser(String userName);

	/**
	 * Retrieves all users.
	 *
	 * @return all users
	 */
	public abstract User[] getUsers();

	/**
	 * Retrieves all user names.
	 *
	 * @return all user names
	 */
	public abstract String[] getUserNames();

	/**
	 * Returns true if exist group name, doesn't if group doesn't exist, or if failed,.
	 *
	 * @param groupName group name
	 *
	 * @return true if group exist
	 */
	public abstract boolean existGroup(String groupName);

	/**
	 * Adds group.
	 *
	 * @param group group name to be added
	 *
	 * @return true if successfully added, false if not(if already exist, if failed)
	 */
	public abstract boolean addGroup(Group group);

	/**
	 * Removes group.
	 *
	 * @param groupName group name to be removed
	 *
	 * @return true if successfully removed, false if not(if group is not exist, if failed)
	 */
	public abstract boolean removeGroup(String groupName);

	/**
	 * Retrieves group.
	 *
	 * @param groupName group name to be retrieved
	 *
	 * @return group
	 */
	public abstract Group getGroup(String groupName);

	/**
	 * Retrieves all groups.
	 *
	 * @return all groups
	 */
	public abstract Group[] getGroups();

	/**
	 * Retrieves all group names.
	 *
	 * @return all group names
	 */
	public abstract String[] getGroupNames();

	/**
	 * Assigns user to group.
	 *
	 * @param userName user's name
	 * @param groupName group name
	 *
	 * @return true if successfully assigned, false if not(if already assigned, if failed)
	 */
	public abstract boolean assignUserGroup(String userName, String groupName);


	/**
	 * Unassigns user from group.
	 *
	 * @param userName user's name
	 * @param groupName group name
	 *
	 * @return true if successfully unassigned, false if not(if user is not in group, if failed)
	 */
	public abstract boolean unassignUserGroup(String userName, String groupName);

	/**
	 * Retrieves groups that the given user belongs to.
	 *
	 * @param userName user's name
	 *
	 * @return groups
	 */
	public abstract Group[] getUserGroups(String userName);

	/**
	 * Returns true if the given user belongs to the given group, false if not, or if failed,
	 *
	 * @param userName user's name
	 * @param groupName group name
	 *
	 * @return true if user is in group
	 */
	public abstract boolean isUserInGroup(String userName, String groupName);

	/**
	 * Retrieves users belong to the given group.
	 *
	 * @param groupName group name
	 *
	 * @return users
	 */
	public abstract User[] getUsersInGroup(String groupName);

	/**
	 * Assigns group to given group.
	 *
	 * @param childGroupName child group's name
	 * @param parentGroupName parent group's name
	 *
	 * @return true if successfully assigned, false if not(if already assigned, if circulation occurs, if failed)
	 */
	public abstract boolean assignGroupGroup(String childGroupName, String parentGroupName);


	/**
	 * Checks whether the new Group Structure makes Circulation.
	 * If Is to assign child to parent, it has to check whether
	 * parent is under child.
	 * @param childGroup
	 * @param parentGroup
	 */
	public abstract boolean checkLoopInGroup(String childGroup, String parentGroup);

	/**
	 * Unassigns group from given group.
	 *
	 * @param childGroupName child group's name
	 * @param parentGroupName parent group's name
	 *
	 * @return true if successfully unassigned, false if not(if parent group is not parent of given group, if failed)
	 */
	public abstract boolean unassignGroupGroup(String childGroupName, String parentGroupName);

	/**
	 * Retrieves parent group's name of the given group.
	 *
	 * @param groupName group's name
	 *
	 * @return parent group's name
	 */
	public abstract String getParentGroup(String groupName);

	/**
	 * Retrieves all child groups's names of the given group.
	 *
	 * @param parentGroupName parent group name
	 *
	 * @return all child group names
	 */
	public abstract String[] getChildGroupNames(String parentGroupName);
}
