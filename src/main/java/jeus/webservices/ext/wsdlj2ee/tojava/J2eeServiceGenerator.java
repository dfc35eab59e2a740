package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaClassWriter;
import org.apache.axis.wsdl.toJava.JavaServiceWriter;

import javax.wsdl.Service;

public class J2eeServiceGenerator extends JavaServiceWriter {
	J2eeEmitter emitter;

	public J2eeServiceGenerator(Emitter emitter, Service service,
			SymbolTable symbolTable) {
		super(emitter, service, symbolTable);
		this.emitter = (J2eeEmitter) emitter;
	}

	/**
	 * Drops the service interface writer when that class already exists in the archive.
	 */
	protected void setGenerators() {
		super.setGenerators();

		JavaClassWriter writer = (JavaClassWriter) serviceIfaceWriter;
		if (writer != null) {
			// Check existance of classes
			String fqcn = symbolTable.getServiceEntry(service.getQName()).getName();

			if (emitter.existsInArchive(fqcn)) {
				// corresponding class exists in jar file.
				// Do nothing
				serviceIfaceWriter = null;
			}
		}
		// No locator during server-side deployment, which writes no stubs for it to create.
		if (emitter.isServerSide() && emitter.isDeploying()) {
			serviceImplWriter = null;
		}
	}
}
