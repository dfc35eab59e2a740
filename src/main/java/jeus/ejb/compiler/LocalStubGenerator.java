/*
 * Writes and compiles the Java source of the local home and local object stub classes for an EJB.
 * generateCode splits the given class names into package and simple name and loads both local
 * interfaces through a class loader rooted at the application class directory. It collects their
 * public methods with duplicate signatures merged. generateLocalStub then writes one class per
 * interface that forwards each method to a delegate and turns transaction and remote exceptions
 * into local ones. Both files go under the application class root and are sent to the server's EJB
 * compiler in one call; instance fields carry the state of the current generateCode call between
 * these steps.
 */
package jeus.ejb.compiler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.EJBCompiler;
import jeus.ejb.util.EJBLogger;
import jeus.util.JeusRootClassLoader;

public class LocalStubGenerator {
	/**
	 * Buffer size in bytes for each generated source file's output stream.
	 */
	private static final int CW_BUFFER = 4096;

	/**
	 * Platform file separator, used to turn dotted class names into file paths and paths into URL
	 * form.
	 */
	private static final String fs = System.getProperty("file.separator");
	private static final char fsc = fs.charAt(0);
	private static final String clsp =
		System.getProperty("path.separator");
	private static final char clspc = clsp.charAt(0);

	/**
	 * Lazily filled caches; each use site loads the class through classOf the first time it finds
	 * the field null.
	 */
	static Class ejbLocalObjectClass;
	static Class stringClass;
	static Class instanceFinderClass;
	static Class runtimeExceptionClass;

	/**
	 * Methods declared by EJBLocalObject and EJBLocalHome, minus any named remove; a stub method
	 * found here gets no exception-translation block.
	 */
	private static Method[] localObjectBaseMethods;
	private static Method[] localHomeBaseMethods;
	static {
		ArrayList list = new ArrayList();
		// If classOf cannot find the interface it throws NoClassDefFoundError, which makes loading
		// of this whole class fail.
		localObjectBaseMethods =
			((ejbLocalObjectClass == null) ?
				(ejbLocalObjectClass = classOf("javax.ejb.EJBLocalObject"))
				: ejbLocalObjectClass).getMethods();
		for (int i = 0; i < localObjectBaseMethods.length; i++) {
			if (!localObjectBaseMethods[i].getName().equals("remove")) {
				list.add(localObjectBaseMethods[i]);
			}
		}
		// Because remove is left out, generated remove methods are not base methods and do get the
		// try/catch translation.
		localObjectBaseMethods = (Method[]) list.toArray(new Method[0]);
		// The same list is reused for the home methods, so it must be emptied first.
		list.clear();

		localHomeBaseMethods =
			classOf("javax.ejb.EJBLocalHome").getMethods();
		for (int i = 0; i < localHomeBaseMethods.length; i++) {
			if (!localHomeBaseMethods[i].getName().equals("remove")) {
				list.add(localHomeBaseMethods[i]);
			}
		}
		localHomeBaseMethods = (Method[]) list.toArray(new Method[0]);

	}

	/**
	 * Loads the application's interfaces; set once by initClassLoader.
	 */
	private URLClassLoader loader;
	private String localObjectPackageName = new String("");
	private String ejbLocalObjectName = null;
	private Class ejbLocalObject = null;
	private String objectImplPackageName = new String("");
	private String ejbObjectImplName;
	private Method[] ejbLocalObjectMethods;
	private String ejbLocalObjectImplName;

	private String localHomePackageName = new String("");
	private String ejbLocalHomeName = null;
	private Class ejbLocalHome = null;
	private String homeImplPackageName = new String("");
	private String ejbHomeImplName;
	private Method[] ejbLocalHomeMethods;
	private String ejbLocalHomeImplName;
	/**
	 * Written unchanged into each stub as the value getInterfaceHash returns.
	 */
	private int hashValue;

	/**
	 * True only for an entity bean whose descriptor enables instant QL; it adds findWithInstantQL
	 * to the home stub and its implements clause.
	 */
	private boolean enableInstantQL = false;

	// Set by constructor
	private String appClassRoot;
	private String jeusServerClassRoot;
	private String appClassPath;

