package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "disposable-connectionType", propOrder = {
    "allowDisposableConnection",
    "maxDisposableCount"
})
public class DisposableConnectionType extends JeusBinding {

    @XmlElement(name = "allow-disposable-connection")
    protected Boolean allowDisposableConnection;

    @XmlElement(name = "max-disposable-count")
    protected Integer maxDisposableCount;

    public boolean isAllowDisposableConnection() {
        return (allowDisposableConnection == null) ? false : allowDisposableConnection;
    }

    public void setAllowDisposableConnection(boolean value) {
        this.allowDisposableConnection = value;
    }

    public boolean isSetAllowDisposableConnection() {
        return (this.allowDisposableConnection != null);
    }

    public void unsetAllowDisposableConnection() {
        this.allowDisposableConnection = null;
    }

    public int getMaxDisposableCount() {
        return (maxDisposableCount == null) ? 0 : maxDisposableCount;
    }

    public void setMaxDisposableCount(int value) {
        this.maxDisposableCount = value;
    }

    public boolean isSetMaxDisposableCount() {
        return (this.maxDisposableCount != null);
    }

    public void unsetMaxDisposableCount() {
        this.maxDisposableCount = null;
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
