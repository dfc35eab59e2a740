/*
 * Holds the location settings for one JSP (engine, context group, virtual host, context, work and
 * output directories, URI) and four file details derived from them. The details stay null until
 * setJspFileInfo fills all four at once. StudioUtil.getJspFileInfo reads the settings, may fill in
 * defaults, and writes the details back into the same object.
 */
package jeus.servlet.studio;

public class JspFileInfo {
	private String engineName;
	private String contextGroupName;
	private String virtualHostName;
	private String contextName;
	private String contextPath;
	private String jspWorkDir;
	private String compileOutputDir;
	private String jspURI;
	
	//detail info
	private String packageName;
	private String className;
	private String classFileName;
	private String javaFileName;
	
	public void setEngineName(String name){
		engineName = name;
	}

	public void setJspWorkDir(String dir){
		jspWorkDir = dir;
	}
	
	public void setCompileOutputDir(String dir){
		compileOutputDir = dir;
	}
	
	public void setContextGroupName(String name){
		contextGroupName = name;
	}

	public void setVirtualHostName(String name){
		virtualHostName = name;
	}

	public void setContextName(String name){
		contextName = name;
	}
	
	public void setContextPath(String path){
		contextPath = path;
	}

	public void setJspURI(String uri){
		jspURI = uri;
	}
	/**
	 * Reads the array by position: 0 is the package, 1 the class name, 2 the Java file name and 3
	 * the class file name. Note that 2 and 3 are in the reverse of the field order. The array
	 * needs at least four elements, or an ArrayIndexOutOfBoundsException is thrown; a null array
	 * throws NullPointerException.
	 */
	public void setJspFileInfo(String[] list){
		packageName = list[0];
		className = list[1];
		javaFileName = list[2];
		classFileName = list[3];
	}

	public String getEngineName(){return engineName;}
	public String getJspWorkDir(){return jspWorkDir;}
	public String getCompileOutputDir(){return compileOutputDir;}
	public String getContextGroupName(){return contextGroupName;}
	public String getVirtualHostName(){return virtualHostName;}
	public String getContextName(){return contextName;}
	public String getContextPath(){return contextPath;}
	public String getJspURI(){return jspURI;}
	// detail info
	public String getPackageName(){return packageName;}
	public String getClassName(){return className;}
	public String getClassFileName(){return classFileName;}
	public String getJavaFileName(){return javaFileName;}

}
