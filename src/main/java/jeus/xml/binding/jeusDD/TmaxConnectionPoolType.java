/*
 * Binds the schema type tmax-connection-poolType, which holds a single optional pooling element as
 * an OldPoolingType. The field stays null when no pooling element was read or set, and
 * isSetPooling reports exactly that null check.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmax-connection-poolType", propOrder = {
    "pooling"
})
public class TmaxConnectionPoolType extends JeusBinding {

    @XmlElement(name = "pooling")
    protected OldPoolingType pooling;

    public OldPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(OldPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }
}
