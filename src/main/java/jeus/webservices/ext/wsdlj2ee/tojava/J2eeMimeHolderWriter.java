/*
 * Writes a final holder class that implements javax.xml.rpc.holders.Holder for one parameter. The
 * class is named by Utils.holder and holds a public value field of the parameter's Java type,
 * along with two constructors.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaClassWriter;
import org.apache.axis.wsdl.toJava.Utils;

import java.io.IOException;
import java.io.PrintWriter;

public class J2eeMimeHolderWriter extends JavaClassWriter {
	private Parameter parameter;

	private J2eeEmitter emitter;

	/**
	 * Constructs a mimeHolder writer
	 */
	public J2eeMimeHolderWriter(Emitter emitter, Parameter parameter) {
		super(emitter, Utils.holder(parameter, emitter), "holder");
		this.parameter = parameter;
		this.emitter = (J2eeEmitter) emitter;
	}

	/**
	 * Get class modifiers
	 */
	protected String getClassModifiers() {
		// The base modifiers are kept and final is appended; the trailing space separates it from
		// the text that follows.
		return super.getClassModifiers() + "final ";
	}

	/**
	 * Get class implements
	 */
	protected String getImplementsText() {
		return "implements javax.xml.rpc.holders.Holder ";
	}

	/**
	 * Write a class body
	 */
	protected void writeFileBody(PrintWriter pw) throws IOException {
		String holderType = Utils.getParameterTypeName(parameter);

		// Example: for a parameter typed javax.activation.DataHandler the body declares a public
		// DataHandler value field, an empty constructor, and one that stores the given value.
		pw.println("    public " + holderType + " value;");
		pw.println();
		pw.println("    public " + className + "() {");
		pw.println("    }");
		pw.println();
		pw.println("    public " + className + "(" + holderType
				+ " value) {");

		pw.println("        this.value = value;");
		pw.println("    }");
		pw.println();
	} // writeFileBody
}
