/*
 * Round-trips descriptor XML files through their converters and compares each result with its
 * source. main takes one argument: all checks every recognized file in the sample directory, clean
 * deletes generated files there, and anything else is treated as a file path. fineType maps a file
 * name to an index shared by both name arrays. check loads the file, saves it to a _result.xml
 * sibling and hands both paths to CompareMain, which prints the differences.
 */
package jeus.tool.descvalidation;

import java.io.File;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.converter.common.StringUtil;
import jeus.tool.descvalidation.compareXmlFiles.CompareMain;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class CheckXmlAndDes
{
	private static final String fs = System.getProperty ("file.separator");
	
	/**
	 * Index i pairs with converter_list[i], and fineType takes the first prefix match, so
	 * application-client must stay before application.
	 */
	static String[] xml_type_list = { "JEUSMain", "file-realm", "EJBMain", "WEBMain", "JMSMain",
				"jeus-ejb-dd", "ejb-jar", "jeus-web-dd", "web", "jeus-client-dd", "application-client",
				"application", "ra", "tool-option", "JNLPMain", "jnlp" };

	static String[] converter_list = { "JeusSystemConfigConverter","FileRealmDescriptorConverter",
				"EJBMainConfigConverter", "WebContainerConfigConverter", "JMSDescriptorConverter",
				"EJBDescriptorConverter", "EJBModuleDescriptorConverter", "WIOWEBDescriptorConverter",
				"WebAppDescriptorConverter", "ClientContainerDescriptorConverter",
				"ApplicationClientDescriptorConverter",
				"ApplicationDescriptorConverter", "RARModuleDescriptorConverter", "ToolOptionConverter", 
				"JNLPResourceDescriptorConverter", "JNLPDescriptorConverter" };
	/** directory : $JEUS_HOME/xml/
	 *  the sample xml files checked by this tool are in this directory.
	 */
	public static File sampleXMLRoorDir = new File ( JeusProperties.JEUS_HOME + fs +"xml");
	

	public static void main (String[] args)
	{
		try
		{
			if ( args.length != 1 )
			{
				printHelp();
				return;
			}
			if ( args[0].equals ("all") )
			{
				checkAll();
				return;				
			}
			if ( args[0].equals ("clean") )
			{
				cleanAll();
				return;
			}
			String filePath = args[0];
			String[] DirAndFile = StringUtil.separatePath(filePath);
			// Only the file-name part selects the type; an unrecognized name falls through to the
			// help text.
			int xmlType = fineType(DirAndFile[1]);
			if ( xmlType != -1)
			{
				check ( xmlType, filePath );
				return;
			}
			
			printHelp();
		}
		catch ( Exception e)
		{
			if ( e instanceof JeusException || e instanceof XMLConverterException )
				System.out.println(((JeusException)e).getParameter());
			e.printStackTrace();
		}
	}

	
	private static void check ( int xmlType, String filePath ) throws Exception
	{
		String[] dirAndFile = StringUtil.separatePath(filePath);
		System.out.println ( " " + dirAndFile[0] + fs + dirAndFile[1] );

		Class converterClass = findXmlConverter ( xmlType );	
		XMLConverter sourceConverter =(XMLConverter) converterClass.newInstance();
		
		Object 	descObject =sourceConverter.load (filePath );
		// Cuts the name at its first .xml, so ejb-jar.xml becomes ejb-jar_result.xml in the same
		// directory.
		String resultFilePath = dirAndFile[0] + fs + dirAndFile[1].substring ( 0, dirAndFile[1].indexOf(".xml")) + "_result.xml";
		sourceConverter.save ( resultFilePath , descObject);
		//compare between two files
		CompareMain.main (new String[] { filePath, resultFilePath });
	}
	
	
	/**
	 * Indexes 7 and 13, jeus-web-dd and tool-option, load from jeus.tool.manager.xml; all others
	 * load from jeus.tool.common.xml.
	 */
	private static Class findXmlConverter ( int xmlType ) throws ClassNotFoundException
	{
		Class converterClass;
		//if it is jeus-web-dd.xml or tool-option.xml
		if ( xmlType == 7 ||  xmlType == 13)
			converterClass = Class.forName  ("jeus.tool.manager.xml." + converter_list[xmlType] );				
		else
			converterClass = Class.forName  ("jeus.tool.common.xml." + converter_list[xmlType] );				
		return converterClass;
	}
	
	private static void checkAll () throws Exception
	{
		File[] files = sampleXMLRoorDir.listFiles();
		if ( files == null ) return;
		for(int i=0; i<files.length; i++)
		{
			// Skips earlier outputs, since a name like jeus-web-dd_result.xml would otherwise
			// match a type.
			if(files[i].getName().indexOf("result")>-1) continue;
			int type = fineType ( files[i].getName());
			if ( type != -1 )
			{
				check ( type, files[i].getPath());
			}
		}		
	}
	private static void cleanAll ()
	{
		File[] files = sampleXMLRoorDir.listFiles();
		if ( files == null ) return;
		for(int i=0; i<files.length; i++)
		{
			//result file or backup file are deleted
			if ( files[i].getName().indexOf("_result")>-1 || files[i].getName().endsWith(".bak"))
			{
				files[i].delete();
			}
		}		
	}
	/**
	 * Case-sensitive prefix match plus .xml suffix: application-client.xml gives 10, webapp.xml
	 * gives 8 and EJBMain.xml gives 2.
	 */
	private static int fineType ( String fileName )
	{
		for ( int i = 0; i<xml_type_list.length; i++)
			if ( fileName.startsWith(xml_type_list[i]) && fileName.endsWith(".xml"))
				return i;
		return  -1;
	}
	private static void printHelp()
	{
		System.out.println("1. check all");
		System.out.println("   all of the files under " + sampleXMLRoorDir + " are checked");
		System.out.println("2. check clean");
		System.out.println("   all of the unnecessary files under " + sampleXMLRoorDir + " are deleted");
		System.out.println("3. check xml-path");
		System.out.println("   xml file name should be one of the followings");
		for ( int i=0; i<xml_type_list.length; i++)
			System.out.println ("    " + xml_type_list[i]);
	}
}
