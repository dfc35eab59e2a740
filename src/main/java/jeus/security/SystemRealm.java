package jeus.security;

import java.security.Principal;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.acl.Group;
import jeus.security.acl.User;

/**
 * The SystemRealm provides the basic functionality of a security realm.
 */
public interface SystemRealm extends Realm, JeusSecurityService
{
	String getRealmType() throws JSMException;
	
	String getRealmSourcePath() throws JSMException;

	boolean authenticate(User user, Credential cred) throws JSMException;
	/**
	 * Gets the password of specified user.
	 * 
	 * @param user		username
	 */
	public String getPassword(String user) throws JSMException;

	public Principal getCallPrincipal() throws JSMException;
	public Principal getRunPrincipal() throws JSMException;
	
	/**
	 * Examines whether specified user exists.
	 * 
	 * @param username	username
	 * @return true if the user exists.
	 */
	public boolean existUser(String username) throws JSMException;

	/**
	 * Adds a new user.
	 * 
	 * @param user		username
	 * @param password	password
	 * @return true if adding user is succeeded
	 * @see #saveRealm
	 */
	public boolean addUser(String user, String password) throws JSMException;

	/**
	 * Removes a user.
	 * 
	 * @param username	username
	 * @see #addUser
	 */
	public boolean removeUser(String username) throws JSMException;


	/**
	 * Sets the password of specified user.
	 * 
	 * @param  user   		username
	 * @param  password		password
	 * @see  #saveRealm()
	 */
	public boolean setUserPassword(String user, String password) throws JSMException;
	
	/**
	 * Sets up the cipher algorithm name to the descriptor.
	 * 
	 * @param cipher the cipher
	 */
	void setCipherToDescriptor(String cipher) throws JSMException;
	
	/**
	 * Checks if the user credential is valid.
	 * 
	 * @param user the user
	 * @param cred the credential
	 */
	boolean checkUserCredential(User user, Credential cred) throws JSMException;

	/**
	 * @param user a user name
	 * @return a Principal of the user
	 */
	Principal getUser(String user) throws JSMException;

	/**
	 * @return the users in a vector
	 */
	Vector getUsers() throws JSMException;

	/**
	 * Updates the security realm.
	 */
	boolean updateSecurityRealm() throws JSMException;

	// ------------ Group-related methods ------------//
	/**
	 * Examines whether indicated group exists.
	 * 
	 * @param groupName	groupname
	 * @return true if the group exists
	 */
	boolean existGroup(String groupName) throws JSMException;

	/** 
	 * Add a new group.
	 * 
     * @param  groupName     groupname
     * @return true if success
     */
	boolean addGroup(String groupName) throws JSMException;

    /**
	 * Removes indicated groups.
	 * 
	 * @param  groupName  	groupname
	 * @return true if successful
	 */
	boolean removeGroup(String groupName) throws JSMException;

	/**
	 * @return a Group of the group in jeus.security.acl.Group
	 */
	jeus.security.acl.Group getGroup(String groupName) throws JSMException;

	/**
     * @return the groups in a vector
	 */
    Vector getGroups() throws JSMException;

	/** 
	 * Assigns a user to a group.
	 * 
	 * @param username   username
	 * @param groupname  groupname
	 * @return true if successful
	 */
	boolean assignUserGroup(String username, String groupname) throws JSMException;

	/** 
	 * Unassigns a user from a group.
	 * 
	 * @param  username username
	 * @param  groupname  groupname
	 * @return true if successful
	 */
	boolean unassignUserGroup(String username, String groupname) throws JSMException;

	/**
	 * Gets the groups for indicated user.
	 * 
	 * @param user user name
	 * @return a vector of groups
	 */
	Vector getUserGroups(String user) throws JSMException;

    /** 
	 * Identifies if a user associates with a group.
	 * 
	 * @param  username username
	 * @param  groupname groupname
	 * @return true if the user is in the group
	 */
    boolean isUserInGroup(String username, String groupname) throws JSMException;

    Vector getUsersInGroup(String groupname)  throws JSMException;

    // Group to Group operation 
    /** 
	 * Assigns a group to a group.
	 * 
	 * @param  parentGroup parent group name
	 * @param  childGroup	 child group name
	 * @return true if successful
	 */
    boolean assignGroupGroup(String parentGroup, String childGroup) throws JSMException;

