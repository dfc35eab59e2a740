/*
 * Routes session storage for a web engine to per-node pools of session-server connectors, picking
 * each pool from the node name carried in the session id. The constructor loads primary and backup
 * server lists from the shared SessionInfoManager, links each primary to its backup by manager
 * name and sizes the pools, and init must then build one pool per primary node; ids naming an
 * unknown node get a pool created lazily. Store, fetch, find and remove calls borrow a connector
 * from the pool and return it in finally; on an exception they ask the pool to take over and retry
 * once. checkSessionServers moves pools between primary and backup, and the count methods
 * aggregate over all pools.
 */
package jeus.servlet.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jeus.descriptor.tool.MultiSessionInfo;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.tool.common.xml.SessionInfoManager;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;

/**
 * This class manages the lifecycle of sessions based on sharedSessionServerName node in JEUSServer.xml file.
 * When creating an instance of this class, it holds all info for sessionserver provided as table in JEUSServer.xml
 * This class supports dynamic session server failover. 
 * 
 */
public class SessionManagerCentral3 extends SessionManagerCentral {
    /**
     * Number of connectors each pool is initialised with; set in the constructor by ceiling
     * division of maxCapacity over the primary count.
     */
    private int capacityPerServer;

    /**
     * Static, so every instance and the static getSessionRoutingName read the same primary and
     * backup lists.
     */
    public static SessionInfoManager ssConf = new SessionInfoManager();
    
    /**
     * Starts as the configured primaries; getDynamicPool appends an entry for each node whose pool
     * it creates.
     */
    private ArrayList m_serverNames; //primary servers
    private ArrayList m_backupServerNames; //backup servers
    /**
     * Filled only in the constructor from the configured primaries, so lookups for nodes added by
     * getDynamicPool return null.
     */
    private HashMap m_serverNames2 = new HashMap(); //key: node name, value: server info
    private int m_serversCount;
    /**
     * Replaced by a fresh copy in getDynamicPool instead of being changed in place, so
     * unsynchronized readers that fetched the old map keep a consistent view; volatile makes the
     * new map visible to them.
     */
    private volatile HashMap m_connectorPools; //this is map of connectorPool, key: node name of connector
                                      //value: SessionServerConnectorPoolMulti

    // Extracts the node name from a session id; falls back to this node's name.
    private String getHashkey(String sessionid) {
        // Example: "ABC.node1:sm1:eng" gives "node1:sm1:eng" after the last dot and then "node1"
        // before the first colon; "ABC" or "ABC.node1" have no dot or colon and fall back to this
        // node.
        int pos = sessionid.lastIndexOf(".");
        String nodeName = null;
        if (pos < 0) {
            nodeName = WebContainerManager.NODE_NAME;
        } else {
            nodeName = sessionid.substring(pos+1); // excluding .
            pos = nodeName.indexOf(":");
            if (pos < 0) {
                nodeName = WebContainerManager.NODE_NAME;
            } else {
                nodeName = nodeName.substring(0, pos); // excluding ":"
            }
        }
        
        return nodeName;
    }
    
    /**
     * Lock-free fast path; only a miss goes to the synchronized getDynamicPool, which may return
     * null when the id does not name a node.
     */
    private SessionServerConnectorPoolMulti getConnectorPool(String id) {
        SessionServerConnectorPoolMulti result =
            (SessionServerConnectorPoolMulti)m_connectorPools.get(getHashkey(id));

        if (result == null) {
            return getDynamicPool(id);
        }

        return result;
    }

