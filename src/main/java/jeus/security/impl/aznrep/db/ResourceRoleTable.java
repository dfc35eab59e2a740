/*
 * Maps rows of the resource-to-role grant table to and from objects and builds its SQL through the
 * DBTable helpers. One row joins one resource permission to one role permission within a domain.
 * The roles of a permission are read by domain and id, and each role needs its own insert.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * The roles a resource permission is granted to, by their role permission ids:
 * jeus_resource_role (domain, resourcepermissionid, rolepermissionid).
 */
public class ResourceRoleTable extends DBTable {
    private String domain;
    private String resourcePermissionId;
    private String rolePermissionId;

    public ResourceRoleTable(String vendor, String domain) {
        // All three columns make up the key, so one row is told apart from another only by the
        // full triple.
        super(vendor, "jeus_resource_role", new String[] {"domain", "resourcepermissionid", "rolepermissionid"},
                new String[] {"VARCHAR(128)", "VARCHAR(20)", "VARCHAR(20)"}, new String[] {"domain", "resourcepermissionid", "rolepermissionid"});
        this.domain = domain;
    }

    /** The roles of a resource permission; parameters domain and resource permission id. */
    public String getSelectQuery() {
        return select(new String[] {"domain", "resourcepermissionid"});
    }

    public ResourceRoleTable getObject(ResultSet rs) throws SQLException {
        // Builds a separate row from the current result row and leaves this one unchanged.
        ResourceRoleTable row = new ResourceRoleTable(vendor, rs.getString("domain"));
        row.resourcePermissionId = rs.getString("resourcepermissionid");
        row.rolePermissionId = rs.getString("rolepermissionid");
        return row;
    }

    public String execInsertQuery() {
        return insert(new String[] {domain, resourcePermissionId, rolePermissionId});
    }

    /** Deletes the roles of the resource permission of the row. */
    public String getDeleteQuery() {
        // Filters on domain and resource permission id only, so every role row of that permission
        // is removed at once, whatever its role id.
        return delete(new String[] {"domain", "resourcepermissionid"}, new String[] {domain, resourcePermissionId});
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getResourcePermissionId() {
        return resourcePermissionId;
    }

    public void setResourcePermissionId(String resourcePermissionId) {
        this.resourcePermissionId = resourcePermissionId;
    }

    public String getRolePermissionId() {
        return rolePermissionId;
    }

    public void setRolePermissionId(String rolePermissionId) {
        this.rolePermissionId = rolePermissionId;
    }
}
