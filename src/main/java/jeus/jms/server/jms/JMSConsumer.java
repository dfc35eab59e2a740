/*
 * Holds the server-side state of one message consumer and decides how each message reaches its
 * client. In synchronous mode, messages wait in a heap until a receive request arrives. A request
 * that finds no message is parked, optionally with a timer, until deliver, recover, the timer or
 * close answers it. In asynchronous mode, messages go straight to the session. Subclasses supply
 * the destination manager hooks (selection check, delivery notice, redelivery, expiry removal).
 * Registering the MBean fills the statistic fields; until then they stay null and every statistic
 * update is skipped.
 */
package jeus.jms.server.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.management.ObjectName;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.SynchronousRequestMessage;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DelivablePackage;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.DurableSubscriptionManager;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.message.MessageCheck;
import jeus.management.j2ee.jms.JMSConsumerResource;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.JMSConsumerStatsImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.util.SimpleTimer;
import jeus.util.TimerEnabled;

/**
 * Statistic fields are shared with the MBean and are null when no session MBean exists. Methods
 * that touch the heap, waitMessage, timer or the receive mode do so under the lock on this object.
 */
public abstract class JMSConsumer implements TimerEnabled, JMSSessionConnector, ManagerConnector{
	private MessageCheck messageCheck;
	private int consumerID;
	private JMSSession session;
	private DestinationImpl destination;
	/**
	 * Buffers messages that arrive in synchronous mode with no request waiting. It is set to null
	 * by close.
	 */
	private MaxHeap messageHeap;
	/**
	 * A receive request parked because no message was buffered. It is answered and cleared by
	 * deliver, recover, TimerTimeout or close, whichever comes first.
	 */
	private SynchronousRequestMessage waitMessage;
	private SimpleTimer timer;
	/**
	 * Subclass constructors either reuse the ID that JMSServer already holds for this client entry
	 * and local consumer, or take a new one.
	 */
	public long GConsumerID;
	
	public int LocalConsumerID;
	public int ClientEntryID;
	public boolean isStored;
	
	private String connectionInfo = "";
	
    private JMSConsumerResource MBean;
    /**
     * Stays null until registerMBean succeeds. When it is set, each outgoing package carries its
     * start time and this statistic.
     */
    protected TimeStatisticImpl sendTime;
    private String mbeanName;
    /**
     * Starts true, so messages are buffered until an admin message with switch ID 95 turns on
     * asynchronous delivery.
     */
    private boolean isSynchronousReceive = true;
    
    private CountStatisticImpl expiredMessageCount;
    private CountStatisticImpl messageCount;
    private CountStatisticImpl pendingMessageCount;
    private TimeStatisticImpl messageWaitTime;
    

    public boolean isClosed = false;    

    private String selectorStringInfo;
    
	public JMSConsumer(String connectionInfo) {
		this.messageHeap = new MaxHeap();
		this.connectionInfo = connectionInfo;
	}

    /**
     * The selector text is kept for toString. Each call replaces the previous MessageCheck.
     */
    public void setMessageSelector(String selector) throws InvalidSelectorException{
        this.selectorStringInfo = selector;
        messageCheck = new MessageCheck();
        messageCheck.setMessageSelector(selector);
    }

    public boolean isSelectedMessage(MessageImpl message) throws JMSException {
    	// With no selector set, every message is selected.
    	if (messageCheck == null) return true;
        return messageCheck.isSelectedMessage(message);
    }

	public JMSClientEntry getEntry() {
		return session.getEntry();
	}

	public void setConsumerID(int id) {
		this.consumerID = id;
	}

	/**
	 * registerMBean runs here and reads the session and getMBeanName. setConsumerID should
	 * therefore come first, because the name is cached with whatever consumerID is set at that
	 * moment.
	 */
	public void setSession(JMSSession session) {
		this.session = session;
		registerMBean();
	}

	public void setDestination(DestinationImpl destination) {
		this.destination = destination;
	}

	public boolean isSynchronousReceive() {
		return isSynchronousReceive;
	}
	
	/**
	 * Both the package and the message are stamped with GConsumerID. sendMessageEnd stays 0, so
	 * setWaitTime measures against the current time.
	 */
	public void sendMessage(MessageImpl message, boolean setRedelivered) {
		DelivablePackage pkg = new DelivablePackage(message);
		pkg.setGConsumerID(GConsumerID);
		message.setGConsumerID(GConsumerID);
		pkg.setConsumerID(consumerID);
		if(setRedelivered)
			pkg.redelivered = true;
		long sendMessageEnd = 0;
		
		if(sendTime != null) {
			pkg.sendStartTime = System.currentTimeMillis();
			pkg.sendTimeStat = sendTime;
			session.sendMessage(pkg);
		} else {
			session.sendMessage(pkg);
		}
		setWaitTime(sendMessageEnd,  message);
	}
	
