/*
 * Lets one stub generator emit code for different RMI protocols. Each step of a generated remote
 * call has two overloads: one writes through ClassWriter and MethodWriter, the other writes source
 * text through CodeWriter, which may throw IOException. An implementation must emit matching code
 * on both paths so the two kinds of stub behave alike.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;

import jeus.ejb.util.CodeWriter;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;

/**
 * What a stub generator needs to know of one RMI protocol (Java RMI or JEUS RMI): the classes
 * stubs use and the code that makes and completes a remote call.
 */
public interface RMICompilerConstant {
    String getHomeStubSuperClassName();

    /**
     * Writes the static setup of a stub for all its remote interfaces and the class that
     * implements them.
     */
    void writeStubStaticInitializer(ClassWriter cw, Class[] remoteInterfaceClasses, String implClassName);

    void writeStubStaticInitializer(CodeWriter codeWriter, Class[] remoteInterfaceClasses, String implClassName);

    String getRemoteRefQualifiedClassName();

    String getRemoteCallQualifiedClassName();

    String getOperationClassName();

    /**
     * Writes the per-method setup that the later call code refers to.
     */
    void writeMethodInitializer(ClassWriter cw, Method method, Class[] paramTypes);

    void writeMethodInitializer(CodeWriter codeWriter, Method method, Class[] paramTypes) throws IOException;

    /**
     * opnum is the number the generated call uses to name the operation, so each remote method
     * needs its own.
     */
    void writeCallOperation(MethodWriter mw, String stubVariableName, int opnum, Method callMethod, String[] paramNames, Class[] paramTypes);

    void writeCallOperation(CodeWriter codeWriter, String stubVariableName, int opnum, Method callMethod, String[] paramNames, Class[] paramTypes) throws IOException;

    /**
     * Writes the code that completes the call, with the parameters and return type needed to read
     * back the result.
     */
    void writeAfterCallOperation(MethodWriter mw, String stubVariableName, int opnum, Class[] paramTypes, String[] paramNames, Class returnType);

    void writeAfterCallOperation(CodeWriter codeWriter, String stubVariableName, int opnum, Class[] paramTypes, String[] paramNames, Class returnType) throws IOException;

    /**
     * Declares the variable that holds the returned value.
     */
    void writeReturnVariable(MethodWriter mw, Class returnType);

    void writeReturnVariable(CodeWriter codeWriter, Class returnType) throws IOException;

    /**
     * Writes the return of that variable.
     */
    void writeReturnOperation(MethodWriter mw, Class returnType);

    void writeReturnOperation(CodeWriter codeWriter, Class returnType) throws IOException;

    String getRemoteObjectClassName();

    /**
     * Adds the imports the generated stub code relies on.
     */
    void addImport(ClassWriter stubWriter);
}
