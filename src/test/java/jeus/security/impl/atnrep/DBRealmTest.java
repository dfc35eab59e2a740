/*
 * Runs the database realm against a fresh H2 in-memory database for each test. The @Before method
 * skips the test when the driver cannot be loaded. Otherwise it picks a unique URL, and settings()
 * turns that URL into the connection map the realm classes take. One test drives users and groups
 * through DBSubjectQueryImpl. Another drives policies through DBPolicyQueryImpl. A third writes
 * and reads the same kinds of data with DBAccountConverter and DBPoliciesConverter. policy()
 * builds the single policy the policy tests share.
 */
package jeus.security.impl.atnrep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import jeus.security.acl.Group;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.Subject;
import jeus.security.impl.atnrep.db.DBSubjectQueryImpl;
import jeus.security.impl.aznrep.DBPoliciesConverter;
import jeus.security.impl.aznrep.db.DBPolicyQueryImpl;
import jeus.security.resource.DBPolicyQuery;
import jeus.security.resource.DBSubjectQuery;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;
import jeus.security.util.SQLQueryConstants;

/**
 * The database realm on an in-memory H2 database (skipped when the H2 driver is not on the test
 * class path): users, groups and policies through the SQL statements of the realm, and the
 * table converters of the persisted repositories.
 */
public class DBRealmTest {
    private static final String DRIVER = "org.h2.Driver";
    /**
     * Static and incremented per test, so each test gets its own database name and never sees rows
     * left by another.
     */
    private static int count;
    private String url;

    @Before
    public void database() {
        boolean h2;
        try {
            Class.forName(DRIVER);
            h2 = true;
        } catch (ClassNotFoundException e) {
            h2 = false;
        }
        // A missing driver turns into a skipped test rather than a failure.
        assumeTrue(h2);
        // Example: the first test gets jdbc:h2:mem:secrealm0, the next secrealm1.
        // DB_CLOSE_DELAY=-1 keeps each database alive between the connections the realm opens.
        url = "jdbc:h2:mem:secrealm" + (count++) + ";DB_CLOSE_DELAY=-1";
    }

