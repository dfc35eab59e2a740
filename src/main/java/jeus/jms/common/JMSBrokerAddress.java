/*
 * Holds a broker's identity either as a host address and port, with the ID set to -1, or as an ID
 * and name. Serialization writes ID, name, address and port in that fixed order. Equality and
 * hashing use only address and port.
 */
package jeus.jms.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jeus.jms.common.util.ServerFlag;
import jeus.util.properties.JeusNetPropertyValues;

public class JMSBrokerAddress implements Serializable
{	
	private static final short ANONYMOUS_BROKER_ID = -1;
	private short brokerID;
	private String brokerName;
	private String address;
	private int port = 0;
	
	public JMSBrokerAddress(String address, int port)
	{
		this.brokerID = ANONYMOUS_BROKER_ID;
		this.address = address;
		this.port = port;
	}
	
	public JMSBrokerAddress(short brokerID, String brokerName)
	{
		this.brokerID = brokerID;
		this.brokerName = brokerName;
	}
	
	public short getBrokerID()
	{
		return brokerID;
	}
	
	public String getBrokerName()
	{
		return brokerName;
	}
	
	public String getAddress() 
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public void setPort(int port)
	{
		this.port = port;
	}
	
	private void readObject(ObjectInputStream in) throws IOException
	{
		this.brokerID = in.readShort();
		// Fields are read in the order writeObject writes them. A null name or address was written
		// as an empty string and comes back as that string, not as null.
		this.brokerName = in.readUTF();
		this.address = in.readUTF();
		this.port = in.readInt();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeShort(brokerID);
		out.writeUTF(brokerName == null ? "" : brokerName);
		out.writeUTF(address == null ? "" : address);
		out.writeInt(port);
	}
	
	public boolean isLocalAddress()
	{
		// Without ServerFlag.ON_VM no address counts as local; otherwise loopback names or the
		// configured local host address match.
		if (!ServerFlag.ON_VM)
			return false;
		if ("localhost".equalsIgnoreCase(address) || "127.0.0.1".equalsIgnoreCase(address))
			return true;
		return JeusNetPropertyValues.LOCAL_HOSTADDRESS.equals(address);
	}

	public int hashCode()
	{
		// Matches equals, so two instances with the same address and port but different IDs or
		// names are equal and hash alike.
		return address.hashCode() + port;
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof JMSBrokerAddress))
			return false;
		JMSBrokerAddress another = (JMSBrokerAddress)obj;
		return address.equals(another.address) && (port == another.port); 
	}
	
	public String toString()
	{
		// With name "b1", ID 2, address "h" and port 7 this gives "b1(2)[h:7]".
		return brokerName + "(" + brokerID + ")[" + address + ":" + port + "]";
	}
}
