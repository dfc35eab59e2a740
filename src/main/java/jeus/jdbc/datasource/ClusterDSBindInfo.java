/*
 * Holds the settings for a clustered data source: the name it is bound under, an ordered list of
 * member data-source names, a backup delegate name, and a flag that setPreMakeBackupConnection
 * sets and isPreConn reads. DBDSBinder passes an instance to ClusterConnectionPool and binds the
 * result under getExportName. validate should run first, because toString and getDSList walk
 * dataSourceList without a null check.
 */
package jeus.jdbc.datasource;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;

import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ClusterDSBindInfo implements Serializable {
	
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jdbc");

	
	private String exportName = "";
	
	private boolean isPreConn;
	
	private List dataSourceList;

	private String backupDeletage = "";

	public void validate() throws JeusException{
		if(exportName.equals("")) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "ClusterDSBindInfo", "validate", JeusMessage_JDBC._44);
			throw new JeusException(JeusMessage_JDBC._44);
		}	
		if(dataSourceList == null) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, "ClusterDSBindInfo", "validate", JeusMessage_JDBC._330);
			throw new JeusException(JeusMessage_JDBC._330);
		}
	}
		
	public String getExportName() {
		return exportName;
	}

	public void setExportName(String name) {
		this.exportName = name;
	}

	public List getDataSourceList() {
		return dataSourceList;
	}
	
	public void setDataSourceList(List list){ 
		dataSourceList = list;
	}
	
	public void setPreMakeBackupConnection(boolean isPreConn){ 
		this.isPreConn = isPreConn;
	}
	
	public boolean isPreConn() {
		return isPreConn;
	}

	public String toString() {
		StringBuffer s = dsListToString();
		return exportName + "(" + s.toString() + ")";
	}
	
	public String getDSList() {
		StringBuffer s = dsListToString();
		return s.toString();
	}
	
	/**
	 * Joins the list entries with commas and no spaces, so a list of a, b, c gives "a,b,c" and an
	 * empty list gives "". Each entry is cast to String, so any other element type throws
	 * ClassCastException.
	 */
	private StringBuffer dsListToString() {
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < dataSourceList.size(); i++) {
			s.append((String)dataSourceList.get(i));
			if(i != dataSourceList.size() - 1)
				s.append(",");
		}	
		return s;
	}
	
	public String getBackupDelegate() {
		return backupDeletage;
	}
	
	public void setBackupDelegate (String delegate) {
		backupDeletage = delegate;
	}
	
}
