/*
 * Holds one public, mutable static boolean that starts as false.
 */
package jeus.jms.common.util;

public class ServerFlag {
    public static boolean ON_VM = false;
}
