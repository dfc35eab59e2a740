/*
 * Builds a JEUS EJB deployment descriptor (jeus-ejb-dd) from a standard ejb-jar.xml, either read
 * directly as an XML file or found under META-INF of a jar that is extracted, given the new file,
 * and packed into a target jar. main hands the arguments to parseArg, which fills the static mode,
 * sourcePath and targetPath, and generate then dispatches on mode. generateXml parses the source
 * with XMLUtil, builds the new tree through generateJeusEjbDd and the fill helpers, and saves it,
 * reporting failure as a returned message rather than an exception. Because all state is static,
 * parseArg must run before generate, and moduleName is set only on the jar path.
 */
package jeus.tool.ddgenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.JeusException;

/**
 * 
 * 1. Invoke each method // in case of ddGenerator D:\testEjb.jar :
 * generateXmlForJAR() // in case of ddGenerator D:\ejb-jar.xml :
 * generateXml(D:\ejb-jar.xml, D:\jeus-ejb-dd.xml)
 *
 * 2. generateJeusEjbDd()
 * 
 * 3. fillBeanTree.. 4. fillRelation.. 5. parseArg, print help
 */
public class JeusDDGenerator
{
	/**
	 * Platform path separator used to join the working directory, META-INF and default target
	 * paths.
	 */
	public static String FS = System.getProperty("file.separator");

	/**
	 * Set by parseArg from the first argument; read by generate, generateXmlForJAR and
	 * generateTargetPath.
	 */
	private static String sourcePath;
	/**
	 * Set by parseArg from the second argument, or derived by generateTargetPath when only one
	 * argument is given.
	 */
	private static String targetPath;
	/**
	 * Filled only by generateXmlForJAR from the jar name; stays null in XML mode, where
	 * generateJeusEjbDd substitutes a placeholder.
	 */
	private static String moduleName = null;
	private static final int JAR_MODE = 0;
	private static final int XML_MODE =	1;          
	private static final int UNDEFINED_MODE	= 2;    
	/**
	 * Stays UNDEFINED_MODE unless parseArg recognises a .jar or .xml extension, which makes main
	 * print help instead of generating.
	 */
	private static int mode =UNDEFINED_MODE;		    

	/* tag constants */
	private static final String JEUS_EJB_DD                 = "jeus-ejb-dd";
	private static final String MODULE_INFO                 = "module-info";
	private static final String MODULE_NAME                 = "module-name";
	private static final String BEANLIST                    = "beanlist";
	private static final String ENTERPRISE_BEANS            = "enterprise-beans";
	private static final String ENTITY                      = "entity";
	private static final String CMP_FIELD                   = "cmp-field";
	private static final String BEAN_MANAGED                = "bean-managed";
	private static final String CONTAINER_MANAGED           = "container-managed";
	private static final String SESSION                     = "session";
	private static final String SESSION_TYPE                = "session-type";
	private static final String STATEFUL                    = "stateful";
	private static final String STATELESS                   = "stateless";
	private static final String MESSAGE_DRIVEN              = "message-driven";

    
	private static final String RELATIONSHIPS               = "relationships";

	private static final String EJB_RELATION                = "ejb-relation";
	private static final String EJB_RELATION_MAP            = "ejb-relation-map";
	private static final String EJB_REALTION_NAME           = "ejb-relation-name";
	private static final String RELATION_NAME               = "relation-name";
	private static final String EJB_RELATIONSHIP_ROLE       = "ejb-relationship-role";
	private static final String JEUS_RELATIONSHIP_ROLE      = "jeus-relationship-role";
	private static final String EJB_REALTIONSHIP_ROLE_NAME  = "ejb-relationship-role-name";
	private static final String REALTIONSHIP_ROLE_NAME      = "relationship-role-name";

