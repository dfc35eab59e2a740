/*
 * Maps one row of jeus_role_permission to a bean and builds the SQL text that reads, inserts,
 * updates and deletes such rows through the inherited DBTable helpers. A row is filled either by
 * the setters, before the insert, update or delete builders are called, or by getObject from a
 * query result. The boolean flags are converted to and from their column strings by the inherited
 * flag and isFlag helpers.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * A role permission: jeus_role_permission (rolepermissionid, role, classname, actions, excluded,
 * unchecked), the flags "Y" or "N". Ids are unique over all domains; jeus_role_permissions says
 * which domain a role permission belongs to.
 */
public class RolePermissionTable extends DBTable {
    /**
     * The key column: the update and the delete find the row by this value alone, so it must be
     * set before either builder is called.
     */
    private String rolePermissionId;
    private String role;
    private String classname;
    private String actions;
    /**
     * Held as booleans here and written as one-character flag columns, through flag on the way out
     * and isFlag on the way in.
     */
    private boolean excluded;
    private boolean unchecked;

    public RolePermissionTable(String vendor) {
        // The type array and the value arrays given to insert follow this column order, so a new
        // column must be added at the same position in each of them.
        super(vendor, "jeus_role_permission", new String[] {"rolepermissionid", "role", "classname", "actions", "excluded", "unchecked"},
                new String[] {"VARCHAR(20)", "VARCHAR(256)", "VARCHAR(256)", "VARCHAR(256)", "CHAR(1)", "CHAR(1)"},
                new String[] {"rolepermissionid"});
    }

    /**
     * Builds the same select by rolepermissionid as getSelectQuery.
     */
    public String getCheckquery() {
        return select(new String[] {"rolepermissionid"});
    }

    /** A role permission by id; one parameter, the id. */
    public String getSelectQuery() {
        return select(new String[] {"rolepermissionid"});
    }

    /** The role permissions of a role in a domain; parameters domain and role name. */
    public String getSelectByRoleQuery() {
        // The join through jeus_role_permissions is what restricts the result to one domain,
        // because ids carry no domain of their own; the placeholders are bound as domain first,
        // then role.
        return "SELECT p.rolepermissionid, p.role, p.classname, p.actions, p.excluded, p.unchecked FROM " + tableName
                + " p, jeus_role_permissions s WHERE p.rolepermissionid = s.rolepermissionid AND s.domain = ? AND p.role = ?";
    }

    /**
     * Builds a new row with the same vendor and leaves this object unchanged, so one table object
     * can map every row of a result set.
     */
    public RolePermissionTable getObject(ResultSet rs) throws SQLException {
        RolePermissionTable row = new RolePermissionTable(vendor);
        row.rolePermissionId = rs.getString("rolepermissionid");
        row.role = rs.getString("role");
        row.classname = rs.getString("classname");
        row.actions = rs.getString("actions");
        row.excluded = isFlag(rs.getString("excluded"));
        row.unchecked = isFlag(rs.getString("unchecked"));
        return row;
    }

    public String execInsertQuery() {
        // The values are given in the column order of the constructor; null fields are passed on
        // to insert as they are.
        return insert(new String[] {rolePermissionId, role, classname, actions, flag(excluded), flag(unchecked)});
    }

    public String execUpdateQuery() {
        // Every column except the key is set from the fields, so the whole row is overwritten, and
        // the key list from the constructor picks the row by rolePermissionId.
        return update(new String[] {"role", "classname", "actions", "excluded", "unchecked"},
                new String[] {role, classname, actions, flag(excluded), flag(unchecked)}, keys, new String[] {rolePermissionId});
    }

    public String getDeleteQuery() {
        // Deletes only this row by its id; the link rows in jeus_role_permissions and
        // jeus_role_principal are left to their own tables.
        return delete(keys, new String[] {rolePermissionId});
    }

    public String getRolePermissionId() {
        return rolePermissionId;
    }

    public void setRolePermissionId(String rolePermissionId) {
        this.rolePermissionId = rolePermissionId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isUnchecked() {
        return unchecked;
    }

    public void setUnchecked(boolean unchecked) {
        this.unchecked = unchecked;
    }
}
