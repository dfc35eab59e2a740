package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loggingType", propOrder = {
    "accessLog",
    "userLog"
})
public class LoggingType extends JeusBinding {

    @XmlElement(name = "access-log")
    protected AccessLogType accessLog;

    @XmlElement(name = "user-log")
    protected UserLogType userLog;

    public AccessLogType getAccessLog() {
        return accessLog;
    }

    public void setAccessLog(AccessLogType value) {
        this.accessLog = value;
    }

    public boolean isSetAccessLog() {
        return (this.accessLog != null);
    }

    public UserLogType getUserLog() {
        return userLog;
    }

    public void setUserLog(UserLogType value) {
        this.userLog = value;
    }

    public boolean isSetUserLog() {
        return (this.userLog != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (accessLog != null) {
            accessLog.fillDefault();
        }
        if (userLog != null) {
            userLog.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if (accessLog != null) {
            accessLog.cleanDefault();
        }
        if (userLog != null) {
            userLog.cleanDefault();
        }
    }
}
