/*
 * Maps rows of the group membership table to and from objects and builds its SQL through the
 * DBTable helpers. A row object holds one domain, group and user. Reading goes through getObject
 * on each result row. Writing sets the fields first and then asks for the insert or delete text.
 */
package jeus.security.impl.atnrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBTable;

/**
 * Which user is in which group: jeus_group_member (domain, groupname, username).
 */
public class GroupMemberTable extends DBTable {
    private String domain;
    private String groupName;
    private String username;

    /**
     * All three columns make up the key, so one row stands for one user in one group of one
     * domain.
     */
    public GroupMemberTable(String vendor, String domain) {
        super(vendor, "jeus_group_member", new String[] {"domain", "groupname", "username"},
                new String[] {"VARCHAR(128)", "VARCHAR(128)", "VARCHAR(128)"}, new String[] {"domain", "groupname", "username"});
        this.domain = domain;
    }

    /** The groups of a user; parameters domain and user name. */
    public String getSelectQuery() {
        return select(new String[] {"domain", "username"});
    }

    public GroupMemberTable getObject(ResultSet rs) throws SQLException {
        // Builds a fresh row from the current result row and leaves this object unchanged; only
        // the vendor is carried over.
        GroupMemberTable row = new GroupMemberTable(vendor, rs.getString("domain"));
        row.groupName = rs.getString("groupname");
        row.username = rs.getString("username");
        return row;
    }

    public String execInsertQuery() {
        return insert(new String[] {domain, groupName, username});
    }

    /** Deletes the memberships of the user of the row. */
    public String getDeleteQuery() {
        return delete(new String[] {"domain", "username"}, new String[] {domain, username});
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
