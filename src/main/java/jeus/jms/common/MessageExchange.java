package jeus.jms.common;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.MessageHandler;

/**
 * Carries MessageContainer requests, replies and notifications for one connection, and adds the
 * LifeCycle contract.
 */
public interface MessageExchange extends LifeCycle {
    
    public long getConnectionID();

    /**
     * Returns the CallDescriptor that the caller later passes to waitSyncReply, so other work can
     * happen between sending and waiting.
     */
    public CallDescriptor sendSyncRequest(MessageContainer request);

    public MessageContainer waitSyncReply(CallDescriptor descriptor, long timeout) throws JMSException;

    /**
     * Does sendSyncRequest and waitSyncReply as one call, bounded by a single timeout.
     */
    public MessageContainer sendAndWaitSyncRequest(MessageContainer request, long timeout) throws JMSException;
    
    public MessageContainer recover(MessageContainer request, long timeout) throws JMSException;
    
    /**
     * Sends an asynchronous request message.
     *
     * @param handler asynchronous message handler
     * @param request request message
     */
    public void sendAsyncRequest(MessageHandler handler, MessageContainer request);

    public void sendRoutingRequest(MessageHandler handler, MessageContainer request);

    public void sendRoutingRequest(MessageContainer request);
    
    /**
     * Sends a notification message.
     *
     * @param message notification message
     */
    public void sendNotifyMessage(MessageContainer message);

    /**
     * Sends a request message.
     *
     * @param message request message
     */
    public void sendRequestMessage(MessageContainer message);

    /**
     * Sends a reply message.
     *
     * @param message reply message
     */
    public void sendReplyMessage(MessageContainer message);

    /**
     * Unlike sendRequestMessage, the Direct variants declare JMSException, so a send failure
     * reaches the caller.
     */
    public void sendRequestDirect(MessageContainer request) throws JMSException;

    public void sendReplyDirect(MessageContainer reply) throws JMSException;
    
    public void sendData(MessageContainer message);
    public void recvData(MessageContainer message);
    
    public void sendDirect(MessageContainer request) throws JMSException;

    public void failedMessage(MessageContainer request, JMSException exception);

    public boolean isClosed();
    
    public boolean isRemote();
}
