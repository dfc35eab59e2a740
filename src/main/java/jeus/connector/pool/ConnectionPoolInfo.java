package jeus.connector.pool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

/**
 * This class provides the metadata for connection pool management.
 */
public abstract class ConnectionPoolInfo implements Serializable {
    /**
     * Keep this value fixed. Changing it makes streams written with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6381603074035726977L;

    /**
     * These are the values for destroyPolicy. The setter stores any int, so callers must pass one
     * of these two.
     */
    public static final int FAILED_CONNECTION_ONLY = 0;
    public static final int ALL_CONNECTIONS = 1;

    /**
     * Used for the management. For a DB data source, it represents the DB data source name, for
     * a resource adapter and impotent resourcem, a generated ID.
     */
    private String connectionPoolId;

    /**
     * The JNDI export name.
     */
    private String jndiExportName;

    /**
     * The connection pool type.
     */
    private ConnectionPoolType poolType;

    /**
     * Indicates whether the managed connection supports a local transaction.
     */
    private boolean localTxSupported;

    /**
     * Indicates whether the managed connection supports a xa transaction.
     */
    private boolean jtaSupported;

    //configure attributes------------------------------------------------
    /**
     * The minimum connection pool size.
     */
    private volatile int minPoolSize = 2;

    /**
     * The maximum connection pool size.
     */
    private volatile int maxPoolSize = 30;

    /**
     * The connection pool size step.
     */
    private volatile int poolSizeStep = 1;

    /**
     * The connection pool checking period.
     */
    private volatile long poolPeriod = 10 * 3600 * 1000;

    /**
     * The policy trying to wait for completion of transactions when the connection pool size is maximum.
     */
    private volatile boolean shouldWaitForConnection;

    /**
     * The waiting time for which we want to wait for completion of transactions.
     * This value is meaningful only when shouldWaitForConnection is true.
     */
    private volatile long waitTimeoutInMillis;

    /**
     * The maximum of use count for a connection.
     */
    private volatile int maxUseCount;

    /**
     * true to use the connection validation, false to not use.
     * If set to true, the connection validation is performed right before assigning the connection to the application.
     */
    private volatile boolean useConnectionValidation;
    /**
     * Time after which validation of a connection would be performed again.
     */
    private volatile long nonValidationInterval;
    /**
     * The connection validation period.
     * If set to greater than zero, then the thread for checking connection validation is launched.
     */
    private volatile long connectionValidationPeriod;

    /**
     * The number of retries when a validation checking result is false.
     */
    private volatile int validationRetrialCount;

    /**
     * The policy for destroying connections when validation fails,
     * either FAILED_CONNECTION_ONLY or ALL_CONNECTIONS.
     */
    private volatile int destroyPolicy;

    /**
     * Indicates whether the connection tracing is activated or not.
     */
    private volatile boolean useConnectionTrace;

    /**
     * Indicates whether the connection acquisition tracing is activated or not.
     */
    private volatile boolean useGetConnectionTrace;

    /**
     * Indicates whether the local transaction tracing is activated or not.
     */
    private volatile boolean useLocalTransactionTrace;

    /**
     * Indicates which action would be taken upon connection leak while in a transaction
     */
    protected volatile int actionOnConnectionLeak;

    /**
     * The timeout for destroying connections.
     */
    private volatile long destroyTimeout = 10 * 1000;

    private boolean matchNeeded;
    private boolean allowDisposableConnectionWhenMatchFailed;

    /**
     * This field is transient and is not serialized. readObject recreates it starting at zero.
     */
    private transient AtomicInteger generation = new AtomicInteger();
    
    /**
     * This may stay null, because getProperties covers the null case.
     */
    private Set<ResourceConfigurationProperty> properties; 

    public void setPoolType(ConnectionPoolType poolType) {
        this.poolType = poolType;
    }

    public ConnectionPoolType getPoolType() {
        return poolType;
    }

    /**
     * Indicates whether the managed connection supports a local transaction.
     *
     * @return true if supports
     */
    public boolean isLocalTxSupported() {
        return localTxSupported;
    }

