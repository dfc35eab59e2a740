package jeus.security.base;

import java.io.Serializable;
import java.security.Permission;
import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebUserDataPermission;

/**
 * An authorization policy. The role policy maps principals to roles: it holds role permissions
 * (jeus.security.resource.RolePermission) owned by principals. Each resource policy, under a
 * context id, gives roles resource permissions. A subject holds a resource permission of a
 * context when one of the roles its principals are in holds it.
 */
public class Policy implements Serializable {
    protected final PermissionMap rolePolicy = new PermissionMap();

    /** context id -> resource policy */
    protected final Map resourcePolicies = Collections.synchronizedMap(new LinkedHashMap());

    private String userPrincipalClassName;

    private String rolePrincipalClassName;

    public Policy() {
    }

    public PermissionMap getRolePolicy() {
        return rolePolicy;
    }

    /** The resource policy of the context, null if there is none. */
    public PermissionMap getResourcePolicy(String contextId) {
        return (PermissionMap) resourcePolicies.get(contextId);
    }

    /** The resource policy of the context, made empty if there is none and create is true. */
    public PermissionMap getResourcePolicy(String contextId, boolean create) {
        synchronized (resourcePolicies) {
            PermissionMap pm = (PermissionMap) resourcePolicies.get(contextId);
            if (pm == null && create) {
                pm = new PermissionMap();
                resourcePolicies.put(contextId, pm);
            }
            return pm;
        }
    }

    public Set<String> getResourcePolicyIds() {
        synchronized (resourcePolicies) {
            return new LinkedHashSet<String>(resourcePolicies.keySet());
        }
    }

    /** Adds the role policy and the resource policies of the other policy to this one. */
    public void add(Policy other) {
        if (other == null || other == this) {
            return;
        }
        rolePolicy.add(other.getRolePolicy());
        for (Iterator iter = other.getResourcePolicyIds().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            getResourcePolicy(id, true).add(other.getResourcePolicy(id));
        }
    }

    /** Removes what the other policy holds from this one; its context ids stay. */
    public void remove(Policy other) {
        if (other == null) {
            return;
        }
        rolePolicy.remove(other.getRolePolicy());
        for (Iterator iter = other.getResourcePolicyIds().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            PermissionMap pm = getResourcePolicy(id);
            if (pm != null) {
                pm.remove(other.getResourcePolicy(id));
            }
        }
    }

    /**
     * The roles the principals are in: the roles whose role permissions the principals hold
     * (or that are unchecked), and principals that are roles themselves.
     */
    protected Set getRoleNames(Principal[] principals) {
        Set principalNames = new LinkedHashSet();
        Set roles = new LinkedHashSet();
        for (int i = 0; i < principals.length; i++) {
            if (principals[i] == null) {
                continue;
            }
            principalNames.add(principals[i].getName());
            if (principals[i] instanceof Role) {
                roles.add(principals[i].getName());
            }
        }
        Set excluded = new LinkedHashSet(rolePolicy.getExcludedPermissions());
        for (Iterator iter = rolePolicy.getAllPermissions().iterator(); iter.hasNext();) {
            Permission p = (Permission) iter.next();
            if (excluded.contains(p)) {
                continue;
            }
            if (rolePolicy.getUncheckedPermissions().contains(p)
                    || !Collections.disjoint(PermissionMap.names(rolePolicy.getCheckedPermissionOwners(p)), principalNames)) {
                roles.add(p.getName());
            }
        }
        return roles;
    }

    /**
     * Checks the permission for the principals: against the resource policy of the context
     * with the roles of the principals, then against the role policy with the principals.
     */
    public PermissionMap.CheckResult checkPermission(String contextId, Principal[] principals, Permission permission) {
        PermissionMap rp = getResourcePolicy(contextId);
        if (rp != null) {
            PermissionMap.CheckResult result = rp.check(permission, getRoleNames(principals));
            if (result != PermissionMap.NOT_GRANTED) {
                return result;
            }
        }
        Set names = new LinkedHashSet();
        for (int i = 0; i < principals.length; i++) {
            if (principals[i] != null) {
                names.add(principals[i].getName());
            }
        }
        return rolePolicy.check(permission, names);
    }

    /** Checks the permission for nobody: only excluded and unchecked permissions count. */
    public PermissionMap.CheckResult checkPermission(String contextId, Permission permission) {
        return checkPermission(contextId, new Principal[0], permission);
    }

    /**
     * Whether the web resources of this policy are open to everybody: nothing excluded, no
     * resource restricted to roles and no transport guarantee.
     */
    public boolean isUnchecked() {
        for (Iterator iter = getResourcePolicyIds().iterator(); iter.hasNext();) {
            PermissionMap pm = getResourcePolicy((String) iter.next());
            if (pm == null) {
                continue;
            }
            if (!pm.getExcludedPermissions().isEmpty()) {
                return false;
            }
            for (Iterator p = pm.getAllPermissions().iterator(); p.hasNext();) {
                Permission perm = (Permission) p.next();
                boolean web = perm instanceof WebResourcePermission || perm instanceof WebUserDataPermission;
                if (web && !pm.getCheckedPermissionOwners(perm).isEmpty()) {
                    return false;
                }
                if (perm instanceof WebUserDataPermission && perm.getActions() != null && perm.getActions().indexOf(':') >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getUserPrincipalClassName() {
        return userPrincipalClassName;
    }

    public void setUserPrincipalClassName(String userPrincipalClassName) {
        this.userPrincipalClassName = userPrincipalClassName;
    }

    public String getRolePrincipalClassName() {
        return rolePrincipalClassName;
    }

    public void setRolePrincipalClassName(String rolePrincipalClassName) {
        this.rolePrincipalClassName = rolePrincipalClassName;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("Policy\n role policy:\n").append(rolePolicy);
        for (Iterator iter = getResourcePolicyIds().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            buf.append(" resource policy ").append(id).append(":\n").append(getResourcePolicy(id));
        }
        return buf.toString();
    }
}