    private synchronized SessionServerConnectorPoolMulti getDynamicPool(String id) {
        SessionServerConnectorPoolMulti pool;
        // Checked again under the lock because another thread may have created the pool between
        // the miss in getConnectorPool and entering this method.
        pool = (SessionServerConnectorPoolMulti)m_connectorPools.get(getHashkey(id));
        if (pool != null) {
        	return pool;
        } 
        // local sessionid format: $WEB-SESSION-ID$.JVMID:sessionServerID:primaryServer

        int pos = id.lastIndexOf(".");
        if (pos < 0) {
        	return null;
        }
        
        // Example: for "ABC.node1:sm1:eng", sid is ".node1:sm1:eng", the first colon is at 6 so
        // nodeName is "node1", the last colon is at 10 so smName is "sm1".
        String sid = id.substring(pos); // .nodeName:managerName:engineName
        pos = sid.indexOf(":");
        if (pos <= 0) {
        	return null;
        }

        String nodeName = sid.substring(1, pos);
		int pos2 = sid.lastIndexOf(":");
		// Rejects ids with only one colon or with nothing after the last colon.
		if (pos2 <= pos || pos2 + 1 >= sid.length())
			return null;

		String smName = sid.substring(pos + 1, pos2);
		
        logger.log("SESS-0000", "getting dynamic pool of " + nodeName + ":" + smName, 1);

		MultiSessionInfo newInfo = new MultiSessionInfo(nodeName, smName, JeusPort.SessionServer);

        // Only the primary list grows here; m_serverNames2 is not updated, so takeover calls for
        // this node receive a null primary.
        m_serverNames.add(newInfo);

        String engineName = sessionContainer.getContextGroup().getContainerManager().ENGINE_NAME;
        try {
			pool = new SessionServerConnectorPoolMulti(
				engineName, 
				logger, connectTimeout, readTimeout); 

			// The copy is published before initConnectors runs, so other threads may pick up the
			// pool from this point; if the pool constructor throws, nothing is published and null
			// is returned.
			HashMap pools = new HashMap(m_connectorPools);
			pools.put(newInfo.getNodeName(), pool);
			m_connectorPools = pools;
			pool.initConnectors(newInfo, capacityPerServer);
        } catch (Exception e) {
            logger.log(2755, new String[]{serverName}, e, 2);
        }
        return pool;
    }

    /**
     * Returns the configured primary for the node named in the id, or null for nodes created
     * dynamically.
     */
    private MultiSessionInfo getPrimaryServerName(String id) {
    	return (MultiSessionInfo) m_serverNames2.get(getHashkey(id)); 
    }
    
    /**
    * Constructor
    * @param desc session server descriptor.
    * @param container SessionContainerCentral that it belongs to.
    * @exception StartingException if initialization fails.
    */
    public SessionManagerCentral3(SessionServerDescriptor desc, SessionContainerCentral container) 
        throws StartingException {
        super(desc, container);
        try {
        	// Both lists come from ssConf; any failure aborts construction with StartingException.
        	m_serverNames = ssConf.getPrimaryList(false);
        	m_backupServerNames = ssConf.getBackupList(false);
        } catch(Exception e) {
            logger.log("fail to get server list", e, 1);
            throw new StartingException("fail to get server list");
        }

        HashMap tmp = new HashMap();
        // tmp indexes the primaries by manager name so backup names can be resolved below; if two
        // entries share a manager name the later one wins.
        for (int i=0; i<m_serverNames.size(); i++) {
        	MultiSessionInfo ii = (MultiSessionInfo)m_serverNames.get(i);
        	m_serverNames2.put(ii.getNodeName(), ii);
        	tmp.put(ii.getManagerName(), ii);
        }

        // fill the backup information ...
        Iterator it = m_serverNames2.values().iterator();
        while(it.hasNext()) {
        	MultiSessionInfo info = (MultiSessionInfo)it.next();
        	String backupName = info.getBackupName();
        	// A backup name that matches no primary's manager name leaves the entry without a
        	// backup, so checkSessionServers passes null to takeover for it.
        	if (backupName != null) {
        		MultiSessionInfo backup = (MultiSessionInfo)tmp.get(backupName);
        		if (backup != null)
        			info.setBackup(backup);
        	}
        }

        m_connectorPools = new HashMap();
             
        // Ceiling division: maxCapacity 10 over 3 servers gives 3 with remainder 1, so 4 per pool;
        // with no configured primaries each pool gets 1.
        int numServer = m_serverNames.size();
        if (numServer == 0) {
            capacityPerServer = 1;
        } else {
            capacityPerServer = maxCapacity / numServer;
            if (maxCapacity % numServer != 0) {
                capacityPerServer++;
            }
        }

        // The stale-session manager exists only in async mode; destroy checks it for null.
        if (jeus.server.sessionmgr.SessionManager.ASYNC_MODE) {
	        staleSession = new StaleSessionManager(this, logger);
        }
    }//constructor

