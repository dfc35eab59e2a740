/*
 * Gives the transaction-aware session the topic operations of TopicSessionImpl, with the same
 * checks: a closed session throws IllegalStateException, subscriber topics must be non-null and,
 * if temporary, owned by this session, and durable subscribers need a client ID. Sessions built
 * here can therefore join a global transaction, when created or at runtime, while serving topic
 * subscribers and publishers.
 */
package jeus.jms.common.jms.session;

import java.util.ArrayList;

import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import jeus.jms.common.admin.CheckDestinationMessage;
import jeus.jms.common.jms.consumer.TopicSubscriberImpl;
import jeus.jms.common.jms.destination.TemporaryTopicImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.producer.TopicPublisherImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;

public class TopicSessionImplforTx extends SessionImplforTx implements TopicSession
{
	private ArrayList durableSubscriberList = new ArrayList();

	public TopicSessionImplforTx(ThreadPool pool, boolean transacted, int ack)
	{
		// This constructor is for server sessions; the pool is where a failed run is resubmitted.
		super(pool, transacted, ack);
	}

	public TopicSessionImplforTx(boolean transacted, int ack, MessageListener listener) 
	{
		// This constructor is for application sessions; the listener comes last here but first in
		// the SessionImplforTx call.
		super(listener, transacted, ack);
	}

	public Topic createTopic(String topicName)
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		
		// The server confirms that the name exists, and the host address and port in its reply
		// locate the returned TopicImpl.
		CheckDestinationMessage message = new CheckDestinationMessage(topicName);
		message = (CheckDestinationMessage)sendAdminMessageWithObserver(message);
		if (message.isExists())
		{
			TopicImpl returnTopic = new TopicImpl(message.getHostAddress(), message.getPort(), topicName);

			return (Topic)returnTopic;
		}
		else
		{
			throw new JMSException(ErrorMsgManager.getLocalizedString(4290));
		}
	}

	public TopicSubscriber createSubscriber(Topic topic) 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		else if (topic == null)
		{
			throw new InvalidDestinationException("Invalid Null Destination");
		}

		// A temporary topic from another session is rejected, and a topic that is not a TopicImpl
		// fails at the cast.
		checkTemporaryTopic(topic);

		TopicImpl topicImpl = (TopicImpl) topic;
		TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topicImpl);
		addConsumer(subscriber, topicImpl, null, false);
		return subscriber;
	}

	/**
	 * The ownership rule matches TopicSessionImpl: only the creating session may subscribe to a
	 * TemporaryTopicImpl.
	 */
	private void checkTemporaryTopic(Topic topic)
			throws JMSException
	{
		if(topic instanceof TemporaryTopicImpl)
		{
			if(this != ((TemporaryTopicImpl)topic).getSession())
				throw new JMSException("Cannot create subscriber for TemporaryTopic with different session");
		}
	}

	public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		else if (topic == null)
		{
			throw new InvalidDestinationException("Invalid Null Destination");
		}

		checkTemporaryTopic(topic);

		TopicImpl topicImpl = (TopicImpl) topic;
		TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topicImpl, messageSelector, noLocal);
		addConsumer(subscriber, topicImpl, messageSelector, noLocal);
		return subscriber;
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name) 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		else if (topic == null)
		{
    	    throw new InvalidDestinationException("Invalid Null Destination");
		}

		// In this overload the client ID is checked before the temporary-topic check; in the
		// four-argument overload it is checked after.
		String clientID = getClientID();
		if (clientID == null)
		{
			throw new JMSException(ErrorMsgManager.getLocalizedString(4292));
		}

		checkTemporaryTopic(topic);

		TopicImpl topicImpl = (TopicImpl) topic;
		TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topicImpl, name);
		addConsumer(subscriber, topicImpl, null, false, name);
		return subscriber;
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		else if (topic == null)
		{
		    throw new InvalidDestinationException("Invalid Null Destination");
		}

		checkTemporaryTopic(topic);

		String clientID = getClientID();
		if (clientID == null)
		{
			throw new JMSException(ErrorMsgManager.getLocalizedString(4292));
		}
		
		TopicImpl topicImpl = (TopicImpl) topic;
		TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topicImpl, messageSelector, noLocal, name);
		// addConsumer receives the selector, noLocal and the subscription name together.
		addConsumer(subscriber, topicImpl, messageSelector, noLocal, name);
		return subscriber;
	}

	public TopicPublisher createPublisher(Topic topic) 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		// The topic goes to the publisher without a null or temporary-topic check.
		TopicPublisherImpl sender = new TopicPublisherImpl(topic);
		addProducer(sender);
		return sender;
	}

	public TemporaryTopic createTemporaryTopic() 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}
		// Creation is inherited; only the closed check is added.
		return super.createTemporaryTopic();
	}

	public void unsubscribe(String name) 
		throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}

		// The call is delegated once the session is known to be open.
		super.unsubscribe(name);
	}
}
