/*
 * Each test builds its own Policy through policy(), so a change made in one test never reaches
 * another. The fixture maps role operator to principal ops in the role policy. In the resource
 * policy named default it grants control on jeus.server to that role, excludes every action on
 * jeus.server.shutdown, and leaves read on jeus.status unchecked. checkPermission returns
 * PermissionMap constants, compared by identity with assertSame.
 */
package jeus.security.base;

import static org.junit.Assert.assertSame;

import java.security.Principal;

import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;

import org.junit.Test;

/**
 * The rules a policy decides by: roles through principals (users or their groups), excluded
 * before unchecked before granted.
 */
public class PolicyTest {
    private static Policy policy() {
        Policy p = new Policy();
        // The two flags after the principals are excluded and then unchecked. The shutdown entry
        // sets the first and checks EXCLUDED; the status entry sets the second and checks
        // UNCHECKED.
        p.getRolePolicy().addPermission(new RolePermission("operator"), new Object[]{new PrincipalImpl("ops")}, false, false);
        PermissionMap rp = p.getResourcePolicy("default", true);
        rp.addPermission(new ResourcePermission("jeus.server", "control"), new Object[]{new RoleImpl("operator")}, false, false);
        rp.addPermission(new ResourcePermission("jeus.server.shutdown", "*"), new Object[]{new RoleImpl("operator")}, true, false);
        rp.addPermission(new ResourcePermission("jeus.status", "read"), null, false, true);
        return p;
    }

    @Test
    public void rolesComeFromUsersAndTheirGroups() {
        Policy p = policy();
        Principal[] member = {new PrincipalImpl("scott"), new GroupPrincipalImpl("ops")};
        Principal[] other = {new PrincipalImpl("scott")};
        ResourcePermission control = new ResourcePermission("jeus.server", "control");
        // Group principal ops matches the role, scott alone matches none, and the context name
        // other has no resource policy, so it is NOT_GRANTED.
        assertSame(PermissionMap.GRANTED, p.checkPermission("default", member, control));
        assertSame(PermissionMap.NOT_GRANTED, p.checkPermission("default", other, control));
        assertSame(PermissionMap.NOT_GRANTED, p.checkPermission("other", member, control));
    }

    @Test
    public void excludedBeatsGrantedAndUncheckedIsForEverybody() {
        Policy p = policy();
        Principal[] member = {new GroupPrincipalImpl("ops")};
        assertSame(PermissionMap.EXCLUDED, p.checkPermission("default", member, new ResourcePermission("jeus.server.shutdown", "now")));
        // The two-argument checkPermission passes no principals, yet the unchecked permission
        // still comes back UNCHECKED.
        assertSame(PermissionMap.UNCHECKED, p.checkPermission("default", new ResourcePermission("jeus.status", "read")));
    }

    @Test
    public void anExcludedRoleGivesNoResources() {
        Policy p = policy();
        // Excluding the role itself, with no principals, overrides its earlier assignment to ops.
        p.getRolePolicy().addPermission(new RolePermission("operator"), null, true, false);
        assertSame(PermissionMap.NOT_GRANTED, p.checkPermission("default", new Principal[]{new PrincipalImpl("ops")},
                new ResourcePermission("jeus.server", "control")));
    }

    @Test
    public void removingAPolicyTakesBackItsAssignments() {
        Policy p = policy();
        Policy assignment = new Policy();
        assignment.getRolePolicy().addPermission(new RolePermission("operator"), new Object[]{new PrincipalImpl("ops")}, false, false);
        // remove subtracts an assignment equal to the fixture's. With ops no longer in operator,
        // control falls back to NOT_GRANTED.
        p.remove(assignment);
        assertSame(PermissionMap.NOT_GRANTED, p.checkPermission("default", new Principal[]{new PrincipalImpl("ops")},
                new ResourcePermission("jeus.server", "control")));
    }
}
