/*
 * Loads the product name and version parts from a class-path properties resource once, at class
 * load, and serves them, formatted, through static getters; main prints one of them, chosen by a
 * flag. Every failure is only reported on standard error, so fields not yet set keep their initial
 * values.
 */
package jeus.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class JeusVersion {
    private static final String VERSION_RESOURCE = "jeusversion.properties";

    private static String productName = "JEUS";
    private static String productVersion = "unknown";
    private static String majorVersion = "unknown";
    private static String fullVersion = "unknown";
    private static String buildVersion = "unknown";

    static {
        try {
            // Found through this class's own loader, so the resource name is resolved from the
            // class-path root.
            URL url = JeusVersion.class.getClassLoader().getResource(VERSION_RESOURCE);
            if (url == null) {
                // Thrown so the one catch below reports a missing resource like any other failure.
                throw new FileNotFoundException("Could not find " + VERSION_RESOURCE + " resource");
            }

            InputStream is = url.openStream();
            try {
                Properties p = new Properties();
                p.load(is);

                String name = p.getProperty("product.name");
                if (name == null) {
                    throw new Exception("there is not product.name property");
                }
                productName = name;

                String major = p.getProperty("product.major.version");
                if (major == null) {
                    throw new Exception("there is not product.major.version property");
                }
                majorVersion = major;

                // Fields are set as they are read. If a later property is missing, productName and
                // majorVersion may already hold loaded values while the three derived strings stay
                // unknown.
                String fixVersion = p.getProperty("product.fix.version");
                if (fixVersion == null) {
                    throw new Exception("there is not product.fix.version property");
                }

                String buildNumber = p.getProperty("build.number");
                if (buildNumber == null) {
                    throw new Exception("there is not build.number property");
                }

                // With name JEUS, major 8, fix 2 and build 123 this gives JEUS 8 (Fix#2), b123 and
                // 8.0.2-b123.
                productVersion = productName + " " + majorVersion + " (Fix#" + fixVersion + ")";
                buildVersion = "b" + buildNumber;
                fullVersion = majorVersion + ".0." + fixVersion + "-" + buildVersion;

            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (Throwable t) {
            System.err.println("[ERROR] Could not read " + VERSION_RESOURCE + " - " + t);
        }
    }

    public static String getProductName() {
        return productName;
    }

    public static String getVersion() {
        return productVersion;
    }

    public static String getMajorVersion() {
        return majorVersion;
    }

    public static String getFullVersion() {
        return fullVersion;
    }

    public static String getBuildVersion() {
        return buildVersion;
    }

    private JeusVersion() {
        // Do nothing.
    }

    public static void main(String[] args) {

        // Exactly one argument is required; an unrecognised one prints nothing.
        if ((args.length == 0) || (args.length > 1)) {
            System.out.println("Usage:\n" +
                               "\tjava -cp $JEUS_HOME/lib/system/jeus.jar " +
                               JeusVersion.class.getName() +
                               " [-v | -fv | -bv]");
            return;
        }

        if (args[0].equalsIgnoreCase("-v")) {
            System.out.println(JeusVersion.getVersion());
        } else if (args[0].equalsIgnoreCase("-fv")) {
            System.out.println(JeusVersion.getFullVersion());
        } else if (args[0].equalsIgnoreCase("-bv")) {
            System.out.println(JeusVersion.getBuildVersion());
        }
    }

}