	/** 
	 * Unassigns a group from a group.
	 * 
	 * @param  parentGroup parent group name
	 * @param  childGroup  child group name
	 * @return true if successful
	 */
    boolean unassignGroupGroup(String parentGroup, String childGroup) throws JSMException;

	/**
	 * Gets parent group of indicated group.
	 * 
	 * @param group group name
	 * @return parent group name
	 */
	String getParentGroup(String group) throws JSMException;

	/**
	 * Gets child group of indicated group.
	 * 
	 * @param	group	group name
	 * @return a vector of child groups
	 */
	Vector getChildGroups(String group) throws JSMException;

	// Save methods
	/** 
	 * Commits and saves all updates since last saved 
	 * to the corresponding realm's own database. 
	 */
	boolean saveRealm() throws JSMException;

	/** 
	 * Commits and saves all updates since last saved to 
	 * the indicated descriptor.
	 * 
	 * @param realmDesc realm descriptor
	 */
	boolean saveRealm(RealmDescriptor realmDesc) throws JSMException;
	
    /**
	 * Saves the updated security realm into Realm XML file.
	 *  
	 * @param	fileName	the XML file name
	 */
	boolean saveRealmToXMLFile(String fileName) throws JSMException;

	/**
	 * Saves the updated security realm into Realm XML file.
	 * 
	 * @param	fileName	the XML file name
	 * @param	realmDesc	the realm descriptor
	 */
	boolean saveRealmToXMLFile(String fileName, RealmDescriptor realmDesc) throws JSMException;

	
	/**
	 * Drops the realm table from DB.
	 *  
	 * @param	connectionUrl		the JDBC URL
	 * @param	connectionUsername	the username for the DB connection
	 * @param	connectionPassword	the password for the DB connection
	 * @param 	tableName 			the realm name
	 * 
	 * @return	boolean  true if the operation is successful or false otherwise.
	 */
	boolean dropRealmFromDB(String connectionUrl, String connectionUsername, String connectionPassword, String tableName) 
		throws JSMException;
		
	/**
	 * Saves the updated security realm into JDBC database.
	 *  
	 * @param	connectionUrl		the JDBC URL
	 * @param	connectionUsername	the username for the DB connection
	 * @param	connectionPassword	the password for the DB connection
	 * @param 	tableName 			the realm name
	 * 
	 * @return	boolean  true if the operation is successful or false otherwise.
	 */
	boolean saveRealmToDB(String connectionUrl, String connectionUsername, String connectionPassword, String tableName) 
		throws JSMException;
		
	/**
	 * Saves the updated security realm into JDBC database.
	 *  
	 * @param	connectionUrl		the JDBC URL
	 * @param	connectionUsername	the username for the DB connection
	 * @param	connectionPassword	the password for the DB connection
	 * @param 	tableName 			the realm name
	 * @param	realmDesc			the realm descriptor
	 * 
	 * @return	boolean  true if the operation is successful or false otherwise.
	 */
	boolean saveRealmToDB(String connectionUrl, String connectionUsername, String connectionPassword, String tableName, RealmDescriptor realmDesc) 
		throws JSMException;
	
	
	/**
	 * Adds a new user to the indicated realm.
	 * 
	 * @param 	realmname 	name of realm that contains the <code>user</code> entity
	 * @param	user 		username to add
	 * @param 	password 	user password
	 * 
	 * @return 	true if succeeds, false if fails to create new user
	 */
	public boolean addUser(String realmname, String user, String password) 
		throws JSMException;

	/**
	 * Removes a user from the indicated realm.
	 * 
	 * @param 	realmname 	name of realm that contains the <code>user</code> entity
	 * @param 	user 		username to remove
	 * 
	 * @return 	true if succeeds, false if fails to remove the user
	 */
	public boolean removeUser(String realmname, String user) 
		throws JSMException;

	/**
	 * Updates the password of indicated user.
	 * 
	 * @param 	realmname 	name of realm that contains the <code>user</code> entity
	 * @param	user 		username to change password
	 * @param 	password 	user password
	 * 
	 * @return 	true if succeeds, false if fails to update password.
	 */
	public boolean setUserPassword(String realmname, String user, String password) 
		throws JSMException;

	/**
	 * Creates a descriptor from the current context.
	 * 
	 * @param	realmName	the realm name
	 */
	public RealmDescriptor createDescriptor(String realmName) throws JSMException;

	public RealmDescriptor createDescriptor() throws JSMException;
}
