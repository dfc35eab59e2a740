/*
 * Holds a server's central sessions as Entry objects: recently used ones in the in-memory sessions
 * table, idle ones passivated into a file-backed SessionStorage. A read that misses memory loads
 * the entry from storage and puts it back into the table, and checkSession moves or drops entries
 * whose last access is older than the configured timeouts. The backup methods hand out either the
 * buffered changes or every active entry, and dumpBackup applies entries coming the other way,
 * with a lastAccessTime of 0 meaning removal. Subclasses supply adding, removing, recovery and the
 * remote endpoint; export must run before unexport, which releases the statistics and MBean that
 * export set up.
 */
package jeus.sessionserver.central;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.j2ee.statistics.Stats;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.server.service.SessionManagerMo;
import jeus.server.service.SessionManagerStatsImpl;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusPort;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session0;

public abstract class SessionManager
{
    protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(
                                                    "jeus.session");
    protected final static int RECOVERY_TRY_COUNT = 5;
    /**
     * Lock taken around every read of lastAccessTime against a timeout and around the timeout
     * setters, so a comparison never sees a timeout half-changed.
     */
    public final Object sync2 = new Object();
    /**
     * Guards only the full snapshot taken by getBackupData(); the other methods that change
     * sessions do not take this lock.
     */
    public final Object sync3 = new Object();
    protected SessionManagerDescriptor desc;
    public String name;
    /**
     * Timeouts are compared with differences of System.currentTimeMillis(), so they are in
     * milliseconds; checkSession treats -1 in passivationTO or removalTO as switched off.
     */
    protected int passivationTO;
    protected int removalTO;
    protected int checkTo;
    protected SessionStorage storage;
    /**
     * Maps a session key to its active Entry; an entry removed from here is either passivated into
     * storage or dropped.
     */
    protected Hashtable sessions;
    protected BackupThread backupThread = null;
    /**
     * Entries changed since the last backup hand-off; getBackupData replaces the table with a new
     * one instead of clearing it, so the returned values come from a table no one writes to any
     * more.
     */
    protected Hashtable entryBuffer;
    protected int backupTrigger;
    protected boolean buffering = false;
    /**
     * Number of buffered changes, reset under countSync when the buffer is handed out.
     */
    protected int buffered = 0;
    protected final Object countSync = new Object();
    protected long operationTO;
    boolean ready = false;
    boolean recovered = false;
    /**
     * Shared initial capacity for both the active table and the storage index.
     */
    protected static int initCap = 1000;
    protected int numSession = 0;
    protected SessionManagerMo mbean;
    protected int connectionTimeout = 5000;
    protected int replyWaitTimeout = 20000;    
    /**
     * Serializes removing an entry from the active table with storing it or deleting it from
     * storage, so passivation and dumpBackup do not act on one key at once.
     */
    protected Object passivationLock = new Object();
    
    protected SessionStatistic sessionStat;

    /**
     * Copies the timeouts from the descriptor, fills in a default file DB location, and opens the
     * storage; any failure, including the missing JEUS_HOME case, is wrapped by the catch into a
     * SessionServerException with message _1005.
     */
    public SessionManager (
            SessionManagerDescriptor desc,
            int connectionTimeout,
            int replyWaitTimeout) throws SessionServerException
    {
        try
        {
            this.desc = desc;
            this.connectionTimeout = connectionTimeout;
            this.replyWaitTimeout = replyWaitTimeout;

            name = desc.getName ();
            passivationTO = desc.getPassivationTO();
            removalTO = desc.getRemovalTO();
            checkTo = desc.getCheckTO();
            
            // relative path to JEUS_HOME
            if(desc.getFileDBPath().equals(""))
            {                
                String jeus_home = JeusBootstrapProperties.JEUS_HOME;
                if(jeus_home == null)
                    throw new SessionServerException("jeus.home property must be set for session manager.");
                
                // With no path configured the default is JEUS_HOME/sessiondb/central/<name>; for a
                // manager named s1 that is <JEUS_HOME>/sessiondb/central/s1.
                desc.setFileDBPath(jeus_home + File.separator +
                                   "sessiondb" + File.separator + "central" + File.separator +
                                   name);
            }
            
            if(desc.getFileDBName().equals("")) 
                desc.setFileDBName(name);

            operationTO = desc.getOperationTO ();

            // Storage is created only after the path and file name defaults are set, and gets
            // removalTO so it can expire passivated sessions on its own.
            storage = new SessionStorage(desc.getFileDBPath(), desc.getFileDBName(),
                                         removalTO, initCap);
            storage.setMinHole(desc.getMinHole());
            storage.setPackingRate(desc.getPackingRate());
            sessions = new Hashtable(initCap);            

            sessionStat = new SessionStatistic(JeusPort.JeusBase, name);
        }
        catch(Throwable th)
        {
            throw new SessionServerException(JeusMessage_Session0._1005, name, th);
        }
    }

