package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "common-handlerType", propOrder = {
    "name",
    "level",
    "encoding",
    "filterClass"
})
public class CommonHandlerType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "level")
    protected LoggingLevelType level;

    @XmlElement(name = "encoding")
    protected String encoding;

    @XmlElement(name = "filter-class")
    protected String filterClass;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public LoggingLevelType getLevel() {
        return level;
    }

    public void setLevel(LoggingLevelType value) {
        this.level = value;
    }

    public void setLevel(String value) {
        this.level = LoggingLevelType.fromValue(value);
    }

    public boolean isSetLevel() {
        return (this.level != null);
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

    public boolean isSetEncoding() {
        return (this.encoding != null);
    }

    public String getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(String value) {
        this.filterClass = value;
    }

    public boolean isSetFilterClass() {
        return (this.filterClass != null);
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
