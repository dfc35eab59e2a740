/*
 * Compiles the source by running the JDK's javac executable as a separate process, with the
 * configured options first and then -encoding, -classpath, -d and the source file. It polls every
 * 500 ms for the process to exit, draining stdout and stderr into a buffer while it runs. A
 * non-zero exit code throws JspCompileException carrying the collected output, and a zero exit
 * code sets errorMessage to the empty string. The process is killed on interrupt, or when the
 * calling request worker reports it is no longer running.
 */
package jeus.servlet.jsp.compiler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jeus.servlet.engine.RequestProcessor;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class JavacJavaCompiler extends JavaCompiler {
    private static final String fs = System.getProperty("file.separator");

    public JavacJavaCompiler(String classPath, String encoding, String outDir, String opt, String source) {
        super(classPath, encoding, outDir, opt, source);
    }

    @Override
    public void compile() throws JspCompileException {
        Process java_compiler = null;
        String[] argv = null;
        String command = JeusBootstrapProperties.JDK_HOME + fs + "bin" + fs + "javac";
        int i = 0;

        if (encoding != null) {
            // Eight slots are needed: the command, two for -encoding, two for -classpath, two for
            // -d and the source. With two options the array therefore has 10 entries.
            argv = new String[8 + option.length];
            argv[i++] = command;

            if (option.length > 0) {
                for (int j = 0; j < option.length; j++) {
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
            // Six fixed slots are needed when no -encoding pair is added.
            argv = new String[6 + option.length];
            argv[i++] = command;

            if (option.length > 0) {
                for (int j = 0; j < option.length; j++) {
                    argv[i++] = option[j];
                }
            }

            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i++] = source;
        }

        // The joined command line is used only for the log message below.
        StringBuffer sbuf = new StringBuffer();
        for (int j = 0; j < argv.length; j++)
            sbuf.append(" " + argv[j] + " ");

        if (logger.isLoggable(JeusMessage_WebContainer5._5301_LEVEL)) {
            logger.log(JeusMessage_WebContainer5._5301_LEVEL, JeusMessage_WebContainer5._5301,
                    new String[]{"javac :", sbuf.toString()});
        }
        checkOutputDirectory();
        RequestProcessor worker = null;

        try {
            // The cast succeeds only on a request worker thread. Elsewhere worker stays null, and
            // the "too long" kill check below is skipped.
            worker = (RequestProcessor) Thread.currentThread();
        } catch (ClassCastException cce) {
            worker = null;
        }

        try {
            Runtime runtime = Runtime.getRuntime();
            java_compiler = runtime.exec(argv);
        } catch (IOException ioe) {
            throw new JspCompileException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5585), ioe);
        }

        int err = 0;
        int avail = 0;
        BufferedInputStream outStream = new BufferedInputStream(java_compiler.getInputStream(), 4096);
        BufferedInputStream errStream = new BufferedInputStream(java_compiler.getErrorStream(), 4096);
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int exitVal = 0;

        try {
        // exitValue throws IllegalThreadStateException while javac is still running, which sends
        // control to the draining branch. The loop ends only on a zero exit code or by throwing.
        while (true) {
            try {
                Thread.currentThread().sleep(500);
            } catch (InterruptedException iEx) {
                // The interrupt flag is restored before the process is destroyed and the failure
                // is reported.
                Thread.currentThread().interrupt();
                java_compiler.destroy();
                errorMessage = ("compilation interrupted. process killed." + byteOutStream.toString());
                throw new JspCompileException(ErrorMsgManager.getLocalizedString(
                        JeusMessage_WebContainer5_4._5586, new String[]{source, errorMessage}));
            }

            try {
                exitVal = java_compiler.exitValue();

                if (exitVal != 0) {
                    try {
                        // On failure, whatever output is still buffered is read so the message
                        // contains javac's diagnostics. available() keeps these reads from
                        // blocking.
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
                    } catch (IOException exIO) {
                    }

                    errorMessage = " " + byteOutStream.toString();
                    throw new JspCompileException(ErrorMsgManager.getLocalizedString(
                            JeusMessage_WebContainer5_4._5586, new String[]{source, errorMessage}));
                } else {
                    errorMessage = "";
                    break;
                }
            } catch (IllegalThreadStateException ex) {
                try {
                    // Reading output while javac runs keeps the child from blocking on a full pipe
                    // buffer. The same buffer later supplies the error text.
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

                    // A worker that is no longer running is taken as the signal to abandon the
                    // compile. The partial output is appended to the message.
                    if (worker != null && !worker.isRunning()) {
                        java_compiler.destroy();
                        errorMessage = ("compilation time is too long. process killed." + byteOutStream.toString());
                        throw new JspCompileException(ErrorMsgManager.getLocalizedString(
                                JeusMessage_WebContainer5_4._5586, new String[]{source, errorMessage}));
                    }
                } catch (IOException exIO) {
                }
            }
        }
        } finally {
            // The finally block closes all three process streams on every exit path and ignores
            // close errors.
            try { outStream.close(); } catch (IOException e) { }
            try { errStream.close(); } catch (IOException e) { }
            try { java_compiler.getOutputStream().close(); } catch (IOException e) { }
        }
    }
}
