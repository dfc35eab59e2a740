/*
 * Compiles JSPs like NormalCompileTarget but also writes jeus_jspmap.xml, a web-app descriptor
 * declaring one servlet and one servlet-mapping per successfully compiled JSP. The calls must go
 * in order: initTarget fills default directories and opens the file, start writes the header, and
 * finish writes the entries from successList, ends the document and closes the writer.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import jeus.servlet.deployment.StartingException;

public class MapCompileTarget extends NormalCompileTarget {

    private String mapdir;
    private File jspxmlFile;
    private PrintWriter writer;

    public MapCompileTarget(String ctxroot, String srcroot, String jspworkdir, String compileoutdir, String mapdir) throws StartingException {
        super(ctxroot, srcroot, jspworkdir, compileoutdir);
        this.mapdir = mapdir;
    }
    
    public void initTarget() throws StartingException {
        if (this.jspworkdir == null)
            this.jspworkdir = getDefaultJspWorkDir();

        if (this.compileoutdir == null)
            this.compileoutdir = getDefaultJspWorkDir();

        // Without a map directory, the file goes into the context root's WEB-INF.
        if (this.mapdir == null)
            this.mapdir = getContextRoot() + File.separator + "WEB-INF";

        // One trailing separator is dropped so the join adds only one: "/app/WEB-INF/" becomes
        // "/app/WEB-INF", giving "/app/WEB-INF/jeus_jspmap.xml".
        if (this.mapdir.endsWith(File.separator))
            this.mapdir = this.mapdir.substring(0, this.mapdir.length() - 1);

        String mapfile = this.mapdir + File.separator + "jeus_jspmap.xml";

        jspxmlFile = new File(mapfile);

        try {
            if (!jspxmlFile.exists())
                jspxmlFile.createNewFile();
        } catch (IOException ioe) {
            throw new StartingException(2807, mapfile, ioe);
        }

        try {
            // FileOutputStream truncates an existing map file, so each run rewrites it from
            // scratch.
            writer = new PrintWriter(new FileOutputStream(mapfile));
        } catch (IOException ioe) {
            throw new StartingException(2808, mapfile, ioe);
        }

    }

    public void start() throws IOException {
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println();
        writer.println("<!DOCTYPE web-app PUBLIC '-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN' 'file:///D:/Jeus/config/dtds/web-app_2_3.dtd'>");
        writer.println();
        writer.println("<web-app>");
    }

    public void finish() throws IOException {
        String servletName, urlpattern;

        if (successList != null && successList.size() > 0) {
            Enumeration enumeration = successList.elements();

            while (enumeration.hasMoreElements()) {
                urlpattern = (String) enumeration.nextElement();
                // The servlet name is the URI minus its first character and its trailing ".jsp",
                // with slashes turned into dots. For example, "/sub/a.jsp" becomes servlet and
                // class "sub.a", mapped to "/sub/a.jsp".
                int pos = urlpattern.lastIndexOf(".jsp");
                servletName = urlpattern.substring(1, pos);
                servletName = servletName.replace('/', '.');

                writer.println("<servlet>");
                writer.println("  <servlet-name>" + servletName + "</servlet-name>");
                writer.println("  <servlet-class>" + servletName + "</servlet-class>");
                writer.println("</servlet>");
                writer.println("<servlet-mapping>");
                writer.println("  <servlet-name>" + servletName + "</servlet-name>");
                writer.println("  <url-pattern>" + urlpattern + "</url-pattern>");
                writer.println("</servlet-mapping>");
            }
        }

        writer.println("</web-app>");

        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }
    }

    public boolean isSameName() {
        return true;
    }

    /**
     * Used for both the work and output directory when either is missing, so generated classes
     * land in WEB-INF/classes.
     */
    public String getDefaultJspWorkDir() {
        return getContextRoot() + File.separator + "WEB-INF" + File.separator + "classes";
    }

}
