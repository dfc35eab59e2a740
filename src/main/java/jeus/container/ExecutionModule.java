package jeus.container;

import javax.persistence.EntityManager;

import jeus.deploy.archivist.AbstractArchive;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * Naming and lookup services a container module offers: JNDI names for EJBs, message destinations
 * and managed beans, persistence units, extended persistence contexts and the deployment root
 * archive.
 */
public interface ExecutionModule {
    /**
     * Construct EJB jndi name with {@code moduleName}, {@code ejbName} and convert type is for local
     *
     * @param moduleName module name
     * @param ejbName ejb name
     * @param local converting type is local when {@code true}
     * @return return ejb jndi name
     */
    String getEJBJndiNameFrom(String moduleName, String ejbName, Boolean local);

    /**
     * Get jndi name by component uri link
     *
     * @param linkName link name of the message destination
     * @return return jndi name
     */
    String getMessageDestinationJndiNameWithLink(String linkName);

    /**
     * Unlike the two-argument overload, this one declares PersistenceUnitNotFoundException for a
     * unit it cannot resolve.
     */
    PersistenceUnit lookupPersistenceUnit(String unitName) throws PersistenceUnitNotFoundException;

    /**
     * lookup persistence unit by link-name
     *
     * @param unitName persistence unit name
     * @param rootName root name to look the unit up in
     * @return return persistence unit
     */
    PersistenceUnit lookupPersistenceUnit(String unitName, String rootName);

    EntityManager getCurrentExtendedPersistenceContext(PersistenceUnit persistUnit);

    AbstractArchive getDeploymentRootArchive();

    void processPortComponentlink(ServiceClientType serviceClientType, ServiceRefType serviceRefType);

    String getManagedBeanJndiName(String beanName);

    String getApplicationName();

    String getModuleName();
}
