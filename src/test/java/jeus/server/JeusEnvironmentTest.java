/*
 * Points jeus.domains.home at a fresh temporary folder and checks how a server context picks its
 * domain when none is named. An empty folder throws DomainNotExistException, a single domain
 * directory is taken and published through JeusEnvironment, and two throw MultipleDomainsException
 * unless a name is given. The after-method clears the property and resets the environment to the
 * Others context, so later tests do not see this one's context.
 */
package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;

import org.junit.After;
import org.junit.Test;

/**
 * A server context without a domain name takes the only domain of the domains directory; none or
 * several is an error. The environment then hands the domain out.
 */
public class JeusEnvironmentTest {

	@After
	public void reset() {
		System.clearProperty("jeus.domains.home");
		JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
	}

	@Test
	public void theOnlyDomainIsTakenAndSeveralAreRefused() throws Exception {
		File domains = Files.createTempDirectory("domains").toFile();
		// Set before the context is made; the folder is still empty, which is the no-domain case.
		System.setProperty("jeus.domains.home", domains.getAbsolutePath());
		ServerContextImpl context = new ServerContextImpl();
		// Registering the context lets JeusEnvironment return it and its domain as the current
		// ones below.
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		try {
			context.createDomainContext(null, null);
			fail("no domain");
		} catch (DomainNotExistException expected) {
		}

		new File(domains, "domain1").mkdir();
		DomainContext domain = context.createDomainContext(null, null);
		assertEquals("domain1", domain.getName());
		assertEquals(domain, JeusEnvironment.currentDomain());
		assertEquals(context, JeusEnvironment.currentServerContext());
		// The config directory is the domain folder plus config, for example
		// domains/domain1/config.
		assertEquals(new File(domains, "domain1" + File.separator + "config").getAbsolutePath(), domain.getConfigDirPath());

		new File(domains, "domain2").mkdir();
		try {
			context.createDomainContext(null, null);
			fail("two domains");
		} catch (MultipleDomainsException expected) {
		}
		// Naming the domain removes the ambiguity between the two folders.
		assertEquals("domain2", context.createDomainContext("domain2", null).getName());
	}
}
