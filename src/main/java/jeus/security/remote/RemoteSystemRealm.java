/*
 * Implements the security realm by forwarding user, group, role and resource operations as Message
 * objects to a security server on a remote node over one shared socket, and returning that
 * server's replies. Most public operations build a Message with an operation code and arguments
 * and call queryMessage. queryMessage has sendMessage connect on demand, stamp the message with a
 * request ID, register it in requestIDTable and write it, then waits on the message's monitor. A
 * daemon RemoteSecurityListener thread reads (ID, result) pairs off the socket and hands each to
 * processResult, which removes the entry, stores the result and wakes the waiter. Any exception in
 * the listener loop or in queryMessage closes the socket and streams under networkLock, so the
 * next send reconnects; successful authentications and authorizations are also cached locally.
 */
package jeus.security.remote;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Constant;
import jeus.security.Credential;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.Message;
import jeus.security.SystemRealm;
import jeus.security.acl.Group;
import jeus.security.acl.Resource;
import jeus.security.acl.User;
import jeus.security.caster.NodeInfo;
import jeus.security.util.IntegerKeyHashtable;
import jeus.security.util.ObjectVector;
import jeus.util.ErrorMsgManager;
import jeus.util.FixedSizeTimedHashtable;
import jeus.util.JeusPort;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

/**
 * Holds at most one socket connection per instance, shared by all calling threads; replies are
 * matched to requests by integer ID rather than by arrival order, so several callers can have
 * requests outstanding while the single listener thread reads.
 */
public class RemoteSystemRealm implements SystemRealm {

	/**
	 * Reader side of the connection: it loops reading a request ID followed by a result object and
	 * passes each pair to processResult, and it never writes to the socket.
	 */
	private class RemoteSecurityListener implements Runnable {
		RemoteSystemRealm systemRealm;
		RMIDeserializer input;

		/**
		 * The output and listenSocket arguments are not stored; the cleanup in run reaches the
		 * enclosing realm's fields of those names instead.
		 */
		public RemoteSecurityListener(RemoteSystemRealm systemRealm, RMIDeserializer input, RMISerializer output, Socket listenSocket) {
			this.systemRealm = systemRealm;
			this.input = input;
		}
		/**
		 * The loop has no normal exit; it ends only when something throws, and an Exception leads
		 * into the cleanup and wake-up below, which is also how a closed connection is noticed.
		 */
		public void run() {
			try {
				while (true) {
					// The reply framing is just an int ID followed by the result object; the ID is
					// the one sendMessage wrote for the request.
					int requestID = input.readInt();
					Object result = input.readObject();

					// A reply ID with no table entry gives processResult a null message, and
					// synchronizing on null throws NullPointerException, which lands in the catch
					// and drops the connection.
					systemRealm.processResult(requestID, result);
				}
			} catch (Exception e) {
				// Takes networkLock so the teardown cannot interleave with sendMessage writing a
				// frame or with queryMessage's teardown; the lock is released before any message
				// monitor is taken, which keeps the order consistent with callers that hold a
				// message monitor and then take networkLock.
				synchronized (networkLock) {
				try {
					// input here is this listener's own field, whereas output and listenSocket
					// below resolve to the enclosing realm's fields; clearing those two is what
					// makes the realm's isConnected report false.
					if (input != null) {
						input.close();
					}
					input = null;
				} catch (Exception ex) {
				}
				try {
					if (output != null) {
						output.close();
					}
					output = null;
				} catch (Exception ex) {
				}
				try {
					if (listenSocket != null) {
						listenSocket.close();
					}
					listenSocket = null;
				} catch (Exception ex) {
				}
				}
		
				// wake up the callers still waiting for a result
				Object[] waiting = requestIDTable.elements();
				// Each still-registered caller is woken and rechecks its loop in queryMessage;
				// with the connection fields cleared it throws JSMException 8062 instead of
				// waiting indefinitely in its untimed wait.
				for (int i = 0; i < waiting.length; i++) {
					Message msg = (Message)waiting[i];
					if (msg != null) {
						// notifyAll requires holding the same monitor that queryMessage waits on.
						synchronized (msg) {
							msg.notifyAll();
						}
					}
				}
			}
		}
	}

