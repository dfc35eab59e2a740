/*
 * Holds one constant compile-time flag, debug, fixed at false.
 */
package jeus.connector;

public class Version {

    public static final boolean debug = false;
}
