/*
 * Holds protected resources, each with an access control list of granted roles, and resolves a
 * requested resource to the stored entry that governs it. Resources are split into one table per
 * type index, and a second table maps each role name to the resources it was granted on; grantRole
 * and denyRole keep the two in step. getProtectedResource walks a type-specific chain of exact and
 * wildcard keys and caches successful matches in resourceCache, which unprotect clears. protect
 * must run before grantRole, because grantRole only acts on a resource already in its table.
 */
package jeus.security.acl.memory;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.acl.AccessControlList;
import jeus.security.acl.Resource;
import jeus.security.acl.ResourceMap;
import jeus.security.util.ACLHashtable;
import jeus.security.util.ResourceHashSet;
import jeus.security.util.ResourceHashSetHashtable;
import jeus.util.FixedSizeHashtable;

/** 
 * In-memory map of protected resources and the roles granted on them.
 */

public class MemoryResourceMap extends ResourceMap {
    // one ACL table per resource type index
    private ACLHashtable[] protectTable;
    //rolename : ResourceHashSet table
    private ResourceHashSetHashtable rolename_resourceHashSet;
    /**
     * Maps a requested resource to the stored resource it matched. Only hits are stored, so a
     * lookup that finds nothing is worked out again on every call.
     */
    private FixedSizeHashtable resourceCache = new FixedSizeHashtable(137);

    /**
     * Allocates one table per entry of Resource.resTypeString plus one more, so every index
     * getResTypeIndex returns must fall below that length.
     */
    public MemoryResourceMap() {
        // initialize protectTable
        protectTable = new ACLHashtable[Resource.resTypeString.length + 1];
        for (int i = 0; i < protectTable.length; i++) {
            protectTable[i] = new ACLHashtable(137);
        }
        rolename_resourceHashSet = new ResourceHashSetHashtable(137);
    }
    
    /**
     * Reads resources in the descriptor's enumeration order and uses the running index to fetch
     * their granted roles, so getResFullNames and getGrantRole must agree on order. Each Vector
     * holds type, name and action at positions 0, 1 and 2. protect runs before grantRole so that
     * each role lands in the ACL stored in protectTable.
     */
    public MemoryResourceMap(RealmDescriptor descriptor) {
    	this();
        Enumeration e = descriptor.getResFullNames();
        int index = 0;
        while (e.hasMoreElements()) {
            Vector name_vector = (Vector) e.nextElement();
            String resType = (String) name_vector.elementAt(0);
            String resName = (String) name_vector.elementAt(1);
            String resAction = (String) name_vector.elementAt(2);
            Resource res = new Resource(resType, resName, resAction);
            protect(res);
            AccessControlList acl = new AccessControlList();
            Enumeration rolenames = descriptor.getGrantRole(index);
            while (rolenames.hasMoreElements()) {
                String rolename = (String) rolenames.nextElement();
                acl.addRole(rolename, 1);
                grantRole(res, rolename);
            }
            index++;
        }
    }

    /**
     * Flattens the per-type tables into one array, ordered by type index and then by each table's
     * own key order.
     */
    public Resource[] getResources() {
        Vector resourcev = new Vector();
        for (int i = 0; i < protectTable.length; i++) {
            Resource[] resources = protectTable[i].keys();
            for (int j = 0; j < resources.length; j++) {
                resourcev.add(resources[j]);
            }
        }
        Resource[] resources = new Resource[resourcev.size()];
        for (int i = 0; i < resourcev.size(); i++){
            resources[i] = (Resource) resourcev.elementAt(i);
        }
    	return resources;
    }

    /**
     * Reads the roles stored under the value 1, the same value grantRole passes to addRole. A
     * resource not yet in its table gets a new empty ACL stored by getACL first.
     */
    public String[] getGrantRoles(Resource res) {
        AccessControlList acl = getACL(res);
        return acl.getRoles(1);
    }

