/*
 * Binds the audit settings, which consist of one optional default-audit-service element. The field
 * is null when the element is absent, and the getter returns the nested object itself, so edits to
 * it change this element.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auditType", propOrder = {
    "defaultAuditService"
})
public class AuditType extends JeusBinding {

    @XmlElement(name = "default-audit-service")
    protected DefaultAuditServiceType defaultAuditService;

    public DefaultAuditServiceType getDefaultAuditService() {
        return defaultAuditService;
    }

    public void setDefaultAuditService(DefaultAuditServiceType value) {
        this.defaultAuditService = value;
    }

    public boolean isSetDefaultAuditService() {
        return (this.defaultAuditService != null);
    }
}
