package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.util.LoginUtil;

/**
 * 
 * A TmaxExtResourceService manages TmaxServer or TmaxClient, its interface can be descriptor information of them.
 * 
 */
public class TmaxExtResourceService extends J2EEManagedObjectSupport implements TmaxExtResourceServiceMBean {

    public final static String J2EE_TYPE = "JeusService";

    public final static String JEUS_TYPE = "TmaxExtResourceService";

    /**
     * Registered under an ExternalResourceService parent.
     */
    protected static String[] parentKeyMap = { "JeusManager", "ExternalResourceService" };

    private String exportName;
    private TmaxDescriptor desc;

    /**
     * Constructor
     * 
     * @param srvName
     *            the name of the MBean
     * @param info
     *            Tmax descriptor information
     */
    public TmaxExtResourceService(String srvName, TmaxDescriptor info) {
        exportName = srvName;
        desc = info;
    }

    /**
     * create TmaxExtResourceService MBean
     * 
     * @param srvName
     *            MBean name
     * @param parent
     *            parent object name
     * @param info
     *            tmax descriptor information
     * 
     * @exception InstanceAlreadyExistsException
     *                if MBean already exists
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, TmaxDescriptor info)
            throws InstanceAlreadyExistsException {

        TmaxExtResourceService mo = new TmaxExtResourceService(srvName, info);

        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Builds a new instance around the given descriptor and registers it through reCreateMBean
     * instead of createMBean.
     */
    public static J2EEManagedObject reCreateMBean(String srvName, ObjectName parent, TmaxDescriptor info)
            throws InstanceAlreadyExistsException {

        TmaxExtResourceService mo = new TmaxExtResourceService(srvName, info);

        return mo.reCreateMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

        // Parent permission name plus export name, e.g. "p" and "t1" give "p.t1"; one export name
        // under one parent yields one shared permission.
        return parent.getPermissionName() + "." + exportName;
    }

    public TmaxDescriptor getTmaxDescriptor() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(readPropertiesPermission);
        // Returned as held, not copied, once the read-properties check passes.
        return desc;
    }
}
