/*
 * Binds one remote-webtob entry: a name, a remote address, a control port and a configuration file
 * name, each null until set. The port follows the primitive-getter pattern and reads as 0 when
 * absent, while the strings are returned exactly as bound.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remote-webtobType", propOrder = {
    "name",
    "remoteAddr",
    "controlPort",
    "configFileName"
})
public class RemoteWebtobType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    // Stored as text; no host lookup or format check happens here.
    @XmlElement(name = "remote-addr")
    protected String remoteAddr;

    @XmlElement(name = "control-port")
    protected Integer controlPort;

    @XmlElement(name = "config-file-name")
    protected String configFileName;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String value) {
        this.remoteAddr = value;
    }

    public boolean isSetRemoteAddr() {
        return (this.remoteAddr != null);
    }

    // A result of 0 may simply mean no port was given, so check isSetControlPort before treating
    // it as a real port number.
    public int getControlPort() {
        return (controlPort == null) ? 0 : controlPort;
    }

    // The parameter is an int and no range check is applied, so any int, negative values included,
    // is stored.
    public void setControlPort(int value) {
        this.controlPort = value;
    }

    public boolean isSetControlPort() {
        return (this.controlPort != null);
    }

    public void unsetControlPort() {
        this.controlPort = null;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public void setConfigFileName(String value) {
        this.configFileName = value;
    }

    public boolean isSetConfigFileName() {
        return (this.configFileName != null);
    }
}
