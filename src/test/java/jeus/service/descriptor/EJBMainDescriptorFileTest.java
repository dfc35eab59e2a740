/*
 * Reads the EJB engine settings from a copy of node1's EJBMain.xml, changes the resolution, writes
 * the settings back through the same descriptor file, then reads them again through a new one to
 * see the change kept.
 */
package jeus.service.descriptor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import jeus.server.ConfigFile;
import jeus.xml.binding.jeusDD.EjbEngine;

import org.junit.Test;

public class EJBMainDescriptorFileTest {
    @Test
    public void readsTheEngineSettingsAndWritesThemBack() throws Exception {
        File file = new File(Files.createTempDirectory("config").toFile(), "EJBMain.xml");
        // The copy goes into a fresh temporary directory, so the write below leaves the checked-in
        // configuration unchanged.
        Files.copy(new File("config/node1/node1_ejb_engine1/EJBMain.xml").toPath(), file.toPath());
        String path = "config://" + file.getAbsolutePath();

        EJBMainDescriptorFile descFile = new EJBMainDescriptorFile("engine1", new ConfigFile(path));
        EjbEngine engine = (EjbEngine) descFile.getConfigDescriptor(null);
        assertEquals(60000, engine.getResolution());

        engine.setResolution(5000);
        descFile.marshalConfigDescriptor(engine);
        // A new descriptor file reads the copy again, so the 5000 must come from what
        // marshalConfigDescriptor wrote.
        EjbEngine again = (EjbEngine) new EJBMainDescriptorFile("engine1", new ConfigFile(path)).getConfigDescriptor(null);
        assertEquals(5000, again.getResolution());
    }
}
