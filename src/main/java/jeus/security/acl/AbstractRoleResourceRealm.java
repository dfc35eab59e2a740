/*
 * Keeps the role and resource authorization state of a security realm and answers access questions
 * from it. The JSM-descriptor constructor fills a RealmDescriptor from xml, db and serialized
 * sources, then builds in-memory role and resource maps from it; the other constructor starts with
 * empty in-memory maps. authorize and isCallerInRole find a principal's role sets (its own, or its
 * groups' when it has none), match role names through getRole's link, exact and shortened lookups,
 * and test them against the resource's ACL. Two per-name caches hold role sets and already granted
 * resources; assignRole, unassignRole, removeRole, protectResource and denyRole clear them so
 * later checks see the change. Most public methods pass a JSMException through and wrap any other
 * exception in one.
 */
package jeus.security.acl;

import java.io.File;
import java.io.FileInputStream;
import java.security.Principal;
import java.util.Vector;

import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.Realm;
import jeus.security.acl.memory.MemoryResourceMap;
import jeus.security.acl.memory.MemoryRoleMap;
import jeus.security.util.ObjectVector;
import jeus.security.util.ResourceHashSet;
import jeus.security.util.RoleHashSet;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.tool.common.xml.FileRealmDescriptorConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.FixedSizeHashtable;
import jeus.util.JeusException;
import jeus.util.Logger;
import jeus.util.Serializer;

/**
 * Realm whose role and resource data sit in a RoleMap and a ResourceMap and whose lookups are sped
 * up by two per-principal caches; subclasses pick a constructor and inherit all the realm
 * operations.
 */
public abstract class AbstractRoleResourceRealm implements Realm {
    boolean debug = false;

    /**
     * Module name given to the first constructor; the shown code reads it only when isCallerInRole
     * logs a role it cannot resolve or a caller who lacks it.
     */
    protected String modulename = null;
    /**
     * Set only by the JSM-descriptor constructor; the file and DB loaders read the realm file name
     * and the security DB connection info from it, so it stays null for realms built by the other
     * constructor.
     */
    protected JSMDescriptor JSMdesc = null;

    /**
     * Maps a user or group name to an ObjectVector of RoleHashSets, and holds only non-empty
     * vectors, so a miss always means the role map has to be asked again.
     */
    protected FixedSizeHashtable cachePrincipalRole;
    /**
     * Maps a principal name to a ResourceHashSet of resources that principal has already been
     * allowed, so authorize can return true without touching the ACLs again.
     */
    protected FixedSizeHashtable cachePrincipalResource;
    protected ResourceMap resourceMap;
    protected RoleMap roleMap;

    /**
     * Descriptor the maps are built from; loadFromSER may replace it with a deserialized instance
     * before initRoleMap and initResourceMap read it.
     */
    protected RealmDescriptor descriptor;

    /**
     * One shared empty vector returned by getGrantRoles for unprotected resources; since every
     * such caller gets the same instance, adding to it would change what later callers receive.
     */
    protected static final Vector emptyVector = new Vector(0);

    /*
     * moduleName에 '/'가 있으면 그 뒤 부분 앞에 "_"를 붙인 String을 만들고,
     * 없으면 moduleName을 그대로 돌려주는 메소드 입니다.
     */
    private final String getModuleName(String moduleName) {
        String module = null;
        int division = moduleName.indexOf('/');
        if (division > 0)
            module = "_" + moduleName.substring(division + 1);
        else
            module = moduleName;
        return module;
    }

    /**
     * Returns the descriptor given to the first constructor, or the one built or deserialized by
     * the second.
     */
    public RealmDescriptor getRealmDescriptor() {
        return descriptor;
    }

    /**
     * Builds a realm with empty in-memory maps and caches of fixed capacity 1361 each; nothing is
     * loaded here, and JSMdesc stays null.
     */
    public AbstractRoleResourceRealm(String moduleName, RealmDescriptor realmDescriptor) {

        modulename = moduleName;
        descriptor = realmDescriptor;

        cachePrincipalRole = new FixedSizeHashtable(1361);
        cachePrincipalResource = new FixedSizeHashtable(1361);

        roleMap = new MemoryRoleMap();
        resourceMap = new MemoryResourceMap();
    }

