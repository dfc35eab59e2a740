/*
 * Maps rows of the resource permission table to and from objects and builds its SQL. Unlike the
 * other tables it has no domain column: a permission is found by its id alone. Its place in a
 * domain and context comes from a join with the link table, as in getSelectByResourceQuery.
 * Boolean fields are turned into the table's flag columns on write and back on read.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * A resource permission: jeus_resource_permission (resourcepermissionid, resourcename, classname,
 * actions, excluded, unchecked), the flags "Y" or "N". Ids are unique over all domains;
 * jeus_resource_permissions says which domain and context a permission belongs to.
 */
public class ResourcePermissionTable extends DBTable {
    private String resourcePermissionId;
    private String resource;
    private String classname;
    private String actions;
    private boolean excluded;
    private boolean unchecked;

    public ResourcePermissionTable(String vendor) {
        super(vendor, "jeus_resource_permission",
                new String[] {"resourcepermissionid", "resourcename", "classname", "actions", "excluded", "unchecked"},
                new String[] {"VARCHAR(20)", "VARCHAR(1024)", "VARCHAR(256)", "VARCHAR(1024)", "CHAR(1)", "CHAR(1)"},
                new String[] {"resourcepermissionid"});
    }

    public String getCheckquery() {
        // Produces the same text as getSelectQuery.
        return select(new String[] {"resourcepermissionid"});
    }

    /** A resource permission by id; one parameter, the id. */
    public String getSelectQuery() {
        return select(new String[] {"resourcepermissionid"});
    }

    /**
     * The stored permission equal to a permission of a context; parameters domain, context id,
     * resource name, class name and actions ("" for none).
     */
    public String getSelectByResourceQuery() {
        // The join keeps only permissions linked to the given domain and context. COALESCE turns a
        // null actions column into an empty string, so the parameter "" matches permissions stored
        // with null actions as well as with empty ones. The parameter "read" matches only "read".
        return "SELECT p.resourcepermissionid, p.resourcename, p.classname, p.actions, p.excluded, p.unchecked FROM " + tableName
                + " p, jeus_resource_permissions s WHERE p.resourcepermissionid = s.resourcepermissionid AND s.domain = ?"
                + " AND s.contextid = ? AND p.resourcename = ? AND p.classname = ? AND COALESCE(p.actions, '') = ?";
    }

    public ResourcePermissionTable getObject(ResultSet rs) throws SQLException {
        ResourcePermissionTable row = new ResourcePermissionTable(vendor);
        row.resourcePermissionId = rs.getString("resourcepermissionid");
        row.resource = rs.getString("resourcename");
        row.classname = rs.getString("classname");
        row.actions = rs.getString("actions");
        // The flag columns pass through isFlag here and through flag on write, so the fields meet
        // the table only as its one-character flags.
        row.excluded = isFlag(rs.getString("excluded"));
        row.unchecked = isFlag(rs.getString("unchecked"));
        return row;
    }

    public String execInsertQuery() {
        return insert(new String[] {resourcePermissionId, resource, classname, actions, flag(excluded), flag(unchecked)});
    }

    public String execUpdateQuery() {
        // Every column but the id is rewritten; the id only picks the row.
        return update(new String[] {"resourcename", "classname", "actions", "excluded", "unchecked"},
                new String[] {resource, classname, actions, flag(excluded), flag(unchecked)}, keys, new String[] {resourcePermissionId});
    }

    public String getDeleteQuery() {
        // Only this table's row is removed. Link rows naming the id in jeus_resource_permissions
        // and jeus_resource_role are left to their own delete queries.
        return delete(keys, new String[] {resourcePermissionId});
    }

    public String getResourcePermissionId() {
        return resourcePermissionId;
    }

    public void setResourcePermissionId(String resourcePermissionId) {
        this.resourcePermissionId = resourcePermissionId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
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