	/**
	 * Any failure while reading the root class paths is wrapped as message 3603; the loader is
	 * built afterwards from appClassRoot.
	 */
	public LocalStubGenerator(String appClassRoot, String appClassPath, boolean isEAR) throws LocalStubGeneratorException {
		try {
			this.appClassRoot = appClassRoot;
			this.jeusServerClassRoot = JeusRootClassLoader.getRootClassPaths(isEAR);
			this.appClassPath = appClassPath;
		} catch (Throwable ex) {
			throw new LocalStubGeneratorException(3603, ex);
		}
		initClassLoader();
	}

	private void initClassLoader() throws LocalStubGeneratorException {
		// In jar-based mode the server's root loader is reused as is, so appClassRoot is not added
		// to any loader; the cast requires that loader to be a URLClassLoader.
		if (JeusRootClassLoader.isJarBased) {
			loader = (URLClassLoader) EJBServer.rootClassLoader;
		} else {
			// localhost trick
			URL[] srcURL = new URL[1];
			try {
				srcURL[0] = new URL("file", "localhost", (appClassRoot.replace(fsc, '/') + "/"));
			} catch (MalformedURLException ex) {
				throw new LocalStubGeneratorException(3604, ex);
			}
			// When the server has no root loader yet, the JeusRootClassLoader loader is used as
			// parent instead.
			if (EJBServer.rootClassLoader == null)
				loader = new URLClassLoader(srcURL, JeusRootClassLoader.loader);
			else
				loader = new URLClassLoader(srcURL, EJBServer.rootClassLoader);
		}
	}

	/**
	 * Returns the public methods, inherited ones included, of the loaded local home or local
	 * object with duplicate signatures merged, plus findWithInstantQL for an instant-QL home. The
	 * matching interface must already be loaded; any failure, including a missing finder method,
	 * is wrapped as message 3605.
	 */
	private Method[] getApplicationMethods(boolean isEJBHome) throws LocalStubGeneratorException {
		Method[] result;
		Method[] methodlist;

		try {
			if (isEJBHome) { // EJBLocalHome
				methodlist = ejbLocalHome.getMethods();
			} else { // EJBLocalObject
				methodlist = ejbLocalObject.getMethods();
			}

			// Drop duplicate signatures, keeping the one with the narrower throws clause
			for (int i = 0; i < methodlist.length - 1; i++) {
				Method method1 = methodlist[i];
				// Slots emptied by an earlier comparison are skipped; the outer loop stops one
				// short because the last slot has no later partner.
				if (method1 == null)
					continue;
				Class[] paramTypes1 = method1.getParameterTypes();
				Class[] exceptions1 = method1.getExceptionTypes();
				for (int j = i + 1; j < methodlist.length; j++) {
					Method method2 = methodlist[j];
					if (method2 == null)
						continue;
					if (method2.getName().equals(method1.getName())) {
						Class[] paramTypes2 = method2.getParameterTypes();
						if (paramTypes1.length != paramTypes2.length) {
							continue;
						} else {
							boolean isNotSame = false;
							for (int k = 0; k < paramTypes1.length; k++) {
								// Parameter types are compared by identity in order, so foo(int)
								// and foo(long) are both kept.
								if (paramTypes1[k] != paramTypes2[k]) {
									isNotSame = true;
									break;
								}
							}
							if (isNotSame)
								continue;

							Class[] exceptions2 = method2.getExceptionTypes();
							// The narrower clause is kept, as the stub must declare no more than
							// either: if method2's clause covers every checked exception of method1,
							// method2 is dropped. If only the reverse holds, method1 is dropped
							// and the inner scan ends because slot i is empty. Equal clauses keep
							// the earlier method; if neither covers the other, both stay.
							if (isSubExceptions(exceptions2, exceptions1)) {
								methodlist[j] = null;
							} else if (isSubExceptions(exceptions1, exceptions2)) {
								methodlist[i] = null;
								break;
							}
						}
					}
				}
			}

			// Compacts the array, keeping the survivors in getMethods order.
			ArrayList resultList = new ArrayList();
			for (int i = 0; i < methodlist.length; i++) {
				if (methodlist[i] != null)
					resultList.add(methodlist[i]);
			}

			if (isEJBHome && enableInstantQL) {
				// The finder is looked up through Class.forName by classOf, not through the
				// application loader.
				Method findMethod = ((instanceFinderClass == null) ?
						(instanceFinderClass = classOf("jeus.ejb.bean.objectbase.EJBInstanceFinder")) : instanceFinderClass)
						.getMethod(
						"findWithInstantQL",
						new Class[] { (stringClass == null) ?
								(stringClass = classOf("java.lang.String")) : stringClass });
				resultList.add(findMethod);
			}
			result = (Method[]) resultList.toArray(new Method[0]);
			return result;
		}
		catch (Throwable t) {
			throw new LocalStubGeneratorException(3605, t);
		}
	}

