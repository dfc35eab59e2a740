/*
 * Management interface over a security domain's users and groups. It covers looking up, adding and
 * removing subjects and groups, managing group membership, and saving. It also moves the whole set
 * to and from the repository as an opaque Object. A second group of methods edits one user by
 * name: password, lock, expiry, principals, description and credentials. These take only strings
 * and return a String, so they can be called with plain text arguments.
 */
package jeus.security.management;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Set;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.security.acl.Group;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * The subjects and groups of a security domain. Parent of this MBean in the naming hierarchy is
 * the SecurityDomain.
 */
public interface SubjectMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
    Subject getSubject(String name) throws Exception;

    Set getSubjectNames() throws Exception;

    void addSubject(Subject subject) throws Exception;

    void removeSubject(Subject subject) throws Exception;

    void removeSubject(String name) throws Exception;

    void save() throws Exception;

    /**
     * The Object returned here is what writeSubjectsToRepository accepts.
     */
    Object readSubjectsInRepository() throws ServiceException, SecurityException;

    void writeSubjectsToRepository(Object subjects) throws ServiceException, SecurityException;

    boolean userExist(String userName) throws ServiceException, SecurityException;

    boolean groupExist(String groupName) throws ServiceException, SecurityException;

    void addGroup(Group group) throws ServiceException, SecurityException;

    void addUserToGroup(String groupName, Principal principal) throws ServiceException, SecurityException;

    Group getGroup(String groupName) throws ServiceException, SecurityException;

    Set getGroupNames() throws ServiceException, SecurityException;

    Group[] getGroupList() throws ServiceException, SecurityException;

    void removeGroup(String groupName) throws ServiceException, SecurityException;

    void removeUserFromGroup(String groupName, Principal principal) throws ServiceException, SecurityException;

    boolean isMember(String groupName, Principal principal) throws ServiceException, SecurityException;

    ArrayList getMembersFromGroup(String groupName) throws ServiceException, SecurityException;

    /**
     * Each per-user edit from here on names the user by string and returns a String rather than
     * void.
     */
    String setPassword(String username, String password) throws Exception;

    String lockSubject(String username) throws Exception;

    String unlockSubject(String username) throws Exception;

    /**
     * The expiry time arrives as a string; its format is left to the implementation.
     */
    String setSubjectExpiration(String username, String expirytime) throws Exception;

    String clearSubjectExpiration(String username) throws Exception;

    String addPrincipal(String username, String principal) throws Exception;

    String removePrincipal(String username, String principal) throws Exception;

    String setSubjectDescription(String username, String desc) throws Exception;

    /**
     * A credential is named by its class name plus a properties string, and removeCredential takes
     * the same pair.
     */
    String addCredential(String username, String classname, String properties) throws Exception;

    String removeCredential(String username, String classname, String properties) throws Exception;
}
