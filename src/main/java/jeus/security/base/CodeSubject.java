package jeus.security.base;

import jeus.security.resource.PrincipalImpl;

/**
 * The subject the server's own code runs as. It holds every permission and needs no password;
 * it is obtained from {@link Domain#getCodeSubject(String)} and logged in by
 * LoginService.loginCodeSubject.
 */
public class CodeSubject extends Subject {
    public static final String CODE_PRINCIPAL_NAME = "jeus.security.codeprincipal";

    public CodeSubject(String domainName) {
        super(domainName, new PrincipalImpl(CODE_PRINCIPAL_NAME));
        setDescription("code subject");
    }

    public static boolean isCode(Subject subject) {
        return subject instanceof CodeSubject;
    }
}
