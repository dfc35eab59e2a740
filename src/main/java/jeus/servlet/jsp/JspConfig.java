package jeus.servlet.jsp;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5_4;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.TaglibType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;

/**
 *
 * <p/>
 * This class receives configuration parameters which are defined
 * as init parameters of the servlet configuration
 * <p/>
 * <servlet>
 * ...
 * <p/>
 * <init-param>
 * <param-name>{configuration parameter name}</param-name>
 * <p/>
 * <param-value>{configuration parameter value}</param-value>
 * <p/>
 * </init-param>
 * <p/>
 * </servlet>
 */
public final class JspConfig
{
    private static final JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.servlet.jsp");

    /**
     * indicate whether this web application recompiles a included jsp file when
     * a including jsp file is modified. default is false
     */
    public boolean checkIncludedJspFile = false;

    /**
     * indicate whether java file generated at translating phase is kept
     */
    public boolean keepGenerated = true;

    /**
     * specify encoding that is used when java writer generates java source code
     */
    public String compileEncoding = null;

    /**
     * specify encoding that is forced when jsp file is reading in translating phase.
     */
    public String forcedPageEncoding = null;

    /**
     * specify default encoding that is used when jsp file is reading in translating phase.
     */
    public String defaultPageEncoding = null;

    /**
     * specify which compiler is used to compile jsp file
     */
    public String javaCompiler = null;

    /**
     * specify path where java file after translating is compiled.
     * If specified path is not valid, work directory is used
     */
    public String compileOutputDir = null;

    /**
     * URL of compileOutputDir
     */
    public URL[] compileOutputURLs = null;

    /**
     * specify classpath used when compiling java file
     * default is [WEB-ROOT]/WEB-INF/classes
     */
    public String classpath = null;

    /**
     * specify option passed to the compiler when compiling java file
     * default is JeusAppProperties.APP_COMPILER_OPTION
     */
    public String compileOption = null;

    /**
     * specify directory that is used as work directory to compile java file
     * falls back to system.property("java.io.tmpdir") when not usable
     */
    public File jspWorkDir;

    /**
     * servlet configuration parameters
     */
    public ServletConfig config;

    /**
     * servlet context
     */
    private ServletContext context;

    /**
     * when PE uses IE, this classId is used to use Java Plugin
     */
    public String ieClassId = "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";

    /**
     * This class maps request url resource with jsp properties
     */
    private JspPropertyMapper jspPropertyMapper;

    /**
     * the key of the taglibs is the value of taglib-uri, value is the value of taglib-location,
     * both taken from the taglib elements of jsp-config.
     */
    private HashMap taglibs;

    /**
     * the key of the tagLocationToUri is location of taglib 
     * the value is the uri of taglib
     */
    private HashMap tagLocationToUri;

    public JspConfig()
    {
    }

