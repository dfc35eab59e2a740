/*
 * Converts a WebLogic domain's config.xml into JEUS configuration under
 * WIOParameters.CONFIG_DIR/<node>: JEUSMain.xml, plus EJBMain.xml, WEBMain.xml and JMSMain.xml in
 * engine directories named node_type_domain, each written by xsltConverter.main.
 * convertDomainToJeus validates its inputs, resolves the domain directory, reads the domain name
 * from config.xml, creates the engine directories, then runs the transformations. A failed
 * transformation is printed and the next one still runs. The state is kept in static fields, so
 * getJeusMainFilePath and the module conversions see the node, domain and DTD flag from the last
 * conversion.
 */
package jeus.tool.converter.weblogicxslt.wltojeus;

import java.io.File;
import java.io.IOException;

import jeus.tool.converter.weblogicxslt.xslt.CommonMethod;
import jeus.tool.converter.weblogicxslt.xslt.xsltConverter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.util.FileUtil;
import jeus.util.JeusException;

/**
 * Domain을 변환하는 클래스 
 *
 */
public class WLDomainToJeus
{
	public static String JEUS_HOME = WIOParameters.JEUS_HOME; // jeus home
	public static String FS = WLParameter.FS;	// file separator
	/**
	 * Stays empty until createEngineDirectory assigns it.
	 */
	private static String DOMAIN_NAME = "";
	/**
	 * Copied from WIOParameters.HOST_NAME once, at class initialization; later changes to
	 * HOST_NAME are not seen.
	 */
	private static String NODE_NAME = WIOParameters.HOST_NAME;
	private static String DOMAIN_DIR = "";
	public static boolean LocalDtd = false;


	public void convertDomainToJeus(String domainDIR, boolean localDtd, boolean merge) throws Exception
	{
		String msg = null;
		LocalDtd = localDtd;

		System.out.println("(step0) check if domain directory and jeus home is set");
		if(domainDIR == null)
		{
			msg = "Domain Directory must be set";
			System.out.println(msg);
			throw new Exception(msg);
		}

		if(JEUS_HOME == null)
		{
			msg = "JEUS HOME must be set";
			System.out.println(msg);
			throw new Exception(msg);
		}

		// A bare name such as "mydomain" is resolved against the working directory, giving
		// "<cwd>/./mydomain" because the absolute path of "." keeps the dot.
		if(domainDIR.lastIndexOf(FS) == -1)
		{
			File parentDir = new File(".");
			DOMAIN_DIR = parentDir.getAbsolutePath()+FS+domainDIR;
		}
		else
		{
			DOMAIN_DIR = domainDIR;
		}

		// JEUSMain.xml이 없는 경우 exception을 날린다.
		if(merge)
		{
			File jeusMain = new File(WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+"JEUSMain.xml");

			if(!jeusMain.exists())
			{
				throw new JeusException(jeusMain.getPath()+" does not exist!!");
			}
		}
		else
		{
			// create node name directory
			File nodeDir = new File(WIOParameters.CONFIG_DIR+FS+NODE_NAME);

			if(!nodeDir.exists())
			{
				nodeDir.mkdir();
			}
		}

		// the engines are named after the domain (the Name of config.xml's Domain element)
		createEngineDirectory(getDomainName(DOMAIN_DIR+FS+"config.xml"));

		try
		{
			String xslType = "domain";
			// Both modes write to the same JEUSMain.xml path; localDtd is passed as the text
			// "true" or "false".
			if(merge) xslType = "domain-merge";
			xsltConverter.main
				(new String[] {xslType, DOMAIN_DIR+FS+"config.xml", WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+"JEUSMain.xml", Boolean.toString(localDtd)});
		}
		catch(Exception e)
		{
			System.out.println("failed to convert JeusMain");
			e.printStackTrace();
		}

		// The two arrays are parallel: index i pairs an engine type with its output file, so they
		// must keep the same length and order.
		String[] engineTypes = {"ejb", "servlet", "jms"};
		String[] engineXMLs = {"EJBMain.xml", "WEBMain.xml","JMSMain.xml"};

		for(int i=0;i<engineTypes.length;i++)
		{
			// DOMAIN_NAME was set by createEngineDirectory above, so for node "node1" and domain
			// "mydomain" this yields node1_ejb_mydomain, matching the directory already created.
			String engineName = NODE_NAME+"_"+engineTypes[i]+"_"+DOMAIN_NAME;
			String engineDirName = WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+engineName;

			try
			{
				xsltConverter.main(
					new String[] { engineTypes[i], DOMAIN_DIR+FS+"config.xml", engineDirName+FS+engineXMLs[i]});
			}
			catch(Exception e)
			{
				System.out.println("failed to convert "+engineXMLs[i]);
				e.printStackTrace();
			}
		}
	}

