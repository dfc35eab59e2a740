package jeus.ejb.container3;

/**
 * Decides whether message-driven beans whose destination is not bound yet wait for the JMS engine
 * to start instead of failing their deployment.
 */
public interface MDBLazyConnectChecker {
	boolean needLazyConnect();
}
