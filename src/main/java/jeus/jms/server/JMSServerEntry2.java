/*
 * Carries request and reply traffic between this JMS server and a fellow server over one socket.
 * The static factories open the socket, run a byte handshake that sends this server's address and
 * port, and only then open the entry. sendDataWithObserver parks the calling thread in
 * messageObserver under an observer ID and waits. sendAdminMessage either stores an acked reply in
 * that slot and wakes the thread, or hands an unacked ServerAdmin request to dispatch2, which
 * mostly answers with an acked EndNegotiation carrying the request's ID. closeEntry and
 * notifyDisconnection wake every parked thread.
 */
package jeus.jms.server;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.jms.JMSException;

import jeus.descriptor.jms.ServerInfoDescriptor;
import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.ServerInfo;
import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.CallBackAddressMessage;
import jeus.jms.common.admin.CallBackAddressMessage2;
import jeus.jms.common.admin.CallBackAddressMessage3;
import jeus.jms.common.admin.ClusterCreateDurable;
import jeus.jms.common.admin.ClusterGlobalRecover;
import jeus.jms.common.admin.ClusterRedeliverSet;
import jeus.jms.common.admin.EndNegotiation;
import jeus.jms.common.admin.GetJMSMessageID;
import jeus.jms.common.admin.GlobalAcknowledge;
import jeus.jms.common.admin.ServerAdmin;
import jeus.jms.common.admin.ServerMetaData1;
import jeus.jms.common.admin.ServerMetaData2;
import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.dispatcher.DataDispatcher;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DelivableMessage;
import jeus.jms.common.message.DelivablePackage;
import jeus.jms.common.net.CommunicationObserver;
import jeus.jms.common.util.IndexList;
import jeus.jms.common.util.IndexListWithLock;
import jeus.jms.common.util.ObjectPool;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.dispatcher.MessageDispatcher;
import jeus.util.ErrorMsgManager;

public class JMSServerEntry2 extends JMSClientEntry implements DataDispatcher, CommunicationObserver 
{
	/**
	 * Checked before and after the wait in sendDataWithObserver; when true, the caller gets null
	 * instead of a reply.
	 */
	private boolean isServerDown;
    	
	/**
	 * Locks registration in messageObserver and the wake-up loops, so a thread cannot register
	 * while closeEntry or notifyDisconnection is going through the slots.
	 */
	private byte[] closeMutex = new byte[0]; 	

	private boolean isPrimaryEntry = false;
	
	private boolean isBackupEntry = false;

    /**
     * This server's own address and port, taken at construction; dispatch stamps them onto every
     * incoming MessageImpl.
     */
    private String ipAddressSelf;	
	
	private int portSelf;
	
	/**
	 * The peer's description. sendDataWithObserver and notifyDisconnection (without pbManager)
	 * dereference it, so it must be set before either runs.
	 */
	public ServerInfo svrInfo;
		
	/**
	 * Wait limit in milliseconds, 20000 unless the property overrides it. If it passes with no
	 * reply, the slot still holds the Thread, the cast in sendDataWithObserver fails, and the
	 * caller gets the "presumed to be dead" JMSException.
	 */
	private static final int serverReadTimeout =
		ThreadPool.getIntParamValue(
			"jeus.jms.server.serverReadTimeout",
			20000);
	
    /**
     * threads waiting for a response, indexed by observer ID
     */

	private IndexList messageObserver = new IndexListWithLock();


	/**
	 * Set by PrimaryBackupManager's setters; when non-null, notifyDisconnection only forwards to
	 * it and does not close the entry or wake waiters.
	 */
	public PrimaryBackupManager pbManager;
		
	/**
	 * The entry is not opened here; the factories call openEntry only after their handshake
	 * succeeds.
	 */
	protected JMSServerEntry2(
		Socket socket, 
        MessageDispatcher dispatcher,
		ThreadPool threadPool,
		ObjectPool objectPool)
		throws Exception
	{
		super(socket, dispatcher, threadPool, objectPool, false, true);
				
		ipAddressSelf = JMSServer.getHostAddress();
		
		portSelf = JMSServer.getPort();			
	}	
  
