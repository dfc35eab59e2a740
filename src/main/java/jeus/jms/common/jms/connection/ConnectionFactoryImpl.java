/*
 * Looks up JMS server entries for one host and port, and packs fellow-server lists into bytes and
 * back. When ConnectionMax is above one, successive lookups rotate over numbered keys for the same
 * address. writeServersInfo and readServersInfo share one layout: a count, then address, port and
 * weight for each server.
 */
package jeus.jms.common.jms.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.ServerInfo;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;

public class ConnectionFactoryImpl implements ConnectionFactory {

	protected String hostAddress;
	protected String name;
	protected int port;
	ArrayList fellowServers;
	int LoadBalanceMode;
	int weight;
	protected String clientID;
	protected int maxThread;

	/**
	 * Read once when the class loads, 1 by default; values above 1 turn on the numbered lookup
	 * keys.
	 */
	public static final int ConnectionMax = ThreadPool.getIntParamValue("jeus.jms.client.ConnectionMax", 1);
	private int currentConNumber = 0;

	protected JMSServerEntry getJMSServerEntry() throws JMSException {
		try {
			// The key gains a slot suffix such as host:7000-2, so each slot looks up under its own
			// key.
			if(ConnectionMax > 1)
				return JMSServerEntry.getJMSServerEntry(hostAddress, port, hostAddress + ":" + Integer.toString(port) + "-" + getCurrentConnectionNumber(), fellowServers, LoadBalanceMode, weight);
			else
				return JMSServerEntry.getJMSServerEntry(hostAddress, port, hostAddress + ":" + Integer.toString(port), fellowServers, LoadBalanceMode, weight);
		} catch(Exception ex) {
			ex.printStackTrace();
			// Any failure becomes a JMSException with localized message 4200 that keeps the cause
			// linked.
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4200));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	private int getCurrentConnectionNumber() {
		// Increments, then wraps: with ConnectionMax 3 the calls yield 2, 3, 1, 2, so results stay
		// within 1..ConnectionMax.
		return (++currentConNumber % ConnectionMax) + 1;
	}

	public void setFellowServers(ArrayList _fellowServers) {
		this.fellowServers = _fellowServers;
	}

	public void setLoadBalanceMode(int _LoadBalanceMode) {
		this.LoadBalanceMode = _LoadBalanceMode;
	}

	public void setWeight(int _weight) {
		this.weight = _weight;
	}

	public String toString() {
		return hostAddress + ":" + Integer.toString(port) + ", " + name;
	}

	static byte[] writeServersInfo(ArrayList fellows) {
		// A missing or one-entry list gives no bytes, and readServersInfo maps null back to null.
		if(fellows == null || fellows.size() == 1) return null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int _total = fellows.size();
		try {
			// The count is size minus one, which matches the loop only when exactly one entry has
			// isSelf set.
			dos.writeInt(_total - 1);
			for(int i = 0; i < _total; i++) {
				ServerInfo info = (ServerInfo)fellows.get(i);
				if(!(info.isSelf)) {
					dos.writeUTF(info.ipAddress);
					dos.writeInt(info.port);
					dos.writeInt(info.weight);
				}
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return bos.toByteArray();
	}

	static ArrayList readServersInfo(byte[] rawData) {
		if(rawData == null) return null;

		ByteArrayInputStream bis = new ByteArrayInputStream(rawData);
		DataInputStream dis = new DataInputStream(bis);
		ArrayList fellows = null;
		// If an IOException stops the read partway, the servers parsed so far are still returned.
		try {
			int _total_exceptOne = dis.readInt();
			fellows = new ArrayList(_total_exceptOne);
			for(int i = 0; i < _total_exceptOne; i++) {
				String _ipAddress = dis.readUTF();
				int _port = dis.readInt();
				int _weight = dis.readInt();
				// isSelf is not part of the layout, so only address, port and weight come back.
				ServerInfo _info = new ServerInfo(_ipAddress, _port);
				_info.weight = _weight;
				fellows.add(_info);
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return fellows;
	}

	public Connection createConnection() throws JMSException{
		return null;
	}

	public Connection createConnection(String userName, String password) throws JMSException{
	 	return null;
	}	
}
