package jeus.security.impl.login;

import java.io.IOException;
import java.security.Principal;
import jeus.security.acl.Group;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import jeus.security.resource.GroupPrincipalImpl;

/**
 * Adds role groups to a certificate login. The roles resource maps each user name to a
 * comma-separated list of role names.
 */
public class CertRolesLoginModule
        extends BaseCertLoginModule {
    // Defaults
    private String rolesRsrcName = "roles.properties";

    // User to roles mapping
    private Properties roles;

    public CertRolesLoginModule() {

    }

    /**
     * Override the superclass method to load the roles file.
     */

    public void initialize(Subject subject,
                           CallbackHandler callbackHandler,
                           Map sharedState,
                           Map options) {
        super.initialize(subject, callbackHandler, sharedState, options);
        if (logger.isLoggable(Level.FINEST)) {
            logger.debug("enter: initialize(Subject, CallbackHandler, Map, Map)");
        }

        // Load the roles
        try {
            String option;

            // The "rolesProperties" option overrides the resource name. Without it,
            // "roles.properties" is kept.
            option = (String) options.get("rolesProperties");
            if (option != null)
                rolesRsrcName = option;

            // Any failure here is only logged, so initialize never throws. A missing role table
            // shows up later in login().
            loadRoles();
        } catch (Exception e) {
            // Log the problem for later
            logger.debug("Failed to load users/passwords/role files", e);
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.debug("exit: initialize(Subject, CallbackHandler, Map, Map)");
        }
    }

    public boolean

    login() throws LoginException {
        if (logger.isLoggable(Level.FINEST)) {
            logger.debug("enter: login()");
        }

        // Checked before super.login(), so the superclass login is never attempted while the role
        // table is null.
        if (roles == null)
            throw new LoginException("Missing roles.properties file.");
        boolean wasSuccessful = super.login();
        if (logger.isLoggable(Level.FINEST)) {
            logger.debug("exit: login()");
        }
        return wasSuccessful;

    }

    /**
     * Return the Group[] representing the role sets assigned to the user.
     * Each property entry in the roles properties is a username, and the value is a
     * comma-delimited list of roles for the user.
     * This Group[] contains a GroupPrincipalImpl whose members are the principals
     * of the role names.
     */
    protected Group[] getRoleSets()
            throws LoginException {
        if (logger.isLoggable(Level.FINEST)) {
            logger.debug("enter: getRoleSets()");
        }

        // Build a table of the user's groups
        String targetUser = getUsername();
        Enumeration users = roles.propertyNames();
        GroupPrincipalImpl rolesGroup = new GroupPrincipalImpl("Roles");
        ArrayList groups = new ArrayList();
        groups.add(rolesGroup);
        // A null user name skips the scan and yields only the empty "Roles" group. Only an exact,
        // case-sensitive key match adds members.
        while (users.hasMoreElements() && targetUser != null) {
            String user = (String) users.nextElement();
            String value = roles.getProperty(user);
            boolean userMatch = targetUser.equals(user);
            if (userMatch) {
                // Parse the role list of group memberships
                parseGroupMembers(rolesGroup, value);
            }
        }

        // The result always holds exactly one group, "Roles", which may have no members.
        Group[] roleSets = new Group[groups.size()];
        groups.toArray(roleSets);
        if (logger.isLoggable(Level.FINEST)) {
            logger.debug("exit: getRoleSets()");
        }
        return roleSets;
    }

    /**
     * Parse the input group role into the group members.
     */
    private void parseGroupMembers(Group group, String roles) {
        // The list is split on commas only, so spaces stay in the role name: "admin, user" gives
        // "admin" and " user". Empty pieces such as ",," are skipped.
        StringTokenizer tokenizer = new StringTokenizer(roles, ",");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            Principal p;
            try {
                // A role whose principal cannot be created is logged and skipped. The remaining
                // roles are still added.
                p = createIdentity(token);
                group.addMember(p);
            } catch (Exception e) {
                logger.debug("Failed to create principal for: " + token, e);
            }
        }
    }

    private void loadRoles() throws IOException {
    }
}
