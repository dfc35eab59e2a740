/*
 * Base of the two session bean pairs. The constructor copies the bean's interfaces, env, reference
 * and security-role-ref lists into BeanPair. Subclasses only decide statefulness, which getEJBType
 * turns into the bean type.
 */
package jeus.xml.binding.ejbHelper;

import jeus.ejb.EnterpriseBeanType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * A session bean of the module.
 */
public abstract class SessionBeanPair extends BeanPair {
    protected final SessionBeanType standardBean;

    protected SessionBeanPair(ModulePair modulePair, SessionBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, value(bean.getEjbName()), value(bean.getEjbClass()), jeusBean);
        standardBean = bean;
        // The interfaces are passed in the order home, remote, local-home, local.
        setInterfaces(value(bean.getHome()), value(bean.getRemote()), value(bean.getLocalHome()), value(bean.getLocal()));
        envs = bean.getEnvEntry();
        ejbRefs = bean.getEjbRef();
        ejbLocalRefs = bean.getEjbLocalRef();
        serviceRefs = bean.getServiceRef();
        resourceRefs = bean.getResourceRef();
        resourceEnvRefs = bean.getResourceEnvRef();
        messageDestinationRefs = bean.getMessageDestinationRef();
        roleLinks = bean.getSecurityRoleRef();
    }

    public SessionBeanType getStandardBean() {
        return standardBean;
    }

    public boolean isContainerManagedTx() {
        // Any transaction-type other than "Bean" in any case, including none, means
        // container-managed transactions.
        return !"Bean".equalsIgnoreCase(value(standardBean.getTransactionType()));
    }

    public String getServiceEndpointClassName() {
        return value(standardBean.getServiceEndpoint());
    }

    public abstract boolean isStateful();

    public EnterpriseBeanType getEJBType() {
        // Derived from the subclass, which ModulePair picks from session-type.
        return isStateful() ? EnterpriseBeanType.STATEFUL : EnterpriseBeanType.STATELESS;
    }
}
