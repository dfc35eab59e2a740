/*
 * Launches the console by passing the class name of its main class and the command-line arguments
 * to the inherited Bootstrapper launch routine.
 */
package jeus.tool.console;

import jeus.server.Bootstrapper;

/**
 * This class is a launcher class for console.
 */
public class ConsoleBootstrapper extends Bootstrapper {
    private static final String JEUS_CONSOLE_CLASS_NAME = "jeus.tool.console.console.ConsoleMain";

    public static void main(String[] args) {
        Bootstrapper bootstrapper = new ConsoleBootstrapper();

        bootstrapper.main(JEUS_CONSOLE_CLASS_NAME, args, 0);
    }
}
