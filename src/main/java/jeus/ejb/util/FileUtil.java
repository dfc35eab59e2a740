/*
 * Static helpers for module deployment: path string handling, file and stream copying, recursive
 * deletion, repacking an extracted directory into an archive through JarManager, and a shared
 * table mapping module names to application names. The table is filled by addEARList, read by
 * getEARName and isEAR, and cleared one entry at a time by removeEARList. unextractJar first packs
 * the directory into a temporary archive. It then copies that archive entry by entry into the
 * destination with copyJarFile, which writes the manifest first.
 */
package jeus.ejb.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import jeus.tool.util.JarManager;

public class FileUtil
{
	/**
	 * Maps module name to application name; static, so every method of this class sees the same
	 * entries.
	 */
	private static Hashtable earList = new Hashtable();

	/**
	 * returns module name without directory and extension.
	 */
	public static String getModuleName(String fullPath)
	{
		// With '/' as separator, "/apps/shop.jar" gives "shop.jar" here and "shop" below; a name
		// without '.' makes lastIndexOf return -1 and substring throws.
		String moduleName = fullPath.substring(fullPath.lastIndexOf(File.separatorChar)+1);
		return moduleName.substring(0, moduleName.lastIndexOf('.'));
	}

	/**
	 *	returns path combined with name in the path of the first parameter.
	 */
	public static String getAbsolutePathInEAR(String fullPath, String path)
	{
		// Keeps the directory of fullPath without its trailing separator and appends path
		// unchanged, so path must bring its own leading separator: "/d/app.ear" with "/lib/x.jar"
		// gives "/d/lib/x.jar".
		fullPath = fullPath.substring(0, fullPath.lastIndexOf(File.separatorChar));
		return fullPath+path;
	}

	public static void copyFile(String source, String target) throws IOException
	{
		try {
			File file = new File(target);
			// Missing parent directories are created first so the FileOutputStream below can open
			// a target in a new directory.
			if (file.getParent() != null) {
				new File(file.getParent()).mkdirs();
			}
			OutputStream outstr = new FileOutputStream(file);
			InputStream instr = null;
			try {
				instr = new FileInputStream(new File(source));
				
				byte[] buffer = new byte[4096];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while( ( len = instr.read(buffer)) > 0 ) {
					outstr.write(buffer, 0, len);
				}
				outstr.flush();
			} finally {
				// The nested finally closes the output even if closing the input throws.
				try {
					if (instr != null)
						instr.close();
				} finally {
					outstr.close();
				}
			}
		} catch (IOException t) {
			throw t;
		}
	}
	


