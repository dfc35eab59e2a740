/*
 * Turns a JNDI reference into a JDBC data source object. getObjectInstance accepts only a
 * PropertyReference, reads the JDBCBindInfo held in its first entry, and uses the data source ID
 * and type from it to pick one of three builders: a data source generated from the pool
 * configuration, a DataSourceWrapper around a common connection pool for the connection-pool and
 * XA types, or a ClusterDataSourceWrapper around a clustered pool. The two wrapper builders also
 * read sharing and authentication settings from the reference's properties. For the whole lookup
 * the thread context class loader is switched to the factory's own loader and restored afterward.
 */
package jeus.jdbc.common;

import java.util.Hashtable;
import java.util.Properties;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import jeus.connector.pool.ConnectionPoolException;
import jeus.container.resource.ResourceRefHelper;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ClusterDataSourceWrapper;
import jeus.jdbc.connectionpool.ClusteredConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.DataSourceWrapper;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.datasource.DataSourceIdAndType;
import jeus.jdbc.info.JDBCBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jndi.jns.common.PropertyReference;
import jeus.security.base.SecurityCommonService;
import jeus.server.service.JDBCResourceService;
import jeus.service.archive.ClassLoaderLeakPreventer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

public class JDBCCommonObjectFactory implements ObjectFactory {
	/*
     * (non-Javadoc)
     * 
     * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object,
     * javax.naming.Name, javax.naming.Context, java.util.Hashtable)
     */
    @Override
    public Object getObjectInstance(Object info, Name name, Context nameCtx, Hashtable<?, ?> env) throws Exception {
    	
    	// Any other object, including null, fails with a plain Exception before the class loader
    	// is touched.
    	if(!(info instanceof PropertyReference)) {
    		throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._406, info));
    	}
    	
        // Saves the caller's loader so the finally block can put it back whether a builder returns
        // or throws.
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Code run during the lookup that resolves classes through the context loader sees
            // this factory's loader rather than the caller's.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            
            PropertyReference ref = (PropertyReference) info;
            // The first entry's content must be a JDBCBindInfo; anything else ends in a
            // ClassCastException.
            JDBCBindInfo bindInfo = (JDBCBindInfo) ref.get(0).getContent();
        	DataSourceIdAndType idAndType = bindInfo.getDSIdAndType();
        	
        	// Without an ID and type no builder can be chosen, so the lookup fails with a message
        	// naming the JNDI export name.
        	if(idAndType == null) {
                throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._386, new Object[]{bindInfo.getJndiExportName()}));
        	}
        	
        	String dataSourceId = idAndType.getDataSourceId();
        	ClassLoaderLeakPreventer.preLoadJDBCThread();
            // CONNECTION_POOL_DATA_SOURCE falls through to XA_DATA_SOURCE, so both get the same
            // wrapper; any type outside the three cases reaches the default and raises
            // JeusRuntimeException.
            switch(idAndType.getType()) {
            	case DATA_SOURCE:
            		return getFromDataSource(dataSourceId, env);
            		
            	case CONNECTION_POOL_DATA_SOURCE:
            	case XA_DATA_SOURCE:
            		return getFromConnectionPoolDataSource(dataSourceId, env, ref.getProperties());
            		
            	case CLUSTER_DATA_SOURCE:
            		return getFromClusterDataSource(dataSourceId, env, ref.getProperties());
            	default:
            		throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._409));
            }

        } finally {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
    }
    
    private Object getFromDataSource(String dataSourceId, Hashtable<?, ?> env) throws Exception {
		// Reading the pool configuration runs under the code subject; the finally block logs out
		// again on success and on every exception.
		SecurityCommonService.loginCodeSubjectWithRuntimeException();
		try {
			JDBCConnectionPoolInfo poolInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceId);
			// An ID with no registered pool configuration is reported as a ConnectionPoolException
			// rather than returning null.
			if(poolInfo == null) {
				throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._426));
			}
			
			return DataSourceGenerator.getDataSource(poolInfo);
		} finally {
			SecurityCommonService.logoutWithRuntimeException();
		}
    }
    
    private Object getFromConnectionPoolDataSource(String dataSourceId, Hashtable<?, ?> env, Properties properties) throws Exception {
    	ConnectionPoolImpl cp = ConnectionPoolManager.getCommonConnectionPool(dataSourceId, env);
    	
		// Shareability and authentication type come from the reference's properties and are fixed
		// into the wrapper returned to the caller.
		boolean shareable = ResourceRefHelper.fetchShareable(properties);
		Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(properties);
		
		return new DataSourceWrapper(cp, shareable, resAuthType);
    }
    
    private Object getFromClusterDataSource(String dataSourceId, Hashtable<?, ?> env, Properties properties) throws Exception {
    	// Same steps as the connection-pool branch, but the pool comes from the cluster manager
    	// and the result is a ClusterDataSourceWrapper.
    	ClusteredConnectionPool pool = ClusterDataSourceManager.createdClusteredConnectionPool(dataSourceId, env);
    	
		boolean shareable = ResourceRefHelper.fetchShareable(properties);
		Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(properties);
    	
		return new ClusterDataSourceWrapper(pool, shareable, resAuthType);
    }
}
