/*
 * Grants access to named resources with a comma-separated action list, matching names either by
 * exact text or by the prefix before a star. The constructor keeps the trimmed action string for
 * getActions and a parsed list for equals, hashCode and implies.
 */
package jeus.security.resource;

import java.security.Permission;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ResourcePermission extends Permission {

    private ArrayList actions;
    private String stringActions = "";

    public ResourcePermission(String name){
        this(name,"");
    }

    public ResourcePermission(String name, String actions) {
        super(name);
        this.actions = new ArrayList();
        if(actions == null) {
            this.actions.add("");
        }
        else {
            this.stringActions = actions.trim();
            this.actions.add(stringActions);
        }
        // Splitting happens only when a comma appears after the first character: "read, write"
        // becomes [read, write] and empty pieces are dropped, but ",read" stays the single action
        // ",read". Null actions leave one empty-string entry.
        if(stringActions.indexOf(',') > 0) {
            this.actions = new ArrayList();
            StringTokenizer st = new StringTokenizer(stringActions, ",");
            while(st.hasMoreTokens()) {
                this.actions.add(st.nextToken().trim());
            }
        }
    }

    public boolean equals(Object anotherObject) {
        if(anotherObject == null)
            return false;
        if(anotherObject == this)
            return true;

        if(anotherObject instanceof ResourcePermission) {
            ResourcePermission resPerm = (ResourcePermission) anotherObject;
            // List order counts, so "read,write" and "write,read" are not equal even though each
            // implies the other.
            return getName().equals(resPerm.getName()) && actions.equals(resPerm.actions);
        }
        return false;
    }

    public String getActions() {
        return stringActions;
    }

    public int hashCode() {
        if(actions == null)
            return this.getName().hashCode();
        return this.getName().hashCode() + actions.hashCode();
    }

    public boolean implies(Permission anotherPermission) {
        if(anotherPermission == null)
            return false;
        if(anotherPermission == this)
            return true;

        if(anotherPermission instanceof ResourcePermission) {
            ResourcePermission otherRP = (ResourcePermission) anotherPermission;
            if(nameImplies(this.getName(), otherRP.getName())) {
                // Actions "*" allow everything; otherwise every action of the other permission
                // must be in this list, so "a*" with read,write implies "abc" with read.
                if(this.getActions().equals("*"))
                    return true;
                if(this.actions.containsAll(otherRP.actions)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean nameImplies(String myName, String otherName) {
        if(myName.equals("*"))
            return true;

        int starIndex = myName.indexOf("*");

        if(starIndex < 0) {
            // myName has no star in it so compare with otherName
            return otherName.equals(myName);
        }
        else {
            // Only the text before the first star matters: "app*x" gives the prefix "app", so it
            // matches "apple" as well.
            String noStar = myName.substring(0 , starIndex);
            return otherName.startsWith(noStar);
        }
    }
}