    /**
     * The MBean is created and statistics started first; if that fails export0 is never reached,
     * while an exception from export0 itself propagates unwrapped because it sits outside the try.
     */
    public void export(String bindName, J2EEManagedObject parent) 
            throws SessionServerException
    {
        try
        {
            mbean = (SessionManagerMo) SessionManagerMo.createMBean(name, parent.getObjectName(), this);
            if(sessionStat != null )
                sessionStat.start();
        }
        catch(Throwable th)
        {
            throw new SessionServerException(JeusMessage_Session0._1005, name, th);
        }
        export0(bindName);
    }
    
    /**
     * Statistics are stopped and cleared before unexport0, and the finally block destroys the
     * MBean even when unexport0 throws.
     */
    public void unexport() throws SessionServerException
    {
        try
        {
            if(sessionStat != null)
            {
                sessionStat.stop();
                sessionStat.finish();
                sessionStat = null;
            }
            
            unexport0();
        }
        finally
        {
            if(mbean != null)
            {
                mbean.destroyMBean();
                mbean = null;
            }
           
        }
    }

    public abstract void addSession(Object key, byte[] contents);
    public abstract void addNewSession(Object key, byte[] contents);

    /**
     * Returns null while ready is false or on any Throwable, so a caller cannot tell a failure
     * from an unknown key.
     */
    public byte[] getSession(Object key)
    {
    	if(!ready)
            return null;

        try
        {
            byte[] value;
            Entry entry = (Entry)sessions.get(key);

            if(entry != null)
            {
                // write the previous access time into the contents header
                long oldtime = entry.lastAccessTime;
                entry.lastAccessTime = System.currentTimeMillis();
                if(entry.contents != null)
                    NetUtil.writeLong (entry.contents, 0, oldtime);
                return entry.contents;
            }
            
            // On a miss a fresh Entry is filled from storage and put into the active table, so the
            // next call is served from memory.
            entry = new Entry(key, null, 0);
            value = storage.load(entry);

            entry.contents = value;
            entry.lastAccessTime = System.currentTimeMillis();
            // Statistics are told the entry was added, with no entry removed.
            if(sessionStat != null)
                sessionStat.gather(null, entry);
            sessions.put (key, entry);
            return value;
        }
        catch(Throwable th)
        {
            return null;
        }
    }
    
    /**
     * Follows exactly the same steps as getSession: header update on a hit, load from storage and
     * re-activation on a miss.
     */
    public byte[] getServletSession(Object key)
    {
        if(!ready)
            return null;

        try
        {
            byte[] value;
            Entry entry = (Entry)sessions.get(key);

            if(entry != null)
            {
                // write the previous access time into the contents header
                long oldtime = entry.lastAccessTime;
                entry.lastAccessTime = System.currentTimeMillis();
                if(entry.contents != null)
                    NetUtil.writeLong (entry.contents, 0, oldtime);
                return entry.contents;
            }
            entry = new Entry(key, null, 0);
            value = storage.load(entry);
            
            entry.contents = value;
            entry.lastAccessTime = System.currentTimeMillis();
            if(sessionStat != null)
                sessionStat.gather(null, entry); 
            sessions.put (key, entry);
            return value;
        }
        catch(Throwable th)
        {
            return null;
        }
    }

