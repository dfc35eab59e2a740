/*
 * Binds a taglib: a taglib-uri held in this package's String wrapper rather than java.lang.String,
 * followed by a taglib-location PathType, in that propOrder. Both are nullable fields, and a null
 * one omits its element.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A taglib.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taglibType", propOrder = {"taglibUri", "taglibLocation"})
public class TaglibType {
    // The URI text is read with getTaglibUri().getValue().
    @XmlElement(name = "taglib-uri")
    protected String taglibUri;

    @XmlElement(name = "taglib-location")
    protected PathType taglibLocation;

    public String getTaglibUri() {
        return taglibUri;
    }

    public void setTaglibUri(String value) {
        this.taglibUri = value;
    }

    public PathType getTaglibLocation() {
        return taglibLocation;
    }

    public void setTaglibLocation(PathType value) {
        this.taglibLocation = value;
    }
}
