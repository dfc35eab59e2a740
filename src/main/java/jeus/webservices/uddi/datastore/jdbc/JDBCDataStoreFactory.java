package jeus.webservices.uddi.datastore.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.juddi.datastore.DataStore;
import org.apache.juddi.datastore.DataStoreFactory;
import org.apache.juddi.datastore.jdbc.JDBCDataStore;

/**
 * Wraps a JDBCData store instance so that it can be used in a servlet
 * container. This class behaves as requested in the <code>DataStoreFactory</code>
 * class. See that class for more information.
 */
public class JDBCDataStoreFactory extends DataStoreFactory
{
    public void init()
    {	
    }

    public void destroy()
    {
    }

    public DataStore acquireDataStore()
    {
        // the store acquires its connection from the ConnectionManager when it first needs one
        return new JDBCDataStore();
    }

    public void releaseDataStore(DataStore datastore)
    {       
        // The datastore must come from acquireDataStore; any other DataStore type fails this cast.
        Connection _conn = ((JDBCDataStore) datastore).getConnection();
        
    	try
    	{
    		// Needed because acquireDataStore can hand out a store with a null connection.
    		if(_conn != null)
    			_conn.close();                   		
    	}
    	catch (SQLException sqlex)
    	{
		sqlex.printStackTrace();
    	}
    }
}
