/*
 * Binds a resource element whose optional children describe a data source, a message bridge name,
 * a JAXR source, a mail source, a URL source and an external source. Each child is null until set
 * and is tested by a null check. fillDefault and cleanDefault visit only the data source and
 * external source children and hand the call down to them. The other children are not visited.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceType", propOrder = {
    "dataSource",
    "messageBridge",
    "jaxrSource",
    "mailSource",
    "urlSource",
    "externalSource"
})
public class ResourceType extends JeusBinding {

    @XmlElement(name = "data-source")
    protected DataSourceType dataSource;

    // Unlike its siblings, the message bridge is plain text rather than a nested element type.
    @XmlElement(name = "message-bridge")
    protected String messageBridge;

    @XmlElement(name = "jaxr-source")
    protected JaxrSourceType jaxrSource;

    @XmlElement(name = "mail-source")
    protected MailSourceType mailSource;

    @XmlElement(name = "url-source")
    protected UrlSourceType urlSource;

    @XmlElement(name = "external-source")
    protected ExternalSourceType externalSource;

    public DataSourceType getDataSource() {
        return dataSource;
    }

    // Replaces the child outright, so the old one is dropped together with whatever defaults had
    // been filled into it.
    public void setDataSource(DataSourceType value) {
        this.dataSource = value;
    }

    public boolean isSetDataSource() {
        return (this.dataSource != null);
    }

    public String getMessageBridge() {
        return messageBridge;
    }

    public void setMessageBridge(String value) {
        this.messageBridge = value;
    }

    public boolean isSetMessageBridge() {
        return (this.messageBridge != null);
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

    public ExternalSourceType getExternalSource() {
        return externalSource;
    }

    public void setExternalSource(ExternalSourceType value) {
        this.externalSource = value;
    }

    public boolean isSetExternalSource() {
        return (this.externalSource != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // If dataSource.fillDefault throws a JAXBException, the walk ends there and the external
        // source is left unfilled.
        if (dataSource != null) {
            dataSource.fillDefault();
        }
        // Checked separately, so a missing data source does not stop the external source from
        // being filled.
        if (externalSource != null) {
            externalSource.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // cleanDefault declares no checked exception, so barring a runtime exception each child
        // that is present is visited.
        if (dataSource != null) {
            dataSource.cleanDefault();
        }
        if (externalSource != null) {
            externalSource.cleanDefault();
        }
    }
}
