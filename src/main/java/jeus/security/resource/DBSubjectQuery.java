/*
 * Reads and writes the users and groups of one domain in the database. Each instance method runs
 * its database work as one transaction through execute. The data sits in three places. A user row
 * holds the stored password text. Membership rows link user names to group names. A group row
 * holds a description and a comma-separated list of subgroup names, which readGroup follows
 * recursively. The writers keep these in step: writeSubject replaces all memberships of a user,
 * writeGroup rewrites a whole subgroup list, and the removers clear memberships and subgroup
 * references. Failures reach callers as ServiceException, except from the two existence checks,
 * which throw SecurityRuntimeException.
 */
package jeus.security.resource;

import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import jeus.security.acl.Group;
import jeus.security.base.CredentialFactory;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SecurityRuntimeException;
import jeus.security.util.Constants;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.InstanceMaker;
import jeus.security.util.SQLQueryConstants;

/**
 * The users and groups of a security domain in a database, through the subject statements of
 * SQLQueryConstants. A user is read as a Subject with its password credential (the stored text,
 * "{algorithm}digest" or plain) and its groups; a group with its description, subgroups and user
 * members. Subclasses say where the connections come from.
 */
public abstract class DBSubjectQuery extends DBRealmQuery {
    protected DBSubjectQuery(String domainName) {
        super(domainName);
    }

    /**
     * These names are read by ensureTables in DBRealmQuery: the check statement first, then the
     * create statement.
     */
    protected String[] tableStatements() {
        return new String[] {SQLQueryConstants.CHECK_SUBJECT_TABLES, SQLQueryConstants.CREATE_SUBJECT_TABLES};
    }

    // ------------------------------------------------------------------ reading

    /** The subject of the user, null when the database has none. */
    public Subject queryGetSubject(final String name) throws ServiceException {
        return execute(new Work<Subject>() {
            public Subject run(Connection c) throws SQLException {
                // The first column of GET_SUBJECT is the stored password. Only the first row is
                // used if there are several.
                List<String> passwords = column(c, SQLQueryConstants.GET_SUBJECT, new Object[] {domainName, name});
                if (passwords.isEmpty()) {
                    return null;
                }
                Subject subject;
                try {
                    subject = makeSubject(domainName, name, passwords.get(0));
                } catch (ServiceException e) {
                    // The ServiceException is wrapped in a SQLException so it can leave Work.run;
                    // execute then rolls back and throws a ServiceException again.
                    throw new SQLException(e.getMessage(), e);
                }
                // Each group is read with its whole subgroup tree and its members before it is
                // added as a principal of the subject.
                for (String groupName : column(c, SQLQueryConstants.GET_GROUPS_OF_SUBJECT, new Object[] {domainName, name})) {
                    GroupPrincipalImpl group = readGroup(c, groupName);
                    // A membership that names a group with no group row still shows up, as a bare
                    // GroupPrincipalImpl.
                    subject.getPrincipals().add(group != null ? group : new GroupPrincipalImpl(groupName));
                }
                return subject;
            }
        });
    }

    public Set queryGetSubjectNames() throws ServiceException {
        return execute(new Work<Set>() {
            public Set run(Connection c) throws SQLException {
                // The LinkedHashSet keeps the order of the query and drops duplicate names.
                return new LinkedHashSet<String>(column(c, SQLQueryConstants.GET_SUBJECT_NAMES, new Object[] {domainName}));
            }
        });
    }

    /**
     * A user exists when GET_SUBJECT gives any row. Database failures are rethrown unchecked
     * because this method declares no checked exception.
     */
    public boolean queryUserExists(final String name) {
        try {
            return execute(new Work<Boolean>() {
                public Boolean run(Connection c) throws SQLException {
                    return !column(c, SQLQueryConstants.GET_SUBJECT, new Object[] {domainName, name}).isEmpty();
                }
            });
        } catch (ServiceException e) {
            throw new SecurityRuntimeException(e);
        }
    }

    public boolean queryGroupExist(final String name) {
        try {
            return execute(new Work<Boolean>() {
                public Boolean run(Connection c) throws SQLException {
                    // A group exists when GET_GROUP gives any row. The subgroups and members are
                    // not read here.
                    return !query(c, SQLQueryConstants.GET_GROUP, new Object[] {domainName, name}).isEmpty();
                }
            });
        } catch (ServiceException e) {
            throw new SecurityRuntimeException(e);
        }
    }

    /** The group with its members; GroupNotExistsException when the database has none. */
    public Group queryGetGroup(final String name) throws ServiceException {
        // readGroup gives null for a missing group. The exception is thrown only after the
        // transaction has ended.
        Group group = execute(new Work<Group>() {
            public Group run(Connection c) throws SQLException {
                return readGroup(c, name);
            }
        });
        if (group == null) {
            throw new GroupNotExistsException("The group " + name + " does not exist in the domain " + domainName);
        }
        return group;
    }

