/*
 * Implements the XA-capable JMS context interface with members that do no work: every method that
 * returns an object gives null, the boolean getters give false, getSessionMode gives 0, and every
 * void method returns without effect. The constructor only stores a wrapped context, a
 * local-transaction flag and a vendor string, and none of the interface methods delegate to them.
 */
package jeus.ejb.container3.wrapper;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSConsumer;
import javax.jms.JMSContext;
import javax.jms.JMSProducer;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.XAJMSContext;
import javax.transaction.xa.XAResource;

public class XAJMSContextWrapper implements XAJMSContext {
	/**
	 * Context passed in at construction; no method forwards calls to it.
	 */
	private JMSContext jmsContext;
	/**
	 * Stored as given; getTransacted reports false whatever this holds.
	 */
	private boolean isLocalTransaction;
	private String vendor;

	/**
	 * Keeps the three arguments as they are, with no null checks, so any of them may be null.
	 */
	public XAJMSContextWrapper(JMSContext jmsContext, boolean isLocalTransaction, String vendor) {
		this.jmsContext = jmsContext;
		this.isLocalTransaction = isLocalTransaction;
		this.vendor = vendor;
	}

	/**
	 * Returns null, so a caller asking for the plain JMS context must check for null before using
	 * it.
	 */
	@Override
	public JMSContext getContext() {
		return null;
	}

	@Override
	public XAResource getXAResource() {
		// Returns null, so a transaction manager gets no resource to enlist for this context.
		return null;
	}

	@Override
	public boolean getTransacted() {
		return false;
	}

	@Override
	public void commit() {
	}

	@Override
	public void rollback() {
	}

	/**
	 * Gives null for every sessionMode, valid or not; no argument check or exception happens here.
	 */
	@Override
	public JMSContext createContext(int sessionMode) {
		return null;
	}

	@Override
	public JMSProducer createProducer() {
		return null;
	}

	@Override
	public String getClientID() {
		return null;
	}

	@Override
	public void setClientID(String clientID) {
	}

	@Override
	public ConnectionMetaData getMetaData() {
		return null;
	}

	@Override
	public ExceptionListener getExceptionListener() {
		return null;
	}

	@Override
	public void setExceptionListener(ExceptionListener listener) {
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void setAutoStart(boolean autoStart) {
	}

	@Override
	public boolean getAutoStart() {
		return false;
	}

	/**
	 * Has no effect; the context held in jmsContext is not closed through this call.
	 */
	@Override
	public void close() {
	}

	@Override
	public BytesMessage createBytesMessage() {
		return null;
	}

	@Override
	public MapMessage createMapMessage() {
		return null;
	}

	@Override
	public Message createMessage() {
		return null;
	}

	@Override
	public ObjectMessage createObjectMessage() {
		return null;
	}

	@Override
	public ObjectMessage createObjectMessage(Serializable object) {
		return null;
	}

	@Override
	public StreamMessage createStreamMessage() {
		return null;
	}

	@Override
	public TextMessage createTextMessage() {
		return null;
	}

	@Override
	public TextMessage createTextMessage(String text) {
		return null;
	}

	/**
	 * The value 0 equals JMSContext.SESSION_TRANSACTED in the JMS API.
	 */
	@Override
	public int getSessionMode() {
		return 0;
	}

	@Override
	public void recover() {
	}

	/**
	 * This overload and every other consumer, browser and destination factory below return null
	 * whatever their arguments.
	 */
	@Override
	public JMSConsumer createConsumer(Destination destination) {
		return null;
	}

	@Override
	public JMSConsumer createConsumer(Destination destination, String messageSelector) {
		return null;
	}

	@Override
	public JMSConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) {
		return null;
	}

	@Override
	public Queue createQueue(String queueName) {
		return null;
	}

	@Override
	public Topic createTopic(String topicName) {
		return null;
	}

	@Override
	public JMSConsumer createDurableConsumer(Topic topic, String name) {
		return null;
	}

	@Override
	public JMSConsumer createDurableConsumer(Topic topic, String name, String messageSelector, boolean noLocal) {
		return null;
	}

	@Override
	public JMSConsumer createSharedDurableConsumer(Topic topic, String name) {
		return null;
	}

	@Override
	public JMSConsumer createSharedDurableConsumer(Topic topic, String name, String messageSelector) {
		return null;
	}

	@Override
	public JMSConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName) {
		return null;
	}

	@Override
	public JMSConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName, String messageSelector) {
		return null;
	}

	@Override
	public QueueBrowser createBrowser(Queue queue) {
		return null;
	}

	@Override
	public QueueBrowser createBrowser(Queue queue, String messageSelector) {
		return null;
	}

	@Override
	public TemporaryQueue createTemporaryQueue() {
		return null;
	}

	@Override
	public TemporaryTopic createTemporaryTopic() {
		return null;
	}

	@Override
	public void unsubscribe(String name) {
	}

	@Override
	public void acknowledge() {
	}
}
