/*
 * Builds each pooled connection for a pool. It picks credentials from the info array and asks the
 * data source for a pooled or XA connection, depending on the pool type. It then counts the
 * creation and wraps the result in a caching or non-caching JeusPooledConnection. That wrapper's
 * id is the export name, a hyphen and the creation count.
 */
package jeus.jdbc.queue;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

import jeus.jdbc.common.JeusCachePooledConnection;
import jeus.jdbc.common.JeusNonCachePooledConnection;
import jeus.jdbc.common.JeusPooledConnection;
import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.info.DynamicPoolStatsAndInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class JDBCConnectionCreator implements ElementCreationService {

    private final DataSource dataSrc;
    private final String idPrefix;
    private final ConnectionPoolInfo cpInfo;
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jdbc");
    private final DynamicPoolStatsAndInfo stats;

    public JDBCConnectionCreator( ConnectionPoolInfo cpInfo,
                                  DynamicPoolStatsAndInfo stats ) {

        this.stats = stats;
        this.dataSrc = cpInfo.getDataSource();
        this.idPrefix = cpInfo.getExportName() + "-";
        this.cpInfo = cpInfo;
    }

    public JeusPooledConnection createElement( Object[] conInfo ) throws Exception {

        PooledConnection pcon;

        String username;
        String password;
        // Credentials are used only when the array is a String[] of exactly two entries, user then
        // password. Null input, any other length, or an array created as Object[] falls back to
        // the data source's default login.
        if( conInfo!=null && conInfo.length==2 && conInfo instanceof String[] ) {
            username = (String)conInfo[0];
            password = ((String)conInfo[1]);
        } else {
            username = password = null;
        }

		int type = cpInfo.getPoolType();

		// pool types 1 and 3 use a ConnectionPoolDataSource, all others an XADataSource
		if (type == 1 || type == 3) {
			if( username == null ) {
				pcon = ((ConnectionPoolDataSource)dataSrc).getPooledConnection();
			}else {
				pcon = ((ConnectionPoolDataSource)dataSrc).getPooledConnection( username, password );
			}
        } else {
			if( username == null ) {
				pcon = ((XADataSource)dataSrc).getXAConnection();
			} else {
				pcon = ((XADataSource)dataSrc).getXAConnection( username, password );
			}
        }

        // The count is incremented before it is read, so the id suffix includes this creation. For
        // export name "ds" and a count of 4 after the increment, the id is "ds-4".
        stats.incCreateCount();
        long createCount = stats.getCreatCountStat().getCount();

        if (logger.isLoggable(JeusMessage_JDBC._310_LEVEL)) {
            logger.log(JeusMessage_JDBC._310_LEVEL, JeusMessage_JDBC._310, pcon);
        }

        // A statement caching size of zero or less selects the non-caching wrapper.
        if( cpInfo.getStmtCachingSize() > 0 ) {
            return new JeusCachePooledConnection( pcon, idPrefix+createCount, stats, cpInfo );
        } else {
            return new JeusNonCachePooledConnection( pcon, idPrefix+createCount, stats, cpInfo );
        }
    }
}
