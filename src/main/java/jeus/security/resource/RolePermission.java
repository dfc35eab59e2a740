package jeus.security.resource;

import java.security.BasicPermission;

/**
 * The permission to be in a role. The role policy of a {@link jeus.security.base.Policy} gives
 * principals role permissions; the resource policies give roles resource permissions.
 */
public class RolePermission extends BasicPermission {
    public RolePermission(String role) {
        super(role);
    }

    /** Actions are ignored. */
    public RolePermission(String role, String actions) {
        super(role);
    }
}
