/*
 * Opens and fills deployment archives for the builder's assembly directories. The two getters
 * first create their directory, then open it as a file-backed archive. createManifestFile writes a
 * main manifest with version 1.0, and getArchiveClasspath calls it when an archive has no
 * manifest. extractArchive copies every entry of a jar into a directory archive and stops on any
 * entry whose canonical path leaves the destination.
 */
package jeus.tool.builder.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.tool.builder.Constants;

public class ArchiveUtil {

	public static AbstractArchive getAssemblyFileArchive() throws IOException {
		FileUtils.makeAssemblyDir();
		return FileArchiveFactory.openArchiveStatic( Constants.JEUS_ASSEMBLY_DIR );
	}

	public static AbstractArchive getEarArchiveFileArchive() throws IOException {
		FileUtils.makeEarArchiveDir();
		return FileArchiveFactory
				.openArchiveStatic( Constants.JEUS_ASSEMBLY_EAR_DIR );
	}

	public static void createManifestFile(AbstractArchive archive)
			throws IOException {
		// The stream is handed back through closeEntry in the finally block, so the entry is
		// closed even when writing the manifest fails.
		OutputStream os = archive.addEntry( "META-INF/MANIFEST.MF" );
		try {
			Manifest manifest = archive.getManifest();
			Attributes attribs = manifest.getMainAttributes();
			attribs.putValue( Attributes.Name.MANIFEST_VERSION.toString(), "1.0" );
			manifest.write( os );
		} finally {
			archive.closeEntry( os );
		}
	}

	public static String getArchiveClasspath(AbstractArchive archive)
			throws IOException {
		// Returns "" when no manifest exists, after writing one. Returns null when a manifest
		// exists but has no Class-Path attribute, because getValue yields null then.
		String classpath = "";
		
		Manifest manifest = archive.getManifest();
		if ( manifest == null ) {
			createManifestFile( archive );
		} else {
			Attributes attribs = manifest.getMainAttributes();
			classpath = attribs.getValue( Attributes.Name.CLASS_PATH );
		}

		return classpath;
	}

	/**
	 * extract input archive named jarSourcePath to output directory
	 * 
	 * @param jarSourcePath
	 * @param destPath
	 * @throws IOException
	 */
	public static void extractArchive(String jarSourcePath, String destPath)
			throws IOException {
		extractArchive( (InputJarArchive) JarArchiveFactory
				.openArchiveStatic( jarSourcePath ), destPath );
	}

	/**
	 * extract input archive to output directory
	 * 
	 * @param archive
	 * @param destPath
	 * @throws IOException
	 */
	public static void extractArchive(InputJarArchive archive, String destPath)
			throws IOException {
		AbstractArchive targetArchive = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			targetArchive = FileArchiveFactory.openArchiveStatic( destPath );

			Enumeration entries = archive.entries();
			while ( entries.hasMoreElements() ) {
				String entryName = (String) entries.nextElement();
				// The check runs before addEntry, so nothing is written for an entry such as ../x,
				// and the whole extraction ends with an IOException.
				if ( !isWithinDirectory( destPath, entryName ) ) {
					throw new IOException( "archive entry " + entryName
							+ " is outside of " + destPath );
				}
				os = targetArchive.addEntry( entryName );
				is = archive.getEntry( entryName );
				ArchiveHelper.copy( is, os );
			}
		} finally {
			// The source archive is closed here, so callers of either overload must not use it
			// afterwards.
			if ( archive != null ) {
				archive.close();
				archive = null;
			}

			if ( os != null ) {
				os.close();
				os = null;
			}

			if ( is != null ) {
				is.close();
				is = null;
			}
		}
	}

	private static boolean isWithinDirectory(String dirPath, String entryName)
			throws IOException {
		// Both paths are canonicalized, so .. segments are resolved before the comparison.
		// Example: base /tmp/out and entry ../x give /tmp/x, which lacks the prefix /tmp/out/, so
		// the method returns false.
		File base = new File( dirPath ).getCanonicalFile();
		File target = new File( base, entryName ).getCanonicalFile();
		String basePath = base.getPath();
		String targetPath = target.getPath();
		if ( targetPath.equals( basePath ) ) {
			return true;
		}
		// The separator is appended so that a sibling such as /tmp/outside does not pass as inside
		// /tmp/out. A base that already ends in a separator, such as a root, is used as it is.
		String prefix = basePath.endsWith( File.separator ) ? basePath
				: basePath + File.separator;
		return targetPath.startsWith( prefix );
	}

}
