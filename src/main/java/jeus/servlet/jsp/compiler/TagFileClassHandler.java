/*
 * Maps one tag file to its generated handler class and decides when that class must be built
 * again. The tag file can sit in the web application under `/WEB-INF/tags/` or in a jar under
 * `/META-INF/tags/`. The constructor runs `init`, which checks that the file exists and derives
 * the class name, package, `.java` path under the JSP work directory, and `.class` path under the
 * compile output directory. `checkHandlerClass` compares the class file with the tag file's
 * timestamp and calls the `JspEngine` to parse, or to parse and compile. Locking on the handler
 * keeps concurrent requests from compiling the same tag at once.
 */
package jeus.servlet.jsp.compiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import jeus.servlet.engine.Context;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.TagInfoData;
import jeus.servlet.loader.JspReloader;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;

public class TagFileClassHandler 
{
	/**
	 * Prefixed to every generated handler class name.
	 */
	private static final String GENERATOR_VERSION = "_500_";
	/** 
	 * Subdirectory for the generated tag handler sources and classes.
	 */
	public static final String TAGWORK_DIR = "jeus_tagwork"; //$NON-NLS-1$
	private static final String PKGNAME_PREFIX= "jeus_tagfile";

	private JspEngine jspEngine;

	private Context context;

	private TagFileInfoImpl tagFileInfo;

	private String tagFileRelativePath;

	private String jarFileName;

	private File realTagFile;

	private String handlerClassName;

	private String handlerPackageName;

	private String fqnClassName;

	private String handlerJavaFileName;

	private String handlerClassFileName;

	private File handlerClassFile;

	/**
	 *
	 * @param engine
	 * @param tagFileInfo
	 * @param tagFileRelativePath
	 *   this will be obtained in jar too.
	 *   When <code>jarFileName</code> is null, a local file is assumed. 
	 *   otherwise, a jar file is assumed.
	 * @param jarFileName
	 * @throws JspEngineException
	 */
	public TagFileClassHandler(JspEngine engine, 
					TagFileInfoImpl tagFileInfo, 
					String tagFileRelativePath, 
					String jarFileName) 
		throws JspEngineException 
	{
		this.jspEngine = engine;
		this.context = engine.getContext();
		this.tagFileInfo = tagFileInfo;
		this.tagFileRelativePath = tagFileRelativePath;
		this.jarFileName = jarFileName;
		// Runs during construction, so a missing tag file or jar makes the constructor throw.
		init();
	}

