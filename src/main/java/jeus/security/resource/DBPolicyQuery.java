/*
 * Maps Policy objects to rows of the policy tables under this domain's name, and back. Writing
 * flattens a policy through rows(). Each context id of the policy, or "default", gets the role
 * permission rows, plus the resource rows of that id. Each permission gets one row per checked
 * owner, or one row with no owner. Reading rebuilds the role map with principal owners and the
 * resource maps with role owners. Every public method runs its statements inside one Work given to
 * the inherited execute.
 */
package jeus.security.resource;

import java.security.Permission;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;
import jeus.security.util.PermissionMaker;
import jeus.security.util.SQLQueryConstants;

/**
 * The policies of a security domain in a database, through the policy statements of
 * SQLQueryConstants: one row per permission and owner, under a context id. The resource
 * permissions of a context are owned by roles; the role permissions of a policy (owned by
 * principals) are stored under each context id of the policy, or "default" when it has none, and
 * read back with them. Subclasses say where the connections come from.
 */
public abstract class DBPolicyQuery extends DBRealmQuery {
    public static final String ROLE = "role";
    public static final String RESOURCE = "resource";

    protected DBPolicyQuery(String domainName) {
        super(domainName);
    }

    protected String[] tableStatements() {
        // The check statement first, then the create statement.
        return new String[] {SQLQueryConstants.CHECK_POLICY_TABLES, SQLQueryConstants.CREATE_POLICY_TABLES};
    }

    /** The policy of the context: its role and resource permissions; null when it has no rows. */
    public Policy queryGetPolicy(final String contextId) throws ServiceException {
        return execute(new Work<Policy>() {
            public Policy run(Connection c) throws SQLException {
                // Column use here: 0 type, 1 context id, 2 class, 3 name, 4 actions, 5 owner, 6
                // excluded, 7 unchecked.
                List<String[]> rows = query(c, SQLQueryConstants.GET_POLICY, new Object[] {domainName, contextId});
                // Null, not an empty policy, when nothing is stored under the id.
                if (rows.isEmpty()) {
                    return null;
                }
                Policy policy = new Policy();
                for (String[] row : rows) {
                    Permission p;
                    try {
                        // A failure to build the permission becomes an SQLException, so it leaves
                        // through execute like a database error.
                        p = PermissionMaker.makePermission(row[2], row[3], row[4]);
                    } catch (Exception e) {
                        throw new SQLException("failed to make the permission " + row[2] + " " + row[3], e);
                    }
                    boolean role = ROLE.equals(row[0]);
                    // A null or empty owner adds the permission with no owners. Role rows get a
                    // PrincipalImpl owner, and resource rows get a RoleImpl owner.
                    Object[] owners = row[5] == null || row[5].length() == 0 ? new Object[0]
                            : new Object[] {role ? (Object) new PrincipalImpl(row[5]) : new RoleImpl(row[5])};
                    // Resource rows go to the map of their own row's context id, created if it
                    // does not exist yet.
                    PermissionMap map = role ? policy.getRolePolicy() : policy.getResourcePolicy(row[1], true);
                    map.addPermission(p, owners, flag(row[6]), flag(row[7]));
                }
                // Ensures the requested id has a resource map even when only role rows were found.
                if (policy.getResourcePolicy(contextId) == null) {
                    policy.getResourcePolicy(contextId, true);
                }
                return policy;
            }
        });
    }

    public Set queryGetPolicyIds() throws ServiceException {
        return execute(new Work<Set>() {
            public Set run(Connection c) throws SQLException {
                // Keeps the query's order and drops repeated ids.
                return new LinkedHashSet<String>(column(c, SQLQueryConstants.GET_POLICY_IDS, new Object[] {domainName}));
            }
        });
    }

