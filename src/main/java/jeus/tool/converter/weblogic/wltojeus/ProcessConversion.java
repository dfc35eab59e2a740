/*
 * Turns one WebLogic EJB or web module, already extracted into a working space, into JEUS
 * deployment descriptors. Type code 1 selects META-INF and the .jar suffix, and code 2 selects
 * WEB-INF and .war. The module name is the archive's file name with that suffix cut off. That
 * name, the archive path and the descriptor directory go to WLEJBToJeus or WLWEBToJeus.
 */
package jeus.tool.converter.weblogic.wltojeus;

import java.io.File;

import jeus.util.StringUtil;

public class ProcessConversion extends jeus.tool.converter.common.ModuleConversion
{
	public ProcessConversion() { }

	public void convertJeusDD(int moduleType, String jarSourcePath, File workingSpace) throws Exception
	{
		String META_INF = null;
		String ModuleExtension = null;
		
		// 1 : EJB module, 2 : WEB module
		if(moduleType == 1)
		{
			META_INF = (new StringBuffer()).append(workingSpace.getAbsolutePath()).append(FS).append("META-INF").toString();
			ModuleExtension = ".jar";
		}
		else if(moduleType == 2)
		{
			META_INF = (new StringBuffer()).append(workingSpace.getAbsolutePath()).append(FS).append("WEB-INF").toString();
			ModuleExtension = ".war";
		}

		// Element 1 of the split result is used as the file-name part of the archive path.
		String[] temps = StringUtil.separateDirAndFile(jarSourcePath);
		
		int index;

		// lastIndexOf cuts only the final occurrence, so orders.jar gives orders and a.jar.jar
		// gives a.jar; a name without the suffix is kept whole.
		index = temps[1].lastIndexOf(ModuleExtension);
		String moduleName;

		if(index != -1)
		{
			moduleName = temps[1].substring(0, index);
		}
		else
		{
			moduleName = temps[1];
		}
		
		if(moduleType == 1)
		{
			WLEJBToJeus con = new WLEJBToJeus();
			con.generateJeusDD(jarSourcePath, moduleName, META_INF);
		}
		else if(moduleType == 2)
		{
			WLWEBToJeus con = new WLWEBToJeus();
			// WLWEBToJeus.generateJeusDD has an empty body, so for web modules this call leaves
			// the WEB-INF directory as it is.
			con.generateJeusDD(jarSourcePath, moduleName, META_INF);
		}
	}

	/**
	 * The conversion step of ModuleConversion: the module's archive lies beside the working space
	 * it was extracted to.
	 */
	public void convertJeusDD(int moduleType, File workingSpace, String sourceFileName) throws Exception
	{
		// The archive is looked up beside the working space, e.g. working space convert/app with
		// source name app.war gives convert/app.war.
		convertJeusDD(moduleType, new File(workingSpace.getParentFile(), sourceFileName).getAbsolutePath(), workingSpace);
	}
}
