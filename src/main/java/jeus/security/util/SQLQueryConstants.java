package jeus.security.util;

import java.util.Properties;

import jeus.security.impl.atnrep.db.GroupMemberTable;
import jeus.security.impl.atnrep.db.GroupTable;
import jeus.security.impl.atnrep.db.UserTable;

/**
 * The SQL statements of a database realm (DBSubjectQuery, DBPolicyQuery), by name. The defaults
 * read and write these tables; a realm whose data lives elsewhere replaces statements through
 * service properties "SQLQuery:&lt;name&gt;", keeping the parameters in the same order.
 *
 * <pre>
 * jeus_user         (domain, username, password)                 password as in accounts.xml
 * jeus_group        (domain, groupname, description, subgroups)  subgroups: names, comma separated
 * jeus_group_member (domain, groupname, username)
 * jeus_policy       (domain, contextid, policytype, classname, permname, actions, ownername,
 *                    excluded, unchecked)                        one row per permission and owner;
 *                    policytype "role" (owner: a principal) or "resource" (owner: a role);
 *                    flags "Y" or "N"
 * </pre>
 *
 * Statements whose name starts with "create" make the tables; they run, separated by ";", when
 * the matching "check" query fails.
 */
public class SQLQueryConstants {
    // subjects
    public static final String CHECK_SUBJECT_TABLES = "checkSubjectTables";
    public static final String CREATE_SUBJECT_TABLES = "createSubjectTables";
    /** domain, user name → password */
    public static final String GET_SUBJECT = "getSubject";
    /** domain → user names */
    public static final String GET_SUBJECT_NAMES = "getSubjectNames";
    /** domain, user name → group names */
    public static final String GET_GROUPS_OF_SUBJECT = "getGroupsOfSubject";
    /** domain, user name, password */
    public static final String ADD_SUBJECT = "addSubject";
    /** password, domain, user name */
    public static final String UPDATE_SUBJECT = "updateSubject";
    /** domain, user name */
    public static final String REMOVE_SUBJECT = "removeSubject";
    /** domain, user name */
    public static final String REMOVE_SUBJECT_MEMBERSHIPS = "removeSubjectMemberships";
    /** domain, group name → description, subgroups */
    public static final String GET_GROUP = "getGroup";
    /** domain → group names */
    public static final String GET_GROUP_NAMES = "getGroupNames";
    /** domain, group name, description, subgroups */
    public static final String ADD_GROUP = "addGroup";
    /** description, subgroups, domain, group name */
    public static final String UPDATE_GROUP = "updateGroup";
    /** domain, group name */
    public static final String REMOVE_GROUP = "removeGroup";
    /** domain, group name */
    public static final String REMOVE_GROUP_MEMBERS = "removeGroupMembers";
    /** domain, group name → user names */
    public static final String GET_GROUP_MEMBERS = "getGroupMembers";
    /** domain, group name, user name */
    public static final String ADD_GROUP_MEMBER = "addGroupMember";
    /** domain, group name, user name */
    public static final String REMOVE_GROUP_MEMBER = "removeGroupMember";

    // policies
    public static final String CHECK_POLICY_TABLES = "checkPolicyTables";
    public static final String CREATE_POLICY_TABLES = "createPolicyTables";
    /** domain, context id → policytype, contextid, classname, permname, actions, ownername, excluded, unchecked */
    public static final String GET_POLICY = "getPolicy";
    /** domain → context ids */
    public static final String GET_POLICY_IDS = "getPolicyIds";
    /** domain, context id, policytype, classname, permname, actions, ownername, excluded, unchecked */
    public static final String ADD_POLICY = "addPolicy";
    /** domain, context id */
    public static final String REMOVE_POLICY = "removePolicy";
    /** domain, context id, policytype, classname, permname, actions or "", ownername or "" */
    public static final String REMOVE_PERMISSION = "removePermission";

    private final Properties prop = new Properties();

