/*
 * Generates, compiles, then deletes the source of a wrapper class for a connection interface. The
 * interface's public methods are collected, dropping duplicate signatures and keeping the narrower
 * throws clause. A final class <Name>_Wrapper is written in package jeus.<interface package> under
 * rootPath, and JavaCompiler compiles it into the same tree. Each generated method calls
 * helper.checkStatus() and then forwards to helper.delegate cast to the interface. The private
 * steps depend on fields set by the step before them, so generate runs them in order, and its
 * finally block deletes the source whether or not compilation succeeds.
 */
package jeus.connector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.JavaCompiler;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.Logger;

/**
 * This class does stubs and compiles the stub class.
 */
public class ConnectionWrapperGenerator {
    /**
     * Buffer size in bytes for writing the generated source.
     */
    private static final int CW_BUFFER = 4 * 1024;

    private static final String fs = System.getProperty("file.separator");
    /**
     * Used to turn the dots of the interface name into directory separators.
     */
    private static final char fsc = fs.charAt(0);
    /**
     * Set once when the class loads: ':' when the file separator is '/', ';' otherwise.
     */
    private static String clsp;
    private static String rootPath;

    static {
        if (java.io.File.separator.equals("/"))
            clsp = new String(":"); // for UNIX or LINUX
        else
            clsp = new String(";"); // for Windows'

        // Serves both as the root for generated sources and as the javac output directory:
        // JEUS_HOME/lib/datasource/connectorWrapper.
        rootPath = new StringBuffer().append(JeusProperties.JEUS_HOME).append(fs).append("lib").
                append(fs).append("datasource").append(fs).append("connectorWrapper").toString();
    }

    /**
     * ConnectionManagerImpl builds the wrapper class name from this same value, so it must be
     * unchanged between generation and loading.
     */
    public static String packagePrefix = "jeus";

    private String connectionIntClassName;
    private Class implClass;
    private File sourceFile = null;
    private String sourceFilePath;

    private Method[] methods;

    /**
     * Allocates a new {@code ConnectionWrapperGenerator} object.
     */
    public ConnectionWrapperGenerator() {
    }

