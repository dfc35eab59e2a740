package jeus.security.impl.login;

import jeus.security.base.Subject;
import jeus.security.spi.LoginService;

/**
 * The subject of the current thread for code outside the security system that must not see the
 * anonymous subject.
 */
public class CommonLoginService {
    /** The subject logged in on this thread, null if none is. */
    public static Subject doGetCurrentSubject() {
        return LoginService.peekCurrentSubject();
    }
}
