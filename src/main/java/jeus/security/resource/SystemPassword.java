package jeus.security.resource;

import java.security.SecureRandom;
import java.util.Iterator;

import jeus.security.base.Subject;
import jeus.security.util.Base64Coder;

/**
 * The password of this process with which an authenticated subject is marked. A subject
 * carrying it was authenticated here, or by a node that sent it marked as authenticated, and is
 * not authenticated again.
 */
public class SystemPassword {
    private static final String systemPassword;

    static {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        systemPassword = Base64Coder.byteArrayToBase64(bytes);
    }

    public static String getSystemPassword() {
        return systemPassword;
    }

    /** Whether the subject carries the system password. */
    public static boolean checkSystemPassword(Subject subject) {
        if (subject == null) {
            return false;
        }
        for (Iterator iter = subject.getPrivateCredentials(Password.class).iterator(); iter.hasNext();) {
            Password p = (Password) iter.next();
            if (p.getAlgorithm() == null && systemPassword.equals(p.getPassword())) {
                return true;
            }
        }
        return false;
    }

    /** Marks the (authenticated) subject with the system password. */
    public static void setSystemPassword(Subject subject) {
        if (subject != null && !checkSystemPassword(subject)) {
            subject.getPrivateCredentials().add(new Password(systemPassword));
        }
    }

    /**
     * Marks a subject another node sent as authenticated with the system password of this
     * process.
     */
    public static void initialSystemPassword(Subject subject) {
        setSystemPassword(subject);
    }
}
