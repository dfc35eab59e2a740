/*
 * Loads a security realm of users, groups, credentials, roles and resource grants from an XML
 * file, a database or a serialized file, then serves and edits it in memory. The constructor fills
 * the inherited descriptor from the configured source, then builds the credential maps in
 * authMapTable and the user and group map over that descriptor. Lookups and edits go through
 * userMap, roleMap and the writable entries of authMapTable, and membership or removal changes
 * evict or clear the inherited principal-to-role and principal-to-resource caches.
 * createDescriptor rebuilds a descriptor from the live maps, and the save methods write it back to
 * XML or a database, keeping the new realm type and location in JSMdesc only when the save
 * succeeds.
 */
package jeus.security.acl;

import java.io.File;
import java.io.FileInputStream;
import java.security.Principal;
import java.util.Vector;

import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Credential;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.SystemRealm;
import jeus.security.acl.memory.MemoryAuthMap;
import jeus.security.acl.memory.MemoryUserMap;
import jeus.security.util.AuthMapHashtable;
import jeus.security.util.FixedSizeTimedIntegerHashtable;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.tool.common.xml.FileRealmDescriptorConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.Logger;
import jeus.util.Serializer;

/**
 * JSMdesc, descriptor, roleMap, resourceMap, cachePrincipalRole and cachePrincipalResource are not
 * declared here and come from the supertypes; this class reads and replaces them directly.
 */
public class LocalSystemRealm extends AbstractRoleResourceRealm implements SystemRealm {
    /**
     * Counts consecutive failed logins per User; the initializer is replaced in the constructor by
     * a table sized and timed from JSMdesc.
     */
    private FixedSizeTimedIntegerHashtable authFailureTable = new FixedSizeTimedIntegerHashtable(137, 30000L);
    /**
     * Set only by initUserMap, and only when the user map info asks for memory loading; otherwise
     * it stays null on a new instance.
     */
    private UserMap userMap;
    /**
     * Holds the auth map registered under the name "Default"; assigned in initAuthMap.
     */
    private AuthMap defaultAuthMap;
    /**
     * Auth maps keyed by map name; a value can be null when its map info was not memory-loaded,
     * which is why every loop over elements() checks for null.
     */
    private AuthMapHashtable authMapTable;

    public LocalSystemRealm(JSMDescriptor JSMdesc) throws JSMException {
        super(JSMdesc);
        // Created before the try so it exists when initAuthMap fills it at the end of the
        // constructor.
        authMapTable = new AuthMapHashtable(11);
        try {
            this.JSMdesc = JSMdesc;
            // Configured cache size and time from the descriptor override the field initializer.
            authFailureTable = new FixedSizeTimedIntegerHashtable(JSMdesc.getAuthFailureCacheSize(), JSMdesc.getAuthFailureCacheTime());

            Vector authMapInfos = JSMdesc.getAuthMapInfos();
            MapInfo userMapInfo = JSMdesc.getUserMapInfo();

            // Realm type and user map type are combined with OR and checked in the order xml, db,
            // ser, so a realm type of "db" with a user map type of "xml" loads from the file; if
            // neither names a known type, nothing is loaded and the descriptor stays as it was.
            if (JSMdesc.getRealmType().equals("xml") || userMapInfo.getMapType().equals("xml"))
                loadFromFile(descriptor, authMapInfos, userMapInfo);
            else if (JSMdesc.getRealmType().equals("db") || userMapInfo.getMapType().equals("db"))
                loadFromDB(descriptor, authMapInfos, userMapInfo);
            else if (JSMdesc.getRealmType().equals("ser") || userMapInfo.getMapType().equals("ser"))
                loadFromSER(descriptor);
            // Both init steps run whatever the load branch was, building the memory maps over the
            // descriptor just loaded (or replaced by loadFromSER).
            initAuthMap(authMapInfos);
            initUserMap(userMapInfo);
        } catch (JSMException e) {
            // A JSMException from a loader already carries its own message, so it is passed on
            // unchanged; only other exceptions get wrapped below.
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to initialize", e);
        }
    }

    /**
     * Reads the realm from the XML file named by JSMdesc into the given descriptor, using the auth
     * map info registered under "xml"; failures are logged with the file name and a
     * non-JSMException cause is wrapped in a JSMException.
     */
    private void loadFromFile(RealmDescriptor descriptor,
                              Vector authMapInfos, MapInfo userMapInfo) throws JSMException {
        String xml_filename = JSMdesc.getFileRealmName();

        try {
            try {
                FileRealmDescriptorConverter converter =
                        new FileRealmDescriptorConverter(xml_filename);
                Logger.log(8031, xml_filename, 3);
                converter.load(descriptor,
                        JSMdesc.getAuthMapInfo("xml"),
                        userMapInfo,
                        null,
                        null);
            } catch (JeusException ex) {
                // JeusException is logged with its localized text, other exceptions with their raw
                // message, and both are rethrown so the outer try decides whether to wrap.
                String message = ErrorMsgManager.getLocalizedString(ex);
                Logger.log(8032, new String[]{xml_filename, message}, 0);
                throw ex;
            } catch (Exception ex) {
                Logger.log(8032, new String[]{xml_filename, ex.getMessage()}, 0);
                throw ex;
            }
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to loadFromFile : " + xml_filename, e);
        }
    }

