/*
 * Extends the Axis interface writer so that each operation also gets holder classes for MIME-typed
 * parameters that are not inputs. It also prints async begin/end and convenience method
 * declarations, which SEIWriterHelper2 builds from the binding's parameters. The fully qualified
 * class name is visible within the package, so the binding generator can drop this writer when the
 * class is already archived.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaInterfaceWriter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.wsdl.Operation;

/**
 * Writes out the service definition interface for a WSDL 2 Java mapping.
 * 
 */

public class J2eeInterfaceWriter extends JavaInterfaceWriter {
	protected J2eeInterfaceWriter(Emitter emitter, PortTypeEntry ptEntry,
			BindingEntry bEntry, SymbolTable symbolTable) {
		super(emitter, ptEntry, bEntry, symbolTable);
	}

	/**
	 * This method actually write the method signature in Java and we override, so that it can write
	 * the corresponding mime holder writers.
	 */
	protected void writeOperation(PrintWriter pw, Operation operation)
			throws IOException {
		// The base signature is written first. Holder classes are produced by their own generators
		// and are not written into pw.
		super.writeOperation(pw, operation);

		// Now, write mimeholder writer if necessary
		Parameters parms = bEntry.getParameters(operation);
		Parameter parm = null;
		Generator holderWriter = null;
		// A null Parameters ends the loop at once, so no holders are made.
		for (int i = 0; parms != null && i < parms.list.size(); ++i) {
			parm = (Parameter) parms.list.get(i);
			// OUT and INOUT parameters qualify when their MIME type is set and is not text/plain.
			// For example, an INOUT part typed image/jpeg gets a holder, while an IN part or a
			// text/plain part gets none.
			if ((parm.getMode() != Parameter.IN)
					&& (parm.getMIMEInfo() != null)
					&& (parm.getMIMEInfo().getType() != null)
					&& ("text/plain".equals(parm.getMIMEInfo().getType()) == false)) {
				// A new writer is created and run for every matching parameter of every operation
				// written.
				holderWriter = getMimeHolderWriter(emitter, parm);
				holderWriter.generate();
			}
		}
	}

	protected void writeAsynOperation(PrintWriter pw, Operation operation) {

		Parameters parms = bEntry.getParameters(operation);

		// Each declaration is printed as a comment line naming the method, then the signature
		// ending in a semicolon, then a blank line.
		pw.println("    // Async begin method for " + SEIWriterHelper2.sigMethodName(parms));
		String asyncBeginSig = SEIWriterHelper2.makeAsyncBeginMethodSignature(
				parms, null, null);
		pw.println("    " + asyncBeginSig + ";");
		pw.println();
		pw.println("    // Async end method for " + SEIWriterHelper2.sigMethodName(parms));
		String asyncEndSig = SEIWriterHelper2.makeAsyncEndMethodSignature(
				parms, null);
		pw.println("    " + asyncEndSig + ";");
		pw.println();
	}

	protected void writeConvenienceOperation(PrintWriter pw,
			Operation operation) {

		Parameters parms = bEntry.getParameters(operation);

		String[] signatures = SEIWriterHelper2.makeConvenienceMethodSignatures(
				emitter, parms);
		// A null array means this operation has no convenience methods, so nothing at all is
		// printed.
		if (signatures == null) {
			return;
		}

		pw.println("    // Convenience method for " + SEIWriterHelper2.sigMethodName(parms));
		pw.println("    " + signatures[0] + ";");
		pw.println();

		// signatures[0] is printed whenever the array exists. The async begin and end variants at
		// indexes 1 and 2 are printed only when they are not null.
		if (signatures[1] != null) {
			pw.println("    // Convenience method for async begin method for "
					+ SEIWriterHelper2.sigMethodName(parms));
			pw.println("    " + signatures[1] + ";");
			pw.println();
		}

		if (signatures[2] != null) {
			pw.println("    // Convenience method for async end method for "
					+ SEIWriterHelper2.sigMethodName(parms));
			pw.println("    " + signatures[2] + ";");
			pw.println();
		}
	}

	String getFullQualifiedClassName() {
		return packageName == null || packageName.length() == 0 ? className : packageName + "." + className;
	}

	/**
	 * Create a mime holder writer
	 */
	protected Generator getMimeHolderWriter(Emitter emitter, Parameter parameter) {
		// Overriding this supplies a different holder generator; writeOperation calls generate on
		// whatever it returns.
		return new J2eeMimeHolderWriter(emitter, parameter);
	}
}
