/*
 * Pools XA connections to a Tmax-side data source and enlists each handed-out connection in the
 * caller's current transaction. The descriptor constructor gathers settings and builds the
 * underlying XA data source. getReference packs those settings into a JNDI Reference of sixteen
 * indexed slots, and the Reference constructor reads them back by the same indexes and opens min
 * connections. getConnection takes an idle pooled connection, grows the pool by step up to max,
 * optionally waits, or falls back to a disposable connection; connectionClosed and
 * disposableConnectionClosed take connections back. numConnection counts open pooled connections,
 * age tags connection generations in ageTable, and timeout or forcedShrink trim idle connections
 * back toward min.
 */
package jeus.external.tmax;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.external.ExternalResourceException;
import jeus.jndi.objectfactory.ReferenceRefAddr;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRootClassLoader;
import jeus.util.Logger;

import tmax.webt.WebtConnection;
import tmax.webt.jeus.WebtDataSource;
import tmax.webt.jeus.WebtXAConnection;
import tmax.webt.jeus.WebtXADataSource;

public class WebtDataSourceImpl implements Referenceable, WebtDataSource {
	
	/**
	 * Cached Reference, set by the Reference constructor or built once by getReference and reused
	 * after that.
	 */
	private Reference ref = null;
	
	private String exportName;
	
	private WebtXADataSource datasrc;

	/**
	 * Created only in the Reference constructor, together with ageTable; methods that use pool or
	 * ageTable need an instance built that way.
	 */
	private WebtConnectionPool pool = null;
	private int min =2 ;
	private int max =10;
	private int step =2;
	private long resizingPeriod =30 * 60 * 1000;
	/**
	 * Open pooled connections, idle or handed out; growth keeps it at or below max, and closing or
	 * shrinking lowers it under the pool lock.
	 */
	private int numConnection;
	private boolean waiting =false;
	/**
	 * Stays at 10 seconds when the Reference says waiting is false, because
	 * getFactoryFromReference reads slot 7 only when waiting is true.
	 */
	private long waitingTime =10 * 1000;
    /**
     * Set true only after the initial min connections are pooled; growth refuses with error 9014
     * while it is false.
     */
    private boolean working=false;
    /**
     * Current generation; every new connection is tagged with it in ageTable, and isYoung compares
     * a connection's tag against it.
     */
    private int age = 0;
    /**
     * Lets only one of timeout and forcedShrink run at a time; it is tested and set inside
     * shrinkingSync.
     */
    private boolean shrinking=false;
    private Object shrinkingSync = new Object();

    private TransactionManager txManager = new TransactionManagerImpl();

	/**
	 * ClusterWebtDataSource objects told about updates and connection errors;
	 * addNotifyErrorListener keeps out duplicates.
	 */
	private Vector clusterList = new Vector();
	public AgeTable ageTable;
    /**
     * Counts timeout calls since the last periodic shrink.
     */
    private long tcount;

    private String userName;
    private String userPassword;
    private String domainName;
    private String domainPassword;
    private int serviceTimeout;
    private int transactionTimeout;
    private int  txBlockTimeout;
    private int  connectionTimeout;
    
    public WebtDataSourceImpl(TmaxDescriptor desc) {
        exportName = desc.getExportName();

		min = desc.getMin();
		max = desc.getMax();
		step = desc.getStep();
		resizingPeriod = desc.getResizingPeriod();
		waiting = desc.getWaiting();
		waitingTime = desc.getWaitingTime();

        userName = desc.getUserName();
        userPassword = desc.getUserPasswd();
        domainName = desc.getDomainName();
        domainPassword = desc.getDomainPasswd();
        // Each descriptor timeout is divided by 1000 before storing, so 30000 becomes 30, and that
        // quotient is what the XA data source and the Reference receive.
        serviceTimeout = desc.getServiceTimeout() / 1000;
        transactionTimeout = desc.getTransactionTimeout() / 1000;
        txBlockTimeout = desc.getTxBlockTimeout() / 1000;
        connectionTimeout = desc.getConnectionTimeout() / 1000;
        
		// An empty backup host name selects the single-host data source; any other value also
		// passes the backup host and port.
		if (desc.getBackupHostName().equals(""))
			this.datasrc = new WebtXADataSource(desc.getHostName(), desc.getPort(), 
                                                userName, userPassword, domainName, domainPassword, serviceTimeout, 
                                                transactionTimeout, txBlockTimeout, connectionTimeout);
		else
			this.datasrc = new WebtXADataSource(desc.getHostName(), desc.getPort(), desc.getBackupHostName(), desc.getBackupPort(), 
                                                userName, userPassword, domainName, domainPassword, serviceTimeout, 
                                                transactionTimeout, txBlockTimeout, connectionTimeout);
		min = desc.getMin();
		max = desc.getMax();
		step = desc.getStep();
		resizingPeriod = desc.getResizingPeriod();
		waiting = desc.getWaiting();
		waitingTime = desc.getWaitingTime();
		resizingPeriod = desc.getResizingPeriod();
    }
    