	/**
	 * Host name of the remote security node; connect also uses this string as its lock, and a null
	 * value makes connect fail with JSMException 8058.
	 */
	private String node = null;
	/**
	 * Zero selects JeusPort.RemoteSecurity in connect; the two-argument constructor sets it to
	 * baseport + 7.
	 */
	private int port = 0;
	/**
	 * Written as the first int of every request frame.
	 */
	private static final int magicNum = 970380;
	/**
	 * 20 * 1024 = 20480 bytes for each buffered stream; because output is buffered, sendMessage
	 * must flush or a request could sit unsent.
	 */
	private int bufferSize = 20 * 1024;
	/**
	 * Socket plus its two streams; isConnected requires all three to be non-null, and every
	 * teardown path nulls the socket, which is enough to force a reconnect.
	 */
	private Socket listenSocket = null;
	private RMISerializer output = null;
	private RMIDeserializer input = null;
	/**
	 * Outstanding requests keyed by request ID and valued by the Message whose caller waits; an
	 * entry is added in sendMessage before the frame is written and removed in processResult when
	 * the reply arrives.
	 */
	private IntegerKeyHashtable requestIDTable = new IntegerKeyHashtable(7);
	/**
	 * Last issued request ID, read and advanced only under networkLock.
	 */
	private int requestIDCounter = 0;

	/**
	 * Most recently started listener; each successful connect replaces it with a new one bound to
	 * the new streams.
	 */
	private RemoteSecurityListener listener;

	/**
	 * Maps a User to the Credential that last authenticated successfully; built with 137 and 1000L
	 * * 60 * 2 = 120000 ms, i.e. two minutes.
	 */
	private FixedSizeTimedHashtable authenticationSuccessCache = new FixedSizeTimedHashtable(137, 1000L * 60 * 2);
	/**
	 * Maps a principal name to a Hashtable of resources that principal was authorized for; built
	 * with the same 137 and 120000 ms as the authentication cache.
	 */
	private FixedSizeTimedHashtable cachePrincipalResource = new FixedSizeTimedHashtable(137, 1000L * 60 * 2);

	/**
	 * Value stored for each cached resource, since Hashtable refuses null values and authorize
	 * only checks key presence.
	 */
	private final Object EMPTYOBJECT = new Object();

	/**
	 * Monitor for request ID assignment, frame writes and connection teardown; the byte array
	 * serves only as a lock object.
	 */
	private byte[] networkLock = {0};

	/**
	 * Always null here, unlike createDescriptor, which returns the shared default descriptor.
	 */
	public RealmDescriptor getRealmDescriptor() {
		return null;
	}

	/**
	 * Leaves port at 0, so connect falls back to the JeusPort.RemoteSecurity port.
	 */
	public RemoteSystemRealm(String node) {
		this.node = node;
	}

	/**
	 * Derives the port from a base, for example baseport 9736 gives port 9743.
	 */
	public RemoteSystemRealm(String node, int baseport) {
		this.node = node;
		port = baseport + 7;
	}

	/**
	 * A half-built or half-torn-down connection counts as disconnected, which is what makes
	 * sendMessage's loop call connect again.
	 */
	private boolean isConnected() {
		return !(listenSocket == null || input == null || output == null);
	}

	/**
	 * Closes and forgets only the socket, leaving the stream fields as they are; a null socket
	 * alone is enough for isConnected to return false, so close errors can be ignored.
	 */
	private void closeListenSocket() {
		try {
			if (listenSocket != null) {
				listenSocket.close();
			}
		} catch (IOException e) {
		}
		listenSocket = null;
	}

	/**
	 * Opens the socket, wraps it in buffered serializer streams and starts a daemon listener; it
	 * returns at once if already connected, and on failure throws a JSMException whose text
	 * carries the node info.
	 */
	private void connect(int id) throws JSMException {
		if (node == null) {
			throw new JSMException(8058);
		}
		// The isConnected check inside the lock returns early when another caller has already
		// finished connecting.
		synchronized (node) {
			if (isConnected()) {
				return;
			}
			NodeInfo nodeInfo = null;
			if (port == 0) {
				nodeInfo = new NodeInfo(node, JeusPort.RemoteSecurity);
			} else {
				nodeInfo = new NodeInfo(node, port);
			}
			Logger.log(8059, nodeInfo.toString(), 3);
			try {
				// The 60000 is passed to JeusSocket.getConnection as its timeout argument.
				listenSocket = JeusSocket.getConnection(nodeInfo.getHost(), nodeInfo.getPort(), 60000);

				// To improve the performance
				// Disable Nagle
				listenSocket.setTcpNoDelay(true);

				// Both streams get the 20480-byte buffer from bufferSize.
				output = new RMISerializer(new BufferedOutputStream(listenSocket.getOutputStream(), bufferSize));

				input = new RMIDeserializer(new BufferedInputStream(listenSocket.getInputStream(), bufferSize));
				// The listener is started only after the socket and both streams are set, since
				// its cleanup and the callers' isConnected checks read those fields.
				listener = new RemoteSecurityListener(this, input, output, listenSocket);
				Thread t = new Thread(listener);
				// Daemon, so the listener's blocked read does not keep the JVM alive at shutdown.
				t.setDaemon(true);
				t.start();
			} catch (UnknownHostException unhostex) {
				// UnknownHostException and InterruptedIOException are IOException subclasses, so
				// their clauses must precede the general IOException clause to be reached.
				throw new JSMException(ErrorMsgManager.getLocalizedString(8060, nodeInfo.toString()));
			} catch (InterruptedIOException ie) {
				ie.printStackTrace();
				// Clearing the socket keeps isConnected false, so the next sendMessage tries a
				// fresh connection.
				closeListenSocket();
				throw new JSMException(ErrorMsgManager.getLocalizedString(8061, nodeInfo.toString()));
			} catch (IOException ex) {
				ex.printStackTrace();
				closeListenSocket();
				throw new JSMException(ErrorMsgManager.getLocalizedString(8062, nodeInfo.toString()));
			}

		}
	}

