/*
 * Web session config placeholder with no servlet context and no attribute listener support; the
 * no-argument constructor passes a null router.
 */
package jeus.sessionmanager;

import javax.servlet.ServletContext;

public class DummyWebSessionConfig extends DummySessionConfig implements WebSessionConfig {

	public DummyWebSessionConfig() {
		this(null);
	}

	public DummyWebSessionConfig(Router router) {
		super(router);
	}

	public ServletContext getServletContext() {
		return null;
	}

	public SessionAttributeListener getAttributeListenerSupport() {
		return null;
	}

}
