/*
 * Picks one container per bean by the EJB type in its metadata. Session beans are tested as
 * stateful, then singleton, and otherwise become stateless. Message-driven beans get their own
 * container. Entity beans get a CMP or BMP container, chosen by the class of their bean pair, and
 * are wrapped so callers see a single BeanContainer type. Any other type fails deployment.
 */
package jeus.ejb.container;

import java.util.Map;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.service.archive.ArchiveClassLoader;
import jeus.xml.binding.ejbHelper.BMEntityBeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EntityBeanPair;

/**
 * Makes the container of a bean of an EJB 3 module: the session and message-driven containers of
 * the EJB 3 engine, and for entity beans the EJB 2.x containers seen through a BeanContainerAdaptor.
 */
public final class BeanContainerFactory {
	/**
	 * No instances: the factory is used only through its static method.
	 */
	private BeanContainerFactory() {
	}

	public static BeanContainer createBeanContainer(BeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain,
			Map transactionInfo) throws ContainerException, EJBDeploymentException {
		switch (beanInfo.getEJBType()) {
		case SESSION: {
			SessionBeanInfo info = (SessionBeanInfo) beanInfo;
			// Stateful is tested before singleton, so a bean flagged as both gets a stateful
			// container.
			if (info.isStateful())
				return new StatefulSessionContainer(info, loader, securityDomain);
			if (info.isSingleton())
				return new SingletonSessionContainer(info, loader, securityDomain);
			return new StatelessSessionContainer(info, loader, securityDomain);
		}
		case MESSAGE_DRIVEN:
			return new MessageDrivenContainer((MessageDrivenBeanInfo) beanInfo, loader, securityDomain);
		case ENTITY: {
			EntityBeanPair pair = ((EntityBeanInfo) beanInfo).getBeanPair();
			Container container;
			// Any pair that is not a CMEntityBeanPair is cast to BMEntityBeanPair, so any other
			// subtype fails here with ClassCastException.
			if (pair instanceof CMEntityBeanPair)
				container = new CMEntityContainer((CMEntityBeanPair) pair, transactionInfo, loader, securityDomain);
			else
				container = new BMEntityContainer((BMEntityBeanPair) pair, transactionInfo, loader, securityDomain);
			// The entity container is typed as Container; the adaptor presents it as the
			// BeanContainer this method returns.
			return new BeanContainerAdaptor(container);
		}
		default:
			throw new EJBDeploymentException("unknown bean type " + beanInfo.getEJBType() + " of " + beanInfo.getBeanName());
		}
	}
}
