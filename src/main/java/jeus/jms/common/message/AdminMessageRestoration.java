/*
 * Decodes the administrative records of a JMS client/server protocol from a DataIO stream into
 * AdminMessage subclasses. getAdminMessage reads a type byte and a serialized JMSException, keeps
 * the exception in a field, then dispatches to one reader per type. Each reader pulls its body
 * fields in a fixed order, usually attaches the stored exception, and finishes through
 * getDelivablePackage, which reads four routing ints that trail every body. Nested JMS messages
 * are decoded by JMSMessageRestoration and destinations, Xids and delivery entries by their own
 * JreadExternal, all on the same stream, so every read must match the writer's order exactly.
 */
package jeus.jms.common.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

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
import jeus.jms.common.admin.DataProviderInit;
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
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.BytesMessageImpl;
import jeus.jms.common.jms.message.MapMessageImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.ObjectMessageImpl;
import jeus.jms.common.jms.message.StreamMessageImpl;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.jms.common.jms.session.tx.XidImpl;
import jeus.jms.server.message.MessageDeliverEntry;
import jeus.jms.server.persistent.DurableConsmerInfo;
import jeus.util.ErrorMsgManager;

public class AdminMessageRestoration extends AdminMessage{
	private DataInputStream dis=null;
	/**
	 * Source of every read in this class; all readers advance the same stream position, so calls
	 * must follow the order in which records were written.
	 */
	private DataIO dio;
	private byte[] buffer;
	/**
	 * Exception decoded from the record header by getAdminMessage and copied onto the message by
	 * most readers; it keeps its last value until the next getAdminMessage call, so a reader
	 * called on its own sees whatever the previous header left here.
	 */
	private JMSException ex;

	/**
	 * Only the stream is set here; ex stays null until getAdminMessage runs.
	 */
	public AdminMessageRestoration(DataIO dio) {
		this.dio = dio;
	}