	public static void delete(File f)
	{
	    // Directories are emptied depth-first before their own delete, because File.delete removes
	    // only an empty directory; delete results are not checked.
	    if (f.isFile())
	    {
		f.delete();
	    }
	    else
	    {
		// listFiles returns null when f is not a readable directory, for example a path that does
		// not exist, and the loop is then skipped.
		File [] files = f.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i ++)
			{
				File file = files[i];
				delete( file);
			}
		}
		f.delete();
	    }
	}
	
	/**
	 * Unlike the path overload, this one closes the caller's stream instr when done, so it cannot
	 * be read again afterwards.
	 */
	public static void copyFile(InputStream instr, String target) throws IOException
	{
		try {
			File file = new File(target);
			if (file.getParent() != null) {
				new File(file.getParent()).mkdirs();
			}
			OutputStream outstr = new FileOutputStream(file);			
			try {
				byte[] buffer = new byte[4096];
				int len;
				while( ( len = instr.read(buffer)) > 0 ) {
					outstr.write(buffer, 0, len);
				}
			} finally {
				try {
					instr.close();
				} finally {
					outstr.close();
				}
			}
		} catch (IOException t) {
			throw t;
		}
	}

	public static String addPath(String prePath, String postPath)
	{
		// index equals prePath.length() when prePath ends with a separator, and index2 is 0 when
		// postPath starts with one; the branches leave one separator between the parts: "a/"+"/b",
		// "a"+"b", "a/"+"b" and "a"+"/b" all give "a/b".
		int index = prePath.lastIndexOf(File.separatorChar) + 1;
		int index2 = postPath.indexOf(File.separatorChar);
	
		if (prePath.length() == index)
		{
			if (index2 != 0)
			{
				return prePath + postPath;
			}
			else
			{
				return  prePath + postPath.substring(1);
			}
		}
		else
		{
			if (index2 != 0)
			{
				return prePath + File.separatorChar + postPath;
			}
			else
			{
				return prePath + postPath;
			}
		}
	}	

	public static void extractJar(String path, JarFile jarFile, String dest) throws Exception
	{
			JarManager.unJar(path, dest);
	}
	
	public static String getApplicationModuleName(String moduleName)
	{
		return moduleName;
	}

	public static String getModuleFileName(String moduleName)
	{
		return moduleName;
	}

	public static String getApplicationName(String moduleName)
	{
		return moduleName;
	}

	/**
	 * revert from ear extracted directory to ear file.
	 * @param path : top level directory
	 * @param dest : destination file path 
	 */
	public static void unextractJar(String path, String dest) throws IOException
	{
		// Both references start null so the catch block can tell which streams were opened.
		JarInputStream jarIn = null;
		JarOutputStream jarOut = null;

		// name of the temporary ear file
		String prefix = dest.substring(0, dest.lastIndexOf('.') - 1);
		String tmpEarFile = prefix + "_tmp.ear";

		try {
			// JarManager.jar packs the directory tree at path into the temporary archive in dest's
			// directory.
			JarManager.jar(tmpEarFile, path);

			// Read the jar contents from the temporary file.
			jarIn = new JarInputStream(new BufferedInputStream(new FileInputStream(tmpEarFile)));

			// Acquire the manifest.
			Manifest manifest = jarIn.getManifest();

			// Prepare to create the permanent file.
			jarOut = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
			// The list is empty, so no entry is skipped during the copy.
			copyJarFile(new ArrayList(), jarIn, jarOut, manifest);
			jarOut.flush();
		    // Streams are closed before the temporary archive is deleted.
		    jarOut.close();
			jarIn.close();
			new File(tmpEarFile).delete();
		} catch (Throwable t) {
			// close streams, if open.
	    	try {
				if (jarIn != null)
				    jarIn.close();
	    	} catch (Throwable tt) {
	    	}
	    	try {
				if (jarOut != null)
				    jarOut.close();
	    	} catch (Throwable tt) {
	    	}
			new File(tmpEarFile).delete();
			// Any failure, errors included, surfaces as an IOException holding only t's text,
			// after the temporary archive is removed.
			throw new IOException(t.toString());
		}
	}

	/**
	 * JarInputStream.getManifest consumes the manifest and getNextJarEntry does not return it
	 * again, so it is written here as explicit META-INF/ and MANIFEST.MF entries before the other
	 * entries are copied.
	 */
	private static void copyJarFile(ArrayList destEntryList, JarInputStream jarIn, JarOutputStream jarOut, Manifest manifest)
		throws IOException
	{
		byte[] buffer = new byte[4096];
		if (manifest != null)
		{
			ZipEntry e;
			e = new ZipEntry("META-INF/");
			e.setTime(System.currentTimeMillis());
			e.setSize(0L);
			e.setCrc(0L);
			jarOut.putNextEntry(e);

			e = new ZipEntry("META-INF/MANIFEST.MF");
			e.setTime(System.currentTimeMillis());
			jarOut.putNextEntry(e);
			manifest.write(jarOut);
			jarOut.closeEntry();
		}
		JarEntry je;
		while ((je = jarIn.getNextJarEntry()) != null)
		{
			if (destEntryList.indexOf(je.getName()) != -1)
				continue;

			// Reusing the source entry carries its name, time and other attributes over to the
			// output.
			jarOut.putNextEntry(je);
			int bytesRead;
			while ((bytesRead = jarIn.read(buffer)) != -1)
				jarOut.write(buffer, 0, bytesRead);
			jarOut.closeEntry();
		}
	}

	public static void addEARList(String moduleName, String applicationName)
	{
		earList.put(moduleName, applicationName);
	}

	public static String getEARName(String moduleName)
	{
		String earName = (String)earList.get(moduleName);
		return earName;
	}
	
	public static void removeEARList(String moduleName)
	{
		earList.remove(moduleName);
	}

	public static boolean isEAR(String moduleName)
	{
		String module = null;
		// The prefix up to and including "_jeus_" (6 characters) is dropped before lookup:
		// "x_jeus_shop" is looked up as "shop".
		int index = moduleName.indexOf("_jeus_");
		if (index != -1)
			module = moduleName.substring(index + 6);
		else
			module = moduleName;
		return earList.containsKey(module);
	}
}
