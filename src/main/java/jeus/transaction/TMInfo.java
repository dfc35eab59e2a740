/*
 * Identifies one transaction manager by address type, IP address, base port, virtual port and
 * start time. It converts that identity between three forms: the packed bytes built by toBytes and
 * read by the (byte[], int) constructor, a location string from getLocationString read by the
 * String constructor, and text from toString and getGTID. The packed form is the type byte, 4 or
 * 16 address bytes, a 2-byte unsigned port, one virtual-port byte and a 4-byte time. Packed bytes,
 * hash code and text are cached on first use, and setPort clears all three.
 */
package jeus.transaction;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import jeus.net.SocketID;
import jeus.util.ByteUtil;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM3;

public final class TMInfo implements SocketID, Serializable {
  static final long serialVersionUID = -3385248128742451331L;

  private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

  private final byte[] ipaddr;
  private final String ipstr;
  private int port;
  private final int vport;
  private final int time;
  private byte[] id;
  /**
   * -1 means not yet computed; a real hash of -1 is simply recomputed on each call.
   */
  private int hashCode = -1;
  private String str;
  private String virtualID;

  private static final int TM_CONNECTION = 0;

  /**
   * Counts the bytes other than the address: 1 for type, 2 for port, 1 for virtual port and 4 for
   * time. IPv4 entries therefore take 12 bytes and IPv6 entries 24.
   */
  private static final int SIZE_TMINFO_EXCEPT_ADDR = 8;

  public static final int SIZE_TMINFO_IPv4 = 4 + SIZE_TMINFO_EXCEPT_ADDR;

  public static final int SIZE_TMINFO_IPv6 = 16 + SIZE_TMINFO_EXCEPT_ADDR;

  private byte type;

  public static final byte TYPE_IPv4 = (byte) 0;

  public static final byte TYPE_IPv6 = (byte) 1;

  public static final int MAX_TMINFO_SIZE = SIZE_TMINFO_IPv6;

  public static final int SIZE_START_TIME = 4;

  public TMInfo(byte[] ipaddr, int port, int time, int vport) {

    this.ipaddr = ipaddr;
    this.port = port;
    this.vport = vport;

    if (vport >= 0)
      virtualID = "TM" + vport;

    this.time = time;

    if (ipaddr.length == 4)
      type = TYPE_IPv4;
    else
      type = TYPE_IPv6;

    ipstr = NetUtil.getIPAddrString(ipaddr);

    if (logger.isLoggable(JeusMessage_TM3._5301_LEVEL))
      logger.logp(JeusMessage_TM3._5301_LEVEL, "TMInfo", "<init>", JeusMessage_TM3._5301, this);
  }

  public TMInfo(byte[] id, int offset) {

    // The type byte at offset picks how much to copy, 12 bytes for type 0 and 24 otherwise, and
    // the copy becomes the cached packed form.
    this.id = Arrays.copyOfRange(id, offset, offset + (id[offset] == 0 ? SIZE_TMINFO_IPv4 : SIZE_TMINFO_IPv6));
    type = id[offset++];
    if (type == 0)
      ipaddr = new byte[4];
    else
      ipaddr = new byte[16];
    System.arraycopy(id, offset, ipaddr, 0, ipaddr.length);
    ipstr = NetUtil.getIPAddrString(ipaddr);

    offset += ipaddr.length;
    port = ByteUtil.convertToUnsignedShort(id, offset);

    offset += 2;
    // The virtual port is a signed byte: 0 to 127 decode as they are, and any negative byte, such
    // as the 0xFF written for -1, decodes as -1 with no virtual ID.
    if (id[offset] >= 0) {
      vport = id[offset];
      virtualID = "TM" + vport;
    } else
      vport = -1;

    offset++;
    time = ByteUtil.convertToInt(id, offset);

    if (logger.isLoggable(JeusMessage_TM3._5302_LEVEL))
      logger.logp(JeusMessage_TM3._5302_LEVEL, "TMInfo", "<init>", JeusMessage_TM3._5302, this);
  }

  /*
   * Parses a location string of the form type_port_ip_vport, where type is
   * 0 for ipv4 and 1 for ipv6, and in the ip address '.' is changed to '_'
   * and ':' is changed to '#'.
   */
  public TMInfo(String location) throws UnknownHostException {
    int index = location.indexOf('_');
    int prevIndex;

    type = (byte) Integer.parseInt(location.substring(0, index));
    prevIndex = index + 1;

    index = location.indexOf('_', prevIndex);
    port = Integer.parseInt(location.substring(prevIndex, index));
    prevIndex = index + 1;

    index = location.lastIndexOf('_');
    ipstr = location.substring(prevIndex, index).replace('_', '.').replace('#',
        ':');
    vport = Integer.parseInt(location.substring(index + 1));
    if (vport >= 0) {
      virtualID = "TM" + vport;
    }
    // The string carries no start time, so it becomes 0. An instance built here then equals one
    // built from bytes only if that one's time is also 0.
    time = 0;
    // InetAddress.getByName parses a literal address without a lookup; a string it cannot resolve
    // throws UnknownHostException.
    InetAddress addr = InetAddress.getByName(ipstr);
    ipaddr = addr.getAddress();
  }

