package jeus.webservices.ext.wsdl.tojava;

import java.io.IOException;

import javax.wsdl.Service;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaServiceWriter;

public class JavaServiceWriterEx extends JavaServiceWriter {

  protected Wsdl2JavaEmitter emitter;

  public JavaServiceWriterEx(Emitter emitter,
                             Service service,
                             SymbolTable symbolTable) {
    super(emitter, service, symbolTable);
    this.emitter = (Wsdl2JavaEmitter) emitter;
  }

  /**
   * Writes out the two java files if they are enabled.
   * Overrides the super.generate() by not generating impl
   * when the emitter is in 'portable only' mode.
   */
  public void generate() throws IOException {
    // the writers are made here, as the super.generate() makes them
    setGenerators();
    postSetGenerators();
    // The service interface is written even in portable only mode. A null writer simply skips that
    // file.
    if (serviceIfaceWriter != null) {
      serviceIfaceWriter.generate();
    }
    if (!emitter.isPortableOnly() && serviceImplWriter != null) {
      serviceImplWriter.generate();
    }
  }
}