    /**
     * Sets whether the managed connection supports a local transaction.
     *
     * @param localTxSupported true to support
     */
    public void setLocalTxSupported(boolean localTxSupported) {
        this.localTxSupported = localTxSupported;
    }

    /**
     * Indicates whether the managed connection supports a xa transaction.
     *
     * @return true if supports
     */
    public boolean isJtaSupported() {
        return jtaSupported;
    }

    /**
     * Sets whether the managed connection supports a xa transaction.
     *
     * @param xaTxSupported true to support
     */
    public void setJtaSupported(boolean xaTxSupported) {
        this.jtaSupported = xaTxSupported;
    }

    /**
     * Returns the minimum connection pool size.
     *
     * @return the minimum connection pool size
     */
    public int getMinPoolSize() {
        return minPoolSize;
    }

    /**
     * Sets the minimum connection pool size.
     *
     * @param min the minimum connection pool size
     */
    public void setMinPoolSize(int min) {
        // Nothing here checks the new value against maxPoolSize; validateNumerics enforces min <=
        // max. The field is volatile, so other threads see the new value without locking.
        this.minPoolSize = min;
    }

    /**
     * Returns the maximum connection pool size.
     *
     * @return the maximum connection pool size
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * Sets the maximum connection pool size.
     *
     * @param max the maximum connection pool size
     */
    public void setMaxPoolSize(int max) {
        this.maxPoolSize = max;
    }
    
    public Set<ResourceConfigurationProperty> getProperties() {
        // When no set has been attached, each call returns a new empty set that is not stored.
        // Adding to that set has no effect, so use setProperties to attach one. An attached set is
        // returned by reference, so changes to it are visible through this object.
        if(properties==null){
            return new HashSet<ResourceConfigurationProperty>();
        }else{
            return properties;
        }
    }
    public void setProperties(Set<ResourceConfigurationProperty> properties) {
        this.properties = properties;
    }        

    /**
     * Returns the connection pool size step.
     *
     * @return the connection pool size step.
     */
    public int getPoolSizeStep() {
        return poolSizeStep;
    }

    /**
     * Sets the connection pool size step.
     *
     * @param step the connection pool size step.
     */
    public void setPoolSizeStep(int step) {
        this.poolSizeStep = step;
    }


    /**
     * Returns the connection pool checking period.
     *
     * @return the connection pool checking period
     */
    public long getPoolPeriod() {
        return poolPeriod;
    }

    /**
     * Sets the connection pool checking period.
     *
     * @param poolPeriod the connection pool checking period
     */
    public void setPoolPeriod(long poolPeriod) {
        this.poolPeriod = poolPeriod;
    }

    /**
     * Indicates whether the policy trying to wait for completion of transactions
     */
    public boolean shouldWaitForConnection() {
        return shouldWaitForConnection;
    }

    /**
     * Set whether the policy trying to wait for completion of transactions
     */
    public void setShouldWaitForConnection(boolean shouldWaitForConnection) {
        this.shouldWaitForConnection = shouldWaitForConnection;
    }

    /**
     * The waiting time for which we want to wait for completion of transactions.
     */
    public long getWaitTimeoutInMillis() {
        return waitTimeoutInMillis;
    }

    /**
     * Set the waiting time for which we want to wait for completion of transactions.
     */
    public void setWaitTimeoutInMillis(long waitTimeoutInMillis) {
        this.waitTimeoutInMillis = waitTimeoutInMillis;
    }

    public String getConnectionPoolId() {
        return connectionPoolId;
    }

    public void setConnectionPoolId(String connectionPoolId) {
        this.connectionPoolId = connectionPoolId;
    }

    public void setJndiExportName(String jndiExportName) {
        this.jndiExportName = jndiExportName;
    }

    public String getJndiExportName() {
        return jndiExportName;
    }

    public int getGeneration() {
        return generation.get();
    }

    /**
     * This increment is unconditional, unlike compareAndIncrementGeneration.
     */
    public void incrementGeneration() {
        generation.incrementAndGet();
    }

    /**
     * The counter is incremented only if no other thread has changed it since the caller read it.
     * For example, expected 3 with the counter at 3 sets it to 4 and returns true. With the
     * counter already at 4, it returns false and changes nothing.
     */
    public boolean compareAndIncrementGeneration(int expected) {
        return generation.compareAndSet(expected, expected + 1);
    }

