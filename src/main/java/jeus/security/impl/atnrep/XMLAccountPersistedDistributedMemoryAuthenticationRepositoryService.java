/*
 * Keeps user accounts in the distributed in-memory repository of the parent class and persists
 * them in an accounts XML file through an XMLAccountConverter. doCreate picks the file and loads
 * it when the subject container is empty. Loading reads the JAXB tree, validates it and applies it
 * with setConfiguration, which removes the previously applied subjects from the container and adds
 * the new ones. Saving marshals every subject in the container, and marshalling happens only on
 * the master. The runtime fields hold the last tree, subjects and group table that were read or
 * applied.
 */
package jeus.security.impl.atnrep;

import java.io.File;
import java.util.Map;

import javax.xml.bind.JAXBException;

import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.server.JeusEnvironment;
import jeus.server.service.internal.ConfigurationManager;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.AccountsType;

public class XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService extends DistributedMemoryAuthenticationRepositoryService
{
	private File theFile;

	/**
	 * Holds the last accounts tree read from the file or applied through setConfiguration.
	 */
	private AccountsType runtimeAccountsType;

	/**
	 * Holds the subjects built from the last applied tree; setConfiguration removes these from the
	 * container before adding the next set.
	 */
	private Subject[] runtimeJaxbSubjects;

	private Map runtimeJaxbGroup;

	private XMLAccountConverter conv;

