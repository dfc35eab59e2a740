/*
 * Carries out security manager operations for remote clients. export starts the acceptor, whose
 * fetch threads call serviceMessage once per request and pass their own connection's serializer.
 * serviceMessage picks a branch by message code, takes its arguments from the message's object
 * slots, calls JeusSecurityManager or the default system realm, and replies with the request ID
 * followed by one object: a Boolean, the value looked up, the shared emptyObject when there is no
 * result, or an exception. A code that matches no branch gets no reply, and the serializer is
 * reset after every request.
 */
package jeus.security.remote;

import java.io.IOException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Constant;
import jeus.security.Credential;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.Message;
import jeus.security.SystemRealm;
import jeus.security.acl.Resource;
import jeus.security.acl.User;
import jeus.security.util.EmptyObject;
import jeus.security.util.ObjectVector;
import jeus.util.Logger;
import jeus.util.RMISerializer;

public class JeusRemoteSecurityProvider {
   
    boolean debug = false;
    /**
     * A single instance, shared by every connection through this provider, sent as the reply body
     * of each operation that has no result.
     */
    private EmptyObject emptyObject = new EmptyObject();
    /**
     * Null until export runs, so unexport must not be called before export.
     */
    private JRSMAcceptThread acceptor;
    
    
    /**
     * Each call builds a new acceptor and replaces the reference, so unexport reaches only the
     * most recent one.
     */
    public final void export() {
        acceptor = new JRSMAcceptThread(this);
        acceptor.startup();
    }

    public final void unexport() {
        acceptor.shutdown();
    }
    
    /**
     * Several fetch threads can call this at the same time; each passes its own serializer, and
     * the method writes no fields, only reading the shared emptyObject.
     */
    public final void serviceMessage(int requestID, Message msg, RMISerializer serviceOutput) {
        
        // The code is tested against each operation constant in turn and the first match handles
        // the request.
        int op = msg.getCode();
        try {
            if (op == Constant.OP_AUTHENTICATE) {
                // Both outcomes reply with a Boolean. An exception from the check or from the
                // casts has no local catch and goes to the outer handler, which answers with it
                // instead.
                String username = (String) msg.getFirstObject();
                String password = (String) msg.getSecondObject();
                if (JeusSecurityManager.checkUserPassword(username, password)) {
                    // Every reply starts with the request ID from the frame, then a single object,
                    // then a flush that pushes both out of the buffered stream.
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(true));
                    serviceOutput.flush();
                }
                else {
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(false));
                    serviceOutput.flush();
                    // Only the rejected user name is logged here; the password is not.
                    Logger.log(8105, username, 0);    
                }
            }