    /**
     * initialize all values for quick execution.
     *
     * @param config  servlet configuration parameter
     * @param context servlet context
     */
    public JspConfig(ServletConfig config, ServletContext context)
    {
        this.config = config;
        this.context = context;

        String sep = System.getProperty("file.separator");

        // gets init parameters of the servlet configuration
        String keepgen = config.getInitParameter("KeepGenerated");
        // Only a present KeepGenerated overrides the default of true, and any value but "true"
        // (any case) turns it off.
        if (keepgen != null)
            keepGenerated = keepgen.equalsIgnoreCase("true") ? true : false;

        // Boolean.valueOf gives false for a missing or non-"true" value, so checking included
        // files is off by default.
        checkIncludedJspFile = Boolean.valueOf(config.getInitParameter("CheckIncludedJspFile"));

        compileEncoding = config.getInitParameter("CompileEncoding");

        forcedPageEncoding = config.getInitParameter("ForcedPageEncoding");

        defaultPageEncoding = config.getInitParameter("DefaultPageEncoding");

        javaCompiler = config.getInitParameter("JavaCompiler");

        compileOutputDir = config.getInitParameter("CompileOutputDir");

        compileOption = config.getInitParameter("CompileOption");
        if (compileOption == null)
            compileOption = JeusAppProperties.APP_COMPILER_OPTION;

        // JspWorkDir must be set, since new File(null) throws NullPointerException.
        String dir = config.getInitParameter("JspWorkDir");
        jspWorkDir = new File(dir);
        // A failed mkdirs, including a SecurityException, is ignored here; the checks below catch
        // it.
        try {if (!jspWorkDir.exists()) jspWorkDir.mkdirs();} catch (Exception e) {}

        // An unusable work directory falls back to java.io.tmpdir; the log names the context, the
        // configured path and the temp path.
        if (!jspWorkDir.exists() || !jspWorkDir.canRead() || !jspWorkDir.canWrite() || !jspWorkDir.isDirectory())
        {
            String tmpDir = System.getProperty("java.io.tmpdir");
            jspWorkDir = new File(tmpDir);
            if(logger.isLoggable(JeusMessage_WebContainer5_4._5620_LEVEL))
            {
                logger.log(JeusMessage_WebContainer5_4._5620_LEVEL,JeusMessage_WebContainer5_4._5620,
                		new Object[] {((Context) context).getContextName(), dir, tmpDir});
            }
            // Keeps dir equal to the work directory actually used, because compileOutputDir falls
            // back to dir below.
            dir = tmpDir;
        }

        // CompileOutputDir must be set, for the same reason as JspWorkDir.
        File outputDir = new File(compileOutputDir);
        try {if (!outputDir.exists()) outputDir.mkdirs();} catch (Exception e) {}
        // The output directory must be absolute, existing, a directory and writable; otherwise the
        // work directory is used.
        if (!outputDir.exists() || !outputDir.isAbsolute() || !outputDir.isDirectory() || !outputDir.canWrite())
            compileOutputDir = dir;
        // Drops one trailing separator, e.g. "/work/jsp/" becomes "/work/jsp"; a doubled separator
        // keeps one.
        if (compileOutputDir.endsWith(sep))
            compileOutputDir = compileOutputDir.substring(0, compileOutputDir.length() - 1);

		try
		{
            // Built from the final compileOutputDir, after the fallback above; any failure leaves
            // compileOutputURLs null.
            compileOutputURLs = new URL[] { new File(compileOutputDir).toURI().toURL() };
		}
		catch(Exception e)
		{
		}

        String ieClassId = config.getInitParameter("ieClassId");
        if (ieClassId != null)
            this.ieClassId = ieClassId;

        String classpath = config.getInitParameter("classpath");

        if (classpath != null)
            this.classpath = classpath;
        else
            this.classpath = context.getRealPath("/") + "WEB-INF" + sep + "classes";

        // create jsp property mapper
        WebApp webApp = ((Context) context).getWebAppDesc().getWebApp();
        jspPropertyMapper = new JspPropertyMapper(webApp);

        initTaglib(webApp);
    }
    
    /**
     * Drops every reference; afterwards the getters return null and getLocation always returns
     * null.
     */
    public void clean()
    {
    	if (jspPropertyMapper != null)
    	{
    		jspPropertyMapper.clean();
    		jspPropertyMapper = null;
    	}
    	
    	if (compileOutputURLs != null)
    		compileOutputURLs = null;

    	if ( context != null )
    	   context = null;

    	if ( config != null )
    	   config = null;
    	   
    	if( tagLocationToUri != null) 
        {
    		tagLocationToUri.clear();
    		tagLocationToUri = null;
        }
        
    	if ( taglibs != null ) 
    	{ 
    		taglibs.clear();
    		taglibs = null;
    	}
    }
    
