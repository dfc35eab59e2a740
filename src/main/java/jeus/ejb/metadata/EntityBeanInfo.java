package jeus.ejb.metadata;

import jeus.xml.binding.ejbHelper.EntityBeanPair;

/**
 * The metadata of an entity bean, which the EJB 2.x engine keeps in its EntityBeanPair.
 */
public class EntityBeanInfo extends BeanPairAdaptor {
	public EntityBeanInfo(EntityBeanPair pair, Class beanClass) {
		super(pair, beanClass);
	}

	@Override
	public EntityBeanPair getBeanPair() {
		return (EntityBeanPair) super.getBeanPair();
	}
}
