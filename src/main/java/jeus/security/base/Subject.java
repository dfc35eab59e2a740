package jeus.security.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jeus.security.resource.Password;
import jeus.security.resource.PasswordFactory;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.SecurityInstaller;

/**
 * A user or system identity of a security domain: one main principal (the user name), further
 * principals (groups, roles), public and private credentials (passwords, certificates) and the
 * credential factories a repository keeps to make the credentials (a password, a lock, an
 * expiry time).
 */
public class Subject implements Serializable {
    private String domainName;

    private Principal principal;

    private String description;

    private final Set<Principal> principals = new LinkedHashSet<Principal>();

    private final Set publicCredentials = new LinkedHashSet();

    private final Set privateCredentials = new LinkedHashSet();

    private final Set credentialFactories = new LinkedHashSet();

    /** The password values as they stand in the repository, e.g. "{SHA}...". */
    private List passwordInfos = null;

    /**
     * A subject without principal, e.g. one that logs in with a certificate.
     */
    public Subject() {
        this(null, null);
    }

    /**
     * A subject of the current domain.
     */
    public Subject(Principal principal) {
        this(null, principal);
    }

    /**
     * A subject of the given domain; null means the current domain.
     */
    public Subject(String domainName, Principal principal) {
        this.domainName = domainName == null ? currentDomainName() : domainName;
        setPrincipal(principal);
    }

    private static String currentDomainName() {
        String name = Domain.getCurrentDomainName();
        if (name == null && SecurityInstaller.getEnvironment() != null) {
            name = SecurityInstaller.getEnvironment().defaultDomainName;
        }
        return name == null ? "SYSTEM_DOMAIN" : name;
    }

    /**
     * A subject of the current domain carrying only the user name, as used to name the subject
     * to add to or remove from a repository.
     */
    public static Subject makeSubject(String username) {
        return new Subject(new PrincipalImpl(username));
    }

    /**
     * A subject of the default domain with a password to log in with.
     */
    public static Subject makeSubject(String username, String password) {
        return makeSubject(null, username, password);
    }

    /**
     * A subject with a password. With asCredentialFactory the password is given as a
     * {@link PasswordFactory}, the form a repository keeps; otherwise as a private credential,
     * the form login uses.
     */
    public static Subject makeSubject(String username, String password, boolean asCredentialFactory) {
        if (!asCredentialFactory) {
            return makeSubject(username, password);
        }
        Subject subject = makeSubject(username);
        if (password != null) {
            PasswordFactory factory = new PasswordFactory();
            factory.setProperty("password", password);
            subject.getCredentialFactories().add(factory);
        }
        return subject;
    }

