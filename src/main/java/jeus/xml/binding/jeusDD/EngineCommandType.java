package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "engine-commandType", propOrder = {
    "name",
    "systemLogging",
    "type"
})
public class EngineCommandType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "system-logging")
    protected SystemLoggingType systemLogging;

    @XmlElement(name = "type")
    protected String type;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public SystemLoggingType getSystemLogging() {
        return systemLogging;
    }

    public void setSystemLogging(SystemLoggingType value) {
        this.systemLogging = value;
    }

    public boolean isSetSystemLogging() {
        return (this.systemLogging != null);
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (systemLogging != null) {
            systemLogging.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if (systemLogging != null) {
            systemLogging.cleanDefault();
        }
    }
}
