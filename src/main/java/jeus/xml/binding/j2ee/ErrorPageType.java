/*
 * Maps an error-page element that pairs a trigger, either an HTTP status code wrapped in
 * ErrorCodeType or an exception class name, with the location to display. JAXB writes errorCode,
 * exceptionType and location in that order and omits any that is null. This class does not check
 * which trigger is set.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An error-page.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "error-pageType", propOrder = {"errorCode", "exceptionType", "location"})
public class ErrorPageType {
    @XmlElement(name = "error-code")
    protected ErrorCodeType errorCode;

    @XmlElement(name = "exception-type")
    protected FullyQualifiedClassType exceptionType;

    @XmlElement(name = "location")
    protected WarPathType location;

    // Returns the wrapper rather than the number; call getValue() on it to read the BigInteger.
    public ErrorCodeType getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCodeType value) {
        this.errorCode = value;
    }

    public FullyQualifiedClassType getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(FullyQualifiedClassType value) {
        this.exceptionType = value;
    }

    public WarPathType getLocation() {
        return location;
    }

    public void setLocation(WarPathType value) {
        this.location = value;
    }
}
