/*
 * Checks the two path translations of ServerUtil: getNodeDependentPath against JEUS_HOME, and
 * getDasDependentPath against the directories of a domain context created under a temporary
 * domains home. The second test sets a system property and the global JeusEnvironment, and
 * restores both in finally so later tests see neither.
 */
package jeus.server.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContextImpl;
import jeus.util.JeusProperties;

import org.junit.Test;

/**
 * A path a client names is taken on this node: ${JEUS_HOME} and relative paths resolve against
 * the installation directory, an absolute path stays.
 */
public class ServerUtilTest {

	@Test
	public void nodeDependentPath() {
		String home = JeusProperties.JEUS_HOME;
		// Both ${JEUS_HOME} and a bare relative path land under the same home. The expected value
		// is built with File, so the separator matches the platform.
		assertEquals(new File(home, "webhome" + File.separator + "a.jar").getPath(),
				ServerUtil.getNodeDependentPath("${JEUS_HOME}/webhome/a.jar"));
		assertEquals(new File(home, "webhome" + File.separator + "b.war").getPath(),
				ServerUtil.getNodeDependentPath("webhome/b.war"));
		// A path that starts with the separator is expected back exactly as given.
		String absolute = new File(File.separator + "tmp" + File.separator + "c.ear").getPath();
		assertEquals(absolute, ServerUtil.getNodeDependentPath(absolute));
	}

	/** The files the domain administration server receives go to the domain's directories. */
	@Test
	public void dasDependentPathNamesTheDomainsDirectories() throws Exception {
		File domains = Files.createTempDirectory("domains").toFile();
		new File(domains, "domain1").mkdir();
		System.setProperty("jeus.domains.home", domains.getAbsolutePath());
		ServerContextImpl context = new ServerContextImpl();
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		try {
			// The expected values are taken from the domain context itself, so only the mapping of
			// the temp:, config: and ${DOMAIN_HOME} prefixes is under test.
			DomainContext domain = context.createDomainContext(null, null);
			assertEquals(new File(domain.getUploadDirPath(), "app1" + File.separator + "a.war").getPath(),
					ServerUtil.getDasDependentPath("temp:/app1/a.war"));
			assertEquals(new File(domain.getConfigDirPath(), "domain.xml").getPath(),
					ServerUtil.getDasDependentPath("config:/domain.xml"));
			assertEquals(new File(domain.getRootPath(), "plans" + File.separator + "p.xml").getPath(),
					ServerUtil.getDasDependentPath("${DOMAIN_HOME}/plans/p.xml"));
		} finally {
			System.clearProperty("jeus.domains.home");
			JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
		}
	}
}
