/*
 * Converts a module's source EJB descriptors into a jeus-ejb-dd XMLTree and hands that tree to a
 * creator from the given factory. getXmlCreator loads the properties file, then generatorInputDes
 * extracts the jar into a WorkingSpace directory and parses ejb-jar.xml, the binding file and any
 * backend map, db, schema and table files into wsEjbTrees. It then walks each ejbBindings entry
 * and emits one bean element with export names, references, CMP schema info or MDB connection
 * settings, followed by relation maps if any CMP bean was seen. Fields carry state between these
 * steps: renamed export names, relation names filled into ejb-jar.xml, and accumulated messages
 * passed to the creator.
 */
package jeus.tool.migration.descanalyzer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreator;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreatorFactory;
import jeus.tool.migration.util.MigrationException;
import jeus.tool.migration.util.PathParser;
import jeus.tool.migration.util.PrintLog;
import jeus.util.JeusException;

/**
 * One instance holds the state of a conversion: trees, working archive, rename table and messages
 * are fields that are appended to or overwritten and never reset, so results from one
 * getXmlCreator call stay in the fields for the next.
 */
public class WS5EjbDescAnalyzer implements DescriptorAnalyzer 
{
	/**
	 * Element names read from the source ejb-jar.xml tree, wsEjbTrees[0].
	 */
	private static final String ENTERPRISE_BEANS = "enterprise-beans";
	private static final String ENTITY = "entity";
	private static final String SESSION = "session";
	private static final String CMP_FIELD = "cmp-field";
	private static final String SESSION_TYPE = "session-type";
	private static final String EJB_NAME = "ejb-name";
	private static final String EJB_LOCAL_REF = "ejb-local-ref";
	private static final String EJB_REF = "ejb-ref";
	private static final String EJB_REF_NAME = "ejb-ref-name";
	private static final String RESOURCE_REF = "resource-ref";
	private static final String RES_REF_NAME = "res-ref-name";
	private static final String RESOURCE_ENV_REF = "resource-env-ref";
	private static final String RESOURCE_ENV_REF_NAME = "resource-env-ref-name";
	private static final String FILED_NAME = "field-name";

	/**
	 * Relationship element names in ejb-jar.xml, used by generateEjbRelationMap and
	 * generateRelationshipRole.
	 */
	private static final String RELATIONSHIPS = "relationships"; 
	private static final String EJB_RELATION = "ejb-relation";
	private static final String EJB_RELATION_NANME = "ejb-relation-name";
	private static final String EJB_RELATIONSHIP_ROLE = "ejb-relationship-role";
	private static final String EJB_RELATIONSHIP_ROLE_NAME = "ejb-relationship-role-name";
	private static final String RELATIONSHIP_ROLE_SOURCE = "relationship-role-source";
	private static final String HOME = "home";
	private static final String LOCAL = "local";
	private static final String PRIM_KEY_CLASS = "prim-key-class";

	/**
	 * ID is the id attribute of ejb-jar.xml elements, which the binding and map files point to
	 * through href attributes; PathParser.getIdFromHref pulls that id out of an href.
	 */
	private final String ID ="id";
	private final String HREF ="href";
	private final String JNDI_NAME = "jndiName";
	private static final String XMI_TYPE ="xmi:type";

	
	/**
	 * Element names inside the binding file, wsEjbTrees[1]; each ejbBindings entry drives one bean
	 * in the output.
	 */
	private final String EJB_BINDINGS ="ejbBindings";
	private final String ENTERPRISE_BEAN ="enterpriseBean";
	private static final String EJB_REF_BINDINGS ="ejbRefBindings";
	private static final String BINDING_EJB_REF ="bindingEjbRef";
	private static final String RES_REF_BINDINGS ="resRefBindings";
	private static final String BINDING_RESOURCE_REF ="bindingResourceRef";
	private static final String RESOOURCE_ENV_REF_BINDINGS ="resourceEnvRefBindings";
	private static final String BINDING_RESOURCE_ENV_REF ="bindingResourceEnvRef";
		
	/**
	 * Names looked up, in this order of preference, when generateSchemaInfo picks a data source
	 * JNDI name.
	 */
	private static final String CMP_CONNECTION_FACTORY ="cmpConnectionFactory";
	private static final String DEFAULT_CMP_CONNECTION_FACTORY ="defaultCMPConnectionFactory";
	private static final String DATASOURCE ="datasource";
	private static final String DEFAULT_DATASOURCE ="defaultDatasource";
	
	/**
	 * Attribute on an ejbBindings entry whose value is matched against the name attribute of
	 * listenerPorts in the server configuration.
	 */
	private static final String LISTENER_INPUT_PORT_NAME = "listenerInputPortName";
	
	/**
	 * Map file elements: a top-level nested entry maps a bean to a table, and its own nested
	 * entries map fields or relationship roles to columns or key groups through inputs and outputs
	 * hrefs.
	 */
	private static final String NESTED = "nested";
	private static final String INPUTS = "inputs";
	private static final String OUTPUTS = "outputs";
	
	/**
	 * Table file elements: columns carry xmi:id and name; namedGroup holds a key group whose
	 * members refer to a column id and whose target points at a group in another table.
	 */
	private static final String COLUMNS = "columns";
	private static final String XMI_ID = "xmi:id";
	private static final String NAME = "name";

	private static final String NAMED_GROUP = "namedGroup";
	private static final String MEMBERS = "members";
	private static final String TARGET = "target";
	
	
	//TREE NAME
	private static final String JEUS_EJB_DD = "jeus-ejb-dd";
	/**
	 * Element names written into the output jeus-ejb-dd tree.
	 */
	private static final String MODULE_INFO = "module-info";
	private static final String MODULE_NAME = "module-name";
	private static final String BEANLIST = "beanlist";
	private static final String STATELESS = "stateless";
	private static final String STATEFUL = "stateful";
	private static final String CONTAINER_MANAGED = "container-managed";
	private static final String BEAN_MANAGED = "bean-managed";
	private static final String MESSAGE_DRIVEN = "message-driven";
	private static final String LOCAL_EXPORT_NAME = "local-export-name";
	private static final String CONNECTION_FACTORY_NAME = "connection-factory-name";
	private static final String DESTINATION = "destination";
	private static final String JNDI_INFO = "jndi-info";
	private static final String REF_NAME = "ref-name";
	private static final String EXPORT_NAME = "export-name";
	private static final String RES_REF = "res-ref";
	private static final String RES_ENV_REF = "res-env-ref";
	private static final String SCHEMA_INFO = "schema-info";
	private static final String TABLE_NAME = "table-name";
	private static final String CM_FIELD = "cm-field";
	private static final String FIELD = "field";
	private static final String COLUMN_NAME = "column-name";
	private static final String DB_VENDOR = "db-vendor";
	private static final String DATA_SOURCE_NAME = "data-source-name";
	private static final String EJB_RELATION_MAP = "ejb-relation-map";
	private static final String RELATION_NAME = "relation-name";
	private static final String JEUS_RELATIONSHIP_ROLE = "jeus-relationship-role";
	private static final String RELATIONSHIP_ROLE_NAME = "relationship-role-name";
	private static final String COLUMN_MAP = "column-map";
	private static final String FOREIGN_KEY_COLUMN = "foreign-key-column";
	private static final String KEY_COLUMN = "key-column";
	
	
	/**
	 * Element and attribute names in the server configuration file, walked by generateForMDB.
	 */
	private static final String COMPONENTS = "components";
	private static final String SERVICES = "services";
	private static final String LISTENER_PORTS = "listenerPorts";
	private static final String CONNECTION_FACTORY_JNDI_NAME = "connectionFactoryJNDIName";
	private static final String DESTINATION_JNDI_NAME = "destinationJNDIName";

	/**
	 * Slots 0 and 1 always exist after getXMLTrees; slots 2 to 4 and the table trees exist only
	 * when a backends directory was found, and slot 5+i holds the table file named
	 * tableXMLName[i].
	 */
	private XMLTree[] wsEjbTrees ; // ejb-jar.xml, ibm-ejb-jar-bnd.xmi, .mapxmi, .dbxmi, .schxmi, then the .tblxmi files
	/**
	 * Labels used in error messages for trees 0 to 4; later slots are labelled from tableXMLName.
	 */
	private String[] xmlName = 
	{
		"ejb-jar.xml",
		"ibm-ejb-jar-bnd.xmi",
		".mapxmi",
		".dbxmi",
		".schxmi",
		".tblxmi"
	};
	/**
	 * Names of the table files in the same order as their trees from slot 5;
	 * findTableXMLTreeUsingTableFileName compares these with file names taken from hrefs.
	 */
	private String[] tableXMLName;
	
