package jeus.servlet.session;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.VirtualClusterNodeInfo;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.util.ErrorLogger;
import jeus.util.RMIDeserializer;
import jeus.servlet.util.RMISerializer;
import jeus.util.JeusProperties;

/**
 * Session Clustering을 위한 기본 클래스.
 * 
 */
public class SessionManager extends Thread implements SCPConstants {
  protected ErrorLogger logger;
  protected SessionContainerClustered sessionContainer;
  protected ServerSocket sessionSocket;
  protected int sessionPort;
  protected int backLog;

  protected String thisNodeId;
  protected Hashtable clusteredNodes; // (ID, VirtualClusterNode)

  protected int nodeSize;
  protected Vector freeRequestThreads;
  protected Vector nodeList;

  protected boolean destroyed;
  /*
   * The update time-out period
   */
  protected int updateTimeout = 0;

  /**
   * Constructs a SessionManager instance from the given SessionClusterDescriptor.
   * 
   * @param desc The session clustering configuration information
   * @param container The clustered session container
   */
  public SessionManager(SessionClusterDescriptor desc, SessionContainerClustered container) {
    setName("SessionManager");
    sessionContainer = container;
    sessionPort = desc.getSessionPort();
    backLog = desc.getBackLog();

    String ctxgroupname = desc.getContextGroupName();
    if (ctxgroupname == null) {
      ctxgroupname = sessionContainer.getContextGroup().getGroupName();
    }

    logger = sessionContainer.getContextGroup().getErrorLogger();

	String thisNode = JeusProperties.LOCAL_HOSTADDRESS;
    thisNodeId = (new StringBuffer()).append(thisNode).append(":").append(sessionPort).append(":").append(ctxgroupname).toString();

    Vector clusterNodeList = desc.getNodeList();
    nodeSize = clusterNodeList.size();
    int[] connectInfo = desc.getConnectTrialInfo();

    freeRequestThreads = new Vector();
    nodeList = new Vector(nodeSize);
    clusteredNodes = new Hashtable(nodeSize);
    for (int i = 0; i < nodeSize; i++) {
      String[] nodeInfo = (String[]) clusterNodeList.elementAt(i);
      VirtualClusterNode node = new VirtualClusterNode(nodeInfo, connectInfo, thisNodeId,
          this);
      String nodeId = node.getNodeId();
      /*
       * Ensures uniqueness of the ID.
       */
      clusteredNodes.put(nodeId, node);
    }

    /*
     * Sets the update timeout
     */
    updateTimeout = desc.getUpdateTimeout();
  }

  /**
   * Initializes the server socket.
   * 
   * @exception StartingException
   *              The Session Clustering initialization failed.
   */
  public void init() throws StartingException {
    try {
      sessionSocket = new ServerSocket(sessionPort, backLog);
    } catch (Exception e) {
      String msg = (new StringBuffer("Could not get ServerSocket to port ")).append(sessionPort)
          .append(" for Session Clustering").toString();
      logger.log("SessionManager", msg, e, 0);
      throw new StartingException(msg);
    }
  }

  /**
   * Initializes all virtual cluster nodes.
   */
  public void initClusterNodes() {
    Enumeration nodes = clusteredNodes.elements();
    VirtualClusterNode node;
    while (nodes.hasMoreElements()) {
      node = (VirtualClusterNode) nodes.nextElement();
      nodeInitialize(node, null);
    }
  }

  /**
   * Initializes the specified Virtual Cluster Node.
   */
  public void nodeInitialize(String nodeId) {
    VirtualClusterNode vnode = (VirtualClusterNode) clusteredNodes.get(nodeId);
    nodeInitialize(vnode, null);
  }

  /**
   * Initializes the specified Virtual Cluster Node.
   */
  protected void nodeInitialize(VirtualClusterNode vnode) {
    nodeInitialize(vnode, null);
  }

  /**
   * Initializes the specified Virtual Cluster Node.
   */
  protected void nodeInitialize(VirtualClusterNode vnode, ThreadGroup tg) {
    final VirtualClusterNode node = vnode;
    Runnable runner = new Runnable() {
      public void run() {
        if (node.initialize() > 0) {
          String nodeId = node.getNodeId();
          nodeList.addElement(nodeId);
          Hashtable remoteSess = getRemoteSessions(nodeId);
          sessionContainer.getRemoteSessions(nodeId, remoteSess);
        }
      }
    };
    Thread initThread = null;
    if (tg != null) {
      initThread = new Thread(tg, runner);
    } else {
      initThread = new Thread(runner);
    }
    initThread.start();
  }

