/*
 * Decides how much of a bean class is written for a schema type. Types with no package, or in
 * java. or javax. packages, are skipped. When the emitter reports the class in the archive, or its
 * class loader can load it, the bean is not regenerated and only its helper is written, unless the
 * emitter is portable-only. Otherwise the emitter is told a helper is wanted and the full Axis
 * bean writer runs.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;

import java.io.IOException;
import java.util.Vector;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;

public class J2eeBeanWriter extends JavaBeanWriter {
	private J2eeEmitter emitter;
	
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices.wsdl");
	
	protected J2eeBeanWriter(Emitter emitter, TypeEntry type,
			Vector elements, TypeEntry extendType, Vector attributes,
			JavaWriter helper) {
		super(emitter, type, elements, extendType, attributes, helper);
		this.emitter = (J2eeEmitter) emitter;
	}

	private String getFullQualifiedClassName() {
		// Example: package "com.a" and class "Foo" give "com.a.Foo"; a null or empty package gives
		// just "Foo".
		return packageName == null || packageName.length() == 0 ? className : packageName + "." + className;
	}

	public void generate() throws IOException {
		String pkgname = getPackage();
		if (pkgname == null || "".equals(pkgname)) {
			return;
		} else if (pkgname.startsWith("java.")
				|| pkgname.startsWith("javax.")) {
			return;
		}

		// Flag for wehther the class already exist.
		boolean classExist = false;

		// Check wether the class already exist or not.
		String fqcn = getFullQualifiedClassName();

		ClassLoader cl = emitter.getClassLoader();
		
		Class userProvidedClass = null;

		if (cl != null) {
			try {
				// A ClassNotFoundException only means the class is absent, so classExist stays
				// false.
				userProvidedClass = cl.loadClass(fqcn);
			} catch (ClassNotFoundException e) {
				// do nothing
			}
		}
		if (userProvidedClass != null) {
			if (emitter.isVerbose()) {
				if (logger.isLoggable(JeusMessage_Webservices._0670_LEVEL)) {
					logger.log(JeusMessage_Webservices._0670_LEVEL,
						JeusMessage_Webservices._0670, userProvidedClass);
				}
				
			}
			classExist = true;
		}

		// Check existance of the class in the archive
		if (emitter.existsInArchive(fqcn)) {
			// The archive check takes precedence over classExist. super.preprocess runs before the
			// helper here because super.generate is skipped on this path.
			if (!emitter.isPortableOnly()) {
				super.preprocess();
				helper.generate();
			}
		} else if (!classExist) {
			emitter.setHelperWanted(true);
			super.generate();
		} else if (!emitter.isPortableOnly()) {
			helper.generate();
		}
	}
}
