/*
 * Writes a prepared EJB XMLTree to jeus-ejb-dd.xml in a given directory, then prints setup notes
 * for JeusMain.xml and JMSMain.xml. The inherited saveModule can then jar the working archive to
 * the module save path.
 */
package jeus.tool.migration.jeusxmlconverter.ejb;

import java.io.File;

import jeus.deploy.archivist.FileArchive;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreator;
import jeus.tool.migration.util.MigrationException;

public class Jeus42EjbDesCreator extends JeusXmlCreator {
	private XMLTree ejbDDTree;
	private File jeusEjbDdFile;
	private static String FS = File.separator;
	private String jeusMessage;
	private String jmsMessage;
	private String warningMessage;
	
	public Jeus42EjbDesCreator(XMLTree inputXml, String saveDir, 
			FileArchive jarWorkingArchive, String moduleSavePath, String jeusMainMes, String jmsMainMes, String warningMes)
	{
		super(jarWorkingArchive, moduleSavePath);
		ejbDDTree = inputXml;
		// The platform separator joins the directory and the fixed file name, e.g. saveDir
		// "/tmp/out" on Unix gives /tmp/out/jeus-ejb-dd.xml.
		jeusEjbDdFile = new File(saveDir+FS+"jeus-ejb-dd.xml");
		jeusMessage = jeusMainMes;
		jmsMessage = jmsMainMes;
		warningMessage = warningMes;
	}
	
	public void writeXML() throws MigrationException {
		XMLUtil xmlUtil = new XMLUtil();
		try {
			xmlUtil.saveWIO(ejbDDTree, 1107, jeusEjbDdFile);
		} catch (Exception e) {
			// On any write failure the working archive is deleted before the exception is
			// rethrown, so the archive is already gone when the caller sees the
			// MigrationException.
			workingArchive.delete();
			throw new MigrationException("[Exception] while saving jeus-ejb-dd.xml file", e);
		}
		
		this.printWarningMessage();
	}
	
	private void printWarningMessage() {
		// The banner prints only when the JeusMain or JMSMain message has text. A warning on its
		// own, with both of the others null or empty, prints nothing at all.
		if ( ((jeusMessage != null) && !jeusMessage.equals("")) || ((jmsMessage != null) && !jmsMessage.equals("")) ) {
			System.out.println("\n #########################################");
			if ( (jeusMessage != null) && !jeusMessage.equals("")) {
				System.out.println(" please set the followings in JeusMain.xml");
				System.out.println(jeusMessage);
			}
			
			if ( (jmsMessage != null) && !jmsMessage.equals("")) {
				System.out.println(" please set the followings in JMSMain.xml");
				System.out.println(jmsMessage);
			}
			
			if ( (warningMessage != null) && !warningMessage.equals("")) {
				System.out.println();
				System.out.println(warningMessage);
			}
			
			System.out.println(" #########################################\n");
		}
	}

}
