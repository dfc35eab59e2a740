/*
 * Answers JAAS name and password callbacks from two system properties, which are read again on
 * every call to handle.
 */
package jeus.security.impl.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the name and password callbacks with the system properties jeus.security.username
 * and jeus.security.password, where they are set; other callbacks are left alone.
 */
public class SystemPropertyCallbackHandler implements CallbackHandler {
    public static final String USERNAME_PROPERTY = "jeus.security.username";

    public static final String PASSWORD_PROPERTY = "jeus.security.password";

    /**
     * Callbacks of other types are skipped without an UnsupportedCallbackException, so a login
     * module that asks for something else simply gets no answer.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                String name = System.getProperty(USERNAME_PROPERTY);
                // When the property is unset the callback is left untouched, so the login module
                // sees a null name or password.
                if (name != null) {
                    ((NameCallback) callbacks[i]).setName(name);
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                // A fresh char array is built on each call, so whatever the login module later
                // does to the array has no effect on the system property.
                String password = System.getProperty(PASSWORD_PROPERTY);
                if (password != null) {
                    ((PasswordCallback) callbacks[i]).setPassword(password.toCharArray());
                }
            }
        }
    }
}