	/**
	 * Assigns the next request ID, connects if needed, registers the message and writes one
	 * request frame, returning the ID the caller must wait on; all of it runs under networkLock so
	 * IDs and frames from concurrent callers never interleave.
	 */
	private int sendMessage(Message message) throws JSMException {
		synchronized(networkLock) {
			// Pre-increment then modulo keeps IDs in 0..Integer.MAX_VALUE-1 without going
			// negative: from 2147483646 the increment gives 2147483647, which % Integer.MAX_VALUE
			// turns into 0, and the next ID is 1.
			requestIDCounter = ++requestIDCounter % Integer.MAX_VALUE;
			try {
				// connect returns only once connected or throws, and the listener cannot clear the
				// fields meanwhile because this thread holds networkLock, so the loop normally
				// calls connect once.
				while (!isConnected()) {
					connect(requestIDCounter);
				}
				// Registered before the write so that even an immediate reply finds its entry in
				// processResult.
				requestIDTable.put(requestIDCounter, message);
				// Frame layout: magic number, the int 3, the request ID, then the serialized
				// message.
				output.writeInt(magicNum);
				output.writeInt(3);
				output.writeInt(requestIDCounter);
				output.writeObject(message);
				// Needed because output is buffered; without it the frame could stay in the
				// 20480-byte buffer while the caller waits for a reply to a request never sent.
				output.flush();
				output.reset();
				return requestIDCounter;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including connect's JSMException, is rethrown as a new JSMException
				// carrying only the message text; queryMessage then tears the connection down.
				throw new JSMException(e.getMessage());
			}
		}
	}

	/**
	 * Runs on the listener thread for each reply and completes the matching queryMessage; it takes
	 * only the message's monitor, never networkLock.
	 */
	private void processResult(int requestID, Object result) throws Exception {
		Message requestMessage = (Message)requestIDTable.get(requestID);
		synchronized (requestMessage) {
			// taken off the table under the message's lock, together with its result
			requestIDTable.remove(requestID);
			requestMessage.setResult(result);
			requestMessage.notifyAll();
		}
	}

	/**
	 * Sends the message and blocks until its reply arrives or the connection is lost, returning
	 * the reply object as is, which may be null. On any exception it logs, closes and clears the
	 * socket and both streams, and throws a new JSMException, so the next call starts with a fresh
	 * connection.
	 */
	public Object queryMessage(Message message) throws JSMException {
		try {
            Object result;

			// The monitor is taken before sending, so the reply cannot be processed between the
			// send and the first membership test; processResult blocks on this monitor until wait
			// releases it.
			synchronized (message) {
				int requestID = sendMessage(message);
				// a result (null too) takes the request off the table; a lost connection wakes the
				// caller without one
				while (requestIDTable.get(requestID) == message) {
					if (!isConnected()) {
						throw new JSMException(8062, node);
					}
					// Untimed wait, ended by processResult or by the listener's disconnect
					// wake-up; the loop absorbs any other wake-up by retesting.
					message.wait();
				}
			}

            // Read after leaving the monitor; processResult set it while holding that monitor, so
            // the value is visible here.
            result = message.getResult();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(8063, e.toString(), 0);
			// This teardown runs after the try has left the message monitor and mirrors the
			// listener's cleanup; closing the socket makes the listener's blocked read throw, so
			// it in turn wakes any other waiting callers.
			synchronized (networkLock) {
			try {
				if (input != null) {
					input.close();
				}
				input = null;
			} catch (Exception ex) {
			}
			try {
				if (output != null) {
					output.close();
				}
				output = null;
			} catch (Exception ex) {
			}
			try {
				if (listenSocket != null) {
					listenSocket.close();
				}
				listenSocket = null;
			} catch (Exception ex) {
			}
			}

			// Most callers in this class catch this and return false or null instead of
			// propagating it.
			throw new JSMException(e.getMessage());
		}
	}


