/*
 * Listener for one node-cluster socket stream that answers beacons and tracks the remote node's
 * status. An accept or allow callback looks up the NodeEntry by socket ID in the BeaconReceiver,
 * attaches it to the stream's listener and sets status 1. A close sets status 2 after an
 * exception, else 0. An incoming beacon byte gets a beacon reply, and an incoming beacon reply
 * marks the entry as replied.
 */
package jeus.server.cluster;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;

import jeus.net.AcceptorConnectionListener;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.properties.JeusNodeClusterProperties;

public class NodeServerEntry implements AcceptorConnectionListener {
	private BeaconReceiver receiver;
	private NodeEntry nodeEntry;
	private final static JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus");
	
	/**
	 * Only applies the cluster read timeout to the socket; the socket itself is not kept, and
	 * nodeEntry stays null until setNodeEntry is called from an accept or allow callback.
	 */
	public NodeServerEntry(Socket sock, BeaconReceiver br) throws IOException {
		this.receiver = br;
		sock.setSoTimeout(JeusNodeClusterProperties.CLUSTER_READ_TIMEOUT);
	}

	public String toString() {
		// super.toString() is Object's identity string, so two entries for the same node still
		// differ in logs.
		return (nodeEntry + ", addr : " + super.toString());
	}
	
	public void setNodeEntry(NodeEntry ne) {
		this.nodeEntry = ne;
	}

	@Override
	public void connectionConnected(SocketStream sockStream) throws SocketException {
	}
	
	@Override
	public void connectionClosed(Exception e, SocketStream sockStream) {
		// The null checks cover a close that arrives before any accept or allow callback has
		// attached a node entry.
		if (e != null) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Exception occurred from node clustering for the node " + nodeEntry, e);
			}
			
			if(nodeEntry != null){
				nodeEntry.setStatus(2);
			}
			
		} else {
			if(logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "the node " + nodeEntry + " is downed normally");
			}
			if(nodeEntry != null){
				nodeEntry.setStatus(0);
			}
		}
	}
	
	@Override
	public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) {
		NodeEntry ne = receiver.getNodeEntry(sockStream.getSocketID());
		// Precondition: the stream's listener must be a NodeServerEntry and the receiver must
		// already know this socket ID, since ne is used directly.
		NodeServerEntry nse = (NodeServerEntry)sockStream.getListener();
		nse.setNodeEntry(ne);
		ne.setStatus(1);
		if(logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "this node is accepted to the node : " + nodeEntry);
		}
	}

	public void receiveMessage(Object msg, SocketStream sockStream, Object piggybackedData) {
		// Only the first byte is read; msg must be a non-empty byte array, or the cast and index
		// throw before the try block is entered.
		byte b = ((byte[]) msg)[0];
		if(logger.isLoggable(JeusMessage_Manager1._430_LEVEL)) {
			logger.log(JeusMessage_Manager1._430_LEVEL, JeusMessage_Manager1._430, new Object[]{new Byte(b), this});
		}
		try {
			// Any type byte other than beacon or beacon reply is logged and otherwise ignored.
			if (b == ClusterPacket.beacon) {
				sockStream.write(ClusterPacket.beaconReply_byte);
				if(logger.isLoggable(JeusMessage_Manager1._431_LEVEL)) {
					logger.log(JeusMessage_Manager1._431_LEVEL, JeusMessage_Manager1._431, this);
				}
			} else if (b == ClusterPacket.beaconReply) {
				if(logger.isLoggable(JeusMessage_Manager1._432_LEVEL)) {
					logger.log(JeusMessage_Manager1._432_LEVEL, JeusMessage_Manager1._432, this);
				}
				nodeEntry.setReplied();
			}
		} catch (InterruptedIOException iioe) {
		} catch (IOException ioe) {
			// An interrupted or timed-out write is dropped silently above, while any other I/O
			// failure is handled as an abnormal close, so the node's status becomes 2.
			if (logger.isLoggable(JeusMessage_Manager1._435_LEVEL)) {
				logger.log(JeusMessage_Manager1._435_LEVEL, JeusMessage_Manager1._435, this, ioe);
			}
			connectionClosed(ioe, sockStream);
		}
	}

	public void runDelegatedTask(Runnable task, boolean isEasy, boolean requestThread, Object msg) {
		// Runs the task synchronously on the calling thread and ignores the other arguments.
		task.run();
	}
	
	@Override
	public Object getPiggybackData(int connectionType, SocketStream sockStream, Object piggybackedData) {
		return piggybackedData;
	}

	@Override
	public void connectionEstablished(SocketStream sockStream) {
	}

	@Override
	public void connectionAllowed(SocketStream sockStream, NetworkControlPacket ncp, int connectionType, Object piggybackedData) throws IOException {
		NodeEntry ne = receiver.getNodeEntry(sockStream.getSocketID());
		NodeServerEntry nse = (NodeServerEntry)sockStream.getListener();
		nse.setNodeEntry(ne);
		ne.setStatus(1);
		if(logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "A node is connected to this node : " + nodeEntry);
		}
		// The control packet is written back only after the node entry is attached and set to
		// status 1.
		sockStream.write(ncp);
	}

	@Override
	public void receiveRequest(Object message, SocketStream socketStream,
			int messageType) {
		
		// This listener takes no requests; every call throws.
		throw new RuntimeException();
	}
}
