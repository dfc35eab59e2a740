package jeus.security.base;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * A security service. A service is added to one {@link Domain}; the static methods of its
 * service type (jeus.security.spi.*) find it through the current domain and call its do...
 * methods. Properties are name/value strings given by the configuration.
 */
public abstract class Service {
    private final Properties properties = new Properties();

    private Domain domain;

    private boolean created = false;

    /**
     * The service type this service implements, e.g. jeus.security.spi.LoginService. A domain
     * is searched by this type.
     */
    public abstract Class getType();

    protected abstract void doCreate() throws ServiceException, SecurityException;

    protected abstract void doDestroy();

    /**
     * Registers the management beans of this service under the given parent. Does nothing by
     * default.
     */
    public void doRegisterMBean(ObjectName parent) {
    }

    public final void create() throws ServiceException, SecurityException {
        create(false);
    }

    /**
     * Creates the service with its domain as the current domain. A created service is created
     * again only when force is true.
     */
    public final synchronized void create(boolean force) throws ServiceException, SecurityException {
        if (created && !force) {
            return;
        }
        boolean pushed = false;
        if (domain != null) {
            Domain.setCurrentDomain(domain.getName());
            pushed = true;
        }
        try {
            doCreate();
            created = true;
        } finally {
            if (pushed) {
                Domain.unsetCurrentDomain();
            }
        }
    }

    public final synchronized void destroy() {
        if (!created) {
            return;
        }
        created = false;
        doDestroy();
    }

    public boolean isCreated() {
        return created;
    }

    public void registerMBean(ObjectName parent) {
        doRegisterMBean(parent);
    }

    public Domain getDomain() {
        return domain;
    }

    void setDomain(Domain domain) {
        this.domain = domain;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public Enumeration propertyNames() {
        return properties.propertyNames();
    }

    public String toString() {
        return getClass().getName() + (domain == null ? "" : "@" + domain.getName());
    }
}