    /**
     * Generate source codes for ConnectionWrapper.
     * @param connectionIntClassName   Name of connection interface class
     * @exception ConnectorManagerException Occurs when this method failes.
     */
    public void generate(String connectionIntClassName) throws ConnectorManagerException {
        try {
            this.connectionIntClassName = connectionIntClassName;
            getConnectionIntClass();
            getMethods();
            // The stream is closed in the finally below, with close errors ignored, before
            // compilation starts.
            OutputStream out = makeSourceFile();
            try {
                generateWrapper(out);
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            compile_generatedFiles();
        } finally {
            cleanup_application();
        }
    }

    private void getConnectionIntClass() throws ConnectorManagerException {
        try {
            implClass = JeusRootClassLoader.loader.loadClass(connectionIntClassName);
        } catch (Throwable t) {
            throw new ConnectorManagerException(14022, t);
        }
    }

    /**
     * Class.getMethods includes inherited public methods, so an interface that extends others can
     * list the same name and parameters more than once with different throws clauses; these are
     * compared pairwise.
     */
    private void getMethods() throws ConnectorManagerException {
        try {
            Method[] methodlist = implClass.getMethods();

            /*
             * Find methods with the same signature and drop the one
             * whose throws clause is wider.
             */
            for (int i = 0; i < methodlist.length - 1; i++) {
                Method method1 = methodlist[i];
                if (method1 == null)
                    continue;

                Class[] paramTypes1 = method1.getParameterTypes();
                Class[] exceptions1 = method1.getExceptionTypes();
                for (int j = i + 1; j < methodlist.length; j++) {
                    Method method2 = methodlist[j];
                    if (method2 == null)
                        continue;
                    if (!method2.getName().equals(method1.getName()))
                        continue;

                    Class[] paramTypes2 = method2.getParameterTypes();
                    boolean sameParam = false;
                    // Parameters must match in count and, element by element, be the identical
                    // Class.
                    if (paramTypes1.length == paramTypes2.length) {
                        int k;
                        for (k = 0; k < paramTypes1.length; k++) {
                            if (paramTypes1[k] != paramTypes2[k])
                                break;
                        }
                        sameParam = (k == paramTypes1.length);
                    }

                    if (sameParam == true) { // j-th method is overriding method
                        Class[] exceptions2 = method2.getExceptionTypes();
                        if (isSubExceptions(exceptions2, exceptions1)) { // i-th method throws fewer exceptions
                            methodlist[j] = null;
                        } else if (isSubExceptions(exceptions1, exceptions2)) { // j-th method throws fewer exceptions
                            methodlist[i] = null;
                            // Once method i is dropped, comparing it further is pointless. When
                            // neither throws clause covers the other, both methods are kept.
                            break;
                        }
                    }
                }
            }

            // remove overriding method from methodlist
            ArrayList list = new ArrayList();
            for (int i = 0; i < methodlist.length; i++)
                if (methodlist[i] != null)
                    list.add(methodlist[i]);

            methods = (Method[]) list.toArray(new Method[0]);
        } catch (Throwable t) {
            throw new ConnectorManagerException(14023, t);
        }
    }

    /**
     * Returns true when every checked exception in exceptions2 is assignable to some type in
     * exceptions1; runtime exceptions are ignored, and an empty exceptions2 gives true. For
     * example, exceptions1 [Exception] and exceptions2 [IOException] gives true.
     */
    private boolean isSubExceptions(Class[] exceptions1, Class[] exceptions2) {
        for (int k = 0; k < exceptions2.length; k++) {
            if (!RuntimeException.class.isAssignableFrom(exceptions2[k])) {
                int j;
                for (j = 0; j < exceptions1.length; j++) {
                    if (exceptions1[j].isAssignableFrom(exceptions2[k]))
                        break;
                }
                if (j == exceptions1.length)
                    return false;
            }
        }
        return true;
    }

    private OutputStream makeSourceFile() throws ConnectorManagerException {
        try {
            // For a.b.Conn this gives rootPath/jeus/a/b/Conn_Wrapper.java, and the missing parent
            // directories are created below.
            sourceFilePath = new StringBuffer(rootPath).append(fs).append(packagePrefix).append(fs).
                    append(connectionIntClassName.replace('.', fsc)).append("_Wrapper.java").toString();
            sourceFile = new File(sourceFilePath);

            if (sourceFile.getParent() != null) {
                new File(sourceFile.getParent()).mkdirs();
            }

            return new BufferedOutputStream(new FileOutputStream(sourceFile), CW_BUFFER);
        } catch (Throwable t) {
            throw new ConnectorManagerException(14024, sourceFilePath, t);
        }
    }

    /**
     * Generate stub class.
     * @param out   OutputStream To use in making stub class
     * @exception ConnectorManagerException Occurs when this method fails.
     */
    public void generateWrapper(OutputStream out) throws ConnectorManagerException {
        Logger.log(14047, connectionIntClassName, 2);
        // The interface name must contain a dot; with none, substring(0, -1) throws outside the
        // try below.
        String packageName = connectionIntClassName.substring(0, connectionIntClassName.lastIndexOf('.'));

        String className = new StringBuffer(connectionIntClassName.substring(connectionIntClassName.lastIndexOf(
                '.') + 1)).append("_Wrapper").toString();

        try {
            CodeWriter codewriter = new CodeWriter(out);
            // Writes package jeus.<interface package>, matching both the directory chosen in
            // makeSourceFile and the class name ConnectionManagerImpl loads.
            codewriter.write(new StringBuffer("package ").append(packagePrefix).append(".").append(packageName).append(";").
                    toString());
            codewriter.write("");

            codewriter.write("import jeus.connector.*;");
            // The wildcard import lets the generated method bodies cast to the interface's simple
            // name.
            codewriter.write(new StringBuffer("import ").append(packageName).append(".*;").toString());
            codewriter.write("");

            codewriter.write(new StringBuffer("public final class ").append(className).append(" implements ").append(
                    connectionIntClassName).append(", ConnectionWrapper").toString());
            codewriter.write("{");
            codewriter.TabIn();

            codewriter.write("private ConnectionHelper helper;");

            codewriter.write("public void __init(ConnectionHelper helper)");
            codewriter.write("{");
            codewriter.write("\tthis.helper = helper;");
            codewriter.write("}");

            codewriter.write("public void __forcedClose()");
            codewriter.write("{");
            codewriter.write("\thelper.closeByApplication();");
            codewriter.write("}");

            for (int i = 0; i < methods.length; i++)
                generateWrapperMethod(codewriter, methods[i]);

            codewriter.TabOut();
            codewriter.write("}");
            codewriter.close();
        } catch (Throwable t) {
            throw new ConnectorManagerException(14025, t);
        }
    }

    /**
     * Generate method for stub class.
     * @param codewriter CodeWriter inherited from java.io.FilterWriter
     * @param m       Methods to make into the text
     *
     * @exception IOException It is thrown when making stub class failes.
     */
    public void generateWrapperMethod(CodeWriter codewriter, Method m)
            throws IOException {
        // For int foo(String[] a) throws SQLException this writes public int
        // foo(java.lang.String[] arg0) throws java.sql.SQLException, then a body that calls
        // helper.checkStatus() and returns ((Conn)helper.delegate).foo( arg0).
        codewriter.cwrite(new StringBuffer("public ").append(getTypeString(m.getReturnType())).append(" ").append(
                m.getName()).append("(").toString());

        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (i != 0)
                codewriter.cwrite(", ");

            codewriter.cwrite(new StringBuffer(getTypeString(params[i])).append(" arg").append(i).toString());
        }

        codewriter.cwrite(") ");
        Class[] exceptions = m.getExceptionTypes();
        for (int i = 0; i < exceptions.length; i++) {
            if (i == 0) {
                codewriter.cwrite("throws ");
            } else {
                codewriter.cwrite(", ");
            }
            codewriter.cwrite(exceptions[i].getName());
        }

        codewriter.write("");
        codewriter.write("{");
        codewriter.TabIn();
        codewriter.write("helper.checkStatus();");


        // A void method gets no return keyword, so the forwarded call stands alone as a statement.
        if (!m.getReturnType().equals(void.class)) {
            codewriter.cwrite("return ");
        }
        codewriter.cwrite(new StringBuffer("((").append(connectionIntClassName.substring(connectionIntClassName.lastIndexOf(
                '.') + 1)).append(")helper.delegate).").append(m.getName()).append("(").toString());
        for (int i = 0; i < params.length; i++) {
            if (i != 0)
                codewriter.cwrite(", ");
            codewriter.cwrite(new StringBuffer(" arg").append(i).toString());
        }
        codewriter.write("); ");

        codewriter.TabOut();
        codewriter.write("}");
    }

