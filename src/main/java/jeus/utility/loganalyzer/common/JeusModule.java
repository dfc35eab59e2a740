/*
 * Holds one static list of module names shared by all instances, null until a subclass constructor
 * assigns it.
 */
package jeus.utility.loganalyzer.common;

public class JeusModule {
    public static String[] moduleList = null;

    public JeusModule() {
        super();
    }
}