	/**
	 * Settings must be loaded before the pool is built, because min, max and waitingTime size it.
	 * The initial min connections are all tagged with the current age (0) and pooled, so
	 * numConnection starts at min.
	 */
	public WebtDataSourceImpl(Reference ref, String exportName) throws ExternalResourceException {
		this.ref = ref;
		this.exportName = exportName;
        this.datasrc = (WebtXADataSource)getFactoryFromReference(ref) ;

        ageTable = new AgeTable(max);
		pool= new WebtConnectionPool(max, waitingTime, this);

		for(int i=0;i<min;i++) {
			WebtXAConnection con=datasrc.getXAConnection();
			ageTable.put(con,age);
			pool.putObject(con);
		}
		numConnection =min;
		working=true;
	}

    /**
     * Slot 0 holds the inner Reference of the XA data source, slot 1 the export name (not read
     * here), slots 2 to 7 pool settings and 8 to 15 credentials and timeouts, in the order
     * getReference writes them. A failure to build the data source is logged and raised as error
     * 13706.
     */
    public Object getFactoryFromReference(Reference ref) throws ExternalResourceException{
        Reference innerRef = (Reference)ref.get(0).getContent() ;
		min = Integer.parseInt((String) ref.get(2).getContent());
		max = Integer.parseInt((String) ref.get(3).getContent());
		step = Integer.parseInt((String) ref.get(4).getContent());
		resizingPeriod = Long.parseLong((String) ref.get(5).getContent());
		waiting = new Boolean((String) ref.get(6).getContent()).booleanValue();
	
		if(waiting) 
            waitingTime = Long.parseLong((String) ref.get(7).getContent());
        
        userName = (String)ref.get(8).getContent();
        userPassword = (String)ref.get(9).getContent();
        domainName = (String)ref.get(10).getContent();
        domainPassword = (String)ref.get(11).getContent();
        serviceTimeout = Integer.parseInt((String)ref.get(12).getContent());
        transactionTimeout = Integer.parseInt((String)ref.get(13).getContent());
        txBlockTimeout = Integer.parseInt((String)ref.get(14).getContent());
        connectionTimeout = Integer.parseInt((String)ref.get(15).getContent());
        
        try {
            return getObjectFromObjectFactory(innerRef);
        }catch (Throwable t) {
			Logger.log(13706, exportName,t, 1);
			throw new ExternalResourceException(
                ErrorMsgManager.getLocalizedString(13706, 
                                                   exportName));
        }    
    }
	
	/**
	 * The factory class comes from JeusRootClassLoader when innerRef names no location, otherwise
	 * from a URLClassLoader over that one URL. It is created with its no-argument constructor and
	 * asked for the object. Any failure becomes an ExternalResourceException naming the class.
	 */
	private static Object getObjectFromObjectFactory(Reference innerRef) 
		throws ExternalResourceException {
		
		String classurl = innerRef.getFactoryClassLocation();
		String classname = innerRef.getFactoryClassName();
		try {
			Class factorycl;
			if (classurl == null)
				factorycl = JeusRootClassLoader.loader.loadClass(classname);
			else {  
				URL[] srcURL = new URL[1];
				srcURL[0] = new URL(innerRef.getFactoryClassLocation());
				factorycl = new URLClassLoader(srcURL).loadClass(classname);
			}
			ObjectFactory factory = (ObjectFactory)factorycl.newInstance();
			return factory.getObjectInstance(innerRef, null, null, null);
		} catch(Throwable t) {
			throw new ExternalResourceException(
			  "fail to load clas from ObjectFactory ["+ classname+"]");
		} 
	}
    