    /**
     * Convert {@code Class} that appears in text shape into the one adding [].
     * @param cls Methods to make into the text.
     */
    private String getTypeString(Class cls) {
        String array = new String("");
        while (cls.isArray()) {
            cls = cls.getComponentType();
            array = new StringBuffer(array).append("[]").toString();
        }
        return new StringBuffer(cls.getName()).append(array).toString();
    }

    private void compile_generatedFiles() throws ConnectorManagerException {
        Logger.log(14050, 2);
        try {
            String[] compile_args = makeCompileArgs();
            JavaCompiler.compile(compile_args);
        } catch (Throwable t) {
            throw new ConnectorManagerException(14026, t);
        }
    }

    /**
     * The classpath is the root class loader's paths, and -d rootPath puts the compiled class
     * under rootPath/jeus/<package>. The assembled javac command string is only logged.
     */
    private String[] makeCompileArgs() throws Exception {
        String[] args = new String[5];

        args[0] = "-classpath";
        args[1] = JeusRootClassLoader.getRootClassPaths(false);
        args[2] = "-d";
        args[3] = rootPath;
        args[4] = sourceFilePath;

        String command = "javac";
        for (int i = 0; i < args.length; i++) {
            command = new StringBuffer(command).append(" ").append(args[i]).toString();
        }

        Logger.log(14049, command, 3);

        return args;
    }

    /**
     * Only the generated source file is deleted; the compiled class stays under rootPath.
     */
    private void cleanup_application() {
        Logger.log(14051, 2);
        if (sourceFile != null && sourceFile.exists()) {
            try {
                sourceFile.delete();
            } catch (Throwable t) {
                Logger.log(14027, t, 0);
            }
        }
    }
}
