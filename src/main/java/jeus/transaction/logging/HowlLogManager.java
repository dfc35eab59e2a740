/*
 * Keeps the transaction manager's recovery log in two HOWL XALogger files: one holds commit and
 * prepare records for transactions, the other holds registered XA resource factory references.
 * Opening each log in start replays the records still active into a shared TxRecoveryDelegator
 * through the nested ReplayListener, which rebuilds recovered resource references and incomplete
 * transactions. At run time logCommit writes a commit record and keeps its HOWL handback in
 * committingTxMap under the local transaction id; logDone or addIncompletedTX later takes it out.
 * A done record written with a handback is what keeps that entry out of the next replay. Most
 * recovery queries are passed to the delegator or the sub-coordinator xid container, usually after
 * checkForRecoveryEnd, and main replays a container's logs offline and prints them.
 */
package jeus.transaction.logging;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.XidImpl;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.sub.SubCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.ByteUtil;
import jeus.util.JeusException;
import jeus.util.Serializer;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.message.JeusMessage_TMRecovery0;
import jeus.util.properties.JeusTMProperties;
import jeus.xml.binding.jeusDD.FileHandlerType;

import org.objectweb.howl.log.Configuration;
import org.objectweb.howl.log.LogConfigurationException;
import org.objectweb.howl.log.LogException;
import org.objectweb.howl.log.LogRecord;
import org.objectweb.howl.log.ReplayListener;
import org.objectweb.howl.log.xa.XACommittingTx;
import org.objectweb.howl.log.xa.XALogRecord;
import org.objectweb.howl.log.xa.XALogger;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions._RecoveryCoordinatorStub;

/**
 * Includes several functions to manage transaction log.
 */
public final class HowlLogManager extends  LogManager {
    
    /**
     * Tags written as the first field of every record built here; onRecord switches on the first
     * byte of field 0 to pick the layout, so these values must stay as they are for logs written
     * earlier to replay.
     */
    private static final byte XA_RESOURCE_LOG = (byte) 0;
    private static final byte COMMIT_LOG = (byte) 1;
    private static final byte EXTERNAL_PREPARE_LOG = (byte) 2;
    private static final byte OTS_PREPARE_LOG = (byte) 3;

    /**
     * One-byte arrays so a tag can be dropped straight in as field 0 of a record's byte[][]
     * without building a new array per write.
     */
    private static final byte[] XA_RESOURCE_LOG_ARRAY = new byte[] { XA_RESOURCE_LOG };
    private static final byte[] COMMIT_LOG_ARRAY = new byte[] { COMMIT_LOG };
    private static final byte[] EXTERNAL_PREPARE_LOG_ARRAY = new byte[] {EXTERNAL_PREPARE_LOG};
    private static final byte[] OTS_PREPARE_LOG_ARRAY = new byte[] {OTS_PREPARE_LOG};
    
    /**
     * Field counts per layout: a commit record is tag, start time, local id; an external prepare
     * record adds global id, branch qualifier and format id at indexes 3 to 5; an OTS prepare
     * record adds the recovery coordinator string at index 6.
     */
    private static final int COMMIT_LOG_LENGTH = 3;
    private static final int EXTERNAL_PREPARE_LENGTH = 6;
    private static final int OTS_PREPARE_LENGTH = 7; 
    
    /**
     * Transaction log, named jeustx unless overridden; it receives every commit and prepare record
     * and every putDone for a transaction.
     */
    private XALogger    xaLog;
    /**
     * Encoded TM time from start, written as field 1 of each commit or prepare record and read
     * back as an int during replay.
     */
    private byte[]      startTimeBytes;
    /**
     * Maps a Long local transaction id to the XACommittingTx returned by putCommit; an entry lives
     * from logCommit until logDone or addIncompletedTX removes it.
     */
    private final Hashtable committingTxMap = new Hashtable();

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction.recovery");

    /**
     * Static because the static replay listener also deserializes with it and has no access to
     * instance fields.
     */
    private static final Serializer serializer = new Serializer();
    private final SubCoordinatorXidContainer subXidContainer = new SubCoordinatorXidContainer();
    private final TxRecoveryDelegator txRecoveryDelegator = new TxRecoveryDelegator();
    
    /**
     * Stamped into each ReferenceInfo made at run time; replayed references take the record's own
     * time instead.
     */
    private long serverStartTime;
    /**
     * Resource log, named jeusres unless overridden; holds only XA resource reference records and
     * their done records.
     */
    private XALogger    resourceLog;
    /**
     * Guards close so the logs are closed and references released at most once.
     */
    private boolean     isClosed;
    
