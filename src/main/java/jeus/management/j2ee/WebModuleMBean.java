/*
 * JMX interface for a deployed web module: it reports servlets, context group, deploy type,
 * document base, standalone and class-loading modes and manifest class paths, and offers reload,
 * suspend, resume and statistics clearing for the whole context or for one named servlet, each
 * returning success; auto-reload is read and set as a string.
 */
package jeus.management.j2ee;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.j2ee.statistics.Stats;
import jeus.xml.binding.jeusDD.WebContextGroupType;

/**
 * A web module (WAR) deployed on a server (JSR-77 WebModule).
 */
public interface WebModuleMBean extends J2EEModuleMBean, StatisticsProvider {
	String[] getservlets() throws Exception;

	String getContextGroupObjectName();

	WebContextGroupType getContextGroup();

	String getDeployType();

	ModuleType getModuleType();

	Stats getstats();

	String getRealDocBase();

	boolean isIsolatedStandalone();

	boolean isStandaloneContext();

	boolean reload();

	boolean resumeContext();

	boolean suspendContext();

	boolean clearStatContext();

	boolean restartServlet(String servletName);

	boolean resumeServlet(String servletName);

	boolean suspendServlet(String servletName);

	boolean terminateServlet(String servletName);

	boolean clearStatServlet(String servletName);

	void setAutoReload(String enableReload);

	String getAutoReload();

	String getDomainName();

	String getManifestClassPaths();

	/** Whether the module has a class loader of its own. */
	boolean isIsolatedClassloading();
}