    /**
     * Reads the realm from the configured database into the given descriptor, using the auth map
     * info registered under "db".
     */
    private void loadFromDB(RealmDescriptor descriptor,
                            Vector authMapInfos, MapInfo userMapInfo) throws JSMException {
        try {
            try {
                // The converter is shared through JeusSecurityManager; one is built from this
                // descriptor's database settings only when none is registered yet, otherwise the
                // registered one is reused as is.
                DBRealmDescriptorConverter converter =
                        JeusSecurityManager.getDbRealmConverter();
                if (converter == null) {
                    converter = new DBRealmDescriptorConverter(
                            JeusSecurityManager.jeusHome,
                            JeusSecurityManager.fs,
                            JSMdesc.getSecurityDBInfo().Driver,
                            JSMdesc.getSecurityDBInfo().Url,
                            JSMdesc.getSecurityDBInfo().UserName,
                            JSMdesc.getSecurityDBInfo().PassWord);
                    // Registering it lets later loads, saves and drops reuse the same converter.
                    JeusSecurityManager.setDbRealmConverter(converter);
                }
                Logger.log(8034, JSMdesc.getSecurityDBInfo().Url, 2);
                converter.load(descriptor,
                        JSMdesc.getAuthMapInfo("db"),
                        userMapInfo,
                        null,
                        null);
            } catch (Exception ex) {
                // Any failure is logged, then rethrown so a JSMException keeps its identity and
                // others are wrapped below.
                Logger.log(8035, ex.getMessage(), 3);
                throw ex;
            }
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to loadFromDB", e);
        }
    }