	/**
	 * Answers from the local cache when the same user last authenticated with an equal credential
	 * within the cache period; otherwise it sends only the user name and the credential's PASSWORD
	 * entry. A failed query returns false rather than throwing, and only successes are cached.
	 */
	public boolean authenticate(User user, Credential cred)
			throws JSMException {
		try {
			Object obj = null;
			boolean success = false;
	
			// check credential in local cache, if success return true
			Credential cacheCred = (Credential)authenticationSuccessCache.get(user);
			// When this condition holds, the assignment below is necessarily true.
			if (cacheCred != null && cacheCred.equals(cred)) {
				success = cacheCred.equals(cred);
				return success;
			}
	
			// if authentication success, cache it.
			Message authMessage = null;
			authMessage = new Message(Constant.OP_AUTHENTICATE, user.getName(), cred.getInfo("PASSWORD"));
	
			try {
				obj = queryMessage(authMessage);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// A null reply makes this unboxing throw NullPointerException and a non-Boolean reply
			// fails the cast; either way the outer catch turns it into JSMException.
			success = ((Boolean)obj).booleanValue();
	
			if (success == true) {
				// Keyed by the User object, so a later hit depends on User and Credential
				// equality.
				authenticationSuccessCache.put(user, cred);
			}
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to authenticate : ").append(user).toString(), t);
		}
	}


	/**
	 * Returns the remote password string, or null when the query fails or the reply is null; any
	 * other reply type fails the cast and surfaces as JSMException.
	 */
	public String getPassword(String username) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETPASSWORD, username);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
		
			if (obj != null) {
				return (String)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getPassword : ").append(username).toString(), t);
		}
	}

	/**
	 * Consults the per-principal resource cache first and asks the remote node only on a miss;
	 * only granted resources are added, so a denial is asked again every time.
	 */
	public boolean authorize(String principalName, Resource res) throws JSMException {
		try {
			Object obj = null;
			boolean success = false;

			// check cache
			Object resourceTableObject = cachePrincipalResource.get(principalName);
			Hashtable resourceTable = null;
			if (resourceTableObject != null) {
				resourceTable = (Hashtable)resourceTableObject;
				success = resourceTable.containsKey(res);
			}
			// On a miss the principal's table is replaced by an empty one, dropping resources
			// cached earlier: if principal p had r1 cached and is then checked for r2, afterwards
			// the cache holds only r2 (if granted), and the next r1 check goes remote again.
			if (success == false) {
				resourceTable = new Hashtable();
				cachePrincipalResource.put(principalName, resourceTable);
			} else { // cache hits
				return success;
			}

			// if authorization success, cache it.
			Message authMessage = null;
			authMessage = new Message(Constant.OP_AUTHORIZE, principalName, res);

			try {
				obj = queryMessage(authMessage);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			success = ((Boolean)obj).booleanValue();

			if (success == true) {
				// This is the same table already stored in the cache, so no second put is needed.
				resourceTable.put(res, EMPTYOBJECT);
			}
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to authorize : ").append(principalName).append(" to ").append(res).toString(), t);
		}
	}

	/**
	 * Boolean reply from the remote node; a failed query also reads as false, the same answer as a
	 * user that does not exist.
	 */
	public boolean existUser(String username) throws JSMException {
		try{
			Object obj = null;
			boolean success = false;

			Message message = null;
			message = new Message(Constant.OP_EXISTUSER, username);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to existUser : ").append(username).toString(), t);
		}
	}
	
	/**
	 * Returns true whenever a reply arrives, whatever its content; only a failed query yields
	 * false.
	 */
	public boolean addUser(String username, String password) throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_ADDUSER, username, password);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to addUser : ").append(username).toString(), t);
		}
	}

	/**
	 * Same contract as addUser: true on any reply, false if the query throws.
	 */
	public boolean removeUser(String username) throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_REMOVEUSER, username);

			try {
				obj = queryMessage(message); 
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to removeUser : ").append(username).toString(), t);
		}

	}

	/**
	 * The new password is sent under OP_SETUSERPASSWORD_CIPHER; true on any reply, false if the
	 * query throws.
	 */
	public boolean setUserPassword(String username, String newpassword) throws JSMException 	{
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_SETUSERPASSWORD_CIPHER, username, newpassword);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to setUserPassword : ").append(username).toString(), t);
		}
	}

	/**
	 * Purely local: it changes the static default descriptor shared through JeusSecurityManager
	 * and sends nothing to the remote node.
	 */
	public void setCipherToDescriptor(String cipher) throws JSMException {
		JeusSecurityManager.defaultRealmDescriptor.setCipherAlgo(cipher);
	}

	/**
	 * Unlike authenticate, sends the whole User and Credential objects and neither reads nor fills
	 * the authentication cache.
	 */
	public boolean checkUserCredential(User user, Credential cred) throws JSMException {
		try {
			Object obj = null;
			boolean success = false;

			Message message = null;
			message = new Message(Constant.OP_CHECKUSERCREDENTIAL, user, cred);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to checkUserCrential : ").append(user).toString(), t);
		}
	}

	/**
	 * Null covers both a failed query and a null reply, so callers cannot tell an unknown user
	 * from a lost connection.
	 */
	public Principal getUser(String username) throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_GETUSER, username);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Principal)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getUser : ").append(username).toString(), t);
		}
	}

