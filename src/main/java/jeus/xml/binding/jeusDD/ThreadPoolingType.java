package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "thread-poolingType", propOrder = {
    "shared",
    "dedicated"
})
public class ThreadPoolingType extends JeusBinding {

    @XmlElement(name = "shared")
    protected SharedPoolType shared;

    @XmlElement(name = "dedicated")
    protected DedicatedPoolType dedicated;

    public SharedPoolType getShared() {
        return shared;
    }

    public void setShared(SharedPoolType value) {
        this.shared = value;
    }

    public boolean isSetShared() {
        return (this.shared != null);
    }

    public DedicatedPoolType getDedicated() {
        return dedicated;
    }

    public void setDedicated(DedicatedPoolType value) {
        this.dedicated = value;
    }

    public boolean isSetDedicated() {
        return (this.dedicated != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (shared != null) {
            shared.fillDefault();
        }
        if (dedicated != null) {
            dedicated.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if (shared != null) {
            shared.cleanDefault();
        }
        if (dedicated != null) {
            dedicated.cleanDefault();
        }
    }
}