    public abstract void removeSession(Object key);

    /**
     * With all false this hands out only the entries buffered since the last call and resets the
     * count; with all true it hands out every active entry and turns buffering on, so later
     * changes are collected for the next call.
     */
    public Vector getBackupData (boolean all)
    {
        Vector result;
        if (!all)
        {
            synchronized (countSync)
            {
                buffered = 0;
            }
            // The swap happens under the buffer's monitor so an entry added concurrently lands
            // either in the returned set or in the new buffer, not in neither.
            synchronized (entryBuffer)
            {
                result = new Vector( entryBuffer.values() );
                entryBuffer = new Hashtable(1000);
            }
        }
        else
        {
            synchronized (entryBuffer)
            {
                result = new Vector( sessions.values() );
                entryBuffer = new Hashtable(1000);
                buffered = 0; // prevent trigger
                buffering = true;
            }
        }
        return result;
    }
    
    /**
     * The same as getBackupData(all), for the managers of the web engine that reach this
     * manager in the same JVM.
     */
    public Vector getAllEntry (boolean all)
    {
        return getBackupData(all);
    }

    /**
     * Applies recovered entries as backup entries.
     */
    public void dumpRecoverySession (Vector list)
    {
        dumpBackup(list);
    }

    /**
     * Reads the stored bytes directly from storage without touching the active table; storage
     * errors become null.
     */
    public final byte[] getDBData (Object key)
    {
        if (storage == null)
            return null;
        try
        {
            return storage.load(key, false);
        }
        catch( SessionServerException re)
        {
            return null;
        }
    }
    
    /**
     * Returns only the keys of the stored entries, not their contents; null when there is no
     * storage.
     */
    public Vector getBackupDataDB ()
    {
        if( storage == null )
            return null;
        Hashtable entries = storage.getEntries();
        Enumeration keys = entries.keys ();
        Vector result = new Vector();
        while( keys.hasMoreElements() )
            result.add (keys.nextElement ());
        return result;
    }
    
    public Vector getBackupData (){
        Vector result = null;
        
        synchronized (sync3){
            result = new Vector( sessions.values() );
        }
        
        return result;
    }
   
    
    /**
     * Stops buffering and drops the pending changes.
     */
    public void backupDead ()
    {
        buffering = false;
        entryBuffer.clear ();
    }

    /**
     * Runs in one of two modes: with passivation off, idle entries past removalTO are dropped from
     * memory without being stored; otherwise each entry goes through checkPassivation and storage
     * then expires its own old entries.
     */
    public void checkSession ()
    {
        long current = System.currentTimeMillis ();

        // passivation disabled: remove active sessions whose removalTO expired
        if(passivationTO == -1)
        {
            // Both timeouts off means sessions are never expired here.
            if(removalTO == -1)
                return;
            Entry entry;
            Enumeration enum0 = sessions.elements ();
            boolean expired;

            while (enum0.hasMoreElements ())
            {
                entry = (Entry) enum0.nextElement ();
                synchronized (sync2)
                {
                    // For example, with removalTO 60000 an entry last used 70000 ms ago is
                    // removed, one used 50000 ms ago stays.
                    expired = ((current - entry.lastAccessTime) > removalTO);
                }
                if(expired)
                {
                    // The entry returned by remove goes to the statistics as the removed one.
                    Entry je = (Entry)sessions.remove (entry.key);
                    if(sessionStat != null)
                        sessionStat.gather(je, null);
                    if (logger.isLoggable(JeusMessage_Session0._1335_LEVEL))
                        logger.log(JeusMessage_Session0._1335_LEVEL, JeusMessage_Session0._1335, 
                            new Object[]{name, entry.key});
                }
            }
            return;
        }
        else
        {
            Entry entry;
            Enumeration enum0 = sessions.elements ();

            while(enum0.hasMoreElements ())
            {
                entry = (Entry) enum0.nextElement ();
                checkPassivation(entry);
            }

            // Storage was given removalTO, so passivated sessions expire there.
            storage.removeSession();
        }
    }
    
