/*
 * Compiles one generated servlet source through the platform compiler from javax.tools. It builds
 * a javac-style argument list from the options, encoding, classpath and output directory held by
 * JavaCompiler. Compiler output is captured in memory and kept as the error message, and compile
 * failures also carry that output.
 */
package jeus.servlet.jspclassic.compiler;

import java.io.ByteArrayOutputStream;

import jeus.servlet.util.Debugger;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;


public class SunJavaCompiler extends JavaCompiler {
    public SunJavaCompiler(String classPath, String encoding, String outDir, String opt, String source) {
        super(classPath, encoding, outDir, opt, source);
    }

    public void compile() throws JspCompileException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        javax.tools.JavaCompiler compiler = javax.tools.ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null on a runtime without the compiler tool, so compile
        // fails here before building any arguments.
        if (compiler == null) {
            errorMessage = "[system Java compiler is not available]";
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, errorMessage}));
        }
        String[] argv = null;
        int i = 0;

        // Argument order is user options first, then -encoding when set, -classpath, -d and
        // finally the source file. That gives seven fixed slots with an encoding and five without,
        // so options ["-g"] with an encoding give eight entries.
        if (encoding != null) {
            argv = new String[7 + option.length];
            if (option.length > 0) {
                for (int j = 0; j < option.length; j++)
                    argv[i++] = option[j];
            }
            argv[i++] = "-encoding";
            argv[i++] = encoding;
            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i++] = source;
        } else {
            argv = new String[5 + option.length];
            if (option.length > 0) {
                for (int j = 0; j < option.length; j++)
                    argv[i++] = option[j];
            }
            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i++] = source;
        }

        if (ErrorLogger.TEST_MODE) {
            StringBuffer sbuf = new StringBuffer();

            sbuf.append("command : ");
            for (int j = 0; j < argv.length; j++)
                sbuf.append(" " + argv[j] + " ");

            Debugger.debug("SunJavac", sbuf.toString());
        }

        checkOutputDirectory();
        // A null input stream means standard input is used. Standard output and error both go to
        // the same buffer. run returns zero on success.
        boolean result = compiler.run(null, out, out, argv) == 0;

        if (!result)
            errorMessage = out.toString();
        else
            errorMessage = "compile successful";

        try {
            out.close();
        } catch (Exception e) {
            // ignore it
        }

        compiler = null;
        if (!result)
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, errorMessage}));
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