    /**
     * Sizes both caches from the JSM descriptor, runs every loader whose type matches the realm
     * type or either map type, and then builds the maps. Example: realm type "xml" with a "db"
     * role map runs loadFromFile and then loadFromDB into the same descriptor. Failures other than
     * JSMException come back wrapped with the "fail to initialize" message.
     */
    public AbstractRoleResourceRealm(JSMDescriptor JSMdesc)
            throws JSMException {

        try {
            this.JSMdesc = JSMdesc;

            cachePrincipalRole = new FixedSizeHashtable(JSMdesc.getPrincipalRoleCacheSize());
            cachePrincipalResource = new FixedSizeHashtable(JSMdesc.getPrincipalResourceCacheSize());

            MapInfo roleMapInfo = JSMdesc.getRoleMapInfo();
            MapInfo resourceMapInfo = JSMdesc.getResourceMapInfo();
            descriptor = new RealmDescriptor();

            // The three checks are independent, so more than one loader can run. The xml and db
            // loaders fill the same descriptor, in that order; ser then replaces it.
            if (JSMdesc.getRealmType().equals("xml") || roleMapInfo.getMapType().equals("xml") || resourceMapInfo.getMapType().equals("xml")) {
                loadFromFile(descriptor, roleMapInfo, resourceMapInfo);
            }

            if (JSMdesc.getRealmType().equals("db") || roleMapInfo.getMapType().equals("db") || resourceMapInfo.getMapType().equals("db")) {
                loadFromDB(descriptor, roleMapInfo, resourceMapInfo);
            }

            if (JSMdesc.getRealmType().equals("ser") || roleMapInfo.getMapType().equals("ser") || resourceMapInfo.getMapType().equals("ser")) {
                loadFromSER(descriptor);
            }

            // The maps are built only after every loader has run, because initRoleMap and
            // initResourceMap read the descriptor field, which loadFromSER may have replaced.
            initRoleMap(roleMapInfo);
            initResourceMap(resourceMapInfo);
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to initialize", e);
        }
    }

    /**
     * Reads the XML realm file named by JSMdesc into the given descriptor together with the role
     * and resource map info. Both failure paths log message 8204 with the file name before
     * wrapping; a JeusException is first turned into a localized message.
     */
    private void loadFromFile(RealmDescriptor descriptor, MapInfo roleMapInfo, MapInfo resourceMapInfo)
            throws JSMException {

        String xml_filename = JSMdesc.getFileRealmName();

        try {
            FileRealmDescriptorConverter converter = new FileRealmDescriptorConverter(xml_filename);

            converter.load(descriptor, null, null, roleMapInfo, resourceMapInfo);
        } catch (JeusException ex) {
            String message = ErrorMsgManager.getLocalizedString(ex);
            Logger.log(8204, new String[] { xml_filename, message }, 0);
            throw new JSMException("[RoleResourceRealm] fila to loadFromFile", ex);
        } catch (Exception ex) {
            Logger.log(8204, new String[] { xml_filename, ex.getMessage() }, 0);
            throw new JSMException("[RoleResourceRealm] fila to loadFromFile", ex);
        }
    }

    /**
     * Loads the descriptor from the security database through a converter kept on
     * JeusSecurityManager. The first call builds that converter from the descriptor's DB driver,
     * URL, user name and password and registers it, so later realms reuse the same converter and
     * its connection settings.
     */
    private void loadFromDB(RealmDescriptor descriptor, MapInfo roleMapInfo, MapInfo resourceMapInfo)
            throws JSMException {

        try {
            DBRealmDescriptorConverter converter = JeusSecurityManager.getDbRealmConverter();
            // 등록된 converter가 없으면 새로 만들어 등록한다.
            if (converter == null) {
                converter =
                        new DBRealmDescriptorConverter(JeusSecurityManager.jeusHome,
                                JeusSecurityManager.fs,
                                JSMdesc.getSecurityDBInfo().Driver,
                                JSMdesc.getSecurityDBInfo().Url,
                                JSMdesc.getSecurityDBInfo().UserName,
                                JSMdesc.getSecurityDBInfo().PassWord
                        );
                JeusSecurityManager.setDbRealmConverter(converter);
            }
            // Logs the DB URL at level 2 before loading; both failure paths log message 8206 with
            // the exception text.
            Logger.log(8205, JSMdesc.getSecurityDBInfo().Url, 2);

            converter.load(descriptor, null, null, roleMapInfo, resourceMapInfo);
        } catch (JeusException ex) {
            Logger.log(8206, ex.getMessage(), 3);
            throw new JSMException("[RoleResourceRealm] fila to loadFromDB", ex);
        } catch (Exception ex) {
            Logger.log(8206, ex.getMessage(), 3);
            throw new JSMException("[RoleResourceRealm] fila to loadFromDB", ex);
        }
    }

