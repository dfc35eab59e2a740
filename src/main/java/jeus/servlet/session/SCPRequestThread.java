package jeus.servlet.session;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.util.ErrorLogger;
import jeus.util.RMIDeserializer;
import jeus.servlet.util.RMISerializer;
import jeus.util.ErrorMsgManager;

/**
 * This class represents a SCP request thread.
 *
 */
public class SCPRequestThread implements SCPConstants
{
	/**
	 * The virtual cluster node this request thread belongs to.
	 */
	private VirtualClusterNode clusterNode;

	private String nodeAddress;
	private int sessionPort;

	/** The id of the remote session clustering node.
	 */
	private String nodeId;

	/**
	 * The id of this local node.
	 */
	private String localNodeId;

	/**
	 * The id of this request thread.
	 */
	private String threadId;

	/**
	 * The socket that this request thread uses to communicate the
	 * identified session clustering node..
	 */
	private Socket socket;

	/**
	 * The object input stream that deserializes data from
	 * this request thread's socket input stream.
	 */
	private RMIDeserializer input;

	/**
	 * The object output stream that serializes data to
	 * this request thread's socket output stream.
	 */
	private RMISerializer output;

	/**
	 * The sequence number of the next request sent by this request thread.
	 */
	private int sequenceNumber = 0;

	/**
	 * This request thread's job queue.
	 */
	private Vector jobQueue;

	/**
	 * This field indicates whether this request thread is running or not.
	 */
	private boolean running;

	/**
	 * The maximum number of socket connection trials.
	 */
	private int maxConnectTrials;

	/**
	 * The time interval for socket connection trials.
	 */
	private int trialInterval;

	/**
	 * The number of times this request thread could not handle JEUSSCP
	 * request and read response from the remote session clustering node.
	 */
	private int numFailedRequests = 0;

	/**
	 * This field indicates whether this request thread is active
	 * at the time checked by the SCP request thread checking thread.
	 */
	private boolean active;

	/**
	 * This field indicates the last time this request thread accessed
	 * the remote session clustering node.
	 */
	private long lastAccessTime;

	/**
	 * The maximum active time of thread in processing request;
	 * if a thread works(processing request) longer than this time,
	 * a warning message is logged.
	 */
	private long maxActiveTime = 30 * 1000;

	/**
	 * This field is for test to identify the points of exceptions.
	 */
	private int step = 0;

	/** The logger that logs warning, info messages related to the error in this class. */
	private ErrorLogger logger;


	/**
	 * This method creates a SCPRequestThread object.
	 *
	 * @param addr the address of the remote session clustering node
	 *             this request thread connects to.
	 * @param nodeId the id of the remote session clustering node.
	 * @param threadId the id of this request thread.
	 * @param thisNode local node id.
	 */
	public SCPRequestThread(String addr, int port, String nodeId,
		int threadId, String thisNode, int maxTrials, int interval, VirtualClusterNode node)
	{
		nodeAddress = addr;
		sessionPort = port;

		this.nodeId = nodeId;
		this.threadId = "rt:" + nodeId + ":" + threadId;

		this.localNodeId = thisNode;
		this.maxConnectTrials = maxTrials;
		this.trialInterval = interval;

		this.clusterNode = node;

		this.logger = clusterNode.getErrorLogger();
	}


	/**
	 * This method returns this request thread's node id.
	 */
	public String getNodeId()
	{
		return nodeId;
	}


	/**
	 * This method returns this request thread's id.
	 */
	public String getThreadId()
	{
		return threadId;
	}


	/**
	 * This method gives a reference of a job queue to this request thread.
	 *
	 * @param queue the job queue of this request thread.
	 */
	public void setJobQueue(Vector queue)
	{
		this.jobQueue = queue;
	}


