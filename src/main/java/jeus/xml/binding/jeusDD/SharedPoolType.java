package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "shared-poolType", propOrder = {
    "reservedThreadNum"
})
public class SharedPoolType extends JeusBinding {

    @XmlElement(name = "reserved-thread-num")
    protected Integer reservedThreadNum;

    public int getReservedThreadNum() {
        return (reservedThreadNum == null) ? 0 : reservedThreadNum;
    }

    public void setReservedThreadNum(int value) {
        this.reservedThreadNum = value;
    }

    public boolean isSetReservedThreadNum() {
        return (this.reservedThreadNum != null);
    }

    public void unsetReservedThreadNum() {
        this.reservedThreadNum = null;
    }

    public int getDefaultReservedThreadNum() {
        return 0;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (reservedThreadNum == null) {
            reservedThreadNum = 0;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if ((reservedThreadNum != null) && reservedThreadNum.equals(0)) {
            reservedThreadNum = null;
        }
    }
}
