/*
 * Makes a JMS session that can run inside a global transaction, entering it when the session is
 * created or later when a message is received or an XA resource is enlisted. On entering, the
 * session becomes transacted and gets a JMSSessionTransactionHandler and a buffer for produced
 * messages. When checkTxInvolvedOnRunning is set, the prior isTransacted and ackMode are kept in
 * the before_ fields, and resetStatus puts them back after a local or Xid-based commit or
 * rollback. Xid commits and rollbacks go to the server as admin messages, and run delivers queued
 * messages to listeners according to the acknowledgement mode.
 */
package jeus.jms.common.jms.session;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.transaction.SystemException;

import jeus.jms.common.admin.GlobalTransactionCommitMessage;
import jeus.jms.common.admin.GlobalTransactionRollbackMessage;
import jeus.jms.common.jms.consumer.MessageConsumerImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.session.tx.JMSSessionTransactionHandler;
import jeus.jms.common.jms.session.tx.XidImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.Logger;

public class SessionImplforTx extends SessionImpl
{
	/**
	 * Acknowledgement mode to restore once a runtime-joined transaction ends; it stays -1 until
	 * one is saved.
	 */
	protected int before_ackMode = -1;
	protected boolean before_isTransacted;	
	/**
	 * True from joining a transaction with checkTxInvolvedOnRunning set until the matching commit
	 * or rollback; it stops checkTxInvolved from switching twice and gates resetStatus.
	 */
	protected boolean before_rutime_txInvolved = false;

	public SessionImplforTx(MessageListener listener, int ack)
	{
		// The session is non-transacted unless a global transaction is already active when the
		// delegated constructor runs.
		this(listener, false, ack);
	}
	
	public SessionImplforTx(MessageListener listener, boolean _isTransacted, int ack) 
	{
		this(_isTransacted, ack);
		messageListener = listener;
	}

	protected SessionImplforTx(ThreadPool pool, boolean _isTransacted, int ack)
	{
		this(_isTransacted, ack);
		// A failed run is resubmitted to this pool when messages are still queued.
		this.pool = pool;
	}

	protected SessionImplforTx(boolean _isTransacted, int ack) 
	{
		isClosed = false;
		isRunning = false;
		isTransacted = _isTransacted;
		try
		{
			// a running global transaction makes the session transacted
			if (TransactionManagerImpl.txManager.getTransaction() != null)
			{
				if (checkTxInvolvedOnRunning)
				{
					// ackMode is never assigned on this path, so the requested mode is kept here
					// for resetStatus to apply after the transaction ends.
					before_ackMode = ack;
					before_isTransacted = _isTransacted;
					before_rutime_txInvolved = true;
				}
				isTransacted = true;
			}
		}
		catch (SystemException e)
		{}

		// If the transaction lookup threw a SystemException, isTransacted still holds the
		// requested value. Transacted sessions get a handler and a produced-message buffer instead
		// of an ackMode.
		if (isTransacted)
		{
			txHandler = new JMSSessionTransactionHandler(this);
			messageProducedBuffer = new Vector<>();
		}
		else
		{
			ackMode = ack;
		}
	}

	// restores the settings saved when a transaction was joined at runtime
	private void resetStatus()
	{
		// Without the flag, or when nothing was saved, commit and rollback leave the transacted
		// settings as they are.
		if (checkTxInvolvedOnRunning && before_rutime_txInvolved)
		{
			isTransacted = before_isTransacted; 
			ackMode = before_ackMode;
			before_rutime_txInvolved = false;
		}
	}

	/**
	 * Joins a global transaction that began after the session was created. It acts only when
	 * checkTxInvolvedOnRunning is set, the session has not already switched, and there is either
	 * no handler yet or the handler is not enlisted-before-end; a SystemException from the lookup
	 * is ignored.
	 */
	public void checkTxInvolved()
	{
		if (checkTxInvolvedOnRunning)
		{
			if (!before_rutime_txInvolved)	
			{
				if (txHandler == null || !txHandler.isEnlistedBeforeEnd())
				{
					try
					{
						if (TransactionManagerImpl.txManager.getTransaction() != null)
						{
							Logger.directLog("[JMS] SessionImplforTx checkTxInvolved now TX involved in runtime");
							before_isTransacted = isTransacted;
							before_ackMode = ackMode;
							before_rutime_txInvolved = true;
							isTransacted = true;
							// -1 matches no acknowledgement mode, so run delivers without
							// acknowledging while the transaction is open.
							ackMode = -1;
							// A fresh handler replaces any existing one that was not
							// enlisted-before-end.
							txHandler = new JMSSessionTransactionHandler(this);
							messageProducedBuffer = new Vector<>();
						}
					}	
					catch (SystemException e)
					{}
				}
			}
		}
	} 

	public void commit() 
		throws JMSException
	{
		// resetStatus runs only if super.commit returns normally; an exception leaves the
		// runtime-joined settings in place.
		super.commit();
		resetStatus();
	}

