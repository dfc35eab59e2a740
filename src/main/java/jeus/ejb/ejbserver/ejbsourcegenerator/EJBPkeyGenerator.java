package jeus.ejb.ejbserver.ejbsourcegenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.EJBCompiler;
import jeus.ejb.util.EJBLogger;
import jeus.util.JeusRootClassLoader;

/**
 * Generates and compiles <Bean>_Pkey, a subclass of the bean class that adds a jwcpkey field. It
 * then points the descriptor at that class and adds jwcpkey as a CM field.
 */
public class EJBPkeyGenerator {
	// buffer size of the stream used to write generated source files
	private static final int     CW_BUFFER = 4096;

	private static final String    fs=System.getProperty("file.separator");
	private static final char fsc=fs.charAt(0);
	private static final String   ps=System.getProperty("path.separator");
	private static       String clsp;

	/* Class Member Variables */

	/* set in the constructor */
	private String moduleName;
	/* set in generate() */
	private EJBEntityDescriptor desc;

	/* used in generate* and make* */
	private String beanPackageName;
	private String beanClassName;
	private String beanWithPkeyClassName;

	/* these are used in when each source files are generated */

	/* directories where EJB packages are. */
	private String appClassRoot;	// == application classes root == ejbCreatedRoot
	private String jeusServerClassRoot;	// == Jeus Server's classes root.
	private String appClassPath;	// == this application Classpath

	static {
		// clsp is ":" when the file separator is "/", and ";" otherwise.
		if (File.separator.equals("/"))
			clsp = new String(":");
		else
			clsp = new String(";");
	}

	public EJBPkeyGenerator(String moduleName, EJBDescriptor deployD) 
        throws EJBSourceGeneratorException {

	    try {
                this.moduleName = moduleName;

                /* directories where EJB packages are. */
                /* appClassRoot */
                if( JeusRootClassLoader.isJarBased == true ) {
                    appClassRoot = EJBServer.tmpServerJarDir + fs + deployD.getApplicationModuleName();
                } else {
                    appClassRoot = System.getProperty("jeus.ejbhome");
                }

                /* jeusServerClassRoot */
                jeusServerClassRoot = JeusRootClassLoader.getRootClassPaths( deployD.isEAR() );

                /* appClassPath */
                if( JeusRootClassLoader.isJarBased == true ) {
                    appClassPath = EJBSourceGenerator.setAppClasspath( moduleName );
                } else {
                    appClassPath = System.getProperty("jeus.ejb.sourcegenerator.classpath");
                }
	    } catch ( Throwable ex ) {
                // Any failure while resolving these paths is wrapped as 3769.
                throw new EJBSourceGeneratorException(
			3769, ex);
	    }
	}

	public void generateBeanClass(OutputStream out) throws EJBSourceGeneratorException, IOException {
	    EJBLogger.log(3776, beanPackageName + "." + beanWithPkeyClassName, EJBLogger.INFORMATION);
	    CodeWriter codewriter = new CodeWriter(out);
	    codewriter.write("package " + beanPackageName + ";");
	    codewriter.write("");

	    // Only CMP version exactly 2 produces an abstract class with abstract jwcpkey accessors.
	    // Every other version gets a public int field.
	    boolean isCMP20 = (desc.getCMPVersion() == 2);
	    codewriter.write("public" + 
	                     (isCMP20? " abstract class ":" class ") + 
	                     beanWithPkeyClassName + " extends " + beanClassName);
	    codewriter.write("{");
	    codewriter.TabIn();
	    codewriter.write("public " + beanWithPkeyClassName + "(){");
	    codewriter.write("\tsuper();");
	    codewriter.write("}");
	    if (isCMP20) {
		codewriter.write("public abstract int getJwcpkey();");
		codewriter.write("public abstract void setJwcpkey(int jwcpkey);");
	    } else {
		codewriter.write("public int jwcpkey;");
	    }
	    codewriter.TabOut();
	    codewriter.write("}");
	    codewriter.close();
	}
	

	private OutputStream makeFileOf(String className)
						throws IOException {
	    String fileName = appClassRoot + fs +
				className.replace('.', fsc) + ".java";
	    File file = new File(fileName);
	    // Parent directories are created first, and the mkdirs result is ignored. If the directory
	    // is missing, FileOutputStream throws.
	    if (file.getParent() != null) new File(file.getParent()).mkdirs();
	        // java.io.FileNotFoundException might be thrown
                return new BufferedOutputStream(new FileOutputStream(file)
	            , CW_BUFFER);
	}

	private void compile_generatedFiles(int type, String[] sourceFiles, final String[] classes, 
								boolean force) throws EJBSourceGeneratorException {
	    EJBLogger.log(3771, EJBLogger.INFORMATION);
	    try {
		    // use a EJBCompiler
		    ((EJBCompiler) EJBServer.ejbCompiler.get())
				.addCompile(type, sourceFiles, classes, force);
	    } catch (Throwable t) {
	    	throw new EJBSourceGeneratorException( 3772, t );
	    }
	}

