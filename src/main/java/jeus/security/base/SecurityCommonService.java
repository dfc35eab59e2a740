package jeus.security.base;

import java.io.IOException;
import java.security.Permission;
import java.security.Principal;

import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SecurityRuntimeException;
import jeus.security.util.LoginUtil;
import jeus.util.JeusRuntimeException;

/**
 * The security calls of the server and the containers: login and logout on the current thread
 * and permission checks, also in forms that throw unchecked exceptions. While no security system
 * is installed the checks pass.
 */
public class SecurityCommonService {
    /** The node ("host:port") a client authenticates at when none is named. */
    private static volatile String defaultSecurityClient;

    public static Subject getCurrentSubject() {
        return LoginService.getCurrentSubject();
    }

    public static Principal getCurrentPrincipal() {
        return LoginService.getCurrentPrincipal();
    }

    public static byte[] getCurrentSubjectSerialized() throws IOException {
        return LoginService.getCurrentSubjectSerialized();
    }

    public static void checkCodeSubject() {
        LoginService.checkCodeSubject();
    }

    public static void checkPermission(Permission permission) throws ServiceException, SecurityException {
        LoginService.checkPermission(permission);
    }

    public static void checkPermission(String contextId, Permission permission) throws ServiceException, SecurityException {
        LoginService.checkPermission(contextId, permission);
    }

    /** Checks the permission against the default policy; a denial is a SecurityRuntimeException. */
    public static void checkPermissionWithRuntimeException(Permission permission) {
        if (!SecurityInstaller.isSecurityInstalled()) {
            return;
        }
        LoginUtil.checkPermissionWithRuntimeException(permission);
    }

    /**
     * Checks the permission against the default policy and then logs in the code subject, so
     * that the caller goes on with the rights of the server; the caller logs out afterwards.
     */
    public static void checkPermissionWithCodeSubject(Permission permission) {
        if (!SecurityInstaller.isSecurityInstalled()) {
            return;
        }
        LoginUtil.checkPermissionWithCodeSubject(permission);
    }

    public static void loginDefault(Subject subject) throws ServiceException, SecurityException {
        LoginService.login(subject);
    }

    /** A trusted subject is logged in without proof of its credentials. */
    public static void loginDefault(Subject subject, boolean trusted) throws ServiceException, SecurityException {
        LoginService.login(subject, trusted);
    }

    public static void loginWithRuntimeException(Subject subject) {
        LoginUtil.loginWithRuntimeException(subject);
    }

    /**
     * Logs the subject in, authenticating it at the node of the host and port (port 0: the
     * host's default security port).
     */
    public static void loginTargeted(Subject subject, String hostName, int port) throws ServiceException, SecurityException {
        if (hostName == null) {
            hostName = defaultSecurityClient;
            if (hostName != null && hostName.indexOf(':') >= 0) {
                port = 0;
            }
        }
        if (hostName == null) {
            LoginService.login(subject);
        } else {
            LoginService.login(subject, port > 0 ? hostName + ":" + port : hostName);
        }
    }

    /** Names the node ("host" or "host:port") later targeted logins go to by default. */
    public static void setDefaultSecurityClient(String serverAddress) {
        defaultSecurityClient = serverAddress;
    }

    public static void loginCodeSubject() throws ServiceException, SecurityException {
        LoginService.loginCodeSubject();
    }

    public static void loginCodeSubject(String domainName) throws ServiceException, SecurityException {
        LoginService.loginCodeSubject(domainName);
    }

    public static void loginCodeSubjectWithRuntimeException() {
        LoginUtil.loginCodeSubjectWithRuntimeException();
    }

    public static Subject logout() throws ServiceException, SecurityException {
        return LoginService.logout();
    }

    public static void logoutWithRuntimeException() {
        if (!SecurityInstaller.isSecurityInstalled()) {
            return;
        }
        try {
            LoginService.logout();
        } catch (SecurityException e) {
            throw new SecurityRuntimeException(e);
        } catch (ServiceException e) {
            throw new JeusRuntimeException(e);
        }
    }
}
