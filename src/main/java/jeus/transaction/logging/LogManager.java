/*
 * Abstract transaction log contract. It covers a start and close lifecycle, commit and done
 * records keyed by local transaction id, tracking of incomplete external, OTS and sub-coordinator
 * transactions, XA resource references, and recovery queries and controls. NullLogManager
 * implements it by recording nothing.
 */
package jeus.transaction.logging;

import java.io.File;
import java.util.Map;

import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.sub.SubCoordinator;
import jeus.util.JeusBootstrapProperties;

public abstract class LogManager {
   /**
    * Public byte codes for log record kinds, shared by implementations and callers.
    */
   public final static byte LOG_TYPE_PREPARE_SUCCESS = (byte) 0;
   public final static byte LOG_TYPE_DONE = (byte) 1;
   public final static byte LOG_TYPE_PREPARE_SUCCESS_EXTERNAL = (byte) 3;

   /**
    * Computed once at class load from JEUS_HOME, falling back to the working directory when
    * JEUS_HOME is null, giving <home>/logs/TM with the platform separator; later changes to either
    * are not seen.
    */
   final static String logDir = (JeusBootstrapProperties.JEUS_HOME != null ? JeusBootstrapProperties.JEUS_HOME
         : System.getProperty("user.dir")) + File.separator + "logs" + File.separator + "TM";

   /**
    * Implementations receive the manager info and a local transaction id to start from, and those
    * that fail report it as TMException.
    */
   public abstract void start(TMInfo tmServer, long startLtid) throws TMException;

   public abstract void close() throws TMException;

   public abstract void logXAResourceReference(String exportName, XAResourceFactory ref) throws TMException;

   public abstract void logCommit(long ltid, Xid externalXid, ResourceImpl otsrsc) throws TMException;

   public abstract void logDone(long ltid) throws TMException;

   /**
    * Takes both ltid and time, matching how IncompletedTx identifies a transaction by that pair.
    */
   public abstract byte getDecisionForIncompletedTx(long ltid, int time);

   // for OTS
   public abstract void addIncompletedTX(long ltid, int time, long createtime, Xid xid, ResourceImpl resource)
         throws TMException;

   public abstract void setGlobalDecisionForIncompletedExternalTransaction(Xid externalxid, boolean commit)
         throws TMException;

   public abstract IncompletedTx getIncompletedExternalTx(Xid xid);

   public abstract ResourceImpl[] getIncompletedOtsResources();

   public abstract IncompletedTx getIncompletedOtsTx(ResourceImpl rsc);

   /**
    * Takes and returns a raw Map; NullLogManager returns null here rather than a map, so callers
    * must allow null.
    */
   public abstract Map resyncXAResources(Map dslist);

   public abstract void doRecover();

   public abstract boolean hasIncompletedTx();

   public abstract Xid[] getIncompleteExternalXids();

   public abstract void forgetIncompleteTx(Xid xid) throws TMException;

   public abstract ReferenceInfo[] getRecoveredXAResourceInfo();

   public abstract ReferenceInfo[] getCurrentXAResourceInfo();

   public abstract boolean inRecovery();

   public abstract void checkForRecoveryEnd();

   public abstract IncompletedTx[] getAllIncompletedTx();

   public abstract void removeRecoveredReferenceInfo(ReferenceInfo referenceInfo, boolean useParameterReference);

   public abstract void addIncompletedSubTX(SubCoordinator coord);

   public abstract Xid[] getSubXids(TMInfo socket) throws TMException;

   public abstract void setGlobalDecisionForSubXids(Xid externalxid, boolean commit) throws TMException;

   public abstract void removeIncompleteSubTx(SubCoordinator coord);

   public abstract boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit) throws TMException;

   public abstract void removeIncompleteTx(Xid xid);

}
