/*
 * Keeps two sets of role names for one resource, a negative set and a positive set, with the
 * NEGATIVE and POSITIVE constants as their array indexes. addRole places a name in one set and
 * removes it from the other, so roles added through it never sit in both. checkAccess grants
 * access only through the positive set.
 */
package jeus.security.acl;

import java.io.Serializable;

import jeus.security.util.StringHashSet;

/**
 *
 * callee side's AccessControlList : Role mapping table
 *
 *
 */
public class AccessControlList implements Serializable {
    public static final int NEGATIVE = 0;
    public static final int POSITIVE = 1;

    /**
     * Index 0 holds NEGATIVE roles and index 1 holds POSITIVE roles; a permissionType other than 0
     * or 1 throws ArrayIndexOutOfBoundsException.
     */
    private StringHashSet[] role = new StringHashSet[2];

    public AccessControlList() {
        role[NEGATIVE] = new StringHashSet(13);
        role[POSITIVE] = new StringHashSet(13);
    }

    public AccessControlList(AccessControlList acl) {
        role[NEGATIVE] = new StringHashSet(13);
        role[POSITIVE] = new StringHashSet(13);

        // Only positive roles are copied; the negative roles of acl are dropped.
        String[] roles = acl.getRoles(POSITIVE);
        for (int i = 0; i < roles.length; i++) {
            addRole(roles[i], POSITIVE);
        }
    }

    public synchronized final void addRole(String rolename, int permissionType) {
        role[permissionType].add(rolename);
        // 1 - permissionType flips the index, so adding a role as POSITIVE (1) removes it from set
        // 0.
        role[1 - permissionType].remove(rolename);
    }

    public synchronized final void removeRole(String rolename) {
        role[NEGATIVE].remove(rolename);
        role[POSITIVE].remove(rolename);
    }

    public final String[] getRoles(int permissionType) {
        return role[permissionType].elements();
    }

    public final int size(int permissionType) {
        return role[permissionType].size();
    }

    public final boolean checkAccess(String rolename) {
        // A name found in neither set returns false, the same as a denied one.
        return role[POSITIVE].contains(rolename);
    }

    public final String toString() {
        String s =
          "ACL{ " + role[NEGATIVE].toString() + role[POSITIVE].toString() + " }";
        return s;
    }

    public final void printRoles(int permissionType) {
        System.out.println("------------------ acl's roles ----------------");
        String[] roles = getRoles(permissionType);
        for (int i = 0; i < roles.length; i++)
            System.out.println("\t" + roles[i]);
    }
}
