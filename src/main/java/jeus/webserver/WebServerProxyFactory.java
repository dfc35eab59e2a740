package jeus.webserver;

import jeus.util.JeusException;

/**
 * This class provides methods to get proper WebServerProxyImpl instance.
 * Run WebtoB using JNI or Java.
 */
public class WebServerProxyFactory {

    /**
     * The method to get proper WebServerProxyImpl.
     * @return WebServerProxyImpl instance to access WebtoB.
     * @exception JeusException The exception to throw when an error occurs
     *                during the task.
     */
    public static WebServerProxyImpl getWebServerProxyImpl()
	    throws JeusException {

	String execVersion = Constants.WEBTOBEXEC_PROPERTY;

	// Null, "jni" and any value other than "java" all give WebServerProxyImpl. The comparison
	// ignores case.
	if (execVersion != null && !execVersion.equalsIgnoreCase("jni")) { // java,
	    // debug
	    if (execVersion.equalsIgnoreCase("java")) {
		// Throwable is caught so that Errors raised during construction also reach callers as
		// JeusException.
		try {
		    return new WebServerProxyInJava();
		} catch (Throwable t) {
		    throw new JeusException("fail to get a "
			    + "WebServerProxyInJava instance", t);
		}
	    } else {
		// normal mode. WebtoBAdmin.
		try {
		    return new WebServerProxyImpl();
		} catch (Throwable t) {
		    throw new JeusException("fail to load " + "the "
			    + "WebtoBAdmin library", t);
		}
	    }
	} else {
	    // jni. get an instance of WebServerProxyImpl.
	    try {
		return new WebServerProxyImpl();
	    } catch (Throwable t) {
		throw new JeusException("fail to load " + "the "
			+ "WebtoBAdmin library", t);
	    }
	}
    }
}
