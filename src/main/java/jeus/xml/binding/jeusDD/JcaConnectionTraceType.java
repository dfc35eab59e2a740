/*
 * Holds three optional trace switches, each a nullable Boolean where null means the element was
 * not given. The getDefault methods report the defaults, fillDefault writes them into null fields,
 * and cleanDefault turns fields equal to their default back into null. The same three values
 * appear in all three places and must be changed together.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jca-connection-traceType", propOrder = {
    "enabled",
    "getConnectionTrace",
    "localTransactionTrace"
})
public class JcaConnectionTraceType extends JeusBinding {

    @XmlElement(name = "enabled")
    protected Boolean enabled;

    @XmlElement(name = "get-connection-trace")
    protected Boolean getConnectionTrace;

    @XmlElement(name = "local-transaction-trace")
    protected Boolean localTransactionTrace;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    public boolean isSetEnabled() {
        return (this.enabled != null);
    }

    public boolean getDefaultEnabled() {
        return false;
    }

    public Boolean getGetConnectionTrace() {
        return getConnectionTrace;
    }

    public void setGetConnectionTrace(Boolean value) {
        this.getConnectionTrace = value;
    }

    public boolean isSetGetConnectionTrace() {
        return (this.getConnectionTrace != null);
    }

    // This is the only switch in the class whose default is true.
    public boolean getDefaultGetConnectionTrace() {
        return true;
    }

    public Boolean getLocalTransactionTrace() {
        return localTransactionTrace;
    }

    public void setLocalTransactionTrace(Boolean value) {
        this.localTransactionTrace = value;
    }

    public boolean isSetLocalTransactionTrace() {
        return (this.localTransactionTrace != null);
    }

    public boolean getDefaultLocalTransactionTrace() {
        return false;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only null fields are replaced, so explicit values survive unchanged.
        if (enabled == null) {
            enabled = false;
        }
        if (getConnectionTrace == null) {
            getConnectionTrace = true;
        }
        if (localTransactionTrace == null) {
            localTransactionTrace = false;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // An explicitly set value equal to the default is removed too, so after fill and clean it
        // cannot be told from one never given.
        if ((enabled != null) && enabled.equals(false)) {
            enabled = null;
        }
        // Because this default is true, a stored false is kept and written while true is dropped.
        // For example, enabled=true, getConnectionTrace=true and localTransactionTrace=false end
        // as true, null and null.
        if ((getConnectionTrace != null) && getConnectionTrace.equals(true)) {
            getConnectionTrace = null;
        }
        if ((localTransactionTrace != null) && localTransactionTrace.equals(false)) {
            localTransactionTrace = null;
        }
    }
}
