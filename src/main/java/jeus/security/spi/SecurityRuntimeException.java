package jeus.security.spi;

import jeus.util.JeusRuntimeException;

/**
 * A security failure reported to code that can not throw the checked security exceptions.
 */
public class SecurityRuntimeException extends JeusRuntimeException {
    public SecurityRuntimeException(Throwable t) {
        super(t);
    }

    public SecurityRuntimeException(String msg) {
        super(msg);
    }

    public SecurityRuntimeException(int msgID, Throwable t) {
        super(msgID, t);
    }
}
