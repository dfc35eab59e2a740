/*
 * Installs and removes security state for deployed applications. addPolicy turns each
 * role-permission entry of the application descriptor into a permission, its principals and
 * excluded/unchecked flags on the policy's role policy, then registers the policy for the domain
 * through J2EESecurityUtil; removePolicy removes every resource policy id of a policy. addSubjects
 * loads accounts.xml from an application directory into a domain's authentication repository while
 * logged in as the code subject, and records the loaded subjects under "domain:key" in a shared
 * static table that removeSubjects reads to remove the same subjects later. SYSTEM_DOMAIN is never
 * touched by the subject methods, and a null domain means the default application domain.
 */
package jeus.security.container.ear;

import java.io.File;
import java.security.Permission;
import java.security.Principal;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.impl.atnrep.XMLAccountConverter;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.RolePermissionType;

/**
 *
 * ApplicationSecurity adds and removes application policies and subjects.
 *
 **/
public class ApplicationSecurity {
	/**
	 * Maps "domain:key" to the Subject array loaded by addSubjects; a second add under the same
	 * key replaces the earlier entry.
	 */
	private static Map subjectsTableForRemove = new Hashtable();

    public static void addPolicy(Policy applicationPolicy, String domainName, ApplicationType appInfo, String applicationIndex)
            throws Exception {
        // With security off the policy is neither filled nor registered.
        if (SecurityInstaller.isSecurityOff())
            return;

        // handle role permissions, uncheckedPermissions, excludedList
        if (appInfo != null) {
            Iterator iter = appInfo.getRolePermission().iterator();

            while (iter.hasNext()) {
                RolePermissionType rpt = (RolePermissionType) iter.next();
                // Each principal name becomes a PrincipalImpl; all of them receive the same
                // permission below.
                Iterator principalNames = rpt.getPrincipal().iterator();
                Set principals = new HashSet();

                while (principalNames.hasNext()) {
                    String name = (String) principalNames.next();
                    principals.add(new PrincipalImpl(name));
                }

                Principal[] ps = (Principal[]) principals
                        .toArray(new Principal[0]);

                String classname = rpt.getClassname();
                // An entry without a class name uses the default permission class.
                if (classname == null) classname = Constants.DEFAULT_PR_PERMISSION_CLASSNAME;

                Permission p = PermissionMaker.makePermission(classname, rpt
                        .getRole(), rpt.getActions());

                // Only the presence of the excluded and unchecked elements sets these flags, not
                // their content.
                boolean excluded = rpt.getExcluded() != null;
                boolean unchecked = rpt.getUnchecked() != null;

                applicationPolicy.getRolePolicy().addPermission(p, ps, excluded,
                        unchecked);
            }
        }

        // Reached also when appInfo is null, so the overload without descriptor registers the
        // policy as given.
        J2EESecurityUtil.addPolicy(applicationPolicy, domainName, applicationIndex);
    }

    /** The policy of a module deployed on its own (no application index). */
    public static void addPolicy(Policy applicationPolicy, String domainName, ApplicationType appInfo) throws Exception {
        addPolicy(applicationPolicy, domainName, appInfo, null);
    }

    /** Removes the policy of a module deployed on its own (no application index). */
    public static void removePolicy(Policy policy, String domain) throws Exception {
        removePolicy(policy, domain, (String) null);
    }

    public static void addPolicy(Policy applicationPolicy, String domainName, String applicationIndex) throws Exception {
    	addPolicy(applicationPolicy, domainName, null, applicationIndex);
    }

    public static void removePolicy(String id, String domainName, String applicationIndex) throws Exception {
        // Unlike the Policy overload, this one does not check whether security is off before
        // delegating.
        J2EESecurityUtil.removePolicy(id, domainName, applicationIndex);
    }

    public static void removePolicy(Policy policy, String domain, String applicationIndex)
            throws Exception {
        if (SecurityInstaller.isSecurityOff())
            return;

        // Each resource policy id is removed on its own, under the same domain and application
        // index.
        Iterator i = policy.getResourcePolicyIds().iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            removePolicy(id, domain, applicationIndex);
        }
    }

    public static void addSubjects(String domainName, String key, String path) throws ServiceException {
        // Only accounts.xml directly inside path is read; without it the call returns and nothing
        // is recorded for removal.
        File theFile = new File(path + File.separator + "accounts.xml");

        if (!theFile.exists()) {
            return;
        }

        if (domainName == null) {
            domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
        } else if (domainName.equals("SYSTEM_DOMAIN")) {
            /*
             * An application domain can not have any kind of
             * relation with "SYSTEM_DOMAIN".
             */
            return;
        }

        XMLAccountConverter conv = null;
        try {
            // A converter that cannot be built is a silent no-op, while an unreadable file below
            // becomes a ServiceException carrying only the cause's text.
            conv = new XMLAccountConverter(domainName);
        } catch (Exception e) {
            // if the converter can not be created, then nothing happens.
            return;
        }

        Subject[] subjects = null;
        try {
            subjects = (Subject[]) conv.unmarshal(theFile);
        } catch (Exception e) {
            throw new ServiceException(e.toString());
        }

        try {
            // The code subject login covers the repository write, and the finally block logs out
            // whatever happens, ignoring logout failures.
            SecurityCommonService.loginCodeSubject(domainName);

            AuthenticationRepositoryService.addSubjects(domainName, subjects, false);

        } catch (jeus.security.base.SecurityException se) {
            throw new ServiceException(se.toString());
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                SecurityCommonService.logout();
            } catch (Exception e) {
                // ignored
            }
        }

		// save subjects to perform 'remove' later
		subjectsTableForRemove.put(domainName+":"+key, subjects);
    }

    public static void removeSubjects(String domainName, String key) throws ServiceException {
		if (domainName == null) {
            domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
        } else if (domainName.equals("SYSTEM_DOMAIN")) {
            /*
             * An application domain can not have any kind of relation
             * with "SYSTEM_DOMAIN".
             */
            return;
        }

        // The entry is removed before the repository call and put back if the removal fails, so a
        // second call retries it.
        Subject[] subjects = (Subject[]) subjectsTableForRemove.remove(domainName+":"+key);
        // Nothing recorded under this key, because it was never added or was already removed,
        // means there is nothing to do.
        if (subjects == null) return;

        try {
            // Removal runs under the same code subject login and logout as addSubjects.
            SecurityCommonService.loginCodeSubject(domainName);

            AuthenticationRepositoryService.removeSubjects(domainName, subjects, false);
        } catch (jeus.security.base.SecurityException se) {
            subjectsTableForRemove.put(domainName+":"+key, subjects);
            throw new ServiceException(se.toString());
        } catch (Throwable t) {
            throw t;
        } finally {
            try { SecurityCommonService.logout(); } catch (Exception e) {}
        }
    }
}
