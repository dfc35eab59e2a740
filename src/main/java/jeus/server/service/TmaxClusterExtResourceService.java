/*
 * Registers a TMAX cluster descriptor as a managed object under the external resource service and
 * hands the descriptor back to permitted readers. createMBean and reCreateMBean each wrap the
 * descriptor in a new instance and register it with the same type names and parent keys; they
 * differ only in which base method they call. The permission name is the parent's permission name
 * followed by the export name, and getTmaxDescriptor checks the read-properties permission before
 * returning the stored descriptor.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.util.LoginUtil;

/**
 * A TmaxClusterExtResourceService manages TmaxCluster, its interface can be descriptor information of TmaxCluster.
 */
public class TmaxClusterExtResourceService extends J2EEManagedObjectSupport implements TmaxClusterExtResourceServiceMBean {
    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "TmaxClusterExtResourceService";

    /**
     * Parent key names handed to the base registration methods together with the parent
     * ObjectName.
     */
    protected static String[] parentKeyMap = {"JeusManager", "ExternalResourceService"};

    private String exportName;
    /**
     * Set once in the constructor and returned as is by getTmaxDescriptor.
     */
    private TmaxClusterDescriptor desc;

    /**
     * Constructor
     *
     * @param srvName
     *            the name of the MBean
     * @param info
     *            TmaxCluster descriptor information
     */
    public TmaxClusterExtResourceService(String srvName, TmaxClusterDescriptor info) {
        exportName = srvName;
        desc = info;
    }

    /**
     * create TmaxClusterExtResourceService MBean
     *
     * @param srvName MBean name
     * @param parent parent object name
     * @param info TmaxCluster Descriptor information
     *
     * @exception InstanceAlreadyExistsException
     *                if MBean already exists
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, TmaxClusterDescriptor info)
            throws InstanceAlreadyExistsException {

        TmaxClusterExtResourceService mo = new TmaxClusterExtResourceService(srvName, info);

        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Builds a fresh instance exactly as createMBean does, but registers it through the base
     * reCreateMBean.
     */
    public static J2EEManagedObject reCreateMBean(String srvName, ObjectName parent, TmaxClusterDescriptor info)
            throws InstanceAlreadyExistsException {

        TmaxClusterExtResourceService mo = new TmaxClusterExtResourceService(srvName, info);

        return mo.reCreateMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    protected String initPermissionName()
            throws JMXManagerException {
        J2EEManagedObjectMBean parent =
                JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

        // The parent's permission name comes through a proxy; a parent "a.b" with export name "c"
        // gives "a.b.c".
        return parent.getPermissionName() + "." + exportName;
    }

    public TmaxClusterDescriptor getTmaxDescriptor()
            throws Exception {
        // The read-properties permission comes from the base class; the check runs before the
        // descriptor is handed out.
        LoginUtil.checkPermissionWithRuntimeException(readPropertiesPermission);
        return desc;
    }
}
