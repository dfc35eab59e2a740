package jeus.security.impl.atnrep;

/**
 * The subjects of a domain in the database tables of the accounts (jeus_user, jeus_group,
 * jeus_group_member); the database counterpart of XMLSubjectsConverter.
 */
public class DBSubjectsConverter extends DBAccountConverter {
    public DBSubjectsConverter(String domainName, String vendor, String driver, String url,
            String username, String password) throws Exception {
        super(domainName, vendor, driver, url, username, password);
    }
}
