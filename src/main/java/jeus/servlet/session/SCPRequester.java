/*
 * Sends requests to one remote cluster node over the session protocol and opens a new socket to
 * the stored address and port for each call. Every request writes a header of the magic number, a
 * sequence number and an opcode, followed by fields for that opcode. Every reply must repeat the
 * same magic number and sequence before its opcode and payload are read. The requests cover
 * registering this node, checking and pushing session invalidation, fetching the remote session
 * table or one session's last access time, and pushing one session's changes. All request methods
 * share the sequenceNumber counter, and each request takes the next value.
 */
package jeus.servlet.session;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.util.ErrorLogger;
import jeus.util.RMIDeserializer;
import jeus.servlet.util.RMISerializer;
import jeus.util.ErrorMsgManager;

public class SCPRequester implements SCPConstants {
	private VirtualClusterNode clusterNode;
	private String nodeAddress;
	private int sessionPort;
	private String nodeId;
	private String localNodeId;
	/**
	 * Each request takes the current value and then increments it, and the reply must echo that
	 * value. For example, if this is 4, the request sends 4 and the next request sends 5, and a
	 * reply carrying any number other than 4 is rejected.
	 */
	private int sequenceNumber = 0;
	private ErrorLogger logger;
    /**
     * Read timeout in seconds, used only by updateRemoteSession. The five-argument constructor
     * leaves it at 0, which means no timeout is set on the socket.
     */
    private int updateTimeout = 0;

	/**
	 * addr and port locate the remote node's session listener, nodeId names that remote node, and
	 * thisNode names the local node that registration and updates report as the sender. The logger
	 * is taken from node, so node must not be null.
	 */
	public SCPRequester (String addr, int port, String nodeId, String thisNode, VirtualClusterNode node) {
		this.nodeAddress = addr;
		this.sessionPort = port;
		this.nodeId = nodeId;
		this.localNodeId = thisNode;
		this.clusterNode = node;
		logger = clusterNode.getErrorLogger();
	}

	/**
	 * Behaves like the five-argument constructor and also sets the read timeout, in seconds, used
	 * when pushing session updates.
	 */
	public SCPRequester (String addr, int port, String nodeId, String thisNode, VirtualClusterNode node, int timeout) {
		this(addr, port, nodeId, thisNode, node);
        this.updateTimeout = timeout;
    }

	public String getNodeId() {
		return nodeId;
	}

