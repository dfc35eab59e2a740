/*
 * Holds the transaction context sent to a participating server, both as a parsed GTID and timeout
 * and as the bytes that carry them. One constructor parses received bytes and the other builds
 * bytes from a GTID and timeout, so getBytes and the getters agree either way.
 */
package jeus.transaction;

import java.io.Serializable;

import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM2;

/**
 * <p>
 * This class represents context propagated to participating server, from
 * where the transaction is propagated.
 */
public final class PropagationContext implements Serializable {
  private static final transient JeusLogger logger =
          (JeusLogger) JeusLogger.getLogger("jeus.transaction");

  // Propagation Context Format
  //        2 Bytes            Nbytes      4 Bytes
  // +--------------------+------------+---------+
  // | Propagation Length | GTID Bytes | Timeout |
  // +--------------------+------------+---------+
  // Propagation Length = GTID length + 4

  private final GTID gtid;
  /**
   * Kept as a long but carried as a 4-byte int, so only values in int range survive a round trip.
   */
  private final long timeout;
  private final byte[] bytes;

  public static final int SIZE_GTID_LENGTH_FIELD = 2;

  /**
   * A first byte equal to one of these markers is read by readTMCtx as a special context rather
   * than as the high byte of the propagation length.
   */
  public static final int TYPE_NULL_CTX = -1; // 0xFF
  public static final int TYPE_UNSPECIFIED_CTX = -2; // 0xFE
  public static final int TYPE_UNSPECIFIED_CTX_WITH_XID = -3; //0xFD

  public PropagationContext(byte[] propagationData) {
    if (logger.isLoggable(JeusMessage_TM2._4701_LEVEL))
      logger.logp(JeusMessage_TM2._4701_LEVEL, "PropagationContext", "<init>", JeusMessage_TM2._4701, Utility.getDump(propagationData));

    if (propagationData == null || propagationData.length < SIZE_GTID_LENGTH_FIELD)
      throw new IllegalArgumentException("propagation context is too short");

    // The array is kept as given, not copied, so getBytes returns the caller's own array.
    this.bytes = propagationData;
    // propagationLength
    int propagationLength = ByteUtil.convertToUnsignedShort(propagationData, 0);
    // gtidLength
    int gtidLength = propagationLength - 4;
    // Example: a length field of 20 means a 16-byte GTID at offsets 2 to 17 and the timeout int at
    // 18 to 21, so at least 22 bytes are needed. A length under 4 or a shorter array is refused.
    if (gtidLength < 0 || propagationData.length < SIZE_GTID_LENGTH_FIELD + propagationLength)
      throw new IllegalArgumentException("invalid propagation context length: " + propagationLength);
    byte[] gtidBytes = new byte[gtidLength];
    System.arraycopy(propagationData, SIZE_GTID_LENGTH_FIELD, gtidBytes, 0, gtidLength);

    this.timeout = ByteUtil.convertToInt(propagationData, SIZE_GTID_LENGTH_FIELD + gtidLength);

    this.gtid = new GTID(gtidBytes);
  }

  public PropagationContext(GTID gtid, long timeout) {
    if (logger.isLoggable(JeusMessage_TM2._4702_LEVEL))
      logger.logp(JeusMessage_TM2._4702_LEVEL, "PropagationContext", "<init>", JeusMessage_TM2._4702, new Object[] { gtid, String.valueOf(timeout) });

    this.gtid = gtid;
    this.timeout = timeout;

    byte[] gtidBytes = gtid.toBytes();
    int gtidLength = gtidBytes.length;
    // Total size is the 2-byte length field plus the GTID plus the 4-byte timeout; the length
    // field itself counts only the last two.
    int contextLength = SIZE_GTID_LENGTH_FIELD + gtidLength + 4;
    byte[] data = new byte[contextLength];

    ByteUtil.putUnsingedShort  (data, 0, 4 + gtidLength); // int propagationLength
    System.arraycopy           (gtidBytes, 0, data, SIZE_GTID_LENGTH_FIELD, gtidLength);
    ByteUtil.putInt            (data, SIZE_GTID_LENGTH_FIELD + gtidLength, (int) timeout);

    this.bytes = data;
  }

  public final GTID getGTID() {
    return gtid;
  }

  public final long getTimeout() {
    return timeout;
  }

  public final byte[] getBytes() {
    return bytes;
  }

  public final String toString() {
    return new StringBuffer().append(gtid).append(" : ").append(timeout).append(" msec").toString();
  }
}
