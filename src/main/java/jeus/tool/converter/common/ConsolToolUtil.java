/*
 * Asks on the console whether to go on, repeating the question until the answer is y or n. "y"
 * returns to the caller. "n", end of input, or a read error (logged, leaving the line null) ends
 * the JVM with status 0.
 */
package jeus.tool.converter.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

/**
 * ConsolToolUtil.java
 * 
 */
public class ConsolToolUtil
{
    public static void checkContinue()
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

        while (true)
        {
            System.out.println("continue(y) or quite(n)? ");

            String line = null;
            try
            {
                line = reader.readLine();
            }
            catch (IOException e)
            {
                JeusLogger.getLogger("jeus.converter").log(Level.SEVERE, "", e);
            }

            if (line == null || line.equalsIgnoreCase("n"))
            {
                System.exit(0);
            }
            else if (line.equalsIgnoreCase("y"))
            {
                return;
            }
        }
    }
}
