/*
 * Binds the three settings for stuck-thread handling to XML through JAXB, leaving each field null
 * when the document omits its element. The getters replace null with a fixed default, so callers
 * always get a value, while the isSet methods report whether the element was actually present.
 * fillDefault and cleanDefault convert between the two forms: the first writes the defaults into
 * null fields, and the second nulls any field equal to its default. Each default literal appears
 * in four places (the getter, the getDefault method, fillDefault and cleanDefault), so changing
 * one means changing all four.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stuck-thread-handlingType", propOrder = {
    "actionOnStuckThread",
    "maxStuckThreadTime",
    "stuckThreadCheckPeriod"
})
public class StuckThreadHandlingType extends JeusBinding {

    // With field access, JAXB reads and writes these fields directly rather than through the
    // setters, and null means the element was absent.
    @XmlElement(name = "action-on-stuck-thread")
    protected ActionOnStuckThreadType actionOnStuckThread;

    @XmlElement(name = "max-stuck-thread-time")
    protected Long maxStuckThreadTime;

    @XmlElement(name = "stuck-thread-check-period")
    protected Long stuckThreadCheckPeriod;

    public ActionOnStuckThreadType getActionOnStuckThread() {
        // A null field reads as NONE, so this getter never returns null; isSetActionOnStuckThread
        // is how to tell an explicit NONE from an absent element.
        return (actionOnStuckThread == null) ? ActionOnStuckThreadType.NONE : actionOnStuckThread;
    }

    // This property has no unset method, so passing null here is the way to clear it.
    public void setActionOnStuckThread(ActionOnStuckThreadType value) {
        this.actionOnStuckThread = value;
    }

    public boolean isSetActionOnStuckThread() {
        return (this.actionOnStuckThread != null);
    }

    public ActionOnStuckThreadType getDefaultActionOnStuckThread() {
        return ActionOnStuckThreadType.NONE;
    }

    public long getMaxStuckThreadTime() {
        // Unboxes the stored Long, returning 3600000 when the element is absent.
        return (maxStuckThreadTime == null) ? 3600000L : maxStuckThreadTime;
    }

    // The parameter is a primitive that gets boxed, so this setter can never clear the field;
    // unsetMaxStuckThreadTime does that.
    public void setMaxStuckThreadTime(long value) {
        this.maxStuckThreadTime = value;
    }

    public boolean isSetMaxStuckThreadTime() {
        return (this.maxStuckThreadTime != null);
    }

    public void unsetMaxStuckThreadTime() {
        this.maxStuckThreadTime = null;
    }

    public long getDefaultMaxStuckThreadTime() {
        return 3600000L;
    }

    public long getStuckThreadCheckPeriod() {
        return (stuckThreadCheckPeriod == null) ? 300000L : stuckThreadCheckPeriod;
    }

    public void setStuckThreadCheckPeriod(long value) {
        this.stuckThreadCheckPeriod = value;
    }

    public boolean isSetStuckThreadCheckPeriod() {
        return (this.stuckThreadCheckPeriod != null);
    }

    public void unsetStuckThreadCheckPeriod() {
        this.stuckThreadCheckPeriod = null;
    }

    public long getDefaultStuckThreadCheckPeriod() {
        return 300000L;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (actionOnStuckThread == null) {
            actionOnStuckThread = ActionOnStuckThreadType.NONE;
        }
        if (maxStuckThreadTime == null) {
            maxStuckThreadTime = 3600000L;
        }
        if (stuckThreadCheckPeriod == null) {
            stuckThreadCheckPeriod = 300000L;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // An explicit NONE is dropped, so after cleanDefault isSetActionOnStuckThread returns
        // false even if the document had stated NONE.
        if ((actionOnStuckThread != null) && actionOnStuckThread.equals(ActionOnStuckThreadType.NONE)) {
            actionOnStuckThread = null;
        }
        // The literal is boxed to a Long before equals runs, so a stored 3600000 becomes null
        // while 3600001 is kept.
        if ((maxStuckThreadTime != null) && maxStuckThreadTime.equals(3600000L)) {
            maxStuckThreadTime = null;
        }
        if ((stuckThreadCheckPeriod != null) && stuckThreadCheckPeriod.equals(300000L)) {
            stuckThreadCheckPeriod = null;
        }
    }
}