    public synchronized void closeEntry() throws Exception
    {
		// The connection is closed first. Waiters woken below then find their own Thread in their
		// slot and fail with the dead-peer JMSException, unless a reply has already been stored.
		commEntry.closeEntry();
		
		/**
		 * All threads that are waiting for the response and 
		 * were dispatched to this destination are awaken
		 */
		synchronized(closeMutex)
		{	
			for (int i = 0; i < messageObserver.size(); i++)
			{
				try
				{
					Object obj = messageObserver.get(i);
					
					synchronized(obj)
					{
					  obj.notifyAll();	
					}
				}
				catch (Exception ex)
				{
				  // A slot that cannot be read or locked is reported and skipped, so the remaining
				  // waiters are still woken.
				  System.out.println("[JMS] JMSServerEntry, closeEntry thread dosen't wait");
				}	
			}
		}
    }	

	/**
	 * Returns the peer's reply for data. Returns null if isServerDown is set. Throws JMSException
	 * on interrupt, or when the wait ends without a reply.
	 */
	public DelivableMessage sendDataWithObserver(DelivableMessage data) throws Exception
	{
		Thread observer = Thread.currentThread();
		
		int observerID = -1;
		
		synchronized (closeMutex)
		{
			observerID = messageObserver.add(observer);		
		}		
		
		// The peer echoes this ID in its reply (dispatch2 copies it into its ack), and
		// sendAdminMessage uses it to find this slot.
		data.setObserverID(observerID);
												
		JMSServer.log("[JMSServerEntry2] sends data("+data.getClass().getName()+") with observerID("+data.getObserverID()+")" +
						" to "+svrInfo.ipAddress+":"+svrInfo.port+", and waits for response");
		
		// Sending while holding the observer's monitor means sendAdminMessage's notifyAll, which
		// needs the same monitor, cannot run until wait() releases it, so a fast reply's wake-up
		// is not lost.
		synchronized (observer)
		{
			try
			{
				sendData(data);
			}
			catch (Exception ex)
			{
				// The slot is freed before rethrowing, so a failed send does not leave its ID
				// registered.
				messageObserver.remove(observerID);
				throw ex;
			}
			
	    	try
	    	{
    			if (isServerDown)
    			{
    				messageObserver.remove(observerID);
    				return null;
    			}
    			
	    		// A notify, the timeout or a spurious wake-up all end the wait the same way, since
	    		// nothing loops. The slot content below decides the outcome.
	    		observer.wait(serverReadTimeout);
	    		
    			if (isServerDown)
    			{
    				messageObserver.remove(observerID);
    				return null;
    			}
	    	}
	    	catch (InterruptedException ex)
			{
				// An interrupt surfaces as a JMSException. The slot is removed first.
				messageObserver.remove(observerID);
				throw new JMSException(ErrorMsgManager.getLocalizedString(4800));					
			}
		}		
		
		/**
		 * The response put in place of the observer by sendAdminMessage
		 * is returned
		 */ 
		 
		 
		try
		{
			// Removing returns whatever the slot holds. A stored reply is returned; the waiting
			// Thread itself fails the cast and becomes the JMSException below.
			DelivableMessage message =(DelivableMessage)(messageObserver.remove(observerID));
		
			JMSServer.log("[JMSServerEntry2] received message("+message.getClass().getName()+") for observerID:"+observerID);
			return message;
		}
		catch (Exception ex)
		{
			throw new JMSException("[JMSServerEntry2] the fellow server ("+svrInfo.ipAddress+":"+svrInfo.port+") is presumed to be dead");
		}				
	}    
	
	/**
	 * Connects to a fellow server. On any failure after the socket opens, the socket is closed and
	 * the exception rethrown.
	 */
	public static JMSServerEntry2 getJMSServerEntryToFellow(
			String JMSFellowServerIP,
			int JMSFellowServerPort,
			MessageDispatcher dispatcher,			
			ThreadPool pool,
			ObjectPool objectPool) throws Exception
	{
		Socket socket = new Socket(JMSFellowServerIP, JMSFellowServerPort);	
		
		JMSServerEntry2 backupServerEntry;
		try
		{
		backupServerEntry = new JMSServerEntry2(socket, dispatcher, pool, objectPool);
		
		JMSServer.log("[JMSServerEntry2] tries to create it connecting to fellow server " +
		    JMSFellowServerIP+":"+JMSFellowServerPort);		
		
		// Order matters: the opening byte exchange, then this server's address (writeUTF) and port
		// (writeInt), then the closing 0x08 wait, and only then openEntry.
		JMSServerEntry.sendByteToSocket_waitResponse(socket, (byte)0x7, (byte)0x08);
		
		OutputStream os = socket.getOutputStream();

		DataOutputStream dos = new DataOutputStream(os);

		dos.writeUTF(JMSServer.getHostAddress());
		
		dos.writeInt(JMSServer.getPort());

		dos.flush();			
	
		JMSServerEntry.waitBytefromSocket(socket, (byte)0x08);

		backupServerEntry.openEntry(socket);
		}
		catch (Exception e)
		{
			socket.close();
			throw e;
		}
		
		return backupServerEntry;
	}	
	
