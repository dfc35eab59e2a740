/*
 * Binds one locale-encoding-mapping pair, locale then encoding, both as java.lang.String values
 * named in full rather than by the simple name String used by the other classes in this package.
 * Either field is null when its element is missing.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A locale-encoding-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "locale-encoding-mappingType", propOrder = {"locale", "encoding"})
public class LocaleEncodingMappingType {
    @XmlElement(name = "locale")
    protected java.lang.String locale;

    @XmlElement(name = "encoding")
    protected java.lang.String encoding;

    public java.lang.String getLocale() {
        return locale;
    }

    public void setLocale(java.lang.String value) {
        this.locale = value;
    }

    public java.lang.String getEncoding() {
        return encoding;
    }

    public void setEncoding(java.lang.String value) {
        this.encoding = value;
    }
}
