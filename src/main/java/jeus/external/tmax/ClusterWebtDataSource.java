/*
 * Presents an ordered list of named WebtDataSource delegates as one data source that fails over
 * between them. The list comes from a descriptor or, after a JNDI lookup, from a Reference whose
 * three slots initialize reads back. currIndex marks the delegate in use, and failList holds names
 * reported broken. Delegates call notifyErrorEvent and notifyEventInConnection on this object,
 * which move currIndex off a failed delegate and back to the first entry once it recovers.
 * Searches start at currIndex, wrap to the front and skip names in failList.
 */
package jeus.external.tmax;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.external.ExternalResourceException;
import jeus.util.Logger;

import tmax.webt.WebtConnection;
import tmax.webt.jeus.WebtDataSource;

public class ClusterWebtDataSource implements WebtDataSource, Referenceable {
    private String exportName;
    /**
     * Comma-joined form of serviceList; it is stored in the Reference and split again by
     * initialize.
     */
    private String backupDelegate = "";
    private Vector serviceList = new Vector();
    private Vector failList = new Vector();
    private Hashtable env = new Hashtable();
    private WebtDataSource currDataSource = null;
    private Reference ref = null;
    private int currIndex = 0;
    private boolean isPreConn = false;

    public ClusterWebtDataSource(TmaxDescriptor info) {
        exportName = info.getExportName();
        serviceList = new Vector(info.getBackupDelegate());
        String[] backups = (String[])serviceList.toArray(new String[0]);
        // For backups a, b and c the loop builds "a,b,c", with no trailing comma.
        for (int i = 0; i < backups.length; i++) {
            backupDelegate += backups[i];
            if ((i + 1) != backups.length)
                backupDelegate += ",";
        }
    }

    public ClusterWebtDataSource() {
    }

    /**
     * Slots are read by position: 0 is the export name, 1 the backup list and 2 the pre-connect
     * flag, the same order getReference writes them.
     */
    public void initialize(Reference ref, Hashtable env) throws ExternalResourceException {
        this.env = env;
        exportName = (String)ref.get(0).getContent();
        backupDelegate = (String)ref.get(1).getContent();
        // Only the text "true", in any case, gives true; anything else gives false.
        isPreConn = new Boolean((String)ref.get(2).getContent()).booleanValue();

        StringTokenizer st = new StringTokenizer(backupDelegate, ",");
        while (st.hasMoreTokens()) {
            String backupName = st.nextToken();
            // Names are trimmed, so "a, b" and "a,b" give the same list, and StringTokenizer skips
            // empty tokens between consecutive commas.
            serviceList.add(backupName.trim());
        }
        currDataSource = getWebtDataSource();
        if (currDataSource == null)
            throw new ExternalResourceException("fail to initialize pool");

        currDataSource.addNotifyErrorListener(this);
        if (isPreConn) preMakeConnectionFromPool();
    }

    private void preMakeConnectionFromPool() {
        InitialContext ctx = null;
        try {
            ctx = new InitialContext(env);
            for (int i = 0; i < serviceList.size(); i++) {
                try {
                    // The looked-up object is discarded; each name is resolved once in advance,
                    // and one failure does not stop the rest.
                    ctx.lookup((String)serviceList.get(i));
                }
                catch(Throwable t) {
                    Logger.log("[ClusterWebtDataSource] fail to make preConnection [" + serviceList.get(i) + "]", t, 2);
                }
            }
        }
        catch (Throwable t) {
            Logger.log("[ClusterWebtDataSource] fail to make preConnection", t, 0);
        }
        finally {
            closeContext(ctx);
        }
    }

    private void closeContext(InitialContext ctx) {
        if (ctx == null) return;
        try {
            ctx.close();
        }
        catch (NamingException e) {
        }
    }

    /**
     * Finds the first usable delegate without opening a connection and moves currIndex to it. It
     * returns null rather than throwing when every name fails or is in failList.
     */
    private synchronized WebtDataSource getWebtDataSource() {
        InitialContext ctx = null;
        try {
            ctx = new InitialContext(env);
            // With three names and currIndex 1, names are tried in the order 1, 2, then 0 in the
            // second loop.
            for (int i = currIndex; i < serviceList.size(); i++) {
                try {
                    String _exportName = (String)serviceList.get(i);
                    if (failList.contains(_exportName)) continue;

                    WebtDataSource ds = (WebtDataSource)ctx.lookup(_exportName);
                    currIndex = i;
                    ds.addNotifyErrorListener(this);
                    return ds;
                }
                catch(Throwable t) {
                    Logger.log("[ClusterWebtDataSource] fail to make datasource [" + serviceList.get(i) + "]", t, 0);
                }
            }
            for (int i = 0; i < currIndex; i++) {
                try {
                    String _exportName = (String)serviceList.get(i);
                    if (failList.contains(_exportName)) continue;

                    WebtDataSource ds = (WebtDataSource)ctx.lookup(_exportName);
                    currIndex = i;
                    ds.addNotifyErrorListener(this);
                    return ds;
                }
                catch(Throwable t) {
                    Logger.log("[ClusterWebtDataSource] fail to make datasource [" + serviceList.get(i) + "]", t, 0);
                }
            }
            return null;
        }
        catch (Throwable t) {
            Logger.log("[ClusterWebtDataSource] fail to make datasource", t, 0);
            return null;
        }
        finally {
            closeContext(ctx);
        }
    }

