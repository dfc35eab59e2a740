/*
 * Keeps a domain's subjects and groups in a SubjectContainer that doCreate creates and doDestroy
 * clears, with the groups held in the container's group table keyed by name. Subject and group
 * operations first check the matching permission through SecurityCommonService, then change the
 * container. They keep two views of membership in step: each Group object's member list and the
 * group principals a subject carries. Adding or removing a Subject updates the groups named among
 * its principals. Group changes update subjects by passing the container a subject made from the
 * member's name with the group added. Nothing is saved beyond the process.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.acl.Group;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.management.SubjectMo;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SubjectContainer;
import jeus.util.message.JeusMessage_Security;

/**
 * Keeps the subjects and groups of a domain in memory. Reading needs the get subject permission,
 * changing the add or remove subject permission (the code subject holds them all).
 */
public class MemoryAuthenticationRepositoryService extends AuthenticationRepositoryService {
    /**
     * Protected so subclasses can fill it directly, as the distributed repository does while
     * downloading.
     */
    protected SubjectContainer subjectContainer;

    protected SubjectMo subjectMo;

    protected void doCreate() throws ServiceException, SecurityException {
        // Created only when absent, so a container set earlier, or one left by a previous destroy,
        // keeps being used.
        if (subjectContainer == null) {
            subjectContainer = new SubjectContainer();
        }
    }

    protected void doDestroy() {
        if (subjectContainer != null) {
            // Cleared rather than dropped, so a later doCreate reuses the same object.
            subjectContainer.clear();
        }
    }