    public Set queryGetGroupNames() throws ServiceException {
        return execute(new Work<Set>() {
            public Set run(Connection c) throws SQLException {
                return new LinkedHashSet<String>(column(c, SQLQueryConstants.GET_GROUP_NAMES, new Object[] {domainName}));
            }
        });
    }

    public Group[] queryGetGroupList() throws ServiceException {
        return execute(new Work<Group[]>() {
            public Group[] run(Connection c) throws SQLException {
                List<Group> groups = new ArrayList<Group>();
                // A name listed by GET_GROUP_NAMES whose row cannot be read is skipped rather than
                // added as null.
                for (String name : column(c, SQLQueryConstants.GET_GROUP_NAMES, new Object[] {domainName})) {
                    Group g = readGroup(c, name);
                    if (g != null) {
                        groups.add(g);
                    }
                }
                // The runtime type of the array is GroupPrincipalImpl[], because every element
                // comes from readGroup.
                return groups.toArray(new GroupPrincipalImpl[groups.size()]);
            }
        });
    }

    /** Whether the principal is in the group, directly or through its subgroups. */
    public boolean queryIsMember(String name, Principal user) throws ServiceException {
        // Reads the whole group tree in one transaction, so a missing group gives
        // GroupNotExistsException rather than false.
        return queryGetGroup(name).isMember(user);
    }

    public Enumeration queryGetMembersFromGroup(String name) throws ServiceException {
        // The enumeration holds both the subgroup principals and the user principals read by
        // readGroup.
        return queryGetGroup(name).members();
    }

    // ------------------------------------------------------------------ writing