    /**
     * Works like getWebtDataSource, but a delegate wins only if it also hands out a connection,
     * and that delegate becomes currDataSource. A fresh context is opened for each candidate and
     * closed in finally.
     */
    private synchronized WebtConnection getAlternativeConnection() throws ExternalResourceException {
        WebtDataSource ds = null;
        WebtConnection con = null;

        for (int i = currIndex; i < serviceList.size(); i++) {
            InitialContext ctx = null;
            try {
                String _exportName = (String)serviceList.get(i);
                if (failList.contains(_exportName)) continue;

                ctx = new InitialContext(env);
                ds = (WebtDataSource) ctx.lookup(_exportName);
                con = ds.getConnection();
                currIndex = i;
                currDataSource = ds;
                currDataSource.addNotifyErrorListener(this);
                return con;
            }
            catch(Throwable t) {
                Logger.log("[ClusterWebtDataSource] fail to getConnection ["+ serviceList.get(i) + "]", t, 0);
            }
            finally {
                closeContext(ctx);
            }
        }

        for (int i = 0; i < currIndex; i++) {
            InitialContext ctx = null;
            try {
                String _exportName = (String)serviceList.get(i);
                if (failList.contains(_exportName)) continue;

                ctx = new InitialContext(env);
                ds = (WebtDataSource) ctx.lookup(_exportName);
                con = ds.getConnection();
                currIndex = i;
                currDataSource = ds;
                currDataSource.addNotifyErrorListener(this);
                return con;
            }
            catch(Throwable t) {
                Logger.log("[ClusterWebtDataSource] fail to getConnection ["+ serviceList.get(i) + "]", t, 0);
            }
            finally {
                closeContext(ctx);
            }
        }

        // Reached when every name is in failList or failed at lookup or getConnection.
        throw new ExternalResourceException("fail to getConnection from pool [" + serviceList + "]");
    }

    /**
     * Not synchronized: the common path calls the current delegate directly, and only a failure
     * takes the locked search.
     */
    public WebtConnection getConnection() throws ExternalResourceException {
        try {
            return currDataSource.getConnection();
        }
        catch(Throwable t) {
            Logger.log("[ClusterWebtDataSource] fail to getConnection ["+ currIndex + "]", t, 0);
            return getAlternativeConnection();
        }
    }

    /**
     * Does nothing; only the delegates picked in getWebtDataSource and getAlternativeConnection
     * report back to this object.
     */
    public void addNotifyErrorListener(ClusterWebtDataSource cluster) {
    }

    /**
     * Called when a named delegate works again. It clears that name from failList and, if it is
     * the first listed name while another delegate is current, resets currIndex to 0 so the search
     * prefers it.
     */
    public synchronized void notifyEventInConnection(String exportName) {
        if (failList.contains(exportName))
            failList.remove(exportName);

        // get(0) needs a non-empty serviceList.
        if (!serviceList.get(0).equals(exportName) || currIndex == 0)
            return;

        currIndex = 0;
        // If the first name cannot be resolved, the search from index 0 moves on to the next
        // usable name. A null result leaves no current delegate, so the next getConnection falls
        // into getAlternativeConnection.
        currDataSource = getWebtDataSource();
    }

    public synchronized void notifyErrorEvent(String exportName) {
        if (!failList.contains(exportName))
            failList.add(exportName);
        // When the failed name is the current one, a replacement is found at once. The search
        // skips the current name because it is now in failList, and the trial connection is closed
        // because only the switch of currDataSource is wanted. If no delegate works, the
        // ExternalResourceException reaches the caller.
        if (serviceList.get(currIndex).equals(exportName))
            getAlternativeConnection().close();
    }

    /**
     * Built once and cached, so later field changes are not reflected; the factory class named
     * here turns the Reference back into a pool.
     */
    public Reference getReference() throws NamingException {
        if (ref == null) {
            ref = new Reference(getClass().getName(), WebtDataSourceInfo.CLUSTER_FACTORY_CLASSNAME, null);
            ref.add(0, new StringRefAddr("EXPORTNAME", exportName));
            ref.add(1, new StringRefAddr("BACKUPLIST", backupDelegate));
            ref.add(2, new StringRefAddr("PRECONN", (new Boolean(isPreConn)).toString()));
        }
        return ref;
    }
}
