/*
 * Implements the common part of a JMS session for a JeusConnection: it creates messages,
 * producers, queue receivers, topic and durable subscribers, browsers and destination references,
 * and sends administrative requests through sendAndWaitReply and sendNotifyMessage. Producers and
 * consumers register themselves by integer ID through addedProducer and addedConsumer, and the
 * session drives them in bulk to recover, start, stop, close, acknowledge, recover or clear.
 * Consumers on temporary destinations are attached to the connection's
 * TemporaryDestinationManager; all other consumers are remote. The constructor leaves the
 * registries, sequences and task queue null, so initialize must run before any other call.
 * Shutdown runs at once or defers itself onto the after-completion queue while work is pending.
 */
package jeus.jms.client.facility.session;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;

import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.TemporaryDestinationManager;
import jeus.jms.client.facility.browser.JeusQueueBrowser;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.consumer.DurableTopicSubscriber;
import jeus.jms.client.facility.consumer.JeusLocalMessageConsumer;
import jeus.jms.client.facility.consumer.JeusLocalQueueReceiver;
import jeus.jms.client.facility.consumer.JeusLocalTopicSubscriber;
import jeus.jms.client.facility.consumer.JeusMessageConsumer;
import jeus.jms.client.facility.consumer.JeusQueueReceiver;
import jeus.jms.client.facility.consumer.JeusTopicSubscriber;
import jeus.jms.client.facility.consumer.LocalMessageConsumerFacility;
import jeus.jms.client.facility.consumer.MessageConsumerFacility;
import jeus.jms.client.facility.producer.JeusMessageProducer;
import jeus.jms.client.facility.producer.JeusQueueSender;
import jeus.jms.client.facility.producer.JeusTopicPublisher;
import jeus.jms.client.message.SessionCommand;
import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.destination.JeusQueue;
import jeus.jms.common.destination.JeusTemporaryQueue;
import jeus.jms.common.destination.JeusTemporaryTopic;
import jeus.jms.common.destination.JeusTopic;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.BytesMessageImpl;
import jeus.jms.common.message.EmptyMessage;
import jeus.jms.common.message.MapMessageImpl;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.ObjectMessageImpl;
import jeus.jms.common.message.StreamMessageImpl;
import jeus.jms.common.message.TextMessageImpl;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.BrowseQueueMessage;
import jeus.jms.common.message.admin.CreateDestinationMessage;
import jeus.jms.common.message.admin.UnsubscribeMessage;
import jeus.jms.common.util.BoundedInteger;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.WorkQueue;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public abstract class AbstractSession implements SessionFacility {

	/**
	 * Session kind checked by confirmQueue and confirmTopic: 84 blocks queue operations, 81 blocks
	 * topic operations, and any other value allows both.
	 */
	private final int type;
	/**
	 * Stays -1 until assigned; shutdown passes it to connection.delistSession.
	 */
	protected int sessionID = -1;
	protected String sessionName;
	protected final JeusConnection connection;

	/**
	 * JMS acknowledgement mode; Session.SESSION_TRANSACTED here makes isLocalTransacted true.
	 */
	protected final int ackMode;

	/**
	 * Tasks run by executeAfterCompletion; registerAfterCompletion appends to the tail and
	 * registerLastExecution inserts at the head.
	 */
	private WorkQueue afterCompletion;
	/**
	 * Counts upward and supplies the ID of every producer created here.
	 */
	private BoundedInteger producerSeq;
	/**
	 * Counts downward and supplies IDs through getTemporaryConsumerID, a sequence separate from
	 * the producer IDs.
	 */
	private BoundedInteger consumerSeq;
	/**
	 * Live consumers keyed by Integer ID; a Hashtable, so single puts and removes lock the map,
	 * and the bulk loops below hold the same lock while iterating.
	 */
	private Map consumerList;
	private Map producerList;

	// logs under the JeusSession class, resolved lazily by name
	protected JeusLogger logger = JMSLogger.getLogger(jeusSessionClass == null
			? (jeusSessionClass = classForName("jeus.jms.client.facility.session.JeusSession"))
			: jeusSessionClass);
	/**
	 * Cached Class for the logger; the field initializer above fills it when the first instance is
	 * built, and concurrent first instances both resolve the same class.
	 */
	static Class jeusSessionClass;

	/**
	 * The cast means a Connection that is not a JeusConnection fails here with ClassCastException;
	 * no collections are created until initialize runs.
	 */
	public AbstractSession(Connection connection, int ackMode, int type) {
		this.connection = (JeusConnection) connection;
		this.ackMode = ackMode;
		this.type = type;
	}

	/**
	 * Creates the per-session state the constructor leaves null; every registry, sequence or queue
	 * access throws NullPointerException until this has run.
	 */
	void initialize() {
		afterCompletion = new WorkQueue();
		consumerList = new Hashtable(3);
		producerList = new Hashtable(3);
		producerSeq = BoundedInteger.getIncrementor();
		consumerSeq = BoundedInteger.getDecrementor();
	}

	/**
	 * When work is pending the session is not closed now; a ShutdownTask goes to the head of the
	 * after-completion queue and repeats this check later. Otherwise the prepareClose hook runs,
	 * then the close notice is sent, then the connection drops this session by ID.
	 */
	void shutdown() {
		logger.debug(" ++ [JeusSession/shutdown] " + this);

		if (hasPendingWorks()) {
			// An empty consumer list here means the pending work comes from XA participation,
			// which the log reports as "transacted".
			logger.debug(" ++++ [JeusSession/shutdown] prohibited by "
					+ (consumerList.isEmpty() ? "transacted" : consumerList.toString()));
			registerLastExecution(new ShutdownTask());
		} else {
			prepareClose();
			sendCloseMessage();
			connection.delistSession(sessionID);
		}

	}

	/**
	 * With the base isXAParticipant returning false, only a non-empty consumer registry makes work
	 * pending unless a subclass overrides it.
	 */
	public boolean hasPendingWorks() {
		return isXAParticipant() || !consumerList.isEmpty();
	}


	private void sendCloseMessage() {
		// The close notice uses opcode 6, is targeted like every message from createAdminMessage,
		// and is sent without waiting for a reply.
		AdminMessage close = createAdminMessage((byte) 6);
		sendNotifyMessage(close);
	}


	void recoverAttendents() throws JMSException {
		// Values are copied to an array first so a facility that registers or unregisters during
		// the call does not disturb the loop; producers are handled before consumers, as in the
		// three methods below.
		ClientFacility[] producers = (ClientFacility[]) producerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < producers.length; i++) {
			producers[i].recoverFacility();
		}

		ClientFacility[] consumers = (ClientFacility[]) consumerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < consumers.length; i++) {
			consumers[i].recoverFacility();
		}
	}

	/**
	 * Same snapshot-then-iterate pattern as recoverAttendents, calling startFacility on producers
	 * and then consumers.
	 */
	void startAttendents() {
		ClientFacility[] producers = (ClientFacility[]) producerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < producers.length; i++) {
			producers[i].startFacility();
		}

		ClientFacility[] consumers = (ClientFacility[]) consumerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < consumers.length; i++) {
			consumers[i].startFacility();
		}
	};

	/**
	 * Mirrors startAttendents with stopFacility, again producers first.
	 */
	void stopAttendents() {
		ClientFacility[] producers = (ClientFacility[]) producerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < producers.length; i++) {
			producers[i].stopFacility();
		}

		ClientFacility[] consumers = (ClientFacility[]) consumerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < consumers.length; i++) {
			consumers[i].stopFacility();
		}
	};

	/**
	 * Because each loop works on a copied array, a facility that removes itself from the registry
	 * while closing does not break the iteration.
	 */
	void closeAttendents() {
		ClientFacility[] producers = (ClientFacility[]) producerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < producers.length; i++) {
			producers[i].closeFacility();
		}

		ClientFacility[] consumers = (ClientFacility[]) consumerList.values().toArray(new ClientFacility[0]);
		for (int i = 0; i < consumers.length; i++) {
			consumers[i].closeFacility();
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// public interface
	/////////////////////////////////////////////////////////////////////////


	public BytesMessage createBytesMessage() throws JMSException {
		// Each message factory checks only that the session is open; the returned message keeps no
		// reference to this session.
		checkClosed();
		return new BytesMessageImpl();
	}

	public MapMessage createMapMessage() throws JMSException {
		checkClosed();
		return new MapMessageImpl();
	}

	public Message createMessage() throws JMSException {
		checkClosed();
		return new EmptyMessage();
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		checkClosed();
		return new ObjectMessageImpl();
	}

	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		checkClosed();
		return new ObjectMessageImpl(object);
	}

	public StreamMessage createStreamMessage() throws JMSException {
		checkClosed();
		return new StreamMessageImpl();
	}

	public TextMessage createTextMessage() throws JMSException {
		checkClosed();
		return new TextMessageImpl();
	}

	public TextMessage createTextMessage(String text) throws JMSException {
		checkClosed();
		return new TextMessageImpl(text);
	}


	// producer

	public MessageProducer createProducer(Destination destination) throws JMSException {
		// The level check avoids building the debug string when DEV logging is off.
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createProducer] " + this + " -> " + destination);

		checkClosed();
		// Null passes this check, so a producer without a fixed destination can be created.
		DestinationIdentity dest = checkProducerDestination(destination);
		int producerID = producerSeq.getNextValue();
		JeusMessageProducer producer = new JeusMessageProducer(this, dest, producerID);
		// The producer is constructed first and then asked to set itself up; an exception from
		// createFacility propagates to the caller.
		producer.createFacility();
		return producer;
	}

	public QueueSender createSender(Queue queue) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createSender] " + this + " -> " + queue);

		checkClosed();
		// The session-kind check comes before the destination check, so a topic-only session fails
		// with IllegalStateException whatever queue is passed.
		confirmQueue();
		DestinationIdentity dest = checkProducerDestination(queue);
		int producerID = producerSeq.getNextValue();
		JeusQueueSender producer = new JeusQueueSender(this, dest, producerID);
		producer.createFacility();
		return producer;
	}

	public TopicPublisher createPublisher(Topic topic) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createPublisher] " + this + " -> " + topic);

		checkClosed();
		confirmTopic();
		DestinationIdentity dest = checkProducerDestination(topic);
		int producerID = producerSeq.getNextValue();
		JeusTopicPublisher producer = new JeusTopicPublisher(this, dest, producerID);
		producer.createFacility();
		return producer;
	}


	// consumer

	public MessageConsumer createConsumer(Destination destination) throws JMSException {
		return createConsumer(destination, null, false);
	}

	public MessageConsumer createConsumer(Destination destination, String selector) throws JMSException {
		return createConsumer(destination, selector, false);
	}

	/**
	 * Temporary destinations, which checkConsumerDestination has already tied to this connection,
	 * get a local consumer; every other destination gets a remote one.
	 */
	public MessageConsumer createConsumer(Destination destination, String selector, boolean noLocal) throws JMSException {
		checkClosed();
		DestinationIdentity dest = checkConsumerDestination(destination);

		if (dest.isTemporary()) {
			return createLocalConsumer(dest, selector, noLocal);
		} else {
			return createRemoteConsumer(dest, selector, noLocal);
		}
	}

	private MessageConsumerFacility createLocalConsumer(DestinationIdentity dest, String selector, boolean noLocal)
			throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createLocalConsumer] " + this + " -> " + dest);

		// The consumer is added to the temporary destination's manager only after createFacility
		// returns, so a setup failure leaves the manager unchanged.
		TemporaryDestinationManager manager = connection.getTemporaryDestinationManager(dest);
		LocalMessageConsumerFacility consumer = new JeusLocalMessageConsumer(this, manager, selector, noLocal);
		consumer.createFacility();
		manager.addConsumer(consumer);
		return consumer;
	}

	private MessageConsumerFacility createRemoteConsumer(DestinationIdentity dest, String selector, boolean noLocal)
			throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createRemoteConsumer] " + this + " -> " + dest);

		MessageConsumerFacility consumer = new JeusMessageConsumer(this, dest, selector, noLocal);
		consumer.createFacility();
		return consumer;
	}


	public QueueReceiver createReceiver(Queue queue) throws JMSException {
		return createReceiver(queue, null);
	}

	public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException {
		checkClosed();
		confirmQueue();

		DestinationIdentity dest = checkConsumerDestination(queue);

		if (dest.isTemporary()) {
			// The casts pick the queue-specific overloads below instead of the generic consumer
			// builders.
			return createLocalConsumer((JeusTemporaryQueue) dest, selector);
		} else {
			return createRemoteConsumer((Queue) dest, selector);
		}
	}

	private QueueReceiver createLocalConsumer(JeusTemporaryQueue dest, String selector) throws JMSException {		
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createLocalConsumer] " + this + " -> " + dest);

		TemporaryDestinationManager manager = connection.getTemporaryDestinationManager(dest);
		JeusLocalQueueReceiver consumer = new JeusLocalQueueReceiver(this, manager, selector);
		consumer.createFacility();
		manager.addConsumer(consumer);
		return consumer;
	}

	private QueueReceiver createRemoteConsumer(Queue dest, String selector) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createRemoteConsumer] " + this + " -> " + dest);

		JeusQueueReceiver consumer = new JeusQueueReceiver(this, dest, selector);
		consumer.createFacility();
		return consumer;
	}

	
	public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
		return createSubscriber(topic, null, false);
	}

	public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal) throws JMSException {
		checkClosed();
		confirmTopic();
		DestinationIdentity dest = checkConsumerDestination(topic);

		if (dest.isTemporary()) {
			// The casts select the topic-specific overloads, which keep the noLocal flag.
			return createLocalConsumer((JeusTemporaryTopic) dest, selector, noLocal);
		} else {	
			return createRemoteConsumer((Topic) dest, selector, noLocal);
		}
	}

	private TopicSubscriber createLocalConsumer(JeusTemporaryTopic dest, String selector, boolean noLocal)
			throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createLocalConsumer] " + this + " -> " + dest);

		TemporaryDestinationManager manager = connection.getTemporaryDestinationManager(dest);
		JeusLocalTopicSubscriber consumer = new JeusLocalTopicSubscriber(this, manager, selector, noLocal);
		consumer.createFacility();
		manager.addConsumer(consumer);
		return consumer;
	}

	private TopicSubscriber createRemoteConsumer(Topic dest, String selector, boolean noLocal)
			throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createRemoteConsumer] " + this + " -> " + dest);

		JeusTopicSubscriber consumer = new JeusTopicSubscriber(this, dest, selector, noLocal);
		consumer.createFacility();
		return consumer;
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		return createDurableSubscriber(topic, name, null, false);
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector, boolean noLocal)
			throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++++ [JeusSession/createDurableSubscriber] " + this + " -> " + topic + ":" + name);

		checkClosed();
		confirmTopic();
		DestinationIdentity dest = checkConsumerDestination(topic);

		// Temporary topics are rejected before the client ID is checked.
		if (dest.isTemporary()) {
			throw new JMSException("durable subscriber for temporary topic is not allowed");
		}

		// A durable subscription needs a client ID on the connection; a null ID throws before any
		// subscriber is built.
		checkClientID();
		DurableTopicSubscriber subscriber = new DurableTopicSubscriber(this, (Topic) dest, name, selector, noLocal);
		subscriber.createFacility();
		return subscriber;
	}

	public Queue createQueue(String queueName) throws JMSException {
		checkClosed();
		confirmQueue();
		// The cast is safe because findDestination builds a JeusQueue when its first argument is
		// true.
		Destination dest = findDestination(true, queueName);
		return (Queue) dest;
	}

	public Topic createTopic(String topicName) throws JMSException {
		checkClosed();
		confirmTopic();
		Destination dest = findDestination(false, topicName);
		return (Topic) dest;
	}

	/**
	 * Names starting with "!" are commands; any other name may carry a broker prefix before the
	 * first colon. For example "b1:orders" gives broker "b1" and name "orders", "orders" gives
	 * broker "" and "orders", and ":orders" (colon at index 0) keeps broker "" and name ":orders".
	 * Plain names only build a local reference without contacting the server.
	 */
	private Destination findDestination(boolean queue, String destName) throws JMSException {
		checkClosed();
		String brokerName;

		try {
			if (destName.startsWith("!")) {
				return handleCommand(queue, destName);
			}

			brokerName = "";
			int index = destName.indexOf(':');
			if (index > 0) {
				brokerName = destName.substring(0, index);
				destName = destName.substring(index + 1);
			}

		} catch (JMSException e) {
			throw e;
		} catch (Throwable t) {
			throw new JMSException("invalid command " + destName);
		}

		return createDestinationReference(queue, brokerName, destName);
	}

	private Destination handleCommand(boolean queue, String destName) throws JMSException {
		// The command is the text between "!" and the first "=", trimmed: "!create=x" gives
		// "create". Without "=" indexOf returns -1, substring throws, and findDestination reports
		// an invalid command.
		String command = destName.substring(1, destName.indexOf("=")).trim(); //$NON-NLS-1$

		if (command.equalsIgnoreCase("create")) { //$NON-NLS-1$
			destName = SessionCommand.getDestinationName(destName, "create"); //$NON-NLS-1$
			// Unlike a plain name, a created destination without a broker prefix defaults to the
			// connection's local broker name.
			String brokerName = connection.getLocalBrokerName();
			int index = destName.indexOf(':');

			if (index > 0) {
				brokerName = destName.substring(0, index);
				destName = destName.substring(index + 1);
			}

			return createDestination(queue, brokerName, destName);
		}

		// Any command other than "create", in any letter case, is rejected.
		throw new JMSException("invalid command " + destName);
	}

	/**
	 * Sends a creation request for the broker and name, targeted with ID 3 and flagged queue or
	 * topic, and waits for the reply before building the reference returned to the caller.
	 */
	private Destination createDestination(boolean queue, String brokerName, String destName) throws JMSException {
		CreateDestinationMessage command = new CreateDestinationMessage(brokerName, destName);
		command.setTargetID((byte) 3);
		command.setDestinationType(queue);
		sendAndWaitReply(command);
		return createDestinationReference(queue, brokerName, destName);
	}

	private Destination createDestinationReference(boolean queue, String brokerName, String destName) {
		if (queue) {
			return new JeusQueue(brokerName, destName);
		} else {
			return new JeusTopic(brokerName, destName);
		}
	}

	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		return createBrowser(queue, null);
	}

	/**
	 * The browse request is sent at once and the reply's messages are handed to the
	 * JeusQueueBrowser, so the browser holds the queue contents as returned by this call. The cast
	 * requires a JeusQueue.
	 */
	public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException {
		checkClosed();
		confirmQueue();
		checkConsumerDestination(queue);

		BrowseQueueMessage message = new BrowseQueueMessage((JeusQueue) queue, selector);
		message = (BrowseQueueMessage) sendAndWaitReply(message);

		return new JeusQueueBrowser(queue, selector, message.getMessages());
	}

	/**
	 * XA participants report SESSION_TRANSACTED whatever ackMode was given.
	 */
	public int getAcknowledgeMode() {
		return isXAParticipant() ? Session.SESSION_TRANSACTED : ackMode;
	}

	public boolean getTransacted() throws JMSException {
		checkClosed();
        
        return isTransacted();
	}

    /**
     * isTransacted counts XA transactions and isTransactionParticipant counts XA participation;
     * with the base hooks both false, each reduces to isLocalTransacted.
     */
    public boolean isTransacted() {
        return isXATransacted() || isLocalTransacted();
    }

	public boolean isTransactionParticipant() {
		return isXAParticipant() || isLocalTransacted();
	}

    /**
     * Base hooks always false; subclasses may override them to change transaction reporting and
     * hasPendingWorks.
     */
    public boolean isXATransacted() {return false;};
    public boolean isXAParticipant() {return false;};

	public boolean isLocalTransacted() {
        return ackMode == Session.SESSION_TRANSACTED;
	}

	public String getFacilityName() {
		return sessionName;
	}

	/////////////////////////////////////////////////////////////////////////
	// facility interface
	/////////////////////////////////////////////////////////////////////////


	public void executeAfterCompletion() {
		logger.debug(" ++++ [JeusSession/executeAfterCompletion] " + this + " -> " + afterCompletion);

		// The queue is run only when it holds tasks.
		if (!afterCompletion.isEmpty()) {
			afterCompletion.run();
		}
	}

	public void registerAfterCompletion(Runnable task) {
		logger.debug(" ++++ [JeusSession/registerAfterCompletion] " + this + " <- " + task);
		afterCompletion.enqueueLast(task);
	}

	public void registerLastExecution(Runnable task) {
		logger.debug(" ++++ [JeusSession/registerLastExecution] " + this + " <- " + task);
		// Inserted at the head, so this task runs before tasks added through
		// registerAfterCompletion.
		afterCompletion.enqueueFirst(task);
	}


	public void addedProducer(int producerID, MessageProducer producer) {
		logger.debug(" ++++ [JeusSession/addedProducer] " + this + " : P" + producerID);
		// Keys are boxed IDs compared by value, so remove with a new Integer finds the entry; a
		// repeated ID replaces the earlier producer.
		producerList.put(new Integer(producerID), producer);
	}

	public void removedProducer(int producerID) {
		logger.debug(" ++++ [JeusSession/removedProducer] " + this + " : P" + producerID);
		producerList.remove(new Integer(producerID));
	}

	public void addedConsumer(int consumerID, MessageConsumer consumer) {
		logger.debug(" ++++ [JeusSession/addedConsumer] " + this + " : C" + consumerID);
		// A repeated consumer ID replaces the earlier entry, as for producers.
		consumerList.put(new Integer(consumerID), consumer);
	}

	public void removedConsumer(int consumerID) {
		logger.debug(" ++++ [JeusSession/removedConsumer] " + this + " : C" + consumerID);
		consumerList.remove(new Integer(consumerID));
	}

	public ClientFacility findConsumer(int consumerID) {
		// Returns null when no consumer is registered under the ID.
		return (ClientFacility) consumerList.get(new Integer(consumerID));
	}

	/**
	 * temporary destinations are accepted only when they belong to this connection.
	 */
	private DestinationIdentity checkConsumerDestination(Destination destination) throws JMSException {
		// Null also fails this instanceof test, so consumers and browsers always need a
		// destination, unlike producers.
		if (!(destination instanceof DestinationIdentity)) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3127, 3);
		}

		DestinationIdentity dest = (DestinationIdentity) destination;

		// A temporary destination is valid only when its destination ID equals this connection's
		// ID.
		if (dest.isTemporary() && connection.getConnectionID() != dest.getDestinationID()) {
			throw new InvalidDestinationException("specified temporary destination is not from current connection");
		}

		return dest;
	}

	private DestinationIdentity checkProducerDestination(Destination destination) throws JMSException {
		// Null is accepted and returned as null.
		if (destination != null && !(destination instanceof DestinationIdentity)) {
			throw new JMSException("invalid destnation:" + destination);
		}

		return (DestinationIdentity) destination;
	}

	private void checkClientID() throws JMSException {
		String clientID = connection.getClientID();
		if (clientID == null) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4292);
		}
	}

	// 84 marks a topic-only session
	private void confirmQueue() throws javax.jms.IllegalStateException {
		// Any other value, including 81, lets queue operations through.
		if (type == 84) {
			throw new javax.jms.IllegalStateException("This session is not for Queue");
		}
	}

	// 81 marks a queue-only session
	private void confirmTopic() throws javax.jms.IllegalStateException {
		// Any other value, including 84, lets topic operations through.
		if (type == 81) {
			throw new javax.jms.IllegalStateException("This session is not for Topic");
		}
	}

	void checkClosed() throws JMSException {
		// isClosed is supplied by the implementing class; every public factory above calls this
		// first.
		if (isClosed()) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4271, 1);
		}
	}

	public boolean isStarted() {
		return connection.isStarted();
	}

	public TemporaryQueue createTemporaryQueue() throws JMSException {
		checkClosed();
		confirmQueue();
		// Temporary queues and topics are created by the connection, not by the session.
		return connection.createTemporaryQueue();
	}

	public TemporaryTopic createTemporaryTopic() throws JMSException {
		checkClosed();
		confirmTopic();
		return connection.createTemporaryTopic();
	}

	public void unsubscribe(String name) throws JMSException {
		checkClosed();
		confirmTopic();

		UnsubscribeMessage message = new UnsubscribeMessage(name);
		// The unsubscribe request carries only the subscription name, uses target ID 15, and
		// blocks until the reply arrives.
		message.setTargetID((byte) 15);
		sendAndWaitReply(message);
	}

    void acknowledgeConsumers() {
        logger.debug(" ++++ [JeusSession/acknowledgeAll] " + this);

        // Computed once so every consumer acknowledges under the same transacted flag.
        boolean transacted = isTransacted();
        // Holding the Hashtable monitor makes concurrent addedConsumer or removedConsumer calls
        // wait until the loop finishes.
        synchronized (consumerList) {
            Iterator it = consumerList.values().iterator();
	
            while (it.hasNext()) {
                MessageConsumerFacility consumer = (MessageConsumerFacility) it.next();
                consumer.acknowledgeConsumed(transacted);
            }
        }
    }

	void recoverConsumers() {
		logger.debug(" ++++ [JeusSession/recoverAll] " + this);

		synchronized (consumerList) {
			Iterator it = consumerList.values().iterator();

			while (it.hasNext()) {
				MessageConsumerFacility consumer = (MessageConsumerFacility) it.next();
				consumer.recoverConsumed();
			}
		}
	}

	void clearConsumers() {
		logger.debug(" ++++ [JeusSession/clearAll] " + this);

		synchronized (consumerList) {
			Iterator it = consumerList.values().iterator();

			while (it.hasNext()) {
				MessageConsumerFacility consumer = (MessageConsumerFacility) it.next();
				// Every consumer is cleared with the flag false, in contrast to
				// acknowledgeConsumers, which passes the session's transacted state.
				consumer.clearConsumed(false);
			}
		}
	}
	
	AdminMessage createAdminMessage(byte opcode) {
		AdminMessage admin = MessageUtil.createAdminMessage(opcode);
		// Every admin message built here gets target ID 15.
		admin.setTargetID((byte) 15);
		return admin;
	}

	public int getTemporaryConsumerID() {
		// Each call returns the next value of the decrementing sequence.
		return consumerSeq.getNextValue();
	}

	/**
	 * Deferred shutdown: when run, it repeats the shutdown check, so if work is still pending it
	 * queues itself again; afterwards it shuts the connection down once the connection reports all
	 * closed.
	 */
	private class ShutdownTask implements Runnable {
		public void run() {
			AbstractSession.this.shutdown();
			if (connection.isAllClosed()) {
				connection.shutdown();
			}
		}

		public String toString() {
			return "SHUTDOWN " + AbstractSession.this;
		}
	}


	/**
	 * Empty hook run by shutdown just before the close notice is sent.
	 */
	void prepareClose() {}

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so a failure
     * while initialising the logger field surfaces as an Error.
     */
    static Class classForName(String className) {
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