    /**
     * Reads the whole realm file named by JSMdesc into a byte array sized from the file length and
     * deserializes it into a RealmDescriptor. The result is stored in this.descriptor, replacing
     * whatever the xml or db loaders built, because reassigning the parameter alone would not
     * reach the caller.
     */
    private void loadFromSER(RealmDescriptor descriptor)
            throws JSMException {

        try {
            Serializer serializer = new Serializer();
            File file = new File(JSMdesc.getFileRealmName());
            FileInputStream input = new FileInputStream(file);
            try {
                byte[] bs = new byte[(int) file.length()];
                input.read(bs);

                descriptor = (RealmDescriptor) serializer.deserialize(bs);
                this.descriptor = descriptor;
                Logger.log(8202, JSMdesc.getFileRealmName(), 2);
            } finally {
                // The stream is closed in finally, so it is released even when deserialization or
                // the cast fails.
                input.close();
            }
            input = null;

        } catch (JeusException ex) {
            ErrorMsgManager.getLocalizedString(ex);
            Logger.log(8206, ex.getMessage(), 3);
            throw new JSMException("[RoleResourceRealm] fila to loadFromDB", ex);
        } catch (Exception ex) {
            Logger.log(8206, ex.getMessage(), 3);
            throw new JSMException("[RoleResourceRealm] fila to loadFromDB", ex);
        }
    }

    /**
     * When the role map info's loading mode is 2, replaces the role map with a MemoryRoleMap built
     * from the loaded descriptor; for any other mode this method assigns nothing.
     */
    private void initRoleMap(MapInfo roleMapInfo) throws JSMException {
        try {
            if (roleMapInfo.getMapLoading() == 2) {
                roleMap = new MemoryRoleMap(descriptor);
            } else if (roleMapInfo.getMapType().equals("xml") ||
                    roleMapInfo.getMapType().equals("db") ||
                    roleMapInfo.getMapType().equals("ldap")) {
            }
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to initRoleMap ", e);
        }
    }

    /**
     * Same rule as initRoleMap for the resource map: loading mode 2 builds a MemoryResourceMap
     * from the descriptor.
     */
    private void initResourceMap(MapInfo resourceMapInfo) throws JSMException {
        try {
            if (resourceMapInfo.getMapLoading() == 2) {
                resourceMap = new MemoryResourceMap(descriptor);
            } else if (resourceMapInfo.getMapType().equals("xml") ||
                    resourceMapInfo.getMapType().equals("db") ||
                    resourceMapInfo.getMapType().equals("ldap")) {
            }
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to iniResourceMap ", e);
        }
    }

