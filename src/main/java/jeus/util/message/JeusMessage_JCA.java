/*
 * Holds only public static final String constants, with no methods or state, grouped by a numeric
 * key scheme. A four-digit key such as _1000 holds a value that reads as a class name, and each
 * _1000_NN key under it holds a value that reads as a method name in that group. Nothing here
 * computes anything; callers refer to the constants by name. Because all of them are compile-time
 * constants, their values are inlined into any class that uses them, so changing a value means
 * recompiling those users.
 */
package jeus.util.message;

/**
 * Declared final, so no subclass can add to this set of constants; it adds no instance members to
 * JeusMessage, so everything here is reached statically.
 */
public final class JeusMessage_JCA extends JeusMessage {

	/**
	 * Group keys step by at least 50 (1000, 1100, 1150 and onward), which leaves unused numbers
	 * between groups; a new group can take a free number in a gap without renumbering existing
	 * keys.
	 */
	public final static String _1000 = "ConnectionPool";
	/**
	 * The value <init> is the name the JVM gives constructors, so entries holding this value stand
	 * for a group's constructor rather than an ordinary method.
	 */
	public final static String _1000_01 = "<init>";
	public final static String _1000_02 = "returnConnection";
	public final static String _1000_03 = "getConnection";
	public final static String _1000_04 = "getValidIndex";
	public final static String _1000_05 = "checkoutConnection";
	public final static String _1000_06 = "checkAvailableConnection";
	public final static String _1000_07 = "registerWaiter";
	public final static String _1000_08 = "notifyWaiter";
	public final static String _1000_09 = "waitTicket";
	public final static String _1000_10 = "matchConnection";
	/**
	 * _1000_11 holds the same value as _1000_03, so the two keys compare equal by value (and, as
	 * interned literals, by reference), and a caller cannot tell from the string which key
	 * produced it.
	 */
	public final static String _1000_11 = "getConnection";
	public final static String _1000_12 = "removeConnection";
	public final static String _1000_13 = "addToCavity";
	public final static String _1000_14 = "destoy";
	public final static String _1000_15 = "shrink";
	public final static String _1000_16 = "dissociate";
	public final static String _1000_17 = "invalidate";
	/**
	 * Suffix numbering restarts at _01 in each group, so a suffix alone does not identify a
	 * method; it only means something paired with its group key.
	 */
	public final static String _1100 = "ConnectionPoolInfo";
	public final static String _1100_01 = "<init>";
	public final static String _1100_02 = "init";
	public final static String _1100_03 = "enable";
	public final static String _1100_04 = "disable";
	public final static String _1150 = "ConnectorBootstrapContext";
	public final static String _1150_01 = "<init>";
	public final static String _1150_02 = "createTimer";
	public final static String _1150_03 = "getWorkManager";
	public final static String _1150_04 = "getXATerminator";
	public final static String _1200 = "ConnectorFactory";
	public final static String _1200_01 = "getObjectInstance";
	public final static String _1200_02 = "getManagedConnectionFactory";
	public final static String _1250 = "ConnectorLocalDemarcator";
	public final static String _1250_01 = "<init>";
	public final static String _1250_02 = "start";
	public final static String _1250_03 = "commit";
	public final static String _1250_04 = "rollback";
	public final static String _1250_05 = "rollbackForced";
	public final static String _1300 = "ConnectorTimer";
	public final static String _1300_01 = "<init>";
	public final static String _1300_02 = "start";
	public final static String _1300_03 = "stop";
	/**
	 * shrink, dissociate and invalidate also appear under _1000 and _1650; only the group prefix
	 * keeps these same-named entries apart.
	 */
	public final static String _1300_04 = "shrink";
	public final static String _1300_05 = "dissociate";
	public final static String _1300_06 = "invalidate";
	public final static String _1300_07 = "timeElapsed";
	public final static String _1350 = "ConnectorXAResource";
	public final static String _1350_01 = "<init>";
	public final static String _1350_02 = "start";
	public final static String _1350_03 = "commit";
	public final static String _1350_04 = "enforceEnd";
	public final static String _1350_05 = "prepare";
	public final static String _1350_06 = "rollback";
	public final static String _1400 = "ManagedConnectionEventListener";
	public final static String _1400_01 = "<init>";
	public final static String _1400_02 = "connectionClosed";
	public final static String _1400_03 = "connectionErrorOccurred";
	public final static String _1400_04 = "localTransactionStarted";
	public final static String _1400_05 = "localTransactionCommitted";
	public final static String _1400_06 = "localTransactionRolledback";
	/**
	 * At 27 entries this is the longest group; appending at _1450_28 keeps every existing suffix
	 * bound to its current value.
	 */
	public final static String _1450 = "ManagedConnectionHandler";
	public final static String _1450_01 = "<init>";
	public final static String _1450_02 = "setResources";
	public final static String _1450_03 = "rollbackLocalTx";
	public final static String _1450_04 = "cciLocalTransactionStarted";
	public final static String _1450_05 = "cciLocalTransactionCompleted";
	public final static String _1450_06 = "spiLocalTransactionStarted";
	public final static String _1450_07 = "spiLocalTransactionCompleted";
	public final static String _1450_08 = "globalTransactionStarted";
	public final static String _1450_09 = "globalTransactionCompleted";
	public final static String _1450_10 = "closeByApplication";
	public final static String _1450_11 = "destroy";
	public final static String _1450_12 = "shrinked";
	public final static String _1450_13 = "invalidated";
	public final static String _1450_14 = "forcedClear";
	public final static String _1450_15 = "clear";
	public final static String _1450_16 = "checkStatus";
	public final static String _1450_17 = "tryShareLocalTransaction";
	public final static String _1450_18 = "shareLocalTransaction";
	public final static String _1450_19 = "enlistLocalTransaction";
	public final static String _1450_20 = "enlistXAResource";
	public final static String _1450_21 = "getConnection";
	/**
	 * Repeats the value of _1450_16, just as _1450_26 further down repeats _1450_17.
	 */
	public final static String _1450_22 = "checkStatus";
	public final static String _1450_23 = "associateWithEnlistedConnection";
	public final static String _1450_24 = "addConnectionEventListener";
	public final static String _1450_25 = "lazyEnlist";
	public final static String _1450_26 = "tryShareLocalTransaction";
	public final static String _1450_27 = "dissociateConnections";
	public final static String _1600 = "ManagedConnectionManager";
	public final static String _1600_01 = "<init>";
	public final static String _1600_02 = "lazyEnlist";
	public final static String _1600_03 = "associateConnection";
	public final static String _1600_04 = "allocateConnection";
	public final static String _1600_05 = "getConnection";
	public final static String _1600_06 = "getSubject";
	/**
	 * Like _1200 and _1750, this group has no <init> entry; its suffixes begin directly with an
	 * ordinary method name.
	 */
	public final static String _1650 = "ManagedConnectionPool";
	public final static String _1650_01 = "getConnection";
	public final static String _1650_02 = "getTransaction";
	public final static String _1650_03 = "returnConnection";
	public final static String _1650_04 = "removeConnection";
	public final static String _1650_05 = "clearMapping";
	public final static String _1650_06 = "destroy";
	public final static String _1650_07 = "registerConnection";
	public final static String _1650_08 = "unregisterConnection";
	public final static String _1650_09 = "checkoutRegisteredConnection";
	public final static String _1650_10 = "shrink";
	public final static String _1650_11 = "dissociate";
	public final static String _1650_12 = "invalidate";
	public final static String _1650_13 = "setPooledTimeout";
	public final static String _1650_14 = "setDissociationtimeout";
	public final static String _1650_15 = "setInvalidationtimeout";
	public final static String _1650_16 = "startTimer";
	public final static String _1650_17 = "checkShrinkAllowed";
	public final static String _1650_18 = "checkDisposableAllowed";
	public final static String _1650_19 = "createManagedConnection";
	public final static String _1650_20 = "get";
	public final static String _1650_21 = "put";
	public final static String _1650_22 = "getConnectionPool";
	public final static String _1650_23 = "remove";
	/**
	 * Holds the same value as _1650_06, so both keys yield destroy.
	 */
	public final static String _1650_24 = "destroy";
	public final static String _1650_25 = "invalidateAllConnections";
	public final static String _1650_26 = "idleConnections";
	public final static String _1750 = "ManagedConnectionState";
	public final static String _1750_01 = "isDissociatable";
	public final static String _1750_02 = "isInvalidatable";
	public final static String _1750_03 = "ableToShareTransaction";
	public final static String _1800 = "ManagedResourceAdapter";
	public final static String _1800_01 = "<init>";
	public final static String _1800_02 = "stop";
	public final static String _1800_03 = "start";
	public final static String _1800_04 = "endpointActivation";
	public final static String _1800_05 = "endpointDeactivation";
	public final static String _1800_06 = "getXAResources";
	public final static String _1800_07 = "getActivationSpecClass";
	public final static String _1800_08 = "getRealResourceAdapter";
	public final static String _1800_09 = "setLogger";
	public final static String _1800_10 = "completeRecovery";
	/**
	 * Each of the last four groups (_1800 to _1950) has the same shape: a class-name key, then
	 * <init> at _01, then its method entries.
	 */
	public final static String _1850 = "WorkExecutor";
	public final static String _1850_01 = "<init>";
	public final static String _1850_02 = "execute";
	public final static String _1850_03 = "shutdown";
	public final static String _1850_04 = "createThreads";
	public final static String _1900 = "WorkManager";
	public final static String _1900_01 = "<init>";
	public final static String _1900_02 = "init";
	public final static String _1900_03 = "doWork";
	public final static String _1900_04 = "startWork";
	public final static String _1900_05 = "scheduleWork";
	public final static String _1900_06 = "addWork";
	public final static String _1900_07 = "getXaResource";
	public final static String _1900_08 = "shutdown";
	public final static String _1950 = "WorkWrapper";
	public final static String _1950_01 = "<init>";
	public final static String _1950_02 = "run";
	public final static String _1950_03 = "waitState";
	public final static String _1950_04 = "checkState";
	public final static String _1950_05 = "setState";
	/**
	 * Last key in the class; a new group would take a number above 1950 or one of the gaps between
	 * existing groups.
	 */
	public final static String _1950_06 = "dealState";
}
