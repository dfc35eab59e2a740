/*
 * Gives each thread its own Serializer, created on that thread's first get; if creation fails, a
 * JeusRuntimeException with ID 3700 is thrown.
 */
package jeus.ejb.ejbserver;

import jeus.util.JeusRuntimeException;
import jeus.util.Serializer;

public class SerializerTable extends ThreadLocal {

    // each thread gets its own Serializer
    public Object initialValue() {
        try {
            return new Serializer();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3700, t);
        }
    }

}
