/*
 * Adds topic operations to a session that does not join global transactions. Each topic method
 * first rejects a closed session with IllegalStateException and then checks its arguments:
 * subscribers need a non-null topic and, for a TemporaryTopicImpl, one created by this session,
 * and durable subscribers also need a client ID. Checked topics are cast to TopicImpl and
 * registered through the inherited addConsumer or addProducer. The generic createProducer and
 * createConsumer accept any Destination, confirm through chekcDestination that it is a non-null
 * Topic, and hand off to the matching publisher or subscriber method.
 */
package jeus.jms.common.jms.session;

import java.util.ArrayList;

import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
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

public class TopicSessionImpl extends SessionImpl implements TopicSession
{
	private ArrayList durableSubscriberList = new ArrayList();

	/**
	 * This constructor is for server session
	 */
	public TopicSessionImpl(ThreadPool pool, boolean transacted, int ack)
	{
		super(pool, transacted, ack);
	}

	/**
	 * This constructor is for application session
	 */
	public TopicSessionImpl(boolean transacted, int ack, MessageListener listener)
	{
		// The listener is passed first to the base constructor, unlike the argument order of this
		// constructor.
		super(listener, transacted, ack);
	}

	public Topic createTopic(String topicName)
			throws JMSException
	{
		if (isClosed)
		{
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4291));
		}

		// The server is asked whether the name exists. A TopicImpl is built from the host address
		// and port in the reply, and an unknown name throws JMSException.
		CheckDestinationMessage message = new CheckDestinationMessage(topicName);
		message = (CheckDestinationMessage) sendAdminMessageWithObserver(message);
		if (message.isExists())
		{
			TopicImpl returnTopic = new TopicImpl(message.getHostAddress(), message.getPort(), topicName);
			return returnTopic;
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

		// Foreign temporary topics are rejected before the cast; a Topic that is not a TopicImpl
		// fails with ClassCastException at the cast.
		checkTemporaryTopic(topic);

		TopicImpl topicImpl = (TopicImpl) topic;
		TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topicImpl);
		// A null selector and noLocal false register a plain subscriber.
		addConsumer(subscriber, topicImpl, null, false);
		return subscriber;
	}

	/**
	 * A temporary topic may be subscribed only from the session that owns it; any other topic
	 * passes.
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

		// A durable subscription needs a client ID on the connection, so null is rejected.
		String clientID = getClientID();
		if (clientID == null)
		{
			throw new JMSException(ErrorMsgManager.getLocalizedString(4292));
		}

		// Here the client ID check comes before the temporary-topic check; the four-argument
		// overload does them in the reverse order, which changes the exception when both fail.
		checkTemporaryTopic(topic);

		TopicImpl topicImpl = (TopicImpl) topic;
		TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topicImpl, name);
		// The subscription name goes both to the subscriber and to addConsumer.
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
		// The topic is passed as given, with no null or temporary-topic check here; createProducer
		// is the route that rejects null.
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

		super.unsubscribe(name);
	}
	
	/**
	 * Validates destinations for the generic Session methods: null gives
	 * InvalidDestinationException, and a non-Topic destination gives JMSException.
	 */
	private void chekcDestination(Destination topic) throws JMSException
	{
		if(topic == null)
			throw new InvalidDestinationException("Target destination should not be null");
		
		if(! (topic instanceof Topic))
		{
			throw new JMSException("Target destination should be of javax.jms.Topic for this javax.jms.TopicConnection");
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.jms.Session#createProducer(javax.jms.Destination)
	 */
	public MessageProducer createProducer(Destination topic) throws JMSException
	{
		chekcDestination(topic);
		// After chekcDestination the cast to Topic cannot fail, and the closed check runs inside
		// createPublisher.
		return createPublisher((Topic)topic);
	}

	/* (non-Javadoc)
	 * @see javax.jms.Session#createConsumer(javax.jms.Destination)
	 */
	public MessageConsumer createConsumer(Destination topic) throws JMSException
	{

		chekcDestination(topic);
		// Without a selector this creates a plain non-durable subscriber.
		return createSubscriber((Topic)topic);
	}

	/* (non-Javadoc)
	 * @see javax.jms.Session#createConsumer(javax.jms.Destination, java.lang.String)
	 */
	public MessageConsumer createConsumer(Destination topic, String messageSelector) throws JMSException
	{

		chekcDestination(topic);
		// noLocal is false for this overload.
		return createSubscriber((Topic)topic, messageSelector, false);
	}

	/* (non-Javadoc)
	 * @see javax.jms.Session#createConsumer(javax.jms.Destination, java.lang.String, boolean)
	 */
	public MessageConsumer createConsumer(Destination topic, String messageSelector, boolean NoLocal) throws JMSException
	{
		chekcDestination(topic);
		return createSubscriber((Topic)topic, messageSelector, NoLocal);
	}

}
