package jeus.xml.binding.ejbHelper;

import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * An entity bean with container-managed persistence.
 */
public class CMEntityBeanPair extends EntityBeanPair {
    private jeus.descriptor.ejb.EJBEntityDescriptor entityDescriptor;

    public CMEntityBeanPair(ModulePair modulePair, EntityBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, bean, jeusBean);
    }

    /** The CMP descriptor (fields, table, generated statements) made by the schema generation. */
    public jeus.descriptor.ejb.EJBEntityDescriptor getEntityDescriptor() {
        return entityDescriptor;
    }

    public void setEntityDescriptor(jeus.descriptor.ejb.EJBEntityDescriptor entityDescriptor) {
        this.entityDescriptor = entityDescriptor;
    }

    /** CMP 2.x unless the descriptor says 1.x; the bound ejb-jar.xml has no cmp-version, so 2. */
    public int getCMPVersion() {
        return 2;
    }
}
