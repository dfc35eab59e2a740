/*
 * Server-side JMS message that tracks distribution, reference counts, expiry and reissue. Its body
 * lives in a StoredPacketHandle, which may hold it in memory, softly, or only in storage. A
 * message built from a client message is marked local; the other constructors mark it remote.
 * Timer events created through Scheduler come back through messageEvent(), which routes each one
 * to the destination or the subscription listener. getShallowCopy() shares the handle and status
 * with the original, so reference counts, distribution and expiry state are common to all copies.
 */
package jeus.jms.server.message;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import javax.jms.MessageFormatException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageEventListener;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.UserMessage;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.Scheduler;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.StorageCursor;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class ServerMessage extends UserMessage {
	private transient MessageStatus status;
	private transient StoredPacketHandle handle;
	private transient EntityID entityID;
	private transient MessageMonitor destination;
	private transient MessageEventTask expiration;
	private transient MessageEventListener subscription;
	private transient MessageEventTask reissue;
	private transient byte reissueCount;

	private transient JeusLogger logger = JMSLogger.getLogger(ServerMessage.class);

	public ServerMessage(MetaHeader metaHeader, ByteBuffer packet) {
		super(metaHeader);
		wired = new WirePacketHandler();
		handle = new StoredPacketHandle(packet);
		status = new MessageStatus(false);
	}

	// Builds a local server message from a client message
	public ServerMessage(ClientMessage message) {
		super(message.getMetaHeader());
		msgHeader = message.getHeader();
		messageID = message.getMessageID();
		properties = message.getProperties();
		wired = new WirePacketHandler();
		handle = new StoredPacketHandle(message);
		status = new MessageStatus(true);
	}

	public ServerMessage(MetaHeader metaHeader, StorageCursor storageCursor) {
		super(metaHeader);
		wired = new WirePacketHandler();
		handle = new StoredPacketHandle(storageCursor);
		status = new MessageStatus(false);
	}

	/**
	 * Only getShallowCopy() uses this constructor, and it sets the handle and status itself; until
	 * they are set, most methods would meet null fields.
	 */
	private ServerMessage(MetaHeader metaHeader) {
		super(metaHeader);
		wired = new WirePacketHandler();
	}

	public void parseJMSHeader() throws MessageFormatException {
		try {
			// Reads the header from a stream over the body with a size of 512. Any failure,
			// including a storage error, is rethrown as MessageFormatException carrying only the
			// cause's message.
			DataInput stream = handle.getStreamContent(512);
			readHeader(stream);
		} catch (Exception e) {
			throw new MessageFormatException(e.getMessage());
		}
	}

	public boolean isDistributed() { return status.isDistributed(); }

	/**
	 * Clearing the flag keeps decreaseReference() and checkReference() from reporting the message
	 * as finished while it is still being handed out.
	 */
	public void startDistribute() { status.setDistributed(false); }

	public void endDistribute() { status.setDistributed(true); }

	public void incrementReference() { status.incrementReference(); }

	/** Returns true if no references remain and distribution has ended. */
	public boolean decreaseReference() {
		// Locking status makes the decrement and the distributed check one step. For example, two
		// consumers dropping from 2 references see 1 and then 0, and only the second gets true,
		// provided distribution has ended.
		synchronized (status) {
			return (status.decrementReference() == 0 && status.isDistributed());
		}
	}

	/** Returns true if no references remain and distribution has ended. */
	public boolean checkReference() {
		synchronized (status) {
			return (status.getReference() == 0 && status.isDistributed());
		}
	}

	public void setDestinationEventListener(DestinationManager destination) {
		this.destination = destination;
	}

	public void setSubscriptionEventListener(SubscriptionManager subscription) {
		this.subscription = subscription;
	}

	public void setQueuedTime(long queuedTime) {
		status.queuedTime = queuedTime;

		// Setting the queued time also arms the expiry timer when the message has an expiration.
		scheduleExpiration();
	}

	public void scheduleExpiration() {
		if (isExpire()) {
			// expiring
			expiration =
			    Scheduler.scheduleMessageEventTo(this, (byte) 15, getExpiration());
		}
	}

	public void stored(StorageCursor storageCursor) {
		handle.setStorageCursor(storageCursor);

		// if the message is persistent and the destination exceeds its low mark, soften reference
		if (storageCursor.isPersistent() && destination.exceedLowMark())
			handle.softenReference(destination.exceedHighMark());

		// set persisted
		messageID.setPersisted(storageCursor.isPersistent());

		// clear cursor
		storageCursor.clear();
	}

	public EntityID getEntityID() { return entityID; }

	public void setEntityID(EntityID entityID) { this.entityID = entityID; }

	public long getQueuedTime() { return status.queuedTime; }

	public ServerMessage getShallowCopy() {
		MetaHeader hdrClone = this.metaHeader.getClone();

		// The copy gets its own meta header and message ID. It shares the header, properties,
		// handle, status, destination, expiration task and entity ID. The subscription listener
		// and reissue state are not copied, and the producer ID is set to -1.
		ServerMessage msgClone = new ServerMessage(hdrClone);
		msgClone.messageID = this.messageID.getClone();
		msgClone.msgHeader = this.msgHeader;
		msgClone.properties = this.properties;

		msgClone.handle = this.handle;
		msgClone.status = this.status;
		msgClone.destination = this.destination;
		msgClone.expiration = this.expiration;
		msgClone.entityID = this.entityID;
		msgClone.setProducerID(-1);
		return msgClone;
	}

	public boolean isPersisted() { return messageID.isPersisted(); }

	public ByteBuffer getDirectContent() throws IOException {
		return handle.getDirectContent();
	}

	public ClientMessage getClientMessageCopy() throws IOException, SQLException {
		return handle.getClientMessage(metaHeader);
	}

	public void messageEvent(byte event) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" **** [ServerMessage/messageEvent] "
			    + MessageEventTask.getEventType(event) + " for " + this);
		}

		switch (event) {
		case 0: // arrived
			destination.messageEvent(this, event);
			break;
		case 1: // scheduled
			msgHeader.setScheduled(false);
			destination.messageEvent(this, event);
			break;
		case 2: // distributed
			destination.messageEvent(this, event);
			break;
		case 3: // not distributed
			destination.messageEvent(this, event);
			break;
		case 4: // dispatched, fall through
		case 5: // delivered, fall through
		case 10: // reissuing, fall through
		// These delivery-side events go only to the subscription listener and are ignored when
		// none is set.
		case 20: // expired
			if (subscription != null) subscription.messageEvent(this, event);

			break;
		case 6: // completed
			destination.messageEvent(this, event);
			break;
		case 7: // not distributed locally
			destination.messageEvent(this, event);
			break;
		case 8: // scheduling
			// SCHEDULING arms a SCHEDULED event on a shallow copy at the scheduled time. That
			// event clears the scheduled flag on the shared header and notifies the destination.
			ServerMessage message = getShallowCopy();
			Scheduler.scheduleMessageEventTo(message, (byte) 1,
			    message.getScheduledTime());
			break;
		case 15: // expiring
			status.setExpired(true);
			// The destination receives EXPIRED (20), not EXPIRING. The status is flagged first, so
			// every copy sharing it reports isExpired().
			this.destination.messageEvent(this, (byte) 20);
			break;
		default:
			break;
		}
	}

	public void scheduleReissue(long interval) {
		// reissuing
		reissue = Scheduler.scheduleMessageEvent(this, (byte) 10, interval);
	}

	public boolean cancelReissueTask() {
		try {
			// The finally block forgets the task whether or not cancel() succeeded, so a second
			// call returns false.
			return reissue != null && reissue.cancel();
		} finally {
			reissue = null;
		}
	}

	public void updateReissueTimer() {
		// Only a reissue that was still pending is undone: the reissue count drops by one and a
		// DISPATCHED event is raised.
		if (cancelReissueTask()) {
			--reissueCount;
			// dispatched
			messageEvent((byte) 4);
		}
	}

	public byte increaseReissueCount() { return ++reissueCount; }

	@Override
	public void clearResource() {
		super.clearResource();

		cancelExpirationTask();

		// The handle may already be cleared through a shared copy,
		// so memory accounting can be slightly inaccurate.
		if (destination != null)
			destination.changeMemoryUsage(-handle.occupied());

		handle.clear();
	}

	public boolean cancelExpirationTask() {
		try {
			return expiration != null && expiration.cancel();
		} finally {
			expiration = null;
		}
	}

	public int occupied() { return handle.occupied(); }

	public boolean isLocalMessage() { return status.local; }

	public boolean isExpired() { return status.isExpired(); }

	@Override
	public String toString() {
		// Renders something like "L2:Mx...": L for local or R for remote, then the reference
		// count, then the entity ID, or Mx when none is set.
		return status + ":"
		    + ((entityID == null) ? "Mx" : entityID.toString()) + super.toString();
	}

	private class MessageStatus {
		private final boolean local;
		private long queuedTime;
		private boolean distributed;
		private boolean expired;
		private int referenced;

		public MessageStatus(boolean local) { this.local = local; }

		private synchronized int getReference() { return referenced; }

		private synchronized boolean isExpired() { return expired; }

		private synchronized boolean isDistributed() { return distributed; }

		private synchronized int incrementReference() { return ++referenced; }

		private synchronized int decrementReference() { return --referenced; }

		private synchronized void setExpired(boolean expired) {
			this.expired = expired;
		}

		private synchronized void setDistributed(boolean distributed) {
			this.distributed = distributed;
		}

		@Override
		public String toString() {
			return ((local) ? "L" : "R") + getReference();
		}
	}

	private class WirePacketHandler extends MessageContainer.WirePacketHandler {
		private WirePacketHandler() {}

		@Override
		public synchronized ByteBuffer[] getWiredPacket()
		    throws IOException, SQLException {

			// The wire packet is built on the first call and cached; the method is synchronized so
			// that concurrent callers build it only once.
			if (wiredPacket != null) return wiredPacket;

			ByteBuffer header = MessageFactory.serializeForWrite(metaHeader, 52);

			ByteBuffer data = handle.getBulkContent();
			int length = header.remaining() + data.remaining();

			// total length is stored at offset 4
			header.putInt(4, length);

			// update length of metaheader
			metaHeader.setTotalLength(length);

			wiredPacket = new ByteBuffer[] { header, data };
			return wiredPacket;
		}
	}
}
