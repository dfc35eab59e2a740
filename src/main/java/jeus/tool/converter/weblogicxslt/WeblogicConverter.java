/*
 * Command-line entry point that converts a WebLogic configuration to JEUS. main parses the
 * arguments into the instance fields, initializes the error message manager, then calls
 * processConversion, which dispatches on the convert type. The domain type passes the source path
 * and the merge and local-DTD flags to WLDomainToJeus. The ejb and ear types both go through
 * ProcessConversion2.convertModule, and ejb first hands the engine name to WLEJBToJeus. Outcomes
 * are printed to standard output, and main returns normally in every case.
 */
package jeus.tool.converter.weblogicxslt;

import jeus.tool.converter.weblogicxslt.wltojeus.ProcessConversion2;
import jeus.tool.converter.weblogicxslt.wltojeus.WLDomainToJeus;
import jeus.tool.converter.weblogicxslt.wltojeus.WLEJBToJeus;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class WeblogicConverter {
    /**
     * Set by parseArgs from the command line. SOURCE_PATH, TARGET_PATH and ENGINE_NAME stay null
     * when their flag is absent, and the two booleans become true only when their flag appears.
     */
    String CONVERT_TYPE = "domain";
    String SOURCE_PATH = null;
    String MODULE_NAME = null;
    String ENGINE_NAME = null;
    String TARGET_PATH = null;
    boolean MERGE = false;
    boolean LocalDtd = false;

    public static void main(String[] argv) {
        WeblogicConverter wlj = new WeblogicConverter();

        // Argument errors stop the run here, after the usage text is printed and before the
        // message manager is touched.
        if (!wlj.parseArgs(argv))
            return;

        try {
            // Any throwable during initialization ends the run before any conversion starts.
            ErrorMsgManager.init();
        } catch (Throwable t) {
            System.out.println("fail to initailized Error Message Manager");
            return;
        }

        wlj.processConversion();
    }

    public void processConversion() {
        try {
            if (CONVERT_TYPE.equalsIgnoreCase("domain")) {
                WLDomainToJeus cmd = new WLDomainToJeus();

                // TARGET_PATH and ENGINE_NAME play no part here, and MERGE is used only on this
                // branch.
                cmd.convertDomainToJeus(SOURCE_PATH, LocalDtd, MERGE);
            } else {
                ProcessConversion2 con = new ProcessConversion2();
                // Starts as the -t value, which may be null; the return value of convertModule
                // replaces it, so the success line shows where the module was written.
                String targetPath = TARGET_PATH;
                // module kind passed to convertModule: 1 for an EJB module, 0 for an EAR
                if (CONVERT_TYPE.equalsIgnoreCase("ejb")) {
                    // Static setter, called so the engine name is already set on WLEJBToJeus when
                    // convertModule runs.
                    WLEJBToJeus.setVariable(true, ENGINE_NAME);
                    targetPath = con.convertModule(1, SOURCE_PATH, TARGET_PATH, false, LocalDtd);
                } else if (CONVERT_TYPE.equalsIgnoreCase("ear")) {
                    targetPath = con.convertModule(0, SOURCE_PATH, TARGET_PATH, false, LocalDtd);
                }

                System.out.println("Convert " + SOURCE_PATH + " to " + targetPath + " successfully");
            }
        } catch (JeusException e) {
            System.out.println("Fail to convert " + SOURCE_PATH);
            System.out.println("detail : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean parseArgs(String[] args) {
        // Fewer than three tokens cannot hold a type plus one flag and its value, e.g. "ear -s" is
        // rejected.
        if (args.length < 3) {
            printUsage();
            return false;
        }

        CONVERT_TYPE = args[0];

        // Drops the type so the loop below always finds the next flag at index 0.
        args = removeElements(args, new int[]{0});

        if (!convertTypeValidate(CONVERT_TYPE)) {
            printUsage();
            return false;
        }

        // Each branch removes the tokens it consumed from the front, so the array shrinks on every
        // pass and the loop ends; a repeated flag overwrites the earlier value. Example: "ejb -s
        // app.jar -e eng1" leaves ["-s","app.jar","-e","eng1"], sets SOURCE_PATH to app.jar, then
        // ENGINE_NAME to eng1, then stops on an empty array.
        while (args.length > 0) {
            // A value-taking flag as the last token would make args[1] out of range, so it is
            // rejected before the branches read it.
            if (args.length < 2 && (args[0].equals("-s") || args[0].equals("-t") || args[0].equals("-e"))) {
                printUsage();
                return false;
            }
            if (args[0].equals("-s")) {
                SOURCE_PATH = args[1];
                args = removeElements(args, new int[]{0, 1});
            } else if (args[0].equals("-t")) {
                TARGET_PATH = args[1];
                args = removeElements(args, new int[]{0, 1});
            } else if (args[0].equals("-e")) {
                ENGINE_NAME = args[1];
                args = removeElements(args, new int[]{0, 1});
            } else if (args[0].equals("-merge")) {
                MERGE = true;
                args = removeElements(args, new int[]{0});
            } else if (args[0].equals("-localDtd")) {
                LocalDtd = true;
                args = removeElements(args, new int[]{0});
            } else {
                printUsage();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a copy without the given positions and keeps the order of the rest. The result
     * length is args.length minus idxs.length, so the indexes must be distinct and within the
     * array. Example: [a, b, c, d] with {0, 1}: i=0 and i=1 raise removed to 2, then c and d land
     * at 0 and 1.
     */
    public static String[] removeElements(String[] args, int[] idxs) {
        String[] temp = new String[args.length - idxs.length];

        int removed = 0;
        for (int i = 0; i < args.length; i++) {
            // Breaking out of the labelled block skips the copy for an index that is being
            // removed.
            flag: {
                for (int j = 0; j < idxs.length; j++) {
                    if (i == idxs[j]) {
                        removed++;
                        break flag;
                    }
                }
                temp[i - removed] = args[i];
            }
        }
        return temp;
    }

    /**
     * Compares case-insensitively, the same way processConversion does.
     */
    public boolean convertTypeValidate(String deployType) {
        if (!deployType.equalsIgnoreCase("domain") && !deployType.equalsIgnoreCase("ejb") &&
                !deployType.equalsIgnoreCase("ear")) {
            System.out.println("\n[ERROR] Convert Type must be one of : domain, ejb");
            return false;
        }
        return true;
    }

    protected static void printUsage() {
        System.out.println("\nusage: <> is required argument, [] is optional argument. ");
        System.out.println("--------------------------------------------------------------------");
        System.out.println("1. wltojeus domain <-s domain_dir> [-merge] [-localDtd]");
        System.out.println(" => convert all configuration and predeploy ear modules specified in config.xml");
        System.out.println(" => converted modules are saved to ear_home");
        System.out.println(" => if JeusMain.xml already exists, use [-merge] option ");
        System.out.println(" => if this machine can not connect to the internet, use [-localDtd] option ");
        System.out.println(" or, ");
        System.out.println("2. wltojeus ejb <-s source_path> [-e engine_name ] [-t target_path] [-localDtd]");
        System.out.println(" => -e option specifies ejb engine name to which deploy the module if you want to predeploy converted module,");
        System.out.println("    then dd files are copied to engine directory");
        System.out.println(" => -t option is target directory or full path including file name ");
        System.out.println("     if -t option is not used, the converted module is saved to ejb_home");
        System.out.println(" or, ");
        System.out.println("3. wltojeus ear <-s source_path> [-t target_path] [-localDtd]");
        System.out.println(" => -t option is target directory or full path including file name ");
        System.out.println("     if -t option is not used, the converted module is saved to ear_home");
        System.out.println("--------------------------------------------------------------------");
    }
}
