/*
 * Wraps a Serializable value as a JNDI RefAddr of the given address type, and getContent returns
 * it unchanged.
 */
package jeus.jndi.objectfactory;

import java.io.Serializable;

import javax.naming.RefAddr;

public class SerializableRefAddr extends RefAddr {

    private Serializable content;

    public SerializableRefAddr(String addrType, Serializable content) {
        super(addrType);
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
