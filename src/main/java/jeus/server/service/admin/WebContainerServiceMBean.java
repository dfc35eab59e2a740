package jeus.server.service.admin;

import jeus.server.service.JEUSServiceMBean;

/**
 * The management interface of a server's web engine service, as the domain configuration
 * observers use it: the web contexts for administration (WebAdmin, JSON commands) are switched
 * on and off by their context path.
 */
public interface WebContainerServiceMBean extends JEUSServiceMBean {
	void enableAdminPurposeWebContext(String contextPath);

	void disableAdminPurposeWebContext(String contextPath);
}
