/*
 * Writes an enumeration class for a schema type only when its package is set, lies outside java.
 * and javax., and the emitter does not report the class as already in the archive.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaEnumTypeWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;

import java.io.IOException;
import java.util.Vector;

public class J2eeEnumTypeWriter extends JavaEnumTypeWriter {
	private J2eeEmitter emitter;

	protected J2eeEnumTypeWriter(Emitter emitter, TypeEntry type, Vector elements) {
		super(emitter, type, elements);
		this.emitter = (J2eeEmitter) emitter;
	}

	/**
	 * Generate the enumeration type class.
	 */
	private String getFullQualifiedClassName() {
		// Gives the class name alone when the package is null or empty; otherwise it joins the
		// package and the class name with a dot.
		return packageName == null || packageName.length() == 0 ? className : packageName + "." + className;
	}

	public void generate() throws IOException {
		String pkgname = getPackage();

		if (pkgname == null || "".equals(pkgname)) {
			return;
		} else if (pkgname.startsWith("java.") || pkgname.startsWith("javax.")) {
			return;
		}
		
		// Check existance of classes
		String fqcn = getFullQualifiedClassName();
		if (!emitter.existsInArchive(fqcn)) {
			// corresponding class does not exist in jar file.
			super.generate();
		}
	}
}
