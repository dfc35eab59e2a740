package jeus.ejb.ejbserver;

import java.io.Serializable;

/**
 * A bean of a module whose deployment failed, and why.
 */
public class FailedBeanInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String beanName;
    private final Throwable cause;

    public FailedBeanInfo(String beanName, Throwable cause) {
        this.beanName = beanName;
        this.cause = cause;
    }

    public String getBeanName() {
        return beanName;
    }

    public Throwable getCause() {
        return cause;
    }

    /** Lists compare a failure with a bean name by its bean name. */
    public boolean equals(Object o) {
        if (o instanceof String)
            return beanName.equals(o);
        return o instanceof FailedBeanInfo && beanName.equals(((FailedBeanInfo) o).beanName);
    }

    public int hashCode() {
        return beanName.hashCode();
    }

    public String toString() {
        return beanName + ": " + cause;
    }
}