	/**
	 * Absolute path of META-INF inside the extracted working space; saveEjbJar writes there and
	 * the creator receives it.
	 */
	private String tempDDSaveDir;
	
	/**
	 * Archive over the extracted working space, set by getXMLTrees; it is deleted if generation
	 * fails and otherwise passed to the creator.
	 */
	private FileArchive jarWorkingArchive = null;
	
	/**
	 * Maps a bean's remote export name to the extra local export name made for beans that have
	 * both home and local interfaces, e.g. "ejb/Foo" to "ejb/Foo_local".
	 */
	private Hashtable changeExportNameList = new Hashtable();

	/**
	 * Loaded by setProperties; per-bean keys of the form ejb.<ejbName>.dbVendor and
	 * ejb.<ejbName>.connectionFactoryType override the defaults read from the keys below.
	 */
	private Properties properties = new Properties();
	/**
	 * These three hold property keys, not values; the values land in defaultVendor,
	 * defaultConnectionFactoryType and wsServerConfig and may be null.
	 */
	private String DEFAULT_DBVENDOR = "ejb.cmp.dbVendor";
	private String DEFAULT_CONNECTION_FACTORY = "ejb.mdb.connectionFactoryType";
	private String WS_SERVER = "ws.server.xml";
	private String defaultVendor;
	private String defaultConnectionFactoryType;
	private String wsServerConfig;
	/**
	 * Passed to every PrintLog call, so it switches the whole preview printout on or off.
	 */
	private boolean printFlag = true;
	/**
	 * Set once any relation or role name had to be filled into the ejb-jar.xml tree, so the
	 * changed tree must be written back.
	 */
	private boolean haveToSaveEjbJar = false;
	
	/**
	 * Text appended during generation and handed to the creator: data source summary, JMS resource
	 * snippets and a warning about unsupported key classes.
	 */
	private String JMSMainMessage ="";
	private String JEUSMainMessage = "";
	private String warningMessage = "";
	
	/**
	 * Entries already reported, so the same connection factory/destination or vendor/data source
	 * pair adds its message text only once.
	 */
	private Vector mdbInfo = new Vector();
	private Vector dbInfo = new Vector();

	private static final String PROPERTIES = "ws5converter.properties";
	

	/**
	 * Properties are loaded first because generation reads them for vendors, factory types and the
	 * server configuration path. The ejb-jar.xml write happens after generation since relation
	 * names are filled into that tree while it runs.
	 */
	public JeusXmlCreator getXmlCreator(JeusXmlCreatorFactory xmlCreatorFactory, 
			String sourcePath, String savePath, boolean flag
	) throws MigrationException 
	{
		printFlag = flag;
		
		setProperties();
		XMLTree wsEjbDes = null;

		try
		{
			wsEjbDes = generatorInputDes(sourcePath, savePath);
			saveEjbJar();
		}
		catch( MigrationException me )
		{
			// On a MigrationException the extracted working space is removed before rethrowing, so
			// no partial copy is handed on; it is null if extraction itself failed.
			if(jarWorkingArchive != null)
				jarWorkingArchive.delete();
			throw me;
		}

		// The message strings passed here hold whatever text the generation steps appended, empty
		// if nothing was reported.
		return xmlCreatorFactory.createEjbDdCreator(wsEjbDes, 
				tempDDSaveDir, jarWorkingArchive, savePath, 
				JEUSMainMessage, JMSMainMessage, 
				warningMessage);
	}
	
	/**
	 * Writes the modified tree 0 over the extracted ejb-jar.xml in the working-space META-INF,
	 * only when relation or role names were filled in; any failure becomes a MigrationException.
	 */
	private void saveEjbJar() throws MigrationException
	{
		if ( haveToSaveEjbJar ) 
		{
			XMLUtil xmlUtil = new XMLUtil();
			try
			{
				xmlUtil.saveWIO( 
						wsEjbTrees[0], 
						1100, 
						new File(tempDDSaveDir+FS+"ejb-jar.xml") );
			}
			catch ( Exception e )
			{
				throw new MigrationException("[Exception] while saving ejb-jar.xml", e );
			}
		}
	}