    /**
     * Replaces the descriptor field with an object deserialized from the whole file named by
     * JSMdesc, reading its bytes into one array and handing them to Serializer.
     */
    private void loadFromSER(RealmDescriptor descriptor) throws JSMException {
        Serializer serializer = null;
        FileInputStream input = null;
        try {
            serializer = new Serializer();
            File file = new File(JSMdesc.getFileRealmName());
            input = new FileInputStream(file);
            // The buffer is sized from the file length cast to int and filled by a single read
            // call.
            byte[] bytes = new byte[(int) file.length()];
            input.read(bytes);
            this.descriptor = (RealmDescriptor) serializer.deserialize(bytes);
            input.close();
            // Nulling the stream after a successful close keeps the finally block from closing it
            // a second time.
            input = null;
        } catch (JSMException e) {
            Logger.log(8006, e.getMessage(), 3);
            throw e;
        } catch (Exception e) {
            Logger.log(8006, e.getMessage(), 3);
            throw new JSMException("[LocalSystemRealm] fail to loadFromSER", e);
        } finally {
            // Only reached with a live stream when something failed before the normal close; an
            // error from this close is ignored so the original exception is what propagates.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds one auth map per MapInfo in the vector and registers it under the info's map name,
     * remembering the one named "Default".
     */
    private void initAuthMap(Vector authMapInfos) throws JSMException {
        try {
            AuthMap authMap = null;
            MapInfo authMapInfo = null;

            // Walking from the last element down means that when two infos share a name, the
            // earlier one is put last and wins; for example infos [A:"Default", B:"Default"] leave
            // A in both the table and defaultAuthMap.
            for (int i = authMapInfos.size() - 1; i >= 0; i--) {
                authMapInfo = (MapInfo) authMapInfos.elementAt(i);
                authMap = null;

                // A loading mode of 2 gets a MemoryAuthMap over the current descriptor; every
                // other mode leaves authMap null.
                if (authMapInfo.getMapLoading() == 2) {
                    authMap = new MemoryAuthMap(descriptor);
                } else {
                    // only memory-loaded auth maps are created here
                    if (authMapInfo.getMapType().equals("xml")) {
                    } else if (authMapInfo.getMapType().equals("db")) {
                    } else if (authMapInfo.getMapType().equals("ldap")) {
                    } else if (authMapInfo.getMapType().equals("ser")) {
                    } else if (authMapInfo.getMapType().equals("cert")) {
                    }
                }

                // The entry is stored even when authMap is null, so the map name is present in the
                // table without a usable map.
                authMapTable.put(authMapInfo.getMapName(), authMap);
                if (authMapInfo.getMapName().equals("Default")) {
                    defaultAuthMap = authMap;
                }
            }
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to initAuthMap", e);
        }
    }

    /**
     * Builds the user and group map from its MapInfo; a loading mode of 2 gives a MemoryUserMap
     * over the descriptor, any other mode leaves userMap untouched.
     */
    private void initUserMap(MapInfo userMapInfo) throws JSMException {
        try {
            if (userMapInfo.getMapLoading() == 2) {
                userMap = new MemoryUserMap(descriptor);
            } else {
                // only memory-loaded user maps are created here
                if (userMapInfo.getMapType().equals("xml")) {
                } else if (userMapInfo.getMapType().equals("db")) {
                } else if (userMapInfo.getMapType().equals("ldap")) {
                } else if (userMapInfo.getMapType().equals("ser")) {
                } else if (userMapInfo.getMapType().equals("cert")) {
                }
            }
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to initUserMap", e);
        }
    }

    /**
     * Checks the credential against every auth map and, on failure, counts the failure for this
     * user; an exception from the counting is wrapped in a JSMException.
     */
    public boolean authenticate(User user, Credential cred) throws JSMException {
        try {
            boolean success = checkUserCredential(user, cred);
            if (!success) {
                // Integer.MIN_VALUE is the table's marker for a user with no recorded failures.
                int failCount = authFailureTable.get(user);
                if (failCount == Integer.MIN_VALUE)
                    authFailureTable.put(user, 1);
                else if (++failCount < 3)
                    authFailureTable.put(user, failCount);
                else {
                    // The third consecutive failure removes the entry, logs the user name, and
                    // starts the count again from nothing on the next failure.
                    authFailureTable.remove(user);
                    Logger.log(8184, user.getName(), 3);
                }
            }
            // A successful login leaves any recorded failure count in place rather than clearing
            // it.
            return success;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to authenticte : " + user, e);
        }
    }

    /**
     * Returns the first non-empty password stored under "PASSWORD" in any auth map, searched in
     * the table's element order.
     */
    public String getPassword(String username) throws JSMException {
        try {
            String password = null;

            AuthMap[] authMaps = authMapTable.elements();

            Credential credential = null;

            try {
                for (int i = 0; i < authMaps.length; i++)
                    if (authMaps[i] != null) {
                        credential = authMaps[i].getCredential(username);
                        if (credential != null) {
                            // An empty or missing password in one map does not stop the search;
                            // the next map is tried.
                            password = (String) credential.getInfo("PASSWORD");
                            if (password != null && !password.equals(""))
                                return password;
                        }
                    }
            } catch (Exception e) {
                // An exception from any map stops the search and is only printed, so the result is
                // the last value read: for example "" from one map followed by an exception from
                // the next returns "".
                e.printStackTrace();
            }
            return password;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getPassword : " + username, e);
        }
    }

    /**
     * Delegates to the user map; a failure, including an unset userMap, becomes a JSMException.
     */
    public boolean existUser(String username) throws JSMException {
        try {
            return userMap.existUser(username);
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to existUser : " + username, e);
        }
    }

    /**
     * Adds the user to the user map and stores the password credential in every writable auth map.
     */
    public boolean addUser(String username, String password) throws JSMException {
        try {
            // The built-in "guest" user cannot be added; the attempt is logged and false is
            // returned.
            if (username.equals("guest")) {
                Logger.log(8040, 0);
                return false;
            }
            // Passwords of 6 characters or fewer are rejected, so "abcdef" fails and "abcdefg"
            // passes; a null password throws and is wrapped below.
            if (password.length() <= 6) {
                Logger.log(8038, 0);
                return false;
            }

            User user = new User(username);
            Credential cred = new Credential();
            cred.setInfo("PASSWORD", password);

            // A user map refusal returns false before any credential is written.
            if (!userMap.addUser(user)) return false;

            AuthMap[] authMaps = authMapTable.elements();

            for (int i = 0; i < authMaps.length; i++) {
                // Null and read-only maps are skipped, so the user can exist with no credential in
                // those maps while the method still returns true.
                if (authMaps[i] != null && !authMaps[i].isReadOnly()) {
                    authMaps[i].addUser(user, cred);
                }
            }
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to addUser : " + username, e);
        }
    }

    /**
     * Same checks as the two-argument form, but the credential goes only to the named auth map.
     */
    public boolean addUser(String username, String password, String authMapName) throws JSMException {
        try {
            if (username.equals("guest")) {
                Logger.log(8040, 0);
                return false;
            }
            if (password.length() <= 6) {
                Logger.log(8038, 0);
                return false;
            }

            User user = new User(username);
            Credential cred = new Credential();
            cred.setInfo("PASSWORD", password);
            if (!userMap.addUser(user)) return false;
            // An unknown or read-only map name still leaves the user in the user map and returns
            // true, with no credential stored.
            AuthMap authMap = authMapTable.get(authMapName);
            if ((authMap != null) && (!authMap.isReadOnly())) {
                authMap.addUser(user, cred);
            }
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to addUser : " + username + " in " + authMapName, e);
        }
    }

    /**
     * Deletes the user from the user map and every writable auth map, then deletes each role
     * assigned to the user and evicts the user's cached roles and resources.
     */
    public boolean removeUser(String username) throws JSMException {
        try {
            // The built-in "guest" user cannot be removed.
            if (username.equals("guest")) {
                Logger.log(8040, 0);
                return false;
            }

            userMap.removeUser(username);

            AuthMap[] authMaps = authMapTable.elements();

            for (int i = 0; i < authMaps.length; i++) {
                if (authMaps[i] != null && !authMaps[i].isReadOnly()) {
                    authMaps[i].removeUser(username);
                }
            }

            Role[] roles = roleMap.getAssignedRoles(username);

            // A null role list returns false here, after the user and credentials are already gone
            // and before the caches are evicted.
            if (roles == null) return false;

            String rolename = null;
            for (int i = 0; i < roles.length; i++) {
                rolename = roles[i].getName();
                // removeRole takes the whole role out of roleMap, not only this user's assignment
                // to it.
                roleMap.removeRole(rolename);
            }

            // Evicting by user name makes the next role or resource check for this user recompute
            // from the maps.
            cachePrincipalRole.remove(username);
            cachePrincipalResource.remove(username);
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to removeUser : " + username, e);
        }
    }

    /**
     * Like removeUser(String), but credentials are removed only from the named auth map, and a
     * null role list is handled by the loop so the call returns true.
     */
    public boolean removeUser(String username, String authMapName) throws JSMException {
        try {
            if (username.equals("guest")) {
                Logger.log(8040, 0);
                return false;
            }

            userMap.removeUser(username);
            AuthMap authMap = authMapTable.get(authMapName);

            if ((authMap != null) && (!authMap.isReadOnly())) {
                authMap.removeUser(username);
            }

            Role[] roles = roleMap.getAssignedRoles(username);
            String rolename = null;
            for (int i = 0; roles != null && i < roles.length; i++) {
                rolename = roles[i].getName();
                roleMap.removeRole(rolename);
            }

            cachePrincipalRole.remove(username);
            cachePrincipalResource.remove(username);
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to removeUser : " + username + " in " + authMapName, e);
        }
    }

    /**
     * Returns true as soon as any non-null auth map accepts the credential, and false if none
     * does.
     */
    public boolean checkUserCredential(User user, Credential cred) throws JSMException {
        try {
            AuthMap[] authMaps = authMapTable.elements();

            for (int i = 0; i < authMaps.length; i++) {
                try {
                    if ((authMaps[i] != null) && authMaps[i].authenticateUser(user, cred))
                        return true;
                } catch (Exception e) {
                    // A failing map is printed and skipped, so one broken map does not block the
                    // ones after it.
                    e.printStackTrace();
                }
            }
            return false;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to checkUserCredential : " + user, e);
        }
    }

    /**
     * Sets the new password in every writable auth map, after the same "guest" and 6-character
     * checks as addUser.
     */
    public boolean setUserPassword(String username, String newpassword) throws JSMException {
        try {
            if (username.equals("guest")) {
                Logger.log(8040, 0);
                return false;
            }
            if (newpassword.length() <= 6) {
                Logger.log(8038, 0);
                return false;
            }
            Credential cred = new Credential();
            cred.setInfo("PASSWORD", newpassword);

            AuthMap[] authMaps = authMapTable.elements();

            for (int i = 0; i < authMaps.length; i++) {
                if (authMaps[i] != null && !authMaps[i].isReadOnly()) {
                    // setCredential is called for the name without checking that the user exists
                    // in userMap.
                    authMaps[i].setCredential(username, cred);
                }
            }
            // Returns true even when every map was null or read-only and nothing was changed.
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to setUserPassword : " + username, e);
        }
    }

    /**
     * Sets the cipher on the current descriptor; createDescriptor copies it into each new
     * descriptor it builds.
     */
    public void setCipherToDescriptor(String cipher) throws JSMException {
        descriptor.setCipherAlgo(cipher);
    }

    /**
     * Sets the new password only in the named auth map; an unknown or read-only name changes
     * nothing and still returns true.
     */
    public boolean setUserPassword(String username, String newpassword, String authMapName) throws JSMException {
        try {
            if (username.equals("guest")) {
                Logger.log(8040, 0);
                return false;
            }
            if (newpassword.length() <= 6) {
                Logger.log(8038, 0);
                return false;
            }

            Credential cred = new Credential();
            cred.setInfo("PASSWORD", newpassword);

            AuthMap authMap = authMapTable.get(authMapName);

            if ((authMap != null) && (!authMap.isReadOnly())) {
                authMap.setCredential(username, cred);
            }
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to setUserPassword : "
                    + username + " in " + authMapName, e);
        }
    }

    /**
     * Delegates to the user map; failures are wrapped in a JSMException.
     */
    public Principal getUser(String username) throws JSMException {
        try {
            return userMap.getUser(username);
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getUser : " + username, e);
        }
    }

    /**
     * Copies the user map's array into a new Vector, so the caller can change the result without
     * touching the map.
     */
    public final Vector getUsers() throws JSMException {
        try {
            Vector result = new Vector();
            User[] users = userMap.getUsers();

            for (int i = 0; i < users.length; i++)
                result.add(users[i]);
            return result;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getUser ", e);
        }
    }

    /**
     * Builds a brand-new realm from the same JSMdesc, reloading everything from its source, and
     * installs it as the default system realm; this instance keeps its current state.
     */
    public boolean updateSecurityRealm() throws JSMException {
        try {
            JeusSecurityManager.setDefaultSystemRealm(new LocalSystemRealm(JSMdesc));
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to update security realm", e);
        }
    }

    /**
     * Delegates to the user map; failures are wrapped.
     */
    public boolean existGroup(String groupname) throws JSMException {
        try {
            return userMap.existGroup(groupname);
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to existGroup : " + groupname, e);
        }
    }

    /**
     * Creates a group in the user map; the built-in "anyone" group cannot be added, and a refusal
     * from the map returns false.
     */
    public boolean addGroup(String groupname) throws JSMException {
        try {
            if (groupname.equals("anyone")) {
                Logger.log(8043, 0);
                return false;
            }
            Group group = new Group(groupname);

            if (!userMap.addGroup(group)) return false;

            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to addGroup : " + groupname, e);
        }
    }

    /**
     * Deletes the group, clears both principal caches and deletes every role assigned to the
     * group.
     */
    public boolean removeGroup(String groupname) throws JSMException {
        try {
            if (groupname.equals("anyone")) {
                Logger.log(8043, 0);
                return false;
            }

            userMap.removeGroup(groupname);

            // Both caches are cleared entirely because any number of users could have been members
            // of the group.
            cachePrincipalRole.clear();
            cachePrincipalResource.clear();

            Role[] roles = roleMap.getAssignedRoles(groupname);

            // A null role list returns false after the group is already removed and the caches
            // cleared.
            if (roles == null) return false;
            String rolename = null;
            for (int i = 0; i < roles.length; i++) {
                rolename = roles[i].getName();
                roleMap.removeRole(rolename);
            }

            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to removeGroup : " + groupname, e);
        }
    }

    /**
     * Delegates to the user map; failures are wrapped.
     */
    public Group getGroup(String groupname) throws JSMException {
        try {
            return userMap.getGroup(groupname);
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getGroup : " + groupname, e);
        }
    }

    /**
     * Copies the user map's groups into a new Vector.
     */
    public final Vector getGroups() throws JSMException {
        try {
            Vector result = new Vector();
            Group[] groups = userMap.getGroups();

            for (int i = 0; i < groups.length; i++)
                result.add(groups[i]);
            return result;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getGroups ", e);
        }
    }

    /**
     * Adds the user to the group; "anyone" is refused, and a false result from the user map stops
     * before the caches are touched.
     */
    public boolean assignUserGroup(String username, String groupname) throws JSMException {
        try {
            if (groupname.equals("anyone")) {
                Logger.log(8043, 0);
                return false;
            }

            if (!userMap.assignUserGroup(username, groupname)) return false;

            // Only this user's cache entries are evicted, since the change affects no other
            // principal.
            cachePrincipalRole.remove(username);
            cachePrincipalResource.remove(username);
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to assugnUserGroup : " +
                    username + " to " + groupname, e);
        }
    }