	/**
	 * This method initializes this request thread.
	 */
	public boolean init()
	{
		numFailedRequests = 0;
		sequenceNumber = 0;

		Exception ex = null;

		for (int i = 0; i < maxConnectTrials; i++) {
			//create socket.
			try {
				this.socket = new Socket(nodeAddress, sessionPort);

			} catch (UnknownHostException uhe) {
				System.out.println("connect failure to session clustering node: " +
						uhe.getMessage());
				uhe.printStackTrace(System.out);
				return false;

			} catch (Exception e) {
				ex = e;
			}

			//create object I/O streams.
			if (socket != null) {
				try {
					output = new RMISerializer(socket.getOutputStream());
					input = new RMIDeserializer(socket.getInputStream(),
								WebContainerManager.STANDALONE_MODE);
					break;	//quit the for loop.

				} catch (Exception e) {
					ex = e;

					//close socket.
					try {
						socket.close();
					} catch (Exception exc) {
					} finally {
						socket = null;
					}
				}
			}


			if (i + 1 < maxConnectTrials) {
				try {
					Thread.sleep(trialInterval);
				} catch (Exception e) {
				}
			}
		}


		if (socket != null) {
			boolean register = registerClusterNode();

			if (register) {
				logger.log(2662, new String[] {threadId}, 1);
				running = true;

			} else {
				logger.log(2663, new String[] {threadId}, 1);
			}

			return register;
		}


		if (ex != null) {
			logger.log(2664, new String[] {threadId, ex.getMessage()}, 1);

		} else {
			logger.log(2664, new String[] {threadId, " "}, 1);
		}

		return false;
	}


	/**
	 * This method checks the SCP request thread
	 * to see whether this SCP request thread is in a deadlock.
	 */
	public void checkSCPRequest()
	{
		if (running && active) {
			long nowTime = System.currentTimeMillis();
			long diff = nowTime - lastAccessTime;

			if (diff > maxActiveTime) {
				logger.log(2665,
					new String[] {threadId, String.valueOf(step), String.valueOf(diff)},
					1);

			} else {
				logger.log(2666,
					new String[] {threadId, String.valueOf(step), String.valueOf(diff)},
					2);
			}

		} else {
			logger.log(2667,
				new String[] {threadId, String.valueOf(running), String.valueOf(active)},
				2);
		}
	}


	/**
	 * This method inactivates this SCP request thread.
	 */
	public void inactivate()
	{
		logger.log(2668, new String[] {threadId}, 1);
		socketClose();
		running = false;
	}


	/**
	 * This method reconnects socket connection to a remote session clustering node.
	 * If socket connection fails, this request thread is inactivated.
	 */
	private void reconnect()
	{
		//Close socket and create another socket connection.
		socketClose();

		if (init()) {
			logger.log(2669, new String[] {threadId}, 2);

		} else {
			//remove from the list of request threads, so that
			//it could be garbage-collected.
			clusterNode.removeRequestThread(this);

			running = false;
			logger.log(2670, new String[] {threadId}, 1);
			logger.log(2671, new String[] {threadId}, 2);
		}
	}


	/**
	 * This method processes a JEUSSCP request.
	 */
	public void processSCPRequest(SCPJob job)
	{
		if (running) {
			try {
				lastAccessTime = System.currentTimeMillis();
				active = true;
				processRequest(job);

			} catch (IOException ioe) {
				logger.log(2672,
					new String[] {threadId, job.toString()}, ioe, 1);
				reconnect();
				retryProcessRequest(job);

			} catch (Exception e) {
				logger.log(2673,
					new String[] {threadId, job.toString()}, e, 1);
				retryProcessRequest(job);
			}

			active = false;

		} else {
			job.completeJob(nodeId);
		}
	}


	/**
	 * This method processes a job by communicating with
	 * the remote session clustering node.
	 */
	private void processRequest(SCPJob job) throws IOException, Exception
	{
		int opcode = job.getOpcode();

		switch(opcode) {
		case SESSION_UPDATE:
			HttpSessionClustered arg = (HttpSessionClustered) job.getArgument();
			updateRemoteSession(arg);
			job.completeJob(nodeId);
			break;

		case INVALIDATION_CHECK:
			Vector args = (Vector) job.getArgument();
			String sessionNodeId = (String) args.elementAt(0);
			Hashtable sessions = (Hashtable) args.elementAt(1);
			Hashtable result = globalInvalidCheck(sessionNodeId, sessions);
			job.completeJob(nodeId, result);
			break;

		case INVALIDATION:
			args = (Vector) job.getArgument();
			sessionNodeId = (String) args.elementAt(0);
			Vector invalidSessions = (Vector) args.elementAt(1);
			globalInvalidation(sessionNodeId, invalidSessions);
			job.completeJob(nodeId);
			break;

		case GET_INFORMATION:
			int subopcode = job.getSubOpcode();

			switch (subopcode) {
			case REMOTE_SESSIONS:
				Hashtable remoteSessions = getRemoteSessions();
				job.completeJob(nodeId, remoteSessions);
				break;

			case LAST_ACCESS_TIME:
				String id = (String) job.getArgument();
				long lastAccessTime = getRemoteLastAccessTime(id);
				job.completeJob(nodeId, new Long(lastAccessTime));
				break;

			default:
				logger.log(2674,
					new String[] {threadId, String.valueOf(subopcode)}, 1);
				job.completeJob(nodeId);
				break;
			}
			break;

		default:
			logger.log(2675,
				new String[] {threadId, String.valueOf(opcode)}, 1);
			job.completeJob(nodeId);
		}
	}