    /**
     * Returns null when the calling thread has no transaction, leaving the resource unenlisted.
     * Otherwise the wrapper, not the raw resource, is enlisted and returned, and callers must keep
     * it to delist later. Any failure becomes error 13708.
     */
    public XAResource enlistXAResource(XAResource xaRsc)
        throws ExternalResourceException {
	
		try{
			TransactionImpl tx = (TransactionImpl) TransactionManagerImpl.txManager.getTransaction(); 
			if (tx == null) 
				return null;
			
			xaRsc = new WebtXAResourceWrapper(xaRsc, this);

			tx.enlistResource (xaRsc);
			if (Logger.logLevel >= 3)
				Logger.log(13707,
				new String[] {exportName, tx.getGTID().toString()}, 3);
			return xaRsc;
		}
		catch(Throwable ex){
			throw new ExternalResourceException(13708, ex);
		}
	}
	
    /**
     * Does nothing without a transaction or with a null resource, which is what enlistXAResource
     * returns outside a transaction; otherwise delists with TMSUCCESS.
     */
    public void delistXAResource(XAResource xaRsc) 
        throws ExternalResourceException{
		try{
			Transaction tx = txManager.getTransaction();
			if (tx == null || xaRsc == null) return;
			
			tx.delistResource (xaRsc, XAResource.TMSUCCESS);
			if (Logger.logLevel >= 3)
			   Logger.log(13709,
					new String[] {exportName, ((TransactionImpl)tx).getGTID().toString()},
					3);
		}
		catch(Throwable ex){
			throw new ExternalResourceException(13710, ex);
		}
	}
    
	/**
	 * Sources are tried in order: an idle pooled connection without blocking, then growth or
	 * waiting, then a disposable connection kept outside the pool. A listener holding the
	 * connection and its enlisted resource is attached before the logical connection is returned.
	 */
	public WebtConnection getConnection() throws ExternalResourceException{
        try {
            WebtXAConnection xaCon= pool.nb_getObject();
            if (xaCon == null) {
                xaCon = innerGetPooledConnectionWithSizeup();
                if (xaCon == null)
                    return getDisposableConnection();
            }
            
            XAResource xaRsc= xaCon.getXAResource();
            try {
                xaRsc = enlistXAResource(xaRsc);
            } catch (ExternalResourceException e) {
                // The connection goes back through connectionClosed with a null resource, so no
                // delist is tried for a resource that was never enlisted.
                connectionClosed(xaCon, null);
                throw e;
            }
            
            xaCon.addConnectionEventListener(new WebtConnectionEventListenerImpl(this, xaCon, xaRsc));
            return xaCon.getConnection();
        } catch (Throwable t) {
			Logger.log(13711, t, 2);
			throw new ExternalResourceException(
                ErrorMsgManager.getLocalizedString(13711));
        }
    }
    
    /**
     * A delist failure is only logged; the finally block still returns the connection. If the pool
     * refuses it, the connection is closed, its age entry is dropped, and numConnection is
     * decremented under the pool lock.
     */
    public void connectionClosed(WebtXAConnection con, XAResource rsc) {
        try {
            delistXAResource(rsc);
        } catch (Throwable t) {
			Logger.log(13712, t, 2);
        } finally {
            if (!pool.putObject(con)) {
                try {
                    con.close(); 
                } catch (Exception ex){
                } finally {
                    ageTable.remove(con);
                }
                synchronized (pool) {
                    numConnection--;
                }
            }
        }
    }
	
    /**
     * Delists only while the wrapper still reports an active branch. The cast holds for resources
     * from enlistXAResource, and a null resource skips delisting. numConnection is not touched
     * because disposable connections are never counted.
     */
    public void disposableConnectionClosed(WebtXAConnection con, XAResource rsc) {
        if (rsc != null) {
            if (((WebtXAResourceWrapper)rsc).inTx())
                delistXAResource(rsc);
        }
        
        try {
            con.close(); 
        } catch (Exception ex){
        }
    }
    
    /**
     * Opens a fresh connection outside the pool and its count; WebtXAResourceWrapper uses it to
     * finish a branch and must close it with closeControlConnection.
     */
    public WebtXAConnection getControlConnection(){
        return datasrc.getXAConnection();
    }
    
	public void closeControlConnection(WebtXAConnection con){
		try {
            con.close();
        } catch (Throwable t){
        }
	}
    
	/**
	 * Builds a data source from slot 0 of the Reference and opens one connection, with no pool or
	 * instance involved.
	 */
	public static WebtXAConnection getControlSession(Reference ref) 
        throws ExternalResourceException {

        WebtXADataSource src = 
            (WebtXADataSource)getObjectFromObjectFactory((Reference) ref.get(0).getContent()) ;
        try {
			return src.getXAConnection() ;
        } catch (Throwable ex) {
            throw new ExternalResourceException(
                "[WebtDataSourceImpl] fail to get ControlSession : "+ex.toString());
        }
    }
    
