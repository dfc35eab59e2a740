package jeus.ejb.interop.csi;

import java.util.LinkedList;

import javax.security.auth.Subject;

/**
 * The subjects whose credentials the CSIv2 interceptors of the current thread send with IIOP
 * calls: the innermost login on top.
 */
public final class EJBCSISecurityManager {
    private static final ThreadLocal stacks = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    private EJBCSISecurityManager() {
    }

    private static LinkedList stack() {
        return (LinkedList) stacks.get();
    }

    public static void pushSecurityContext(Subject subject) {
        stack().addFirst(subject);
    }

    public static Subject popSecurityContext() {
        LinkedList s = stack();
        return s.isEmpty() ? null : (Subject) s.removeFirst();
    }

    /** The subject of the current thread's CSIv2 login, or null. */
    public static Subject getSecurityContext() {
        LinkedList s = stack();
        return s.isEmpty() ? null : (Subject) s.getFirst();
    }

    public static void clearSecurityContext() {
        stack().clear();
    }
}
