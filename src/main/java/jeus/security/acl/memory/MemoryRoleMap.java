/*
 * Keeps roles in memory in four tables: names to Role objects, principal names to their roles,
 * role names to their principal names, and role-reference names to role names. The descriptor
 * constructor registers each role before assigning its users and groups, because assignRole only
 * acts on registered role names. Users and groups share one principal namespace. assignRole and
 * unassignRole update the two principal indexes together so that each stays the inverse of the
 * other.
 */
package jeus.security.acl.memory;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.PrincipalImpl;
import jeus.security.acl.Role;
import jeus.security.acl.RoleMap;
import jeus.security.util.RoleHashSet;
import jeus.security.util.RoleHashSetHashtable;
import jeus.security.util.StringHashSet;
import jeus.security.util.StringHashSetHashtable;
import jeus.security.util.StringHashtable;
import jeus.security.util.StringRoleHashtable;
import jeus.util.Logger;

/**
 * Inner memory to manage role information.
 */
public class MemoryRoleMap extends RoleMap {

    boolean debug = false;

    private RoleHashSetHashtable principalname_roleHashSet;
    private StringHashSetHashtable rolename_principalnameHashSet;
    private StringRoleHashtable  rolename_role;
    private StringHashtable  rolerefname_rolename;

    // shared empty results
    private static final Vector emptyVector = new Vector(1);
    private static final Enumeration emptyEnumeration = emptyVector.elements();
    private static final PrincipalImpl[] emptyPrincipals = new PrincipalImpl[0];
    private static final String[] emptyPrincipalNames = new String[0];
    private static final Role[] emptyRoles = new Role[0];

    {
        // The instance initializer runs before either constructor body, so the descriptor
        // constructor can call addRole and assignRole on tables that already exist.
        principalname_roleHashSet = new RoleHashSetHashtable(137);
        rolename_principalnameHashSet = new StringHashSetHashtable(17);
        rolename_role = new StringRoleHashtable(17);
        rolerefname_rolename = new StringHashtable(17);
    }

    // default constructor 
    public MemoryRoleMap() {
    }
    
    public MemoryRoleMap(RealmDescriptor descriptor) {
        /**
         * role register 
         */
        String roleName=null;
        String role_des = null;
        Enumeration e =  descriptor.getRoles();
        while (e.hasMoreElements()) {
            roleName = (String) e.nextElement();
            role_des = descriptor.getRoleDescription(roleName);
            String moduleRoleName = roleName;

            // Create a Role
            Role role = new Role(moduleRoleName);
            if (role_des != null) role.setDescription(role_des);
            // Register Role
            addRole(role);

            //assignRole
            Enumeration eUsers = descriptor.getRoleUsers(roleName);
            while (eUsers.hasMoreElements()) {
                String userName = (String) eUsers.nextElement();
                assignRole(userName, moduleRoleName);
            }

            // Group names go into the same principal indexes as user names, so a user and a group
            // with the same name share one role set.
            Enumeration eGroups = descriptor.getRoleGroups(roleName);
            while (eGroups.hasMoreElements()) {
                String groupName = (String) eGroups.nextElement();
                assignRole(groupName, moduleRoleName);
            }
        }
    }
    
