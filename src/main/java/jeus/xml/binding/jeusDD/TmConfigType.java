/*
 * Binds transaction-manager configuration: six timeouts, an automatic-recovery flag, a log
 * directory and a nested pooling element. Each timeout and the flag has a default that its getter
 * returns for null, and the getDefault methods expose the same values. fillDefault writes the
 * defaults into null fields and cleanDefault nulls fields equal to them; each then passes the call
 * on to the pooling element when one is present. cloneTmConfigType delegates copying to
 * BindingSupport.deepCopy. Each timeout and flag default literal appears in the getter, the
 * getDefault method, fillDefault and cleanDefault, so a change must be made in all four.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tm-configType", propOrder = {
    "activeTimeout",
    "prepareTimeout",
    "preparedTimeout",
    "commitTimeout",
    "recoveryTimeout",
    "uncompletedTimeout",
    "automaticRecovery",
    "txLogDir",
    "pooling"
})
public class TmConfigType extends JeusBinding {

    // Boxed so that null marks an omitted element; getActiveTimeout maps that null to 600000.
    @XmlElement(name = "active-timeout")
    protected Long activeTimeout;

    @XmlElement(name = "prepare-timeout")
    protected Long prepareTimeout;

    @XmlElement(name = "prepared-timeout")
    protected Long preparedTimeout;

    @XmlElement(name = "commit-timeout")
    protected Long commitTimeout;

    @XmlElement(name = "recovery-timeout")
    protected Long recoveryTimeout;

    @XmlElement(name = "uncompleted-timeout")
    protected Long uncompletedTimeout;

    @XmlElement(name = "automatic-recovery")
    protected Boolean automaticRecovery;

    @XmlElement(name = "tx-log-dir")
    protected String txLogDir;

    @XmlElement(name = "pooling")
    protected ThreadPoolingType pooling;

    public long getActiveTimeout() {
        // For example, with no active-timeout element getActiveTimeout() returns 600000 and
        // isSetActiveTimeout() returns false; after fillDefault the getter still returns 600000
        // but isSet returns true.
        return (activeTimeout == null) ? 600000L : activeTimeout;
    }

    public void setActiveTimeout(long value) {
        this.activeTimeout = value;
    }

    public boolean isSetActiveTimeout() {
        return (this.activeTimeout != null);
    }

    public void unsetActiveTimeout() {
        this.activeTimeout = null;
    }

    // Returns the same literal as the getter's fallback and fillDefault; these must stay equal.
    public long getDefaultActiveTimeout() {
        return 600000L;
    }

    public long getPrepareTimeout() {
        return (prepareTimeout == null) ? 120000L : prepareTimeout;
    }

    public void setPrepareTimeout(long value) {
        this.prepareTimeout = value;
    }

    public boolean isSetPrepareTimeout() {
        return (this.prepareTimeout != null);
    }

    public void unsetPrepareTimeout() {
        this.prepareTimeout = null;
    }

    public long getDefaultPrepareTimeout() {
        return 120000L;
    }

    public long getPreparedTimeout() {
        // prepared-timeout, with a default of 60000, is a separate element from prepare-timeout,
        // whose default is 120000, even though the names differ by one letter.
        return (preparedTimeout == null) ? 60000L : preparedTimeout;
    }

    public void setPreparedTimeout(long value) {
        this.preparedTimeout = value;
    }

    public boolean isSetPreparedTimeout() {
        return (this.preparedTimeout != null);
    }

    public void unsetPreparedTimeout() {
        this.preparedTimeout = null;
    }

    public long getDefaultPreparedTimeout() {
        return 60000L;
    }

    public long getCommitTimeout() {
        // Falls back to 240000 for an absent commit-timeout element, matching
        // getDefaultCommitTimeout.
        return (commitTimeout == null) ? 240000L : commitTimeout;
    }

    public void setCommitTimeout(long value) {
        this.commitTimeout = value;
    }

    public boolean isSetCommitTimeout() {
        return (this.commitTimeout != null);
    }

    public void unsetCommitTimeout() {
        this.commitTimeout = null;
    }

    public long getDefaultCommitTimeout() {
        return 240000L;
    }

    public long getRecoveryTimeout() {
        return (recoveryTimeout == null) ? 120000L : recoveryTimeout;
    }

    public void setRecoveryTimeout(long value) {
        this.recoveryTimeout = value;
    }

    public boolean isSetRecoveryTimeout() {
        return (this.recoveryTimeout != null);
    }

    public void unsetRecoveryTimeout() {
        this.recoveryTimeout = null;
    }

    public long getDefaultRecoveryTimeout() {
        return 120000L;
    }

    public long getUncompletedTimeout() {
        // Falls back to 86400000 for an absent element, the largest default in this class.
        return (uncompletedTimeout == null) ? 86400000L : uncompletedTimeout;
    }

    public void setUncompletedTimeout(long value) {
        this.uncompletedTimeout = value;
    }

    public boolean isSetUncompletedTimeout() {
        return (this.uncompletedTimeout != null);
    }

    public void unsetUncompletedTimeout() {
        this.uncompletedTimeout = null;
    }

    public long getDefaultUncompletedTimeout() {
        return 86400000L;
    }

    public boolean getAutomaticRecovery() {
        // An absent element reads as true, so only an explicit false makes this getter return
        // false.
        return (automaticRecovery == null) ? true : automaticRecovery;
    }

    public void setAutomaticRecovery(boolean value) {
        this.automaticRecovery = value;
    }

    public boolean isSetAutomaticRecovery() {
        return (this.automaticRecovery != null);
    }

    public void unsetAutomaticRecovery() {
        this.automaticRecovery = null;
    }

    public boolean getDefaultAutomaticRecovery() {
        return true;
    }

    public String getTxLogDir() {
        // This getter has no fallback: an absent tx-log-dir returns null even though
        // getDefaultTxLogDir gives "txlog", and the field takes that value only after fillDefault
        // has run.
        return txLogDir;
    }

    public void setTxLogDir(String value) {
        this.txLogDir = value;
    }

    public boolean isSetTxLogDir() {
        return (this.txLogDir != null);
    }

    public String getDefaultTxLogDir() {
        return "txlog";
    }

    public ThreadPoolingType getPooling() {
        // Returns the nested element as held, or null when absent; fillDefault and cleanDefault
        // reach into it only when it is non-null.
        return pooling;
    }

    public void setPooling(ThreadPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public TmConfigType cloneTmConfigType() throws JAXBException {
        // The cast requires deepCopy to return an object of this runtime class, otherwise a
        // ClassCastException results; any JAXBException from copying passes to the caller.
        return (TmConfigType) BindingSupport.deepCopy(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Each field is set only when it is null, so explicit values, including ones equal to a
        // default, are never overwritten.
        if (activeTimeout == null) {
            activeTimeout = 600000L;
        }
        if (prepareTimeout == null) {
            prepareTimeout = 120000L;
        }
        if (preparedTimeout == null) {
            preparedTimeout = 60000L;
        }
        if (commitTimeout == null) {
            commitTimeout = 240000L;
        }
        if (recoveryTimeout == null) {
            recoveryTimeout = 120000L;
        }
        if (uncompletedTimeout == null) {
            uncompletedTimeout = 86400000L;
        }
        if (automaticRecovery == null) {
            automaticRecovery = true;
        }
        // Fills the directory with "txlog", matching getDefaultTxLogDir; getTxLogDir by itself
        // would not return that value.
        if (txLogDir == null) {
            txLogDir = "txlog";
        }
        // The recursion stops at a missing pooling element, and none is created; ThreadPoolingType
        // in turn forwards the call to its shared and dedicated elements.
        if (pooling != null) {
            pooling.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Each check touches only its own field, so their order does not matter; for example, an
        // activeTimeout of 600000 becomes null while 600001 is kept.
        if ((activeTimeout != null) && activeTimeout.equals(600000L)) {
            activeTimeout = null;
        }
        if ((prepareTimeout != null) && prepareTimeout.equals(120000L)) {
            prepareTimeout = null;
        }
        if ((preparedTimeout != null) && preparedTimeout.equals(60000L)) {
            preparedTimeout = null;
        }
        if ((commitTimeout != null) && commitTimeout.equals(240000L)) {
            commitTimeout = null;
        }
        if ((recoveryTimeout != null) && recoveryTimeout.equals(120000L)) {
            recoveryTimeout = null;
        }
        if ((uncompletedTimeout != null) && uncompletedTimeout.equals(86400000L)) {
            uncompletedTimeout = null;
        }
        // equals(true) boxes the literal, so an explicit true is dropped while false is kept.
        if ((automaticRecovery != null) && automaticRecovery.equals(true)) {
            automaticRecovery = null;
        }
        // String equals compares content, so any "txlog" value is removed, whether it was read
        // from a document or set by fillDefault.
        if ((txLogDir != null) && txLogDir.equals("txlog")) {
            txLogDir = null;
        }
        // The nested pooling element is cleaned last, and, as in fillDefault, only when it is
        // present.
        if (pooling != null) {
            pooling.cleanDefault();
        }
    }
}