	public void sendAdminMessage(AdminMessage adminMessage) {
		MessageImpl message = null;
		SynchronousRequestMessage request;
		
		try{
			long timeout;
			long sendMessageEnd;
			// Dispatches on the admin switch ID. A JMSException from any branch is only printed.
			switch(adminMessage.getSwitchID()) {
			case 94:
				// Only the mode flag changes; messages already in the heap stay there for later
				// requests.
				synchronized(this){
					isSynchronousReceive = true;
				}
				JMSServer.log(4109, 2);
				break;
			case 95:
				// The whole flush holds the lock, so deliver cannot add to the heap or read the
				// mode mid-drain.
				synchronized(this){
					// After close the heap is null, so a closed consumer returns before touching
					// it.
					if (isClosed) return;
					JMSServer.log(4106, 2);
					isSynchronousReceive = false;
					message = (MessageImpl)messageHeap.get();
					while(message != null) {
						if(MessageCheck.isNotExpiredMessage(message)) {
							JMSServer.log(destination, 4107,
									new String[] { destination.getName(), message.getJMSMessageID(),
											toString() }, 2);
							// A message this consumer already received goes out flagged
							// redelivered without a new delivery notice. Otherwise the manager is
							// told of the first delivery.
							if(isDeliveredMessage(message, GConsumerID)){
								sendMessage(message, true);
							} else {
								sendMessage(message, false);
								notifyDeliverToManager(message);
							}
						} else {
							removeExpiredMessage2(message.getJMSMessageID());
							JMSServer.log(4108, 2);
						}
						message = (MessageImpl)messageHeap.get();
					}
				}
				break;
			case 96:
				// Closes the consumer first, then echoes the same admin message back to the
				// client.
				JMSServer.log("[JMSConsumer] close JMSConsumer. (" + mbeanName + ")");
				close();
				session.sendAdminMessageToClient(adminMessage);
				break;
			case 97:
				// Answers a synchronous receive with the first unexpired buffered message,
				// discarding and counting expired ones on the way. For example, a heap holding an
				// expired A and a fresh B removes A, sends B, and returns.
				request = (SynchronousRequestMessage)adminMessage;
				timeout = request.getTimeout();
				JMSServer.log("[JMSConsumer] (of GConsumerID " + GConsumerID +") Sync request comes with current remaining messages of size "  + messageHeap.size() + ", destination:" + destination);
				
				synchronized(this){
					message = (MessageImpl)messageHeap.get();
					while(message != null) {
						JMSServer.log("[JMSConsumer] (of GConsumerID " + GConsumerID +") send message immediately. (" + message + ")");
						
						if(MessageCheck.isNotExpiredMessage(message)) {
							request.setMessage(message);
							request.setGConsumerID(GConsumerID);
							if(isDeliveredMessage(message, GConsumerID)){
								request.setRedelivered(true);
							} else 
								notifyDeliverToManager(message);
							sendMessageEnd = 0;
							
							if(sendTime != null) {
								request.sendStartTime = System.currentTimeMillis();
								request.sendTimeStat = sendTime;
								session.sendMessage(request);
							} else {
								session.sendMessage(request);
							}
							
							JMSServer.log("[JMSConsumer] (of GConsumerID " + GConsumerID +") message is sent. (" + message + ")");
							setWaitTime(sendMessageEnd,  message);
							// Messages still in the heap stay there for later requests.
							return;
						} else {
							JMSServer.log(4103, 2);
							removeExpiredMessage2(message.getJMSMessageID());
						}
						message = (MessageImpl)messageHeap.get();
					}
					// The loop exits only once the heap is empty, so message is null here. A
					// timeout of -1 therefore answers at once with no message.
					if (timeout == -1) {
						JMSServer.log(4104, 2);
						request.setMessage(message);
						session.sendMessage(request);
					} else {
						JMSServer.log(4105, 2);
						waitMessage = request;
						// A timeout of 0 or more arms a timer that calls TimerTimeout. A negative
						// value other than -1 parks the request with no timer.
						if(timeout >= 0){
							timer = new SimpleTimer(timeout, this, false);
							timer.start();
						}
					}
				}
				break;
			}
		} catch (JMSException ex) {
			ex.printStackTrace();
		}
	}

