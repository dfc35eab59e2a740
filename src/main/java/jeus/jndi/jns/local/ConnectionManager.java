package jeus.jndi.jns.local;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

/**
 * Keeps the socket connections to the JNSServer, one per server name,
 * together with their socket IDs and the cluster information.
 */
public class ConnectionManager {
	private static Hashtable clusterInfoTable = null;
	private static Hashtable socketStreams = new Hashtable();
	private static Hashtable socketIDs = new Hashtable();
	
	/**
	 * defensive code for closing connection to JNC server
	 * @param serverName - current connected Server name (ip:port)
	 */
	public static void destroy(String serverName) {
		try { 
			MessageSender.sendMessage(getSocketStream(serverName).getOutputStream(),
				new Message(0, Message.CLOSE, new Environment(), "OP_CLOSE", null)); 
		} catch(Throwable t) {
			try{getSocketStream(serverName).close();} catch(Throwable t1){}
			return;
		} 
		try{getSocketStream(serverName).close();} catch(Throwable t){}
	}

	
	/** 
	 * Returns the socket ID.
	 *
	 *@return the ID of the socket in the form of <code>String</code>.
	 */
	public static String getSocketID(String serverName) {
		return (String)socketIDs.get(serverName);
	}

	
	/** 
	 * Sets an <code>ID</code> to the socket stream.
	 *
	 *@param _socketID <code>String</code> type. The ID of the socket.
	 */
	public static void setSocketID(String serverName, String _socketID) {
		socketIDs.put(serverName, _socketID);
	}

	
	/** 
	 * Takes a <code>SocketStream</code> object and saves it together with
	 * its <code>SocketID</code>, closing any stream saved before for the
	 * same server.
	 *
	 * @param _sockStream <code>SocketStream</code> type. It corresponds
	 * to the socket between <code>JNSLocal</code> and the JNSServer.
	 */
	public static void setConnection(String serverName, SocketStream _sockStream) {
		if(socketStreams.get(serverName) != null) {
			try {
				((SocketStream)socketStreams.get(serverName)).close();
			} catch(IOException ie) {}
		}
		socketStreams.put(serverName, _sockStream);
		socketIDs.put(serverName, _sockStream.getSocketID()); 
	}

	
	/**
	 * Returns the socket stream.
	 *
	 * @return <code>SocketStream</code> object which corresponds to 
	 * the socket between the <code>JNSLocal</code> and the JNSServer.
	 */
	public static SocketStream getSocketStream(String serverName) {
		return (SocketStream)socketStreams.get(serverName);
	}

	
	/**
	 * Returns the <code>RMISerializer</code> of the socket stream.
	 *
	 * @return <code>RMISerializer</code> object which is an encapsulation 
	 * of the <code>OutputStream</code> associated with the socket between 
	 * the <code>JNSLocal</code> and the JNSServer.
	 */
	public static RMISerializer getOutputStream(String serverName) {
		if(socketStreams.get(serverName) == null)
			return null;
		else
			return ((SocketStream)socketStreams.get(serverName)).getOutputStream();
	}

	
	/**
	 * Returns the <code>RMIDeserializer</code> of the socket stream.
	 *
	 * @return <code>RMIDeserializer</code> object which is an encapsulation 
	 * of the <code>InputStream</code> associated with the socket between the 
	 * <code>JNSLocal</code> and the JNSServer.
	 */
	public static RMIDeserializer getInputStream(String serverName) {
		if(socketStreams.get(serverName) == null)
			return null;
		else
			return ((SocketStream)socketStreams.get(serverName)).getInputStream();
	}
	
	/**
	 * Set <code>clusterInfo</code> to the <code>clusterInfoHashtable</code>.
	 *
	 * @param  clusterInfo  the <code>Hashtable</code> which includes other JEUS server's hostnames in 
	 * 				the cluster system to which the JNSServer belongs.
	 */
	public static void setClusterInfo(Hashtable clusterInfo){
		clusterInfoTable = clusterInfo;
	}
	
	
	/**
	 * Return cluster information as a comma separated <code>String</code> of "host:port" entries.
	 *
	 * @return <code>String</code> type. The cluster information for the <code>JNSLocal</code> object.
	 *
	 * @throws     UnknownHostException 
	 */
	public static String getClusterInfo() throws UnknownHostException {
		
		String clusterUrl= null;
		
		//check system property first
		try{
			clusterUrl = System.getProperty("jeus.jndi.cluster.url");
		}catch(Throwable t) {}
	
		if(clusterUrl==null) {

			Enumeration elements = clusterInfoTable.elements();
			while(elements.hasMoreElements()) {
				if(clusterUrl != null) {
					clusterUrl = clusterUrl+","+(String)elements.nextElement()+":"+JeusPort.JeusBase;
				}
				else {
					clusterUrl = (String)elements.nextElement()+":"+JeusPort.JeusBase;
				}
			}
						
			if(clusterUrl != null){
				clusterUrl = clusterUrl+","+JeusProperties.LOCAL_HOSTADDRESS+":"+JeusPort.JeusBase;
			}
			else{		
				clusterUrl = JeusProperties.LOCAL_HOSTADDRESS+":"+JeusPort.JeusBase;
			}
		}
		Logger.log("[ConnectionManager] cluster info ("+clusterUrl+")", 3 );
		
		return clusterUrl;
	}
	
	
	/**
	 * Returns whether the host with the given hostName exists in the cluster system 
	 * to which the JNSServer belong.
	 *
	 * @param  hostname the hostname of the server which will be checked if exists in the cluster or not.
	 *
	 * @return <code>true</code> if the hostname belongs to the cluster system 
	 * to which the JNSServer belongs, or <code>false</code> otherwise.
	 */
	public static boolean inCluster(String hostname) {
		return clusterInfoTable.containsKey(hostname);
	}
}
