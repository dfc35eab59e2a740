package jeus.jndi.jns.common;

import javax.naming.NameClassPair;
import javax.naming.Reference;

/**
 * An entry of a JNS listing: besides the name and the class name, the Reference when the bound
 * object is one (a subcontext is listed as a Reference to a JNS context, see
 * {@link JNDIUtil#isJNSContext(Reference)}), and whether it is a local binding of the client.
 */
public class JeusNameClassPair extends NameClassPair {
    private static final long serialVersionUID = -6424716305305493937L;

    private Reference reference;
    private boolean localBinding;

    public JeusNameClassPair(String name, String className, Reference reference, boolean localBinding) {
        super(name, className);
        this.reference = reference;
        this.localBinding = localBinding;
    }

    public Reference getReference() {
        return reference;
    }

    public boolean isLocalBinding() {
        return localBinding;
    }

    public String toString() {
        return super.toString() + (localBinding ? " (local)" : "");
    }
}