	public String toString() {
		super.toString();
		// Host and port are included only when the session has an entry. The wait-state suffix
		// appears only in synchronous mode.
		if(session != null && session.getEntry() != null)	
			return	"[ GConsumerID " + GConsumerID + " from " + session.getEntry().getHostAddress() + " " + session.getEntry().getPort() + "]" + 
				", selector:" + selectorStringInfo +
				", isSynchronousReceive: " + isSynchronousReceive + ", " +
				(isSynchronousReceive ? (waitMessage == null ? " no wait message " : "waiting for message") : "");
		else
			return	"[ GConsumerID " + GConsumerID + "]" + 
				", selector:" + selectorStringInfo +
				", isSynchronousReceive: " + isSynchronousReceive + ", " +
				(isSynchronousReceive ? (waitMessage == null ? " no wait message " : "waiting for message") : "");
	}
    
	/**
	 * Takes and clears waitMessage under the lock so deliver, recover or close cannot send the
	 * same request again. The request itself is sent outside the lock.
	 */
	public void TimerTimeout() {
		SynchronousRequestMessage temp = null;
		synchronized(this){
			if(waitMessage != null) {
				temp = waitMessage;
				waitMessage = null;
			}
		}
		if(temp != null) {
			JMSServer.log(4111, 2);
			long sendMessageEnd = 0;
			if(sendTime != null) {
				temp.sendStartTime = System.currentTimeMillis();
				temp.sendTimeStat = sendTime;
				session.sendMessage(temp);
			} else {
				session.sendMessage(temp);
			}
			// setWaitTime records a wait time only when the request carries a message.
			setWaitTime(sendMessageEnd,  temp.getMessage());
		}
	}

	public boolean deliver(MessageImpl message) throws JMSException{
		// The redelivered flag comes from the manager's record of whether this consumer already
		// received the message.
		return deliver(message, isDeliveredMessage(message, GConsumerID));
	}
	
	/**
	 * Returns true only when the message was sent. It returns false when the selector rejects it,
	 * the consumer is closed, or it was buffered in the heap.
	 */
	public boolean deliver(MessageImpl message, boolean setRedelivered) throws JMSException{
		JMSServer.log("[JMSConsumer] (of GConsumerID " + GConsumerID +") deliver message of " + message.getJMSMessageID() + " with redelivered set " + setRedelivered);
		if(checkMessage(message)) {
			if(isSynchronousReceive) {
				synchronized(this){
					if(isClosed) return false;
					// Checked again under the lock because switch ID 95 may have turned on
					// asynchronous mode after the first unlocked check.
					if(isSynchronousReceive) {
						message.setConsumerID(this.consumerID);
						if(waitMessage != null) {
							JMSServer.log(destination, 4112,
									new String[] { destination.getName(), message.getJMSMessageID(),	toString()}, 2);
							
							// The parked request is being answered now, so its pending timer is
							// stopped.
							if(timer!=null) {
								timer.interrupt();
								timer = null;
							}
							waitMessage.setGConsumerID(GConsumerID);
							waitMessage.setMessage(message);
							if(setRedelivered) waitMessage.setRedelivered(true);
							if(sendTime != null) {
								waitMessage.sendStartTime = System.currentTimeMillis();
								waitMessage.sendTimeStat = sendTime;
								session.sendMessage(waitMessage);
							} else {
								session.sendMessage(waitMessage);
							}
							// This path does not call setWaitTime, so only the message count is
							// updated, not the wait time.
							if(messageCount != null) {
								messageCount.increase();
							}
							if(!setRedelivered) notifyDeliverToManager(message);
							waitMessage = null;
							return true;
						} else {
							// keep the message until the next synchronous request
							messageHeap.add(message);
							JMSServer.log("[JMSConsumer] (of GConsumerID " + GConsumerID +") store message of "  + message.getJMSMessageID() + " for later synchronous request with total size of " + messageHeap.size());
							return false;
						}
					}
				}
			}
			JMSServer.log("[JMSConsumer] message of " + message.getJMSMessageID() +" for "+destination.getName()+" sent asynchronously");
			// Reached in asynchronous mode, or when the mode changed to asynchronous between the
			// two checks above.
			synchronized(this) {
				if (!isClosed) {  
					JMSServer.log(destination, 4114,
							new String[] { destination.getName(), message.getJMSMessageID(), toString() }, 2);
					sendMessage(message, setRedelivered);
					notifyDeliverToManager(message);
					return true;
				} else
					return false;
			}
		} else 
			return false;
	}
	
