package jeus.sessionmanager.distributed.network;

/**
 * Protocol values of the packets between distributed session managers. A reply's opcode is the
 * request's plus REPLY, an error reply's the request's plus EREPLY carrying one of the error
 * codes.
 */
public interface SCConstants {
	int MAGIC = 10027528;
	int VERSION = 1;

	int PING_REQ = 5;
	int MIGRATE_SESSION = 0x0100;
	int REMOVE_SESSION = 0x0102;
	int BACKUP_SESSION = 0x0103;

	int REPLY = 0x010000;
	int EREPLY = 0x020000;

	/** flag: the request is meant for the backup copies of the receiver */
	int FROM_BACKUP = 0x04;
	/** flag: the request searches every server */
	int FULL_SEARCH = 0x08;

	int ENOENT = 0; // cannot find destination
	int EINVAL = 1; // protocol error
	int EBADDEST = 2; // destination cannot accept packets
	int ENOMANAGER = 3; // no session manager of the packet's name
	int EDESTROYED = 4; // the receiver is shutting down
	int EFAILED = 5; // handling the request failed
	String[] ERRCODE = { "ENOENT", "EINVAL", "EBADDEST", "ENOMANAGER", "EDESTROYED", "EFAILED" };
}
