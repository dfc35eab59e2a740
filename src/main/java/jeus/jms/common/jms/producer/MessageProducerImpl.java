/*
 * Base JMS producer that keeps default delivery mode, priority and time-to-live, and turns each
 * send into header stamping plus a hand-off to its session. Subclasses check the closed state and
 * the destination, then call sendMessage. sendMessage converts other Message implementations to
 * MessageImpl, sets the headers, and either buffers the message in a transacted session or sends
 * it to the server and stores the returned message ID. setSession and setProducerID must be called
 * before any send or close, because both read these fields.
 */
package jeus.jms.common.jms.producer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

import jeus.jms.common.admin.MessageEntry;
import jeus.jms.common.jms.message.MessageConversion;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.jms.session.SessionImplforTx;
import jeus.util.ErrorMsgManager;

public class MessageProducerImpl
        implements MessageProducer {
    /**
     * Defaults for sends that don't pass their own values. They start at the JMS defaults:
     * persistent, priority 4 and no expiry.
     */
    protected int deliveryMode = DeliveryMode.PERSISTENT;
    protected int priority = 4;
    protected long timeToLive = 0L;

    private SessionImpl session;
    /**
     * Set by close and never cleared; the getters, setters and subclass sends throw
     * IllegalStateException once it is true.
     */
    protected boolean isClosed = false;


    /**
     * Key the session uses to find this producer when close removes it.
     */
    private int producerID;

    public void setSession(SessionImpl session) {
        this.session = session;
    }

    public void setProducerID(int producerID) {
        this.producerID = producerID;
    }


    public void send(Message message)
            throws JMSException {
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
    }

    protected void sendMessage(Destination dest, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        // Provider messages are stamped and sent as they are; any other implementation is
        // converted first, and the converted instance is what gets sent.
        if (message instanceof MessageImpl) {
            sendMessage(dest, (MessageImpl) message, deliveryMode, priority, timeToLive);
        } else {
            MessageImpl newMsg = MessageConversion.transformMessage(message);
            sendMessage(dest, newMsg, deliveryMode, priority, timeToLive);
            // Runs only after the send, so the headers written during sending, including the
            // message ID on a non-transacted send, are already on newMsg when both messages are
            // passed here.
            MessageConversion.setProviderInfo(newMsg, message);
        }
    }

    protected void sendMessage(Destination dest, MessageImpl message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        // Temporary destinations always get NON_PERSISTENT, whatever the caller asked for; only
        // other destinations use the deliveryMode argument.
        if ((dest instanceof TemporaryQueue) || (dest instanceof TemporaryTopic)) {
            message.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        } else
            message.setJMSDeliveryMode(deliveryMode);
        message.setJMSPriority(priority);

        // This check runs before any header is set or any hand-off happens, so an exception here
        // leaves nothing buffered or sent.
        if (session instanceof SessionImplforTx) {
            ((SessionImplforTx)session).checkTxInvolved();
        }


        // With copy-on-send in a transacted session, message is replaced by the result of
        // transformMessage, so the later header settings and the buffered object apply to that
        // result, not to the caller's instance; the timestamp set here is overwritten below.
        if (session.isTransacted && SessionImpl.messageCopyOnSendTx) {
            message.setJMSTimestamp(System.currentTimeMillis());
            message = MessageConversion.transformMessage(message);
        }


        message.setJMSDestination(dest);
        long currentMillis = System.currentTimeMillis();
        message.setJMSTimestamp(currentMillis);
        MessageConversion.setTypeMsgClass(message);

        // One clock reading feeds both timestamp and expiration. Zero time-to-live stores 0 (no
        // expiry); otherwise expiration is absolute, e.g. timeToLive 5000 sent at 1,000,000 ms
        // gives 1,005,000.
        if (timeToLive == 0L) {
            message.setJMSExpiration(0L);
        } else
            message.setJMSExpiration(timeToLive + currentMillis);

        // Transacted sends are only buffered in the session and get no message ID here;
        // non-transacted sends reach the server at once and take the ID from the returned entry.
        if (session.isTransacted) {
            session.putMessageToSession(message);
        } else {
            MessageEntry msgEntry = session.sendMessageToServer(message);
            message.setJMSMessageID(msgEntry.getJMSMessageID());
            message.setJMSDestination(dest);
        }
    }

    public void setDisableMessageID(boolean value)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
    }


    public boolean getDisableMessageID()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        return false;
    }


    public void setDisableMessageTimestamp(boolean value)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
    }


    public boolean getDisableMessageTimestamp()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        return false;
    }


    public void setDeliveryMode(int deliveryMode)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        this.deliveryMode = deliveryMode;
    }


    public int getDeliveryMode()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        return this.deliveryMode;
    }


    public void setPriority(int defaultPriority)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        this.priority = defaultPriority;
    }


    public int getPriority()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        return this.priority;
    }


    public void setTimeToLive(long timeToLive)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        this.timeToLive = timeToLive;
    }


    public long getTimeToLive()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        return this.timeToLive;
    }


    public Destination getDestination()
            throws JMSException {
        return null;
    }


    /**
     * Only the first call marks the producer closed and asks the session to drop it by producerID;
     * later calls do nothing.
     */
    public void close()
            throws JMSException {
        if (!(this.isClosed)) {
            this.isClosed = true;
            this.session.removeProducer(this.producerID);
        }
    }


    public void send(Destination destination, Message message)
            throws JMSException {
    }


    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
    }

    /**
     * Filled once when the class loads; stays 0 if parsing fails.
     */
    private static long GMTCompensated = 0L;

    static {
        // The quoted 'Z' is matched as plain text, so the string is read in the JVM default time
        // zone. The result is minus that zone's UTC offset, e.g. -32,400,000 ms in a zone nine
        // hours ahead, and 0 in UTC.
        SimpleDateFormat myformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date _basetime = null;
        try {
            _basetime = myformatter.parse("1970-01-01T00:00:00Z");
            GMTCompensated = _basetime.getTime();
        } catch (ParseException ex) {
        }
    }
}
