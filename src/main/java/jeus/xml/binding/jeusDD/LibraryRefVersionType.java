/*
 * Binds an XML element whose text content is a version string and whose optional exact-match
 * attribute holds a Boolean; JAXB reads and writes the two fields directly.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "library-ref-versionType")
public class LibraryRefVersionType extends JeusBinding {

    @XmlValue
    protected String value;

    /**
     * Stays null when the attribute is absent, and then no attribute is written; isSetExactMatch
     * tells that case apart from an explicit false.
     */
    @XmlAttribute(name = "exact-match")
    protected Boolean exactMatch;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return (this.value != null);
    }

    public Boolean getExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(Boolean value) {
        this.exactMatch = value;
    }

    public boolean isSetExactMatch() {
        return (this.exactMatch != null);
    }
}
