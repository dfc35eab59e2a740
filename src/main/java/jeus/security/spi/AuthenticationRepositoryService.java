/*
 * Abstract repository service with a static front: each static method looks up the one
 * AuthenticationRepositoryService of the thread's current domain and forwards to a do-method that
 * subclasses implement. Overloads taking a Domain or a domain name set the current domain,
 * delegate, and unset it in a finally block, even when the call throws. addSubject and
 * removeSubject switch to the two-argument variants with local true when the current network
 * message is a broadcast. The persistent read and write hooks do nothing unless a subclass
 * overrides them.
 */
package jeus.security.spi;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import jeus.security.acl.Group;
import jeus.security.base.Domain;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;

/**
 * The subjects and groups of a domain. Adding a subject that exists adds the given principals,
 * credential factories and description to it; removing a subject that carries principals or
 * credential factories removes only those from the stored one.
 */
public abstract class AuthenticationRepositoryService extends Service {
    /**
     * One permission per subject operation, all on the same resource name, so a policy can grant
     * them separately by action.
     */
    public static final ResourcePermission GET_SUBJECT_PERMISSION = new ResourcePermission("jeus.security.subject", "getSubject");

    public static final ResourcePermission ADD_SUBJECT_PERMISSION = new ResourcePermission("jeus.security.subject", "addSubject");

    public static final ResourcePermission REMOVE_SUBJECT_PERMISSION = new ResourcePermission("jeus.security.subject", "removeSubject");

    /**
     * Final so every subclass is found under this abstract type, which get() passes to
     * getOneService.
     */
    public final Class getType() {
        return AuthenticationRepositoryService.class;
    }

    protected abstract Subject doGetSubject(String name) throws ServiceException, SecurityException;

    protected abstract Subject doGetSubject(Subject subject) throws ServiceException, SecurityException;

    protected abstract Set doGetSubjectNames() throws ServiceException, SecurityException;

    protected abstract Subject[] doGetSubjectsAsArray() throws ServiceException, SecurityException;

    /**
     * Used by addSubject only when the current call does not come from a peer broadcast.
     */
    protected abstract void doAddSubject(Subject subject) throws ServiceException, SecurityException;

    /** local: the subject comes from another node and is not sent on. */
    public abstract void doAddSubject(Subject subject, boolean local) throws ServiceException, SecurityException;

    /**
     * Used by removeSubject only when the current call does not come from a peer broadcast.
     */
    protected abstract void doRemoveSubject(Subject subject) throws ServiceException, SecurityException;

    public abstract void doRemoveSubject(Subject subject, boolean local) throws ServiceException, SecurityException;

    /**
     * Removal by name is always forwarded here with no peer check, unlike removal by subject.
     */
    protected abstract void doRemoveSubject(String name) throws ServiceException, SecurityException;

    /**
     * Reached through save() and save(Domain).
     */
    protected abstract void doSave() throws ServiceException, SecurityException;

    public abstract boolean doUserExists(String name) throws ServiceException, SecurityException;

    public abstract boolean doGroupExist(String name) throws ServiceException, SecurityException;

    public abstract void doAddGroup(Group group) throws ServiceException, SecurityException;

    public abstract void doAddUserToGroup(String group, Principal user) throws ServiceException, SecurityException;

    public abstract Group doGetGroup(String name) throws ServiceException, SecurityException;

    public abstract Set doGetGroupNames() throws ServiceException, SecurityException;

    public abstract Group[] doGetGroupList() throws ServiceException, SecurityException;

    public abstract void doRemoveGroup(String name) throws ServiceException, SecurityException;

    public abstract void doRemoveUserFromGroup(String group, Principal user) throws ServiceException, SecurityException;

    public abstract boolean doIsMember(String group, Principal user) throws ServiceException, SecurityException;

    public abstract Enumeration doGetMembersFromGroup(String group) throws ServiceException, SecurityException;

    /** The subjects as the persistent repository holds them; null when there is none. */
    public Object readSubjectsInRepository() throws ServiceException {
        // Null means there is no persistent repository; readSubject(Domain) returns this value
        // unchanged.
        return null;
    }

    /** Writes the subjects to the persistent repository, if there is one. */
    public void writeSubjectsToRepository(Object subjects) throws ServiceException {
    }

    /** Reads the persistent repository again; does nothing by default. */
    protected void refreshRepositryService() throws ServiceException {
    }

    // ------------------------------------------------------------------------------------------

    private static AuthenticationRepositoryService get() throws ServiceException {
        // Resolves through the thread's current domain, so a caller that needs another domain must
        // set it first, as the Domain overloads do.
        return (AuthenticationRepositoryService) Domain.getCurrentDomain().getOneService(AuthenticationRepositoryService.class);
    }

    /** Whether the current call handles a change another node broadcast; then it is not sent on. */
    static boolean isFromPeer() {
        // Null outside a network request, which gives false. Only a broadcast counts as coming
        // from a peer; a direct message is handled as a local change.
        NetworkMessage msg = NetworkService.getCurrentNetworkMessage();
        return msg != null && msg.isBroadcasted();
    }

    public static Subject getSubject(String name) throws ServiceException, SecurityException {
        return get().doGetSubject(name);
    }

    public static Subject getSubject(Subject subject) throws ServiceException, SecurityException {
        return get().doGetSubject(subject);
    }

