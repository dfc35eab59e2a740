/*
 * Reports the use of deprecated system properties. Each overload first passes the key to
 * removeFromMissingPropertySet, then reads it with System.getProperty, and logs a message only
 * when the property is set and the level is loggable. Every overload returns true whatever the
 * property holds, so the result carries no value read from the property.
 */
package jeus.util.properties;

import java.util.logging.Level;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_DeprecatedProperties;

public class JeusDeprecatedPropertyValues extends JeusBootstrapPropertyValues {
    private static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
    
    /**
     * The logged message names both the deprecated key and its replacement key.
     */
    public static boolean getBooleanSystemProperty(String deprecatedSchema, String replacedSchema) {
        removeFromMissingPropertySet(deprecatedSchema);
        String value = System.getProperty(deprecatedSchema);
        if((value != null) && (logger.isLoggable(JeusMessage_DeprecatedProperties._1_LEVEL)))
            logger.log(JeusMessage_DeprecatedProperties._1_LEVEL, JeusMessage_DeprecatedProperties._1, deprecatedSchema,
            		replacedSchema);
        return true;
    }
    
    public static boolean getBooleanSystemProperty(String property) {
        removeFromMissingPropertySet(property);
        String value = System.getProperty(property);
        if((value != null) && (logger.isLoggable(JeusMessage_DeprecatedProperties._2_LEVEL)))
            logger.log(JeusMessage_DeprecatedProperties._2_LEVEL, JeusMessage_DeprecatedProperties._2, property);
        return true;
    }
    
    /**
     * Logs at SEVERE with the caller-supplied message number instead of a fixed message from
     * JeusMessage_DeprecatedProperties.
     */
    public static boolean getBooleanSystemProperty(String schema, int msgNum) {
        removeFromMissingPropertySet(schema);
        String value = System.getProperty(schema);
        if((value != null) && (logger.isLoggable(Level.SEVERE)))
            logger.log(Level.SEVERE, msgNum, schema);
        
        return true;
    }
}
