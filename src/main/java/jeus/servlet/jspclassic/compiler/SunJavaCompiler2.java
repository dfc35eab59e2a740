/*
 * Compiles a generated servlet source by calling com.sun.tools.javac.Main reflectively. The static
 * initializer looks up two compile overloads once, when the class loads. compile prefers the
 * overload that takes a PrintWriter, because its compiler output can be captured as the error
 * message. It falls back to the single-argument overload, whose output is not captured. The
 * argument array is sized in the constructor and filled on each compile call.
 */
package jeus.servlet.jspclassic.compiler;

import com.sun.tools.javac.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import jeus.servlet.util.Debugger;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

public class SunJavaCompiler2 extends JavaCompiler {

    private String[] args;
    static Class javacMainClass;
    static Class stringArrayClass;
    static Class printWriterClass;


    public SunJavaCompiler2(String classPath, String encoding, String outDir, String opt, String source) {
        super(classPath, encoding, outDir, opt, source);

        //setup argument suitable for javac
        int len = option.length;
        // Reserves slots for -classpath and its value, -d and its value, and the source file, plus
        // two more for -encoding when it is set. With two options and an encoding the array holds
        // nine entries.
        int len2 = len + 2 + 2 + 1;
        if (encoding != null) len2 += 2;
        args = new String[len2];

        System.arraycopy(option, 0, args, 0, option.length);
    }

    public void compile() throws JspCompileException {
        // Filling always starts right after the copied options, so repeated calls overwrite the
        // same slots and the array never grows.
        int pos = option.length;

        if (encoding != null) {
            args[pos++] = "-encoding";
            args[pos++] = encoding;
        }
        args[pos++] = "-classpath";
        args[pos++] = classPath;
        args[pos++] = "-d";
        args[pos++] = outDir;
        args[pos++] = source;

        if (ErrorLogger.TEST_MODE) {
            StringBuffer sbuf = new StringBuffer();

            sbuf.append("command : ");
            // Prints only the slots filled so far, bounded by pos.
            for (int i = 0; i < pos; i++) {
                sbuf.append(args[i] + " ");
            }
            Debugger.debug("SunJavac", sbuf.toString());
        }

        if (method141 != null) {
            ByteArrayOutputStream bos = null;
            PrintWriter pw = null;
            Object result;
            int status = 0;

            try {
                bos = new ByteArrayOutputStream();
                pw = new PrintWriter(bos);
                checkOutputDirectory();

                result = method141.invoke(null, new Object[]{args, pw});
                // The PrintWriter must be flushed before the buffer is read, otherwise output
                // still held by the writer would be missing from the message.
                pw.flush();
                bos.flush();

                errorMessage = bos.toString();
                status = ((Integer) result).intValue();

                if (status != 0)
                    throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, errorMessage}));
            } catch (Throwable t) {
                if (t instanceof JspCompileException)
                    throw (JspCompileException) t;
                else
                    throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, t.getMessage()}), t);
            }
        } else if (method13 != null) {
            Object result;
            int status = 0;


            try {
                checkOutputDirectory();
                // The method is invoked with a new Main as its target. Output from this path is
                // not captured, so only a placeholder message is kept.
                result = method13.invoke(new Main(), new Object[]{args});
                errorMessage = "[please see system error output]";
                status = ((Integer) result).intValue();

                if (status != 0)
                    throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, errorMessage}));
            } catch (Throwable t) {
                if (t instanceof JspCompileException)
                    throw (JspCompileException) t;
                else
                    throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, t.getMessage()}), t);
            }
        } else {
            errorMessage = "[javac compile method is not available]";
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(2608, new String[]{source, errorMessage}));
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Converts a missing class into NoClassDefFoundError. The static initializer below catches
     * that error, which leaves the corresponding lookup method null.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static public Method method141 = null;
    static public Method method13 = null;

    static {
        try {
            // The class and type objects are cached in static fields, so the second lookup reuses
            // what the first one loaded.
            Class clazz = (javacMainClass == null) ? (javacMainClass = classForName("com.sun.tools.javac.Main")) : javacMainClass;
            // static compile method that writes its output to a PrintWriter
            method141 = clazz.getMethod("compile",
                    new Class[]{(stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass,
                            (printWriterClass == null) ? (printWriterClass = classForName("java.io.PrintWriter")) : printWriterClass});
        } catch (Throwable t) {
            // Any failure leaves this overload unavailable. compile then tries the other overload,
            // or reports that no compile method exists.
            method141 = null;
        }

        try {
            Class clazz = (javacMainClass == null) ? (javacMainClass = classForName("com.sun.tools.javac.Main")) : javacMainClass;
            // instance compile method taking only the arguments
            method13 = clazz.getMethod("compile",
                    new Class[]{(stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass});

        } catch (Throwable t) {
            method13 = null;
        }
    }

}
