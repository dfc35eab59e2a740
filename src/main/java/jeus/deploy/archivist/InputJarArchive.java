package jeus.deploy.archivist;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import jeus.util.file.FileUtils;

/**
 * File based impl. of a Jar Archive (used for reading only)
 * 
 */
public class InputJarArchive extends AbstractArchive {

    /**
     * String representation - required here it does not have the same meaning
     * as the FileArchive
     */
    private String archiveUri;

    /**
     * JarFile - note it could read an embedded archive
     */
    protected JarFile jarFile = null;

    /**
     * JarInputStream - reference to keep alive the stream which backs a
     * getNextJarEntry
     */
    protected JarInputStream jarIS = null;

    /**
     * parent Archive - could be null in case of a file represented archive
     */
    private InputJarArchive parentArchive = null;

    /** jar file URL */
    private URL jarFileUrl = null;

    /** <code>InputJarArchive</code> public Constructor */
    public InputJarArchive() {
        // nothing to do here
    }

    /**
     * <code>getArchiveUri</code> returns the URI of the archive the meaning of
     * this URI is specific to the given Archive implementation.
     * 
     * @return a <code>String</code> value
     */
    public String getArchiveUri() {
        return archiveUri;
    }

    /**
     * <code>addEntry</code> not supported for the JarArchive
     * 
     * @exception UnsupportedOperationException
     *                always
     */
    public OutputStream addEntry(String ignore) throws IOException {
        throw new UnsupportedOperationException(
                "Cannot write to an JAR archive open for reading");
    }

    /**
     * <code>close</code> the JarFile
     * 
     * @exception IOException
     */
    public void close() throws IOException {
        // Both handles are nulled after closing, so calling close a second time does nothing.
        if (jarFile != null) {
            jarFile.close();
            jarFile = null;
            jarFileUrl = null;
        }
        if (jarIS != null) {
            jarIS.close();
            jarIS = null;
        }
    }

    /**
     * <code>closeEntry</code> not supported for the JarArchive
     * 
     * @exception UnsupportedOperationException
     *                always
     */
    public void closeEntry(OutputStream ignore) throws IOException {
        throw new UnsupportedOperationException(
                "Cannot write to an JAR archive open for reading");
    }

    /**
     * <code>create</code> not supported for the JarArchive
     * 
     * @exception UnsupportedOperationException
     *                always
     */
    public void create(String ignore) throws IOException {
        throw new UnsupportedOperationException(
                "Cannot write to an JAR archive open for reading");
    }

    /**
     * <code>entries</code> returns a List of Strings representing the entries
     * (can't be directories)
     * 
     * @return an <code>Enumeration</code> value
     */
    public Enumeration entries()
    {
    	// The file-backed branch returns an empty enumeration when the jar is missing or fails to
    	// open. The embedded branch returns an empty enumeration on an IOException.
    	Vector entries = new Vector();

    	if (parentArchive != null) {
    		try {
    			// An embedded archive has no JarFile of its own, so each listing rereads the whole
    			// nested jar from the parent's entry.
    			if (jarIS != null) {
    				jarIS.close();
    			}
    			jarIS = new JarInputStream(parentArchive.jarFile.getInputStream((parentArchive.jarFile.getJarEntry(archiveUri))));

    			try {
    				JarEntry ze;
    				while (true) {
    					ze = jarIS.getNextJarEntry();
    					if (ze == null) {
    						break;
    					}
    					// JarInputStream reads a leading manifest when it opens and does not
    					// return it here. The explicit manifest filter is therefore only in the
    					// file branch.
    					if (!FileUtils.isDirectory(ze)) {
    						entries.add(ze.getName());
    					}
    				}
    			} finally {
    				jarIS.close();
    				// The field is cleared so a later getEntry or contains call does not try to
    				// reuse this closed stream.
    				jarIS = null;
    			}
    		} catch (IOException ioe) {
    			return new Vector().elements();
    		}
    	} else {
    		try {
    			if (jarFile == null) {
    				// getJarFile assigns jarFile itself, so the return value is not needed. This
    				// opens the file on the first listing.
    				getJarFile(archiveUri);
    			}
    		} catch (IOException ioe) {
    			return entries.elements();
    		}

    		if (jarFile == null) {
    			return entries.elements();
    		}

    		Enumeration entryEnumeration = jarFile.entries();
    		while (entryEnumeration.hasMoreElements()) {
    			ZipEntry ze = (ZipEntry) entryEnumeration.nextElement();
    			if (FileUtils.isDirectory(ze)
    					|| ze.getName().equals("META-INF/MANIFEST.MF")) {
    				continue;
    			}

    			entries.add(ze.getName());
    		}
    	}

    	return entries.elements();
    }

