/*
 * Admin message with switchID 97 carrying a receive timeout and, once set, the received message,
 * its redelivered flag and a global consumer ID.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.message.MessageImpl;

public class SynchronousRequestMessage extends AdminMessage {
    private MessageImpl receivedMessage;
    private long timeout;

    /**
     * Sentinel timeout values; the constructor stores whatever timeout it is given without
     * comparing it against them.
     */
    public final static long NO_WAIT = -1L;
    public final static long NO_TIMEOUT = -2L;
    private boolean redelivered = false;
    /**
     * Stays -1 until setGConsumerID is called, just as redelivered stays false until
     * setRedelivered.
     */
    private long GConsumerID = -1;

    public SynchronousRequestMessage(long timeout) {
        switchID = 97;
        this.timeout = timeout;
    }

    public void setMessage(MessageImpl message) {
        this.receivedMessage = message;
    }

    public MessageImpl getMessage() {
        return receivedMessage;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setRedelivered(boolean _redelivered) {
        this.redelivered = _redelivered;
    }

    public boolean getRedelivered() {
        return redelivered;
    }

    public long getGConsumerID() {
        return GConsumerID;
    }

    public void setGConsumerID(long id) {
        GConsumerID = id;
    }
}