    private static String ddl(String[] creates) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < creates.length; i++) {
            sb.append(i == 0 ? "" : ";").append(creates[i]);
        }
        return sb.toString();
    }

    /** Sets the default statements of the subjects. */
    public void initSubjectSQLQuery() {
        prop.setProperty(CHECK_SUBJECT_TABLES, "SELECT username FROM jeus_user WHERE domain = ?");
        prop.setProperty(CREATE_SUBJECT_TABLES, ddl(new String[] {new UserTable(null, null).getCreateQuery(),
                new GroupTable(null, null).getCreateQuery(), new GroupMemberTable(null, null).getCreateQuery()}));
        prop.setProperty(GET_SUBJECT, "SELECT password FROM jeus_user WHERE domain = ? AND username = ?");
        prop.setProperty(GET_SUBJECT_NAMES, "SELECT username FROM jeus_user WHERE domain = ?");
        prop.setProperty(GET_GROUPS_OF_SUBJECT, "SELECT groupname FROM jeus_group_member WHERE domain = ? AND username = ?");
        prop.setProperty(ADD_SUBJECT, "INSERT INTO jeus_user (domain, username, password) VALUES (?, ?, ?)");
        prop.setProperty(UPDATE_SUBJECT, "UPDATE jeus_user SET password = ? WHERE domain = ? AND username = ?");
        prop.setProperty(REMOVE_SUBJECT, "DELETE FROM jeus_user WHERE domain = ? AND username = ?");
        prop.setProperty(REMOVE_SUBJECT_MEMBERSHIPS, "DELETE FROM jeus_group_member WHERE domain = ? AND username = ?");
        prop.setProperty(GET_GROUP, "SELECT description, subgroups FROM jeus_group WHERE domain = ? AND groupname = ?");
        prop.setProperty(GET_GROUP_NAMES, "SELECT groupname FROM jeus_group WHERE domain = ?");
        prop.setProperty(ADD_GROUP, "INSERT INTO jeus_group (domain, groupname, description, subgroups) VALUES (?, ?, ?, ?)");
        prop.setProperty(UPDATE_GROUP, "UPDATE jeus_group SET description = ?, subgroups = ? WHERE domain = ? AND groupname = ?");
        prop.setProperty(REMOVE_GROUP, "DELETE FROM jeus_group WHERE domain = ? AND groupname = ?");
        prop.setProperty(REMOVE_GROUP_MEMBERS, "DELETE FROM jeus_group_member WHERE domain = ? AND groupname = ?");
        prop.setProperty(GET_GROUP_MEMBERS, "SELECT username FROM jeus_group_member WHERE domain = ? AND groupname = ?");
        prop.setProperty(ADD_GROUP_MEMBER, "INSERT INTO jeus_group_member (domain, groupname, username) VALUES (?, ?, ?)");
        prop.setProperty(REMOVE_GROUP_MEMBER, "DELETE FROM jeus_group_member WHERE domain = ? AND groupname = ? AND username = ?");
    }

    /** Sets the default statements of the policies. */
    public void initPolicySQLQuery() {
        prop.setProperty(CHECK_POLICY_TABLES, "SELECT contextid FROM jeus_policy WHERE domain = ?");
        prop.setProperty(CREATE_POLICY_TABLES, "CREATE TABLE jeus_policy (domain VARCHAR(128) NOT NULL, contextid VARCHAR(256) NOT NULL,"
                + " policytype VARCHAR(8) NOT NULL, classname VARCHAR(256) NOT NULL, permname VARCHAR(1024) NOT NULL,"
                + " actions VARCHAR(1024), ownername VARCHAR(128), excluded CHAR(1), unchecked CHAR(1))");
        prop.setProperty(GET_POLICY, "SELECT policytype, contextid, classname, permname, actions, ownername, excluded, unchecked"
                + " FROM jeus_policy WHERE domain = ? AND contextid = ?");
        prop.setProperty(GET_POLICY_IDS, "SELECT DISTINCT contextid FROM jeus_policy WHERE domain = ?");
        prop.setProperty(ADD_POLICY, "INSERT INTO jeus_policy (domain, contextid, policytype, classname, permname, actions, ownername,"
                + " excluded, unchecked) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        prop.setProperty(REMOVE_POLICY, "DELETE FROM jeus_policy WHERE domain = ? AND contextid = ?");
        prop.setProperty(REMOVE_PERMISSION, "DELETE FROM jeus_policy WHERE domain = ? AND contextid = ? AND policytype = ?"
                + " AND classname = ? AND permname = ? AND COALESCE(actions, '') = ? AND COALESCE(ownername, '') = ?");
    }

    public void setSQLQuery(String name, String sql) {
        prop.setProperty(name, sql);
    }

    public String getSQLQuery(String name) {
        return prop.getProperty(name);
    }

    public Properties getSQLQueryProp() {
        return prop;
    }
}
