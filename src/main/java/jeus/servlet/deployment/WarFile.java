/*
 * Prepares a web archive for deployment and reads its JEUS context descriptor. openPackage can
 * unpack the archive into the doc base, then sets the root directory and creates any missing JEUS
 * web and web service descriptors. If it unpacked the archive and added files, it re-jars the
 * source archive. The root set there, or by setUnjarPath, anchors the descriptor paths.
 * loadContextDescriptor parses the JEUS descriptor once and caches the result.
 */
package jeus.servlet.deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.bind.ContextDescriptorJB;
import jeus.tool.ddinit.DDInitializer;
import jeus.tool.ddinit.WEBDDInit;
import jeus.tool.util.JarManager;
import jeus.util.JeusException;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.webservices.deploy.service.ServiceDdInitializer;
import jeus.xml.binding.jeusDD.WebComponentType;

/**
 * WEB Container OpenPackage
 *
 */

public class WarFile{

	public static final String WEB_INF 					= "WEB-INF";
	public static final String DESCRIPTOR 				= "web.xml";
	public static final String DD_DESCRIPTOR  = "jeus-web-dd.xml";
	public static final String JEUS_DESCRIPTOR_PREFIX	= "jeus-web-dd";
	
	private String source;
	/**
	 * When set, this path replaces the WEB-INF lookup for the JEUS descriptor.
	 */
	private String alternativeDD;

	/**
	 * The unpacked module directory, from which the descriptor paths are built; it must be set
	 * before those paths are requested.
	 */
	private String root;		
	private ContextDescriptor ctxDesc;	
	private WebComponentType type;
	private JeusLogger logger;	

	public WarFile(String sourcePath, String alternativeDD, WebComponentType type, JeusLogger logger){
		this.source = sourcePath;
		this.alternativeDD = alternativeDD;
		this.ctxDesc = null;
		this.type = type;
		this.logger = logger;
	}

	public String getDescriptorPath(){
		return root + File.separator + WEB_INF + File.separator + DESCRIPTOR;
	}
	
	/**
	 * The alternative path wins unconditionally. Otherwise WEB-INF is scanned for a regular file
	 * named exactly jeus-web-dd.xml, and null is returned when the directory is missing or empty
	 * or has no such file.
	 */
	public String getJeusDescriptorPath(){		
		if(alternativeDD != null){
			return alternativeDD;
		}

		String absPath = root + File.separator + WEB_INF;
		String jeusDDName = null;

		File absFile = new File(absPath);
		File[] listFiles = absFile.listFiles();
		if(listFiles == null)			return null;
		if(listFiles.length == 0)		return null;

		for(int i=0; i < listFiles.length;i++){
			File oneFile = listFiles[i];
			String fileName = oneFile.getName();
			if(oneFile.isFile() 
				&& fileName != null
				&& fileName.equals(DD_DESCRIPTOR)){

				jeusDDName = fileName;
				break;
			}
		}

		if(jeusDDName == null) return null;

		return root + File.separator + WEB_INF + File.separator + jeusDDName;
	}

	public void setUnjarPath(String path){
		root = path;
	}	

	public void openPackage(String warContextDocBaseFullPath, String contextRoot, boolean extract) throws Exception{
		
		//If extract is true, extract web module
		//If extract is false, web module will be not extracted
		if(extract){
			// An existing doc base is deleted first, so the fresh unpack leaves no files from an
			// earlier deployment.
			File _rootDir = new File(warContextDocBaseFullPath);

			if(_rootDir.exists()){
				FileArchive fileArchive = new FileArchive(warContextDocBaseFullPath);
				fileArchive.delete();
			}

		    jeus.tool.util.JarManager.unJar(source, warContextDocBaseFullPath);			
		}
		
		// root is set whether or not the module was unpacked, so a module that is not extracted
		// must already sit at this path.
		root = warContextDocBaseFullPath;				
		ddinit(extract, warContextDocBaseFullPath, contextRoot);
	}
	
	private void ddinit(boolean extract, String warContextDocBaseFullPath, String contextRoot) throws Exception{
        AbstractArchive webArchive = FileArchiveFactory.openArchiveStatic(warContextDocBaseFullPath);
        WEBDDInit webdd = new WEBDDInit();
        // The module name is the URI's file name without its extension; for example, "shop.war"
        // gives "shop".
        String contextName = FileUtils.getFileNameWithoutExtension(type.getUri());
        webdd.setModuleName(contextName);
        // a context root ("shop") is the context path "/shop"
        webdd.setContextPath(contextRoot == null || contextRoot.startsWith("/") ? contextRoot : "/" + contextRoot);
        webdd.setSourceArchive(webArchive);
		
        // Records whether either descriptor was generated; the archive is rebuilt only then, and
        // only for an unpacked module.
        boolean dirty = false;
		//Create jeus-web-dd.xml if it is missing
        if(!webArchive.contains("WEB-INF/" + DD_DESCRIPTOR)){
        	dirty = true;
            webdd.writeDescriptor(null, webdd.initJeusDescriptor());
        }

        //Create the web service JEUS descriptors if any of them is missing
        DDInitializer webServiceDdInit = new ServiceDdInitializer();
        webServiceDdInit.setSourceArchive(webArchive);
        
        if(!webServiceDdInit.doesAllJEUSDDExist()){
        	dirty = true;
			webServiceDdInit.writeDescriptor(null, webServiceDdInit.initJeusDescriptor());
        }
        
        //Rejar if original deployment package is changed
        if(extract && dirty){
			remakeWar();
        }				
	}

	private void remakeWar(){
		try {
			// Rebuilds source from root so the archive includes the generated descriptors. A
			// failure is logged when the level allows and deployment carries on.
			JarManager.jar(source, root);
		} catch (IOException ioe) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1511_LEVEL))
				logger.log(JeusMessage_WebContainer0._1511_LEVEL, JeusMessage_WebContainer0._1511, source,ioe);
		}				
	}

	public ContextDescriptor loadContextDescriptor(String contextRoot) throws JeusException, FileNotFoundException{

		// The first result is cached, so later calls return it even when given a different
		// contextRoot.
		if(ctxDesc != null) return ctxDesc;
		String jeusDDPath = getJeusDescriptorPath();
		
		// Without a JEUS descriptor, a default one is built from the source file name. "shop.war"
		// gives context name and doc base "shop", which is passed with contextRoot to set the
		// context path.
		if(jeusDDPath == null) {
			ctxDesc = new ContextDescriptor();
			String name = FileUtils.getFileNameWithoutExtension(source);
			ctxDesc.setContextName(name);
			ctxDesc.setDocBase(name);
			ctxDesc.setContextPathByContextRoot(contextRoot, name);	
			return ctxDesc;
		}

		File jeusDDFile = new File(jeusDDPath);
		ctxDesc = ContextDescriptorJB.getContextDescriptor(null, new FileInputStream(jeusDDFile));
		return ctxDesc;
	
	}

}
