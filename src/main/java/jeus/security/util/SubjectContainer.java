/*
 * Keeps user subjects in an insertion-ordered synchronized map keyed by principal name, beside a
 * separate group table. Methods that look up a subject and then change or copy it lock on the map
 * itself, because the synchronized wrapper guards only single calls. Stored subjects carry no
 * private or public credentials. Passwords live as credential factories plus password-info
 * strings, and getSubject rebuilds the password credentials on every read. addSubject and
 * removeFromSubject rewrite the password-info strings whenever password factories are added or
 * removed.
 */
package jeus.security.util;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.resource.PasswordFactory;
import jeus.security.spi.SubjectNotExistsException;

/**
 * Holds the subjects of a memory authentication repository by user name, and the groups of the
 * domain by group name. Subjects go in and come out as copies.
 */
public class SubjectContainer {
    private final Map subjects = Collections.synchronizedMap(new LinkedHashMap());

    private Map groupTable = new Hashtable();

    /**
     * Copies by a round trip through the subject's serialize and deserialize. Either checked
     * failure is rethrown as IllegalStateException, so callers need not declare it.
     */
    private static Subject copy(Subject subject) {
        try {
            return Subject.deserialize(subject.serialize());
        } catch (IOException e) {
            throw new IllegalStateException("can not copy the subject " + subject.getPrincipal() + ": " + e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("can not copy the subject " + subject.getPrincipal() + ": " + e);
        }
    }

    /**
     * A subject without a principal maps to the null key, which the LinkedHashMap accepts.
     */
    private static String nameOf(Subject subject) {
        return subject.getPrincipal() == null ? null : subject.getPrincipal().getName();
    }

    public boolean isSubjectEmpty() {
        return subjects.isEmpty();
    }

    public boolean containsSubject(String name) {
        return subjects.containsKey(name);
    }

    /**
     * A copy of the subject, with the passwords of its credential factories among its private
     * credentials.
     */
    public Subject getSubject(String name) throws SubjectNotExistsException {
        Subject result;
        synchronized (subjects) {
            Subject stored = (Subject) subjects.get(name);
            if (stored == null) {
                throw new SubjectNotExistsException("Could not get Subject data: the Subject " + name + " does not exist");
            }
            // Only the copy is made under the lock. The credential factories are then asked on the
            // copy, outside the lock.
            result = copy(stored);
        }
        for (Iterator iter = result.getCredentialFactories().iterator(); iter.hasNext();) {
            try {
                // A factory whose credential is not a Password, or one that throws, adds nothing.
                Object credential = ((CredentialFactory) iter.next()).getCredential();
                if (credential instanceof Password) {
                    result.getPrivateCredentials().add(credential);
                }
            } catch (CredentialFactoryException e) {
                // a factory without its properties gives no password
            }
        }
        return result;
    }

    public Set getSubjectNames() {
        synchronized (subjects) {
            return new LinkedHashSet(subjects.keySet());
        }
    }

    /**
     * Adds the subject; to a subject of the same name it adds the principals, the credential
     * factories and the description of the given one. A given password factory replaces the
     * password values kept for writing.
     */
    public void addSubject(Subject subject) {
        String name = nameOf(subject);
        synchronized (subjects) {
            Subject stored = (Subject) subjects.get(name);
            if (stored == null) {
                // A new subject is stored as a copy stripped of private and public credentials, so
                // getSubject must restore passwords from the factories.
                stored = copy(subject);
                stored.getPrivateCredentials().clear();
                stored.getPublicCredentials().clear();
                subjects.put(name, stored);
                return;
            }
            Subject added = copy(subject);
            stored.getPrincipals().addAll(added.getPrincipals());
            // Password factories are picked out before the merge, so the check below sees only
            // those the caller brought, not ones already stored.
            Set passwordFactories = SetUtil.getMembers(PasswordFactory.class, added.getCredentialFactories());
            stored.getCredentialFactories().addAll(added.getCredentialFactories());
            if (added.getDescription() != null) {
                stored.setDescription(added.getDescription());
            }
            // If the caller brought password factories, the stored infos are rebuilt from those
            // alone. Otherwise the caller's infos, when present, replace the stored ones. With
            // neither, the stored infos stay as they are.
            if (!passwordFactories.isEmpty()) {
                stored.clearPasswordInfos();
                for (Iterator iter = passwordFactories.iterator(); iter.hasNext();) {
                    stored.addPasswordInfo(passwordInfo((PasswordFactory) iter.next()));
                }
            } else if (added.getPasswordInfos() != null) {
                stored.clearPasswordInfos();
                for (Iterator iter = added.getPasswordInfos().iterator(); iter.hasNext();) {
                    stored.addPasswordInfo((String) iter.next());
                }
            }
        }
    }

    private static String passwordInfo(PasswordFactory factory) {
        String algorithm = factory.getProperty("algorithm");
        String password = factory.getProperty("password");
        // With algorithm SHA and password abc the info is {SHA}abc. Without an algorithm it is
        // just abc.
        return algorithm == null ? password : "{" + algorithm + "}" + password;
    }

    /**
     * Removes from the stored subject the principals (but its own) and credential factories the
     * given subject carries; the subject itself stays.
     */
    public void removeFromSubject(Subject subject) throws SubjectNotExistsException {
        String name = nameOf(subject);
        synchronized (subjects) {
            Subject stored = (Subject) subjects.get(name);
            if (stored == null) {
                throw new SubjectNotExistsException("Could not remove Subject data: the Subject " + name + " does not exist");
            }
            for (Iterator iter = subject.getPrincipals().iterator(); iter.hasNext();) {
                Principal p = (Principal) iter.next();
                // The subject's own principal is kept, so the entry still matches its name.
                if (!p.equals(stored.getPrincipal())) {
                    stored.getPrincipals().remove(p);
                }
            }
            Set removed = SetUtil.getMembers(PasswordFactory.class, subject.getCredentialFactories());
            stored.getCredentialFactories().removeAll(subject.getCredentialFactories());
            // Only when a password factory was removed is the info list rebuilt, from the password
            // factories still stored. If none remain, the list ends empty.
            if (!removed.isEmpty()) {
                stored.clearPasswordInfos();
                for (Iterator iter = SetUtil.getMembers(PasswordFactory.class, stored.getCredentialFactories()).iterator(); iter.hasNext();) {
                    stored.addPasswordInfo(passwordInfo((PasswordFactory) iter.next()));
                }
            }
        }
    }

    /** Removes the subject of the given subject's name. */
    public void removeSubject(Subject subject) throws ServiceException {
        removeSubject(nameOf(subject));
    }

    public void removeSubject(String name) throws SubjectNotExistsException {
        // This is a single call on the synchronized map, so no block is needed. A null result
        // means the name was absent.
        if (subjects.remove(name) == null) {
            throw new SubjectNotExistsException("Could not remove Subject data: the Subject " + name + " does not exist");
        }
    }

    public Subject[] getSubjectsAsArray() {
        List result = new ArrayList();
        // Copies are made under the lock, so a concurrent add or remove cannot disturb the
        // iteration.
        synchronized (subjects) {
            for (Iterator iter = subjects.values().iterator(); iter.hasNext();) {
                result.add(copy((Subject) iter.next()));
            }
        }
        return (Subject[]) result.toArray(new Subject[result.size()]);
    }

    public void addSubjectsFromArray(Subject[] array) {
        if (array == null) {
            return;
        }
        // Each subject is merged on its own, so a name repeated in the array merges into the first
        // one.
        for (int i = 0; i < array.length; i++) {
            addSubject(array[i]);
        }
    }

    public void clear() {
        subjects.clear();
    }

    /** The groups of the domain by name; the table is shared, not copied. */
    public Map getGroupTable() {
        return groupTable;
    }

    public void setGroupTable(Map groupTable) {
        // A null table becomes an empty Hashtable, so getGroupTable never returns null.
        this.groupTable = groupTable == null ? new Hashtable() : groupTable;
    }
}
