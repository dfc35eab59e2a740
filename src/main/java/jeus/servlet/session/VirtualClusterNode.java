/*
 * Represents one remote cluster node and the threads that talk to it: request threads that connect
 * out, split into active and inactive pools, and listen threads built on incoming sockets.
 * initialize connects inactive request threads and registers the connected ones with the session
 * manager. Losing every request thread or every listen thread tears down the other side, removes
 * the node from the manager and resets the flags so initialize can rebuild. Session updates and
 * invalidation checks go through one SCPRequester, with failures logged.
 */
package jeus.servlet.session;

import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.VirtualClusterNodeInfo;
import jeus.servlet.util.ErrorLogger;
import jeus.util.RMIDeserializer;
import jeus.servlet.util.RMISerializer;

public class VirtualClusterNode implements SCPConstants
{
	private ErrorLogger logger;
	private SessionManager sessionManager;

	private String nodeAddress;
	private int sessionPort;
	private String ctxGroupName;
	private String nodeId;
	private int threadNum;
	private String localNodeId;
	private int threadId = 0;
	private int listenThreadId = 0;
	private Vector requestThreadPool;
	private Vector inactiveRequestThreadPool;
	private Vector listenThreadPool;

	private int maxConnectTrials;
	private int trialInterval;
	private boolean inited;
	private boolean created;

	private VirtualClusterNodeInfo nodeInfo;
	private int disconnectCount;
	private int blockCount;
        private SCPRequester requester;

	public VirtualClusterNode(String[] nodeConfInfo,
				  int[] connectInfo, 
				  String thisNodeId,
				  SessionManager sm)
	{
		// nodeConfInfo holds address, session port, context group name and request thread count in
		// that order; a non-numeric port or count throws NumberFormatException. The node id joins
		// the first three, e.g. host:9000:grp.
		this.nodeAddress = nodeConfInfo[0];
		this.sessionPort = Integer.parseInt(nodeConfInfo[1]);
		this.ctxGroupName = nodeConfInfo[2];
		this.threadNum = Integer.parseInt(nodeConfInfo[3]);
		this.nodeId = nodeAddress+":"+sessionPort+":"+ctxGroupName;
		// connectInfo holds the maximum connect trials and the interval between them, both handed
		// to every request thread.
		this.maxConnectTrials = connectInfo[0];
		this.trialInterval = connectInfo[1];
		this.localNodeId = thisNodeId;
		this.sessionManager = sm;
		this.logger = sessionManager.getErrorLogger();
		this.requestThreadPool = new Vector(threadNum);
                this.inactiveRequestThreadPool = new Vector(threadNum);
                this.listenThreadPool = new Vector();

		this.nodeInfo = new VirtualClusterNodeInfo(nodeId);

		this.requester = new SCPRequester(nodeAddress, 
						  sessionPort, 
						  nodeId, 
						  localNodeId,
						  this,
						  sessionManager.getUpdateTimeout());
	}

	private void createRequestThreads(int num)
	{
		// threadId is never reset, so threads created in later setup cycles get new ids; new
		// threads wait in the inactive pool until initialize connects them.
		for (int i=0; i < num; i++) {
			SCPRequestThread thread = new SCPRequestThread(nodeAddress, sessionPort, 
								       nodeId, threadId++, localNodeId,
								       maxConnectTrials, trialInterval, this);
			inactiveRequestThreadPool.addElement(thread);
		}
	}

	public void createSCPListenThread(Socket socket, RMIDeserializer input, RMISerializer output) 
	{
		// Each listen thread is built on an already opened socket and its streams, and is started
		// before it is tracked.
		SCPListenThread thread = 
		    new SCPListenThread(socket, nodeId, listenThreadId++, sessionManager.getSessionContainer(), input, output, this);
		thread.start();
		listenThreadPool.addElement(thread);
	}

	public synchronized int initialize()
	{
		// Returns -1 when at least one request thread is already connected.
		if (inited) {
			return -1;
		}
		if (!created) {
			// Tops the pool up to threadNum; e.g. threadNum 4 with one active and one inactive
			// thread creates two more.
			int createdThreads = threadNum - requestThreadPool.size() - inactiveRequestThreadPool.size();
			createRequestThreads(createdThreads);
			created = true;
		}
		int connectedNodes = 0;
		int size = inactiveRequestThreadPool.size();
		// Walks backwards so removing the current element does not shift the entries still to be
		// visited.
		for (int i = size-1; i >= 0; i--) {
			SCPRequestThread thread = (SCPRequestThread)inactiveRequestThreadPool.elementAt(i);
			boolean connected = thread.init(); 

			if (connected) {
                inactiveRequestThreadPool.removeElement(thread);
				requestThreadPool.addElement(thread);

				sessionManager.updateRequestThread(thread);

				// One connected thread is enough to mark the node initialized; the return value
				// counts connected threads and is 0 if none connect.
				inited = true;
                connectedNodes++;
            }
		}
		return connectedNodes;
	}

