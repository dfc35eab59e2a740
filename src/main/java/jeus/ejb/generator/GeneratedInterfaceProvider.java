package jeus.ejb.generator;

import java.lang.reflect.Proxy;

/**
 * Implemented by the generated subclass of a bean class that serves as the client object of a
 * no-interface view: every business method of the subclass calls the proxy it is given, which
 * implements the generated interface of the bean's public methods.
 */
public interface GeneratedInterfaceProvider {
	void setGeneratedIntfProxy(Proxy proxy);
}
