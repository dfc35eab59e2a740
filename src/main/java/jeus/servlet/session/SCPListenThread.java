/*
 * Serves one socket connection from another cluster node. run reads framed requests, dispatches on
 * the opcode to handlers that call SessionContainerClustered, and each handler replies with
 * MAGIC_NUMBER, the request's sequence number and a response code. The loop ends when the stream
 * ends or fails, or once inactivate clears running. After a normal exit the thread removes itself
 * from its VirtualClusterNode. The static methods repeat the update and invalidation handlers for
 * callers that pass their own streams and sequence, and they read the sending node id from the
 * stream.
 */
package jeus.servlet.session;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.util.ErrorLogger;
import jeus.util.RMIDeserializer;
import jeus.servlet.util.RMISerializer;

public class SCPListenThread extends Thread implements SCPConstants {

	private Socket socket;
	private String nodeId;
	private String threadId;
	private SessionContainerClustered sessionContainer;
	private VirtualClusterNode clusterNode;

	private RMIDeserializer input;
	private RMISerializer output;

	private boolean running;
	private boolean destroyed;

	/**
	 * The last sequence number read; every reply echoes it. A bad magic number is answered before
	 * a new sequence is read, so that reply carries the previous value (0 on the first frame).
	 */
	private int sequence = 0;

	private ErrorLogger logger;


	public SCPListenThread(Socket socket, String id, int threadId, SessionContainerClustered sc,
							RMIDeserializer input, RMISerializer output, VirtualClusterNode node) {
		this.socket = socket;
		this.nodeId = id;
		// For example, node "n1" with thread 3 gives "lt:n1:3".
		this.threadId = new StringBuffer().append("lt:").append(nodeId)
										  .append(":").append(threadId).toString();
		this.sessionContainer = sc;

		this.input = input;
		this.output = output;

		this.clusterNode = node;
		this.logger = clusterNode.getErrorLogger();

		setName("SCPListenThread");
	}

	public String getThreadId() {
		return threadId;
	}

	public void run() {
		running = true;
		String errMsg = null;

		logger.log(2656, new String[]{threadId}, 1);

		while (running) {
			errMsg = null;
			boolean success = false;

			try {
				int magic = input.readInt();
				// After a bad magic number the loop reads the next int as a new magic number, so
				// the connection stays open.
				if (magic != MAGIC_NUMBER) {
					errMsg = new StringBuffer().append("bad magic number : ").append(magic).toString();
					sendErrorMessage(errMsg);
					continue;
				}

				sequence = input.readInt();

				int opcode = input.readInt();
				switch (opcode) {
					case SESSION_UPDATE :
						updateRemoteSession();
						break;
					case INVALIDATION_CHECK :
						globalInvalidCheck();
						break;
					case INVALIDATION :
						globalInvalidation();
						break;
					case GET_INFORMATION :
						getRemoteInformation();
						break;
					// An unknown opcode gets an error reply and the connection stays open.
					default :
						success = false;
						errMsg = new StringBuffer().append("invalid opcode : ").append(opcode).toString();
						sendErrorMessage(errMsg);
						break;
				}
			} catch (EOFException eof) {
				logger.log(2657, new String[] { threadId, eof.getMessage()}, 1);
				socketClose();
				running = false;
			} catch (IOException ioe) {
				logger.log(2658, new String[] { threadId, ioe.getMessage()}, 1);
				socketClose();
				running = false;
			} catch (Exception e) {
				logger.log(2659, new String[] { threadId, e.getMessage()}, e, 1);
				try {
					sendErrorMessage(errMsg != null ? errMsg : String.valueOf(e));
				} catch (Exception ex) {
					logger.log(2660, new String[] { nodeId}, ex, 1);
					socketClose();
					running = false;
				}
			}
		}

		logger.log(2661, new String[]{threadId}, 2);
		// destroyed is set only by inactivate, and in that case deregistration is skipped.
		if (!destroyed) {
			clusterNode.removeListenThread(this);
        }
	}

	/**
	 * Close errors are ignored. Clearing running stops the loop after the current request, and
	 * destroyed stops run from calling removeListenThread.
	 */
	public void inactivate() {
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {}

		running = false;
		destroyed = true;
	}

	private void sendErrorMessage(String errMsg) throws Exception {
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(sequence);
		output.writeInt(REQUEST_FAILURE);
		output.writeUTF(errMsg);
		output.flush();
	}