	/** The module archive a generator of the engine's deployment reads the bean's descriptor from. */
	private jeus.deploy.archivist.FileArchive moduleArchive;

	/** A generator of the engine's deployment; the compiler of the module's batch is not needed. */
	public EJBPkeyGenerator(String moduleName, jeus.deploy.archivist.FileArchive jarArchive,
			jeus.deploy.archivist.FileArchive clientViewArchive, ClassLoader loader,
			jeus.ejb.compiler.JavaCompilerInvoker compiler) {
		this(moduleName, jarArchive, clientViewArchive, loader);
	}

	public EJBPkeyGenerator(String moduleName, jeus.deploy.archivist.FileArchive jarArchive,
			jeus.deploy.archivist.FileArchive clientViewArchive, ClassLoader loader) {
		this.moduleName = moduleName;
		this.moduleArchive = jarArchive;
	}

	/** Generates the key class of a CMP bean with an automatic key, described by the module's ejb-jar.xml. */
	public void generate(jeus.xml.binding.ejbHelper.CMEntityBeanPair pair, boolean fastdeploy)
			throws EJBSourceGeneratorException {
		EJBEntityDescriptor entity = pair.getEntityDescriptor();
		try {
			if (entity == null) {
				jeus.descriptor.ejb.EJBModDescriptor mod = jeus.ejb.ejbserver.ModuleSchema.readModule(moduleArchive, moduleName);
				for (int i = 0; i < mod.getBeanList().size() && entity == null; i++) {
					Object d = mod.getBeanList().get(i);
					if (d instanceof EJBEntityDescriptor && pair.getBeanName().equals(((EJBEntityDescriptor) d).getBeanName()))
						entity = (EJBEntityDescriptor) d;
				}
			}
		} catch (Exception e) {
			throw new EJBSourceGeneratorException(3769, e);
		}
		if (entity == null)
			throw new EJBSourceGeneratorException(3769, pair.getBeanName());
		EJBPkeyGenerator paths = new EJBPkeyGenerator(moduleName, entity);
		this.appClassRoot = paths.appClassRoot;
		this.jeusServerClassRoot = paths.jeusServerClassRoot;
		this.appClassPath = paths.appClassPath;
		generate(entity, fastdeploy);
	}

	public void generate(EJBEntityDescriptor desc, boolean fastdeploy) throws EJBSourceGeneratorException {
		// desc is now used by make* methods
		this.desc = desc;
		try {
		    // first of all, split the entire classname into two parts
		    // ex> jwc.samples.reference.ejb.product.ProductEJB
		    // splited into "jwc.samples.reference.ejb.product" and "ProductEJB"
		    beanPackageName = desc.getEJBBeanClassName().substring(0,
			desc.getEJBBeanClassName().lastIndexOf('.'));
		    beanClassName = 
			desc.getEJBBeanClassName().substring(desc.getEJBBeanClassName().lastIndexOf('.') + 1);
		    beanWithPkeyClassName = beanClassName + "_Pkey";
		    
		    // With fastdeploy, nothing is written or compiled, yet the descriptor still switches
		    // to the _Pkey class.
		    if (!fastdeploy) {
			// make a beanClass
			OutputStream beanClassWithPkey = null;
			try {
			    beanClassWithPkey = makeFileOf(beanPackageName + "." + beanWithPkeyClassName);
			    generateBeanClass(beanClassWithPkey);
			    beanClassWithPkey.flush();
			} finally {
			    if (beanClassWithPkey != null ) 
				beanClassWithPkey.close();
			}

			// compile beanClass
			compile_generatedFiles(1,
			    new String[] { appClassRoot + fs +
				(beanPackageName + "." + beanWithPkeyClassName).replace('.', fsc) + ".java" }, 
			    new String[] { beanPackageName + "." + beanWithPkeyClassName },
			    true
			);
		    }

		    // use the generated bean class and add "jwcpkey" cmFields to desc
		    desc.setEJBBeanClassName(beanPackageName + "." + beanWithPkeyClassName);

                    // The three lists are parallel and must grow together. jwcpkey gets an empty
                    // column name and an empty type. Calling generate twice adds the field again
                    // and yields a _Pkey_Pkey class name.
                    desc.getEJBDBInfo().cmFields.add( "jwcpkey" );
		    desc.getEJBDBInfo().cmFieldColNames.add( "" );
                    desc.getEJBDBInfo().cmFieldTypes.add( "" );

		} catch (Throwable ex) {
			    throw new EJBSourceGeneratorException(
				3774, ex);
		} 
	}
}