	public void destroy()
	{
		SCPRequestThread thread;
		// Inactivates every thread but leaves both pools as they are.
		for(Enumeration enumeration = requestThreadPool.elements(); enumeration.hasMoreElements();)
		{
			thread = (SCPRequestThread)enumeration.nextElement();
			thread.inactivate();
		}

		SCPListenThread lt;
		for(Enumeration enumeration = listenThreadPool.elements(); enumeration.hasMoreElements();)
		{
			lt = (SCPListenThread)enumeration.nextElement();
			lt.inactivate();
		}
	}

	public void checkVirtualNode()
	{
		logger.log(2782,
			   new String[] { nodeId, String.valueOf(requestThreadPool.size()), 
					  String.valueOf(listenThreadPool.size()), String.valueOf(inactiveRequestThreadPool.size()) }, 
			   2);
		
		for(Enumeration enumeration = requestThreadPool.elements(); enumeration.hasMoreElements(); )
		{
			SCPRequestThread thread = (SCPRequestThread)enumeration.nextElement();
			thread.checkSCPRequest();
		}
	}

	private Object syncObject = new Object();

	public void incrementBlockCount()
	{
		synchronized(syncObject)
		{
			blockCount++;
			// Acts on every second call: the first only counts, the second logs, closes the
			// sockets of all active request threads and resets the count to 0.
			if (blockCount > 1) {
				logger.log(2783, new String[] {nodeId, String.valueOf(blockCount)}, 2);
				for(Enumeration enumeration = requestThreadPool.elements(); enumeration.hasMoreElements();)
				{
					SCPRequestThread thread = (SCPRequestThread)enumeration.nextElement();
					thread.socketClose();
				}
				blockCount = 0;
			}
		}
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public VirtualClusterNodeInfo getNodeInfo()
	{
		// Refreshes the one shared info object with current counts and returns it.
		nodeInfo.setNumConnections(listenThreadPool.size());
		nodeInfo.setActiveState(inited);
		nodeInfo.setDisconnectCount(disconnectCount);

		return nodeInfo;
	}

	public ErrorLogger getErrorLogger()
	{
		return logger;
	}

	public synchronized boolean removeRequestThread(SCPRequestThread thread)
	{
		// Returns false when no setup cycle has started.
		if (!created && !inited) {
			return false;
		}
		thread.inactivate();
		requestThreadPool.removeElement(thread);
		if (!inactiveRequestThreadPool.contains(thread)) {
			inactiveRequestThreadPool.addElement(thread);
		}
		// Losing the last active request thread drops the node from the manager, interrupts and
		// forgets all listen threads, counts one disconnect if any existed, and clears both flags;
		// true is returned only in this case.
		if(requestThreadPool.isEmpty()) {
			sessionManager.removeVirtualNode(nodeId);
			if(!listenThreadPool.isEmpty()) {
				for(Enumeration enumeration = listenThreadPool.elements(); enumeration.hasMoreElements(); )
				{
					SCPListenThread lt = (SCPListenThread)enumeration.nextElement();
					try {
						lt.interrupt();
					} catch(Exception e) {
					}
				}
				listenThreadPool.removeAllElements();
				disconnectCount++;
			}
			created = false;
			inited = false;

			return true;
		}
		return false;
	}

	public synchronized boolean removeListenThread(SCPListenThread thread)
	{
		if (!created && !inited) {
			return false;
		}
		listenThreadPool.removeElement(thread);
		// Mirrors removeRequestThread: when the last listen thread goes, every active request
		// thread is inactivated and the active pool cleared.
		if(listenThreadPool.isEmpty())
		{
			sessionManager.removeVirtualNode(nodeId);

			if(!requestThreadPool.isEmpty())
			{
				for(Enumeration enumeration = requestThreadPool.elements(); enumeration.hasMoreElements(); )
				{
					SCPRequestThread rt = (SCPRequestThread)enumeration.nextElement();
					if (!inactiveRequestThreadPool.contains(thread)) {
						inactiveRequestThreadPool.addElement(rt);
					}
					rt.inactivate();
				}
				requestThreadPool.removeAllElements();
				disconnectCount++;
			}
			created = false;
			inited = false;
			return true;
		}
		return false;
	}

	public void updateRemoteSession(HttpSessionClustered httpSession)
	{
		// Failures are logged with the node id and not rethrown.
		try {
                    requester.updateRemoteSession(httpSession);
		} catch (Exception e) {
			logger.log(2784, new String[] {nodeId}, e, 1);
		}
	}

	public Hashtable globalInvalidCheck(String sessNodeId, Hashtable invalidSessions)
	{
		Hashtable checkedSessions = null;

		try 
		{
		    checkedSessions = requester.globalInvalidCheck(sessNodeId, invalidSessions);
                } 
		catch (Exception e) 
		{
			logger.log(2785, new String[] {nodeId}, e, 1);
		}

		// Stays null when the request fails.
		return checkedSessions;
	}

	public void globalInvalidation(String sessNodeId, Vector invalidSessions)
	{
		try
		{
                    requester.globalInvalidation(sessNodeId, invalidSessions);
		} 
		catch (Exception e)
		{
			logger.log(2786, new String[] {nodeId}, e, 1);
		}
	}

}
