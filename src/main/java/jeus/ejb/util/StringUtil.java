/*
 * Collects the output of a child process and turns comma-separated argument text into typed call
 * arguments.
 */
package jeus.ejb.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.EJBServerException;

/**
 * String helpers of the EJB engine's tools.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** Everything a finished process wrote, its standard output then its error output. */
    public static String getStringFromInputStream(Process p) throws IOException {
        final InputStream errIn = p.getErrorStream();
        final String[] errText = new String[1];
        final IOException[] errFail = new IOException[1];
        // Standard error is drained on its own thread while this thread reads standard output. If
        // one pipe fills while the other is being read, the child can block.
        Thread errReader = new Thread() {
            public void run() {
                try {
                    errText[0] = read(errIn);
                } catch (IOException e) {
                    errFail[0] = e;
                }
            }
        };
        errReader.start();
        String out = read(p.getInputStream());
        boolean interrupted = false;
        // An interrupt does not end the join; the wait is retried so the error text is complete.
        while (true) {
            try {
                errReader.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // Restores the interrupt flag that the join loop cleared.
        if (interrupted)
            Thread.currentThread().interrupt();
        if (errFail[0] != null)
            throw errFail[0];
        String err = errText[0];
        try {
            // Runs after both streams have reached their end.
            p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Example: output "ok\n" with no error text returns "ok\n" unchanged.
        return err.length() == 0 ? out : out + err;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            for (int n = in.read(buf); n >= 0; n = in.read(buf))
                bytes.write(buf, 0, n);
        } finally {
            in.close();
        }
        // The bytes are decoded with the platform's default charset.
        return bytes.toString();
    }

    /**
     * The arguments of a method call written as text, "a, b, c", one per parameter type
     * (primitives and String).
     */
    public static Object[] getArgumentObjectsFromString(Class[] types, String args) throws EJBServerException {
        List values = new ArrayList();
        if (args != null && args.trim().length() != 0) {
            // The limit of -1 keeps empty trailing parts, so "1,," yields three values. The parts
            // are not trimmed, so "1, 2" passes " 2" on.
            String[] parts = args.split(",", -1);
            for (int i = 0; i < parts.length; i++)
                values.add(parts[i]);
        }
        // Null or blank args give zero values; for example, two types with "" throw here.
        if (values.size() != types.length)
            throw new EJBServerException("expected " + types.length + " arguments but got " + values.size() + ": " + args);
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            result[i] = EJBServer.getObjectFromString(types[i], (String) values.get(i));
        return result;
    }
}
