/*
 * Type writer that swaps the plain bean writer chosen by the superclass for a JavaBeanWriterEx.
 * That gives generated beans the class-loader check and the portable-only handling.
 */
package jeus.webservices.ext.wsdl.tojava;

import java.util.Vector;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanFaultWriter;
import org.apache.axis.wsdl.toJava.JavaBeanWriter;
import org.apache.axis.wsdl.toJava.JavaTypeWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;

public class JavaTypeWriterEx extends JavaTypeWriter {

  Wsdl2JavaEmitter w2jEmitter = null;

  public JavaTypeWriterEx(Emitter emitter, TypeEntry type,
                          SymbolTable symbolTable) {
    super(emitter, type, symbolTable);
    this.w2jEmitter = (Wsdl2JavaEmitter) emitter;
  }

  /**
   * Fault bean writers and any non-bean writer pass through unchanged. A plain JavaBeanWriter is
   * discarded and rebuilt as JavaBeanWriterEx from the type's contained elements and attributes,
   * with a helper writer from getBeanHelperWriter.
   */
  protected JavaWriter getBeanWriter(Emitter emitter,
                                     TypeEntry type,
                                     TypeEntry base) {
    Vector elements = type.getContainedElements();
    Vector attributes = type.getContainedAttributes();
    // Plain bean writers (not fault writers) are replaced by JavaBeanWriterEx,
    // which is given the type helper writer.
    JavaWriter pw = super.getBeanWriter(emitter, type, base);
    // Checked before the JavaBeanWriter case because the fault writer is a subclass of it; in the
    // other order, fault beans would be replaced too.
    if (pw instanceof JavaBeanFaultWriter) {
      return pw;
    } else if (pw instanceof JavaBeanWriter) {
      JavaWriter helperWriter = getBeanHelperWriter(emitter, type, elements,
          base, attributes, false);
      return new JavaBeanWriterEx(emitter, type, elements,
          base, attributes, helperWriter);
    } else {
      return pw;
    }
  }
}