	/** The Name of the Domain element of a WebLogic config.xml. */
	static String getDomainName(String configPath) throws Exception
	{
		// DOM getAttribute returns "" when Name is absent, which would make engine names end in an
		// underscore.
		javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
		// the DTD of config.xml is not needed to read one attribute
		builder.setEntityResolver(new org.xml.sax.EntityResolver()
		{
			public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
			{
				// Every external entity, not only the DTD, resolves to empty content.
				return new org.xml.sax.InputSource(new java.io.StringReader(""));
			}
		});
		return builder.parse(new File(configPath)).getDocumentElement().getAttribute("Name");
	}

	public void createEngineDirectory(String domainName)
	{
		DOMAIN_NAME = domainName;
		String[] engineTypes = {"_ejb_","_servlet_", "_jms_"};

		for(int i=0;i<engineTypes.length;i++)
		{
			// engine 디렉토리를 만든다.
			String engineName = NODE_NAME+engineTypes[i]+domainName; 
			String engineDirName = WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+engineName;

			File engineDir = new File(engineDirName);
			// mkdir returns false without error when the directory already exists, so repeated
			// runs reuse it.
			engineDir.mkdir();
		}
	}

	/**
	 * In local-DTD mode the path comes from CommonMethod and is null if that call throws;
	 * otherwise JEUSMain.xml is copied to JEUSMain.xml.temp and that path is returned even when
	 * the copy failed.
	 */
	public static String getJeusMainFilePath()
	{
		String output = null;
		if(LocalDtd)
		{
			try
			{
				output = CommonMethod.getFileNameWithLocalDtd(WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+"JEUSMain.xml", "jeus-main-config.dtd");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				FileUtil.copy(WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+"JEUSMain.xml", WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+"JEUSMain.xml.temp");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			output = WIOParameters.CONFIG_DIR+FS+NODE_NAME+FS+"JEUSMain.xml.temp";
		}


		return output;
	}

	public boolean isLocalHost(String nodeName)
	{
		if(nodeName.equals(NODE_NAME))
		{
			return true;
		}
		return false;
	}

	public String getLocalHost()
	{
		return NODE_NAME;
	}

	public String getNodeName()
	{
		return NODE_NAME;
	}

	public String convertEARModule(String sourcePath)
	{
		ProcessConversion2 con = new ProcessConversion2();
		String targetPath = "";
		try
		{
			// Type 0 is passed for an EAR. On failure the four-letter string "null" is returned,
			// not a null reference.
			targetPath = con.convertModule(0, sourcePath, null, false, LocalDtd);
			System.out.println("Convert "+sourcePath+" to "+targetPath+" successfully\n");
		}
		catch(JeusException e)
		{
			System.out.println("Fail to convert "+sourcePath);
			System.out.println("detail : "+e.getMessage()+"\n");

			return "null";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "null";
		}

		return targetPath;
	}

	public void noticeApplication(String name)
	{
		System.out.println("[NOTICE] "+name+" is an application name which already exists in JEUSMain.xml.\n"
			+"Remove one of two <application> elements which have the same <name> element");
	}

	public void noticeDatabase(String name)
	{
		System.out.println("[NOTICE] "+name+" is an export name which already exists in JEUSMain.xml.\n"
			+"Remove one of two <database> elements which have the same <export-name> element");
	}

	public void noticePassword(String name)
	{
		System.out.println("[NOTICE] Write password of which  has a "+name+" Name element in JEUSMain.xml");
	}

	public boolean convertJARModule(String domainName, String sourceDir, String moduleName)
	{
		ProcessConversion2 con = new ProcessConversion2();

		// Passes true and the EJB engine name, such as node1_ejb_mydomain for domain mydomain,
		// before the conversion starts.
		WLEJBToJeus.setVariable(true, NODE_NAME+"_ejb_"+domainName);

		String targetPath = "";

		try
		{
			// Type 1 is passed, with the module path built as sourceDir, separator, moduleName.
			targetPath = con.convertModule(1, sourceDir+FS+moduleName, null, false, LocalDtd);
			System.out.println("Convert "+sourceDir+FS+moduleName+" to "+targetPath+" successfully\n");
			return true;
		}
		catch(JeusException e)
		{
			System.out.println("Fail to convert "+sourceDir+FS+moduleName);
			System.out.println("detail : "+e.getMessage()+"\n");

			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void noticeConFacType(String conFacName)
	{
		System.out.println("[NOTICE] connection-factory of which name is "+conFacName+" doesn't have a type element");
		// This only prints the message; no value is assigned here.
		System.out.println(" assigned a default value QUEUE ");
	}
}