	private static final String EJB_NAME                    = "ejb-name";
	private static final String SCHEMA_INFO                 = "schema-info";
	private static final String FIELD_NAME                  = "field-name";
	private static final String FIELD                       = "field";
	private static final String EJB_REF                     = "ejb-ref";
	private static final String JNDI_INFO                   = "jndi-info";
	private static final String EJB_REF_NAME                = "ejb-ref-name";
	private static final String REF_NAME                    = "ref-name";
	private static final String EXPORT_NAME                 = "export-name";
	private static final String RESOURCE_REF                = "resource-ref";
	private static final String RES_REF                     = "res-ref";
	private static final String RES_REF_NAME				= "res-ref-name";
	private static final String RESOURCE_ENV_REF            = "resource-env-ref";
	private static final String RES_ENV_REF                 = "res-env-ref";
	private static final String RESOURCE_ENV_REF_NAME       = "resource-env-ref-name";


	/**
	 * Any argument count other than one or two skips parsing, so mode stays undefined and only the
	 * help text is printed.
	 */
	public static void main(String[] args)
	{
		//Parse and validate arguments
		if((args.length == 1) || (args.length == 2))		parseArg(args);

		if(mode != UNDEFINED_MODE){
			System.out.println("  start generation ......");
			System.out.println("  source path : " + sourcePath + "  target path : " +targetPath);
			generate();
		}else printHelp();
	}

	/**
	 * Unreachable help branch in practice, since main only calls this after checking the mode is
	 * defined.
	 */
	private static void generate()
	{
		if(mode == JAR_MODE)				generateXmlForJAR();
		else if(mode == XML_MODE) generateXml(sourcePath, targetPath);
		else        											printHelp();
	}

	/**
	 * Extracts the source jar into a working directory beside it, generates jeus-ejb-dd.xml next
	 * to its ejb-jar.xml, and jars the directory into the target.
	 */
	private static void generateXmlForJAR()
	{
		File jarFile =	new File(sourcePath);
		FileArchive jarHomeArchive = null;
		FileArchive jarWorkingArchive = null;
		FileArchive targetJarHomeArchive = null;
		InputJarArchive jarArchive = null;

		final String workingSpaceName = "workSpace";
		// For example "/home/u/test.jar" splits into "/home/u" and "test.jar", so the module name
		// becomes "test".
		String[] sourceDirAndFile = separateDirAndFile(jarFile.getAbsolutePath());
		String sourceJarDir = sourceDirAndFile[0];
		String jarName = sourceDirAndFile[1];
		moduleName = jarName.substring(0, jarName.indexOf(".jar"));

		String[] directoryAndFileName = separateDirAndFile(targetPath);
		String targetJarDir = directoryAndFileName[0];
		String targetJarName = directoryAndFileName[1];

		File workingSpace = null;

		// Open jar file and embedded jar directory
		try {
			// Both the source and target directories are opened as archives; any failure here only
			// prints a message and returns, with nothing created yet.
			jarHomeArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(sourceJarDir);
			targetJarHomeArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(targetJarDir);
			jarArchive = jarHomeArchive.getEmbeddedJarArchive(jarName);
		} catch(Throwable e) {
			System.out.println("[ERROR] fail to open jar file");
			return;
		}

		try {
			// Create working space in jar file directory
			workingSpace = new File(sourceJarDir + FS + workingSpaceName);
			workingSpace.mkdir();

			// Extract files into working space
			jarArchive.extractArchive(jarHomeArchive, workingSpaceName);

			// The extracted directory is reopened as an archive so it can later be packed into the
			// target jar and deleted.
			jarWorkingArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(sourceJarDir + FS + workingSpaceName);
		} catch (Exception e) {
			System.out.println("[ERROR] fail to extract jar file");
			e.printStackTrace();
			return;
		}

		/* Get the ejb-jar.xml from already extracted jar file.
		   And generate jeus-ejb-dd.xml which is saved in 'extracted jar file'/META-INF directory. */

		String errorMsg = null;
		File META_INF = new File(workingSpace.getAbsolutePath() + FS + "META-INF");

		// File.listFiles returns null when META-INF is absent or not a directory, which is treated
		// as an error after cleaning up.
		File[] fileList = META_INF.listFiles();
		if(fileList == null)
		{
			System.out.println("[ERROR] META-INF does not exist");
			jarWorkingArchive.delete();
			workingSpace.delete();
			return;
		}

		// Only an entry named exactly ejb-jar.xml triggers generation; the output is written into
		// the extracted META-INF so the following jarArchive call packs it into the target jar.
		for( int i = 0; i < fileList.length; i++)
		{
			File file = fileList[i];
			if(file.getName().equals("ejb-jar.xml"))
			{
				errorMsg = generateXml((file.getPath()), (file.getParentFile() + FS + JEUS_EJB_DD + ".xml"));
				if(errorMsg == null)
				{
					try
					{
						jarWorkingArchive.jarArchive(targetJarHomeArchive, targetJarName);
					}
					catch(IOException e)
					{
						System.out.println("[ERROR] fail to archive");
						e.printStackTrace();
					}

				}
				else System.out.println("[ERROR] " + errorMsg);
				// Cleanup runs after the match whether generation succeeded or not; the target jar
				// is built only when generateXml returned null.
				jarWorkingArchive.delete();
				workingSpace.delete();
			}
		}
	}

