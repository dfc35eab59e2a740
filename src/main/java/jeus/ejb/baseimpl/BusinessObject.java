package jeus.ejb.baseimpl;

/**
 * The server side of the business views (business interfaces, no-interface view) of one session.
 */
public interface BusinessObject extends EJBSessionIfObject {
}
