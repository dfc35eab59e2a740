/*
 * Maps rows of the group table to and from objects and builds its SQL through the DBTable helpers.
 * The subgroups of a group live in one column as a comma-joined list: subgroupList writes that
 * list for insert and update, and getObject splits it back when reading. A row object is reused by
 * setting its name, which empties the subgroup list, then adding subgroups and asking for the
 * insert or update text.
 */
package jeus.security.impl.atnrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeus.security.util.DBTable;

/**
 * The groups of the database realm: jeus_group (domain, groupname, description, subgroups), the
 * names of the subgroups separated by commas.
 */
public class GroupTable extends DBTable {
    private String domain;
    private String groupName;
    private String description;
    /**
     * Kept in insertion order without duplicates by addSubgroups; it is final, so it is only
     * cleared and never replaced.
     */
    private final List<String> subgroups = new ArrayList<String>();

    public GroupTable(String vendor, String domain) {
        super(vendor, "jeus_group", new String[] {"domain", "groupname", "description", "subgroups"},
                new String[] {"VARCHAR(128)", "VARCHAR(128)", "VARCHAR(512)", "VARCHAR(2000)"}, new String[] {"domain", "groupname"});
        this.domain = domain;
    }

    /** All groups of a domain; one parameter, the domain. */
    public String getGroupsQuery() {
        return select(new String[] {"domain"});
    }

    /** One group; parameters domain and group name. */
    public String getSelectQuery() {
        return select(new String[] {"domain", "groupname"});
    }

    public GroupTable getObject(ResultSet rs) throws SQLException {
        GroupTable row = new GroupTable(vendor, rs.getString("domain"));
        row.groupName = rs.getString("groupname");
        row.description = rs.getString("description");
        String list = rs.getString("subgroups");
        // A null column gives no subgroups. Each comma-separated token is trimmed and empty ones
        // are dropped, so " a, ,b" yields a and b.
        if (list != null) {
            for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) {
                String name = st.nextToken().trim();
                if (name.length() > 0) {
                    row.subgroups.add(name);
                }
            }
        }
        return row;
    }

    private String subgroupList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < subgroups.size(); i++) {
            // Commas go only between names, so a and b give "a,b". An empty list gives an empty
            // string, which getObject reads back as no subgroups.
            sb.append(i == 0 ? "" : ",").append(subgroups.get(i));
        }
        return sb.toString();
    }

    public String execInsertQuery() {
        return insert(new String[] {domain, groupName, description, subgroupList()});
    }

    public String execUpdateQuery() {
        // Only description and subgroups change. The key values follow the order of the key
        // columns, domain then group name.
        return update(new String[] {"description", "subgroups"}, new String[] {description, subgroupList()}, keys,
                new String[] {domain, groupName});
    }

    public String getDeleteQuery() {
        return delete(keys, new String[] {domain, groupName});
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getGroupName() {
        return groupName;
    }

    /** Starts a new row: the subgroups of the previous one are dropped. */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
        this.subgroups.clear();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getSubgroups() {
        // Returns a new array, so changes to it leave the row's list alone.
        return subgroups.toArray(new String[subgroups.size()]);
    }

    public void addSubgroups(String name) {
        if (!subgroups.contains(name)) {
            subgroups.add(name);
        }
    }
}
