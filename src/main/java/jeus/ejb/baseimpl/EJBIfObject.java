package jeus.ejb.baseimpl;

/**
 * A client-view object of a bean container: it tells what kind of view it is.
 */
public interface EJBIfObject {
	EJBIfObjectType _getIfObjectType();
}
