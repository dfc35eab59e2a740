/*
 * Receives messages pushed in by the connection through sendMessage and hands each one to a server
 * session from the pool on a dispatcher thread. sendMessage queues the message and starts a new
 * thread running run whenever isStarted is false; msgSynch guards that flag and the thread start.
 * run waits for messages, drains them batch by batch through temporaryQueue, and binds a
 * ServerSession to this consumer for each one, recording the session in sessions. When no more
 * messages are waiting, run clears isStarted and exits. close sends stop and close admin messages,
 * unregisters from the connection, and waits until removeSession has emptied sessions.
 */
package jeus.jms.common.jms.consumer;

import java.util.ArrayList;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.CloseConnectionConsumerMessage;
import jeus.jms.common.admin.StopConnectionConsumerMessage;
import jeus.jms.common.jms.connection.ConnectionConnector;
import jeus.jms.common.jms.connection.ConnectionImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.server.ServerSessionPoolImpl;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.util.Queue;

public class ConnectionConsumerImpl implements ConnectionConsumer, ConnectionConnector, Runnable {
	/**
	 * Sessions that were given a message and have not yet reported back through removeSession;
	 * close waits on this list until it is empty.
	 */
	ArrayList sessions = new ArrayList();

	boolean isStarted = false;
	/**
	 * Zero-length array used only as a lock object for isStarted and the dispatcher thread start.
	 */
	byte msgSynch[] = new byte[0];
	private Queue messageQueue = new Queue();
	/**
	 * Holds the batch the dispatcher is currently draining; it is read and written only inside
	 * run.
	 */
	private Queue temporaryQueue = new Queue();

	Destination dest;

	private ConnectionImpl connection;
	private ServerSessionPool sessionPool;

	private boolean isClosed;
	private ThreadPool pool;

	private int consumerID;

	public ConnectionConsumerImpl(ServerSessionPool sessionPool, ThreadPool pool) {
		this.sessionPool = sessionPool;
		this.pool = pool;
	}
	
	public void setConnection(ConnectionImpl connection) {
		this.connection = connection;
	}

	public ServerSessionPool getServerSessionPool() throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4215));
		return sessionPool;
	}

	/**
	 * The consumer's ID within the connection is kept under the session-ID name. Admin messages
	 * are stamped with it, and close uses it to unregister from the connection.
	 */
	public void setSessionID(int index) { consumerID = index; }
	public int getSessionID() { return consumerID; }
	public int getConnectionID() { return connection.getConnectionID(); }

	/** ConnectionConnector interface */
	public void sendMessage(MessageImpl message) {
		boolean _added = false;

        // The first message for an idle consumer is queued and a dispatcher is started inside the
        // same msgSynch block, so two senders cannot both start a thread for it.
        if (isStarted == false) {
	       	synchronized (msgSynch) {
	            if (isStarted == false) {
		        	synchronized (messageQueue) { messageQueue.add(message); }
					_added = true;

		        	new Thread(this).start();
		        	isStarted = true;
	            }
	        }
        }

		// Otherwise the message is only queued, and notifyAll wakes a dispatcher blocked in run's
		// wait.
		if (_added == false) {
            synchronized (messageQueue) {
            	messageQueue.add(message);
            	messageQueue.notifyAll();
            }
		}

		// Covers a dispatcher that found the queue empty and stopped after the check above, so a
		// message just added is not left with no thread to drain it.
		if (isStarted == false) {
    		synchronized (msgSynch) {
                if (isStarted == false) {
		        	new Thread(this).start();
		        	isStarted = true;
                }
            }
		}
	}

	/** Runnable interface */
	public void run() {
		try {
			// Blocks until at least one message is queued, then adds getAll's result to
			// temporaryQueue so that dispatch runs without holding the queue lock.
			synchronized (messageQueue) {
				while (messageQueue.isEmpty() == true) {
					messageQueue.wait();
				}
				temporaryQueue.add(messageQueue.getAll());
			}

			for (;;) {
				// A null from getFirst ends the current batch.
				for (MessageImpl message = (MessageImpl)temporaryQueue.getFirst(); 
						message != null; 
						message = (MessageImpl)temporaryQueue.getFirst()) {
	
			        // Each message gets its own server session, bound to this consumer before the
			        // message is passed so the session can later report back through
			        // removeSession.
			        ServerSession serverSession = sessionPool.getServerSession();
					SessionImpl session = (SessionImpl)serverSession.getSession();
	
					session.setConnectionConsumer(this);
					session.setServerSession(this);
	
					Logger.directLog(("[JMS] CCC .run() msg:" + message));
					session.sendMessage_ForServerSession(message);
			  
					// The session is recorded before it is started, so a concurrent close also
					// waits for sessions still running.
					synchronized (sessions) {
						sessions.add(session);	
					}
	
			  		serverSession.start();
				}

				// The emptiness check and clearing isStarted happen under both locks. A sender
				// that queued first is picked up by the next batch; one that queues afterwards
				// sees isStarted false and starts a new thread.
				synchronized (messageQueue) {
					synchronized (msgSynch) {
						if (messageQueue.isEmpty() == true) {
							isStarted = false;
							break;
						}
					}
					temporaryQueue.add(messageQueue.getAll());
				}	
			}
		} catch (JMSException ex) { ex.printStackTrace(); stopDispatch();
		} catch (InterruptedException ex) { stopDispatch();
		} catch (Exception ex) { stopDispatch(); }
	}

	/**
	 * Called on any failure in run, so the next sendMessage starts a fresh dispatcher.
	 */
	private void stopDispatch() {
		synchronized (msgSynch) { isStarted = false; }
	}

	public boolean isClosed() { return isClosed; }
	/**
	 * Repeated calls do nothing once isClosed is set.
	 */
	public void close() throws JMSException {
		if (isClosed == false) {
			isClosed = true;

			StopConnectionConsumerMessage message = new StopConnectionConsumerMessage();
			// Both admin messages go through the observer variant and are sent in order: stop
			// first, then close.
			sendAdminMessageWithObserver(message);
			sendAdminMessageWithObserver(new CloseConnectionConsumerMessage());

			connection.removeSession(consumerID);

			// Waits only if dispatched sessions remain; removeSession wakes it once the last one
			// is removed. An interrupt is rethrown as a JMSException.
			synchronized (sessions) {
				try {
					if (sessions.isEmpty() == false) sessions.wait();
				} catch (InterruptedException ex) {
					JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4217));
					throw ex1;
				}
			}

			if (sessionPool instanceof ServerSessionPoolImpl)
				((ServerSessionPoolImpl)sessionPool).clear();
		}
	}

	/**
	 * Called when a session finishes; waiters are woken only once close has started and the list
	 * is empty.
	 */
	public void removeSession(SessionImpl session) {
		synchronized (sessions) {
			sessions.remove(session);
			if (isClosed == true && sessions.isEmpty() == true) sessions.notifyAll();
		}
	}

	/**
	 * Stamps this consumer's ID as the session ID, then delegates to the connection.
	 */
	public AdminMessage sendAdminMessageWithObserver(AdminMessage message) throws JMSException {
		message.setSessionID(consumerID);
		return connection.sendAdminMessageWithObserver(message);
	}

	public void sendAdminMessage(AdminMessage message) throws JMSException {
		message.setSessionID(consumerID);
		connection.sendAdminMessage(message);
	}
}
