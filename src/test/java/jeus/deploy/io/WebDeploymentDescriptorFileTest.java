/*
 * Writes a Servlet 2.3 DTD-based web.xml into a temporary exploded module and reads it into a
 * WebApp binding through the web descriptor file. It writes the binding back through the same file
 * and reads the result again. A second test asks the EJB descriptor file to read from an empty
 * directory.
 */
package jeus.deploy.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;

import org.junit.Test;

public class WebDeploymentDescriptorFileTest {
    /**
     * The four children of web-app, in document order: display name at index 0, servlet at 1,
     * servlet mapping at 2 and env-entry at 3.
     */
    private static final String WEB_XML_23 = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" "
            + "\"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
            + "<web-app>\n"
            + "  <display-name>hello</display-name>\n"
            + "  <servlet><servlet-name>hi</servlet-name><servlet-class>demo.Hi</servlet-class></servlet>\n"
            + "  <servlet-mapping><servlet-name>hi</servlet-name><url-pattern>/hi</url-pattern></servlet-mapping>\n"
            + "  <env-entry><env-entry-name>greeting</env-entry-name><env-entry-type>java.lang.String</env-entry-type>"
            + "<env-entry-value>hello</env-entry-value></env-entry>\n"
            + "</web-app>\n";

    @Test
    public void readsAnOldWebXmlAndWritesItBack() throws Exception {
        File dir = Files.createTempDirectory("webmodule").toFile();
        new File(dir, "WEB-INF").mkdirs();
        OutputStream os = new FileOutputStream(new File(dir, "WEB-INF/web.xml"));
        os.write(WEB_XML_23.getBytes("UTF-8"));
        // Closed before the archive is opened, so the whole file is on disk when it is read.
        os.close();
        AbstractArchive archive = FileArchiveFactory.openArchiveStatic(dir.getPath());

        WebDeploymentDescriptorFile file = new WebDeploymentDescriptorFile();
        WebApp webApp = (WebApp) file.getDeploymentDescriptor(archive);
        // The version comes from the 2.3 DTD doctype, as the document has no version attribute.
        assertEquals("2.3", webApp.getVersion());
        // Index 1 is the servlet, since the display name comes first.
        WebAppType.Servlet servlet = (WebAppType.Servlet) webApp.getDescriptionAndDisplayNameAndIcon().get(1);
        assertEquals("demo.Hi", servlet.getServletClass().getValue());
        assertEquals(4, webApp.getDescriptionAndDisplayNameAndIcon().size());

        // written back in the schema-based form, and read again
        file.marshalDescriptor(webApp, archive);
        String written = new String(Files.readAllBytes(new File(dir, "WEB-INF/web.xml").toPath()), "UTF-8");
        // The rewritten file carries the Java EE namespace that the DTD form lacked.
        assertTrue(written.contains("xmlns=\"http://java.sun.com/xml/ns/javaee\""));
        WebApp again = (WebApp) file.getDeploymentDescriptor(archive);
        // Index 2 still holds the mapping after the rewrite, so the child order survives the round
        // trip.
        WebAppType.ServletMapping mapping = (WebAppType.ServletMapping) again.getDescriptionAndDisplayNameAndIcon().get(2);
        assertEquals("/hi", mapping.getUrlPattern().getValue());
    }

    /**
     * The empty directory has no EJB descriptor, and reading it must raise FileNotFoundException.
     */
    @Test(expected = FileNotFoundException.class)
    public void aMissingDescriptorIsReported() throws Exception {
        File dir = Files.createTempDirectory("emptymodule").toFile();
        new EjbDeploymentDescriptorFile().getDeploymentDescriptor(FileArchiveFactory.openArchiveStatic(dir.getPath()));
    }
}