	/**
	 * Returns null on success and an error message otherwise; the parameters shadow the static
	 * fields of the same names.
	 */
	private static String generateXml(String sourcePath, String targetPath)
	{
 		File ejbJar =	new File(sourcePath);
    File jeusEjbDd	= new File(targetPath);
    if (!ejbJar.exists())
    {
        new Exception(" ejb-jar.xml does not exist ");
    }
    System.out.println("  reading....... "+sourcePath);
	XMLUtil xmlUtil = new XMLUtil();
	XMLTree xmlTree = null;
	try
	{
	    InputStream in = new FileInputStream(ejbJar);
	    xmlTree = xmlUtil.process(in, true, "", "", 1100);
	}catch(JeusException e)
	{
	     // A JeusException from parsing carries its message as its parameter, which is returned as
	     // the error text.
	     return (String) e.getParameter();
	}catch(Exception e)
	{
	    String msg = e.getMessage();
	    // Some exceptions have no message, so the exception's own string form is used instead.
	    if(msg == null) msg = e.toString();
	    return msg;
	}

	// A parse that yields no tree is reported as an empty source file.
	if(xmlTree == null) return "ejb-jar.xml is empty";
    
	try
	{
	    System.out.println("  generating "+JEUS_EJB_DD+".xml using "+sourcePath);
	    XMLTree jeusEjbDdTree = generateJeusEjbDd(xmlTree);
	    
	    System.out.println((new StringBuffer()).append("  saving ").append(JEUS_EJB_DD).append(".xml to ").append(jeusEjbDd.getAbsolutePath()).toString());
	    // The generated tree is written to the target file only after it has been fully built.
	    xmlUtil.saveWIO(jeusEjbDdTree,1000,jeusEjbDd);
	    
	    System.out.println("  finish successfully");
	}catch(Exception e)
	{
	    String msg = e.getMessage();
	    if(msg == null) msg = e.toString();
	    return msg;
	}

		return null;
	}

