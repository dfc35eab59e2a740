/*
 * Implements the JAAS login phases for a certificate holder, with the state of one attempt kept in
 * fields. login finds the certificate, checks its validity period, and picks the user name. It
 * then builds the principal through createIdentity and sets loginOk. commit reads loginOk: it adds
 * the principal and the subclass's groups only after a successful login. It also records those
 * groups so that logout removes exactly those. abort resets loginOk, the principal and the
 * certificate.
 */
package jeus.security.impl.login;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jeus.security.acl.Group;
import jeus.security.resource.PrincipalImpl;
import jeus.util.logging.JeusLogger;

/**
 * A JAAS login module that logs in the holder of an X.509 certificate: the certificate comes
 * from the public credentials of the subject, the user name is the common name of its subject
 * (or the name the callback handler gives). On commit the subject gets the user principal and
 * the role groups of {@link #getRoleSets()}.
 */
public abstract class BaseCertLoginModule implements LoginModule {
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

    /**
     * Set by initialize. login reads the certificate from it, and commit and logout change its
     * principals. When it is null, login finds no certificate and fails.
     */
    protected Subject subject;

    protected CallbackHandler callbackHandler;

    protected Map sharedState;

    protected Map options;

    /**
     * The certificate's CN, or the handler's answer when it gives one. abort does not clear it.
     */
    private String username;

    private X509Certificate credential;

    private Principal identity;

    /**
     * The groups the last commit added. They are kept so that logout removes those even if
     * getRoleSets would now return others. Null before commit and after logout.
     */
    private Group[] committedRoleSets;

    /**
     * The gate of commit: true only after a login that reached its end.
     */
    private boolean loginOk;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    public boolean login() throws LoginException {
        // Reset first, so a login that throws leaves commit returning false and getCredentials not
        // reporting an earlier certificate.
        loginOk = false;
        credential = null;
        if (subject != null) {
            // Only the first certificate in the set's iteration order is used.
            for (Iterator iter = subject.getPublicCredentials(X509Certificate.class).iterator(); iter.hasNext();) {
                credential = (X509Certificate) iter.next();
                break;
            }
        }
        if (credential == null) {
            throw new LoginException("No X.509 certificate among the public credentials of the subject");
        }
        try {
            // Throws when the current time is outside the certificate's notBefore/notAfter range;
            // the reason goes into the LoginException message.
            credential.checkValidity();
        } catch (Exception e) {
            throw new LoginException("The certificate is not valid: " + e.getMessage());
        }
        // getName gives the RFC 2253 form, so "CN=alice,OU=dev,O=example" yields "alice".
        username = commonName(credential.getSubjectX500Principal().getName());
        // The handler is offered the CN as the default name. A non-null answer replaces it, and
        // any handler failure keeps the CN.
        if (callbackHandler != null) {
            NameCallback nc = new NameCallback("User name: ", username);
            try {
                callbackHandler.handle(new Callback[]{nc});
                if (nc.getName() != null) {
                    username = nc.getName();
                }
            } catch (Exception e) {
                // the name of the certificate stays
            }
        }
        // Reached with null when the DN has no CN and the handler gave no name.
        if (username == null) {
            throw new LoginException("The certificate names no user");
        }
        try {
            identity = createIdentity(username);
        } catch (Exception e) {
            LoginException le = new LoginException("Failed to make the principal of " + username);
            le.initCause(e);
            throw le;
        }
        loginOk = true;
        return true;
    }

    /**
     * Returns the text after the first comma-separated part that starts with "CN=", ignoring case
     * and surrounding spaces. For example, "O=x, cn=bob" yields "bob". When no part matches, it
     * returns null.
     */
    private static String commonName(String dn) {
        String[] parts = dn.split(",");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.regionMatches(true, 0, "CN=", 0, 3)) {
                return p.substring(3);
            }
        }
        return null;
    }

    public boolean commit() throws LoginException {
        if (!loginOk) {
            return false;
        }
        // The user principal is added before getRoleSets runs, so the subclass may rely on login
        // having set getUsername and getIdentity.
        subject.getPrincipals().add(identity);
        Group[] roleSets = getRoleSets();
        // Remembered before the loop so that logout can undo exactly this set.
        committedRoleSets = roleSets;
        for (int i = 0; i < roleSets.length; i++) {
            subject.getPrincipals().add(roleSets[i]);
        }
        return true;
    }

    public boolean abort() throws LoginException {
        loginOk = false;
        identity = null;
        credential = null;
        return true;
    }

    public boolean logout() throws LoginException {
        // After abort the identity is null, so then only groups recorded by an earlier commit are
        // removed.
        if (subject != null && identity != null) {
            subject.getPrincipals().remove(identity);
        }
        if (subject != null && committedRoleSets != null) {
            for (int i = 0; i < committedRoleSets.length; i++) {
                subject.getPrincipals().remove(committedRoleSets[i]);
            }
            // Cleared so that a second logout removes nothing more.
            committedRoleSets = null;
        }
        return true;
    }

    /**
     * These accessors serve subclasses, above all getRoleSets, which commit calls after login has
     * filled these fields.
     */
    protected String getUsername() {
        return username;
    }

    protected Object getCredentials() {
        return credential;
    }

    protected Principal getIdentity() {
        return identity;
    }

    /** The principal of a user or role name. */
    protected Principal createIdentity(String name) throws Exception {
        // Subclasses may override this. Any exception it throws reaches the caller of login as the
        // cause of a LoginException.
        return new PrincipalImpl(name);
    }

    /** The role groups the user is in. */
    protected abstract Group[] getRoleSets() throws LoginException;
}
