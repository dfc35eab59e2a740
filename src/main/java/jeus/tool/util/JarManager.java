package jeus.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jeus.util.file.FileUtils;

/**
 * The Class JarManager.
 */
public class JarManager
{
	
	/** The fs. */
	private static final String fs = System.getProperty("file.separator");

	/** The fsc. */
	private static final char fsc = fs.charAt(0);

	/**
	 * Un jar.
	 * 
	 * @param srcJarName the src jar name
	 * @param dstPath the dst path
	 * @throws Exception the exception
	 */
	public static void unJar(String srcJarName, String dstPath) throws Exception
	{
		ZipFile srcJar = null;
		ZipEntry entry = null;
		String entryName = null;
		String dstFileName = null;
		File dstFile = null;

		srcJar = new ZipFile(srcJarName);
		// Every entry's target is checked against this base before anything is written for it.
		File dstBase = new File(new StringBuffer().append(dstPath).append(fs).toString());
		Enumeration entryEnum = srcJar.entries();
		try
		{

		while (entryEnum.hasMoreElements())
		{
			entry = (ZipEntry) entryEnum.nextElement();
			entryName = entry.getName();
			// Zip entry names always use '/', so they are converted to the platform separator.
			dstFileName = new StringBuffer().append(dstPath).append(fs).append(entryName.replace('/', fsc)).toString();
			dstFile = new File(dstFileName);
			// An entry resolving outside dstPath, such as "../x", aborts the whole extraction.
			// Files already written by earlier entries stay in place.
			if (!isInside(dstBase, dstFile))
			{
				srcJar.close();
				throw new IOException(new StringBuffer().append("Entry is outside of the target directory: ").append(entryName).toString());
			}
			if (FileUtils.isDirectory(entry))
			{
				dstFile.mkdirs();
			}
			else
			{
				// Parent directories are created first because a file entry may come before its
				// directory entry, or have no directory entry at all.
				File parentFile = dstFile.getParentFile();
				if (parentFile != null)
				{
					parentFile.mkdirs();
				}
				FileOutputStream outstr = new FileOutputStream(dstFile);
				try
				{
					InputStream instr = srcJar.getInputStream(entry);
					try
					{
						FileUtil.copy(instr, outstr);
					}
					finally
					{
						instr.close();
					}
				}
				finally
				{
					outstr.close();
				}
			}
			// Timestamps are copied for directories as well as files.
			dstFile.setLastModified(entry.getTime());
		}
		}
		finally
		{
			srcJar.close();
		}
	}