  /**
   * Accepts connections on the session socket and registers each connecting
   * cluster node. Re-creates the server socket after an accept failure.
   */
  public void run() {
    boolean running = true;
    Socket socket = null;
    while (running) {
      socket = null;
      try {
        socket = sessionSocket.accept();
        registerClusterNode(socket);
      } catch (InterruptedIOException iioe) {
        // just loop
      } catch (IOException ioe) {
        running = false;
        if (!destroyed) {
          logger.log("SessionManager", "accept exception", ioe, 1);
          // This may be a transient error
          socketClose(socket);
          try {
            sessionSocket.close();
          } catch (Exception e) {
          }
          try {
            init();
            running = true;
          } catch (StartingException se) {
            logger.log("SessionManager", "reestablish session socket failure", se,
                1);
          }
        }
      }
    }
    if (!destroyed) {
      logger.log("SessionManager", "[WARNING] session manager is stopped");
    }
  }

  /**
   * Destroys all virtual cluster nodes and listen socket
   */
  public void destroy() {
    destroyed = true;
    try {
      sessionSocket.close();
    } catch (Exception e) {
    }

    VirtualClusterNode node;
    Enumeration nodes = clusteredNodes.elements();
    while (nodes.hasMoreElements()) {
      node = (VirtualClusterNode) nodes.nextElement();
      node.destroy();
    }
  }

  /**
   * Logs the IDs of the active virtual cluster nodes for monitoring.
   */
  public void checkVirtualNodes() {
    String stateMsg = "";
    Enumeration nodes = nodeList.elements();
    while (nodes.hasMoreElements()) {
      String nodeId = (String) nodes.nextElement();
      stateMsg += ", " + nodeId;
    }
    logger.log(thisNodeId, "active scp node" + stateMsg, 2);
  }

  /**
   * Returns the SessionContainerClustered instance.
   * 
   * @return The SessionContainerClustered instance which this hangs on
   */
  public SessionContainerClustered getSessionContainer() {
    return sessionContainer;
  }

  /**
   * Returns ID of this node
   * 
   * @return A node ID
   */
  public String getNodeId() {
    return thisNodeId;
  }

  /**
   * Returns the update timeout
   */
  public int getUpdateTimeout() {
    return updateTimeout;
  }
  
  public VirtualClusterNodeInfo getNodeInfo(String nodeId) {
      VirtualClusterNode node = (VirtualClusterNode) clusteredNodes.get(nodeId);
      return node.getNodeInfo();
   
  }

  /**
   * Returns ErrorLogger instance which the SessionManager uses.
   * 
   * @return ErrorLogger instance
   */
  public ErrorLogger getErrorLogger() {
    return logger;
  }

  /**
   * Closes socket for protecting resource leak.
   * 
   * @param socket
   *          The socket to close
   */
  public void socketClose(Socket socket) {
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (Exception e) {
    } finally {
      socket = null;
    }
  }