	/**
	 * Commits the global transaction named by xid on the server, waiting up to tx_timeout for the
	 * reply.
	 */
	public void commit(XidImpl xid)
		throws JMSException
	{
		GlobalTransactionCommitMessage globalTxCommit = new GlobalTransactionCommitMessage();
		globalTxCommit.xid = xid;
		try 
		{
			// The reply replaces the request object. On a timeout the request object is kept and
			// local cleanup still goes ahead.
			globalTxCommit = (GlobalTransactionCommitMessage)connection.sendAdminMessageWithObserver2(globalTxCommit, tx_timeout);
		}
		catch ( JMSException e )
		{
			String _errorCode = e.getErrorCode();
			// Only the error code ERRORCODE_TIMEOUT, compared ignoring case, is logged and passed
			// over; any other failure propagates before local cleanup.
			if ( _errorCode!=null && _errorCode.equalsIgnoreCase("ERRORCODE_TIMEOUT") )
			{
				Logger.directLog("[JMS] SessionImpl could not get proper resonse for transaction commit of " + xid);
			}
			else
				throw e;
		}

		// Local state is cleared only when xid equals endXidImpl; commits of any other Xid leave
		// the buffer and status alone.
		if (endXidImpl != null && endXidImpl.equals(xid))
		{
			if (globalTxCommit != null)
			{
				String[] messageIDs = globalTxCommit.messageIDs;
				if (messageIDs != null)
				{	
					// IDs are matched to buffered messages by position: with IDs [a, b], buffer
					// entry 0 gets a and entry 1 gets b. A failure on one entry is printed and the
					// rest continue.
					for ( int i = 0 ; i < messageIDs.length ; i++ )
					{
						try
						{
							String jmsMessageID = messageIDs[i]; 
							((MessageImpl)messageProducedBuffer.get(i)).setJMSMessageID(jmsMessageID);
						}
						catch ( Exception ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
			messageProducedBuffer.clear();
			messageManager.reset();
			resetStatus();
		}
	}

	public void rollback() 
		throws JMSException
	{
		// As with commit, status is restored only after a normal return.
		super.rollback();
		resetStatus();
	}
	
	public void rollback(XidImpl xid)
		throws JMSException
	{
		GlobalTransactionRollbackMessage globalTxRollback = new GlobalTransactionRollbackMessage();
		globalTxRollback.xid = xid;
		try
		{
			globalTxRollback = (GlobalTransactionRollbackMessage)connection.sendAdminMessageWithObserver2(globalTxRollback, tx_timeout);
		}
		catch ( JMSException e )
		{
			String _errorCode = e.getErrorCode();
			if ( _errorCode!=null && _errorCode.equalsIgnoreCase("ERRORCODE_TIMEOUT") )
			{
				Logger.directLog("[JMS] SessionImpl could not get proper resonse for transaction roll-back of " + xid);
			}
			else
				throw e;
		}
		
		// This runs for every rollback, even when xid does not match endXidImpl; the buffer and
		// status are cleared only on a match.
		sendRecoverMessage();
		if (endXidImpl != null && endXidImpl.equals(xid))
		{
			messageProducedBuffer.clear();
			messageManager.reset();
			resetStatus();
		}
	}
	
	public void notifyReceiveMessage(MessageImpl message)
		throws JMSException
	{
		message.setSession(this);
		messageManager.registerMessage(message);
		// This must come before the acknowledgement test so a message received after a transaction
		// has begun is left for the transaction rather than acknowledged at once.
		checkTxInvolved();
		if (!isTransacted && ackMode != Session.CLIENT_ACKNOWLEDGE)
			message.acknowledgeFromSession();
	}
	
	/**
	 * checkTxInvolved runs first so that txHandler exists when a transaction has started since
	 * creation. Enlist failures are thrown as JMSException.
	 */
	public void enlistXAResource() 
		throws JMSException
	{
		checkTxInvolved();
		if (isTransacted)
		{
			try
			{
				txHandler.enlistXAResource();
			}
			catch (Exception e)
			{
				JMSException je = new JMSException("[JMS] SessionImplforTx could not enlist XA resource: " + e);
				je.setLinkedException(e);
				throw je;
			}
		}
	}

	/**
	 * Drains messageQueue into temporaryQueue under its lock, then delivers without holding it.
	 * The queue is drained again after each pass, so messages that arrive during delivery are
	 * handled in the same run. isRunning is cleared under the messageQueue lock once a pass finds
	 * no new messages; after a failure the run is scheduled again while messages remain.
	 */
	public void run()
	{
		// Holding synchObj serializes runs of this session.
		synchronized(synchObj)
		{
			try
			{
				if (isServerSession && isChangedConConsumer)
				{
					sendServerSessionMessage(); 
				}

				MessageImpl message = null;
				synchronized (messageQueue)
				{
					Object[] receivedMsgs = messageQueue.getAll();
					temporaryQueue.add(receivedMsgs);
				}

				do
				{
					// Server sessions deliver every message to the session's own listener and
					// stamp it with the session's consumerID. Other sessions route each message to
					// the consumer named by the message's own consumerID.
					if (isServerSession)
					{
						message = (MessageImpl)temporaryQueue.getFront();
						while (message!=null)
						{
							message.setConsumerID(consumerID);
							messageManager.registerMessage(message);	

							// In auto and dups-ok modes a listener RuntimeException skips the
							// acknowledgement and triggers recover when autoRecoverOnFail is set;
							// in other modes the exception is only printed.
							if (ackMode == Session.AUTO_ACKNOWLEDGE || ackMode == Session.DUPS_OK_ACKNOWLEDGE)
							{
								try
								{
									try
									{
										startOnMessage();
										messageListener.onMessage(message);
									}
									finally
									{
										endOnMessage();
									}

									checkTxInvolved();
									if (!isTransacted)
									{
										message.acknowledgeFromSession();
									}
								}
								catch(RuntimeException ex)
								{
									if (autoRecoverOnFail)
									{
										try
										{
											recover();
										}
										catch(JMSException ex2)
										{
											ex2.printStackTrace();
										}
									}
								}
							}
							else 
							{
								try
								{
									try
									{
										startOnMessage();
										messageListener.onMessage(message);
									}
									finally
									{
										endOnMessage();
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
							message = (MessageImpl)temporaryQueue.getFront();
						}	
						// This is reached after each drain pass of a server session, once
						// temporaryQueue is empty.
						connectionConsumer.removeSession(this);
					}
					else 
					{
						message = (MessageImpl)temporaryQueue.getFront();
						while (message!=null)
						{
							messageManager.registerMessage(message);

							int consumerID = message.getConsumerID();
							MessageConsumerImpl msgConsumer = (MessageConsumerImpl)consumerList.get(consumerID);
							// Messages for unknown or closing consumers are skipped after
							// registration. The closed state is tested again under the consumer
							// lock because close may begin between the two checks.
							if (msgConsumer != null && !msgConsumer.isClosedCalled())
							{
								synchronized(msgConsumer)
								{
									if (msgConsumer.isClosedCalled())
									{
										message = (MessageImpl)temporaryQueue.getFront();
										continue;
									}

									MessageListener listener = null;
									try
									{
										listener = msgConsumer.getMessageListener();
									}
									catch(Exception e)
									{
										message = (MessageImpl)temporaryQueue.getFront();
										continue;
									}

									// A consumer without a listener gets no delivery here; the
									// message is only registered.
									if (listener != null)
									{
										if (ackMode == Session.AUTO_ACKNOWLEDGE)
										{
											try
											{
												// The message stays in processingQueue while
												// onMessage runs, and processingDone in the finally
												// block runs whether delivery succeeds or fails.
												synchronized (processingQueue)
												{
													processingQueue.add(message);
												}	
												try
												{
													startOnMessage();
													listener.onMessage(message);
												}
												finally
												{
													endOnMessage();
												}

												checkTxInvolved();
												if (!isTransacted)
												{
													message.acknowledgeFromSession();
												}
											}
											catch(RuntimeException ex)
											{
												Logger.directLog("[JMS] SessionImpl RuntimeException while doing onMessage()", ex);
												
												if (autoRecoverOnFail)
												{
													try
													{
														recover();
													}
													catch(JMSException ex2)
													{
														ex2.printStackTrace();
													}
												}
											}
											finally
											{
												processingDone();
											}
										}
										else if (ackMode == Session.DUPS_OK_ACKNOWLEDGE)
										{
											try
											{
												try
												{
													startOnMessage();
													listener.onMessage(message);
												}
												finally
												{
													endOnMessage();
												}

												checkTxInvolved();
												if (!isTransacted)
												{
													message.acknowledgeFromSession();
												}
											}
											catch(RuntimeException ex)
											{
												if (autoRecoverOnFail)
												{
													try
													{
														recover();
													}
													catch(JMSException ex2)
													{
														ex2.printStackTrace();
													}
												}
											}
										}
										else
										{
											// Client-acknowledge and transacted sessions,
											// including ackMode -1 after a runtime join, get no
											// acknowledgement here, and listener exceptions are
											// swallowed.
											try
											{
												try
												{
													startOnMessage();
													listener.onMessage(message);
												}
												finally
												{ 
													endOnMessage();
												}
											}
											catch(Exception ex)
											{}
										}	
									}
								}
							}
							message = (MessageImpl)temporaryQueue.getFront();
						}
					}

					Object[] receivedMsgs;
					synchronized(messageQueue)
					{
						receivedMsgs = messageQueue.getAll();
						if (receivedMsgs != null)
						{
							temporaryQueue.add(receivedMsgs);
						}
						if (temporaryQueue.isEmpty())
						{
							isRunning = false;
						}
					}
				}while(!temporaryQueue.isEmpty());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				boolean again;
				synchronized(messageQueue)
				{
					// Server sessions are never resubmitted. Other sessions are resubmitted to
					// pool while either queue still holds messages, and isRunning stays true for
					// that new run.
					again = !isServerSession && !(temporaryQueue.isEmpty() && messageQueue.isEmpty());
					isRunning = again;
				}
				if (again)
				{
					pool.execute(this);
				}
			}
		}
	}
}
