/*
 * Writes small version 3 XML files to a temp folder, runs XMLVersionConverter on them with
 * validation off, and checks the text of the version 4 files it writes. convert returns null on
 * success and an error message otherwise. The test compares that message word for word for a
 * source that is already in the new form.
 */
package jeus.tool.xmlconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The XML version converter on a version 3 system configuration: converted to the version 4 JEUSMain.xml,
 * while a file that is not of the old version is refused.
 */
public class XMLVersionConverterTest {
	@Test
	public void oldSystemConfigBecomesJeusMain() throws Exception {
		File dir = Files.createTempDirectory("xmlconv").toFile();
		File old = new File(dir, "old.xml");
		// One node n1 holding container c1 with one ejb engine e1, in the old capitalised element
		// names.
		Files.write(old.toPath(), ("<?xml version=\"1.0\"?><JeusSystemConfig><NodeConfig><NodeName>n1</NodeName>"
				+ "<EngineContainer><Name>c1</Name><EngineCommand><Type>ejb</Type><Name>e1</Name></EngineCommand>"
				+ "</EngineContainer></NodeConfig></JeusSystemConfig>").getBytes("UTF-8"));
		File target = new File(dir, "JEUSMain.xml");
		// A static flag: it is turned off before converting and stays off for later tests in the
		// same JVM.
		jeus.tool.manager.WIOParameters.XML_VALIDATION = false;
		XMLVersionConverter converter = new XMLVersionConverter();
		assertNull(converter.convert(0, XMLVersionConverter.JEUS_CONFIG, old.getPath(), target.getPath()));
		String main = new String(Files.readAllBytes(target.toPath()), "UTF-8");
		assertTrue(main, main.contains("<jeus-system>"));
		// The node, engine type and engine name reappear under lower-case version 4 element names.
		assertTrue(main, main.contains("<name>n1</name>") && main.contains("<type>ejb</type>") && main.contains("<name>e1</name>"));

		File notOld = new File(dir, "new.xml");
		// A source whose root is already jeus-system.
		Files.write(notOld.toPath(), "<?xml version=\"1.0\"?><jeus-system/>".getBytes("UTF-8"));
		assertEquals("Source Path doesn't contain old version xml",
				converter.convert(0, XMLVersionConverter.JEUS_CONFIG, notOld.getPath(), new File(dir, "t.xml").getPath()));
	}

	@Test
	public void oldWebContainerKeepsItsMonitoringIntervals() throws Exception {
		File dir = Files.createTempDirectory("xmlconv").toFile();
		File old = new File(dir, "container.xml");
		// Intervals of 60 and 120 appear below as 60000 and 120000, each multiplied by 1000.
		Files.write(old.toPath(), "<?xml version=\"1.0\"?><Container MonitoringIntval=\"60\" SessionMonitoringIntval=\"120\"/>"
				.getBytes("UTF-8"));
		File target = new File(dir, "WEBMain.xml");
		jeus.tool.manager.WIOParameters.XML_VALIDATION = false;
		assertNull(new XMLVersionConverter().convert(0, XMLVersionConverter.WEB_MAIN, old.getPath(), target.getPath()));
		String main = new String(Files.readAllBytes(target.toPath()), "UTF-8");
		assertTrue(main, main.contains("<check-thread-pool>60000</check-thread-pool>"));
		assertTrue(main, main.contains("<check-session>120000</check-session>"));
	}
}
