/*
 * Closes a pooled connection the pool discards and records each attempt in the close count.
 */
package jeus.jdbc.queue;

import javax.sql.PooledConnection;

import jeus.jdbc.info.DynamicPoolStatsAndInfo;

public class JDBCConnectionDestroyer implements ElementFinalizeService {

    private final DynamicPoolStatsAndInfo stats;

    public JDBCConnectionDestroyer( DynamicPoolStatsAndInfo statsHolder ) {
        this.stats = statsHolder;
    }

    public void destroyElement( Object ele ) throws Exception {
        try {
            PooledConnection pcon = (PooledConnection) ele;
            pcon.close();
        } finally {
            stats.incCloseCount();
        }
    }
}
