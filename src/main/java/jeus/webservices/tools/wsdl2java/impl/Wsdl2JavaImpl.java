/*
 * Checks its inputs, configures a J2eeEmitter from the recorded options and runs it on the WSDL,
 * then optionally writes a JAX-RPC mapping file derived from the emitter's symbol table. The
 * setters only store values. execute reads them once, in this order: validation, log level,
 * mapping sources, emitter flags, output directories, HTTP credentials, generation and finally the
 * mapping file. writeMapping reads the symbol table that run leaves in the emitter, so it has to
 * come after run.
 */
package jeus.webservices.tools.wsdl2java.impl;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.wsdl.symbolTable.TypeEntry;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.wsdlj2ee.tojava.J2eeEmitter;
import jeus.webservices.ext.wsdlj2ee.tojava.JaxRpcMapper;
import jeus.xml.binding.j2ee.JavaWsdlMapping;
import jeus.xml.binding.webservicesHelper.JaxRpcMappingBindingHelper;

/**
 * The JAX-RPC (JSR-109) WSDL-to-Java generator of the Ant task: runs J2eeEmitter on the WSDL
 * with the given JAX-RPC mapping file, namespace-to-package mappings or default package, writes
 * the sources to destDir (the classes to classDestDir when given) and, when asked, a JAX-RPC
 * mapping file with the namespace-to-package mappings the generated classes use.
 */
public class Wsdl2JavaImpl {
	private String destDir;
	private String classDestDir;
	private List mappings;
	private boolean noimports;
	private boolean serverSide;
	private String wsdl;
	private String username;
	private String password;
	private boolean portableOnly;
	private String defPackage;
	private boolean doCompile;
	/**
	 * Generated sources are kept unless setKeepGenerated(false) is called.
	 */
	private boolean keepGenerated = true;
	private boolean verbose;
	private String soapVersion;
	private boolean noWrapped;
	private String inputJaxRpcMapping;
	private String outputJaxRpcMapping;
	private boolean forceDatahandlerForMime;
	private boolean forceSoapelementForPart;
	private String resolveDir;
	private String level;
	private String compileClasspath;

	public void setDestDir(String destDir) { this.destDir = destDir; }
	public void setClassDestDir(String classDestDir) { this.classDestDir = classDestDir; }
	public void setMappings(List mappings) { this.mappings = mappings; }
	public void setNoimports(boolean noimports) { this.noimports = noimports; }
	public void setServerSide(boolean serverSide) { this.serverSide = serverSide; }
	public void setWsdl(String wsdl) { this.wsdl = wsdl; }
	public void setUsername(String username) { this.username = username; }
	public void setPassword(String password) { this.password = password; }
	public void setPortableOnly(boolean portableOnly) { this.portableOnly = portableOnly; }
	public void setPackage(String defPackage) { this.defPackage = defPackage; }
	public void setDoCompile(boolean doCompile) { this.doCompile = doCompile; }
	public void setKeepGenerated(boolean keepGenerated) { this.keepGenerated = keepGenerated; }
	public void setVerbose(boolean verbose) { this.verbose = verbose; }
	/** "11" or "12": the SOAP version of the bindings to generate for */
	public void setSoapVersion(String soapVersion) { this.soapVersion = soapVersion; }
	public void setNoWrapped(boolean noWrapped) { this.noWrapped = noWrapped; }
	public void setInputJaxRpcMapping(String inputJaxRpcMapping) { this.inputJaxRpcMapping = inputJaxRpcMapping; }
	public void setOutputJaxRpcMapping(String outputJaxRpcMapping) { this.outputJaxRpcMapping = outputJaxRpcMapping; }
	public void setForceDatahandlerForMime(boolean forceDatahandlerForMime) { this.forceDatahandlerForMime = forceDatahandlerForMime; }
	public void setForceSoapelementForPart(boolean forceSoapelementForPart) { this.forceSoapelementForPart = forceSoapelementForPart; }
	/** where the WSDL and the documents it imports are copied to; unused when null */
	public void setResolveDir(String resolveDir) { this.resolveDir = resolveDir; }
	public void setLevel(String level) { this.level = level; }
	public void setCompileClasspath(String compileClasspath) { this.compileClasspath = compileClasspath; }

