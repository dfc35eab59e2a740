package jeus.transaction;

import java.io.DataInput;
import java.io.IOException;

import javax.transaction.xa.Xid;

import jeus.transaction.client.ClientContextSenderReceiver;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;

/**
 * The context propagation mechanism is different between server and client. So
 * it can manage the context propagation("send" and "receive") differently.
 */
public abstract class ContextSenderReceiver {
  protected final static transient JeusLogger logger =
          (JeusLogger) JeusLogger.getLogger("jeus.transaction");

  /**
   * When a null transaction is propagated, 1 byte(0xFF) is propagated.
   */
  public final static byte[] nullTxBytes = new byte[1];

  static {
    nullTxBytes[0] = -1;
  }

  /**
   * The client implementation is used until setContextSenderReceiver replaces it. The static entry
   * points always go through the current delegate.
   */
  private static ContextSenderReceiver delegate = new ClientContextSenderReceiver();

  public static void setContextSenderReceiver(
          ContextSenderReceiver csr) {
    delegate  = csr;
  }

  protected abstract boolean processContextPropagated(byte[] ctx, Xid xid)
          throws TMNotAvailableException;

  public static boolean contextPropagated(byte[] ctx, Xid xid)
          throws TMNotAvailableException {
    return delegate.processContextPropagated(ctx, xid);
  }

  public static boolean contextPropagated(byte[] ctx) throws TMNotAvailableException {
    return contextPropagated(ctx, null);
  }

  /**
   * Before a server replies to a call that made it join a transaction, waits until its
   * subordinate coordinator is registered with the root.
   */
  public static void checkRegistration() {
    ServerContextSenderReceiver.checkRegistration();
  }

  protected abstract byte[] processGetPropagationContext();

  public static byte[] getPropagationContext() {
    return delegate.processGetPropagationContext();
  }

  /**
   * Reads one context, choosing the layout by its first byte. Returns 0 for no context or a
   * rejected context, 1 for an unspecified context, and 2 for an accepted length-prefixed context.
   */
  public static int readTMCtx(DataInput din) throws IOException {
    int retVal;

    byte x = din.readByte();
    if (x == PropagationContext.TYPE_NULL_CTX) { // have no context
      byte[] buf = new byte[1];
      buf[0] = x;
      contextPropagated(buf, null);
      retVal = 0;
    } else if (x == PropagationContext.TYPE_UNSPECIFIED_CTX) { // Undefined context
      // The tag byte plus the four bytes that follow it.
      byte[] buf = new byte[5];
      buf[0] = x;
      din.readFully(buf, 1, 4);
      contextPropagated(buf, null);
      retVal = 1;
    } else if (x == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) { // Undefined context with Xid
      byte[] buf = new byte[5];
      buf[0] = x;
      din.readFully(buf, 1, 4);

      // The Xid arrives as the global transaction id, then the branch qualifier, then the format
      // id.
      byte[] globalTxId = readByteArray(din);
      byte[] branchQual = readByteArray(din);
      int formatId = ByteUtil.readInt(din);
      Xid xid = new XidImpl(globalTxId, branchQual, formatId);

      contextPropagated(buf, xid);
      retVal = 1;
    } else {
      // Any other first byte is the high byte of a two-byte length. For example, 0x00 0x14 means
      // 20 bytes follow, so the buffer is 22 bytes. A length of 0xFD00 or more would start with a
      // tag byte.
      byte y = din.readByte();
      int len = ByteUtil.convertToUnsignedShort(new byte[]{x, y}, 0);
      byte[] buf = new byte[len + 2];
      buf[0] = x;
      buf[1] = y;
      din.readFully(buf, 2, len); // read the remaining context bytes
      if(contextPropagated(buf, null))
        retVal = 2;
      else
        retVal = 0;
    }
    return retVal;
  }

  public static byte[] readByteArray(DataInput din) throws IOException {
    // The length is one signed byte, so an array can hold only 0 to 127 bytes.
    int len = din.readByte();
    if (len < 0)
      throw new IOException("invalid byte array length: " + len);
    byte[] array = new byte[len];
    din.readFully(array, 0, len);
    return array;
  }
}