    /**
     * Decides whether a principal may use a resource. "noAccess" is always refused, a cached grant
     * returns true at once, an unprotected resource is allowed, and otherwise the ACL is checked
     * for "anyone" and then for the principal's roles or its groups' roles. Any success is added
     * to the principal's resource cache. A refused action containing a dot is retried with only
     * the part before the first dot.
     */
    public boolean authorize(String principalName, Resource resource)
            throws JSMException {

        try {
            if (resource.getResAction().equals("noAccess"))
                return false;

            // principal이 접근을 허가받은 resource를 캐싱하는 component라고 보면 된다.
            ResourceHashSet resources = (ResourceHashSet) cachePrincipalResource.get(principalName);

            boolean authorized = false;

            if (resources != null) {
                // 해당 resource에 대한 권한을 가지고 있는지 검사한다
                if (resources.contains(resource))
                    return true;
            } else {
                // The empty set is cached before the ACL check, so later grants for this principal
                // land in the same set the cache already holds.
                resources = new ResourceHashSet(13);
                cachePrincipalResource.put(principalName, resources);
            }

            // A null result means no protected entry matches this resource, which below leads to a
            // retry with a shorter action or to an allow.
            Resource match_res = resourceMap.getProtectedResource(resource);

            if (match_res == null) {
                // 일치되는 res이 없으면, action의 .를 기준으로 잘라(.이 2개이면 모두 자른다.)
                // 나머지 action 속성은 잘라낸다.
                String action = resource.getResAction();
                int position = action.indexOf(".");

                // Example: action "invoke.local.remote" has its first dot at index 6 and is
                // retried as "invoke"; an action starting with a dot (index 0) is not trimmed.
                if (position > 0) {
                    action = action.substring(0, position);
                    Resource queryRes = new Resource(resource.getResTypeIndex(),
                            resource.getResName(),
                            resource.getResAction());
                    queryRes.setResAction(action);

                    return authorize(principalName, queryRes);
                } else {
                    // An unprotected resource whose action cannot be shortened is allowed and
                    // cached as granted.
                    resources.add(resource);
                    return true;
                }
            }
            AccessControlList acl = resourceMap.getACL(match_res);
            ObjectVector e = null;
            int vectorSize = 0;
            // A grant to the built-in "anyone" role lets every principal through without any role
            // lookup.
            authorized = acl.checkAccess("anyone");

            if (!authorized) {
                //Principal의 roleHashSets.
                // Principal이 속한 RoleHashSet(Set들의 Set)을 꺼내온다고 보면 된다.
                // ObjectVector는 RoleHashSet이 들어가 있다.
                Object roleHashSets = cachePrincipalRole.get(principalName);

                // On a cache miss the principal's own role sets are fetched; only when the
                // principal has none are its groups searched.
                if (roleHashSets == null) {
                    // principal에 직접 할당된 role을 긁어온다. 없으면 아래에서 principal이 속한 group의 롤을 가지고 검사한다.
                    roleHashSets = getRoleHashSets(principalName);

                    // Each group's role sets are looked up in the role cache first, fetched on a
                    // miss, and cached only when non-empty; the search ends as soon as one group's
                    // roles pass the ACL.
                    if (((ObjectVector) roleHashSets).size() == 0) {
                        Vector groups = JeusSecurityManager.getUserGroups(principalName);
                        int groupsLength = groups.size();

                        for (int i = 0; i < groupsLength && !authorized; i++) {
                            // groupName holds the current group's name; principalName keeps the
                            // user's name for the logging and retry further down.
                            String groupName = ((Group) groups.get(i)).getName();
                            roleHashSets = cachePrincipalRole.get(groupName);
                            if (roleHashSets == null) {
                                roleHashSets = getRoleHashSets(groupName);

                                if (((ObjectVector) roleHashSets).size() == 0)
                                    continue;

                                cachePrincipalRole.put(groupName, roleHashSets);
                                // ObjectVector e
                                // 이 안에는 RoleHashSet이 들어가 있다.
                                e = (ObjectVector) roleHashSets;
                                vectorSize = e.size();

                                for (int k = 0; k < vectorSize; k++) {
                                    RoleHashSet roles = (RoleHashSet) e.get(k);
                                    Role[] role = roles.elements();
                                    for (int j = 0; j < role.length; j++) {
                                        // 이 Method는 link명, role명, 모듈 경로를 줄인 role명 순으로 Role을 검색한 후 있을 경우 return한다.
                                        Role _role = getRole(role[j].getName());

                                        if (_role != null) {
                                            authorized = acl.checkAccess(_role.getName());

                                            if (authorized) {
                                                resources.add(resource);
                                                break;
                                            }
                                        }
                                        if (authorized) break;
                                    }
                                }
                            } else {
                                e = (ObjectVector) roleHashSets;
                                vectorSize = e.size();

                                for (int k = 0; k < vectorSize; k++) {
                                    RoleHashSet roles = (RoleHashSet) e.get(k);
                                    Role[] role = roles.elements();
                                    for (int j = 0; j < role.length; j++) {
                                        Role _role = getRole(role[j].getName());

                                        if (_role != null) {
                                            authorized = acl.checkAccess(_role.getName());

                                            if (authorized) {
                                                resources.add(resource);
                                                break;
                                            }
                                        }
                                        if (authorized) break;
                                    }
                                }
                            }
                        }
                    } else {
                        // The principal has roles of its own, so its vector is cached and checked
                        // directly; its groups are not consulted on this path.
                        cachePrincipalRole.put(principalName, roleHashSets);
                        // ObjectVector e
                        // 이 안에는 RoleHashSet이 들어가 있다.
                        e = (ObjectVector) roleHashSets;
                        vectorSize = e.size();

                        for (int i = 0; i < vectorSize; i++) {
                            RoleHashSet roles = (RoleHashSet) e.get(i);
                            Role[] role = roles.elements();
                            for (int j = 0; j < role.length; j++) {
                                Role _role = getRole(role[j].getName());

                                if (_role != null) {
                                    authorized = acl.checkAccess(_role.getName());

                                    if (authorized) {
                                        resources.add(resource);
                                        break;
                                    }
                                }
                                if (authorized) break;
                            }
                        }
                    }
                }

                // ObjectVector e
                // 이 안에는 RoleHashSet이 들어가 있다.
                e = (ObjectVector) roleHashSets;
                vectorSize = e.size();

                // When the principal's sets came from the cache this loop is the check that
                // decides. On the other paths roleHashSets still holds the vector read last (the
                // principal's own, or the last group visited), and the !authorized guard stops the
                // loop once access is granted.
                for (int i = 0; i < vectorSize && !authorized; i++) {
                    RoleHashSet roles = (RoleHashSet) e.get(i);
                    Role[] role = roles.elements();
                    for (int j = 0; j < role.length; j++) {
                        Role _role = getRole(role[j].getName());

                        if (_role != null) {
                            authorized = acl.checkAccess(_role.getName());

                            if (authorized) {
                                resources.add(resource);
                                break;
                            }
                        }
                        if (authorized) break;
                    }
                }
            }

            // Message 8036 logs the granted principal and resource at level 3.
            if (authorized) {
                Logger.log(8036, new String[] { principalName, resource.toString() }, 3);
                return authorized;
            }

            // 해당자원의 해당 액션에 대한 권한이 없으면,
            // 따라서 해당리소스의 액션을 .를 기준으로 잘른다.
            // 나머지 액션 속성은 잘라낸다.
            String action = resource.getResAction();
            int position = action.indexOf(".");

            // The action cannot be shortened any further, so the refusal is final; the roles
            // granted to the matched resource and those assigned to the principal are logged to
            // help trace it.
            if (position <= 0) {
                Logger.log(8037, new String[] { principalName, resource.toString() }, 3);

                String[] r_roles = resourceMap.getGrantRoles(match_res);

                Logger.log("================================================", 3);
                Logger.log("[Authorize] Resource( " + match_res + " )", 3);
                for (int i = 0; i < r_roles.length; i++)
                    Logger.log("[Authorize] Resource Assigned Role ( " + r_roles[i] + " )", 3);

                Logger.log("------------------------------------------------", 3);

                Role[] u_roles = roleMap.getAssignedRoles(principalName);
                Logger.log("[Authorize] User( " + principalName + " )", 3);
                for (int i = 0; i < u_roles.length; i++)
                    Logger.log("[Authorize] User Assigned Role ( " + u_roles[i] + " )", 3);

                Logger.log("=================================================", 3);

                return authorized;
            } else {
                // Example: "read.write" is refused, so it is retried as "read"; the recursive call
                // starts over, using the caches again.
                action = action.substring(0, position);
                Resource queryRes = new Resource(resource.getResTypeIndex(),
                        resource.getResName(),
                        resource.getResAction());
                queryRes.setResAction(action);

                return authorize(principalName, queryRes);
            }
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to authorize : " + resource + " by " + principalName, e);
        }
    }

