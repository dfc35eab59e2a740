/*
 * Binds the auto-deploy element, which holds an optional absolute-path check flag and an optional
 * check interval. The fields are boxed so that an absent element stays distinct from a value. The
 * getters turn absence into false and 0L, so isSet is the only way to tell an omitted element from
 * one written as false or 0. The setters take primitives, so a field returns to null only through
 * its unset method.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auto-deployType", propOrder = {
    "checkAbsolutePath",
    "autoDeployCheckInterval"
})
public class AutoDeployType extends JeusBinding {

    @XmlElement(name = "check-absolute-path")
    protected Boolean checkAbsolutePath;

    @XmlElement(name = "auto-deploy-check-interval")
    protected Long autoDeployCheckInterval;

    public boolean isCheckAbsolutePath() {
        return (checkAbsolutePath == null) ? false : checkAbsolutePath;
    }

    public void setCheckAbsolutePath(boolean value) {
        this.checkAbsolutePath = value;
    }

    public boolean isSetCheckAbsolutePath() {
        return (this.checkAbsolutePath != null);
    }

    public void unsetCheckAbsolutePath() {
        this.checkAbsolutePath = null;
    }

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
}
