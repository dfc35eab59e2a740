/*
 * Keeps one callback per registered cluster peer consumer and sends change-request, suspend and
 * resume admin messages to all of them. Registration and these broadcasts are synchronized on the
 * manager. The last requested count is kept in a volatile field, so getCurrent can read it without
 * locking.
 */
package jeus.jms.server.manager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.JMSClusterEntry;

public class ClusterCallbackManager {
	private volatile int current;
	private List producers = new LinkedList();
	
	public synchronized void registerCallback(int consumerID, JMSClusterEntry entry) {
		producers.add(new PeerCallback(consumerID, entry));
	}
	
	public synchronized void changeRequest(int count) {
		Iterator it = producers.iterator();
		while (it.hasNext()) {
			PeerCallback callback = (PeerCallback)it.next();
			callback.changeRequest(count);
		}
		// Recorded only after every registered peer has been sent the request.
		current = count;
	}
	
	public synchronized void suspend() {
		Iterator it = producers.iterator();
		while (it.hasNext()) {
			PeerCallback callback = (PeerCallback)it.next();
			callback.suspend();
		}
	}
	
	public synchronized void resume() {
		Iterator it = producers.iterator();
		while (it.hasNext()) {
			PeerCallback callback = (PeerCallback)it.next();
			callback.resume();
		}
	}

	public int getCurrent() {
		return this.current;
	}

	private class PeerCallback {
		private int consumerID;
		private JMSClusterEntry entry;
		
		private PeerCallback(int consumerID, JMSClusterEntry entry) {
			this.consumerID = consumerID;
			this.entry = entry;
		}
		
		private void changeRequest(int count) {
			// admin message type 33: change request
			AdminMessage request = MessageUtil.createAdminMessage((byte) 33);
			request.setIntegerFlag(count);
			// Unlike suspend and resume, the change request carries the count and a true boolean
			// flag.
			request.setBooleanFlag(true);
			sendMessage(request);
		}
		
		private void suspend() {
			// admin message type 34: suspend
			AdminMessage request = MessageUtil.createAdminMessage((byte) 34);
			sendMessage(request);
		}
		
		private void resume() {
			// admin message type 35: resume
			AdminMessage request = MessageUtil.createAdminMessage((byte) 35);
			sendMessage(request);
		}
		
		private void sendMessage(AdminMessage request) {
			// Each request is addressed to target 31 and to the consumer ID given at registration,
			// then sent through that peer's cluster entry.
			request.setTargetID((byte) 31);
			request.setConsumerID(consumerID);
			entry.sendRequestMessage(request);
		}
	}
}
