/*
 * Binds a web module entry with JAXB as two child elements, web-uri then context-root, in the
 * order propOrder gives. Both fields stay null when their element is absent, and the setters store
 * values unchecked.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The web module of an application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webType", propOrder = {"webUri", "contextRoot"})
public class WebType {
    @XmlElement(name = "web-uri")
    protected PathType webUri;

    @XmlElement(name = "context-root")
    protected String contextRoot;

    public PathType getWebUri() {
        return webUri;
    }

    public void setWebUri(PathType value) {
        this.webUri = value;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String value) {
        this.contextRoot = value;
    }
}
