/*
 * Protocol constants for session replication. A message starts with MAGIC_NUMBER and a sequence
 * int, then a request opcode or response code. SESSION_UPDATE is followed by subopcodes until
 * END_SESSION_UPDATE, and GET_INFORMATION by one subopcode.
 */
package jeus.servlet.session;

public interface SCPConstants {
	static final int MAX_CONNECT_TRIALS = 2;
	static final int TRIAL_INTERVAL = 500;

	static final int BUFFER_SIZE = 32768;

	static final int MAX_ALLOWED_FAILED_REQUESTS = 10;
	static final int MAX_SCP_TRY_TIME = 30000;
    static final int MAX_BLOCK_COUNT = 1;

	/**
	 * SCPListenThread answers a frame that does not start with this value with REQUEST_FAILURE.
	 */
	static final int MAGIC_NUMBER = 721124;

	// request opcode
	static final int REGISTRATION = 1;
	static final int SESSION_UPDATE = 2; 
	static final int INVALIDATION_CHECK = 3;
	static final int INVALIDATION = 4;
	static final int GET_INFORMATION = 5;

	// response code
	static final int GET_REMOTE_SESSIONS = 101;
	static final int REQUEST_SUCCESS = 102;
	static final int REQUEST_FAILURE = 103;
	static final int INVALIDATION_CHECK_RESPONSE = 104;
	static final int GET_INFORMATION_RESPONSE = 105;

	// subopcode of SESSION_UPDATE
	static final int CREATE_SESSION = 1;
	static final int REMOVE_SESSION = 2;
	static final int SET_ATTRIBUTE_ONE = 3;
	static final int SET_ATTRIBUTE_MULTI = 4;
	static final int REMOVE_ATTRIBUTE_ONE = 5;
	static final int REMOVE_ATTRIBUTE_MULTI = 6;
	static final int SET_MAX_INACTIVE_INTVAL = 7;
	static final int END_SESSION_UPDATE = 10;

	// subopcode of GET_INFORMATION
	static final int REMOTE_SESSIONS = 1;
	static final int LAST_ACCESS_TIME = 2;
}
