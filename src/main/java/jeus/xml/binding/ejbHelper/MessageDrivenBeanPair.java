/*
 * Wraps one message-driven bean from ejb-jar.xml together with its JEUS bean settings. The
 * constructor passes the bean's name and class to BeanPair and copies its env and reference lists
 * into the inherited fields. The getters then read the remaining settings straight from the bound
 * element.
 */
package jeus.xml.binding.ejbHelper;

import jeus.ejb.EnterpriseBeanType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * A message-driven bean of the module.
 */
public class MessageDrivenBeanPair extends BeanPair {
    protected final MessageDrivenBeanType standardBean;

    public MessageDrivenBeanPair(ModulePair modulePair, MessageDrivenBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, value(bean.getEjbName()), value(bean.getEjbClass()), jeusBean);
        standardBean = bean;
        envs = bean.getEnvEntry();
        ejbRefs = bean.getEjbRef();
        ejbLocalRefs = bean.getEjbLocalRef();
        serviceRefs = bean.getServiceRef();
        resourceRefs = bean.getResourceRef();
        resourceEnvRefs = bean.getResourceEnvRef();
        messageDestinationRefs = bean.getMessageDestinationRef();
    }

    public MessageDrivenBeanType getStandardBean() {
        return standardBean;
    }

    public EnterpriseBeanType getEJBType() {
        return EnterpriseBeanType.MESSAGE_DRIVEN;
    }

    public boolean isContainerManagedTx() {
        // Container-managed unless transaction-type is "Bean" in any case; a missing value also
        // counts as container-managed, because "Bean".equalsIgnoreCase(null) is false.
        return !"Bean".equalsIgnoreCase(value(standardBean.getTransactionType()));
    }

    public String getMessagingType() {
        String type = value(standardBean.getMessagingType());
        // Falls back to the JMS listener interface when ejb-jar.xml names no messaging-type.
        return type == null ? "javax.jms.MessageListener" : type;
    }

    /** The JNDI name of the destination the bean listens to: its message-destination-link. */
    public String getDestination() {
        return value(standardBean.getMessageDestinationLink());
    }

    public String getDestinationType() {
        return value(standardBean.getMessageDestinationType());
    }
}
