/*
 * JNDI object factory that turns a cluster Reference into a shared ClusterWebtDataSource, using
 * static caches so lookups of the same export name get the same object. In plain failover mode,
 * the pool for the export name is returned directly. In load-balancing mode, one pool is built per
 * backup name, each with the backup list rotated to start at that name. Successive lookups then
 * get these pools in turn through a LoadBalanceObjectList. All cache creation happens under the
 * single static sync lock.
 */
package jeus.external.tmax;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jeus.external.ExternalResourceException;
import jeus.util.JeusProperties;
import jeus.util.Logger;

public class ClusterWebtDataSourceFactory implements ObjectFactory {
    /**
     * pools maps export names, including the derived _wtcl_ names, to initialized pools;
     * loadbalancers maps an original export name to its rotation.
     */
    private static Hashtable pools = new Hashtable(10);
    private static Hashtable loadbalancers = new Hashtable(10);
    private static Object sync = new Object();

    public ClusterWebtDataSourceFactory() { }

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
        // The global flag is read on every call, so the mode is chosen per lookup; name and
        // nameCtx are not used.
        if (JeusProperties.WEBT_ENABLE_LOAD_BALANCE) {
            return getLoadBalanceObjectInstance(obj, env);
        } else {
            return getJustFailoverObjectInstance(obj, env);
        }
    }

    private Object getLoadBalanceObjectInstance(Object obj, Hashtable env) {
        try {
            Reference ref = (Reference) obj;
            String exportName = (String)ref.get(0).getContent();
            String backupDelegate = (String)ref.get(1).getContent();
   
            LoadBalanceObjectList loadbalancer = (LoadBalanceObjectList)loadbalancers.get(exportName);
            // The unlocked first read avoids contention once the rotation is built; the second
            // read under sync stops two threads from both building the pools.
            if (loadbalancer == null) {
                synchronized (sync) {
                    loadbalancer = (LoadBalanceObjectList)loadbalancers.get(exportName);
                    if (loadbalancer == null) {
                        ArrayList exprlist = new ArrayList();
                        Vector list = new Vector();
                        StringTokenizer st = new StringTokenizer(backupDelegate, ",");
                        
                        while (st.hasMoreTokens())
                            exprlist.add(st.nextToken().trim());
                        
                        String[] strList = (String[]) exprlist.toArray(new String[0]);
                        try {
                        for (int i = 0; i < strList.length; i++) {
                            // For backups a, b and c with i = 1, this gives the name
                            // exportName_wtcl_1 and the list "b,c,a": the first loop adds "b,c"
                            // and the second adds ",a".
                            String _exportName = exportName + "_wtcl_" + i;
                            String _backupDelegate = "";
                            for (int j = i; j < strList.length; j++) {
                                _backupDelegate += strList[j];
                                if (j < strList.length-1) _backupDelegate += ",";
                            }
                            for (int j = 0; j < i; j++) {
                                if (j < i) _backupDelegate += ",";
                                _backupDelegate += strList[j];
                            }
                        
                            // The caller's Reference is rewritten in place so that
                            // innerCreateConnectionPool and initialize read the derived name and
                            // list from slots 0 and 1.
                            ref.remove(0);
                            ref.add(0, new StringRefAddr("EXPORTNAME", _exportName));
                            ref.remove(1);
                            ref.add(1, new StringRefAddr("BACKUPLIST", _backupDelegate));
                            list.add(innerCreateConnectionPool(ref, _exportName, env));
                        }
                        } finally {
                        // Restores the original slots even if a pool fails, so the caller's
                        // Reference is left as it came in.
                        ref.remove(0);
                        ref.add(0, new StringRefAddr("EXPORTNAME", exportName));
                        ref.remove(1);
                        ref.add(1, new StringRefAddr("BACKUPLIST", backupDelegate));
                        }

                        loadbalancer = new LoadBalanceObjectList(list);
                        loadbalancers.put(exportName, loadbalancer);
                    }
                }
            }
            // Each call, including the first, advances the rotation by one pool.
            return loadbalancer.getObject();
        } catch (ExternalResourceException t) { 
            Logger.log(9099, t, 3);
            // An ExternalResourceException is logged and rethrown; other exceptions pass through
            // unlogged.
            throw t;
        }
    }

    private Object getJustFailoverObjectInstance(Object obj, Hashtable env) {
        try {
            Reference ref = (Reference) obj;
            // Get export name
            String exportName = (String)ref.get(0).getContent();
            // Lookup its pool and return it.
            ClusterWebtDataSource pool = (ClusterWebtDataSource)pools.get(exportName);
            if (pool != null) return pool;
            return innerCreateConnectionPool(ref, exportName, env);
        } catch (ExternalResourceException t) { 
            Logger.log(9099, t, 3);
            throw t;
        }
    }

    /**
     * Re-entering sync from getLoadBalanceObjectInstance is allowed because Java monitors are
     * reentrant.
     */
    private static ClusterWebtDataSource innerCreateConnectionPool(Reference ref, String exportName, Hashtable env) throws ExternalResourceException {
        synchronized (sync) {
            // Double checked locking.
            ClusterWebtDataSource pool = (ClusterWebtDataSource)pools.get(exportName);
            if (pool != null) return pool;

            String className = ref.getClassName();
            try {
                // The Reference's class name must name ClusterWebtDataSource or a subclass with a
                // public no-argument constructor. Any failure here, including a failed initialize,
                // is wrapped in one ExternalResourceException, and nothing is cached.
                pool = (ClusterWebtDataSource)Class.forName(className).newInstance();
                pool.initialize(ref, env);
            } catch (Throwable e) {
                throw new ExternalResourceException("fail to initialize pool : ", e);
            }
            // Put pool to table.
            pools.put(exportName, pool);
            return pool;
        }
    }

}
