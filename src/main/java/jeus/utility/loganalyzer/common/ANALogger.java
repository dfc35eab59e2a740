package jeus.utility.loganalyzer.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A utillity class that shows message with exception's stack traces to dialog.
 * 
 */

public class ANALogger{

    private static AnyMessageShowDialog resultDlg;

    private static StringWriter out = null;

    private static PrintWriter pout = null;

    private static final String stackTrPrefix = "<<__Exception__>>";

    private static final String stackTrPostfix = "<<__!Exception__>>";

    /**
     * Shows message with message dialog. ANALogger#log shows message with the
     * stack trace of Exception t. <br>
     * In case t is instance of LogAnalyzerException cast it then, printing out
     * the stackTrace of RootCause.
     * 
     * @param msg
     *            message string
     * @param t
     *            instance of Exception
     */
    public static void log(String msg, Throwable t) {
        // Each call replaces the shared static writers, so the dialog text holds only the traces
        // printed during this call.
        out = new StringWriter();
        pout = new PrintWriter(out, true);

        printStackTraces(t);
        // For a LogAnalyzerException the root cause gets its own marked block after the wrapper's
        // trace.
        if (t instanceof LogAnalyzerException) {
            Throwable rootCauseException = ((LogAnalyzerException) t)
                    .getRootCause();
            printStackTraces(rootCauseException);
        }

        resultDlg = new AnyMessageShowDialog(msg, out.toString());
        resultDlg.showDialog();
    }

    /**
     * Each trace is framed by the markers, so a block reads "\n<<__Exception__>>\n", then the
     * trace, then "\n<<__!Exception__>>".
     */
    private static void printStackTraces(Throwable t) {
        out.write("\n" + stackTrPrefix + "\n");
        innerPrintStackTraces(t);
        out.write("\n" + stackTrPostfix);
    }

    /**
     * Prints the stack trace through pout, then appends "toString : message" straight to out; both
     * write into the same StringWriter, so the order holds.
     */
    private static void innerPrintStackTraces(Throwable t) {
        Throwable nextT = null;

        if (nextT != null)
            innerPrintStackTraces(nextT);
        else
            t.printStackTrace(pout);

        out.write(t.toString() + " : " + t.getMessage());
    }

}
