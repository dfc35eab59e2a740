/*
 * Groups an ordered list of login-module entries with the class name of a callback handler. The
 * list is created lazily by its getter and changed in place by callers, since there is no setter
 * for it.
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
@XmlType(name = "jaas-login-configType", propOrder = {
    "loginModule",
    "callbackHandlerClassname"
})
public class JaasLoginConfigType extends JeusBinding {

    @XmlElement(name = "login-module")
    protected List<LoginModuleType> loginModule;

    @XmlElement(name = "callback-handler-classname")
    protected String callbackHandlerClassname;

    // Returns the live list, creating an empty one on the first call, so adding to it changes what
    // JAXB writes.
    public List<LoginModuleType> getLoginModule() {
        if (loginModule == null) {
            loginModule = new ArrayList<LoginModuleType>();
        }
        return this.loginModule;
    }

    // The list counts as set only when it is non-null and holds at least one entry.
    public boolean isSetLoginModule() {
        return ((this.loginModule != null) && (!this.loginModule.isEmpty()));
    }

    public void unsetLoginModule() {
        this.loginModule = null;
    }

    public String getCallbackHandlerClassname() {
        return callbackHandlerClassname;
    }

    public void setCallbackHandlerClassname(String value) {
        this.callbackHandlerClassname = value;
    }

    public boolean isSetCallbackHandlerClassname() {
        return (this.callbackHandlerClassname != null);
    }
}
