/*
 * Keeps users and groups in a distributed in-memory store and writes each change through to a
 * database via conv. Each mutation runs on the in-memory parent first, then issues the matching
 * database query. A single-subject lookup tries memory and falls back to the database. Name lists,
 * group data, existence checks and membership are read from the database only. doCreate builds
 * conv and its SQL query set, so it must run before any other method; doDestroy clears it. The
 * fromPeer variants skip the database write when a change arrives from a peer.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import jeus.security.acl.Group;
import java.util.Enumeration;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.security.SubjectMo;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.CustomDBSubjectQuery;
import jeus.security.resource.DBSubjectQuery;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SQLQueryConstants;
import jeus.util.message.JeusMessage_Security;

public class CustomDBRealmAuthenticationRepositoryService extends JeusDistributedMemoryAuthenticationRepositoryService {
	/**
	 * Built in doCreate and set to null in doDestroy; every database-backed method dereferences
	 * it, so calling one outside that window throws NullPointerException.
	 */
	protected DBSubjectQuery conv;

    /**
     * Set by doRegisterMBean; it stays unchanged if the MBean already exists.
     */
    protected SubjectMo subjectMo;

    protected void doCreate() throws ServiceException, SecurityException {
        super.doCreate();

        String exportName = getProperty("export-name");

        try {
            conv = new CustomDBSubjectQuery(getDomain().getName(), exportName);

            SQLQueryConstants constants = new SQLQueryConstants();
            // Loads the default subject queries first, so the override loop below replaces only
            // the keys it finds.
            constants.initSubjectSQLQuery();

            // properties named "SQLQuery:<key>" override the default SQL queries
            for (Enumeration enums = propertyNames(); enums.hasMoreElements();) {
                String key = (String) enums.nextElement();
                if (key.startsWith("SQLQuery:")) {
                    // 9 is the length of "SQLQuery:", so a property "SQLQuery:abc" overrides query
                    // key "abc".
                    String kk = key.substring(9);
                    String vv = getProperty(key);
                    constants.setSQLQuery(kk, vv);
                }
            }
            // Any exception in this block, including from the query constructor, is wrapped in one
            // ServiceException, so a bad override fails the whole creation.
            conv.setProp(constants.getSQLQueryProp());
        } catch (Exception e) {
            throw new ServiceException("Failed creating DBRealmAuthenticationRepositoryService: exception occured", e);
        }
    }

    protected void doDestroy() {
        conv = null;

        super.doDestroy();
    }

    public void doRegisterMBean(ObjectName name) {
        try {
            // If the MBean name is already registered, the exception is logged at the configured
            // level and nothing is rethrown.
            subjectMo = (SubjectMo) SubjectMo.createMBean("Subject", name, this);
        } catch (InstanceAlreadyExistsException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
            }
        }
    }

    protected Subject doGetSubject(String name) throws ServiceException, SecurityException {
        Subject subject = null;

        try {
            // Only SubjectNotExistsException falls through to the database; other failures from
            // memory propagate.
            subject = super.doGetSubject(name);
        } catch (SubjectNotExistsException e) {
			subject = conv.queryGetSubject(name);
        }

		// A null from the database means neither store knows the name, so it is reported the same
		// way as a memory miss.
		if (subject == null)
			throw new SubjectNotExistsException("Could not get Subject data: the Subject " + name + " does not exist, domain is "+ getDomain().getName());

        return subject;
    }

    protected Set doGetSubjectNames() throws ServiceException, SecurityException {
		// Names come from the database alone and are not merged with the in-memory set.
		return conv.queryGetSubjectNames();
    }

    protected void doAddSubject(Subject sb) throws ServiceException, SecurityException {
        super.doAddSubject(sb);

		// Reads the subject back from memory by principal name, so the database gets the object as
		// the parent stored it rather than the argument.
		conv.queryAddSubject(super.doGetSubject(sb.getPrincipal().getName()));
    }

    protected void doRemoveSubject(Subject sb) throws ServiceException, SecurityException {
        try {
            // A subject missing from memory is not an error here: the database row is still
            // removed, exactly once on either path.
            super.doRemoveSubject(sb);
        } catch (SubjectNotExistsException e) {
			conv.queryRemoveSubject(sb);
            return;
        }

		conv.queryRemoveSubject(sb);
    }

    protected void doRemoveSubject(String name) throws ServiceException, SecurityException {
        try {
            super.doRemoveSubject(name);
        } catch (SubjectNotExistsException e) {
			conv.queryRemoveSubject(name);
            return;
        }

		conv.queryRemoveSubject(name);
    }

    public void doAddSubject(Subject sb, boolean fromPeer) throws ServiceException, SecurityException {
        super.doAddSubject(sb, fromPeer);

        // Changes from a peer update memory only.
        if (!fromPeer) {
			conv.queryAddSubject(sb);
        }
    }

    public void doRemoveSubject(Subject sb, boolean fromPeer) throws ServiceException, SecurityException {
        try {
            // On a memory miss, the database delete runs whatever fromPeer is; otherwise it runs
            // only for local changes.
            super.doRemoveSubject(sb, fromPeer);
        } catch (SubjectNotExistsException e) {
			conv.queryRemoveSubject(sb);
            return;
        }

        if (!fromPeer) {
			conv.queryRemoveSubject(sb);
        }
    }

    public void doSave() throws ServiceException, SecurityException {
        // Writes a snapshot of every in-memory subject in one call.
        Subject[] sbs = super.doGetSubjectsAsArray();
		conv.querySubjectSave(sbs);
    }

    public boolean doUserExists(String name) {
		return conv.queryUserExists(name);
    }

    public boolean doGroupExist(String name) {
		return conv.queryGroupExist(name);
    }

    public void doAddGroup(Group group) throws ServiceException, SecurityException {
        // If the parent throws, the database is not touched.
        super.doAddGroup(group);
		conv.queryAddGroup(group);
    }

    public void doAddUserToGroup(String group, Principal user) throws ServiceException, SecurityException {
        try {
            // A missing subject or a missing group in memory still leads to the database write;
            // other exceptions abort it.
            super.doAddUserToGroup(group, user);
        } catch (SubjectNotExistsException e) {
			conv.queryAddUserToGroup(group, user);
            return;
        } catch (GroupNotExistsException e) {
			conv.queryAddUserToGroup(group, user);
            return;
        }

		conv.queryAddUserToGroup(group, user);
    }

    public Group doGetGroup(String name) throws ServiceException, SecurityException {
		return conv.queryGetGroup(name);
    }

    public Set doGetGroupNames() throws SecurityException, ServiceException {
		return conv.queryGetGroupNames();
    }

    public Group[] doGetGroupList() throws ServiceException, SecurityException {
		return conv.queryGetGroupList();
    }

    public void doRemoveGroup(String name) throws ServiceException, SecurityException {
        try {
            // Removes from the database even when memory has no such group.
            super.doRemoveGroup(name);
        } catch (GroupNotExistsException e) {
			conv.queryRemoveGroup(name);
            return;
        }

		conv.queryRemoveGroup(name);
    }

    public void doRemoveUserFromGroup(String group, Principal user) throws ServiceException, SecurityException {
        try {
            super.doRemoveUserFromGroup(group, user);
        } catch (SubjectNotExistsException e) {
			conv.queryRemoveUserFromGroup(group, user);
            return;
        } catch (GroupNotExistsException e) {
			conv.queryRemoveUserFromGroup(group, user);
            return;
        }

		conv.queryRemoveUserFromGroup(group, user);
    }

    public boolean doIsMember(String group, Principal user) throws ServiceException {
		// Membership is answered from the database alone, regardless of in-memory groups.
		return conv.queryIsMember(group, user);
    }

    public Enumeration doGetMembersFromGroup(String group) throws ServiceException {
		return conv.queryGetMembersFromGroup(group);
    }

	public void refreshRepositryService() throws ServiceException {
    }
}
