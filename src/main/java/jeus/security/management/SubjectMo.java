/*
 * JMX managed object for the users (subjects) and groups of one security domain's authentication
 * repository. Each operation first checks subjectPermission, which is set only in makePermissions.
 * Most operations then bind the domain name captured at construction as the current domain around
 * a static AuthenticationRepositoryService call, and unbind it in a finally block. Edits to a
 * single subject do not rewrite the whole stored subject. Instead they build a subject holding
 * only the user name and the pieces to add or remove (password, lock, expiry, principal,
 * description or credential), and pass it to addSubject or removeSubject.
 */
package jeus.security.management;

import java.security.Principal;
import jeus.security.acl.Group;
import java.util.ArrayList;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.CredentialFactory;
import jeus.security.base.Domain;
import jeus.security.base.PropertyHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.ExpiryTimeFactory;
import jeus.security.resource.LockFactory;
import jeus.security.resource.PasswordFactory;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.util.PermissionMaker;
import jeus.security.util.SetUtil;

public class SubjectMo extends J2EEManagedObjectSupport
	implements SubjectMoMBean
{
    /**
     * Repository service passed in as a plain Object; every repository call is made against its
     * domain.
     */
    private AuthenticationRepositoryService target;
    /**
     * Permission with action "subjectControl" that every public operation checks before touching
     * the repository; it stays null until makePermissions runs.
     */
    private ResourcePermission subjectPermission;
    /**
     * Cached once so each call can bind the same domain as current without reading it from the
     * target again.
     */
    private String domainName;

    public SubjectMo(ObjectName parent, Object target)
    {
	super(parent);
	// The cast throws ClassCastException if the target is not an AuthenticationRepositoryService,
	// and the next line needs getDomain() to return a non-null domain.
	this.target = (AuthenticationRepositoryService) target;
	domainName = this.target.getDomain().getName();
    }
    /**
     * Builds the object and hands it to the inherited createMBean with type "JeusService", the
     * parent key map and the name "SecuritySubject".
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException
    {
	SubjectMo object = new SubjectMo(parent, target);
	return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, "SecuritySubject");
    }

    public Stats getstats()
    {
	return null;
    }

    /**
     * Checks the permission before binding the domain, so a refused caller never changes the
     * current domain; the finally block unbinds it even when the lookup throws.
     */
    public Subject getSubject(String name) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    return AuthenticationRepositoryService.getSubject(target.getDomain(), name);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
    }

    /**
     * Passes the domain explicitly but still binds it as current for the duration of the call.
     */
    public Set getSubjectNames() throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    return AuthenticationRepositoryService.getSubjectNames(target.getDomain());
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
    }

    public void addSubject(Subject subject) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    AuthenticationRepositoryService.addSubject(target.getDomain(), subject);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
    }

    public void removeSubject(Subject subject) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    AuthenticationRepositoryService.removeSubject(target.getDomain(), subject);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
    }

    public void removeSubject(String name) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    AuthenticationRepositoryService.removeSubject(target.getDomain(), name);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
    }

    /**
     * Unlike the other repository calls, this one does not bind the current domain; it relies only
     * on the domain passed in.
     */
    public void save() throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	AuthenticationRepositoryService.save(target.getDomain());

    }

    /**
     * Reads the parent's permission name through an MBean proxy, so the parent must already be
     * reachable via mbs; a parent named "security" gives "security.subject".
     */
    protected String initPermissionName()
    {
	J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
	String parentName = parent.getPermissionName();
	return parentName + ".subject";
    }

    protected void makePermissions()
    {
	// The superclass runs first; the subject permission is then built from permissionName.
	super.makePermissions();
	subjectPermission = PermissionMaker.makeResourcePermission(permissionName, "subjectControl");
    }
    /**
     * Returns the repository contents as an opaque Object without binding the current domain;
     * writeSubjectsToRepository takes the same kind of object back.
     */
    public Object readSubjectsInRepository() throws ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	return AuthenticationRepositoryService.readSubject(target.getDomain());
    }

    public void writeSubjectsToRepository(Object subjects) throws ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	AuthenticationRepositoryService.writeSubject(target.getDomain(), subjects);
    }

    /**
     * These group and user calls pass no domain argument, so the current-domain binding around
     * them is what selects the repository.
     */
    public boolean userExist(String userName) throws ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.userExist(userName);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public boolean groupExist(String groupName) throws ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.groupExist(groupName);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public void addGroup(Group group) throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    AuthenticationRepositoryService.addGroup(group);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public void addUserToGroup(String groupName, Principal principal) throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    AuthenticationRepositoryService.addUserToGroup(groupName, principal);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public Group getGroup(String groupName) throws GroupNotExistsException, ServiceException, SecurityException{
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.getGroup(groupName);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public Set getGroupNames() throws ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.getGroupNames();
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public Group[] getGroupList() throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.getGroupList();
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public void removeGroup(String groupName) throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    AuthenticationRepositoryService.removeGroup(groupName);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public void removeUserFromGroup(String groupName, Principal principal) throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    AuthenticationRepositoryService.removeUserFromGroup(groupName, principal);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public boolean isMember(String groupName, Principal principal) throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.isMember(groupName, principal);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    public ArrayList getMembersFromGroup(String groupName) throws GroupNotExistsException, ServiceException, SecurityException {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try {
	    return AuthenticationRepositoryService.getMemberListFromGroup(groupName);
	} finally {
	    Domain.unsetCurrentDomain();
	}
    }

    /**
     * Replaces a password in two steps. First it adds a subject carrying the new password factory.
     * Then it removes a subject carrying only the PasswordFactory members of the stored subject.
     * For user "u" with stored password factory P1 and new password p2, the add carries p2's
     * factory and the remove carries only P1.
     */
    public String setPassword(String username, String password) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    Subject sub = Subject.makeSubject(username, password, true);
	    // The stored subject is read before anything is added, so the factories collected here are
	    // the old ones and not the one just built.
	    Subject sub2 = AuthenticationRepositoryService.getSubject(username);
	    Set s = SetUtil.getMembers(PasswordFactory.class, sub2.getCredentialFactories());
	    Subject sub3 = Subject.makeSubject(username);
	    sub3.getCredentialFactories().addAll(s);

	    // The add runs before the remove; if the add throws, the old password factories are not
	    // removed.
	    AuthenticationRepositoryService.addSubject(sub);
	    AuthenticationRepositoryService.removeSubject(sub3);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	// Built after the finally block, so the message is returned only when no exception escaped.
	return "Password set for " + username;
    }

    public String lockSubject(String username) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    // The lookup's result is unused; because it runs before the add, a failing lookup stops
	    // the lock.
	    AuthenticationRepositoryService.getSubject(username);
	    Subject sub = Subject.makeSubject(username);
	    // Locking is recorded as a LockFactory credential merged into the subject by name.
	    sub.getCredentialFactories().add(new LockFactory());
	    AuthenticationRepositoryService.addSubject(sub);
	}
	finally
	{   
	    Domain.unsetCurrentDomain();
	}
	return "Subject " + username + " has been locked out";
    }

    public String unlockSubject(String username) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    Subject sub = AuthenticationRepositoryService.getSubject(username);
	    // Every LockFactory found on the stored subject is collected, so all lock entries go in
	    // one remove.
	    Set s = SetUtil.getMembers(LockFactory.class, sub.getCredentialFactories());
	    Subject sub3 = Subject.makeSubject(username);
	    sub3.getCredentialFactories().addAll(s);
	    AuthenticationRepositoryService.removeSubject(sub3);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Unlocked " + username;
    }

    /**
     * The expiry text is stored unparsed under the property "expires"; any format check happens
     * outside this class.
     */
    public String setSubjectExpiration(String username, String expirytime) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    AuthenticationRepositoryService.getSubject(username);
	    Subject sub = Subject.makeSubject(username);
	    ExpiryTimeFactory etf = new ExpiryTimeFactory();
	    etf.setProperty("expires", expirytime);
	    sub.getCredentialFactories().add(etf);
	    AuthenticationRepositoryService.addSubject(sub);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Expiration time set for Subject " + username;
    }

    public String clearSubjectExpiration(String username) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    Subject sub = AuthenticationRepositoryService.getSubject(username);
	    // Gathers every ExpiryTimeFactory of the stored subject and removes them together,
	    // mirroring unlockSubject.
	    Set s = SetUtil.getMembers(ExpiryTimeFactory.class, sub.getCredentialFactories());
	    Subject sub3 = Subject.makeSubject(username);
	    sub3.getCredentialFactories().addAll(s);
	    AuthenticationRepositoryService.removeSubject(sub3);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Expiration time removed for Subject " + username;
    }

    public String addPrincipal(String username, String principal) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    // As in lockSubject, this lookup runs only so that its failure stops the add.
	    AuthenticationRepositoryService.getSubject(username);
	    Subject sub = Subject.makeSubject(username);
	    sub.getPrincipals().add(new PrincipalImpl(principal));
	    AuthenticationRepositoryService.addSubject(sub);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Added principal " + principal + " to Subject " + username;
    }

    /**
     * No lookup of the stored subject is done first; the remove is sent with just the name and the
     * wrapped principal.
     */
    public String removePrincipal(String username, String principal) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    Subject sub = Subject.makeSubject(username);
	    sub.getPrincipals().add(new PrincipalImpl(principal));
	    AuthenticationRepositoryService.removeSubject(sub);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Removed principal " + principal + " from Subject " + username;
    }

    public String setSubjectDescription(String username, String desc) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    // The lookup comes first so a failure stops the change; the subject then carries only the
	    // new description.
	    AuthenticationRepositoryService.getSubject(username);
	    Subject sub = Subject.makeSubject(username);
	    sub.setDescription(desc);
	    AuthenticationRepositoryService.addSubject(sub);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Set description for Subject " + username;
    }

    /**
     * Loads the factory class by name and creates it with its no-argument constructor, so the
     * class must be loadable here and have one. A class that is not a CredentialFactory fails with
     * ClassCastException. Properties are applied through addProperties before the factory is
     * attached.
     */
    public String addCredential(String username, String classname, String properties) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    Subject sub = Subject.makeSubject(username);
	    CredentialFactory cf = (CredentialFactory) Class.forName(classname).newInstance();
	    addProperties(cf, properties);
	    sub.getCredentialFactories().add(cf);
	    AuthenticationRepositoryService.addSubject(sub);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Added credential with credential factory \"" + classname + "\" to Subject \"" + username + "\"";
    }

    /**
     * Builds a factory from the same class name and property string as addCredential, so the
     * removal can describe the credential the same way it was added.
     */
    public String removeCredential(String username, String classname, String properties) throws Exception
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	Domain.setCurrentDomain(domainName);
	try
	{
	    Subject sub = Subject.makeSubject(username);
	    CredentialFactory cf = (CredentialFactory) Class.forName(classname).newInstance();
	    addProperties(cf, properties);
	    sub.getCredentialFactories().add(cf);
	    AuthenticationRepositoryService.removeSubject(sub);
	}
	finally
	{
	    Domain.unsetCurrentDomain();
	}
	return "Removed credential with credential factory \"" + classname + "\" from Subject \"" + username + "\"";
    }
    /**
     * Parses a property string of the form "name=value;name=value;flag" into setProperty calls on
     * the holder. For " a = 1 ;flag" the tokens are "a = 1 " and "flag", giving a="1" and
     * flag="true". StringTokenizer drops empty tokens, so ";;" adds nothing. In "a=b=c" only "b"
     * is kept, and in "=x" the leading '=' is skipped, so "x" becomes a name set to "true".
     */
    public void addProperties(PropertyHolder holder, String properties)
    {
	SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);
	// The permission is checked before this null test, so a refused caller fails even with null
	// input.
	if (properties == null || holder == null)
	{
	    return;
	}
	// Only the whole string is trimmed here; each name and value is trimmed separately below.
	properties = properties.trim();
	StringTokenizer st = new StringTokenizer(properties, ";");
	while (st.hasMoreTokens())
	{
	    String prop = st.nextToken();
	    StringTokenizer st2 = new StringTokenizer(prop, "=");
	    if (st2.hasMoreTokens())
	    {
		String name = st2.nextToken().trim();

		String value = null;
		if (st2.hasMoreTokens())
		{
		    value = st2.nextToken().trim();
		}

		// A name with no '=' part is treated as a flag and given the value "true".
		if (value != null)
		{
		    holder.setProperty(name, value);
		}
		else
		{
		    holder.setProperty(name, "true");
		}
	    }
	}
    }
}
