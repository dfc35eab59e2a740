/*
 * Finds and parses tag library descriptors for one web context and caches the results. At
 * construction it empties its own temp directory and indexes every .tld inside the jars under
 * /WEB-INF/lib by the URI that TLD declares. getTLDInfo then checks, in order, the location cache,
 * that jar index and the context's taglib configuration, and otherwise resolves the URI itself. A
 * path with a leading slash, or a relative one, becomes a local file, while anything containing
 * "://" is downloaded into the temp directory first. Local files are parsed as plain TLDs, or
 * through their META-INF/taglib.tld entry when they open as zip archives.
 */
package jeus.servlet.jspclassic;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jeus.servlet.engine.Context;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

public final class TLDManager {
	/**
	 * Entry name looked up inside an archive that a taglib URI points at directly; jars scanned
	 * from /WEB-INF/lib instead accept any entry ending in .tld.
	 */
	public static final String TLD = "META-INF/taglib.tld";
	private static final String TAGLIB_TEMP_DIR_NAME = "_taglib_";

	private JspEngine				engine;
	private Context					context;
	/**
	 * TLDInfo cache keyed by the uri used in the page; only the taglib-configuration path in
	 * getTLDInfoWithLocation fills it.
	 */
	private Hashtable				tldInfos = new Hashtable();
	/**
	 * Descriptors from /WEB-INF/lib jars keyed by the URI each TLD declares; a later TLD declaring
	 * the same URI replaces an earlier one.
	 */
	private Hashtable				taglibMappingFromJarFile = new Hashtable();
	/**
	 * Parsed remote descriptors keyed by the full URL, so a URL that was fetched and parsed
	 * successfully is not downloaded again.
	 */
	private Hashtable				remoteTLDCache = new Hashtable();
	private int					uniqueNumber;
	private File					tempDir;
	/**
	 * Lock guarding uniqueNumber, the source of suffixes for downloaded temp file names.
	 */
	private Object					uniqueNumberSync = new Object();

	TLDManager(JspEngine engine) {
		this.engine = engine;
		this.context = engine.getContext();
		this.uniqueNumber = 0;
		// Both setup steps read context, so it must be assigned before them.
		initTempDir();
		initTaglibMappingFromJarFile();
	}

	/**
	 * Returns the next suffix, starting at 1; once the counter reaches Integer.MAX_VALUE that
	 * value is returned and the counter is reset to 0, so the following call yields 1 again.
	 */
	private int getUniqueNumber() {
		synchronized (uniqueNumberSync) {
			int r = ++uniqueNumber;

			if (uniqueNumber == Integer.MAX_VALUE){ 
				uniqueNumber = 0;
			}
			return r;
		}
	}
 
	private void initTempDir() {
		// The directory is _taglib_ under the standard servlet context temp directory attribute;
		// mkdirs has no effect if it already exists.
		tempDir = new File(context.getAttribute("javax.servlet.context.tempdir") + File.separator + TAGLIB_TEMP_DIR_NAME);
		tempDir.mkdirs();
		// Files already present, such as earlier downloads, are deleted; listFiles gives null if
		// the directory cannot be listed, which skips the loop.
		File[] garbages = tempDir.listFiles();
		if(garbages != null && garbages.length > 0){
			for(int i=0;i<garbages.length;i++){
				garbages[i].delete();
			}
		}
	}