	/**
	 * Resolves a destination through JNDI with a fresh InitialContext, using the name with
	 * surrounding whitespace trimmed.
	 */
	public Destination getDestination(String name)
			throws JMSException {
		Destination dest;
		Context ctx = null;
		try {
			ctx = new InitialContext();
			dest = (Destination) ctx.lookup(name.trim());
			// A lookup that returns null and one that fails with NamingException both end as the
			// same InvalidDestinationException, so callers cannot tell them apart.
			if (dest == null) {
				throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4460));
			}
		}catch (NamingException ex){
			throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4460));
		} finally {
			// The context is closed on every path, including the failure paths; an error while
			// closing is dropped so it cannot hide the lookup result or the exception already
			// thrown.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ignore) {
				}
			}
		}
		return dest;
	}
	
	/**
	 * Builds the destination directly from host, port and name with no JNDI lookup and no check
	 * that it exists.
	 */
	public Destination getDestination(String host, int port, String name)
			throws JMSException {
		Destination dest;
		dest = new DestinationImpl(host, port, name);
		return dest;
	}
	/**
	 * Reads the record header, a type byte followed by a serialized JMSException, before any body
	 * field, then hands the rest of the record to the reader chosen by the type byte.
	 */
	public AdminMessage getAdminMessage() throws JMSException {
		AdminMessage message = null;
		byte type;
		try {
			type = dio.getByte();
			// The exception object sits between the type byte and the body, so it must be read
			// here; otherwise every reader would start one field early.
			this.ex = (JMSException) dio.getObject();
		} catch (IOException ex) {
			// An IOException from either header read becomes a JMSException with no linked cause.
			throw new JMSException(ErrorMsgManager.getLocalizedString(4461));
		}
		// Each case reads its own body layout. A type byte with no case, for example 73 or 112,
		// falls to default and the method returns null without reading further, leaving any body
		// bytes of that record unread in the stream.
		switch (type) {
		case 67:
			message = getClusterUnsubscribeDurabe();
			break;
		case 68:
			message = getClusterCreateDurable();
			break;
		case 69:
			message = getClusterRecover();
			break;
		case 70:
			message = getClusterRedeliverSet();
			break;
		case 71:
			message = getGlobalAcknowledge();
			break;
		case 72:
			message = getJMSMessageID();
			break;

		case 74:
			message = getCallBackAddress3();
			break;
		case 75:
			message = getDataProviderInit();
			break;
		case 76:
			message = getCallBackAddress2();
			break;
		case 77:
			message = getServerMetaData3();
			break;
		case 78:
			message = getServerMetaData2();
			break;
		case 79:
			message = getServerMetaData1();
			break;
		case 80:
			message = getCreateConnection();
			break;
		case 81:
			message = getCloseConnection();
			break;
		case 82:
			message = getSetClientID();
			break;
		case 83:
			message = getStartConnection();
			break;
		case 84:
			message = getStopConnection();
			break;
		case 85:
			message = getCreateSession();
			break;
		case 86:
			message = getCloseSession();
			break;
		case 87:
			message = getCreateQueueReceiver();
			break;
		case 88:
			message = getCreateNonDurableSubscriber();
			break;
		case 89:
			message = getCreateDurableSubscriber();
			break;
		case 90:
			message = getStartSession();
			break;
		case 91:
			message = getStopSession();
			break;
		case 92:
			message = getRecover();
			break;
		case 93:
			message = getAcknowledge();
			break;
		case 94:
			message = getSynchronousReceive();
			break;
		case 95:
			message = getAsynchronousReceive();
			break;
		case 96:
			message = getCloseConsumer();
			break;
		case 97:
			message = getSynchronousRequest();
			break;
		case 98:
			message = getCreateQueueConnectionConsumer();
			break;
		case 99:
			message = getCreateTopicConnectionConsumer();
			break;
		case 100:
			message = getCreateDurableConnectionConsumer();
			break;
		case 101:
			message = getStopConnectionConsumer();
			break;
		case 102:
			message = getCloseConnectionConsumer();
			break;
		case 103:
			message = getCheckDestination();
			break;
		case 104:
			message = getSetServerSession();
			break;
		case 105:
			message = getPersistentReceived();
			break;
		case 106:
			message = getBrowseQueue();
			break;
		case 107:
			message = getCreateTemporaryQueue();
			break;
		case 108:
			message = getCreateTemporaryTopic();
			break;
		case 109:
			message = getDeleteTemporaryDestination();
			break;
		case 110:
			message = getUnsubscribe();
			break;
		case 111:
			message = getMessageEntry();
			break;
		case 113:
			message = getCallBackAddress();
			break;
		case 115:
			message = getLocalTransactionCommit();
			break;
		case 116:
			message = getGlobalTransactionEnd();
			break;
		case 117:
			message = getAdminInfo();
			break;
		case 120:
			message = getGlobalTransactionPrepare();
			break;
		case 122:
			message = getGlobalTransactionCommit();
			break;
		case 123:
			message = getGlobalTransactionRollback();
			break;
		case 124:
			message = getGlobalTransactionRecover();
			break;
		case 125:
			message = getGlobalTransactionForget();
			break;
		case 126:
			message = getCheckDataInitialization();
			break;
		case 127:
			message = getEndNegotiation();
			break;
		default:
			break;
		}
		return message;
	}

	/**
	 * Reads a list of message entries: an int presence flag, and if it is nonzero a count followed
	 * by that many pairs of message ID string and int consumer ID. Example: flag 1, count 2, "a",
	 * 5, "b", 7 gives two MessageEntry objects (a,5) and (b,7); flag 0 gives an empty list and
	 * reads no count.
	 */
	public ArrayList getMessageEntryArrayList() throws JMSException {
		ArrayList arrayList = null;
		int entrySize = 0;

		try {
			if (dio.getInt() == 0) {
				arrayList = new ArrayList(0);
			} else {
				entrySize = dio.getInt();
				arrayList = new ArrayList(entrySize);
				for (int i = 0; i < entrySize; i++) {
					String tpJMSMsgID = dio.getString();
					int tpConsumerID = dio.getInt();
					arrayList.add(new MessageEntry(tpJMSMsgID,
							tpConsumerID));
				}
			}
		} catch (Exception ex) {
			// Any failure is printed and replaced by a JMSException that does not link the
			// original cause.
			ex.printStackTrace();
			throw new JMSException(ErrorMsgManager.getLocalizedString(4462));
		}
		return arrayList;
	}

	/**
	 * Reads the four routing ints that close every record, in the order consumer, session,
	 * connection, observer, and sets them on the given message, which is returned as the same
	 * object. Example: ints 3, 1, 2, 0 give consumer 3, session 1, connection 2, observer 0.
	 * Readers call it last because these ints follow the body on the wire.
	 */
	public AdminMessage getDelivablePackage(AdminMessage message)
			throws JMSException {
		try {
			int consumer = dio.getInt();
			int session = dio.getInt();
			int connection = dio.getInt();
			int observer = dio.getInt();
			message.setConsumerID(consumer);
			message.setSessionID(session);
			message.setConnectionID(connection);
			message.setObserverID(observer);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4463));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return message;
	}

	/**
	 * Body is only the entry list read by getMessageEntryArrayList; the stored header exception
	 * and routing ints are then applied.
	 */
	public AcknowledgeMessage getAcknowledge() throws JMSException {
		AcknowledgeMessage message = null;
		try {
			message = new AcknowledgeMessage(getMessageEntryArrayList());
			message.setException(this.ex);
			return (AcknowledgeMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4464));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * The queue is always read first. A following byte of 0 means no selector or messages were
	 * sent and the message is flagged as having an invalid selector; in that case the queue just
	 * read is not attached.
	 */
	public BrowseQueueMessage getBrowseQueue() throws JMSException {
		BrowseQueueMessage message = null;
		try {
			QueueImpl queue = new QueueImpl();
			queue.JreadExternal(dio);
			if (dio.getByte() == 0) {
				message = new BrowseQueueMessage();
				message.setInvalidSelector(true);
			} else {
				String select = dio.getString();

				Vector msgObj = null;
				int msgCount = 0;
				// Messages use a presence int and then a count; each message is preceded by its
				// own type byte, which getJMSMessage uses to pick the message class. One
				// JMSMessageRestoration is shared for the whole loop since it reads from the same
				// stream.
				if (dio.getInt() == 0) {
					msgObj = new Vector(0);
				} else {
					msgCount = dio.getInt();
					msgObj = new Vector(msgCount);
					JMSMessageRestoration jmsMessage = new JMSMessageRestoration(
							dio);
					for (int i = 0; i < msgCount; i++) {
						msgObj.add(jmsMessage.getJMSMessage(dio.getByte()));

					}
				}
				message = new BrowseQueueMessage(queue, select);
				message.setMessages(msgObj);
			}
			message.setException(this.ex);
			return (BrowseQueueMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4465));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Reads the destination name and an exists flag; host address and port are present on the wire
	 * only when the flag is true, so a false flag leaves them unset and the next field read is the
	 * first routing int.
	 */
	public CheckDestinationMessage getCheckDestination() throws JMSException {
		CheckDestinationMessage message = null;
		try {
			message = new CheckDestinationMessage(dio.getString());
			boolean b= dio.getBoolean();
			message.setExists(b);
			if (b) {
				message.setHostAddress(dio.getString());
				message.setPort(dio.getInt());
			} 
			message.setException(this.ex);
			return (CheckDestinationMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4466));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Layout is a name string and an exists boolean, with no host or port, unlike
	 * getCheckDestination.
	 */
	public CheckQueueMessage getCheckQueue() throws JMSException {
		CheckQueueMessage message = null;
		try {
			message = new CheckQueueMessage(dio.getString());
			message.setExists(dio.getBoolean());
			message.setException(this.ex);
			return (CheckQueueMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4467));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Reads IP address, port, entry ID and reconnect flag, the same order as
	 * getCallBackAddress_Content, but unlike that helper it also attaches the header exception and
	 * reads the routing ints.
	 */
	public CallBackAddressMessage getCallBackAddress() throws JMSException {
		CallBackAddressMessage message = null;
		try {
			message = new CallBackAddressMessage();
			message.setIpAddress(dio.getString());
			message.setPort(dio.getInt());
			message.setEntryID(dio.getInt());
			message.setReconnect(dio.getBoolean());
			message.setException(this.ex);
			return (CallBackAddressMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4497));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * New connection ID comes before the client ID string.
	 */
	public CreateConnectionMessage getCreateConnection() throws JMSException {
		CreateConnectionMessage message = null;
		try {
			message = new CreateConnectionMessage();
			message.setNewConnectionID(dio.getInt());
			message.setClientID(dio.getString());
			message.setException(this.ex);
			return (CreateConnectionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4468));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Wire order is topic, selector, durable name, new connection consumer ID, local consume ID;
	 * the consumer ID is read into a local before construction only so that the stream order is
	 * kept.
	 */
	public CreateDurableConnectionConsumerMessage getCreateDurableConnectionConsumer() throws JMSException {
		CreateDurableConnectionConsumerMessage message = null;
		try {
			TopicImpl topic = new TopicImpl();
			topic.JreadExternal(dio);
			String selector = dio.getString();
			String durablename = dio.getString();
			int consumerid = dio.getInt();

			message = new CreateDurableConnectionConsumerMessage(topic,
					selector, durablename);
			message.setNewConnectionConsumerID(consumerid);
			message.setLocalConsumeID(dio.getInt());

			message.setException(this.ex);
			return (CreateDurableConnectionConsumerMessage) getDelivablePackage(message);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4469));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Wire order is topic, selector, no-local flag, durable name, then new consumer ID and local
	 * consume ID; it differs from the non-durable layout only by the durable name placed after the
	 * flag.
	 */
	public CreateDurableSubscriberMessage getCreateDurableSubscriber()
			throws JMSException {
		CreateDurableSubscriberMessage message = null;
		try {
			TopicImpl topic = new TopicImpl();
			topic.JreadExternal(dio);

			String selector = dio.getString();
			boolean isLocal = dio.getBoolean();
			String durablename = dio.getString();

			message = new CreateDurableSubscriberMessage(topic,
					selector, isLocal, durablename);

			message.setNewConsumerID(dio.getInt());
			message.setLocalConsumeID(dio.getInt());
			message.setException(this.ex);
			return (CreateDurableSubscriberMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4470));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
    /**
     * Same layout as the durable subscriber without the durable name: topic, selector, no-local
     * flag, new consumer ID, local consume ID.
     */
    public CreateNonDurableSubscriberMessage getCreateNonDurableSubscriber() throws JMSException {
        CreateNonDurableSubscriberMessage message = null;
        try {
            TopicImpl topic=new TopicImpl();
    		topic.JreadExternal(dio);
    	
    		String selector = dio.getString();
    		boolean isLocal = dio.getBoolean();
    		message =new CreateNonDurableSubscriberMessage(topic, selector, isLocal);
    		message.setNewConsumerID(dio.getInt());
    		message.setLocalConsumeID(dio.getInt());
            message.setException(this.ex);
            return (CreateNonDurableSubscriberMessage) getDelivablePackage(message);
        } catch (Exception ex) {
        	// The stack trace is printed before wrapping, so this failure is reported twice.
        	ex.printStackTrace();
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4471));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }    
	/**
	 * Queue, selector, new connection consumer ID and local consume ID; the layout matches
	 * getCreateQueueReceiver, only the message class differs.
	 */
	public CreateQueueConnectionConsumerMessage getCreateQueueConnectionConsumer()
			throws JMSException {
		CreateQueueConnectionConsumerMessage message = null;
		try {
			QueueImpl queue = new QueueImpl();
			queue.JreadExternal(dio);
			String selector = dio.getString();
			message = new CreateQueueConnectionConsumerMessage(queue,
					selector);
			message.setNewConnectionConsumerID(dio.getInt());
			message.setLocalConsumeID(dio.getInt());

			message.setException(this.ex);
			return (CreateQueueConnectionConsumerMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4472));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Queue, selector, new consumer ID and local consume ID.
	 */
	public CreateQueueReceiverMessage getCreateQueueReceiver()
			throws JMSException {
		CreateQueueReceiverMessage message = null;
		try {
			QueueImpl queue = new QueueImpl();
			queue.JreadExternal(dio);
			String selector = dio.getString();
			message = new CreateQueueReceiverMessage(queue, selector);
			message.setNewConsumerID(dio.getInt());
			message.setLocalConsumeID(dio.getInt());
			message.setException(this.ex);
			return (CreateQueueReceiverMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4473));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * The transacted flag is needed by the constructor, so it is read before the new session ID.
	 */
	public CreateSessionMessage getCreateSession() throws JMSException {
		CreateSessionMessage message = null;
		try {
			boolean _isTransacted = dio.getBoolean();
			message = new CreateSessionMessage(_isTransacted);
			message.setNewSessionID(dio.getInt());
			message.setException(this.ex);
			return (CreateSessionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4474));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * An int of 0 means the server sent no temporary queue and the message carries null; any other
	 * value means a serialized queue follows. The queue is created with a null argument and then
	 * filled entirely by JreadExternal.
	 */
	public CreateTemporaryQueueMessage getCreateTemporaryQueue()
			throws JMSException {
		CreateTemporaryQueueMessage message = null;
		try {
			message = new CreateTemporaryQueueMessage();
			int nullCheck = dio.getInt();
			if (nullCheck == 0) {
				message.setTemporaryQueue(null);
			} else {
				TemporaryQueueImpl queue = new TemporaryQueueImpl(null);
				queue.JreadExternal(dio);
				message.setTemporaryQueue(queue);
			}
			message.setException(this.ex);
			return (CreateTemporaryQueueMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			ex.printStackTrace();
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4475));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public CreateTemporaryTopicMessage getCreateTemporaryTopic()
			throws JMSException {
		CreateTemporaryTopicMessage message = null;
		try {
			message = new CreateTemporaryTopicMessage();
			TemporaryTopicImpl topic;
			// Same presence convention as the temporary queue: 0 gives a null topic, any other int
			// is followed by the topic's serialized form.
			if (dio.getInt() == 0) {
				topic = null;
			} else {
				topic = new TemporaryTopicImpl();
				topic.JreadExternal(dio);
			}
			message.setTemporaryTopic(topic);
			message.setException(this.ex);
			return (CreateTemporaryTopicMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4476));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public CreateTopicConnectionConsumerMessage getCreateTopicConnectionConsumer()
			throws JMSException {
		CreateTopicConnectionConsumerMessage message = null;
		try {
			TopicImpl topic = new TopicImpl();
			topic.JreadExternal(dio);
			String selector = dio.getString();
			message = new CreateTopicConnectionConsumerMessage(topic,
					selector);
			message.setNewConnectionConsumerID(dio.getInt());
			message.setLocalConsumeID(dio.getInt());
			message.setException(this.ex);
			return (CreateTopicConnectionConsumerMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4477));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Reads a generic DestinationImpl, so the wire form carries no separate queue or topic marker
	 * here.
	 */
	public DeleteTemporaryDestinationMessage getDeleteTemporaryDestination()
			throws JMSException {
		DeleteTemporaryDestinationMessage message = null;
		try {
			DestinationImpl dest = new DestinationImpl();
			dest.JreadExternal(dio);
			message = new DeleteTemporaryDestinationMessage(dest);
			message.setException(this.ex);
			return (DeleteTemporaryDestinationMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4478));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Three sections, each led by an int. For the acknowledge list and the produced messages the
	 * int is only a presence flag and a nonzero value is followed by one serialized Java object;
	 * for message IDs the int is the count itself, so 0 means an empty array and 2 means two
	 * strings follow.
	 */
	public LocalTransactionCommitMessage getLocalTransactionCommit()
			throws JMSException {
		ArrayList acknowledgeList = null;
		Vector producedMessages = null;
		String[] messageIDs = null;
		int msgsLength = 0;

		try {
			if (dio.getInt() == 0) {
				// Absent sections become empty collections (capacity 1, size 0), so the commit
				// message never holds null lists.
				acknowledgeList = new ArrayList(1);
			} else {
				// If the serialized object is not an ArrayList, the ClassCastException is caught
				// below and reported as a JMSException.
				acknowledgeList = (ArrayList) dio.getObject();
			}
			if (dio.getInt() == 0) {
				producedMessages = new Vector(1);
			} else {
				producedMessages = (Vector) dio.getObject();
			}
			if ((msgsLength = dio.getInt()) == 0) {
				messageIDs = new String[0];
			} else {
				messageIDs = new String[msgsLength];
				for (int i = 0; i < msgsLength; i++) {
					messageIDs[i] = dio.getString();
				}
			}
			// Unlike the session and consumer readers, this one does not copy the header exception
			// onto the message.
			LocalTransactionCommitMessage localTranComMsg = new LocalTransactionCommitMessage(
					acknowledgeList, producedMessages, messageIDs);
			return (LocalTransactionCommitMessage) getDelivablePackage(localTranComMsg);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Body is a single byte stored in the public info field; the header exception is not attached.
	 */
	public AdminInfoMessage getAdminInfo()
			throws JMSException {
		
		try {
			AdminInfoMessage adminInfo = new AdminInfoMessage();
			adminInfo.info = dio.getByte();
			return (AdminInfoMessage) getDelivablePackage(adminInfo);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * The Xid is present only when the flag int equals exactly 1; any other value, 0 or 2 alike,
	 * gives a null Xid and no Xid bytes are read. The same rule holds in the other global
	 * transaction readers.
	 */
	public GlobalTransactionPrepareMessage getGlobalTransactionPrepare()
			throws JMSException {
		XidImpl xid;
		GlobalTransactionPrepareMessage localTranComMsg;

		try {
			if (dio.getInt() == 1) {
				xid = new XidImpl();
				xid.JreadExternal(dio);
			} else {
				xid = null;
			}
			localTranComMsg = new GlobalTransactionPrepareMessage();
			localTranComMsg.xid = xid;
			return (GlobalTransactionPrepareMessage) getDelivablePackage(localTranComMsg);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Same layout as prepare: an optional Xid under a flag int of 1.
	 */
	public GlobalTransactionForgetMessage getGlobalTransactionForget()
			throws JMSException {
		XidImpl xid;
		GlobalTransactionForgetMessage globalTransactionForgetMsg;

		try {
			if (dio.getInt() == 1) {
				xid = new XidImpl();
				xid.JreadExternal(dio);
			} else {
				xid = null;
			}
			globalTransactionForgetMsg = new GlobalTransactionForgetMessage();
			globalTransactionForgetMsg.xid = xid;
			return (GlobalTransactionForgetMessage) getDelivablePackage(globalTransactionForgetMsg);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * With flag 1 a count follows and then that many Xids; any other flag leaves xidList null
	 * rather than empty, so callers must check for null. Example: flag 1, count 2 reads two Xids
	 * into an array of length 2.
	 */
	public GlobalTransactionRecoverMessage getGlobalTransactionRecover()
			throws JMSException {
		XidImpl[] xidList;
		GlobalTransactionRecoverMessage globalTranRecoverMsg;

		try {
			if (dio.getInt() == 1) {
				int _listLength = dio.getInt();
				xidList = new XidImpl[_listLength];

				for (int i = 0; i < _listLength; i++) {
					XidImpl _xid = new XidImpl();
					_xid.JreadExternal(dio);
					xidList[i] = _xid;
				}
			} else {
				xidList = null;
			}
			globalTranRecoverMsg = new GlobalTransactionRecoverMessage();
			globalTranRecoverMsg.xidList = xidList;
			return (GlobalTransactionRecoverMessage) getDelivablePackage(globalTranRecoverMsg);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Same layout as prepare: an optional Xid under a flag int of 1.
	 */
	public GlobalTransactionRollbackMessage getGlobalTransactionRollback()
			throws JMSException {
		XidImpl xid;
		GlobalTransactionRollbackMessage globalTranRollbackMsg;

		try {
			if (dio.getInt() == 1) {
				xid = new XidImpl();
				xid.JreadExternal(dio);
			} else {
				xid = null;
			}
			globalTranRollbackMsg = new GlobalTransactionRollbackMessage();
			globalTranRollbackMsg.xid = xid;
			return (GlobalTransactionRollbackMessage) getDelivablePackage(globalTranRollbackMsg);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * An optional Xid under flag 1, then a message ID count and that many strings; count 0 gives a
	 * zero-length array, never null.
	 */
	public GlobalTransactionCommitMessage getGlobalTransactionCommit()
			throws JMSException {
		XidImpl xid;
		GlobalTransactionCommitMessage globalTranComMsg;
		String[] messageIDs = null;
		int msgsLength = 0;

		try {
			if (dio.getInt() == 1) {
				xid = new XidImpl();
				xid.JreadExternal(dio);
			} else {
				xid = null;
			}
			if ((msgsLength = dio.getInt()) == 0) {
				messageIDs = new String[0];
			} else {
				messageIDs = new String[msgsLength];
				for (int i = 0; i < msgsLength; i++) {
					messageIDs[i] = dio.getString();
				}
			}
			globalTranComMsg = new GlobalTransactionCommitMessage();
			globalTranComMsg.xid = xid;
			globalTranComMsg.messageIDs = messageIDs;
			return (GlobalTransactionCommitMessage) getDelivablePackage(globalTranComMsg);

		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Unlike getLocalTransactionCommit, this reads the acknowledge list and produced messages
	 * field by field instead of as serialized objects; the Xid comes last, after both collections.
	 */
	public GlobalTransactionEndMessage getGlobalTransactionEnd()
			throws JMSException {
		ArrayList acknowledgeList = null;
		Vector producedMessages = null;
		XidImpl xid;
		GlobalTransactionEndMessage localTranComMsg;
		try {
			if (dio.getInt() == 0) {
				acknowledgeList = new ArrayList(1);
			} else {
				// Each acknowledge entry is message ID string, long global consumer ID,
				// destination type byte and the destination's serialized form.
				int arraySize = dio.getInt();
				acknowledgeList = new ArrayList(arraySize);
				for (int i = 0; i < arraySize; i++) {
					String tpMsgID = dio.getString();
					long tpGConsumerID = dio.getLong();
					byte destType = dio.getByte();
					// type 16 marks a queue, anything else a topic
					DestinationImpl JMSDestination;
					if (destType == 16) {
						JMSDestination = new QueueImpl();
					} else {
						JMSDestination = new TopicImpl();
					}
					// The destination bytes are read by the subclass chosen from the type byte, so
					// that subclass's layout must match what the writer sent.
					JMSDestination.JreadExternal(dio);
					acknowledgeList.add(new MessageEntry(tpMsgID,
							tpGConsumerID, JMSDestination));
				}
			}

			if (dio.getInt() == 0) {
				producedMessages = new Vector(1);
			} else {
				// Produced messages follow a presence int and a count, each with its own leading
				// type byte, read by one shared JMSMessageRestoration.
				int msgCount = dio.getInt();
				producedMessages = new Vector(msgCount);
				JMSMessageRestoration jmsMessage = new JMSMessageRestoration(dio);
				for (int i = 0; i < msgCount; i++) 
					producedMessages.add(jmsMessage.getJMSMessage(dio.getByte()));
			}

			if (dio.getInt() == 1) {
				xid = new XidImpl();
				xid.JreadExternal(dio);
			} else {
				xid = null;
			}

			localTranComMsg = new GlobalTransactionEndMessage();
			localTranComMsg.acknowledgeList = acknowledgeList;
			localTranComMsg.producedMessages = producedMessages;
			localTranComMsg.xid = xid;
			return (GlobalTransactionEndMessage) getDelivablePackage(localTranComMsg);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	

	/**
	 * Body is a single message ID string.
	 */
	public MessageEntry getMessageEntry() throws JMSException {
		MessageEntry message = null;
		try {
			message = new MessageEntry(dio.getString());
			message.setException(this.ex);
			return (MessageEntry) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4479));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * The long delay comes before the entry list on the wire, so it must be read first even though
	 * it is only applied after the message is built.
	 */
	public RecoverMessage getRecover() throws JMSException {
		RecoverMessage message;
		try {
			long delayTime = dio.getLong();
			ArrayList arrayList;
			arrayList = getMessageEntryArrayList();
			message = new RecoverMessage(arrayList);
			message.delayTime = delayTime;
			message.setException(this.ex);
			return (RecoverMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4480));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Client ID string, then a boolean saying whether it was permitted.
	 */
	public SetClientIDMessage getSetClientID() throws JMSException {
		SetClientIDMessage message = null;
		try {
			String clientID = dio.getString();
			message = new SetClientIDMessage(clientID);
			message.setPermitted(dio.getBoolean());
			message.setException(this.ex);
			return (SetClientIDMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4481));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * The connection and session IDs read here are body fields and are separate from the
	 * connection and session routing ints that getDelivablePackage reads afterwards.
	 */
	public SetServerSessionMessage getSetServerSession() throws JMSException {
		SetServerSessionMessage message = null;
		try {
			int ConnectionID = dio.getInt();
			int SessionID = dio.getInt();
			message = new SetServerSessionMessage(ConnectionID, SessionID);
			message.setNewConsumerID(dio.getInt());
			message.setException(this.ex);
			return (SetServerSessionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4482));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Carries no body: after the header the record holds only the four routing ints.
	 */
	public AsynchronousReceiveMessage getAsynchronousReceive() throws JMSException {
		AsynchronousReceiveMessage message = null;
		try {
			message = new AsynchronousReceiveMessage();
			message.setException(this.ex);
			return (AsynchronousReceiveMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4483));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}	

	/**
	 * Same bodiless layout as the asynchronous receive; only the error text key differs.
	 */
	public SynchronousReceiveMessage getSynchronousReceive() throws JMSException {
		SynchronousReceiveMessage message = null;
		try {
			message = new SynchronousReceiveMessage();
			message.setException(this.ex);
			return (SynchronousReceiveMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4484));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Reads timeout, redelivered flag and global consumer ID before the optional message, since
	 * they are written ahead of it; a presence int of 0 means no message and setMessage receives
	 * null.
	 */
	public SynchronousRequestMessage getSynchronousRequest() throws JMSException {
		SynchronousRequestMessage message = null;
		try {
			MessageImpl msg;
			long timeout = dio.getLong();
			boolean redelivered = dio.getBoolean();
			long GConsumerID = dio.getLong();
			message = new SynchronousRequestMessage(timeout);
			message.setGConsumerID(GConsumerID);

			if (dio.getInt() == 0)
				msg = null;
			else {
				// message type code: 16 text, 17 bytes, 18 object, 19 stream, 20 map
				switch (dio.getByte()) {
				case 16:
					msg = new TextMessageImpl();
					break;
				case 17:
					msg = new BytesMessageImpl();
					break;
				case 18:
					msg = new ObjectMessageImpl();
					break;
				case 19:
					msg = new StreamMessageImpl();
					break;
				case 20:
					msg = new MapMessageImpl();
					break;
				default:
					msg = new MessageImpl();
				}
				// Redelivered and the global consumer ID are set after JreadExternal so they
				// replace whatever values the serialized message carried.
				msg.JreadExternal(dio);
				msg.setJMSRedelivered(redelivered);
				msg.setGConsumerID(GConsumerID);
			}
			message.setMessage(msg);
			message.setException(this.ex);
			return (SynchronousRequestMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			ex.printStackTrace();
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4485));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Body is the subscription name string only.
	 */
	public UnsubscribeMessage getUnsubscribe() throws JMSException {
		UnsubscribeMessage message = null;
		try {
			message = new UnsubscribeMessage(dio.getString());
			message.setException(this.ex);
			return (UnsubscribeMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4486));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Bodiless record: header exception plus routing ints.
	 */
	public StartConnectionMessage getStartConnection() throws JMSException {
		StartConnectionMessage message;
		try {
			message = new StartConnectionMessage();
			message.setException(this.ex);
			return (StartConnectionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4487));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Bodiless record like start connection.
	 */
	public StopConnectionMessage getStopConnection() throws JMSException {
		StopConnectionMessage message;
		try {
			message = new StopConnectionMessage();
			message.setException(this.ex);
			return (StopConnectionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4488));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}	
	/**
	 * Bodiless record; the routing ints identify which connection is meant.
	 */
	public CloseConnectionMessage getCloseConnection() throws JMSException {
		CloseConnectionMessage message;
		try {
			message = new CloseConnectionMessage();
			message.setException(this.ex);
			return (CloseConnectionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4489));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Bodiless record; the session is identified only by the routing ints.
	 */
	public CloseSessionMessage getCloseSession() throws JMSException {
		CloseSessionMessage message;
		try {
			message = new CloseSessionMessage();
			message.setException(this.ex);
			return (CloseSessionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4490));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Bodiless record like stop session.
	 */
	public StartSessionMessage getStartSession() throws JMSException {
		StartSessionMessage message;
		try {
			message = new StartSessionMessage();
			message.setException(this.ex);
			return (StartSessionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4491));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Bodiless record like start session.
	 */
	public StopSessionMessage getStopSession() throws JMSException {
		StopSessionMessage message;
		try {
			message = new StopSessionMessage();
			message.setException(this.ex);
			return (StopSessionMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4492));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Bodiless record; the consumer is identified by the consumer routing int.
	 */
	public CloseConsumerMessage getCloseConsumer() throws JMSException {
		CloseConsumerMessage message;
		try {
			message = new CloseConsumerMessage();
			message.setException(this.ex);
			return (CloseConsumerMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4493));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	/**
	 * Bodiless record like the close connection consumer.
	 */
	public StopConnectionConsumerMessage getStopConnectionConsumer() throws JMSException {
		StopConnectionConsumerMessage message;
		try {
			message = new StopConnectionConsumerMessage();
			message.setException(this.ex);
			return (StopConnectionConsumerMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4494));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}	
	/**
	 * Bodiless record like the stop connection consumer.
	 */
	public CloseConnectionConsumerMessage getCloseConnectionConsumer() throws JMSException {
		CloseConnectionConsumerMessage message;
		try {
			message = new CloseConnectionConsumerMessage();
			message.setException(this.ex);
			return (CloseConnectionConsumerMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4495));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Body is a single string passed to the constructor.
	 */
	public PersistentReceivedMessage getPersistentReceived() throws JMSException {
		PersistentReceivedMessage message = null;
		
		try {
			message = new PersistentReceivedMessage(dio.getString());
			message.setException(this.ex);
			return (PersistentReceivedMessage) getDelivablePackage(message);
		} catch (Exception ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4496)); 
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}
	
	/**
	 * Reads the initialized flag and then the ack flag. Only IOException is caught, and
	 * getDelivablePackage runs outside the try, so its JMSException reaches the caller unwrapped;
	 * the cluster, metadata and callback readers below share this shape.
	 */
	public CheckDataInitialization getCheckDataInitialization() throws JMSException {
		CheckDataInitialization checkMsg = new CheckDataInitialization();
		try {
			checkMsg.initialized = dio.getBoolean();
			checkMsg.setAck(dio.getBoolean());
			checkMsg.setException(this.ex);
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (CheckDataInitialization) getDelivablePackage(checkMsg);
	}

	/**
	 * Body is a single ack boolean.
	 */
	public EndNegotiation getEndNegotiation() throws JMSException {
		EndNegotiation endNego = new EndNegotiation();
		try {
			endNego.setAck(dio.getBoolean());
			endNego.setException(this.ex);
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (EndNegotiation) getDelivablePackage(endNego);
	}

	/**
	 * Nineteen arrays and then two longs, read in exactly the order of these assignments; each
	 * array uses the flag-and-length format of the static helpers, so an absent array arrives as
	 * zero-length, not null.
	 */
	public ServerMetaData1 getServerMetaData1() throws JMSException {
		ServerMetaData1 svrMeta1 = new ServerMetaData1();
		try {
			svrMeta1.clientIDS = getStringArray(dio);
			svrMeta1.isActiveS = getBooleanArray(dio);
			svrMeta1.clientEntryIDS = getIntArray(dio);
			svrMeta1.ipAddressS = getStringArray(dio);
			svrMeta1.portS = getIntArray(dio);
			svrMeta1.NonDur_GConsumerIDS = getLongArray(dio);
			svrMeta1.NonDur_ClientEntryIDS = getIntArray(dio);
			svrMeta1.NonDur_LocalConsumerIDS = getIntArray(dio);
			svrMeta1.NonDur_DestNameS = getStringArray(dio);
			svrMeta1.Receiver_GConsumerIDS = getLongArray(dio);
			svrMeta1.Receiver_ClientEntryIDS = getIntArray(dio);
			svrMeta1.Receiver_LocalConsumerIDS = getIntArray(dio);
			svrMeta1.Receiver_DestNameS = getStringArray(dio);
			svrMeta1.Durable_GConsumerIDS = getLongArray(dio);
			svrMeta1.Durable_ClientEntryIDS = getIntArray(dio);
			svrMeta1.Durable_LocalConsumerIDS = getIntArray(dio);
			svrMeta1.Durable_DestNameS = getStringArray(dio);
			svrMeta1.Durable_ClientIDS = getStringArray(dio);
			svrMeta1.Durable_DurableNameS = getStringArray(dio);
			svrMeta1.currentMessageID = dio.getLong();
			svrMeta1.currentGConsumerID = dio.getLong();
			svrMeta1.setException(this.ex);
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (ServerMetaData1) getDelivablePackage(svrMeta1);
	}

	/**
	 * An int queue count, then for each queue its name, a message count and that many messages,
	 * each led by a type byte. Example: count 2 with message counts 0 and 3 gives queueName of
	 * length 2, an empty Vector for the first and three messages for the second. Count 0 gives
	 * zero-length arrays.
	 */
	public ServerMetaData2 getServerMetaData2() throws JMSException {
		ServerMetaData2 svrMeta2 = new ServerMetaData2();
		try {
			int totalQueue = dio.getInt();
			int msgCount = 0;
			if (totalQueue == 0) {
				svrMeta2.messages = new Vector[0];
				svrMeta2.queueName = new String[0];
			} else {
				svrMeta2.messages = new Vector[totalQueue];
				svrMeta2.queueName = new String[totalQueue];
				for (int j = 0; j < totalQueue; j++) {
					svrMeta2.queueName[j] = dio.getString();
					msgCount = dio.getInt();
					Vector msgObj = new Vector(msgCount);
					JMSMessageRestoration jmsMessage = new JMSMessageRestoration(dio);
					for (int i = 0; i < msgCount; i++) 
						msgObj.add(jmsMessage.getJMSMessage(dio.getByte()));
					svrMeta2.messages[j] = msgObj;
				}
			}
			svrMeta2.setException(this.ex);
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (ServerMetaData2) getDelivablePackage(svrMeta2);
	}

	public ServerMetaData3 getServerMetaData3() throws JMSException {
		ServerMetaData3 svrMeta3 = new ServerMetaData3();
		try {
			// Three sections with no presence flags, each opening with its size: topic name to
			// list of delivery entries, the durable consumer list, then topic name to an array of
			// global consumer IDs.
			int topicNameToDelivery_size = dio.getInt();
			HashMap topicNameToDelivery = new HashMap(topicNameToDelivery_size);
			for (int i = 0; i < topicNameToDelivery_size; i++) {
				String topicName = dio.getString();
				int deliveryEntryList_size = dio.getInt();
				ArrayList deliveryEntryList = new ArrayList(
						deliveryEntryList_size);
				for (int j = 0; j < deliveryEntryList_size; j++) {
					MessageDeliverEntry msgDeliveryEntry = new MessageDeliverEntry();
					msgDeliveryEntry.JreadExternal(dio);
					deliveryEntryList.add(msgDeliveryEntry);
				}
				// If a topic name repeats, HashMap.put replaces the earlier list, so only the last
				// one read is kept although all its entries were consumed from the stream.
				topicNameToDelivery.put(topicName, deliveryEntryList);
			}
			svrMeta3.topicNameToDelivery = topicNameToDelivery;
			int durablelist_size = dio.getInt();

			ArrayList durableList = new ArrayList(durablelist_size);
			for (int i = 0; i < durablelist_size; i++) {
				DurableConsmerInfo durableInfo = new DurableConsmerInfo();
				durableInfo.JreadExternal(dio);
				durableList.add(durableInfo);
			}
			svrMeta3.durableList = durableList;
			int nondurTopicToList_size = dio.getInt();
			HashMap nondurTopicToList = new HashMap(nondurTopicToList_size);
			for (int i = 0; i < nondurTopicToList_size; i++) {
				String tpTopicName = dio.getString();
				int tpGConSize = dio.getInt();
				long tpGConIDs[] = new long[tpGConSize];
				for (int j = 0; j < tpGConSize; j++) {
					tpGConIDs[j] = dio.getLong();
				}
				// Each topic maps to a long array sized by the count just read; a count of 0
				// stores a zero-length array.
				nondurTopicToList.put(tpTopicName, tpGConIDs);
			}
			svrMeta3.nondurTopicnameToList = nondurTopicToList;
			svrMeta3.setException(ex);
		} catch (IOException e) {
			e.printStackTrace();
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(e);
			throw ex1;
		}

		return (ServerMetaData3) getDelivablePackage(svrMeta3);
	}

	/**
	 * Body is the four callback address fields; they are wrapped in the second callback message
	 * type and the header exception is attached to neither object.
	 */
	public CallBackAddressMessage2 getCallBackAddress2() throws JMSException {
		CallBackAddressMessage2 callBack2 = null;
		try {
			CallBackAddressMessage callBack_content = getCallBackAddress_Content();
			callBack2 = new CallBackAddressMessage2(callBack_content);
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (CallBackAddressMessage2) getDelivablePackage(callBack2);
	}

	/**
	 * Reads no body at all; only the header exception and routing ints are applied.
	 */
	public DataProviderInit getDataProviderInit() throws JMSException {
		DataProviderInit dpInit = new DataProviderInit();
		dpInit.setException(ex);
		return (DataProviderInit) getDelivablePackage(dpInit);
	}

	/**
	 * Body is a single int naming the removed client entry; the header exception is not attached.
	 */
	public CallBackAddressMessage3 getCallBackAddress3() throws JMSException {
		CallBackAddressMessage3 callBack3 = new CallBackAddressMessage3();
		try {
			callBack3.clientEntryIDRemoved = dio.getInt();
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (CallBackAddressMessage3) getDelivablePackage(callBack3);
	}

	/**
	 * Message ID string, then the ack flag.
	 */
	public GetJMSMessageID getJMSMessageID() throws JMSException {
		GetJMSMessageID getMessage = new GetJMSMessageID();
		try {
			getMessage.messageID = dio.getString();
			getMessage.setAck(dio.getBoolean());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (GetJMSMessageID) getDelivablePackage(getMessage);
	}

	/**
	 * A byte array, an int count and the ack flag, in that order; getClusterRecover uses the
	 * identical layout.
	 */
	public GlobalAcknowledge getGlobalAcknowledge() throws JMSException {
		GlobalAcknowledge globalMessage = new GlobalAcknowledge();
		try {
			globalMessage.ackData = dio.getBytes();
			globalMessage.howMany = dio.getInt();
			globalMessage.setAck(dio.getBoolean());
		} catch (IOException ex1) {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex.setLinkedException(ex1);
			throw ex;
		}
		return (GlobalAcknowledge) getDelivablePackage(globalMessage);
	}

	public ClusterRedeliverSet getClusterRedeliverSet() throws JMSException {
		ClusterRedeliverSet redeliverMessage = new ClusterRedeliverSet();
		try {
			// A type byte other than 1 or 3 reads no name fields and leaves them at their
			// defaults; message ID and ack are read in every case.
			byte _type = dio.getByte();
			// 1: topic name only, 3: durable subscription with name and client id
			if (_type == 1) {
				redeliverMessage.destinationName = dio.getString();
			} else if (_type == 3) {
				redeliverMessage.destinationName = dio.getString();
				redeliverMessage.durableName = dio.getString();
				redeliverMessage.clientID = dio.getString();
			}
			redeliverMessage.messageID = dio.getString();
			redeliverMessage.setAck(dio.getBoolean());
		} catch (Exception ex2) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex2);
			throw ex1;
		}
		return (ClusterRedeliverSet) getDelivablePackage(redeliverMessage);
	}

	/**
	 * Same byte array, count and ack layout as getGlobalAcknowledge, decoded into a different
	 * message class.
	 */
	public ClusterGlobalRecover getClusterRecover() throws JMSException {
		ClusterGlobalRecover gRecoverMsg = new ClusterGlobalRecover();
		try {
			gRecoverMsg.ackData = dio.getBytes();
			gRecoverMsg.howMany = dio.getInt();
			gRecoverMsg.setAck(dio.getBoolean());
		} catch (IOException ex1) {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex.setLinkedException(ex1);
			throw ex;
		}
		return (ClusterGlobalRecover) getDelivablePackage(gRecoverMsg);
	}

	/**
	 * Topic name, durable name, client ID and selector strings in that order, then the ack flag.
	 */
	public ClusterCreateDurable getClusterCreateDurable() throws JMSException {
		ClusterCreateDurable gCreateDurableMsg = new ClusterCreateDurable();
		try {
			gCreateDurableMsg.topicName = dio.getString();
			gCreateDurableMsg.durableName = dio.getString();
			gCreateDurableMsg.clientID = dio.getString();
			gCreateDurableMsg.selector = dio.getString();
			gCreateDurableMsg.setAck(dio.getBoolean());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (ClusterCreateDurable) getDelivablePackage(gCreateDurableMsg);
	}

	/**
	 * Durable name and client ID strings, then the ack flag.
	 */
	public ClusterUnsubscribeDurabe getClusterUnsubscribeDurabe()
			throws JMSException {
		ClusterUnsubscribeDurabe gUnsubscribeMsg = new ClusterUnsubscribeDurabe();
		try {
			gUnsubscribeMsg.durableName = dio.getString();
			gUnsubscribeMsg.clientID = dio.getString();
			gUnsubscribeMsg.setAck(dio.getBoolean());
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4498));
			ex1.setLinkedException(ex);
			throw ex1;
		}
		return (ClusterUnsubscribeDurabe) getDelivablePackage(gUnsubscribeMsg);
	}

	/**
	 * A leading byte of 0 means an empty array and no length is read; any other byte is followed
	 * by an int length and that many ints. Example: byte 1, length 3, ints 4, 5, 6 gives [4, 5,
	 * 6]. A negative length makes the allocation throw NegativeArraySizeException rather than
	 * IOException.
	 */
	private static int[] getIntArray(DataIO tdio) throws IOException {
		if (tdio.getByte() == 0) {
			int[] result = new int[0];
			return result;
		}
		int arraylength = tdio.getInt();
		int[] result = new int[arraylength];
		for (int i = 0; i < arraylength; i++)
			result[i] = tdio.getInt();

		return result;
	}

	/**
	 * Same flag and length format as getIntArray, with booleans as elements.
	 */
	private static boolean[] getBooleanArray(DataIO tdio) throws IOException {
		if (tdio.getByte() == 0) {
			boolean[] result = new boolean[0];
			return result;
		}
		int arraylength = tdio.getInt();
		boolean[] result = new boolean[arraylength];
		for (int i = 0; i < arraylength; i++)
			result[i] = tdio.getBoolean();

		return result;
	}

	/**
	 * Same flag and length format as getIntArray, with strings as elements.
	 */
	private static String[] getStringArray(DataIO tdio) throws IOException {
		if (tdio.getByte() == 0) {
			String[] result = new String[0];
			return result;
		}
		int arraylength = tdio.getInt();
		String[] result = new String[arraylength];
		for (int i = 0; i < arraylength; i++)
			result[i] = tdio.getString();

		return result;
	}

	/**
	 * Same flag and length format as getIntArray, with longs as elements.
	 */
	private static long[] getLongArray(DataIO tdio) throws IOException {
		if (tdio.getByte() == 0) {
			long[] result = new long[0];
			return result;
		}
		int arraylength = tdio.getInt();
		long[] result = new long[arraylength];
		for (int i = 0; i < arraylength; i++)
			result[i] = tdio.getLong();

		return result;
	}

	/**
	 * Reads the same four fields as getCallBackAddress but neither reads the routing ints nor
	 * attaches the exception, and it lets IOException escape; callers must do those steps
	 * themselves, as getCallBackAddress2 does.
	 */
	private CallBackAddressMessage getCallBackAddress_Content() throws IOException {
		CallBackAddressMessage message = new CallBackAddressMessage();
		message.setIpAddress(dio.getString());
		message.setPort(dio.getInt());
		message.setEntryID(dio.getInt());
		message.setReconnect(dio.getBoolean());
		return message;
	}
}
