package jeus.jms.client.exception;

import javax.jms.JMSException;

/**
 [internal] This is used when connection recovery is started
 */
public class ConnectionRecoveryStartedException extends JMSException {
    /**
     * msg becomes the JMSException reason and msgID becomes its error code.
     */
    public ConnectionRecoveryStartedException(String msg, String msgID) {
        super(msg, msgID);
    }
}
