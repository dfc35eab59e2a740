/*
 * Configures and runs a WSDL-to-Java generation. A caller sets the WSDL location, output
 * directories, flags and namespace-to-package mappings through the setters, then calls execute.
 * execute first runs validate, which checks the required settings and copies each Mapping into
 * namespaceMappings. It then copies every setting onto a new Wsdl2JavaEmitter and hands that
 * emitter the WSDL. The username and password reach the WSDL fetch only through the process-wide
 * default Authenticator, which execute installs just before the run.
 */
package jeus.webservices.ext.tool.impl.ws2java;

import java.io.File;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.HashMap;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.wsdl.tojava.Wsdl2JavaEmitter;

import org.apache.axis.utils.DefaultAuthenticator;

public class Ws2JavaImpl {

  private String wsdl;
  private String destDir;
  private String srcDestDir;
  private boolean serverSide = false;
  private boolean noimports = false;
  private boolean portableOnly = false;
  private String username;
  private String password;
  /**
   * Filled only by validate from the mappings list: the key is the namespace, the value is the
   * package, and each namespace may appear once.
   */
  private HashMap namespaceMappings = new HashMap();
  private String implType;
  private String defPackage;
  /**
   * Raw list whose elements validate casts to Mapping; null means no mappings were given.
   */
  private ArrayList mappings;
  private String compileClasspath;
  /**
   * Passed to the emitter, whose bean writers try to load each bean class through it to detect
   * classes that already exist.
   */
  private ClassLoader classLoader;
  private boolean keepGenerated = true;
  private boolean doCompile = true;
  private boolean verbose = false;

  /**
   * Throws on the first problem found: an empty wsdl, a blank destDir, a destDir that is not an
   * existing directory, or a mapping with an empty namespace or package. A namespace already in
   * namespaceMappings also throws. Example: mappings for urn:a, then urn:a again, throw on the
   * second entry after the first has already been put into the map.
   */
  protected void validate() throws Exception {

    if (wsdl == null || wsdl.length() == 0) {
      throw new Exception("no 'wsdl' specified");
    }
    if (destDir == null || destDir.trim().length() == 0) {
      throw new Exception("no 'destDir' specfied");
    } else {
      File outdir = new File(destDir);
      if (!outdir.isDirectory() || !outdir.exists()) {
        throw new Exception("The destDir '" + destDir
            + "' is not a directory or does not exists.");
      }
    }
    if (mappings != null) {
      for (int i = 0; i < mappings.size(); i++) {
        Mapping mapping = (Mapping) mappings.get(i);
        String ns = mapping.getNamespace();
        String pkg = mapping.getPackage();
        if ((ns == null) || (ns.equals(""))) {
          throw new Exception("'namespace' must be specified in the <mapping>");
        }
        if ((pkg == null) || (pkg.equals(""))) {
          throw new Exception("'package' must be specified in the <mapping>");
        }
        if (namespaceMappings.containsKey(ns)) {
          throw new Exception("'namespace' to 'package' mapping is " +
              "already specified for namespace : " + ns);
        }
        namespaceMappings.put(ns, pkg);
      }
    }
  }

  public void execute() throws Exception {

    // Must come first, since it both rejects bad settings and builds namespaceMappings, which the
    // emitter receives below.
    validate();

    Wsdl2JavaEmitter emitter = new Wsdl2JavaEmitter();

    System.out.println("Analyzing WSDL : " + wsdl);

    emitter.setImports(!noimports);
    // A non-blank srcDestDir splits the output: sources go there and compiled classes go to
    // destDir. Otherwise both go to destDir.
    if ((srcDestDir != null) && !(srcDestDir.trim().equals(""))) {
      emitter.setOutputDir(srcDestDir, destDir);
    } else {
      emitter.setOutputDir(destDir);
    }
    emitter.setServerSide(serverSide);

    // The emitter's namespace map is set only when at least one mapping was given.
    if ((namespaceMappings != null) && (!namespaceMappings.isEmpty())) {
      emitter.setNamespaceMap(namespaceMappings);
    }
    //portable only
    emitter.setPortableOnly(portableOnly);

    // When a default package is set and mappings also exist, only a note is printed here;
    // setPackageName is called after setNamespaceMap either way.
    if (defPackage != null) { //package
      if (namespaceMappings != null && namespaceMappings.size() > 0) {
        System.out.println("NOTE: 'package' attribute is specifed in the "
            + "<ws2java> task. All the namespace-to-package mappings"
            + " in the <mapping> elements will be ignored.");
      }
      emitter.setPackageName(defPackage);
    }
    //generate type only
    emitter.setGenerateTypeOnly(false);
    //keep generated
    emitter.setKeepGenerated(keepGenerated);
    //do compile
    emitter.setDoCompile(doCompile);
    //compile classpath
    emitter.setCompileClasspath(compileClasspath);
    //class loader
    emitter.setClassLoader(classLoader);
    //verbose
    emitter.setVerbose(verbose);

    // set user & password to retrieve from WSDL.
    Authenticator.setDefault(
        new DefaultAuthenticator(username, password));

    //run
    emitter.run(wsdl);
  }

  public String getDestDir() {
    return destDir;
  }

  public String getImplType() {
    return implType;
  }

  public boolean isNoimports() {
    return noimports;
  }

  public String getPassword() {
    return password;
  }

  public boolean isServerSide() {
    return serverSide;
  }

  public String getUsername() {
    return username;
  }

  public String getWsdl() {
    return wsdl;
  }

  public ArrayList getMapping() {
    return mappings;
  }

  public void setDestDir(String destDir) {
    this.destDir = destDir;
  }

  public void setImplType(String implType) {
    this.implType = implType;
  }

  public void setMappings(ArrayList mappings) {
    this.mappings = mappings;
  }

  public void setNoimports(boolean noimports) {
    this.noimports = noimports;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setServerSide(boolean serverSide) {
    this.serverSide = serverSide;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setWsdl(String wsdl) {
    this.wsdl = wsdl;
  }

  /**
   * Stores the default package that execute passes to setPackageName; the setter name differs from
   * the field name.
   */
  public void setPackage(String pkg) {
    this.defPackage = pkg;
  }

  public boolean isPortableOnly() {
    return portableOnly;
  }

  public void setPortableOnly(boolean b) {
    portableOnly = b;
  }

  public String getCompileClasspath() {
    return compileClasspath;
  }

  public void setCompileClasspath(String compileClasspath) {
    this.compileClasspath = compileClasspath;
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

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  public void setClassLoader(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  public boolean isVerbose() {
    return verbose;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public String getSrcDestDir() {
    return srcDestDir;
  }

  /**
   * Leave null or blank to write both sources and classes to destDir.
   */
  public void setSrcDestDir(String srcDestDir) {
    this.srcDestDir = srcDestDir;
  }

}
