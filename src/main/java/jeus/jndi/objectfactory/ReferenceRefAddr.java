package jeus.jndi.objectfactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * An address whose content is another Reference, so that a wrapper's reference can carry the
 * reference of the object it wraps.
 */
public class ReferenceRefAddr extends RefAddr {

    private Reference content;

    public ReferenceRefAddr(String addrType, Reference content) {
        super(addrType);
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
