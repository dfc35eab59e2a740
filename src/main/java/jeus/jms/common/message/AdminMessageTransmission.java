/*
 * Writes JMS administrative messages onto a DataIO stream as typed binary frames.
 * writeAdminMessage drives each frame. sendType emits the frame marker byte and the message's
 * switch ID, and sendException writes the message's attached exception. A switch on the switch ID
 * then calls the matching send method to write that type's body fields, and sendPackage closes the
 * frame with four routing IDs. The per-type send methods all write to the instance's single dio,
 * in a fixed order that a reader must consume in the same order, often with a 0 or 1 presence flag
 * before optional values or collections.
 */
package jeus.jms.common.message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;

import jeus.jms.common.admin.AcknowledgeMessage;
import jeus.jms.common.admin.AdminInfoMessage;
import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.AsynchronousReceiveMessage;
import jeus.jms.common.admin.BrowseQueueMessage;
import jeus.jms.common.admin.CallBackAddressMessage;
import jeus.jms.common.admin.CallBackAddressMessage2;
import jeus.jms.common.admin.CallBackAddressMessage3;
import jeus.jms.common.admin.CheckDataInitialization;
import jeus.jms.common.admin.CheckDestinationMessage;
import jeus.jms.common.admin.CheckQueueMessage;
import jeus.jms.common.admin.CloseConnectionConsumerMessage;
import jeus.jms.common.admin.CloseConnectionMessage;
import jeus.jms.common.admin.CloseConsumerMessage;
import jeus.jms.common.admin.CloseSessionMessage;
import jeus.jms.common.admin.ClusterCreateDurable;
import jeus.jms.common.admin.ClusterGlobalRecover;
import jeus.jms.common.admin.ClusterRedeliverSet;
import jeus.jms.common.admin.ClusterUnsubscribeDurabe;
import jeus.jms.common.admin.CreateConnectionMessage;
import jeus.jms.common.admin.CreateDurableConnectionConsumerMessage;
import jeus.jms.common.admin.CreateDurableSubscriberMessage;
import jeus.jms.common.admin.CreateNonDurableSubscriberMessage;
import jeus.jms.common.admin.CreateQueueConnectionConsumerMessage;
import jeus.jms.common.admin.CreateQueueReceiverMessage;
import jeus.jms.common.admin.CreateSessionMessage;
import jeus.jms.common.admin.CreateTemporaryQueueMessage;
import jeus.jms.common.admin.CreateTemporaryTopicMessage;
import jeus.jms.common.admin.CreateTopicConnectionConsumerMessage;
import jeus.jms.common.admin.DeleteTemporaryDestinationMessage;
import jeus.jms.common.admin.EndNegotiation;
import jeus.jms.common.admin.GetJMSMessageID;
import jeus.jms.common.admin.GlobalAcknowledge;
import jeus.jms.common.admin.GlobalTransactionCommitMessage;
import jeus.jms.common.admin.GlobalTransactionEndMessage;
import jeus.jms.common.admin.GlobalTransactionForgetMessage;
import jeus.jms.common.admin.GlobalTransactionPrepareMessage;
import jeus.jms.common.admin.GlobalTransactionRecoverMessage;
import jeus.jms.common.admin.GlobalTransactionRollbackMessage;
import jeus.jms.common.admin.LocalTransactionCommitMessage;
import jeus.jms.common.admin.MessageEntry;
import jeus.jms.common.admin.PersistentReceivedMessage;
import jeus.jms.common.admin.RecoverMessage;
import jeus.jms.common.admin.ServerMetaData1;
import jeus.jms.common.admin.ServerMetaData2;
import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.admin.SetClientIDMessage;
import jeus.jms.common.admin.SetServerSessionMessage;
import jeus.jms.common.admin.StartConnectionMessage;
import jeus.jms.common.admin.StartSessionMessage;
import jeus.jms.common.admin.StopConnectionConsumerMessage;
import jeus.jms.common.admin.StopConnectionMessage;
import jeus.jms.common.admin.StopSessionMessage;
import jeus.jms.common.admin.SynchronousReceiveMessage;
import jeus.jms.common.admin.SynchronousRequestMessage;
import jeus.jms.common.admin.UnsubscribeMessage;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TemporaryQueueImpl;
import jeus.jms.common.jms.destination.TemporaryTopicImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.session.tx.XidImpl;
import jeus.jms.server.message.MessageDeliverEntry;
import jeus.jms.server.persistent.DurableConsmerInfo;
import jeus.util.ErrorMsgManager;

/**
 * Holds one DataIO and the admin message currently being written. writeAdminMessage stores each
 * message in the message field, and every method writes to the shared dio. A frame therefore stays
 * contiguous only when one writeAdminMessage call finishes before another on the same instance
 * begins.
 */
