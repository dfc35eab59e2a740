package jeus.webservices.tools.ddinit;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.service.ServiceDdInitializer;

import org.xml.sax.SAXException;

/**
 * Command-line tool that writes the JEUS-specific deployment descriptors for one archive or
 * exploded directory.
 */
public class WebServicesDDInit {
    protected JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

    private String source;

    public static void main(String[] args) {
        try {
            WebServicesDDInit ddinit = new WebServicesDDInit();
            ddinit.run(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run(String[] args) throws IOException, JAXBException, SAXException {
        if (args.length == 0) {
            usage();
            return;
        }
        // parse the given arguments.
        if (!parseArguments(args)) {
            return;
        }
        // is arguments value acceptable?
        if (!validateArguments()) {
            return;
        }
        ServiceDdInitializer ddinit = new ServiceDdInitializer();

        AbstractArchive sourceArchive = null;
        // The module name is the text after the last separator, e.g. "/apps/foo.war" gives
        // "foo.war". With no separator, -1 + 1 = 0 keeps the whole string.
        String moduleName = source.substring(source.lastIndexOf(File.separator) + 1);
        // Only names ending in .jar, .war or .ear are opened as packed archives. Any other name is
        // opened as an exploded directory.
        if (moduleName.endsWith(".jar") || moduleName.endsWith(".war") || moduleName.endsWith(".ear"))
            sourceArchive = JarArchiveFactory.openArchiveStatic(source);
        else {
            sourceArchive = FileArchiveFactory.openArchiveStatic(source);
        }
        ddinit.setSourceArchive(sourceArchive);

        // Descriptors are generated and written only when at least one JEUS-specific descriptor is
        // absent.
        if (ddinit.doesAllJEUSDDExist()) {
            logger.log(Level.INFO, "All the JEUS-specific deployment descriptor exist.");
        } else {
            Object[] jeusDDs = ddinit.initJeusDescriptor();
            ddinit.writeDescriptor(null, jeusDDs);
            logger.log(Level.INFO, "JEUS-specific deployment descriptor are written.");
        }

    }

    /**
     * Displays the usage of WsddInit.
     *
     */
    private void usage() {
        logger.log(Level.INFO, "Usage: wsddinit source_archive_file");
        logger.log(Level.INFO, "    or wsddinit directory");
        logger.log(Level.INFO, "\nwhere ");
        logger.log(Level.INFO, "source_archive_file    specify the EAR/JAR/WAR archive");
        logger.log(Level.INFO, "directory               specify the directory to which EAR/JAR/WAR archive is exploded");

    }

    /**
     * parses the given arguments.
     *
     * @param args command-line arguments
     * @return true if parsing is correctly done, otherwise false.
     */
    private boolean parseArguments(String[] args) {
        try {
            String value = null;

            for (int i = 0; i < args.length; i++) {
                // Null entries are skipped, matching the other tools that null out consumed
                // arguments.
                if (args[i] == null) continue;

                // if invalid option is specified.
                if (args[i].startsWith("-")) {
                    logger.log(Level.INFO, new StringBuffer().append("[ERROR] Invalid option '").append(args[i]).append("' is specified.").toString());
                    return false;
                }

                // if a source archive or directory is already specified.
                if (source != null) {
                    logger.log(Level.INFO, "[ERROR] Multiple archive or diretory can not be specified.");
                    return false;
                }

                source = args[i];
            }
        } catch (IllegalArgumentException ex) {
            System.err.println(new StringBuffer().append("[Error] ").append(ex.toString()).toString());
            return false;
        }

        return true;
    }

    /**
     * checks if all the appropriate options are given and their values are
     * acceptable.
     *
     * @return true if all the given options are appropriate.
     */
    private boolean validateArguments() {
        if (source == null) {
            logger.log(Level.INFO, "[ERROR] Source archive or directory must be specified.");
            return false;
        }
        return true;
    }

    /**
     * @param args command-line arguments
     * @param i index of the option
     * @return argument value
     * @throws IllegalArgumentException if the option's argument is missing.
     */
    private String getArgValue(String[] args, int i) throws IllegalArgumentException {

        if (i + 1 < args.length)
            return args[i + 1];
        else {
            throw new IllegalArgumentException(new StringBuffer().append("Option argument missing : ").append(args[i]).toString());
        }
    }
}
