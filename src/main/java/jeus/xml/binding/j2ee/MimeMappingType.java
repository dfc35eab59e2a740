/*
 * Binds one mime-mapping element: an extension string paired with a mime-type value, written in
 * that order because propOrder puts extension before mime-type. Both fields are plain get/set
 * pairs with no checks, so either may be null.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A mime-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mime-mappingType", propOrder = {"extension", "mimeType"})
public class MimeMappingType {
    @XmlElement(name = "extension")
    protected String extension;

    @XmlElement(name = "mime-type")
    protected MimeTypeType mimeType;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String value) {
        this.extension = value;
    }

    public MimeTypeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeTypeType value) {
        this.mimeType = value;
    }
}
