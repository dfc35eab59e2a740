/*
 * Binds a resources element that groups data, mail, URL, external and JAXR sources, a message
 * bridge name, and two repeated lists of custom and external resources. Single children are plain
 * fields tested for null, while the lists are created on first access and handed out live. The
 * class has no default handling of its own.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourcesType", propOrder = {
    "dataSource",
    "mailSource",
    "urlSource",
    "customResource",
    "externalResource",
    "externalSource",
    "jaxrSource",
    "messageBridge"
})
public class ResourcesType extends JeusBinding {

    @XmlElement(name = "data-source")
    protected DataSourceType dataSource;

    @XmlElement(name = "mail-source")
    protected MailSourceType mailSource;

    @XmlElement(name = "url-source")
    protected UrlSourceType urlSource;

    // propOrder places this list and the external resource list between the URL source and the
    // external source, which is the order in which they are written.
    @XmlElement(name = "custom-resource")
    protected List<CustomResourceType> customResource;

    @XmlElement(name = "external-resource")
    protected List<ExternalResourceType> externalResource;

    @XmlElement(name = "external-source")
    protected ExternalSourceType externalSource;

    @XmlElement(name = "jaxr-source")
    protected JaxrSourceType jaxrSource;

    @XmlElement(name = "message-bridge")
    protected String messageBridge;

    public DataSourceType getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceType value) {
        this.dataSource = value;
    }

    public boolean isSetDataSource() {
        return (this.dataSource != null);
    }

    public MailSourceType getMailSource() {
        return mailSource;
    }

    public void setMailSource(MailSourceType value) {
        this.mailSource = value;
    }

    public boolean isSetMailSource() {
        return (this.mailSource != null);
    }

    public UrlSourceType getUrlSource() {
        return urlSource;
    }

    public void setUrlSource(UrlSourceType value) {
        this.urlSource = value;
    }

    public boolean isSetUrlSource() {
        return (this.urlSource != null);
    }

    // Returns the live list, creating it when null, so additions go straight into this object.
    public List<CustomResourceType> getCustomResource() {
        if (customResource == null) {
            customResource = new ArrayList<CustomResourceType>();
        }
        return this.customResource;
    }

    // Stores the given list itself, so later changes by the caller show up here. Passing null
    // leaves the field null until getCustomResource recreates an empty list.
    public void setCustomResource(List<CustomResourceType> value) {
        this.customResource = value;
    }

    // An empty list stored through setCustomResource still reports unset and marshals no elements.
    public boolean isSetCustomResource() {
        return ((this.customResource != null) && (!this.customResource.isEmpty()));
    }

    public void unsetCustomResource() {
        this.customResource = null;
    }

    // Unlike custom resources, this list has no setter. It can only be filled through the returned
    // list or dropped with unsetExternalResource.
    public List<ExternalResourceType> getExternalResource() {
        if (externalResource == null) {
            externalResource = new ArrayList<ExternalResourceType>();
        }
        return this.externalResource;
    }

    public boolean isSetExternalResource() {
        return ((this.externalResource != null) && (!this.externalResource.isEmpty()));
    }

    public void unsetExternalResource() {
        this.externalResource = null;
    }

    public ExternalSourceType getExternalSource() {
        return externalSource;
    }

    public void setExternalSource(ExternalSourceType value) {
        this.externalSource = value;
    }

    public boolean isSetExternalSource() {
        return (this.externalSource != null);
    }

    public JaxrSourceType getJaxrSource() {
        return jaxrSource;
    }

    public void setJaxrSource(JaxrSourceType value) {
        this.jaxrSource = value;
    }

    public boolean isSetJaxrSource() {
        return (this.jaxrSource != null);
    }

    // Plain text, not a nested element; null means the message-bridge element is omitted.
    public String getMessageBridge() {
        return messageBridge;
    }

    public void setMessageBridge(String value) {
        this.messageBridge = value;
    }

    public boolean isSetMessageBridge() {
        return (this.messageBridge != null);
    }
}
