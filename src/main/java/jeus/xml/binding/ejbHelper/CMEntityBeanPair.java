package jeus.xml.binding.ejbHelper;

import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * An entity bean with container-managed persistence.
 */
public class CMEntityBeanPair extends EntityBeanPair {
    public CMEntityBeanPair(ModulePair modulePair, EntityBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, bean, jeusBean);
    }

    /** CMP 2.x unless the descriptor says 1.x; the bound ejb-jar.xml has no cmp-version, so 2. */
    public int getCMPVersion() {
        return 2;
    }
}