    /**
     * Returns the maximum of use count of a connection.
     *
     * @return the maximum of use count of a connection.
     */
    public int getMaxUseCount() {
        return maxUseCount;
    }

    /**
     * Sets the maximum of use count of a connection.
     *
     * @param maxUseCount the maximum of use count of a connection.
     */
    public void setMaxUseCount(int maxUseCount) {
        this.maxUseCount = maxUseCount;
    }

    /**
     * Returns the connection validation checking period.
     *
     * @return the connection validation checking period
     */
    public long getConnectionValidationPeriod() {
        return connectionValidationPeriod;
    }

    /**
     * Sets the connection validation checking period.
     *
     * @param connectionValidationPeriod the connection validation checking period
     */
    public void setConnectionValidationPeriod(long connectionValidationPeriod) {
        this.connectionValidationPeriod = connectionValidationPeriod;
    }

    /**
     * Returns the non validation interval.
     * see the {@link ConnectionPoolInfo#nonValidationInterval}.
     *
     * @return the non validation interval.
     */
    public long getNonValidationInterval() {
        return nonValidationInterval;
    }

    /**
     * Sets the non validation interval.
     * see the {@link ConnectionPoolInfo#nonValidationInterval}.
     *
     * @param nonValidationInterval the non validation interval
     */
    public void setNonValidationInterval(long nonValidationInterval) {
        this.nonValidationInterval = nonValidationInterval;
    }

    public int getDestroyPolicyOnConnectionValidation() {
        return destroyPolicy;
    }

    public void setDestroyPolicyOnConnectionValidation(int destroyPolicy) {
        this.destroyPolicy = destroyPolicy;
    }

    /**
     * Returns the number of retries when a validation checking result is false.
     * See the {@link ConnectionPoolInfo#validationRetrialCount}.
     *
     * @return the number of retries when a validation checking result is false.
     */
    public int getValidationRetrialCount() {
        return validationRetrialCount;
    }

    public void setValidationRetrialCount(int validationRetrialCount) {
        this.validationRetrialCount = validationRetrialCount;
    }

    /**
     * Indicates whether connection validation should be used.
     *
     * @return true if connection validation should be used
     */
    public boolean needConnectionValidation() {
        return useConnectionValidation;
    }

    /**
     * Sets whether connection validation should be used.
     */
    public void setNeedConnectionValidation(boolean b) {
        useConnectionValidation = b;
    }


    /**
     * Returns true if a connection match is needed.
     */
    public boolean isConnectionMatchNeeded() {
        return matchNeeded;
    }

    /**
     * Sets a flag which indicates if a connection match is needed.
     */
    public void setUseMatchConnection(boolean matchNeeded) {
        this.matchNeeded = matchNeeded;
    }

    public void setAllowDisposableConnectionWhenMatchFailed(boolean b) {
        this.allowDisposableConnectionWhenMatchFailed = b;
    }

    public boolean isAllowDisposableConnectionWhenMatchFailed() {
        return allowDisposableConnectionWhenMatchFailed;
    }

    /**
     * After this value is set, it indicates which action should be taken upon
     * connection leak while in a transaction.
     */
    public int getActionOnConnectionLeak() {
        return actionOnConnectionLeak;
    }

    public void setActionOnConnectionLeak(int actionOnConnectionLeak) {
        this.actionOnConnectionLeak = actionOnConnectionLeak;
    }

    public long getDestroyTimeout() {
        return destroyTimeout;
    }

    public void setDestroyTimeout(long destroyTimeout) {
        this.destroyTimeout = destroyTimeout;
    }

    public void setConnectionTraceEnabled(boolean useConnectionTracing) {
        this.useConnectionTrace = useConnectionTracing;
    }

    public boolean isConnectionTraceEnabled() {
        return useConnectionTrace;
    }

    public boolean isUseLocalTransactionTrace() {
        // The local transaction flag counts only while connection tracing as a whole is on. Its
        // own value is kept, so turning tracing back on restores it.
        return isConnectionTraceEnabled() ? useLocalTransactionTrace : false;
    }

