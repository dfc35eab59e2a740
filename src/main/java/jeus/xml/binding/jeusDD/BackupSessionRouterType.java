/*
 * Binds a backup session router entry: node name, servlet engine name and container base port,
 * written in that order. The two names are plain nullable strings and have no unset method. The
 * port is a boxed Integer, so an omitted element stays distinct from one set to 0.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "backup-session-routerType", propOrder = {
    "nodeName",
    "servletEngineName",
    "containerBasePort"
})
public class BackupSessionRouterType extends JeusBinding {

    @XmlElement(name = "node-name")
    protected String nodeName;

    @XmlElement(name = "servlet-engine-name")
    protected String servletEngineName;

    @XmlElement(name = "container-base-port")
    protected Integer containerBasePort;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String value) {
        this.nodeName = value;
    }

    public boolean isSetNodeName() {
        return (this.nodeName != null);
    }

    public String getServletEngineName() {
        return servletEngineName;
    }

    public void setServletEngineName(String value) {
        this.servletEngineName = value;
    }

    public boolean isSetServletEngineName() {
        return (this.servletEngineName != null);
    }

    // An absent port reads as 0, the same as an explicit 0. Use isSetContainerBasePort to tell
    // them apart before treating 0 as a real port.
    public int getContainerBasePort() {
        return (containerBasePort == null) ? 0 : containerBasePort;
    }

    public void setContainerBasePort(int value) {
        this.containerBasePort = value;
    }

    public boolean isSetContainerBasePort() {
        return (this.containerBasePort != null);
    }

    public void unsetContainerBasePort() {
        this.containerBasePort = null;
    }
}
