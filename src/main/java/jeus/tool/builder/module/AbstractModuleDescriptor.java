/*
 * Base deploy unit for a single module archive, which is either a directory archive or a jar. The
 * constructor records the archive's URI and kind, reads the module type and name, picks the
 * standard and JEUS descriptor objects (plus webservices ones for EJB and WAR), then closes the
 * archive. Later reads reopen the archive from the stored URI through getSourceArchive, and each
 * method closes the copy it opened. getXmlElement parses a descriptor entry into a DOM element;
 * when the entry is missing it first creates a default descriptor, and when parsing fails it asks
 * whether to regenerate the file.
 */
package jeus.tool.builder.module;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.enterprise.deploy.shared.ModuleType;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.service.descriptor.DescriptorFile;
import jeus.tool.builder.Constants;
import jeus.tool.builder.WIOParameters;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.ui.MessagePanel;
import jeus.tool.ddinit.EJBDDInit;
import jeus.tool.ddinit.WEBDDInit;
import jeus.util.JarExtractor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractModuleDescriptor implements IDeployUnit
{
	/**
	 * Plan descriptor file name, looked up under WEB-INF for WAR modules and under META-INF
	 * otherwise.
	 */
	protected String plainXml = "jeus-application-dd.xml";

	private ModuleType moduleType;
	private String sourceUri;
	private String moduleName;

	String FS = Constants.FS;

	private String WORKING_DIR = WIOParameters.WORKING_DIR;

	protected DescriptorFile standardDescriptor;
	protected DescriptorFile jeusDescriptor;

	protected DescriptorFile standardWebserviceDescriptor;
	protected DescriptorFile jeusWebserviceDescriptor;

	private final int ARCHIVE_TYPE_FILE = 1;
	private final int ARCHIVE_TYPE_JAR = 2;
	/**
	 * Set once in the constructor to one of the two constants above; getSourceArchive uses it to
	 * pick the factory when reopening sourceUri.
	 */
	private int archiveType = -1;

	public AbstractModuleDescriptor(AbstractArchive sourceArchive)
	{
		this(sourceArchive, false);
	}

	public AbstractModuleDescriptor(AbstractArchive sourceArchive, boolean isEmbeddedModule)
	{
		// Field initializers run before this body, so the value stored here is the one that holds.
		this.isEmbedded = isEmbeddedModule;
		sourceUri = sourceArchive.getArchiveUri();

		// Only directory and input-jar archives are accepted; any other kind throws before the
		// module type is read.
		if (sourceArchive instanceof FileArchive)
		{
			archiveType = ARCHIVE_TYPE_FILE;
		}
		else if (sourceArchive instanceof InputJarArchive)
		{
			archiveType = ARCHIVE_TYPE_JAR;
		}
		else
			throw new RuntimeException("unsupported archive type:"+sourceArchive.getArchiveUri());
		
		try {
			this.moduleType = JeusDeploymentManager.getModuleType(sourceArchive);
		} catch (java.io.IOException e) {
			throw new RuntimeException("cannot read the archive " + sourceArchive.getArchiveUri(), e);
		}
		moduleName = ModuleUtil.getModuleName(sourceArchive);

		// The descriptor choice switches on moduleType, so this call has to come after the type
		// lookup.
		getJ2eeAndJeusDescriptor(sourceArchive);

		// The archive passed in is closed here; every later read opens a new one from sourceUri.
		try
		{
			if (sourceArchive != null)
			{
				sourceArchive.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	private void getJ2eeAndJeusDescriptor(AbstractArchive sourceArchive)
	{
		getJ2eeDescriptor(sourceArchive);
		getJeusDescriptor(sourceArchive);
	}
	
	/**
	 * Chooses the standard descriptor object by module type, and gives EJB and WAR a webservices
	 * descriptor tied to the archive URI as well. A type not listed leaves these fields unchanged.
	 */
	private void getJ2eeDescriptor(AbstractArchive sourceArchive)
	{
 
		if (moduleType == ModuleType.EAR)
		{
			standardDescriptor = new ApplicationDeploymentDescriptorFile();
		}
		else if (moduleType == ModuleType.EJB)
		{
			standardDescriptor = new EjbDeploymentDescriptorFile();
			standardWebserviceDescriptor = new WebservicesDeploymentDescriptorFile(sourceArchive.getArchiveUri());
		}
		else if (moduleType == ModuleType.WAR)
		{
			standardDescriptor = new WebDeploymentDescriptorFile();
			standardWebserviceDescriptor = new WebservicesDeploymentDescriptorFile(sourceArchive.getArchiveUri());
		}
		else if (moduleType == ModuleType.CAR)
		{
			standardDescriptor = new AppClientDeploymentDescriptorFile();
		}
		else if (moduleType == ModuleType.RAR)
		{
			standardDescriptor = new ConnectorDeploymentDescriptorFile();
		}

	}

	/**
	 * Same switch for the JEUS runtime descriptors; EJB and WAR again also get a webservices
	 * descriptor.
	 */
	private void getJeusDescriptor(AbstractArchive sourceArchive)
	{
		if (moduleType == ModuleType.EAR)
		{
			jeusDescriptor = new ApplicationRuntimeDDFile();
		}
		else if (moduleType == ModuleType.EJB)
		{
			jeusDescriptor = new EjbRuntimeDDFile();
			jeusWebserviceDescriptor = new WebservicesRuntimeDDFile(sourceArchive.getArchiveUri());
		}
		else if (moduleType == ModuleType.WAR)
		{
			jeusDescriptor = new WebRuntimeDDFile(sourceArchive.getArchiveUri());
			jeusWebserviceDescriptor = new WebservicesRuntimeDDFile(sourceArchive.getArchiveUri());
		}
		else if (moduleType == ModuleType.CAR)
		{
			jeusDescriptor = new AppClientRuntimeDDFile();
		}
		else if (moduleType == ModuleType.RAR)
		{
			jeusDescriptor = new ConnectorRuntimeDDFile();

		}
	}

	public ModuleType getModuleType()
	{
		return this.moduleType;
	}

	public void setModuleType(ModuleType moduleType)
	{
		this.moduleType = moduleType;
	}

	public abstract Element getStandardXMLTree() throws Exception;

	public Object getStandardDescriptorFile()
	{
		return this.standardDescriptor;
	}

	public Object getJeusDescriptorFile()
	{
		return this.jeusDescriptor;
	}

	public Object getStandardWebserviceDescriptorFile()
	{
		return this.standardWebserviceDescriptor;
	}

	public Object getJeusWebserviceDescriptorFile()
	{
		return this.jeusWebserviceDescriptor;
	}

	public abstract Element getJeusXMLTree() throws Exception;

	/**
	 * Returns the root element of the entry at xmlPath, or null when the user declines a rewrite
	 * or any step throws, in which case the message is shown. The stream and the archive opened
	 * here are closed in the finally block.
	 */
	protected Element getXmlElement(String xmlPath)
	{
		InputStream is = null;
		AbstractArchive sourceArchive = null;
		
		try
		{
			sourceArchive = getSourceArchive();
			is = sourceArchive.getEntry(xmlPath);

			//If the module doesn't have the descriptor file, create it first.
			if(is == null)
			{
				// The archive is closed and reopened from its URI before the entry is read again,
				// because for an embedded jar the jar itself is rebuilt.
				createDDWhenNoExist(sourceArchive, xmlPath);
				if (sourceArchive != null)
				{
					sourceArchive.close();
					sourceArchive = null;
				}

				sourceArchive = getSourceArchive();
				is = sourceArchive.getEntry(xmlPath);
				String message = sourceArchive.getArchiveUri()+Constants.FS+xmlPath+" does not exist and created...";
				MessagePanel.showMessage(message);
			}
			
			//Standard (non-JEUS) descriptors are read through a schema-based stream.
			if (xmlPath.indexOf("jeus") < 0)
				is = standardDescriptor.getSchemaBasedStream(is);
			
			// Namespace-aware parsing keeps element prefixes, which the inspectors read to build
			// their prefixed XPath queries.
			DocumentBuilderFactory factory 	= DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlDoc = null;
			try
			{
				xmlDoc = builder.parse(is);
			}
			catch (Exception ex)
			{
				// Parsing failed: ask whether the descriptor file should be recreated.
				ex.printStackTrace();
				// No returns null and leaves the file alone. Yes deletes the descriptor path under
				// the archive URI, regenerates it, and parses the reopened entry directly, without
				// the schema-based wrapping applied above. A second failure falls to the outer
				// catch.
				int answer = JOptionPane.showConfirmDialog((JFrame)null, "Validation Error:"+moduleName+"\\"+xmlPath+"\nDo you want to overwrite DD file?", "Confirm", JOptionPane.YES_NO_OPTION);
				if(answer != JOptionPane.YES_OPTION)
					return null;
				
				if(is != null)
				{
					is.close();
				}
				
				File ddfile = new File(new StringBuffer().append(sourceArchive.getArchiveUri()).append(FS).append(xmlPath).toString());
				if(ddfile.exists())
					ddfile.delete();
				createDDWhenNoExist(sourceArchive, xmlPath);
				if (sourceArchive != null)
				{
					sourceArchive.close();
					sourceArchive = null;
				}
				
				sourceArchive = getSourceArchive();
				is = sourceArchive.getEntry(xmlPath);
				
				xmlDoc = builder.parse(is);
			}
			
			return xmlDoc.getDocumentElement();
		}
		catch (Exception ex)
		{
			MessagePanel.showMessage(ex.getMessage());
			ex.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (is != null)
				{
					is.close();
					is = null;
				}
				if (sourceArchive != null)
				{
					sourceArchive.close();
					sourceArchive = null;
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return null;

	}

	public Object getPlanDescriptorFile()
	{
		return null;
	}

	
	/**
	 * Marks a module that sits inside an application archive, which changes how a missing
	 * descriptor is generated.
	 */
	private boolean isEmbedded = false;
	
	protected boolean isEmbedded()
	{
		return isEmbedded;
	}
	
	protected void setEmbeddedEnabl(boolean isEmbedded)
	{
		this.isEmbedded = isEmbedded;
	}
	
	/**
	 * For an embedded jar, the descriptor is written into the matching directory under the
	 * assembly dir and that directory is packed back over the jar; otherwise it is written
	 * straight into the archive.
	 */
	private void createDDWhenNoExist(AbstractArchive sourceArchive, String xmlPath) throws Exception
	{
		if (archiveType == ARCHIVE_TYPE_JAR && isEmbedded)
		{
			// Create the descriptor in the assembly directory, then rebuild the jar from it.
			int index = Constants.JEUS_ASSEMBLY_EAR_DIR.length();
			// For example, an archive URI of JEUS_ASSEMBLY_EAR_DIR + FS + "m.jar" leaves "m.jar",
			// so the temporary archive opens JEUS_ASSEMBLY_DIR + FS + "m.jar".
			String sourceUri = sourceArchive.getArchiveUri().substring(index + 1);
			AbstractArchive tempArchive = null;

			tempArchive = FileArchiveFactory.openArchiveStatic(new StringBuffer()
					.append(Constants.JEUS_ASSEMBLY_DIR)
					.append(FS)
					.append(sourceUri).toString());
			createDDFile(tempArchive, xmlPath);

			(new JarExtractor()).makeJar2(tempArchive.getArchiveUri(), sourceArchive.getArchiveUri());

			if (tempArchive != null)
			{
				tempArchive.close();
			}
		}
		else
		{
			createDDFile(sourceArchive, xmlPath);
		}

	}

	/**
	 * EJB and WAR descriptors come from the DD init tools, which get the archive URI and, for
	 * embedded modules, -filearchive; WAR also passes the module name as the web context. Other
	 * types get an empty descriptor, and the matching descriptor object is rebuilt afterwards.
	 */
	private void createDDFile(AbstractArchive archive, String xmlPath)
	{
		if(moduleType.equals(ModuleType.EJB))	
		{
			if (isEmbedded)
				EJBDDInit.main(new String[] { "-filearchive", archive.getArchiveUri() });
			else
				EJBDDInit.main(new String[] { archive.getArchiveUri() });
		}
		else if(moduleType.equals(ModuleType.WAR))
		{
			if (isEmbedded)
				WEBDDInit.main(new String[] { "-webcontext", moduleName, "-filearchive", archive.getArchiveUri() });
			else
				WEBDDInit.main(new String[] { "-webcontext", moduleName, archive.getArchiveUri() });
		}
		else 
		{
			// For "META-INF/jeus-x.xml", indexOf returns 9, so the JEUS descriptor is made; a path
			// with no "jeus" gives -1 and the standard one is made.
			if (xmlPath.indexOf("jeus") > 0) 
			{
				EmptyDescriptor.makeJeusDescriptor(archive, moduleType);
				getJeusDescriptor(archive);
			}
			else 
			{
				EmptyDescriptor.makeJ2eeDescriptor(archive, moduleType);
				getJ2eeDescriptor(archive);
			}
		}
	}

	/**
	 * Returns the plan descriptor's root element, or null when the entry is absent or reading
	 * throws; unlike getXmlElement, it never creates a missing file. The presence check opens its
	 * own archive and stream, and getXmlElement then opens a second copy to parse.
	 */
	public Element getPlanXMLTree()
	{
		String xmlPath = null;
		Element rootElement = null;

		if (moduleType.equals(ModuleType.WAR))
		{
			// With the default plainXml, a WAR reads WEB-INF + FS + "jeus-application-dd.xml";
			// since the name contains "jeus", getXmlElement skips the schema-based stream.
			xmlPath = "WEB-INF" + Constants.FS + plainXml;
		}
		else
		{
			xmlPath = "META-INF" + Constants.FS + plainXml;
		}

		InputStream is = null;
		AbstractArchive sourceArchive = null;

		try 
		{
			sourceArchive = getSourceArchive();
			is = sourceArchive.getEntry(xmlPath);

			//A missing plan descriptor is not created.
			if (is == null)
			{
				return null;
			}
			else
			{
				rootElement = getXmlElement(xmlPath);
			}
			return rootElement;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (is != null)
					is.close();
				if (sourceArchive != null)
					sourceArchive.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return rootElement;
	}

	public String getModuleName()
	{
		return moduleName;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

	/**
	 * Makes a fresh working directory: createTempFile reserves a unique name in WORKING_DIR, using
	 * the last segment of sourceUri plus ".tmp", and that file is then replaced by a directory of
	 * the same path. If the last segment is shorter than three characters, createTempFile throws
	 * IllegalArgumentException.
	 */
	public AbstractArchive getModuleArchive() throws IOException
	{
		String temp = sourceUri.substring(sourceUri.lastIndexOf(FS) + 1);
		String suffix = ".tmp";
		File tempFile = new File(WORKING_DIR);

		if (!tempFile.exists())
			tempFile.mkdirs();

		temp = File.createTempFile(temp, suffix, tempFile).getPath();
		tempFile = new File(temp);

		// Replace the temporary file with a directory of the same name.
		tempFile.delete();			
		tempFile.mkdirs();
		return new FileArchive(tempFile.getPath());
	}

	public IDeployUnit getEmbeddedModuleDescriptor(String uri) throws IOException
	{
		return null;
	}

	/**
	 * Opens a new archive on every call, so the caller must close it; returns null when sourceUri
	 * is unset.
	 */
	public AbstractArchive getSourceArchive() throws IOException
	{
		if (sourceUri != null)
		{
			if (archiveType == ARCHIVE_TYPE_FILE)
				return FileArchiveFactory.openArchiveStatic(sourceUri);
			if (archiveType == ARCHIVE_TYPE_JAR)
				return JarArchiveFactory.openArchiveStatic(sourceUri);

		}
		return null;

	}
}
