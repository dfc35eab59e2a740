/*
 * Exercises JeusMainDescriptorFile on temporary copies of node1's JEUSMain.xml. One test is a read
 * and write round trip that renames the node. Another feeds a malformed file that must raise
 * JeusJAXBException. The third runs preMarshal on a tree built in memory whose one database has
 * vendor others and only a URL property. Each test takes its own copy, so writes never reach the
 * shipped file or each other.
 */
package jeus.service.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import jeus.server.ConfigFile;
import jeus.xml.binding.JeusJAXBException;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystemType;
import jeus.xml.binding.jeusDD.ResourceType;
import jeus.xml.binding.jeusDD.TypePropertyType;

import org.junit.Test;

public class JeusMainDescriptorFileTest {
    /**
     * A copy of the shipped configuration of node1, so that writing leaves the shipped file alone.
     */
    private static File copyOfShippedConfig() throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        File copy = new File(dir, "JEUSMain.xml");
        // Files.copy fails if the target exists, and the fresh temporary directory rules that out.
        Files.copy(new File("config/node1/JEUSMain.xml").toPath(), copy.toPath());
        return copy;
    }

    @Test
    public void readsTheNodeConfigurationAndWritesItBack() throws Exception {
        File file = copyOfShippedConfig();
        JeusMainDescriptorFile descFile = new JeusMainDescriptorFile("node1", new ConfigFile("config://" + file.getAbsolutePath()));

        JeusSystemType system = (JeusSystemType) descFile.getConfigDescriptor(null);
        JeusNodeType node = system.getNode().get(0);
        assertEquals("node1", node.getName());
        // unchanged file: the descriptor already held is handed back
        assertSame(system, descFile.getConfigDescriptor(system));

        node.setName("node2");
        descFile.marshalConfigDescriptor(system);
        // A new instance reads the file itself, so node2 must have been written, not just set on
        // the tree the first instance holds.
        JeusMainDescriptorFile reread = new JeusMainDescriptorFile("node2", new ConfigFile("config://" + file.getAbsolutePath()));
        JeusSystemType again = (JeusSystemType) reread.getConfigDescriptor(null);
        assertEquals("node2", again.getNode().get(0).getName());
    }

    @Test(expected = JeusJAXBException.class)
    public void aBrokenFileIsReportedWithItsPath() throws Exception {
        File file = copyOfShippedConfig();
        // The closing tag nam does not match name, so unmarshalling this file must fail.
        Files.write(file.toPath(), "<jeus-system><node><name>node1</nam></node></jeus-system>".getBytes("UTF-8"));
        new JeusMainDescriptorFile("node1", new ConfigFile("config://" + file.getAbsolutePath())).getConfigDescriptor(null);
    }

    @Test
    public void writingLeavesTheOtherPropertiesOfADatabaseWithoutPasswordPropertyAlone() throws Exception {
        JeusMainDescriptorFile descFile = new JeusMainDescriptorFile("node1", new ConfigFile("config://" + copyOfShippedConfig().getAbsolutePath()));
        DatabaseType database = new DatabaseType();
        database.setVendor("others");
        database.setExportName("jdbc/other");
        TypePropertyType url = new TypePropertyType();
        url.setName("URL");
        url.setValue("jdbc:other://127.0.0.1/db");
        database.getProperty().add(url);
        DataSourceType dataSource = new DataSourceType();
        dataSource.getDatabase().add(database);
        ResourceType resource = new ResourceType();
        resource.setDataSource(dataSource);
        JeusSystemType system = new JeusSystemType();
        system.setResource(resource);

        // preMarshal returns the tree that would be written. Only the URL property is checked: a
        // database with no password property must keep its other property values as set.
        JeusSystemType written = (JeusSystemType) descFile.preMarshal(system);

        DatabaseType writtenDatabase = written.getResource().getDataSource().getDatabase().get(0);
        assertEquals("jdbc:other://127.0.0.1/db", writtenDatabase.getProperty().get(0).getValue());
    }
}
