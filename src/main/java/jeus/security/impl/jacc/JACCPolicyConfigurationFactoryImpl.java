/*
 * A JACC PolicyConfigurationFactory that keeps one Configuration per context id in a static map
 * shared by every factory instance. getPolicyConfiguration creates or reopens a configuration; the
 * add and remove methods then fill its PermissionMap only while it is open, and commit puts it in
 * service. getPermissions, used by JACCPolicyWrapper, hands out the permissions only while the
 * configuration is in service, so permissions being edited are never used for decisions.
 */
package jeus.security.impl.jacc;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContextException;

import jeus.security.base.PermissionMap;
import jeus.security.resource.RoleImpl;

/**
 * The JACC policy configurations of the security system, one per policy context id, as the JACC
 * authorization repository fills them and {@link JACCPolicyWrapper} decides by them.
 */
public class JACCPolicyConfigurationFactoryImpl extends PolicyConfigurationFactory {
    /**
     * Static, so every factory instance and JACCPolicyWrapper see the same configurations.
     */
    private static final Map configurations = new ConcurrentHashMap();

    public PolicyConfiguration getPolicyConfiguration(String contextID, boolean remove) throws PolicyContextException {
        // Lookup and insert run under one lock, so two callers cannot each create a configuration
        // for the same id.
        synchronized (configurations) {
            Configuration c = (Configuration) configurations.get(contextID);
            if (c == null) {
                c = new Configuration(contextID);
                configurations.put(contextID, c);
            } else if (remove) {
                c.permissions.clear();
            }
            // Every call reopens the configuration, including one in service or deleted, and
            // getPermissions returns null for that context until commit is called again.
            c.state = Configuration.OPEN;
            return c;
        }
    }

    public boolean inService(String contextID) throws PolicyContextException {
        // Read without the lock; the map itself is concurrent, so the read is consistent for a
        // single lookup.
        Configuration c = (Configuration) configurations.get(contextID);
        return c != null && c.state == Configuration.IN_SERVICE;
    }

    /** The permissions of the context when its configuration is in service, else null. */
    static PermissionMap getPermissions(String contextID) {
        // The null check is needed because ConcurrentHashMap.get throws a NullPointerException on
        // a null key; a thread with no policy context id therefore gets null.
        Configuration c = contextID == null ? null : (Configuration) configurations.get(contextID);
        return c != null && c.state == Configuration.IN_SERVICE ? c.permissions : null;
    }

    /**
     * The configuration of one context: excluded, unchecked and role permissions (the roles as
     * owners).
     */
    static class Configuration implements PolicyConfiguration {
        static final int OPEN = 0;
        static final int IN_SERVICE = 1;
        static final int DELETED = 2;

        private final String contextID;

        private final PermissionMap permissions = new PermissionMap();

        /**
         * Only the ids of linked configurations are recorded.
         */
        private final Set linked = Collections.synchronizedSet(new HashSet());

        /**
         * Moves from OPEN to IN_SERVICE on commit and to DELETED on delete, and back to OPEN on
         * each getPolicyConfiguration.
         */
        private int state = OPEN;

        Configuration(String contextID) {
            this.contextID = contextID;
        }

        private void checkOpen() {
            if (state != OPEN) {
                // Adds and removes on a configuration that is in service or deleted fail with this
                // exception.
                throw new UnsupportedOperationException("the policy configuration " + contextID + " is not open");
            }
        }

        public String getContextID() {
            return contextID;
        }

        public void addToRole(String roleName, PermissionCollection permissions) {
            // Each element goes through the single-permission method, so the open check is
            // repeated for every element.
            for (Enumeration en = permissions.elements(); en.hasMoreElements();) {
                addToRole(roleName, (Permission) en.nextElement());
            }
        }

        public void addToRole(String roleName, Permission permission) {
            checkOpen();
            // The role becomes the permission's owner, with neither the excluded nor the unchecked
            // flag set; these flags are what the remove methods below rebuild to match the
            // entries.
            permissions.addPermission(permission, new Object[]{new RoleImpl(roleName)}, false, false);
        }

        public void addToUncheckedPolicy(PermissionCollection permissions) {
            for (Enumeration en = permissions.elements(); en.hasMoreElements();) {
                addToUncheckedPolicy((Permission) en.nextElement());
            }
        }

        public void addToUncheckedPolicy(Permission permission) {
            checkOpen();
            permissions.addPermission(permission, null, false, true);
        }

        public void addToExcludedPolicy(PermissionCollection permissions) {
            for (Enumeration en = permissions.elements(); en.hasMoreElements();) {
                addToExcludedPolicy((Permission) en.nextElement());
            }
        }

        public void addToExcludedPolicy(Permission permission) {
            checkOpen();
            permissions.addPermission(permission, null, true, false);
        }

        public void removeRole(String roleName) {
            checkOpen();
            RoleImpl role = new RoleImpl(roleName);
            PermissionMap remove = new PermissionMap();
            // Only the permissions owned by this role are collected and removed; permissions of
            // other roles are not touched.
            for (java.util.Iterator iter = permissions.getCheckedPermissions(role).iterator(); iter.hasNext();) {
                remove.addPermission((Permission) iter.next(), new Object[]{role}, false, false);
            }
            permissions.remove(remove);
        }

        public void removeUncheckedPolicy() {
            checkOpen();
            PermissionMap remove = new PermissionMap();
            // The unchecked entries are rebuilt with the same flags they were added with, so that
            // remove finds them.
            for (java.util.Iterator iter = permissions.getUncheckedPermissions().iterator(); iter.hasNext();) {
                remove.addPermission((Permission) iter.next(), null, false, true);
            }
            permissions.remove(remove);
        }

        public void removeExcludedPolicy() {
            checkOpen();
            PermissionMap remove = new PermissionMap();
            for (java.util.Iterator iter = permissions.getExcludedPermissions().iterator(); iter.hasNext();) {
                remove.addPermission((Permission) iter.next(), null, true, false);
            }
            permissions.remove(remove);
        }

        public void linkConfiguration(PolicyConfiguration link) throws PolicyContextException {
            checkOpen();
            // Links are compared by context id, so a configuration that is a different object with
            // the same id also counts as itself.
            if (link.getContextID().equals(contextID)) {
                throw new IllegalArgumentException("a policy configuration can not be linked to itself");
            }
            linked.add(link.getContextID());
        }

        public void delete() {
            // No open check here, so delete works in any state.
            permissions.clear();
            linked.clear();
            state = DELETED;
        }

        public void commit() {
            // Commit succeeds from OPEN and also from IN_SERVICE; only a deleted configuration
            // must be reopened through the factory before it can be committed.
            if (state == DELETED) {
                throw new UnsupportedOperationException("the policy configuration " + contextID + " is deleted");
            }
            state = IN_SERVICE;
        }

        public boolean inService() {
            return state == IN_SERVICE;
        }
    }
}