	public void execute() throws Exception {
		// The WSDL and an existing destination directory are checked before any setting is
		// applied.
		if (wsdl == null || wsdl.length() == 0) {
			throw new IllegalArgumentException("no 'wsdl' specified");
		}
		if (destDir == null || !new File(destDir).isDirectory()) {
			throw new IllegalArgumentException("'destDir' is not a directory : " + destDir);
		}
		if (level != null) {
			Logger.getLogger("jeus.webservices").setLevel(Level.parse(level.toUpperCase()));
		}

		J2eeEmitter emitter = new J2eeEmitter();
		if (inputJaxRpcMapping != null) {
			// A given JAX-RPC mapping file is unmarshalled and handed to the emitter through a
			// JaxRpcMapper.
			emitter.setJaxRpcMapper(new JaxRpcMapper(JaxRpcMappingBindingHelper.unmarshallFromFile(inputJaxRpcMapping)));
		}
		if (mappings != null && !mappings.isEmpty()) {
			// Namespace-to-package pairs go straight into the emitter's namespace map; a later
			// mapping for the same namespace replaces an earlier one.
			HashMap namespaceMap = emitter.getNamespaceMap();
			for (Iterator i = mappings.iterator(); i.hasNext();) {
				Mapping mapping = (Mapping) i.next();
				namespaceMap.put(mapping.getNamespace(), mapping.getPackage());
			}
		}
		if (defPackage != null) {
			emitter.setPackageName(defPackage);
		}
		// The emitter takes the positive form of the flag, so noimports is inverted.
		emitter.setImports(!noimports);
		emitter.setServerSide(serverSide);
		emitter.setPortableOnly(portableOnly);
		emitter.setNowrap(noWrapped);
		emitter.setForceDatahandlerForMime(forceDatahandlerForMime);
		emitter.setForceSoapelementForPart(forceSoapelementForPart);
		// Without classDestDir, compiled classes go into destDir next to the sources.
		emitter.setOutputDir(destDir, classDestDir != null ? classDestDir : destDir);
		emitter.setDoCompile(doCompile);
		emitter.setKeepGenerated(keepGenerated);
		emitter.setCompileClasspath(compileClasspath);
		emitter.setVerbose(verbose);
		if (username != null) {
			// A username installs a JVM-wide default Authenticator that returns these credentials
			// to every authentication request, such as fetching a protected WSDL URL; a null
			// password becomes an empty one.
			final PasswordAuthentication authentication = new PasswordAuthentication(username,
					password == null ? new char[0] : password.toCharArray());
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return authentication;
				}
			});
		}
		emitter.run(wsdl);

		if (outputJaxRpcMapping != null) {
			writeMapping(emitter);
		}
	}

	/**
	 * A JAX-RPC mapping file with the package of each namespace of the generated types.
	 */
	private void writeMapping(J2eeEmitter emitter) throws Exception {
		Map packages = new HashMap();
		// Each indexed type whose class lies in a named package contributes its namespace. The
		// first type seen for a namespace decides the package, e.g. type {urn:echo}Req generated
		// as a.b.Req maps urn:echo to a.b.
		for (Iterator i = emitter.getSymbolTable().getTypeIndex().values().iterator(); i.hasNext();) {
			TypeEntry type = (TypeEntry) i.next();
			String name = type.getName();
			// Base types, types with no QName, names without a package and java. or javax. classes
			// are skipped.
			if (type.isBaseType() || type.getQName() == null || name == null || name.indexOf('.') < 0
					|| name.startsWith("java.") || name.startsWith("javax.")) {
				continue;
			}
			String namespace = type.getQName().getNamespaceURI();
			if (!packages.containsKey(namespace)) {
				packages.put(namespace, name.substring(0, name.lastIndexOf('.')));
			}
		}
		// Adds one package mapping per namespace collected above, then writes the result to
		// outputJaxRpcMapping.
		JavaWsdlMapping mapping = JaxRpcMappingBindingHelper.createJavaWsdlMapping();
		for (Iterator i = packages.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			JaxRpcMappingBindingHelper.addPackageMappingType(mapping, JaxRpcMappingBindingHelper.createPackageMapping(
					(String) entry.getValue(), (String) entry.getKey()));
		}
		JaxRpcMappingBindingHelper.marshalAsFile(mapping, outputJaxRpcMapping);
	}
}
