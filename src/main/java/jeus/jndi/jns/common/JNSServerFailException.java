package jeus.jndi.jns.common;

/**
 * The network to another JNSServer failed, so further connection attempts are useless.
 */
public class JNSServerFailException extends NamingServerException {
    public JNSServerFailException(String explanation) {
        super(explanation);
    }
}