    /** Writes the user (inserted or updated) and, anew, its group memberships. */
    public void queryAddSubject(final Subject subject) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                writeSubject(c, subject);
                return null;
            }
        });
    }

    /** Writes each subject as queryAddSubject does, all in one transaction. */
    public void querySubjectSave(final Subject[] subjects) throws ServiceException {
        // Because all subjects share one transaction, a failure on any of them leaves none of them
        // written.
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                for (int i = 0; i < subjects.length; i++) {
                    writeSubject(c, subjects[i]);
                }
                return null;
            }
        });
    }

    public void queryRemoveSubject(Subject subject) throws ServiceException {
        // Only the principal's name is used; the rest of the subject is ignored.
        queryRemoveSubject(subject.getPrincipal().getName());
    }

    public void queryRemoveSubject(final String name) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                // The memberships are removed first, then the user row, and both changes commit
                // together.
                update(c, SQLQueryConstants.REMOVE_SUBJECT_MEMBERSHIPS, new Object[] {domainName, name});
                update(c, SQLQueryConstants.REMOVE_SUBJECT, new Object[] {domainName, name});
                return null;
            }
        });
    }

    /** Writes the group (inserted or updated) with its subgroups, and adds its user members. */
    public void queryAddGroup(final Group group) throws ServiceException {
        // The description comes from the given group when it is a GroupPrincipalImpl; otherwise
        // the stored one is kept. Stored subgroups are kept and new Group members are appended.
        // User members are added, but existing memberships are never removed. Example: with a
        // stored list "a,b" and members Group b, Group c and user u, the list becomes "a,b,c" and
        // u becomes a member if not one already.
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                GroupPrincipalImpl old = readGroup(c, group.getName());
                String description = group instanceof GroupPrincipalImpl ? ((GroupPrincipalImpl) group).getDescription() : null;
                if (description == null && old != null) {
                    description = old.getDescription();
                }
                List<String> subgroups = old == null ? new ArrayList<String>() : subgroupNames(old);
                Set<String> users = new LinkedHashSet<String>();
                for (Enumeration en = group.members(); en.hasMoreElements();) {
                    Principal p = (Principal) en.nextElement();
                    if (p instanceof Group) {
                        if (!subgroups.contains(p.getName())) {
                            subgroups.add(p.getName());
                        }
                    } else {
                        users.add(p.getName());
                    }
                }
                // The row is inserted only when readGroup found none before; otherwise it is
                // updated.
                writeGroup(c, group.getName(), description, subgroups, old == null);
                for (String user : users) {
                    addMembership(c, group.getName(), user);
                }
                return null;
            }
        });
    }

    /** Adds a user to the group, or a group (a Group principal) as a subgroup. */
    public void queryAddUserToGroup(final String name, final Principal user) throws ServiceException {
        // A missing group is first inserted with no description and no subgroups, so the later
        // UPDATE_GROUP has a row to change.
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                GroupPrincipalImpl group = readGroup(c, name);
                if (group == null) {
                    writeGroup(c, name, null, new ArrayList<String>(), true);
                }
                if (user instanceof Group) {
                    // When the group was just created its subgroup list starts empty; otherwise
                    // the stored list is kept.
                    List<String> subgroups = group == null ? new ArrayList<String>() : subgroupNames(group);
                    if (!subgroups.contains(user.getName())) {
                        subgroups.add(user.getName());
                        // A subgroup already in the list causes no write at all.
                        writeGroup(c, name, group == null ? null : group.getDescription(), subgroups, false);
                    }
                } else {
                    addMembership(c, name, user.getName());
                }
                return null;
            }
        });
    }

    /** Removes the group, its memberships and its place among the subgroups of other groups. */
    public void queryRemoveGroup(final String name) throws ServiceException {
        // Deletes the member rows and the group row, then reads every remaining group and rewrites
        // the ones whose subgroup list named the removed group. Each remaining group is read with
        // its whole tree, so the cost grows with the number of groups.
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                update(c, SQLQueryConstants.REMOVE_GROUP_MEMBERS, new Object[] {domainName, name});
                update(c, SQLQueryConstants.REMOVE_GROUP, new Object[] {domainName, name});
                for (String other : column(c, SQLQueryConstants.GET_GROUP_NAMES, new Object[] {domainName})) {
                    GroupPrincipalImpl g = readGroup(c, other);
                    List<String> subgroups = g == null ? null : subgroupNames(g);
                    // List.remove takes out the first occurrence and returns true only if the name
                    // was there, so only groups that changed are rewritten.
                    if (subgroups != null && subgroups.remove(name)) {
                        writeGroup(c, other, g.getDescription(), subgroups, false);
                    }
                }
                return null;
            }
        });
    }

    public void queryRemoveUserFromGroup(final String name, final Principal user) throws ServiceException {
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                // A Group principal is taken out of the subgroup list, and nothing happens if the
                // group or the entry is missing. Any other principal loses its membership row.
                if (user instanceof Group) {
                    GroupPrincipalImpl g = readGroup(c, name);
                    List<String> subgroups = g == null ? null : subgroupNames(g);
                    if (subgroups != null && subgroups.remove(user.getName())) {
                        writeGroup(c, name, g.getDescription(), subgroups, false);
                    }
                } else {
                    update(c, SQLQueryConstants.REMOVE_GROUP_MEMBER, new Object[] {domainName, name, user.getName()});
                }
                return null;
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The subject of a user with the stored password: "{algorithm}digest" with a known algorithm
     * gives a password of that algorithm, any other text a plain one.
     */
    public static Subject makeSubject(String domainName, String name, String password) throws ServiceException {
        // Examples: with "{X}abc" where checkAlgorithm accepts X, the credential gets algorithm X
        // and password "abc". With "{Y}abc" where Y is not accepted, or with text lacking a
        // leading "{...}", the whole text becomes a plain password. A null or empty password gives
        // a subject with no credential.
        Principal principal = (Principal) make(Constants.DEFAULT_PRINCIPAL_IMPL_CLASSNAME, new Object[] {name});
        Subject subject = new Subject(domainName, principal);
        if (password != null && password.length() > 0) {
            String onlyPassword = password;
            String algorithm = null;
            // end > 0 needs a '}' after index 0; for "{}" the empty name still goes to
            // checkAlgorithm.
            int end = password.indexOf('}');
            if (password.startsWith("{") && end > 0 && EncryptionUtil.checkAlgorithm(password.substring(1, end))) {
                algorithm = password.substring(1, end);
                onlyPassword = password.substring(end + 1);
            }
            CredentialFactory factory = (CredentialFactory) make(Constants.DEFAULT_CREDENTIAL_FACTORY_IMPL_CLASSNAME, null);
            if (algorithm != null) {
                factory.setProperty("algorithm", algorithm);
            }
            factory.setProperty("password", onlyPassword);
            subject.getCredentialFactories().add(factory);
            // addPasswordInfo gets the whole stored text, prefix included, not the split-off part.
            subject.addPasswordInfo(password);
        }
        return subject;
    }

    /**
     * Any failure of InstanceMaker, checked or not, becomes a ServiceException naming the class.
     */
    private static Object make(String className, Object[] args) throws ServiceException {
        try {
            return InstanceMaker.makeInstance(className, args);
        } catch (Exception e) {
            throw new ServiceException("failed to make an instance of " + className, e);
        }
    }

    private GroupPrincipalImpl readGroup(Connection c, String name) throws SQLException {
        // A fresh set starts each top-level read with no groups in progress.
        return readGroup(c, name, new LinkedHashSet<String>());
    }

    /**
     * reading holds the names on the current recursion path. A subgroup already on that path
     * becomes a bare GroupPrincipalImpl, so a cycle such as a listing b and b listing a stops. The
     * name is removed again at the end, so a group that appears under two sibling groups is read
     * fully in both. Column 0 of the group row is the description and column 1 the optional
     * subgroup list.
     */
    private GroupPrincipalImpl readGroup(Connection c, String name, Set<String> reading) throws SQLException {
        List<String[]> rows = query(c, SQLQueryConstants.GET_GROUP, new Object[] {domainName, name});
        if (rows.isEmpty()) {
            return null;
        }
        reading.add(name);
        GroupPrincipalImpl group = new GroupPrincipalImpl(name, rows.get(0)[0]);
        // The list is read only when GET_GROUP selects a second column; a null list means no
        // subgroups.
        String list = rows.get(0).length > 1 ? rows.get(0)[1] : null;
        if (list != null) {
            for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) {
                String sub = st.nextToken().trim();
                // Blank entries, such as the middle one in "a, ,b", are skipped after trimming.
                if (sub.length() == 0) {
                    continue;
                }
                GroupPrincipalImpl subgroup = reading.contains(sub) ? null : readGroup(c, sub, reading);
                // A listed subgroup without a group row is still added, as a bare
                // GroupPrincipalImpl.
                group.addMember(subgroup != null ? subgroup : new GroupPrincipalImpl(sub));
            }
        }
        for (String user : column(c, SQLQueryConstants.GET_GROUP_MEMBERS, new Object[] {domainName, name})) {
            // User members are added as PrincipalImpl, after the subgroups.
            group.addMember(new PrincipalImpl(user));
        }
        reading.remove(name);
        return group;
    }

    /**
     * Only direct members that are Group principals count, in enumeration order; user members are
     * skipped.
     */
    private static List<String> subgroupNames(Group group) {
        List<String> names = new ArrayList<String>();
        for (Enumeration en = group.members(); en.hasMoreElements();) {
            Object p = en.nextElement();
            if (p instanceof Group) {
                names.add(((Group) p).getName());
            }
        }
        return names;
    }

    /**
     * The names are joined with commas and no spaces, for example "a,b,c", and an empty list gives
     * the empty string. The parameters follow each statement: ADD_GROUP takes domain, name,
     * description, list; UPDATE_GROUP takes description, list, domain, name.
     */
    private void writeGroup(Connection c, String name, String description, List<String> subgroups, boolean insert) throws SQLException {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < subgroups.size(); i++) {
            list.append(i == 0 ? "" : ",").append(subgroups.get(i));
        }
        if (insert) {
            update(c, SQLQueryConstants.ADD_GROUP, new Object[] {domainName, name, description, list.toString()});
        } else {
            update(c, SQLQueryConstants.UPDATE_GROUP, new Object[] {description, list.toString(), domainName, name});
        }
    }

    private void addMembership(Connection c, String group, String user) throws SQLException {
        // A membership row is added only when the user's memberships do not already name this
        // group, so repeated calls add no duplicate rows.
        if (!column(c, SQLQueryConstants.GET_GROUPS_OF_SUBJECT, new Object[] {domainName, user}).contains(group)) {
            update(c, SQLQueryConstants.ADD_GROUP_MEMBER, new Object[] {domainName, group, user});
        }
    }

    /**
     * The password row is inserted or updated from getOriginPassword, and then all memberships of
     * the user are cleared. Each Group principal then gets its group row created if missing, with
     * its own subgroups, and a membership row. Principals that are not Group principals are not
     * stored.
     */
    private void writeSubject(Connection c, Subject subject) throws SQLException {
        String name = subject.getPrincipal().getName();
        String password = subject.getOriginPassword();
        if (column(c, SQLQueryConstants.GET_SUBJECT, new Object[] {domainName, name}).isEmpty()) {
            update(c, SQLQueryConstants.ADD_SUBJECT, new Object[] {domainName, name, password});
        } else {
            update(c, SQLQueryConstants.UPDATE_SUBJECT, new Object[] {password, domainName, name});
        }
        update(c, SQLQueryConstants.REMOVE_SUBJECT_MEMBERSHIPS, new Object[] {domainName, name});
        for (Iterator iter = subject.getPrincipals().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof Group) {
                Group g = (Group) p;
                if (query(c, SQLQueryConstants.GET_GROUP, new Object[] {domainName, g.getName()}).isEmpty()) {
                    writeGroup(c, g.getName(), g instanceof GroupPrincipalImpl ? ((GroupPrincipalImpl) g).getDescription() : null,
                            subgroupNames(g), true);
                }
                // The member row is added directly, without addMembership's check, because the
                // user's memberships were just cleared above.
                update(c, SQLQueryConstants.ADD_GROUP_MEMBER, new Object[] {domainName, g.getName(), name});
            }
        }
    }
}
