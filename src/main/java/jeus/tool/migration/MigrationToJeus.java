/*
 * Command-line entry point that converts an EJB jar from a supported vendor's format into a JEUS
 * module. main has parseArgs fill static fields, and validationArgs then checks and normalizes the
 * paths, setting moduleType as a side effect. Only after that does migration pick a
 * DescriptorAnalyzer, get a JeusXmlCreator, write jeus-ejb-dd.xml and save the module. All state
 * lives in static fields, so these steps must run in that order.
 */
package jeus.tool.migration;

import java.io.File;

import jeus.tool.migration.descanalyzer.DescriptorAnalyzer;
import jeus.tool.migration.descanalyzer.WS5EjbDescAnalyzer;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreator;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreatorFactory;
import jeus.tool.migration.util.MigrationException;
import jeus.tool.migration.util.PathParser;
import jeus.tool.migration.util.PrintLog;

public class MigrationToJeus {
    private static String sourcePath;
    private static String vendor;
    private static String savePath;
    private static int moduleType;

    private static final int UNDEFINED = -1;
    private static final int JAR = 1;

    /**
     * Vendor codes are indexes into vendors, so WS5 must stay equal to the position of "ws5" in
     * that array.
     */
    private static final int WS5 = 0;

    private static String[] vendors = {"ws5"};
    private static boolean printFlag = false;
    private static String FS = File.separator;

    public static void main(String[] args) {
        if (args.length == 1 && args[0].equals("-version")) {
            printVersion();
            return;
        }
        // Fewer than four arguments cannot hold both required pairs; "-v ws5 -s sample.jar" is
        // exactly four.
        if (args.length < 4) {
            printHelp();
        } else {
            String errorMessage = parseArgs(args);

            PrintLog.print("[ERROR]", errorMessage);

            if (errorMessage != null) {
                printHelp();
                return;
            }
            migration();
        }
    }

    private static void migration() {
        System.out.println("\n [NOTE] miration begins");
        JeusXmlCreatorFactory creatorFactory = new JeusXmlCreatorFactory();

        DescriptorAnalyzer theAnalyzer;

        // moduleType is JAR only after findModuleType saw a .jar extension during validation; for
        // any other value nothing is done.
        if (moduleType == JAR) {
            switch (findVendor(vendor)) {
                case WS5:
                    theAnalyzer = new WS5EjbDescAnalyzer();
                    break;
                default:
                    theAnalyzer = null;
                    break;
            }

            JeusXmlCreator theXmlCreator = null;

            // The three stages run in order, and each failure prints its detail and returns. The
            // XML is therefore never written if conversion failed, and the module is never saved
            // if writing failed.
            try {
                theXmlCreator = theAnalyzer.getXmlCreator(creatorFactory, sourcePath, savePath, printFlag);

            } catch (MigrationException me) {
                System.out.println("\n [NOTE] fail to convert jeus-ejb-dd.xml");
                System.out.println(" detail : " + me.getMessage());
                return;
            }
            System.out.println("\n [NOTE] convert jeus-ejb-dd.xml successfully");

            try {
                theXmlCreator.writeXML();
            } catch (MigrationException me) {
                System.out.println("\n [NOTE] fail to save jeus-ejb-dd.xml");
                System.out.println("detail : " + me.getMessage());
                return;
            }
            System.out.println(" [NOTE] save jeus-ejb-dd.xml successfully");

            try {
                theXmlCreator.saveModule();
            } catch (MigrationException me) {
                System.out.println("\n [NOTE] fail to save modulle");
                System.out.println(" detail : " + me.getMessage());
                return;
            }
            System.out.println(" [NOTE] save module successfully");
        }
    }

