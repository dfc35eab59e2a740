package jeus.ejb.baseimpl;

/**
 * The kind of client-view object that carries a call into a bean container.
 */
public enum EJBIfObjectType {
    EJBOBJECT,
    EJBLOCALOBJECT,
    BUSINESSOBJECT,
    EJBOBJECTHANDLER,
    EJBLOCALOBJECTHANDLER,
    SERVICE_ENDPOINT
}
