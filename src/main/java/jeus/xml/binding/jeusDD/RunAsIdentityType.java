/*
 * Binds a run-as-identity element that carries a single principal-name string.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "run-as-identityType", propOrder = {
    "principalName"
})
public class RunAsIdentityType extends JeusBinding {

    @XmlElement(name = "principal-name")
    protected String principalName;

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String value) {
        this.principalName = value;
    }

    // True for any non-null name; setPrincipalName(null) makes it false again, and the element is
    // then left out when written.
    public boolean isSetPrincipalName() {
        return (this.principalName != null);
    }
}
