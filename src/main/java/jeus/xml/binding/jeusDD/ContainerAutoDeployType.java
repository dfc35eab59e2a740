/*
 * Holds auto-deploy settings, an on/off flag, a check interval and a path, read and written
 * through JAXB fields. The flag and interval are boxed so absence is kept, and their getters fold
 * absence into false and 0L; no defaults are filled or cleaned here.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "container-auto-deployType", propOrder = {
    "enableAutoDeploy",
    "autoDeployCheckInterval",
    "autoDeployPath"
})
public class ContainerAutoDeployType extends JeusBinding {

    @XmlElement(name = "enable-auto-deploy")
    protected Boolean enableAutoDeploy;

    @XmlElement(name = "auto-deploy-check-interval")
    protected Long autoDeployCheckInterval;

    @XmlElement(name = "auto-deploy-path")
    protected String autoDeployPath;

    // False when absent, so the flag is on only when the element says true; isSetEnableAutoDeploy
    // separates absent from explicit false.
    public boolean isEnableAutoDeploy() {
        return (enableAutoDeploy == null) ? false : enableAutoDeploy;
    }

    public void setEnableAutoDeploy(boolean value) {
        this.enableAutoDeploy = value;
    }

    public boolean isSetEnableAutoDeploy() {
        return (this.enableAutoDeploy != null);
    }

    // Makes the flag absent again, so it is left out when written.
    public void unsetEnableAutoDeploy() {
        this.enableAutoDeploy = null;
    }

    // Returns 0L when absent, the same as an explicit 0; isSetAutoDeployCheckInterval tells which.
    public long getAutoDeployCheckInterval() {
        return (autoDeployCheckInterval == null) ? 0L : autoDeployCheckInterval;
    }

    public void setAutoDeployCheckInterval(long value) {
        this.autoDeployCheckInterval = value;
    }

    public boolean isSetAutoDeployCheckInterval() {
        return (this.autoDeployCheckInterval != null);
    }

    public void unsetAutoDeployCheckInterval() {
        this.autoDeployCheckInterval = null;
    }

    public String getAutoDeployPath() {
        return autoDeployPath;
    }

    public void setAutoDeployPath(String value) {
        this.autoDeployPath = value;
    }

    public boolean isSetAutoDeployPath() {
        return (this.autoDeployPath != null);
    }
}
