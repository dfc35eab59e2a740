/*
 * Session configuration that adds the servlet context and attribute listener support.
 */
package jeus.sessionmanager;

import javax.servlet.ServletContext;

public interface WebSessionConfig extends SessionConfig {

    ServletContext getServletContext();

    SessionAttributeListener getAttributeListenerSupport();
}