    /**
     * Returns a zero-length array, not null, for a role that was never granted.
     */
    public Resource[] getGrantResources(String rolename) {
        ResourceHashSet resHashSet = rolename_resourceHashSet.get(rolename);
        if (resHashSet == null) {
            return new Resource[0];
        }
        return resHashSet.elements();
    }

    /**
     * Adds an empty ACL only when res is not yet a key, so an existing ACL and its roles survive a
     * repeated call; the result is true either way.
     */
    public boolean protect(Resource res) {
        if (!protectTable[res.getResTypeIndex()].containsKey(res)) {
            protectTable[res.getResTypeIndex()].put(res, new AccessControlList());
            return true;
        } else {
           return true;
        }
    }
    /**
     * Returns false when res was not protected. All cached lookups are dropped with it.
     */
    public boolean unprotect(Resource res) {
        if (protectTable[res.getResTypeIndex()].containsKey(res)) {
            protectTable[res.getResTypeIndex()].remove(res);
            // clear resourceCache  
            resourceCache.clear();
            return true;
        } else {        	
            return false;
        }
    }
    /**
     * When protect was never called for res there is no ACL, and the method returns false without
     * touching the role index. Otherwise it adds the role to the ACL and records res under the
     * role name, creating that role's set on first use.
     */
    public boolean grantRole(Resource res, String rolename) {
        AccessControlList acl = protectTable[res.getResTypeIndex()].get(res);
        if (acl != null) {
            acl.addRole(rolename, 1);
            ResourceHashSet resources = rolename_resourceHashSet.get(rolename);
            if (resources == null) {
                resources = new ResourceHashSet(13);
                rolename_resourceHashSet.put(rolename, resources);
            }
            resources.add(res);
            return true;
        }
        return false;
    }

    /**
     * Removes the role from the ACL of res and removes res from the role's resource set. When res
     * is not protected nothing is removed and the result is still true.
     */
    public boolean denyRole(Resource res, String rolename) {
        AccessControlList acl = protectTable[res.getResTypeIndex()].get(res);
        if (acl != null) {
            acl.removeRole(rolename);
            ResourceHashSet resources = rolename_resourceHashSet.get(rolename);
            if (resources == null) {
                resources = new ResourceHashSet(13);
                rolename_resourceHashSet.put(rolename, resources);
            }
            resources.remove(res);
            return true;
        } else {
            return true;
        }
    }

    public boolean isProtected(Resource res) {
        if (getProtectedResource(res) != null) {
            return true;
        } else {
            return false;
        }
    }

    public AccessControlList getACL(Resource res) {
        AccessControlList acl = protectTable[res.getResTypeIndex()].get(res);
        if (acl == null) {
            acl = new AccessControlList();
            protectTable[res.getResTypeIndex()].put(res, acl);
        }
        return acl;
    }