    /**
     * Method entries.
     * The parameter is ignored.
     * @param ignoreComponentEnum
     * @return Enumeration
     */
    public Enumeration entries(Enumeration ignoreComponentEnum) {
    	return entries();
    }

    /**
     * <code>getEntry</code> returns the InputStream which correspond to the
     * content of the entry specified
     * 
     * @param entryName
     *            a <code>String</code> value
     * @return an <code>InputStream</code> value
     * @exception IOException
     */
    public InputStream getEntry(String entryName)
            throws IOException {
    	// Entry names are also tried with the other separator. With a backslash separator,
    	// "META-INF/a.xml" also tries "META-INF\a.xml", and a name with backslashes also tries
    	// slashes. Where the separator is '/', both forms are the same.
    	String alternativeEntryName = entryName.replace('/', File.separatorChar);
    	
    	if (alternativeEntryName.equals(entryName)) {
    		alternativeEntryName = entryName.replace(File.separatorChar, '/');
    	}
    	
        if (jarFile != null) {
            ZipEntry ze = jarFile.getEntry(entryName);
            if (ze != null) {
                return new BufferedInputStream(jarFile.getInputStream(ze));
            }
            ze = jarFile.getEntry(alternativeEntryName);
            if (ze != null) {
                return new BufferedInputStream(jarFile.getInputStream(ze));
            }
            return null;
        } else if (parentArchive != null && parentArchive.jarFile != null) {
            // Only one nested stream is kept, and any earlier one is closed here. A stream
            // returned by a previous getEntry becomes unreadable after this.
            if (jarIS != null) {
                jarIS.close();
            }
            JarEntry je;
            JarEntry archiveJarEntry = (archiveUri == null) ? null
                    : parentArchive.jarFile.getJarEntry(archiveUri);
            if (archiveJarEntry == null) {
                return null;
            }
            jarIS = new JarInputStream(parentArchive.jarFile
                    .getInputStream(archiveJarEntry));
            // Nested entries can only be found by scanning forward from the start, so each lookup
            // costs a pass over the preceding entries.
            do {
                je = jarIS.getNextJarEntry();
            } while (je != null
                    && ((!je.getName().equals(entryName)) && (!je.getName().equals(alternativeEntryName))));
            if (je != null) {
                // The returned stream is jarIS positioned at the matching entry. It must be read
                // fully before the next getEntry, contains or getManifest call on this archive.
                return new BufferedInputStream(jarIS);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * <code>open</code> will open the JarFile corresponding to the pathname
     * passed in parameter
     * 
     * @param pathName
     *            a <code>String</code> value
     * @exception IOException
     */
    public void open(String pathName) throws IOException {
        archiveUri = pathName;
        jarFile = getJarFile(pathName);
    }

    /**
     * Open the archive for the given file.
     * 
     * @param aFile
     *            a file value to turn into an archive
     * @exception IOException
     *                an error has occured
     */
    public void open(File aFile) throws IOException {
        archiveUri = aFile.getAbsolutePath();
        if (aFile.exists()) {
            jarFile = new JarFile(aFile);
            // This produces a URL of the form jar:file:/path/app.jar!/, which getArchiveUrl
            // returns.
            jarFileUrl = new URL("jar:" + aFile.toURL().toString() + "!/");
        } else {
            jarFile = null;
            jarFileUrl = null;
        }
    }

    protected JarFile getJarFile(String pathName) throws IOException {


    	// Both fields are cleared first, so a path that does not exist leaves the archive closed
    	// and exists() false, not pointing at an earlier jar.
    	jarFile = null;
    	jarFileUrl = null;
    	try {
    		File jar = new File(pathName);
    		if (jar.exists()) {
    			jarFile = new JarFile(jar);
    			jarFileUrl = new URL("jar:" + jar.toURL().toString() + "!/");
    		}
    	} catch (IOException ioe) {
    		throw ioe;
    	}

    	return jarFile;
    }
    
    /**
     * Gets the manifest of the JAR file.
     * 
     * @return The manifest from the JAR file. If there is no manifest,
     *         <code>null</code> is returned.
     * @exception IOException
     *                Thrown if an I/O error occurred while reading the
     *                manifest.
     */
    public Manifest getManifest() throws IOException {
        if (jarFile != null) {
            JarEntry appclientxmlentry = jarFile
                    .getJarEntry("META-INF/MANIFEST.MF");

            // The second lookup covers archives that were written with platform-separator entry
            // names.
            if (appclientxmlentry == null) {
                appclientxmlentry = jarFile.getJarEntry(new StringBuffer(
                        "META-INF").append(File.separator).append(
                        "MANIFEST.MF").toString());
            }

            if (appclientxmlentry == null) {
                return null;
            }
            InputStream isAppclientXml = jarFile
                    .getInputStream(appclientxmlentry);

            try {
                return new Manifest(isAppclientXml);
            } finally {
                isAppclientXml.close();
            }
        } else if (parentArchive != null) {
            if (jarIS != null) {
                jarIS.close();
            }
            if (jarIS == null) {
                jarIS = new JarInputStream(parentArchive.jarFile
                        .getInputStream(parentArchive.jarFile
                                .getJarEntry(archiveUri)));
            }
            Manifest m = jarIS.getManifest();
            if (m == null) {

                // getEntry replaces jarIS with a new stream positioned at the manifest entry, so
                // closing "is" also closes jarIS.
                InputStream is = getEntry("META-INF/MANIFEST.MF");
                if (is == null) {
                    is = getEntry(new StringBuffer("META-INF").append(
                            File.separator).append("MANIFEST.MF").toString());
                }
                if (is != null) {
                    m = new Manifest();
                    m.read(is);
                    is.close();

                }
            }

            return m;
        } else {
            return null;
        }

    }

    /** <code>exists</code> returns true when the jarFile is not null */
    public boolean exists() {
        // Embedded archives never hold a JarFile, so this is always false for them, even when
        // their entries can be read.
        return jarFile != null;
    }

    /** <code>delete</code> will first attempt to close the jarFile */
    public boolean delete() {
        // An archive that was never opened returns false without touching the file at archiveUri.
        if (jarFile == null) {
            return false;
        }
        // The JarFile is closed before deleting because the open handle keeps the file in use. The
        // same applies to renameTo.
        try {
            jarFile.close();
            jarFile = null;
            jarFileUrl = null;
        } catch (IOException ioe) {
            return false;
        }
        return (new File(archiveUri)).delete();
    }

    /**
     * Method renameTo renames the current jarFile to a given name.
     * 
     * @param newName
     *            String
     * @return boolean whether the renaming was successful or not
     */
    public boolean renameTo(String newName) {
        if (jarFile == null) {
            return false;
        }
        try {
            jarFile.close();
            jarFile = null;
            jarFileUrl = null;
        } catch (IOException ioe) {
            return false;
        }
        return (new File(archiveUri)).renameTo(new File(newName));
    }

    /**
     * Method getEmbeddedArchive.
     * 
     * @param uri
     *            the embedded archive's path relative to its embedding parent
     *            archive.
     * @return InputJarArchive a Jar Archive (InputOnly) representing the one
     *         looked for, null otherwise
     */
    public AbstractArchive getEmbeddedArchive(String uri) throws IOException {

        if (jarFile != null) {
            InputJarArchive ija = new InputJarArchive();
            JarEntry je = jarFile.getJarEntry(uri);
            if (je != null) {
                // The child reads only through this archive's JarFile, so this parent must stay
                // open while the child is in use. The stream set here is closed by the child's
                // first read.
                JarInputStream jis = new JarInputStream(new BufferedInputStream(
                        jarFile.getInputStream(je)));
                ija.archiveUri = uri;
                ija.jarIS = jis;
                ija.parentArchive = this;
                return ija;
            }
        }

        return null;
    }

    /**
     * <code>closeEntry</code> not supported for the JarArchive
     * 
     * @exception UnsupportedOperationException
     *                always
     */
    public void closeEntry(AbstractArchive aba) throws IOException {

        throw new UnsupportedOperationException(
                "Cannot write to an JAR archive open for reading");

    }

    /**
     * Returns true if it is OK to have two elements of the same name.
     * 
     * @return true if it is OK to have two entries of the same name.
     */
    public boolean supportsElementsOverwriting() {
        return false;
    }

    /**
     * Checks to see if the file is contained in the Archive.
     * 
     * @param uri
     *            the entry name to look for
     * @return boolean a value stating whether the Jar File contains the entry
     *         uri passed as argument.
     */
    public boolean contains(String uri) throws IOException {
        if (jarFile != null) {
            ZipEntry ze = jarFile.getEntry(uri);
            if (ze != null) {
                return true;
            } else {
                return false;
            }
        } else if (parentArchive != null && parentArchive.jarFile != null) {
            if (jarIS != null) {
                jarIS.close();
            }
            JarEntry je;
            JarEntry archiveJarEntry = (archiveUri == null) ? null
                    : parentArchive.jarFile.getJarEntry(archiveUri);
            if (archiveJarEntry == null) {
                return false;
            }
            jarIS = new JarInputStream(parentArchive.jarFile
                    .getInputStream(archiveJarEntry));
            // Only the exact name matches here. Unlike getEntry, the other separator is not tried.
            do {
                je = jarIS.getNextJarEntry();
            } while (je != null && (!je.getName().equals(uri)));
            if (je != null) {
                // This skips the rest of the entry's data. Only presence is reported.
                jarIS.closeEntry();
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the URL of the archive. The URL is of the format:
     * jar:file:/path/to/archive.jar!/
     * 
     * @return the URL of the Jar File Archive. If the archive could not be
     *         computed, then null is returned.
     */
    public URL getArchiveUrl() {
        return jarFileUrl;
    }

    /**
     * Requires a file-backed archive, since jarFile must be open. Directory entries are skipped,
     * and files are written through the target's addEntry.
     */
    public void extractArchive(FileArchive jeusHome, String targetUri)
            throws IOException {

        AbstractArchive targetArchive = jeusHome
                .getEmbeddedArchive(targetUri);
        Enumeration entryEnumeration = jarFile.entries();
        while (entryEnumeration.hasMoreElements()) {
            ZipEntry entryName = (ZipEntry) entryEnumeration.nextElement();
            if (FileUtils.isDirectory(entryName)) {
                continue;
            }

            // Each name is checked before anything is written, so no entry can be placed outside
            // targetUri. A single bad name aborts the whole extraction, even if earlier entries
            // were already copied.
            if (!isContainedEntryName(entryName.getName())) {
                throw new IOException("Invalid entry name " + entryName.getName()
                        + " in " + jarFile.getName());
            }

            OutputStream os = null;
            InputStream is = null;
            try {
                os = targetArchive.addEntry(entryName.getName());
                is = jarFile.getInputStream(entryName);

                if (is == null) {
                    throw new UnsupportedOperationException("Cannot read "
                            + entryName + " in " + jarFile.getName());
                }
                ArchiveHelper.copy(is, os);
            } finally {
                // Both streams are closed in finally, so a failing copy does not leave the entry
                // or target file open.
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (os != null) {
                    os.close();
                    os = null;
                }
            }
        }
    }

    /**
     * A name is rejected if it starts with a separator, contains a colon such as a drive letter,
     * or is absolute on this platform.
     */
    private static boolean isContainedEntryName(String name) {
        if (name.startsWith("/") || name.startsWith("\\")
                || name.indexOf(':') >= 0 || new File(name).isAbsolute()) {
            return false;
        }
        int depth = 0;
        // Both separators are treated the same, so "a\..\..\b" is judged like "a/../../b".
        String[] segments = name.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals("..")) {
                // The depth counts real segments below the root. "a/../b" goes 1, 0, 1 and is
                // accepted, while "a/../../b" reaches -1 and is rejected. Empty and "." segments
                // do not count.
                if (--depth < 0) {
                    return false;
                }
            } else if (segments[i].length() > 0 && !segments[i].equals(".")) {
                depth++;
            }
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof InputJarArchive) {
            // Equality depends only on archiveUri, so two archives opened on the same path are
            // equal whatever their open state.
            return archiveUri.equals(((InputJarArchive) obj).archiveUri);
        } else {
            return false;
        }
    }

    
    /**
     * this method returns ftp uri for .class file in archive.
     * 
     * @param suffix
     * @return the file name
     */
    public String getClassFtpUri(int suffix) {
        // For "lib/app.jar" with suffix 2, this gives "lib/app___2.jar". archiveUri must contain a
        // dot, or substring throws StringIndexOutOfBoundsException. The last dot is used even when
        // it is in a directory name.
        String suffixName = archiveUri.substring(archiveUri.lastIndexOf("."));
        StringBuffer uriBuf = new StringBuffer();
        uriBuf.append(archiveUri.substring(0, archiveUri.lastIndexOf(".")))
                .append("___").append(suffix).append(suffixName);
        return uriBuf.toString();
    }
}