    /**
     * The unlocked compare with max is rechecked under the pool lock, because another thread may
     * have grown the pool meanwhile. The increase is the smaller of step and the room left. With
     * max 10, numConnection 9 and step 2 it is 1, so nothing is pooled and the one new connection
     * goes to the caller, bringing the count to 10.
     */
    private WebtXAConnection innerGetPooledConnectionWithSizeup()
        throws ExternalResourceException {

		if  (numConnection < max) {
			synchronized(pool) {
				if(!working)
					throw new ExternalResourceException(9014);
				
                WebtXAConnection con=pool.nb_getObject();
				if(con !=null)
					return con; 
				
				if(numConnection <  max) {
					int increase = step;
					if(increase > max - numConnection)
						increase = max -numConnection;

					if(increase > 0) {
						// all but one of the new connections go to the pool, the last one is handed to the caller
						for(int i=0;i<increase -1;i++) {
							WebtXAConnection xacon=datasrc.getXAConnection();
							ageTable.put(xacon,age);
							pool.putObject(xacon);
							numConnection++;
						}
						WebtXAConnection xacon=datasrc.getXAConnection();
						ageTable.put(xacon,age);
						numConnection++;
                        return xacon;
					}
				}
			}
		}
 
        // At max, blocks on the pool when waiting is on; otherwise null sends getConnection to a
        // disposable connection.
        if (waiting)
            return pool.getObject();
        
        return null;
	}
    
    /**
     * The connection is neither pooled nor counted. If enlisting fails it is closed again before
     * the error is rethrown.
     */
    private WebtConnection getDisposableConnection()
        throws ExternalResourceException {
        
        try {
            WebtXAConnection con= datasrc.getXAConnection(); 

            WebtConnection vcon= con.getConnection();
            
            XAResource rsc= con.getXAResource();
            try {
                rsc = enlistXAResource(rsc);
            } catch (ExternalResourceException e) {
                closeControlConnection(con);
                throw e;
            }
		
            con.addConnectionEventListener(new DisposableConnectionEventListenerImpl(this, con, rsc));
            return vcon;
        } catch (Throwable t) {
			Logger.log(13711, t, 2);
			throw new ExternalResourceException(
                ErrorMsgManager.getLocalizedString(13711));
        }
    }
 
	/**
	 * Built once and cached. Slot order must stay in step with getFactoryFromReference and with
	 * WebtDataSourceManager, which reads slot 1 as the export name.
	 */
	public Reference getReference() 
		throws NamingException{
		if(ref==null){
 			ref = new Reference("jeus.external.tmax.WebtDataSource",
				"jeus.external.tmax.WebtDataSourceFactory", null);
			ref.add(0, new ReferenceRefAddr("Webt", ((Referenceable) datasrc).getReference()));
			ref.add(1, new StringRefAddr("EXPORTNAME", exportName) );  
			ref.add(2, new StringRefAddr("MIN",  Integer.toString(min)));
			ref.add(3, new StringRefAddr("MAX",  Integer.toString(max)));
			ref.add(4, new StringRefAddr("STEP",  Integer.toString(step)));
			ref.add(5, new StringRefAddr("RESIZINGPERIOD",  Long.toString(resizingPeriod)));
			ref.add(6, new StringRefAddr("WAITING",  new Boolean(waiting).toString()));
			ref.add(7, new StringRefAddr("WAITINGTIME",  Long.toString(waitingTime)));

            ref.add(8, new StringRefAddr("USERNAME", userName));
            ref.add(9, new StringRefAddr("USERPASSWORD", userPassword));
            ref.add(10, new StringRefAddr("DOMAINNAME", domainName));
            ref.add(11, new StringRefAddr("DOMAINPASSWORD", domainPassword));
            ref.add(12, new StringRefAddr("SERVICETIMEOUT", Integer.toString(serviceTimeout)));
            ref.add(13, new StringRefAddr("TRANSACTIONTIMEOUT", Integer.toString(transactionTimeout)));
            ref.add(14, new StringRefAddr("TXBLOCKTIMEOUT", Integer.toString(txBlockTimeout)));
            ref.add(15, new StringRefAddr("CONNECTIONTIMEOUT", Integer.toString(connectionTimeout)));
		}
	  
		return ref;
	}
	