            else if (op == Constant.OP_AUTHORIZE) {
                // The caller principal arrives as a plain String and the resource as a Resource
                // object. A denial is logged with both, after the false reply has been sent.
                String callerPrincipal = (String) msg.getFirstObject();
                Resource resource = (Resource) msg.getSecondObject();
                if (JeusSecurityManager.authorize(callerPrincipal, resource)) {
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(true));
                    serviceOutput.flush();
                }
                else {
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(false));
                    serviceOutput.flush();
                    Logger.log(8180, new String[] {
                            callerPrincipal, resource.toString()}, 0);
                }
            }

            else if (op == Constant.OP_GETPASSWORD) {
                // Replies with the password string the manager returns. A JSMException is printed
                // and sent back through replyException with the same request ID.
                String username = (String) msg.getFirstObject();
                try {
                    String s = JeusSecurityManager.getPassword(username);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(s);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    // Only JSMException is handled in this inner catch. A failed cast or any other
                    // exception from the call reaches the outer catch.
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ADDUSER) {
                // The trailing false goes unchanged to the manager, as in the other branches that
                // change users, groups, roles or resources. A success reply carries emptyObject.
                String username = (String) msg.getFirstObject();
                String password = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.addUser(username, password, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_REMOVEUSER) {
                // Needs only the user name from the first slot. On success the body is
                // emptyObject, the same as for the add branch.
                String username = (String) msg.getFirstObject();
                try {
                    JeusSecurityManager.deleteUser(username, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_SETUSERPASSWORD) {
                // First slot holds the user and second the new password; the reply carries no
                // value, only emptyObject.
                String username = (String) msg.getFirstObject();
                String password = (String) msg.getSecondObject();
                try {
                	JeusSecurityManager.setUserPassword(username, password, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            else if (op == Constant.OP_SETUSERPASSWORD_CIPHER) {
                // Like the plain password branch, except that the third slot carries a cipher
                // string, which the manager's overload takes as its first argument, before the
                // user name and password.
                String username = (String) msg.getFirstObject();
                String password = (String) msg.getSecondObject();
                String cipher = (String) msg.getThirdObject();
                try {
                	JeusSecurityManager.setUserPassword(cipher, username, password, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETUSER) {
                // Replies with whatever Principal the manager returns for the name, written as the
                // reply body without changes.
                String username = (String) msg.getFirstObject();
                try {
                    Principal user = JeusSecurityManager.getUser(username);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(user);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETUSERS) {
                // Takes nothing from the message; the manager's whole user list goes back as one
                // Vector.
                try {
                    Vector user = JeusSecurityManager.getUsers();
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(user);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ADDGROUP) {
                // Group creation reads only the group name from the first slot and answers with
                // emptyObject.
                String groupname = (String) msg.getFirstObject();
                try {
                    JeusSecurityManager.addGroup(groupname, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_REMOVEGROUP) {
                // Deleting a group takes just its name; a JSMException from the manager is sent
                // back instead of emptyObject.
                String groupname = (String) msg.getFirstObject();
                try {
                    JeusSecurityManager.deleteGroup(groupname, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETGROUP) {
                // Replies with the Group object the manager returns for the given name.
                String groupname = (String) msg.getFirstObject();
                try {
                    jeus.security.acl.Group group = JeusSecurityManager.getGroup(groupname);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(group);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETGROUPS) {
                try {
                    // No arguments; the complete group list is written back as a single Vector.
                    Vector group = JeusSecurityManager.getGroups();
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(group);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ASSIGNUSERGROUP) {
                // The user comes from the first slot and the group from the second; putting them
                // the other way round would assign the wrong member.
                String username = (String) msg.getFirstObject();
                String groupname = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.assignUserGroup(username, groupname, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            else if (op == Constant.OP_DBREALMUPDATE) {
                // Takes no arguments and replies with emptyObject once the manager's update call
                // returns without a JSMException.
                try {
                	JeusSecurityManager.updateSecurityRealm(false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_UNASSIGNUSERGROUP) {
                // Same argument order as the assign branch: user first, group second.
                String username = (String) msg.getFirstObject();
                String groupname = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.unassignUserGroup(username, groupname, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETUSERGROUPS) {
                // Replies with the Vector of groups the manager reports for the user named in the
                // first slot.
                String username = (String) msg.getFirstObject();
                try {
                    Vector v = JeusSecurityManager.getUserGroups(username);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ISUSERINGROUP) {
                // The boolean result is boxed, so the body is a Boolean rather than emptyObject;
                // the if/else amounts to writing a Boolean holding result.
                String username = (String) msg.getFirstObject();
                String groupname = (String) msg.getSecondObject();
                try {
                    boolean result = JeusSecurityManager.isUserInGroup(username, groupname);
                    serviceOutput.writeInt(requestID);
                    if (result) {
                        serviceOutput.writeObject(new Boolean(true));
                    }
                    else {
                        serviceOutput.writeObject(new Boolean(false));
                    }
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETUSERSINGROUP) {
                // Replies with the Vector of members the manager returns for the group named in
                // the first slot.
                String groupname = (String) msg.getFirstObject();
                try {
                    Vector v = JeusSecurityManager.getUsersInGroup(groupname);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ASSIGNGROUPGROUP) {
                // The child group is in the first slot and the parent in the second; swapping them
                // would nest the groups the other way round.
                String childgroupname = (String) msg.getFirstObject();
                String parentgroupname = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.assignGroupGroup(childgroupname, parentgroupname, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_UNASSIGNGROUPGROUP) {
                // Argument order matches the assign branch above: child first, parent second.
                String childgroupname = (String) msg.getFirstObject();
                String parentgroupname = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.unassignGroupGroup(childgroupname, parentgroupname, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETCHILDGROUPS) {
                // Looks up by the parent's name and replies with the Vector the manager returns.
                String parentgroupname = (String) msg.getFirstObject();
                try {
                    Vector v = JeusSecurityManager.getChildGroups(parentgroupname);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETPRINCIPALSINROLE) {
                // The role name is the only argument; the reply is the Vector of principals the
                // manager returns.
                String rolename = (String) msg.getFirstObject();
                try {
                    Vector v = JeusSecurityManager.getPrincipalsInRole(rolename);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ADDROLE) {
                // Second slot is the description string passed to the manager along with the new
                // role name.
                String rolename = (String) msg.getFirstObject();
                String description = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.addRole(rolename, description, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_REMOVEROLE) {
                // Takes just the role name; emptyObject confirms the removal.
                String rolename = (String) msg.getFirstObject();
                try {
                    JeusSecurityManager.deleteRole(rolename, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_SETROLEDESCRIPTION) {
                // Same two-slot layout as role creation: role name first, description second.
                String rolename = (String) msg.getFirstObject();
                String description = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.setRoleDescription(rolename, description, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETROLEDESCRIPTION) {
                // Replies with the description string the manager holds for the role.
                String rolename = (String) msg.getFirstObject();
                try {
                    String s = JeusSecurityManager.getRoleDescription(rolename);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(s);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETROLES) {
                // No arguments; every role comes back in one Vector.
                try {
                    Vector v = JeusSecurityManager.getRoles();
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ASSIGNROLE) {
                // The principal may name a user or a group; the manager receives it as a plain
                // String, followed by the role.
                String principalname = (String) msg.getFirstObject();
                String rolename = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.assignRole(principalname, rolename, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_UNASSIGNROLE) {
                // Mirrors the assign branch with the same argument order, principal then role.
                String principalname = (String) msg.getFirstObject();
                String rolename = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.unassignRole(principalname, rolename, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETASSIGNEDROLES) {
                // Replies with the Vector of roles the manager reports as assigned to the
                // principal.
                String principalname = (String) msg.getFirstObject();
                try {
                    Vector v = JeusSecurityManager.getAssignedRoles(principalname);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_LINKROLEREF) {
                // Unlike the role assignments, this call takes no trailing false argument.
                String rolerefname = (String) msg.getFirstObject();
                String rolename = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.linkRoleRef(rolerefname, rolename);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_UNLINKROLEREF) {
                // Only the role reference name is needed to remove the link.
                String rolerefname = (String) msg.getFirstObject();
                try {
                    JeusSecurityManager.unlinkRoleRef(rolerefname);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_ISCALLERINROLE) {
                // Boxes the manager's boolean into a Boolean body, the same as the user-in-group
                // check.
                String callername = (String) msg.getFirstObject();
                String rolename = (String) msg.getSecondObject();
                try {
                    boolean b = JeusSecurityManager.isCallerInRole(callername, rolename);
                    serviceOutput.writeInt(requestID);
                    if (b) {
                        serviceOutput.writeObject(new Boolean(true));
                    }
                    else {
                        serviceOutput.writeObject(new Boolean(false));
                    }
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_PROTECTRESOURCE) {
                // The Resource arrives as a deserialized object; its package falls under the
                // jeus.security pattern that the fetch thread's input filter admits.
                Resource resource = (Resource) msg.getFirstObject();
                try {
                    JeusSecurityManager.protectResource(resource, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_UNPROTECTRESOURCE) {
                // Takes the same single Resource argument as protect and replies with emptyObject.
                Resource resource = (Resource) msg.getFirstObject();
                try {
                    JeusSecurityManager.unprotectResource(resource, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GRANTROLE) {
                // Resource in the first slot, role name in the second; deny below uses the same
                // layout.
                Resource resource = (Resource) msg.getFirstObject();
                String rolename = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.grantRole(resource, rolename, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_DENYROLE) {
                // The realm-query group below also reaches this same manager call for
                // OP_UNASSIGNRESOURCEROLE.
                Resource resource = (Resource) msg.getFirstObject();
                String rolename = (String) msg.getSecondObject();
                try {
                    JeusSecurityManager.denyRole(resource, rolename, false);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(emptyObject);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETRESOURCES) {
                // No arguments; all resources are sent back as one Vector.
                try {
                    Vector v = JeusSecurityManager.getResources();
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }                
            }

            else if (op == Constant.OP_GETGRANTROLES) {
                // Replies with the Vector of roles the manager has granted on the given resource.
                Resource resource = (Resource) msg.getFirstObject();
                try {
                    Vector v = JeusSecurityManager.getGrantRoles(resource);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(v);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == Constant.OP_GETPROTECTEDRESOURCE) {
                // Replies with the Resource the manager returns for the one sent; the realm-query
                // group below treats a null result as not protected.
                Resource resource = (Resource) msg.getFirstObject();
                try {
                    Resource r = JeusSecurityManager.getProtectedResource(resource);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(r);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            else if (op == Constant.OP_DROPREALMFROMDB) {
                // The first slot must be a Hashtable with the keys driver, url, username and
                // password; a missing key passes null to the manager, and a different or null
                // first object ends in the outer catch.
                Hashtable dbinfo = (Hashtable) msg.getFirstObject();
                String driver = (String) dbinfo.get("driver");
                String url = (String) dbinfo.get("url");
                String username = (String) dbinfo.get("username");
                String password = (String) dbinfo.get("password");
                try {
                    boolean flag = JeusSecurityManager.dropRealmFromDB(driver, url, username, password);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(flag));
                    serviceOutput.flush();                   
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            else if (op == Constant.OP_SAVEREALMTODB) {
                // Reads the same four Hashtable keys as the drop branch and replies with the
                // manager's boolean result, boxed.
                Hashtable dbinfo = (Hashtable) msg.getFirstObject();
                String driver = (String) dbinfo.get("driver");
                String url = (String) dbinfo.get("url");
                String username = (String) dbinfo.get("username");
                String password = (String) dbinfo.get("password");
                try {
                    boolean flag = JeusSecurityManager.saveRealmToDB(driver, url, username, password);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(flag));
                    serviceOutput.flush();                   
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            else if (op == Constant.OP_SAVEREALMTODB2) {
                // Adds a fifth key, descriptor, holding a RealmDescriptor; that class's package is
                // one the fetch thread's input filter lets through.
                Hashtable dbinfo = (Hashtable) msg.getFirstObject();
                String driver = (String) dbinfo.get("driver");
                String url = (String) dbinfo.get("url");
                String username = (String) dbinfo.get("username");
                String password = (String) dbinfo.get("password");
                RealmDescriptor desc = (RealmDescriptor) dbinfo.get("descriptor");
                try {
                    boolean flag = JeusSecurityManager.saveRealmToDB(driver, url, username, password, desc);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(flag));
                    serviceOutput.flush();                   
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            // the realm's own queries, which JeusSecurityManager does not wrap: asked of its realm
            else if (op == Constant.OP_EXISTUSER || op == Constant.OP_CHECKUSERCREDENTIAL || op == Constant.OP_EXISTGROUP || op == Constant.OP_GETPARENTGROUP || op == Constant.OP_GETROLEHASHSETS || op == Constant.OP_GETCURRENTROLESOFGROUP || op == Constant.OP_UNASSIGNRESOURCEROLE || op == Constant.OP_ISPROTECTEDRESOURCE) {
                // Unlike the other branches, this group writes a single reply after the try, so
                // every sub-branch only sets result.
                SystemRealm realm = JeusSecurityManager.getDefaultSystemRealm();
                Object first = msg.getFirstObject();
                Object second = msg.getSecondObject();
                Object result;
                try {
                    // Casts happen inside each sub-branch, so a bad argument type throws before
                    // anything is written and only the outer catch answers. Any code here not
                    // tested above falls to the last else, which is OP_ISPROTECTEDRESOURCE: TRUE
                    // when the manager finds a protected resource for the one given, FALSE when it
                    // returns null.
                    if (op == Constant.OP_EXISTUSER) result = new Boolean(realm.existUser((String) first));
                    else if (op == Constant.OP_CHECKUSERCREDENTIAL) result = new Boolean(realm.checkUserCredential((User) first, (Credential) second));
                    else if (op == Constant.OP_EXISTGROUP) result = new Boolean(realm.existGroup((String) first));
                    else if (op == Constant.OP_GETPARENTGROUP) result = realm.getParentGroup((String) first);
                    else if (op == Constant.OP_GETROLEHASHSETS) result = realm.getRoleHashSets((String) first);
                    else if (op == Constant.OP_GETCURRENTROLESOFGROUP) result = new Boolean(realm.getCurrentRolesOfGroup((String) first, (ObjectVector) second));
                    // unassigning a resource's role is denying it, as SecurityAdmin's urr does
                    else if (op == Constant.OP_UNASSIGNRESOURCEROLE) {
                        JeusSecurityManager.denyRole((Resource) first, (String) second, false);
                        // The same no-result reply body as the other operations that change state.
                        result = emptyObject;
                    }
                    else result = new Boolean(JeusSecurityManager.getProtectedResource((Resource) first) != null);
                }
                catch (JSMException e) {
                    // answered, so that the client's call fails instead of waiting
                    e.printStackTrace();
                    // The exception object becomes the reply body, in the same framing
                    // replyException uses.
                    result = e;
                }
                // Written once for every code in this group, whether result holds a value,
                // emptyObject or the caught JSMException.
                serviceOutput.writeInt(requestID);
                serviceOutput.writeObject(result);
                serviceOutput.flush();
            }

            else if (op == Constant.OP_GETRUNASPRINCIPAL) {
                try {
                    // Takes no arguments from the message; replies with the principal the manager
                    // returns.
                    Principal run = JeusSecurityManager.getRunAsPrincipal();
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(run);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
            
            else if (op == Constant.OP_GETCALLERPRINCIPAL) {
                try {
                    // Same shape as the run-as branch, but asks the manager for the caller
                    // principal.
                    Principal run = JeusSecurityManager.getCallerPrincipal();
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(run);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }
        }
        catch (Exception e) {
            // Reached by failed casts, null arguments and exceptions that no inner catch handles.
            // An IOException is logged but gets no reply; any other exception is sent back through
            // replyException.
            e.printStackTrace();
            Logger.log(8106, e, 0);
            if (!(e instanceof IOException)) {
                replyException(requestID, e, serviceOutput);
            }
        }
        finally {
            try {
                // Runs after every request, whether it was answered or not; a failed reset is only
                // printed.
                serviceOutput.reset();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sends the exception object after the request ID, in the same framing as a normal reply. If
     * this write also fails, the error is printed and swallowed, so the catch blocks that call
     * this never throw from it.
     */
    private void replyException(int requestID, Exception e, RMISerializer serviceOutput) {
        try {
            serviceOutput.writeInt(requestID);
            serviceOutput.writeObject(e);
            serviceOutput.flush();
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
