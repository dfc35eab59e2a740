package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "naming-serverType", propOrder = {
    "pooling"
})
public class NamingServerType extends JeusBinding {

    @XmlElement(name = "pooling")
    protected ThreadPoolingType pooling;

    public ThreadPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(ThreadPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public NamingServerType cloneNamingServerType() throws JAXBException {
        return (NamingServerType) BindingSupport.deepCopy(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (pooling != null) {
            pooling.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if (pooling != null) {
            pooling.cleanDefault();
        }
    }
}
