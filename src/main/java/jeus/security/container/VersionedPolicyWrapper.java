package jeus.security.container;

import java.util.LinkedList;

import jeus.security.base.Policy;

/**
 * The versions of the policy of one context id. Redeploying an application adds a new version
 * while the old one may still be in use; the newest version is the current one.
 */
public class VersionedPolicyWrapper {
    /** oldest first */
    private final LinkedList versions = new LinkedList();

    public VersionedPolicyWrapper(Policy policy) {
        versions.addLast(policy);
    }

    /** The newest version, null if there is none. */
    public synchronized Policy getPolicy() {
        return versions.isEmpty() ? null : (Policy) versions.getLast();
    }

    public synchronized void addNewPolicy(Policy policy) {
        versions.remove(policy);
        versions.addLast(policy);
    }

    /** Drops the oldest version. */
    public synchronized void removeOldPolicy() {
        if (!versions.isEmpty()) {
            versions.removeFirst();
        }
    }

    /** Drops the newest version; the one before it becomes current. */
    public synchronized void removePolicyWithVersion() {
        if (!versions.isEmpty()) {
            versions.removeLast();
        }
    }

    public synchronized boolean isEmpty() {
        return versions.isEmpty();
    }
}
