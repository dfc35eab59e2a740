package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wait-free-connectionType", propOrder = {
    "enableWait",
    "waitTime"
})
public class WaitFreeConnectionType extends JeusBinding {

    @XmlElement(name = "enable-wait")
    protected Boolean enableWait;

    @XmlElement(name = "wait-time")
    protected Long waitTime;

    public Boolean isEnableWait() {
        return enableWait;
    }

    public void setEnableWait(Boolean value) {
        this.enableWait = value;
    }

    public boolean isSetEnableWait() {
        return (this.enableWait != null);
    }

    public boolean getDefaultEnableWait() {
        return false;
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Long value) {
        this.waitTime = value;
    }

    public boolean isSetWaitTime() {
        return (this.waitTime != null);
    }

    public long getDefaultWaitTime() {
        return 10000L;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (enableWait == null) {
            enableWait = false;
        }
        if (waitTime == null) {
            waitTime = 10000L;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if ((enableWait != null) && enableWait.equals(false)) {
            enableWait = null;
        }
        if ((waitTime != null) && waitTime.equals(10000L)) {
            waitTime = null;
        }
    }
}