	/**
	 * Reads ws5converter.properties from the directory named by the system property
	 * migration.properties.path. A missing or unreadable file only prints a stack trace;
	 * properties then stays empty and the three defaults are null, so later steps fall back or
	 * throw when they need a value.
	 */
	private void setProperties()
	{
		String propertiesFileName = System.getProperty("migration.properties.path") + 
				File.separator + PROPERTIES;
		File propertiesFile = new File( propertiesFileName );
		FileInputStream in = null;
		try
		{
			in = new FileInputStream( propertiesFile );
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		try
		{
			// Loading is skipped when opening failed, leaving properties as it was.
			if( in != null )
				properties.load( in );
		} 
		catch (IOException e)
        {
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed in finally so it is released whether or not load succeeded.
			if( in != null )
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Defaults are read once here; per-bean overrides are looked up later by bean name.
		defaultVendor = properties.getProperty( DEFAULT_DBVENDOR );
		defaultConnectionFactoryType = properties.getProperty(DEFAULT_CONNECTION_FACTORY);
		wsServerConfig = properties.getProperty(WS_SERVER);

	}

	/**
	 * Builds the output tree: module-info with the module name, then a beanlist with one element
	 * per binding entry, then ejb-relation-map elements at the top level when a CMP bean was
	 * converted. It must be called with trees loaded by getXMLTrees, which it calls itself.
	 */
	public XMLTree generatorInputDes(String sourcePath, String savePath) throws MigrationException
	{
		// Fills wsEjbTrees, tableXMLName, tempDDSaveDir and jarWorkingArchive; every later lookup
		// depends on these.
		getXMLTrees(sourcePath);

		PrintLog.print(" Jeus EJB DD Preview ", printFlag);

		XMLTree ws5EjbDesc = new XMLTree( JEUS_EJB_DD );
		PrintLog.print("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ", printFlag);

		// set module Info
		XMLTree modulInfoTree = new XMLTree( MODULE_INFO );
		ws5EjbDesc.addElement( modulInfoTree );
		PrintLog.print( "module-info", printFlag);
		
		// The module name is the file-name part of savePath.
		String moduleName = PathParser.extractOnlyFileName( savePath );
		XMLUtil.constructStrictSubtree(modulInfoTree, MODULE_NAME, moduleName);
		PrintLog.print(2, MODULE_NAME, moduleName, printFlag);

		PrintLog.print("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++  ", printFlag);
		// set beanlist
		XMLTree beanListTree = new XMLTree( BEANLIST );
		ws5EjbDesc.addElement( beanListTree );
		PrintLog.print( BEANLIST, printFlag );

		// Output beans follow the binding entries, not the ejb-jar.xml bean list, so a bean with
		// no ejbBindings entry gets no element in beanlist.
		Enumeration enumeration = wsEjbTrees[1].elements( EJB_BINDINGS );
		boolean containCMP = false;
		while( enumeration.hasMoreElements() )
		{
			XMLTree bndBeanTree = (XMLTree)enumeration.nextElement();
			XMLTree beanBasicInfoTree = bndBeanTree.getFirstElement( ENTERPRISE_BEAN );
			// The enterpriseBean href points at the bean's id attribute in ejb-jar.xml.
			String wsBeanId = PathParser.getIdFromHref( beanBasicInfoTree.getAttribute( HREF ) );
			XMLTree beanTree = findBeanTreeUsingBeanId( wsBeanId );

			// A binding whose bean id is not found in ejb-jar.xml is reported on the console and
			// skipped.
			if( beanTree == null )
			{
				System.out.println("not found "+wsBeanId+" bean ");
				continue;
			}


			XMLTree jBeanTree = new XMLTree();
			String beanType = new String();
			// The element name is the bean kind: container-managed or bean-managed for entities,
			// stateless or stateful for sessions, or message-driven.
			beanType = getBeanTypeFromBeanTree( beanTree );

			jBeanTree.setName( beanType );
			beanListTree.addElement( jBeanTree );
			PrintLog.print(2, beanType, printFlag );
			
			// EJB name
			String ejbName = beanTree.getFirstElement( EJB_NAME ).getValue();

			XMLUtil.constructStrictSubtree(jBeanTree, EJB_NAME, ejbName);
			PrintLog.print( 4, EJB_NAME, ejbName, printFlag );
			
			// EXPORT or Local export name
			generateExportName( bndBeanTree, beanTree, jBeanTree );
			
			
			// ejb-ref, res-ref and res-env-ref
			XMLTree[] refTrees = generateRef( bndBeanTree, beanTree );
			// A slot is null when the bean has no bindings of that kind.
			jBeanTree.addElement( refTrees[0] );
			jBeanTree.addElement( refTrees[1] );
			jBeanTree.addElement( refTrees[2] );
			

			// CMP schema info
			if( beanType.equals( CONTAINER_MANAGED ) )
			{
				 containCMP = true;
				 jBeanTree.addElement( generateSchemaInfo( wsBeanId, beanTree, ejbName ) );
			}

			// MDB special tags
			if( beanType.equals( MESSAGE_DRIVEN ) )
			{
				// Connection factory name and destination come from the server configuration file
				// named in the properties.
				generateForMDB( bndBeanTree, jBeanTree, ejbName );
			}
			
			// move to next bean
			if(enumeration.hasMoreElements())PrintLog.print("----------------------------------------------------------------", printFlag);
		}


		
		// Relation maps are built only after all beans are done and only when at least one CMP
		// bean was converted.
		if( containCMP ) generateEjbRelationMap( ws5EjbDesc );

		PrintLog.print("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ", printFlag);
		
		return ws5EjbDesc;
	}

	/**
	 * Picks export tags from the bean's interfaces. With jndiName "ejb/Foo": home only gives
	 * export-name ejb/Foo; local only gives local-export-name ejb/Foo; both give export-name
	 * ejb/Foo plus local-export-name ejb/Foo_local. When neither has a value, as for an MDB,
	 * nothing is written.
	 */
	private String generateExportName( XMLTree bndBeanTree, XMLTree beanTree, XMLTree jBeanTree )
	{
		String exportName = bndBeanTree.getAttribute( JNDI_NAME );
		int remoteOrLocal = remoteOrLocal( beanTree );

		if( remoteOrLocal == REMOTE_TYPE )
		{
			XMLUtil.constructStrictSubtree(jBeanTree, EXPORT_NAME, exportName );
			PrintLog.print( 4, EXPORT_NAME, exportName, printFlag );
		}
		else if( remoteOrLocal == LOCAL_TYPE )
		{
			XMLUtil.constructStrictSubtree(jBeanTree, LOCAL_EXPORT_NAME, exportName );
			PrintLog.print( 4, LOCAL_EXPORT_NAME, exportName, printFlag );
		}
		else if( remoteOrLocal == BOTH )
		{
			XMLUtil.constructStrictSubtree(jBeanTree, EXPORT_NAME, exportName );
			XMLUtil.constructStrictSubtree(jBeanTree, LOCAL_EXPORT_NAME, exportName+"_local" );
			PrintLog.print( 4, EXPORT_NAME, exportName, printFlag );
			PrintLog.print( 4, LOCAL_EXPORT_NAME, exportName + "_local", printFlag );
			// Recorded so local refs that name ejb/Foo are rewritten to ejb/Foo_local in
			// generateRef.
			changeExportNameList.put(exportName, exportName +"_local" );
		}


		return exportName;
	}

	/*
	 * 
	 *      Connection Factory type is ( queue | topic) -> if null ? default JMS type should be defined;
	 *      Connection Factory name ( from the server configuration );
	 *      Destination name;
	 */
	private void generateForMDB(XMLTree bndBeanTree, XMLTree jBeanTree, String ejbName) throws MigrationException
	{
		// get connection-factory type from properties
		String conFactoryType = properties.getProperty("ejb."+ejbName+".connectionFactoryType");
		if( conFactoryType == null || conFactoryType.equals("") )
		{
			if ( defaultConnectionFactoryType == null || defaultConnectionFactoryType.equals("") )
				conFactoryType = "queue or topic";
			else
				conFactoryType = defaultConnectionFactoryType;
		}
				
 
		// The listener port name links this bean to a listenerPorts entry in the server
		// configuration.
		String listenerPortName = bndBeanTree.getAttribute( LISTENER_INPUT_PORT_NAME );

		// get Connection Factory name and destination name from the server configuration
		XMLTree wsServerXmlTree = new XMLTree();

		// Every MDB needs the server configuration path; without it conversion stops here. The
		// file is parsed again for each MDB bean.
		if( wsServerConfig == null || wsServerConfig.equals("") )
			throw new MigrationException("[Exception] set " + WS_SERVER + " in properties file");

		File wsServerXml = new File( wsServerConfig );
		wsServerXmlTree = makeXMLTreeFromXMLFile( wsServerXml, wsServerXml.getName() );
		String defaultConFactoryName = new String();
		// Type matching ignores case; "Queue" gives QueueConnectionFactory. A type string other
		// than the three handled leaves the default name empty.
		if (	conFactoryType.equalsIgnoreCase( "queue" ) )			
			defaultConFactoryName = "QueueConnectionFactory";
		else if ( conFactoryType.equalsIgnoreCase( "topic" ) )
			defaultConFactoryName = "TopicConnectionFactory";
		else if( conFactoryType.equalsIgnoreCase( "queue or topic" ) )
			defaultConFactoryName = "QueueConnectionFactory or TopicConnectionFactory";


		//      Connection Factory name ( from the server configuration );
		//      Destination name;
		Enumeration comps = wsServerXmlTree.elements( COMPONENTS );
		while( comps.hasMoreElements() )
		{
			XMLTree comTree = (XMLTree)comps.nextElement();
			if( comTree.getAttribute( XMI_TYPE ).equals( "applicationserver:ApplicationServer" ) )
			{
				Enumeration containers = comTree.elements( COMPONENTS );
				while( containers.hasMoreElements() )
				{
					XMLTree containerTree = (XMLTree)containers.nextElement();
					if( containerTree.getAttribute( XMI_TYPE ).equals( "applicationserver.ejbcontainer:EJBContainer") )
					{
						Enumeration services = containerTree.elements( SERVICES );
						while( services.hasMoreElements() )
						{
							XMLTree serviceTree = (XMLTree)services.nextElement();
							if( serviceTree.getAttribute( XMI_TYPE ).equals( "applicationserver.ejbcontainer.messagelistener:MessageListenerService" ) )
							{
								Enumeration listeners = serviceTree.elements( LISTENER_PORTS );
								while ( listeners.hasMoreElements() )
								{
									XMLTree listenerTree = (XMLTree)listeners.nextElement(); 
									if( listenerTree.getAttribute( NAME ).equals( listenerPortName ) )
									{
										//        if null -> use the default name for the type
										
										String conFactoryName = listenerTree.getAttribute( CONNECTION_FACTORY_JNDI_NAME );
										// A port without a connectionFactoryJNDIName falls back to
										// the name chosen from the type above.
										if(conFactoryName == null) conFactoryName = defaultConFactoryName;
										XMLUtil.constructStrictSubtree(jBeanTree, CONNECTION_FACTORY_NAME, conFactoryName );
										PrintLog.print( 4, CONNECTION_FACTORY_NAME, conFactoryName, printFlag );

										String destiantion = listenerTree.getAttribute( DESTINATION_JNDI_NAME );
										XMLUtil.constructStrictSubtree(jBeanTree, DESTINATION, destiantion );
										PrintLog.print( 4, DESTINATION, destiantion, printFlag );
										
										makeJMSWarningMessage( new MdbInfo( conFactoryType, conFactoryName, destiantion ) );
									}
								} //while ( listeners.hasMoreElements() )
							} // if
						} // while
					} // if
				} // while
			} // if
		} // while
	}
	
	/**
	 * Appends a connection-factory and destination snippet to JMSMainMessage unless an entry with
	 * the same type, factory name and destination was already recorded. The destination type is
	 * written with the connection factory type.
	 */
	private void makeJMSWarningMessage( MdbInfo aMdbInfo )
	{
		for( int i = 0 ; i < mdbInfo.size(); i++ )
		{
			if( aMdbInfo.eqauls(((MdbInfo)mdbInfo.get(i)) ))
				return;
		}
		mdbInfo.add(aMdbInfo);
		
		JMSMainMessage += "\n <connection-factory>\n"
			+ "    <type>" + aMdbInfo.conFactoryType + "</type>\n"
			+ "    <name>" +  aMdbInfo.conFactoryName + "</name>\n" 
			+ " </connection-factory>\n" 
			+ " <destination>\n"
			+ "    <type>" + aMdbInfo.conFactoryType + "</type>\n"
			+ "    <name>" + aMdbInfo.destinationName + "</name>\n"
			+ " </destination>";
	}

	/**
	 * Results of remoteOrLocal; NONE means neither interface has a value.
	 */
	private final static int NONE = -1;
	private final static int REMOTE_TYPE = 0; 
	private final static int LOCAL_TYPE = 1; 
	private final static int BOTH = 2; 


	/**
	 * A home element with a value gives REMOTE_TYPE; a local element with a value then gives
	 * LOCAL_TYPE, or BOTH if home was also present. With empty elements or neither element the
	 * result stays NONE.
	 */
	private int remoteOrLocal(XMLTree beanTree)
	{
		int remoteOrLocal = NONE;

		XMLTree homeTree = beanTree.getFirstElement( HOME );
		XMLTree localTree = beanTree.getFirstElement( LOCAL );

		if( homeTree != null && homeTree.getValue() != null )
			remoteOrLocal = REMOTE_TYPE;

		if( localTree != null && localTree.getValue() != null )
		{
			if( remoteOrLocal == REMOTE_TYPE )
				remoteOrLocal = BOTH;
			else
				remoteOrLocal = LOCAL_TYPE;
		}

		return remoteOrLocal;
	}

	/**
	 * Returns three wrappers in the order ejb-ref, res-ref, res-env-ref, each with one jndi-info
	 * per binding pairing the ref name from ejb-jar.xml with the export name from the binding. A
	 * wrapper is created only when its kind has at least one binding, so missing kinds stay null
	 * in the array.
	 */
	private XMLTree[] generateRef( XMLTree bndBeanTree, XMLTree beanTree )
	{
		/*
		    <ejb-ref>
		        <jndi-info>
		            <export-name>ejb/bean/Inventory</export-name>
		            <ref-name>ejb/InventoryHome</ref-name>
		        </jndi-info>
		    </ejb-ref>
		    <res-ref>
		        <jndi-info>
		            <ref-name>jdbc/PlantDataSource</ref-name>
		            <export-name>jdbc/SamplesDataSource</export-name>
		        </jndi-info>
		    </res-ref>
		    <res-env-ref>
		        <jndi-info>
		            <ref-name>cmp/PlantCMPConnectionFactory</ref-name>
		            <export-name>jdbc/SamplesCMPConnectionFactory</export-name>
		        </jndi-info>
		    </res-env-ref>
		 
		 */
		
		XMLTree[] refTrees = new XMLTree[3];

		Enumeration ejbRefs = bndBeanTree.elements( EJB_REF_BINDINGS );
		XMLTree jEjbRefTree = null;
		if( ejbRefs.hasMoreElements() )
		{
			jEjbRefTree = new XMLTree(EJB_REF );
			PrintLog.print( 4, EJB_REF, printFlag );
		}
		while( ejbRefs.hasMoreElements() )
		{
			XMLTree ejbRefTree = (XMLTree)ejbRefs.nextElement();
			
			XMLTree jndiTree = new XMLTree( JNDI_INFO );
			PrintLog.print( 6, JNDI_INFO, printFlag );
			
			XMLTree subEJbRefTree = ejbRefTree.getFirstElement( BINDING_EJB_REF );
			
			String ejbRefType = subEJbRefTree.getAttribute( XMI_TYPE );
			String ejbRefExportName = ejbRefTree.getAttribute( JNDI_NAME );
			// Local refs that target a bean with both interfaces get the renamed local export
			// name; remote refs keep the original name.
			if( ejbRefType.equals("common:EJBLocalRef") &&  changeExportNameList.get(ejbRefExportName) != null )
				ejbRefExportName = (String)changeExportNameList.get(ejbRefExportName);

			XMLUtil.constructStrictSubtree(jndiTree, EXPORT_NAME, ejbRefExportName );
			PrintLog.print( 8, EXPORT_NAME, ejbRefExportName, printFlag );				
							
			// The bindingEjbRef href points at the id of the ejb-ref or ejb-local-ref element in
			// the bean's ejb-jar.xml entry.
			String ejbRefId = PathParser.getIdFromHref(subEJbRefTree.getAttribute( HREF ) );

			// The xmi:type decides whether ejb-local-ref or ejb-ref elements are searched; the
			// result is null when no id matches.
			String ejbRefName = findEjbRefName( beanTree, ejbRefType, ejbRefId );

			XMLUtil.constructStrictSubtree(jndiTree, REF_NAME, ejbRefName );
			PrintLog.print( 8, REF_NAME, ejbRefName, printFlag );

			
			
			// jEjbRefTree is non-null here because the loop body runs only when the enumeration
			// had an element, which the check above used to create it.
			jEjbRefTree.addElement( jndiTree );
		}
		
		

		Enumeration resRefs = bndBeanTree.elements( RES_REF_BINDINGS );
		XMLTree jResRefTree = null;
		if( resRefs.hasMoreElements() )
		{
			jResRefTree = new XMLTree(RES_REF );
			PrintLog.print( 4, RES_REF, printFlag );

		}
		while( resRefs.hasMoreElements() )
		{
			XMLTree resRefTree = (XMLTree)resRefs.nextElement();
			
			XMLTree jndiTree = new XMLTree( JNDI_INFO );
			PrintLog.print( 6, JNDI_INFO, printFlag );
			
			XMLTree subResRefTree = resRefTree.getFirstElement( BINDING_RESOURCE_REF );
			
			// The href points at a resource-ref id in the bean's ejb-jar.xml entry.
			String resRefId = PathParser.getIdFromHref(subResRefTree.getAttribute( HREF ) );

			String resRefName = findResRefName( beanTree, resRefId );

			XMLUtil.constructStrictSubtree(jndiTree, REF_NAME, resRefName );
			PrintLog.print( 8, REF_NAME, resRefName, printFlag );

			String resRefExportName = resRefTree.getAttribute( JNDI_NAME );

			XMLUtil.constructStrictSubtree(jndiTree, EXPORT_NAME, resRefExportName );
			PrintLog.print( 8, EXPORT_NAME, resRefExportName, printFlag );
			
			// Same invariant as for ejb refs: the wrapper exists whenever this loop runs.
			jResRefTree.addElement( jndiTree );
		}
		
		Enumeration resEnvRefs = bndBeanTree.elements( RESOOURCE_ENV_REF_BINDINGS );
		XMLTree jResEnvRefTree = null;
		if( resEnvRefs.hasMoreElements() )
		{
			jResEnvRefTree = new XMLTree( RES_ENV_REF );
			PrintLog.print( 4, RES_ENV_REF, printFlag );
		}
		while( resEnvRefs.hasMoreElements() )
		{
			XMLTree resEnvRefTree = (XMLTree)resEnvRefs.nextElement();
			
			XMLTree jndiTree = new XMLTree( JNDI_INFO );
			PrintLog.print( 6, JNDI_INFO, printFlag );
			
			XMLTree subResEnvRefTree = resEnvRefTree.getFirstElement( BINDING_RESOURCE_ENV_REF );
			
			// The href points at a resource-env-ref id in the bean's ejb-jar.xml entry.
			String resEnvRefId = PathParser.getIdFromHref(subResEnvRefTree.getAttribute( HREF ) );
					String resEnvRefName = findResEnvRefName( beanTree, resEnvRefId );

			XMLUtil.constructStrictSubtree(jndiTree, REF_NAME, resEnvRefName );
			PrintLog.print( 8, REF_NAME, resEnvRefName, printFlag);

			String resEnvRefExportName = resEnvRefTree.getAttribute( JNDI_NAME );

			XMLUtil.constructStrictSubtree(jndiTree, EXPORT_NAME, resEnvRefExportName );
			PrintLog.print( 8, EXPORT_NAME, resEnvRefExportName, printFlag);
			
			// Same invariant: the wrapper exists whenever this loop runs.
			jResEnvRefTree.addElement( jndiTree );
		}
		
		refTrees[0] = jEjbRefTree;
		refTrees[1] = jResRefTree;
		refTrees[2] = jResEnvRefTree;

		return refTrees;
	}
	
	/**
	 * Builds schema-info for a CMP bean: the table from the bean's map entry, one cm-field per
	 * cmp-field with its mapped column, the vendor from properties, and a data source name.
	 * Requires the map and table trees, so it relies on a backends directory having been read.
	 */
	private XMLTree generateSchemaInfo( String wsBeanId, XMLTree beanTree, String ejbName ) throws MigrationException
	{
		/*
        table-name  -> name of the table the bean's map entry (mapxmi) outputs to
        cm-field    -> each cmp-field: field-name and the column mapped in mapxmi
        db-vendor   -> from the properties file
        data-source-name -> cmpConnectionFactory / datasource jndiName from the map or ibm-ejb-jar-bnd.xmi
		 */
		
		XMLTree schemaInfoTree = new XMLTree(SCHEMA_INFO);
		PrintLog.print( 4, SCHEMA_INFO, printFlag);

		
		// The map entry is the top-level nested element whose inputs href carries this bean's id.
		XMLTree beanTreeFromMap = getBeanTreeFromMap( wsBeanId );
		
		// Only the file-name part of the outputs href is used, to pick the table tree among slots
		// 5 onward.
		String dbTableFileFromMap = PathParser.getFileNameFromHref(beanTreeFromMap.getFirstElement(OUTPUTS).getAttribute(HREF)); 
		XMLTree dbXmlTree = findTableXMLTreeUsingTableFileName(dbTableFileFromMap);
		
//		 table name
		String tableName = dbXmlTree.getAttribute(NAME);
		XMLUtil.constructStrictSubtree(schemaInfoTree, TABLE_NAME, tableName );
		PrintLog.print( 6, TABLE_NAME, tableName, printFlag );
		
//		GeneratedStringPK
		XMLTree primaryclass = beanTree.getFirstElement( PRIM_KEY_CLASS );
		// The warning is assigned rather than appended, so it stays a single message however many
		// beans use this key class.
		if( primaryclass != null && primaryclass.getValue() != null 
				&& primaryclass.getValue().equals( "com.ibm.ws.ejbpersistence.dataaccess.GeneratedStringPK" ) )
		{
			warningMessage = " [Warning] jeus does not support GeneratedStringPK. you must convert classes manually.";
		}
//		 cmp-filed
		Enumeration cmpFields = beanTree.elements( CMP_FIELD );
		
		while(cmpFields.hasMoreElements())
		{
			XMLTree cmFieldTree = new XMLTree(CM_FIELD);
			PrintLog.print( 6, CM_FIELD, printFlag );
			
			XMLTree cmpFiled = (XMLTree)cmpFields.nextElement();
			
			//   <field-name
			String filedName = cmpFiled.getFirstElement(FILED_NAME).getValue();
			XMLUtil.constructStrictSubtree(cmFieldTree, FIELD, filedName );
			PrintLog.print( 8, FIELD, filedName, printFlag );
			
//			  <column-name
			String cmpFiledId = cmpFiled.getAttribute( ID );
			String columnName = getColumnNameFromMapBean( beanTreeFromMap, dbXmlTree, cmpFiledId );
			XMLUtil.constructStrictSubtree(cmFieldTree, COLUMN_NAME, columnName );
			PrintLog.print( 8, COLUMN_NAME, columnName, printFlag );
			
			schemaInfoTree.addElement(cmFieldTree);
		}
		
//		db vendor vendor's variation
		String dbvendor = properties.getProperty("ejb."+ejbName+".dbVendor");
		
		if( dbvendor == null || dbvendor.equals("") )
		{
			if( defaultVendor == null || defaultVendor.equals( "" ) )
				throw new MigrationException("[Exception] set " + DEFAULT_DBVENDOR + " in properties file");
			dbvendor = defaultVendor;
		}
		XMLUtil.constructStrictSubtree(schemaInfoTree, DB_VENDOR, dbvendor );
		PrintLog.print( 6, DB_VENDOR, dbvendor, printFlag );
//		 vender's name data source
		
		XMLTree cmpConFactory = beanTreeFromMap.getFirstElement( CMP_CONNECTION_FACTORY );
		String dataSourceName = null;
		if ( cmpConFactory != null)
			dataSourceName = cmpConFactory.getAttribute( JNDI_NAME );
		else
		{
			XMLTree defaultConnectionFac = wsEjbTrees[1].getFirstElement( DEFAULT_CMP_CONNECTION_FACTORY );
			if( defaultConnectionFac != null )
				dataSourceName = defaultConnectionFac.getAttribute( JNDI_NAME );
			else
			{
				XMLTree datasource = beanTreeFromMap.getFirstElement( DATASOURCE );
				if( datasource != null )
					dataSourceName = datasource.getAttribute( JNDI_NAME );
				else
				{
					XMLTree defaultDatasource = wsEjbTrees[1].getFirstElement( DEFAULT_DATASOURCE );
					if( defaultDatasource != null )
						dataSourceName = defaultDatasource.getAttribute( JNDI_NAME );
				}
			}
		}
		XMLUtil.constructStrictSubtree(schemaInfoTree, DATA_SOURCE_NAME, dataSourceName );
		PrintLog.print( 6, DATA_SOURCE_NAME, dataSourceName, printFlag );
		
		// Records the vendor/data source pair for JEUSMainMessage, once per distinct pair.
		makeJeusWarningMessage( new DBInfo( dbvendor, dataSourceName ) );
		
		return schemaInfoTree;
	}
	
	/**
	 * Adds a vendor and export-name line unless the same pair was already recorded; DBInfo.eqauls
	 * treats two null data sources as equal.
	 */
	private void makeJeusWarningMessage( DBInfo aDbInfo )
	{
		for( int i = 0 ; i < dbInfo.size(); i++ )
		{
			if( aDbInfo.eqauls( ( ( DBInfo ) dbInfo.get(i) ) ) )
				return;
		}
		dbInfo.add(aDbInfo);
		JEUSMainMessage += "\n vendor is " + aDbInfo.vendor + "\n"
		+	" export-name is " + aDbInfo.datasource;
	}
	
	/**
	 * Adds one ejb-relation-map to the top-level tree per ejb-relation in ejb-jar.xml. Missing
	 * relation names are filled into the ejb-jar.xml tree and flagged for saving, so the written
	 * file and the output share the same names.
	 */
	private void generateEjbRelationMap( XMLTree ws5EjbDesc )
	{
        /*
    
    <ejb-relation-map>
        <relation-name>DataObjectsDataAccessBean - DataObjectsDataLocaAccessBean</relation-name>
        <jeus-relationship-role>
            <relationship-role-name>DataObjectDataAccessBean</relationship-role-name>
            <column-map>
                <foreign-key-column>PROPERTYOBJECTDATALOCAL_ID</foreign-key-column>
                <key-column>ID</key-column>
            </column-map>
        </jeus-relationship-role>
        <jeus-relationship-role>
            <relationship-role-name>DataObjectDataLocaAccessBean</relationship-role-name>
            <column-map>
                <foreign-key-column>ID</foreign-key-column>
                <key-column>PROPERTYOBJECTDATALOCAL_ID</key-column>
            </column-map>
        </jeus-relationship-role>
    </ejb-relation-map>    
        
         */
		XMLTree relationTree = wsEjbTrees[0].getFirstElement( RELATIONSHIPS ); 
		// Without a relationships element no relation maps are produced and nothing is printed.
		if(relationTree == null) return;
		
		PrintLog.print("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ", printFlag);
		Enumeration relations = relationTree.elements( EJB_RELATION );

		while( relations.hasMoreElements() )
		{
			XMLTree aRelationTree = (XMLTree)relations.nextElement();
			
			XMLTree jRelationMapTree = new XMLTree(EJB_RELATION_MAP);
			PrintLog.print( EJB_RELATION_MAP, printFlag );

			// create relation name
			String relationName = new String();
			XMLTree aRelationNameTree = aRelationTree.getFirstElement( EJB_RELATION_NANME );
			// The new name element is inserted at the index equal to the number of description
			// children, e.g. 1 with one description, so it sits after descriptions and before the
			// roles; the child list is then written back by clearing and re-adding.
			if( aRelationNameTree == null )
			{
				aRelationNameTree = new XMLTree(EJB_RELATION_NANME);
				// the name goes right after the optional description, before the roles
				Vector children = aRelationTree.getElements();
				children.insertElementAt( aRelationNameTree, aRelationTree.getElementCount( "description" ) );
				aRelationTree.removeAllElements();
				aRelationTree.addElements( children );
			}
			// A relation without a name value takes its id as name, and that id is stored into the
			// tree, which makes saveEjbJar write ejb-jar.xml.
			if( aRelationNameTree.getValue() != null )
			{
				// Relation NAME					
				relationName = aRelationNameTree.getValue();
			}
			else
			{
				// relation ID				
				relationName = aRelationTree.getAttribute( ID );
				aRelationNameTree.setValue( relationName );
				haveToSaveEjbJar = true;
			}


			XMLUtil.constructStrictSubtree(jRelationMapTree, RELATION_NAME, relationName);
			PrintLog.print(2, RELATION_NAME, relationName, printFlag );

			
            //create and add relationship role

			Vector roleTrees = aRelationTree.getElements(EJB_RELATIONSHIP_ROLE);


			XMLTree relationRoleTree1 = (XMLTree)roleTrees.get(0);
			String relationRoleId1 = relationRoleTree1.getAttribute( ID );
			
			XMLTree relationRoleTree2 = (XMLTree)roleTrees.get(1);
			String relationRoleId2 = relationRoleTree2.getAttribute( ID );
			
			// Both calls pass the role ids in the same order, so each role's bean map is searched
			// for a nested entry whose two inputs are role 1 then role 2.
			jRelationMapTree.addElement( generateRelationshipRole( relationRoleTree1, relationRoleId1, relationRoleId2) );
			jRelationMapTree.addElement( generateRelationshipRole( relationRoleTree2, relationRoleId1, relationRoleId2) );
						

			
			ws5EjbDesc.addElement(jRelationMapTree);	
			if(relations.hasMoreElements())PrintLog.print("----------------------------------------------------------------", printFlag);
			
			
		}
		
	}
	/**
	 * Builds one jeus-relationship-role: the role name, filled from the role id when missing and
	 * then stored back as for relations, and a column-map when the role's bean map yields both a
	 * foreign key and a key column.
	 */
	private XMLTree generateRelationshipRole( XMLTree relationRoleTree, String relationRoleId1, String relationRoleId2 )
	{
		XMLTree jRelationRoleTree = new XMLTree( JEUS_RELATIONSHIP_ROLE );
		PrintLog.print(2, JEUS_RELATIONSHIP_ROLE, printFlag );
	
		// set role name
		String relationRoleName = new String();
		XMLTree relationRoleNameTree = relationRoleTree.getFirstElement( EJB_RELATIONSHIP_ROLE_NAME );
		
		if ( relationRoleNameTree == null )
		{
			relationRoleNameTree = new XMLTree(EJB_RELATIONSHIP_ROLE_NAME);
			// the name goes right after the optional description, before the multiplicity
			Vector children = relationRoleTree.getElements();
			children.insertElementAt( relationRoleNameTree, relationRoleTree.getElementCount( "description" ) );
			relationRoleTree.removeAllElements();
			relationRoleTree.addElements( children );
		}

		if( relationRoleNameTree.getValue() != null )
		{
			//Relation Role NAME
			relationRoleName = relationRoleNameTree.getValue();
		}
		else
		{
			// relation Role ID
			relationRoleName = relationRoleTree.getAttribute( ID );
			relationRoleNameTree.setValue( relationRoleName );
			haveToSaveEjbJar = true;
		}
		
		XMLUtil.constructStrictSubtree(jRelationRoleTree,RELATIONSHIP_ROLE_NAME, relationRoleName );
		PrintLog.print( 4, RELATIONSHIP_ROLE_NAME, relationRoleName, printFlag );
		

		// set column-map
		String beanName1 = relationRoleTree.getFirstElement( RELATIONSHIP_ROLE_SOURCE ).getFirstElement( EJB_NAME ).getValue();
		String beanId1 = getBeanIdFromBeanName( beanName1 );
		String[] foreignToPrimary1 = getColumnMap( getBeanTreeFromMap( beanId1 ), relationRoleId1, relationRoleId2 );

		// If either column cannot be resolved the role is written with its name only.
		if( foreignToPrimary1[0] != null && foreignToPrimary1[1] != null )
		{
			XMLTree columnMapTree = new XMLTree(COLUMN_MAP);
			jRelationRoleTree.addElement(columnMapTree);
			PrintLog.print( 4, COLUMN_MAP, printFlag );
	
			XMLUtil.constructStrictSubtree(columnMapTree, FOREIGN_KEY_COLUMN, foreignToPrimary1[0] );
			PrintLog.print( 6, FOREIGN_KEY_COLUMN, foreignToPrimary1[0], printFlag );

			XMLUtil.constructStrictSubtree(columnMapTree, KEY_COLUMN, foreignToPrimary1[1] );
			PrintLog.print( 6, KEY_COLUMN, foreignToPrimary1[1], printFlag );
		}
		
		return jRelationRoleTree;
	}
	/**
	 * Returns {foreign key column, key column, bean name}, all null when no nested entry matches.
	 * A match requires exactly two inputs equal, in order, to the two role ids; a later match
	 * overwrites an earlier one. The outputs href names a table file and a namedGroup there; its
	 * members resolve the foreign column, and its target href names the group in the other table
	 * whose members resolve the key column.
	 */
	private String[] getColumnMap( XMLTree beanTreeFromMap, String relationRoleId1, String relationRoleId2 )
	{
		String[] foreignKeyAndPrimaryKeyAndBeanName = new String[3];

		// relationship mappings are the nested entries with two inputs (the two role ids)
		Enumeration fieldMaps = beanTreeFromMap.elements( NESTED );
		while ( fieldMaps.hasMoreElements() )
		{
			XMLTree fieldMapTree = (XMLTree)fieldMaps.nextElement();
			Vector inputTrees = fieldMapTree.getElement(INPUTS);
			
			if( inputTrees.size() == 2 )
			{
				String relationRoleId1FromMap =	PathParser.getIdFromHref(
						((XMLTree)inputTrees.get(0)).getAttribute( HREF ) ); 
				String relationRoleId2FromMap = PathParser.getIdFromHref(
						((XMLTree)inputTrees.get(1)).getAttribute( HREF ) );
			
				// if input id's are same with id's we want, jeus searchs output id
				if( relationRoleId1.equals( relationRoleId1FromMap ) &&
						relationRoleId2.equals( relationRoleId2FromMap ) )
				{
					String tableRef = fieldMapTree.getFirstElement(OUTPUTS).getAttribute(HREF);
					
					String tableFile = PathParser.getFileNameFromHref(tableRef);
					String namedGroupIdF = PathParser.getIdFromHref(tableRef);
					String beanName = findBeanNameUsingTableFileName( tableFile );
					foreignKeyAndPrimaryKeyAndBeanName[2]= beanName;
					
					XMLTree tableXmlTree = findTableXMLTreeUsingTableFileName(tableFile);
					XMLTree namedGroupTreeF = getNamedGroupFromDbTree(tableXmlTree, namedGroupIdF);
					// members is compared with column ids as one string, so it resolves only when
					// it equals a single column's xmi:id; otherwise the column is null.
					String foreignColumnsId = namedGroupTreeF.getAttribute(MEMBERS);
					foreignKeyAndPrimaryKeyAndBeanName[0] = getColumnNameFromDbTree(tableXmlTree, foreignColumnsId);
					
					//namedGroup/target
					String ref = namedGroupTreeF.getFirstElement(TARGET).getAttribute("href");
					String targetTableFile = PathParser.getFileNameFromHref(ref);
					String namedGroupIdP = PathParser.getIdFromHref(ref);
					
					
					// member in target
					XMLTree targetTablXMLTree = findTableXMLTreeUsingTableFileName(targetTableFile);
					XMLTree namedGroupTreeP = getNamedGroupFromDbTree(targetTablXMLTree, namedGroupIdP);
					String primaryColumnsId = namedGroupTreeP.getAttribute(MEMBERS);
					foreignKeyAndPrimaryKeyAndBeanName[1] = getColumnNameFromDbTree(targetTablXMLTree, primaryColumnsId);
				}
			}
		}
		
		return foreignKeyAndPrimaryKeyAndBeanName;
	}
	/**
	 * Returns the ejb-name of the bean whose map entry outputs to the given table file, taking the
	 * first match; null when no map entry writes to that file.
	 */
	private String findBeanNameUsingTableFileName( String tableFile )
	{
//		 mapTutorial.mapxmi
//		 nesteds
		Enumeration mapBeans = wsEjbTrees[2].elements(NESTED);
		
		while( mapBeans.hasMoreElements() )
		{
			XMLTree mapBeanTree = (XMLTree)mapBeans.nextElement();
			
			String beanIdFromMap =(PathParser.getIdFromHref(
					mapBeanTree.getFirstElement(INPUTS).getAttribute(HREF))); 
			
			String tableFileName = PathParser.getFileNameFromHref(
					mapBeanTree.getFirstElement(OUTPUTS).getAttribute(HREF));
			
			if( tableFileName.equals(tableFile))
			{
				XMLTree beanTree = findBeanTreeUsingBeanId( beanIdFromMap );
				return beanTree.getFirstElement(EJB_NAME).getValue();
			}
		}
		
		return null;
	}
	/**
	 * Finds the nested field mapping whose inputs href id equals the cmp-field id, then resolves
	 * its outputs href id to a column name in the bean's table; null when no mapping or column
	 * matches.
	 */
	private String getColumnNameFromMapBean( XMLTree beanTreeFromMap, XMLTree dbXmlTree, String cmpFiledId )
	{
//		 mapTutorial.mapxmi
//		 nesteds
		Enumeration fieldMaps = beanTreeFromMap.elements(NESTED);
		
		while( fieldMaps.hasMoreElements() )
		{
			XMLTree fieldMapTree = (XMLTree)fieldMaps.nextElement();
			
			String cmpFiledIdFromMap = PathParser.getIdFromHref(
					fieldMapTree.getFirstElement(INPUTS).getAttribute(HREF));
			if(cmpFiledId.equals(cmpFiledIdFromMap))
			{

				String columnIdFromMap = PathParser.getIdFromHref(
						fieldMapTree.getFirstElement(OUTPUTS).getAttribute(HREF));
				
				return getColumnNameFromDbTree( dbXmlTree, columnIdFromMap );
			}
		}
		
		return null;
	}
	
	/**
	 * Searches only the top-level nested entries of the map tree; null when no entry's inputs href
	 * carries the bean id.
	 */
	private XMLTree getBeanTreeFromMap(String beanId)
	{
		Enumeration mapBeans = wsEjbTrees[2].elements(NESTED);
		
		while( mapBeans.hasMoreElements() )
		{
			XMLTree mapBeanTree = (XMLTree)mapBeans.nextElement();
			
			String beanIdFromMap = (PathParser.getIdFromHref(
					mapBeanTree.getFirstElement(INPUTS).getAttribute(HREF))); 
			
			if( beanId.equals(beanIdFromMap))
				return mapBeanTree;
		}
		
		return null;
	}
	
	/**
	 * Matches a column by xmi:id and returns its name attribute, or null when none matches.
	 */
	private String getColumnNameFromDbTree( XMLTree tableXmlTree, String columnsId )
	{
		Enumeration columns = tableXmlTree.elements( COLUMNS );
		
		while ( columns.hasMoreElements() )
		{
			XMLTree columnTree = (XMLTree)columns.nextElement();
			if( columnsId.equals( columnTree.getAttribute( XMI_ID ) ) )
				return columnTree.getAttribute( NAME );
		}
		return null;
	}
	
	
	/**
	 * Returns the namedGroup with the given xmi:id, or null when none matches.
	 */
	private XMLTree getNamedGroupFromDbTree(XMLTree tableXmlTree, String id)
	{
		Enumeration names = tableXmlTree.elements(NAMED_GROUP);
		
		while ( names.hasMoreElements() )
		{
			XMLTree namedGroupTree = (XMLTree)names.nextElement();
			if(id.equals(namedGroupTree.getAttribute(XMI_ID)))
				return namedGroupTree;
		}

		return null;
	}
	
	/**
	 * Table trees start at slot 5, so the file at tableXMLName[i] is wsEjbTrees[5+i]; null when
	 * the name is not among the table files.
	 */
	private XMLTree findTableXMLTreeUsingTableFileName(String tableFileName)
	{
		for(int i = 0 ; i < tableXMLName.length; i++)
		{
			if(tableXMLName[i].equals(tableFileName))
				return wsEjbTrees[5+i];
		}
		return null;
	}

	/**
	 * Resolves a resource-env-ref id to its name value; null when no element has that id.
	 */
	private String findResEnvRefName( XMLTree beanTree, String resEnvRefId )
	{
		Enumeration enumeration = beanTree.elements( RESOURCE_ENV_REF );
		while( enumeration.hasMoreElements() )
		{
			XMLTree resEnvRefTree = (XMLTree)enumeration.nextElement();
			if( resEnvRefId.equals( resEnvRefTree.getAttribute( ID ) ) )
			{
				return resEnvRefTree.getFirstElement( RESOURCE_ENV_REF_NAME ).getValue();
			}
		}
		
		return null;
	}
	/**
	 * Resolves a resource-ref id to its res-ref-name value; null when no element has that id.
	 */
	private String findResRefName( XMLTree beanTree, String resRefId )
	{
		Enumeration enumeration = beanTree.elements( RESOURCE_REF );
		while( enumeration.hasMoreElements() )
		{
			XMLTree resRefTree = (XMLTree)enumeration.nextElement();
			if( resRefId.equals( resRefTree.getAttribute( ID ) ) )
			{
				return resRefTree.getFirstElement( RES_REF_NAME ).getValue();
			}
		}
		
		return null;
	}

	/**
	 * Local refs are searched among ejb-local-ref elements and every other type among ejb-ref
	 * elements; both store the name in ejb-ref-name.
	 */
	private String findEjbRefName
		(XMLTree beanTree, String ejbRefType, String ejbRefId)
	{
		if( ejbRefType.equals("common:EJBLocalRef") )
		{
			Enumeration enumeration = beanTree.elements( EJB_LOCAL_REF );
			while( enumeration.hasMoreElements() )
			{
				XMLTree ejbLocalRefTree = (XMLTree)enumeration.nextElement();
				if( ejbRefId.equals( ejbLocalRefTree.getAttribute( ID ) ) )
				{
					return ejbLocalRefTree.getFirstElement( EJB_REF_NAME ).getValue();
				}
			}
		}
		else
		{
			Enumeration enumeration = beanTree.elements( EJB_REF );
			while( enumeration.hasMoreElements() )
			{
				XMLTree ejbRefTree = (XMLTree)enumeration.nextElement();
				if( ejbRefId.equals( ejbRefTree.getAttribute( ID ) ) )
				{
					return ejbRefTree.getFirstElement( EJB_REF_NAME ).getValue();
				}
			}
		}
		
		return null;
	}


	
	/**
	 * Classifies a bean element: an entity with at least one cmp-field is container-managed, one
	 * without is bean-managed; a session is stateless or stateful by session-type, ignoring case;
	 * message-driven passes through. Anything else, including a session without a matching type,
	 * yields null.
	 */
	private String getBeanTypeFromBeanTree( XMLTree beanTree )
	{
		String roughType = beanTree.getName();
		if( roughType.equals( ENTITY ) )
		{
			/*
			 <cmp-field>
			 */
			Vector temp = beanTree.getElements(CMP_FIELD);
			if( temp.size() > 0 ) return CONTAINER_MANAGED;
			else return BEAN_MANAGED;
		}
		else if( roughType.equals( SESSION ) )
		{
			/*
			 <session-type>Stateless</session-type>
			 */
			XMLTree temp = beanTree.getFirstElement( SESSION_TYPE );
			if( temp != null )
			{
				if( temp.getValue().equalsIgnoreCase( STATELESS ) ) return STATELESS;
				if( temp.getValue().equalsIgnoreCase( STATEFUL ) ) return STATEFUL;
			}
		}
		else if( roughType.equals( MESSAGE_DRIVEN ) )
		{
			return MESSAGE_DRIVEN;
		}
		
		return null;
	}

	/**
	 * Looks for the id among entities first, then sessions, then message-driven beans, returning
	 * the first element whose id attribute matches; null when none does.
	 */
	private XMLTree findBeanTreeUsingBeanId( String wsBeanId )
	{
		XMLTree beansTree = wsEjbTrees[0].getFirstElement( ENTERPRISE_BEANS );
		Vector entities = beansTree.getElements( ENTITY );
		Vector sessions = beansTree.getElement( SESSION );
		Vector mdbs = beansTree.getElement( MESSAGE_DRIVEN );
		
		// entity
		for(int i=0; i<entities.size(); i++ )
		{
			XMLTree aEntity = (XMLTree)entities.get(i);
			
			if( wsBeanId.equals( aEntity.getAttribute( ID ) ) )
				return aEntity;
		}

		//session
		for(int j=0; j<sessions.size(); j++ )
		{
			XMLTree aSession = (XMLTree)sessions.get(j);
			
			if( wsBeanId.equals( aSession.getAttribute( ID ) ) )
				return aSession;
		}

		//mdb
		for(int k=0; k<mdbs.size(); k++ )
		{
			XMLTree aMDB = (XMLTree)mdbs.get(k);
			
			if( wsBeanId.equals( aMDB.getAttribute( ID ) ) )
				return aMDB;
		}
		
		return null;
	}
	
	/**
	 * Reverse of findBeanTreeUsingBeanId: the first bean whose ejb-name value equals the given
	 * name, searched in the same order, gives its id; null when none matches.
	 */
	private String getBeanIdFromBeanName( String beanName )
	{
		XMLTree beansTree = wsEjbTrees[0].getFirstElement( ENTERPRISE_BEANS );
		Vector entities = beansTree.getElements( ENTITY );
		Vector sessions = beansTree.getElement( SESSION );
		Vector mdbs = beansTree.getElement( MESSAGE_DRIVEN );
		
		// entity
		for(int i=0; i<entities.size(); i++ )
		{
			XMLTree aEntity = (XMLTree)entities.get(i);
			
			if( beanName.equals( aEntity.getFirstElement( EJB_NAME ).getValue() ) )
				return aEntity.getAttribute( ID );
		}

		//session
		for(int j = 0; j < sessions.size(); j++)
		{
			XMLTree aSession = (XMLTree)sessions.get(j);
			
			if( beanName.equals( aSession.getFirstElement( EJB_NAME ).getValue() ) )
				return aSession.getAttribute(ID);
		}

		//mdb
		for(int k = 0; k < mdbs.size(); k++)
		{
			XMLTree aMDB = (XMLTree)mdbs.get(k);
			if( beanName.equals( aMDB.getFirstElement(EJB_NAME).getValue() ) )
				return aMDB.getAttribute(ID);
		}
		
		return null;
	}
	
	
	private static String FS = File.separator;
	/**
	 * Extracts the jar named by sourcePath into a WorkingSpace directory beside it, then scans its
	 * META-INF for ejb-jar.xml, the binding file and a backends directory, and parses what it
	 * found into wsEjbTrees. Example: a backends folder with three table files gives eight trees,
	 * slots 0 to 7.
	 */
	public void getXMLTrees( String sourcePath ) throws MigrationException 
	{
		File[] basicFiles = new File[2];
		File[] extFiles = new File[3];
		File[] tableFiles = null;
		
		FileArchive jarHomeArchive = null;
		InputJarArchive jarArchive = null;
		String workingSpaceName = "WorkingSpace";
		// Index 0 is the directory holding the jar, index 1 the jar's file name.
		String[] directoryAndFileName = PathParser.separateDirAndFile( sourcePath );
		String jarDir = directoryAndFileName[0];
		String jarName = directoryAndFileName[1];
		
	    File workingSpace = null;
	    try 
	    {
	    	// The jar is opened from its directory archive and extracted into WorkingSpace, and
	    	// that directory is then opened as the working archive used for later output and
	    	// cleanup.
	    	jarHomeArchive = (FileArchive)FileArchiveFactory.openArchiveStatic( jarDir );
	    	jarArchive = jarHomeArchive.getEmbeddedJarArchive( jarName );
	    	workingSpace = new File(  jarDir + FS + workingSpaceName );
	    	workingSpace.mkdir();
	    	jarArchive.extractArchive( jarHomeArchive, workingSpaceName );
			
	    	jarWorkingArchive = (FileArchive)FileArchiveFactory.openArchiveStatic( jarDir + FS + workingSpaceName );

		} 
	    catch (IOException e) 
		{

			throw new MigrationException( "[Exception] while extracting " + jarName, e );
		}

	    // All descriptors are read from META-INF in the extracted copy, which is also where
	    // saveEjbJar writes.
	    File META_INF =  new File( workingSpace.getAbsolutePath() + FS + "META-INF" );
	    tempDDSaveDir = META_INF.getAbsolutePath();
	    
	    File[] fileList = META_INF.listFiles();
		for(int i = 0 ; i < fileList.length; i++)
		{
			File file = fileList[i];
			if(file.getName().equals("ejb-jar.xml"))
				basicFiles[0] = file;
			else if (file.getName().equals("ibm-ejb-jar-bnd.xmi"))
				basicFiles[1] = file;
			else if (file.getName().equals("backends"))
			{
				// Only the first entry that listFiles returns under backends is read as the folder
				// holding map, db, schema and table files.
				File dbDir[] = file.listFiles();
				
				//dbTempFolder
				File[] dbFiles = dbDir[0].listFiles();
				Vector tableFileVector = new Vector();
				Vector tableFileNameVector = new Vector();
				
				for(int j=0; j<dbFiles.length;j++)
				{
					File aFile = dbFiles[j];
					
					// Files are chosen by suffix; if several share a suffix, the last one listed
					// fills the slot. Every table file is kept, in listing order.
					if(aFile.getName().endsWith(".mapxmi"))
						extFiles[0] = aFile;
					else if(aFile.getName().endsWith(".dbxmi"))
						extFiles[1] = aFile;
					else if(aFile.getName().endsWith(".schxmi"))
						extFiles[2] = aFile;
					else if(aFile.getName().endsWith(".tblxmi"))
					{
						tableFileVector.add( aFile );
						tableFileNameVector.add( aFile.getName() );
					}
					
				}//for(int j=0; j<dbFiles.length;j++)
				
				tableFiles = (File[])tableFileVector.toArray(new File[0]);
				tableXMLName = (String[])tableFileNameVector.toArray(new String[0]);
			}//else if (file.getName().equals("backends"))
		}//for(int i = 0 ; i < fileList.length; i++)
		
		
		int count;
		File[] xmlFiles;
		// tableFiles is non-null only when a backends directory was seen; then slots 2 to 4 take
		// the map, db and schema files and slot 5 onward the table files.
		if( tableFiles != null )
		{
			count = 5 + tableFiles.length;
			wsEjbTrees = new XMLTree[count];
			xmlFiles = new File[count];
			for ( int i = 0; i < count; i++ )
			{
				if ( i < 2 )
					xmlFiles[i] = basicFiles[i];
				else if ( i < 5 )
				{
					xmlFiles[i] = extFiles[i-2];
				}				else 
				{
					xmlFiles[i] = tableFiles[i-5];
				}
			}
		}
		else
		{
			// Without backends only ejb-jar.xml and the binding file are parsed, so trees 2 onward
			// do not exist.
			count = 2;
			wsEjbTrees = new XMLTree[count];
			xmlFiles = basicFiles;
		}
		for ( int i = 0; i < count; i++ )
		{
			// A slot the scan left null, such as a missing ejb-jar.xml, makes
			// makeXMLTreeFromXMLFile fail with a MigrationException naming that tree.
			wsEjbTrees[i] = makeXMLTreeFromXMLFile( xmlFiles[i], getXMLName(i) ); 
		}
	}
	
	/**
	 * Parses one file into an XMLTree. A missing file, a parser JeusException or any other failure
	 * is rethrown as a MigrationException that names treeName.
	 */
	private XMLTree makeXMLTreeFromXMLFile( File xmlFile, String treeName ) throws MigrationException 
	{
		XMLTree xmlTree = new XMLTree();
		InputStream in = null;
		XMLUtil xmlUtil = new XMLUtil();
		try 
		{
			in = new FileInputStream( xmlFile );
			xmlTree = xmlUtil.process( in, false, -1);
		}
		catch ( JeusException e ) 
		{
			e.printStackTrace();
			// The JeusException parameter becomes the message of the wrapped cause.
			Exception e1 = new Exception((String)e.getParameter(), e);
			throw new MigrationException( "[Exception] while constructing " + treeName + " xml tree", e1 );
		}
		catch( FileNotFoundException fnf )
		{
			throw new MigrationException( "[Exception] " + treeName + " not found", fnf );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new MigrationException( "[Exception] while constructing " + treeName + " xml tree", e );
		}
		
		return xmlTree;
	}

	/**
	 * Labels for error messages: slots 0 to 4 use the fixed names, slot 5 onward uses the table
	 * file name at index i-5.
	 */
	public String getXMLName( int i )
	{
		if( i < 5 )
			return xmlName[i];
		else
			return tableXMLName[i-5];
	}
	/**
	 * One connection factory and destination combination already reported in JMSMainMessage.
	 */
	public class MdbInfo
	{
		String conFactoryType;
		String conFactoryName;
		String destinationName;
		
		MdbInfo( String conFactoryType, String conFactoryName, String destinationName )
		{
			this.conFactoryType = conFactoryType;
			this.conFactoryName = conFactoryName;
			this.destinationName = destinationName;
		}
		/**
		 * Field-by-field equality used by makeJMSWarningMessage to skip duplicates.
		 */
		private boolean eqauls(MdbInfo mdbInfo)
		{
			if( conFactoryType.equals( mdbInfo.conFactoryType ) &&
					conFactoryName.equals( mdbInfo.conFactoryName ) &&
					destinationName.equals( mdbInfo.destinationName ) )
				return true;
			
			return false;
		}
	}
	
	/**
	 * One vendor and data source pair already reported in JEUSMainMessage; datasource may be null
	 * when no data source was found.
	 */
	public class DBInfo
	{
		String vendor;
		String datasource;
		
		DBInfo( String vendor, String datasource )
		{
			this.vendor= vendor;
			this.datasource = datasource;
		}
		
		private boolean eqauls( DBInfo dbInfo )
		{
			// Vendors must be equal strings; data sources are equal when both are null or equal
			// strings.
			if( vendor.equals( dbInfo.vendor ) && ( datasource == null ? dbInfo.datasource == null : datasource.equals( dbInfo.datasource ) ) )
				return true;
			else
				return false;
		}
	}
}
