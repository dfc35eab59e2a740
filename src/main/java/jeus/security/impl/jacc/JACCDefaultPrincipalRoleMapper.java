package jeus.security.impl.jacc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.security.base.PermissionMap;
import jeus.security.impl.aznrep.JACCPrincipalRoleMapper;

/**
 * Keeps the principal to role mapping (the role policy) of each JACC policy context, for the
 * JACC policy provider to find the roles of a caller.
 */
public class JACCDefaultPrincipalRoleMapper implements JACCPrincipalRoleMapper {
    private static final Map mappings = new ConcurrentHashMap();

    public void addPrincipalRoleMapping(PermissionMap pMap, String contextID) {
        if (pMap == null || contextID == null) {
            return;
        }
        PermissionMap mapping = new PermissionMap();
        mapping.add(pMap);
        PermissionMap old = (PermissionMap) mappings.get(contextID);
        if (old != null) {
            mapping.add(old);
        }
        mappings.put(contextID, mapping);
    }

    /** The role policy of the context, null if none was added. */
    public static PermissionMap getPrincipalRoleMapping(String contextID) {
        return contextID == null ? null : (PermissionMap) mappings.get(contextID);
    }

    public static void removePrincipalRoleMapping(String contextID) {
        if (contextID != null) {
            mappings.remove(contextID);
        }
    }
}