	private void initTaglibMappingFromJarFile(){
		final String webInfDir = "/WEB-INF/lib";		

		// getResourcePaths returns null when the directory does not exist, and then no jar
		// mappings are made.
		Set dirlist = context.getResourcePaths(webInfDir);

		if(dirlist == null) { return; }

		ZipInputStream zin= null;
		ZipEntry entry = null;
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;

		for(Iterator iterator=dirlist.iterator();iterator.hasNext();) {
			String fname = (String)iterator.next();

			if(fname.endsWith(".jar")) {
				try {
					InputStream in = context.getResourceAsStream(fname);
					try {                                                                     
						zin = new ZipInputStream(in);
					} catch(Exception ex) {
						context.getErrorLogger().log(2631, fname, ex, 1);
						continue;
					}

					boolean tldFound = false;
					// Every entry whose name ends in .tld, at any depth in the jar, is read fully
					// into memory and parsed; the final true marks the source as an archive entry.
					for (;(entry = zin.getNextEntry()) != null;){
						if(!entry.getName().endsWith(".tld")) continue;

						baos = new ByteArrayOutputStream();

						// Copies the current entry byte by byte until available reports 0 or read
						// returns -1 at the end of that entry.
						while (zin.available() != 0) {
							int b = zin.read();
							if (b != -1) { baos.write(b); }
							else { break; }
						}
						baos.close();

						bais = new ByteArrayInputStream(baos.toByteArray());

						try {
							// The null location means the TLD has no file of its own; its declared
							// URI becomes the map key.
							TLDInfo tli = new TLDInfo(context, bais, null, true);

							taglibMappingFromJarFile.put(tli.getURI(), tli);
						} catch (Exception e) {
							// A TLD that fails to parse is logged and skipped
							context.getErrorLogger().log(2497, fname, e, 1);
						}
					}
					zin.closeEntry();
					zin.close();
					in.close();
				} catch (IOException ioe) {
					context.getErrorLogger().log(2497, fname, ioe, 1);
					try { zin.close(); } catch (IOException ce) { }
				}
			}
		}
	}

	/**
	 * Resolves a taglib uri for the page at jspURI. When neither cache holds it and the taglib
	 * configuration has no location for it, the uri itself is treated as a path or URL; an
	 * unresolvable one ends in a JspEngineException.
	 */
	public TLDInfo getTLDInfo(String uri, String jspURI) throws JspEngineException {

		TLDInfo info = (TLDInfo)tldInfos.get(uri);
		if (info != null) {
			return info;
		} else if((info = (TLDInfo)taglibMappingFromJarFile.get(uri)) != null) {
			return info;
		} else {
			Hashtable taglibMap;
			String location;

			taglibMap = context.getTaglibConfigs();
			location = (taglibMap == null)?null:(String)taglibMap.get(uri);

			if (location == null) {
				return getTLDInfoWithURI(uri, jspURI);
			} else {
				return getTLDInfoWithLocation(location, uri, jspURI);
			}
		}
	}

	private TLDInfo getTLDInfoWithLocation(String location, String uri, String jspURI) throws JspEngineException {
		// Locations resolve relative to /WEB-INF: the substring step in getTLDInfoWithURI cuts
		// "/WEB-INF/" to "/WEB-INF", so "tags/a.tld" becomes docBase/WEB-INF/tags/a.tld. The
		// result is cached under the page's uri, not the location.
		TLDInfo info = getTLDInfoWithURI(location, "/WEB-INF/");

		tldInfos.put(uri, info);
		
		return info;
	}