	/**
	 * Children are added in a fixed order: module-info, then beanlist, then one ejb-relation-map
	 * per ejb-relation.
	 */
	private static XMLTree generateJeusEjbDd(XMLTree ejbJar)
	{
		/* Generate jeus-ejb-dd.xml
	 	* 1. make void jeus-ejb-dd tree
	 	* 2. Fill each branch : module-info, beanlist, relationship, bean trees..
	 	*/

		XMLTree jeusEjbDd = new XMLTree(JEUS_EJB_DD);
		XMLTree moduleInfoTree = new XMLTree(MODULE_INFO);
		// In XML mode no jar name exists, so a placeholder module name fills the required element.
		if(moduleName == null) moduleName = "module_name";
		XMLUtil.constructSubtree(moduleInfoTree, MODULE_NAME, moduleName);
		jeusEjbDd.addElement(moduleInfoTree);

		XMLTree beanlistTree = new XMLTree(BEANLIST);

		// Beans are grouped by kind, with all entities first, then sessions, then message-driven
		// beans, so interleaved kinds in the source are regrouped in beanlist.
		XMLTree beansTree = ejbJar.getFirstElement(ENTERPRISE_BEANS);

		Vector entitiesTree = beansTree.getElements(ENTITY);
		for(Enumeration entities = entitiesTree.elements(); entities.hasMoreElements();)
		{
			XMLTree entityTree = (XMLTree)entities.nextElement();
			XMLTree jBeanTree;

			Vector cmpFields = entityTree.getElements("cmp-field");
			// An entity with no cmp-field becomes bean-managed; one with at least one cmp-field
			// becomes container-managed and also gets a schema-info.
			if(cmpFields.size() == 0)
			{
				jBeanTree = new XMLTree(BEAN_MANAGED);
				fillBeanTree(entityTree, jBeanTree);
			}
			else
			{
				jBeanTree = new XMLTree(CONTAINER_MANAGED);
				fillBeanTree(entityTree, jBeanTree);
				fillBeanTreeForCMP(entityTree, jBeanTree);
			}

			beanlistTree.addElement(jBeanTree);
		}

		Vector sessionsTree = beansTree.getElements(SESSION);
		for(Enumeration sessions = sessionsTree.elements(); sessions.hasMoreElements();)
		{
			XMLTree sessionTree = (XMLTree)sessions.nextElement();
			XMLTree jBeanTree;

			String type = XMLUtil.getSubtreeValue(sessionTree, SESSION_TYPE);
			// Compared without regard to case, so "STATEFUL" counts as stateful; any other value
			// produces a stateless entry.
			if(type.equalsIgnoreCase("Stateful"))
			{
				jBeanTree = new XMLTree(STATEFUL);
				fillBeanTree(sessionTree, jBeanTree);
			}
			else
			{
				jBeanTree = new XMLTree(STATELESS);
				fillBeanTree(sessionTree, jBeanTree);
			}

			beanlistTree.addElement(jBeanTree);
		}

		Vector messageDrivensTree = beansTree.getElements(MESSAGE_DRIVEN);
		for(Enumeration messageDrivens = messageDrivensTree.elements(); messageDrivens.hasMoreElements();)
		{
			// Message-driven beans carry only their ejb-name; their references are not copied.
			XMLTree jBeanTree = new XMLTree(MESSAGE_DRIVEN);
			XMLTree mdbTree = (XMLTree)messageDrivens.nextElement();
			fillBeanTreeForMDB(mdbTree, jBeanTree);
			beanlistTree.addElement(jBeanTree);
		}

		jeusEjbDd.addElement(beanlistTree);

		// relationships is optional in ejb-jar.xml
		XMLTree relationsTree = ejbJar.getFirstElement(RELATIONSHIPS);
		if(relationsTree != null)
		{
			// Each ejb-relation becomes its own ejb-relation-map directly under the root, not
			// wrapped in a relationships element.
			Vector ejbRelationTrees = relationsTree.getElements(EJB_RELATION);
			for(Enumeration enumeration = ejbRelationTrees.elements(); enumeration.hasMoreElements();)
			{
				XMLTree ejbRelationTree = (XMLTree)enumeration.nextElement();
				XMLTree jEjbRelationMapTree = new XMLTree(EJB_RELATION_MAP);
				fillRelation(ejbRelationTree, jEjbRelationMapTree);
				jeusEjbDd.addElement(jEjbRelationMapTree);
			}
		}

		return jeusEjbDd;
	}


	/**
	 * Copies the relation name and, in source order, each role's name into a
	 * jeus-relationship-role child.
	 */
	private static void fillRelation(XMLTree ejbRelationTree, XMLTree jEjbRelationMapTree)
	{
		String relationName = XMLUtil.getSubtreeValue(ejbRelationTree, EJB_REALTION_NAME);
		XMLUtil.constructStrictSubtree(jEjbRelationMapTree, RELATION_NAME, relationName);

		Vector relationshipRoleTrees = ejbRelationTree.getElements(EJB_RELATIONSHIP_ROLE);
		for(Enumeration enumeration = relationshipRoleTrees.elements(); enumeration.hasMoreElements();)
		{
			XMLTree relationshipRoleTree = (XMLTree)enumeration.nextElement();
			XMLTree jRelationshipRoleTree = new XMLTree(JEUS_RELATIONSHIP_ROLE);
			String roleName = XMLUtil.getSubtreeValue(relationshipRoleTree, EJB_REALTIONSHIP_ROLE_NAME);
			XMLUtil.constructStrictSubtree(jRelationshipRoleTree, REALTIONSHIP_ROLE_NAME, roleName);
			jEjbRelationMapTree.addElement(jRelationshipRoleTree);
		}
	}