	/**
	 * This method completes a SCP job.
	 */
	private void completeRequest(SCPJob job)
	{
		int opcode = job.getOpcode();

		logger.log(2676, new String[] {threadId}, 2);

		switch (opcode) {
		case SESSION_UPDATE:
			job.completeJob(nodeId);
			break;

		case INVALIDATION_CHECK:
			job.completeJob(nodeId, new Hashtable());
			break;

		case INVALIDATION:
			job.completeJob(nodeId);
			break;

		case GET_INFORMATION:
			int subopcode = job.getSubOpcode();

			switch (subopcode) {
			case REMOTE_SESSIONS:
				job.completeJob(nodeId, new Hashtable());
				break;

			case LAST_ACCESS_TIME:
				job.completeJob(nodeId, new Long(-1));
				break;

			default:
				logger.log(2674,
					new String[] {threadId, String.valueOf(subopcode)}, 1);
				job.completeJob(nodeId);
				break;
			}
			break;

		default:
			logger.log(2675,
				new String[] {threadId, String.valueOf(opcode)}, 1);
			job.completeJob(nodeId);
		}
	}


	/**
	 * This method performs a job once more if this request thread is still running.
	 */
	private void retryProcessRequest(SCPJob job)
	{
		if (job == null) {
			return;
		}


		if (running) {
			try {
				processRequest(job);

			} catch (EOFException ex1) {
				logger.log(2677, new String[] {threadId}, ex1, 1);
				completeRequest(job);
				reconnect();

			} catch (Exception ex2) {
				logger.log(2678, new String[] {threadId}, ex2, 1);
				completeRequest(job);
			}

		} else {
			completeRequest(job);
		}
	}


