/*
 * Converts WebLogic descriptors of an unpacked module into JEUS descriptors, then removes ".temp"
 * files from the descriptor directory. Types 1 and 4 use META-INF with the EJB converter, type 2
 * uses WEB-INF with the web converter, and any other type does nothing.
 */
package jeus.tool.converter.weblogicxslt.wltojeus;

import java.io.File;

import jeus.tool.converter.common.ModuleConversion2;

public class ProcessConversion2 extends ModuleConversion2
{
	public void convertJeusDD(int type, String procDir, File original, boolean localDTD) throws Exception
	{
		String META_INF = null;
		// The EJB converter runs only when weblogic-ejb-jar.xml exists, and its last argument is
		// false only for type 4.
		if(type == 4 || type == 1)
		{
			META_INF = original.getAbsolutePath() + FS + "META-INF";
			WLEJBToJeus con = new WLEJBToJeus();
			File test = new File(META_INF + FS + "weblogic-ejb-jar.xml");
			if(test.exists())
				con.generateJeusDD(META_INF, procDir, localDTD, type != 4);
			deleteTempFile(META_INF);
		}
		else if(type == 2)
		{
			META_INF = original.getAbsolutePath() + FS + "WEB-INF";
			WLWEBToJeus con = new WLWEBToJeus();
			con.generateJeusDD(META_INF, procDir, localDTD, true);
			deleteTempFile(META_INF);
		}
	}
	
	public void deleteTempFile(String META_INF)
	{
		File METAINF = new File(META_INF);
		File[] fileList = METAINF.listFiles();
		// Only the directory's top level is scanned; subdirectories are not entered.
		for(int i=0;i<fileList.length;i++)
		{
			File file = fileList[i];
			if(file.getName().endsWith(".temp"))
			{
				file.delete();
			}
		}
	}
}
