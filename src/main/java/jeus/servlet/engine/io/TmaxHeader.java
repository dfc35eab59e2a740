/*
 * Message-type codes and header layout accessors. The type codes and the magic offset are fixed.
 * The header size, magic number, name lengths and the other field offsets come from the
 * implementing class.
 */
package jeus.servlet.engine.io;

public interface TmaxHeader {

  /**
   * Each reply code is REPLY_START plus the request code, and each error reply is EREPLY_START
   * plus it; for example, TM_PING 203 pairs with 1203 and 2203, and TM_TPDOWN_REQ 48 pairs with
   * 1048 and 2048.
   */
  public final static int REPLY_START = 1000;
  public final static int EREPLY_START = 2000;

  // BODY Header 종류 별 상수 - 대응되는 reply type 정수값을 명시적으로 할당
  public final static int TM_TPROC_REG = 101;
  public final static int TM_TPROC_REG_REPLY = 1101;
  public final static int TM_TPROC_REG_EREPLY = 2101;

  public final static int TM_TPROC_UNREG = 105;
  public final static int TM_TPROC_UNREG_REPLY = 1105;
  public final static int TM_TPROC_UNREG_EREPLY = 2105;

  public final static int TM_DOWN_REQ = 108;
  public final static int TM_DOWN_REQ_REPLY = 1108;
  public final static int TM_DOWN_REQ_EREPLY = 2108;

  public final static int TM_CLH_REG_NOTIFY = 109;
  public final static int TM_CLH_REG_NOTIFY_REPLY = 1109;
  public final static int TM_CLH_REG_NOTIFY_EREPLY = 2109;

  public final static int TM_PING = 203;
  public final static int TM_PING_REPLY = 1203;
  public final static int TM_PING_EREPLY = 2203;

  public final static int TM_TPDOWN_REQ = 48;
  public final static int TM_TPDOWN_REQ_REPLY = 1048;
  public final static int TM_TPDOWN_REQ_EREPLY = 2048;

  /**
   * Only the magic number's offset is a constant, at the very start of the header.
   */
  public final static int MAGIC_OFFSET = 0;

  public int TMAX_NAME_LENGTH();

  public int TMAX_SUBTYPE_LENGTH();

  public int TMAX_HEADER_SIZE();

  public int MAGIC_NUMBER();

  public int SEQNO_OFFSET();

  public int TYPE_OFFSET();

  public int ASIZE_OFFSET();

  public int MSGTYPE_OFFSET();

  public int RCODE_OFFSET();

  public int CLID_OFFSET();

  public int ETC_OFFSET();

  public int ETC2_OFFSET();

  public int TXCLII_OFFSET();

  public int XID_NCLHNO_OFFSET();

  public int XID_SEQNO_OFFSET();

  public int XID_BQUALNO_OFFSET();

  public int SUBTYPE_OFFSET();

  public int SVCINAME_OFFSET();

  public int SVCILEN_OFFSET();

  public int SVCIFLAGS_OFFSET();

  public int SVCICD_OFFSET();

} //interface TmaxHeader
