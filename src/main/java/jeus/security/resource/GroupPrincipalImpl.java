/*
 * Adds an optional description to Group, plus a view of which members are themselves groups.
 * getSubGroups walks members() and keeps only the Group instances.
 */
package jeus.security.resource;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

import jeus.security.acl.Group;

/**
 * A group of users and groups, as the accounts of a domain declare it.
 */
public class GroupPrincipalImpl extends Group {
    /**
     * Stays null when the one-argument constructor is used.
     */
    private String description;

    public GroupPrincipalImpl(String name) {
        super(name);
    }

    public GroupPrincipalImpl(String name, String description) {
        super(name);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The member groups. */
    public Principal[] getSubGroups() {
        Vector result = new Vector();
        // User principals among the members are skipped. The result is a new array, empty when no
        // member is a group.
        for (Enumeration en = members(); en.hasMoreElements();) {
            Principal p = (Principal) en.nextElement();
            if (p instanceof Group) {
                result.add(p);
            }
        }
        return (Principal[]) result.toArray(new Principal[result.size()]);
    }
}