    /**
     * Creates a role in the role map; "anyone" is reserved, so it is logged with message 8047 and
     * refused with false. The result is whatever the role map's addRole returns.
     */
    public boolean addRole(String rolename, String description)
            throws JSMException {

        try {
            if (rolename.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            Role role = new Role(rolename, description);
            return roleMap.addRole(role);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to addRole : " + rolename, e);
        }
    }

    /**
     * Assigns a role to a user or group name in the role map. Both caches are cleared first
     * because any cached role set or granted resource may no longer match the new assignment.
     * "anyone" is refused.
     */
    public boolean assignRole(String principalname, String rolename)
            throws JSMException {

        try {
            if (rolename.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            // 해당 principal은 role 그리고 resource에 대해서 새로운 권한을 가질수 있게됨.
            cachePrincipalRole.clear();
            cachePrincipalResource.clear();

            return roleMap.assignRole(principalname, rolename);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to assignRole : " + principalname + " to " + rolename, e);
        }
    }

    /**
     * Adds the role and then assigns it, in that order; if addRole returns false no assignment is
     * attempted, and either false result is returned as is.
     */
    public boolean insertRole(String principalname, String rolename, String description)
            throws JSMException {

        try {
            if (!addRole(rolename, description))
                return false;

            if (!assignRole(principalname, rolename))
                return false;

            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to insertRole : " + principalname + " to " + rolename, e);
        }
    }

    /**
     * Removes a role from a principal. Both caches are cleared so a role taken away cannot keep
     * passing from cached sets; "anyone" is refused.
     */
    public boolean unassignRole(String principalname, String rolename)
            throws JSMException {

        try {
            if (rolename.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            // 해당 principal은 해당 role에 대해서 권한을 가질수 없게됨.
            cachePrincipalRole.clear();
            cachePrincipalResource.clear();

            return roleMap.unassignRole(principalname, rolename);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to unassignRole : " + principalname + " of " + rolename, e);
        }
    }

    /**
     * Deletes a role from the role map after clearing both caches, so no cached set still grants
     * it; "anyone" cannot be removed.
     */
    public boolean removeRole(String rolename)
            throws JSMException {

        try {
            if (rolename.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            cachePrincipalRole.clear();
            cachePrincipalResource.clear();

            return roleMap.removeRole(rolename);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to rmoveRole : " + rolename, e);
        }
    }

    /**
     * Unassigns the role from the principal first and removes the role only if that succeeded, so
     * a false from unassignRole leaves the role in place.
     */
    public boolean deleteRole(String principalname, String rolename)
            throws JSMException {

        try {
            if (!unassignRole(principalname, rolename))
                return false;

            if (!removeRole(rolename))
                return false;

            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to deleteRole : " + principalname + " of " + rolename, e);
        }
    }

    /**
     * Changes the description on the Role instance the role map returns; an unknown role logs 8204
     * and gives false, and "anyone" is refused.
     */
    public boolean setRoleDescription(String rolename, String description)
            throws JSMException {

        try {
            if (rolename.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            Role role = roleMap.getRole(rolename);

            if (role == null) {
                Logger.log(8204, 3);
                return false;
            }

            role.setDescription(description);

            return true;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to setRoleDescription : " + rolename + " , " + description, e);
        }
    }

    /**
     * Returns null, after logging 8204 with the name, when the role map has no role of that name.
     */
    public String getRoleDescription(String rolename)
            throws JSMException {

        try {
            Role role = roleMap.getRole(rolename);

            if (role == null) {
                Logger.log(8204, rolename, 3);
                return null;
            }

            return role.getDescription();
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getRoleDescription : " + rolename, e);
        }
    }

    /**
     * The default role from JeusSecurityManager always comes first, followed by the map's roles;
     * example: a map with two roles yields a vector of three.
     */
    public final Vector getRoles()
            throws JSMException {

        try {
            Vector result = new Vector();
            result.add(JeusSecurityManager.DefaultRole);

            Role[] roles = roleMap.getRoles();

            for (int i = 0; i < roles.length; i++)
                result.add(roles[i]);

            return result;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getRoles", e);
        }
    }

    /**
     * Like getRoles, this always starts with the default role, so even a principal with no
     * assignments gets a one-element vector.
     */
    public final Vector getAssignedRoles(String principalname)
            throws JSMException {

        try {
            Vector result = new Vector();
            result.add(JeusSecurityManager.DefaultRole);

            Role[] roles = roleMap.getAssignedRoles(principalname);

            for (int i = 0; i < roles.length; i++)
                result.add(roles[i]);

            return result;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getAssignedRoles : " + principalname, e);
        }
    }

    /**
     * Links a role-ref name to a role name; getRole follows such links before trying the plain
     * name. "anyone" cannot be used as a ref name.
     */
    public boolean linkRoleRef(String rolerefname, String rolename)
            throws JSMException {

        try {
            if (rolerefname.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            return roleMap.linkRoleRef(rolerefname, rolename);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to linkRoleRef : ref(" + rolerefname + ") of role(" + rolename + ")", e);
        }
    }

    /**
     * Drops a role-ref link, after which getRole falls back to the exact and shortened names;
     * "anyone" is refused.
     */
    public boolean unlinkRoleRef(String rolerefname)
            throws JSMException {

        try {
            if (rolerefname.equals("anyone")) {
                Logger.log(8047, 3);
                return false;
            }

            return roleMap.unlinkRoleRef(rolerefname);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to unlinkRoleRef : " + rolerefname, e);
        }
    }

    // caller 또는 caller가 속한 group에 해당 role이 할당되어 있는지 검사하는 메소드입니다.
    public final boolean isCallerInRole(String callername, String rolename)
            throws JSMException {

        // Resolves the role name through getRole before anything else; an unresolvable name is
        // logged with the module name and gives false. A cache hit checks only the cached sets; on
        // a miss the caller's own sets are fetched and cached when non-empty, and only when it has
        // none is each group checked, first from the cache and otherwise from the role map.
        try {
            int rolesVectorSize = 0;
            ObjectVector rolesVector = null;

            Role role = getRole(rolename);

            if (role == null) {
                Logger.log("[isCallerInRole] module name = " + modulename, 0);
                Logger.log("[isCallerInRole] role( " + rolename + ") is not exist", 0);
                return false;
            }

            Object roleHashSets = cachePrincipalRole.get(callername);

            if (roleHashSets != null) {
                rolesVector = (ObjectVector) roleHashSets; // ObjectVector 내에는 RoleHashSet이 있다.
                rolesVectorSize = rolesVector.size();

                for (int i = 0; i < rolesVectorSize; i++) {
                    RoleHashSet roleHashSet = (RoleHashSet) rolesVector.get(i);
                    // Sets are compared with the resolved Role, so a linked or shortened name
                    // matches the same stored role.
                    if (roleHashSet.contains(role)) {
                        return true;
                    }
                }
            } else {
                roleHashSets = getRoleHashSets(callername);

                if (((ObjectVector) roleHashSets).size() != 0) {
                    // principal의 cache를 갖고 있다.
                    cachePrincipalRole.put(callername, roleHashSets);

                    rolesVector = (ObjectVector) roleHashSets; // ObjectVector 내에는 RoleHashSet이 있다.
                    rolesVectorSize = rolesVector.size();

                    for (int i = 0; i < rolesVectorSize; i++) {
                        RoleHashSet roleHashSet = (RoleHashSet) rolesVector.get(i);
                        if (roleHashSet.contains(role)) {
                            return true;
                        }
                    }
                } else {
                    // principal에 직접 할당된 role이 없는 경우이다.
                    // 받아온 principal이 속한 group에 대한 role 할당 목록을 확인하는 부분이다.

                    Vector groups = JeusSecurityManager.getUserGroups(callername);
                    int groupsLength = groups.size();

                    for (int i = 0; i < groupsLength; i++) {

                        // principal이 속한 group에 대해서 for문을 돌린다.
                        callername = ((Group) groups.get(i)).getName();
                        roleHashSets = cachePrincipalRole.get(callername);
                        if (roleHashSets != null) {
                            rolesVector = (ObjectVector) roleHashSets;
                            rolesVectorSize = rolesVector.size();

                            for (int l = 0; l < rolesVectorSize; l++) {
                                RoleHashSet roleHashSet = (RoleHashSet) rolesVector.get(l);
                                if (roleHashSet.contains(role))
                                    return true;
                            }
                        } else {
                            // group이 가지고 있는 RoleHashSet을 가져온다.
                            roleHashSets = getRoleHashSets(callername);
                            rolesVector = (ObjectVector) roleHashSets;
                            rolesVectorSize = rolesVector.size();

                            if (rolesVectorSize != 0) {
                                cachePrincipalRole.put(callername, roleHashSets);
                                // group이 가지고 있는 RoleHashSet을 가져와 비교한다.
                                for (int j = 0; j < rolesVectorSize; j++) {
                                    RoleHashSet roleHashSet = (RoleHashSet) rolesVector.get(j);
                                    if (roleHashSet.contains(role)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 여기로 들어오면 principal이 role에 대한 리스트를 가지고 있지 않는것이다. 확인용 Logging을 하는 부분이다.

            Logger.log("[isCallerInRole] modulename  ( " + modulename + ")", 0);
            Logger.log("[isCallerInRole] original rolename ( " + rolename + "), finded rolename (" + role + ")", 0);
            Logger.log("[isCallerInRole] user( " + callername + ") is not in role( " + role + ")", 0);

            for (int i = 0; i < rolesVectorSize; i++) {
                RoleHashSet roleHashSet = (RoleHashSet) rolesVector.get(i);
                Role[] roles = roleHashSet.elements();

                for (int j = 0; j < roles.length; j++) {
                    Logger.log("[isCallerInRole] user( " + callername + ") assigned to role( " + roles[j] + ")", 3);
                }
            }

            return false;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to isCallerInRole : " + callername + " in " + rolename, e);
        }
    }

    /**
     * Wraps the principal's single assigned RoleHashSet in an ObjectVector; a principal with no
     * direct assignment gets an empty vector, which authorize and isCallerInRole read as "check
     * the groups instead".
     */
    public ObjectVector getRoleHashSets(String principalname)
            throws JSMException {

        try {
            ObjectVector roleHashSetVector = new ObjectVector();
            RoleHashSet roleHashSet = null;

            roleHashSet = roleMap.getAssignedRoleHashSet(principalname);

            if (roleHashSet != null) {
                roleHashSetVector.add(roleHashSet);
            }

            return roleHashSetVector;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getRoleHashSets : " + principalname, e);
        }
    }

    /**
     * Appends the assigned role set of each group of the principal to the given vector, then
     * recurses on that group's name, so the sets of groups inside groups are added depth-first.
     * Groups with no assignment add nothing, and the method returns true whenever no exception
     * occurs.
     */
    public boolean getCurrentRolesOfGroup(String principalname, ObjectVector roleHashSetVector)
            throws JSMException {

        try {
            Vector groups = JeusSecurityManager.getUserGroups(principalname);

            Object roleHashSetObject = null;
            int groupsLength = groups.size();

            for (int i = 0; i < groupsLength; i++) {
                roleHashSetObject = roleMap.getAssignedRoleHashSet(((Group) groups.elementAt(i)).getName());

                if (roleHashSetObject != null)
                    roleHashSetVector.add(roleHashSetObject);
                getCurrentRolesOfGroup(((Group) groups.elementAt(i)).getName(), roleHashSetVector);
            }

            return true;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getCurrentRoleOfGrup : " + principalname, e);
        }
    }

    /**
     * Each name assigned to the role is looked up first as a user and then as a group; names that
     * match neither are left out of the result.
     */
    public Vector getPrincipalsInRole(String rolename)
            throws JSMException {

        try {
            Vector result = new Vector();

            String[] principalNames = roleMap.getPrincipalNames(rolename);
            Principal principal = null;

            for (int i = 0; i < principalNames.length; i++) {
                // 여기로 들어오는 principal은 User이거나 Group이다.

                principal = JeusSecurityManager.getUser(principalNames[i]);

                if (principal == null)
                    principal = JeusSecurityManager.getGroup(principalNames[i]);

                if (principal != null)
                    result.add(principal);
            }

            return result;
        } catch (JSMException e) {
            throw e;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getPrincipalsInRole : " + rolename, e);
        }
    }

    /**
     * Protecting a resource can turn an allowed resource into a checked one, so the
     * granted-resource cache is cleared before the resource map is changed.
     */
    public boolean protectResource(Resource resource)
            throws JSMException {

        try {
            cachePrincipalResource.clear();
            return resourceMap.protect(resource);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to protectResource : " + resource, e);
        }
    }

    /**
     * A role must already exist in the role map before it can be granted; otherwise message 8048
     * is logged and false is returned. No cache is cleared here.
     */
    public boolean grantRole(Resource resource, String rolename)
            throws JSMException {

        try {
            if (!roleMap.existRole(rolename)) {
                Logger.log(8048, 3);
                return false;
            }

            return resourceMap.grantRole(resource, rolename);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to grantRole : " + resource + " to " + rolename, e);
        }
    }

    /**
     * Denying an unknown role has nothing to undo and reports true; otherwise cached grants are
     * dropped so the principal's next request is checked again against the updated ACL.
     */
    public boolean denyRole(Resource resource, String rolename)
            throws JSMException {

        try {
            if (!roleMap.existRole(rolename))
                return true;

            cachePrincipalResource.clear();
            return resourceMap.denyRole(resource, rolename);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to denyRole : " + resource + " of " + rolename, e);
        }
    }

    /**
     * A resource that is not protected counts as already unprotected and gives true without
     * touching the map.
     */
    public boolean unprotectResource(Resource resource)
            throws JSMException {

        try {
            if (!resourceMap.isProtected(resource))
                return true;

            return resourceMap.unprotect(resource);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to unprotectResource : " + resource, e);
        }
    }

    /**
     * Copies the map's resources into a new vector in the order the map returns them.
     */
    public Vector getResources()
            throws JSMException {

        try {
            Vector result = new Vector();

            Resource[] resources = resourceMap.getResources();

            for (int i = 0; i < resources.length; i++)
                result.add(resources[i]);

            return result;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getResources : ", e);
        }
    }

    /**
     * Maps each granted role name to its Role, skipping names the role map does not know; an
     * unprotected resource logs 8053 and gets the shared emptyVector.
     */
    public Vector getGrantRoles(Resource resource)
            throws JSMException {

        try {
            if (!resourceMap.isProtected(resource)) {
                Logger.log(8053, 0);
                return emptyVector;
            }

            Vector result = new Vector();

            String[] roleNames = resourceMap.getGrantRoles(resource);
            Role role = null;

            for (int i = 0; i < roleNames.length; i++) {
                role = roleMap.getRole(roleNames[i]);

                if (role != null) {
                    result.add(role);
                }
            }

            return result;
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getGrantRoles : " + resource, e);
        }
    }

    /**
     * Returns the protected entry the resource map matches for this resource, or whatever the map
     * returns when none matches; authorize treats null as unprotected.
     */
    public Resource getProtectedResource(Resource resource)
            throws JSMException {

        try {
            return resourceMap.getProtectedResource(resource);
        } catch (Exception e) {
            throw new JSMException("[RoleResourceRealm] " + "fail to getProtectedResource : " + resource, e);
        }
    }

    /*
    getRole의 Method는 다음 순서로 Role의 이름을 검색한다.

    1. rolename에 대해 추가된 Link명.
    2. rolename 그대로의 Role이름.
    3. 만약 이 2개에 대한 role이 없다면, rolename의 첫 번째 '/'와 마지막 '/' 사이를 잘라낸 Role명으로 검색하고 존재하면 return한다.
    */

    private Role getRole(String rolename)
            throws JSMException {

        try {

            // Tries three names in turn: the role the name is linked to, the name itself, then the
            // name with everything between its first and last '/' cut out. Example:
            // "jeuswa_1.1/web/testRole" is shortened to "jeuswa_1.1" + "/testRole". With a single
            // '/' both indexes match and the shortened name equals the original.
            String linkedRoleName = roleMap.getLinkedRoleName(rolename);
            Role role = null;

            // 여기서 다른 모듈이름을 통해 들어오는 Role name을 찾을 수 있다.
            // 예를 들어 두개의 모듈이름이 jeuswa_1.1/testRole , jeuswa_2.1/testRole 이고 둘 다 모두 linkage를 했다면,
            // 둘 중 알맞은 것을 linkage 정보를 통해 가져온다.

            if (linkedRoleName != null) {
                role = roleMap.getRole(linkedRoleName);
            }

            if (role != null) {
                return role;
            }


            // modulename으로 받은 경우에 대한 대처.

            role = roleMap.getRole(rolename);

            if (role != null) {
                return role;
            }


            // 일단 role이 없으면 잘라서 받은 rolename에 대한 값이 있는지 없는지 찾아본다.


            String org_rolename = null;
            // 첫 번째 '/' 앞 부분과 마지막 '/' 이후 부분을 이어 붙인 이름을 만든다.

            int module_division = rolename.indexOf('/');
            int role_division = rolename.lastIndexOf('/');

            // '/'가 없는 rolename은 더 찾아볼 이름이 없다.
            if (module_division < 0) {
                return null;
            }

            // The cut keeps the slash at role_division, because substring(role_division) starts at
            // that slash.
            org_rolename = rolename.substring(0, module_division) + rolename.substring(role_division);

            role = roleMap.getRole(org_rolename);

            if (role != null) {
                return role;
            }

            // 그래도 해당 role이 없다면 return null로 해서 Role Name이 없는 것으로 간주한다.

            return null;

        } catch (Exception e) {
            // Map failures are wrapped with the role name so the lookup that failed can be seen.
            throw new JSMException("[RoleResourceRealm] " + "fail to getRole : " + rolename, e);
        }
    }
}
