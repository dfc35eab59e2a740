/*
 * Tracks one peer node as seen from this server: its beacon address, its INACTIVE, RUNNING or
 * FAILED status, and the socket stream used for beacons. checkStatus runs one round over all
 * entries. It writes a beacon on each open connection and tries to open the connections this side
 * is responsible for. It then waits CLUSTER_REPLY_READ_TIMEOUT once and fails every beaconed node
 * whose reply flag was not set meanwhile by setReplied. setStatus turns transitions into actions:
 * closing the stream, sending manager notifications, running backup and calling resurrection
 * listeners.
 */
package jeus.server.cluster;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.util.LoginUtil;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.ResurrectionEventListener;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusNodeClusterProperties;

public class NodeEntry implements SocketID {
	final static public int INACTIVE = 0;
	final static public int RUNNING = 1;
	final static public int FAILED = 2;

    String targetNodeName;
	private int status = INACTIVE;
	private String thisNodeName;
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.clustering");
    private final static ResurrectionEventListener[] RESURRECTION_EVENT_LISTENER = new ResurrectionEventListener[0];
    private boolean connectionEstablished;
	/**
	 * Set by setReplied on whichever thread handles the reply and read by the beacon round, so it
	 * is volatile; receiveBeaconReply consumes it each round.
	 */
	private volatile boolean isBeaconReplyReceived;
	/**
	 * When true, this server takes over the target's work by calling server.backup once the target
	 * fails.
	 */
	private boolean responsibleBackup;
	private JeusServer server;
	private boolean isAlwaysNeedConnection;
	private SocketStream sockStream;
    private final NodeInfo nodeInfo;
    public NodeEntry(String nodeName, String serverName, JeusServer server, boolean backup, NodeInfo nodeInfo) {
    	// Keeps only the host and base port of the given info and points the entry at the Beacon
    	// port and the BeaconHandler service.
    	this.nodeInfo = new NodeInfo(nodeInfo.getHost(), nodeInfo.getBasePort(), JeusPort.Beacon, "BeaconHandler");
        targetNodeName = nodeName;
		thisNodeName = serverName;
		responsibleBackup = backup;
		this.server = server;

    	// An entry for this server's own name starts RUNNING and is skipped by checkStatus, since
    	// isOtherNode is false for it.
    	if (targetNodeName.equals(thisNodeName))
    		status = RUNNING;
    }

	public NodeEntry(String nodeName, String serverName, JeusServer server, boolean backup) {
        this(nodeName, serverName, server, backup, VirtualDNS.getNodeInfo(nodeName));
	}

	public void establishConnection(BeaconReceiver receiver) throws IOException, InterruptedIOException {
        if (logger.isLoggable(JeusMessage_Manager1._415_LEVEL)) {
            logger.log(JeusMessage_Manager1._415_LEVEL, JeusMessage_Manager1._415, this);
        }
		try {
			// A null stream is turned into an exception, so both failure kinds take the catch path
			// below and are wrapped there.
			sockStream = receiver.connect(this);
            if (sockStream == null)
                throw new JeusServerException("Not connected to the node " + targetNodeName);
            setStatus(RUNNING);
            connectionEstablished = true;
            if (logger.isLoggable(JeusMessage_Manager1._418_LEVEL)) {
                logger.log(JeusMessage_Manager1._418_LEVEL, JeusMessage_Manager1._418, this);
            }
		} catch (Throwable ex) {
            if(logger.isLoggable(JeusMessage_Manager1._419_LEVEL)) {
                logger.log(JeusMessage_Manager1._419_LEVEL, JeusMessage_Manager1._419, this, ex);
            }
			// If the status was already RUNNING, moving it to FAILED runs the failure actions; an
			// INACTIVE or FAILED entry keeps its status.
			close();
			if (status == RUNNING) {
				setStatus(FAILED);
			}
			throw new JeusServerException(JeusMessage_Manager._349, ex);
		}
    }