	/**
	 * The frame is the session id, the sender's last access time, then subopcodes until
	 * END_SESSION_UPDATE. Other values, including the _ONE subopcodes, read no payload. Example:
	 * 4, 2, "a", obj, "b", obj, 10 sets two attributes.
	 */
	private void updateRemoteSession() throws Exception {
		boolean success = true;
		String errMsg = "update remote session failure";

		String sessionId = input.readUTF();
		long lastAccessTime = input.readLong();

		boolean moreOp = true;
		while (moreOp) {
			int subopcode = input.readInt();
			switch (subopcode) {
				case CREATE_SESSION :
					int maxInactiveIntval= input.readInt();
					long createTime = input.readLong();
					sessionContainer.remoteCreateSession(nodeId, sessionId,
								maxInactiveIntval, createTime);
					break;

				case REMOVE_SESSION :
					sessionContainer.remoteRemoveSession(sessionId);
					break;

				case SET_ATTRIBUTE_MULTI :
					// A negative count makes the Hashtable constructor throw
					// IllegalArgumentException, which run reports as a failure.
					int size = input.readInt();
					Hashtable attributes = new Hashtable(size);
					for (int i = 0; i < size; i++) {
						String name = input.readUTF();
						Object obj = input.readObject();
						attributes.put(name, obj);
					}
					sessionContainer.remoteSetAttribute(sessionId, attributes, lastAccessTime);
					break;

				case REMOVE_ATTRIBUTE_MULTI :
					size = input.readInt();
					// A negative count throws NegativeArraySizeException, which run reports the
					// same way.
					String[] array = new String[size];
					for (int i = 0; i < size; i++) {
						array[i] = input.readUTF();
					}
					sessionContainer.remoteRemoveAttribute(sessionId, array, lastAccessTime);
					break;

				case SET_MAX_INACTIVE_INTVAL :
					int interval = input.readInt();
					sessionContainer.remoteSetMaxInactiveIntval(sessionId, interval, lastAccessTime);
					break;

				case END_SESSION_UPDATE :
					moreOp = false;
					break;

				default :
					break;
			}
		}
		// send result
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(sequence);
		if (success) {
			output.writeInt(REQUEST_SUCCESS);
		} else {
			output.writeInt(REQUEST_FAILURE);
			output.writeUTF(errMsg);
		}
		output.flush();
	}

	/**
	 * Reads the sending node id and its table, and replies with the table that globalInvalidCheck
	 * returns.
	 */
	private void globalInvalidCheck() throws Exception {
		// get client information
		String sessNodeId = input.readUTF();
		Hashtable invalidSessions = (Hashtable) input.readObject();
		// check invalid session
		Hashtable validSessions = sessionContainer.globalInvalidCheck(sessNodeId, invalidSessions);
		// send valid sessions
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(sequence);
		output.writeInt(INVALIDATION_CHECK_RESPONSE);
		output.writeObject(validSessions);
		output.flush();
	}

	/**
	 * Reads the sending node id and a Vector, invalidates through the container, and replies
	 * REQUEST_SUCCESS.
	 */
	private void globalInvalidation() throws Exception {
		// get client information
		String sessNodeId = input.readUTF();
		Vector invalidSessions = (Vector) input.readObject();

		// remote invalidation
		sessionContainer.globalInvalidation(sessNodeId, invalidSessions);
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(sequence);
		output.writeInt(REQUEST_SUCCESS);
		output.flush();
	}

	private void getRemoteInformation() throws Exception {
		// get client information
		int subopcode = input.readInt();
		switch (subopcode) {
			case REMOTE_SESSIONS:
				Hashtable sessions = sessionContainer.getSessions();
				// The backup sessions are looked up for this connection's nodeId, and the reply
				// map has exactly two keys.
				Hashtable backupSessions = sessionContainer.getBackupSessions(nodeId);
				Hashtable allSessions = new Hashtable(2);
				allSessions.put("RemoteSessions", sessions);
				allSessions.put("BackupSessions", backupSessions);
				output.writeInt(MAGIC_NUMBER);
				output.writeInt(sequence);
				output.writeInt(GET_INFORMATION_RESPONSE);
				output.writeInt(REMOTE_SESSIONS);
				output.writeObject(allSessions);
				output.flush();
				break;

			case LAST_ACCESS_TIME:
				String sessionId = input.readUTF();
				long lastAccessTime = sessionContainer.getLastAccessTime(sessionId);
				output.writeInt(MAGIC_NUMBER);
				output.writeInt(sequence);
				output.writeInt(GET_INFORMATION_RESPONSE);
				// The reply writes the int 1 before the time.
				output.writeInt(1);
				output.writeLong(lastAccessTime);
				output.flush();
				break;

			// An unknown subopcode is answered with REQUEST_FAILURE and the connection stays open.
			default:
				String errMsg = new StringBuffer().append("invalid get information subopcode: ")
														.append(subopcode).toString();
				output.writeInt(MAGIC_NUMBER);
				output.writeInt(sequence);
				output.writeInt(REQUEST_FAILURE);
				output.writeUTF(errMsg);
				output.flush();
				break;
		}
	}