    /**
     * A subject of the given domain (null: the default domain) with the password as its private
     * credential.
     */
    public static Subject makeSubject(String domainName, String username, String password) {
        if (domainName == null) {
            domainName = SecurityInstaller.getEnvironment() == null ? "SYSTEM_DOMAIN"
                    : SecurityInstaller.getEnvironment().defaultDomainName;
        }
        Subject subject = new Subject(domainName, new PrincipalImpl(username));
        if (password != null) {
            subject.getPrivateCredentials().add(new Password(password));
        }
        return subject;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public void setPrincipal(Principal principal) {
        if (this.principal != null) {
            principals.remove(this.principal);
        }
        this.principal = principal;
        if (principal != null) {
            principals.add(principal);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The main principal and the further ones; a live set. */
    public Set<Principal> getPrincipals() {
        return principals;
    }

    public Set getPublicCredentials() {
        return publicCredentials;
    }

    public Set getPublicCredentials(Class c) {
        return filter(publicCredentials, c);
    }

    public Set getPrivateCredentials() {
        return privateCredentials;
    }

    public Set getPrivateCredentials(Class c) {
        return filter(privateCredentials, c);
    }

    public Set getCredentialFactories() {
        return credentialFactories;
    }

    /**
     * The public and private credentials and the credentials the credential factories make.
     */
    public Set getCredentials() {
        Set result = new LinkedHashSet();
        result.addAll(publicCredentials);
        result.addAll(privateCredentials);
        for (Iterator iter = credentialFactories.iterator(); iter.hasNext();) {
            try {
                Object credential = ((CredentialFactory) iter.next()).getCredential();
                if (credential != null) {
                    result.add(credential);
                }
            } catch (CredentialFactoryException e) {
                // a factory that can not make its credential gives none
            }
        }
        return result;
    }

    public Set getCredentials(Class c) {
        return filter(getCredentials(), c);
    }

    private static Set filter(Set set, Class c) {
        Set result = new LinkedHashSet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            Object o = iter.next();
            if (c.isInstance(o)) {
                result.add(o);
            }
        }
        return result;
    }

    /**
     * The first password among the private credentials, null if there is none.
     */
    public Password getPasswordObject() {
        Iterator iter = getPrivateCredentials(Password.class).iterator();
        return iter.hasNext() ? (Password) iter.next() : null;
    }

    /**
     * Keeps a password value as the repository holds it ("{algorithm}value" or a plain value).
     */
    public void addPasswordInfo(String password) {
        if (passwordInfos == null) {
            passwordInfos = new ArrayList();
        }
        passwordInfos.add(password);
    }

    public void clearPasswordInfos() {
        passwordInfos = null;
    }

    /** The password values of the repository, null if there are none. */
    public List getPasswordInfos() {
        return passwordInfos == null ? null : Collections.unmodifiableList(passwordInfos);
    }

    /** The first password value of the repository, null if there is none. */
    public String getOriginPassword() {
        return passwordInfos == null || passwordInfos.isEmpty() ? null : (String) passwordInfos.get(0);
    }

    /**
     * Adds the repository password values as Password private credentials.
     */
    public void addPasswordToPrivateCredentials() {
        if (passwordInfos == null) {
            return;
        }
        for (Iterator iter = passwordInfos.iterator(); iter.hasNext();) {
            privateCredentials.add(Password.fromPasswordInfo((String) iter.next()));
        }
    }

    /**
     * Makes the private password credentials again from the credential factories.
     */
    public void refresh() throws CredentialFactoryException {
        Set passwords = new LinkedHashSet();
        for (Iterator iter = credentialFactories.iterator(); iter.hasNext();) {
            Object credential = ((CredentialFactory) iter.next()).getCredential();
            if (credential instanceof Password) {
                passwords.add(credential);
            }
        }
        if (!passwords.isEmpty()) {
            privateCredentials.removeAll(getPrivateCredentials(Password.class));
            privateCredentials.addAll(passwords);
        }
    }

    /**
     * The subject the identity stands for. A subject stands for itself.
     */
    public Subject getRealSubject() {
        return this;
    }

    public javax.security.auth.Subject toJAASSubject() {
        return new javax.security.auth.Subject(false, new LinkedHashSet(principals),
                new LinkedHashSet(publicCredentials), new LinkedHashSet(privateCredentials));
    }

    public static Subject fromJAASSubject(javax.security.auth.Subject subject) {
        return fromJAASSubject(subject, null);
    }

    /**
     * The first principal of the JAAS subject becomes the main principal.
     */
    public static Subject fromJAASSubject(javax.security.auth.Subject subject, String domainName) {
        Subject result = new Subject(domainName, null);
        Iterator iter = subject.getPrincipals().iterator();
        if (iter.hasNext()) {
            result.setPrincipal((Principal) iter.next());
        }
        result.principals.addAll(subject.getPrincipals());
        result.publicCredentials.addAll(subject.getPublicCredentials());
        result.privateCredentials.addAll(subject.getPrivateCredentials());
        return result;
    }

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(this);
        out.close();
        return bytes.toByteArray();
    }

    public static Subject deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return (Subject) in.readObject();
        } finally {
            in.close();
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subject) || o.getClass() != getClass()) {
            return false;
        }
        Subject s = (Subject) o;
        return eq(domainName, s.domainName) && eq(principal, s.principal) && principals.equals(s.principals)
                && publicCredentials.equals(s.publicCredentials) && privateCredentials.equals(s.privateCredentials);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return (domainName == null ? 0 : domainName.hashCode()) * 31 + (principal == null ? 0 : principal.hashCode());
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Subject ").append(principal == null ? "(no principal)" : principal.getName());
        buf.append(" [domain: ").append(domainName).append("]");
        if (description != null) {
            buf.append(" ").append(description);
        }
        for (Iterator iter = principals.iterator(); iter.hasNext();) {
            Principal p = (Principal) iter.next();
            if (p != principal) {
                buf.append("\n    principal: ").append(p.getName()).append(" (").append(p.getClass().getName()).append(")");
            }
        }
        for (Iterator iter = credentialFactories.iterator(); iter.hasNext();) {
            buf.append("\n    credential factory: ").append(iter.next());
        }
        for (Iterator iter = publicCredentials.iterator(); iter.hasNext();) {
            buf.append("\n    public credential: ").append(iter.next().getClass().getName());
        }
        return buf.toString();
    }
}
