/*
 * Holds authorization policies keyed by context id, each id mapped to a VersionedPolicyWrapper,
 * with the id "default" kept apart in its own field. Adding a policy merges it into an existing
 * policy found under any of its ids, then registers the result under its ids. Removing strips
 * content from that policy, drops the wrappers' old entries and registers it again. The static
 * authorize methods check a policy's permission map and then fall back to an optional
 * java.security.Policy delegate.
 */
package jeus.security.util;

import java.security.Permission;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.security.base.Domain;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;
import jeus.security.container.VersionedPolicyWrapper;
import jeus.security.spi.PolicyNotExistsException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class PolicyContainer {

    /**
     * Concurrent map of context id to versioned policies. It never holds the "default" policy,
     * which lives in defaultPolicy.
     */
    private Map<String, VersionedPolicyWrapper> policyMap;
    private Policy defaultPolicy = null;

    public PolicyContainer() {
        policyMap = new ConcurrentHashMap<String, VersionedPolicyWrapper>();
    }

    public boolean isEmpty(){
        return policyMap.isEmpty();
    }

    /**
     * A null id always throws. "default" reads the field, and other ids read the wrapper's current
     * policy. A missing policy throws with the current domain name and the id.
     */
    public Policy getPolicy(String contextId) throws PolicyNotExistsException, ServiceException {
        if(contextId == null)
            throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._122));

        Policy policy = null;
        if(contextId.equals("default")) {
            policy = defaultPolicy;
        }else {
            VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(contextId);
            policy = versionedPolicyWrapper == null ? null : versionedPolicyWrapper.getPolicy();
        }

        if (policy == null) {
            String domain = Domain.getCurrentDomain().getName();
            throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._59, new Object[]{domain, contextId}));
        }

        return policy;
    }

    /**
     * Returns a new set, so callers can change it without touching the container. "default" is
     * included only while defaultPolicy is set.
     */
    public Set<String> getContextIds() {
        Set<String> result = new HashSet<String>();
        result.addAll(policyMap.keySet());

        if(defaultPolicy != null)
            result.add("default");

        return result;
    }

    /**
     * Only the map is cleared; defaultPolicy is kept. isEmpty can therefore return true while
     * getContextIds still lists "default".
     */
    public void clearPolicies() {
        policyMap.clear();
    }

    /**
     * If a policy already exists under one of the new policy's ids, the new one is merged into it
     * with add. The merged object is then registered again under its own ids. Otherwise the new
     * policy is registered as it is.
     */
    public void addPolicy(Policy policy) throws ServiceException {
        if (policy == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._123));
        }
        Policy p = getPolicyFromTable(policy);
        if (p == null) {
            addPolicyToTable(policy);
        } else {
            p.add(policy);
            addPolicyToTable(p);
        }
    }

    /**
     * The content is removed from the stored policy first. Then each wrapper drops its old entry,
     * and any wrapper left empty is deleted. Only after that is the reduced policy added back
     * under its ids.
     */
    public void removePolicy(Policy policy) throws PolicyNotExistsException, ServiceException {
        if (policy == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._124));
        }

        Policy p = getPolicyFromTable(policy);
        if (p == null) {
            throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._125));
        }
        p.remove(policy);
        removePolicyFromTable(p);
        addPolicyToTable(p);
    }

    /**
     * "default" only clears the field and never throws, even if it was already null. Other ids
     * remove one versioned policy and delete the wrapper once it is empty. An unknown id throws.
     */
    public void removePolicy(String contextId) throws PolicyNotExistsException, ServiceException {
        if (contextId == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._126));
        }

        if(contextId.equals("default")) {
            defaultPolicy = null;
            return;
        }

        VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(contextId);

        if(versionedPolicyWrapper != null) {
            versionedPolicyWrapper.removePolicyWithVersion();

            if(versionedPolicyWrapper.isEmpty())
                policyMap.remove(contextId);
        }else {
            throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._127, contextId));
        }
    }

    /**
     * One entry is added per context id in the map, with the default policy last if it is set.
     */
    public Policy[] getPoliciesAsArray() {
        Collection<Policy> policies = new ArrayList<Policy>();

        for(VersionedPolicyWrapper versionedPolicyWrapper : policyMap.values())
            policies.add(versionedPolicyWrapper.getPolicy());

        if(defaultPolicy != null)
            policies.add(defaultPolicy);

        return policies.toArray(new Policy[0]);
    }

    /**
     * A null element throws partway through, and the policies before it stay added.
     */
    public void addPoliciesFromArray(Policy[] policies) throws ServiceException {
        for(Policy policy : policies)
            addPolicy(policy);
    }

    /**
     * Ids are checked in order, and the first one with a stored policy wins. Reaching "default"
     * returns defaultPolicy at once, even when it is null, so any ids after it are not checked.
     */
    private Policy getPolicyFromTable(Policy policy) {
        for(String resourcePolicyId : policy.getResourcePolicyIds()) {
            if(resourcePolicyId.equals("default")) {
                return defaultPolicy;
            }

            VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(resourcePolicyId);

            if(versionedPolicyWrapper != null) {
                Policy p = versionedPolicyWrapper.getPolicy();
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * "default" sets the field and returns, so ids after it in the list are not registered; ids
     * before it are. An unknown id gets a new wrapper, and a known one receives the policy as a
     * new version.
     */
    private void addPolicyToTable(Policy policy) {
        for(String resourcePolicyId : policy.getResourcePolicyIds()) {
            if(resourcePolicyId.equals("default")) {
                defaultPolicy = policy;
                return;
            }

            VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(resourcePolicyId);

            if(versionedPolicyWrapper == null)
                policyMap.put(resourcePolicyId, new VersionedPolicyWrapper(policy));
            else
                versionedPolicyWrapper.addNewPolicy(policy);
        }
    }

    /**
     * Unlike the add path, the loop goes on after "default", clearing the field and still looking
     * that id up in the map. Wrappers left empty after removeOldPolicy are deleted.
     */
    private void removePolicyFromTable(Policy policy) {
        for(String resourcePolicyId : policy.getResourcePolicyIds()) {
            if(resourcePolicyId.equals("default")) {
                defaultPolicy = null;
            }

            VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(resourcePolicyId);

            if(versionedPolicyWrapper != null) {
                versionedPolicyWrapper.removeOldPolicy();
                if(versionedPolicyWrapper.isEmpty())
                    policyMap.remove(resourcePolicyId);
            }
        }
    }

    /**
     * Without a delegate, only the policy decides, and a null policy gives false.
     */
    public static boolean authorize(String contextId, Policy policy, Permission permission, Principal[] principals) {
        return authorize(contextId, policy, permission, principals, null, null);
    }

    /**
     * With both null, the result is false. A non-null policy is checked with principals, or
     * without them when principals is null. EXCLUDED returns false at once, without asking the
     * delegate. A granted or UNCHECKED result returns true. Any other result falls through to the
     * delegate's implies with pdDomain, and with no delegate the result is false.
     */
    public static boolean authorize(String contextId, Policy policy, Permission permission, Principal[] principals, java.security.Policy delegatePolicy, ProtectionDomain pdDomain) {
        if (policy == null && delegatePolicy == null) {
            return false;
        }

        if (policy != null) {
            if (principals != null) {
                PermissionMap.CheckResult result = policy.checkPermission(contextId, principals, permission);
                if (result == PermissionMap.EXCLUDED) {
                    return false;
                }

                if (result.isGranted()) {
                    return true;
                }

                if (result == PermissionMap.UNCHECKED) {
                    return true;
                }
            } else {
                PermissionMap.CheckResult result = policy.checkPermission(contextId, permission);
                if (result == PermissionMap.EXCLUDED) {
                    return false;
                }

                if (result.isGranted()) {
                    return true;
                }

                if (result == PermissionMap.UNCHECKED) {
                    return true;
                }
            }
        }

        if (delegatePolicy != null) {
            return delegatePolicy.implies(pdDomain, permission);
        }

        return false;
    }
}
