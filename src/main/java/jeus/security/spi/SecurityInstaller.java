package jeus.security.spi;

import java.util.UUID;

import javax.management.ObjectName;

import jeus.security.base.Environment;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;

/**
 * Installs the security system of the process: the domains and their services as the
 * {@link Environment} describes them. One installer is installed at a time; the static methods
 * work on it.
 */
public abstract class SecurityInstaller {
    /** The installer used by {@link #installSecurity(Environment)}. */
    public static final String DEFAULT_SECURITY_INSTALLER_CLASSNAME =
            "jeus.security.impl.installer.StandaloneJeusSecurityInstaller";

    private static SecurityInstaller installer;

    private static Environment environment;

    private static boolean disabled = false;

    private static final String globalPassword = UUID.randomUUID().toString();

    protected abstract void doCreate() throws ServiceException, SecurityException;

    protected abstract void doDestroy();

    protected abstract void doInstallSecurity(Environment config) throws ServiceException, SecurityException;

    protected abstract void doUninstallSecurity();

    public abstract void doRegisterMBean(ObjectName parent);

    /**
     * Adds the domain of the given name from its configuration; returns the object name of its
     * management bean or null when that fails.
     */
    public abstract String addDomain(String name);

    public abstract void removeDomain(String name);

    /**
     * Installs the security system as the environment says; an installed system is uninstalled
     * first.
     */
    public static synchronized void installSecurity(Environment env) throws ServiceException, SecurityException {
        if (installer != null) {
            uninstallSecurity();
        }
        SecurityInstaller theInstaller;
        try {
            theInstaller = (SecurityInstaller) Class.forName(DEFAULT_SECURITY_INSTALLER_CLASSNAME).newInstance();
        } catch (Exception e) {
            throw new ServiceException("Failed to load the security installer " + DEFAULT_SECURITY_INSTALLER_CLASSNAME, e);
        }
        // the services read the environment and see the system installed while they are created
        environment = env;
        installer = theInstaller;
        env.startTime = System.currentTimeMillis();
        boolean done = false;
        boolean created = false;
        try {
            theInstaller.doCreate();
            created = true;
            theInstaller.doInstallSecurity(env);
            done = true;
        } finally {
            if (!done) {
                try {
                    theInstaller.doUninstallSecurity();
                    if (created) {
                        theInstaller.doDestroy();
                    }
                } finally {
                    installer = null;
                    environment = null;
                }
            }
        }
        Event event = new Event("security.install.successful", Event.INFO, env.defaultDomainName);
        event.put("environment", env);
        EventHandlingService.handleEvent(event);
    }

    public static synchronized void uninstallSecurity() {
        if (installer == null) {
            return;
        }
        try {
            installer.doUninstallSecurity();
            installer.doDestroy();
        } finally {
            installer = null;
            environment = null;
            disabled = false;
        }
    }

    public static boolean isSecurityInstalled() {
        return installer != null;
    }

    /**
     * Security checks are skipped when no security system is installed, when it was disabled or
     * when the environment switches security off.
     */
    public static boolean isSecurityOff() {
        Environment env = environment;
        return installer == null || disabled || (env != null && !env.securitySwitch);
    }

    /** Switches the security checks off for the rest of the process life. */
    public static void disableSecurity() {
        disabled = true;
    }

    /** The environment of the installed security system, null if none is installed. */
    public static Environment getEnvironment() {
        return environment;
    }

    /** The password this process sends when it connects to another security node. */
    public static String getGlobalPassword() {
        return globalPassword;
    }

    public static void registerMBean(ObjectName parent) {
        SecurityInstaller theInstaller = installer;
        if (theInstaller != null) {
            theInstaller.doRegisterMBean(parent);
        }
    }
}