	/**
	 * The fields are nulled in finally even if a close throws, so a later call closes nothing
	 * twice.
	 */
	private void socketClose() {
		try {
			if(input != null) input.close();
			if(output != null) output.close();
			if(socket != null) socket.close();
		} catch (Exception e) {

		}finally {
			input = null;
			output = null;
			socket = null;
		}
	}

	/**
	 * Same as the instance handler except that the node id is read from the stream first and seq
	 * is passed in.
	 */
	public static void updateRemoteSession(RMIDeserializer input, RMISerializer output, SessionContainerClustered sc, int seq)
		throws Exception {
		boolean success = true;
		String errMsg = "update remote session failure";

		String nodeId = input.readUTF();
		String sessionId = input.readUTF();
		long lastAccessTime = input.readLong();

		boolean moreOp = true;
		while (moreOp) {
			int subopcode = input.readInt();
			switch (subopcode) {
				case CREATE_SESSION :
					int maxInactiveIntval= input.readInt();
					long createTime = input.readLong();
					sc.remoteCreateSession(nodeId, sessionId,
								maxInactiveIntval, createTime);
					break;

				case REMOVE_SESSION :
					sc.remoteRemoveSession(sessionId);
					break;

				case SET_ATTRIBUTE_MULTI :
					int size = input.readInt();
					Hashtable attributes = new Hashtable(size);
					for (int i = 0; i < size; i++) {
						String name = input.readUTF();
						Object obj = input.readObject();
						attributes.put(name, obj);
					}
					sc.remoteSetAttribute(sessionId, attributes, lastAccessTime);
					break;

				case REMOVE_ATTRIBUTE_MULTI :
					size = input.readInt();
					String[] array = new String[size];
					for (int i = 0; i < size; i++) {
						array[i] = input.readUTF();
					}
					sc.remoteRemoveAttribute(sessionId, array, lastAccessTime);
					break;

				case SET_MAX_INACTIVE_INTVAL :
					int interval = input.readInt();
					sc.remoteSetMaxInactiveIntval(sessionId, interval, lastAccessTime);
					break;

				case END_SESSION_UPDATE :
					moreOp = false;
					break;

				default :
					break;
			}
		}
		// send result
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(seq);
		if (success) {
			output.writeInt(REQUEST_SUCCESS);
		} else {
			output.writeInt(REQUEST_FAILURE);
			output.writeUTF(errMsg);
		}
		output.flush();
	}

	/**
	 * Same as the instance invalidation check, replying with the caller's seq.
	 */
	public static void globalInvalidCheck(RMIDeserializer input, RMISerializer output,
										  SessionContainerClustered sc, int seq)
				throws Exception {
		// get client information
		String sessNodeId = input.readUTF();
		Hashtable invalidSessions = (Hashtable) input.readObject();
		// check invalid session
		Hashtable validSessions = sc.globalInvalidCheck(sessNodeId, invalidSessions);
		// send valid sessions
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(seq);
		output.writeInt(INVALIDATION_CHECK_RESPONSE);
		output.writeObject(validSessions);
		output.flush();
	}

	/**
	 * Same as the instance invalidation handler, replying with the caller's seq.
	 */
	public static void globalInvalidation(RMIDeserializer input, RMISerializer output,
										  SessionContainerClustered sc, int seq)
				throws Exception {
		// get client information
		String sessNodeId = input.readUTF();
		Vector invalidSessions = (Vector) input.readObject();

		// remote invalidation
		sc.globalInvalidation(sessNodeId, invalidSessions);
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(seq);
		output.writeInt(REQUEST_SUCCESS);
		output.flush();
	}

}