public class AdminMessageTransmission extends AdminMessage {
	/**
	 * Set from the argument on each writeAdminMessage call and read by the switch and by
	 * sendPackage, so after a call returns it still refers to the last message written.
	 */
	private AdminMessage message;
	private byte[] buffer;
	private OutputStream output = null;
	/**
	 * Target of every write in this class, set once by the constructor. It is also handed to
	 * JMSMessageTransmission, XidImpl and destination writers, so their output lands inline in the
	 * same frame.
	 */
	private DataIO dio = null;

	/**
	 * Written by sendType as the first byte of each frame, ahead of the type ID.
	 */
	public static final int ADMINMESSAGE = 1;

	public AdminMessageTransmission(DataIO dio) {
		this.dio = dio;
	}

	/*      Core      */
	
	public void sendType(byte AdminType) throws JMSException, SocketException{
		// Writes the two-byte frame header: ADMINMESSAGE cast to a byte, then the caller's type
		// ID. SocketException and other IOExceptions are wrapped the same way, so callers receive
		// a JMSException in both cases, and writeAdminMessage then wraps that again with its own
		// message.
		try{
			dio.writeByte((byte) ADMINMESSAGE);
			dio.writeByte(AdminType);
		}catch(SocketException ex){
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4520));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4520));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Writes the routing IDs as ints in the order consumer, session, connection, observer.
	 * writeAdminMessage calls this after the body, so these are the last fields of each frame and
	 * a reader must consume the body before them.
	 */
	public void sendPackage(AdminMessage message) throws JMSException , SocketException{
		try{
			int consumer = message.getConsumerID();
			int session = message.getSessionID();
			int conn = message.getConnectionID();
			int obs = message.getObserverID();

			dio.writeInt(consumer);
			dio.writeInt(session);
			dio.writeInt(conn);
			dio.writeInt(obs);
		}
		catch(IOException ex){
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4521));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendException(JMSException ex) throws JMSException,SocketException{
		// Writes the message's JMSException with writeObject, placing it between the header and
		// the body of every frame; whatever getException returns is written, including when the
		// message carries no error.
		try{
			dio.writeObject(ex);	
		}catch(SocketException iex){
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4521));
			ex1.setLinkedException(iex);
			throw ex1;
		}
		catch(IOException iex){
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4521));
			ex1.setLinkedException(iex);
			throw ex1;
		}
	}
	
	/**
	 * Writes one complete frame for msg in the order header, exception, body, routing IDs. The
	 * cast to AdminMessage happens before either try block, so a msg of another class throws
	 * ClassCastException unwrapped. A JMSException from sendType or sendException is caught by the
	 * generic handler and becomes the linked exception of a new one.
	 */
	public void writeAdminMessage(Object msg) throws JMSException {
		// Initialized so the switch below can read it even though it is assigned inside the first
		// try; if that block fails, the method throws before the switch runs.
		byte AdminType = 0;
		message = (AdminMessage) msg;
		try{
			AdminType = message.getSwitchID();
			sendType(AdminType);
			JMSException ex = message.getException();
			sendException(ex);
		}
		catch(Exception ex){
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4522));
			ex1.setLinkedException(ex);
			throw ex1;
		}
			

		try {
			// Each case casts message to the class its switch ID pairs with and writes that
			// class's body. Labels must fit the byte range of AdminType, so none can exceed 127,
			// which is already the highest in use. An ID with no case, such as 73, falls to
			// default, and its frame carries only header, exception and routing IDs. A message
			// whose class does not match its ID throws ClassCastException here, which the handler
			// below wraps.
			switch (AdminType) {
				case 67:
					sendClusterUnsubscribeDurabe((ClusterUnsubscribeDurabe) message);
				break;

				case 68:
					sendClusterCreateDurable((ClusterCreateDurable) message);
				break;

				case 69:
					sendClusterGlobalRecover((ClusterGlobalRecover) message);
				break;

				case 70:
					sendClusterRedeliverSet((ClusterRedeliverSet) message);
				break;

				case 71:
					sendGlobalAcknowledge((GlobalAcknowledge) message);
				break;

				case 72:
					sendGetJMSMessageID((GetJMSMessageID) message);
				break;

				case 74:
					sendCallBackAddress3((CallBackAddressMessage3) message);
				break;

				case 76:
					sendCallBackAddress2((CallBackAddressMessage2) message);
				break;

				case 77:
					sendServerMetaData3((ServerMetaData3) message);
				break;

				case 78:
					sendServerMetaData2((ServerMetaData2) message);
				break;

				case 79:
					sendServerMetaData1((ServerMetaData1) message);
				break;

				case 80:
					sendCreateConnection((CreateConnectionMessage) message);
				break;

				case 82:
					sendSetClientID((SetClientIDMessage) message);
				break;

				case 85:
					sendCreateSession((CreateSessionMessage) message);
				break;

				case 87:
					sendCreateQueueReceiver((CreateQueueReceiverMessage) message);
				break;

				case 88:
					sendCreateNonDurableSubscriber((CreateNonDurableSubscriberMessage) message);
				break;

				case 89:
					sendCreateDurableSubscriber((CreateDurableSubscriberMessage) message);
				break;

				case 92:
					sendRecover((RecoverMessage) message);
				break;

				case 93:
					sendAcknowledge((AcknowledgeMessage) message);
				break;

				// sendAsynchronousReceive writes nothing, so a frame of type 95 holds no body
				// fields between the exception and the routing IDs.
				case 95:
					sendAsynchronousReceive((AsynchronousReceiveMessage) message);
				break;

				case 97:
					sendSynchronousRequest((SynchronousRequestMessage) message);
				break;

				case 98:
					sendCreateQueueConnectionConsumer((CreateQueueConnectionConsumerMessage) message);
				break;

				case 99:
					sendCreateTopicConnectionConsumer((CreateTopicConnectionConsumerMessage) message);
				break;

				case 100:
					sendCreateDurableConnectionConsumer((CreateDurableConnectionConsumerMessage) message);
				break;

				case 103:
					sendCheckDestination((CheckDestinationMessage) message);
				break;

				case 104:
					sendSetServerSession((SetServerSessionMessage) message);
				break;

				case 105:
					sendPersistentReceived((PersistentReceivedMessage) message);
				break;

				case 106:
					sendBrowseQueue((BrowseQueueMessage) message);
				break;

				case 107:
					sendCreateTemporaryQueue((CreateTemporaryQueueMessage) message);
				break;

				case 108:
					sendCreateTemporaryTopic((CreateTemporaryTopicMessage) message);
				break;

				case 109:
					sendDeleteTemporaryDestination((DeleteTemporaryDestinationMessage) message);
				break;

				case 110:
					sendUnsubscribe((UnsubscribeMessage) message);
				break;

				case 111:
					sendMessageEntry((MessageEntry) message);
				break;

				case 113:
					sendCallBackAddress((CallBackAddressMessage) message);
				break;

				case 115:
					sendLocalTransactionCommit((LocalTransactionCommitMessage) message);
				break;

				case 116:
					sendGlobalTransactionEnd((GlobalTransactionEndMessage) message);
				break;

				case 117:
					sendAdminInfo((AdminInfoMessage) message);
				break;

				case 120:
					sendGlobalTransactionPrepare((GlobalTransactionPrepareMessage) message);
				break;

				case 122:
					sendGlobalTransactionCommit((GlobalTransactionCommitMessage) message);
				break;

				case 123:
					sendGlobalTransactionRollback((GlobalTransactionRollbackMessage) message);
				break;

				case 124:
					sendGlobalTransactionRecover((GlobalTransactionRecoverMessage) message);
				break;

				case 125:
					sendGlobalTransactionForget((GlobalTransactionForgetMessage) message);
				break;

				case 126:
					sendCheckDataInitialization((CheckDataInitialization) message);
				break;

				case 127:
					sendEndNegotiation((EndNegotiation) message);
				break;

				default:
				break;
			}
			// Runs for every switch ID, including those that fall to default, so each frame ends
			// with the four routing IDs.
			sendPackage(message);
		}catch(SocketException ex){
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4523));
			ex1.setLinkedException(ex);
			throw ex1;
			}
		catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4523));
			ex1.setLinkedException(ex);
			throw ex1;
		}

	} //end writeAdminMessage 

	/*      Method      */
	public void sendMessageEntryArrayList(ArrayList arrayList)
			throws JMSException {
		// Writes int 0 for a null or empty list. Otherwise it writes int 1, the entry count, and
		// for each entry its JMSMessageID string followed by its consumer ID int; two entries give
		// 1, 2, id1, c1, id2, c2. A non-MessageEntry element throws ClassCastException, which this
		// IOException handler does not catch, so it reaches the caller's handler.
		try {
			if (arrayList == null || arrayList.size() == 0) dio
					.writeInt(0);
			else {
				dio.writeInt(1);
				dio.writeInt(arrayList.size());
				for (int i = 0; i < arrayList.size(); i++) {
					MessageEntry msgEntry = (MessageEntry) arrayList.get(i);
					dio.writeString(msgEntry.getJMSMessageID());
					dio.writeInt(msgEntry.getConsumerID());
				}
			}
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4524));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Writes three sections. The acknowledge list and the produced messages each get an int
	 * presence flag and, when present, go out whole through writeObject rather than entry by
	 * entry. Message IDs are written as a count followed by that many strings, with no separate
	 * flag: three IDs give 3, id1, id2, id3, and null or empty gives a single 0.
	 */
	public void sendLocalTransactionCommit(LocalTransactionCommitMessage message) throws JMSException {
		try {
			ArrayList acknowledgeList = message.getAcknowledgeList();
			Vector producedMessages = message.getProducedMessages();
			String[] messageIDs = message.getMessageIDs();

			if (acknowledgeList == null || acknowledgeList.size() == 0){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				dio.writeObject(acknowledgeList);
			}
			if (producedMessages == null || producedMessages.size() == 0){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				dio.writeObject(producedMessages);
			}
			if (messageIDs == null || messageIDs.length == 0){
                dio.writeInt(0);
            } else {
				int length = messageIDs.length;
				dio.writeInt(length);
				for (int i=0 ; i<length ; i++) {
					dio.writeString(messageIDs[i]);
				}
			}
            
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendAdminInfo(AdminInfoMessage message) throws JMSException {
		try {
			// The body is the single info byte.
			dio.writeByte(message.info);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendGlobalTransactionPrepare(GlobalTransactionPrepareMessage message) throws JMSException {
		// Writes int 0 when no Xid is set, otherwise int 1 followed by the Xid's own external
		// form; forget and rollback use the same layout.
		try {
			XidImpl xid = message.xid;
			if (xid == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				xid.JwriteExternal(dio);
			}
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendGlobalTransactionForget(GlobalTransactionForgetMessage message) throws JMSException {
		try {
			XidImpl xid = message.xid;
			if (xid == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				xid.JwriteExternal(dio);
			}
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendGlobalTransactionRecover(GlobalTransactionRecoverMessage message) throws JMSException {
		// A null array writes int 0. A non-null array writes int 1, its length and each Xid in
		// order, so an empty array yields 1 then 0. A null element throws NullPointerException,
		// which the generic handler wraps.
		try {
			XidImpl[] xidList = message.xidList;
			if (xidList == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				dio.writeInt(xidList.length);
				for (int i=0; i<xidList.length; i++) {
					XidImpl _xid = xidList[i];
					_xid.JwriteExternal(dio);
				}
			}
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendGlobalTransactionRollback(GlobalTransactionRollbackMessage message) throws JMSException {
		try {
			XidImpl xid = message.xid;
			if (xid == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				xid.JwriteExternal(dio);
			}
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendGlobalTransactionCommit(GlobalTransactionCommitMessage message) throws JMSException {
		// Combines the Xid section used by prepare with a message ID count and strings. The count
		// stands in for a presence flag, so two IDs write 2, id1, id2 and none writes 0.
		try {
			XidImpl xid = message.xid;
			String[] messageIDs = message.messageIDs;
			
			if (xid == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				xid.JwriteExternal(dio);
			}
			
			if ((messageIDs == null) || (messageIDs.length == 0))
				dio.writeInt(0);
			else{
				dio.writeInt(messageIDs.length);
				for (int i=0; i<messageIDs.length; i++) {
					dio.writeString(messageIDs[i]);
				}
			}
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Writes the acknowledge list, the produced messages and the Xid, each preceded by an int
	 * presence flag. Unlike sendLocalTransactionCommit, the list and the messages are written
	 * element by element. Each acknowledged entry becomes its message ID, its getGConsumerID value
	 * as a long, a destination kind byte and the destination's external form.
	 */
	public void sendGlobalTransactionEnd(GlobalTransactionEndMessage message) throws JMSException {
		try {
			ArrayList acknowledgeList = message.acknowledgeList;
			Vector producedMessages = message.producedMessages;
			
			if (acknowledgeList == null || acknowledgeList.size() == 0) dio
					.writeInt(0);
			else {
				dio.writeInt(1);
				int arraySize = acknowledgeList.size();
				dio.writeInt(arraySize);
				for (int i = 0; i < arraySize; i++) {
					MessageEntry msgEntry = (MessageEntry) acknowledgeList.get(i);
					dio.writeString(msgEntry.getJMSMessageID());
					dio.writeLong(msgEntry.getGConsumerID());
					
					// destination kind marker: 16 for queues, 17 otherwise
					DestinationImpl destImpl = (DestinationImpl)msgEntry.getDestination();
					// A null destination fails the instanceof test, gets kind 17, and then fails
					// at JwriteExternal with a NullPointerException that the generic handler
					// wraps.
					if(destImpl instanceof QueueImpl){
						dio.writeByte((byte) 16);
					}
					else{
						dio.writeByte((byte) 17);
					}
					destImpl.JwriteExternal(dio);
				}
			}			
			if (producedMessages == null || producedMessages.size() == 0){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				dio.writeInt(producedMessages.size());
				// One transmission object wraps the same dio, so whatever it writes for each
				// message follows the count, in the Vector's element order.
				JMSMessageTransmission jmsMessage = new JMSMessageTransmission(dio);
				for (Enumeration enumeration = producedMessages.elements(); enumeration
						.hasMoreElements();) {
					MessageImpl item = (MessageImpl) enumeration.nextElement();
					jmsMessage.getMessage(item);
				}
			}
			XidImpl xid = message.xid;
			if (xid == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				xid.JwriteExternal(dio);
			}
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendAcknowledge(AcknowledgeMessage message) throws JMSException {
		try {
			// Delegates to sendMessageEntryArrayList. Any failure, including a ClassCastException
			// from a non-MessageEntry element, is rewrapped here with this method's own message.
			sendMessageEntryArrayList(message.getAcknowledgeList());
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4525));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * This method and the ones through sendCloseConnectionConsumer write nothing to dio.
	 */
	public void sendCloseConnection(CloseConnectionMessage message) {
	}

	public void sendStartConnection(StartConnectionMessage message) {
	}

	public void sendStopConnection(StopConnectionMessage message) {
	}

	public void sendCloseSession(CloseSessionMessage message) {
	}

	public void sendStartSession(StartSessionMessage message) {
	}

	public void sendStopSession(StopSessionMessage message) {
	}

	public void sendSynchronousReceive(SynchronousReceiveMessage message) {
	}

	public void sendAsynchronousReceive(AsynchronousReceiveMessage message) {
	}

	public void sendCloseConsumer(CloseConsumerMessage message) {
	}

	public void sendStopConnectionConsumer(StopConnectionConsumerMessage message) {
	}

	public void sendCloseConnectionConsumer(CloseConnectionConsumerMessage message) {
	}

	/* Send Message */
	public void sendBrowseQueue(BrowseQueueMessage message) throws JMSException {
		// Writes the queue, then a selector-validity byte. With a valid selector the byte is 1,
		// followed by the selector string and the messages as an int presence flag, a count and
		// each message. An invalid selector writes byte 0 and nothing more. A getQueue result that
		// is not a QueueImpl fails the cast; that exception is not caught here but by
		// writeAdminMessage.
		try {
			((QueueImpl) message.getQueue()).JwriteExternal(dio);
			if (!(message.getInvalidSelector())) {

				dio.writeByte((byte) 1);
				dio.writeString(message.getSelector());
				Vector msgVector = message.getMessages();
				// Null and empty Vectors both write a single 0, so the stream does not distinguish
				// them.
				if (msgVector == null){
                    dio.writeInt(0);
                } else if (msgVector.size() == 0){
                    dio.writeInt(0);
                } else {
					dio.writeInt(1);
					dio.writeInt(msgVector.size());
					JMSMessageTransmission jmsMessage = new JMSMessageTransmission(dio);
					for ( Enumeration enumeration = msgVector.elements(); enumeration
							.hasMoreElements();) {
						MessageImpl item = (MessageImpl) enumeration
								.nextElement();
						jmsMessage.getMessage(item);
					}
				}
			} else{
                dio.writeByte((byte) 0);
            }
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4526));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCheckDestination(CheckDestinationMessage message)
			throws JMSException {
		try {
			// Host address and port follow only when the destination exists; for a missing one the
			// body ends at the false boolean.
			dio.writeString(message.getDestinationName());
			boolean b = message.isExists();
			dio.writeBoolean(b);
			if (b) {
				dio.writeString(message.getHostAddress());
				dio.writeInt(message.getPort());
			}
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4527));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCheckQueue(CheckQueueMessage message) throws JMSException {
		try {
			// Writes the queue name, then its isExists value.
			dio.writeString(message.getQueueName());
			dio.writeBoolean(message.isExists());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4528));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCallBackAddress(CallBackAddressMessage message) throws JMSException {
		try {
			// Writes IP address, port, entry ID and reconnect flag in that order;
			// sendCallBackAddress2 reuses this layout for its nested message.
			dio.writeString(message.getIpAddress());
			dio.writeInt(message.getPort());
			dio.writeInt(message.getEntryID());
			dio.writeBoolean(message.getReconnect());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4547));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateConnection(CreateConnectionMessage message) throws JMSException {
		try {
			// The new connection ID precedes the client ID.
			dio.writeInt(message.getNewConnectionID());
			
			dio.writeString(message.getClientID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4529));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateDurableConnectionConsumer(CreateDurableConnectionConsumerMessage message) throws JMSException {
		try {
			// Field order is destination, selector, durable name, new connection consumer ID,
			// local consumer ID; unlike sendCreateDurableSubscriber there is no noLocal boolean.
			message.getDestination().JwriteExternal(dio);
			String selector = message.getSelector();
			
			dio.writeString(selector);
			String durable = message.getDurableName();
			dio.writeString(durable);
			int consumerID = message.getNewConnectionConsumerID();
			dio.writeInt(consumerID);
			dio.writeInt(message.getLocalConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4530));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateDurableSubscriber(CreateDurableSubscriberMessage message) throws JMSException {
		try {
			// Same order as sendCreateNonDurableSubscriber, with the durable name inserted between
			// the noLocal flag and the two consumer IDs.
			message.getDestination().JwriteExternal(dio);
			dio.writeString(message.getSelector());
			dio.writeBoolean(message.getNoLocal());
			dio.writeString(message.getDurableName());
			dio.writeInt(message.getNewConsumerID());
			dio.writeInt(message.getLocalConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4531));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateNonDurableSubscriber(CreateNonDurableSubscriberMessage message) throws JMSException {
		try {
			// Writes destination, selector, noLocal flag, new consumer ID and local consumer ID.
			message.getDestination().JwriteExternal(dio);
			dio.writeString(message.getSelector());
			dio.writeBoolean(message.getNoLocal());
			dio.writeInt(message.getNewConsumerID());
			dio.writeInt(message.getLocalConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4532));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateQueueConnectionConsumer(CreateQueueConnectionConsumerMessage message) throws JMSException {
		try {
			// Queue connection consumers, topic connection consumers and queue receivers share one
			// layout: destination, selector, new ID, local consumer ID.
			message.getDestination().JwriteExternal(dio);
			dio.writeString(message.getSelector());
			dio.writeInt(message.getNewConnectionConsumerID());
			dio.writeInt(message.getLocalConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4533));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateQueueReceiver(CreateQueueReceiverMessage message) throws JMSException {
		try {
			message.getDestination().JwriteExternal(dio);
			dio.writeString(message.getSelector());
			dio.writeInt(message.getNewConsumerID());
			dio.writeInt(message.getLocalConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4534));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateSession(CreateSessionMessage message) throws JMSException {
		try {
			// Transacted flag first, then the new session ID.
			dio.writeBoolean(message.isTransacted);
			dio.writeInt(message.getNewSessionID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4535));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateTemporaryQueue(CreateTemporaryQueueMessage message) throws JMSException {
		try {
			// Writes int flag 0 when no temporary queue is attached, else 1 followed by the
			// queue's external form; sendCreateTemporaryTopic mirrors this.
			TemporaryQueueImpl tq = message.getTemporaryQueue();
			if (tq == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				tq.JwriteExternal(dio);
			}
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4536));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateTemporaryTopic(CreateTemporaryTopicMessage message) throws JMSException {
		try {
			TemporaryTopicImpl tt = message.getTemporaryTopic();
			if (tt == null){
                dio.writeInt(0);
            } else {
				dio.writeInt(1);
				tt.JwriteExternal(dio);
			}
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4537));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCreateTopicConnectionConsumer(CreateTopicConnectionConsumerMessage message) throws JMSException {
		try {
			message.getDestination().JwriteExternal(dio);
			dio.writeString(message.getSelector());
			dio.writeInt(message.getNewConnectionConsumerID());
			dio.writeInt(message.getLocalConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4538));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendDeleteTemporaryDestination( DeleteTemporaryDestinationMessage message) throws JMSException {
		try {
			// The body is the destination's external form alone.
			message.getDestination().JwriteExternal(dio);
            
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4539));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendMessageEntry(MessageEntry message) throws JMSException {
		try {
			// Only the message ID is written here. Unlike entries in sendMessageEntryArrayList,
			// the consumer ID reaches the stream through the routing IDs that sendPackage appends.
			dio.writeString(message.getJMSMessageID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4540));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendRecover(RecoverMessage message) throws JMSException {
		try {
			// The delay goes first as a long, then the recover list in the
			// sendMessageEntryArrayList format.
			dio.writeLong(message.delayTime);
			sendMessageEntryArrayList(message.getRecoverList());
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4541));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendSetClientID(SetClientIDMessage message) throws JMSException {
		try {
			// Client ID, then the isPermitted value.
			dio.writeString(message.getClientID());
			dio.writeBoolean(message.isPermitted());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4542));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendSetServerSession(SetServerSessionMessage message) throws JMSException {
		try {
			// Three ints: consumer connection ID, consumer session ID, new consumer ID.
			dio.writeInt(message.getConsumerConnectionID());
			dio.writeInt(message.getConsumerSessionID());
			dio.writeInt(message.getNewConsumerID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4543));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendSynchronousRequest( SynchronousRequestMessage message) throws JMSException {
		try {
			// Writes the timeout and the getGConsumerID value as longs, with the redelivered flag
			// between them. It then writes int 0 when no message is attached, or int 1 followed by
			// the message.
			dio.writeLong(message.getTimeout());
			dio.writeBoolean(message.getRedelivered());
			
			dio.writeLong(message.getGConsumerID());
			MessageImpl msgObj = message.getMessage();
			
			if (msgObj == null)
				dio.writeInt(0);
			else{
				dio.writeInt(1);
				// the message class type precedes the message body
				dio.writeByte(msgObj.typeMsgClass);
				msgObj.JwriteExternal(dio);
			}		
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4544));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendUnsubscribe(UnsubscribeMessage message) throws JMSException {
		try {
			// The body is the name alone.
			dio.writeString(message.getName());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4545));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendPersistentReceived(PersistentReceivedMessage message) throws JMSException {
		try {
			dio.writeString(message.getJMSMessageID());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4546));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendCheckDataInitialization(CheckDataInitialization message) throws JMSException {
		try {
			// Two booleans: the initialized field, then the isAcked value.
			dio.writeBoolean(message.initialized);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendEndNegotiation(EndNegotiation message) throws JMSException {
		try {
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendServerMetaData1(ServerMetaData1 message) throws JMSException {
		// Writes the client arrays, then the groups prefixed NonDur_, Receiver_ and Durable_, then
		// currentMessageID and currentGConsumerID as longs. Each array is written independently
		// with its own presence byte and length, so nothing here checks that the arrays within a
		// group have equal lengths.
		try {
			sendStringArray(message.clientIDS, dio);
			sendBooleanArray(message.isActiveS, dio);
			sendIntArray(message.clientEntryIDS, dio);
			sendStringArray(message.ipAddressS, dio);
			sendIntArray(message.portS, dio);

			sendLongArray(message.NonDur_GConsumerIDS, dio);
			sendIntArray(message.NonDur_ClientEntryIDS, dio);
			sendIntArray(message.NonDur_LocalConsumerIDS, dio);
			sendStringArray(message.NonDur_DestNameS, dio);

			sendLongArray(message.Receiver_GConsumerIDS, dio);
			sendIntArray(message.Receiver_ClientEntryIDS, dio);
			sendIntArray(message.Receiver_LocalConsumerIDS, dio);
			sendStringArray(message.Receiver_DestNameS, dio);

			sendLongArray(message.Durable_GConsumerIDS, dio);
			sendIntArray(message.Durable_ClientEntryIDS, dio);
			sendIntArray(message.Durable_LocalConsumerIDS, dio);
			sendStringArray(message.Durable_DestNameS, dio);
			sendStringArray(message.Durable_ClientIDS, dio);
			sendStringArray(message.Durable_DurableNameS, dio);

			dio.writeLong(message.currentMessageID);
			dio.writeLong(message.currentGConsumerID);

		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * The array helpers write a byte flag, not the int flag the send methods use. Null or empty
	 * gives byte 0; otherwise byte 1, an int length and the elements, so {5, 7} becomes 1, 2, 5,
	 * 7.
	 */
	private static void sendIntArray(int[] intarray, DataIO tdio) throws IOException {
		if ((intarray == null) || (intarray.length == 0)) {
			tdio.writeByte((byte) 0);
			return;
		}

		tdio.writeByte((byte) 1);
		tdio.writeInt(intarray.length);
		for (int i = 0; i < intarray.length; i++) {
			tdio.writeInt(intarray[i]);
		}
	}
	
	/**
	 * Same layout as sendIntArray, with each element written as a boolean.
	 */
	private static void sendBooleanArray(boolean[] booleanarray, DataIO tdio) throws IOException {
		if ((booleanarray == null) || (booleanarray.length == 0)) {
			tdio.writeByte((byte) 0);
			return;
		}

		tdio.writeByte((byte) 1);
		tdio.writeInt(booleanarray.length);

		for (int i = 0; i < booleanarray.length; i++) {
			tdio.writeBoolean(booleanarray[i]);
		}
	}
	
	/**
	 * Same layout as sendIntArray, with each element written through writeString.
	 */
	private static void sendStringArray(String[] stringarray, DataIO tdio) throws IOException {
		if ((stringarray == null) || (stringarray.length == 0)) {
			tdio.writeByte((byte) 0);
			return;
		}

		tdio.writeByte((byte) 1);
		tdio.writeInt(stringarray.length);

		for (int i = 0; i < stringarray.length; i++) {
			tdio.writeString(stringarray[i]);
		}
	}
	
	/**
	 * Same layout as sendIntArray, with each element written as a long.
	 */
	private static void sendLongArray(long[] longarray, DataIO tdio) throws IOException {
		if ((longarray == null) || (longarray.length == 0)) {
			tdio.writeByte((byte) 0);
			return;
		}

		tdio.writeByte((byte) 1);
		tdio.writeInt(longarray.length);
		for (int i = 0; i < longarray.length; i++) {
			tdio.writeLong(longarray[i]);
		}
	}
	
	public void sendServerMetaData2(ServerMetaData2 message) throws JMSException {
		// Writes the queue count taken from messages.length, then for each queue its name, a
		// message count and the messages; an absent list writes count 0 with no flag. queueName is
		// indexed with the same i, so it needs at least as many entries as messages, or
		// ArrayIndexOutOfBoundsException escapes this IOException handler.
		try {
			int totalQueues = 0;
			// With no queues the body is the single 0, and the method returns before queueName is
			// read, so queueName may then be null.
			if ((message.messages == null) || (message.messages.length == 0)) {
				dio.writeInt(0);
				return;
			}

			totalQueues = message.messages.length;
			dio.writeInt(totalQueues);
			for (int i = 0; i < totalQueues; i++) {
				String queueName = message.queueName[i];
				Vector msgVector = message.messages[i];

				dio.writeString(queueName);
				if (msgVector == null || msgVector.size() == 0){
                    dio.writeInt(0);
                } else {
					dio.writeInt(msgVector.size());
					JMSMessageTransmission jmsMessage = new JMSMessageTransmission(dio);
					for (Enumeration enumeration = msgVector.elements(); enumeration.hasMoreElements();) {
						MessageImpl item = (MessageImpl) enumeration .nextElement();
						jmsMessage.getMessage(item);
					}
				}
			}
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendServerMetaData3(ServerMetaData3 message) throws JMSException {
		// Writes three sections, each led by an int count. The first maps topic names to lists of
		// MessageDeliverEntry, the second is the DurableConsmerInfo list, and the third maps topic
		// names to long arrays. None of the three collections may be null, because a
		// NullPointerException is not caught here and reaches writeAdminMessage's handler.
		try {
			HashMap topicNameToDelivery = message.topicNameToDelivery;
			int topicNameToDelivery_size = topicNameToDelivery.size();
			dio.writeInt(topicNameToDelivery_size);

			Object[] topicNames, deliverEntries;
			// Names and entries come from separate toArray calls on the same HashMap. Index i
			// pairs a name with its own value only because keySet and entrySet iterate an
			// unmodified HashMap in the same order, so the map must not change during the write.
			topicNames = (Object[])topicNameToDelivery.keySet().toArray ();
			deliverEntries = (Object[])topicNameToDelivery.entrySet().toArray();

			for (int i = 0; i < topicNameToDelivery_size; i++) {
				dio.writeString((String)topicNames[i]);
				// Each value must be an ArrayList of MessageDeliverEntry; its size is written,
				// then every entry in its external form.
				ArrayList deliveryEntryList = (ArrayList)((Map.Entry)deliverEntries[i]).getValue ();

				int deliveryEntryList_size = deliveryEntryList.size();
				dio.writeInt(deliveryEntryList_size);

				for (int j = 0; j < deliveryEntryList_size ; j++) {
					MessageDeliverEntry msgEntry = (MessageDeliverEntry)deliveryEntryList.get(j);
					msgEntry.JwriteExternal(dio);
				}
			}

			ArrayList durableList = message.durableList;
			int durablelist_size = durableList.size();
			dio.writeInt(durablelist_size);

			for ( int i = 0; i < durablelist_size; i++) {
				DurableConsmerInfo durableInfo = (DurableConsmerInfo)durableList.get(i);				
				durableInfo.JwriteExternal(dio);
			}

			HashMap nondurTopicToList = message.nondurTopicnameToList;
			int nondurTopicToList_size = nondurTopicToList.size ();
			dio.writeInt(nondurTopicToList_size);

			Object[] NonDurTopicNames, NonDurGConIDs;
			// Paired by index like the topic map above. Each value must be a long array, written
			// as its length then its elements with no presence flag, so a null array fails.
			NonDurTopicNames = nondurTopicToList.keySet().toArray();
			NonDurGConIDs = nondurTopicToList.entrySet().toArray ();
			for (int i = 0; i < nondurTopicToList_size; i++) {
				dio.writeString((String)NonDurTopicNames[i]);
				long[] tpGConIDs = (long[])((Map.Entry)NonDurGConIDs[i]).getValue ();
				dio.writeInt(tpGConIDs.length);
				for (int j = 0; j < tpGConIDs.length; j++){
                    dio.writeLong(tpGConIDs[j]);
                }
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendCallBackAddress2(CallBackAddressMessage2 message) throws JMSException {
		// Writes the nested callBackAddress in the sendCallBackAddress layout. There is no handler
		// here because sendCallBackAddress already wraps its I/O failures.
		sendCallBackAddress(message.callBackAddress);
	}
	
	public void sendCallBackAddress3(CallBackAddressMessage3 message) throws JMSException {
		try {
			// The body is the clientEntryIDRemoved int.
			dio.writeInt(message.clientEntryIDRemoved);
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendGetJMSMessageID(GetJMSMessageID message) throws JMSException {
		try {
			// Message ID, then the isAcked value.
			dio.writeString(message.messageID);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public void sendGlobalAcknowledge(GlobalAcknowledge message) throws JMSException {
		try {
			// Writes ackData with writeBytes, then howMany as an int and the isAcked value;
			// sendClusterGlobalRecover uses the identical layout.
			dio.writeBytes(message.ackData);
			dio.writeInt(message.howMany);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendClusterRedeliverSet(ClusterRedeliverSet message) throws JMSException {
		try {
			// A target_type of 1 adds the destination name, 3 adds destination name, durable name
			// and client ID, and any other value adds nothing before the message ID and isAcked
			// value. target_type itself is not written by this method.
			byte _type = message.target_type;
			if(_type == 1) {
				dio.writeString(message.destinationName);
			} else if(_type == 3) {
				dio.writeString(message.destinationName);
				dio.writeString(message.durableName);
				dio.writeString(message.clientID);
			} 
			
			dio.writeString(message.messageID);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendClusterGlobalRecover(ClusterGlobalRecover message) throws JMSException {
		try {
			dio.writeBytes(message.ackData);
			dio.writeInt(message.howMany);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendClusterCreateDurable(ClusterCreateDurable message) throws JMSException {
		try {
			// Topic, durable name, client ID and selector strings, then the isAcked value.
			dio.writeString(message.topicName);
			dio.writeString(message.durableName);
			dio.writeString(message.clientID);
			dio.writeString(message.selector);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	public void sendClusterUnsubscribeDurabe(ClusterUnsubscribeDurabe message) throws JMSException {
		try {
			// Durable name and client ID, then the isAcked value; unlike sendClusterCreateDurable,
			// no topic name or selector is written.
			dio.writeString(message.durableName);
			dio.writeString(message.clientID);
			dio.writeBoolean(message.isAcked());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4548));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
}
