/*
 * Ant task that generates Java sources or classes from a WSDL by configuring and running
 * Wsdl2JavaImpl. Attributes and nested <mapping>/<classpath> elements fill the fields, and
 * execute() then validates them. Validation derives portableOnly and serverSide from the mode
 * string, so any values set for those fields beforehand are overwritten. A class loader built from
 * the classpath supplies the compile classpath string, and it is cleaned up after generation
 * whether generation succeeds or fails.
 */
package jeus.util.ant.webservices;

import java.util.ArrayList;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.tools.wsdl2java.impl.Wsdl2JavaImpl;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class Wsdl2JavaTask extends Task {
	private String wsdlURI = null;
	private String mode = null;
	private String inputJaxRpcMappingFile = null;
	private String outputJaxRpcMappingFile = null;
	private boolean dataHandlerOnly = false;
	private boolean noDataBinding = false;

	private String classDestDir = null;
	private String destDir = null;
	private boolean serverSide = false;
	private boolean noimports = false;
	private boolean portableOnly = false;
	private boolean keepGenerated = true;
	private boolean doCompile = false;
	private boolean verbose = false;

	private boolean nowrapped = false;

	private String username;
	private String password;
	private String defPackage;

	private Mapping mapping;
	private ArrayList mappings;
	private String soapver = "11";
	private String resolveDir = null;
	private String level = null;
	private Path classpath;
	/**
	 * Created fresh on each execute() call; it is used only to produce a classpath string and is
	 * cleaned up in the finally block.
	 */
	private AntClassLoader antClassLoader;
	private boolean isAnnotated = false;

	public String getDestDir() {
		return destDir;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getWsdl() {
		return wsdlURI;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWsdl(String wsdlURI) {
		this.wsdlURI = wsdlURI;
	}

	public void setPackage(String pkg) {
		this.defPackage = pkg;
	}

	public void execute() throws BuildException {
		// The Ant project's jeus.home is copied into the system properties only when it is
		// defined, so an existing system value is otherwise left unchanged.
		if (this.getProject().getProperty("jeus.home") != null) {
			System.setProperty("jeus.home", this.getProject().getProperty("jeus.home"));
		}

		// Validation must run before the generator is configured, because it defaults destDir and
		// overwrites portableOnly and serverSide.
		validateArguments();

		// With no nested classpath, a loader based on this task's own class loader is used; the
		// true argument makes it search its parent first.
		if (classpath != null)
			antClassLoader = getProject().createClassLoader(classpath);
		else {
			antClassLoader = new AntClassLoader(this.getClass().getClassLoader(), true);
		}

		// The classpath is printed only at the FINER or FINEST level; any other value, including
		// null, prints nothing.
		if (level != null && (level.equals("FINER") || level.equals("FINEST")))
			System.out.println("[Wsdl2JavaTask] Classpath = " + antClassLoader.getClasspath());

		try {
			Wsdl2JavaImpl wsdl2java = new Wsdl2JavaImpl();
			wsdl2java.setDestDir(destDir);
			wsdl2java.setMappings(mappings);
			wsdl2java.setNoimports(noimports);
			wsdl2java.setServerSide(serverSide);
			wsdl2java.setWsdl(wsdlURI);
			wsdl2java.setUsername(username);
			wsdl2java.setPassword(password);
			wsdl2java.setPortableOnly(portableOnly);
			wsdl2java.setPackage(defPackage);
			wsdl2java.setDoCompile(doCompile);
			wsdl2java.setKeepGenerated(keepGenerated);
			wsdl2java.setVerbose(verbose);
			wsdl2java.setSoapVersion(soapver);
			wsdl2java.setNoWrapped(nowrapped);
			wsdl2java.setInputJaxRpcMapping(inputJaxRpcMappingFile);
			wsdl2java.setOutputJaxRpcMapping(outputJaxRpcMappingFile);
			wsdl2java.setForceDatahandlerForMime(dataHandlerOnly);
			wsdl2java.setForceSoapelementForPart(noDataBinding);
			wsdl2java.setResolveDir(resolveDir);
			wsdl2java.setClassDestDir(classDestDir);
			wsdl2java.setLevel(level);
			// The generator receives the class loader's classpath as a string rather than the
			// loader itself.
			wsdl2java.setCompileClasspath(antClassLoader.getClasspath());
            wsdl2java.execute();
		} catch (Exception ex) {
			throw new BuildException(ex);
		} finally {
			// Cleanup runs even when generation throws, and any exception is wrapped in a
			// BuildException.
			antClassLoader.cleanup();
		}
	}

	/**
	 * Each nested <mapping> element adds a new entry to a list that is created lazily, so the list
	 * stays null until the first mapping appears.
	 */
	public Mapping createMapping() {
		Mapping mapping = new Mapping();
		if (this.mappings == null)
			this.mappings = new ArrayList();
		this.mappings.add(mapping);
		return mapping;
	}

	public ArrayList getMappings() {
		return mappings;
	}

	/**
	 * A second call appends to the existing path instead of replacing it.
	 */
	public void setClasspath(Path cpath){
		if (classpath == null)
			classpath = cpath;
		else
			classpath.append(cpath);
	}

	/**
	 * Each nested <classpath> element becomes a child path of one shared Path, which is created on
	 * first use.
	 */
	public Path createClasspath(){
		if (classpath == null)
			classpath = new Path(this.getProject());
		return classpath.createPath();
    }

	public boolean isKeepSrc()
	{
		return keepGenerated;
	}

	public void setKeepSrc(boolean s)
	{
		keepGenerated = s;
	}

	public boolean isDoCompile()
	{
		return doCompile;
	}

	public void setDoCompile(boolean s)
	{
		doCompile = s;
	}

	public boolean isVerbose()
	{
		return verbose;
	}

	public void setVerbose(boolean s)
	{
		verbose = s;
	}

	public String getClassDestDir() {
		return classDestDir;
	}

	public void setClassDestDir(String srcDestDir)
	{
		classDestDir = srcDestDir;
	}

	public boolean isDataHandlerOnly() {
		return dataHandlerOnly;
	}

	public void setDataHandlerOnly(boolean forceDataHandler)
	{
		dataHandlerOnly = forceDataHandler;
	}

	public String getInputMapping(){
		return inputJaxRpcMappingFile;
	}

	public void setInputMapping(String inputMappingFile){
		inputJaxRpcMappingFile = inputMappingFile;
	}
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isNoDataBinding() {
		return noDataBinding;
	}

	public void setNoDataBinding(boolean datahandlerPart) {
		this.noDataBinding = datahandlerPart;
	}

	public boolean isNowrapped()
	{
		return nowrapped;
	}

	public void setNowrapped(boolean bNowrapped)
	{
		nowrapped = bNowrapped;
	}

	public String getOutputMapping(){
		return outputJaxRpcMappingFile;
	}

	public void setOutputMapping(String outputMappingFile){
		outputJaxRpcMappingFile = outputMappingFile;
	}

	public String getSoapver(){
		return soapver;
	}

	public void setSoapver(String ver)
	{
		soapver = ver;
	}


        /**
         * Rejects invalid or conflicting attributes with a BuildException and derives the
         * mode-dependent flags; destDir defaults to the current directory.
         */
        private void validateArguments()
        {
                if (destDir == null)
                        destDir = ".";

                if (mode == null)
                        throw new BuildException("'mode' must be specified.");

                // The mode must be exactly one of the six listed strings; the comparison is
                // case-sensitive.
                if (! (mode.equals("gen:server") || mode.equals("gen:client")
                    || mode.equals("import:client") || mode.equals("import:server")
                    || mode.equals("gen") || mode.equals("import")))
                        throw new BuildException("'mode' is invalide. The valid values are these: 'gen', 'gen:server', 'gen:client', 'import', 'import:server', 'import:client'");

                // For example, "gen" and "gen:client" give portableOnly=false, while
                // "import:server" gives true.
                if (mode.startsWith("gen"))
                    portableOnly = false;
                else
                    portableOnly = true;

                // For example, in "gen:server" the substring "server" is found at index 4, so
                // serverSide is true; in "gen" or "import" it is not found, giving -1, so
                // serverSide is false.
                if (mode.indexOf("server") > 0)
                        serverSide = true;
                else
                        serverSide = false;

                // An input mapping file cannot be combined with a default package or an output
                // mapping file.
                if (inputJaxRpcMappingFile != null && defPackage != null)
                        throw new BuildException("Both 'inputmapping' and 'package' can not be specified.");
                if (inputJaxRpcMappingFile != null && outputJaxRpcMappingFile != null)
                        throw new BuildException("Both 'inputmapping' and 'outputmapping' can not be specified.");

                // A default package cannot be combined with nested <mapping> elements; an empty
                // mapping list is allowed.
                if (defPackage != null && mappings != null && mappings.size() > 0)
                        throw new BuildException("Both 'package' and '<mapping>' can not be specified.");

                // With keepsrc=false, either outputmapping or docompile=true is required, because
                // otherwise no output would remain.
                if (! keepGenerated && (outputJaxRpcMappingFile == null && ! doCompile))
                        throw new BuildException("The value of 'keepsrc' is false but  but neither 'outputmapping' nor 'docompile' is specfied. No output files will be generated.");

                // soapver defaults to "11", and only "11" or "12" pass this check.
                if (! (soapver.equals("11") || soapver.equals("12")))
                        throw new BuildException("The value of 'soapver' must be '11' or '12'.");
        }

	public String getResolveDir() {
		return resolveDir;
	}

	public void setResolveDir(String resolveDir) {
		this.resolveDir = resolveDir;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
