package jeus.security.resource;

import java.io.Serializable;

/**
 * The credential of a locked out subject: a subject holding one may not log in.
 */
public class Lock implements Serializable {
    public boolean equals(Object o) {
        return o instanceof Lock;
    }

    public int hashCode() {
        return Lock.class.hashCode();
    }
}
