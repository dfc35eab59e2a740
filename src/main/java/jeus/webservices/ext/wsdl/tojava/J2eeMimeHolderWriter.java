/*
 * Generates the source of a final holder class that implements javax.xml.rpc.holders.Holder for
 * one WSDL parameter. The class is named by Utils.holder.
 */
package jeus.webservices.ext.wsdl.tojava;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaClassWriter;
import org.apache.axis.wsdl.toJava.Utils;

/**
 * Writes a holder class that is final and implements the
 * javax.xml.rpc.holders.Holder interface.
 */
public class J2eeMimeHolderWriter extends JavaClassWriter {

  private Parameter parameter;
  private Emitter emitter;

  public J2eeMimeHolderWriter(Emitter emitter, Parameter parameter) {
    super(emitter, Utils.holder(parameter, emitter), "holder");
    this.parameter = parameter;
    this.emitter = emitter;
  }

  /**
   * Appends final after whatever modifiers the superclass emits.
   */
  protected String getClassModifiers() {
    return super.getClassModifiers() + "final ";
  }

  /**
   * Replaces the superclass's implements clause entirely, rather than adding to it.
   */
  protected String getImplementsText() {
    return "implements javax.xml.rpc.holders.Holder ";
  }

  /**
   * Writes a public field named value of the parameter's Java type, a no-argument constructor, and
   * a one-argument constructor that assigns value. For a type T, that is public T value; plus both
   * constructors.
   */
  protected void writeFileBody(PrintWriter pw) throws IOException {
    String holderType = Utils.getParameterTypeName(parameter);
    pw.println("    public " + holderType + " value;");
    pw.println();
    pw.println("    public " + className + "() {");
    pw.println("    }");
    pw.println();
    pw.println("    public " + className + "(" + holderType + " value) {");
    pw.println("        this.value = value;");
    pw.println("    }");
    pw.println();
  }
}