	/**
	 * True when every exception in exceptions2 that is not a RuntimeException is the same as, or a
	 * subclass of, some class in exceptions1. Example: exceptions1 {IOException} and exceptions2
	 * {FileNotFoundException, IllegalStateException} give true, since the first is covered and the
	 * second is skipped; an empty exceptions2 always gives true.
	 */
	private boolean isSubExceptions(Class[] exceptions1, Class[] exceptions2) {
		for (int k = 0; k < exceptions2.length; k++) {
			if (!((runtimeExceptionClass == null) ? (runtimeExceptionClass =
					classOf("java.lang.RuntimeException")) : runtimeExceptionClass)
					.isAssignableFrom(exceptions2[k])) {
				int j = 0;

				for (; j < exceptions1.length; j++) {
					if (exceptions1[j].isAssignableFrom(exceptions2[k]))
						break;
				}
				// The inner loop ran to the end, so nothing in exceptions1 covers this exception.
				if (j == exceptions1.length) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Loads the local home first, then the local object, and collects each one's methods; a
	 * missing class fails with message 3606 or 3607 together with the dotted name.
	 */
	private void initClassInfo() throws LocalStubGeneratorException {
		try {
			ejbLocalHome =
				loader.loadClass(localHomePackageName + "." + ejbLocalHomeName);
		}
		catch (ClassNotFoundException ex) {
			throw new LocalStubGeneratorException(3606, localHomePackageName + "." + ejbLocalHomeName);
		}
		ejbLocalHomeMethods = getApplicationMethods(true);

		try {
			ejbLocalObject =
				loader.loadClass(
					localObjectPackageName + "." + ejbLocalObjectName);
		}
		catch (ClassNotFoundException ex) {
			throw new LocalStubGeneratorException(3607, localObjectPackageName + "." + ejbLocalObjectName);
		}
		ejbLocalObjectMethods = getApplicationMethods(false);
	}

	/**
	 * Writes one stub class to out, using the home names and methods when isHome is set and the
	 * object ones otherwise; initClassInfo must have filled the method arrays first. The stub is
	 * placed in its interface's package and imports the delegate's package only when that package
	 * differs.
	 */
	public void generateLocalStub(OutputStream out, boolean isHome) throws LocalStubGeneratorException, IOException {
		String intfClassPackageName;
		String intfClassName;
		String implClassName;
		String baseClassName;
		String delegateClassName;
		String delegateClassPackageName;
		Method[] methods;

		if (isHome) {
			intfClassPackageName = localHomePackageName;
			intfClassName = ejbLocalHomeName;
			implClassName = ejbLocalHomeImplName;
			baseClassName = "jeus.ejb.bean.objectbase.EJBLocalHomeImpl";
			delegateClassName = ejbHomeImplName;
			delegateClassPackageName = homeImplPackageName;
			methods = ejbLocalHomeMethods;
		}
		else {
			intfClassPackageName = localObjectPackageName;
			intfClassName = ejbLocalObjectName;
			implClassName = ejbLocalObjectImplName;
			delegateClassName = ejbObjectImplName;
			delegateClassPackageName = objectImplPackageName;
			baseClassName = "jeus.ejb.bean.objectbase.EJBLocalObjectImpl";
			methods = ejbLocalObjectMethods;
		}

		EJBLogger.log(3608, intfClassPackageName + "." + implClassName, EJBLogger.INFORMATION);

		CodeWriter codewriter = new CodeWriter(out);

		// Generates a header line
		codewriter.write("package " + intfClassPackageName + ";");
		codewriter.write("");
		codewriter.write("import javax.ejb.*;");
		codewriter.write("");
		codewriter.write("import jeus.ejb.bean.*;");
		codewriter.write("import jeus.ejb.bean.objectbase.*;");
		codewriter.write("import jeus.ejb.bean.context.*;");
		codewriter.write("import jeus.util.*;");
		codewriter.write("import jeus.ejb.util.*;");
		if (!intfClassPackageName.equals(delegateClassPackageName))
			codewriter.write(
				"import " + delegateClassPackageName + ".*;");

		codewriter.write("");
		codewriter.write(
			"public final class " + implClassName + " extends " + baseClassName);
		// The implements clause is finished by the next write, which adds EJBInstanceFinder only
		// for an instant-QL home.
		codewriter.cwrite("\timplements " + intfClassName);
		if (isHome && enableInstantQL) {
			codewriter.write(", jeus.ejb.bean.objectbase.EJBInstanceFinder");
		} else {
			codewriter.write("");
		}
		codewriter.write("{");
		codewriter.write("");
		codewriter.TabIn();

		codewriter.write("public " + implClassName + "(){");
		codewriter.write("\tsuper();");
		codewriter.write("}");

		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			boolean isBaseMethod;
			// Method.equals compares declaring class, name, parameter and return types, so a
			// method an application interface redeclares is not a base method and gets the
			// translation block.
			if (isHome)
				isBaseMethod = isMemberOf(m, localHomeBaseMethods);
			else
				isBaseMethod = isMemberOf(m, localObjectBaseMethods);
			codewriter.write("");
			codewriter.cwrite(
				"public "
					+ getTypeString(m.getReturnType())
					+ " "
					+ m.getName()
					+ "(");
			// Parameters are named arg0, arg1 and so on, the same names the forwarding call below
			// passes on.
			Class[] params = m.getParameterTypes();
			for (int j = 0; j < params.length; j++) {
				if (j != 0)
					codewriter.cwrite(", ");
				codewriter.cwrite(
					getTypeString(params[j]) + " arg" + j);
			}
			codewriter.cwrite(") ");

			Class[] exceptions = m.getExceptionTypes();
			for (int j = 0; j < exceptions.length; j++) {
				if (j == 0)
					codewriter.cwrite("throws ");
				else
					codewriter.cwrite(", ");
				codewriter.cwrite(getTypeString(exceptions[j]));
			}

			codewriter.write("");
			codewriter.write("{");
			codewriter.TabIn();
			// Every generated method first rejects calls once the stub's unexported flag is set.
			codewriter.write("if(unexported)");
			codewriter.write("\tthrow new javax.ejb.NoSuchObjectLocalException();");
			if (isBaseMethod == false) {
				codewriter.write("try {");
				codewriter.write("\t");
			}
			// Example: a method named get returning int[] with one parameter produces return
			// (int[])delegate.__get(arg0);
			if (m.getReturnType() != void.class) {
				codewriter.cwrite(
					"return ("
						+ getTypeString(m.getReturnType())
						+ ")");
			}
			codewriter.cwrite(
				"delegate.__" + m.getName() + "(");

			for (int j = 0; j < params.length; j++) {
				if (j != 0)
					codewriter.cwrite(", ");
				codewriter.cwrite("arg" + j);
			}
			codewriter.write(");");
			if (isBaseMethod == false) {
				// javax.transaction's two exceptions and NoSuchObjectException all extend
				// RemoteException, so they must be caught before the last clause, which turns
				// anything else into EJBException. When a caught exception's detail is an
				// Exception, that detail becomes the cause of the local exception; otherwise the
				// caught exception itself does.
				codewriter.write("} catch(javax.transaction.TransactionRolledbackException ex1) {");
				codewriter.write("\tif(ex1.detail instanceof java.lang.Exception)");
				codewriter.write("\tthrow new javax.ejb.TransactionRolledbackLocalException(\"\", (java.lang.Exception)ex1.detail);");
				codewriter.write("\telse");
				codewriter.write("\tthrow new javax.ejb.TransactionRolledbackLocalException(\"\", ex1);");
				codewriter.write("} catch(javax.transaction.TransactionRequiredException ex2) {");
				codewriter.write("\tthrow new javax.ejb.TransactionRequiredLocalException(jeus.util.ErrorMsgManager.getLocalizedString(ex2));");
				codewriter.write("} catch(java.rmi.NoSuchObjectException ex3) {");
				codewriter.write("\tif(ex3.detail instanceof java.lang.Exception)");
				codewriter.write("\tthrow new javax.ejb.NoSuchObjectLocalException(\"\", (java.lang.Exception)ex3.detail);");
				codewriter.write("\telse");
				codewriter.write("\tthrow new javax.ejb.NoSuchObjectLocalException(\"\", ex3);");
				codewriter.write("} catch(java.rmi.RemoteException ex4) {");
				codewriter.write("\tthrow new javax.ejb.EJBException(\"\", ex4);");
				codewriter.write("}");
			}
			codewriter.TabOut();
			codewriter.write("}");
		}

		// The field has the delegate's concrete type while setDelegate takes Object and casts, so
		// passing the wrong object fails in the generated class with ClassCastException.
		codewriter.write("private " + delegateClassName + " delegate;");
		codewriter.write("public void setDelegate(Object delegate)");
		codewriter.write("{");
		codewriter.write(
			"\tthis.delegate = ("
				+ delegateClassName
				+ ")delegate;");
		codewriter.write("}");
		codewriter.write(
			"public "
				+ ((isHome)
					? "jeus.ejb.bean.objectbase.EJBHomeImpl"
					: "jeus.ejb.bean.objectbase.EJBObjectImpl")
				+ " getDelegate()");
		codewriter.write("{");
		codewriter.write("\treturn delegate;");
		codewriter.write("}");

		// Example: a hashValue of 42 emits private static int interfaceHash = 42;
		codewriter.write("private static int interfaceHash = " + hashValue + ";");
		codewriter.write("public int getInterfaceHash()");
		codewriter.write("{");
		codewriter.write("\treturn interfaceHash;");
		codewriter.write("}");

		codewriter.TabOut();
		codewriter.write("}");
		codewriter.close();
	}

	/**
	 * Linear search with Method.equals; an empty array always gives false.
	 */
	private boolean isMemberOf(Method m, Method[] gr) {
		for (int i = 0; i < gr.length; i++) {
			if (m.equals(gr[i]))
				return true;
		}
		return false;
	}

	/**
	 * Maps a dotted class name to a .java path under appClassRoot, creating missing parent
	 * directories; the caller must close the returned stream. Example: root /app/classes and
	 * a.b.FooImpl give /app/classes/a/b/FooImpl.java where the separator is a slash.
	 */
	private OutputStream makeFileOf(String className)
		throws IOException {
		String fileName =
			appClassRoot
				+ fs
				+ className.replace('.', fsc)
				+ ".java";

		File file = new File(fileName);
		if(file.getParent()!=null){
			new File(file.getParent()).mkdirs();
		}

		return new BufferedOutputStream(new FileOutputStream(file), CW_BUFFER);
	}

	/**
	 * Builds the source spelling of a type: array dimensions are stripped and added back as
	 * brackets, and the canonical name gives nested classes dots. Example: String[][] becomes
	 * java.lang.String[][] and Map.Entry becomes java.util.Map.Entry; local and anonymous classes
	 * have no canonical name, so their binary name is used.
	 */
	private String getTypeString(Class cls) {
		String array = new String("");
		while (cls.isArray()) {
			cls = cls.getComponentType();
			array = array + "[]";
		}

		String clsName;
		clsName = cls.getCanonicalName();
		if (clsName == null)
			clsName = cls.getName();

		return clsName + array;
	}

	private String cutPackagePart(String s) {
		int index = s.lastIndexOf('.');
		if (index == -1)
			return s;
		return s.substring(index + 1);
	}

	/**
	 * Generates implementation codes and compile them.
	 * @param ejbLocalHomeClassName the EJBLocalHome class name.
	 * @param ejbLocalHomeImplClassName the EJBLocalHome implementation class name.
	 * @param ejbHomeImplClassName the EJBHome implementation class the local home delegates to.
	 * @param ejbLocalObjectClassName the EJBLocalObject class name.
	 * @param ejbLocalObjectImplClassName the EJBLocalObject implementation class name.
	 * @param ejbObjectImplClassName the EJBObject implementation class the local object delegates to.
	 * @param hashValue business method hash value
	 * @param deployD the bean descriptor
	 * @throws LocalStubGeneratorException if generating or compiling the stubs fails
	 */
	public void generateCode(
		String ejbLocalHomeClassName,
		String ejbLocalHomeImplClassName,
		String ejbHomeImplClassName,
		String ejbLocalObjectClassName,
		String ejbLocalObjectImplClassName,
		String ejbObjectImplClassName,
		int hashValue, EJBDescriptor deployD)
		throws jeus.ejb.compiler.LocalStubGeneratorException {
		// Each name is split at its last dot, and a name with no dot makes substring(0, -1) throw,
		// which is wrapped as message 3613 like every other failure here. For the stub classes
		// only the simple name is kept, because each stub goes into the package of its interface.
		try {
			localHomePackageName =
				ejbLocalHomeClassName.substring(
					0,
					ejbLocalHomeClassName.lastIndexOf('.'));
			ejbLocalHomeName =
				ejbLocalHomeClassName.substring(
					ejbLocalHomeClassName.lastIndexOf('.') + 1);
			ejbLocalHomeImplName =
				ejbLocalHomeImplClassName.substring(
					ejbLocalHomeImplClassName.lastIndexOf('.') + 1);
			homeImplPackageName =
				ejbHomeImplClassName.substring(
					0,
					ejbHomeImplClassName.lastIndexOf('.'));
			ejbHomeImplName =
				ejbHomeImplClassName.substring(
					ejbHomeImplClassName.lastIndexOf('.') + 1);
			localObjectPackageName =
				ejbLocalObjectClassName.substring(
					0,
					ejbLocalObjectClassName.lastIndexOf('.'));
			ejbLocalObjectName =
				ejbLocalObjectClassName.substring(
					ejbLocalObjectClassName.lastIndexOf('.') + 1);
			ejbLocalObjectImplName =
				ejbLocalObjectImplClassName.substring(
					ejbLocalObjectImplClassName.lastIndexOf('.') + 1);
			objectImplPackageName =
				ejbObjectImplClassName.substring(
					0,
					ejbObjectImplClassName.lastIndexOf('.'));
			ejbObjectImplName =
				ejbObjectImplClassName.substring(
					ejbObjectImplClassName.lastIndexOf('.') + 1);
			this.hashValue = hashValue;

			// False for any descriptor that is not an entity descriptor, and also for null.
			enableInstantQL = deployD instanceof EJBEntityDescriptor
				&& ((EJBEntityDescriptor) deployD).isEnableInstantQL();

			// Must come before writing, since it loads the interfaces and fills the method arrays
			// the stubs are built from.
			initClassInfo();
			
			// Each stream is closed in its own finally; a failure while writing the object stub
			// throws before the home stub is started.
			OutputStream outEJBObject = null, outEJBHome = null;
			try {
				// Generates a class implenting calling methods of an EJB.
				outEJBObject =
					makeFileOf(
						localObjectPackageName
							+ "."
							+ ejbLocalObjectImplName);
				generateLocalStub(outEJBObject, false);
				outEJBObject.flush();
			} finally {
				if (outEJBObject != null) {
					outEJBObject.close();
				}
			}
			try {
				outEJBHome =
					makeFileOf(
						localHomePackageName + "." + ejbLocalHomeImplName);
				generateLocalStub(outEJBHome, true);
				outEJBHome.flush();
			} finally {
				if (outEJBHome != null) {
					outEJBHome.close();
				}
			}
			
			// Compile those 2 files
			ArrayList sourceFileList = new ArrayList();
			ArrayList classList = new ArrayList();
			// These paths are rebuilt from the full stub class names and have to match the files
			// makeFileOf wrote above.
			sourceFileList.add(
				appClassRoot
					+ fs
					+ (ejbLocalObjectImplClassName.replace('.', fsc))
					+ ".java");
			sourceFileList.add(
				appClassRoot
					+ fs
					+ ejbLocalHomeImplClassName.replace('.', fsc)
					+ ".java");
			classList.add(ejbLocalObjectImplClassName);
			classList.add(ejbLocalHomeImplClassName);

			// Both sources and both class names are sent to the compiler together in one call.
			compile_generatedFiles(
				6,
				(String[])sourceFileList.toArray(new String[sourceFileList.size()]),
				(String[])classList.toArray(new String[classList.size()]),
				false);

		} catch (Throwable ex) {
			throw new LocalStubGeneratorException(3613, ex);
		}
	}
	
	/**
	 * Logs message 3610, then passes the arguments to the compiler held by EJBServer.ejbCompiler;
	 * any throwable becomes message 3611.
	 */
	private void compile_generatedFiles(int type, String[] sourceFiles, String[] classes, boolean force)
	throws LocalStubGeneratorException {
	  EJBLogger.log(3610, EJBLogger.INFORMATION);
	  try {
	  	((EJBCompiler)EJBServer.ejbCompiler.get()).addCompile(type, sourceFiles, classes, force);
	  } catch (Throwable t) {
	    throw new LocalStubGeneratorException(3611, t);
	  }
	}	
	
	/**
	 * Loads a class with Class.forName and turns ClassNotFoundException into the unchecked
	 * NoClassDefFoundError, so the static initializer and inline field expressions can call it
	 * without handling a checked exception.
	 */
	private static Class classOf(String className) {
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
