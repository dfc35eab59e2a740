package jeus.jndi.jns.common;

import java.io.Serializable;
import java.rmi.Remote;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.jndi.JNSConstants;

/**
 * Helpers shared by the naming server and its clients.
 */
public class JNDIUtil {
    /** The address type of a context reference that holds the full name of the context. */
    public static final String CONTEXT_NAME = "jeus.jndi.context.name";

    /**
     * A binding goes to the other servers of the cluster when it asks to be replicated, is not a
     * local one, and can be sent over the network.
     */
    public static boolean isReplicateBinding(Object obj, Environment env) {
        if (env == null || !env.getReplicate() || env.getLocal())
            return false;
        return obj == null || obj instanceof Serializable || obj instanceof Remote;
    }

    /**
     * @return the reference by which a subcontext of the JNS tree is listed and looked up
     */
    public static Reference makeContextReference(String fullName) {
        Reference ref = new Reference(JNSConstants.JNS_CONTEXT);
        ref.add(new StringRefAddr(CONTEXT_NAME, fullName));
        return ref;
    }

    public static boolean isJNSContext(Reference ref) {
        return ref != null && JNSConstants.JNS_CONTEXT.equals(ref.getClassName()) && ref.get(CONTEXT_NAME) != null;
    }

    /**
     * @return the full name of the context a context reference stands for
     */
    public static String getContextName(Reference ref) {
        RefAddr addr = ref.get(CONTEXT_NAME);
        return addr == null ? "" : (String) addr.getContent();
    }
}
