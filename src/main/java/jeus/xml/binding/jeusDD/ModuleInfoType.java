/*
 * Binds a module name, an app main class and an app argument, all as plain text elements.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "module-infoType", propOrder = {
    "moduleName",
    "appMainClass",
    "appArgument"
})
public class ModuleInfoType extends JeusBinding {

    // Null when the module-name element is absent; unlike the other two fields it has no isSet
    // method, so callers compare getModuleName with null.
    @XmlElement(name = "module-name")
    protected String moduleName;

    @XmlElement(name = "app-main-class")
    protected String appMainClass;

    @XmlElement(name = "app-argument")
    protected String appArgument;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public String getAppMainClass() {
        return appMainClass;
    }

    public void setAppMainClass(String value) {
        this.appMainClass = value;
    }

    public boolean isSetAppMainClass() {
        return (this.appMainClass != null);
    }

    // Kept as one string; this class does not split it into separate arguments.
    public String getAppArgument() {
        return appArgument;
    }

    public void setAppArgument(String value) {
        this.appArgument = value;
    }

    public boolean isSetAppArgument() {
        return (this.appArgument != null);
    }
}
