/*
 * Serializable address record for one server, compared by IP address ignoring case plus port. New
 * instances start marked dead with weight 0; svrEntry and type are transient, so serialization
 * does not write them.
 */
package jeus.jms.client;

import java.io.Serializable;
import java.util.StringTokenizer;

import jeus.jms.common.dispatcher.DataDispatcher;

public class ServerInfo implements Serializable {
    public String ipAddress;
    
    public int port;
    
    public boolean isDataProviding;
    
    public transient DataDispatcher svrEntry;
    
    public boolean isDead;
    
    public int weight;
    
    private int hashCode = -1;
    
    public boolean isSelf = false;
    
    public transient int type;
    public static int Type_JMSServerEntry2 = 1;
    public static int Type_JMSFellowServerEntry = 2; 
    
    public int index;
    public ServerInfo(String _ipAddress, int _port) {
        ipAddress = _ipAddress;
        port = _port;
        isDead = true;
    }
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ServerInfo)) {
      return false;
    }
    ServerInfo svrInfo = (ServerInfo) obj;
    // An argument whose ipAddress is null never matches, even when this one's is null too.
    if (svrInfo.ipAddress != null && svrInfo.ipAddress.equalsIgnoreCase(ipAddress) && svrInfo.port == port) {
      return true;
    }
    return false;
  }
    private boolean isEqualsIpAddress(String _ipAddress) {
        if (ipAddress == null)
            return _ipAddress == null;
        
        return ipAddress.equalsIgnoreCase(_ipAddress);
    }
    
    public String toString() {
        return new StringBuffer().append(ipAddress).append(":").append(port).append(",isDataProviding:").append(isDataProviding).append(",weight:").append(weight).toString();
    }
    
    public int hashCode() {
        if (hashCode != -1)
            return hashCode;

        if (ipAddress != null) {
            StringTokenizer st = new StringTokenizer(ipAddress, ".");
            int count = 0;
            while (st.hasMoreTokens()) {
                int partNum = -1;
                String tp_token = st.nextToken();
                try {
                    partNum = Integer.parseInt(tp_token);
                } catch (Exception ex) {
                    char[] chars = tp_token.toCharArray();
                    for (int i = 0; i < chars.length; i++)
                        chars[i] = Character.toLowerCase(Character.toUpperCase(chars[i]));
                    partNum = new String(chars).hashCode();
                }
                int shiftStep = 8 * (count % 4);
                hashCode += ((partNum << shiftStep) & 0xFF);
            }
        }

        if (port != -1) {
            hashCode += port;
        }
        
        if (hashCode == 0)
            hashCode = 1;

        return hashCode;
    }
}
