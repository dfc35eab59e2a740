/*
 * Subscribes to a topic, reusing the base consumer for all delivery and keeping its own topic and
 * noLocal values. Create and recover requests take noLocal from this subclass, and names use the
 * ".TMC" part.
 */
package jeus.jms.client.facility.consumer;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import jeus.jms.common.message.admin.CreateConsumerMessage;

public class JeusTopicSubscriber extends JeusMessageConsumer
                                 implements TopicSubscriber {
    private Topic topic;
    /**
     * Separate from the base class's private noLocal; only this copy reaches the create and
     * recover messages.
     */
    private boolean noLocal;

    public JeusTopicSubscriber(Session session,
                               Topic topic,
                               String selector,
                               boolean noLocal) {
        super(session, topic, selector, noLocal);
        this.topic = topic;
        this.noLocal = noLocal;
    }

    public Topic getTopic() throws JMSException {
        checkClosed();
        return topic;
    }

    public boolean getNoLocal() throws JMSException {
        checkClosed();
        return noLocal;
    }

    /**
     * Replaces the base's constructor-time noLocal with this field, so a later setNoLocal reaches
     * the server.
     */
    CreateConsumerMessage getCreateConsumerMessage(boolean recover) {
        CreateConsumerMessage message = super.getCreateConsumerMessage(recover);
        message.setNoLocal(noLocal);
        return message;
    }

    public void setNoLocal(boolean noLocalParameter) {
        noLocal = noLocalParameter;
    }

    /**
     * Returns partial identity used by <code>JeusTopicSubscriber</code>.
     * Identity will look like this:
     * <sid>.TMC<cid>.
     *
     *@return Partial identity.
     */
    String getPartialIdentity() {
        return ".TMC";
    }
}
