package jeus.security.impl.aznrep.db;

import java.util.Map;
import java.util.Properties;

import jeus.security.impl.atnrep.db.DBSubjectQueryImpl;
import jeus.security.resource.DBPolicyQuery;

/**
 * The policies of a domain in a database given by the settings of the realm: a
 * "datasource-id" of the server, or a JDBC "driver", "url", "username" and "password".
 */
public class DBPolicyQueryImpl extends DBPolicyQuery {
    public DBPolicyQueryImpl(String domainName, Map<String, String> settings, Properties queries) {
        super(domainName);
        this.connectionUtil = DBSubjectQueryImpl.connectionUtil(settings);
        setProp(queries);
    }
}
