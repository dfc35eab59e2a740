package jeus.management.j2ee;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.management.JMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusRuntimeException;

public class J2EEApplication extends J2EEDeployedObject implements J2EEApplicationMBean {
    private Permission getModulesPermission;

    /**
     * The default permissions.
     */
    private final static PermissionCollection defaultPermissions;

    static {
        // Computed once when the class loads, from the policy installed at that time, for code at
        // file:/jeus/app/ with no certificates. Every application shares this collection.
        try {
            defaultPermissions = Policy.getPolicy().getPermissions(
                    new CodeSource(new URL("file:/jeus/app/"), (Certificate[]) null));
        } catch (MalformedURLException e) {
            throw new JeusRuntimeException(e);
        }
    }

    private Vector<ObjectName> mModules = new Vector<ObjectName>();

    /**
     * Private, so instances are made only through createMBean.
     */
    private J2EEApplication(ObjectName parent) {
        super(parent);
    }

    public static Object createMBean(String appName, String packagedTime, ObjectName parent) throws InstanceAlreadyExistsException {
        J2EEApplication object = new J2EEApplication(parent);
        // Registers with the j2eeType "J2EEApplication" under the given parent.
        Object result = object.createMBean(appName, packagedTime, "J2EEApplication", parent, parentKeyMap, null);
        return result;
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        getModulesPermission = PermissionMaker.makeResourcePermission(permissionName, "getmodules");
    }

    @Override
    public String[] getmodules() throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(getModulesPermission);
        return JMXUtility.getAsStringArray(mModules);
    }

    @Override
    public PermissionCollection getDefaultPermissions() {
        return defaultPermissions;
    }

    @Override
    public JeusModuleType getModuleType() {
        SecurityCommonService.checkPermissionWithRuntimeException(getModuleTypePermission);
        return deployer.getModuleType();
    }

    @Override
    public void addChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();
        String lType = JMXUtility.getJ2eeType(pChild);

        // Only these four module types are tracked. Any other child is ignored and not passed to
        // the superclass.
        if ("EJBModule".equals(lType) || "WebModule".equals(lType) || "ResourceAdapterModule".equals(lType) || "AppClientModule".equals(lType)) {
            mModules.add(pChild);

            super.addChild(pChild);
        }
    }

    @Override
    public void removeChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();
        String lType = JMXUtility.getJ2eeType(pChild);

        // Uses the same type filter as addChild, so only tracked modules are removed.
        if ("EJBModule".equals(lType) || "WebModule".equals(lType) || "ResourceAdapterModule".equals(lType) || "AppClientModule".equals(lType)) {
            mModules.remove(pChild);

            super.removeChild(pChild);
        }
    }

    /**
     * Returns the live vector itself, with no permission check, unlike getmodules.
     */
    public Vector<ObjectName> getMModules() {
        return mModules;
    }
}
