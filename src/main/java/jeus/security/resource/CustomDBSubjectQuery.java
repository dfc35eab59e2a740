package jeus.security.resource;

import jeus.security.util.JNDIDataSourceConnectionUtil;

/**
 * The users and groups of a domain in the database of a data source bound in JNDI under the
 * export name. The statements are set afterwards with setProp.
 */
public class CustomDBSubjectQuery extends DBSubjectQuery {
    public CustomDBSubjectQuery(String domainName, String exportName) {
        super(domainName);
        this.connectionUtil = new JNDIDataSourceConnectionUtil(exportName);
    }
}
