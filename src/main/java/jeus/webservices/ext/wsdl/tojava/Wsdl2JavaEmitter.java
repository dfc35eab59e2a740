/*
 * Axis WSDL-to-Java emitter extended with a post-generation step. After the inherited run writes
 * the sources, run optionally compiles the generated .java files and then optionally deletes every
 * generated file. The emitter also holds options that the custom writers read, such as
 * portable-only mode and the class loader. It can send compiled classes to a directory separate
 * from the sources. The constructor installs a Wsdl2JavaGeneratorFactory bound to this emitter and
 * turns on helper generation.
 */
package jeus.webservices.ext.wsdl.tojava;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jeus.webservices.utils.CompilerUtils;

import org.apache.axis.components.compiler.CompilerError;
import org.apache.axis.components.compiler.CompilerFactory;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.GeneratedFileInfo;

public class Wsdl2JavaEmitter extends Emitter {

  private boolean portableOnly;
  private boolean generateTypeOnly = false;
  private boolean keepGenerated = true;
  private boolean doCompile = true;
  private String compileClasspath = null;
  private ClassLoader classLoader = null;
  /**
   * Compiled-class directory; null means classes go to the source output directory, as getDestDir
   * resolves.
   */
  private String destDir = null;

  public Wsdl2JavaEmitter() {
    super();
    this.setFactory(new Wsdl2JavaGeneratorFactory(this));
    this.setHelperWanted(true);
  }

  /**
   * 'portable only' mode
   */
  public boolean isPortableOnly() {
    return portableOnly;
  }

  public void setPortableOnly(boolean b) {
    this.portableOnly = b;
  }

  /**
   * Option 'generate type only'
   */
  public boolean isGenerateTypeOnly() {
    return generateTypeOnly;
  }

  public void setGenerateTypeOnly(boolean generateTypeOnly) {
    this.generateTypeOnly = generateTypeOnly;
  }

  public boolean isKeepGenerated() {
    return keepGenerated;
  }

  public void setKeepGenerated(boolean keepGenerated) {
    this.keepGenerated = keepGenerated;
  }

  public boolean isDoCompile() {
    return doCompile;
  }

  public void setDoCompile(boolean doCompile) {
    this.doCompile = doCompile;
  }

  /**
   * The order is fixed: generation, then compilation, then deletion, so sources are compiled
   * before they can be removed. Compilation failures are only printed to standard error and do not
   * make run throw.
   */
  public void run(String wsdlURL) throws Exception {
    super.run(wsdlURL);

    // compile generated java files.
    GeneratedFileInfo genfi = this.getGeneratedFileInfo();
    List genFiles = genfi.getFileNames();
    // Both the compile and the delete steps are skipped when nothing was generated.
    if (doCompile && genFiles.size() > 0) {
      if (verbose) {
        System.out.println("Compiling generated source files...");
      }
      compileGeneratedFiles(this.getDestDir(), genFiles);
    }

    if (!keepGenerated && genFiles.size() > 0) {
      if (verbose) {
        System.out.println("Deleting generated source files...");
      }
      // Deletes every generated file listed, not only the .java ones.
      Iterator it = genFiles.iterator();
      while (it.hasNext()) {
        String fileName = (String) it.next();
        File file = new File(fileName);
        file.delete();
      }
    }

    if (verbose) {
      System.out.println("done.");
    }
  }

  /**
   * Builds one compiler run. The classpath is compileClasspath, the path separator, then the
   * default classpath, and the destination is dir. Only names ending in .java are added. Example:
   * A.java, B.java and c.wsdd give count 2, so c.wsdd is never passed to the compiler.
   */
  private void compileGeneratedFiles(String dir, List files) throws IOException {
    org.apache.axis.components.compiler.Compiler compiler = CompilerUtils.getCompiler();

    // compiler classpath
    String classpath = compileClasspath + File.pathSeparator
        + CompilerUtils.getDefaultClasspath();
    compiler.setClasspath(classpath);

    // destination dir.
    compiler.setDestination(dir);

    // add files to compile.
    int count = 0;
    for (int i = 0; i < files.size(); i++) {
      String fileName = (String) files.get(i);
      if (fileName.endsWith(".java")) {
        compiler.addFile(fileName);
        count++;
      }
    }

    // compile if there is source files.
    if (count > 0) {
      boolean result = compiler.compile();
      if (!result) {
        // there is error while compiling.
        StringBuffer message = new StringBuffer();
        message.append("Error in Compiling : \n");
        List errors = compiler.getErrors();
        // Each error becomes one entry with file, start line, start column and message, separated
        // by newlines, and the whole text goes to standard error.
        for (int i = 0; i < errors.size(); i++) {
          CompilerError error = (CompilerError) errors.get(i);
          if (i > 0) {
            message.append("\n");
          }
          message.append("File : ").append(error.getFile());
          message.append(", Line :").append(error.getStartLine());
          message.append(", Column :").append(error.getStartColumn());
          message.append(" : ").append(error.getMessage());
        }
        System.err.println(message);
      }
    }
  }

  /**
   * Sources go to srcDir and the compiled classes to destDir.
   */
  public void setOutputDir(String srcDir, String destDir) {
    setOutputDir(srcDir);
    this.destDir = destDir;
  }

  /**
   * Where the compiled classes go: the classes directory given to setOutputDir(String, String),
   * else the output directory of the sources.
   */
  public String getDestDir() {
    return destDir != null ? destDir : getOutputDir();
  }

  public String getCompileClasspath() {
    return compileClasspath;
  }

  public void setCompileClasspath(String compileClasspath) {
    this.compileClasspath = compileClasspath;
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  public void setClassLoader(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }
}
