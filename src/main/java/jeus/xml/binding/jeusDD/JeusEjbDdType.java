/*
 * Holds the content of jeus-ejb-dd: one optional beanlist element, null when absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * Without XmlRootElement this class names a type only; the JeusEjbDd subclass adds the root
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-ejb-ddType", propOrder = {
    "beanlist"
})
public class JeusEjbDdType extends JeusBinding {

    @XmlElement(name = "beanlist")
    protected BeanlistType beanlist;

    public BeanlistType getBeanlist() {
        return beanlist;
    }

    public void setBeanlist(BeanlistType value) {
        this.beanlist = value;
    }

    public boolean isSetBeanlist() {
        return (this.beanlist != null);
    }
}
