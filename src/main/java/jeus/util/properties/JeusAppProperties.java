/*
 * Holds application deployment and compilation settings as static fields, each read once from a
 * system property when the class is first initialized and fixed from then on. Most use the lookups
 * inherited from JeusProperties, while the class-loading choice and the five deployment flags at
 * the end go through JeusBootstrapPropertyValues. JeusEJBProperties copies three of the compiler
 * settings, so initializing that class also initializes this one.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusAppProperties extends JeusProperties {
    /**
     * Restricted to the two listed choices, SHARED and ISOLATED, through the bootstrap lookup
     * rather than the inherited one.
     */
    public static final String DEFAULT_CLASSLOADING =
            JeusBootstrapPropertyValues.getChoiceSystemProperty("jeus.classloading", "SHARED", "ISOLATED");

    public static final String APP_COMPILER_OPTION =
            getSystemProperty("jeus.compiler.option");
    public static final String APP_COMPILER_CLASSPATH =
            getSystemProperty("jeus.compiler.classpath");
    /**
     * Accepts one of two choices, batch or each; JeusEJBProperties exposes this same value as
     * EJB_COMPILER_MODE.
     */
    public static final String APP_COMPILER_MODE =
            getChoiceSystemProperty("jeus.app.compiler.mode", "batch", "each");
    public static final String APP_COMPILER_ERROR_REPORT =
            getSystemProperty("jeus.app.compiler.error.report", "false");

    /**
     * Passes the empty string as the default rather than null.
     */
    public static final String APP_COMPILER_FAILCHECK =
            getSystemProperty("jeus.app.compiler.failcheck", "");

    /**
     * Read with the int lookup and widened to long on assignment, as is the wait count below; the
     * property itself is parsed as an int.
     */
    public static final long EJB_REMOTE_COMPILE_FLUSH_PERIOD =
            getIntSystemProperty("jeus.ejb.compiler.remote.period", 1000);

    public static final long EJB_REMOTE_COMPILE_WAIT_COUNT =
            getIntSystemProperty("jeus.ejb.compiler.remote.waitCount", 60);
    
    /** Whether the sources generated for an application are kept. */
    public static final boolean APP_KEEP_GENERATED = getBooleanSystemProperty("jeus.app.keep-generated", false);

    public static final int DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT = getIntSystemProperty("jeus.app.graceful-timeout", 0);
    public static final boolean ALLOW_DEPRECATED_DD = getBooleanSystemProperty("jeus.app.allow-deprecated-dd", false);

    public static final boolean CLEANUP_DEPLOYED_IMAGE = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.application.cleanup-deployed-image", true);
    public static final boolean PERSISTENT_DEPLOY = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.app.deploy.persistent", true);
    public static final boolean CONCURRENT_BOOT_DEPLOY = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.deploy.concurrent", true);
    public static final boolean IGNORE_NOT_FOUND_CLASSES =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.deploy.ignore-not-found-classes", false);
    public static final boolean CONCURRENT_RUNTIME_DEPLOY =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.deploy.concurrent.runtime", false);
}
