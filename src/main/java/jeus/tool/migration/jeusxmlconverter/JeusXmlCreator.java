package jeus.tool.migration.jeusxmlconverter;

import java.io.IOException;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.tool.migration.util.MigrationException;
import jeus.tool.migration.util.PathParser;

/*
 * This abstract class says JeusXmlCreator.<br>
 * JeusXmlCreator writes jeus xml file such as jeus-ejb-dd.xml, 
 * jeus-web-dd.xml, and so on. After writing jeus xml file, 
 * it modifies "WorkingArchive" to "SavePath".<br>
 *
 */

public abstract class JeusXmlCreator {
	
	public FileArchive workingArchive;
	private String moduleSavePath;
	
	/**
	 * saveFullPath is a full path; one without File.separator saves into the current working
	 * directory.
	 */
	public JeusXmlCreator(FileArchive workingArchive,
								String saveFullPath) {
		this.workingArchive = workingArchive;
		this.moduleSavePath = saveFullPath;
	}
	
	public abstract void writeXML() throws MigrationException;
	
	/**
	 * Jars the working archive into the last path segment inside its directory, then deletes the
	 * working archive on success and on IOException alike.
	 */
	public void saveModule() throws MigrationException {
		String[] savePath = PathParser.separateDirAndFile(moduleSavePath);
		String targetDir = savePath[0];
		String targetFile = savePath[1];
		
		FileArchive jarTargetArchive = null;
		try {
			jarTargetArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(targetDir);
			workingArchive.jarArchive(jarTargetArchive, targetFile);
			workingArchive.delete();
		} catch (IOException e) {
			workingArchive.delete();
			throw new MigrationException("[Exception] while saving "+targetFile, e);
		}
	}
}
