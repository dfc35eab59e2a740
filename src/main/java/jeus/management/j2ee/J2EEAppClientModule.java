/*
 * JMX bean for an application client module. The static createMBean builds an instance with no
 * description and registers it as type "AppClientModule" under the parent. undeploy unregisters it
 * through destroyMBean. It reports being neither state-manageable, a statistics provider nor an
 * event provider, has no child types, and all of its start and stop hooks do nothing.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

public class J2EEAppClientModule extends J2EEModule implements J2EEAppClientModuleMBean {
    Object target = null;

    private static String j2eeType = "AppClientModule";

    public static Object createMBean(String mBeanName, ObjectName parent, Object target)
            throws javax.management.InstanceAlreadyExistsException {
        J2EEAppClientModule object = new J2EEAppClientModule(parent, null, target);
        return object.createMBean(mBeanName, j2eeType, parent, parentKeyMap, null, false);
    }

    public J2EEAppClientModule(ObjectName parent, String desc, Object _target) {
        super(parent, desc, null);
        target = _target;
    }

    protected boolean querystateManageable() {
        return false;
    }

    protected boolean querystatisticsProvider() {
        return false;
    }

    protected boolean queryeventProvider() {
        return false;
    }

    protected void postStart() {
    }

    protected void preStart() {
    }

    protected void undoPreStart() {
    }

    protected String[] getChildType() {
        return null;
    }

    protected void postStop() {
    }

    protected void preStop() {
    }

    /**
     * moduleName is not consulted; this bean itself is always destroyed.
     */
    public void undeploy(String moduleName) throws Exception {
        destroyMBean();
    }

    /**
     * Builds the name with this class's "AppClientModule" type, so callers supply only name and
     * qualifier.
     */
    public static ObjectName getObjectName(String name, String qualifier) {
        return getObjectName(j2eeType, name, qualifier);
    }
}