    /**
     * Each token is checked against the known flags, and the next token becomes that flag's value;
     * value tokens are checked as flags too. A repeated flag keeps its last value. A trailing -v
     * or -s returns an error at once, while a trailing -sp is skipped so the default save path
     * applies. -version only prints here, and parsing continues.
     */
    private static String parseArgs(String[] args) {
        String msg = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-v")) {
                if (i + 1 >= args.length) {
                    msg = "<-v vendor> must be specifed.";
                    return msg;
                } else vendor = args[i + 1];
            } else if (args[i].equals("-s")) {
                if (i + 1 >= args.length) {
                    msg = "<-s source module path> must be specifed.";
                    return msg;
                } else sourcePath = args[i + 1];
            } else if (args[i].equals("-sp")) {
                if (i + 1 >= args.length) continue;
                else savePath = args[i + 1];
            } else if (args[i].equals("-preview")) {
                printFlag = true;
            } else if (args[i].equals("-version")) {
                printVersion();
            }
        }
        return validationArgs();
    }

    private static void printVersion() {
        System.out.println("\n <Version Info> ");
        System.out.println(" Jeus : JEUS 4.2.3.12");
        System.out.println(" Migration Tool Version : " + MigrationToolVersion.full_version);
    }

    /**
     * Returns the first problem as a message, or null when the paths are usable; on success both
     * paths are absolute and moduleType is set.
     */
    private static String validationArgs() {
        if (sourcePath == null) {
            return "<-s source module path> must be specifed.";
        }
        if (findVendor(vendor) == UNDEFINED) {
            return "<-v vendor> must be ws5";
        }
        // Without -sp, the save path is the working directory joined with the second element
        // PathParser returns for the source path. If that element is sample.jar and the working
        // directory is /work, this gives /work/./sample.jar, because the absolute path of "."
        // keeps the dot.
        if (savePath == null) {
            String[] DirAndFile = PathParser.separateDirAndFile(sourcePath);
            savePath = (new File(".").getAbsolutePath()) + FS + DirAndFile[1];
        }

        File source = new File(sourcePath);
        File destination = new File(savePath);

        sourcePath = source.getAbsolutePath();
        savePath = destination.getAbsolutePath();

        System.out.println("\n [NOTE] source path : " + sourcePath);
        System.out.println(" [NOTE] save path : " + savePath);

        if (source.isDirectory()) {
            return "<-s source module path> must include file name.";
        }
        if (destination.isDirectory()) {
            return "<-sp save path> must include file name.";
        }

        if (!source.exists()) {
            return "file does not exist in source path.";
        }
        // The comparison is on strings made absolute above, so a relative name and its absolute
        // form compare equal.
        if (sourcePath.equals(savePath)) {
            return "save path and source path are the same. set another save path.";
        }

        // findModuleType also sets moduleType, which migration reads later; a non-null result is
        // the unsupported extension.
        if (findModuleType(sourcePath) != null) {
            return findModuleType(sourcePath) + " file is not supported.";
        }

        destination = new File(savePath);
        // Creates the save path's missing parent directory so the module can be written there.
        if (!destination.getParentFile().exists()) {
            destination.getParentFile().mkdir();
        }
        return null;
    }

    private static void printHelp() {
        System.out.println();
        System.out.println(" MIGRATION TOOL*****************************************************************");
        System.out.println(" [Note] check properties file path specifeid");
        System.out.println(" usage: <> is required argument, [] is optional argument.");
        System.out.println(" -------------------------------------------------------------------------------");
        System.out.println(" migration <-v vendor> <-s source module path> [-sp save path] [-preview] [-version]");
        System.out.println(" -------------------------------------------------------------------------------");
        System.out.println(" <-v vendor> must be ws5");
        System.out.println(" if [-sp save path] not specified, current working directory will be the destination.");
        System.out.println(" [-preview] option shows processing flow");
        System.out.println(" [-version] option shows jeus version and migration tool version");
        System.out.println(" example : migration -v ws5 -s D:\\module\\sample.jar -sp D:\\module\\sample_jeus.jar");
        System.out.println("           migration -v ws5 -s sample.jar -sp sample_jeus.jar");
        System.out.println(" *******************************************************************************");
    }

    /**
     * A null vendor, when -v was never given, gives UNDEFINED because equals(null) is false.
     */
    private static int findVendor(String vendor) {
        for (int i = 0; i < vendors.length; i++) {
            if (vendors[i].equals(vendor)) return i;
        }
        return UNDEFINED;
    }

    private static String findModuleType(String sourcePath) {
        // The extension is the last four characters, so "sample.jar" gives ".jar" and "x.ear"
        // gives ".ear". A path shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String extension = sourcePath.substring(sourcePath.length() - 4, sourcePath.length());
        if (extension.equals(".jar")) {
            moduleType = JAR;
        }
        else {
            moduleType = UNDEFINED;
            return extension;
        }
        return null;
    }
}
