package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.Port;

public class J2eeServiceTieGenerator implements Generator {
	// register of the Tie Generators

	private List tieWriters = new ArrayList();

	/**
	 * Constructor
	 * 
	 */
	public J2eeServiceTieGenerator(Emitter emitter, ServiceEntry sEntry, SymbolTable symbolTable) {

		// Granular if we should generate a Tie
		if (!emitter.isServerSide()) {
			return;
		}

		if (((J2eeEmitter) emitter).isPortableOnly()) {
			return;
		}

		if (sEntry.isReferenced()) {
			Iterator it2 = sEntry.getService().getPorts().values().iterator();
			while (it2.hasNext()) {
				Port port = (Port) it2.next();
				Binding binding = port.getBinding();
				BindingEntry bEntry = symbolTable.getBindingEntry(binding.getQName());
				// Ports whose binding is not defined in the WSDL get no Tie.
				if (binding.isUndefined()) {
					continue;
				}

				// Granular if we should generate code for this Binding
				if (bEntry.isReferenced()) {
					// One writer is created per port, so two ports sharing a binding produce two
					// Ties.
					this.tieWriters.add(new J2eeTieWriter(emitter, bEntry, symbolTable, sEntry, port));
				}
			}
		}
	}

	/**
	 * go to each Tie Generator and create the file. Each Tie writer is
	 * associated with the wsdl:port element it was created for.
	 */
	public void generate() throws IOException {
		// iterate over all the tie generators and generate the tie files
		if (this.tieWriters.size() > 0) {
			Iterator it = tieWriters.iterator();
			while (it.hasNext()) {
				J2eeTieWriter writer = (J2eeTieWriter) it.next();
				writer.generate();
			}
		}
	}

}
