/*
 * Maps a session-id-cookieType element: the session id cookie name plus domain, max age, path,
 * secure flag and version, marshalled in the propOrder sequence. The string fields have getters
 * that may return null and no unset method, while maxAge and secure are boxed fields whose
 * primitive getters fall back to 0 and false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-id-cookieType", propOrder = {
    "jsessionidName",
    "domain",
    "maxAge",
    "path",
    "secure",
    "version"
})
public class SessionIdCookieType extends JeusBinding {

    // Null when the element is absent; the getter returns it as is, with no fallback name.
    @XmlElement(name = "jsessionid-name")
    protected String jsessionidName;

    @XmlElement(name = "domain")
    protected String domain;

    @XmlElement(name = "max-age")
    protected Integer maxAge;

    @XmlElement(name = "path")
    protected String path;

    @XmlElement(name = "secure")
    protected Boolean secure;

    // Kept as text, not a number, so the getter returns whatever the XML held, or null.
    @XmlElement(name = "version")
    protected String version;

    public String getJsessionidName() {
        return jsessionidName;
    }

    public void setJsessionidName(String value) {
        this.jsessionidName = value;
    }

    public boolean isSetJsessionidName() {
        return (this.jsessionidName != null);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String value) {
        this.domain = value;
    }

    public boolean isSetDomain() {
        return (this.domain != null);
    }

    // A missing max-age and an explicit 0 both read as 0 here; isSetMaxAge tells them apart.
    public int getMaxAge() {
        return (maxAge == null) ? 0 : maxAge;
    }

    public void setMaxAge(int value) {
        this.maxAge = value;
    }

    public boolean isSetMaxAge() {
        return (this.maxAge != null);
    }

    public void unsetMaxAge() {
        this.maxAge = null;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    // Returns false when secure is absent.
    public boolean isSecure() {
        return (secure == null) ? false : secure;
    }

    public void setSecure(boolean value) {
        this.secure = value;
    }

    public boolean isSetSecure() {
        return (this.secure != null);
    }

    public void unsetSecure() {
        this.secure = null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public boolean isSetVersion() {
        return (this.version != null);
    }
}
