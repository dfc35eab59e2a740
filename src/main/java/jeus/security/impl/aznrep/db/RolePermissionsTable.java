/*
 * Maps the link table that assigns role permission ids to domains and builds its select, insert
 * and delete SQL. The domain comes in through the constructor or setDomain, and the id through
 * setRolePermissionId or getObject.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * The role permissions of a domain: jeus_role_permissions (domain, rolepermissionid).
 */
public class RolePermissionsTable extends DBTable {
    private String domain;
    private String rolePermissionId;

    public RolePermissionsTable(String vendor, String domain) {
        // Both columns make up the key, so one id can be linked to a domain only once, while the
        // same id may be linked to several domains.
        super(vendor, "jeus_role_permissions", new String[] {"domain", "rolepermissionid"},
                new String[] {"VARCHAR(128)", "VARCHAR(20)"}, new String[] {"domain", "rolepermissionid"});
        this.domain = domain;
    }

    /** The role permissions of a domain; one parameter, the domain. */
    public String getSelectQuery() {
        return select(new String[] {"domain"});
    }

    public RolePermissionsTable getObject(ResultSet rs) throws SQLException {
        // The domain is taken from the result row and not from this object, so rows of any domain
        // can be mapped by the same table object.
        RolePermissionsTable row = new RolePermissionsTable(vendor, rs.getString("domain"));
        row.rolePermissionId = rs.getString("rolepermissionid");
        return row;
    }

    public String execInsertQuery() {
        return insert(new String[] {domain, rolePermissionId});
    }

    public String getDeleteQuery() {
        // Both key values are bound, so only the single link of this domain and id is removed.
        return delete(keys, new String[] {domain, rolePermissionId});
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
}