  public byte[] getIPAddress() {

    if (logger.isLoggable(JeusMessage_TM3._5304_LEVEL))
      logger.logp(JeusMessage_TM3._5304_LEVEL, "TMInfo", "getIPAddress", JeusMessage_TM3._5304, Utility
          .getDump(ipaddr));
    return ipaddr;
  }

  public String getIPString() {
    if (logger.isLoggable(JeusMessage_TM3._5305_LEVEL))
      logger.logp(JeusMessage_TM3._5305_LEVEL, "TMInfo", "getIPString", JeusMessage_TM3._5305, ipstr);

    return ipstr;
  }

  public int getPort() {

    if (logger.isLoggable(JeusMessage_TM3._5307_LEVEL))
      logger.logp(JeusMessage_TM3._5307_LEVEL, "TMInfo", "getPort", JeusMessage_TM3._5307, new Integer(port));
    return port;
  }

  public int getTime() {

    if (logger.isLoggable(JeusMessage_TM3._5308_LEVEL))
      logger.logp(JeusMessage_TM3._5308_LEVEL, "TMInfo", "getTime", JeusMessage_TM3._5308, new Integer(time));
    return time;
  }

  public String toString() {
    if (str == null)
      str = "(" + type + ":" + ipstr + ":" + port + ":" + vport + ":0x"
          + Integer.toHexString(time) + ")";

    return str;
  }

  public String getGTID(long ltid) {
    return "(" + type + ":" + ipstr + ":" + port + ":" + vport + ":0x"
        + Integer.toHexString(time) + ":0x" + Long.toHexString(ltid) + ")";
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj instanceof TMInfo) {
      TMInfo target = (TMInfo) obj;

      // Equality needs matching address, port, start time and virtual port, while isSameLocation
      // ignores the start time.
      return (Arrays.equals(target.ipaddr, ipaddr) && target.port == port
          && target.time == time && vport == target.vport);
    }
    return false;
  }

  public boolean isGeneratedAtThisTM(GTID gtid) {
    return isSameLocation(gtid.getPort(), gtid.getIPAddress(), gtid
        .getVPort());
  }

  public boolean isSameLocation(TMInfo info) {
    return isSameLocation(info.getPort(), info.getIPAddress(), info
        .getVirtualPort());
  }

  public boolean isSameLocation(int port, byte[] ipaddr, int vport) {
    return (this.port == port
        && Arrays.equals(ipaddr, this.ipaddr) && vport == this.vport);
  }

  public int hashCode() {
    if (hashCode == -1) {
      hashCode = ByteUtil.getHashCode(ipaddr) + port + time + vport;
    }

    return hashCode;
  }

  public byte[] toBytes() {
    if (id == null) {
      byte[] result;

      if (type == TYPE_IPv4)
        result = new byte[4 + SIZE_TMINFO_EXCEPT_ADDR];
      else
        result = new byte[16 + SIZE_TMINFO_EXCEPT_ADDR];

      toBytes(result, 0);
      id = result;
    }

    return id;
  }

  /**
   * Writes the packed form at offset and returns the offset just past it, so result needs
   * getByteLength() free bytes from offset. For IPv4 at offset 0 the fields land at 0, 1 to 4, 5
   * to 6, 7 and 8 to 11, and 12 is returned.
   */
  public int toBytes(byte[] result, int offset) {

    result[offset++] = type;
    System.arraycopy(ipaddr, 0, result, offset, ipaddr.length);

    offset += ipaddr.length;
    ByteUtil.putUnsingedShort(result, offset, port);

    offset += 2;
    result[offset++] = (byte) vport;
    ByteUtil.putInt(result, offset, time);

    offset += 4;
    return offset;
  }

  public boolean isServer() {
    return vport >= 0;
  }

  public int getVirtualPort() {
    return vport;
  }

  public String getHost() {
    return ipstr;
  }

  public int getBasePort() {
    return port;
  }

  public boolean needConnect(SocketID socketID) {

    // socketID must be a TMInfo, or the cast throws ClassCastException.
    TMInfo o = (TMInfo) socketID;

    int result;

    // Compares IP text, then port, then virtual port, then start time, and returns true when this
    // side is larger. For two differing instances exactly one side returns true, and equal ones
    // both return false.
    if ((result = ipstr.compareTo(o.ipstr)) > 0)
      return true;
    else if (result < 0)
      return false;

    if (port != o.port)
      return port > o.port;

    if (vport != o.vport)
      return vport > o.vport;

    return time > o.time;
  }

  public String getVirtualID() {
    return virtualID;
  }

  public void setPort(int port) {
    this.port = port;
    // the cached forms hold the old port
    id = null;
    hashCode = -1;
    str = null;
  }

  public int getConnectionType() {
    return TM_CONNECTION;
  }

  public void setConnectionType(int type) {
  }

  public void setNotConnectable() {
  }

  public boolean isNotConnectable() {
    return false;
  }

  public String getLocationString() {
    String ipaddr = ipstr.replace('.', '_');
    ipaddr = ipaddr.replace(':', '#');

    return type + "_" + port + "_" + ipaddr + "_" + vport;
  }

  public byte getType() {
    return type;
  }

  public int getByteLength() {
    if (type == TYPE_IPv4)
      return SIZE_TMINFO_IPv4;
    else
      return SIZE_TMINFO_IPv6;
  }
}
