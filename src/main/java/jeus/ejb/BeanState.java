package jeus.ejb;

/**
 * The life-cycle state of a bean instance, which decides the EJBContext operations it may call.
 */
public enum BeanState {
    NOT_READY,
    DEP_INJECTION,
    POST_CONSTRUCT,
    READY,
    PRE_PASSIVATE,
    POST_ACTIVATE,
    PRE_DESTROY,
    TIMEOUT
}
