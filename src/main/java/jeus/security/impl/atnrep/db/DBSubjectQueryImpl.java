package jeus.security.impl.atnrep.db;

import java.util.Map;
import java.util.Properties;

import jeus.security.resource.DBSubjectQuery;
import jeus.security.util.DBRealmConnectionUtil;
import jeus.security.util.DataSourceConnectionUtil;
import jeus.security.util.DriverConnectionUtil;

/**
 * The users and groups of a domain in a database given by the settings of the realm: a
 * "datasource-id" of the server, or a JDBC "driver", "url", "username" and "password".
 */
public class DBSubjectQueryImpl extends DBSubjectQuery {
    public DBSubjectQueryImpl(String domainName, Map<String, String> settings, Properties queries) {
        super(domainName);
        this.connectionUtil = connectionUtil(settings);
        setProp(queries);
    }

    /** The connections the settings name. */
    public static DBRealmConnectionUtil connectionUtil(Map<String, String> settings) {
        String dataSourceId = settings.get("datasource-id");
        if (dataSourceId != null) {
            return new DataSourceConnectionUtil(dataSourceId);
        }
        return new DriverConnectionUtil(settings.get("driver"), settings.get("url"), settings.get("username"), settings.get("password"));
    }
}
