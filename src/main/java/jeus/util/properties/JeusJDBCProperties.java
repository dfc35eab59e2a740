/*
 * Holds JDBC pool and XA behaviour switches, each read once from a system property through the
 * lookups inherited from JeusProperties.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusJDBCProperties extends JeusProperties {

    public static final boolean SYBASE_DEBUG = getBooleanSystemProperty("jeus.jdbc.debug.sybase", false);
    public static final boolean ENABLE_USE_AFTER_CLOSE =
            getBooleanSystemProperty("jeus.jdbc.blackbox.enableAfterClose", false);
    /** Statements of a local XA connection are wrapped so that they hand back their wrapped connection. */
    public static final boolean USE_STATEMENT_WRAPPER = getBooleanSystemProperty("jeus.jdbc.use-statement-wrapper", true);
    public static final boolean IGNORE_XA_END_ERROR = getBooleanSystemProperty("jeus.jdbc.ignore-xa-end-error", false);
    public static final boolean APPLY_REMAINING_TRANSACTION_TIMEOUT =
            getBooleanSystemProperty("jeus.jdbc.apply-remaining-tx-timeout", true);

    /**
     * Passes null as the default value, so readers of this field must handle null.
     */
    public static final String ONS_CONFIGURATION = getSystemProperty("jeus.jdbc.ons-configuration", null);
}
