/*
 * Implements the authentication repository by asking the security server. Each basic operation
 * becomes one NetworkMessage, built by send from an opcode, the current subject and the arguments,
 * and the server's reply is cast to the expected type. Queries with no opcode of their own are
 * built locally from other calls: the subject array from the name set plus one fetch per name,
 * user and group existence from a fetch or the group name set, and membership from the member
 * list. The variants with a local flag forward to the plain ones. The cache, create and destroy
 * hooks do nothing because nothing is kept here.
 */
package jeus.security.impl.atnrep;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jeus.security.acl.Group;
import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.SecurityNetUtil;

/**
 * The authentication repository of the security server, reached over the network.
 */
public class ClientAuthenticationRepositoryService extends AuthenticationRepositoryService implements ClientService {
    /**
     * Each message carries whatever SecurityCommonService.getCurrentSubject returns at call time,
     * with the opcode narrowed to a byte.
     */
    private static Object send(int opcode, Serializable[] args) throws ServiceException, SecurityException {
        return SecurityNetUtil.sendMessage(new NetworkMessage((byte) opcode, SecurityCommonService.getCurrentSubject(), args), null);
    }

    public void removeCache(String node) {
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }

    protected Subject doGetSubject(String name) throws ServiceException, SecurityException {
        return (Subject) send(2, new Serializable[]{name});
    }

    protected Subject doGetSubject(Subject subject) throws ServiceException, SecurityException {
        // Only the principal name reaches the server. A subject or principal that is null throws
        // NullPointerException here.
        return doGetSubject(subject.getPrincipal().getName());
    }

    protected Set doGetSubjectNames() throws ServiceException, SecurityException {
        return (Set) send(3, null);
    }

    protected Subject[] doGetSubjectsAsArray() throws ServiceException, SecurityException {
        // Costs one message for the names and one per name, so n subjects take n + 1 round trips.
        // A null reply is kept as a null element.
        List result = new ArrayList();
        for (Iterator iter = doGetSubjectNames().iterator(); iter.hasNext();) {
            result.add(doGetSubject((String) iter.next()));
        }
        return (Subject[]) result.toArray(new Subject[result.size()]);
    }

    protected void doAddSubject(Subject subject) throws ServiceException, SecurityException {
        send(4, new Serializable[]{subject});
    }

    public void doAddSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
        doAddSubject(subject);
    }

    protected void doRemoveSubject(Subject subject) throws ServiceException, SecurityException {
        send(5, new Serializable[]{subject});
    }

    public void doRemoveSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
        doRemoveSubject(subject);
    }

    protected void doRemoveSubject(String name) throws ServiceException, SecurityException {
        send(6, new Serializable[]{name});
    }

    protected void doSave() throws ServiceException, SecurityException {
        send(16, null);
    }

    public boolean doUserExists(String name) throws ServiceException, SecurityException {
        try {
            return doGetSubject(name) != null;
        } catch (SubjectNotExistsException e) {
            return false;
        }
    }

    public boolean doGroupExist(String name) throws ServiceException, SecurityException {
        return doGetGroupNames().contains(name);
    }

    public void doAddGroup(Group group) throws ServiceException, SecurityException {
        GroupPrincipalImpl g;
        // The argument array is Serializable[], so a group of another class is first copied into a
        // GroupPrincipalImpl with its name and members.
        if (group instanceof GroupPrincipalImpl) {
            g = (GroupPrincipalImpl) group;
        } else {
            g = new GroupPrincipalImpl(group.getName());
            for (Enumeration en = group.members(); en.hasMoreElements();) {
                g.addMember((Principal) en.nextElement());
            }
        }
        send(21, new Serializable[]{g});
    }

    private static PrincipalImpl principal(Principal user) {
        // For the same reason, any other Principal becomes a PrincipalImpl that keeps only its
        // name.
        return user instanceof PrincipalImpl ? (PrincipalImpl) user : new PrincipalImpl(user.getName());
    }

    public void doAddUserToGroup(String group, Principal user) throws ServiceException, SecurityException {
        send(22, new Serializable[]{group, principal(user)});
    }

    public Group doGetGroup(String name) throws ServiceException, SecurityException {
        return (Group) send(18, new Serializable[]{name});
    }

    public Set doGetGroupNames() throws ServiceException, SecurityException {
        return (Set) send(20, null);
    }

    public Group[] doGetGroupList() throws ServiceException, SecurityException {
        return (Group[]) send(19, null);
    }

    public void doRemoveGroup(String name) throws ServiceException, SecurityException {
        send(23, new Serializable[]{name});
    }

    public void doRemoveUserFromGroup(String group, Principal user) throws ServiceException, SecurityException {
        send(24, new Serializable[]{group, principal(user)});
    }

    /**
     * Compares names only, so a member of any Principal class with the user's name counts. Each
     * call fetches the whole member list.
     */
    public boolean doIsMember(String group, Principal user) throws ServiceException, SecurityException {
        for (Enumeration en = doGetMembersFromGroup(group); en.hasMoreElements();) {
            if (((Principal) en.nextElement()).getName().equals(user.getName())) {
                return true;
            }
        }
        return false;
    }

    public Enumeration doGetMembersFromGroup(String group) throws ServiceException, SecurityException {
        Object members = send(25, new Serializable[]{group});
        // A null reply gives an empty enumeration; any other reply must be a Collection.
        return Collections.enumeration(members == null ? Collections.EMPTY_LIST : (Collection) members);
    }
}