    /**
     * Moves one entry from memory to storage once it has been idle longer than passivationTO.
     */
    protected void checkPassivation(Entry entry)
    {
        long current = System.currentTimeMillis();
        boolean expired;
        synchronized (sync2)
        {
            expired = ((current - entry.lastAccessTime) > passivationTO);
        }
        if (expired)
        {
            synchronized(passivationLock)
            {
                // Only the caller whose remove returns the entry goes on, so a key already taken
                // out by another passivation or by dumpBackup is not stored twice.
                if( sessions.remove (entry.key) != null)
                {
                    if(sessionStat != null)
                        sessionStat.gather(entry, null);
                    
                    // The last access time is written into the contents header before storing, so
                    // it travels with the stored bytes.
                    if(entry.contents != null)
                        NetUtil.writeLong (entry.contents, 0,
                                entry.lastAccessTime);
                    byte[] contents = entry.contents;
                    // A new Entry carries key and time, and the contents go to store as a separate
                    // argument.
                    Entry tmpentry = new Entry (entry.key, null, 
                            entry.lastAccessTime);
                    try
                    {
                        storage.store (tmpentry, contents);
                        if (logger.isLoggable(JeusMessage_Session0._1305_LEVEL))
                            logger.log (JeusMessage_Session0._1305_LEVEL,
                                                JeusMessage_Session0._1305, 
                                                new Object[]{name, entry.key});
                    }
                    catch (Throwable se)
                    {
                        // A failed store is logged and the session goes back into the active
                        // table, unless a newer one has taken its key.
                        if(!sessions.containsKey(entry.key))
                        {
                            sessions.put(entry.key, entry);
                            if(sessionStat != null)
                                sessionStat.gather(null, entry);
                        }
                        if (logger.isLoggable(JeusMessage_Session0._1011_LEVEL))
                            logger.log (JeusMessage_Session0._1011_LEVEL,
                                    JeusMessage_Session0._1011,
                                    new String[] {name, entry.key.toString()}, se);
                    }
                }
            }
        }
    }

    /**
     * The whole batch runs under the sessions table's monitor; a failure on one entry is logged
     * with _1012 and the loop moves on to the next.
     */
    public void dumpBackup (Vector list)
    {
        synchronized (sessions){
        int size = list.size ();
        for (int i = 0; i < size; i++)
        {
            Entry entry = (Entry) list.elementAt (i);
            try
            {
                // lastAccessTime 0 marks a deletion: the key leaves both the active table and
                // storage, and a key storage did not hold is logged with _1306.
                if (entry.lastAccessTime == 0)
                {
                    synchronized(passivationLock)
                    {
                        Entry removed = (Entry) sessions.remove (entry.key);
                        if(sessionStat != null)
                            sessionStat.gather(removed, null);
                        if (!storage.remove (entry))
                        {
                            if (logger.isLoggable(JeusMessage_Session0._1306_LEVEL))
                                logger.log (JeusMessage_Session0._1306_LEVEL,
                                            JeusMessage_Session0._1306, entry);
                        }
                    }
                }
                else
                {
                    // Statistics get the replaced entry, possibly null, and the new one, then the
                    // incoming entry overwrites any entry under that key.
                    if(sessionStat != null)
                        sessionStat.gather((Entry) sessions.get(entry.key), entry);                    
                    sessions.put (entry.key, entry);
                }
            }
            catch (Throwable th)
            {
                if (logger.isLoggable(JeusMessage_Session0._1012_LEVEL))
                    logger.log (JeusMessage_Session0._1012_LEVEL,
                                    JeusMessage_Session0._1012, entry.toString(),
                                    th);
            }
        }
        }
    }

    public abstract void doRecovery (SessionManagerClient client);

    public boolean isRecovery ()
    {
        return ready;
    }

    public void alive ()
    {
        if (logger.isLoggable(JeusMessage_Session0._1013_LEVEL))
            logger.log (JeusMessage_Session0._1013_LEVEL, JeusMessage_Session0._1013);
    }

    protected abstract void unexport0() throws SessionServerException;

    /**
     * Active entries plus those counted by storage as passivated.
     */
    public int getAllSessionsSize()
    {
        return sessions.size () + storage.getSessionSize();
    }

