/*
 * Compiles one source file by launching an external `javac` process with the configured options,
 * encoding, classpath and output directory. It polls the process every 500 ms and collects its
 * stdout and stderr into one buffer while it runs. The collected text becomes `errorMessage` and
 * goes into a `JspCompileException` on a nonzero exit, on interruption, or when the calling
 * `RequestProcessor` stops running. A zero exit sets `errorMessage` to the empty string.
 */
package jeus.servlet.jspclassic.compiler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.util.Debugger;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

public class JavacJavaCompiler extends JavaCompiler {

    public JavacJavaCompiler(String classPath, String encoding, String outDir, String option, String source) {
        super(classPath, encoding, outDir, option, source);
    }

    public void compile() throws JspCompileException {

        Process java_compiler = null;
        String argv[] = null;
        int i = 0;

        // The array size counts `"javac"`, the options, `-classpath cp`, `-d out` and the source,
        // which is 6 slots, plus 2 for `-encoding enc`. For example, two options with an encoding
        // need 10 slots.
        if (encoding != null) {
            argv = new String[8 + option.length];
            argv[i++] = "javac";
            if (option.length > 0) {
                for (int j =0; j < option.length; j++) {
                    argv[i++] = option[j];
                }
            }
            argv[i++] = "-encoding";
            argv[i++] = encoding;
            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i++] = source;
        } else {
            argv = new String[6 + option.length];
            argv[i++] = "javac";
            if (option.length > 0) {
                for (int j =0; j < option.length; j++) {
                    argv[i++] = option[j];
                }
            }
            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i++] = source;
        }

        // In test mode the full command line is logged before launch.
        if (ErrorLogger.TEST_MODE) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("command : ");
            for (int j = 0; j < argv.length; j++) {
                sbuf.append(new StringBuffer().append(" ").append(argv[j]).append(" ").toString());
            }
            Debugger.debug("Javac", sbuf.toString());
        }

        // The output directory passed to `-d` must exist before `javac` runs.
        checkOutputDirectory();
        RequestProcessor worker = null;

        // A worker exists only when compiling on a `RequestProcessor` thread; on any other thread
        // it stays null and the running check below is skipped.
        try {
            worker = (RequestProcessor)Thread.currentThread();
        }
        catch(ClassCastException cce) { worker = null; }

        try {
            Runtime runtime = Runtime.getRuntime();
            java_compiler = runtime.exec(argv);
        } catch (IOException ioe) {
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(2585), ioe);
        }

        int err = 0;
        int avail = 0;
        BufferedInputStream outStream = new BufferedInputStream(java_compiler.getInputStream(), 4096);
        BufferedInputStream errStream = new BufferedInputStream(java_compiler.getErrorStream(), 4096);
        // Output from both pipes accumulates here across polls. Draining the pipes while waiting
        // keeps the child process from stalling on full pipe buffers.
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];

        // Polls every 500 ms; an interrupt kills the process and fails the compile. exitValue
        // throws IllegalThreadStateException while javac is still running, which leads to the
        // drain branch.
        try {
        for (int exitVal = 0; true; ) {
            try {
                Thread.currentThread();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers further up still see the interruption.
                Thread.currentThread().interrupt();
                java_compiler.destroy();
                errorMessage = new StringBuffer().append("compilation interrupted. process killed.").append(byteOutStream.toString()).toString();
                throw new JspCompileException(ErrorMsgManager.getLocalizedString(2586, new String[] { source, errorMessage }));
            }

            try {
                exitVal = java_compiler.exitValue();
                // On a nonzero exit, whatever output remains is drained, then everything collected
                // is reported as the compile error.
                if (exitVal != 0) {
                    try {
                        while ((avail = outStream.available()) > 0) {
                            buffer = new byte[avail];
                            err = outStream.read(buffer, 0, avail);
                            byteOutStream.write(buffer, 0, err);
                        }
                        while ((avail = errStream.available()) > 0) {
                            buffer = new byte[avail];
                            err = errStream.read(buffer, 0, avail);
                            byteOutStream.write(buffer, 0, err);
                        }
                    } catch (IOException exIO) {}

                    errorMessage = new StringBuffer().append(" ").append(byteOutStream.toString()).toString();
                    throw new JspCompileException(ErrorMsgManager.getLocalizedString(2586,  new String[] { source, errorMessage }));
                } else {
                    // Success clears `errorMessage`, and any output collected from a successful
                    // run is discarded.
                    errorMessage = "";
                    break;
                }
            } catch (IllegalThreadStateException ex) {
                try {
                    while ((avail = outStream.available()) > 0) {
                        buffer = new byte[avail];
                        err = outStream.read(buffer, 0, avail);
                        byteOutStream.write(buffer, 0, err);
                    }
                    while ((avail = errStream.available()) > 0) {
                        buffer = new byte[avail];
                        err = errStream.read(buffer, 0, avail);
                        byteOutStream.write(buffer, 0, err);
                    }

                    // Once the worker thread reports it is no longer running, the compile is
                    // abandoned and the process is destroyed.
                    if (worker != null && ! worker.isRunning()) {
                        java_compiler.destroy();
                        errorMessage = new StringBuffer().append("compilation time is too long. process killed.").append(byteOutStream.toString()).toString();
                        throw new JspCompileException(ErrorMsgManager.getLocalizedString(2586, new String[] { source, errorMessage }));
                    }
                } catch (IOException exIO) {}
            }
        }
        } finally {
            // Runs on every exit path, including each throw, so the three process streams are
            // always closed.
            try { outStream.close(); } catch (IOException e) {}
            try { errStream.close(); } catch (IOException e) {}
            try { java_compiler.getOutputStream().close(); } catch (IOException e) {}
        }
    }
}
