/*
 * Adapts the container's BeanInfo metadata to Weld's EjbDescriptor contract. Identity getters pass
 * straight through to BeanInfo. The interface, remove-method and bean-kind queries first check the
 * EJB type and cast to SessionBeanInfo only for session beans, so other kinds get empty sets or
 * false. Each collection method builds a new HashSet per call. The exception is getRemoveMethods
 * for stateful beans, which returns the set that SessionBeanInfo hands back.
 */
package jeus.cdi.weld.ejb;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.SessionBeanInfo;

import org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor;
import org.jboss.weld.ejb.spi.EjbDescriptor;

/**
 * Weld EJB descriptor backed by the container metadata in jeus.ejb.metadata.BeanInfo.
 */
public class EjbDescriptorImpl<T> implements EjbDescriptor<T> {

    private BeanInfo ejbDesc;

    public EjbDescriptorImpl(BeanInfo beanInfo) {
        this.ejbDesc = beanInfo;
    }

    /**
     * @see org.jboss.weld.ejb.spi.EjbDescriptor
     */
    public String getModuleName() {
        return ejbDesc.getModuleId();
    }

    /**
     * @see org.jboss.weld.ejb.spi.EjbDescriptor
     */
    public String getEjbName() {
        return ejbDesc.getBeanName();
    }

    /**
     * Exposes the wrapped metadata so EjbServicesImpl can reach the module id and bean class after
     * casting Weld's descriptor back to this type.
     */
    public BeanInfo getBeanInfo() {
        return this.ejbDesc;
    }

    /**
     * @see org.jboss.weld.ejb.spi.EjbDescriptor
     */
    public Class<T> getBeanClass() {
        return ejbDesc.getBeanClass();
    }

    public Collection<BusinessInterfaceDescriptor<?>> getLocalBusinessInterfaces() {
        Set<BusinessInterfaceDescriptor<?>> localBusIntfs = new HashSet<BusinessInterfaceDescriptor<?>>();
        // Only session beans have business interfaces; for message-driven or any other bean type
        // the empty set is returned.
        if (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION)) {
            SessionBeanInfo sessionDesc = (SessionBeanInfo) ejbDesc;
            Set<BusinessInterface> localNames = sessionDesc.getLocalBusinessInterfaces();
            for (BusinessInterface local : localNames) {
                Class localBizInterfaceClass = local.getAsClassInstance();

                BusinessInterfaceDescriptor<?> busIntfDesc = new BusinessInterfaceDescriptorImpl(localBizInterfaceClass);
                localBusIntfs.add(busIntfDesc);
            }
            // A local bean also gets its bean class added as one more local view, so a bean with
            // one local interface plus this view yields two descriptors.
            if (sessionDesc.isLocalBean()) {
                BusinessInterfaceDescriptor<?> busIntfDesc = new BusinessInterfaceDescriptorImpl(sessionDesc.getBeanClass());
                localBusIntfs.add(busIntfDesc);
            }
        }
        return localBusIntfs;
    }

    public Collection<BusinessInterfaceDescriptor<?>> getRemoteBusinessInterfaces() {
        Set<BusinessInterfaceDescriptor<?>> remoteBusIntfs = new HashSet<BusinessInterfaceDescriptor<?>>();
        // Unlike the local case, no bean-class view is added here; only the declared remote
        // interfaces become descriptors.
        if (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION)) {
            SessionBeanInfo sessionDesc = (SessionBeanInfo) ejbDesc;
            Set<BusinessInterface> remoteNames = sessionDesc.getRemoteBusinessInterfaces();
            for (BusinessInterface remote : remoteNames) {
                Class localBizInterfaceClass = remote.getAsClassInstance();

                BusinessInterfaceDescriptor<?> busIntfDesc = new BusinessInterfaceDescriptorImpl(localBizInterfaceClass);
                remoteBusIntfs.add(busIntfDesc);
            }
        }
        return remoteBusIntfs;
    }

    public Collection<Method> getRemoveMethods() {
        // Starts empty so stateless, singleton and non-session beans report no remove methods.
        Set<Method> removeMethods = new HashSet<Method>();
        if (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION)) {
            SessionBeanInfo sessionDesc = (SessionBeanInfo) ejbDesc;
            if (sessionDesc.isStateful()) { // remove methods are only available for stateful beans
                removeMethods = sessionDesc.getRemoveMethods();
            }
        }
        return removeMethods;
    }

    /**
     * The type check runs before the SessionBeanInfo cast, so the cast is only attempted for
     * session beans and every other kind answers false; the two checks below follow the same
     * pattern.
     */
    public boolean isStateless() {
        return ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION) ? ((SessionBeanInfo)ejbDesc).isStateless() : false;
    }

    public boolean isSingleton() {
        return (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION) && ((SessionBeanInfo)ejbDesc).isSingleton());
    }

    public boolean isStateful() {
        return ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION) ? ((SessionBeanInfo)ejbDesc).isStateful() : false;
    }

    /**
     * Decided from the EJB type alone, with no cast.
     */
    public boolean isMessageDriven() {
        return ejbDesc.getEJBType().equals(EnterpriseBeanType.MESSAGE_DRIVEN);
    }
}
