/*
 * Sets up and tears down security for tests, all of which share the static master Environment. A
 * test first copies the shipped files with copyShippedConfiguration, then passes the same
 * directory to install. Afterwards it calls uninstall, which only acts when security is installed.
 */
package jeus.security;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jeus.security.base.Environment;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;

/**
 * Installs the security system of a node manager (master) on a copy of the shipped security
 * configuration, as JeusServer does.
 */
public class SecurityTestSupport {
    public static final String SHIPPED = "config/node1/security/SYSTEM_DOMAIN";

    /** Copies the shipped accounts.xml and policies.xml into dir/SYSTEM_DOMAIN. */
    public static void copyShippedConfiguration(File dir) throws IOException {
        File domainDir = new File(dir, "SYSTEM_DOMAIN");
        domainDir.mkdirs();
        for (String name : new String[]{"accounts.xml", "policies.xml"}) {
            Files.copy(new File(SHIPPED, name).toPath(), new File(domainDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static Environment install(File dir) throws Exception {
        Environment env = Environment.getMasterConfiguration();
        env.baseSecurityConfigurationDirectory = dir.getAbsolutePath();
        env.domains = new String[]{"SYSTEM_DOMAIN"};
        // Binding port 0 lets the system pick a free port. The socket is closed right away so the
        // security server can bind that port itself.
        ServerSocket s = new ServerSocket(0);
        env.baseSecurityPort = s.getLocalPort();
        s.close();
        SecurityInstaller.installSecurity(env);
        return env;
    }

    public static void uninstall() throws Exception {
        if (SecurityInstaller.isSecurityInstalled()) {
            // Calls logout until it returns null, which drops every subject the test logged in
            // before security is removed.
            while (LoginService.logout() != null) {
            }
            SecurityInstaller.uninstallSecurity();
        }
    }
}