    /**
     * A duplicate name keeps the Role already registered, and the result is true in both cases.
     */
    public boolean addRole(Role role) {
        String rolename = role.getName();
        if (rolename_role.containsKey(rolename)) {
            return true;
        }
        rolename_role.put(rolename, role);
        return true;
    }
    /**
     * When the role name is not registered this returns false and changes nothing. Otherwise it
     * adds the role to the principal's set and the principal to the role's set, creating either
     * set on first use.
     */
    public boolean assignRole(String principalname, String rolename) {
        Role role = rolename_role.get(rolename);
        RoleHashSet roleHashSet;
        StringHashSet principalnameHashSet;
        if (role != null) {
            roleHashSet = principalname_roleHashSet.get(principalname);
            if(roleHashSet == null) {
                roleHashSet = new RoleHashSet(13);
                principalname_roleHashSet.put(principalname, roleHashSet);
            }
            roleHashSet.add(role);
            principalnameHashSet = rolename_principalnameHashSet.get(rolename);
            if(principalnameHashSet == null) {
                principalnameHashSet = new StringHashSet(13);
                rolename_principalnameHashSet.put(rolename, principalnameHashSet);
            }
            principalnameHashSet.add(principalname);
            
            return true;
        }
        return false;
    }
    /**
     * A set is dropped from its index once it becomes empty, so getAssignedRoles then returns the
     * shared empty array. The result is true only when both the principal's set and the role's set
     * existed; a principal with no set returns false and leaves the role index untouched.
     */
    public boolean unassignRole(String principalname, String rolename) {
        Role role = rolename_role.get(rolename);
        RoleHashSet roleHashSet;
        StringHashSet principalnameHashSet;
        if (role != null) {
            roleHashSet = principalname_roleHashSet.get(principalname);
            if(roleHashSet != null) {
                roleHashSet.remove(role);
                if (roleHashSet.size()==0){
                    principalname_roleHashSet.remove(principalname);
                }

                principalnameHashSet = rolename_principalnameHashSet.get(rolename);
                if(principalnameHashSet != null) {
                    principalnameHashSet.remove(principalname);
                    if (principalnameHashSet.size()==0){                       
                       rolename_principalnameHashSet.remove(rolename);
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    /**
     * Returns true whether or not the name was registered.
     */
    public boolean removeRole(String rolename) {
        if (!rolename_role.containsKey(rolename)) {
            return true;
        }
        rolename_role.remove(rolename);
        //TODO You must remove the elements mapped to the 
        // principalname_roleHashSet and rolename_principalHashSet as well.
        // Not implemented yet
        return true;
    }
    /**
     * Returns a shared zero-length array, not null, for a principal with no roles.
     */
    public Role[] getAssignedRoles(String principalname) {
        RoleHashSet roleHashSet = principalname_roleHashSet.get(principalname);
        if(roleHashSet != null) {
            return roleHashSet.elements();
        }
        return this.emptyRoles;
    }
    /**
     * The name "anyone" always yields JeusSecurityManager.DefaultRole without looking at the
     * table, even if a role of that name was added. A null name throws NullPointerException.
     */
    final public Role getRole(String rolename) {
    	if (rolename.equals("anyone")) {
    		return JeusSecurityManager.DefaultRole;
    	}    	
      	Role role = rolename_role.get(rolename);
        return role;
    }
    final public Role[] getRoles() {
        return rolename_role.elements();
    }
    /**
     * Unlike getAssignedRoles, this returns the set held in the index itself, or null when the
     * principal has no roles.
     */
    public RoleHashSet getAssignedRoleHashSet(String principalname) {
        RoleHashSet roleHashSet = principalname_roleHashSet.get(principalname);
        return roleHashSet;
    }

    /**
     * Gives the shared empty array both for an unknown role and for a registered role that has no
     * principals left.
     */
    public String[] getPrincipalNames(String rolename) {
        if (!rolename_role.containsKey(rolename)) {
            return this.emptyPrincipalNames;
        } else if (!rolename_principalnameHashSet.containsKey(rolename)) {
            return this.emptyPrincipalNames;
        } else {
            StringHashSet principalnames = rolename_principalnameHashSet.get(rolename);
            return principalnames.elements();
        }
    }

    /**
     * Fails and logs, with the role name or the reference name, when the target role is not
     * registered or the reference is already linked. A reference is never relinked in place;
     * unlinkRoleRef must run first.
     */
    public boolean linkRoleRef(String rolerefname, String rolename) { 
        if (!rolename_role.containsKey(rolename)) {
            Logger.log(8401, rolename, 3);
            return false;
        }
        if (rolerefname_rolename.containsKey(rolerefname)) {
            Logger.log(8402, rolerefname, 3);
            return false;
        }
        rolerefname_rolename.put(rolerefname, rolename);
        return true;
    }

    public boolean unlinkRoleRef(String rolerefname) {

        if (!rolerefname_rolename.containsKey(rolerefname)) {
            return false;
        }
        rolerefname_rolename.remove(rolerefname);
        return true;
    }

    public String getLinkedRoleName(String roleRefName) {
        return rolerefname_rolename.get(roleRefName);
    }

    public boolean existRole(String rolename) {
        return rolename_role.containsKey(rolename);
    }
    /*
        debug Code
    */
    public void printAll_rolename_role() {
        // These debug helpers print table keys to standard output; the principal dump also lists
        // the role names of each principal.
        System.out.println("-------------- rolename_role table ---------------------");
        System.out.println(" this = "+this);
        String[] keys = rolename_role.keys();
        for (int i = 0; i < keys.length; i++) {
            System.out.println("\t* "+keys[i]);
        }
    }
    public void printAll_rolerefname_rolename() {
        System.out.println("-------------- rolerefname_rolename table ---------------------");
        System.out.println(" this = "+this);
        String[] keys = rolerefname_rolename.keys();
        for (int i = 0; i < keys.length; i++) {
            
            System.out.println("\t* "+keys[i]);
        }
    }    
    public void printAll_principalname_roleHashSet() {
        System.out.println("-------------- principalname_roleHashSet table ---------------------");
        System.out.println(" this = "+this);
        String[] keys = principalname_roleHashSet.keys();
        for (int i = 0; i < keys.length; i++) {
            System.out.println("\t* "+keys[i]);
            RoleHashSet roleHashSet = principalname_roleHashSet.get(keys[i]);
            Role[] role = roleHashSet.elements();
            for (int j= 0; j < role.length; j++) {
                System.out.println("\t\t- "+ role[j].getName());
            }
        }
    }
}
