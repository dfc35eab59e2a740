package jeus.security.util;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

import jeus.security.impl.login.JeusSecurityConfiguration;

/**
 * Privileged JAAS actions of the login services.
 */
public class SubjectActions {
    /**
     * A login context of the login modules configured for the name (a domain name) in the JAAS
     * configuration of the security system.
     */
    public static LoginContext createLoginContext(final String name, final Subject subject, final CallbackHandler handler)
            throws Exception {
        return (LoginContext) AccessController.doPrivileged(new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                return new LoginContext(name, subject, handler, new JeusSecurityConfiguration());
            }
        });
    }
}