    public int getActiveSessionsSize()
    {
        return sessions.size ();
    }

    public int getPassivateSessionsSize()
    {
        return storage.getSessionSize();
    }

    protected abstract void export0(String invocationHandlerAlias) 
        throws SessionServerException;

    public int getPassivationTO()
    {
        return passivationTO;
    }

    /**
     * Negative values are ignored, so -1 (passivation off) can only come from the descriptor.
     */
    public void setPassivationTO(int i)
    {
        if(i < 0) return;
        synchronized(sync2)
        {
            passivationTO = i;
        }
    }

    /**
     * Also handed to storage so stored sessions expire by the new timeout.
     */
    public void setRemovalTO(int i)
    {
        if(i < 0) return;
        synchronized(sync2)
        {
            removalTO = i;
            storage.setRemovalTO(i);
        }
    }

    public int getRemovalTO()
    {
        return removalTO;
    }

    /**
     * Negative values are ignored; the value is set under countSync, the lock that also guards the
     * buffered count.
     */
    public void setBackupTrigger(int i)
    {
        if(i < 0) return;
        synchronized(countSync)
        {
            backupTrigger = i;
        }
    }

    public int getBackupTrigger()
    {
        return backupTrigger;
    }

    public int getCheckTO()
    {
        return checkTo;
    }

    /**
     * Negative values are ignored and the new value is forwarded to the backup thread when one
     * exists; no lock is taken here.
     */
    public void setCheckTO(int i)
    {
        if(i < 0) return;
        checkTo = i;
        if(backupThread != null)
            backupThread.setCheckTO(i);
    }

    /**
     * Both backup queries answer null or false when no backup thread exists.
     */
    public String getBackupManagerName()
    {
        if(backupThread == null)
            return null;
        return backupThread.getBackupServerName();
    }

    public boolean isBackupConnected()
    {
        if(backupThread == null)
            return false;
        return backupThread.isBackupConnected();
    }

    /**
     * Takes the passivated count from storage.size(), while the size getters above use
     * storage.getSessionSize().
     */
    public SessionManagerInfo getInfo()
    {
        SessionManagerInfo smi = new SessionManagerInfo();
        smi.setDescriptor (desc);
        smi.setNumActiveSession (sessions.size ());
        smi.setNumPassivatedSession (storage.size ());
        return smi;
    }

    /**
     * Memory figures stay 0 once statistics are gone, as after unexport; the total count is active
     * plus passivated, e.g. 40 active and 10 passivated give 50.
     */
    public Stats updateStats (SessionManagerStatsImpl s)
    {
        int activeCount = sessions.size();
        int passivatedCount = storage.size();
        
        int totalSessionMemory = 0;
        int sessionPeakMemory = 0;
        int mem1m = 0;
        int mem5m = 0;
        int mem15m = 0;
        
        if(sessionStat != null)
        {
            totalSessionMemory = sessionStat.getTotalSessionMemory(); 
            sessionPeakMemory = sessionStat.getSessionPeakMemory();
            mem1m = sessionStat.getMemory1MinuteAverage();
            mem5m = sessionStat.getMemory5MinuteAverage();
            mem15m = sessionStat.getMemory15MinuteAverage();
        }
            
        ((CountStatisticImpl)s.getTotalSessionMemory()).setValue(totalSessionMemory);
        ((CountStatisticImpl)s.getSessionPeakMemory()).setValue(sessionPeakMemory);
        ((CountStatisticImpl)s.getMemory1MinuteAverage()).setValue(mem1m);
        ((CountStatisticImpl)s.getMemory5MinuteAverage()).setValue(mem5m);
        ((CountStatisticImpl)s.getMemory15MinuteAverage()).setValue(mem15m);
        ((CountStatisticImpl)s.getActiveSessionCount()).setValue(activeCount);
        ((CountStatisticImpl)s.getPassivatedSessionCount()).setValue(passivatedCount);
        ((CountStatisticImpl)s.getTotalSessionCount()).setValue(activeCount+passivatedCount);

        return s;
    }
}
