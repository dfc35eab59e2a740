package jeus.security.base;

import jeus.security.resource.PrincipalImpl;

/**
 * The subject of a thread on which nobody has logged in. It holds only the permissions the
 * policies leave unchecked.
 */
public class AnonymousSubject extends Subject {
    public static final String ANONYMOUS_PRINCIPAL_NAME = "anonymous";

    /** The anonymous subject of the default domain. */
    public static final AnonymousSubject singleton = new AnonymousSubject();

    public AnonymousSubject() {
        this(null);
    }

    public AnonymousSubject(String domainName) {
        super(domainName, new PrincipalImpl(ANONYMOUS_PRINCIPAL_NAME));
        setDescription("anonymous subject");
    }

    /** True for no subject as well. */
    public static boolean isAnonymous(Subject subject) {
        return subject == null || subject instanceof AnonymousSubject;
    }
}
