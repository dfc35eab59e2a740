/*
 * Opens the socket from a JNSLocal to the naming server and completes a handshake. It then
 * registers the stream in ConnectionManager under the local server's domain and starts a daemon
 * Receiver thread to read later replies. tryToConnect sends code 102 and tryToReconnect sends code
 * 103 with the socket ID stored for the domain. Each reply supplies a new socket ID and the
 * cluster table, which replaces the shared cluster info. IO failures are retried after a pause,
 * while unknown hosts and timeouts fail at once. Each success replaces receiver, so destroy stops
 * only the most recent one.
 */
package jeus.jndi.jns.local;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.common.NodeInfo;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class Connector {
	/** The magic number used as messageID for connecting */
	final static int MAGIC_NUMBER = 970380;
	
	/**
	 * Byte size of the buffers wrapped around the socket streams.
	 */
	int bufferSize = 65535;
	/**
	 * Seconds; multiplied by 1000 for the connection timeout.
	 */
	int connectTimeout = 20;
	
	/**
	 * Set on each successful connect; null until then, which destroy tolerates.
	 */
	private Receiver receiver = null;
	private JNSLocal localServer = null;
	
	public Connector(JNSLocal _localServer, int _bufferSize, int _connectTimeout) {
		localServer = _localServer;
		bufferSize = _bufferSize;
		connectTimeout = _connectTimeout;
	}
	
	public void destroy() {
		if(receiver != null) receiver.destroy();
	}
	
	private void closeSocket(Socket socket) {
		if(socket == null) return;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Try to connect to the JNSServer for the first time
	 */
	public void tryToConnect(NodeInfo nodeInfo, int _tryCount) throws NamingServerException {
		try {
			Logger.log(7216, nodeInfo.toString(), 1);
		
			// i counts the retries left: _tryCount=3 gives attempts with i=2, 1, 0, and the third
			// failure throws, so there are three attempts in all; a _tryCount of 0 or 1 allows
			// only one.
			int i = _tryCount-1;
			while(true) {
				Socket socket = null;
				try {
					socket = JeusSocket.getConnection(nodeInfo.getHost(),nodeInfo.getPort(), connectTimeout * 1000);
					socket.setSoLinger(true, 65535);
					RMISerializer os = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), bufferSize));
					RMIDeserializer is = new RMIDeserializer(new BufferedInputStream(socket.getInputStream(), bufferSize));
				
					/** send read socketID message */
					MessageSender.sendMessage(os, new Message(MAGIC_NUMBER, 102, null));
				
					// The handshake reply is read here, before the Receiver thread starts, so the
					// receiver never sees it.
					Message res = (Message)is.readObject();
					String socketID = (String)res.getFirstObject();
				
					Hashtable clusterInfoTable=(Hashtable)res.getSecondObject();
					// The cluster table is static in ConnectionManager, so it is replaced for
					// every user of that class.
					ConnectionManager.setClusterInfo(clusterInfoTable);
					
					SocketStream sockStream = new SocketStream(socketID, socket, is, os);
					// setConnection closes any stream already saved for this domain before storing
					// the new one and its socket ID.
					ConnectionManager.setConnection(localServer.getDomain(), sockStream);
				
					// Make receiver thread
					receiver = new Receiver(localServer);
					Thread t = new Thread(receiver);
					t.setName("JNSLocal.Receiver");
					t.setDaemon(true);
					t.start();
					Logger.log(7217, nodeInfo.toString(), 1);
					return;
				} catch (java.net.UnknownHostException ue) {
					Logger.log(7042, nodeInfo.toString(), 0);
					Logger.log(7042, nodeInfo.toString(), ue, 3);
					throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7042, nodeInfo.toString()));
				} catch ( java.io.InterruptedIOException ie ) {
					Logger.log(7043, nodeInfo.toString(), 0);
					Logger.log(7043, nodeInfo.toString(), ie, 3);
					closeSocket(socket);
					throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7043, nodeInfo.toString()));
				} catch (java.io.IOException ioe) {
					Logger.log(7218, nodeInfo.toString(), 0);
					closeSocket(socket);
					Logger.log(7218, nodeInfo.toString(), ioe, 3);
					if(i<=0) {
						Logger.log("[JNSLocal_] fail to connect to JNSServer("+nodeInfo.getHost()+")", ioe, 0);
						throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7037));
					}
					// An interrupt during this pause is caught by the outer handler and reported
					// as 7037.
					Thread.sleep(3000);
					i--;
				}
			}
		} catch (Exception e) {
			Logger.log(7037, e, 0);
			throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7037));
		}
	}
	
	/**
	 * Try to reconnect to the JNSServer after connection loss with a JNSServer
	 */
	public void tryToReconnect(NodeInfo nodeInfo, int _tryCount) throws NamingServerException {
		try {
			Logger.log(7219, nodeInfo.toString(), 0);
			// Unlike tryToConnect, i starts at _tryCount: 2 gives attempts with i=2, 1 and 0, so
			// there are three attempts, each followed by a 5 s pause on IO failure; a negative
			// count makes no attempt.
			int i = _tryCount;
			while( true ) {
				if(i<0)
					break;
				Socket socket = null;
				
				try {
					socket = JeusSocket.getConnection(nodeInfo.getHost(),nodeInfo.getPort(), connectTimeout*1000);
					socket.setSoLinger(true, 65535);
				
					RMISerializer os = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), bufferSize));
					RMIDeserializer is = new RMIDeserializer(new BufferedInputStream(socket.getInputStream(), bufferSize));
	
					// Send reconnect request with the previous socket ID
					MessageSender.sendMessage(os, new Message(MAGIC_NUMBER, 103, 0, ConnectionManager.getSocketID(localServer.getDomain()), null));
				
					Message res = (Message)is.readObject();
	
					String socketID = (String)res.getFirstObject();
					// for cluster update
					Hashtable clusterInfoTable=(Hashtable)res.getSecondObject();
					ConnectionManager.setClusterInfo(clusterInfoTable);
	
					
					SocketStream sockStream = new SocketStream(socketID, socket, is, os);
					ConnectionManager.setConnection(localServer.getDomain(), sockStream);
				
					// Make receiver thread
					receiver = new Receiver(localServer);
					Thread t = new Thread(receiver);
					t.setDaemon(true);
					t.start();
					Logger.log(7220, nodeInfo.toString(), 1);
					return;
				} catch (java.net.UnknownHostException ue) {
					Logger.log(7042, nodeInfo.toString(), 0);
					throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7042, nodeInfo.toString()));
				} catch ( java.io.InterruptedIOException ie ) {
					Logger.log(7043, nodeInfo.toString(), 0);
					closeSocket(socket);
					throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7043, nodeInfo.toString()));
				} catch (java.io.IOException ioe) {
					Logger.log(7221, nodeInfo.toString(), 0);
					closeSocket(socket);
					Thread.sleep(5000);
					i--;
				}
			}
			// Reached only after the retry count is used up.
			Logger.log("[JNSLocal_] fail to connect to JNSServer("+nodeInfo.getHost()+")", 0);
			throw new NamingServerException(ErrorMsgManager.getLocalizedString(7037));
		} catch (Exception e) {
			Logger.log(7037, e, 1);
			throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7037));
		}
	}
}