	private TLDInfo getTLDInfoWithURI(String uri, String jspURI) throws JspEngineException {
		TLDInfo info = null;
		String absPath;
		File file;

		// Absolute paths are taken under the document root; if no file exists there and the path
		// is not already under /WEB-INF, it is retried under it, e.g. "/tlds/x.tld" falls back to
		// docBase/WEB-INF/tlds/x.tld.
		if (uri.startsWith("/")) {
			absPath = context.getRealDocBase() + File.separator + uri;
			file = new File(absPath);

			if (!file.exists() && !uri.startsWith("/WEB-INF")) {
				absPath = context.getRealDocBase() + "/WEB-INF" + uri;
				file = new File(absPath);
			}

			return getLocalTLD(file);
		} else if (uri.indexOf("://") < 0) {
			// Relative paths resolve against the page's directory: "/shop/cart.jsp" is cut to
			// "/shop", giving docBase/shop/<uri> with docBase/WEB-INF/shop/<uri> as fallback. For
			// "/index.jsp" the cut gives an empty string, so the else branch builds docBase plus
			// separator plus uri.
			jspURI = jspURI.substring(0, jspURI.lastIndexOf("/"));

			if (jspURI.equals("/")) {
				absPath = context.getRealDocBase() + File.separator + uri;
			} else {
				absPath = context.getRealDocBase() + jspURI + File.separator + uri;
			}

			file = new File(absPath);
			if (!file.exists() && !uri.startsWith("WEB-INF")) {
				if (jspURI.equals("/")) {
					absPath = context.getRealDocBase() + "/WEB-INF" + File.separator + uri;
				} else {
					absPath = context.getRealDocBase() + "/WEB-INF" + jspURI + File.separator + uri;
				}

				file = new File(absPath);
			}

			return getLocalTLD(file);
		} else {
			// Anything containing "://" is treated as a URL and fetched.
			return getRemoteTLD(uri);
		}
	}

	
	/**
	 * Whether ZipFile can open the file decides zip or plain text; a missing or unreadable file
	 * also takes the plain branch, where FileInputStream fails and error 2498 is thrown.
	 */
	private TLDInfo getLocalTLD(File file) throws JspEngineException	{
		TLDInfo info = null;
		boolean isZip = false;
		
		try	{
			ZipFile zfile = new ZipFile(file);
			isZip = true;
			try { zfile.close(); } catch (IOException ce) { }
		} catch (IOException e)	{
			isZip = false;
		}
		
		if (isZip) {
			ZipInputStream zin = null;
			try	{
				zin = new ZipInputStream(new FileInputStream(file));
				ZipEntry		entry = null;
								
				// Only the exact META-INF/taglib.tld entry is used; the scan stops at the first
				// match, and an archive without it raises error 2498.
				while ((entry = zin.getNextEntry()) != null) {
					if(entry.getName().equals(TLD)) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						while (zin.available() != 0) {
							int b = zin.read();
							if (b != -1) { baos.write(b); }
							else { break; }
						}
						baos.close();
						ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
						info = new TLDInfo(context, bais, file.toString(), true);

						zin.closeEntry();
						break;
					}
					zin.closeEntry();
				}
				zin.close();
			} catch (IOException e) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(2498, file.toString()), e);	
			} finally {
				if (zin != null)
					try { zin.close(); } catch (IOException ce) { }
			}
			if(info == null) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(2498, file.toString()));
			}
		} else {
			try {
				FileInputStream in = new FileInputStream(file);

				// The file's path is kept as the TLD's location, and false marks it as not coming
				// from an archive.
				info = new TLDInfo(context, in, file.toString(), false);
			} catch (IOException e)	{
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(2498, file.toString()), e);
			}
		}
		return info;
	}


	/**
	 * Downloads a TLD or taglib jar from a URL into tempDir and caches the parsed result by URL.
	 */
	private TLDInfo getRemoteTLD(String full_path) throws JspEngineException	{
		TLDInfo info = (TLDInfo)remoteTLDCache.get(full_path);

		// First seek into remote TLD cache
		if(info != null) {
			return info;
		}

		// Create a local temporary file in tempDir and mark it as "delete on exit" 
		int unique = getUniqueNumber();
		File localFile;
		// Names are _taglib_ followed by the counter, e.g. _taglib_3, inside tempDir.
		String localFileName = TAGLIB_TEMP_DIR_NAME + "" + unique;

		localFile = new File(tempDir, localFileName);
		try	{
			localFile.createNewFile();
		} catch(IOException ioe) {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(2496, localFile.toString()), ioe);
		}

		// If exception occurs, the temp file will remain. If the system exits normally, the file will be deleted.
		localFile.deleteOnExit();

		// Download from the remote URI
		try	{
			URL url = new URL(full_path);
			InputStream in = new BufferedInputStream(url.openStream());

			try {
				copy(in, localFile);
			} finally {
				in.close();
			}
		} catch (MalformedURLException mue) {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(2495, full_path), mue);
		} catch (FileNotFoundException fnfe) {
			// This catch must come before the general IOException one because
			// FileNotFoundException is a subclass; URL streams report a missing resource this way.
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(2494, full_path), new IOException(fnfe.getMessage()));
		} catch (IOException e) {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(2493, full_path), e);
		}

		// Now, get TLD information from the local copy
		info = getLocalTLD(localFile);

		remoteTLDCache.put(full_path, info);
		
		// A downloaded archive's location joins the context loader's class path; the temp file
		// itself is removed only at JVM exit through deleteOnExit.
		if (info.isFromZipFile()) {
			context.getContextLoader().addClassPath(info.getRealLocation());
		}
		
		return info;
	}

	/**
	 * Streams all of in into file through a 1024-byte buffer, replacing any previous content; only
	 * the output stream is closed here, and the caller closes in.
	 */
	private void copy(InputStream in, File file) throws IOException, FileNotFoundException	{
		byte[]		buf = new byte[1024];
		int			nRead;
		FileOutputStream	out = new FileOutputStream(file);

		try {
			while ((nRead = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, nRead);
			}
		} finally {
			out.close();
		}
	}
}
