package jeus.security.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a password from the terminal without echoing it; without a terminal it reads a line of
 * the standard input.
 */
public class SecurePasswordReader {
    /** One reader for all calls: a reader per call would swallow the lines buffered after its own. */
    private static BufferedReader in;

    public static char[] readPasswordSecurely() throws IOException {
        Console console = System.console();
        if (console != null) {
            return console.readPassword();
        }
        synchronized (SecurePasswordReader.class) {
            if (in == null) {
                in = new BufferedReader(new InputStreamReader(System.in));
            }
        }
        String line = in.readLine();
        return line == null ? null : line.toCharArray();
    }
}
