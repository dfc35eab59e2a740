/*
 * Picks the generator for each WSDL construct during WSDL-to-Java generation. Type entries always
 * go to the extended type writer. When the emitter's type-only flag is set, each message, port
 * type, binding, definition and service yields a do-nothing NoopGenerator. Otherwise services get
 * the extended service writer and everything else gets the inherited choice.
 */
package jeus.webservices.ext.wsdl.tojava;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.PortType;
import javax.wsdl.Service;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.gen.NoopGenerator;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;

/**
 * Generator factory of Wsdl2JavaEmitter: types are written by JavaTypeWriterEx (no bean for a
 * class the user already has) and services by JavaServiceWriterEx (no locator in portable only
 * mode). In 'generate type only' mode nothing but the types is written.
 */
public class Wsdl2JavaGeneratorFactory extends JavaGeneratorFactory {
  /**
   * Held with this subclass's type, next to the inherited emitter field, because
   * isGenerateTypeOnly is read through it.
   */
  private Wsdl2JavaEmitter w2jEmitter;

  public Wsdl2JavaGeneratorFactory(Wsdl2JavaEmitter emitter) {
    super(emitter);
    this.w2jEmitter = emitter;
  }

  /**
   * Not gated by the type-only flag, so type entries are written in every mode.
   */
  public Generator getGenerator(TypeEntry type, SymbolTable symbolTable) {
    return new JavaTypeWriterEx(emitter, type, symbolTable);
  }

  public Generator getGenerator(Service service, SymbolTable symbolTable) {
    if (w2jEmitter.isGenerateTypeOnly()) {
      return new NoopGenerator();
    }
    // The new writer is added to the shared serviceWriters holder along with the service's
    // symbol-table entry, and that holder is what is returned.
    Generator writer = new JavaServiceWriterEx(emitter, service, symbolTable);
    serviceWriters.addStuff(writer, symbolTable.getServiceEntry(service.getQName()), symbolTable);
    return serviceWriters;
  }

  /**
   * Same rule here and for port types, bindings and the definition below: a NoopGenerator in
   * type-only mode, the inherited generator otherwise.
   */
  public Generator getGenerator(Message message, SymbolTable symbolTable) {
    return w2jEmitter.isGenerateTypeOnly() ? new NoopGenerator() : super.getGenerator(message, symbolTable);
  }

  public Generator getGenerator(PortType portType, SymbolTable symbolTable) {
    return w2jEmitter.isGenerateTypeOnly() ? new NoopGenerator() : super.getGenerator(portType, symbolTable);
  }

  public Generator getGenerator(Binding binding, SymbolTable symbolTable) {
    return w2jEmitter.isGenerateTypeOnly() ? new NoopGenerator() : super.getGenerator(binding, symbolTable);
  }

  public Generator getGenerator(Definition definition, SymbolTable symbolTable) {
    return w2jEmitter.isGenerateTypeOnly() ? new NoopGenerator() : super.getGenerator(definition, symbolTable);
  }
}
