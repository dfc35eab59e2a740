/*
 * A java.security.Policy that answers web, EJB and resource permissions from the in-service JACC
 * configuration of the thread's policy context, and hands every other permission, and every
 * context without such a configuration, to the policy that was installed before it. The caller's
 * roles are worked out from the principals of the protection domain and the role mapping kept by
 * JACCDefaultPrincipalRoleMapper. The getPermissions and refresh calls are passed straight on to
 * the previous policy.
 */
package jeus.security.impl.jacc;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebRoleRefPermission;
import javax.security.jacc.WebUserDataPermission;

import jeus.security.base.PermissionMap;
import jeus.security.resource.ResourcePermission;

/**
 * The JACC policy provider: the permissions of the container (web and EJB) are decided by the
 * policy configuration of the current policy context, the roles of the caller by the principal
 * to role mapping of that context, and so are the resource permissions of the policies
 * (policies.xml). Every other permission goes to the policy installed before.
 */
public class JACCPolicyWrapper extends Policy {
    private final Policy delegate;

    /**
     * If the current policy is already a wrapper, its delegate is taken instead, so that wrappers
     * do not stack on top of one another.
     */
    public JACCPolicyWrapper() {
        Policy current = null;
        try {
            // If reading the current policy is denied, the delegate stays null, and every
            // permission outside the container types is then refused.
            current = Policy.getPolicy();
        } catch (SecurityException e) {
            // no policy to hand on to
        }
        delegate = current instanceof JACCPolicyWrapper ? ((JACCPolicyWrapper) current).delegate : current;
    }

    private static boolean isContainerPermission(Permission p) {
        return p instanceof WebResourcePermission || p instanceof WebUserDataPermission || p instanceof WebRoleRefPermission
                || p instanceof EJBMethodPermission || p instanceof EJBRoleRefPermission || p instanceof ResourcePermission;
    }

    /** The roles the principals are in under the mapping of the context. */
    private static Set roles(String contextID, Principal[] principals) {
        Set names = new HashSet();
        // Only principal names are compared, so principals of different classes with the same name
        // count as the same caller.
        for (int i = 0; principals != null && i < principals.length; i++) {
            names.add(principals[i].getName());
        }
        Set roles = new HashSet();
        PermissionMap mapping = JACCDefaultPrincipalRoleMapper.getPrincipalRoleMapping(contextID);
        if (mapping == null) {
            return roles;
        }
        Set excluded = new HashSet();
        // In the role mapping, each permission name is a role name; a role listed as excluded is
        // never given to anyone.
        for (Iterator iter = mapping.getExcludedPermissions().iterator(); iter.hasNext();) {
            excluded.add(((Permission) iter.next()).getName());
        }
        for (Iterator iter = mapping.getAllPermissions().iterator(); iter.hasNext();) {
            Permission rp = (Permission) iter.next();
            if (excluded.contains(rp.getName())) {
                continue;
            }
            // An unchecked role goes to every caller; otherwise the caller gets the role when one
            // of its owners matches a principal name, for example a role manager owned by a
            // principal named alice for a caller whose principals include alice.
            if (mapping.getUncheckedPermissions().contains(rp) || intersects(mapping.getCheckedPermissionOwners(rp), names)) {
                roles.add(rp.getName());
            }
        }
        return roles;
    }

    private static boolean intersects(Collection owners, Set names) {
        for (Iterator iter = owners.iterator(); iter.hasNext();) {
            Object o = iter.next();
            // Owners that are not principals are compared by their string form.
            if (names.contains(o instanceof Principal ? ((Principal) o).getName() : String.valueOf(o))) {
                return true;
            }
        }
        return false;
    }

    public boolean implies(ProtectionDomain domain, Permission permission) {
        String contextID = PolicyContext.getContextID();
        PermissionMap permissions = JACCPolicyConfigurationFactoryImpl.getPermissions(contextID);
        // A container permission in a context with no in-service configuration is passed to the
        // delegate like any other permission.
        if (permissions != null && isContainerPermission(permission)) {
            PermissionMap.CheckResult result = permissions.check(permission,
                    roles(contextID, domain == null ? null : domain.getPrincipals()));
            // UNCHECKED is tested by identity, so it grants even when isGranted on it would not.
            return result == PermissionMap.UNCHECKED || result.isGranted();
        }
        return delegate != null && delegate.implies(domain, permission);
    }

    public PermissionCollection getPermissions(ProtectionDomain domain) {
        // Without a delegate, an empty Permissions collection is returned, never null.
        return delegate == null ? new java.security.Permissions() : delegate.getPermissions(domain);
    }

    public PermissionCollection getPermissions(CodeSource codesource) {
        return delegate == null ? new java.security.Permissions() : delegate.getPermissions(codesource);
    }

    public void refresh() {
        if (delegate != null) {
            delegate.refresh();
        }
    }
}
