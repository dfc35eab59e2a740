/*
 * Binds one login module entry: a class name, a control flag element and a repeatable option
 * element. The scalar fields use plain get, set and isSet accessors, while the option list is
 * reached only through getOption.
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
@XmlType(name = "login-moduleType", propOrder = {
    "loginModuleClassname",
    "controlFlag",
    "option"
})
public class LoginModuleType extends JeusBinding {

    @XmlElement(name = "login-module-classname")
    protected String loginModuleClassname;

    // Stays null until it is set or read, and while it is null no control-flag element is written.
    @XmlElement(name = "control-flag")
    protected ControlFlagType controlFlag;

    @XmlElement(name = "option")
    protected List<OptionType> option;

    public String getLoginModuleClassname() {
        return loginModuleClassname;
    }

    public void setLoginModuleClassname(String value) {
        this.loginModuleClassname = value;
    }

    public boolean isSetLoginModuleClassname() {
        return (this.loginModuleClassname != null);
    }

    public ControlFlagType getControlFlag() {
        return controlFlag;
    }

    public void setControlFlag(ControlFlagType value) {
        this.controlFlag = value;
    }

    public boolean isSetControlFlag() {
        return (this.controlFlag != null);
    }

    // Lazily creates the list and returns that same instance, so entries added here are written in
    // list order.
    public List<OptionType> getOption() {
        if (option == null) {
            option = new ArrayList<OptionType>();
        }
        return this.option;
    }

    // Returns false for an empty list as well as for null.
    public boolean isSetOption() {
        return ((this.option != null) && (!this.option.isEmpty()));
    }

    // Drops the list; a later getOption call starts a new empty one.
    public void unsetOption() {
        this.option = null;
    }
}