  /**
   * Closes socket, RMIInput, RMIOutput entities to prevent resource leak.
   * 
   * @param socket
   *          The socket to close
   * @param input
   *          RMIInput
   * @param output
   *          RMIOutput
   */
  public void socketClose(Socket socket, RMIDeserializer input, RMISerializer output) {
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
    } catch (Exception ex) {
    } finally {
      input = null;
      output = null;
      socket = null;
    }
  }

  /**
   * Removes the virtual node from the node's list.
   */
  public void removeVirtualNode(String nodeId) {
    if (nodeList.remove(nodeId)) {
      sessionContainer.inactivateClusterNode(nodeId);
    }
  }

  /**
   * Returns a SCPRequestThread for a specific SCPJob If members of the
   * freeRequestThreads table are all waiting for a response, just wait for
   * new-response receipt
   */
  protected SCPRequestThread getRequestThread(SCPJob job)
      throws InterruptedException {
    SCPRequestThread thread = null;
    synchronized (freeRequestThreads) {
      if (freeRequestThreads.isEmpty()) {
        freeRequestThreads.wait(30 * 1000);
      }

      while (true) {
        int size = freeRequestThreads.size();
        for (int i = 0; i < size; i++) {
          thread = (SCPRequestThread) freeRequestThreads.elementAt(i);
          if (thread != null && job.isNotCompleteNode(thread)) {
            freeRequestThreads.removeElementAt(i);
            break;
          } else {
            thread = null;
          }
        }

        if (thread == null) {
          if (job.exceedMaxTryTime()) {
            logger.log("WARNING", "problem in session cluster, " + job.getState(),
                2);
            throw new InterruptedException();
          }
          freeRequestThreads.wait(30 * 1000);
        } else {
          break;
        }
      }
      return thread;
    }
  }

  /**
   * Puts the SCPRequestThread to the freeRequestThreads table.
   * 
   * @param thread
   *          A SCPRequestThread instance
   */
  public void putRequestThread(SCPRequestThread thread) {
    synchronized (freeRequestThreads) {
      freeRequestThreads.addElement(thread);
      freeRequestThreads.notify();
    }
  }

  /**
   * Moves the thread to the end of the freeRequestThreads table and wakes a
   * waiting requester.
   * 
   * @param thread
   *          SCPRequestThread instance
   */
  public void updateRequestThread(SCPRequestThread thread) {
    synchronized (freeRequestThreads) {
      if (freeRequestThreads.contains(thread)) {
        freeRequestThreads.removeElement(thread);
      }

      freeRequestThreads.addElement(thread);
      freeRequestThreads.notify();
    }
  }

  protected boolean checkBlockedRequest(SCPJob job) {
    Vector nodes = job.getBlockedNodes();
    if (nodes == null || nodes.isEmpty()) {
      return false;
    }

    Enumeration enumeration = nodes.elements();
    while (enumeration.hasMoreElements()) {
      String nodeId = (String) enumeration.nextElement();
      VirtualClusterNode vnode = (VirtualClusterNode) clusteredNodes
          .get(nodeId);
      vnode.incrementBlockCount();
    }

    return true;
  }

  /**
   * Creates an update job in order to synchronize session information which is
   * to be replicated to other JVM and processes it with the request threads.
   * 
   * @param httpSession
   *          HttpSessionClustered instance
   */
  public void updateRemoteSession(HttpSessionClustered httpSession) {
	if(nodeList.isEmpty())
	  return;
    SCPJob job = new SCPJob(SESSION_UPDATE, 0, httpSession, nodeList);

    while (!job.isCompleted()) {
      SCPRequestThread thread = null;
      try {
        thread = getRequestThread(job);
        thread.processSCPRequest(job);
        putRequestThread(thread);
      } catch (InterruptedException ie) {
        if (thread != null) {
          putRequestThread(thread);
        }
        break;
      }
    }
  }

  /**
   * Creates a global invalid check job for the given node ID and runs it on
   * the active remote nodes.
   * 
   * @param sessNodeId
   *          The node ID to be checked
   * @param invalidSessions
   *          The local sessions to be inactivated
   * @return the collection of session which needs inactivation globally
   */
  public Hashtable[] globalInvalidCheck(String sessNodeId,
      Hashtable invalidSessions) {
    if (nodeList.isEmpty()) {
      return null;
    }

    Vector args = new Vector(2);
    args.addElement(sessNodeId);
    args.addElement(invalidSessions);

    Hashtable[] checkedSessions = new Hashtable[nodeList.size()];
    SCPJob job = new SCPJob(INVALIDATION_CHECK, 0, args, nodeList);

    while (!job.isCompleted()) {
      SCPRequestThread thread = null;
      try {
        thread = getRequestThread(job);
        thread.processSCPRequest(job);
        putRequestThread(thread);
      } catch (InterruptedException ie) {
        if (thread != null) {
          putRequestThread(thread);
        }
        break;
      }
    }
    int i = 0;
    Hashtable result = job.getResult();
    Enumeration nodeResults = result.elements();
    while (nodeResults.hasMoreElements()) {
      checkedSessions[i++] = (Hashtable) nodeResults.nextElement();
    }

    return checkedSessions;
  }

  /**
   * Sends the invalidation information to the active remote nodes.
   * 
   * @param sessNodeId
   *          node ID
   * @param invalidSessions
   *          The collection of session invalidated
   */
  public void globalInvalidation(String sessNodeId, Vector invalidSessions) {
    if (nodeList.isEmpty()) {
      return;
    }

    Vector args = new Vector(2);
    args.addElement(sessNodeId);
    args.addElement(invalidSessions);
    SCPJob job = new SCPJob(INVALIDATION, 0, args, nodeList);

    while (!job.isCompleted()) {
      SCPRequestThread thread = null;
      try {
        thread = getRequestThread(job);
        thread.processSCPRequest(job);
        putRequestThread(thread);
      } catch (InterruptedException ie) {
        if (thread != null) {
          putRequestThread(thread);
        }
        break;
      }
    }
  }

  /**
   * Requests the session information held by the given remote node.
   * 
   * @param id
   *          node ID
   * @return The sessions of the remote node
   */
  public Hashtable getRemoteSessions(String id) {
    Hashtable remoteSessions = null;

    Vector tmpNodeList = new Vector(1);
    tmpNodeList.addElement(id);

    SCPJob job = new SCPJob(GET_INFORMATION, REMOTE_SESSIONS, null, tmpNodeList);

    while (!job.isCompleted()) {
      SCPRequestThread thread = null;

      try {
        thread = getRequestThread(job);
        thread.processSCPRequest(job);
        putRequestThread(thread);
      } catch (InterruptedException ie) {
        if (thread != null) {
          putRequestThread(thread);
        }
        break;
      }
    }
    Hashtable result = job.getResult();
    remoteSessions = (Hashtable) result.get(id);

    return remoteSessions;
  }

  /**
   * Requests the last access times of sessions from the active remote nodes.
   * 
   * @return Hashtable containing times
   */
  public Hashtable getRemoteLastAccessTime() {
    if (nodeList.isEmpty()) {
      return null;
    }

    Hashtable times = null;

    SCPJob job = new SCPJob(GET_INFORMATION, LAST_ACCESS_TIME, null, nodeList);

    while (!job.isCompleted()) {
      SCPRequestThread thread = null;

      try {
        thread = getRequestThread(job);
        thread.processSCPRequest(job);
        putRequestThread(thread);
      } catch (InterruptedException ie) {
        if (thread != null) {
          putRequestThread(thread);
        }
        break;
      }
    }
    times = job.getResult();

    return times;
  }

  /**
   * This method registers the node of the virtual cluster knocking at the door
   * through registration service
   * 
   * @param soc
   *          socket to communicate with registering node
   */
  protected void registerClusterNode(Socket soc) {
    final Socket socket = soc;

    Runnable runner = new Runnable() {
      public void run() {
        RMISerializer output = null;
        RMIDeserializer input = null;

        int sequence = 0;
        int opcode = 0;

        boolean success = false;
        String errMsg = null;
        String nodeId = null;
        String remoteNodeId = null;

        try {
          output = new RMISerializer(socket.getOutputStream());
          input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
        } catch (Exception e) {
          logger.log("SessionManager",
              "get input & output in registration", e, 1);
          socketClose(socket);
          return;
        }

        try {
          // protocol magic number
          int magic = input.readInt();
          if (magic != MAGIC_NUMBER) {
            logger.log("SessionManager",
                "session cluster registering failure: bad magic number: "
                + magic, 1);
            socketClose(socket, input, output);
            return;
          }

          sequence = input.readInt();
          opcode = input.readInt();
          if (opcode == REGISTRATION) {
            nodeId = input.readUTF();
            remoteNodeId = input.readUTF();

            if (nodeId != null && nodeId.equals(thisNodeId)) {
              success = true;
            } else {
              errMsg = "invalid node ID : " + nodeId;
              logger.log("SessionManager",
                  "session cluster registering failure: " + errMsg,
                  1);
              socketClose(socket, input, output);
              return;
            }

            output.writeInt(MAGIC_NUMBER);
            output.writeInt(sequence);
            if (success) {
              output.writeInt(REQUEST_SUCCESS);
              output.flush();
              VirtualClusterNode node = (VirtualClusterNode) clusteredNodes
                  .get(remoteNodeId);
              if (node != null) {
                node.createSCPListenThread(socket, input, output);
                nodeInitialize(node);
              } else {
                socketClose(socket, input, output);
              }
            }
          } else if (opcode == SESSION_UPDATE) {
            SCPListenThread.updateRemoteSession(input, output, sessionContainer, sequence);
            socketClose(socket, input, output);
          } else {
            errMsg = "invalid opcode : " + opcode;
            logger.log("SessionManager",
                "session cluster registering failure: " + errMsg,
                1);
            socketClose(socket, input, output);
            return;
          }
        } catch (Exception e) {
          if (opcode == REGISTRATION) {
            logger.log("SessionManager",
                "processing registration request failure", e,
                1);
          } else if (opcode == SESSION_UPDATE) {
            logger.log("SessionManager", "session update failure", e,
                1);
          }
          socketClose(socket, input, output);
          return;
        }
      }
    };
    Thread regThread = new Thread(runner);
    regThread.start();
  }

  /**
   * Sends the session update directly to each active virtual cluster node.
   */
  public void updateRemoteSession2(HttpSessionClustered httpSession) {
    if (nodeList.isEmpty())
      return;
    VirtualClusterNode node;
    Enumeration nodes = nodeList.elements();
    String nodeId;
    while (nodes.hasMoreElements()) {
      nodeId = (String) nodes.nextElement();
      node = (VirtualClusterNode) clusteredNodes.get(nodeId);
      node.updateRemoteSession(httpSession);
    }
  }
}
