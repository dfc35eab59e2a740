package jeus.xml.binding.ejbHelper;

/**
 * Thrown when the standard (ejb-jar.xml) and JEUS (jeus-ejb-dd.xml) descriptors of an EJB module
 * do not fit together, e.g. a bean of jeus-ejb-dd.xml that ejb-jar.xml does not declare.
 */
public class EJBDescriptorValidationException extends Exception {
    public EJBDescriptorValidationException(String message) {
        super(message);
    }

    public EJBDescriptorValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
