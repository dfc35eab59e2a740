package jeus.server.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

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
		assertEquals(new File(home, "webhome" + File.separator + "a.jar").getPath(),
				ServerUtil.getNodeDependentPath("${JEUS_HOME}/webhome/a.jar"));
		assertEquals(new File(home, "webhome" + File.separator + "b.war").getPath(),
				ServerUtil.getNodeDependentPath("webhome/b.war"));
		String absolute = new File(File.separator + "tmp" + File.separator + "c.ear").getPath();
		assertEquals(absolute, ServerUtil.getNodeDependentPath(absolute));
	}
}