	private static void fillBeanTreeForMDB(XMLTree mdbTree, XMLTree jBeanTree)
	{
		String ejbName = XMLUtil.getSubtreeValue(mdbTree, EJB_NAME);
		XMLUtil.constructStrictSubtree(jBeanTree, EJB_NAME, ejbName);
	}


	/**
	 * For example two cmp-fields with field-names id and name yield one schema-info holding two
	 * cmp-field elements, whose field values are id and name.
	 */
	private static void fillBeanTreeForCMP(XMLTree entityTree, XMLTree jBeanTree)
	{
		Vector cmpFields = entityTree.getElements(CMP_FIELD);
		XMLTree jSchemaInfoTree = new XMLTree(SCHEMA_INFO);

		for(Enumeration enumeration = cmpFields.elements(); enumeration.hasMoreElements();)
		{
			XMLTree cmpFieldTree = (XMLTree)enumeration.nextElement();
			String fieldName = XMLUtil.getSubtreeValue(cmpFieldTree, FIELD_NAME);
			XMLTree jCmpFieldTree = new XMLTree(CMP_FIELD);
			XMLUtil.constructStrictSubtree(jCmpFieldTree, FIELD, fieldName);
			jSchemaInfoTree.addElement(jCmpFieldTree);
		}
		jBeanTree.addElement(jSchemaInfoTree);
	}

	/**
	 * Copies ejb-name, then at most the first ejb-ref, resource-ref and resource-env-ref, each as
	 * a jndi-info whose export-name is the literal "undefined".
	 */
	private static void fillBeanTree(XMLTree ejbJarBeanTree, XMLTree jeusDdBeanTree)
	{
		String ejbName = XMLUtil.getSubtreeValue(ejbJarBeanTree, EJB_NAME);
		XMLUtil.constructStrictSubtree(jeusDdBeanTree, EJB_NAME, ejbName);

		/* Get ejb-ref tree */
		XMLTree ejbRefTree = ejbJarBeanTree.getFirstElement(EJB_REF);
		if(ejbRefTree != null)
		{
			XMLTree jEjbRefTree = new XMLTree(EJB_REF);
			XMLTree jJndiInfoTree = new XMLTree(JNDI_INFO);
			String ejbRefName = XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_NAME);
			XMLUtil.constructStrictSubtree(jJndiInfoTree, REF_NAME, ejbRefName);
			XMLUtil.constructStrictSubtree(jJndiInfoTree, EXPORT_NAME, "undefined");
			jEjbRefTree.addElement(jJndiInfoTree);
			jeusDdBeanTree.addElement(jEjbRefTree);
		}

		/* Get resource reference tree */
		XMLTree resourceRefTree = ejbJarBeanTree.getFirstElement(RESOURCE_REF);
		if(resourceRefTree != null)
		{
			XMLTree jResRefTree = new XMLTree(RES_REF);
			XMLTree jJndiInfoTree2 = new XMLTree(JNDI_INFO);
			String resRefName = XMLUtil.getSubtreeValue(resourceRefTree, RES_REF_NAME);
			XMLUtil.constructStrictSubtree(jJndiInfoTree2, REF_NAME, resRefName);
			XMLUtil.constructStrictSubtree(jJndiInfoTree2, EXPORT_NAME, "undefined");
			jResRefTree.addElement(jJndiInfoTree2);
			jeusDdBeanTree.addElement(jResRefTree);
		}