	/**
	 * Manager hooks each subclass provides. The delivery paths above call checkMessage,
	 * notifyDeliverToManager, isDeliveredMessage and removeExpiredMessage, while recover calls
	 * redeliver.
	 */
	public abstract boolean checkMessage(MessageImpl message);
	public abstract void notifyDeliverToManager(MessageImpl message);
	public abstract MessageImpl redeliver(String messageID);
	public abstract void acknowledge(String messageID);
	
	/**
	 * Removes an expired message through the subclass and counts it when the MBean statistics
	 * exist.
	 */
	private void removeExpiredMessage2(String messageID) {
		removeExpiredMessage(messageID);
		if(expiredMessageCount != null) {
			this.expiredMessageCount.increase();
		}
	}
	
	public abstract void removeExpiredMessage(String messageID);
	public abstract boolean isDeliveredMessage(MessageImpl message, long GConsumerID);

	/**
	 * Fetches the message back from the manager; null means there is nothing to redeliver. An
	 * unexpired message is marked redelivered and sent the same way deliver does, to a parked
	 * request, into the heap, or directly. Recover sends no delivery notice to the manager.
	 */
	public void recover(String messageID) throws JMSException{
		MessageImpl message = redeliver(messageID);
		if(message == null) return;
		message.setJMSRedelivered(true);
		if(MessageCheck.isNotExpiredMessage(message)) {
			if(isSynchronousReceive) {
				synchronized(this){
					if(isClosed) return;
					if(isSynchronousReceive) {
						// With no request waiting, the message is buffered until the next
						// synchronous request.
						if(waitMessage != null) {
							JMSServer.log(destination, 4115,
									new String[] { destination.getName(), message.getJMSMessageID(),	toString() }, 2);
							if(timer!=null) {
								timer.interrupt();
								timer = null;
							}
							waitMessage.setMessage(message);
							waitMessage.setRedelivered(true);
							if(sendTime != null) {
								waitMessage.sendStartTime = System.currentTimeMillis();
								waitMessage.sendTimeStat = sendTime;
								session.sendMessage(waitMessage);
							} else {
								session.sendMessage(waitMessage);
							}
							waitMessage = null;
						} else { 
							JMSServer.log("[JMSConsumer] of " + mbeanName + ", set asynchronous receive", 2);
							messageHeap.add(message);
						}
						return;
					}
				}
			}
			JMSServer.log(destination, 4117,
					new String[] { destination.getName(), message.getJMSMessageID(),	toString() }, 2);					
			sendMessage(message, true);
		} else {
			removeExpiredMessage2(message.getJMSMessageID());
			JMSServer.log(4118, 1);
		}
	}
	
	
	/**
	 * A parked request is answered with whatever message it already carries so the client is not
	 * left waiting. The heap is then dropped, so getBufferSize returns 0 and clearBuffer does
	 * nothing afterwards.
	 */
	public void close() {
		synchronized(this){
			isClosed = true;
			if(waitMessage != null) {
				if(timer!=null) {
					timer.interrupt();
					timer = null;
				}
				session.sendMessage(waitMessage);
				waitMessage = null;
			}
			this.messageHeap = null;
			session.removeConsumer(consumerID);
			destroyMBean();
			JMSServer.log("[JMSConsumer] (" + toString() + ") is closed", 2);
		}
	}
	
	public abstract void closeManager();
	public abstract DestinationImpl getDestination();
	public abstract SubscriptionManager getSubscriptionManager();
	
	/**
	 * The default never filters out local messages.
	 */
	public boolean NotDeliverLocalMessage(int messageConnectionID, int clientEntryID) {
		return false;
	}

	public long getGConsumerID() {
		return GConsumerID;
	}

	public void setGConsumerID(long _GConsumerID) {
		GConsumerID = _GConsumerID;
	}
	
	//===========================================================
	//                  MBean 관리
	//===========================================================
	private void destroyMBean() {
		// The statistics are detached from the session MBean before the consumer MBean is
		// destroyed. Errors from destroyMBean are ignored, and MBean is nulled so
		// getMBeanObjectName returns null.
		if (session != null) {
			if (session.jmsSessionRscMBean != null && MBean != null) {
				session.jmsSessionRscMBean.removeJMSConsumerStats((JMSConsumerStatsImpl)MBean.getstats());
			}
		}
		if (MBean != null) {
			try {
				MBean.destroyMBean();
			} catch (Exception e) {
			}
			MBean = null;
		}		
	}
	
