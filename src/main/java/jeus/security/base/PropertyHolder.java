package jeus.security.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Holds name/value string properties, such as the settings of a credential factory.
 */
public class PropertyHolder implements Serializable {
    private final Properties properties = new Properties();

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public Enumeration propertyNames() {
        return properties.propertyNames();
    }

    /** Two holders of the same class with the same properties are equal. */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && properties.equals(((PropertyHolder) o).properties);
    }

    public int hashCode() {
        return getClass().hashCode() * 31 + properties.hashCode();
    }
}