    public static Set getSubjectNames() throws ServiceException, SecurityException {
        return get().doGetSubjectNames();
    }

    public static void addSubject(Subject subject) throws ServiceException, SecurityException {
        // For example, node A adds a subject and takes the one-argument path. A peer receiving A's
        // broadcast finds isFromPeer true and calls the local variant, which by its contract does
        // not send the change on, so the change does not bounce between nodes.
        if (isFromPeer()) {
            get().doAddSubject(subject, true);
        } else {
            get().doAddSubject(subject);
        }
    }

    public static void removeSubject(Subject subject) throws ServiceException, SecurityException {
        // Same peer test as addSubject, applied to removal.
        if (isFromPeer()) {
            get().doRemoveSubject(subject, true);
        } else {
            get().doRemoveSubject(subject);
        }
    }

    public static void removeSubject(String name) throws ServiceException, SecurityException {
        get().doRemoveSubject(name);
    }

    /** Adds the subjects to the repository of the domain. */
    public static void addSubjects(String domainName, Subject[] subjects, boolean local) throws ServiceException, SecurityException {
        // The domain is set by name and the service is looked up once for the whole batch. If one
        // subject fails, the loop stops and the earlier subjects stay added. An empty array only
        // does the lookup, and the finally block unsets the domain on every path.
        Domain.setCurrentDomain(domainName);
        try {
            AuthenticationRepositoryService s = get();
            for (int i = 0; i < subjects.length; i++) {
                s.doAddSubject(subjects[i], local);
            }
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /**
     * Mirrors addSubjects: one lookup, the caller's local flag for each subject, and a stop at the
     * first failure.
     */
    public static void removeSubjects(String domainName, Subject[] subjects, boolean local) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domainName);
        try {
            AuthenticationRepositoryService s = get();
            for (int i = 0; i < subjects.length; i++) {
                s.doRemoveSubject(subjects[i], local);
            }
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /**
     * Writes through the current domain's service; the Domain overload sets the domain first.
     */
    public static void save() throws ServiceException, SecurityException {
        get().doSave();
    }

    public static boolean userExist(String name) throws ServiceException, SecurityException {
        return get().doUserExists(name);
    }

    public static boolean groupExist(String name) throws ServiceException, SecurityException {
        return get().doGroupExist(name);
    }

    public static void addGroup(Group group) throws ServiceException, SecurityException {
        get().doAddGroup(group);
    }

    public static void addUserToGroup(String group, Principal user) throws ServiceException, SecurityException {
        get().doAddUserToGroup(group, user);
    }

    public static Group getGroup(String name) throws ServiceException, SecurityException {
        return get().doGetGroup(name);
    }

    public static Set getGroupNames() throws ServiceException, SecurityException {
        return get().doGetGroupNames();
    }

    public static Group[] getGroupList() throws ServiceException, SecurityException {
        return get().doGetGroupList();
    }

    public static void removeGroup(String name) throws ServiceException, SecurityException {
        get().doRemoveGroup(name);
    }

    public static void removeUserFromGroup(String group, Principal user) throws ServiceException, SecurityException {
        get().doRemoveUserFromGroup(group, user);
    }

    public static boolean isMember(String group, Principal user) throws ServiceException, SecurityException {
        return get().doIsMember(group, user);
    }

    /** The members of the group, users and groups. */
    public static Vector getMembersFromGroup(String group) throws ServiceException, SecurityException {
        Enumeration en = get().doGetMembersFromGroup(group);
        // A null enumeration from the implementation becomes an empty Vector, so callers can
        // iterate without a null check; Collections.list copies the members into a list first.
        return en == null ? new Vector() : new Vector(Collections.list(en));
    }

    public static ArrayList getMemberListFromGroup(String group) throws ServiceException, SecurityException {
        // Copies the Vector again into an ArrayList for callers that want that type.
        return new ArrayList(getMembersFromGroup(group));
    }

    // ------------------------------------------------------------------ with an explicit domain

    public static Subject getSubject(Domain domain, String name) throws ServiceException, SecurityException {
        // Sets the domain by the Domain's name, then goes through the static lookup again; every
        // Domain overload below follows this pattern.
        Domain.setCurrentDomain(domain.getName());
        try {
            return getSubject(name);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static Set getSubjectNames(Domain domain) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            return getSubjectNames();
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void addSubject(Domain domain, Subject subject) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            // Still goes through the peer check in addSubject, so a broadcast handled under an
            // explicit domain stays local.
            addSubject(subject);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void removeSubject(Domain domain, Subject subject) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            removeSubject(subject);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /**
     * As in the plain by-name overload, no peer check happens on this path.
     */
    public static void removeSubject(Domain domain, String name) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            removeSubject(name);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static void save(Domain domain) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(domain.getName());
        try {
            save();
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    public static Object readSubject(Domain domain) throws ServiceException, SecurityException {
        // Asks the given domain for its service directly and never sets the current domain, so the
        // hook runs under whatever domain the thread already has.
        return ((AuthenticationRepositoryService) domain.getOneService(AuthenticationRepositoryService.class)).readSubjectsInRepository();
    }

    public static void writeSubject(Domain domain, Object subjects) throws ServiceException, SecurityException {
        ((AuthenticationRepositoryService) domain.getOneService(AuthenticationRepositoryService.class)).writeSubjectsToRepository(subjects);
    }
}