	private void registerMBean() {
		// Without a session MBean, the statistic fields stay null, and every use of them in this
		// class except refresh checks for that.
		if (session.jmsSessionRscMBean == null) return;
		try {
			MBean = (JMSConsumerResource)JMSConsumerResource.createMBean(getMBeanName(), session.jmsSessionRscMBean.getObjectName(), this);
			//발빠르게 destination 이랑, durable subscriber 구분.
			SubscriptionManager subMgr = getSubscriptionManager();
			if (subMgr != null) {
				MBean.setDestination(subMgr.getDestination());
				if (subMgr.getJMSDestinationResource() != null) {
					MBean.setDestinationResourceObjectName(subMgr.getJMSDestinationResource().getObjectName());
				}
			}
			if (subMgr instanceof DurableSubscriptionManager) {
				DurableSubscriptionManager durMgr = (DurableSubscriptionManager)subMgr;
				MBean.setDurable(true);
				if (durMgr.jmsDurableSubscriberResourceMBean != null) {
					MBean.setDurableSubscriberResourceObjectName(durMgr.jmsDurableSubscriberResourceMBean.getObjectName());
				}
			}
			
			// The MBean's statistic objects are kept here so updates bypass the MBean.
			expiredMessageCount = (CountStatisticImpl)MBean.getExpiredMessageCount();
			messageCount = (CountStatisticImpl)MBean.getMessageCount();
			pendingMessageCount = (CountStatisticImpl)MBean.getPendingMessageCount();
			messageWaitTime =  (TimeStatisticImpl)MBean.getMessageWaitTime();
			sendTime = (TimeStatisticImpl)MBean.getSendTime();
			JMSConsumerStatsImpl stats = (JMSConsumerStatsImpl)MBean.getstats();
			if (MBean.getDestination() != null) stats.setOrigin(MBean.getDestination().getName());
			session.jmsSessionRscMBean.addJMSConsumerStats(stats);
		} catch (Exception e) {
			JMSServer.log("[JMSConsumer] Could not register JMSEndPointResource of " + getMBeanName());
		}
	}
	
	public String getMBeanName() {
		// The name is built once and cached. For example, a session name "Sess1" and consumerID 3
		// give "Sess1_Consumer-3".
		if (mbeanName == null) {
			return mbeanName = (session.getMBeanName() + "_Consumer-" + consumerID);
		}
		return mbeanName;
	}
	
	public ObjectName getMBeanObjectName() {
		if (MBean == null) return null;
		return MBean.getObjectName();
	}

    /**
     * set latest value from subscription manager
     */
    public void refresh() {
        // Copies the manager's current message count into the pending-message statistic.
        SubscriptionManager subMgr = getSubscriptionManager();
        if(subMgr != null){
            pendingMessageCount.setValue(subMgr.getMessageNumber());
        }
    }

    /**
     * Counts the message and records the wait as send time minus the JMS timestamp. For example, a
     * timestamp of 1000 and a send at 1250 record 250 ms. A negative result, from a timestamp
     * later than the send, is skipped. Exceptions from reading the timestamp are swallowed.
     */
    private void setWaitTime(long sendMessageEnd, Message message) {
        if(messageCount != null) {
            messageCount.increase();
        }
        if(messageWaitTime != null) {
            if(sendMessageEnd == 0) 
                sendMessageEnd = System.currentTimeMillis();
            try {
                if (message != null) {
                    long _waitTime = (sendMessageEnd - message.getJMSTimestamp());
                    if (_waitTime >= 0) {
                        messageWaitTime.addData(_waitTime);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void clearBuffer() {
        // Drains the heap by calling get until it returns null, and logs once only if the heap was
        // not empty.
        if(this.messageHeap != null){
                Comparable com = null;
            com = (Comparable)messageHeap.get();

            if(com != null){
                JMSServer.log("[JMSConsumer] of " + this.GConsumerID + ", clearing its internal buffer for NonDurableSubscriber");
            }
            
            while(com != null){
                com = (Comparable)messageHeap.get();
            }
        }
    }
    
    public int getBufferSize(){
        // The heap is null after close, which reports as an empty buffer.
        if(messageHeap == null)
            return 0;
        
        return messageHeap.size();
    }
}
