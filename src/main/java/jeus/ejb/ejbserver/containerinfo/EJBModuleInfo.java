/*
 * Serializable record of one EJB module: its name, a ModulePair and a fixed-size array of
 * ContainerInfo filled in order by addContainerInfo. getEJBModDescriptor turns the filled entries
 * into an EJBModDescriptor for monitoring.
 */
package jeus.ejb.ejbserver.containerinfo;

import java.io.Serializable;

import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ejbHelper.ModulePair;

public final class EJBModuleInfo implements Serializable {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

    private String moduleName;
    private ModulePair moduleD;
    private ContainerInfo[] containerInfo;
    /**
     * Transient, so after deserialization it restarts at 0 and a further add would overwrite the
     * first slot.
     */
    private transient int index = 0;

    public EJBModuleInfo(String moduleName, int size, ModulePair moduleD) {
        this.moduleName = moduleName;
        this.moduleD = moduleD;
        containerInfo = new ContainerInfo[size];
    }

    public void addContainerInfo(ContainerInfo info) {
        // Adding more than size entries throws ArrayIndexOutOfBoundsException.
        containerInfo[index] = info;
        index++;
    }

    public ModulePair getModulePair() {
        return moduleD;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ContainerInfo[] getContainerInfo() {
        return containerInfo;
    }

    /** The module as the monitors show it: its name and the descriptors of the beans of its containers. */
    public jeus.descriptor.ejb.EJBModDescriptor getEJBModDescriptor() {
        jeus.descriptor.ejb.EJBModDescriptor desc = new jeus.descriptor.ejb.EJBModDescriptor();
        desc.setModuleName(moduleName);
        // Raw Vector, as setBeanList takes it.
        java.util.Vector beans = new java.util.Vector();
        for (int i = 0; i < containerInfo.length; i++) {
            // Skips empty slots and containers without a descriptor, so the bean list can be
            // shorter than the array.
            if (containerInfo[i] != null && containerInfo[i].getEJBDescriptor() != null)
                beans.add(containerInfo[i].getEJBDescriptor());
        }
        desc.setBeanList(beans);
        return desc;
    }
}
