package jeus.security.base;

/**
 * Makes a credential from its properties. A repository keeps the factories of a subject (its
 * password, a lock, an expiry time) and makes the credentials when they are needed.
 */
public abstract class CredentialFactory extends PropertyHolder {
    public abstract Object getCredential() throws CredentialFactoryException;

    /** The class name and the property names; values such as passwords are not shown. */
    public String toString() {
        StringBuffer buf = new StringBuffer(getClass().getName());
        buf.append(" [");
        for (java.util.Enumeration en = propertyNames(); en.hasMoreElements();) {
            buf.append(en.nextElement());
            if (en.hasMoreElements()) {
                buf.append(", ");
            }
        }
        return buf.append("]").toString();
    }
}