    //it makes taglibs(key is taglib uri, value is taglib-location) from the taglib elements of jsp-config.
    //it makes tagLocationToUri(key is taglib-location, value is taglib uri).
    private void initTaglib(WebApp webApp)
    {
        // Without a descriptor, a jsp-config or taglib entries, both maps stay null.
        if (webApp == null)
            return;

        List list = webApp.getDescriptionAndDisplayNameAndIcon();
        // The class object is loaded once and cached in the static field; a missing class ends in
        // NoClassDefFoundError.
        Object obj = BindingHelper.getSubFirstElement(list, (webAppTypeJspConfigClass != null) ? webAppTypeJspConfigClass : (webAppTypeJspConfigClass = loadClass("jeus.xml.binding.j2ee.WebAppType$JspConfig")));
        if ( obj == null )
            return;
        WebAppType.JspConfig  jspConfig= (WebAppType.JspConfig) obj;
        List groups = jspConfig.getTaglib();
        
        if( groups == null )
            return;

        taglibs = new HashMap();
        tagLocationToUri = new HashMap();
        // Each taglib must have a uri and a location. On a duplicate uri or location the later
        // entry wins in that map, so the two maps can disagree.
        for(int index=0; index< groups.size();index++)
        {
            TaglibType groupElement=(TaglibType)groups.get(index);
            String taglibUri = groupElement.getTaglibUri().getValue();
            String taglibLocation = groupElement.getTaglibLocation().getValue();
            taglibs.put(taglibUri, taglibLocation);
            tagLocationToUri.put(taglibLocation, taglibUri);
        }
    }
    
    /**
     * Returns null when no taglibs were configured or the uri is not mapped.
     */
    public String getLocation( String taglibUri)
    {
        if (taglibs == null)
            return null;
        return (String)taglibs.get( taglibUri);
    }

    /**
     * @return servlet configuration
     */
    public ServletConfig getServletConfig()
    {
        return config;
    }

    /**
     * @return checkIncludedJspFile value
     */
    public boolean checkIncludedJspFile()
    {
        return checkIncludedJspFile;
    }

    /**
     * @return keepGenerated value
     */
    public boolean keepGenerated()
    {
        return keepGenerated;
    }

    /**
     * @return compileEncoding value
     */
    public String getCompileEncoding()
    {
        return compileEncoding;
    }

    /**
     * @return javaCompiler value
     */
    public String getJavaCompiler()
    {
        return javaCompiler;
    }

    /**
     * @return compileOutputDir value
     */
    public String getCompileOutputDir()
    {
        return compileOutputDir;
    }
    /**
     * @return compileOutputDir's URL
     */
    public URL[] getCompileOutputURLs()
    {
        return compileOutputURLs;
    }

    /**
     * @return compileOption value
     */
    public String getCompileOption()
    {
        return compileOption;
    }

    /**
     * @return forcedPageEncoding value
     */
    public String getForcedPageEncoding()
    {
        return forcedPageEncoding;
    }

    /**
     * @return defaultPageEncoding value
     */
    public String getDefaultPageEncoding()
    {
        return defaultPageEncoding;
    }

    /**
     * @return ieClassId value
     */
    public String ieClassId()
    {
        return ieClassId;
    }

    /**
     * @return jspWorkDir value
     */
    public File getJspWorkDir()
    {
        return jspWorkDir;
    }

    /**
     * @return classpath value
     */
    public String getClassPath()
    {
        return classpath;
    }

    /**
     * @return jspPropertyMapper value
     */
    public JspPropertyMapper getJspPropertyMapper()
    {
        return jspPropertyMapper;
    }

    public HashMap getTaglibs()
    {
        return taglibs;
    }

    public HashMap getTagLocationToUri()
    {
        return tagLocationToUri;
    }
    /**
     * Cache for the JspConfig binding class, filled on first use by initTaglib.
     */
    static Class webAppTypeJspConfigClass;

    // loads a class by name, turning a missing class into NoClassDefFoundError
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Keeps the ClassNotFoundException as the cause of the unchecked error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