    public void doRegisterMBean(ObjectName parent) {
        try {
            // If the MBean already exists, the failure is only logged and subjectMo keeps its
            // previous value.
            subjectMo = (SubjectMo) SubjectMo.createMBean("Subject", parent, this);
        } catch (InstanceAlreadyExistsException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
            }
        }
    }

    // ------------------------------------------------------------------ subjects

    protected Subject doGetSubject(String name) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return subjectContainer.getSubject(name);
    }

    protected Subject doGetSubject(Subject subject) throws ServiceException, SecurityException {
        // Fails with SecurityException on a null subject or principal. Otherwise it looks up by
        // principal name through doGetSubject(String), which does the permission check.
        if (subject == null || subject.getPrincipal() == null) {
            throw new SecurityException("Could not get Subject data: the subject or its principal is null");
        }
        return doGetSubject(subject.getPrincipal().getName());
    }

    protected Set doGetSubjectNames() throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return subjectContainer.getSubjectNames();
    }

    protected Subject[] doGetSubjectsAsArray() throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return subjectContainer.getSubjectsAsArray();
    }

    private void store(Subject subject) throws ServiceException, SecurityException {
        // The null check comes before the permission check and throws ServiceException.
        if (subject == null || subject.getPrincipal() == null) {
            throw new ServiceException("Could not add Subject data: the subject or its principal is null");
        }
        SecurityCommonService.checkPermission(ADD_SUBJECT_PERMISSION);
        subjectContainer.addSubject(subject);
        // the groups the subject names count it among their members
        Map groups = subjectContainer.getGroupTable();
        // Only groups already in the table gain the subject's principal. Group principals that
        // name unknown groups are left alone.
        for (Iterator iter = subject.getPrincipals().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof Group) {
                Group g = (Group) groups.get(((Group) p).getName());
                if (g != null) {
                    g.addMember(subject.getPrincipal());
                }
            }
        }
    }

    private void unstore(Subject subject) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        // removeFromSubject is given the whole subject. Then its principal leaves each group the
        // subject names, except a group principal equal to the subject's own principal.
        subjectContainer.removeFromSubject(subject);
        Map groups = subjectContainer.getGroupTable();
        for (Iterator iter = subject.getPrincipals().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof Group && !p.equals(subject.getPrincipal())) {
                Group g = (Group) groups.get(((Group) p).getName());
                if (g != null) {
                    g.removeMember(subject.getPrincipal());
                }
            }
        }
    }

    protected void doAddSubject(Subject subject) throws ServiceException, SecurityException {
        store(subject);
    }

    public void doAddSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
        store(subject);
    }

    protected void doRemoveSubject(Subject subject) throws ServiceException, SecurityException {
        unstore(subject);
    }

    public void doRemoveSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
        unstore(subject);
    }

    protected void doRemoveSubject(String name) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        // After the subject is removed, a new PrincipalImpl with the name is passed to
        // removeMember of every group in the table, not only the groups the subject named.
        subjectContainer.removeSubject(name);
        for (Iterator iter = subjectContainer.getGroupTable().values().iterator(); iter.hasNext();) {
            ((Group) iter.next()).removeMember(new jeus.security.resource.PrincipalImpl(name));
        }
    }

    /** A memory repository keeps nothing beyond the process. */
    protected void doSave() throws ServiceException, SecurityException {
    }

    public boolean doUserExists(String name) throws ServiceException, SecurityException {
        return subjectContainer.containsSubject(name);
    }

    // ------------------------------------------------------------------ groups

    private Group group(String name) throws GroupNotExistsException {
        // Shared lookup for the group methods: an unknown name throws GroupNotExistsException
        // naming the domain and never returns null.
        Group g = (Group) subjectContainer.getGroupTable().get(name);
        if (g == null) {
            throw new GroupNotExistsException("The group " + name + " does not exist in the domain " + getDomain().getName());
        }
        return g;
    }

    public boolean doGroupExist(String name) throws ServiceException, SecurityException {
        return subjectContainer.getGroupTable().containsKey(name);
    }

    public void doAddGroup(Group group) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_SUBJECT_PERMISSION);
        Map groups = subjectContainer.getGroupTable();
        // Locks the group table so reading the old group and replacing it happen together.
        synchronized (groups) {
            Group old = (Group) groups.get(group.getName());
            // A GroupPrincipalImpl without a description inherits the old one's, and the old
            // members are copied into the new object, so re-adding never drops members. For
            // example, an old group {a, b} described "x", replaced by a group holding {c}, leaves
            // a, b and c described "x".
            if (old instanceof GroupPrincipalImpl && group instanceof GroupPrincipalImpl
                    && ((GroupPrincipalImpl) group).getDescription() == null) {
                ((GroupPrincipalImpl) group).setDescription(((GroupPrincipalImpl) old).getDescription());
            }
            if (old != null) {
                for (Enumeration en = old.members(); en.hasMoreElements();) {
                    group.addMember((Principal) en.nextElement());
                }
            }
            groups.put(group.getName(), group);
        }
    }

    public void doAddUserToGroup(String groupName, Principal user) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_SUBJECT_PERMISSION);
        Group g = group(groupName);
        // A user that is not a Group must exist as a subject; a Group principal may be added as a
        // member without one.
        if (!(user instanceof Group) && !subjectContainer.containsSubject(user.getName())) {
            throw new SubjectNotExistsException("The subject " + user.getName() + " does not exist in the domain " + getDomain().getName());
        }
        g.addMember(user);
        // When a subject with the name exists, it is also given the group principal through the
        // container.
        if (subjectContainer.containsSubject(user.getName())) {
            Subject s = Subject.makeSubject(user.getName());
            s.getPrincipals().add(g);
            subjectContainer.addSubject(s);
        }
    }

    public Group doGetGroup(String name) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return group(name);
    }

    public Set doGetGroupNames() throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        // Returns a copy in the table's order, so callers can iterate while groups change.
        return new LinkedHashSet(subjectContainer.getGroupTable().keySet());
    }

    public Group[] doGetGroupList() throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        Map groups = subjectContainer.getGroupTable();
        synchronized (groups) {
            // Sized and filled under the table lock so the count matches. Groups of other classes
            // are copied as GroupPrincipalImpl with their name and members only.
            GroupPrincipalImpl[] result = new GroupPrincipalImpl[groups.size()];
            int i = 0;
            for (Iterator iter = groups.values().iterator(); iter.hasNext();) {
                Group g = (Group) iter.next();
                if (g instanceof GroupPrincipalImpl) {
                    result[i++] = (GroupPrincipalImpl) g;
                } else {
                    GroupPrincipalImpl copy = new GroupPrincipalImpl(g.getName());
                    for (Enumeration en = g.members(); en.hasMoreElements();) {
                        copy.addMember((Principal) en.nextElement());
                    }
                    result[i++] = copy;
                }
            }
            return result;
        }
    }

    public void doRemoveGroup(String name) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        Group g = group(name);
        // The group leaves the table first. Then each member that is also a subject has the group
        // principal removed through removeFromSubject.
        subjectContainer.getGroupTable().remove(name);
        for (Enumeration en = g.members(); en.hasMoreElements();) {
            Principal member = (Principal) en.nextElement();
            if (subjectContainer.containsSubject(member.getName())) {
                Subject s = Subject.makeSubject(member.getName());
                s.getPrincipals().add(g);
                subjectContainer.removeFromSubject(s);
            }
        }
    }

    public void doRemoveUserFromGroup(String groupName, Principal user) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        Group g = group(groupName);
        // The group object loses the member, and a subject of that name also loses the group
        // principal.
        g.removeMember(user);
        if (subjectContainer.containsSubject(user.getName())) {
            Subject s = Subject.makeSubject(user.getName());
            s.getPrincipals().add(g);
            subjectContainer.removeFromSubject(s);
        }
    }

    public boolean doIsMember(String groupName, Principal user) throws ServiceException, SecurityException {
        // An unknown group throws GroupNotExistsException instead of answering false.
        return group(groupName).isMember(user);
    }

    public Enumeration doGetMembersFromGroup(String groupName) throws ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return group(groupName).members();
    }
}
