/*
 * Maps the rows that grant a role permission of a domain to a principal name, and builds their
 * select, insert and delete SQL. A row is filled by the constructor and setters before an insert
 * or delete, or by getObject from a select result.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * The principals (users and groups) a role is granted to: jeus_role_principal (domain,
 * rolepermissionid, username).
 */
public class RolePrincipalTable extends DBTable {
    private String domain;
    private String rolePermissionId;
    private String username;

    public RolePrincipalTable(String vendor, String domain) {
        // All three columns are the key, so a principal name can be granted a given role
        // permission of a domain at most once.
        super(vendor, "jeus_role_principal", new String[] {"domain", "rolepermissionid", "username"},
                new String[] {"VARCHAR(128)", "VARCHAR(20)", "VARCHAR(128)"}, new String[] {"domain", "rolepermissionid", "username"});
        this.domain = domain;
    }

    /** The principals of a role permission; parameters domain and role permission id. */
    public String getSelectQuery() {
        // Placeholders are bound as domain first, then role permission id; the username is not a
        // condition, so every principal of that role permission is returned.
        return select(new String[] {"domain", "rolepermissionid"});
    }

    public RolePrincipalTable getObject(ResultSet rs) throws SQLException {
        RolePrincipalTable row = new RolePrincipalTable(vendor, rs.getString("domain"));
        row.rolePermissionId = rs.getString("rolepermissionid");
        row.username = rs.getString("username");
        return row;
    }

    public String execInsertQuery() {
        // The values follow the column order of the constructor: domain, id, username.
        return insert(new String[] {domain, rolePermissionId, username});
    }

    /** Deletes the principals of the role permission of the row. */
    public String getDeleteQuery() {
        // The username field is ignored here, so it need not be set; the domain and id, however,
        // must be.
        return delete(new String[] {"domain", "rolepermissionid"}, new String[] {domain, rolePermissionId});
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getRolePermissionId() {
        return rolePermissionId;
    }

    public void setRolePermissionId(String rolePermissionId) {
        this.rolePermissionId = rolePermissionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
