package jeus.management.j2ee;

import java.rmi.RemoteException;
import java.util.Hashtable;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.Stats;
import jeus.jdbc.connectionpool.CPInfo;

/**
 * The JDBC resource of an engine container (JSR-77 JDBCResource): its data sources and the control of their connection pools.
 */
public interface JDBCResourceMBean extends J2EEResourceMBean, StatisticsProvider {
	String getContainerName();

	String[] getjdbcDataSources();

	void addJDBCDataSourceStats(JDBCConnectionPoolStats stats);

	Stats getstats();

	CPInfo[] getCPInfo() throws RemoteException;

	void enableCP(String cpname) throws RemoteException;

	void disableCP(String cpname) throws RemoteException;

	void shrinkCP(String cpname) throws RemoteException;

	void resyncCP(String cpname) throws RemoteException;

	void updateCP(String cpname, Hashtable properties) throws RemoteException;

	void enableAll() throws RemoteException;

	void disableAll() throws RemoteException;

	void shrinkAll() throws RemoteException;

	void resyncAll() throws RemoteException;

	String[] updateAll(Hashtable properties) throws RemoteException;

	/** Moves a cluster data source back to its primary data source. */
	void failbackClusterDataSource(String exportName) throws RemoteException;

	/** The data sources a cluster data source is made of. */
	String[] getDataSourceListOfClusterDataSource(String exportName) throws RemoteException;
}
