/*
 * Picks which broker a client connects to and opens blocking socket channels to it, retrying until
 * a timer runs out. The constructor copies the address set into an array and starts at a random
 * entry. createSocket moves to the next entry after each failed attempt and keeps the one that
 * connects as current, while createCurrentSocket retries only current. Broker ID, names, toString
 * and new executors all read whichever address is current at call time.
 */
package jeus.jms.client.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.JMSBrokerAddress;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.JMSPooledExecutor;
import jeus.jms.common.util.LocalBroker;
import jeus.jms.common.util.RemoteCallManager;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.common.util.Timer;
import jeus.util.logging.JeusLogger;

public class ChannelManager implements LocalBroker {
	private static final JeusLogger logger = JMSLogger.getLogger(ChannelManager.class);

    private int maxThread;
    
	/**
	 * Live address set. hasLocalAddress scans it directly, while connection attempts use the
	 * iteration array built from it.
	 */
	private Set addresses;
    
	private JMSBrokerAddress current;
	
	private RemoteCallManager manager;

	/**
	 * Position in iteration. next() increments it without bound and wraps it with a modulo.
	 */
	private int index;
	
	private JMSBrokerAddress[] iteration;
	
	public ChannelManager(Set addr, int maxThread) {
		addresses = addr;
		this.maxThread = maxThread; 
		manager = new RemoteCallManager();
		updateIteration();
	}
	
	private void updateIteration() {
		iteration = (JMSBrokerAddress[]) addresses.toArray(new JMSBrokerAddress[addresses.size()]);
		// The set must not be empty, because Random.nextInt(0) throws IllegalArgumentException.
		index = new Random().nextInt(iteration.length);
		current = iteration[index];
	}
	
	public short getBrokerID() { return current.getBrokerID(); }
	
	public String getBrokerName() { return current.getBrokerName(); }
	
	public RemoteCallManager getRemoteCallManager() { return manager; }
	
	public SerialExecutor getSerialExecutor() {
		// Each call builds a new pool named after the current broker, with up to maxThread threads
		// and four created at the start.
		JMSPooledExecutor specific = new JMSPooledExecutor(
                current.getBrokerName(), maxThread, true);
        specific.setMinimumPoolSize(4);
        specific.setInitPoolSize(4);
        return new SerialExecutor(specific);
	}
	
	public String getCurrentBrokerName() { return current.getBrokerName(); }
	
	public SocketAddress getCurrentAddress() { return getSocketAddress(current); }
	
	public SocketChannel createCurrentSocket(Timer timer) throws IOException {
		logger.debug(" ++++ [JMSClientManager/createCurrentSocket] connection recovering to " + current + " by " + Thread.currentThread());
		SocketAddress sAddr = getCurrentAddress();
		// Retries the same address, waiting the reconnect interval through the timer between
		// attempts, until no time remains.
		while (timer.remaining() > 0) {
			try {
				return getSocket(sAddr);
			} catch (IOException e) {
				timer.elapsWhile(JMSServerEntry.RECONNECT_MIN_INTERVAL);
			}
		}
		throw new IOException("failed to connect");
	}
	
	public SocketChannel createSocket(Timer timer) throws IOException {
		logger.debug(" ++++ [JMSClientManager/createSocket] connection creating to " + addresses + " by " + Thread.currentThread());
		JMSBrokerAddress address = current;
		while (timer.remaining() > 0) {
			try {
				SocketAddress sAddr = getSocketAddress(address);
				SocketChannel sc = getSocket(sAddr);
				// current changes only on success, so a later createCurrentSocket targets the
				// broker that last accepted a connection.
				current = address;
				return sc;
			} catch (IOException e) {
				timer.elapsWhile(JMSServerEntry.RECONNECT_MIN_INTERVAL);
				// With three addresses and index 1, failures try iteration[2] and then
				// iteration[0], because 3 % 3 is 0.
				address = next();
			}
		}
		throw new IOException("failed to connect");
	}
	
	private SocketChannel getSocket(SocketAddress sAddr) throws IOException {
		SocketChannel cchan = SocketChannel.open();
		cchan.connect(sAddr);
		// TCP_NODELAY is set from the JMSServerEntry flag only after the connect succeeds.
		cchan.socket().setTcpNoDelay(JMSServerEntry.DISABLE_NAGLE_ALGORITHM);
		logger.debug(" ++++ [JMSClientManager/getSocket] connected to " + sAddr + " by " + Thread.currentThread());
		return cchan;
	}
	
	private JMSBrokerAddress next() {
		return iteration[++index % iteration.length];
	}
	
	private SocketAddress getSocketAddress(JMSBrokerAddress addr) {
		return new InetSocketAddress(addr.getAddress(), addr.getPort());
	}
	
	public boolean hasLocalAddress() {
		for (Iterator it = addresses.iterator(); it.hasNext();) {
			JMSBrokerAddress addr = (JMSBrokerAddress) it.next();
			if (addr.isLocalAddress()) {
				// The first local address in the set's iteration order becomes current.
				current = addr;
				return true;
			}
		}
		return false;
	}
	
	public String toString() { 
		return current.getBrokerName() + "[" + current + "]";
	}
}
