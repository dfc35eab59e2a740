package jeus.servlet.session.p2p;

/**
 * Request opcodes must stay below REPLY (0x010000), because MessageHandler treats any larger
 * opcode as a reply.
 */
public interface SCConstants {
  final static int HEADER_SIZE = 24;

  final static int MAGIC = 0x990208;

  // opcodes
  final static int CONN_REQ = 1; // connect request
  final static int DISCONN_REQ = 2; // disconnect notification
  final static int HANDLER_REG = 3;
  final static int HANDLER_UNREG = 4;
  final static int PING_REQ = 5;
  final static int CONNECT_ME_FWD = 6;
  final static int CONNECT_ME_REQ = 7;

  // connection request/reply
  final static int CONN_NOOP = 0; // no connection needed - duplicated
  final static int CONN_EXIST = 1; // connection exists - duplicated
  final static int CONN_REJECT = 2; // connection unavailable at the moment
  final static int CONN_WAIT = 3; // connection will try to be recovered

  final static int MIGRATE_SESSION = 0x0100;
  final static int FIND_SESSION = 0x0101;
  final static int REMOVE_SESSION = 0x0102;
  final static int BACKUP_SESSION = 0x0103;
  final static int RECOVER_SESSION = 0x0104;

  final static int REPLY = 0x010000;
  final static int EREPLY = 0x020000;
  
  // return code for migrate/find
  final static int SESSION_MIGRATED = 0x02;
  /**
   * Flags are combined with OR and tested with AND, so each needs its own bit.
   */
  final static int FROM_BACKUP = 0x04;
  final static int PEER_ALIVE = 0x08;
  final static int PIPE_SOCKET = 0x10;;
	
	final static String PIPE_NAME = "sockpass";

  // error codes
  final static int ENOENT = 0; // cannot find destination
  final static int EINVAL = 1; // protocol error - header format
  final static int EBADDEST = 2; // destination in such a state that it cannot accept any packet
  final static int EFORWARD = 3; // destination not connected to me, have to forward packet
  /**
   * ERRCODE is indexed by error code and EMAX is their count, so any new code needs both in the
   * same order.
   */
  final static int EMAX = 4;
  final static String[] ERRCODE = {
    "ENOENT", "EINVAL", "EBADDEST", "EFORWARD",
  };
}
