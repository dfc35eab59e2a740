package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * The resource permissions of the contexts of a domain: jeus_resource_permissions (domain,
 * contextid, resourcepermissionid).
 */
public class ResourcePermissionsTable extends DBTable {
    private String domain;
    private String contextId;
    private String resourcePermissionId;

    public ResourcePermissionsTable(String vendor, String domain) {
        super(vendor, "jeus_resource_permissions", new String[] {"domain", "contextid", "resourcepermissionid"},
                new String[] {"VARCHAR(128)", "VARCHAR(256)", "VARCHAR(20)"}, new String[] {"domain", "contextid", "resourcepermissionid"});
        this.domain = domain;
    }

    /** The resource permissions of a context; parameters domain and context id. */
    public String getSelectQuery() {
        return select(new String[] {"domain", "contextid"});
    }

    /** The resource permissions of all contexts of a domain; one parameter, the domain. */
    public String getSelectAllQuery() {
        return select(new String[] {"domain"});
    }

    public ResourcePermissionsTable getObject(ResultSet rs) throws SQLException {
        ResourcePermissionsTable row = new ResourcePermissionsTable(vendor, rs.getString("domain"));
        row.contextId = rs.getString("contextid");
        row.resourcePermissionId = rs.getString("resourcepermissionid");
        return row;
    }

    public String execInsertQuery() {
        return insert(new String[] {domain, contextId, resourcePermissionId});
    }

    /** Deletes the resource permission links of the context of the row. */
    public String getDeleteQuery() {
        return delete(new String[] {"domain", "contextid"}, new String[] {domain, contextId});
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getResourcePermissionId() {
        return resourcePermissionId;
    }

    public void setResourcePermissionId(String resourcePermissionId) {
        this.resourcePermissionId = resourcePermissionId;
    }
}
