/*
 * Provides a realm's authentication repository backed by a database through `DBSubjectQuery`,
 * layered over the in-memory parent service. `doCreate` builds a connection map from either a
 * datasource id alone or five driver properties, adds SQL text overrides, and then creates the
 * query object. Subject lookup tries memory first and falls back to the database. Name, group and
 * membership reads go straight to the database. Add and remove operations change memory and then
 * the database; when the memory step fails only because the subject or group is missing, the
 * database step still runs.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import jeus.security.acl.Group;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.impl.atnrep.db.DBSubjectQueryImpl;
import jeus.security.management.SubjectMo;
import jeus.security.resource.DBSubjectQuery;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SQLQueryConstants;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

/*
 * Realm 처리에 관한 데이터 Reposiroty 들의 서비스를 지원한다. Realm 에 속한 각각의 data 들의 load, 업데이트
 * 에 관한 실제적인 부분을 담당하는 서비스이다. 
 */
public class DBRealmAuthenticationRepositoryService extends MemoryAuthenticationRepositoryService {
	/**
	 * Created in `doCreate` and set back to null in `doDestroy`.
	 */
	protected DBSubjectQuery conv;
	protected SubjectMo subjectMo;

	protected void doCreate() throws ServiceException, SecurityException {
		super.doCreate();

		String ds_id = getProperty("datasource-id");

		Map<String, String> map = new Hashtable<String, String>();

		try {
			// When "datasource-id" is set, the map holds only that key and the five connection
			// properties are not read.
			if (ds_id == null) {
				String vendor = getProperty("vendor");
				if (vendor == null || vendor.equals("")) {
					throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._33));
				}
				map.put("vendor", vendor);

				String driver = getProperty("driver");
				if (driver == null || driver.equals("")) {
					throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._34));
				}
				map.put("driver", driver);

				String url = getProperty("url");
				if (url == null || url.equals("")) {
					throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._35));
				}
				map.put("url", url);

				String username = getProperty("username");
				if (username == null || username.equals("")) {
					throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._36));
				}
				map.put("username", username);

				// The password is decrypted before the check, and only null is rejected, unlike
				// the other fields, which also reject empty strings.
				String password = EncryptionUtil.decryptPassword(getProperty("password"));
				if (password == null) {
					throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._37));
				}
				map.put("password", password);
			} else {
				map.put("datasource-id", ds_id);
			}
			SQLQueryConstants sqlQueryConstants = new SQLQueryConstants();
			// Default queries load first, so properties only need to name the queries they
			// override.
			sqlQueryConstants.initSubjectSQLQuery();
			for (Enumeration<?> e = propertyNames(); e.hasMoreElements();) {
				String propName = (String) e.nextElement();
				// "SQLQuery:" is 9 characters, so `substring(9)` strips the prefix; for example
				// "SQLQuery:X" sets query "X" to that property's value.
				if (propName.startsWith("SQLQuery:")) {
					propName = propName.substring(9);
					String sqlquery = getProperty("SQLQuery:" + propName);
					sqlQueryConstants.setSQLQuery(propName, sqlquery);
				}
			}
			conv = new DBSubjectQueryImpl(this.getDomain().getName(), map, sqlQueryConstants.getSQLQueryProp());
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
					JeusMessage_Security_Exception._32, this.getClass().getName()), e);
		}
	}

	protected void doDestroy() {
		conv = null;
		super.doDestroy();
	}

	/* JMX */
	public void doRegisterMBean(ObjectName parent) {

		try {

			// If the MBean is already registered, the error is logged and `subjectMo` keeps its
			// earlier value.
			this.subjectMo = (SubjectMo) SubjectMo.createMBean("Subject", parent, this);

		} catch (InstanceAlreadyExistsException e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
			}
		}
	}

	// //////////////////AuthenticationRepositoryService//////////////////////
	protected Subject doGetSubject(String uid) throws ServiceException, SecurityException {
		Subject subj;
		try {
			// A subject found in the database is returned but not added to memory, so later
			// lookups query the database again.
			subj = super.doGetSubject(uid);
		} catch (SubjectNotExistsException e) {
			// 메모리에 없으면 DB에서 조회한다.
			subj = conv.queryGetSubject(uid);
		}
		if (subj == null)
			throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(
					JeusMessage_Security_Exception._43, new Object[]{uid,
					getDomain().getName()}));

		// On every lookup, password infos, when present, are copied into the subject's private
		// credentials.
		if (subj.getPasswordInfos() != null)
			subj.addPasswordToPrivateCredentials();
		return subj;
	}

	protected Subject doGetSubject(Subject subject) throws ServiceException, SecurityException {
		if (subject == null)
			throw new SecurityException(ErrorMsgManager.getErrorStringMessage(
					JeusMessage_Security_Exception._38));

		Principal principal = subject.getPrincipal();
		if (principal == null)
			throw new SecurityException(ErrorMsgManager.getErrorStringMessage(
					JeusMessage_Security_Exception._39));

		return doGetSubject(principal.getName());
	}

	/**
	 * Names come only from the database, so subjects held only in memory are not listed.
	 */
	protected Set doGetSubjectNames() throws ServiceException, SecurityException {
		return conv.queryGetSubjectNames();
	}

	protected void doAddSubject(Subject subject) throws ServiceException, SecurityException {
		super.doAddSubject(subject);
		// After the memory add, the stored subject is read back by principal name, and that copy,
		// not the argument, is written to the database.
		conv.queryAddSubject(super.doGetSubject(subject.getPrincipal().getName()));
	}

	/**
	 * The database delete runs whether or not the subject was in memory; any other exception from
	 * the parent skips it.
	 */
	protected void doRemoveSubject(Subject subject) throws ServiceException, SecurityException {
		try {
			super.doRemoveSubject(subject);
		} catch (SubjectNotExistsException e) {
			conv.queryRemoveSubject(subject);
			return;
		}	
		conv.queryRemoveSubject(subject);
	}

	/**
	 * With `local` true, only memory changes; with false, the subject is also inserted into the
	 * database.
	 */
	public void doAddSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
		super.doAddSubject(subject, local);
		if (local == false)
			conv.queryAddSubject(subject);
	}

	public void doRemoveSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
		try {
			// If the subject is missing from memory, the database delete runs even when `local` is
			// true.
			super.doRemoveSubject(subject, local);
		} catch (SubjectNotExistsException e) {
			conv.queryRemoveSubject(subject);
			return;
		}
		if (local == false)
			conv.queryRemoveSubject(subject);
	}

	protected void doRemoveSubject(String uid) throws ServiceException, SecurityException {
		try {
			super.doRemoveSubject(uid);
		} catch (SubjectNotExistsException e) {
			conv.queryRemoveSubject(uid);
			return;
		}
		conv.queryRemoveSubject(uid);
	}

	/**
	 * Saves a snapshot of every subject currently held in memory.
	 */
	public void doSave() throws ServiceException, SecurityException {
		Subject[] subjects = super.doGetSubjectsAsArray();
		conv.querySubjectSave(subjects);
	}

	/////////////////////////DBSubject쿼리를 위한...////////////////////
	public boolean doUserExists(String userName) throws ServiceException, SecurityException {
		return conv.queryUserExists(userName);
	}

	public boolean doGroupExist(String name) throws ServiceException, SecurityException {
		return conv.queryGroupExist(name);
	}

	public void doAddGroup(Group group) throws ServiceException, SecurityException {
		super.doAddGroup(group);
		conv.queryAddGroup(group);
	}

	/**
	 * A missing subject or group in memory does not stop the database update; other exceptions
	 * propagate and skip it.
	 */
	public void doAddUserToGroup(String name, Principal user) throws ServiceException, SecurityException {
		try {
			super.doAddUserToGroup(name, user);
		} catch (SubjectNotExistsException e) {
			conv.queryAddUserToGroup(name, user);
			return;
		} catch (GroupNotExistsException e) {
			conv.queryAddUserToGroup(name, user);
			return;
		}
		conv.queryAddUserToGroup(name, user);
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

	/**
	 * The database group delete runs even if the group was not in memory.
	 */
	public void doRemoveGroup(String name) throws ServiceException, SecurityException {
		try {
			super.doRemoveGroup(name);
		} catch (GroupNotExistsException e) {
			conv.queryRemoveGroup(name);
			return;
		}
		conv.queryRemoveGroup(name);
	}

	public void doRemoveUserFromGroup(String name, Principal user) throws ServiceException, SecurityException {
		try {
			super.doRemoveUserFromGroup(name, user);
		} catch (SubjectNotExistsException e) {
			conv.queryRemoveUserFromGroup(name, user);
			return;
		} catch (GroupNotExistsException e) {
			conv.queryRemoveUserFromGroup(name, user);
			return;
		}
		conv.queryRemoveUserFromGroup(name, user);
	}

	public boolean doIsMember(String name, Principal user) throws ServiceException {
		return conv.queryIsMember(name, user);
	}

	public Enumeration doGetMembersFromGroup(String name) throws ServiceException {
		return conv.queryGetMembersFromGroup(name);
	}

	/**
	 * Empty, so refresh requests do not reload or clear anything here.
	 */
	public void refreshRepositryService() throws ServiceException {
	}
}
