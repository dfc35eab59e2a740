/*
 * Maps role names to Vectors of user names in a Hashtable. Adding a role again replaces its
 * earlier list rather than merging the two. printDescriptor writes one line for each role whose
 * list is not empty.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RoleMappingDescriptor implements Serializable {
    private Hashtable roleMaps = new Hashtable();

    // role mapping property setter
    public void addRoleMapping(String roleName, Vector users) {
        // The Vector is stored by reference, not copied. Hashtable throws NullPointerException for
        // a null role name or a null list.
        roleMaps.put(roleName, users);
    }

    // role mapping property getter
    public Vector getRoleMapping(String roleName) {
        return (Vector) roleMaps.get(roleName);
    }

    public Hashtable getRoleMappings() {
        return roleMaps;
    }

    public void printDescriptor(PrintWriter out) {
        out.println("  ++ role mapping ++");

        // Hashtable key order is not sorted or tied to insertion, so the order of roles in the
        // output can vary.
        Enumeration roleNames = roleMaps.keys();
        while (roleNames.hasMoreElements()) {
            String roleName = (String) roleNames.nextElement();
            Vector usernames = (Vector) roleMaps.get(roleName);
            // Roles mapped to an empty list are skipped. Each element is cast to String, so other
            // element types fail here.
            if (usernames.size() > 0) {
                out.print("  - role(" + roleName + ") : user(");
                int size = usernames.size();
                for (int i = 0; i < size; i++) {
                    out.print((String) usernames.elementAt(i));
                    if (i < size - 1)
                        out.print(", ");
                }
                out.println(")");
            }

        }
    }
}
