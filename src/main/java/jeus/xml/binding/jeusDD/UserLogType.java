/*
 * Describes a user log: a level, a use-parent-handlers flag, a filter class name and a nested
 * handler element. The flag defaults to true in three places: its getter reads true when it is
 * absent, fillDefault stores true and cleanDefault removes a stored true. Both fillDefault and
 * cleanDefault also pass down to the handler, so one call covers the nested handler too.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user-logType", propOrder = {
    "level",
    "useParentHandlers",
    "filterClass",
    "handler"
})
public class UserLogType extends JeusBinding {

    // Null when no level element was given; no default level is applied here or in fillDefault.
    @XmlElement(name = "level")
    protected LoggingLevelType level;

    @XmlElement(name = "use-parent-handlers")
    protected Boolean useParentHandlers;

    @XmlElement(name = "filter-class")
    protected String filterClass;

    @XmlElement(name = "handler")
    protected HandlerType handler;

    public LoggingLevelType getLevel() {
        return level;
    }

    public void setLevel(LoggingLevelType value) {
        this.level = value;
    }

    public boolean isSetLevel() {
        return (this.level != null);
    }

    // Returns true when the flag is absent, so only an explicit false turns parent handlers off.
    public boolean isUseParentHandlers() {
        return (useParentHandlers == null) ? true : useParentHandlers;
    }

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

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only fills an absent flag; an explicit false is kept.
        if (useParentHandlers == null) {
            useParentHandlers = true;
        }
        // Skipped when there is no handler element, so no handler is created here.
        if (handler != null) {
            handler.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // For example, a file with use-parent-handlers set to true loses that element after this
        // call, yet isUseParentHandlers still returns true. A stored false stays.
        if ((useParentHandlers != null) && useParentHandlers.equals(true)) {
            useParentHandlers = null;
        }
        if (handler != null) {
            handler.cleanDefault();
        }
    }
}