    /**
     * Must run after the constructor; it fills m_connectorPools in place with one pool per
     * configured primary node, keyed by node name, and a failure for one node is logged and the
     * loop goes on.
     */
    public synchronized void init() {
        String engineName = sessionContainer.getContextGroup().getContainerManager().ENGINE_NAME;

        Iterator it = m_serverNames2.values().iterator();
        while(it.hasNext()){
            try {
            	MultiSessionInfo info = (MultiSessionInfo)it.next();
				SessionServerConnectorPoolMulti pool = new SessionServerConnectorPoolMulti(
					engineName, 
					logger, connectTimeout, readTimeout); 

                m_connectorPools.put(info.getNodeName(), pool);
                // The pool is already in the map before its connectors are created, so a pool
                // whose initConnectors throws stays registered.
                pool.initConnectors(info, capacityPerServer);
            } catch (Exception e) {
                logger.log(2755, new String[]{serverName}, e, 2);
            }
        }
    }
        
    /**
     * Builds the "node:manager:engine" suffix that getHashkey and getDynamicPool later parse from
     * session ids. Example: "x_servlet_eng1" with this node listed as primary "node1" managed by
     * "sm1" gives "node1:sm1:eng1". Returns null when "_servlet_" is absent or at position 0, when
     * the list cannot be read, or when no primary is on this node.
     */
    public static String getSessionRoutingName(String thisEngineName) {

        int pos = thisEngineName.indexOf("_servlet_"); 

        String ename = null;

        if (pos > 0) {
            ename = thisEngineName.substring(pos + "_servlet_".length());
        } else {
            return null;
        }

		ArrayList l = null;
		try {
			l = ssConf.getPrimaryList(false);
		} catch (Exception e) {
			return null;
		}

		Iterator it = l.iterator();
		while(it.hasNext()) {
			MultiSessionInfo info = (MultiSessionInfo)it.next();
			if (WebContainerManager.NODE_NAME.equals(info.getNodeName()))
				return info.getNodeName()
					+ ":" + info.getManagerName()
					+ ":" + ename;
		}

		return null;
    }

    public void takeoverToTemporary(String temporary) { }
	public void takeover(String primary, String secondary) { }
	public String getCurrentServerName() { return "--"; }

	/**
	 * Sums connections over all pools; any Throwable during iteration yields -1.
	 */
	public int getTotalConnections() {
        int result = 0;
        try {
        	Iterator it = m_connectorPools.values().iterator();
            while(it.hasNext()) {
                SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
                if (connectorPool != null) {
                    result += connectorPool.getTotalConnections();
                }
            }
            return result;
        } catch (Throwable t) {
            return -1;
        }
    }

   /**
    * returns number of used connections.
    * Returns -1 if any exception occured
    * @return the number of used connections.
    */
	public int getUsedConnections() {
        int result = 0;
        try {
        	Iterator it = m_connectorPools.values().iterator();
            while(it.hasNext()) {
                SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
                if (connectorPool != null) {
                    result += connectorPool.getUsedConnections();
                }
            }
            return result;
        } catch (Throwable t) {
            return -1;
        }
    }

