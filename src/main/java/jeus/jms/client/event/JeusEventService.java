/*
 * Turns one JMS connection and session into an event API that creates topics, map messages built
 * from parameter sets, subscribers and a request/reply requestor. The constructor creates one
 * producer with no fixed destination and starts the connection. Every message submitted through
 * the service is sent by that shared producer to the topic stored in the message. Message
 * properties and body entries are copied from the maps held by ParamSet objects. Closing the
 * service closes the whole connection, which also ends the session and the producer.
 */
package jeus.jms.client.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicRequestor;
import javax.jms.TopicSession;

import jeus.jms.common.event.ParamSet;
import jeus.jms.common.message.UserMessage;

public class JeusEventService implements EventService {
	private final Connection conn;
	private final Session sess;
	/**
	 * Shared by every message created here; it has no bound destination, so each send names its
	 * topic.
	 */
	private MessageProducer prod;
	
	public JeusEventService(Connection conn, Session sess) throws JMSException {
		this.conn = conn;
		this.sess = sess;
		initialize();
	}
	
	/**
	 * The producer is created with a null destination so that submit can choose the topic per
	 * send, and the connection is started so that subscribers receive messages.
	 */
	private void initialize() throws JMSException {
		this.prod = sess.createProducer(null);
		this.conn.start();
	}

	public EventSubscriber createEventSubscriber(String name, EventActionListener listener, EventTopic eventTopic) throws JMSException {
		return createEventSubscriber(name, listener, eventTopic, false, null, null);
	}

	public EventSubscriber createEventSubscriber(
		String name,
		EventActionListener listener,
		EventTopic eventTopic,
		boolean isDurable,
		String durableName,
		String clientId)
		throws JMSException {
		
		// The client ID is applied only for a durable subscription with a non-null ID; in every
		// other case the connection keeps whatever client ID it already has.
		if ( isDurable && clientId != null)
			conn.setClientID(clientId);
		
		return new JeusEventSubscriber(sess, name, listener, eventTopic, isDurable, durableName);
	}

	/**
	 * The message has no topic, so submit throws until setEventTopic is called.
	 */
	public EventMessage createEventMessage(ParamSet properties) throws JMSException {
		return new JeusEventMessage(null, properties, null);
	}

	public EventMessage createEventMessage(EventTopic eventTopic, ParamSet properties)
		throws JMSException {
		
		return new JeusEventMessage(eventTopic, properties, null);
	}

	public EventMessage createEventMessage(
		EventTopic eventTopic,
		ParamSet properties,
		ParamSet body)
		throws JMSException {
		
		return new JeusEventMessage(eventTopic, properties, body);
	}

	
	public EventTopic createEventTopic(String topicName) throws JMSException {
		return createEventTopic(null, topicName);
	}

	/**
	 * The topic name gets the "!create=" prefix, with an optional server part; for example,
	 * serverName "s1" and topicName "t" give "!create=s1:t", and a null server gives "!create=t".
	 */
	public EventTopic createEventTopic(String serverName, String topicName) throws JMSException {
		String target = "!create=";
		if (serverName != null)
			target = new StringBuffer().append(target).append(serverName).append(":").append(topicName).toString();
		else
			target = new StringBuffer().append(target).append(topicName).toString();
			
		Topic topic = sess.createTopic(target);
		return new JeusEventTopic(sess, topic);
	}

	/**
	 * Unlike createEventTopic, the name is passed to the session as given, with no create prefix.
	 */
	public EventTopic getEventTopic(String topicName) throws JMSException {
		Topic topic = sess.createTopic(topicName);
		return new JeusEventTopic(sess, topic);
	}

	public EventTopic getEventTopic(Topic topicName) throws JMSException {
		return new JeusEventTopic(sess, topicName);
	}

	public EventRequestor getRequestor(String topicName) throws JMSException {
		return new JeusEventRequestor(sess, topicName);
	}

	public void close() throws JMSException {
		conn.close();
	}
	
	
	// Implementations
	private class JeusEventMessage implements EventMessage {
		private EventTopic eventTopic;
		private MapMessage mapMessage;
	    
	    /**
	     * The MapMessage comes from the outer service's session; properties are copied first and
	     * body entries second, and a null ParamSet leaves that part empty.
	     */
	    public JeusEventMessage(EventTopic eventTopic, ParamSet properties, ParamSet body) throws JMSException {
	    	this.eventTopic = eventTopic;
	    	mapMessage = sess.createMapMessage();
	    	
	    	initProperties(properties);
	    	initBody(body);
	    }
	
		public void initProperties(ParamSet properties) throws JMSException {
			if (properties == null)
				return;

			// Each key is cast to String, so a ParamSet holding a non-String key fails here with
			// ClassCastException.
			Set set = properties.getAll().entrySet();
			for (Iterator it=set.iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				setPropery(key, value);
			}
		}

	    public void initBody(ParamSet body) throws JMSException {
	    	if (body == null)
	    		return;
			
			Set set = body.getAll().entrySet();
			for (Iterator it=set.iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				setBody(key, value);
			}
		}
	
		public Message getMessage() {
			return mapMessage;
		}
	
		/**
		 * The value goes to JMS setObjectProperty, which accepts only String and the primitive
		 * wrapper types and rejects others with MessageFormatException.
		 */
		public void setPropery(String key, Object value) throws JMSException {
			mapMessage.setObjectProperty(key, value);
		}
	
		public void setBody(String key, Object body) throws JMSException {
			mapMessage.setObject(key, body);
		}

		public void setEventTopic(EventTopic eventTopic) {
			this.eventTopic = eventTopic;
		}
		
	    /**
	     * The message is sent through the shared producer to the JMS Topic held by the event
	     * topic; a message without a topic is rejected with a JMSException.
	     */
	    public void submit() throws JMSException {
			if (eventTopic != null)
				prod.send(eventTopic.getTopic(), mapMessage);
			else
				throw new JMSException("submit failed: EventTopic is null");
	    }
	}
	
	
	private class JeusEventRequestor implements EventRequestor {
		private Topic topic;
		private TopicRequestor topicRequestor;
		
		/**
		 * The session is cast to TopicSession, so a plain Session here fails with
		 * ClassCastException.
		 */
		public JeusEventRequestor(Session sess, String topicName) throws JMSException { 
			topic = sess.createTopic(topicName);
			topicRequestor = new TopicRequestor((TopicSession) sess, topic);
		}
		
		public ParamSet request(EventMessage message) throws JMSException {
			// The call blocks until a reply arrives; the reply is cast to UserMessage, and only
			// its property map is returned, wrapped in a ParamSet.
			Message reply = topicRequestor.request(message.getMessage());
			HashMap map = ((UserMessage) reply).getProperties();
			return new ParamSet(map);
		}

	}
}