	public static JMSServerEntry2 getBackupEntry(
			ServerInfoDescriptor backupInfo, MessageDispatcher dispatcher,			
			ThreadPool pool,
			ObjectPool objectPool) throws Exception
	{
		// Role code 0xE marks a backup connection; getPrimaryEntry uses 0xF.
		JMSServerEntry2 entry = getBackupPrimaryEntry(backupInfo, dispatcher, pool, objectPool, 0xE);
		entry.isBackupEntry = true;
		return entry;
	}

	public static JMSServerEntry2 getPrimaryEntry(
			ServerInfoDescriptor primaryInfo, MessageDispatcher dispatcher,			
		ThreadPool pool,
		ObjectPool objectPool) throws Exception
	{
		JMSServerEntry2 entry = getBackupPrimaryEntry(primaryInfo, dispatcher, pool, objectPool, 0xF);
		entry.isPrimaryEntry = true;
		return entry;
	}
		
	/**
	 * Same sequence as getJMSServerEntryToFellow, but it opens with bytes 0x0C and 0x0D and adds
	 * one role byte after the port. writeByte keeps only the low 8 bits, which 0xE and 0xF fit.
	 */
	private static JMSServerEntry2 getBackupPrimaryEntry(
		ServerInfoDescriptor serverInfo, MessageDispatcher dispatcher,			
		ThreadPool pool,
		ObjectPool objectPool,
		int backupOrPrimary
	) throws Exception
	{
		JMSServer.log("[JMSServerEntry2] tries to create it connecting to fellow server " +
		    serverInfo.getIpAddress()+":"+serverInfo.getPort());
		
		Socket socket = new Socket(serverInfo.getIpAddress(), serverInfo.getPort());
		
		JMSServerEntry2 serverEntry;
		try
		{
		serverEntry = new JMSServerEntry2(socket, dispatcher, pool, objectPool);		
			
		JMSServerEntry.sendByteToSocket_waitResponse(
				socket, (byte)0xC, (byte)0xD);
		
		OutputStream os = socket.getOutputStream();

		DataOutputStream dos = new DataOutputStream(os);

		dos.writeUTF(JMSServer.getHostAddress());
		
		dos.writeInt(JMSServer.getPort());
		
		dos.writeByte(backupOrPrimary);

		dos.flush();			
	
		JMSServerEntry.waitBytefromSocket(socket, (byte)0x08);

		serverEntry.openEntry(socket);
		}
		catch (Exception e)
		{
			socket.close();
			throw e;
		}
		
		return serverEntry;
	}	
	
	
	/**
	 * Admin messages listed in checkSpecialAdminMessage skip the superclass preparation.
	 * Everything else goes through it.
	 */
	void prepareDispatch(Object obj)
	{
		boolean _checkResult = checkSpecialAdminMessage(obj); 
		
		if (_checkResult)
		{
				return;	
		}		
		super.prepareDispatch(obj);		
	}

	/**
	 * True only for AdminMessages whose switch ID is one of the seven listed. For example, ID 72
	 * is true and 68 is false, and any non-admin object is false.
	 */
	private boolean checkSpecialAdminMessage(Object _obj)
	{
		if (!(_obj instanceof AdminMessage)) return false;

		AdminMessage admin = (AdminMessage)_obj;

		switch (admin.getSwitchID())
		{
			case 72:
			case 75:
			case 77:
			case 78:
			case 79:
			case 126:
			case 127:
				return true;
			default:
				return false;
		}
	}	
	