    //real operation to update session to remote server.
    void updateSessionToServer(String idorg, String id, byte[] bos, boolean firstTry) {
        
    	SessionServerConnectorPoolMulti connectorPool = getConnectorPool(idorg);
        if (connectorPool == null) {
            return;
        }
       
        SessionServerConnector connector = null;

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.addSession(id, bos);
            }else{
                logger.log(2757, 1);
            }
        } catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(idorg), connector, ErrorMsgManager.getLocalizedString(2769), re, 2758);
            if (firstTry) {
                updateSessionToServer(idorg, id, bos, false);
            }
        } finally{
            connectorPool.putConnector(connector);
        }
    }//updateSessionToServer(String, String, byte[], boolean)

    /**
     * Same flow as the byte-array overload, reading the data from the stream's buffer.
     */
    void updateSessionToServer(String idorg, String id, JSVByteArrayOutputStream jbaos,boolean firstTry) {

    	SessionServerConnectorPoolMulti connectorPool = getConnectorPool(idorg);
        if (connectorPool == null) {
            return;
        }

        SessionServerConnector connector = null;

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {                
            	byte[] b =  jbaos.getByteArray();
            	int c = jbaos.getCount();
            	// When the buffer is exactly full the whole array is sent; otherwise only the
            	// first count bytes, e.g. a 1024-byte buffer holding 300 written bytes is sent
            	// with length 300.
            	if (b!=null && c == b.length){
            		connector.addSession(id, b);
            	}else{
            		connector.addSession(id, b, c);
            	}
            }else{
            	logger.log(2757, 1);
            }
        }catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(idorg), connector, ErrorMsgManager.getLocalizedString(2769), re, 2758);
            if (firstTry) {
                updateSessionToServer(idorg, id, jbaos, false);
            }
        }finally{
            connectorPool.putConnector(connector);
        }
    }//updateSessionToServer(String, String, JSVByteArrayOutputStream, boolean)

    /**
     * Sends every session in the map over one connector of this node's pool.
     */
    void updateSessionToServer(HashMap sessions, JSVByteArrayOutputStream jbaos, boolean firstTry) {
        if (sessions.size() <= 0) {
            return;
        }
 
        // An empty id has no dot, so getHashkey picks this node's pool; if that pool is missing,
        // getDynamicPool returns null because "" has no dot either.
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool("");
        if (connectorPool == null) {
            return;
        }

        SessionServerConnector connector = null;
        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                Iterator it = sessions.values().iterator();
                while(it.hasNext()) {
                    HttpSessionCentral session = null;
                    try{ 
                        session = (HttpSessionCentral) it.next();
                    }catch(Exception e) {return;}
					jbaos.reset();
                    // needUpdate writes into the freshly reset stream; sessions that report no
                    // change are not sent but are still removed from the map.
                    if (session.needUpdate(jbaos)) {
                    	byte[] b =  jbaos.getByteArray();
                    	int c = jbaos.getCount();
                    	if (b!=null && c == b.length){
                    		connector.addSession(session.getInternalId(),b);
                    	}else{
                    		connector.addSession(session.getInternalId(),b, c);
                    	}

                    }
                    // Removing each processed entry means the single retry after a failure resends
                    // only the remaining sessions, including the one whose send threw.
                    it.remove();
                }
            }else {
                logger.log(2757, 1);
            }            
        }catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(""), connector, ErrorMsgManager.getLocalizedString(2769), re, 2758);
            if (firstTry) {
                updateSessionToServer(sessions, jbaos, false);
            }
        }finally{
        	jbaos.reset();
            connectorPool.putConnector(connector);
        }
    }//updateSessionToServer(HashMap, JSVByteArrayOutputStream, boolean)

	/**
	 * Returns null when there is no pool, no connector or no stored data for id; otherwise a
	 * session is rebuilt from the returned bytes. A failed attempt triggers takeover and one
	 * retry, and a second failure also yields null.
	 */
	HttpSessionCentral getSessionFromServer(String idorg, String id, Context ctx, boolean firstTry) {
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(idorg);
        if (connectorPool == null) {
            return null;
        }

		SessionServerConnector connector = null;
        HttpSessionCentral session = null;
        try {
            byte[] result = null;
			connector = connectorPool.getConnector(timeoutMilliSec);

            if (connector == null) {
                logger.log(2759, 1);
                return null;
            }
			result = connector.getSession(id);      
            if (result == null) {
                return null;
            }
			session = new HttpSessionCentral(id, ctx, sessionContainer, result);
        	return session;
        } catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(idorg), connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);
			if (firstTry) {
				return getSessionFromServer(idorg, id, ctx, false);
            }
        }finally{
            connectorPool.putConnector(connector);
        }
        return null;
    }//getSessionFromServer(String, String, Context, boolean)

    /**
     * Like getSessionFromServer, but the same id chooses the pool and is looked up through
     * findSession.
     */
    HttpSessionCentral findSessionFromServer(String id, Context ctx, boolean firstTry) {

        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(id);
        if (connectorPool == null) {
            return null;
        }

        SessionServerConnector connector = null;
        HttpSessionCentral session = null;
        try {
            byte[] result = null;
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector == null) {
                logger.log(2759, 1);
                return null;
            }
            result = connector.findSession(id);      
            if (result == null) {
                return null;
            }
            session = new HttpSessionCentral(id, ctx, sessionContainer, result);
            return session;
        } catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(id), connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);
            if (firstTry) {
				return findSessionFromServer(id, ctx, false);
            }
        }finally{
            connectorPool.putConnector(connector);
        }
        return null;
    }//findSessionFromServer(String, Context, boolean)


    /**
     * Sums the counts reported by one connector per pool. On the first exception the whole sum
     * restarts through a recursive call with firstTry false, discarding the partial total; in that
     * pass a failing pool or one without a connector adds result, which is always 0.
     */
    int getAllSessionsSize(Context ctx, boolean firstTry) {
    	int totalSessionSize = 0;
    	Iterator it = m_connectorPools.keySet().iterator();
    	while(it.hasNext()) {
    		String key = (String)it.next();
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)m_connectorPools.get(key);
			// Null for pools created by getDynamicPool, and that null is what takeover then
			// receives.
			MultiSessionInfo pserver = (MultiSessionInfo)m_serverNames2.get(key); 
    		SessionServerConnector connector = null;
			HttpSessionCentral session = null;
			int result = 0;
			try {
    			connector = connectorPool.getConnector(timeoutMilliSec);
    	        if (connector != null) {
    	            totalSessionSize += connector.getAllSessionsSize();
    	        } else {
    	            logger.log(2759, 1);
    	            totalSessionSize += result;
    	        }
    	    } catch (Exception re) {
    	        logger.log(2760, new String[]{connectorPool.getServerName()}, re, 1);
    	        connectorPool.takeover(pserver, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);
    	        if (firstTry) {
    	        	return getAllSessionsSize(ctx, false);
    	        } else {
    	        	totalSessionSize += result;
    	        }
    	    } finally{
    	        connectorPool.putConnector(connector);
    	    }
    	}        
        return totalSessionSize;
    }
    
    /**
     * Same restart-once summing as getAllSessionsSize, over active-session counts.
     */
    int getActiveSessionsSize(Context ctx, boolean firstTry) {
    	int totalSessionSize = 0;

    	Iterator it = m_connectorPools.keySet().iterator();
    	while(it.hasNext()) {
    		String key = (String)it.next();
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)m_connectorPools.get(key);
			MultiSessionInfo pserver = (MultiSessionInfo)m_serverNames2.get(key);
    		SessionServerConnector connector = null;
			HttpSessionCentral session = null;
			int result = 0;
			try {
    			connector = connectorPool.getConnector(timeoutMilliSec);
    	        if (connector != null) {
    	            totalSessionSize += connector.getActiveSessionsSize();
    	        } else {
    	            logger.log(2759, 1);
    	            totalSessionSize += result;
    	        }
    	    } catch (Exception re) {
    	        logger.log(2760, new String[]{connectorPool.getServerName()}, re, 1);
    	        connectorPool.takeover(pserver, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);
    	        if (firstTry) {
    	        	return getActiveSessionsSize(ctx, false);
    	        } else {
    	        	totalSessionSize += result;
    	        }
    	    } finally{
    	        connectorPool.putConnector(connector);
    	    }
    	}        

        return totalSessionSize;
    }
    
    /**
     * Same restart-once summing as getAllSessionsSize, over passivated-session counts.
     */
    int getPassivateSessionsSize(Context ctx, boolean firstTry) {
    	int totalSessionSize = 0;

    	Iterator it = m_connectorPools.keySet().iterator();
    	while(it.hasNext()) {
    		String key = (String)it.next();
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)m_connectorPools.get(key);
			MultiSessionInfo pserver = (MultiSessionInfo)m_serverNames2.get(key);
    		SessionServerConnector connector = null;
			HttpSessionCentral session = null;
			int result = 0;
			try {
    			connector = connectorPool.getConnector(timeoutMilliSec);
    	        if (connector != null) {
    	            totalSessionSize += connector.getPassivateSessionsSize();
    	        } else {
    	            logger.log(2759, 1);
    	            totalSessionSize += result;
    	        }
    	    } catch (Exception re) {
    	        logger.log(2760, new String[]{connectorPool.getServerName()}, re, 1);
    	        connectorPool.takeover(pserver, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);
    	        if (firstTry) {
    	        	return getPassivateSessionsSize(ctx, false);
    	        } else {
    	        	totalSessionSize += result;
    	        }
    	    } finally{
    	        connectorPool.putConnector(connector);
    	    }
    	}        

        return totalSessionSize;
    }
    

	/**
	 * The session's own id both selects the pool and is the key removed; a null session is
	 * ignored.
	 */
	void removeSessionFromServer(HttpSessionCentral httpSession, boolean firstTry) {
        if (httpSession == null) {
            return;
        }

        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(httpSession.getId());
        if (connectorPool == null) {
           	return;
        }

		SessionServerConnector connector = null;

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.removeSession(httpSession.getId());
            } else {
                logger.log(2761, 1);
            }
        } catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(httpSession.getId()), connector, ErrorMsgManager.getLocalizedString(2769), re, 2762);
            if (firstTry) {
                removeSessionFromServer(httpSession, false);
            }
        }finally{
            connectorPool.putConnector(connector);
        }
    }//removeSessionFromServer(HttpSessionCentral, boolean)

	/**
	 * idorg selects the pool and id is the key removed; a null id returns before any connector is
	 * borrowed.
	 */
	public void removeSessionFromServer(String idorg, String id, boolean firstTry) {
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(idorg);
        if (connectorPool == null) {
           	return;
        }

		SessionServerConnector connector = null;
        if (id == null) {
            return;
        }

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.removeSession(id);
            } else {
                logger.log(2761, 1);
            }
        } catch (Exception re) {
            connectorPool.takeover(getPrimaryServerName(idorg), connector, ErrorMsgManager.getLocalizedString(2769), re, 2762);
            if (firstTry) {
                removeSessionFromServer(idorg, id, false);
            }
        }finally{
            connectorPool.putConnector(connector);
        }
    }//removeSessionFromServer(String, String, boolean)

	public boolean checkServer() { return true; };

	/**
	 * Pools without a configured primary, which are the dynamically created ones, are skipped.
	 */
	public void checkSessionServers() {
    	Iterator it = m_connectorPools.keySet().iterator();
    	while(it.hasNext()) {
     		String key = (String)it.next();   		
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)m_connectorPools.get(key);
			MultiSessionInfo pserver = (MultiSessionInfo)m_serverNames2.get(key);
			if (pserver == null) {
				continue;
			}
			MultiSessionInfo bserver = pserver.getBackup();

			boolean alive = connectorPool.checkConnector();

            String currentServerName = connectorPool.getServerName();
			String primaryServerName = pserver.getManagerName(); 

            logger.log(2763,
                    new String[]{String.valueOf(currentServerName), String.valueOf(alive)}, 2);
            
            // the case when primary is dead and now backup is working ...
            if (!primaryServerName.equals(connectorPool.getServerName())) {
                logger.log(2765, new String[] {primaryServerName}, 2);

                if (connectorPool.checkReady(pserver)) {
            		logger.log(2766, new String[] {primaryServerName}, 2);
                	connectorPool.takeover(pserver, true, ErrorMsgManager.getLocalizedString(2770));
                    continue;
                }
            }

            // Reached when the pool is on its primary, or off it with the primary not ready; a
            // failed connector check switches to the backup, which may be null if none was
            // resolved.
            if (!alive) {
                connectorPool.takeover(bserver, false, ErrorMsgManager.getLocalizedString(2771));
            }
    	} 
	}

	public boolean[] checkServer2() {
        // The volatile map is read once so the array size and the iteration use the same map even
        // if getDynamicPool swaps it meanwhile.
        HashMap pools = m_connectorPools;
        boolean[] alive = new boolean[pools.size()];
    	Iterator it = pools.values().iterator();
		int i = 0;
    	while(it.hasNext()) {
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
			alive[i++] = connectorPool.checkConnector();
    	} 

		return alive;
	}

	/**
	 * Entries follow the iteration order of the same kind of map snapshot as checkServer2.
	 */
	public String[] getCurrentServerNames() {
        HashMap pools = m_connectorPools;
        String[] names = new String[pools.size()];
    	Iterator it = pools.values().iterator();
		int i = 0;
    	while(it.hasNext()) {
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
			names[i++] = connectorPool.getServerName();
    	} 
		return names;
	}

	/**
	 * One entry per pool in snapshot iteration order; -1 marks a pool that gave no connector or
	 * threw.
	 */
	public int[] getRemoteActiveSessionSize2() {
        HashMap pools = m_connectorPools;
        int[] size = new int[pools.size()];
    	Iterator it = pools.values().iterator();
		int i = 0;
    	while(it.hasNext()) {
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
    		SessionServerConnector connector = null;
    		try { 
    			connector = connectorPool.getConnector(timeoutMilliSec);
    			if(connector != null){    
                    size[i] = connector.getActiveSessionsSize();
    			}else{
                    size[i] = -1;
    			}
    		}catch (Exception e) {
                size[i] = -1;
    		}finally{
	    		connectorPool.putConnector(connector);
    		}
			i++;
    	}
        return size;
	}

	/**
	 * Same layout as getRemoteActiveSessionSize2, with passivated counts and -1 for unavailable
	 * pools.
	 */
	public int[] getRemotePassivatedSessionSize2() {
        HashMap pools = m_connectorPools;
        int[] size = new int[pools.size()];
    	Iterator it = pools.values().iterator();
		int i = 0;
    	while(it.hasNext()) {
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
    		SessionServerConnector connector = null;
    		try { 
    			connector = connectorPool.getConnector(timeoutMilliSec);
    			if(connector != null){    
                    size[i] = connector.getPassivateSessionsSize();
    			}else{
                    size[i] = -1;
    			}
    		}catch (Exception e) {
                size[i] = -1;
    		}finally{
	    		connectorPool.putConnector(connector);
    		}
			i++;
    	}
        return size;
	}

    /**
    * {@inheritDoc}
    * 
    * Model : Lifecycle
    * <ol>
    * <li><b>Destroy</b> of member classes.
    * </ol>
    */
    public void destroy() {
        // The flag is set before the pools are torn down; the stale-session manager exists only
        // when async mode created it.
        this.destroyed = true;
        if (staleSession != null) {
            staleSession.destroy();
        }
    	Iterator it = m_connectorPools.values().iterator();
    	while(it.hasNext()) {
    		SessionServerConnectorPoolMulti connectorPool = (SessionServerConnectorPoolMulti)it.next();
    		connectorPool.destroy();
    	} 
    }
}
