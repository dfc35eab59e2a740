/*
 * Serves one JMS client on the server side: each incoming request is queued on a serial execution
 * queue picked by its local target ID, then handled and answered through sendReplyMessage or
 * sendFailedReply. Admin requests are handled here on this entry's own receive queue. They open
 * the single connection, check or create destinations (locally or on a cluster peer), and drive
 * global-transaction prepare, commit, rollback, forget and recover through TransactionManager.
 * initialize must run before requests arrive, because it sets the connection ID, closed flag,
 * receive queue, entry name and MBean that the handlers use. Closing goes through prepareShutdown
 * and shutdown, which a subclass provides.
 */
package jeus.jms.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.j2ee.statistics.Stats;
import javax.transaction.xa.XAException;

import jeus.jms.common.JMSCommonEntry;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CallBackAddressMessage;
import jeus.jms.common.message.admin.CheckDestinationMessage;
import jeus.jms.common.message.admin.CreateConnectionMessage;
import jeus.jms.common.message.admin.CreateDestinationMessage;
import jeus.jms.common.message.admin.CreateRemoteDestinationMessage;
import jeus.jms.common.message.admin.GlobalTransactionMessage;
import jeus.jms.common.message.admin.GlobalTransactionRecoverMessage;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.SerialExecutable;
import jeus.jms.common.util.SerialExecutionQueue;
import jeus.jms.common.util.XidWrapper;
import jeus.jms.server.comm.ClusteredPeer;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.comm.ServerChannel;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.ConnectionManager;
import jeus.jms.server.manager.DestinationFactory;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.StorageManager;
import jeus.jms.server.mbean.JMSClientResource;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.mbean.JMSServerResource;
import jeus.jms.server.transaction.TransactionManager;
import jeus.jms.server.util.LoginManager;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.security.spi.LoginService;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public abstract class JMSClientEntry extends JMSCommonEntry {
    ServerChannel server;
    
    /**
     * Serial queue for requests whose local target ID is 3 or 6; every admin operation below runs
     * on it, one at a time.
     */
    private SerialExecutionQueue recvQueue;

    JMSServerResource resource;
    /**
     * Credentials captured by createConnection, reused later for the local createDestination login
     * and forwarded to peers in remote destination requests.
     */
    private String userName;
    private String password;

    protected String entryName;
    /**
     * Stays -1 until initialize assigns the next storage-wide ID; it doubles as the entry ID and
     * the suffix of non-fixed client IDs.
     */
    protected long connectionID = -1;

    /**
     * Null until createConnection succeeds; while null, findExecution rejects connection- and
     * session-targeted requests through checkConnection.
     */
    protected JMSConnection connection;
    protected SynchronizedBoolean closed;
    private JMSClientResource clientResource;

    private CountStatisticImpl connsCount;
    
    public JMSClientEntry(ServerChannel server) {
        super(JMSServerManager.getBroker());
        this.server = server;
    }

    public void initialize() throws JMSException {
        this.resource = server.getResource();
        // The ID must exist before initializeName, because subclasses build entryName from it;
        // registerMBean then needs entryName, so these steps cannot be reordered.
        this.connectionID = StorageManager.getNextConnectionID();        
        this.closed = new SynchronizedBoolean(false);
        
        this.recvQueue = new SerialExecution();
        initializeName();
        this.registerMBean();
    }

    private void registerMBean() throws JMSException {
        try {        	
            clientResource = JMSClientResource.createMBean(this.entryName, resource, this);
            this.connsCount = (CountStatisticImpl)clientResource.getConnectionCount();
        } catch (InstanceAlreadyExistsException ex) {
            // An MBean already registered under this entryName makes initialization fail with
            // ResourceAllocationException.
            throw new ResourceAllocationException("exception occurred creating mbean for " + this);
        }
    }

    private void unregisterMBean() {
        if (clientResource == null)
            return;

        clientResource.destroyMBean();
        clientResource = null;        
    }

    /**
     * Shuts down the connection first, then prepareShutdown, then writes the reply directly
     * (bypassing queues being torn down), and runs shutdown even if that send throws.
     */
    private AdminMessage shutdownByClient(AdminMessage message) throws JMSException {
        if (this.connection != null) {
            this.connection.shutdownAll();
        }

        prepareShutdown();

        try {
            // send reply directly
            sendReplyDirect(message);
        } finally {
            shutdown();
        }

        return message;
    }

    public void shutdownAll() {
        if (this.connection != null) {
            this.connection.shutdownAll();
        }
        shutdown();
    }
    
    public boolean isNeedRouting(MessageContainer packet) {
    	// Routing is needed when the packet came from another broker, e.g. packet broker ID 2 on
    	// broker 1 sets the server-routing flag true; the return value is read back through
    	// isRouting after setting it.
    	boolean needRouting = packet.getBrokerID() != this.broker.getBrokerID();
    	packet.setServerRouting(needRouting);
    	return packet.isRouting();
    }
    
    public MessageExchange getRoutingChannel(MessageContainer data) throws JMSException    {
    	// Server-routed packets go back over the cluster channel of their origin broker; others go
    	// to the client channel matching the packet's connection ID.
    	return data.isServerRouting() ? server.getClusterChannel(data.getBrokerID()) : server.getClientChannel(data.getConnectionID());
    }
    
    public void recvData(MessageContainer packet) {
        if (logger.isLoggable( JeusLevel.DEV)) {
            logger.debug(" -- [JMSClientEntry/recvData] " + this + " : " + packet);
        }

        handleArrivedMessage(packet);
    }
    
    public boolean isClosed()
    {
    	return this.closed.get();
    }

    /**
     * Runs admin requests from recvQueue: a JMSException is logged at INFO and answered with a
     * failed reply, while any other Throwable is logged as SEVERE and wrapped into a JMSException
     * for the failed reply.
     */
    private class SerialExecution extends SerialExecutable implements MessageHandler 
    {
        public void execute(MessageContainer packet) throws JMSException {
            handleMessage(packet);
        }

        public void exception(MessageContainer packet, JMSException e) {
            logger.log(Level.INFO, "failed", e);

            sendFailedReply(packet, e);
        }

        public void failed(MessageContainer packet, Throwable t) {
            logger.log(Level.SEVERE, "internal error", t);

            JMSException ex = new JMSException("internal error for " + t.toString());
            sendFailedReply(packet, ex);
        }

        public void handleMessage(MessageContainer packet) throws JMSException  {
            AdminMessage result = handleAdminMessage((AdminMessage) packet);
            // Once the entry is closed (as after a client shutdown, whose reply was already sent
            // directly) no further reply is sent.
            if (closed.get()) return;

            // A null result (a destination created on a remote broker) or a non-request packet
            // gets no reply here.
            if (result != null && packet.isRequestMessage()) {
                sendReplyMessage(result);
            }
        }

        private AdminMessage handleAdminMessage(AdminMessage message) throws JMSException {
            // Picks the handler by operation ID; ID 2 just echoes the message back, and an unknown
            // ID throws a JMSException carrying that ID.
            switch (message.getOperationID()) {
            case 6:
                return shutdownByClient(message);

            case 20:
                return registerListeningAddress((CallBackAddressMessage) message);
                
            case 21:
                return checkDestination((CheckDestinationMessage)message);                  
                
            case 8:
                return createConnection((CreateConnectionMessage) message);

            case 17:
            	return createDestination((CreateDestinationMessage)message);
                
            case 98:
                return prepareGlobalTransaction((GlobalTransactionMessage) message);

            case 99:
                return commitGlobalTransaction((GlobalTransactionMessage) message);

            case 101:
                return forgetGlobalTransaction((GlobalTransactionMessage) message);

            case 102:
                return recoverGloabalTransaction((GlobalTransactionRecoverMessage) message);

            case 100:
                return rollbackGlobalTransaction((GlobalTransactionMessage) message);
            
            case 2:
            	return message;
            	
            default:
                throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3100, Byte.toString(message.getOperationID()));
            }
        }

        public void handleException(MessageContainer packet, JMSException e) {
            sendFailedReply(packet, e);
           
        }
                
        public boolean delegate() {
            return false;
        }

        public String toString() {
            return new StringBuffer().append(entryName).append(".RCV.QUEUE[").append(size()).append("]").toString();
        }
    }

    public void handleMissingMessage(MessageContainer packet, JMSException ex) {
    }

    /**
     * Failing to find a queue (bad target ID or no connection yet) answers the request at once
     * with a failed reply instead of queuing it.
     */
    public void handleRequestMessage(MessageContainer message) {
        try {
            SerialExecutionQueue container = findExecution(message);
            executor.execute(container, message);
        } catch (JMSException e) {
            e.printStackTrace();
            sendFailedReply(message, e);
        }
    }

    private SerialExecutionQueue findExecution(MessageContainer message) throws JMSException {
        // Target 3 or 6 maps to recvQueue, 7, 14, 22 or 23 to the connection's queue, and 15, 30,
        // 31, 46 or 47 to the queue of the session named by the message's session ID; anything
        // else throws.
        byte targetID = message.getLocalTargetID();

        switch (targetID) {
        // handled by this entry's own receive queue
        case 3:
        case 6:
            return recvQueue;

        // handled by the connection
        case 7:
        case 14:
        case 22:
        case 23:
            checkConnection(targetID);
            return connection.getExecutionContainer();

        // handled by the session
        case 15:
        case 30:
        case 31:
        case 46:
        case 47:
            checkConnection(targetID);

            JMSSession session = connection.getSession(message.getSessionID());
            return session.getExecutionContainer();

        default:
            throw new JMSException("invalid target ID " + targetID);
        }
    }

    private void checkConnection(byte targetID) throws JMSException {
        if (connection == null) {
            throw new JMSException("invalid target ID " + targetID);
        }
    }
    
    /**
     * Forget, commit and rollback all reply with byte flag 0 on success, while an XAException
     * becomes a reply with flag -1 and a JMSException linking the XAException.
     */
    private AdminMessage forgetGlobalTransaction(GlobalTransactionMessage forget) {
        XidWrapper xid = forget.getXid();

        try {            
            TransactionManager.getInstance().forgetGlobalTx(xid);            
            return createTxSuccessMessage(forget.getMetaHeader());
        } catch (XAException t) {            
            return createTxFailMessage(forget.getMetaHeader(), t);
        }
    }

    private AdminMessage prepareGlobalTransaction(GlobalTransactionMessage prepare) {
        XidWrapper xid = prepare.getXid();

        try {            
            // Prepare's reply carries the byte result returned by TransactionManager rather than a
            // fixed success code.
            byte result = TransactionManager.getInstance().prepare(xid);

            return createTxReplyMessage(prepare.getMetaHeader(), result);
        } catch (XAException xae) {
            return createTxFailMessage(prepare.getMetaHeader(), xae);
        }
    }

    private AdminMessage commitGlobalTransaction(GlobalTransactionMessage commit) {
        XidWrapper xid = commit.getXid();

        try {            
            TransactionManager.getInstance().commitGlobalTx(xid,commit.getBooleanFlag());            
            return createTxSuccessMessage(commit.getMetaHeader());
        } catch (XAException xae) {            
            return createTxFailMessage(commit.getMetaHeader(), xae);
        }
    }

    private AdminMessage rollbackGlobalTransaction(GlobalTransactionMessage rollback) {
        XidWrapper xid = rollback.getXid();
        // The message's boolean flag is passed to rollback as the client indicator, just as commit
        // passes it straight through as its second argument.
        boolean client = rollback.getBooleanFlag();

        try {            
            TransactionManager.getInstance().rollback(xid, client);
            return createTxSuccessMessage(rollback.getMetaHeader());
        } catch (XAException xae) {            
            return createTxFailMessage(rollback.getMetaHeader(), xae);
        }
    }

    /**
     * Any failure is attached to the message as a linked JMSException; the same message is
     * returned as the reply in both cases, with the recovered Xid list set only on success.
     */
    private AdminMessage recoverGloabalTransaction(GlobalTransactionRecoverMessage recover) {        
        try {
            int flag = recover.getIntegerFlag();            
            recover.setXidList(TransactionManager.getInstance().getRecoveredXids(flag));
        } catch (Exception e) {
            JMSException ex = new JMSException("Exception occurred");
            ex.setLinkedException(e);
            recover.setException(ex);
        }

        return recover;
    }
    
    private AdminMessage createConnection(CreateConnectionMessage ccmsg) throws JMSException {
        // Credentials are stored even when security checking is off, because createDestination and
        // createRemoteDestination reuse them later.
        userName = ccmsg.getUserName();
        password = ccmsg.getPassword();
        
        try {
        	if(server.isCheckSecurity()) {        
	            LoginManager.login(userName, password);	            
	            LoginService.checkPermission(JMSResource.CONNECT_PERMISSION);
        	}
            
            String clientID = ccmsg.getClientID();            
            if(clientID != null) {
				// A non-fixed client ID gets the connection ID appended, e.g. "app" with
				// connection ID 42 registers as "app.42".
				if(!ccmsg.isFixedClientID())
					clientID += "." + connectionID;
					
				ConnectionManager.registerClientID(clientID, this);
            }
                        
            connection = new JMSConnection(this, clientResource, clientID, connectionID);
            ccmsg.setAllocatedConnectionID(connectionID);            
            // Target 7 is one of the IDs findExecution routes to the connection's own execution
            // queue.
            ccmsg.setTargetID((byte) 7);
            
            connsCount.increase();
            return MessageUtil.createAdminMessage(ccmsg.getMetaHeader());
        } catch (JMSException ex) {
			// JMSExceptions pass through unchanged; any other failure, such as a login or
			// permission error, is wrapped as "Security failed", and logout runs in every case.
			throw ex;       
        } catch (Exception ex) {
            JMSException e = new JMSException("Security failed");
            e.setLinkedException(ex);
            throw e;
        } finally {
            LoginManager.logout();
        }
    }
    
    private AdminMessage checkDestination(CheckDestinationMessage message) throws JMSException	{
		String destName = message.getDestinationName();
		// A name without ':' is looked up on the local broker and the exists flag set from that
		// lookup; "peer:dest" only resolves the broker ID of the peer named before the colon,
		// leaving the exists flag unset.
		int index = destName.indexOf(':');
		short brokerID;
		
		if(index < 0) {
			brokerID = ClusterManager.LOCAL_BROKER_ID;
			
			try	{
				DestinationUtil.getLocalDestinationManager(destName);
				message.setExists(true);					
			} catch (InvalidDestinationException e) {			
				message.setExists(false);
			}			
		} else {
			ClusteredPeer peer =  ClusterManager.getClusterPeer(destName.substring(0, index));
			brokerID = peer.getBrokerID();
		}
		
		message.setBrokerID(brokerID);
		
		return message;
    }
    
	private AdminMessage createDestination(CreateDestinationMessage command) throws JMSException {
		// Destinations for another broker are forwarded to that peer, and the null return means
		// handleMessage sends no reply from this entry.
		if(!command.getBrokerName().equals(ClusterManager.LOCAL_BROKER_NAME))	{
			createRemoteDestination(command);
			return null;			
		}
		
		// Unlike createConnection, this login is not conditioned on isCheckSecurity; any
		// exception, including a JMSException from creation, is rethrown as "failed to check
		// permission", and logout always runs.
		try	{
			LoginManager.login(userName, password);
			LoginService.checkPermission(JMSResource.CREATE_PERMISSION);
			
			createLocalDestination(command);

			return MessageUtil.createAdminMessage(command.getMetaHeader());
		} catch (Exception e) {
			logger.debug(e);
			throw JMSExceptionFactory.createJMSException("failed to check permission", e);
		} finally {			
            LoginManager.logout();
		}		
	}
	
	private void createLocalDestination(CreateDestinationMessage command) throws JMSException {	
        String destName = command.getDestName();
		byte type = command.isQueue() ?	(byte) 81 : (byte) 84;
		
		// An existing destination of that name leaves the call a no-op, so repeated creation
		// requests succeed without a duplicate.
		if(DestinationUtil.findLocalDestinationManager(destName) == null) {
			JeusDestination destination = DestinationFactory.createDestination(type, destName, destName, true);
			DestinationUtil.createDestinationManager(destination);				
		}
	}
	
	private void createRemoteDestination(CreateDestinationMessage command) throws JMSException {
        String destName = command.getDestName();
        String brokerName = command.getBrokerName();
        
        ClusteredPeer peer = ClusterManager.getClusterPeer(brokerName);

        // The remote request carries this client's stored credentials so the peer can perform its
        // own permission check.
        CreateRemoteDestinationMessage message = new CreateRemoteDestinationMessage(brokerName, destName, userName, password);
        message.setDestinationType(command.isQueue());

		ChannelHandler remote = server.getClusterChannel(peer.getBrokerID());
		remote.sendRoutingRequest(message);
	}

    private AdminMessage createTxFailMessage(MetaHeader header, XAException xae) {
        JMSException ex = new JMSException("Exception occurred");
        ex.setLinkedException(xae);
        AdminMessage reply = MessageUtil.createAdminMessage(header);
        reply.setByteFlag((byte) -1);
        reply.setException(ex);

        return reply;
    }

    private AdminMessage createTxSuccessMessage(MetaHeader header) {
        return createTxReplyMessage(header, (byte) 0);
    }

    private AdminMessage createTxReplyMessage(MetaHeader header, byte code) {
        AdminMessage reply = MessageUtil.createAdminMessage(header);
        reply.setByteFlag(code);

        return reply;
    }
    
    /**
     * unregisterMBean nulls clientResource after destroying it, so a second clearResource call
     * does nothing.
     */
    public void clearResource() {
        unregisterMBean();
    }

    public void unregisterClientChannel() {
    }
    
    public void connectionRemoved(long connectionID) {
    }

    public void registerConnectionStats(Stats stats) {
        resource.addJMSConnectionStats(stats);
    }

    public void unregisterConnectionStats(Stats stats) {
        resource.removeJMSConnectionStats(stats);
    }    

    private AdminMessage registerListeningAddress(CallBackAddressMessage message) {
        message.getIpAddress();

        // ignore request
        return message;
    }

    public abstract void initializeName();

    public abstract String getHostAddress();

    public abstract int getPort();

    public String getDigest() {
        // For example entryName "JMSClient-LE5" on localhost port -1 with a connection yields
        // "JMSClient-LE5[localhost:-1] 1 connection".
        return new StringBuffer().append(entryName).append("[").append(getHostAddress()).append(":").append(getPort()).append("] ").append(
                (connection == null ? "0" : "1")).append(" connection").toString();
    }

    public long getEntryID() {
        return connectionID;
    }

    /** the active consumers of this client on the destinations of this server */
    public ArrayList getJMSConsumers() {
        // Scans every destination manager and keeps consumers whose connection ID equals this
        // entry's; the list is empty when the client has none.
        ArrayList result = new ArrayList();
        for (Iterator it = DestinationUtil.getDestinationManagers().iterator(); it.hasNext();) {
            List consumers = ((DestinationManager) it.next()).getJMSConsumers();
            for (int i = 0; i < consumers.size(); i++) {
                AbstractConsumer consumer = (AbstractConsumer) consumers.get(i);
                if (consumer.getConnectionID() == connectionID)
                    result.add(consumer);
            }
        }
        return result;
    }

    public long getConnectionID() {
        return connectionID;
    }

    public String toString() {
        return entryName;
    }

    private static volatile int _instanceIDS = 0;
    /**
     * Each instance takes the next static counter value, used only to tag its logger.
     */
    private int _instanceID = _instanceIDS++;
    protected JeusLogger logger = JMSLogger.getLogger(JMSClientEntry.class, _instanceID);
    
}