    public void update(Hashtable properties) throws ExternalResourceException {
        try {
            // Removes what clearForUpdate reports and refills to min; connections still handed out
            // stay counted until they come back. Clusters are told only after the refill.
            numConnection -= pool.clearForUpdate();
            for(int i=0;i<min;i++) {
                WebtXAConnection xacon=datasrc.getXAConnection();
                ageTable.put(xacon,age);
                pool.putObject(xacon);
            }
            // The count rises by min whatever clearForUpdate removed; with 6 open and 4 idle
            // cleared, the 2 still out plus min remain counted.
            numConnection += min;

            if (clusterList.size() > 0) {
                // The list is copied to an array under its lock, then each cluster is notified by
                // export name.
                synchronized(clusterList) {
                    ClusterWebtDataSource[] arrayDs = (ClusterWebtDataSource[])clusterList.toArray(new ClusterWebtDataSource[0]);
                    for (int i =0; i < arrayDs.length;i++)
                        arrayDs[i].notifyEventInConnection(exportName);
                }
            }
        } catch (Throwable t) {
			throw new ExternalResourceException(13918, t);
        }
    }
    
    /**
     * Bumps the generation, so connections tagged earlier now compare as older in isYoung.
     */
    void aging() {
       this.age++; 
    }

    public boolean isYoung(WebtXAConnection con) {
        return ageTable.isYoung(con, age);
    }

    public void addNotifyErrorListener(ClusterWebtDataSource cluster) {
        synchronized(clusterList) {
            if (!clusterList.contains(cluster))
                clusterList.add(cluster);
        }
    }

    /**
     * Only tells every registered cluster, by export name, that an error happened; the pool and
     * count are left as they are.
     */
    public void connectionErrorOccurred(WebtXAConnection xaCon, XAResource rsc) {
        if (clusterList.size() > 0) {
            synchronized(clusterList) { 
                ClusterWebtDataSource[] arrayDs = (ClusterWebtDataSource[])clusterList.toArray(new ClusterWebtDataSource[0]);
                for (int i =0; i < arrayDs.length;i++)
                    arrayDs[i].notifyErrorEvent(exportName);
            }
        }
    }
 
    /**
     * Current size is numConnection, which includes handed-out connections, while the free count
     * is the pool's idle size.
     */
    public WebtConnectionPoolInfo getWebtPoolInfo() {
        WebtConnectionPoolInfo info = new WebtConnectionPoolInfo();
        info.setGroupName(exportName);
        info.setInitCapacity(min);
        info.setMaxCapacity(max);
        info.setIncrementRate(step);
        info.setCurrentPoolSize(numConnection);
        info.setFreeConnectionNum(pool.size());
        
        return info;
    }

    /**
     * Every call wakes blocked waiters; shrinking waits for the countdown. With resizingPeriod
     * 1800000 the limit is 3, so tcount goes 0 to 3 over three calls and the fourth call shrinks
     * and resets it. The shrink removes at most numConnection minus min idle connections, and
     * tryShrink's result lowers the count.
     */
    public void timeout() {
        synchronized(shrinkingSync){
            if (shrinking) 
                return;
            else 
                shrinking=true;
        }
        
        try{
            pool.wakeupAllBlockedThreads();
            // shrink only after resizingPeriod, counted in 10-minute units, has passed
            if (tcount < (resizingPeriod / (60 * 10 * 1000))) {
                tcount ++;
            } else {
                tcount = 0;
                
                synchronized(pool) {
                    int margin=numConnection - min;
                    if(margin >0) {
                        numConnection -= pool.tryShrink(margin);
                    }
                }
            }
			
		}
		finally {
			// Cleared in finally so an exception cannot leave shrinking stuck at true, which would
			// make every later timeout and forcedShrink return at once.
			shrinking=false;
		}
    }
    
    
    /**
     * Shrinks at once toward min without the countdown, and resets tcount so the periodic
     * countdown starts over.
     */
    public void forcedShrink() {
        synchronized(shrinkingSync) {
            if(shrinking) 
                return;
            else 
                shrinking=true;
        }
        
        try{
            pool.wakeupAllBlockedThreads();
            tcount = 0;
                
            synchronized(pool) {
                int margin=numConnection - min;
                if(margin >0) {
                    numConnection -= pool.tryShrink(margin);
                }
            }
        }
        finally {
            shrinking=false;
        }
    }
}
