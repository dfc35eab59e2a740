/*
 * Serves a JMS queue browse from a Vector of messages handed in at construction. The enumeration
 * walks that Vector itself, so changes to it after construction show up while browsing.
 */
package jeus.jms.common.jms.browser;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

public class QueueBrowserImpl implements QueueBrowser {
	
	private Queue queue;
	private String selector;
	private Vector messages;

	public QueueBrowserImpl(Queue queue, String selector, Vector messages){
		this.queue = queue;
		this.selector = selector;
		this.messages = messages;
	}
	
	/**
	 * With this constructor the selector stays null, so getMessageSelector returns null.
	 */
	public QueueBrowserImpl(Queue queue, Vector messages){
		this.queue = queue;
		this.messages = messages;
	}
	
	public Queue getQueue() throws JMSException{
		return this.queue;
	}
	
	public String getMessageSelector() throws JMSException{
		return this.selector;
	}
	
	public Enumeration getEnumeration() throws JMSException{
		// A missing Vector is replaced by an empty one, so callers always get an enumeration.
		if(this.messages == null) 
			this.messages = new Vector(0);
		return this.messages.elements();
	}
	
	public void close() throws JMSException{
		
	}
}
