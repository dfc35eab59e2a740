package jeus.security.base;

import java.security.Permission;
import java.security.Principal;

import jeus.security.impl.aznrep.CustomJeusDBPoliciesConverter;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;

/**
 * A policy whose permissions live in a database: each check reads the role policy of the domain
 * and the resource policy of the context through the converter, then decides as Policy does.
 * Permissions added to the object itself are checked too. When the database can not be read,
 * only those count.
 */
public class JeusDBPolicyImpl extends Policy {
    private transient CustomJeusDBPoliciesConverter conv;

    public void setConv(CustomJeusDBPoliciesConverter conv) {
        this.conv = conv;
    }

    public CustomJeusDBPoliciesConverter getConv() {
        return conv;
    }

    public PermissionMap.CheckResult checkPermission(String contextId, Principal[] principals, Permission permission) {
        Policy stored = null;
        if (conv != null) {
            try {
                stored = conv.getPolicy(contextId);
            } catch (Exception e) {
                if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
                    LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL, JeusMessage_Security._36, e);
                }
            }
        }
        if (stored == null) {
            return super.checkPermission(contextId, principals, permission);
        }
        stored.add(this);
        return stored.checkPermission(contextId, principals, permission);
    }
}