    /**
     * Keys vendor, driver, url, username and password hold the connection settings read by both
     * query classes.
     */
    private Map<String, String> settings() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vendor", "h2");
        map.put("driver", DRIVER);
        map.put("url", url);
        map.put("username", "sa");
        map.put("password", "");
        return map;
    }

    @Test
    public void usersAndGroupsThroughTheSqlStatements() throws Exception {
        SQLQueryConstants sql = new SQLQueryConstants();
        // Loads the subject statements; the policy test loads the policy set instead.
        sql.initSubjectSQLQuery();
        DBSubjectQuery q = new DBSubjectQueryImpl("SYSTEM_DOMAIN", settings(), sql.getSQLQueryProp());

        // The password string, prefix included, comes back unchanged from getOriginPassword below.
        Subject alice = DBSubjectQuery.makeSubject("SYSTEM_DOMAIN", "alice", "{SHA}secretdigest");
        // Adding the subject also stores its group and the group's description, as the
        // queryGroupExist and getDescription checks show.
        alice.getPrincipals().add(new GroupPrincipalImpl("staff", "the staff"));
        q.queryAddSubject(alice);
        q.queryAddSubject(DBSubjectQuery.makeSubject("SYSTEM_DOMAIN", "bob", "plain"));

        assertTrue(q.queryUserExists("alice"));
        assertFalse(q.queryUserExists("carol"));
        assertEquals(2, q.queryGetSubjectNames().size());

        Subject read = q.queryGetSubject("alice");
        assertEquals("alice", read.getPrincipal().getName());
        assertEquals("{SHA}secretdigest", read.getOriginPassword());
        // The lookup uses a GroupPrincipalImpl without a description, so the check needs group
        // equality to ignore the description.
        assertTrue(read.getPrincipals().contains(new GroupPrincipalImpl("staff")));
        assertNull(q.queryGetSubject("carol"));

        assertTrue(q.queryGroupExist("staff"));
        assertEquals("the staff", ((GroupPrincipalImpl) q.queryGetGroup("staff")).getDescription());
        assertTrue(q.queryIsMember("staff", new PrincipalImpl("alice")));
        assertFalse(q.queryIsMember("staff", new PrincipalImpl("bob")));

        // a subgroup makes its members members of the group
        q.queryAddGroup(new GroupPrincipalImpl("all", "everybody"));
        // Makes group staff a member of group all, next to user bob.
        q.queryAddUserToGroup("all", new GroupPrincipalImpl("staff"));
        q.queryAddUserToGroup("all", new PrincipalImpl("bob"));
        // alice belongs to all only through staff, so this needs nested membership.
        assertTrue(q.queryIsMember("all", new PrincipalImpl("alice")));
        assertTrue(q.queryIsMember("all", new PrincipalImpl("bob")));
        // The two groups are staff and all.
        assertEquals(2, q.queryGetGroupList().length);

        q.queryRemoveUserFromGroup("all", new GroupPrincipalImpl("staff"));
        // Removing the subgroup also removes the membership alice had through it.
        assertFalse(q.queryIsMember("all", new PrincipalImpl("alice")));
        q.queryRemoveGroup("staff");
        assertFalse(q.queryGroupExist("staff"));
        // Removing a group also drops it from the principals of a subject read afterwards.
        assertFalse(q.queryGetSubject("alice").getPrincipals().contains(new GroupPrincipalImpl("staff")));

        q.queryRemoveSubject("alice");
        assertFalse(q.queryUserExists("alice"));
    }

    /**
     * Role admin goes to alice, and console/execute goes to role admin. public/read has no
     * principals and the last flag set, which the tests expect to yield PermissionMap.UNCHECKED
     * rather than a grant or denial.
     */
    private static Policy policy(String contextId) {
        Policy p = new Policy();
        p.getRolePolicy().addPermission(new RolePermission("admin"), new Object[] {new PrincipalImpl("alice")}, false, false);
        p.getResourcePolicy(contextId, true).addPermission(new ResourcePermission("console", "execute"),
                new Object[] {new RoleImpl("admin")}, false, false);
        p.getResourcePolicy(contextId, true).addPermission(new ResourcePermission("public", "read"), null, false, true);
        return p;
    }

    @Test
    public void policiesThroughTheSqlStatements() throws Exception {
        SQLQueryConstants sql = new SQLQueryConstants();
        sql.initPolicySQLQuery();
        DBPolicyQuery q = new DBPolicyQueryImpl("SYSTEM_DOMAIN", settings(), sql.getSQLQueryProp());

        q.queryAddPolicy(policy("app"));
        assertTrue(q.queryGetPolicyIds().contains("app"));

        Policy read = q.queryGetPolicy("app");
        Principal[] alice = {new PrincipalImpl("alice")};
        Principal[] bob = {new PrincipalImpl("bob")};
        // alice passes only through the role grant, so this needs role-to-resource resolution
        // after the round trip.
        assertTrue(read.checkPermission("app", alice, new ResourcePermission("console", "execute")).isGranted());
        assertFalse(read.checkPermission("app", bob, new ResourcePermission("console", "execute")).isGranted());
        assertSame(PermissionMap.UNCHECKED, read.checkPermission("app", bob, new ResourcePermission("public", "read")));
        // An unknown context id gives null, not an empty policy.
        assertNull(q.queryGetPolicy("other"));

        q.queryRemovePolicy("app");
        assertNull(q.queryGetPolicy("app"));
    }

    @Test
    public void persistedRepositoryConverters() throws Exception {
        Map<String, String> s = settings();
        // Takes the same connection settings as separate arguments instead of a map.
        DBAccountConverter accounts = new DBAccountConverter("SYSTEM_DOMAIN", "h2", DRIVER, s.get("url"), "sa", "");
        Subject alice = DBSubjectQuery.makeSubject("SYSTEM_DOMAIN", "alice", "{SHA}secretdigest");
        alice.getPrincipals().add(new GroupPrincipalImpl("staff", "the staff"));
        accounts.marshal(new Subject[] {alice, DBSubjectQuery.makeSubject("SYSTEM_DOMAIN", "bob", "plain")});

        Subject[] read = (Subject[]) accounts.unmarshal();
        assertEquals(2, read.length);
        // The order of the unmarshalled array is not assumed.
        Subject a = read[0].getPrincipal().getName().equals("alice") ? read[0] : read[1];
        assertEquals("{SHA}secretdigest", a.getOriginPassword());
        assertTrue(a.getPrincipals().contains(new GroupPrincipalImpl("staff")));
        // unmarshal also fills the groups table with Group objects whose members come from the
        // subjects.
        assertNotNull(accounts.getGroupsTable().get("staff"));
        assertTrue(((Group) accounts.getGroupsTable().get("staff")).isMember(new PrincipalImpl("alice")));

        // saving the domain without bob deletes him
        accounts.marshal(new Subject[] {a});
        assertEquals(1, ((Subject[]) accounts.unmarshal()).length);

        DBPoliciesConverter policies = new DBPoliciesConverter("SYSTEM_DOMAIN", "h2", DRIVER, s.get("url"), "sa", "");
        policies.marshal(new Policy[] {policy("app")});
        // Writing the same policy twice must not add a second one; the final count of 1 checks
        // this.
        policies.marshal(new Policy[] {policy("app")});
        Policy p = (Policy) policies.unmarshal("app");
        assertTrue(p.checkPermission("app", new Principal[] {new PrincipalImpl("alice")},
                new ResourcePermission("console", "execute")).isGranted());
        assertFalse(p.checkPermission("app", new Principal[] {new PrincipalImpl("bob")},
                new ResourcePermission("console", "execute")).isGranted());
        // An empty principal array still gets UNCHECKED for public/read.
        assertSame(PermissionMap.UNCHECKED, p.checkPermission("app", new Principal[0], new ResourcePermission("public", "read")));
        assertEquals(1, ((Policy[]) policies.unmarshal()).length);
    }
}
