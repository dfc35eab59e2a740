package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBindingWriter;
import org.apache.axis.wsdl.toJava.JavaClassWriter;

import javax.wsdl.Binding;

public class J2eeBindingGenerator extends JavaBindingWriter {

	protected J2eeEmitter emitter;

	public J2eeBindingGenerator(Emitter emitter, Binding binding,
			SymbolTable symbolTable) {
		super(emitter, binding, symbolTable);
		this.emitter = (J2eeEmitter) emitter;
	}

	/**
	 * (scan binding and) Choose to generate Java Interface and Java Stub
	 */
	protected void setGenerators() {
		// The superclass creates the writers first; this method can only drop them afterwards.
		super.setGenerators();

		J2eeInterfaceWriter writer = null;

		if (interfaceWriter != null) {
			writer = (J2eeInterfaceWriter) interfaceWriter;

			// Check existance of classes
			String fqcn = writer.getFullQualifiedClassName();
			// An interface already in the archive is not regenerated.
			if (emitter.existsInArchive(fqcn)) {
				// corresponding class alread exist in jar file.
				// Do nothing
				interfaceWriter = null;
			}
		}

		// During server-side deployment no stub, skeleton or implementation template is
		// generated: the module has its implementation and the Tie stands in for the skeleton.
		if (emitter != null && emitter.isServerSide() && emitter.isDeploying()) {
			stubWriter = null;
			skelWriter = null;
			implWriter = null;
		}
	}

	protected Generator getJavaStubWriter(Emitter emitter, BindingEntry bEntry,
			SymbolTable st) {
		return new J2eeStubWriter(emitter, bEntry, st);
	}

	protected Generator getJavaInterfaceWriter(Emitter emitter,
			PortTypeEntry ptEntry, BindingEntry bEntry, SymbolTable st) {
		return new J2eeInterfaceWriter(emitter, ptEntry, bEntry, st);
	}

}
