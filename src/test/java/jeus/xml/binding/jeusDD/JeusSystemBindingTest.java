/*
 * Round-trips a sample jeus-system document through the JAXB context for jeus.xml.binding.jeusDD
 * by unmarshalling it, checking typed fields, marshalling it formatted and comparing the text
 * exactly. The other tests cover fillDefault and cleanDefault. Defaults filled into a clone leave
 * the original unset, cleaning makes the clone marshal like the original again, and pooling
 * defaults go away while an explicit value stays. The context is built once per test instance, and
 * read and write make a new unmarshaller or marshaller on each call.
 */
package jeus.xml.binding.jeusDD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import jeus.xml.binding.util.JAXBContextFactory;

import org.junit.Test;

public class JeusSystemBindingTest {

	/**
	 * The text must match the marshaller's formatted output exactly, apart from carriage returns.
	 * That includes the standalone="yes" header, the default namespace, the four-space indent and
	 * the self-closing web-component, so any whitespace change breaks the round-trip test.
	 */
	private static final String JEUS_MAIN = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
			+ "<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">\n"
			+ "    <node>\n"
			+ "        <name>node1</name>\n"
			+ "        <system-logging>\n"
			+ "            <level>INFO</level>\n"
			+ "            <handler>\n"
			+ "                <console-handler>\n"
			+ "                    <name>console</name>\n"
			+ "                </console-handler>\n"
			+ "                <file-handler>\n"
			+ "                    <name>file</name>\n"
			+ "                    <valid-day>1</valid-day>\n"
			+ "                </file-handler>\n"
			+ "            </handler>\n"
			+ "        </system-logging>\n"
			+ "        <engine-container>\n"
			+ "            <name>container1</name>\n"
			+ "            <engine-command>\n"
			+ "                <name>engine1</name>\n"
			+ "                <type>servlet</type>\n"
			+ "            </engine-command>\n"
			+ "        </engine-container>\n"
			+ "    </node>\n"
			+ "    <resource>\n"
			+ "        <data-source>\n"
			+ "            <database>\n"
			+ "                <vendor>oracle</vendor>\n"
			+ "                <export-name>datasource1</export-name>\n"
			+ "                <port-number>1521</port-number>\n"
			+ "            </database>\n"
			+ "        </data-source>\n"
			+ "    </resource>\n"
			+ "    <application>\n"
			+ "        <name>hello</name>\n"
			+ "        <path>/apps/hello.war</path>\n"
			+ "        <web-component/>\n"
			+ "        <deployment-target>\n"
			+ "            <target>\n"
			+ "                <node-name>node1</node-name>\n"
			+ "                <engine-container-name>container1</engine-container-name>\n"
			+ "            </target>\n"
			+ "        </deployment-target>\n"
			+ "    </application>\n"
			+ "</jeus-system>\n";

	private final JAXBContext context;

	public JeusSystemBindingTest() throws Exception {
		context = JAXBContextFactory.getContext("jeus.xml.binding.jeusDD");
	}

	private JeusSystem read(String xml) throws Exception {
		return (JeusSystem) context.createUnmarshaller().unmarshal(new StringReader(xml));
	}

	private String write(Object root) throws Exception {
		Marshaller marshaller = context.createMarshaller();
		// Formatted output produces the indented layout that JEUS_MAIN is written in.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter out = new StringWriter();
		marshaller.marshal(root, out);
		return out.toString();
	}

	@Test
	public void readsJeusMainAndWritesItBackEqual() throws Exception {
		JeusSystem system = read(JEUS_MAIN);

		JeusNodeType node = system.getNode().get(0);
		assertEquals("node1", node.getName());
		assertEquals(LoggingLevelType.INFO, node.getSystemLogging().getLevel());
		// Index 1 is the file handler because the mixed handler list keeps document order, with
		// the console handler first.
		assertTrue(node.getSystemLogging().getHandler().getConsoleHandlerOrFileHandlerOrSmtpHandler().get(1)
				instanceof HandlerType.FileHandler);
		assertEquals("servlet", node.getEngineContainer().get(0).getEngineCommand().get(0).getType());
		assertEquals("datasource1", system.getResource().getDataSource().getDatabase().get(0).getExportName());
		DeploymentTargetType.Target target = (DeploymentTargetType.Target) system.getApplication().get(0)
				.getDeploymentTarget().getAllTargetsOrTarget().get(0);
		assertEquals("container1", target.getEngineContainerName());

		// Carriage returns are dropped from both sides so the comparison does not depend on line
		// endings.
		assertEquals(JEUS_MAIN.replace("\r", ""), write(system).replace("\r", ""));
	}

	@Test
	public void defaultsAreFilledOnACopyAndCleanedBeforeWriting() throws Exception {
		JeusSystem system = read(JEUS_MAIN);
		// Defaults are filled on a clone so the original stays as read, which the last assertion
		// of this test checks.
		JeusSystemType copy = system.cloneJeusSystemType();
		copy.fillDefault();

		DatabaseType database = copy.getResource().getDataSource().getDatabase().get(0);
		assertTrue(database.isSetPoolDestroyTimeout());
		// The filled value must equal the type's own default, and longValue unboxes it for the
		// comparison.
		assertEquals(database.getDefaultPoolDestroyTimeout(), database.getPoolDestroyTimeout().longValue());
		FileHandlerType file = (FileHandlerType) copy.getNode().get(0).getSystemLogging().getHandler()
				.getConsoleHandlerOrFileHandlerOrSmtpHandler().get(1);
		assertTrue(file.isSetAppend());
		assertFalse(system.getResource().getDataSource().getDatabase().get(0).isSetPoolDestroyTimeout());

		copy.cleanDefault();
		// After cleanDefault the copy must marshal exactly like the untouched original. Every
		// filled default, such as append on the file handler, therefore has to be removed again.
		assertEquals(write(system), write(copy));
	}

	@Test
	public void poolingDefaultsAreCleanedBeforeWriting() throws Exception {
		DatabaseConnectionPoolType pool = new DatabaseConnectionPoolType();
		pool.setPooling(new PoolingType());
		// min is set explicitly to 1. After fill and clean it must still be 1, while max and
		// period, never set by the test, must be unset.
		pool.getPooling().setMin(1);
		pool.fillDefault();
		pool.cleanDefault();
		assertEquals(Integer.valueOf(1), pool.getPooling().getMin());
		assertFalse(pool.getPooling().isSetMax());
		assertFalse(pool.getPooling().isSetPeriod());
	}
}
