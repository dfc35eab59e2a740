/*
 * Base for wire messages that keep their routing and identity data in a MetaHeader; almost every
 * accessor here reads or writes that header, which a caller may pass in, so the header is shared
 * state. The inner WirePacketHandler serializes the enclosing container once through
 * MessageFactory and caches the buffers until completed() drops them. It also lets a writer check
 * progress and rewind the packet to write it again.
 */
package jeus.jms.common.message;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import jeus.jms.server.comm.WireHandle;

public abstract class MessageContainer implements TransportMessage {
	protected final MetaHeader metaHeader;
	/**
	 * Wire handle used by clearResource; being transient, it is skipped by Java serialization.
	 */
	protected transient WireHandle wired;

	protected MessageContainer() {
		metaHeader = new MetaHeader();
	}

	/**
	 * The given header is kept, not copied, so changes made through either reference are seen by
	 * both.
	 */
	protected MessageContainer(MetaHeader metaHeader) {
		this.metaHeader = metaHeader;
	}

	public MetaHeader getMetaHeader() {
		return metaHeader;
	}

	public WireHandle getWireHandler() {
		return wired;
	}

	public int getTotalLength() {
		return metaHeader.getTotalLength();
	}

	public boolean isSetBroker() {
		return metaHeader.isSetBroker();
	}

	public short getBrokerID() {
		return metaHeader.getBrokerID();
	}

	public void setBrokerID(short entryID) {
		metaHeader.setBrokerID(entryID);
	}

	public byte getTargetID() {
		return metaHeader.getTargetID();
	}

	public byte getLocalTargetID() {
		return metaHeader.getLocalTargetID();
	}

	public void setTargetID(byte targetID) {
		metaHeader.setTargetID(targetID);
	}

	public long getConnectionID() {
		return metaHeader.getConnectionID();
	}

	public void setConnectionID(long id) {
		metaHeader.setConnectionID(id);
	}

	public void setPeerTimestamp(long time) {
		metaHeader.setPeerTimestamp(time);
	}

	public long getPeerTimestamp() {
		return metaHeader.getPeerTimestamp();
	}

	public int getSessionID() {
		return metaHeader.getSessionID();
	}

	public void setSessionID(int id) {
		metaHeader.setSessionID(id);
	}

	public int getConsumerID() {
		return metaHeader.getConsumerID();
	}

	public void setConsumerID(int id) {
		metaHeader.setConsumerID(id);
	}

	public int getProducerID() {
		return metaHeader.getProducerID();
	}

	public void setProducerID(int id) {
		metaHeader.setProducerID(id);
	}

	public int getObserverID() {
		return metaHeader.getObserverID();
	}

	public void setObserverID(int id) {
		metaHeader.setObserverID(id);
	}

	public boolean isAdminMessage() {
		return metaHeader.isAdminMessage();
	}

	public void setRequestFlag(boolean request) {
		metaHeader.setRequestFlag(request);
	}

	public void setObserved(boolean observe) {
		metaHeader.setObserved(observe);
	}

	public boolean isNotifyMessage() {
		return metaHeader.isNotifyMessage();
	}

	public boolean isRequestMessage() {
		return metaHeader.isRequestMessage();
	}

	public boolean isReplyMessage() {
		return metaHeader.isReplyMessage();
	}

	public boolean isRouting() {
		return metaHeader.isRouting();
	}

	public boolean isServerRouting() {
		return metaHeader.isServerRouting();
	}

	public void setServerRouting(boolean flag) {
		metaHeader.setServerRouting(flag);
	}

	public boolean isClientRouting() {
		return metaHeader.isClientRouting();
	}

	public void setClientRouting(boolean flag) {
		metaHeader.setClientRouting(flag);
	}

	public boolean isAgency() {
		return metaHeader.isAgency();
	}

	public void setAgency() {
		metaHeader.setAgency();
	}

	public boolean isRecover() {
		return metaHeader.isRecover();
	}

	public void setRecover(boolean recover) {
		metaHeader.setRecover(recover);
	}

	public void clearResource() {
		// Delegates to the wire handle; with a WirePacketHandler, this drops the cached packet so
		// that it is rebuilt on the next getWiredPacket.
		wired.completed();
	}

	public boolean isDirect() {
		return metaHeader.isDirect();
	}

	public void setDirect(boolean direct) {
		metaHeader.setDirect(direct);
	}

	public boolean isDelayed() {
		return metaHeader.isDelayed();
	}

	public void setDelayed(boolean delayed) {
		metaHeader.setDelayed(delayed);
	}

	public boolean isLocalConsume() {
		return metaHeader.isLocalConsume();
	}

	public void setLocalConsume(boolean localConsume) {
		metaHeader.setLocalConsume(localConsume);
	}

	/**
	 * Empty hook that WirePacketHandler forwards events to; subclasses can override it to react to
	 * events.
	 */
	public void messageEvent(byte event) {
	}

	public boolean isExpired() {
		// Base containers never expire; subclasses can override this.
		return false;
	}

	public String toString() {
		return metaHeader.toString();
	}

	/**
	 * Holds the serialized packet of the enclosing container until it has been written.
	 */
	public class WirePacketHandler implements WireHandle {

		/**
		 * Cached serialized form; null until first requested, and null again after completed().
		 */
		protected transient ByteBuffer[] wiredPacket;

		public void messageEvent(byte event) {
			MessageContainer.this.messageEvent(event);
		}

		/**
		 * Serializes on the first call only; later calls return the same array, with positions as
		 * earlier writes left them, until completed() clears it. Synchronized so concurrent
		 * callers share one serialization.
		 */
		public synchronized ByteBuffer[] getWiredPacket() throws IOException, SQLException {
			if (wiredPacket != null) {
				return wiredPacket;
			}

			// One buffer holding header and body, already flipped for reading by
			// chunkedSerializeForWrite.
			return wiredPacket = new ByteBuffer[] { MessageFactory.chunkedSerializeForWrite(MessageContainer.this) };

		}

		public synchronized boolean isCompleted() {
			// Only the last buffer is checked, so a packet counts as written once its final buffer
			// has no bytes remaining; with nothing cached, it reports done.
			return (wiredPacket == null) || (!wiredPacket[wiredPacket.length - 1].hasRemaining());
		}

		public synchronized void completed() {
			wiredPacket = null;
		}

		public synchronized void reset() {
			if (wiredPacket == null) {
				return;
			}

			for (int i = 0; i < wiredPacket.length; i++) {
				// Rewinding each buffer to 0 leaves its limit alone, so the same bytes can be
				// written again.
				wiredPacket[i].position(0);
			}
		}
	}
}
