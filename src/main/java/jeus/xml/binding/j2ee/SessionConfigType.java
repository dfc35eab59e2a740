/*
 * Binds a session-config holding one optional session-timeout, an XsdIntegerType wrapper; a null
 * field, which is the initial state, leaves the session-timeout element out when marshalling.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The session-config.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-configType", propOrder = {"sessionTimeout"})
public class SessionConfigType {
    @XmlElement(name = "session-timeout")
    protected XsdIntegerType sessionTimeout;

    public XsdIntegerType getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(XsdIntegerType value) {
        this.sessionTimeout = value;
    }
}
