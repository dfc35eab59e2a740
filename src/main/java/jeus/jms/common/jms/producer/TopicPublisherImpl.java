/*
 * Topic producer bound at construction to one Topic, which may be null. The publish methods check
 * that the producer is open and a topic is present, and reject a temporary topic whose session is
 * closed. They then pass the topic and either the defaults or the given values to the inherited
 * sendMessage. The send overloads are thin wrappers: the message-only forms call publish directly,
 * and the Destination forms accept only Topic targets.
 */
package jeus.jms.common.jms.producer;

import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import jeus.jms.common.jms.destination.TemporaryTopicImpl;
import jeus.util.ErrorMsgManager;

public class TopicPublisherImpl extends MessageProducerImpl implements TopicPublisher {
    /**
     * Topic for the overloads without a topic argument; when it is null those overloads throw
     * InvalidDestinationException.
     */
    private Topic topic;

    public TopicPublisherImpl(Topic topic) {
        this.topic = topic;
    }


    public Topic getTopic()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }


        return this.topic;
    }

    /**
     * Only TemporaryTopicImpl instances are checked: publishing fails once the owning session is
     * closed, while other topics pass unchecked.
     */
    private void checkTemporaryTopic(Topic topic) throws JMSException {
        if ((topic instanceof TemporaryTopicImpl) && ((TemporaryTopicImpl) topic).getSession().isClosed()) {
            throw new JMSException("TopicConnection is closed. So failed in publishing to TemporaryTopic");
        }
    }


    /**
     * Delegates to publish so that send and publish share one set of checks and the same defaults.
     */
    public void send(Message message)
            throws JMSException {
        publish(message);
    }


    public void send(Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        publish(message, deliveryMode, priority, timeToLive);
    }


    public void publish(Message message)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        if (this.topic == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryTopic(topic);
        // The defaults are read at call time, so setters called earlier apply here.
        sendMessage(this.topic, message, this.deliveryMode, this.priority, this.timeToLive);
    }


    public void publish(Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        if (this.topic == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryTopic(topic);
        sendMessage(this.topic, message, deliveryMode, priority, timeToLive);
    }


    /**
     * A topic passed per call overrides the fixed one for this publish only; the fixed topic is
     * not consulted.
     */
    public void publish(Topic topic, Message message)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        if (topic == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryTopic(topic);
        sendMessage(topic, message, this.deliveryMode, this.priority, this.timeToLive);
    }


    public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        if (topic == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryTopic(topic);
        sendMessage(topic, message, deliveryMode, priority, timeToLive);
    }


    public Destination getDestination()
            throws JMSException {
        return this.topic;
    }


    /**
     * Null and non-Topic targets are rejected with a plain JMSException before publish applies its
     * closed and temporary-topic checks.
     */
    public void send(Destination destination, Message message)
            throws JMSException {
        if (destination == null) {
            throw new JMSException("Target destination should not be null");
        }

        if (!(destination instanceof Topic)) {
            throw new JMSException("Target destination should be of javax.jms.Topic for this javax.jms.TopicPublisher");
        }

        publish((Topic) destination, message);
    }


    /**
     * Same checks as the two-argument form; the explicit mode, priority and time-to-live replace
     * the defaults for this publish only.
     */
    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        if (destination == null) {
            throw new JMSException("Target destination should not be null");
        }

        if (!(destination instanceof Topic)) {
            throw new JMSException("Target destination should be of javax.jms.Topic for this javax.jms.TopicPublisher");
        }

        publish((Topic) destination, message, deliveryMode, priority, timeToLive);
    }
}
