/*
 * Keeps authentication subjects in the inherited distributed in-memory container and loads them
 * from a database through a `DBConverter`. The `updateOption` field sets the read policy. In
 * `doCreate` the connection properties are required, and a reload task is scheduled only in
 * "repeated" mode. `doGetSubject` either always re-reads the requested uid (forced mode) or checks
 * `subjectContainer` first and reads only on a miss. Each read feeds the results through the
 * parent's add and then replaces the group table. `doSave` writes the whole container back through
 * the converter, but only on the master node.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.DBConverter;
import jeus.security.util.DataReloadTask;
import jeus.util.ErrorMsgManager;
import jeus.util.ScheduledExecutor;
import jeus.util.message.JeusMessage_Security_Exception;

public class DBPersistedDistributedMemoryAuthenticationRepositoryService extends DistributedMemoryAuthenticationRepositoryService {
	/**
	 * Every database read and write in this class goes through this converter, and `doDestroy`
	 * closes it.
	 */
	protected DBConverter conv;
	protected String vendor;
	protected String driver;
	protected String url;
	protected String username;
	protected String password;
	// 0: 매번 DB에서 읽음, 1: 주기적으로 다시 읽음, 2: 처음 한 번만 읽음
	protected int updateOption = 2;
	protected DataReloadTask reloadTask;

	protected void doCreate() throws ServiceException, SecurityException {
		super.doCreate();
		try {
			vendor = getProperty("vendor");
			// This check and the four like it reject null or empty values; each throws a plain
			// Exception that the catch below wraps.
			if (vendor == null || vendor.equals("")) {
				throw new Exception(ErrorMsgManager.getErrorStringMessage(jeus.util.message.JeusMessage_Security_Exception._33));
			}
			
			driver = getProperty("driver");
			if (driver == null || driver.equals("")) {
				throw new Exception(ErrorMsgManager.getErrorStringMessage(jeus.util.message.JeusMessage_Security_Exception._34));
			}
			
			url = getProperty("url");
			if (url == null || url.equals("")) {
				throw new Exception(ErrorMsgManager.getErrorStringMessage(jeus.util.message.JeusMessage_Security_Exception._35));
			}

			username = getProperty("username");
			if (username == null || username.equals("")) {
				throw new Exception(ErrorMsgManager.getErrorStringMessage(jeus.util.message.JeusMessage_Security_Exception._36));
			}

			password = getProperty("password");
			if (password == null || password.equals("")) {
				throw new Exception(ErrorMsgManager.getErrorStringMessage(jeus.util.message.JeusMessage_Security_Exception._37));
			}

			String value = getProperty("updateOption");

			// After trimming and ignoring case, "forced" or "forecd" gives 0 and "repeated" gives
			// 1. Anything else, including an empty string, gives 2; for example " Repeated "
			// becomes 1.
			if (value != null) {
				String tmp = value.trim();
				if (tmp.equalsIgnoreCase("forced") || tmp.equalsIgnoreCase("forecd")) {
					updateOption = 0;
				} else if (tmp.equalsIgnoreCase("repeated")) {
					updateOption = 1;
				} else {
					updateOption = 2;
				}
			}

			// Only mode 1 creates the reload task. If "interval" is absent or not positive, the
			// task is created but never scheduled. A non-numeric interval throws
			// NumberFormatException, which the catch below wraps.
			if (updateOption == 1) {
				reloadTask = new DataReloadTask(this);

				long interval = -1L;
				value = getProperty("interval");
				if (value != null) {
					interval = Long.parseLong(value);
				}

				if (interval > 0)
					ScheduledExecutor.getInstance().scheduleWithFixedDelay(reloadTask, interval, interval);
			}
		} catch (Exception e) {
			// Every failure above, including a bad interval, is rethrown as one ServiceException
			// naming this class.
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
					jeus.util.message.JeusMessage_Security_Exception._32, this.getClass().getName()), e);
		}
	}

	protected void doDestroy() {
		// `reloadTask` is null unless the option was "repeated".
		if (reloadTask != null)
			reloadTask.cancel();
		conv.close();
		super.doDestroy();
	}

	protected Subject doGetSubject(String uid) throws ServiceException, SecurityException {
		SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);

		Subject[] subjects = null;

		// Forced mode skips the container and always reads the uid from the converter.
		if (updateOption == 0) {
			subjects = refreshRead(uid);
		} else {
			Subject loadSubject;
			try {
				loadSubject = subjectContainer.getSubject(uid);
			} catch (SubjectNotExistsException ex) {
				loadSubject = null;
			}

			if (loadSubject != null)
				return loadSubject;

			subjects = refreshRead(uid);
		}

		// Calls the parent's add directly, so this class's synchronized override is not used here.
		for (int i = 0; i < subjects.length; i++) {
			super.doAddSubject(subjects[i]);
		}

		// The group table is replaced after every load, so group data follows the latest read.
		subjectContainer.setGroupTable(conv.getGroupsTable());

		// The answer comes from the container, not from the array just read; if the read returned
		// no subject for this uid, the container lookup decides the outcome.
		return subjectContainer.getSubject(uid);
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
	 * Mode 2 reloads the full set at once. Modes 0 and 1 only empty the container, so the next
	 * `doGetSubject` reloads per uid.
	 */
	public void refreshRepositryService() throws ServiceException {
		if (updateOption == 2)
			refreshRead();
		else
			clearSubject();
	}

	/**
	 * These three overrides serialize add and remove calls on this instance.
	 */
	protected synchronized void doAddSubject(Subject subject) throws ServiceException, SecurityException {
		super.doAddSubject(subject);
	}

	protected synchronized void doRemoveSubject(Subject subject) throws ServiceException, SecurityException {
		super.doRemoveSubject(subject);
	}

	protected synchronized void doRemoveSubject(String uid) throws ServiceException, SecurityException {
		super.doRemoveSubject(uid);
	}

	public void doSave() throws ServiceException {
		refreshWrite();
	}

	/**
	 * refreshWrite returns void
	 */
	private void refreshWrite() throws ServiceException {
		try {
			// Nodes other than the master do nothing on save.
			if(SecurityInstaller.getEnvironment().master)
				conv.marshal(subjectContainer.getSubjectsAsArray());
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
					jeus.util.message.JeusMessage_Security_Exception._40), e);
		}
	}

	/**
	 * refreshRead returns void
	 */
	public void refreshRead() throws ServiceException {
		try {
			Subject[] subjects = (Subject[]) conv.unmarshal();
			// The container is cleared only after `unmarshal` succeeds, so a failed read leaves
			// the old contents in place.
			subjectContainer.clear();
			subjectContainer.addSubjectsFromArray(subjects);
			subjectContainer.setGroupTable(conv.getGroupsTable());
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
					jeus.util.message.JeusMessage_Security_Exception._41), e);
		}
	}
	public void clearSubject() {
		subjectContainer.clear();
	}

	/**
	 * Returns the converter's array as is; any failure is wrapped with the same message as the
	 * full reload.
	 */
	public Subject[] refreshRead(String principalName) throws ServiceException {
		try {
			Subject[] subjects = (Subject[]) conv.unmarshal(principalName);
			if (subjects.length == 0)
				new Exception(ErrorMsgManager.getErrorStringMessage(
						jeus.util.message.JeusMessage_Security_Exception._42));

			return subjects;
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
					jeus.util.message.JeusMessage_Security_Exception._41), e);
		}
	}
}
