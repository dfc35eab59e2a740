package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A configuration file read through ConfigFile, as the node controller's ReadConfigFileOperation
 * reads it.
 */
public class ConfigFileTest {

	@Test
	public void anEmptyFileIsReadAsEmptyContent() throws Exception {
		File file = File.createTempFile("empty", ".xml");
		file.deleteOnExit();
		ConfigFile config = new ConfigFile(null, "config://" + file.getAbsolutePath(), 0);

		assertTrue(config.readConfigFile());
		assertEquals("", config.getContent());
	}
}
