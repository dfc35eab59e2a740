package jeus.security.resource;

import jeus.security.util.JNDIDataSourceConnectionUtil;

/**
 * The policies of a domain in the database of a data source bound in JNDI under the export
 * name. The statements are set afterwards with setProp.
 */
public class CustomDBPolicyQuery extends DBPolicyQuery {
    public CustomDBPolicyQuery(String domainName, String exportName) {
        super(domainName);
        this.connectionUtil = new JNDIDataSourceConnectionUtil(exportName);
    }
}