/**
 * Returns the remote Vector of users, or null when the query fails or the reply is null.
 */
public Vector getUsers() throws JSMException {

		try {

		Object obj = null;

		Message message = null;

		message = new Message(Constant.OP_GETUSERS);

		try {

			obj = queryMessage(message);

		} catch (Exception e) {

			return null;

		}

		if (obj != null) {

			return (Vector)obj;

		} else {

			return null;

		}

	} catch (Throwable t) {

		throw new JSMException("[RemoteSystemRealm] fail to getUsers ", t);

	}

}

	/**
	 * Asks the remote node to update its realm; true on any reply, false if the query throws, and
	 * neither local cache is cleared.
	 */
	public boolean updateSecurityRealm() throws JSMException {
		try {
			Object obj = null;
	
			boolean success = false;
	
			Message message = null;
			message = new Message(Constant.OP_DBREALMUPDATE);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to update security Realm ", t);
		}
	}
	
// create & delete group
	
	public boolean existGroup(String groupname) throws JSMException {
		// Boolean reply; a failed query and a missing group both give false.
		try {
			Object obj = null;
			boolean success = false;
			Message message = null;
			message = new Message(Constant.OP_EXISTGROUP, groupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to existGroup : ").append(groupname).toString(), t);
		}
	}

	/**
	 * Same pattern as addUser: true on any reply, false only if the query throws.
	 */
	public boolean addGroup(String groupname) throws JSMException {
		try {
			Object obj = null;
			Message message = null;
			message = new Message(Constant.OP_ADDGROUP, groupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to addGroup : ").append(groupname).toString(), t);
		}
	}

	/**
	 * true on any reply; the reply content is not examined.
	 */
	public boolean removeGroup(String groupname) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_REMOVEGROUP, groupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
	
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to removeGroup : ").append(groupname).toString(), t);
		}
	}
	
	/**
	 * Null on query failure or null reply; other reply types surface as JSMException through the
	 * cast.
	 */
	public Group getGroup(String groupname) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETGROUP, groupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
		
			if (obj != null) {
				return (Group)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getGroup : ").append(groupname).toString(), t);
		}
	}
	
	
	/**
	 * Returns the remote Vector of groups, or null on failure or null reply.
	 */
	public Vector getGroups() throws JSMException 	{
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETGROUPS);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getGroups ", t);
		}
	}
	
	
	/**
	 * No cache is cleared here, so authorize may keep answering from entries cached before this
	 * membership change.
	 */
	public boolean assignUserGroup(String username, String groupname) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_ASSIGNUSERGROUP, username, groupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to assignUserGroup : ").append(username).append(" to ").append(groupname).toString(), t);
		}
	}

	/**
	 * Reverse of assignUserGroup, with the same true-on-any-reply result and no cache clearing.
	 */
	public boolean unassignUserGroup(String username, String groupname) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_UNASSIGNUSERGROUP, username, groupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to unassignUserGroup : ").append(username).append(" in ").append(groupname).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Vector of the user's groups, or null on failure or null reply.
	 */
	public Vector getUserGroups(String username) throws JSMException 	{
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETUSERGROUPS, username);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getUserGroups : ").append(username).toString(), t);
		}
	}
	
	/**
	 * false covers both non-membership and a failed query.
	 */
	public boolean isUserInGroup(String username, String groupname) throws JSMException 	{
		try {
			Object obj = null;
			boolean success = false;
	
			Message message = null;
			message = new Message(Constant.OP_ISUSERINGROUP, username, groupname);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to isUserInGroup : ").append(username).append(" in ").append(groupname).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Vector of the group's users, or null on failure or null reply.
	 */
	public Vector getUsersInGroup(String groupname) throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_GETUSERSINGROUP, groupname);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getUsersInGroup : ").append(groupname).toString(), t);
		}
	}
	
	/**
	 * Nests the child group under the parent on the remote side; true on any reply.
	 */
	public boolean assignGroupGroup(String childgroupname, String parentgroupname) throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_ASSIGNGROUPGROUP, childgroupname, parentgroupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
	
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to assignGroupGroup : ").append(childgroupname).append(" to ").append(parentgroupname).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws.
	 */
	public boolean unassignGroupGroup(String childgroupname, String parentgroupname) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_UNASSIGNGROUPGROUP, childgroupname, parentgroupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
	
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to unassignGroupGroup : ").append(childgroupname).append(" in ").append(parentgroupname).toString(), t);
		}
	}
	
	/**
	 * Returns the remote parent group name, or null on failure or null reply.
	 */
	public String getParentGroup(String childgroupname) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETPARENTGROUP, childgroupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (String)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getParentGroup : ").append(childgroupname).toString(), t);
		}
	}
	
	
	/**
	 * Returns the remote Vector of child groups, or null on failure or null reply.
	 */
	public Vector getChildGroups(String parentgroupname) 	throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETCHILDGROUPS, parentgroupname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getChildGroups : ").append(parentgroupname).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Vector of principals in the role, or null on failure or null reply.
	 */
	public Vector getPrincipalsInRole(String rolename) throws JSMException 	{
		try {
			Object obj = null;
			
			Message message = null;
			message = new Message(Constant.OP_GETPRINCIPALSINROLE, rolename);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getPrincipalsInRole : ").append(rolename).toString(), t);
		}
	}
	
	// 3. Role
	
	
