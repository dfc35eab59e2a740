/*
 * Models a JMS destination as host address, port and name, with equality, hashing and a DataIO
 * wire form. hashCode caches a value taken from the name alone and, on its first call, builds
 * hashName from name, host and port. equals matches host, port and name when both sides have a
 * host, and otherwise the name alone. JwriteDestination and JreadDestination frame a destination
 * with a presence flag and a type byte, so the reader can pick QueueImpl or TopicImpl.
 */
package jeus.jms.common.jms.destination;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.Destination;

import jeus.jms.common.message.DataIO;
import jeus.jms.common.message.DeliveryDestination;
import jeus.util.JeusProperties;

public class DestinationImpl
  implements Serializable, Destination, DeliveryDestination
{
  protected String hostAddress;
  protected int port;
  String name;
  String hashName;
  String JNDIname;
  /**
   * -1 means the hash has not been computed yet; resetHostAddressPort sets it back to -1.
   */
  private int hashCode = -1;
  
  public DestinationImpl() { }
  
  public DestinationImpl(String hostAddress, int port, String name)
  {
    this.hostAddress = hostAddress;
    this.port = port;
    this.name = name;
  }
  
  public DestinationImpl(String name)
  {
    this.name = name;
  }
  
  public String toString()
  {
    return new String(hostAddress + ";" + port + ";" + name);
  }
  
  public int hashCode()
  {
    if (hashCode != -1) return hashCode;
    
    if (hashName == null) {
      if (isLocalHostAddress(hostAddress))
        hashName = new String(name + "localhost" + port);
      else
        hashName = new String(name + hostAddress + port);
    }
    
    // Only the name feeds the hash, and every true branch of equals requires equal names, so equal
    // objects hash alike.
    hashCode = String.valueOf(name).hashCode();
    return hashCode;
  }
  
  public static boolean isLocalHostAddress(String hostAddress)
  {
    if (hostAddress == null)
      return false;
    if (hostAddress.equalsIgnoreCase("localhost") ||
    		hostAddress.equalsIgnoreCase("127.0.0.1"))
      return true;
    
    String addresslocal = JeusProperties.LOCAL_HOSTADDRESS;
    if (addresslocal != null && addresslocal.equalsIgnoreCase(hostAddress))
      return true;
    return false;
  }
  
  public String getHashName()
  {
    return hashName;
  }
  
  public String getHostAddress() {
	return hostAddress;
  }
  
  /**
   * hashName is rebuilt only if it already existed. The hash itself stays the same, since it
   * ignores host and port.
   */
  public void resetHostAddressPort(String _hostAddress, int _port) {
	hostAddress = _hostAddress;
	port = _port;
	if (hashName != null) {
	  hashName = null;
	  hashCode = -1;
	  hashCode();
	}
  }
  
  public int getPort() {
    return port;
  }
  
  public void setName(String name) {
	  this.name = name;
  }
  
  public String getName() {
    return name;
  }

  public void setJNDIName(String JNDIname) {
	  this.JNDIname = JNDIname;
  }
  
  public String getJNDIName() {
    return JNDIname;
  }
  
  public boolean equals(Object obj) {
    if (!(obj instanceof DestinationImpl))
      return false;
    DestinationImpl target = (DestinationImpl) obj;

    // When both hosts are set, the exact host string, port and name must all match. When either
    // host is null, the names alone decide.
    if (hostAddress != null && target.getHostAddress() != null) {
      if (hostAddress.equals(target.getHostAddress()) &&
          port == target.getPort() &&
          name.equals(target.getName()))
        return true;
    }
    else {
      if (name.equals(target.getName()))
        return true;
    }

    // different spellings of the local host address name the same host
    if (isLocalHostAddress(hostAddress) && 
      isLocalHostAddress(target.getHostAddress()) &&
      port == target.getPort() &&
      name.equals(target.getName()))
      return true;
    
    return false;
  }
  
  /**
   * Reads fields in the same order as JwriteExternal writes them. hashName and the cached hash are
   * not part of the stream.
   */
  public void JreadExternal(DataIO dio) throws IOException
  {
    hostAddress = dio.getString();
    port = dio.getInt();
    name = dio.getString();
    JNDIname = dio.getString();
  }

  public void JwriteExternal(DataIO dio) throws IOException
  {
    dio.writeString(hostAddress);
    dio.writeInt(port);
    dio.writeString(name);
    dio.writeString(JNDIname);
  }
  
  /**
   * Frame layout: int 0 for null; otherwise int 1, then byte 16 for any QueueImpl (temporary ones
   * included) or 17 for anything else, then the fields.
   */
  public static void JwriteDestination(DataIO dio, Destination JMSDestination)
    throws IOException {
    if (JMSDestination == null)
      dio.writeInt(0);
    else {
      dio.writeInt(1);
      if (JMSDestination instanceof QueueImpl)
        dio.writeByte((byte) 16);
      else dio.writeByte((byte) 17);
      ((DestinationImpl)JMSDestination).JwriteExternal(dio);
    }
  }
  
  public static Destination JreadDestination(DataIO dio)
    throws IOException {
    Destination JMSDestination;

    if (dio.getInt() == 0) 
      JMSDestination = null;
    else {
      // Any byte other than 16 yields a TopicImpl, so temporary destinations come back as plain
      // QueueImpl or TopicImpl.
      byte destType = dio.getByte();
      if (destType == 16)
        JMSDestination = new QueueImpl();
      else JMSDestination = new TopicImpl();

      ((DestinationImpl)JMSDestination).JreadExternal(dio);
    }

    return JMSDestination;
  }
  
  public int getType() {
    return 999999;
  }
}
