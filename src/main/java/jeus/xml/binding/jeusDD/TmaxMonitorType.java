package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmax-monitorType", propOrder = {
    "monitorInterval",
    "checkAlive",
    "enableFailback"
})
public class TmaxMonitorType extends JeusBinding {

    @XmlElement(name = "monitor-interval")
    protected Long monitorInterval;

    @XmlElement(name = "check-alive")
    protected Boolean checkAlive;

    @XmlElement(name = "enable-failback")
    protected Boolean enableFailback;

    public long getMonitorInterval() {
        return (monitorInterval == null) ? 0L : monitorInterval;
    }

    public void setMonitorInterval(long value) {
        this.monitorInterval = value;
    }

    public boolean isSetMonitorInterval() {
        return (this.monitorInterval != null);
    }

    public void unsetMonitorInterval() {
        this.monitorInterval = null;
    }

    public boolean isCheckAlive() {
        return (checkAlive == null) ? false : checkAlive;
    }

    public void setCheckAlive(boolean value) {
        this.checkAlive = value;
    }

    public boolean isSetCheckAlive() {
        return (this.checkAlive != null);
    }

    public void unsetCheckAlive() {
        this.checkAlive = null;
    }

    public boolean isEnableFailback() {
        return (enableFailback == null) ? false : enableFailback;
    }

    public void setEnableFailback(boolean value) {
        this.enableFailback = value;
    }

    public boolean isSetEnableFailback() {
        return (this.enableFailback != null);
    }

    public void unsetEnableFailback() {
        this.enableFailback = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
    }
}
