package jeus.jms.client.exception;

import javax.jms.JMSException;

/**
 [internal] This is used when connection recovery succeeded
 */
public class ConnectionRecoverySucceededException extends JMSException {
    /**
     * msg becomes the JMSException reason and msgID becomes its error code.
     */
    public ConnectionRecoverySucceededException(String msg, String msgID) {
        super(msg, msgID);
    }
}
