/*
 * An abstract domain service holds the policies of a domain and persists them. The static methods
 * look up the one AuthorizationRepositoryService of a domain and call its protected do* methods.
 * Without a Domain argument they use the current domain. With one, most of them make that domain
 * current for the call and unset it in a finally block. The add and remove calls pass
 * AuthenticationRepositoryService.isFromPeer() as the local flag unless the caller gives one.
 */
package jeus.security.spi;

import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.resource.ResourcePermission;

/**
 * The policies of a domain, one per context id ("default" for the policy of the domain itself,
 * the policy id of an application otherwise).
 */
public abstract class AuthorizationRepositoryService extends Service {
    /**
     * Permissions on the resource "jeus.security.policy", one for each policy operation: getting,
     * adding and removing a policy.
     */
    public static final ResourcePermission GET_POLICY_PERMISSION = new ResourcePermission("jeus.security.policy", "getPolicy");

    public static final ResourcePermission ADD_POLICY_PERMISSION = new ResourcePermission("jeus.security.policy", "addPolicy");

    public static final ResourcePermission REMOVE_POLICY_PERMISSION = new ResourcePermission("jeus.security.policy", "removePolicy");

    /**
     * Final, so every implementation reports this base class as its type. The static lookups pass
     * the same class to getOneService.
     */
    public final Class getType() {
        return AuthorizationRepositoryService.class;
    }

    protected abstract Policy doGetPolicy(String contextId) throws ServiceException, SecurityException;

    /**
     * The set of context ids under which policies are held; its element type is not declared here.
     */
    protected abstract Set doGetPolicyIds() throws ServiceException, SecurityException;

    protected abstract Policy[] doGetPoliciesAsArray() throws ServiceException, SecurityException;

    /** local: the policy comes from another node and is not sent on. */
    protected abstract void doAddPolicy(Policy policy, boolean local) throws ServiceException, SecurityException;

    /**
     * Removal comes in two forms, by the policy object or by its context id. Both take the same
     * local flag as doAddPolicy.
     */
    protected abstract void doRemovePolicy(Policy policy, boolean local) throws ServiceException, SecurityException;

    protected abstract void doRemovePolicy(String contextId, boolean local) throws ServiceException, SecurityException;

    /**
     * Persists the current policies; the static save methods are the only callers shown.
     */
    protected abstract void doSave() throws ServiceException, SecurityException;

    /** The policies as the persistent repository holds them; null when there is none. */
    public Object readPoliciesInRepository() throws ServiceException {
        // The default null tells readPolicy callers that this implementation has no persistent
        // repository.
        return null;
    }

    /** Writes the policies to the persistent repository, if there is one. */
    public void writePoliciesToRepository(Object policies) throws ServiceException {
    }

    /** Reads the persistent repository again; does nothing by default. */
    protected void refreshRepositryService() throws ServiceException {
    }

    // ------------------------------------------------------------------------------------------

    private static AuthorizationRepositoryService get() throws ServiceException {
        // Resolves the service through the domain current on this thread, so it does not set a
        // domain itself. It depends on whatever domain the caller has made current.
        return (AuthorizationRepositoryService) Domain.getCurrentDomain().getOneService(AuthorizationRepositoryService.class);
    }

    public static Policy getPolicy(String contextId) throws ServiceException, SecurityException {
        return get().doGetPolicy(contextId);
    }

    public static Set getPolicyIds() throws ServiceException, SecurityException {
        return get().doGetPolicyIds();
    }

    public static Policy[] getPoliciesAsArray() throws ServiceException, SecurityException {
        return get().doGetPoliciesAsArray();
    }

    /**
     * The local flag comes from isFromPeer, so a policy that arrives from another node is stored
     * without being sent on again.
     */
    public static void addPolicy(Policy policy) throws ServiceException, SecurityException {
        get().doAddPolicy(policy, AuthenticationRepositoryService.isFromPeer());
    }

    public static void removePolicy(Policy policy) throws ServiceException, SecurityException {
        get().doRemovePolicy(policy, AuthenticationRepositoryService.isFromPeer());
    }

    public static void removePolicy(String contextId) throws ServiceException, SecurityException {
        get().doRemovePolicy(contextId, AuthenticationRepositoryService.isFromPeer());
    }

    public static void save() throws ServiceException, SecurityException {
        get().doSave();
    }

    // ------------------------------------------------------------------ with an explicit domain

    private static AuthorizationRepositoryService get(Domain domain) throws ServiceException {
        return (AuthorizationRepositoryService) domain.getOneService(AuthorizationRepositoryService.class);
    }

    public static Set getPolicyIds(Domain domain) throws ServiceException, SecurityException {
        // The domain is made current so implementation code that looks up the current domain sees
        // this one. The finally block unsets it even when the call throws.
        Domain.setCurrentDomain(domain.getName());
        try {
            return get(domain).doGetPolicyIds();
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static Policy getPolicy(Domain domain, String contextId) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            return get(domain).doGetPolicy(contextId);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void addPolicy(Domain domain, Policy policy) throws ServiceException, SecurityException {
        // Delegates with the peer-derived flag, matching the no-domain addPolicy.
        addPolicy(domain, policy, AuthenticationRepositoryService.isFromPeer());
    }

    /**
     * An explicit local flag lets the caller decide whether the change is sent on, whatever
     * isFromPeer says.
     */
    public static void addPolicy(Domain domain, Policy policy, boolean local) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            get(domain).doAddPolicy(policy, local);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void removePolicy(Domain domain, Policy policy) throws ServiceException, SecurityException {
        // Same flag rule as addPolicy(domain, policy).
        removePolicy(domain, policy, AuthenticationRepositoryService.isFromPeer());
    }

    public static void removePolicy(Domain domain, Policy policy, boolean local) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            get(domain).doRemovePolicy(policy, local);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void removePolicy(Domain domain, String contextId) throws ServiceException, SecurityException {
        // Same flag rule, removing by context id instead of by policy object.
        removePolicy(domain, contextId, AuthenticationRepositoryService.isFromPeer());
    }

    public static void removePolicy(Domain domain, String contextId, boolean local) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            get(domain).doRemovePolicy(contextId, local);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void save(Domain domain) throws ServiceException, SecurityException {
        // Save also runs with the given domain current, so the service persists that domain's
        // repository.
        Domain.setCurrentDomain(domain.getName());
        try {
            get(domain).doSave();
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static Object readPolicy(Domain domain) throws ServiceException, SecurityException {
        // Unlike the other Domain methods, this one does not make the domain current, so the read
        // runs under whatever domain is already set.
        return get(domain).readPoliciesInRepository();
    }

    public static void writePolicy(Domain domain, Object policies) throws ServiceException, SecurityException {
        get(domain).writePoliciesToRepository(policies);
    }
}
