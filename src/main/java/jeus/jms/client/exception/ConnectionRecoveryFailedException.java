package jeus.jms.client.exception;

import javax.jms.JMSException;

/**
 [internal] This is used when connection recovery failed
 */
public class ConnectionRecoveryFailedException extends JMSException {
    /**
     * msg becomes the JMSException reason and msgID becomes its error code.
     */
    public ConnectionRecoveryFailedException(String msg, String msgID) {
        super(msg, msgID);
    }
}
