/*
 * Supplies the class names and Java source fragments a stub generator needs for plain Java RMI
 * stubs, chiefly the body of each remote method call. Almost every writer comes in two forms, one
 * for MethodWriter/ClassWriter and one for CodeWriter, that produce nearly the same statements. A
 * generated call declares result, opens a call through ref.newCall, runs client interceptors,
 * marshals arguments to the call's output stream, invokes it, runs the after-interceptors,
 * unmarshals the return value, always ends with ref.done(call), and returns result. The emitted
 * code refers to ref, operations, interfaceHash, setException and the interceptor methods, so the
 * stub class must declare them. The static-initializer, method-initializer and import hooks emit
 * nothing here.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;

import jeus.ejb.util.CodeWriter;
import jeus.util.StringUtil;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;

public class JavaRMICompilerConstant implements RMICompilerConstant {
	public String getHomeStubSuperClassName() {
		return "jeus.ejb.bean.rmi.RMIStub";
	}

	public void writeStubStaticInitializer(ClassWriter cw,
			Class[] remoteInterfaceClasses, String implClassName) {
		// No need to write static initializer for Stub.
	}

	public void writeStubStaticInitializer(CodeWriter codeWriter,
			Class[] remoteInterfaceClasses, String implClassName) {
		// No need to write static initializer for Stub.
	}

	public String getRemoteRefQualifiedClassName() {
		return "java.rmi.server.RemoteRef";
	}

	public String getRemoteCallQualifiedClassName() {
		return "java.rmi.server.RemoteCall";
	}

	public String getOperationClassName() {
		return "java.rmi.server.Operation";
	}

	public void writeMethodInitializer(ClassWriter cw,
			Method method, Class[] paramTypes) {
	}

	public void writeMethodInitializer(CodeWriter codeWriter, Method method,
			Class[] paramTypes) throws IOException {
		
	}

	public void writeCallOperation(MethodWriter mw, String stubVariableName,
			int opnum, Method callMethod, String[] paramNames, Class[] paramTypes) {
		// With stubVariableName "this" and opnum 2 this emits "java.rmi.server.RemoteCall call =
		// ref.newCall(this, operations, 2, interfaceHash);".
		mw.wln(getRemoteCallQualifiedClassName() + " call = ref.newCall("
				+ stubVariableName + ", operations, " + opnum
				+ ", interfaceHash);");
	}

	public void writeCallOperation(CodeWriter codeWriter,
			String stubVariableName, int opnum, Method callMethod,
			String[] paramNames, Class[] paramTypes)
			throws IOException {
		// Builds the same statement as the MethodWriter form, split across a cwrite and a write
		// call.
		codeWriter.cwrite(getRemoteCallQualifiedClassName() + " call = ref.newCall("
				+ stubVariableName);
		codeWriter.write(", operations, " + opnum + ", interfaceHash);");
	}

	public void writeAfterCallOperation(MethodWriter mw,
			String stubVariableName, int opnum, Class[] paramTypes,
			String[] paramNames, Class returnType) {
		// The first try covers the interceptors and argument marshalling, so that a
		// java.io.IOException from the stream reaches the caller as a java.rmi.MarshalException.
		mw.wtry();
		mw.wln("callClientInterceptors(call);");
		mw.wln("java.io.ObjectOutput out = call.getOutputStream();");
		// Arguments are written in declared order, one statement each. paramNames must have at
		// least as many entries as paramTypes, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0 ; i < paramTypes.length ; i ++) {
			writeMarshalArgument(mw, "out", paramTypes[i], paramNames[i]);
			mw.wln(";");
		}
		mw.wcatch("java.io.IOException e");
		mw.wln("throw new java.rmi.MarshalException(\"error marshalling arguments\" , e);");
		mw.wtryend();

		// The invoke sits in its own try, so any exception is first recorded through setException
		// and then rethrown unchanged.
		mw.wtry();
		mw.wln("ref.invoke(call);");
		mw.wcatch("java.lang.Exception ex");
		mw.wln("setException(ex);");
		mw.wln(" throw ex;");
		mw.wtryend();
		// The third try has a finally that emits ref.done(call), so the call is closed whether
		// unmarshalling succeeds or fails.
		mw.wtry();
		mw.wln("callAfterClientInterceptors(call);");

		boolean objectRead = false;
		// void.class.getName() is "void", so methods that return nothing read no stream and never
		// assign result.
		if (!returnType.getName().equals("void")) {
			mw.wln("java.io.ObjectInput in = call.getInputStream();");
			objectRead = writeUnmarshalArgument(mw, "in", returnType,
					"result");
			mw.wln(";");
		}
		mw.wcatch("java.io.IOException e");
		mw.wln("throw new java.rmi.UnmarshalException(\"error unmarshalling return\" , e);");
		// The ClassNotFoundException catch is emitted only when readObject was written, because
		// Java rejects a catch for a checked exception that its try body cannot throw.
		if (objectRead) {
			mw.wcatch("java.lang.ClassNotFoundException e");
			mw.wln("throw new java.rmi.UnmarshalException(\"error unmarshalling return\", e);");
		}
		mw.wfinally();
		mw.wln("ref.done(call);");
		mw.wtryend();
		mw.wln();
	}

	public void writeAfterCallOperation(CodeWriter codeWriter,
			String stubVariableName, int opnum, Class[] paramTypes,
			String[] paramNames, Class returnType) throws IOException {
		// Unlike the MethodWriter form, interceptors, marshalling and invoke share one try here,
		// and any Exception, including a marshalling IOException, is recorded and rethrown rather
		// than wrapped in MarshalException.
		codeWriter.write("callClientInterceptors(call);");
		codeWriter.write("try {");
		codeWriter.TabIn();
		codeWriter
				.write("java.io.ObjectOutput out = call.getOutputStream();");
		for (int i = 0; i < paramTypes.length; i++) {
			writeMarshalArgument(codeWriter, "out", paramTypes[i],
					paramNames[i]);
			codeWriter.write(";");
		}
		codeWriter.write("ref.invoke(call);");
		codeWriter.TabOut();
		codeWriter.write("} catch(Exception ex) {");
		codeWriter.write("\t setException(ex);");
		codeWriter.write("\t throw ex;");
		codeWriter.write("}");
		codeWriter.write("callAfterClientInterceptors(call);");
		codeWriter.write("try {");
		codeWriter.TabIn();

		codeWriter
				.write("java.io.ObjectInput in = call.getInputStream();");
		boolean objectRead = false;
		if(!returnType.getName().equals("void")){
			objectRead = writeUnmarshalArgument(codeWriter, "in",
					returnType, "result");
			codeWriter.write(";");
		}
		codeWriter.TabOut();
		codeWriter.write("} catch (java.io.IOException e) {");
		codeWriter.TabIn();
		codeWriter
				.write("throw new java.rmi.UnmarshalException(\"error unmarshalling return\", e);");

		// Same rule as the MethodWriter form: this catch appears only when the return value came
		// through readObject.
		if (objectRead) {
			codeWriter.TabOut();
			codeWriter.write("} catch (java.lang.ClassNotFoundException e) {");
			codeWriter.TabIn();
			codeWriter
					.write("throw new java.rmi.UnmarshalException(\"error unmarshalling return\", e);");
		}

		codeWriter.TabOut();
		codeWriter.write("} finally {");
		codeWriter.TabIn();
		codeWriter.write("ref.done(call);");
		codeWriter.TabOut();
		codeWriter.write("}");
		codeWriter.write("");
	}

	public void writeReturnVariable(MethodWriter mw, Class returnType) {
		// Declares the unassigned local result that the unmarshalling step fills and
		// writeReturnOperation returns.
		mw.wln(StringUtil.getTypeDeclaration(returnType) + " result;");
	}

	public void writeReturnVariable(CodeWriter codeWriter, Class returnType)
			throws IOException {
		codeWriter.write(StringUtil.getTypeDeclaration(returnType) + " result;");
	}

	public void writeReturnOperation(MethodWriter mw, Class returnType) {
		mw.wln("return result;");
	}

	public void writeReturnOperation(CodeWriter codeWriter, Class returnType)
			throws IOException {
		codeWriter.write("return result;");
	}

	public String getRemoteObjectClassName() {
		return "java.rmi.server.RemoteObject";
	}

	public void addImport(ClassWriter stubWriter) {
	}

	// To write marshalling code.
	public static void writeMarshalArgument(MethodWriter mw,
			String streamName, Class type, String name) {
		// Each primitive type maps to its typed write method. Any other type, including wrapper
		// classes and arrays, goes through writeObject. For a long named id on stream out this
		// emits "out.writeLong(id)" with no semicolon, which the caller appends.
		if (type == boolean.class) {
			mw.w(streamName + ".writeBoolean(" + name + ")");
		} else if (type == byte.class) {
			mw.w(streamName + ".writeByte(" + name + ")");
		} else if (type == char.class) {
			mw.w(streamName + ".writeChar(" + name + ")");
		} else if (type == short.class) {
			mw.w(streamName + ".writeShort(" + name + ")");
		} else if ((type == int.class)) {
			mw.w(streamName + ".writeInt(" + name + ")");
		} else if (type == long.class) {
			mw.w(streamName + ".writeLong(" + name + ")");
		} else if (type == float.class) {
			mw.w(streamName + ".writeFloat(" + name + ")");
		} else if (type == double.class) {
			mw.w(streamName + ".writeDouble(" + name + ")");
		} else {
			mw.w(streamName + ".writeObject(" + name + ")");
		}
	}

	// To write marshalling code.
	public static void writeMarshalArgument(CodeWriter codeWriter,
			String streamName, Class type, String name) throws RMICompilerException, IOException {
		// Applies the same type-to-method mapping as the MethodWriter overload, writing through
		// CodeWriter.cwrite.
		if (type == boolean.class) {
			codeWriter.cwrite(streamName + ".writeBoolean(" + name
					+ ")");
		} else if (type == byte.class) {
			codeWriter.cwrite(streamName + ".writeByte(" + name + ")");
		} else if (type == char.class) {
			codeWriter.cwrite(streamName + ".writeChar(" + name + ")");
		} else if (type == short.class) {
			codeWriter.cwrite(streamName + ".writeShort(" + name + ")");
		} else if ((type == int.class)) {
			codeWriter.cwrite(streamName + ".writeInt(" + name + ")");
		} else if (type == long.class) {
			codeWriter.cwrite(streamName + ".writeLong(" + name + ")");
		} else if (type == float.class) {
			codeWriter.cwrite(streamName + ".writeFloat(" + name + ")");
		} else if (type == double.class) {
			codeWriter.cwrite(streamName + ".writeDouble(" + name + ")");
		} else {
			codeWriter.cwrite(streamName + ".writeObject(" + name + ")");
		}
	}

	// To write unmarshalling code.
	// returns true if the object was read from stream.
	public static boolean writeUnmarshalArgument(MethodWriter mw,
			String streamName, Class type, String name) {
		// Becomes true only in the object branch; callers use it to decide whether to emit a
		// ClassNotFoundException catch.
		boolean readObject = false;

		// A null name yields a bare read expression with no assignment.
		if (name != null)
			mw.w(name + " = ");
		if (type == boolean.class)
			mw.w(streamName + ".readBoolean()");
		else if (type == byte.class)
			mw.w(streamName + ".readByte()");
		else if (type == char.class)
			mw.w(streamName + ".readChar()");
		else if (type == short.class)
			mw.w(streamName + ".readShort()");
		else if ((type == int.class))
			mw.w(streamName + ".readInt()");
		else if (type == long.class)
			mw.w(streamName + ".readLong()");
		else if (type == float.class)
			mw.w(streamName + ".readFloat()");
		else if (type == double.class)
			mw.w(streamName + ".readDouble()");
		else {
			// readObject returns Object, so the expression is cast to the declaration string that
			// StringUtil.getTypeDeclaration gives for the type, as in "result = (<type>)
			// in.readObject()".
			mw.w("(" + StringUtil.getTypeDeclaration(type) + ")"
					+ " " + streamName + ".readObject()");
			readObject = true;
		}
		return readObject;
	}

	// To write unmarshalling code.
	// returns true if the object was read from stream.
	public static boolean writeUnmarshalArgument(CodeWriter codeWriter,
			String streamName, Class type, String name) throws RMICompilerException, IOException {
		boolean readObject = false;

		if (name != null)
			codeWriter.cwrite(name + " = ");
		if (type == boolean.class)
			codeWriter.cwrite(streamName + ".readBoolean()");
		else if (type == byte.class)
			codeWriter.cwrite(streamName + ".readByte()");
		else if (type == char.class)
			codeWriter.cwrite(streamName + ".readChar()");
		else if (type == short.class)
			codeWriter.cwrite(streamName + ".readShort()");
		else if ((type == int.class))
			codeWriter.cwrite(streamName + ".readInt()");
		else if (type == long.class)
			codeWriter.cwrite(streamName + ".readLong()");
		else if (type == float.class)
			codeWriter.cwrite(streamName + ".readFloat()");
		else if (type == double.class)
			codeWriter.cwrite(streamName + ".readDouble()");
		else {
			// Same cast as the MethodWriter overload, needed because readObject returns Object.
			codeWriter.cwrite("(" + StringUtil.getTypeDeclaration(type)
					+ ")" + " " + streamName + ".readObject()");
			readObject = true;
		}
		return readObject;
	}
}
