/*
 * Keeps authorization policies only in memory, inside a PolicyManager built from the domain's
 * cache settings. doCreate must run before any policy call, because it creates the manager that
 * every other method delegates to. doDestroy stops, clears and drops that manager. Each read or
 * change first checks the matching get, add or remove policy permission through
 * SecurityCommonService and then hands the call to the manager. Saving, refreshing and the
 * repository read and write methods do no work here, and readPoliciesInRepository returns null.
 */
package jeus.security.impl.aznrep;

import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.management.PolicyMo;
import jeus.security.resource.CacheInfo;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.LoggerUtil;
import jeus.security.util.PolicyManager;
import jeus.util.message.JeusMessage_Security;

/**
 * Memory model policy repository. This memory related resources are contain the policies memory.
 */
@Deprecated
public class JeusMemoryAuthorizationRepositoryService extends AuthorizationRepositoryService {
    /**
     * Holds every policy of this service. It is null before doCreate and after doDestroy, so
     * policy calls are only valid between the two.
     */
    protected PolicyManager policyManager;

    /**
     * Set by doRegisterMBean and left unchanged if the MBean already exists.
     */
    protected PolicyMo policyMo = null;

    /**
     * Constructor
     */
    public JeusMemoryAuthorizationRepositoryService() {
    }

    protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
        CacheInfo info = getDomain().getCacheInfo();
        // When the domain has no cache settings, defaults of (20, 100, 1800000L) are built and
        // stored back on the domain, so later readers of the domain see the same values.
        if (info == null) {
            info = new CacheInfo(20, 100, 1800000L);

            getDomain().setCacheInfo(info);

            policyManager = new PolicyManager(info.getMin(), info.getMax(), info.getTimeout());
        } else {
            policyManager = new PolicyManager(info.getMin(), info.getMax(), info.getTimeout());
        }
    }

    protected void doDestroy() {
        // The manager is stopped and emptied, then dropped. A later policy call without another
        // doCreate hits a null manager instead of stale policies.
        policyManager.stop();
        policyManager.clear();
        policyManager = null;
    }

    public void doRegisterMBean(ObjectName parent) {
        try {
            // Registers under the name "Policy" below parent. If that name is already taken, the
            // exception is only logged when the level allows it, and policyMo keeps its previous
            // value.
            policyMo = (PolicyMo) PolicyMo.createMBean("Policy", parent, this);
        } catch (InstanceAlreadyExistsException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
            }
        }
    }

    protected Policy doGetPolicy(String contextId) throws ServiceException, jeus.security.base.SecurityException {
        // The permission check comes first, so the manager is reached only after checkPermission
        // returns.
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

        return policyManager.getPolicy(contextId);
    }

    protected Set doGetPolicyIds() throws ServiceException, jeus.security.base.SecurityException {
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

        return policyManager.getContextIds();
    }

    protected Policy[] doGetPoliciesAsArray() throws ServiceException, jeus.security.base.SecurityException {
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

        return policyManager.getPoliciesAsArray();
    }

    /**
     * localAdd plays no part here; every add goes straight into the in-memory manager.
     */
    protected void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
        SecurityCommonService.checkPermission(ADD_POLICY_PERMISSION);

        policyManager.addPolicy(policy);
    }

    protected void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
        SecurityCommonService.checkPermission(REMOVE_POLICY_PERMISSION);

        policyManager.removePolicy(policy);
    }

    protected void doRemovePolicy(String contextId, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
        SecurityCommonService.checkPermission(REMOVE_POLICY_PERMISSION);

        policyManager.removePolicy(contextId);
    }

    /**
     * Has nothing to write, because the policies exist only in memory.
     */
    protected void doSave() throws ServiceException, jeus.security.base.SecurityException {
    }

    protected void refreshRepositryService() throws ServiceException {
    }

    public Object readPoliciesInRepository() throws ServiceException {
        return null;
    }

    public void writePoliciesToRepository(Object policies) throws ServiceException {
    }
}
