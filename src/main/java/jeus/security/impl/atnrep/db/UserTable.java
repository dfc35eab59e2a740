/*
 * Maps rows of the user table to and from objects and builds its SQL through the DBTable helpers.
 * Fields are set before asking for the insert, update or delete text. getObject turns each result
 * row into a new row object.
 */
package jeus.security.impl.atnrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * The users of the database realm: jeus_user (domain, username, password), the password as
 * stored in accounts, "{algorithm}digest" or plain.
 */
public class UserTable extends DBTable {
    private String domain;
    private String username;
    private String password;

    public UserTable(String vendor, String domain) {
        super(vendor, "jeus_user", new String[] {"domain", "username", "password"},
                new String[] {"VARCHAR(128)", "VARCHAR(128)", "VARCHAR(512)"}, new String[] {"domain", "username"});
        this.domain = domain;
    }

    /** All users of a domain; one parameter, the domain. */
    public String getPrinicpalQuery() {
        return select(new String[] {"domain"});
    }

    /** One user; parameters domain and user name. */
    public String getSelectQuery() {
        return select(new String[] {"domain", "username"});
    }

    public UserTable getObject(ResultSet rs) throws SQLException {
        // Builds a separate row and leaves this one unchanged; the password comes back exactly as
        // stored.
        UserTable row = new UserTable(vendor, rs.getString("domain"));
        row.username = rs.getString("username");
        row.password = rs.getString("password");
        return row;
    }

    public String execInsertQuery() {
        // The password field is written as it is, with no digest applied here.
        return insert(new String[] {domain, username, password});
    }

    public String execUpdateQuery() {
        // Only the password can change. Domain and user name pick the row and cannot be renamed
        // through this query.
        return update(new String[] {"password"}, new String[] {password}, keys, new String[] {domain, username});
    }

    public String getDeleteQuery() {
        return delete(keys, new String[] {domain, username});
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