    public void setUseLocalTransactionTrace(boolean useLocalTransactionTrace) {
        this.useLocalTransactionTrace = useLocalTransactionTrace;
    }

    public boolean isUseGetConnectionTrace() {
        // The same rule applies here: the get-connection flag counts only while connection tracing
        // is on, and its stored value is kept.
        return isConnectionTraceEnabled() ? useGetConnectionTrace : false;
    }

    public void setUseGetConnectionTrace(boolean useGetConnectionTrace) {
        this.useGetConnectionTrace = useGetConnectionTrace;
    }


    /**
     * Verifies the specified numeric values.
     * 		<ul><li>The minimum number must be greater than or equal to zero.</li>
     * 		    <li>The maximum number must be greater than or equal to the minimum number.</li>
     * 		    <li>The step must be greater than or equal to zero; it may be zero only when the minimum equals the maximum</li>
     * 		    <li>The waiting time must be greater than or equal to zero when waiting connection is enabled.</li>
     * 		    <li>The connection pool checking period must be greater than or equal to zero</li>
     * 		    <li>The use count of a connection must be greater than or equal to zero</li>
     * 			<li>The period for testing a query must be greater than or equal to 0</li>
     * 		</ul>
     *
     * @param dsName         the name of a data source.
     * @param min            the minimum number of connections
     * @param max            the maximum number of connections of a connection pool
     * @param step           the number of connections by which a connection pool increases/decreases
     * @param enableWait     indicates whether or not the waiting policy will be used
     * @param waitingTime    the time for which the data source will wait when the number of connections currently
     *                       in the pool is greater than the maximum value and the waiting property is set to true.
     * @param checkingPeriod the period for which the pool checks itself to increase or decrease in pool size.
     * @param maxUseCount    indicates how many times a connection can be used.
     * @param checkingQueryPeriod Indicates how much the query should be tested.                     
     */
    public static void validateNumerics(final String dsName,
                                        final int min, final int max, final int step,
                                        final boolean enableWait, final long waitingTime,
                                        final long checkingPeriod, final int maxUseCount,
                                        final long checkingQueryPeriod) throws DBDataSourceException {
        // The checks run in this order, and the first rule broken throws. Values after it are not
        // checked.
        if (min < 0) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._47,new Object[]{dsName, min}));
        }

        // A negative max is reported with the same message as min > max.
        if (max < 0) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._48,new Object[]{dsName, min, max}));
        }

        if (min > max) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._48,new Object[]{dsName, min, max}));
        }

        // A zero step is allowed only for a fixed-size pool. For example, min = max = 10 with step
        // 0 passes, but min 2 and max 30 with step 0 throws.
        if (step == 0) {
            if (min != max) {
                throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._56,new Object[]{dsName, step}));
            }
        } else {
            if (step < 0) {
                throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._49,new Object[]{dsName, step}));
            }
        }

        // The waiting time is checked only when waiting is enabled. When waiting is disabled, a
        // negative value passes.
        if (enableWait) {
            if (waitingTime < 0) {
                throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._51,new Object[]{dsName, waitingTime}));
            }
        }

        if (checkingPeriod < 0) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._50,new Object[]{dsName, checkingPeriod}));
        }

        // Zero passes every check in this method, including maxUseCount and checkingQueryPeriod.
        if (maxUseCount < 0) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._53,new Object[]{dsName, maxUseCount}));
        }

        if (checkingQueryPeriod < 0) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._80,new Object[]{dsName, checkingQueryPeriod}));
        }
    }

    /**
     * Deserialization does not run this class's field initializers, so without this step the
     * transient generation would stay null and the generation methods would throw. After reading,
     * the counter restarts at 0 whatever its value was before serialization.
     */
    /**
     * The number of connections in use at the last periodic sample.
     */
    private transient volatile int recentActiveConnectionNumber;

    public void periodicallyRecordActiveConnectionNumber(int activeConnectionNumber) {
        recentActiveConnectionNumber = activeConnectionNumber;
    }

    public int getRecentActiveConnectionNumber() {
        return recentActiveConnectionNumber;
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        generation = new AtomicInteger();
    }
}