    /**
     * Stores the new status first, then acts only on transitions from RUNNING to INACTIVE or
     * FAILED, and into RUNNING from INACTIVE or FAILED. A repeat of the same status does nothing,
     * which matters because setReplied passes RUNNING on every reply.
     */
    public synchronized void setStatus(int newStatus) {
		int prevStatus = status;
		status = newStatus;
		switch(newStatus) {
			case INACTIVE:
				if (prevStatus == RUNNING) {
					close();
					JeusServer.jeusManager.sendNotification("jeus.manger.cluster.downed", "The node " + targetNodeName + " is downed", targetNodeName);
				}
				break;

			case FAILED:
				if (prevStatus == RUNNING) {
					close();
					JeusServer.jeusManager.sendNotification("jeus.manger.cluster.failed", "The node " + targetNodeName + " is failed", targetNodeName);
					// Mail failures are logged here so they cannot stop the backup step below.
					try{
                        String msg = ErrorMsgManager.getLocalizedString(JeusMessage_Manager._275, new String[] {targetNodeName, thisNodeName});
                        if (responsibleBackup) {
                            msg += ErrorMsgManager.getLocalizedString(JeusMessage_Manager._276);
                        }
						if(logger.isLoggable(Level.SEVERE)) {
							logger.sendEmailNotification(Level.SEVERE, msg);
						}
					}catch(Throwable ex){
						if(logger.isLoggable(JeusMessage_Manager._257_LEVEL))
							logger.log(JeusMessage_Manager._257_LEVEL, JeusMessage_Manager._257, ex);
					}
					if (responsibleBackup) 
					{
						// server.backup runs under a code-subject login, which is undone in
						// finally even if backup throws; the backup-failed notification is sent
						// only when backup returns.
						jeus.security.util.LoginUtil.loginCodeSubjectWithRuntimeException();
						try
						{
							server.backup(targetNodeName);
						}
						finally
						{
							jeus.security.util.LoginUtil.logoutWithRuntimeException();
						}
						JeusServer.jeusManager.sendNotification("jeus.manger.cluster.backup.failed", "The backup node " + targetNodeName + " is failed", targetNodeName);
					}
				}
				break;

			case RUNNING:
				// A responsible backup that sees its target come back shuts this server down when
				// its backup work is running and DOWN_FOR_PRIMARY_BOOT is set; a failure of down
				// is only printed.
				if (prevStatus == FAILED) {
					if (responsibleBackup) {
                        logger.log(Level.SEVERE, "The node " + targetNodeName + " is resurrected");
						JeusServer.jeusManager.sendNotification("jeus.manger.cluster.backup.resurrected", "The backup node " + targetNodeName + " is resurrected", targetNodeName);
						if (server.isBackupRunning() && JeusManagerProperties.DOWN_FOR_PRIMARY_BOOT) {
                            logger.log(Level.SEVERE, "The node " + targetNodeName + " is resurrected, down this node");

							LoginUtil.loginCodeSubjectWithRuntimeException();

							try
							{
								server.down();
								
							}
							catch (Exception e)
							{
								e.printStackTrace();
								
							}
							finally
							{
								LoginUtil.logoutWithRuntimeException();
							}
						}
					}
				}
				// Covers both INACTIVE and FAILED as the previous status, so a node's first
				// successful connection also counts as a resurrection. An exception from one
				// listener is logged and the others still run.
				if (prevStatus != RUNNING) {
                    ResurrectionEventListener[] listeners = (ResurrectionEventListener[])JeusServer.resurrectEventListeners.toArray(RESURRECTION_EVENT_LISTENER);
					for (int i=0; i < listeners.length; i++) {
						ResurrectionEventListener listener = listeners[i];
						try {
                            if(logger.isLoggable(JeusMessage_Manager1._420_LEVEL)) {
                                logger.log(JeusMessage_Manager1._420_LEVEL, JeusMessage_Manager1._420, targetNodeName);
                            }
							listener.resurrectionEventOccurred(targetNodeName);
						} catch (Throwable ignored) {
							if (logger.isLoggable(JeusMessage_Manager._268_LEVEL)) {
								logger.log(JeusMessage_Manager._268_LEVEL, JeusMessage_Manager._268, ignored);
							}
						}
					}
					JeusServer.jeusManager.sendNotification("jeus.manger.cluster.resurrected", "The node " + targetNodeName + " is resurrected", targetNodeName);
                }
				break;

			default:
				throw new RuntimeException();
		}
	}
	
    public String getTargetNodeName() {
        return targetNodeName;
    }
    
    public int getStatus() {
        return status;
    }
    
	/**
	 * A node connected in this round is not beaconed until the next one. A write IOException is
	 * handled inside sendBeacon, which already sets FAILED, so the node still goes into list and
	 * receiveBeaconReply sets FAILED again with no effect.
	 */
	public static void checkStatus(NodeEntry[] nodes, BeaconReceiver receiver) {
        List list = null;
        for (int i=0; i < nodes.length; i++) {
            NodeEntry node = nodes[i];
            if (node.isOtherNode()) {
                if (node.isConnectionEstablished()) {
                    if (list == null) {
                        list = new ArrayList();
                    }
                    try {
                        node.sendBeacon();
                        list.add(node);
                    } catch (Exception ex) {
                        if (logger.isLoggable(JeusMessage_Manager1._440_LEVEL) == true) {
                            logger.log(JeusMessage_Manager1._440_LEVEL, JeusMessage_Manager1._440, node, ex);
                        }
                    }
                } else {
                    // Connection failures are logged inside establishConnection and ignored here;
                    // the next round tries again.
                    if (node.needConnection() || node.isAlwaysNeedConnection()){
                        try {
                            node.establishConnection(receiver);
                        } catch (Exception ex) {
                            /**
                             * nothing to do;
                             */
                        }
                    }
                }
            }
        }
        // One wait is shared by all nodes rather than one per node. An interrupt, such as from
        // BeaconConnector.unexport, ends it early and the replies are checked at once.
        try {
		    Thread.sleep(JeusNodeClusterProperties.CLUSTER_REPLY_READ_TIMEOUT);
        } catch (InterruptedException e) {	
		}
        if ((list != null) && (list.size() > 0)) {
            for (int i=0; i < list.size(); i++) {
                NodeEntry node = (NodeEntry) list.get(i);
                node.receiveBeaconReply();
            }			
		}
	}
    