    /**
     * Removes the user from the group, with the same "anyone" refusal and per-user cache eviction
     * as assignUserGroup.
     */
    public boolean unassignUserGroup(String username, String groupname) throws JSMException {
        try {
            if (groupname.equals("anyone")) {
                Logger.log(8043, 0);
                return false;
            }

            if (!userMap.unassignUserGroup(username, groupname)) return false;

            cachePrincipalRole.remove(username);
            cachePrincipalResource.remove(username);
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to unassignUserGroup : " +
                    username + " of " + groupname, e);
        }
    }

    /**
     * Copies the user's groups from the user map into a new Vector.
     */
    public final Vector getUserGroups(String username) throws JSMException {
        try {
            Vector result = new Vector();
            Group[] groups = userMap.getUserGroups(username);

            for (int i = 0; i < groups.length; i++)
                result.add(groups[i]);
            return result;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getUserGroups : " + username, e);
        }
    }

    /**
     * Delegates to the user map; failures are wrapped.
     */
    public boolean isUserInGroup(String username, String groupname) throws JSMException {
        try {
            return userMap.isUserInGroup(username, groupname);
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to isUserInGroup : " +
                    username + " in " + groupname, e);
        }
    }

    /**
     * Copies the group's users from the user map into a new Vector.
     */
    public final Vector getUsersInGroup(String groupname) throws JSMException {
        try {
            Vector result = new Vector();
            User[] users = userMap.getUsersInGroup(groupname);

            for (int i = 0; i < users.length; i++)
                result.add(users[i]);
            return result;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getUsersInGroup : " + groupname, e);
        }
    }

    /**
     * Nests the child group under the parent group, refusing "anyone" as a parent.
     */
    public boolean assignGroupGroup(String childgroupname, String parentgroupname) throws JSMException {
        try {
            if (parentgroupname.equals("anyone")) {
                Logger.log(8043, 0);
                return false;
            }
            // The loop check runs before the assignment, so an exception from it stops the call
            // before anything is changed.
            userMap.checkLoopInGroup(childgroupname, parentgroupname);

            userMap.assignGroupGroup(childgroupname, parentgroupname);

            // Both the role cache and the resource cache are cleared here.
            cachePrincipalRole.clear();
            // A nested group change can alter the roles of every member below it, so both caches
            // are cleared rather than evicted per name.
            cachePrincipalResource.clear();
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to assignGroupGroup : " +
                    childgroupname + " to " + parentgroupname, e);
        }
    }

    /**
     * Removes the nesting of child under parent, refusing "anyone" as a parent, and clears both
     * caches for the same reason as assignGroupGroup.
     */
    public boolean unassignGroupGroup(String childgroupname, String parentgroupname) throws JSMException {
        try {
            if (parentgroupname.equals("anyone")) {
                Logger.log(8043, 0);
                return false;
            }

            userMap.unassignGroupGroup(childgroupname, parentgroupname);
            cachePrincipalRole.clear();
            cachePrincipalResource.clear();
            return true;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to unassignGroupGroup : " +
                    childgroupname + " of " + parentgroupname, e);
        }
    }

    /**
     * Returns a single parent group name as the user map reports it.
     */
    public String getParentGroup(String childgroupname) throws JSMException {
        try {
            return userMap.getParentGroup(childgroupname);
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getParentGroup : " + childgroupname, e);
        }
    }

    /**
     * Looks up each child group name through getGroup and returns the Group objects in a new
     * Vector.
     */
    public Vector getChildGroups(String parentgroupname) throws JSMException {
        try {
            Vector result = new Vector();
            String[] groupnames = userMap.getChildGroupNames(parentgroupname);

            for (int i = 0; i < groupnames.length; i++)
                result.add(getGroup(groupnames[i]));
            return result;
        } catch (JSMException e) {
            // A JSMException from getGroup is passed on unchanged instead of being wrapped a
            // second time.
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getChildGroups : " + parentgroupname, e);
        }
    }

    /**
     * Builds the descriptor using the auth map named "Default" for passwords.
     */
    public RealmDescriptor createDescriptor() throws JSMException {
        try {
            return createDescriptor("Default");
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to createDescriptor ", e);
        }
    }

    /**
     * Replaces the descriptor field with a fresh one built from the live role, user, group and
     * resource maps, reading passwords from the named auth map, and returns it.
     */
    public RealmDescriptor createDescriptor(String authMapName) throws JSMException {
        try {
            // The cipher is read before the field is replaced so the new descriptor keeps it.
            String cipher = descriptor.getCipherAlgo();
            descriptor = new RealmDescriptor();
            descriptor.setCipherAlgo(cipher);

            Role[] roles = roleMap.getRoles();

            for (int i = 0; i < roles.length; i++) {
                // The built-in "anyone" role is left out, as are the "anyone" group and the
                // "guest" user below.
                if (!roles[i].getName().equals("anyone")) {
                    descriptor.addRole(roles[i].getName());
                    descriptor.setRoleDescription(roles[i].getName(), roles[i].getDescription());
                }
            }

            String[] groupnames = userMap.getGroupNames();

            for (int i = 0; i < groupnames.length; i++) {
                if (!groupnames[i].equals("anyone")) {
                    descriptor.addGroup(groupnames[i]);
                    Role[] assignedRoles = roleMap.getAssignedRoles(groupnames[i]);

                    for (int j = 0; assignedRoles != null && j < assignedRoles.length; j++) {
                        if (!assignedRoles[j].getName().equals("anyone"))
                            descriptor.assignGroupRole(groupnames[i], assignedRoles[j].getName());
                    }
                }
            }

            String[] usernames = userMap.getUserNames();
            // Passwords are written only when the named map exists and is writable; otherwise the
            // else branch adds every user with an empty password.
            AuthMap authMap = authMapTable.get(authMapName);

            if ((authMap != null) && (!authMap.isReadOnly()))
                for (int i = 0; i < usernames.length; i++) {
                    if (!usernames[i].equals("guest")) {
                        Credential cred = authMap.getCredential(usernames[i]);
                        // A user with no credential in the map is written with an empty password
                        // rather than null.
                        descriptor.addUser(usernames[i], cred == null ? "" : (String) cred.getInfo("PASSWORD"));



                        Group[] userGroups = userMap.getUserGroups(usernames[i]);

                        for (int j = 0; j < userGroups.length; j++) {
                            if (!userGroups[j].getName().equals("anyone"))
                                descriptor.assignUserGroup(usernames[i], userGroups[j].getName());
                        }


                        Role[] assignedRoles = roleMap.getAssignedRoles(usernames[i]);

                        for (int j = 0; j < assignedRoles.length; j++) {
                            if (!assignedRoles[j].getName().equals("anyone"))
                                descriptor.assignUserRole(usernames[i], assignedRoles[j].getName());
                        }
                    }
                }
            else {
                // Same group and role assignments as above, but without passwords.
                for (int i = 0; i < usernames.length; i++) {
                    if (!usernames[i].equals("guest")) {
                        descriptor.addUser(usernames[i], "");

                        Group[] userGroups = userMap.getUserGroups(usernames[i]);

                        for (int j = 0; j < userGroups.length; j++) {
                            if (!userGroups[j].getName().equals("anyone"))
                                descriptor.assignUserGroup(usernames[i], userGroups[j].getName());
                        }

                        Role[] assignedRoles = roleMap.getAssignedRoles(usernames[i]);
                        for (int j = 0; j < assignedRoles.length; j++) {
                            if (!assignedRoles[j].getName().equals("anyone"))
                                descriptor.assignUserRole(usernames[i], assignedRoles[j].getName());
                        }
                    }
                }
            }

            //resources mapping
            String[] roleNames = null;

            Resource[] resources = resourceMap.getResources();

            for (int i = 0; i < resources.length; i++) {
                // initACL creates the resource entry, and getResIndex then looks up the index that
                // grantRole needs for each granted role name.
                descriptor.initACL(resources[i].getResType(), resources[i].getResName(), resources[i].getResAction());

                int index = descriptor.getResIndex(resources[i].getResType(),
                        resources[i].getResName(),
                        resources[i].getResAction());

                roleNames = resourceMap.getGrantRoles(resources[i]);

                for (int j = 0; j < roleNames.length; j++) {
                    descriptor.grantRole(index, roleNames[j]);
                }
            }
            // The returned object is the same one now held in the descriptor field.
            return descriptor;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to createDescriptor : " + authMapName, e);
        }
    }

    /**
     * Saves the live realm to its configured database or XML file; any other realm type saves
     * nothing and still returns true.
     */
    public boolean saveRealm() throws JSMException {
        try {
            if (JSMdesc.getRealmType().equals("db"))
                saveRealmToDB(JSMdesc.getSecurityDBInfo().Driver,
                        JSMdesc.getSecurityDBInfo().Url,
                        JSMdesc.getSecurityDBInfo().UserName,
                        JSMdesc.getSecurityDBInfo().PassWord);
            else if (JSMdesc.getRealmType().equals("xml"))
                saveRealmToXMLFile(JSMdesc.getFileRealmName());
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealm ", e);
        }
    }

    /**
     * Saves the given descriptor rather than one built from the live maps, choosing the target the
     * same way as saveRealm().
     */
    public boolean saveRealm(RealmDescriptor realmDescriptor) throws JSMException {
        try {
            if (JSMdesc.getRealmType().equals("db"))
                saveRealmToDB(JSMdesc.getSecurityDBInfo().Driver,
                        JSMdesc.getSecurityDBInfo().Url,
                        JSMdesc.getSecurityDBInfo().UserName,
                        JSMdesc.getSecurityDBInfo().PassWord,
                        realmDescriptor);
            else if (JSMdesc.getRealmType().equals("xml"))
                saveRealmToXMLFile(JSMdesc.getFileRealmName(), realmDescriptor);
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealm : ", e);
        }
    }

    /**
     * Writes a descriptor built from the live maps to the given XML file and, on success, records
     * "xml" and the file name in JSMdesc.
     */
    public boolean saveRealmToXMLFile(String xml_filename) throws JSMException {
        try {
            FileRealmDescriptorConverter converter
                    = new FileRealmDescriptorConverter();

            String previousRealmType = JSMdesc.getRealmType();

            try {
                Logger.log(8054, xml_filename, 2);
                // The realm type is switched before the save and put back in the catch, so it
                // stays "xml" only when the save succeeds; a failure in createDescriptor is
                // covered too.
                JSMdesc.setRealmType("xml");
                converter.save(xml_filename,
                        createDescriptor(),
                        JSMdesc.getAuthMapInfo("xml"),
                        JSMdesc.getUserMapInfo(),
                        JSMdesc.getRoleMapInfo(),
                        JSMdesc.getResourceMapInfo());
                // The file name is recorded only after the save returns without an exception.
                JSMdesc.setFileRealmName(xml_filename);
            } catch (Exception ex) {
                JSMdesc.setRealmType(previousRealmType);
                throw new JSMException(8055, new String[]{xml_filename, ex.getMessage()});
            }
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealmToXMLFile : " + xml_filename, e);
        }
    }

    /**
     * Same as the one-argument form, but writes the given descriptor with no map infos.
     */
    public boolean saveRealmToXMLFile(String xml_filename, RealmDescriptor realmDescriptor) throws JSMException {
        try {
            String previousRealmType = JSMdesc.getRealmType();
            FileRealmDescriptorConverter converter = new FileRealmDescriptorConverter();
            try {
                Logger.log(8054, xml_filename, 2);
                JSMdesc.setRealmType("xml");
                converter.save(xml_filename, realmDescriptor);
                JSMdesc.setFileRealmName(xml_filename);
            } catch (Exception ex) {
                JSMdesc.setRealmType(previousRealmType);
                throw new JSMException(8055, new String[]{xml_filename, ex.getMessage()});
            }
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealmToXMLFile : " + xml_filename, e);
        }
    }

    /**
     * Drops the realm from the given database through the shared converter, creating and
     * registering one without database settings if none exists.
     */
    public boolean dropRealmFromDB(String driver, String url, String username, String password) throws JSMException {
        try {
            DBRealmDescriptorConverter converter = JeusSecurityManager.getDbRealmConverter();
            if (converter == null) {
                converter = new DBRealmDescriptorConverter(JeusSecurityManager.jeusHome, JeusSecurityManager.fs);
                JeusSecurityManager.setDbRealmConverter(converter);
            }
            converter.drop(driver, url, username, password);
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealmToDB : "
                    + driver + "," + url + "," + username, e);
        }
    }

    /**
     * Creates the realm in the given database, writes a descriptor built from the live maps, and
     * on success records "db" and the connection settings in JSMdesc.
     */
    public boolean saveRealmToDB(String driver, String url, String username, String password) throws JSMException {
        try {
            DBRealmDescriptorConverter converter = JeusSecurityManager.getDbRealmConverter();
            if (converter == null) {
                converter = new DBRealmDescriptorConverter(JeusSecurityManager.jeusHome, JeusSecurityManager.fs);
                JeusSecurityManager.setDbRealmConverter(converter);
            }
            // create runs before the realm type is changed, so a failure here leaves JSMdesc
            // untouched.
            converter.create(driver, url, username, password);

            String previousRealmType = JSMdesc.getRealmType();
            try {
                Logger.log(8056, url, 2);
                JSMdesc.setRealmType("db");
                converter.save(createDescriptor(), driver, url, username, password);

                // The connection settings are copied into JSMdesc only after the save succeeds.
                JSMdesc.getSecurityDBInfo().Driver = driver;
                JSMdesc.getSecurityDBInfo().Url = url;
                JSMdesc.getSecurityDBInfo().UserName = username;
                JSMdesc.getSecurityDBInfo().PassWord = password;

            } catch (Exception ex) {
                ex.printStackTrace();
                // Restoring the previous type after a failed save keeps JSMdesc pointing at the
                // old source.
                JSMdesc.setRealmType(previousRealmType);
                throw new JSMException(8057, new String[]{url, ex.getMessage()});
            }
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealmToDB : "
                    + driver + "," + url + "," + username, e);
        }
    }

    /**
     * Same as the four-argument form, but writes the given descriptor instead of one built from
     * the live maps.
     */
    public boolean saveRealmToDB(String driver, String url, String username, String password, RealmDescriptor realmDescriptor) throws JSMException {
        try {
            DBRealmDescriptorConverter converter = JeusSecurityManager.getDbRealmConverter();
            if (converter == null) {
                converter = new DBRealmDescriptorConverter(JeusSecurityManager.jeusHome, JeusSecurityManager.fs);
                JeusSecurityManager.setDbRealmConverter(converter);
            }
            converter.create(driver, url, username, password);

            String previousRealmType = JSMdesc.getRealmType();
            try {
                Logger.log(8056, url, 2);
                JSMdesc.setRealmType("db");
                converter.save(realmDescriptor, driver, url, username, password);

                JSMdesc.getSecurityDBInfo().Driver = driver;
                JSMdesc.getSecurityDBInfo().Url = url;
                JSMdesc.getSecurityDBInfo().UserName = username;
                JSMdesc.getSecurityDBInfo().PassWord = password;

            } catch (Exception ex) {
                ex.printStackTrace();
                JSMdesc.setRealmType(previousRealmType);
                throw new JSMException(8057, new String[]{url, ex.getMessage()});
            }
            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to saveRealmToDB : "
                    + driver + "," + url + "," + username, e);
        }
    }

    /**
     * Reads the realm type from JSMdesc; failures are wrapped.
     */
    public String getRealmType() throws JSMException {
        try {
            return JSMdesc.getRealmType();
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getRealmType ", e);
        }
    }

    public String getRealmSourcePath() throws JSMException {
        try {
            // Only an XML realm has a source path; every other type returns an empty string.
            if (!JSMdesc.getRealmType().equals("xml")) return "";
            return JSMdesc.getFileRealmName();
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getRealmSourcePath ", e);
        }
    }

    /**
     * Delegates to JeusSecurityManager's run-as principal; failures are wrapped.
     */
    public Principal getRunPrincipal() throws JSMException {
        try {
            return JeusSecurityManager.getRunAsPrincipal();
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getRunPrincipal ", e);
        }
    }

    /**
     * Delegates to JeusSecurityManager's caller principal; failures are wrapped.
     */
    public Principal getCallPrincipal() throws JSMException {
        try {
            return JeusSecurityManager.getCallerPrincipal();
        } catch (Exception e) {
            throw new JSMException("[LocalSystemRealm] fail to getCallerPrincipal", e);
        }
    }
}
