/*
 * Runs ad-hoc EJB QL queries for one bean. `find` compiles a query string into an `EJBSelector`
 * through `EJBQLHandler` on first use and caches it, keyed by the exact string. Each call then
 * takes a connection from the persistence layer, runs the selector and closes the connection.
 * `find` uses the values given to `setPersistenceLayer` and `setContainer`, so those are set
 * first.
 */
package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

import jeus.ejb.container.Container;
import jeus.ejb.ejbserver.ModuleSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.util.EJBLogger;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;

public class EJBDynamicFinder {
    private static final int cacheSize = 100;

    private ModuleSchema mSchema;
    private String beanName;
    private String dbVendor;
    private PersistenceLayer pLayer;
    private TransactionManager txManager= new TransactionManagerImpl();
    private Container container;
    /**
     * Maps each query string to its compiled selector; strings that differ only in spacing get
     * separate entries.
     */
    private Hashtable qlCache;

    public EJBDynamicFinder(ModuleSchema mSchema, String beanName, String dbVendor) {
	qlCache = new Hashtable();
	this.mSchema = mSchema;
	this.beanName = beanName;
	this.dbVendor = dbVendor;
	
    }

    public void setPersistenceLayer(PersistenceLayer pLayer) {
	this.pLayer = pLayer;
    }

    public void setContainer(Container container) {
	this.container = container;
    }

    public Collection find(String ejbQL, boolean isLocal, boolean isLocalIntf)
	throws FinderException {
	Connection con = null;
	try {
	    EJBSelector selector = (EJBSelector) qlCache.get(ejbQL);
	    if (selector == null) {
		EJBQLHandler handler = new EJBQLHandler();
		// Generation happens outside any lock, so two threads missing on the same string may both
		// compile it; the later put wins.
		handler.generate(mSchema, beanName, null, ejbQL, false, dbVendor);
		selector = handler.ejbSelector;
		selector.setContainer(container);
		// When the cache is full, the first key the enumeration yields is removed; that is
		// whichever key the `Hashtable` lists first, not necessarily the oldest.
		if (qlCache.size() >= cacheSize) {
		    try {
			synchronized (qlCache) {
			    Enumeration e = qlCache.keys();
			    qlCache.remove(e.nextElement());
			}
		    } catch (Throwable t) {
			/* ignore */
		    }
		}
		qlCache.put(ejbQL, selector);
	    }
	    // The connection flag is chosen by whether the current transaction is the `TMService` null
	    // transaction.
	    if (txManager.getTransaction() == TMService.nullTransaction) {
		con = pLayer.getConnection(false);
	    } else {
		con = pLayer.getConnection(true);
	    }
	    return (Collection) selector.select(con, null, isLocal, isLocalIntf);
	} catch (FinderException ex1) {
	    EJBLogger.log(3784, ejbQL, ex1, EJBLogger.FATAL);
	    throw ex1;
	} catch (Throwable t) {
	    EJBLogger.log(3784, ejbQL, t, EJBLogger.FATAL);
	    throw new FinderException(ErrorMsgManager.getLocalizedString
				      (3784, ejbQL));
	} finally {
	    // Errors while closing are only logged at debug level, so they never replace the query's
	    // result or exception.
	    if (con != null) {
		try {
		    con.close();
		} catch (Throwable e) {
		    EJBLogger.log(3783, e, EJBLogger.DEBUG);
		}
	    }
	}
    }
}
