/*
 * Carries the options of one deployment: a class loading mode, three flags, a security domain, a
 * redeploy interval, a plan and a context path, all optional. Every getter returns the raw field,
 * so anything absent comes back as null. Defaults exist only as getDefault methods for
 * classloading and the three flags. Callers combine isSet with them to get an effective value, and
 * nothing here writes a default into a field.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployment-optionsType", propOrder = {
    "classloading",
    "fastDeploy",
    "keepGenerated",
    "shared",
    "securityDomainName",
    "autoRedeployInterval",
    "plan",
    "contextPath"
})
public class DeploymentOptionsType extends JeusBinding {

    @XmlElement(name = "classloading")
    protected ClassloadingType classloading;

    // A Boolean rather than a boolean, so a missing element stays null and is not written back as
    // false.
    @XmlElement(name = "fast-deploy")
    protected Boolean fastDeploy;

    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;

    @XmlElement(name = "shared")
    protected Boolean shared;

    @XmlElement(name = "security-domain-name")
    protected String securityDomainName;

    @XmlElement(name = "auto-redeploy-interval")
    protected Long autoRedeployInterval;

    @XmlElement(name = "plan")
    protected String plan;

    @XmlElement(name = "context-path")
    protected String contextPath;

    // Returns null when unset, not ISOLATED; use getDefaultClassloading for the fallback.
    public ClassloadingType getClassloading() {
        return classloading;
    }

    public void setClassloading(ClassloadingType value) {
        this.classloading = value;
    }

    public boolean isSetClassloading() {
        return (this.classloading != null);
    }

    public ClassloadingType getDefaultClassloading() {
        return ClassloadingType.ISOLATED;
    }

    // Unboxing this into a boolean throws NullPointerException when it is unset. Example: with no
    // fast-deploy element, getFastDeploy() is null, isSetFastDeploy() is false, and the effective
    // value is getDefaultFastDeploy(), which is false.
    public Boolean getFastDeploy() {
        return fastDeploy;
    }

    public void setFastDeploy(Boolean value) {
        this.fastDeploy = value;
    }

    public boolean isSetFastDeploy() {
        return (this.fastDeploy != null);
    }

    public boolean getDefaultFastDeploy() {
        return false;
    }

    public Boolean getKeepGenerated() {
        return keepGenerated;
    }

    public void setKeepGenerated(Boolean value) {
        this.keepGenerated = value;
    }

    public boolean isSetKeepGenerated() {
        return (this.keepGenerated != null);
    }

    public boolean getDefaultKeepGenerated() {
        return false;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean value) {
        this.shared = value;
    }

    public boolean isSetShared() {
        return (this.shared != null);
    }

    public boolean getDefaultShared() {
        return false;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String value) {
        this.securityDomainName = value;
    }

    public boolean isSetSecurityDomainName() {
        return (this.securityDomainName != null);
    }

    // No default method exists for this value, so null is the only answer for an absent interval.
    public Long getAutoRedeployInterval() {
        return autoRedeployInterval;
    }

    public void setAutoRedeployInterval(Long value) {
        this.autoRedeployInterval = value;
    }

    public boolean isSetAutoRedeployInterval() {
        return (this.autoRedeployInterval != null);
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String value) {
        this.plan = value;
    }

    public boolean isSetPlan() {
        return (this.plan != null);
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String value) {
        this.contextPath = value;
    }

    public boolean isSetContextPath() {
        return (this.contextPath != null);
    }
}
