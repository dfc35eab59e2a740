package jeus.security.impl.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jeus.security.base.Subject;
import jeus.security.resource.Password;

/**
 * Hands the JAAS login modules of a domain the name and password of the subject being logged in,
 * as the login service sets it on the current thread with setSecurityInfo.
 */
public class JAASUsernamePasswordCallbackHandler implements CallbackHandler {
    private final ThreadLocal subject = new ThreadLocal();

    /** Called through reflection by the login services before each JAAS login. */
    public void setSecurityInfo(String domainName, Subject subject, Boolean trusted) {
        this.subject.set(subject);
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        Subject s = (Subject) subject.get();
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                if (s != null && s.getPrincipal() != null) {
                    ((NameCallback) callbacks[i]).setName(s.getPrincipal().getName());
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                Password p = s == null ? null : s.getPasswordObject();
                String plain = p == null ? null : p.getPlainPassword();
                if (plain != null) {
                    ((PasswordCallback) callbacks[i]).setPassword(plain.toCharArray());
                }
            } else if (!(callbacks[i] instanceof TextOutputCallback)) {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