	///////////////////////////////////////////////////////////////////
	// helper methods
	private void init() throws JspEngineException 
	{
		// tagfile reading
		if (jarFileName == null) {
			String realpath = context.getRealPath(tagFileRelativePath);
			realTagFile = new File(realpath);
			if (! realTagFile.exists()) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5214, realpath));
			}
			
			// Strips the first 14 characters, the length of `/WEB-INF/tags/`, without checking
			// that they match.
			int pos = "/WEB-INF/tags/".length(); //$NON-NLS-1$
			String tmp = tagFileRelativePath.substring(pos);
			generateClassName(tmp);
		}
		else {
			// check tag file in jar
			String realpath = context.getRealPath(jarFileName);
			// For a jar, the file tracked for timestamps is the jar itself, so any change to the
			// jar counts as a change to the tag.
			realTagFile = new File(realpath);
			if (! realTagFile.exists()) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5214, realpath));
			}
			
			// The stream is opened only to prove that the resource is reachable, and is closed at
			// once.
			InputStream in = context.getResourceAsStream(jarFileName);
			if (in == null) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5215, jarFileName));
			}
			try {
				in.close();
			} catch (IOException e) {
				// only the existence of the resource is checked here
			}
			
			// Strips the first 15 characters, the length of `/META-INF/tags/`, from the path
			// inside the jar.
			int pos = "/META-INF/tags/".length(); //$NON-NLS-1$
			String tmp = tagFileRelativePath.substring(pos);
			generateClassName(tmp);
		}
	}

	private void generateClassName(String pathName) 
	{
		pathName = pathName.replace('-', '_');
		// The path must not be empty, because `charAt(0)` is read.
		if (pathName.charAt(0) == '/') {
			pathName = pathName.substring(1);
		}

		int pos = pathName.lastIndexOf('.');
		if (pos >= 0) {
			String _extension = pathName.substring(pos+1);
			// `substring` never returns null, so only a trailing dot reaches this branch. It drops
			// the dot; for example, `x.` becomes `x`.
			if ((_extension == null) || (_extension.length() == 0)) {
				pathName = pathName.substring(0, pos);
			}
			else {
				// The extension is kept as part of the name; for example, `my_tag.tag` becomes
				// `my_tag_tag`.
				pathName = pathName.substring(0, pos) + "_" + _extension;
			}
		}

		StringBuffer fullName = new StringBuffer();
		StringTokenizer parser = new StringTokenizer(pathName, "/");
		String token;
		fullName.append("jeus_tagfile" + ".");

		if(parser.hasMoreTokens())
		{
			// each directory becomes a "_dir." package segment,
			// the last token (file name) becomes the versioned class name
			while (true) 
			{
				token=parser.nextToken();
				if(!parser.hasMoreTokens())
					break;
				// Each directory becomes a package segment of the form `_dir`, after
				// special-character conversion.
				token = "_" + JspReloader.convertSpecialCharacter(token) + ".";
				fullName.append(token);
			}

			// Example: `sub/my-tag.tag` gives `jeus_tagfile._sub._500_` followed by the converted
			// `my_tag_tag`.
			token = GENERATOR_VERSION +  JspReloader.convertSpecialCharacter(token);
			fullName.append(token);
		}

		String tmp = fullName.toString();
		// The last dot splits class from package. If the path produced no tokens, the class name
		// is empty and the package is `jeus_tagfile`.
		pos = tmp.lastIndexOf(".");
		
		this.fqnClassName = tmp;
		this.handlerClassName = tmp.substring(pos+1);
		this.handlerPackageName = tmp.substring(0, pos);

		String jspworkdir = jspEngine.getJspConfig().getJspWorkDir().getPath();
		// A trailing separator is trimmed so the joined paths below do not get a double separator.
		if (jspworkdir.endsWith("/") || jspworkdir.endsWith("\\")) 
		{
			jspworkdir = jspworkdir.substring(0, jspworkdir.length()-1);
		}
		String compileoutdir = jspEngine.getJspConfig().getCompileOutputDir();
		if (compileoutdir.endsWith("/") || compileoutdir.endsWith("\\")) {
			compileoutdir = compileoutdir.substring(0, compileoutdir.length()-1);
		}

		// replace dots with the file separator
		tmp = tmp.replace('.', File.separatorChar);
		this.handlerJavaFileName = jspworkdir + File.separator + TAGWORK_DIR + File.separator + tmp + ".java";
		this.handlerClassFileName = compileoutdir + File.separator + TAGWORK_DIR + File.separator + tmp + ".class";
		this.handlerClassFile = new File(handlerClassFileName);
	}


	///////////////////////////////////////////////////////////////////
	// properties
	public void setTagInfoData(TagInfoData info) {
		tagFileInfo.setTagInfoData(info);
	}
	public TagFileInfoImpl getTagFileInfo() {
		return tagFileInfo;
	}


	public String getFQNClassName() {
		return fqnClassName;
	}

	public String getHandlerClassName() {
		return handlerClassName;
	}

	public String getHandlerPackageName() {
		return handlerPackageName;
	}

	public String getHandlerJavaFileName() {
		return handlerJavaFileName;
	}

	public String getHandlerClassFileName() {
		return handlerClassFileName;
	}


	///////////////////////////////////////////////////////////////////
	// other interfaces

	/**
	 * Parses the tag file when its info is missing, and recompiles it
	 * when the handler class is missing or older than the tag file.
	 * @param _contentType
	 * @throws JspEngineException
	 */
	public void checkHandlerClass(final String _contentType) throws JspEngineException 
	{
		// A fast check without the lock: work is needed when the tag info is missing, the class
		// file is absent, or the class is older than the tag file.
		if(tagFileInfo.getTagInfoData() == null || !handlerClassFile.exists() || (handlerClassFile.lastModified() < realTagFile.lastModified())) 
		{
			synchronized (this) 
			{
				// Checked again under the lock, because another thread may have compiled while
				// this one waited. If the class is now fresh, only missing tag info triggers a
				// parse without compiling.
				if(handlerClassFile.exists() && (handlerClassFile.lastModified() >= realTagFile.lastModified())) 
				{
					if(tagFileInfo.getTagInfoData() == null)
		   				jspEngine.parseTagFile(this, null, _contentType);
				}
				else 
					jspEngine.parseAndCompileTagFile(this, _contentType);
			}
		}
	}
}
