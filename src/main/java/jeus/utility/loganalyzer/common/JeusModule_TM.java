/*
 * Supplies the transaction manager's class names to the module lookup. Its constructor replaces
 * the shared JeusModule.moduleList with these simple names, and ModuleManager then reads that list
 * and maps each name to group ID "6". Nested classes are listed in their binary form, such as
 * "TMServer$RecoveryThread", next to their plain names.
 */
package jeus.utility.loganalyzer.common;

public class JeusModule_TM extends JeusModule {
        public JeusModule_TM() {
                // The constructor assigns a new array to the shared list instead of adding to it,
                // so the list holds only these names until another module's constructor runs.
                moduleList = new String[]{
        "BeforeCompletionResponseCollector",
        "CheckPointer",
        "ClientUserTransactionImpl",
        "RemoteGTID",
        "TMClient",
        "TMClientProxy",
        "TMClientTimer$TimerEntry",
        "TMClientTimer",
        "TMContextCarrier",
        "CommitResponseCollector",
        "ContextSenderReceiver",
        "Coordinator",
        "CoordinatorResource",
        "ExternalXid",
        "TmaxXid",
        "ExternalTransactionManager",
        "GTID",
        "JeusSystemException",
        "JeusXAException",
        "LocalResource",
        "LocalTxList",
        "LocalXACommitResponseCollector",
        "LocalXAResourceWrapper",
        "LogManager",
        "OnePCommitResponseCollector",
        "PrepareResponseCollector",
        "PropagationContext",
        "RecoveryCollector",
        "RecoveryInfo",
        "RecoveryThread",
        "RegistrationChecker",
        "RegResponseCollector",
        "RootCoordinator",
        "RootCoordinatorProxy",
        "SubCoordinatorProxy",
        "Terminator",
        "TimerEntry",
        "TMController",
        "TMException",
        "TMInfo",
        "TMLink",
        "TMLinkManager",
        "TMServer$RecoveryThread",
        "TMServer$UncompletedTX",
        "TMServer",
        "TMService",
        "TMTimer",
        "TransactionImpl$XIDInfo",
        "TransactionImpl",
        "TransactionManagerImpl",
        "TxStatus",
        "UserTransactionImpl",
        "Version",
        "Worker",
        "WorkerPool",
        "XAResourceWrapper",
        "XidImpl",
        "TransactionManagerDescriptor"
                        };
        }

}
