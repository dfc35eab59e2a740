/*
 * Routes security operations between JVMs. The static sendMessage and getRemoteEnvironments calls
 * find the current domain's NetworkService and hand off to a transport subclass, while
 * processMessage runs an incoming message on the receiving side. During processing the message is
 * held in a thread-local, so code it calls can read it through getCurrentNetworkMessage and
 * getCurrentBroadcastType. The receiving side logs in as the message's subject, dispatches the
 * opcode to the matching static service call, wraps the result in a reply message and logs out
 * again.
 */
package jeus.security.spi;

import java.io.Serializable;
import java.security.Permission;

import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.util.LoggerUtil;
import jeus.security.util.LoginUtil;
import jeus.security.util.NetworkUtil;
import jeus.util.message.JeusMessage_Security;

public abstract class NetworkService extends Service {

    /**
     * Set only while processMessage runs on the handling thread and cleared in its finally block,
     * so it does not carry over to later work on that thread.
     */
    private static ThreadLocal currentNetworkMessage = new ThreadLocal();

    /**
     * Returns null outside processMessage or on a thread that is not handling a message.
     */
    public static NetworkMessage getCurrentNetworkMessage() {
        Object o = currentNetworkMessage.get();
        if (o != null) {
            return (NetworkMessage) o;
        } else {
            return null;
        }
    }

    /**
     * Maps the message's broadcast type 0 to 1 and 1 to 2; any other type, or no current message,
     * gives 0.
     */
    public static int getCurrentBroadcastType() {
        NetworkMessage msg = getCurrentNetworkMessage();
        if (msg != null) {
            if (msg.getBroadcastType() == 0) {
                return 1;
            } else if (msg.getBroadcastType() == 1) {
                return 2;
            }
        }
        return 0;
    }

    public static Environment[] getRemoteEnvironments() throws ServiceException, jeus.security.base.SecurityException {
        // When security is not installed, each static entry point here returns null rather than
        // throwing, so callers get null as the result.
        if(!SecurityInstaller.isSecurityInstalled()) return null;
        Service s = Domain.getCurrentDomain().getOneService(NetworkService.class) ;
        NetworkService ns = (NetworkService) s;
        return ns.doGetRemoteEnvironments();
    }

    protected abstract Environment[] doGetRemoteEnvironments();

    public static Object sendMessage(NetworkMessage message, boolean broadcast) throws ServiceException, jeus.security.base.SecurityException {
        return sendMessage(message, broadcast, null);
    }

    /**
     * targetEnv names one remote environment; the two-argument form passes null for it.
     */
    public static Object sendMessage(NetworkMessage message, boolean broadcast, Environment targetEnv) throws ServiceException, jeus.security.base.SecurityException {
        if(!SecurityInstaller.isSecurityInstalled()) return null;
        Service s = Domain.getCurrentDomain().getOneService(NetworkService.class) ;
        NetworkService ns = (NetworkService) s;
        return ns.doSendMessage(message, broadcast, targetEnv);
    }

    public static Object sendMessage(NetworkMessage message, String targetNode) throws ServiceException, jeus.security.base.SecurityException {
        if(!SecurityInstaller.isSecurityInstalled()) return null;
        Service s = Domain.getCurrentDomain().getOneService(NetworkService.class);
        NetworkService ns = (NetworkService) s;
        return ns.doSendMessage(message, targetNode);
    }

    protected abstract Object doSendMessage(NetworkMessage message, boolean broadcast, Environment targetEnv) throws ServiceException, jeus.security.base.SecurityException;

    protected abstract Object doSendMessage(NetworkMessage message, String targetNode) throws ServiceException, jeus.security.base.SecurityException;