	public boolean needConnection() {
		// Only one side of each pair initiates: with this node "node1" and target "node2",
		// compareTo gives a positive value, so node1 connects and node2 waits.
		return targetNodeName.compareTo(thisNodeName) > 0;
    }
    
	private boolean isConnectionEstablished() {
		return connectionEstablished;
    }
    
	private boolean isOtherNode() {
		return !targetNodeName.equals(thisNodeName);
	}    

	private void sendBeacon() {
        if (logger.isLoggable(JeusMessage_Manager1._421_LEVEL) == true) {
            logger.log(JeusMessage_Manager1._421_LEVEL, JeusMessage_Manager1._421, targetNodeName);
        }
        try {
             sockStream.write(ClusterPacket.beacon_byte);
        } catch (IOException ex) {
            close();
            setStatus(FAILED);
            if(logger.isLoggable(JeusMessage_Manager1._404_LEVEL)) {
                logger.log(JeusMessage_Manager1._404_LEVEL, JeusMessage_Manager1._404, targetNodeName);
            }
        }
	}

 	/**
 	 * Clearing the flag after a success means each round needs a new reply since the previous
 	 * check.
 	 */
 	private boolean receiveBeaconReply() {
        if (logger.isLoggable(JeusMessage_Manager1._422_LEVEL) == true) {
            logger.log(JeusMessage_Manager1._422_LEVEL, JeusMessage_Manager1._422, this);
        }
        if(! isBeaconReplyReceived) {
            if (logger.isLoggable(JeusMessage_Manager1._424_LEVEL) == true) {
                logger.log(JeusMessage_Manager1._424_LEVEL, JeusMessage_Manager1._424, this);
            }
            setStatus(FAILED);	
            return false;
        }
        if (logger.isLoggable(JeusMessage_Manager1._423_LEVEL)) {
            logger.log(JeusMessage_Manager1._423_LEVEL, JeusMessage_Manager1._423, this);
        }
		isBeaconReplyReceived = false;
		return true;
    }        
    
	public void close() {
        if ( logger.isLoggable(JeusMessage_Manager1._425_LEVEL)) {
            logger.log(JeusMessage_Manager1._425_LEVEL, JeusMessage_Manager1._425, this);
        }
        // The flag is cleared in finally, so it turns false even if destroy throws; in that case
        // sockStream keeps its old value.
        try {
            if (sockStream != null) {
                sockStream.destroy();
                sockStream = null;
            }
        } finally {
            connectionEstablished = false;
        }
	}
    
	/**
	 * Every reply passes RUNNING to setStatus; only when the node was FAILED or INACTIVE does that
	 * trigger the resurrection actions.
	 */
	public void setReplied() {  
		isBeaconReplyReceived = true;
		setStatus(RUNNING);	
	}

	public void setAlwaysNeedConnection() {
		this.isAlwaysNeedConnection = true;
	}

	public boolean isAlwaysNeedConnection() {
		return isAlwaysNeedConnection; 
	}

    public String getHost() {
        return nodeInfo.getHost();
    }
    
    public int getBasePort() {
    	return nodeInfo.getBasePort();
    }
    
    public boolean needConnect(SocketID other) {
    	return nodeInfo.needConnect(other);
    }
    
    public String getVirtualID() {
    	return nodeInfo.getVirtualID();
    }
    
    public void setConnectionType(int type) {
        nodeInfo.setConnectionType(type);
    }
    
    public int getConnectionType() {
        return nodeInfo.getConnectionType();
    }

    /**
     * Beacon entries are never marked unconnectable, so isNotConnectable always returns false.
     */
    public void setNotConnectable() {
        // ignore
    }

    public boolean isNotConnectable() {
       return false;
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("NodeEntry[nodeInfo : ");
        str.append(nodeInfo);
        str.append(", status : ");
        str.append(getStatusString());
        str.append(", id : ");
        // Object's identity string tells apart entries for the same node.
        str.append(super.toString());
        str.append("]");
        return str.toString();
    }
    
    private String getStatusString() {
        return getStatusString(status);
    }
    
    private static String getStatusString(int status) {
        switch (status) {
            case INACTIVE:
                return "INACTIVE";
            case RUNNING:
                return "RUNNING";
            case FAILED:
                return "FAILED";
            default:
                // Any value outside the three status constants throws.
                throw new RuntimeException();
        }
    }
}
