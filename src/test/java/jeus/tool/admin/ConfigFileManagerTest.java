package jeus.tool.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;

import org.junit.Test;

/**
 * The admin tools' save of a configuration: the object is written as xml and conf next to the
 * chosen file, also when the folder's name has a dot and the file's has none.
 */
public class ConfigFileManagerTest {

	@Test
	public void savesBesideAFileWithoutExtensionInADottedFolder() throws Exception {
		ConfigFileManager manager = new ConfigFileManager(new JeusSystemConfigConverter());
		JeusSystemConfig config = (JeusSystemConfig) manager.load(new File("config/node1/JEUSMain.xml"));

		assertNotNull(config);

		File dir = new File(Files.createTempDirectory("cfm").toFile(), "jeus5.0");
		dir.mkdirs();
		manager.save(new File(dir, "JEUSMain"), config);

		assertTrue(new File(dir, "JEUSMain.xml").isFile());
		assertTrue(new File(dir, "JEUSMain.conf").isFile());
		assertFalse(new File(dir.getParentFile(), "jeus5.xml").exists());
	}
}