    /** Adds the permissions of the policy to what the database holds. */
    public void queryAddPolicy(final Policy policy) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                for (Object[] row : rows(policy)) {
                    // Deleting the row with the same key first means that re-adding a permission
                    // replaces its flags instead of duplicating the row.
                    update(c, SQLQueryConstants.REMOVE_PERMISSION, key(row));
                    update(c, SQLQueryConstants.ADD_POLICY, params(row));
                }
                return null;
            }
        });
    }

    /** Removes the permissions of the policy (with their owners) from the database. */
    public void queryRemovePolicy(final Policy policy) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                for (Object[] row : rows(policy)) {
                    // Rows are matched by key, so the stored flags of a permission do not need to
                    // match the policy's.
                    update(c, SQLQueryConstants.REMOVE_PERMISSION, key(row));
                }
                return null;
            }
        });
    }

    /** Removes everything stored under the context id. */
    public void queryRemovePolicy(final String contextId) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                // Deletes role and resource rows alike for the id.
                update(c, SQLQueryConstants.REMOVE_POLICY, new Object[] {domainName, contextId});
                return null;
            }
        });
    }

    /** Replaces what the database holds for the context ids of the policies by the policies. */
    public void queryPolicySave(final Policy[] policies) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                for (int i = 0; i < policies.length; i++) {
                    // Each policy first clears its own ids, then writes them. When two policies
                    // share an id, only the later one's rows remain under it.
                    for (String id : contextIds(policies[i])) {
                        update(c, SQLQueryConstants.REMOVE_POLICY, new Object[] {domainName, id});
                    }
                    for (Object[] row : rows(policies[i])) {
                        update(c, SQLQueryConstants.ADD_POLICY, params(row));
                    }
                }
                return null;
            }
        });
    }

    private static boolean flag(String value) {
        // True for "Y" or "true" in any case, or for "1". For example, "y" is true and "N", "0" or
        // null are false.
        return value != null && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true") || value.equals("1"));
    }

    private static Set<String> contextIds(Policy policy) {
        Set<String> ids = new LinkedHashSet<String>(policy.getResourcePolicyIds());
        // A policy with no resource ids still needs an id for its role rows, so they go under
        // "default".
        if (ids.isEmpty()) {
            ids.add("default");
        }
        return ids;
    }

    /** Rows of contextid, policytype, classname, permname, actions, ownername, excluded, unchecked. */
    private static List<Object[]> rows(Policy policy) {
        List<Object[]> rows = new ArrayList<Object[]>();
        // For ids {A, B}, the role rows are written under A and under B, followed by A's resource
        // rows under A and B's under B. For no ids, only role rows under "default" are written.
        for (String id : contextIds(policy)) {
            rows(rows, id, ROLE, policy.getRolePolicy());
            // The "default" added above has no resource map, so it gets role rows only.
            if (policy.getResourcePolicyIds().contains(id)) {
                rows(rows, id, RESOURCE, policy.getResourcePolicy(id));
            }
        }
        return rows;
    }

    private static void rows(List<Object[]> rows, String contextId, String type, PermissionMap map) {
        if (map == null) {
            return;
        }
        for (Iterator iter = map.getAllPermissions().iterator(); iter.hasNext();) {
            Permission p = (Permission) iter.next();
            // Stored as Y/N, which flag reads back as true/false.
            String excluded = map.getExcludedPermissions().contains(p) ? "Y" : "N";
            String unchecked = map.getUncheckedPermissions().contains(p) ? "Y" : "N";
            // Empty actions are stored as null; key turns null back into "" for matching.
            String actions = p.getActions() == null || p.getActions().length() == 0 ? null : p.getActions();
            Set owners = map.getCheckedPermissionOwners(p);
            // A permission without checked owners still gets one row with a null owner, so it
            // survives a save and reload.
            if (owners.isEmpty()) {
                rows.add(new Object[] {contextId, type, p.getClass().getName(), p.getName(), actions, null, excluded, unchecked});
            }
            for (Iterator o = owners.iterator(); o.hasNext();) {
                Object owner = o.next();
                // Principals are stored by getName and other owners by String.valueOf. Reading
                // restores only the name, as a PrincipalImpl or a RoleImpl.
                String ownerName = owner instanceof java.security.Principal ? ((java.security.Principal) owner).getName() : String.valueOf(owner);
                rows.add(new Object[] {contextId, type, p.getClass().getName(), p.getName(), actions, ownerName, excluded, unchecked});
            }
        }
    }

    private Object[] params(Object[] row) {
        // Prepends the domain name, making nine values: domain, context id, type, class, name,
        // actions, owner, excluded, unchecked.
        Object[] params = new Object[row.length + 1];
        params[0] = domainName;
        System.arraycopy(row, 0, params, 1, row.length);
        return params;
    }

    private Object[] key(Object[] row) {
        // The domain plus the first six columns, with null actions or owner as "". The flags are
        // not part of the key, so a row with different flags still matches.
        return new Object[] {domainName, row[0], row[1], row[2], row[3], row[4] == null ? "" : row[4], row[5] == null ? "" : row[5]};
    }
}
