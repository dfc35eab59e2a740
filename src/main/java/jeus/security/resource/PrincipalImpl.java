package jeus.security.resource;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal that is just a name, such as a user name.
 */
public class PrincipalImpl implements Principal, Serializable {
    private final String name;

    public PrincipalImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Principals of the same class with the same name are equal. */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((PrincipalImpl) o).getName());
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