	/**
	 * Runs preparation, reduces a DelivablePackage to its MessageImpl, and resets that message
	 * with this server's address and port. The message, not the package, then goes to doDispatch.
	 */
	public void dispatch(Object obj)
	{
       
		JMSServer.log("[JMSServerEntry2] dispatchs obj("+obj.getClass().getName()+")");
		prepareDispatch(obj);
		
        if(obj instanceof DelivablePackage){

            DelivablePackage pkg = (DelivablePackage)obj;

            MessageImpl message = (MessageImpl) pkg.getMessage();
           
			JMSServer.log("[JMSServerEntry2] received DelivablePackage containing MessageImpl, so reset it to "+ipAddressSelf+":"+portSelf);

			MessageImpl.resetMessage(message, ipAddressSelf, portSelf);
			
            obj = message;
			
        } 
        else if (obj instanceof MessageImpl) 
        {
			
            MessageImpl message = (MessageImpl)obj;
            
			JMSServer.log("[JMS] JMSServerEntry2 received MessageImpl, so reset it to "+ipAddressSelf+":"+portSelf);

			MessageImpl.resetMessage(message, ipAddressSelf, portSelf);        	
            
        } 
        
		doDispatch(obj, false);
	}

	/**
	 * An unacked ServerAdmin is a request from the peer and goes to dispatch2. Anything else is a
	 * reply for the thread registered under its observer ID.
	 */
	public void sendAdminMessage(AdminMessage message)
	{
		
		if ((message instanceof ServerAdmin) && 
				!((ServerAdmin)message).isAcked())
		{
            dispatch2(message);
            return;
		}
		int observerID = message.getObserverID();
		
		Object waiter = messageObserver.get(observerID);
		// A null slot or one already holding a message is dropped, for example a second reply for
		// an ID whose first reply is already stored.
		if (!(waiter instanceof Thread))
		{
			JMSServer.log("[JMSServerEntry2] no thread waits for obj("+message.getClass().getName()+") with observerID "+observerID);
			return;
		}
		Thread observer = (Thread)waiter;
		
		try
		{
			// The reply replaces the Thread before the wake-up, so the waiter finds it when it
			// reads the slot.
			messageObserver.replace(message, observerID);
		}
		catch (Exception e)
		{
			JMSServer.log("[JMSServerEntry] problem in dispatching. No object to relace obj("+
				message.getClass().getName()+") with assumed observerID "+observerID, e);
		}					
		
		synchronized(observer)
		{
			observer.notifyAll();
		}
	}
	