// create & delete role
	
	public boolean addRole(String rolename, String description) throws JSMException 	{
		// Role creation with its description; true on any reply, false if the query throws.
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_ADDROLE, rolename, description);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to addRole : ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws.
	 */
	public boolean removeRole(String rolename) throws JSMException 	{
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_REMOVEROLE, rolename);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
	
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to removeRole : ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * true on any reply; the reply content is not examined.
	 */
	public boolean setRoleDescription(String rolename, String description) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_SETROLEDESCRIPTION, rolename, description);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
	
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to setRoleDescription : ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * Returns the remote description string, or null on failure or null reply.
	 */
	public String getRoleDescription(String rolename) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETROLEDESCRIPTION, rolename);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (String)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getRoleDescription : ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Vector of roles, or null on failure or null reply.
	 */
	public Vector getRoles() throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETROLES);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getRoles ", t);
		}
	}
	
// assign & unassign role (principal)
	
	public boolean assignRole(String principalname, String rolename) 	throws JSMException 	{
		// true on any reply; no local cache is cleared, so cached authorizations are unaffected.
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_ASSIGNROLE, principalname, rolename);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to assignRole : ").append(principalname).append(" to ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws; no local cache is cleared.
	 */
	public boolean unassignRole(String principalname, String rolename) 	throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_UNASSIGNROLE, principalname, rolename);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to unassignRole : ").append(principalname).append(" of ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Vector of roles assigned to the principal, or null on failure or null
	 * reply.
	 */
	public Vector getAssignedRoles(String principalname) 	throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETASSIGNEDROLES, principalname);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getAssignedRoles : ").append(principalname).toString(), t);
		}
	}
	