    /**
     * Resolves res to the stored resource whose ACL applies, trying candidates from most to least
     * specific by the rules of its type; it returns null when nothing matches or when res is null.
     * Every probe reuses one mutable queryRes and changes its name and action between getKey
     * calls, so the order of the setter calls decides which key each probe asks for.
     */
    public Resource getProtectedResource(Resource res) {
    	if (res == null) {
    		return null;
    	}
        Resource matchRes = null;
        // A cached hit skips all probing. Only unprotect empties the cache.
        matchRes = (Resource) resourceCache.get(res);
        if (matchRes != null) { 
        	return matchRes;
        }
        ACLHashtable resProtectTable = protectTable[res.getResTypeIndex()];  
        Resource queryRes = null;
        switch (res.getResTypeIndex()) {
            case Resource.TYPE_JEUS :
                queryRes = new Resource(res.getResTypeIndex(), res.getResName(), res.getResAction());
                queryRes.setResAction(res.getResAction());
                if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                    queryRes.setResAction("*");
                    if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                        queryRes.setResName("*");
                        if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                            queryRes.setResAction(res.getResAction());
                            if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                                // query failed... return null
                                return null;
                            }
                        }
                    }
                }
                                
                break;
                
            // A servlet path first tries its exact name with the request action and then with "*",
            // before falling back to directory and extension patterns.
            case Resource.TYPE_SERVLET :
                queryRes = new Resource(res.getResTypeIndex(), res.getResName(), res.getResAction());
                if ((matchRes = resProtectTable.getKey(queryRes)) !=  null) {
                    break;
                }
                queryRes.setResAction("*");
                if ((matchRes = resProtectTable.getKey(queryRes)) !=  null) {
                    break;
                }
                String name = res.getResName();
                // lastDot is the first '.' after the last '/', or -1. So lastDot < lastSlash holds
                // only when there is a slash and the last segment has no dot.
                int lastSlash = name.lastIndexOf('/');
                int lastDot = name.indexOf('.', lastSlash + 1);

                String nameToLastSlash = "";
                boolean protectedRes = false;
                if (lastDot < lastSlash) {
                    // A name that looks like a directory gets one extra probe with the action
                    // still "*": "/app/admin" also tries "/app/admin/" and is then searched as a
                    // directory, with lastSlash moved to the name's length; "/app/admin/" also
                    // tries "/app/admin".
                    if (lastSlash < name.length() - 1) {
                        nameToLastSlash = name+"/";
                        lastSlash = name.length();
                        queryRes.setResName(nameToLastSlash);
                        if ((matchRes = resProtectTable.getKey(queryRes)) !=  null) {
                            break;
                        }
                    } else {
                        nameToLastSlash = name;
                        queryRes.setResName(name.substring(0,lastSlash));
                        if ((matchRes = resProtectTable.getKey(queryRes)) !=  null) {
                            break;
                        }
                    }
                } else {
                    // When the last segment has a dot, as in "/app/index.jsp", the directory
                    // search starts at "/app/".
                    nameToLastSlash = name.substring(0, lastSlash + 1);
                }

                // try "<dir>/*" for each enclosing directory
                do {
                    queryRes.setResName(nameToLastSlash + "*");
                    queryRes.setResAction(res.getResAction());
                    protectedRes = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes) {
                        break;
                    }
                    queryRes.setResAction("*");
                    protectedRes = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes) {
                        break;
                    }
                    
                    lastSlash = name.lastIndexOf('/', lastSlash - 1);
                    if (lastSlash < 1) {
                        break;
                    }
                    nameToLastSlash = name.substring(0, lastSlash + 1);
                } while (true);

                if (protectedRes) {
                    break;
                }
     
                lastSlash = name.lastIndexOf('/');
                // context is the last directory prefix the loop reached: "/app/" for
                // "/app/sub/index.jsp", not the file's own directory.
                String context = nameToLastSlash;
                String nameBeforeLastSlash = name;
                Vector extensionVector = new Vector();
                if (lastDot > lastSlash) {
                    // found last extension
                    do {
                        // The first extension runs from the first dot of the last segment, so
                        // "/app/a.tar.gz" yields ".tar.gz". The loop then checks the enclosing
                        // segments for dots of their own.
                        extensionVector.add(nameBeforeLastSlash.substring(lastDot));
                        nameBeforeLastSlash = name.substring(0, lastSlash);
                        lastSlash = nameBeforeLastSlash.lastIndexOf('/', lastSlash - 1);
                        if (lastSlash < 0) {
                            break;
                        }
                        lastDot = nameBeforeLastSlash.indexOf('.', lastSlash + 1);
                    } while (lastDot >= lastSlash);
                }
                for (int i = 0; i < extensionVector.size(); i++) {
                    String extension = (String) extensionVector.elementAt(i);
                    queryRes.setResName(context + "*" + extension);
                    queryRes.setResAction(res.getResAction());
                    protectedRes = ((matchRes = resProtectTable.getKey(queryRes)) != null);
                    if (protectedRes) {
                        break;
                    }
                    queryRes.setResAction("*");
                    protectedRes = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes) {
                        break;
                    }
     
                    queryRes.setResName("/*" + extension);
                    queryRes.setResAction(res.getResAction());
                    protectedRes = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes) {
                        break;
                    }
                    queryRes.setResAction("*");
                    protectedRes = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes) {
                        break;
                    }
                }
                if (protectedRes) {
                    break;
                }
                queryRes.setResName("/*");
                queryRes.setResAction(res.getResAction());
                if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                    break;
                }
                queryRes.setResAction("*");
                if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                    break;
                }
                return null;
            // JNDI names skip the exact name/action probe and start with the name and action "*".
            case Resource.TYPE_JNDI :
                queryRes = new Resource(res.getResTypeIndex(), res.getResName(), res.getResAction());
                queryRes.setResAction("*");
                if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                    break;
                }

                String name1 = res.getResName();
                int lastSlash1 = name1.lastIndexOf('/');
                int lastDot1 = name1.indexOf('.', lastSlash1 + 1);

                String nameToLastSlash1 = "";
                boolean protectedRes1 = false;
                if (lastDot1 < lastSlash1 && lastSlash1 < name1.length() - 1) {
                    nameToLastSlash1 = name1+"/";
                    lastSlash1 = name1.length();
                } else {
                    nameToLastSlash1 = name1.substring(0, lastSlash1 + 1);
                }

                do {
                    queryRes.setResName(nameToLastSlash1 + "*");
                    queryRes.setResAction(res.getResAction());
                    protectedRes1 = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes1) {
                        break;
                    }
                    queryRes.setResAction("*");
                    protectedRes1 = ((matchRes = resProtectTable.getKey(queryRes)) !=  null);
                    if (protectedRes1) {
                        break;
                    }
                    // Unlike the servlet loop, this one also uses a slash at index 0 and stops
                    // only when no slash is left.
                    lastSlash1 = name1.lastIndexOf('/', lastSlash1 - 1);
                    if (lastSlash1 < 0) {
                        break;
                    }
                    nameToLastSlash1 = name1.substring(0, lastSlash1 + 1);
                } while (true);

                if (protectedRes1) {
                    break;
                }
                // The final JNDI fallbacks are the bare name "*", first with the request action
                // and then with "*".
                queryRes.setResName("*");
                queryRes.setResAction(res.getResAction());
                if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                    break;
                }
                queryRes.setResAction("*");
                if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                    break;
                }
                return null;
            case Resource.TYPE_EJB :
                // An EJB action with a parameter list is tried as "*", then as the method with
                // empty parentheses, then up to the first ')', then in full; for "create(int)" the
                // probes are "*", "create()" and "create(int)". The resource name is never
                // widened.
                String actionName = res.getResAction();
                int startBr = actionName.indexOf('(');
                int endBr = actionName.indexOf(')');
                queryRes = new Resource(res.getResTypeIndex(), res.getResName(), res.getResAction());
                if (startBr >= 0) { 
                    queryRes.setResAction("*");
                    if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                        break;
                    }
                    queryRes.setResAction(actionName.substring(0, startBr + 1) + ")");
                    if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                        break;
                    }
                    queryRes.setResAction(actionName.substring(0, endBr + 1));
                    if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                        break;
                    }
                    queryRes.setResAction(actionName);
                    if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                        break;
                    }
                } else {
                    // An action without '(' must match exactly.
                    if ((matchRes = resProtectTable.getKey(queryRes)) != null) {
                        break;
                    }
                }
                return null;
            case Resource.TYPE_JMS :
            case Resource.TYPE_JDBC :
            case Resource.TYPE_ETC :
                // These types probe the same four keys as the JEUS case, but build the query from
                // the type string instead of the index.
                queryRes = new Resource(res.getResType(), res.getResName(), res.getResAction());
                if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                    queryRes.setResAction("*");
                    if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                        queryRes.setResName("*");
                        if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                            queryRes.setResAction(res.getResAction());
                            if ((matchRes = resProtectTable.getKey(queryRes)) == null) {
                                // query failed... return null
                                return null;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // cache the match for this resource
        resourceCache.put(res, matchRes); 
        return matchRes;
    }
}
