/*
 * Creates and removes the builder's assembly and EAR working directories, whose paths come from
 * Constants. It also unpacks an EAR directory tree into the assembly directory. Each make method
 * also creates missing parents, and each remove method deletes recursively only when the directory
 * exists.
 */
package jeus.tool.builder.util;

import java.io.File;
import java.io.IOException;

import jeus.tool.builder.Constants;
import jeus.tool.util.FileUtil;
import jeus.util.JarExtractor;

public class FileUtils {

	public static void makeAssemblyDir() {
		File dir = new File( Constants.JEUS_ASSEMBLY_DIR );
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
	}

	public static void makeEarArchiveDir() {
		File dir = new File( Constants.JEUS_ASSEMBLY_EAR_DIR );
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
	}

	public static void makeAppInfAndClassesDir() {
		File dir = new File( Constants.JEUS_ASSEMBLY_EAR_DIR + Constants.FS
				+ Constants.DIR_APP_INF_CLASSES );
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
	}

	public static void makeAppInfAndLibDir() {
		File dir = new File( Constants.JEUS_ASSEMBLY_EAR_DIR + Constants.FS
				+ Constants.DIR_APP_INF_LIB );
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
	}

	public static void removeAssemblyDir() {
		File dir = new File( Constants.JEUS_ASSEMBLY_DIR );
		if ( dir.exists() ) {
			jeus.util.file.FileUtils.deleteDirectoryRecursively( dir );
		}
	}

	public static void removeEarArchiveDir() {
		File dir = new File( Constants.JEUS_ASSEMBLY_EAR_DIR );
		if ( dir.exists() ) {
			jeus.util.file.FileUtils.deleteDirectoryRecursively( dir );
		}
	}

	/**
	 * Walks targetDir recursively. targetDir must be an existing directory under
	 * JEUS_ASSEMBLY_EAR_DIR, because listFiles gives null otherwise and each relative path is cut
	 * after that prefix plus one separator. Example: EAR dir ear and file ear/lib/a.jar give
	 * lib/a.jar, which is then placed under the assembly dir.
	 */
	public static void extractEmbeddedContentsFromEAR(File targetDir) throws IOException {
		JarExtractor extractor = new JarExtractor();
		File[] childFiles = targetDir.listFiles();
		for (int i = 0; i < childFiles.length; i++) {
			if(childFiles[i].isDirectory()){
				extractEmbeddedContentsFromEAR(childFiles[i]);
			}else{
				String sourceFilePath = childFiles[i].toString();
				String targetFilePathFromRoot = sourceFilePath.substring(Constants.JEUS_ASSEMBLY_EAR_DIR.length() + 1);
				String targetFilePath = Constants.JEUS_ASSEMBLY_DIR + File.separatorChar + targetFilePathFromRoot;  
				// Exploded entries and any path containing APP-INF or META-INF past its first
				// character are copied as files. Every other file is unjarred into a directory
				// named after it.
				if (jeus.util.file.FileUtils.isExploded(sourceFilePath) 
						|| sourceFilePath.indexOf("APP-INF") > 0
						|| sourceFilePath.indexOf("META-INF") > 0 ) {	
					FileUtil.copy(sourceFilePath, targetFilePath);
				}else{
					File tempDir = new File(targetFilePath);
					if(!tempDir.exists())
						tempDir.mkdirs();
					extractor.unJar(sourceFilePath, tempDir.toString(), true);
				}
			}	
		}
	}
}