// role ref
	
	public boolean linkRoleRef(String rolerefname, String rolename) throws JSMException 	{
		// true on any reply, false if the query throws.
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_LINKROLEREF, rolerefname, rolename);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
	
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to linkRoleRef : ").append(rolerefname).append(" , ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws.
	 */
	public boolean unlinkRoleRef(String rolerefname)  throws JSMException 	{
		try {
			Object obj = null;
			
			Message message = null;
			message = new Message(Constant.OP_UNLINKROLEREF, rolerefname);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to unlinkRoleRef : ").append(rolerefname).toString(), t);
		}
	}
	
	/**
	 * Boolean reply; false on a failed query as well as on a negative answer, and a null reply
	 * surfaces as JSMException.
	 */
	public boolean isCallerInRole(String callername, String rolename) throws JSMException 	{
		try {
			Object obj = null;
			boolean success = false;
			Message message = null;
			message = new Message(Constant.OP_ISCALLERINROLE, callername, rolename);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to isCallerInRole : ").append(callername).append(" , ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * Returns the remote ObjectVector for the principal, or null on failure or null reply.
	 */
	public ObjectVector getRoleHashSets(String principalname) throws JSMException {
		try {
			Object obj = null;
	
			boolean success = false;
	
			Message message = null;
			message = new Message(Constant.OP_GETROLEHASHSETS, principalname);
			
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (ObjectVector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getRoleHashSets : ").append(principalname).toString(), t);
		}
	}
	
	/**
	 * The reply is discarded and this method never writes into roleHashSetVector itself; it
	 * returns true on any reply and false if the query throws.
	 */
	public boolean getCurrentRolesOfGroup(String principalname, ObjectVector roleHashSetVector) throws JSMException 	{
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETCURRENTROLESOFGROUP, principalname, roleHashSetVector);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getCurrentRolesOfGroup : ").append(principalname).toString(), t);
		}
	}
	
// 4. ACL
	
	public boolean protectResource(Resource resource) throws JSMException	{
		// true on any reply, false if the query throws; the authorization cache is left as is.
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_PROTECTRESOURCE, resource);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to protectResource : ").append(resource).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws; the authorization cache is left as is, so
	 * cached grants for this resource stay until they expire or are replaced.
	 */
	public boolean unprotectResource(Resource resource)	throws JSMException {
		try {
			Object obj = null;
			
			Message message = null;
			message = new Message(Constant.OP_UNPROTECTRESOURCE, resource);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to unprotectResource : ").append(resource).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws.
	 */
	public boolean grantRole(Resource resource, String rolename) 	throws JSMException 	{
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GRANTROLE, resource, rolename);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to grantRole : ").append(resource).append(" to ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * true on any reply; no cache is cleared, so a grant cached by authorize can still be answered
	 * locally.
	 */
	public boolean denyRole(Resource resource, String rolename) throws JSMException	{
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_DENYROLE, resource, rolename);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to denyRole : ").append(resource).append(" in ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * true on any reply, false if the query throws.
	 */
	public boolean unassignResourceRole(Resource resource, String rolename) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_UNASSIGNRESOURCEROLE, resource, rolename);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to unassignResourceRole : ").append(resource).append(" assigned ").append(rolename).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Vector of resources, or null on failure or null reply.
	 */
	public Vector getResources() throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETRESOURCES);
	
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getResources ", t);
		}
	}
	
	/**
	 * Returns the remote Vector of roles granted on the resource, or null on failure or null
	 * reply.
	 */
	public Vector getGrantRoles(Resource resource) throws JSMException {
		try {
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETGRANTROLES, resource);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Vector)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getGrantRoles : ").append(resource).toString(), t);
		}
	}
	
	/**
	 * Boolean reply; false on failure as well as for an unprotected resource.
	 */
	public boolean isProtectedResource(Resource res) throws JSMException	{
		try {
			Object obj = null;
			boolean success = false;
			Message message = null;
			message = new Message(Constant.OP_ISPROTECTEDRESOURCE, res);
			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return false;
			}
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to isProtectedResource : ").append(res).toString(), t);
		}
	}
	
	/**
	 * Returns the remote Resource, or null on failure or null reply.
	 */
	public Resource getProtectedResource(Resource res) throws JSMException 	{
		try{
			Object obj = null;
	
			Message message = null;
			message = new Message(Constant.OP_GETPROTECTEDRESOURCE, res);
			try {
				obj = queryMessage(message);
			}catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Resource)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getProtectedResource : ").append(res).toString(), t);
		}
	}

	
	/**
	 * Returns the shared default descriptor object itself; this method makes no copy, so changes
	 * through it affect every user of JeusSecurityManager.defaultRealmDescriptor.
	 */
	public RealmDescriptor createDescriptor() throws JSMException {
		try {
			return JeusSecurityManager.defaultRealmDescriptor;
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to createDescriptor ", t);
		}
	}
	
	/**
	 * Always fails: the JSMException 8064 thrown inside the try is caught by the Throwable clause
	 * and rethrown wrapped, so callers receive the wrapping exception with 8064 as its cause.
	 */
	public boolean saveRealm() throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to saveRealm ", t);
		}
	}
	
	/**
	 * Always fails the same way as saveRealm(), wrapping JSMException 8064; the descriptor is not
	 * used.
	 */
	public boolean saveRealm(RealmDescriptor realmDescriptor) throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to saveRealm ", t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064 with the file name in the message.
	 */
	public boolean saveRealmToXMLFile(String xml_filename) throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to saveRealmToXMLFile : ").append(xml_filename).toString(), t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064; neither argument is used beyond the message text.
	 */
	public boolean saveRealmToXMLFile(String xml_filename, RealmDescriptor realmDescriptor) throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to saveRealmToXMLFile : ").append(xml_filename).toString(), t);
		}
	}
	
	/**
	 * Unlike most operations, a query failure is not turned into false here but propagates as
	 * JSMException. The connection details travel in a Hashtable, which rejects null values, so a
	 * null driver, url, username or password also ends in JSMException.
	 */
	public boolean dropRealmFromDB(String driver, String url, String username, String password) throws JSMException {
		try {
			Object obj = null;
			Hashtable dbinfo = new Hashtable();
			dbinfo.put("driver", driver);
			dbinfo.put("url", url);
			dbinfo.put("username", username);
			dbinfo.put("password", password);

			Message dbMessage = null;
			dbMessage = new Message(Constant.OP_DROPREALMFROMDB, dbinfo);
			// The reply is discarded; reaching the return means the remote side answered.
			obj = queryMessage(dbMessage);
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to saveRealmToDB : ").append(driver).append(",").append(url).append(",").append(username).toString(), t);
		}
	}
	
	/**
	 * Same map and error behavior as dropRealmFromDB, sent under OP_SAVEREALMTODB; true on any
	 * reply.
	 */
	public boolean saveRealmToDB(String driver, String url, String username, String password) throws JSMException {
		try {
			Object obj = null;
			Hashtable dbinfo = new Hashtable();
			dbinfo.put("driver", driver);
			dbinfo.put("url", url);
			dbinfo.put("username", username);
			dbinfo.put("password", password);

			Message dbMessage = null;
			dbMessage = new Message(Constant.OP_SAVEREALMTODB, dbinfo);
			obj = queryMessage(dbMessage);
			return true;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to saveRealmToDB : ").append(driver).append(",").append(url).append(",").append(username).toString(), t);
		}
	}
	
	/**
	 * Adds the descriptor to the same map and, unlike the four-argument form, returns the remote
	 * Boolean; a null descriptor is rejected by Hashtable.put and ends in JSMException.
	 */
	public boolean saveRealmToDB(String driver, String url, String username, String password, RealmDescriptor realmDescriptor) throws JSMException {
		try {
			Object obj = null;
			boolean success = false;
			Hashtable dbinfo = new Hashtable();
			dbinfo.put("driver", driver);
			dbinfo.put("url", url);
			dbinfo.put("username", username);
			dbinfo.put("password", password);
			dbinfo.put("descriptor", realmDescriptor);

			Message dbMessage = null;
			dbMessage = new Message(Constant.OP_SAVEREALMTODB2, dbinfo);
			obj = queryMessage(dbMessage);
			success = ((Boolean)obj).booleanValue();
			return success;
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to saveRealmToDB : ").append(driver).append(",").append(url).append(",").append(username).toString(), t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064.
	 */
	public String getRealmType() throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getRealmType : ", t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064.
	 */
	public String getRealmSourcePath() 	throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getRealmSourcePath ", t);
		}
	}
	
	/**
	 * This three-argument form always fails, wrapping JSMException 8064; the two-argument addUser
	 * is the one that reaches the remote node.
	 */
	public boolean addUser(String username, String password, String authMapName) 	throws JSMException 	{
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to addUser : ").append(username).append(" of ").append(authMapName).toString(), t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064, unlike the single-argument removeUser.
	 */
	public boolean removeUser(String username, String authMapName) throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to removeUser : ").append(username).append(" in ").append(authMapName).toString(), t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064, unlike the two-argument setUserPassword.
	 */
	public boolean setUserPassword(String username, String password, String authMapName) throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to setUserPassword : ").append(username).append(" in ").append(authMapName).toString(), t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064, unlike the no-argument createDescriptor.
	 */
	public RealmDescriptor createDescriptor(String authMapName) throws JSMException{
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to createDescriptor : ").append(authMapName).toString(), t);
		}
	}
	
	/**
	 * Always fails, wrapping JSMException 8064.
	 */
	public Credential getCredential(String principalname) 	throws JSMException {
		try {
			throw new JSMException(8064);
		} catch (Throwable t) {
			throw new JSMException(new StringBuffer().append("[RemoteSystemRealm] fail to getCredential : ").append(principalname).toString(), t);
		}
	}

	/**
	 * Sends OP_GETRUNASPRINCIPAL and returns the remote Principal, or null on failure or null
	 * reply.
	 */
	public Principal getRunPrincipal() throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_GETRUNASPRINCIPAL);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Principal)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getRunPrincipal", t);
		}
	}

	/**
	 * Sends OP_GETCALLERPRINCIPAL and returns the remote Principal, or null on failure or null
	 * reply.
	 */
	public Principal getCallPrincipal() throws JSMException {
		try {
			Object obj = null;

			Message message = null;
			message = new Message(Constant.OP_GETCALLERPRINCIPAL);

			try {
				obj = queryMessage(message);
			} catch (Exception e) {
				return null;
			}
			if (obj != null) {
				return (Principal)obj;
			} else {
				return null;
			}
		} catch (Throwable t) {
			throw new JSMException("[RemoteSystemRealm] fail to getCallerPrincipal ", t);
		}
	}

}
