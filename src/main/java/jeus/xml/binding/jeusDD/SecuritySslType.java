/*
 * Binds an optional SSL port and serves as the base of the server-side SSL binding.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-sslType", propOrder = {
    "port"
})
public class SecuritySslType extends JeusBinding {

    @XmlElement(name = "port")
    protected Integer port;

    // Returns 0 when no port is stored; use isSetPort to tell that apart from an explicit 0.
    public int getPort() {
        return (port == null) ? 0 : port;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public void unsetPort() {
        this.port = null;
    }
}