    /**
     * Failures inside the operation are not thrown: any Throwable, from a failed login, a bad
     * argument cast, an unknown opcode or the service call itself, is returned as the result, and
     * the caller has to check for it.
     */
    protected Object processMessage(NetworkMessage message) {
        currentNetworkMessage.set(message);

        byte opcode = message.getOpcode();
        Object[] objects = message.getArguments();

        Object result = null;

        boolean loggedIn = false;
        try {
            // The operation runs as the sender's subject; loggedIn records whether login
            // succeeded, so logout is attempted only after a real login.
            LoginService.login(message.getSubject());
            loggedIn = true;

            result = doProcessMessage(opcode, objects);
            return result;
        } catch (Throwable e) {
            return e;
        } finally {
            // Cleared first; logout failures are only logged, so the result or Throwable chosen
            // above is still returned.
            currentNetworkMessage.set(null);
            if (loggedIn) {
                try {
                    LoginService.logout();
                } catch (Exception e) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._31_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._31_LEVEL, JeusMessage_Security._31, e);
                    }
                }
            }
        }
    }

    // Runs the operation named by the opcode; 64 replies carry a subject, 65 replies carry serializable data
    private Object doProcessMessage(byte opcode, Object[] args) throws Throwable {
        Subject subject = null;
        Serializable data = null;
        GroupPrincipalImpl group = null;
        NetworkMessage message = null;

        // Each case casts args by position, so the sender must place arguments in the order and
        // types read here; opcode 7, for example, expects a String, a Permission and a Subject.
        switch (opcode) {
            case 1:
                subject = AuthenticationService.authenticate((Subject) args[0]);
                message = new NetworkMessage((byte) 64, subject, null);
                return message;

            case 2:
                subject = AuthenticationRepositoryService.getSubject((String) args[0]);
                message = new NetworkMessage((byte) 64, subject, null);
                return message;

            case 3:
                data = (Serializable) AuthenticationRepositoryService.getSubjectNames();
                message = new NetworkMessage((byte) 65, null , new Serializable[]{data});
                return message;

            case 4:
                AuthenticationRepositoryService.addSubject((Subject) args[0]);
                // Operations with no result return the shared NetworkMessage.NULL_REPLY instead of
                // null.
                return NetworkMessage.NULL_REPLY;

            case 5:
                AuthenticationRepositoryService.removeSubject((Subject) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 6:
                AuthenticationRepositoryService.removeSubject((String) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 7:
                AuthorizationService.authorize((String) args[0], (Permission) args[1], (Subject) args[2]);
                return NetworkMessage.NULL_REPLY;

            case 8:
                data = AuthorizationRepositoryService.getPolicy((String) args[0]);
                message = new NetworkMessage((byte) 65, null , new Serializable[]{data});
                return message;

            case 9:
                data = (Serializable) AuthorizationRepositoryService.getPolicyIds();
                message = new NetworkMessage((byte) 65, null , new Serializable[]{data});
                return message;

            case 10:
                AuthorizationRepositoryService.addPolicy((Policy) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 11:
                AuthorizationRepositoryService.removePolicy((Policy) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 12:
                AuthorizationRepositoryService.removePolicy((String) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 13:
                LoginUtil.loginTest();
                return NetworkMessage.NULL_REPLY;

            case 14:
                LoginService.checkPermission((String) args[0], (Permission) args[1]);
                return NetworkMessage.NULL_REPLY;

            case 15:
                SubjectValidationService.checkValidity((Subject) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 16:
                AuthenticationRepositoryService.save();
                return NetworkMessage.NULL_REPLY;

            case 17:
                AuthorizationRepositoryService.save();
                return NetworkMessage.NULL_REPLY;

            case 18:
                // The group is sent as the one element of a 65 reply; a null group still produces
                // a reply whose single element is null.
                group = (GroupPrincipalImpl) AuthenticationRepositoryService.getGroup((String) args[0]);
                message = new NetworkMessage((byte) 65, null, new Serializable[]{group});
                return message;

            case 19:
                // The whole group array becomes the single data element, so the reply carries it
                // as one value.
                data = (GroupPrincipalImpl[]) AuthenticationRepositoryService.getGroupList();
                message = new NetworkMessage((byte) 65, null, new Serializable[]{data});
                return message;

            case 20:
                data = (Serializable) AuthenticationRepositoryService.getGroupNames();
                message = new NetworkMessage((byte) 65, null, new Serializable[]{data});
                return message;

            case 21:
                AuthenticationRepositoryService.addGroup((GroupPrincipalImpl) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 22:
                AuthenticationRepositoryService.addUserToGroup((String) args[0], (PrincipalImpl) args[1]);
                return NetworkMessage.NULL_REPLY;

            case 23:
                AuthenticationRepositoryService.removeGroup((String) args[0]);
                return NetworkMessage.NULL_REPLY;

            case 24:
                AuthenticationRepositoryService.removeUserFromGroup((String) args[0], (PrincipalImpl) args[1]);
                return NetworkMessage.NULL_REPLY;

            case 25:
                data = AuthenticationRepositoryService.getMembersFromGroup((String) args[0]);
                message = new NetworkMessage((byte) 65, null, new Serializable[]{data});
                return message;


            default:
                // The message names the method and class that NetworkUtil looks up for the unknown
                // opcode, and the exception reaches the sender as the Throwable returned by
                // processMessage.
                throw new ServiceException("Failed invoking method: the static method named " + NetworkUtil.getMethodName(opcode) + " in class " + NetworkUtil.getClassName(opcode) + " does not exist");
        }
    }

    /**
     * Final and fixed to the base class, so every subclass reports NetworkService as its type.
     */
    public final Class getType() {
        return NetworkService.class;
    }
}
