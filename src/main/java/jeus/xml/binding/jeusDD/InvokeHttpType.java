/*
 * Binds a url string and an optional HTTP port; the port is stored as a nullable Integer but
 * exposed as a primitive int.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "invoke-httpType", propOrder = {
    "url",
    "httpPort"
})
public class InvokeHttpType extends JeusBinding {

    @XmlElement(name = "url")
    protected String url;

    @XmlElement(name = "http-port")
    protected Integer httpPort;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public boolean isSetUrl() {
        return (this.url != null);
    }

    // An unset port reads as 0, so only isSetHttpPort tells an absent port from an explicit 0.
    public int getHttpPort() {
        return (httpPort == null) ? 0 : httpPort;
    }

    public void setHttpPort(int value) {
        this.httpPort = value;
    }

    public boolean isSetHttpPort() {
        return (this.httpPort != null);
    }

    // The int setter cannot store null, so this is the only way to drop the element again.
    public void unsetHttpPort() {
        this.httpPort = null;
    }
}