	/**
	 * Handles requests from the peer. The ack is sent after the server action, so if the action
	 * throws, the exception is only printed, no ack goes back, and the peer's waiter runs into its
	 * timeout.
	 */
	private void dispatch2(AdminMessage admin)
	{	
		EndNegotiation dummyAck = new EndNegotiation();
		dummyAck.setAck(true);
		try
		{
			switch (admin.getSwitchID())
			{
			    case 68:
	                ClusterCreateDurable clusterCreateDur = (ClusterCreateDurable)admin;
	                JMSServer.log("[JMSServerEntry2] received CLUSTER_CREATE_DURABLE");
	                JMSServer.clusterCreateDurable(clusterCreateDur);
				    dummyAck.setObserverID(clusterCreateDur.getObserverID());
				    sendData(dummyAck);
			    break;
				case 69:				
					ClusterGlobalRecover gRecoverMsg = (ClusterGlobalRecover)admin;
					JMSServer.log("[JMSServerEntry2] received CLUSTER_RECOVER");				
					JMSServer.globalRecover(gRecoverMsg);
					dummyAck.setObserverID(gRecoverMsg.getObserverID());	
					sendData(dummyAck);
					break;
				case 70:
					ClusterRedeliverSet redeliverMsg = (ClusterRedeliverSet)admin;
					JMSServer.log("[JMSServerEntry2] received CLUSTER_REDELIVERSET");				
					JMSServer.setRedeliver(redeliverMsg);
					dummyAck.setObserverID(redeliverMsg.getObserverID());
					sendData(dummyAck);
				break;
				case 71:
					GlobalAcknowledge globalAck = (GlobalAcknowledge)admin;
					JMSServer.log("[JMSServerEntry2] received CLUSTER_ACKNOWLEDGE");
					JMSServer.globalAcknowledge(globalAck);
					dummyAck.setObserverID(globalAck.getObserverID());			
					sendData(dummyAck);
				break;
				case 72:
					GetJMSMessageID getMessage = (GetJMSMessageID)admin;
					JMSServer.log("[JMSServerEntry2] received CLUSTER_GET_MESSAGEID");				
					// The request object itself becomes the reply: its messageID is filled and it
					// is marked acked, so its observer ID goes back unchanged.
					getMessage.messageID = JMSServer.getNextMessageID();
					getMessage.setAck(true);			
					sendData(getMessage);
				break;
				case 74:
					CallBackAddressMessage3 callBack3 = (CallBackAddressMessage3)admin;
					JMSServer.log("[JMSServerEntry2] received CLUSTER_CALL_BACK_ADDRESS_REMOVE");					
					JMSServer.notifyCloseEntry2(callBack3.clientEntryIDRemoved);					
					dummyAck.setObserverID(callBack3.getObserverID());					
					sendData(dummyAck);
				break;					
				// Metadata cases 77, 78 and 79 send no reply.
				case 79:
					JMSServer.log("[JMSServerEntry2] received CLUSTER_SERVER_META_DATA_1");
					ServerMetaData1 svrMeta1 = (ServerMetaData1)admin;
					JMSServer.setFromMetaData1(svrMeta1);					
				break;
			    case 78:
					JMSServer.log("[JMSServerEntry2] received CLUSTER_SERVER_META_DATA_2");
					ServerMetaData2 svrMeta2 = (ServerMetaData2)admin;
					JMSServer.setFromMetaData2(svrMeta2);
				break;
			    case 77:
				    JMSServer.log("[JMSServerEntry2] received CLUSTER_SERVER_META_DATA_3 ");
				    ServerMetaData3 svrMeta3 = (ServerMetaData3)admin;
				    JMSServer.setFromMetaData3(svrMeta3);
			    break;			
			    case 76:
					CallBackAddressMessage2 callBack2 = (CallBackAddressMessage2)admin;
					CallBackAddressMessage cbAddrMsg = callBack2.callBackAddress;
					JMSServer.addClientEntryCallBack3(
						cbAddrMsg.getEntryID(), 
						cbAddrMsg.getIpAddress(), 
						cbAddrMsg.getPort());
					dummyAck.setObserverID(callBack2.getObserverID());																			
					sendData(dummyAck);
				break;
				case 126:
					JMSServer.log("[JMSServerEntry2] internal problem. CLUSTER_CHECK_DATA_INITIALIZATION case should not happen");
				break;
				case 127:
					JMSServer.log("[JMSServerEntry2] received CLUSTER_END_NEGOTIATION");
				
					// All flags and the provider are set before the notifyAll, so threads woken on
					// isServerNegotiating see the finished negotiation.
					JMSServer.isServerNegotiating[0] = false;
					
					JMSServer.isDataSetbyProvider = true;

					JMSServer.isMyselfDataProviding = false;
					
					JMSServer.serverInfoDataProviding = svrInfo;
						
					JMSServer.setFailOver(true);
			
					synchronized(JMSServer.isServerNegotiating)
					{
						JMSServer.isServerNegotiating.notifyAll();
					}						
					break;
				default :
					break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Without a manager: marks the peer dead, tells JMSServer, closes the entry and wakes every
	 * waiter, each of which then fails as in closeEntry.
	 */
	public void notifyDisconnection(java.lang.Exception ex)
	{
	    if (pbManager != null)
	    {
	    	pbManager.notifyDisconnection(ex);
	    }
	    else
	    {
			svrInfo.isDead = true;			
			JMSServer.notifyServerDead(svrInfo);			
			commEntry.closeEntry();

			/**
			 * All threads that are waiting for the response and 
			 * were dispatched to this destination are awaken
			 */
			synchronized(closeMutex)
			{	
				for (int i = 0; i < messageObserver.size(); i++)
				{
					try
					{
						Object obj = messageObserver.get(i);
					
						synchronized(obj)
						{
						  obj.notifyAll();	
						}
					}
					catch (Exception ex2)
					{
					  System.out.println("[JMS] JMSServerEntry2, closeEntry thread dosen't wait");
					}	
				}
			}	    	
	    }
	}
}
