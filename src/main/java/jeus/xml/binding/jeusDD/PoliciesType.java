/*
 * JAXB binding for a policies element that wraps a single policy child. It can produce a deep copy
 * of the whole subtree.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "policiesType", propOrder = {
    "policy"
})
public class PoliciesType extends JeusBinding {

    @XmlElement(name = "policy")
    protected PolicyType policy;

    public PolicyType getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyType value) {
        this.policy = value;
    }

    public boolean isSetPolicy() {
        return (this.policy != null);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public PoliciesType clonePoliciesType() throws JAXBException {
        // The cast relies on the copy having the same runtime class as this object. Any
        // JAXBException from the copy step propagates to the caller.
        return (PoliciesType) BindingSupport.deepCopy(this);
    }
}
