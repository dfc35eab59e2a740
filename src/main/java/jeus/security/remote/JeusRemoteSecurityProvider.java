package jeus.security.remote;

import java.io.IOException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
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
    private EmptyObject emptyObject = new EmptyObject();
    private JRSMAcceptThread acceptor;
    
    
    public final void export() {
        acceptor = new JRSMAcceptThread(this);
        acceptor.startup();
    }

    public final void unexport() {
        acceptor.shutdown();
    }
    
    public final void serviceMessage(int requestID, Message msg, RMISerializer serviceOutput) {
        
        int op = msg.getCode();
        try {
            if (op == 1) {
                String username = (String) msg.getFirstObject();
                String password = (String) msg.getSecondObject();
                if (JeusSecurityManager.checkUserPassword(username, password)) {
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(true));
                    serviceOutput.flush();
                }
                else {
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(new Boolean(false));
                    serviceOutput.flush();
                    Logger.log(8105, username, 0);    
                }
            }

            else if (op == 2) {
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

            else if (op == 4) {
                String username = (String) msg.getFirstObject();
                try {
                    String s = JeusSecurityManager.getPassword(username);
                    serviceOutput.writeInt(requestID);
                    serviceOutput.writeObject(s);
                    serviceOutput.flush();
                }
                catch (JSMException e) {
                    e.printStackTrace();
                    replyException(requestID, e, serviceOutput);
                }
            }

            else if (op == 12) {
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

            else if (op == 13) {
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

            else if (op == 14) {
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
            
            else if (op == 10) {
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

            else if (op == 16) {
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

            else if (op == 17) {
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

            else if (op == 32) {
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

            else if (op == 33) {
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

            else if (op == 34) {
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

            else if (op == 35) {
                try {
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

            else if (op == 36) {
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
            
            else if (op == 99) {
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

            else if (op == 37) {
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

            else if (op == 38) {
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

            else if (op == 39) {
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

            else if (op == 40) {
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

            else if (op == 41) {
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

            else if (op == 42) {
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

            else if (op == 44) {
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

            else if (op == 45) {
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

            else if (op == 51) {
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

            else if (op == 52) {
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

            else if (op == 53) {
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

            else if (op == 54) {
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

            else if (op == 55) {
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

            else if (op == 56) {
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

            else if (op == 57) {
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

            else if (op == 58) {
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

            else if (op == 59) {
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

            else if (op == 60) {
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

            else if (op == 61) {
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

            else if (op == 71) {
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

            else if (op == 72) {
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

            else if (op == 73) {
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

            else if (op == 74) {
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

            else if (op == 76) {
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

            else if (op == 77) {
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

            else if (op == 79) {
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
            
            else if (op == 90) {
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
            
            else if (op == 86) {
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
            
            else if (op == 87) {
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
            else if (op == 11 || op == 15 || op == 31 || op == 43 || op == 62 || op == 63 || op == 75 || op == 78) {
                SystemRealm realm = JeusSecurityManager.getDefaultSystemRealm();
                Object first = msg.getFirstObject();
                Object second = msg.getSecondObject();
                Object result;
                try {
                    if (op == 11) result = new Boolean(realm.existUser((String) first));
                    else if (op == 15) result = new Boolean(realm.checkUserCredential((User) first, (Credential) second));
                    else if (op == 31) result = new Boolean(realm.existGroup((String) first));
                    else if (op == 43) result = realm.getParentGroup((String) first);
                    else if (op == 62) result = realm.getRoleHashSets((String) first);
                    else if (op == 63) result = new Boolean(realm.getCurrentRolesOfGroup((String) first, (ObjectVector) second));
                    // unassigning a resource's role is denying it, as SecurityAdmin's urr does
                    else if (op == 75) {
                        JeusSecurityManager.denyRole((Resource) first, (String) second, false);
                        result = emptyObject;
                    }
                    else result = new Boolean(JeusSecurityManager.getProtectedResource((Resource) first) != null);
                }
                catch (JSMException e) {
                    // answered, so that the client's call fails instead of waiting
                    e.printStackTrace();
                    result = e;
                }
                serviceOutput.writeInt(requestID);
                serviceOutput.writeObject(result);
                serviceOutput.flush();
            }

            else if (op == 5) {
                try {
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
            
            else if (op == 6) {
                try {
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
            e.printStackTrace();
            Logger.log(8106, e, 0);
            if (!(e instanceof IOException)) {
                replyException(requestID, e, serviceOutput);
            }
        }
        finally {
            try {
                serviceOutput.reset();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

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
