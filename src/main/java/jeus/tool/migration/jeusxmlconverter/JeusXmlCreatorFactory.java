/*
 * Chooses the JeusXmlCreator that builds the EJB descriptor, keyed on jeusType. jeusType starts as
 * JEUS4 and nothing shown here changes it, so createEjbDdCreator hands back a Jeus42EjbDesCreator.
 */
package jeus.tool.migration.jeusxmlconverter;

import jeus.deploy.archivist.FileArchive;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.migration.jeusxmlconverter.ejb.Jeus42EjbDesCreator;

public class JeusXmlCreatorFactory {
	private final int JEUS4 = 0;
	private final int JEUS5 = 1;
	private int jeusType = JEUS4;
	
	/**
	 * outputFileName is passed on as the creator's save directory, the folder that receives
	 * jeus-ejb-dd.xml.
	 */
	public JeusXmlCreator createEjbDdCreator(XMLTree iputXml, String outputFileName, FileArchive jarWorkingArchive, String moduleSavePath, String jeusMainMes, String jmsMainMes, String warningMes) {
		JeusXmlCreator jeusEjbDesCreator = null;
		
		switch (jeusType) {
		case JEUS4:			
			jeusEjbDesCreator = new Jeus42EjbDesCreator(
					iputXml, outputFileName, jarWorkingArchive, moduleSavePath, jeusMainMes, jmsMainMes, warningMes);			
			break;
		}
		
		return jeusEjbDesCreator;
	}

}
