package jeus.ejb.interceptor;

/**
 * The life-cycle callbacks that interceptors and bean classes may declare.
 */
public enum CallbackType {
    POST_CONSTRUCT,
    PRE_DESTROY,
    PRE_PASSIVATE,
    POST_ACTIVATE
}