	/**
	 * Closes the input, then the output, then the socket, and skips any that are null. The closes
	 * share one try, so an exception stops the remaining closes and is swallowed. This lets
	 * callers use it in finally blocks without a close failure replacing their own result or
	 * exception.
	 */
	public void socketClose(Socket socket, RMIDeserializer input, RMISerializer output)  {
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
		} catch(Exception e) {
		}
	}

	/**
	 * Sends REGISTRATION with the remote node id followed by the local node id. It returns true on
	 * REQUEST_SUCCESS or GET_REMOTE_SESSIONS. A wrong magic number, a wrong sequence,
	 * REQUEST_FAILURE or an unknown opcode is logged and returns false, and so does any exception
	 * during the exchange. Exceptions from opening the socket or creating the streams happen
	 * before the try and reach the caller.
	 */
	public boolean registerClusterNode() throws Exception {
		// The sequence number is taken before connecting, so a failed connect still uses up a
		// number.
		int nowSequence = sequenceNumber++;
		Socket socket = new Socket(nodeAddress, sessionPort);
		RMIDeserializer input = null;
		RMISerializer output = null;
		if (socket != null) {
			output = new RMISerializer(socket.getOutputStream());
			input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
			try { 
				// protocol magic number
				output.writeInt(MAGIC_NUMBER);
				output.writeInt(nowSequence);
				output.writeInt(REGISTRATION);
				output.writeUTF(nodeId);
				output.writeUTF(localNodeId);
				output.flush();				
				// The reply header mirrors the request: the magic number, then the echoed
				// sequence, then the result opcode.
				int magic = input.readInt();
				if (magic != MAGIC_NUMBER) {
                    String[] arg_array = {nodeId, String.valueOf(magic)};
                    logger.log(2707, arg_array, 1);
					return false;
				}
				int sequence = input.readInt();
				if (sequence != nowSequence) {
                    String[] arg_array = {nodeId, String.valueOf(sequence)};
                    logger.log(2708, arg_array, 1);
					return false;
				}
				int opcode = input.readInt();
				if (opcode == GET_REMOTE_SESSIONS) {
					 // The session table that follows this opcode is read only to consume it from
					 // the stream and is not used.
					 input.readObject();
					 return true;
				} else if (opcode == REQUEST_SUCCESS) {
					return true;
				} else if (opcode == REQUEST_FAILURE) {
					// A failure reply carries a UTF message after the opcode, and that message
					// goes into the log entry.
					String errMsg = input.readUTF();
                    String[] arg_array = {nodeId, errMsg};
                    logger.log(2709, arg_array, 1);
					return false;
				} else {
                    String[] arg_array = {nodeId, String.valueOf(opcode)};
                    logger.log(2710, arg_array, 1);
					return false;
				}
			} catch(Exception e) {
                String[] arg_array = {nodeId};
                logger.log(2711, arg_array, e, 1);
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
				} catch(Exception e1) {
				}
				return false;
			} finally {
				socketClose(socket, input, output);
			}
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
	}

	/**
	 * Sends INVALIDATION_CHECK with sessNodeId and the invalidSessions table, and returns the
	 * table that comes back in an INVALIDATION_CHECK_RESPONSE. Unlike registration, any header or
	 * opcode mismatch throws an exception with a localized message. The request is written before
	 * the try, so only reading the reply is covered by the finally close.
	 */
	public Hashtable globalInvalidCheck(String sessNodeId, Hashtable invalidSessions) throws IOException, Exception {
		int nowSequence = sequenceNumber++;
		Socket socket = new Socket(nodeAddress, sessionPort);
		RMIDeserializer input = null;
		RMISerializer output = null;
		if (socket != null) {
			output = new RMISerializer(socket.getOutputStream());
			input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
			output.writeInt(MAGIC_NUMBER);
			output.writeInt(nowSequence);
			output.writeInt(INVALIDATION_CHECK);
			output.writeUTF(sessNodeId);
			output.writeObject(invalidSessions);
			output.flush();
			try {
			int magic = input.readInt();
			if (magic != MAGIC_NUMBER) {
                String msg = ErrorMsgManager.getLocalizedString(2713, 
                                                   new String[]{String.valueOf(magic)});
				throw new Exception(msg);
			}
			int sequence = input.readInt();
			if (sequence != nowSequence) {
                String msg = ErrorMsgManager.getLocalizedString(2714, 
                                                   new String[]{String.valueOf(nowSequence), String.valueOf(sequence)});
				throw new Exception(msg);
			}

			int opcode = input.readInt();
			if (opcode != INVALIDATION_CHECK_RESPONSE) {
                String msg = ErrorMsgManager.getLocalizedString(2715, 
                                                   new String[]{String.valueOf(opcode)});
				throw new Exception(msg);
				
			}
			// The reply object is cast to Hashtable, so a payload of another type surfaces as
			// ClassCastException.
			Hashtable checkedSessions = (Hashtable)input.readObject();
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
			} catch(Exception e) {
			}
			return checkedSessions;
			} finally {
				socketClose(socket, input, output);
			}
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
	}

	/**
	 * Sends INVALIDATION with sessNodeId and the Vector of sessions to invalidate. It returns
	 * normally only when the reply header matches and the opcode is REQUEST_SUCCESS; otherwise it
	 * throws an exception with a localized message.
	 */
	public void globalInvalidation(String sessNodeId, Vector invalidSessions) throws IOException, Exception {
		int nowSequence = sequenceNumber++;
		Socket socket = new Socket(nodeAddress, sessionPort);
		RMIDeserializer input = null;
		RMISerializer output = null;
		if (socket != null) {
			output = new RMISerializer(socket.getOutputStream());
			input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
			output.writeInt(MAGIC_NUMBER);
			output.writeInt(nowSequence);
			output.writeInt(INVALIDATION);
			output.writeUTF(sessNodeId);
			output.writeObject(invalidSessions);
			output.flush();
			try {
			int magic = input.readInt();
			if (magic != MAGIC_NUMBER) {
                String msg = ErrorMsgManager.getLocalizedString(2716, 
                                                   new String[]{String.valueOf(magic)});
				throw new Exception(msg);
				
			}
			int sequence = input.readInt();
			if (sequence != nowSequence) {
                String msg = ErrorMsgManager.getLocalizedString(2717, 
                                                   new String[]{String.valueOf(nowSequence), String.valueOf(sequence)});
				throw new Exception(msg);				
			}
			int opcode = input.readInt();
			if (opcode != REQUEST_SUCCESS) {
                String msg = ErrorMsgManager.getLocalizedString(2718, 
                                                   new String[]{String.valueOf(opcode)});
				throw new Exception(msg);
				
			}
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
			} catch(Exception e) {
			}
			return;
			} finally {
				socketClose(socket, input, output);
			}
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
	}

	/**
	 * Sends GET_INFORMATION with the sub-opcode REMOTE_SESSIONS. It expects
	 * GET_INFORMATION_RESPONSE followed by the same sub-opcode and only then reads the session
	 * table. Checking both levels rejects an answer to a different information query.
	 */
	public Hashtable getRemoteSessions() throws IOException, Exception {
		int nowSequence = sequenceNumber++;
		Socket socket = new Socket(nodeAddress, sessionPort);
		RMIDeserializer input = null;
		RMISerializer output = null;
		if (socket != null) {
			output = new RMISerializer(socket.getOutputStream());
			input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
			output.writeInt(MAGIC_NUMBER);
			output.writeInt(nowSequence);
			output.writeInt(GET_INFORMATION);
			output.writeInt(REMOTE_SESSIONS);
			output.flush();
			try {
			int magic = input.readInt();
			if (magic != MAGIC_NUMBER) {
                String msg = ErrorMsgManager.getLocalizedString(2719, 
                                                   new String[]{String.valueOf(magic)});
				throw new Exception(msg);
				
			}
			int sequence = input.readInt();
			if (sequence != nowSequence) {
                String msg = ErrorMsgManager.getLocalizedString(2720, 
                                                   new String[]{String.valueOf(nowSequence), String.valueOf(sequence)});
				throw new Exception(msg);
			}

			int opcode = input.readInt();
			if (opcode != GET_INFORMATION_RESPONSE) {
                String msg = ErrorMsgManager.getLocalizedString(2721, 
                                                   new String[]{String.valueOf(opcode)});
				throw new Exception(msg);
				
			}
			int subopcode = input.readInt();
			if (subopcode != REMOTE_SESSIONS) {
                String msg = ErrorMsgManager.getLocalizedString(2722, 
                                                   new String[]{String.valueOf(subopcode)});
				throw new Exception(msg);
			}
			Hashtable remoteSessions = (Hashtable)input.readObject();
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
			} catch(Exception e) {
			}
			return remoteSessions;
			} finally {
				socketClose(socket, input, output);
			}
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
	}

	/**
	 * Uses the same two-level GET_INFORMATION exchange, here with sub-opcode LAST_ACCESS_TIME
	 * followed by the session id. The long in the reply is returned unchanged.
	 */
	public long getRemoteLastAccessTime(String id) throws IOException, Exception {
		int nowSequence = sequenceNumber++;
		Socket socket = new Socket(nodeAddress, sessionPort);
		RMIDeserializer input = null;
		RMISerializer output = null;
		if (socket != null) {
			output = new RMISerializer(socket.getOutputStream());
			input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
			output.writeInt(MAGIC_NUMBER);
			output.writeInt(nowSequence);
			output.writeInt(GET_INFORMATION);
			output.writeInt(LAST_ACCESS_TIME);
			output.writeUTF(id);
			output.flush();
			try {
			int magic = input.readInt();
			if (magic != MAGIC_NUMBER) {
                String msg = ErrorMsgManager.getLocalizedString(2723, 
                                                   new String[]{String.valueOf(magic)});
				throw new Exception(msg);			
			}
			int sequence = input.readInt();
			if (sequence != nowSequence) {
                String msg = ErrorMsgManager.getLocalizedString(2724, 
                                                   new String[]{String.valueOf(nowSequence), String.valueOf(sequence)});
				throw new Exception(msg);
			}

			int opcode = input.readInt();
			if (opcode != GET_INFORMATION_RESPONSE) {
                String msg = ErrorMsgManager.getLocalizedString(2725, 
                                                   new String[]{String.valueOf(opcode)});
				throw new Exception(msg);
				
			}
			int subopcode = input.readInt();
			if (subopcode != LAST_ACCESS_TIME) {
                String msg = ErrorMsgManager.getLocalizedString(2726, 
                                                   new String[]{String.valueOf(subopcode)});
				throw new Exception(msg);
			}
			long lastAccessTime = input.readLong();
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
			} catch(Exception e) {
			}
			return lastAccessTime;
			} finally {
				socketClose(socket, input, output);
			}
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
	}
	
	/**
	 * Opens a connection and hands back the socket and streams through slot 0 of each array, so
	 * each array needs at least one element. The protocol exchange, and closing everything
	 * afterward (for example with socketClose), are left to the caller.
	 */
	public void connect(Socket[] socket, RMIDeserializer[] in, RMISerializer[] out) throws Exception {
		socket[0] = new Socket(nodeAddress, sessionPort);
		if (socket[0] != null) {
			out[0] = new RMISerializer(socket[0].getOutputStream());
			in[0] = new RMIDeserializer(socket[0].getInputStream(), WebContainerManager.STANDALONE_MODE);
			return;
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
	}

	
	/**
	 * Pushes one session's pending changes as a SESSION_UPDATE: the header, the local node id, the
	 * internal session id and the last access time, then sub-commands ended by END_SESSION_UPDATE.
	 * REQUEST_SUCCESS returns normally. REQUEST_FAILURE, any other opcode, or a header mismatch
	 * throws an exception.
	 */
	public void updateRemoteSession(HttpSessionClustered httpSession) throws IOException, Exception 
	{
		int nowSequence = sequenceNumber++;
		Socket socket = new Socket(nodeAddress, sessionPort);
		RMIDeserializer in = null;
		RMISerializer out = null;
		try {
        // The timeout is given in seconds, so 10 becomes a 10000 ms read timeout. With 0 no
        // timeout is set and the reply read waits without limit.
        if (updateTimeout > 0) socket.setSoTimeout(updateTimeout*1000);
		if (socket != null) 
		{
			
			out = new RMISerializer(socket.getOutputStream());
			in = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
			out.writeInt(MAGIC_NUMBER);
			out.writeInt(nowSequence);
			out.writeInt(SESSION_UPDATE);
			out.writeUTF(localNodeId);
			out.writeUTF(httpSession.getInternalId());
			out.writeLong(httpSession.getReallyLastAccessTime());
			// removed is checked first, so a removed session sends only REMOVE_SESSION, even if a
			// create or attribute changes are also pending.
			if (httpSession.removed) {
				out.writeInt(REMOVE_SESSION);
                out.writeInt(END_SESSION_UPDATE);
				out.flush();				
			} else {
				// For a newly created session, the max inactive interval and the creation time
				// follow CREATE_SESSION, ahead of any attribute commands.
				if (httpSession.created) {
					out.writeInt(CREATE_SESSION);
					out.writeInt(httpSession.getMaxInactiveInterval());
					out.writeLong(httpSession.getCreationTime());
				}
				if (!httpSession.settedAttributes.isEmpty()) {
					// The count is written first so the reader knows how many name and value pairs
					// follow. For example, two set attributes write 2, then name1, value1, name2,
					// value2.
					out.writeInt(SET_ATTRIBUTE_MULTI);
					int size = httpSession.settedAttributes.size();
					out.writeInt(size);
					Enumeration attrs = httpSession.settedAttributes.keys();
					while (attrs.hasMoreElements()) {
							String name = (String)attrs.nextElement();
							Object value = httpSession.settedAttributes.get(name);
							out.writeUTF(name);
							out.writeObject(value);
					}
					
				}
				if (!httpSession.removedAttributes.isEmpty()) {
					// Removed attributes are sent as a count followed by that many UTF names, with
					// no values.
					out.writeInt(REMOVE_ATTRIBUTE_MULTI);
					int size = httpSession.removedAttributes.size();
					out.writeInt(size);
					Enumeration attrs = httpSession.removedAttributes.elements();
					while (attrs.hasMoreElements()) {
							String name = (String)attrs.nextElement();
							out.writeUTF(name);
					}	
				}
				// -2000 means the max inactive interval was not changed
				if (httpSession.newMaxInactiveInterval != -2000) {
					out.writeInt(SET_MAX_INACTIVE_INTVAL);
					out.writeInt(httpSession.newMaxInactiveInterval);
				}
                // Both branches end with END_SESSION_UPDATE, which marks the end of the
                // sub-command list.
                out.writeInt(END_SESSION_UPDATE);
				out.flush();				
			}
			int magic = in.readInt();
			if (magic != MAGIC_NUMBER) {
                String msg = ErrorMsgManager.getLocalizedString(2727, 
                                                   new String[]{String.valueOf(magic)});
				throw new Exception(msg);				
			}
			int sequence = in.readInt();
			if (sequence != nowSequence) {
                String msg = ErrorMsgManager.getLocalizedString(2728, 
                                                   new String[]{String.valueOf(nowSequence), String.valueOf(sequence)});
				throw new Exception(msg);
				
			}
			int opcode = in.readInt();
			if (opcode == REQUEST_SUCCESS) {
				try {
					if (in != null) {
					   in.close();
					}
					if (out != null) {
					   out.close();
					}
					if (socket != null) {
					   socket.close();
					}		
				} catch(Exception e) {
				}
				return;			
			} else if (opcode == REQUEST_FAILURE) {
				// The remote node's failure message is placed into the text of the thrown
				// exception.
				String errMsg = in.readUTF();
                String msg = ErrorMsgManager.getLocalizedString(2729, 
                                                   new String[]{errMsg});
				throw new Exception(msg);
			} else {
                String msg = ErrorMsgManager.getLocalizedString(2730, 
                                                   new String[]{String.valueOf(opcode)});
				throw new Exception(msg);
				
			}
		}
		throw new Exception(jeus.util.ErrorMsgManager.getLocalizedString(2712));
		} finally {
			socketClose(socket, in, out);
		}
	}
}
