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
    public static char[] readPasswordSecurely() throws IOException {
        Console console = System.console();
        if (console != null) {
            return console.readPassword();
        }
        String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
        return line == null ? null : line.toCharArray();
    }
}