	/**
	 * This method closes all the streams of input stream and output stream,
	 * and the socket connection.
	 */
	public void socketClose()
	{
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
		} catch (Exception e) {
		}
	}


	/**
	 * This method logs the given message and clears remaining bytes of a response.
	 */
	private void clearResponse(String logMsg) throws IOException
	{
		logger.log(logMsg, 1);

		if (numFailedRequests > 10) {
			throw new EOFException();
		}

		numFailedRequests++;

		try {
			int remain = input.available();
			input.skipBytes(remain);

		} catch (EOFException eof) {
			throw eof;
		} catch (IOException ioe) {
			throw ioe;
		}
	}


	/**
	 * This method opens communication session to register this cluster node
	 * to this request thread's communication session.
	 */
	public boolean registerClusterNode()
	{
		int nowSequence = sequenceNumber++;

		try {
			output.writeInt(MAGIC_NUMBER);
			output.writeInt(nowSequence);
			output.writeInt(REGISTRATION);
			output.writeUTF(nodeId);
			output.writeUTF(localNodeId);
			output.flush();

			int magic = input.readInt();

			if (magic != MAGIC_NUMBER) {
				logger.log(2697, new String[] {threadId, String.valueOf(magic)},
					1);
				socketClose();
				return false;
			}

			int sequence = input.readInt();

			if (sequence != nowSequence) {
				logger.log(2698,
					new String[] {threadId, String.valueOf(sequence)}, 1);
				socketClose();
				return false;
			}

			int opcode = input.readInt();

			if (opcode == GET_REMOTE_SESSIONS) {
				//the attached object is read and discarded.
				input.readObject();

				return true;

			} else if (opcode == REQUEST_SUCCESS) {
				return true;

			} else if (opcode == REQUEST_FAILURE) {
				String errMsg = input.readUTF();
				logger.log(2699, new String[] {threadId, errMsg},
					1);
				socketClose();
				return false;

			} else {
				logger.log(2700,
					new String[] {threadId, String.valueOf(opcode)}, 1);
				socketClose();
				return false;
			}

		} catch (Exception e) {
			logger.log(2701, new String[] {threadId}, e, 1);
			e.printStackTrace(System.out);
			socketClose();
			return false;
		}
	}


	/**
	 * This method opens communication session to update a session
	 * stored in a remote session cluster node.
	 */
	public void updateRemoteSession(HttpSessionClustered httpSession)
		throws IOException, Exception
	{
		int nowSequence = sequenceNumber++;

		step = 1;

		output.writeInt(MAGIC_NUMBER);
		output.writeInt(nowSequence);
		output.writeInt(SESSION_UPDATE);
		output.writeUTF(httpSession.getInternalId());
		output.writeLong(httpSession.getReallyLastAccessTime());

		step = 2;

		if (httpSession.removed) {
			output.writeInt(REMOVE_SESSION);

			output.writeInt(END_SESSION_UPDATE);
			output.flush();

		} else {
			if (httpSession.created) {
				output.writeInt(CREATE_SESSION);
				output.writeInt(httpSession.getMaxInactiveInterval());
				output.writeLong(httpSession.getCreationTime());
			}

			if (!httpSession.settedAttributes.isEmpty()) {
				output.writeInt(SET_ATTRIBUTE_MULTI);

				int size = httpSession.settedAttributes.size();
				Object value;
				output.writeInt(size);
				String name;

				for (Enumeration attrs = httpSession.settedAttributes.keys();
					attrs.hasMoreElements(); ) {
					name = (String) attrs.nextElement();
					value = httpSession.settedAttributes.get(name);

					output.writeUTF(name);
					output.writeObject(value);
				}
			}

			if (!httpSession.removedAttributes.isEmpty()) {
				output.writeInt(REMOVE_ATTRIBUTE_MULTI);

				int size = httpSession.removedAttributes.size();
				String name;
				output.writeInt(size);

				for (Enumeration attrs = httpSession.removedAttributes.elements();
					attrs.hasMoreElements(); ) {
					name = (String) attrs.nextElement();

					output.writeUTF(name);
				}
			}

			//-2000 marks an unchanged max inactive interval.
			if (httpSession.newMaxInactiveInterval != -2000) {
				output.writeInt(SET_MAX_INACTIVE_INTVAL);
				output.writeInt(httpSession.newMaxInactiveInterval);
			}

			output.writeInt(END_SESSION_UPDATE);
			output.flush();
		}

		step = 3;

		int magic = input.readInt();

		if (magic != MAGIC_NUMBER) {
			clearResponse(ErrorMsgManager.getLocalizedString(2679,
					new String[] {threadId, String.valueOf(magic)}));
			return;
		}

		step = 4;

		int sequence = input.readInt();

		if (sequence != nowSequence) {
			String msg = ErrorMsgManager.getLocalizedString(2680,
				new String[] {threadId, String.valueOf(nowSequence), String.valueOf(sequence)});

			clearResponse(msg);
			return;
		}

		step = 5;

		int opcode = input.readInt();

		if (opcode == REQUEST_SUCCESS) {
		}
		else if (opcode == REQUEST_FAILURE) {
			String errMsg = input.readUTF();
			String msg = ErrorMsgManager.getLocalizedString(2681,
				new String[] {threadId, errMsg});

			clearResponse(msg);

		} else {
			String msg = ErrorMsgManager.getLocalizedString(2682,
				new String[] {threadId, String.valueOf(opcode)});

			clearResponse(msg);
		}

		step = 6;
	}


	/**
	 * This method opens communication session to check whether
	 * specified sessions are non-valid sessions. This operation is
	 * regarded as a kind of garbage collection.
	 *
	 * Returns the checked sessions, or null if the response is not valid.
	 */
	public Hashtable globalInvalidCheck(String sessNodeId, Hashtable invalidSessions)
		throws IOException, Exception
	{
		int nowSequence = sequenceNumber++;

		output.writeInt(MAGIC_NUMBER);
		output.writeInt(nowSequence);
		output.writeInt(INVALIDATION_CHECK);
		output.writeUTF(sessNodeId);		//node ID of the session owner
		output.writeObject(invalidSessions);
		output.flush();

		int magic = input.readInt();

		if (magic != MAGIC_NUMBER) {
			String msg = ErrorMsgManager.getLocalizedString(2683,
					new String[] {threadId, String.valueOf(magic)});
			clearResponse(msg);
			return null;
		}

		int sequence = input.readInt();

		if (sequence != nowSequence) {
			String msg = ErrorMsgManager.getLocalizedString(2684,
				new String[] {threadId, String.valueOf(nowSequence), String.valueOf(sequence)});
			clearResponse(msg);
			return null;
		}

		int opcode = input.readInt();
		if (opcode != INVALIDATION_CHECK_RESPONSE) {
			String msg = ErrorMsgManager.getLocalizedString(2685,
				new String[] {threadId, String.valueOf(opcode)});
			clearResponse(msg);
			return null;
		}

		Hashtable checkedSessions = (Hashtable) input.readObject();
		return checkedSessions;
	}


	/**
	 * This method opens communication session to invalidate non-valid sessions.
	 * This operation is regarded as a kind of garbage collection.
	 */
	public void globalInvalidation(String sessNodeId, Vector invalidSessions)
		throws IOException, Exception
	{
		int nowSequence = sequenceNumber++;

		output.writeInt(MAGIC_NUMBER);
		output.writeInt(nowSequence);
		output.writeInt(INVALIDATION);
		output.writeUTF(sessNodeId);		//node ID of the session owner
		output.writeObject(invalidSessions);
		output.flush();

		int magic = input.readInt();

		if (magic != MAGIC_NUMBER) {
			String msg = ErrorMsgManager.getLocalizedString(2686,
					new String[] {threadId, String.valueOf(magic)});
			clearResponse(msg);
			return;
		}

		int sequence = input.readInt();

		if (sequence != nowSequence) {
			String msg = ErrorMsgManager.getLocalizedString(2687,
				new String[] {threadId, String.valueOf(nowSequence), String.valueOf(sequence)});
			clearResponse(msg);
			return;
		}

		int opcode = input.readInt();
		if (opcode != REQUEST_SUCCESS) {
			String msg = ErrorMsgManager.getLocalizedString(2688,
				new String[] {threadId, String.valueOf(opcode)});
			clearResponse(msg);
			return;
		}
	}


	/**
	 * This method opens communication session to get all the session in a remote server.
	 */
	public Hashtable getRemoteSessions()
		throws IOException, Exception
	{
		int nowSequence = sequenceNumber++;
		output.writeInt(MAGIC_NUMBER);
		output.writeInt(nowSequence);
		output.writeInt(GET_INFORMATION);
		output.writeInt(REMOTE_SESSIONS);
		output.flush();

		int magic = input.readInt();

		if (magic != MAGIC_NUMBER) {
			String msg = ErrorMsgManager.getLocalizedString(2689,
					new String[] {threadId, String.valueOf(magic)});
			clearResponse(msg);
			return null;
		}

		int sequence = input.readInt();

		if (sequence != nowSequence) {
			String msg = ErrorMsgManager.getLocalizedString(2690,
				new String[] {threadId, String.valueOf(nowSequence), String.valueOf(sequence)});
			clearResponse(msg);
			return null;
		}

		int opcode = input.readInt();
		if (opcode != GET_INFORMATION_RESPONSE) {
			String msg = ErrorMsgManager.getLocalizedString(2691,
				new String[] {threadId, String.valueOf(opcode)});
			clearResponse(msg);
			return null;
		}

		int subopcode = input.readInt();
		if (subopcode != REMOTE_SESSIONS) {
			String msg = ErrorMsgManager.getLocalizedString(2692,
				new String[] {threadId, String.valueOf(subopcode)});
			clearResponse(msg);
			return null;
		}

		Hashtable remoteSessions = (Hashtable) input.readObject();
		return remoteSessions;
	}


	/**
	 * This method opens communication session to get the last access time
	 * of the specified session in a remote server.
	 */
	public long getRemoteLastAccessTime(String id)
		throws IOException, Exception
	{
		int nowSequence = sequenceNumber++;

		output.writeInt(MAGIC_NUMBER);
		output.writeInt(nowSequence);
		output.writeInt(GET_INFORMATION);
		output.writeInt(LAST_ACCESS_TIME);
		output.writeUTF(id);
		output.flush();

		int magic = input.readInt();

		if (magic != MAGIC_NUMBER) {
			String msg = ErrorMsgManager.getLocalizedString(2693,
					new String[] {threadId, String.valueOf(magic)});
			clearResponse(msg);
			return -1L;
		}

		int sequence = input.readInt();

		if (sequence != nowSequence) {
			String msg = ErrorMsgManager.getLocalizedString(2694,
				new String[] {threadId, String.valueOf(nowSequence), String.valueOf(sequence)});
			clearResponse(msg);
			return -1L;
		}

		int opcode = input.readInt();
		if (opcode != GET_INFORMATION_RESPONSE) {
			String msg = ErrorMsgManager.getLocalizedString(2695,
				new String[] {threadId, String.valueOf(opcode)});
			clearResponse(msg);
			return -1L;
		}

		int subopcode = input.readInt();
		if (subopcode != LAST_ACCESS_TIME) {
			String msg = ErrorMsgManager.getLocalizedString(2696,
				new String[] {threadId, String.valueOf(subopcode)});
			clearResponse(msg);
			return -1L;
		}

		long lastAccessTime = input.readLong();
		return lastAccessTime;
	}


	/**
	 * This method opens communication session to update a session
	 * stored in a remote session cluster node.
	 * Unlike <code>updateRemoteSession()</code> method, this method
	 * opens its own socket connection to the given node.
	 */
	public static void updateRemoteSession2(HttpSessionClustered httpSession,
		String nodeAddr, int port, int seq, String nid, boolean standalone)
		throws IOException, Exception
	{
		int nowSequence = seq;

		Socket soc = new Socket(nodeAddr, port);
		RMIDeserializer in = null;
		RMISerializer out = null;

		if (soc != null) {
			out = new RMISerializer(soc.getOutputStream());
			in = new RMIDeserializer(soc.getInputStream(), standalone);

			out.writeInt(MAGIC_NUMBER);
			out.writeInt(nowSequence);
			out.writeInt(SESSION_UPDATE);
			out.writeUTF(nid);
			out.writeUTF(httpSession.getInternalId());
			out.writeLong(httpSession.getReallyLastAccessTime());

			if (httpSession.removed) {
				out.writeInt(REMOVE_SESSION);

				out.writeInt(END_SESSION_UPDATE);
				out.flush();

			} else {
				if (httpSession.created) {
					out.writeInt(CREATE_SESSION);
					out.writeInt(httpSession.getMaxInactiveInterval());
					out.writeLong(httpSession.getCreationTime());
				}

				if (!httpSession.settedAttributes.isEmpty()) {
					out.writeInt(SET_ATTRIBUTE_MULTI);

					int size = httpSession.settedAttributes.size();
					Object value;
					out.writeInt(size);
					String name;

					for (Enumeration attrs = httpSession.settedAttributes.keys();
						attrs.hasMoreElements(); ) {
						name = (String) attrs.nextElement();
						value = httpSession.settedAttributes.get(name);

						out.writeUTF(name);
						out.writeObject(value);
					}
				}

				if (!httpSession.removedAttributes.isEmpty()) {
					out.writeInt(REMOVE_ATTRIBUTE_MULTI);

					int size = httpSession.removedAttributes.size();
					String name;
					out.writeInt(size);

					for (Enumeration attrs = httpSession.removedAttributes.elements();
						attrs.hasMoreElements(); ) {
						name = (String) attrs.nextElement();

						out.writeUTF(name);
					}
				}

				//-2000 marks an unchanged max inactive interval.
				if (httpSession.newMaxInactiveInterval != -2000) {
					out.writeInt(SET_MAX_INACTIVE_INTVAL);
					out.writeInt(httpSession.newMaxInactiveInterval);
				}

				out.writeInt(END_SESSION_UPDATE);
				out.flush();
			}

			int magic = in.readInt();

			if (magic != MAGIC_NUMBER) {
				String msg = ErrorMsgManager.getLocalizedString(2703,
					new String[] {String.valueOf(magic)});

				throw new Exception(msg);
			}

			int sequence = in.readInt();

			if (sequence != nowSequence) {
				String msg = ErrorMsgManager.getLocalizedString(2704,
					new String[] {String.valueOf(nowSequence), String.valueOf(sequence)});

				throw new Exception(msg);
			}

			int opcode = in.readInt();

			if (opcode == REQUEST_SUCCESS) {
			}
			else if (opcode == REQUEST_FAILURE) {
				String errMsg = in.readUTF();
				String msg = ErrorMsgManager.getLocalizedString(2705,
					new String[] {errMsg});

				throw new Exception(msg);

			} else {
				String msg = ErrorMsgManager.getLocalizedString(2706,
					new String[] {String.valueOf(opcode)});

				throw new Exception(msg);
			}

			//close socket.
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

				if (soc != null) {
					soc.close();
				}

			} catch (Exception e) {
			}

		} else {
			throw new Exception(ErrorMsgManager.getLocalizedString(2702));
		}
	}
}
