/*
 * Binds an access-log configuration with JAXB and adds default handling on top of plain field
 * access. The three Boolean properties useParentHandlers, enable and enableAnalysis report their
 * schema default through the is-getters while null. fillDefault and cleanDefault switch the object
 * and its handler between storing defaults explicitly and leaving them out. The isSet methods
 * report whether a value is stored, so their answers change after either call.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "access-logType", propOrder = {
    "level",
    "useParentHandlers",
    "filterClass",
    "handler",
    "enable",
    "enableAnalysis",
    "format"
})
public class AccessLogType extends JeusBinding {

    @XmlElement(name = "level")
    protected LoggingLevelType level;

    @XmlElement(name = "use-parent-handlers")
    protected Boolean useParentHandlers;

    @XmlElement(name = "filter-class")
    protected String filterClass;

    @XmlElement(name = "handler")
    protected HandlerType handler;

    @XmlElement(name = "enable")
    protected Boolean enable;

    @XmlElement(name = "enable-analysis")
    protected Boolean enableAnalysis;

    @XmlElement(name = "format")
    protected String format;

    public LoggingLevelType getLevel() {
        return level;
    }

    public void setLevel(LoggingLevelType value) {
        this.level = value;
    }

    public boolean isSetLevel() {
        return (this.level != null);
    }

    // Null reads as true, so an absent element behaves as enabled. isSetUseParentHandlers is how
    // to tell an explicit true from the default.
    public boolean isUseParentHandlers() {
        return (useParentHandlers == null) ? true : useParentHandlers;
    }

    // Because the setter takes a primitive, it cannot restore the unset state;
    // unsetUseParentHandlers does that.
    public void setUseParentHandlers(boolean value) {
        this.useParentHandlers = value;
    }

    public boolean isSetUseParentHandlers() {
        return (this.useParentHandlers != null);
    }

    public void unsetUseParentHandlers() {
        this.useParentHandlers = null;
    }

    public String getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(String value) {
        this.filterClass = value;
    }

    public boolean isSetFilterClass() {
        return (this.filterClass != null);
    }

    public HandlerType getHandler() {
        return handler;
    }

    public void setHandler(HandlerType value) {
        this.handler = value;
    }

    public boolean isSetHandler() {
        return (this.handler != null);
    }

    public boolean isEnable() {
        return (enable == null) ? true : enable;
    }

    public void setEnable(boolean value) {
        this.enable = value;
    }

    public boolean isSetEnable() {
        return (this.enable != null);
    }

    public void unsetEnable() {
        this.enable = null;
    }

    // Unlike the other two flags, null reads as false here.
    public boolean isEnableAnalysis() {
        return (enableAnalysis == null) ? false : enableAnalysis;
    }

    public void setEnableAnalysis(boolean value) {
        this.enableAnalysis = value;
    }

    public boolean isSetEnableAnalysis() {
        return (this.enableAnalysis != null);
    }

    public void unsetEnableAnalysis() {
        this.enableAnalysis = null;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String value) {
        this.format = value;
    }

    public boolean isSetFormat() {
        return (this.format != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // level, filterClass and format have no default, and neither this method nor cleanDefault
        // touches them.
        if (useParentHandlers == null) {
            useParentHandlers = true;
        }
        // The handler fills its own defaults. A missing handler is not created, so nothing below
        // it gains values.
        if (handler != null) {
            handler.fillDefault();
        }
        if (enable == null) {
            enable = true;
        }
        // Example: with enableAnalysis absent, isSetEnableAnalysis is false. After this line the
        // field holds Boolean.FALSE and isSetEnableAnalysis turns true, while isEnableAnalysis
        // returns false either way.
        if (enableAnalysis == null) {
            enableAnalysis = false;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // equals(true) compares against a boxed true, so an explicit true is dropped while an
        // explicit false is kept and still written.
        if ((useParentHandlers != null) && useParentHandlers.equals(true)) {
            useParentHandlers = null;
        }
        if (handler != null) {
            handler.cleanDefault();
        }
        if ((enable != null) && enable.equals(true)) {
            enable = null;
        }
        // Example: a stored false becomes null and still reads back as false, while a stored true
        // stays in place.
        if ((enableAnalysis != null) && enableAnalysis.equals(false)) {
            enableAnalysis = null;
        }
    }
}