	private static boolean isInside(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling from matching. With base /out, /out2/a fails
		// while /out/a passes.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// Equality allows entries that resolve to the base itself, such as "./".
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Gets the entries.
	 * 
	 * @param filename the filename
	 * @return the entries
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static String[] getEntries(String filename) throws IOException
	{
		JarFile jarFile = new JarFile(filename);
		return getEntries(jarFile);
	}

	/**
	 * Gets the entries.
	 *
	 * @param file the file
	 * @return the entries
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static String[] getEntries(File file) throws IOException
	{
		JarFile jarFile = new JarFile(file);
		return getEntries(jarFile);
	}

	/**
	 * Gets the entries.
	 *
	 * @param jarFile the jar file
	 * @return the entries
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static String[] getEntries(JarFile jarFile) throws IOException
	{
		Enumeration e = jarFile.entries();
		Vector entrySet = new Vector();
		ZipEntry entry;
		while(e.hasMoreElements())
		{
			entry = (ZipEntry) e.nextElement();
			entrySet.add(entry.getName());
		}
		// Closes the JarFile it was given, so a caller's JarFile cannot be used afterwards.
		jarFile.close();
		
		Object[] objects = entrySet.toArray();
		String[] entries = new String[objects.length];
		for(int i=0; i<objects.length; i++)
		{
			entries[i] = (String) objects[i];
		}
		return entries;
	}

	/**
	 * Exist in jar.
	 *
	 * @param jarName the jar name
	 * @param entryName the entry name
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static boolean existInJar(String jarName, String entryName) throws IOException
	{
		JarFile jarFile = new JarFile(jarName);
		Enumeration e = jarFile.entries();
		ZipEntry entry;
		while(e.hasMoreElements())
		{
			entry = (ZipEntry) e.nextElement();
			// Exact, case-sensitive match; directory entries end with '/'.
			if(entry.getName().equals(entryName))
			{
				jarFile.close();
				return true;
			}
		}
		jarFile.close();
		return false;
	}

	/**
	 * Jar.
	 * 
	 * @param targetJarName the target jar name
	 * @param contents the contents
	 * @param entries the entries
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static void jar(String targetJarName, String[] contents, String[] entries) throws IOException
	{
		File targetFile = new File(targetJarName);
		File parentFile = targetFile.getParentFile();
		if (parentFile != null)
		{
			parentFile.mkdirs();
		}
		// Does nothing if the file exists; the FileOutputStream opened later truncates it.
		targetFile.createNewFile();
		jar(targetFile, contents, entries);
	}

	/**
	 * Jar.
	 * 
	 * @param targetFile the target file
	 * @param contents the contents
	 * @param entries the entries
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static void jar(File targetFile, String[] contents, String[] entries) throws IOException
	{
		JarOutputStream jos = new JarOutputStream(new java.io.FileOutputStream(targetFile));
		// contents and entries are parallel arrays, and entries must have at least contents.length
		// elements. A content path that is not a regular file still gets an entry, written with no
		// data.
		for (int i = 0; i < contents.length; i++)
		{
			File file = new File(contents[i]);
			JarEntry jarEntry = new JarEntry(entries[i]);
			jarEntry.setTime(file.lastModified());
			jos.putNextEntry(jarEntry);
			if (file.isFile())
			{
				InputStream is = new FileInputStream(file);
				try
				{
					FileUtil.copy(is, jos);
				}
				finally
				{
					is.close();
				}
			}
			jos.closeEntry();
		}
		jos.close();
	}

	/**
	 * Jar.
	 * 
	 * @param targetJarName the target jar name
	 * @param root the root
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static void jar(String targetJarName, String root) throws IOException
	{
		File targetFile = new File(targetJarName);
		File parentFile = targetFile.getParentFile();
		if (parentFile != null)
		{
			parentFile.mkdirs();
		}
		targetFile.createNewFile();
		jar(targetFile, root);
	}

	/**
	 * Jar.
	 * 
	 * @param targetFile the target file
	 * @param root the root
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static void jar(File targetFile, String root) throws IOException
	{
		JarOutputStream jos = new JarOutputStream(new java.io.FileOutputStream(targetFile));
		File[] contents = FileUtil.listAllFiles(root);
		for (int i = 0; i < contents.length; i++)
		{
			String path;
			if (contents[i].isDirectory())
			{
				// A trailing separator makes the entry name end with '/', which marks it as a
				// directory in the jar.
				path = new StringBuffer().append(contents[i].getPath()).append(fs).toString();
			}
			else
			{
				path = contents[i].getPath();
			}
			// Every listed path must start with root exactly as given. With root /a/b,
			// /a/b/c/d.txt gives "/c/d.txt" and then the entry "c/d.txt".
			String uri = path.substring(root.length());
			String entry;
			if (uri.startsWith(fs))
			{
				// The leading separator remains when root has no trailing one and is stripped
				// here.
				entry = uri.substring(1).replace(fsc, '/');
			}
			else
			{
				entry = uri.replace(fsc, '/');
			}
			jos.putNextEntry(new JarEntry(entry));
			if (contents[i].isFile())
			{
				InputStream is = new FileInputStream(contents[i]);
				try
				{
					FileUtil.copy(is, jos);
				}
				finally
				{
					is.close();
				}
			}
			jos.closeEntry();
		}
		jos.close();
	}
}