	@Override
	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException
	{
		super.doCreate();
		// The filename-accounts property wins; otherwise the path is the base security directory,
		// then the domain name, then accounts.xml.
		String filename = getProperty("filename-accounts");
		String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
		if (filename == null)
		{
			filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "accounts.xml";
		}

		theFile = new File(filename);
		// A missing file falls back to the SYSTEM_DOMAIN accounts file, even when the filename
		// property named the missing one.
		if (!theFile.exists())
		{
			theFile = new File(baseDir + NameAndPathUtil.getPathWithEndingSeparator("SYSTEM_DOMAIN") + "accounts.xml");
		}

		// Outside a domain's server (a standalone security server, a tool) there is no domain context.
		if (JeusEnvironment.currentDomain() != null)
			JeusEnvironment.currentDomain().putAccountsFilePath(Domain.getCurrentDomain().getName(), theFile.getAbsolutePath());
		try
		{
			conv = new XMLAccountConverter(getDomain().getName());
			// The file is read only into an empty container, so subjects already present are not
			// replaced here; any failure is printed and does not stop doCreate.
			if (subjectContainer.isSubjectEmpty())
			{
				refreshRead();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void doSave() throws ServiceException
	{
		refreshWrite();
	}

	public Object readSubjectsInRepository() throws ServiceException
	{
		// A missing file is only logged; unmarshal is still attempted, and any failure is wrapped
		// together with the file path.
		if ((theFile == null || !theFile.exists()) && LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL))
		{
			LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
		}
		try
		{
			return (Subject[]) conv.unmarshal(theFile);
		}
		catch (Exception e)
		{
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
		}
	}

	public void writeSubjectsToRepository(Object subjects) throws ServiceException
	{
		writeSubjectsToRepository(conv, subjects, theFile);
	}

	/**
	 * Parent directories and an empty file are created on every node, but content is marshalled
	 * only on the master.
	 */
	private synchronized void writeSubjectsToRepository(XMLAccountConverter converter, Object subjects, File theFile) throws ServiceException
	{
		makeRootDirs(theFile);

		try
		{
			if (!theFile.exists())
				theFile.createNewFile();
			if (SecurityInstaller.getEnvironment().master)
				converter.marshal(subjects, theFile);
		}
		catch (Exception e)
		{
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
		}
	}

	/**
	 * Recurses to the outermost missing ancestor first, so each mkdir creates a single level whose
	 * parent already exists.
	 */
	private void makeRootDirs(File theFile)
	{
			File parentDir = theFile.getParentFile();
			if(parentDir != null && !parentDir.exists()) {
				makeRootDirs(parentDir);
				parentDir.mkdir();
			}
	}

	public void writeXml(AccountsType jaxbType, String xmlPath) throws Exception
	{
		File file = new File(xmlPath);
		// A separate converter leaves conv's group table, and so the runtime groups, untouched;
		// its own unmarshal fills the groups it writes to xmlPath.
		XMLAccountConverter conv = new XMLAccountConverter(getDomain().getName());
		Object subjectsToWrite = conv.unmarshal(jaxbType);
		writeSubjectsToRepository(conv, subjectsToWrite, file);
	}

	/**
	 * subject들을 파일에 쓴다. 전체 subject들의 내용이 파일에 쓰여진다.
	 */
	private void refreshWrite() throws ServiceException
	{
		if (theFile == null)
		{
			return;
		}
		try
		{
			if (SecurityInstaller.getEnvironment().master)
				conv.marshal(subjectContainer.getSubjectsAsArray(), theFile);
		}
		catch (Exception e)
		{
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
		}
	}

	/**
	 * 메모리에 현재 사용되는 subject들을 대체하기 위해서 쓰인다. 기존에 저장되었던 subject들을 지우고 메모리에 읽어들여서 runConfig 값을 설정한다.
	 */
	private void refreshRead() throws Exception
	{
		if ((theFile == null || !theFile.exists()) && LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL))
		{
			LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
		}
		// Each of these three steps unmarshals the tree again, so setConfiguration applies the
		// subjects and group table built by its own read.
		AccountsType accountsType = getXmlAccountsType();
		validate(accountsType);
		setConfiguration(accountsType);
	}

	/**
	 * 이 메소드는 인자 정보가 적절한지 검사한다. 그리고 수정되는 정보가 도메인을 관리하는 유저의 정보인 경우에는 수정되는 정보와 관리자로 실행했을때 사용되는 permission 을 확인한다.
	 * 
	 * @param accountsType
	 *            수정되는 정보
	 * @throws ServiceException
	 */
	public void validate(AccountsType accountsType) throws ServiceException, jeus.security.base.SecurityException
	{
		// Taken before the unmarshal below, so this is the group table from the previous read, not
		// the one for accountsType.
		runtimeJaxbGroup = conv.getGroupsTable();
		Subject[] subjectsToAdd;
		try
		{
			subjectsToAdd = (Subject[]) conv.unmarshal(accountsType);
		}
		catch (Exception e)
		{
			throw new ServiceException(e);
		}

		// The check runs only after the service is created and when the current principal's name
		// equals the current domain's name.
		if (isCreated() && Domain.getCurrentDomain().getName().equals(SecurityCommonService.getCurrentPrincipal().getName()))
		{
			Subject editedCurrentSubject = null;
			Subject currentSubject = SecurityCommonService.getCurrentSubject();

			for (Subject subject : subjectsToAdd)
			{
				if (subject.getPrincipal() == null)
				{
					throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._49));
				}
				if (subject.getPrincipal().getName().equals(currentSubject.getPrincipal().getName()))
				{
					editedCurrentSubject = subject;
				}
			}
			if (editedCurrentSubject == null)
				throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._50));

			// The edited copy of the caller's account stands in for the live one while logged in,
			// so the permission check sees its new groups; the finally block logs out and puts the
			// original subject back.
			synchronized (subjectContainer)
			{
				subjectContainer.removeSubject(currentSubject);
				subjectContainer.addSubject(editedCurrentSubject);
			}
			SecurityCommonService.loginDefault(editedCurrentSubject);
			try
			{
				// An edit that would leave the caller without the dynamic configuration permission
				// is refused.
				SecurityCommonService.checkPermission(ConfigurationManager.getDynamicConfigPermission());
			}
			catch (jeus.security.base.SecurityException e)
			{
				throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._51), e);
			}
			finally
			{
				SecurityCommonService.logout();
				synchronized (subjectContainer)
				{
					subjectContainer.removeSubject(editedCurrentSubject);
					subjectContainer.addSubject(currentSubject);
				}
			}
		}
	}

	/**
	 * 이 메소드는 accountsType 을 매개변수로 받아서 runtimeXXX 시리즈의 값을 변경시킨다.
	 * 
	 * @param accountsType
	 */
	public synchronized void setConfiguration(AccountsType accountsType)
	{
		Subject[] subjectsToAdd = null;
		try
		{
			// If unmarshal fails the exception is dropped, and subjectsToAdd stays null.
			subjectsToAdd = (Subject[]) conv.unmarshal(accountsType);
		}
		catch (Exception e)
		{
		}

		// Before creation nothing earlier is removed, and removal errors are ignored so that one
		// stale subject does not stop the swap.
		if (isCreated() && runtimeJaxbSubjects != null)
		{
			for (Subject subject : runtimeJaxbSubjects)
			{
				try
				{
					subjectContainer.removeSubject(subject);
				}
				catch (ServiceException e)
				{
				}
			}
		}
		subjectContainer.addSubjectsFromArray(subjectsToAdd);

		runtimeAccountsType = accountsType;

		runtimeJaxbSubjects = subjectsToAdd;

		// The converter's table from this unmarshal becomes the container's group table, so groups
		// and subjects come from the same read.
		runtimeJaxbGroup = conv.getGroupsTable();
		subjectContainer.setGroupTable(runtimeJaxbGroup);
	}

	public AccountsType getRuntimeAccountsType() throws JAXBException
	{
		return runtimeAccountsType.cloneAccountsType();
	}

	public synchronized AccountsType getXmlAccountsType() throws Exception
	{
		// Reads and unmarshals the file and updates the runtime fields but leaves the container
		// alone; setConfiguration is the step that applies them.
		runtimeAccountsType = (AccountsType) conv.getJAXBTypeFromFile(theFile);
		runtimeJaxbSubjects = (Subject[]) conv.unmarshal(runtimeAccountsType);
		runtimeJaxbGroup = conv.getGroupsTable();
		return runtimeAccountsType;
	}
}
