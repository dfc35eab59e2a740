/*
 * Binds a response-header element with two optional children, a session-id-cookie and a
 * custom-header, in that order. Because of field access, JAXB reads and writes the fields
 * directly. Each getter returns the stored child or null, and the matching isSet method reports
 * whether a child is present, so a caller never needs to create an element that was absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-headerType", propOrder = {
    "sessionIdCookie",
    "customHeader"
})
public class ResponseHeaderType extends JeusBinding {

    @XmlElement(name = "session-id-cookie")
    protected SessionIdCookieType sessionIdCookie;

    @XmlElement(name = "custom-header")
    protected CustomHeaderType customHeader;

    public SessionIdCookieType getSessionIdCookie() {
        return sessionIdCookie;
    }

    public void setSessionIdCookie(SessionIdCookieType value) {
        this.sessionIdCookie = value;
    }

    public boolean isSetSessionIdCookie() {
        return (this.sessionIdCookie != null);
    }

    public CustomHeaderType getCustomHeader() {
        return customHeader;
    }

    public void setCustomHeader(CustomHeaderType value) {
        this.customHeader = value;
    }

    public boolean isSetCustomHeader() {
        return (this.customHeader != null);
    }
}