		/* Get resource-env-ref tree */
		XMLTree resEnveRefTree = ejbJarBeanTree.getFirstElement(RESOURCE_ENV_REF);
		if(resEnveRefTree != null)
		{
			XMLTree jResEnvTree = new XMLTree(RES_ENV_REF);
			XMLTree jJndiInfoTree3 = new XMLTree(JNDI_INFO);
			String resEnvRefName = XMLUtil.getSubtreeValue(resEnveRefTree, RESOURCE_ENV_REF_NAME);
			XMLUtil.constructStrictSubtree(jJndiInfoTree3, REF_NAME, resEnvRefName);
			XMLUtil.constructStrictSubtree(jJndiInfoTree3, EXPORT_NAME, "undefined");
			jResEnvTree.addElement(jJndiInfoTree3);
			jeusDdBeanTree.addElement(jResEnvTree);
		}
	}

	/**
	 * The first argument's extension picks the mode; a second argument must share that extension,
	 * otherwise the mode becomes undefined, so "a.jar b.xml" prints help.
	 */
	private static void parseArg(String[] args)
	{
		System.out.println("  parse and validate arguments......");

		if(args[0] != null)
			{
				if(args[0].endsWith(".jar"))
				{
					mode = JAR_MODE;
					sourcePath = args[0];
				}
				else
					if(args[0].endsWith(".xml"))
					{
						mode = XML_MODE;
						sourcePath = args[0];
					}
					else mode = UNDEFINED_MODE;
			}

		if(args.length == 2)
			if(args[1].endsWith(".jar"))
			{
				if(mode == JAR_MODE) targetPath = args[1];
				else mode = UNDEFINED_MODE;
			}
			else if(args[1].endsWith(".xml"))
			{
				if(mode == XML_MODE) targetPath = args[1];
				else mode = UNDEFINED_MODE;
			}
			else mode = UNDEFINED_MODE;

		// Runs last because generateTargetPath reads both mode and sourcePath set above.
		if(args.length == 1) targetPath = generateTargetPath();
	}
	
	/**
	 * In jar mode the target is the source jar name in the current directory, so "D:\lib\a.jar"
	 * gives ".\a.jar"; otherwise it is jeus-ejb-dd.xml in the current directory.
	 */
	private static String generateTargetPath()
	{
		File parentDir = new File(".");
		String[] dirAndFile = separateDirAndFile(sourcePath);
		String temp = "";

		
		if(mode == JAR_MODE)
			temp = parentDir + FS + dirAndFile[1];
		else
			temp = parentDir + FS + JEUS_EJB_DD + ".xml";

		return temp;
	}

	private static void printHelp()
	{
		System.out.println("------------------------------------------------------");
		System.out.println("argument mismatch :ddGenerator <SourcePath> [TargetPath] ");
		System.out.println("<SourcePath> Must be jar file or ejb-jar.xml file");
		System.out.println("<TargetPath> is optional and if not specified, jar file or jeus-ejb-dd.xml saves current dorectory ");
		System.out.println();
		System.out.println("For example :");
		System.out.println("ddGenerator D:\\testEjb.jar");
		System.out.println("ddGenerator D:\\testEjb.jar D:\\testEjb2.jar");
		System.out.println("ddGenerator testEjb.jar <- this pattern is not permitted because same named two jar files can not exist in the same directory");
		System.out.println("ddGenerator testEjb.jar testEjb2.jar");
		System.out.println("ddGenerator D:\\ejb-jar.xml");
		System.out.println("ddGenerator D:\\ejb-jar.xml D:\\jeus-ejb-dd.xml");
		System.out.println("ddGenerator ejb-jar.xml");
		System.out.println("ddGenerator ejb-jar.xml jeus-ejb-dd.xml");
		System.out.println("------------------------------------------------------");
	}

	/**
	 * Splits at the last separator, so "a/b/c.jar" gives "a/b" and "c.jar"; a path without a
	 * separator gets the absolute current directory and the whole path as the name.
	 */
	public static String[] separateDirAndFile(String path) {
		String[] temp = new String[2];
		int sepIndex = path.lastIndexOf(File.separator);
		if (sepIndex != -1) {
			temp[0] = path.substring(0, sepIndex);
			temp[1] = path.substring(sepIndex + 1);
		} else {
			File parentDir = new File(".");
			// set default directory in case of current directory
			temp[0] = parentDir.getAbsolutePath();
			temp[1] = path;
		}
		return temp;
	}
}