    public HowlLogManager(FileHandlerType desc) {
        // With no descriptor no tm.log file handler is added and nothing else in the constructor
        // runs.
        if (desc == null)
            return;
        
        // This local path only places the tm.log handler; start uses a different logDir, not this
        // local, for the HOWL files.
        String logDir = VirtualDNS.LOCAL_VIRTUALNAME + File.separator + EngineContainer.containerName;
        SimpleFormatter formatter = new SimpleFormatter();
        formatter.setProperty(Collections.EMPTY_MAP);
        
        try {
            // Handler setup failures are printed and swallowed so the manager is still built.
            JeusLoggerConfiguration.addFileHandler(logger, desc, logDir, "tm.log", formatter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void start(TMInfo tmServer, long startTime) throws TMException {
        // Converted once here so every later commit record reuses the same bytes.
        startTimeBytes = ByteUtil.convertToByte(tmServer.getTime());
        serverStartTime = startTime;
        String location = tmServer.getLocationString();
        
        // Set before the logs are opened, because their replay creates IncompletedTx objects; main
        // keeps the same order.
        IncompletedTx.setTMInfo(tmServer);
        
        //
        // xaLog stores XA and various log-records. resource log stores only
        // XA resource information.
        //
        xaLog = openXALogger("jeustx", 4, EngineContainer.containerName, txRecoveryDelegator, logDir, location);
        // Same directory and delegator as the transaction log, but a default buffer size of 16
        // instead of 4.
        resourceLog =openXALogger("jeusres", 16,  EngineContainer.containerName, txRecoveryDelegator, logDir, location);
        // Runs after both replays, so the delegator already holds every recovered reference and
        // incomplete transaction.
        txRecoveryDelegator.start(this, tmServer);
    }
    
    /**
     * Builds a fresh delegator, opens both logs only to replay them into it, closes them again and
     * returns it; main uses this to inspect logs without a running manager.
     */
    public static TxRecoveryDelegator getTxRecoveryDelegator(String logDir, String containerName, String location) throws TMException {
        TxRecoveryDelegator txRecoveryDelegator = new TxRecoveryDelegator();
        XALogger txLog = openXALogger("jeustx", 4, containerName, txRecoveryDelegator, logDir, location);
        XALogger resLog = openXALogger("jeusres", 16, containerName, txRecoveryDelegator, logDir, location);
        try {
            txLog.close ();
            resLog.close ();
        } catch (Exception e) {
            // A close failure is wrapped with its cause, unlike the open path, which keeps only
            // the message.
            throw new TMException ("Exception occured in xaLog.close() ", e);
        }
        return txRecoveryDelegator;
    }
    
    private static XALogger openXALogger (String fileName, int blockSize, String containerName, TxRecoveryDelegator txRecoveryDelegator, String logDir, String location) throws TMException {
        
        // Each HOWL setting takes the matching howl.log system property when set and the default
        // shown otherwise.
        Properties howlprop = new Properties ();
        
        String myhowlprop = System.getProperty ("howl.log.ListConfiguration", "false");
        howlprop.put ("listConfig", myhowlprop);
        // Unless howl.log.BufferSize is set, bufferSize is the blockSize argument: 4 for jeustx
        // and 16 for jeusres; setting the property gives both logs the same value.
        myhowlprop = System.getProperty ("howl.log.BufferSize", String.valueOf(blockSize));
        howlprop.put ("bufferSize", myhowlprop);
        myhowlprop = System.getProperty ("howl.log.flushPartialBuffers",
                                         "true");
        howlprop.put ("flushPartialBuffers", myhowlprop);
        myhowlprop = System.getProperty ("howl.log.MinimumBuffers", "16");
        howlprop.put ("minBuffers", myhowlprop);
        myhowlprop = System.getProperty ("howl.log.MaximumBuffers", "16");
        howlprop.put ("maxBuffers", myhowlprop);
        myhowlprop = System.getProperty ("howl.log.MaximumBlocksPerFile",
                                         "500");
        howlprop.put ("maxBlocksPerFile", myhowlprop);
        
        // Default directory is logDir, then "_", the container name, "_LOCATION_" and the
        // location; for container c1 at location L this yields logDir/_c1_LOCATION_L, which main
        // later splits apart.
        String def = logDir + File.separator + "_" + containerName + CONTAINER_NAME_SEPARATOR + location;
        myhowlprop = System.getProperty ("howl.log.FileDirectory", def);
        howlprop.put ("logFileDir", myhowlprop);
        
        // An override of howl.log.FileName or howl.log.FileDirectory applies to both logs alike,
        // since this method serves both.
        myhowlprop = System.getProperty ("howl.log.FileName", fileName);
        howlprop.put ("logFileName", myhowlprop);
        myhowlprop = System.getProperty ("howl.log.MaximumFiles", "2");
        howlprop.put ("maxLogFiles", myhowlprop);
        myhowlprop = System.getProperty ("howl.log.checksumEnabled", "false");
        howlprop.put ("checksumEnabled", myhowlprop);
        
        if (logger.isLoggable(JeusMessage_TMRecovery0._1001_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1001_LEVEL, "HowlLogManager", "<init>", JeusMessage_TMRecovery0._1001, fileName);
        }
        
        return howlOpenLog(howlprop, txRecoveryDelegator);
    }


    /**
     * Static and synchronized, so log opening and replay are serialized across all callers,
     * including the offline path.
     */
    private static synchronized XALogger howlOpenLog(Properties phowlprop, TxRecoveryDelegator txRecoveryDelegator) throws TMException {
        XALogger xaLog;
        try {
            // Configuration and construction errors become TMException carrying only the original
            // message, not the cause.
            Configuration cfg = new Configuration (phowlprop);
            xaLog = new XALogger (cfg);
        } catch (LogConfigurationException e) {
            throw new TMException ("LogConfigurationException occured in XALogger() " + e.getMessage ());
        } catch (IOException e) {
            throw new TMException ("IOException occured in XALogger() " + e.getMessage ());
        } catch (Exception e) {
            throw new TMException ("Exception occurred in XALogger() " + e.getMessage ());
        }

        //
        // open the log and replay any uncommitted XA txs
        //
        ResourceAcquirer acquirer = new ResourceAcquirer(txRecoveryDelegator);
        try {
            // The log is opened with a null listener; active records reach the delegator only
            // through replayActiveTx below.
            xaLog.open (null);
        } catch (LogException e) {
            throw new TMException ("LogException occured in xaLog.open() " + e.getMessage ());
        } catch (IOException e) {
            throw new TMException ("IOException occured in xaLog.open() " + e.getMessage ());
        } catch (InterruptedException e) {
            throw new TMException ("InterruptedException occured in xaLog.open() " + e.getMessage ());
        } catch (ClassNotFoundException e) {
            throw new TMException ("ClassNotFoundException occured in xaLog.open() " + e.getMessage ());
        } catch (Exception e) {
            throw new TMException ("Exception occurred in xaLog.open() " + e.getMessage ());
        }
        // Each replayed record goes to ResourceAcquirer.onRecord, so by the time the logger is
        // returned the delegator is filled from this file.
        xaLog.replayActiveTx (acquirer);
        return xaLog;
    }
    
    public final synchronized void close () throws TMException {
        
        // A second call returns at once without touching the logs.
        if (isClosed)
            return;
        isClosed = true;
        
        //
        // check if there is incomplete Tx and release recovered
        // resources.        
        //
        if (!txRecoveryDelegator.hasIncompletedTx() && !subXidContainer.hasIncompleteSubTx() && !ThreadContexts.hasActiveCoordinator()) {
            // Resource references are released only when nothing is left to recover: no incomplete
            // transaction, no incomplete sub transaction and no active coordinator; otherwise they
            // are kept.
            txRecoveryDelegator.removeAllRecoveredResourceReferences();            
            txRecoveryDelegator.removeAllCurrentResourceReferences();
        }

        try {
            xaLog.close ();
            resourceLog.close ();
        } catch (Exception e) {
            throw new TMException ("Exception occured in xaLog.close() ", e);
        }
    }
    
    //
    // Write a DONE record for the XA resources
    //
    void logResourceDone(Collection collection) {
        // Each element must be a ReferenceInfo whose handback is a resourceLog XACommittingTx; a
        // failed putDone is printed and the loop moves on to the next element.
        Iterator i = collection.iterator();
        ReferenceInfo resourceInfo;
        
        while (i.hasNext()) {
            resourceInfo = (ReferenceInfo) i.next();
            
            try {
                resourceLog.putDone ((byte[][]) null, (XACommittingTx) resourceInfo.getHandback ());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    //
    // Writes the XAResourceReference information into the resource transaction log. 
    //
    public final void logXAResourceReference(String exportName, XAResourceFactory ref) throws TMException {
        if (logger.isLoggable(JeusMessage_TMRecovery0._1005_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1005_LEVEL, "HowlLogManager", "logXAResourceReference", JeusMessage_TMRecovery0._1005, ref);
        }
        
        try {
            // Name and factory are serialized separately so replay can rebuild each as its own
            // field.
            final byte[] nameByte = serializer.serialize (exportName);
            final byte[] refBytes = serializer.serialize(ref);
    
            // write the reference info
            final XACommittingTx tx = resourceLog.putCommit(new byte[][] {XA_RESOURCE_LOG_ARRAY, nameByte, refBytes});
            // Passes false here, while replay passes true; removeRecoveredReferenceInfo writes a
            // done record only when isRecovered holds.
            ReferenceInfo value = new ReferenceInfo (ref, exportName, tx, serverStartTime, false);
            txRecoveryDelegator.addCurrentResourceRef(value, value);
        } catch (Throwable ex) {
            throw new TMException(JeusMessage_TMRecovery0._1006, ex);
        }
    }
    
    //
    // Writes the LOCAL_TID of the transaction which is on the verge of
    // committing.
    //
    public final void logCommit(long ltid, Xid externalXid, ResourceImpl otsResource) 
        throws TMException {

        byte log[][];
        
        // Layout depends on the Xid: null gives 3 fields, an OTSXid gives 7, any other Xid gives
        // 6.
        if(externalXid == null) {
            log = new byte[COMMIT_LOG_LENGTH][];
            log[0] = COMMIT_LOG_ARRAY;
        } else {
            if(externalXid instanceof OTSXid) {
                log = new byte[OTS_PREPARE_LENGTH][];
                log[0] = OTS_PREPARE_LOG_ARRAY;
                if(otsResource != null) {
                    RecoveryCoordinator recoveryCoordinator = otsResource.getRecoveryCoordinator();
                    // The coordinator is stored as its stringified form so replay can turn it back
                    // into a stub.
                    log[OTS_PREPARE_LENGTH-1] = makeCorbaObjectToString(recoveryCoordinator);
                } else {
                    // An empty field marks no OTS resource; replay then rebuilds no resource and
                    // sets decision 0, matching addIncompletedTX.
                    log[OTS_PREPARE_LENGTH-1] = DUMMY_BYTES;
                }
                
            } else {
                log = new byte[EXTERNAL_PREPARE_LENGTH][];
                log[0] = EXTERNAL_PREPARE_LOG_ARRAY;
            }
            // Indexes 3 to 5 are shared by both prepare layouts and are read back in the same
            // order to rebuild the Xid.
            log[3] = externalXid.getGlobalTransactionId();
            log[4] = externalXid.getBranchQualifier();
            log[5] = ByteUtil.convertToByte(externalXid.getFormatId());
        }
        // Fields 1 and 2 are filled last because every layout has them.
        log[1] = startTimeBytes;
        log[2] = ByteUtil.convertToByte (ltid);
        
        if (logger.isLoggable(JeusMessage_TMRecovery0._1007_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1007_LEVEL, "HowlLogManager", "logCommit", JeusMessage_TMRecovery0._1007, new Object[] {new Long (ltid), XidToString.getXidString (externalXid)});
        }
        
        try {
            XACommittingTx tx = xaLog.putCommit (log);
            // Keyed by the boxed ltid; the entry is also what isRunningTx checks.
            committingTxMap.put (new Long (ltid), tx);
        } catch (Exception e) {
            throw new TMException(e);
        }
    }
    
    private byte[] makeCorbaObjectToString(org.omg.CORBA.Object recoveryCoordinator) {
        // Uses the OTS ORB to stringify the reference; getBytes uses the platform default charset,
        // as does new String on replay.
        String objString = jeus.transaction.ots.Configuration.getORB().object_to_string(recoveryCoordinator);
        return objString.getBytes();
    }
    
    /**
     * Zero-length field for an OTS record without a resource; onRecord tests length > 0 to tell
     * them apart.
     */
    private static final byte[] DUMMY_BYTES = new byte[0];
    
    //
    // Writes a DONE record for an XA transaction at the end of a
    // tranaction
    //
    public final void logDone(long ltid) throws TMException {
        // Removing first means a second logDone for the same ltid finds nothing and throws.
        XACommittingTx tx = (XACommittingTx)committingTxMap.remove(new Long (ltid));
        // Precondition: logCommit must have run for this ltid and addIncompletedTX must not have
        // taken its handback.
        if (tx == null) throw new TMException("CommittingTx is null");
        if (logger.isLoggable(JeusMessage_TMRecovery0._1008_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1008_LEVEL, "HowlLogManager", "longDone", JeusMessage_TMRecovery0._1008, new Long (ltid));
        }
        try {
            // The done record marks the commit record finished so the next replay skips it.
            xaLog.putDone ((byte[][]) null, tx);
        } catch (Exception e) {
            throw new TMException(e);
        }
    }
    
    //
    // Adds the data to the list of incompleted Txs. List is used by the
    // Recovery part of the program
    //
    public final synchronized void addIncompletedTX (long ltid, int time, long createtime, Xid xid, ResourceImpl otsResource) throws TMException {
        // Takes the handback out of committingTxMap, so a later logDone for this ltid throws; the
        // handback now lives in the IncompletedTx.
        XACommittingTx committingTx = (XACommittingTx) committingTxMap.remove (new Long (ltid));
        if (committingTx == null) throw new TMException("CommittingTx is null");
        IncompletedTx tx = new IncompletedTx(ltid, time, createtime, xid, committingTx, otsResource, false);
        // In case of External Tx, incomplete tx is worked in 
        // recovery from external rm. But in ots case it has to be here 
        // if recovery coordinator exists.
        byte decision = (xid == null || (xid instanceof OTSXid && otsResource == null)) ? (byte) 0 : (byte) -1;
        tx.setGlobalDecision(decision);
        txRecoveryDelegator.addIncompletedTx(tx, tx, xid, otsResource);
    }
    
    /**
     * Failures are printed only, unlike logDone, which throws.
     */
    void logXaDone(XACommittingTx tx) {
        try {
            xaLog.putDone ((byte[][]) null, tx);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //
    // Returns the decision for an incompleted transaction
    //
    public final byte getDecisionForIncompletedTx (long ltid, int time) {
        // Reads from the delegator only after checkForRecoveryEnd, like most other recovery
        // queries.
        checkForRecoveryEnd();
        IncompletedTx tx = txRecoveryDelegator.getIncompletedTx(ltid, time);
        return TxRecoveryDelegator.getDecision (tx);
    }
    
    
    public final void setGlobalDecisionForIncompletedExternalTransaction(Xid xid, boolean commit) throws TMException {
        checkForRecoveryEnd();        
        // A null result means replay never listed this xid, so no decision can be applied.
        IncompletedTx tx = txRecoveryDelegator.getTxFromXidList(xid);
        if (tx == null) {
            throw new TMException ("This xid is not known to JEUS, maybe recover is not called " + "before calling commit or rollback : " + XidToString.getXidString (xid));
        }
        
        if (logger.isLoggable(JeusMessage_TMRecovery0._1004_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1004_LEVEL, "HowlLogManager", "setGlobalDecisionForIncompletedExternalTransaction", JeusMessage_TMRecovery0._1004, new Object[] {XidToString.getXidString (xid), (commit ? "commit" : "rollback")});
        }
        
        // Returns whether completion finished; a false result is reported with the failed resource
        // count.
        boolean completionDone = txRecoveryDelegator.completeResync(tx, commit, xid);
        if (completionDone) {
            // Only when this property is set are the done record written and the tx dropped from
            // both lists; otherwise it stays listed in memory.
            if (JeusTMProperties.REMOVE_INCOMPLETE_TX) {
                XACommittingTx handback = (XACommittingTx) tx.getHandback();
                // A null handback skips the done record but still removes the tx from both lists.
                if (handback != null) {
                    try {
                        xaLog.putDone ((byte[][]) null, handback);
                    } catch (Exception e) {
                        throw new TMException(e);
                    }
                }
                txRecoveryDelegator.removeTxFromXidList(xid, tx.getResource());
                txRecoveryDelegator.removeTxFromIncompletedTxList(tx);
            }
        } else {
            throw new TMException ("Completion is not completed, complete done : " + completionDone + ", failedResources : " + txRecoveryDelegator.failedResourceSize());
        }
    }
    
    public IncompletedTx getIncompletedExternalTx(Xid xid) {
        checkForRecoveryEnd();
        return txRecoveryDelegator.getTxFromXidList(xid);
    }
    
    /**
     * Unlike the external lookups, the OTS lookups skip checkForRecoveryEnd.
     */
    public ResourceImpl[] getIncompletedOtsResources() {
        return txRecoveryDelegator.getIncompletedOtsResources();
    }

    public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc) {
        return txRecoveryDelegator.getIncompletedOtsTx(rsc);
    }    
    
    public final void removeRecoveredReferenceInfo(ReferenceInfo info, boolean useParameterReference) {
        // With false, the entry actually removed from the delegator is used instead, and that
        // result may be null.
        if (!useParameterReference) {
            info = txRecoveryDelegator.removeRecoveredResourceRef(info);
        }
        
        // Only recovered references get a done record; a failure is printed, not thrown.
        if (info != null && info.isRecovered()) {
            Object tx = info.getHandback();
        
            if (tx instanceof XACommittingTx) {
                try {
                    resourceLog.putDone ((byte[][]) null, (XACommittingTx) tx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public final void addIncompletedSubTX (SubCoordinator coord) {
        subXidContainer.putRecoverXidMap(coord);
    }
    
    public final Xid[] getSubXids(TMInfo socketID) throws TMException {
        checkForRecoveryEnd();
        // Sub xids are withheld while failed resources remain.
        if (txRecoveryDelegator.failedRsrcRemains()) {
            throw new TMException ("Due to failed resources, cannot recover");
        }
        
        return subXidContainer.getXids(socketID);
    }
    
    //
    // Sets the global decision for this tranaction
    //
    public final void setGlobalDecisionForSubXids (Xid xid, boolean commit) throws TMException {
        // Unlike completeRecoveredSubCoordinator, this takes a Xid and discards any result.
        subXidContainer.setGlobalDecision(xid, commit);
    }
    
    public final void removeIncompleteSubTx(SubCoordinator coord) {
        subXidContainer.removeIncompleteSubTx(coord);
    }

    public boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit) throws TMException {
        // The GTID overload reports whether a matching sub coordinator was completed.
        return subXidContainer.setGlobalDecision(gtid, commit);
    }
    
    public void removeIncompleteTx(Xid xid) {
        txRecoveryDelegator.removeIncompleteTx(xid);
    }

    public final void doRecover () {
        txRecoveryDelegator.doTxRecovery();
    }
    
    /**
     * Synchronized with close and the other synchronized methods of this manager.
     */
    public final synchronized Map resyncXAResources(Map recoveredResourceMap) {
        return txRecoveryDelegator.resyncXAResources(recoveredResourceMap, true);
    }
    
    public final boolean hasIncompletedTx() {
        checkForRecoveryEnd();
        return txRecoveryDelegator.hasIncompletedTx();
    }
    
    public final Xid[] getIncompleteExternalXids () {
        checkForRecoveryEnd();
        return txRecoveryDelegator.getIncompletedExternalXids();
    }
    
    public final void forgetIncompleteTx(Xid xid) throws TMException {
        checkForRecoveryEnd();
        // Only a tx the delegator actually removed gets a done record; an unknown xid is a no-op.
        IncompletedTx tx = txRecoveryDelegator.removeIncompleteTx(xid);
        if (tx != null) {
            try {
                // Assumes the handback is a transaction log XACommittingTx, since the done record
                // goes to xaLog.
                xaLog.putDone((byte[][]) null, (XACommittingTx) tx.getHandback());
            } catch (Exception e) {
                throw new TMException(e);
            }
        }
    }

    public final ReferenceInfo[] getRecoveredXAResourceInfo() {
        return txRecoveryDelegator.getRecoveredXAResourceInfo();
    }
    
    public final ReferenceInfo[] getCurrentXAResourceInfo() {
        return txRecoveryDelegator.getCurrentXAResourceInfo();
    }

    public boolean inRecovery() {
        return txRecoveryDelegator.inRecovery();
    }
    
    public void checkForRecoveryEnd() {
        txRecoveryDelegator.checkForRecoveryEnd();
    }
        
    public final IncompletedTx[] getAllIncompletedTx() {
        checkForRecoveryEnd();
        return txRecoveryDelegator.getAllIncompletedTx();
    }
    
    /**
     * Package-level hooks used by recovery code in this package to record and replay sub
     * transaction state.
     */
    void addToSubXidContainer(TMInfo tmInfo, Xid xid, ReferenceInfo info) {
        subXidContainer.putRecoverXidMap(tmInfo, xid, info);
    }
    
    boolean moreIncompletedSubTx() {
        return subXidContainer.hasIncompleteSubTx();
    }
    
    void replayCompletionForSubTx() {
        subXidContainer.sendReplayCompletion();
    }
    
    public SubCoordinatorXidContainer getSubXidContainer() {
        return subXidContainer;
    }
    
    public synchronized boolean isRunningTx(long tx) {
        // True only between logCommit and logDone or addIncompletedTX for this id.
        return committingTxMap.get(new Long(tx)) != null;
    }
    
    /**
     * Joins container name and location in the log directory name; main splits on it to get the
     * location back.
     */
    private static final String CONTAINER_NAME_SEPARATOR = "_LOCATION_"; 
    
    /**
     * Static so it can be created inside the static open path; all of its state is the delegator
     * it fills.
     */
    private static final class ResourceAcquirer implements ReplayListener {
        private TxRecoveryDelegator txRecoveryDelegator;
        
        public ResourceAcquirer(TxRecoveryDelegator txRecoveryDelegator) {
            this.txRecoveryDelegator = txRecoveryDelegator;
        }
        // invoked for each LogRecord read during replay
        public final void onRecord (LogRecord lr) {
            // Records of other types fall through this switch and are ignored.
            switch (lr.type) {
                // committed records written by putCommit
                case 16512:
                    byte[][] data = lr.getFields ();
                    // Field 0 is a single tag byte that selects the layout.
                    byte type = data[0][0];
                    switch (type) {
                        case XA_RESOURCE_LOG:
                            try {
                                // A deserialization failure is printed and that reference is
                                // skipped, while replay goes on.
                                String exportName = (String) serializer.deserialize(data[1]);
                                XAResourceFactory resourceRef = (XAResourceFactory) serializer.deserialize(data[2]);
                                
                                
                                if (logger.isLoggable(JeusMessage_TMRecovery0._1101_LEVEL)) {
                                    logger.logp(JeusMessage_TMRecovery0._1101_LEVEL, "HowlLogManager$resourceAcquirer", "onRecord", JeusMessage_TMRecovery0._1101, resourceRef);
                                }
                                // Uses the record's time as the reference's time and true to mark
                                // it recovered.
                                ReferenceInfo value = new ReferenceInfo (resourceRef, exportName, ((XALogRecord) lr).getTx (), lr.tod, true);
                                txRecoveryDelegator.addRecorveredResourceRef(value, value);
                            } catch (JeusException e) {
                                e.printStackTrace();
                            }
                            break;

                        case COMMIT_LOG:
                            // Commit records carry no Xid, so the tx is added without xid or
                            // resource.
                            int startTime = ByteUtil.convertToInt (data[1]);
                            long ltid = ByteUtil.convertToLong (data[2]);
                            IncompletedTx tx = new IncompletedTx(ltid, startTime, lr.tod, ((XALogRecord) lr).getTx(), true);
            
                            if (logger.isLoggable(JeusMessage_TMRecovery0._1102_LEVEL)) {
                                logger.logp(JeusMessage_TMRecovery0._1102_LEVEL, "HowlLogManager$resourceAcquirer", "onRecord", JeusMessage_TMRecovery0._1102, new Long (ltid));
                            }
                            txRecoveryDelegator.addIncompletedTx(tx, tx, null, null);
                            break;
                            
                        case EXTERNAL_PREPARE_LOG:
                            startTime = ByteUtil.convertToInt(data[1]);
                            ltid = ByteUtil.convertToLong(data[2]);
                            // Rebuilds the Xid from global id, branch qualifier and format id, in
                            // the order logCommit wrote them.
                            Xid xid = new XidImpl(data[3],data[4], ByteUtil.convertToInt(data[5]));
                            tx = new IncompletedTx(ltid, startTime, lr.tod, xid, ((XALogRecord) lr).getTx(), true);
            
                            if (logger.isLoggable(JeusMessage_TMRecovery0._1103_LEVEL)) {
                            	logger.logp(JeusMessage_TMRecovery0._1103_LEVEL, "HowlLogManager$resourceAcquirer", "onRecord", JeusMessage_TMRecovery0._1103, new Object[] {new Long (ltid), XidToString.getXidString (xid)});
                            }
                            txRecoveryDelegator.addIncompletedTx(tx, tx, xid, null);
                            break;
                            
                        case OTS_PREPARE_LOG:
                            startTime = ByteUtil.convertToInt(data[1]);
                            ltid = ByteUtil.convertToLong(data[2]);
                            OTSXid otsXid = new OTSXid(data[3],data[4], ByteUtil.convertToInt(data[5]));
                            ResourceImpl rsc;
                            byte decision;
                            // Same rule as addIncompletedTX: a stored coordinator gives a resource
                            // and decision -1, an empty field gives none and decision 0.
                            if (data[OTS_PREPARE_LENGTH-1].length > 0) {
                                rsc = new ResourceImpl(otsXid);
                                final _RecoveryCoordinatorStub recoveryCoord = new _RecoveryCoordinatorStub();
                                // The stub is filled in place, so it must exist before it is
                                // passed in.
                                makeCorbaObjectFromString(data[OTS_PREPARE_LENGTH-1], recoveryCoord);
                                rsc.setRecoveryCoordinator(recoveryCoord);
                                decision = -1;
                            } else {
                                rsc = null;
                                decision = 0;
                            }
                            tx = new IncompletedTx(ltid, startTime, lr.tod, otsXid, ((XALogRecord) lr).getTx(), rsc, true);
                            tx.setGlobalDecision(decision);
                            
                            if (logger.isLoggable(JeusMessage_TMRecovery0._1103_LEVEL)) {
                                logger.logp(JeusMessage_TMRecovery0._1103_LEVEL, "HowlLogManager$resourceAcquirer", "onRecord", JeusMessage_TMRecovery0._1103, new Object[] {new Long (ltid), XidToString.getXidString (otsXid)});
                            }
                            txRecoveryDelegator.addIncompletedTx(tx, tx, otsXid, rsc);
                            break;
                            
                        default:
                            // An unknown tag throws, reporting the record's field count, not the
                            // tag.
                            throw new RuntimeException("Unknown log data : "+ data.length);
                    }
            }
        }
            
        private void makeCorbaObjectFromString(byte[] data, _RecoveryCoordinatorStub recoveryCoord) {
            // Platform default charset, matching getBytes in makeCorbaObjectToString.
            String corbaString = new String(data);
            org.omg.CORBA.Object obj = jeus.transaction.ots.Configuration.getORB().string_to_object(corbaString);
            // Moves the parsed reference's delegate onto the fresh stub, so calls on the stub
            // reach the object named by the string; the cast needs an ObjectImpl.
            Delegate delegate = ((ObjectImpl)obj)._get_delegate();
            recoveryCoord._set_delegate(delegate);
        }

        // invoked if there is a problem reading from the Log
        public final void onError (LogException exception) {
            // Errors are printed only; nothing is passed to the delegator.
            exception.printStackTrace ();
        }
        
        // returns the LogRecord instance which should be used for reading log records
        public final LogRecord getLogRecord () {
            // Each replay pass gets a new XALogRecord, so getTx on a record is specific to that
            // record.
            return new XALogRecord(120);
        }
    }
    
    public TxRecoveryDelegator getDelegator() {
        return txRecoveryDelegator;
    }
    
    /**
     * Expects the log directory and container name as arguments; replays that container's logs
     * offline and prints recovered references and incomplete transactions.
     */
    public static void main(String[] args) {
        try {
            String logDir = args[0];
            String containerName = args[1];
            // logDir is the directory the server keeps its transaction logs under,
            // $JEUS_HOME/logs/TM (LogManager.logDir).
            File dirFile = new File(logDir);
            // list returns null when the path is not a readable directory.
            String[] containerLogs = dirFile.list();
            if (containerLogs == null) {
                throw new RuntimeException("Invalid log directory");
            }

            // For container c1 the prefix is "_c1_LOCATION_".
            String prefix = '_' + containerName + HowlLogManager.CONTAINER_NAME_SEPARATOR;
            String containerLog = null;
            // Takes the first directory entry that starts with '_' plus the container name and "_LOCATION_".
            for (int i = 0; i < containerLogs.length; i++) {
                if (containerLogs[i].startsWith(prefix)) {
                    containerLog = containerLogs[i];
                    break;
                }
            }
            
            if (containerLog == null) {
                throw new RuntimeException("No log for the container " + containerName);
            }
            
            // Takes the text after the first separator; for "_c1_LOCATION_L" that is "L", which
            // rebuilds the same directory path openXALogger uses.
            String location = containerLog.substring(containerLog.indexOf(HowlLogManager.CONTAINER_NAME_SEPARATOR) + HowlLogManager.CONTAINER_NAME_SEPARATOR.length());
            TMInfo tmServer = new TMInfo(location);
            // Must precede replay, the same order start keeps.
            IncompletedTx.setTMInfo(tmServer);
            TxRecoveryDelegator txRecoveryDelegator = HowlLogManager.getTxRecoveryDelegator(logDir, containerName, location);
            
            System.out.println("Jeus tx log for the container " + containerName + " in the log directory " + logDir);
            System.out.println();
            
            ReferenceInfo[] referenceInfos = txRecoveryDelegator.getRecoveredXAResourceInfo();
            System.out.println("Recovered Resource References, length : " + referenceInfos.length);
            for (int i = 0; i < referenceInfos.length; i++) {
                ReferenceInfo referenceInfo = referenceInfos[i];
                System.out.println("\tReference[" + i + "] : " + referenceInfo.getExportName());
                XAResourceFactory ref = referenceInfo.getResourceReference();
                // Only this factory type exposes reference data to print.
                if (ref instanceof AbstractXAResourceFactory) {
                    System.out.println("\t\treference data : " + ((AbstractXAResourceFactory) ref).getReference());
                }
            }
            System.out.println();
            
            IncompletedTx[] incompletedTxs = txRecoveryDelegator.getAllIncompletedTx();
            System.out.println("Incomplete transaction, length : " + incompletedTxs.length);
            for (int i = 0; i < incompletedTxs.length; i++) {
                IncompletedTx incompletedTx = incompletedTxs[i];
                System.out.println("\tIncomplete tx[" + i + "] : " + incompletedTx.getGTID());
                System.out.println("\t\texternalXid from foreign TM : " + incompletedTx.getExternalXid());
                // Prints the decision as a TxStatus state name.
                System.out.println("\t\tdecision for the tx : " + TxStatus.getState(incompletedTx.getDecision()));
            }
        } catch (Exception e) {
            // Any failure, including a missing directory or container log, is printed and main
            // ends.
            e.printStackTrace();
        }
    }
}
