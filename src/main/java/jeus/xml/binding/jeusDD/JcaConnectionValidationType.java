/*
 * Holds five optional settings for connection validation, each nullable, with a default kept in
 * three places: the getDefault methods, fillDefault and cleanDefault. fillDefault fills only null
 * fields, and cleanDefault nulls fields that equal the default, so running clean after fill leaves
 * only the values that differ. The getters return the raw field, giving null when the element is
 * absent; the matching getDefault method gives the value to use then.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jca-connection-validationType", propOrder = {
    "enabled",
    "period",
    "nonValidationInterval",
    "validationRetrialCount",
    "destroyPolicyOnValidation"
})
public class JcaConnectionValidationType extends JeusBinding {

    @XmlElement(name = "enabled")
    protected Boolean enabled;

    @XmlElement(name = "period")
    protected Long period;

    @XmlElement(name = "non-validation-interval")
    protected Long nonValidationInterval;

    @XmlElement(name = "validation-retrial-count")
    protected Integer validationRetrialCount;

    @XmlElement(name = "destroy-policy-on-validation")
    protected String destroyPolicyOnValidation;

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

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    // The period and the non-validation interval both default to 0L, so an unset field and an
    // explicit 0 end up the same after cleanDefault.
    public long getDefaultPeriod() {
        return 0L;
    }

    public Long getNonValidationInterval() {
        return nonValidationInterval;
    }

    public void setNonValidationInterval(Long value) {
        this.nonValidationInterval = value;
    }

    public boolean isSetNonValidationInterval() {
        return (this.nonValidationInterval != null);
    }

    public long getDefaultNonValidationInterval() {
        return 0L;
    }

    public Integer getValidationRetrialCount() {
        return validationRetrialCount;
    }

    public void setValidationRetrialCount(Integer value) {
        this.validationRetrialCount = value;
    }

    public boolean isSetValidationRetrialCount() {
        return (this.validationRetrialCount != null);
    }

    public int getDefaultValidationRetrialCount() {
        return 1;
    }

    public String getDestroyPolicyOnValidation() {
        return destroyPolicyOnValidation;
    }

    public void setDestroyPolicyOnValidation(String value) {
        this.destroyPolicyOnValidation = value;
    }

    public boolean isSetDestroyPolicyOnValidation() {
        return (this.destroyPolicyOnValidation != null);
    }

    // This literal must match the one in fillDefault and the check in cleanDefault character for
    // character.
    public String getDefaultDestroyPolicyOnValidation() {
        return "failed-connection-only";
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (enabled == null) {
            enabled = false;
        }
        if (period == null) {
            // The L suffix makes the literal box to Long to match the field; a plain int literal
            // would not compile here.
            period = 0L;
        }
        if (nonValidationInterval == null) {
            nonValidationInterval = 0L;
        }
        if (validationRetrialCount == null) {
            validationRetrialCount = 1;
        }
        if (destroyPolicyOnValidation == null) {
            destroyPolicyOnValidation = "failed-connection-only";
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Boolean.equals compares values after boxing, so both a parsed FALSE and a set false
        // match.
        if ((enabled != null) && enabled.equals(false)) {
            enabled = null;
        }
        // The literal must be 0L, because Long.equals(0) would box to Integer and always be false,
        // and the default would never be removed.
        if ((period != null) && period.equals(0L)) {
            period = null;
        }
        if ((nonValidationInterval != null) && nonValidationInterval.equals(0L)) {
            nonValidationInterval = null;
        }
        // The field is an Integer, so the plain int literal 1 boxes to the right type for equals.
        if ((validationRetrialCount != null) && validationRetrialCount.equals(1)) {
            validationRetrialCount = null;
        }
        // The comparison is exact and case-sensitive. "failed-connection-only" becomes null, while
        // any other string, including the same text in other case, is kept and written.
        if ((destroyPolicyOnValidation != null) && destroyPolicyOnValidation.equals("failed-connection-only")) {
            destroyPolicyOnValidation = null;
        }
    }
}
