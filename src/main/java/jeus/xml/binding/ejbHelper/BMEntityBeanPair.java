package jeus.xml.binding.ejbHelper;

import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * An entity bean with bean-managed persistence.
 */
public class BMEntityBeanPair extends EntityBeanPair {
    public BMEntityBeanPair(ModulePair modulePair, EntityBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, bean, jeusBean);
    }
}
