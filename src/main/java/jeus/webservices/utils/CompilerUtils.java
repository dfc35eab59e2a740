package jeus.webservices.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.axis.components.compiler.Compiler;
import org.apache.axis.components.compiler.CompilerError;

/**
 * Compiler helpers of the web services tools.
 */
public class CompilerUtils {

  /**
   * The class path that generated sources compile against: the class path of this JVM, plus the
   * jar files or directories holding the JAX-RPC API and Axis when they were loaded from elsewhere
   * (a server's library loader).
   */
  public static String getDefaultClasspath() {
    StringBuffer cp = new StringBuffer(System.getProperty("java.class.path", ""));
    String[] marker = {"javax.xml.rpc.Service", "org.apache.axis.client.Service", "javax.xml.soap.SOAPMessage"};
    for (int i = 0; i < marker.length; i++) {
      String location = locationOf(marker[i]);
      if (location != null && cp.indexOf(location) < 0) {
        cp.append(File.pathSeparator).append(location);
      }
    }
    ClassLoader loader = CompilerUtils.class.getClassLoader();
    if (loader instanceof URLClassLoader) {
      URL[] urls = ((URLClassLoader) loader).getURLs();
      for (int i = 0; i < urls.length; i++) {
        if ("file".equals(urls[i].getProtocol())) {
          String path;
          try {
            path = new File(urls[i].toURI()).getPath();
          } catch (Exception e) {
            path = new File(urls[i].getPath()).getPath();
          }
          if (cp.indexOf(path) < 0) {
            cp.append(File.pathSeparator).append(path);
          }
        }
      }
    }
    return cp.toString();
  }

  private static String locationOf(String className) {
    try {
      Class c = Class.forName(className);
      if (c.getProtectionDomain().getCodeSource() == null) {
        return null;
      }
      URL url = c.getProtectionDomain().getCodeSource().getLocation();
      return "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * A compiler for generated sources that runs the platform's javax.tools compiler in this JVM
   * (the one Axis looks up by class name is not reachable on current JDKs).
   */
  public static Compiler getCompiler() {
    return new ToolsCompiler();
  }

  static class ToolsCompiler implements Compiler {
    private List files = new ArrayList();
    private String source;
    private String destination;
    private String classpath;
    private String encoding;
    private List errors = new ArrayList();

    public void addFile(String file) {
      files.add(file);
    }

    public void setSource(String source) {
      this.source = source;
    }

    public void setDestination(String destination) {
      this.destination = destination;
    }

    public void setClasspath(String classpath) {
      this.classpath = classpath;
    }

    public void setEncoding(String encoding) {
      this.encoding = encoding;
    }

    public boolean compile() throws IOException {
      JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
      if (javac == null) {
        throw new IOException("no Java compiler in this runtime; a JDK is needed");
      }
      List options = new ArrayList();
      options.add("-nowarn");
      if (classpath != null) {
        options.add("-classpath");
        options.add(classpath);
      }
      if (destination != null) {
        new File(destination).mkdirs();
        options.add("-d");
        options.add(destination);
      }
      if (source != null) {
        options.add("-sourcepath");
        options.add(source);
      }
      if (encoding != null) {
        options.add("-encoding");
        options.add(encoding);
      }
      DiagnosticCollector diagnostics = new DiagnosticCollector();
      StandardJavaFileManager fileManager = javac.getStandardFileManager(diagnostics, null, null);
      try {
        Iterable units = fileManager.getJavaFileObjectsFromStrings(files);
        boolean ok = javac.getTask(null, fileManager, diagnostics, options, null, units).call().booleanValue();
        errors.clear();
        for (Iterator i = diagnostics.getDiagnostics().iterator(); i.hasNext();) {
          Diagnostic d = (Diagnostic) i.next();
          if (d.getKind() != Diagnostic.Kind.ERROR) {
            continue;
          }
          String file = d.getSource() == null ? null : ((JavaFileObject) d.getSource()).getName();
          int line = (int) d.getLineNumber();
          int column = (int) d.getColumnNumber();
          errors.add(new CompilerError(file, true, line, column, line, column, d.getMessage(Locale.getDefault())));
        }
        return ok;
      } finally {
        fileManager.close();
      }
    }

    public List getErrors() {
      return errors;
    }
  }
}
