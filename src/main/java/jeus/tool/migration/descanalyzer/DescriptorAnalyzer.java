/*
 * Declares the two steps of descriptor analysis: reading an input XML file into an XMLTree, then
 * getting from a factory the JeusXmlCreator that writes the result. Both steps report failure as
 * MigrationException.
 */
package jeus.tool.migration.descanalyzer;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreator;
import jeus.tool.migration.jeusxmlconverter.JeusXmlCreatorFactory;
import jeus.tool.migration.util.MigrationException;

/**
 * 
 * Interface for descriptor analyzer<br>
 *
 */
public interface DescriptorAnalyzer {
	/*
	 * 
	 * @Param inputFileName input xml file name<br>
	 * @Param outputFileName
	 */
	public XMLTree generatorInputDes(String inputFileName , String outputFileName) throws MigrationException;
	
	public JeusXmlCreator getXmlCreator(JeusXmlCreatorFactory factory, String outputFilePath, String moduleSavePath, boolean printFlag) throws MigrationException;
}
