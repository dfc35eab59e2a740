/*
 * Writes the Java bean for one schema type, with two changes. A class the user already supplies
 * takes the bean's place, and the helper class is skipped in portable-only mode. generate decides
 * which path runs: when the emitter's class loader already loads the bean's class, only
 * preprocessing and the helper run. Otherwise the inherited generation runs and reaches
 * writeFileBody.
 */
package jeus.webservices.ext.wsdl.tojava;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;

public class JavaBeanWriterEx extends JavaBeanWriter {

  /**
   * The same emitter the superclass receives, kept with the narrower type to reach isPortableOnly
   * and getClassLoader. The constructor's cast throws for any other Emitter.
   */
  protected Wsdl2JavaEmitter emitter;

  public JavaBeanWriterEx(Emitter emitter,
                          TypeEntry type,
                          Vector elements,
                          TypeEntry extendType,
                          Vector attributes,
                          JavaWriter helper) {
    super(emitter, type, elements, extendType, attributes, helper);
    this.emitter = (Wsdl2JavaEmitter) emitter;
  }

  /**
   * Emits members in a fixed order, each gated by its enable flag; accessors are always written.
   */
  protected void writeFileBody(PrintWriter pw) throws IOException {
    this.pw = pw;
    if (enableMemberFields) {
      writeMemberFields();
    }
    if (enableDefaultConstructor) {
      writeDefaultConstructor();
    }
    if (enableFullConstructor) {
      writeFullConstructor();
    }
    if (enableSimpleConstructors) {
      writeSimpleConstructors();
    }
    if (enableToString) {
      writeToStringMethod();
    }
    writeAccessMethods();
    if (enableEquals) {
      writeEqualsMethod();
    }
    if (enableHashCode) {
      writeHashCodeMethod();
    }

    /**
     * Write the type helper class.
     * Do not do this write if we are in "portable only" mode.
     */
    if (!emitter.isPortableOnly() && helper != null) {
      // The helper is written only outside portable-only mode and only when a helper writer was
      // supplied.
      helper.generate();
    }
  }

  /**
   * With a class loader set, a successful load of packageName.className marks the bean as
   * user-provided; a ClassNotFoundException just leaves it null. A user-provided class gets no
   * bean source, and in portable-only mode nothing at all is generated for it.
   */
  public void generate() throws IOException {
    ClassLoader cl = emitter.getClassLoader();
    Class userProvidedClass = null;
    if (cl != null) {
      String fullClassName = this.packageName + "." + this.className;
      try {
        userProvidedClass = cl.loadClass(fullClassName);
      } catch (ClassNotFoundException cne) {
        // just a symptom that this class is not provided by user.
      }
    }
    if (userProvidedClass != null) {
      System.out.println("[INFOMATION] The class '" + userProvidedClass
          + "' already exists. "
          + " Only helper class for that class is generated.");
      if (!emitter.isPortableOnly()) {
        super.preprocess();
        helper.generate();
      }
    } else {
      super.generate();
    }
  }
}
