/*
 * Holds the scheduler's version string as a public constant.
 */
package jeus.schedule;

public class Version {
    public final static String version = "JEUS Scheduler version : 4.0.0.0";
}
