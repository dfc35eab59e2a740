package jeus.security.resource;

import java.security.Permission;

/**
 * The Java security manager of a JEUS process. It asks the security manager that was installed
 * before it, if any, and the access controller with the installed policy otherwise.
 */
public class JeusSecurityManager extends SecurityManager {
    private final SecurityManager parent;

    public JeusSecurityManager(SecurityManager parent) {
        this.parent = parent;
    }

    public void checkPermission(Permission perm) {
        if (parent != null) {
            parent.checkPermission(perm);
        } else {
            super.checkPermission(perm);
        }
    }

    public void checkPermission(Permission perm, Object context) {
        if (parent != null) {
            parent.checkPermission(perm, context);
        } else {
            super.checkPermission(perm, context);
        }
    }
}
