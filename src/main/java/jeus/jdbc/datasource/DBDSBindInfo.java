/*
 * Carries the configuration of one JDBC data source from its setters to the binder: vendor, export
 * name, driver class, pool sizing, waiting, delegation, DBA, check-query, caching and credential
 * options. validate enforces the consistency rules before binding; on the first violation it logs
 * at FINEST and then throws JeusException. DBDSBinder.bind reads getDataSourceType to choose
 * between a connection pool and a plain data source, and getVendor to choose the pool class. Some
 * accessor pairs are aliases over one field, such as setAutoCommit and setAutoCommitValue.
 */
package jeus.jdbc.datasource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class DBDSBindInfo implements Serializable {
	
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jdbc");
	
	/**
	 * Type codes stored in datasourceType. getDataSourceType(String) yields only 0 to 3, and
	 * DBDSBinder.bind treats any code of CPDS or above as a pool.
	 */
	public static final int DS = 0;
	public static final int CPDS = 1;
	public static final int XADS = 2;
	public static final int LOCALXADS = 3;
	public static final int CLUSTER = 4;
	
	private String vendor = "";
	
	private String exportName = "";
	
	private String dataSourceClassName = "";
	
	/**
	 * Public, and nothing checks elements on insert. validate casts every element to
	 * ConnectorProperty, so any other element type makes validate throw ClassCastException.
	 */
	public Vector properties = new Vector(); 
		
	private int datasourceType;
	
	private int min = 2;
	
	private int max = 10;
	
	private int step = 2;
	
	/**
	 * Evaluates to 1,800,000; validate only requires it to be non-negative.
	 */
	private long resizingPeriod = 30 * 60 * 1000;
	
	private boolean waiting;
	
	/**
	 * validate checks this only when waiting is true, so a negative value is accepted while
	 * waiting is false.
	 */
	private long waitingTime = 10000;
	
	private boolean delegationRequired;
	
	private String nullTxDelegate = "";
	
	/**
	 * Defaults to 0; validate rejects only negative values.
	 */
	private int maxUseCount;

	private boolean dbaRequired;
	
	private String dbaDelegate = "";
	
	/**
	 * validate checks neither this -1 default nor the -1 defaults of stmtCachingSize and
	 * fetchSize.
	 */
	private int dbaTO = -1;
		
	private String checkQuery;
	
    private String backupDeletage = "";
    
    private int stmtCachingSize = -1;
    
    private int fetchSize = -1;
    
    private boolean autoCommitValue;
    
    private String checkQueryClass;

    private long checkQueryPeriod;
    
    private String userName;
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so an instance missing both
	 * exportName and vendor reports only _44.
	 */
	public void validate() throws JeusException{
		if(exportName.equals("")) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._44);
			throw new JeusException(JeusMessage_JDBC._44);
		}	
		
		if(vendor.equals("")) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._45, exportName);
			throw new JeusException(JeusMessage_JDBC._45, exportName);
		}
		
		if(dataSourceClassName.equals("")){
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._100, exportName);
			throw new JeusException(JeusMessage_JDBC._100, exportName);
		}
		// Only the five lowercase names pass, compared case-sensitively, so "Oracle" fails here
		// even though DBDSBinder matches vendors ignoring case.
		if(!(vendor.equals("oracle") || vendor.equals("sybase") || vendor.equals("mssql") || vendor.equals("db2") || vendor.equals("others"))) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._46,  new String[] {exportName, vendor});
			throw new JeusException(JeusMessage_JDBC._46,  new String[] {exportName, vendor});
		}
		
		//validate each connector property
		
		Enumeration e;
		// Properties are validated in Vector order, and the first one that fails aborts validate.
		for(e = properties.elements(); e.hasMoreElements();){
			((ConnectorProperty)e.nextElement()).validate();
		}
		
		if(min < 0) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._47,  new String[] {exportName, Integer.toString(min)});
			throw new JeusException(JeusMessage_JDBC._47,  new String[] {exportName, Integer.toString(min)});
		}
		
		// Together with the min check, this requires 0 <= min <= max and max >= 1. For example,
		// min=3 and max=2 fails with _48, which reports max.
		if(!((max > 0) && (min <= max))) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._48,  new String[] {exportName, Integer.toString(max)});
			throw new JeusException(JeusMessage_JDBC._48,  new String[] {exportName, Integer.toString(max)});
		}

		// Step 0 is allowed only for a fixed-size pool: min=max=5 with step=0 passes, while min=2,
		// max=10, step=0 fails with _56. Any other step must lie in 1..max, so step=12 with max=10
		// fails with _49.
		if(step == 0) {
			if(min != max) {
				if(logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._56,  new String[] {exportName, Integer.toString(step)});
				throw new JeusException(JeusMessage_JDBC._56,  new String[] {exportName, Integer.toString(step)});        
			}
		} else if ((step < 1) || (step > max)) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._49,  new String[] {exportName, Integer.toString(step)});
			throw new JeusException(JeusMessage_JDBC._49,  new String[] {exportName, Integer.toString(step)});        
		}
		
		if(resizingPeriod < 0) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._50,  new String[] {exportName, Long.toString(resizingPeriod)});
			throw new JeusException(JeusMessage_JDBC._50,  new String[] {exportName, Long.toString(resizingPeriod)});        
		}
		
		if(waiting && (waitingTime < 0)) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._51,  new String[] {exportName, Long.toString(waitingTime)});
			throw new JeusException(JeusMessage_JDBC._51,  new String[] {exportName, Long.toString(waitingTime)});        
		}
		
		if(maxUseCount < 0) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "DBDSBindInfo", "validate", JeusMessage_JDBC._53,  new String[] {exportName, Integer.toString(maxUseCount)});
			throw new JeusException(JeusMessage_JDBC._53,  new String[] {exportName, Integer.toString(maxUseCount)});        
		}
	}
		
	public String getVendor() {
		return vendor;
	}

	public void setVendor(String name) {
		this.vendor = name;
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String name) {
		this.exportName = name;
	}

	public String getDataSourceClassName() {
		return dataSourceClassName;
	}

	public void setDataSourceClassName(String className) {
		this.dataSourceClassName = className;
	}

	public int getDataSourceType() {
		return datasourceType;
	}
	
	public void setDataSourceType(int type) {
		this.datasourceType = type;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
	
	public int getStep() {
		return step;
	}
	
	public void setStep(int step) {
		this.step = step;
	}

	public long getResizingPeriod() {
		return resizingPeriod;
	}

	public void setResizingPeriod(long resizingPeriod) {
		this.resizingPeriod = resizingPeriod;
	}

	public boolean getWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public long getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public boolean isDelegationRequired() {
		return delegationRequired;
	}

	public void setDelegationRequired(boolean required) {
		this.delegationRequired = required;
	}

	public String getNullTxDelegate() {
		return nullTxDelegate;
	}

	public void setNullTxDelegate(String delegate) {
		this.nullTxDelegate = delegate;
	}

	public void setMaxUseCount(int maxUseCount) {
		this.maxUseCount = maxUseCount;
	}

	public int getMaxUseCount() {
		return maxUseCount;
	}
	
	public boolean isDBARequired() {
		return dbaRequired;
	}
	
	public void setDBARequired(boolean required) {
		dbaRequired = required;
	}
	
	public String getDBADelegate() {
		return dbaDelegate;
	}
	
	public void setDBADelegate(String delegate) {
		this.dbaDelegate = delegate;
	}

	public void setCheckQuery(String checkQuery) {
		this.checkQuery = checkQuery;
	}
	
	public String getCheckQuery() {
		// Turns an empty query into null and stores that back, so callers need only test for null
		// and later calls also see null.
		if(checkQuery != null && checkQuery.equals(""))
			checkQuery = null;
		return checkQuery;
	}
	
	public int getDbaTO() {
		return dbaTO;
	}

	public void setDbaTO(int i) {
		dbaTO = i;
	}

	public String getBackupDelegate() {
		return backupDeletage;
	}

	public void setBackupDelegate(String backupDelegate) {
		backupDeletage = backupDelegate;
	}
	
	public void setStmtCachingSize(int stmtCachingSize) {
		this.stmtCachingSize = stmtCachingSize;
	}
	
	public int getStmtCachingSize() {
		return stmtCachingSize;
	}

	public String toString(){
		return exportName + "(" + dataSourceClassName + ")";
	}

    /**
     * Converts the textual type name through the static lookup below. An unknown name throws
     * JeusRuntimeException and leaves the stored type unchanged.
     */
    public void setDataSourceType(String str) {
        this.datasourceType = getDataSourceType(str);
    }
    
    public static int getDataSourceType(String str){
  
        // Matching ignores case, so "xadatasource" gives 2. Null or any other text, including
        // "Cluster", falls through to the throw, so CLUSTER is never produced here.
        if(str != null && str.equalsIgnoreCase("DataSource")) return 0;
        else if(str != null && str.equalsIgnoreCase("ConnectionPoolDataSource")) return 1;
        else if(str != null && str.equalsIgnoreCase("XADataSource")) return 2;
        else if(str != null && str.equalsIgnoreCase("LocalXADataSource")) return 3;

        if (logger.isLoggable(Level.FINEST))
			logger.logp(Level.FINEST,"DBDSBindInfo","getDataSourceType",JeusMessage_JDBC._331);
		// The FINEST log entry omits str, while the exception carries it.
		throw new JeusRuntimeException(JeusMessage_JDBC._331,str);
	
    }
    
    public int getFetchSize() {
		return fetchSize;
	}
	
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
	
	public void setAutoCommitValue(boolean autoCommitValue) {
		this.autoCommitValue = autoCommitValue;
	}
	
	public boolean getAutoCommitValue() {
		return autoCommitValue;
	}
	
	public void setCheckQueryClassName(String checkQueryClass) {
		this.checkQueryClass = checkQueryClass;
	}
	
	public String getCheckQueryClassName() {
		return checkQueryClass;
	}

	public void setCheckQueryPeriod(long checkQueryPeriod) {
		this.checkQueryPeriod = checkQueryPeriod;
	}
	
	public long getCheckQueryPeriod() {
		return checkQueryPeriod;
	}
	
	public void setUser (String userName) {
		this.userName = userName;
	}
	
	public String getUserName () {
		return userName;
	}

	/**
	 * The timeout, in milliseconds, of one database operation.
	 */
	private int operationTO = 30000;
	/**
	 * Whether the password in the configuration is stored encrypted, and with which algorithm.
	 */
	private boolean encrypt;
	private String cipherAlgo;

	public int getOperationTO() {
		return operationTO;
	}

	public void setOperationTO(int operationTO) {
		this.operationTO = operationTO;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getCipherAlgo() {
		return cipherAlgo;
	}

	public void setCipherAlgo(String cipherAlgo) {
		this.cipherAlgo = cipherAlgo;
	}

	/**
	 * Alias of setAutoCommitValue. This method and getAutoCommitVal share the autoCommitValue
	 * field, which defaults to false.
	 */
	public void setAutoCommit(boolean autoCommit) {
		setAutoCommitValue(autoCommit);
	}

	public boolean getAutoCommitVal() {
		return getAutoCommitValue();
	}
}
