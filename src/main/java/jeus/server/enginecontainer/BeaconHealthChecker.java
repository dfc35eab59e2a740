/*
 * Checks that a manager process is still the same live process by sending a beacon over a network
 * endpoint and comparing the process id in the reply with the one given at construction.
 * initialize must export the endpoint first; before that, and after destroy clears it, isAlive
 * returns false. Each check opens a stream to the manager node on the local host, writes the
 * beacon byte, waits up to the read timeout for a reply and parses it in resolveResponse.
 */
package jeus.server.enginecontainer;

import java.io.IOException;
import java.net.Socket;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectionListenerSupport;
import jeus.net.Endpoint;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.server.cluster.ClusterPacket;
import jeus.util.JeusPort;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusNodeClusterProperties;

/**
 * This class has the functionality to check node heath by beacon
 */
public class BeaconHealthChecker implements HealthChecker, ConnectionListenerFactory
{
	private static final JeusLogger logger =(JeusLogger)JeusLogger.getLogger("jeus");
	
	private String managerName;
	private int managerPid;
	private Endpoint endpoint;

	/**
	 * Target of every beacon: the local host at the base port, addressed to the BeaconHandler
	 * name.
	 */
	private NodeInfo managerNode;

	/**
	 * Both timeouts are read once from the cluster properties at construction and narrowed to int
	 * with getSafeIntFromLong when a stream is opened.
	 */
	private long connectionTimeout;
	private long replyReadTimeout;

	public BeaconHealthChecker(String managerName, int managerPid)
	{
		endpoint = null;

		connectionTimeout = JeusNodeClusterProperties.CLUSTER_CONNECT_TIMEOUT;
		replyReadTimeout = JeusNodeClusterProperties.CLUSTER_REPLY_READ_TIMEOUT;

		this.managerName = managerName;
		this.managerPid = managerPid;

		managerNode = new NodeInfo("localhost", JeusPort.JeusBase, "BeaconHandler");
	}

	public synchronized boolean initialize()
	{
		String name = "BeaconHealthChecker";

		// The endpoint uses NoListenID, and this object is its connection listener factory;
		// incoming connections get listeners that only log what they receive.
		endpoint = new Endpoint(name,
		                        JeusIOComponentCreator.createNIOCreator(
		                        	"IO-"+name), new NoListenID(),
		                        new ContentHandlerCreator(), this, null);

		try
		{
			endpoint.export();
			return true;
		}
		catch (IOException ex)
		{
			logger.log(JeusMessage_Manager._520_LEVEL, JeusMessage_Manager._520, ex);
			return false;
		}
	}

	public synchronized void destroy()
	{
		// The null check lets destroy be called twice, or before initialize, without error.
		if (endpoint != null)
		{
			endpoint.unexport();

			endpoint = null;
		}
	}

	public boolean isAlive()
	{
		if (endpoint == null)
			return false;

		SocketStream managerSocketStream = null;
		try
		{
			managerSocketStream = endpoint.getSocketStream(managerNode, 1, ClusterPacket.CONTAINER_PIGGYBACK_DATA, getSafeIntFromLong(connectionTimeout), getSafeIntFromLong(replyReadTimeout));

			// The reply holder waits at most replyReadTimeout; resolveResponse blocks on it after
			// the write.
			MsgSync reply = new MsgSync(replyReadTimeout);

			managerSocketStream.write(ClusterPacket.CONTAINER_BEACON_BYTE, reply);

			int currentManagerPid = resolveResponse(reply);

			// A pid that differs from the one given at construction is logged with both values and
			// counted as not alive.
			if (managerPid != currentManagerPid)
			{
				logger.log(JeusMessage_Manager._522_LEVEL, JeusMessage_Manager._522, new String[] {String.valueOf(managerPid), String.valueOf(currentManagerPid)});
				return false;
			}

			return true;
		}
		catch (IOException ex)
		{
			logger.log(JeusMessage_Manager._521_LEVEL, JeusMessage_Manager._521, new String[] {managerName, managerNode.toString()}, ex);
			// The stream is still null when getSocketStream itself failed, so only a stream that
			// was opened is destroyed.
			if (managerSocketStream != null)
			{
				managerSocketStream.destroy();
			}
			return false;
		}
	}

	/**
	 * Clamps values at or above Integer.MAX_VALUE; e.g. 3000000000L becomes 2147483647, while
	 * 5000L is returned as 5000.
	 */
	private int getSafeIntFromLong(long original)
	{
		if (original >= (long)Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return (int)original;
	}

	/**
	 * Accepts only a 5-byte array whose first byte is 4 and whose next four bytes, read by
	 * NetUtil.readInt from offset 1, give a positive pid. Any other shape, including a reply that
	 * is not a byte array, becomes an IOException, so isAlive reports the manager as not alive.
	 */
	private int resolveResponse(MsgSync reply) throws IOException
	{
		if (reply == null)
		{
			throw new IOException("reply is null");
		}

		Object result = reply.waitReply();

		if ((result instanceof byte[]) == false)
		{
			throw new IOException("invalid beacon response. the type is not matched");
		}

		byte[] resultBytes = (byte[])result;

		if (resultBytes.length != 5)
		{
			throw new IOException("invalid beacon response. the packet length is not matched");
		}
		else
		{
			if (resultBytes[0] != 4)
			{
				throw new IOException("invalid beacon response. the packet("+resultBytes[0]+") is not defined");
			}
			else
			{
				int managerPid = NetUtil.readInt(resultBytes, 1);
				
				if (managerPid <= 0)
					throw new IOException("invalid beacon response. the manager pid("+managerPid+") is wrong");
				
				return managerPid;
			}
		}
	}

	/**
	 * The socket and its id are ignored; every connection gets a new listener.
	 */
	public ConnectionListener createConnectionListener(Socket socket,SocketID socketID)
	{
		ConnectionListener listener = new BeaconHealthConnectionListener();

		return listener;
	}

	/**
	 * This inner class defines needed functions that called by framework.
	 */
	private class BeaconHealthConnectionListener extends ConnectionListenerSupport
	{
		/**
		 * Runs the processor directly on the calling thread.
		 */
		public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message)
		{
			messageProcessor.run();
		}

		/**
		 * Incoming messages are only logged along with their stream; nothing is sent back.
		 */
		public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) throws Exception
		{
			logger.log(JeusMessage_Manager._523_LEVEL, JeusMessage_Manager._523, sockStream.toString());
		}
	}

	public String toString()
	{
		return "BeaconHealthChecker@"+Integer.toHexString(hashCode());
	}
}
