/*
 * Converts a WebLogic EJB jar into JEUS deployment descriptors and, optionally, pre-deploys the
 * result to JEUS nodes. predeploy checks its inputs and calls deployJAR, which runs
 * fillFinalDescriptor, cleanWrongFile and actualDeploy in that order. fillFinalDescriptor builds
 * the JEUS descriptor from the module's ejb-jar descriptor and overlays JNDI names, references,
 * database mappings, JMS settings and relations read from weblogic-ejb-jar.xml and every
 * weblogic-*-rdbms-jar.xml. cleanWrongFile strips WebLogic-generated classes, sources and
 * descriptors and writes a new jar, and actualDeploy saves both descriptors and sends them, with
 * the jar, to each node and engine. generateJeusDD is a separate XSLT-based path whose static
 * settings feed the static path helpers at the end. State is shared through the static
 * MODULE_NAME, the instance descriptor fields, the interface tables and a static data-source
 * vendor cache.
 */
package jeus.tool.converter.weblogicxslt.wltojeus;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.EntityDescriptor;
import jeus.descriptor.tool.SessionDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.Parameters;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.converter.weblogicxslt.descriptor.FieldMap;
import jeus.tool.converter.weblogicxslt.descriptor.WLBeanDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLJarDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLRelationDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLResourceBeanDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLResourceDescriptor;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLJarConverter;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLResourceConverter;
import jeus.tool.converter.weblogicxslt.xslt.CommonMethod;
import jeus.tool.converter.weblogicxslt.xslt.xsltConverter;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.FileInfo;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.util.FileUtil;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class WLEJBToJeus extends WLModuleToJeus {

	/**
	 * Read once when the object is built; predeploy refuses to run while it is null.
	 */
	String JEUS_HOME = WIOParameters.JEUS_HOME;
	public static String FS = System.getProperty("file.separator");
	String META_INF = "META-INF";
	String WEBLOGIC_JAR_PREFIX = "weblogic-ejb-jar.xml";
	String WEBLOGIC_RDBMS_PREFIX = "weblogic-cmp-rdbms-jar.xml";
	/**
	 * Matched together with a leading "weblogic" in getWLRscXMLList, so any
	 * weblogic-*-rdbms-jar.xml file in META-INF is picked up.
	 */
	String WEBLOGIC_RDBMS_POSTFIX = "-rdbms-jar.xml";
	String SOURCE_PATH = "";
	/**
	 * While null, saveDDOnly writes into ./jeusdd instead.
	 */
	String SAVE_DIR = null;
	String WORKING_DIR = WLParameter.JEUS_WORKING_PATH;
	/**
	 * Maps a node name to a Vector of engine names. While it is null, actualDeploy returns before
	 * saving or transferring anything.
	 */
	Hashtable ENGINE_LIST = null;
	/**
	 * When true, actualDeploy passes unjar=false, so only the two descriptors are transferred and
	 * the jar is not.
	 */
	boolean DD_FTP_ONLY = false;

	/**
	 * JEUS-side descriptor produced by fillFinalDescriptor; actualDeploy and saveDDOnly save it as
	 * jeus-ejb-dd_<module>.xml.
	 */
	EJBModDescriptor modDescriptor = null;

	/**
	 * Standard ejb-jar side of the module; saved as ejb-jar_<module>.xml and consulted for the
	 * client jar name.
	 */
	EJBModuleDescriptor moduleDescriptor = null;

	/**
	 * Static, so every instance shares it and the last module name set by generateJeusDD or
	 * fillFinalDescriptor is the one used in later file names.
	 */
	public static String MODULE_NAME = null;

	/**
	 * Sets the inherited module settings that mark this converter as handling EJB jars under
	 * META-INF.
	 */
	public WLEJBToJeus() {
		WEBLOGIC_DD = "weblogic-ejb-jar.xml";
		INF_DIR = "META-INF";
		ModuleExtension = ".jar";
		JEUS_MODULE_HOME = JeusProperties.JEUS_EJB_HOME;
	}


	/**
	 * Set by predeploy; actualDeploy reads it to locate the client jar.
	 */
	EJBModule sourceModule = null;


	/**
	 * Entry point of the pre-deploy path. A null module or a null JEUS_HOME is printed and thrown
	 * before any work starts.
	 */
	public void predeploy(EJBModule sourceModule, String moduleName,
	                      boolean ddFTPOnly) throws JeusException, Exception {
		String msg = null;

		if (sourceModule == null) {
			msg = "ejb module is not properly created..";
			System.out.println(msg);
			throw new Exception(msg);
		}
		if (this.JEUS_HOME == null) {
			msg = "JEUS HOME must be set";
			System.out.println(msg);
			throw new Exception(msg);
		}

		// These fields must be set before deployJAR, because actualDeploy reads sourceModule and
		// DD_FTP_ONLY further down the same call chain.
		this.sourceModule = sourceModule;
		this.SOURCE_PATH = sourceModule.getSource();
		this.DD_FTP_ONLY = ddFTPOnly;

		deployJAR(sourceModule, moduleName);
	}
	
	/**
	 * Converts weblogic-ejb-jar.xml in sourceDir to a JEUS descriptor by XSLT. Conversion errors
	 * are printed and swallowed, so callers are not told about a failure.
	 */
	public void generateJeusDD(String sourceDir, String moduleName, boolean localDtd, boolean appendModuleNameToOutput) throws Exception {
		// The statics are set first so that getRdbmsFilePath and getEjbJarFilePath see this call's
		// root directory and DTD choice.
		MODULE_NAME = moduleName;
		LocalDtd = localDtd;
		DDRoot = sourceDir;
		String JeusEjbDd = null;
		// With sourceDir "/x" and module "m", the output is /x/jeus-ejb-dd.xml, or
		// /x/jeus-ejb-dd_m.xml when appendModuleNameToOutput is true.
		if(!appendModuleNameToOutput) {
			JeusEjbDd = sourceDir + FS + "jeus-ejb-dd.xml";
		} else {
			JeusEjbDd = sourceDir + FS + "jeus-ejb-dd_" + moduleName + ".xml";
		}
		
		String EjbJarDd = sourceDir + FS + "ejb-jar.xml";
		try {
			xsltConverter.main(new String[] {"ejbdd", sourceDir + FS + "weblogic-ejb-jar.xml",JeusEjbDd, Boolean.toString(localDtd)});
			// In stand-alone mode with a known engine, both descriptors are copied under
			// JEUS_CONFIG_HOME/<host>/<engine>/ with module-suffixed names. A failed copy is only
			// printed.
			if(isStandAlone) {
				String copyJeusDD = null;
				String copyEjbDD = null;
				if(this.engineName != null) {
					String NODE_NAME = WIOParameters.HOST_NAME;
					copyJeusDD = JeusProperties.JEUS_CONFIG_HOME + FS + NODE_NAME + FS + this.engineName + FS + "jeus-ejb-dd_" + MODULE_NAME + ".xml";
					copyEjbDD = JeusProperties.JEUS_CONFIG_HOME + FS + NODE_NAME + FS + this.engineName + FS + "ejb-jar_" + MODULE_NAME + ".xml";
					try {
						FileUtil.copy(JeusEjbDd, copyJeusDD);
						System.out.println("Copy " + JeusEjbDd + " to \n" + "     " + copyJeusDD);
					} catch (IOException e) {
						System.out.println("Fail to copy " + JeusEjbDd + " to \n" + "             " + copyJeusDD);
					}
					try {
						FileUtil.copy(EjbJarDd, copyEjbDD);
						System.out.println("Copy " + EjbJarDd + " to \n" + "     " + copyEjbDD);
					} catch (IOException e) {
						System.out.println("Fail to copy " + EjbJarDd + " to \n" + "             " + copyEjbDD);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("failed to convert jeus-ejb-dd_" + moduleName + ".xml");
			e.printStackTrace();
		}
	}


	/**
	 * Builds the descriptors, writes a cleaned jar and deploys it. If the cleaned jar cannot be
	 * written, the method prints an error and returns without deploying.
	 */
	public void deployJAR(DeployUnit myUnit, String moduleName)
	throws JeusException, Exception {
		//1. open ejb.jar
		//2. find something
		//3. generate descriptor
		//4. remove class and java file
		//5. FTP to node
		fillFinalDescriptor(myUnit, moduleName);

		EJBModule ejbUnit = (EJBModule) myUnit;

		String newSourcePath = cleanWrongFile(ejbUnit);
		if (newSourcePath == null) {
			System.out.println("[ERROR] Cleaning Unnecessary File process fail...");
			return;
		}
		actualDeploy(newSourcePath);
	}

	/**
	 * Returns null when META-INF is missing, unreadable or empty; otherwise returns a Vector of
	 * Files that may be empty. For example, weblogic-cmp-rdbms-jar.xml matches, while
	 * weblogic-ejb-jar.xml does not because it lacks the -rdbms-jar.xml ending.
	 */
	public Vector getWLRscXMLList(String rootPath) {
		String absPath = rootPath + this.FS + this.META_INF;
		File absFile = new File(absPath);

		File[] listFiles = absFile.listFiles();

		if (listFiles == null) {
			return null;
		}

		if (listFiles.length == 0) {
			return null;
		}
		String fileName = null;

		//		find the weblogic-xxxxx-rdbms-jar.xml
		Vector rscXMLList = new Vector();
		for (int i = 0; i < listFiles.length; i++) {
			File oneFile = listFiles[i];
			fileName = oneFile.getName();
			if(oneFile.isFile() && (fileName != null) && fileName.startsWith("weblogic") && fileName.endsWith(this.WEBLOGIC_RDBMS_POSTFIX)) {
				rscXMLList.add(oneFile);
			}
		}
		return rscXMLList;
	}

	/**
	 * Files that no longer exist are skipped. Beans and relations accumulate in list order, and
	 * the version string ends up as that of the last existing file.
	 */
	public WLResourceDescriptor getWLResourceDescriptor(Vector wlRscXMLList) {
		// merges the contents of all weblogic-*-rdbms-jar.xml files into one descriptor
		WLResourceDescriptor finalRscDesc = new WLResourceDescriptor();
		for(int i = 0; i < wlRscXMLList.size(); i++) {
			File wlRscFile = (File)wlRscXMLList.get(i);
			if(wlRscFile.exists()) {
				WLResourceDescriptor tmpDesc = (WLResourceDescriptor)WLResourceConverter.readToolOption(wlRscFile.getPath());
				finalRscDesc.getRscBeans().addAll(tmpDesc.getRscBeans());
				finalRscDesc.getRelations().addAll(tmpDesc.getRelations());
				finalRscDesc.setVersionString(tmpDesc.getVersionString());
			}
		}
		return finalRscDesc;
	}

	/**
	 * Used as a set of EJB names whose remote home interface is non-blank, with key and value
	 * equal. fillCommon copies a JNDI export name only for names found here.
	 */
	Hashtable ejbIntfTable = new Hashtable();
	/**
	 * The same kind of set for beans with a non-blank local home interface, which gates the local
	 * export name.
	 */
	Hashtable ejbLocalIntfTable = new Hashtable();

	/**
	 * Only session and entity descriptors are scanned, so a message-driven bean receives export
	 * names only if a session or entity bean shares its name.
	 */
	public void prepareModuleInfo(EJBModuleDescriptor moduleDescriptor) {
		// Cleared first so that entries from a module converted earlier by this instance do not
		// leak into the current one.
		this.ejbIntfTable.clear();
		this.ejbLocalIntfTable.clear();
		SessionDescriptor[] sessions = moduleDescriptor.getSessionDescriptors();
		if (sessions != null) {
			for (int i = 0; i < sessions.length; i++) {
				if ((sessions[i].getHomeInterface() != null)
				    && !sessions[i].getHomeInterface().trim().equals("")) {
					this.ejbIntfTable.put(sessions[i].getEJBName(), sessions[i].getEJBName());
				}
				if ((sessions[i].getLocalHomeInterface() != null)
				    && !sessions[i].getLocalHomeInterface().trim().equals("")) {
					this.ejbLocalIntfTable.put(sessions[i].getEJBName(), sessions[i].getEJBName());
				}
			}
		}

		EntityDescriptor[] entities = moduleDescriptor.getEntityDescriptors();
		if (entities != null) {
			for (int i = 0; i < entities.length; i++) {
				if ((entities[i].getHomeInterface() != null)
				    && !entities[i].getHomeInterface().trim().equals("")) {
					this.ejbIntfTable.put(entities[i].getEJBName(), entities[i].getEJBName());
				}
				if ((entities[i].getLocalHomeInterface() != null)
				    && !entities[i].getLocalHomeInterface().trim().equals("")) {
					this.ejbLocalIntfTable.put(entities[i].getEJBName(), entities[i].getEJBName());
				}
			}
		}
	}

	public void fillFinalDescriptor(DeployUnit myUnit, String mName)
	throws JeusException, Exception {
		//1. parse weblogic-ejb-jar.xml by WLJAR Converter
		//2. parse weblogic-xxx-rdbms-jar.xml by WLResource Converter
		//3. build the JEUS descriptor from the module's ejb-jar descriptor

		EJBModule ejbModule = (EJBModule) myUnit;
		MODULE_NAME = mName;

		String ROOT = null;
		// A null module name falls back to the module's source name, and the result is pushed back
		// into the module.
		if (mName == null) {
			MODULE_NAME = ejbModule.getSourceName();
		}
		else {
			MODULE_NAME = mName;
		}
		ejbModule.setModuleName(MODULE_NAME);

		ROOT = ejbModule.getRoot();

		try {
			// Any failure here leaves modDescriptor null, which is turned into the exception
			// thrown below.
			moduleDescriptor = (EJBModuleDescriptor) ejbModule.getDescriptor();
			modDescriptor = moduleDescriptor.toEJBModDescriptor(MODULE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			modDescriptor = null;
		}

		if (this.modDescriptor == null) {
			System.out.println("Something is wrong : can't create Jeus EJB DD Tempate..");
			throw new Exception("Something is wrong : can't create Jeus EJB DD Tempate..");
		}
		
		
		// Must run before the bean loop, because fillCommon consults both interface tables.
		prepareModuleInfo(this.moduleDescriptor);

		String wlDescPath = ROOT + this.FS + this.META_INF + this.FS + this.WEBLOGIC_JAR_PREFIX;
		String wlRscPath = ROOT + this.FS + this.META_INF + this.FS + this.WEBLOGIC_RDBMS_PREFIX;

		// multiple weblogic-*-rdbms-jar.xml files are supported
		Vector wlRscXMLList = getWLRscXMLList(ROOT);

		WLJarDescriptor wljarDesc = null;
		WLResourceDescriptor wlrscDesc = null;

		File wlDescFile = new File(wlDescPath);

		// The rdbms files are read only when weblogic-ejb-jar.xml exists. Otherwise both WebLogic
		// descriptors stay null and the converted descriptor keeps its defaults.
		if(wlDescFile.exists()) {
			wljarDesc = (WLJarDescriptor)WLJarConverter.readConfigureValue(wlDescPath);
			if (wljarDesc == null) {
				System.out.println("weblogic-ejb-jar.xml is not reachable");
			}

			if(wlRscXMLList != null && wlRscXMLList.size() > 0) {
				wlrscDesc = getWLResourceDescriptor(wlRscXMLList);
			}
		}
		else {
			System.out.println("weblogic-ejb-jar.xml is not reachable");
		}


		// Each bean is dispatched on its runtime type. Entity beans additionally receive database
		// mappings, and message-driven beans receive JMS settings.
		if (wljarDesc != null) {
			Enumeration jbEnum = modDescriptor.getBeanList().elements();
			while(jbEnum.hasMoreElements()) {
				EJBDescriptor beanDesc = (EJBDescriptor)jbEnum.nextElement();
				if (beanDesc instanceof EJBSessionDescriptor) {
					EJBSessionDescriptor sessionDesc =
						(EJBSessionDescriptor)beanDesc;
					fillSessionDesc(sessionDesc, wljarDesc);
				}
				if (beanDesc instanceof EJBEntityDescriptor) {
					EJBEntityDescriptor entityDesc =
						(EJBEntityDescriptor)beanDesc;

					fillEntityDesc(entityDesc, wljarDesc, wlrscDesc);
				}
				if (beanDesc instanceof EJBMessageDrivenDescriptor) {
					EJBMessageDrivenDescriptor msgDesc =
						(EJBMessageDrivenDescriptor)beanDesc;
					fillMsgDesc(msgDesc, wljarDesc);
				}
			}
		}

		// Replaces the module's relation list with the converted relations from all the rdbms
		// files.
		if (wlrscDesc != null) {
			this.fillRelation(modDescriptor, wlrscDesc);
		}
	}

	/**
	 * Returns true for WebLogic-generated artifacts. The general .xml clause removes every XML
	 * file except one named exactly ejb-jar.xml. For example, "FooHomeImpl.class" and "x.xml"
	 * match, while "Foo.class" and "ejb-jar.xml" do not.
	 */
	public boolean isWrongFile(FileInfo item) {
		if (item == null) {
			return false;
		}
		if (item.getFileName().endsWith("ELOImpl.class") ||
		    item.getFileName().endsWith("ELOImplRTD.class") ||
		    item.getFileName().endsWith("EOImpl.class") ||
		    item.getFileName().endsWith("EOImplRTD.class") ||
		    item.getFileName().endsWith("HomeImpl.class") ||
		    item.getFileName().endsWith("HomeImplRTD.class") ||
		    item.getFileName().endsWith("LocalHomeImpl.class") ||
		    item.getFileName().endsWith("LocalHomeImplRTD.class") ||
		    item.getFileName().endsWith("WebLogic_CMP_RDBMS.class") ||
		    item.getFileName().endsWith("_Impl.class") ||
		    // .java
		    item.getFileName().endsWith("ELOImpl.java") ||
		    item.getFileName().endsWith("ELOImplRTD.java") ||
		    item.getFileName().endsWith("EOImpl.java") ||
		    item.getFileName().endsWith("EOImplRTD.java") ||
		    item.getFileName().endsWith("HomeImpl.java") ||
		    item.getFileName().endsWith("HomeImplRTD.java") ||
		    item.getFileName().endsWith("LocalHomeImpl.java") ||
		    item.getFileName().endsWith("LocalHomeImplRTD.java") ||
		    item.getFileName().endsWith("WebLogic_CMP_RDBMS.java") ||
		    item.getFileName().endsWith("_Impl.java") ||
		    // .xml
		    item.getFileName().endsWith("weblogic-cmp-rdbms-jar.xml") ||
		    (item.getFileName().endsWith(".xml") && !item.getFileName().equals("ejb-jar.xml")) ||
		    // .other
		    item.getFileName().endsWith("weblogic-ejb-jar.xml") ||
		    item.getFileName().endsWith("wl_generated") ||
		    item.getFileName().endsWith("WL_GENERATED")
		) {
			return true;
		}
		return false;
	}

	/**
	 * Removes matching entries from the module, then writes the remaining content to
	 * <WORKING_DIR>/<MODULE_NAME>_tmpsave.jar. Returns that path, or null if writing the jar
	 * fails.
	 */
	public String cleanWrongFile(EJBModule myUnit) {
		Vector fileList = myUnit.getFileContents();
		for (int k = 0; k < fileList.size(); k++) {
			FileInfo oneF = (FileInfo) fileList.get(k);
			if ((oneF != null) && isWrongFile(oneF)) {
				myUnit.removeFile(oneF);
				// Restarts the scan at index 0 after each removal (k becomes 0 after the
				// increment), because removing an entry shifts the later ones in the Vector.
				k = -1;
			}
		}

		String newPath = WORKING_DIR + this.FS + this.MODULE_NAME +
		    "_tmpsave.jar";
		try {
			myUnit.createJarWIO(newPath);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return newPath;
	}

	EJBDescriptorConverter ejbDescriptorConverter = new EJBDescriptorConverter();
	EJBModuleDescriptorConverter ejbModuleDescriptorConverter = new EJBModuleDescriptorConverter();

	public void setEngineList(Hashtable list)
	{
		this.ENGINE_LIST = list;
	}

	/**
	 * Saves both descriptors into the working directory and hands them to deploy_util_pre_deploy
	 * with the cleaned jar. Save errors are only printed, so the transfer still runs with whatever
	 * files exist.
	 */
	public void actualDeploy(String actualJarPath) throws Exception, JeusException {

		if (ENGINE_LIST == null) {
			return;
		}


		String jeusDDTmpSave = this.WORKING_DIR + this.FS + "jeus-ejb-dd_" + this.MODULE_NAME + ".xml";
		String ejbDDTmpSave = this.WORKING_DIR + this.FS + "ejb-jar_" + this.MODULE_NAME + ".xml";

		File jeusDDsave = new File(jeusDDTmpSave);
		File ejbDDsave = new File(ejbDDTmpSave);

		try {
			this.ejbDescriptorConverter.save(jeusDDsave, modDescriptor);
			this.ejbModuleDescriptorConverter.save(ejbDDsave, moduleDescriptor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean resultAll = true;
		Hashtable result = null;

		String clientJarName = null;
		// A blank client jar name is treated as no client jar.
		if(moduleDescriptor.getEJBClientJar() != null && !moduleDescriptor.getEJBClientJar().trim().equals("")) {
			clientJarName = moduleDescriptor.getEJBClientJar();
		} 
		
		String clientJarPath = this.sourceModule.getClientJarPath(clientJarName);
		File clientJarPathFile = new File(clientJarPath);
		// A client jar path that does not exist on disk is dropped, so only the main jar is sent.
		if(!clientJarPathFile.exists()) {
			clientJarPath = null;
		}
		result = deploy_util_pre_deploy(ejbDDTmpSave, jeusDDTmpSave, this.MODULE_NAME,
		                         this.ENGINE_LIST, !this.DD_FTP_ONLY, actualJarPath, clientJarName, clientJarPath);

		if (result == null) {
			System.out.println("[RESULT] Conversion (with predeployment) Fail..");
			System.out.println(" ");
		} else {
			// Prints every transfer result. A single entry whose detail trims to "FAIL" (in any
			// case) suppresses the overall success line.
			Enumeration rkey = result.keys();
			while(rkey.hasMoreElements()) {
				String keyName = (String)rkey.nextElement();
				String detail = (String)result.get(keyName);
				System.out.println("[" + ' ' + keyName + "]" + ' ' + detail);
				if (detail != null && detail.trim().equalsIgnoreCase("FAIL")) {
					resultAll = false;
				}
			}
		}

		if (resultAll) {
			System.out.println("[RESULT] Conversion (with predeployment) Success!");
			System.out.println(" ");
		}

	}

	/**
	 * Writes the same two descriptors without deploying, into SAVE_DIR or ./jeusdd. Unlike
	 * actualDeploy, a save failure is rethrown as an exception. It then makes the same stand-alone
	 * engine copies as generateJeusDD.
	 */
	public void saveDDOnly() throws Exception {

		String jeusDDSavePath = null;
		String ejbDDSavePath = null;

		if (this.SAVE_DIR == null) {
			jeusDDSavePath = "." + this.FS + "jeusdd" + this.FS + "jeus-ejb-dd_" + this.MODULE_NAME + ".xml";
			ejbDDSavePath = "." + this.FS + "jeusdd" + this.FS + "ejb-jar_" + this.MODULE_NAME + ".xml";
		} else {
			jeusDDSavePath = this.SAVE_DIR + this.FS + "jeus-ejb-dd_" + this.MODULE_NAME + ".xml";
			ejbDDSavePath = this.SAVE_DIR + this.FS + "ejb-jar_" + this.MODULE_NAME + ".xml";
		}

		File jeusDDsave = new File(jeusDDSavePath);
		File ejbDDsave = new File(ejbDDSavePath);


		try {
			this.ejbDescriptorConverter.save(jeusDDsave, modDescriptor);
			this.ejbModuleDescriptorConverter.save(ejbDDsave, moduleDescriptor);
		} catch (Exception e) {
			throw new Exception("save dd files");
		}
		
		if(this.isStandAlone) {
			String copyJeusDD = null;
			String copyEjbDD = null;
			if(this.engineName != null) {
				String NODE_NAME = WIOParameters.HOST_NAME;
				copyJeusDD = JeusProperties.JEUS_CONFIG_HOME + FS + NODE_NAME + FS + this.engineName + FS + "jeus-ejb-dd_" + MODULE_NAME + ".xml";
				copyEjbDD = JeusProperties.JEUS_CONFIG_HOME + FS + NODE_NAME + FS + this.engineName + FS + "ejb-jar_" + MODULE_NAME + ".xml";
				try {
					FileUtil.copy(jeusDDSavePath, copyJeusDD);
					System.out.println("Copy " + jeusDDSavePath + " to \n" + "     " + copyJeusDD);
				} catch (IOException e) {
					System.out.println("Fail to copy " + jeusDDSavePath + " to \n" + "             " + copyJeusDD);
				}
				try {
					FileUtil.copy(ejbDDSavePath, copyEjbDD);
					System.out.println("Copy " + ejbDDSavePath + " to \n" + "     " + copyEjbDD);
				} catch (IOException e) {
					System.out.println("Fail to copy " + ejbDDSavePath + " to \n" + "             " + copyEjbDD);
				}
			}
		}
	}

	/**
	 * Converts each WebLogic relation to its JEUS form and sets the resulting list on the module.
	 * A null relation list leaves the module's relations unchanged.
	 */
	public void fillRelation(EJBModDescriptor modDescriptor,
	                         WLResourceDescriptor wlrscDesc) {
		Vector relationList = wlrscDesc.getRelations();
		if (relationList == null) {
			return;
		}

		Vector jeusRelationList = new Vector();
		for (Enumeration enumeration = relationList.elements(); enumeration.hasMoreElements(); ) {
			WLRelationDescriptor relationDesc = (WLRelationDescriptor) enumeration.nextElement();
			jeusRelationList.add(relationDesc.getJeusRelation());

		}
		modDescriptor.setRelations(jeusRelationList);
	}

	/**
	 * Matches beans by EJB name. If several WebLogic entries share the name, each is applied in
	 * turn, so the later ones overwrite the earlier settings.
	 */
	public void fillCommon(EJBDescriptor desc, WLJarDescriptor wljarDesc) {
		String myName = desc.getBeanName();
		for (Enumeration enumeration = wljarDesc.getBeans().elements(); enumeration.hasMoreElements(); ) {
			WLBeanDescriptor beanDesc =
			    (WLBeanDescriptor) enumeration.nextElement();
			if (myName.equals(beanDesc.getEJBName())) {
				// The hyphen warning is printed but does not stop the conversion.
				if(beanDesc.getEJBName().indexOf("-") >= 0) {
					System.out.println("[WARNING] EJB Name has - character: may cause problem later.");
				}
				if(this.ejbIntfTable.containsKey(beanDesc.getEJBName())) {
					desc.setExportName(beanDesc.getJNDIName());
				} 
				if(this.ejbLocalIntfTable.containsKey(beanDesc.getEJBName())) {
					desc.setLocalExportName(beanDesc.getLocalJNDIName());
				}
				
				// The WebLogic call-by-reference flag becomes the JEUS local-invocation
				// optimisation. The resource, EJB and resource-environment references are then
				// carried over as they are.
				desc.setLocalInvocationOptimized(beanDesc.getCallByReference());
				desc.setResourceRefs(beanDesc.getResourceRefs());
				desc.setEJBRefs(beanDesc.getEJBRefs());
				desc.setResourceEnvRefs(beanDesc.getResourceEnvRefs());
			}
		}
	}

	/**
	 * Static cache mapping a data source export name to its vendor, loaded from JEUSMain.xml and
	 * shared by all instances.
	 */
	static Hashtable DB_VENDOR_INFO = new Hashtable();
	/**
	 * Becomes true only after a successful load. A failed load, or one with no data sources,
	 * leaves it false, so the next call tries again.
	 */
	static boolean is_jeus_main_info = false;
	/**
	 * Set by generateJeusDD and read by the static path helpers below.
	 */
	public static String DDRoot = null;
	public static boolean LocalDtd = false;

	/**
	 * Loads <CONFIG_DIR>/<HOST_NAME>/JEUSMain.xml at most once per successful load. Any failure is
	 * printed, and the cache may then be left empty.
	 */
	public void getJeusMainInfo() {
		if (is_jeus_main_info) {
			return;
		}
		try {
			DB_VENDOR_INFO.clear();

			String jeusMainPath = WIOParameters.CONFIG_DIR + this.FS + WIOParameters.HOST_NAME + this.FS + "JEUSMain.xml";
			JeusSystemConfigConverter converter =
				new JeusSystemConfigConverter();
			JeusSystemConfig systemConfig =
				(JeusSystemConfig) converter.load(jeusMainPath);
			Vector dbSources = systemConfig.getDataSources();
			if(dbSources == null) {
				return;
			}
			for(Enumeration dbEnum = dbSources.elements(); dbEnum.hasMoreElements();) {
				DBDSBindInfo dbInfo = (DBDSBindInfo)dbEnum.nextElement();
				DB_VENDOR_INFO.put(dbInfo.getExportName(), dbInfo.getVendor());
			}
			is_jeus_main_info = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Overlays the data source, vendor, table and per-field column mappings from the rdbms
	 * descriptor onto the entity's DB info. It does nothing when either the rdbms descriptor or
	 * the DB info is null.
	 */
	public void fillDBInfo(EJBEntityDescriptor desc,
	                       WLResourceDescriptor wlrscDesc) {

		String myName = desc.getBeanName();
		EJBDBInfo dbInfo = desc.getEJBDBInfo();
		if (wlrscDesc == null)
			return;
		if (dbInfo == null)
			return;

		this.getJeusMainInfo();

		for (Enumeration enumeration = wlrscDesc.getRscBeans().elements();
		     enumeration.hasMoreElements(); ) {
			WLResourceBeanDescriptor rscBeanDesc =
			    (WLResourceBeanDescriptor) enumeration.nextElement();
			if (myName.equals(rscBeanDesc.getEJBName())) {

				String dbSourceName = rscBeanDesc.getDataSourceName();

				dbInfo.setDataSourceName(dbSourceName);

				String vendorName = (String) DB_VENDOR_INFO.get(dbSourceName);

				// A data source that is not listed in JEUSMain.xml falls back to vendor "oracle",
				// and the code prints a note saying so.
				if(vendorName == null) {
					System.out.println("[NOTE] can't find vendor info for '" + dbSourceName + "' : setting 'oracle' by default.");
					dbInfo.setDBVendor("oracle");
				} else {
					System.out.println("[NOTE] setting vendor as '" + vendorName + "' for '" + dbSourceName + "'");
					dbInfo.setDBVendor(vendorName);
				}

				dbInfo.setTableName(rscBeanDesc.getTableName());

				if (rscBeanDesc.getFieldMaps() != null) {

					// cmFields, cmFieldColNames and cmFieldTypes are treated as parallel lists and
					// indexed by the same i. For example, cmFields[2]="price" with a map entry
					// price→PRICE_COL of type OracleClob sets cmFieldColNames[2]="PRICE_COL" and
					// cmFieldTypes[2]="CLOB".
					for (int i = 0; i < dbInfo.cmFields.size(); i++) {

						String myFieldName = (String) dbInfo.cmFields.get(i);

						// 2. wlrscDesc.fieldMap
						if (myFieldName != null) {
							Enumeration fmenum = rscBeanDesc.getFieldMaps().elements();
							while (fmenum.hasMoreElements()) {
								FieldMap fm = (FieldMap) fmenum.nextElement();

								String fieldName = fm.getCMPField();
								if (fieldName != null && myFieldName.equals(fieldName)) {
									//									setting column name
									if (fm.getDBMSColumn() != null) {
										dbInfo.cmFieldColNames.set(
											i, fm.getDBMSColumn());
									}
									//									setting column type
									if (fm.getDBMSColumnType() != null) {
										dbInfo.cmFieldTypes.set(
											i, getProperDBColumnType(fm.getDBMSColumnType()));
									}

								}
							}
						}
					}
				}
				if (rscBeanDesc.getQuerys() != null  && (desc.getCMPVersion() != 2)) {
					for (int i = 0; i < dbInfo.findMethods.size(); i++) {
					}
				}
			}
		}
	}
	
	/**
	 * Maps only "OracleClob" (case-insensitive) to "CLOB". Every other value, including null, is
	 * returned unchanged.
	 */
	public String getProperDBColumnType(String wlDBType) {
		if (wlDBType != null) {
			if (wlDBType.equalsIgnoreCase("OracleClob")) {
				return "CLOB";
			}
		}
		return wlDBType;
	}

	public void fillSessionDesc(EJBSessionDescriptor sessionDesc,
	                            WLJarDescriptor wljarDesc) {
		fillCommon(sessionDesc, wljarDesc);
	}

	/**
	 * Entity beans first receive the common JNDI and reference settings, then their database
	 * mapping.
	 */
	public void fillEntityDesc(EJBEntityDescriptor entityDesc,
	                           WLJarDescriptor wljarDesc,
	                           WLResourceDescriptor wlrscDesc) {
		fillCommon(entityDesc, wljarDesc);
		fillDBInfo(entityDesc, wlrscDesc);
	}

	public void fillMsgDesc(EJBMessageDrivenDescriptor msgDesc,
	                        WLJarDescriptor wljarDesc) {
		fillCommon(msgDesc, wljarDesc);
		fillJMS(msgDesc, wljarDesc);
	}
	
	/**
	 * Copies the destination and connection-factory JNDI names from the WebLogic entry with the
	 * same EJB name. If several entries match, the last one wins.
	 */
	private void fillJMS(EJBMessageDrivenDescriptor msgDesc, WLJarDescriptor wljarDesc) {
		String myName = msgDesc.getBeanName();
		for (Enumeration enumeration = wljarDesc.getBeans().elements(); enumeration.hasMoreElements(); ) {
			WLBeanDescriptor beanDesc =
			    (WLBeanDescriptor) enumeration.nextElement();
			if (myName.equals(beanDesc.getEJBName())) {
				msgDesc.setDestination(beanDesc.getDestinationJndiName());
				msgDesc.setFactoryName(beanDesc.getConnectionFacJndiName());
			}
		}
		return;
	}
	
	/**
	 * For each node it first tests a connect and disconnect. A failed test records FAIL and
	 * returns at once, skipping every node not yet visited, and Hashtable order decides which
	 * nodes those are. Each result maps a description to SUCCESS or FAIL.
	 */
	public Hashtable deploy_util_pre_deploy(String ejbDDPath, String jeusDDPath,
            String moduleName, 
            Hashtable engines, boolean unjar, String sourcePath, String clientJar, String clientJarPath) {
		Hashtable results = new Hashtable();
		NodeControllerStub nodeController = new NodeControllerStub();
		Enumeration e = engines.keys();
		boolean result = false;
		while (e.hasMoreElements()) {
		/*
		 * Test the connection to each node first;
		 * on failure the results collected so far are returned.
		 */
		String nodeName = (String)e.nextElement();
		try {
			nodeController.connectTo(nodeName);
			nodeController.disconnect();
		} catch (Exception ec) {
			results.put("Pre-deploy to " + nodeName + " : connection fail", "FAIL");
			return results;  
		}
		
		try {
			nodeController.connectTo(nodeName);
			// The jar is transferred only when unjar is true. The descriptors below are sent in
			// either case.
			if (unjar) {
				String source = sourcePath;
				// In JAR deploy mode the module jar goes to ejb:/<module>.jar, and a client jar,
				// if given with a path, goes to ejb:/<clientJar>.
				if(WIOParameters.DEPLOY_MODE != null &&
						WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR")) {
					String target = "ejb:/" + moduleName + ".jar";
					result = nodeController.ftp(source, target, false);
					
					String key = "FTP " + source + " to " + nodeName + " : " + target;
					if (result) {
						results.put(key, "SUCCESS");
					} else {
						results.put(key, "FAIL");
					}
					
					if(clientJar != null && !clientJar.trim().equals("") && 
							clientJarPath != null && !clientJarPath.trim().equals("")) {
						target = "ejb:/" + clientJar;
						result = nodeController.ftp(clientJarPath, target, false);
						key = "FTP" + clientJarPath + " to " + nodeName + " : " + target;
						if (result) {
							results.put(key, "SUCCESS");
						} else {
							results.put(key, "FAIL");
						}
					}
				} else {
					// directory
					int jarNameIndex = source.lastIndexOf(Parameters.FSC);
					String jarName = source.substring(jarNameIndex + 1);
					
					// ejb:sourceJar.jar, myEjb@clientJar.jar
					String tmp = moduleName.trim() + "," + clientJar;
					result = nodeController.ejbftp(source, "ejb:/sourceJar.jar", tmp);
					String key = "FTP " + source + " to " + nodeName + " : " + "ejb:/sourceJar.jar";
					if (result) {
						results.put(key, "SUCCESS");
					} else {
						results.put(key, "FAIL");
					}
				}
			}
			
			// The engine map's values must be Vectors of engine name Strings. Each engine receives
			// both descriptors under jeus:/config/<group>/<engine>/.
			Vector engineNames = (Vector)engines.get(nodeName);
			Enumeration enumeration = engineNames.elements();
			while(enumeration.hasMoreElements()) {
				String engineName = (String)enumeration.nextElement();	 
				String groupName = DistributeHandler.getGroupName(engineName);
				String targetPath = "jeus:/config/" + groupName + "/" + engineName + "/ejb-jar_" + moduleName + ".xml";
				try {
					result = nodeController.ftp(ejbDDPath, targetPath, false);
					
					String key = "FTP " + ejbDDPath + " to " + nodeName + " : " + targetPath;
					if (result) {
						results.put(key, "SUCCESS");
					} else {
						results.put(key, "FAIL");
					}
				} catch (Exception exp) {
					results.put("FTP " + ejbDDPath + " to " + nodeName, "FAIL");
				}

				targetPath = "jeus:/config/" + groupName + "/" + engineName + "/jeus-ejb-dd_" + moduleName + ".xml";

				try {
					result = nodeController.ftp(jeusDDPath, targetPath, false);
					String key = "FTP " + jeusDDPath + " to " + nodeName + " : " + targetPath;
					if (result) {
						results.put(key, "SUCCESS");
					} else {
						results.put(key, "FAIL");
					}
				} catch (Exception exp) {
					results.put("FTP " + jeusDDPath + " to " + nodeName, "FAIL");
				}
			}
		} catch (JeusServerException ex) {
			ex.printStackTrace();
			results.put("Pre-deploy to " + nodeName, "FAIL");
		} catch (Exception ee) {
			ee.printStackTrace();
			results.put("Pre-deploy to " + nodeName, "FAIL");
		} finally {
			try {
				nodeController.disconnect();
			} catch (Exception ed) {
				ed.printStackTrace();
			}
		}
		} // while-loop ends
		return results;
	}
	
	/**
	 * Returns the shared static name, which reflects the last module set through any instance.
	 */
	public String getModuleName() {
		return MODULE_NAME;
	}

	/**
	 * Returns the literal string "null", not a null reference, when weblogic-cmp-rdbms-jar.xml is
	 * absent from DDRoot. With LocalDtd set it returns the helper's rewritten file name, or null
	 * if that helper throws an IOException.
	 */
	public static String getRdbmsFilePath() {
		File rdbmsFile = new File(DDRoot+  FS + "weblogic-cmp-rdbms-jar.xml");
		if (!rdbmsFile.exists()) {
			return "null";
		}
		String output = null;
		if (LocalDtd) {
			try {
				output =
					CommonMethod.getFileNameWithLocalDtd(rdbmsFile.getAbsolutePath(),
																	   "weblogic-rdbms20-persistence-810.dtd");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			output = rdbmsFile.getAbsolutePath();
		}
		return output;
	}

	/**
	 * Unlike getRdbmsFilePath, it does not check that ejb-jar.xml exists. It returns null only
	 * when the local-DTD helper throws an IOException.
	 */
	public static String getEjbJarFilePath() {
		String output = null;
		if (LocalDtd) {
			try {
				output =
					CommonMethod.getFileNameWithLocalDtd(DDRoot + FS +
																	 "ejb-jar.xml",
																	 "ejb-jar_2_0.dtd");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			output = DDRoot + FS + "ejb-jar.xml";
		}
		return output;
	}
	
	
	
}
