/*
 * Holds the policies in a PolicyContainer that doCreate makes and doDestroy empties. Each
 * repository operation checks a permission before it touches the container. The container is null
 * until doCreate runs, so every lookup or change needs the service to be created first.
 */
package jeus.security.impl.aznrep;

import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.management.PolicyMo;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.LoggerUtil;
import jeus.security.util.PolicyContainer;
import jeus.util.message.JeusMessage_Security;

/**
 * Keeps the policies of a domain in memory. Reading needs the get policy permission, changing
 * the add or remove policy permission (the code subject holds them all).
 */
public class MemoryAuthorizationRepositoryService extends AuthorizationRepositoryService {
    protected PolicyContainer policyContainer;

    protected PolicyMo policyMo;

    protected void doCreate() throws ServiceException, SecurityException {
        // An existing container is kept, so a second create does not lose the policies it holds.
        if (policyContainer == null) {
            policyContainer = new PolicyContainer();
        }
    }

    protected void doDestroy() {
        if (policyContainer != null) {
            // Empties the container but keeps the instance, so a later doCreate reuses it with no
            // policies.
            policyContainer.clearPolicies();
        }
    }

    public void doRegisterMBean(ObjectName parent) {
        try {
            // On a name clash the error is only logged, and only when the level allows. policyMo
            // then keeps its earlier value, which is null if it was never set.
            policyMo = (PolicyMo) PolicyMo.createMBean("Policy", parent, this);
        } catch (InstanceAlreadyExistsException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
            }
        }
    }

    protected Policy doGetPolicy(String contextId) throws ServiceException, SecurityException {
        // Permission is checked before the container is read, and the same order holds in every
        // operation below.
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);
        return policyContainer.getPolicy(contextId);
    }

    protected Set doGetPolicyIds() throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);
        return policyContainer.getContextIds();
    }

    protected Policy[] doGetPoliciesAsArray() throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);
        return policyContainer.getPoliciesAsArray();
    }

    protected void doAddPolicy(Policy policy, boolean local) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_POLICY_PERMISSION);
        policyContainer.addPolicy(policy);
    }

    protected void doRemovePolicy(Policy policy, boolean local) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_POLICY_PERMISSION);
        policyContainer.removePolicy(policy);
    }

    protected void doRemovePolicy(String contextId, boolean local) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_POLICY_PERMISSION);
        policyContainer.removePolicy(contextId);
    }

    /** A memory repository keeps nothing beyond the process. */
    protected void doSave() throws ServiceException, SecurityException {
    }
}
