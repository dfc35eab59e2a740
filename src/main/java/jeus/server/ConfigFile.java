package jeus.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.UnicodeInputStream;
import EDU.oswego.cs.dl.util.concurrent.FIFOReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;

/**
 * This class represents a configuration file.
 *
 */
public class ConfigFile implements Serializable {
    /**
     * Null until set or loaded; an empty file loads as "".
     */
    private String content;
    private String path;
    /**
     * Starts at 0, so the first readConfigFile loads the file whenever its timestamp is non-zero.
     */
    private long lastModified;
    /**
     * Maps each path string to its lock; entries are added on first use and never removed, and all
     * instances share them.
     */
    private static final HashMap configFileLockMap = new HashMap();
    /**
     * Set by readConfigFile when it reloaded; cleared by an unchanged read and at the start of
     * writeConfigFile.
     */
    private boolean modified;
    /**
     * Charset used by writeConfigFile; readContent replaces it with the encoding it detects.
     */
    private String encoding = "ISO-8859-1";
    private static FileArchive configArchive;
    /**
     * Kept so writeConfigFile can attach it as the cause when a new relative file needs the
     * archive.
     */
    private static IOException configArchiveFailure;

    static {
        try {
            // On IOException configArchive stays null, and relative names then resolve as plain
            // Files against the working directory.
            configArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(JeusProperties.JEUS_CONFIG_HOME);
        } catch (IOException e) {
            configArchiveFailure = e;
        }
    }

    /**
     * Equal path strings always get the same lock object, which is created on first request.
     */
    private static synchronized ReadWriteLock getConfigLock(String configPath) {
        Object configLock = (ReadWriteLock)configFileLockMap.get(configPath);
        if (configLock == null) {
            synchronized (configFileLockMap) {
                configLock = (ReadWriteLock)configFileLockMap.get(configPath);
                if (configLock == null) {
                    configLock = new FIFOReadWriteLock();
                    configFileLockMap.put(configPath, configLock);
                }
            }
        }
        return (ReadWriteLock)configLock;
    }

    public ConfigFile() {
    }

    /**
     * @param path path of the configuration file, "config://" followed by a path relative to the
     *             configuration home or an absolute path
     */
    public ConfigFile(String path) {
        this.path = path;
    }

    /**
     * Constructor
     *
     * @param content     contents of the configuration file
     * @param path        path of the configuration file
     * @param lastModified last-modified time of the configuration file
     */
    public ConfigFile( String content, String path, long lastModified ) {
        this.content = content;
        this.path = path;
        this.lastModified = lastModified;
    }

    /**
     * Returns contents of the configuration file.
     *
     * @return contents of the configuration file
     */
    public String getContent() {
        return content;
    }

    public long lastModified() {
        return lastModified;
    }

    /**
     * Returns path of the configuration file.
     *
     * @return path of the configuration file
     */
    public String getPath() {
        return path;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    public void setLastModified( long lastModified ) {
        this.lastModified = lastModified;
    }

    public void setPath( String path ) {
        this.path = path;
    }

    /**
     * Re-reads the file under the read lock if its last-modified time changed.
     *
     * @return true if the content was reloaded
     */
    public boolean readConfigFile() throws IOException {
        ReadWriteLock lock = getConfigLock(path);
        try {
            lock.readLock().acquire();
        } catch (InterruptedException e) {
            throw new JeusRuntimeException(e);
        }
        try {
            String fileName = path.substring( "config://".length() );
            File configFile = getFileInstance( fileName );

            long modifiedTime = configFile.lastModified();
            // Tests inequality rather than newer-than, so an older timestamp also triggers a
            // reload.
            if( lastModified != modifiedTime ) {
                modified = true;
                lastModified = modifiedTime;
                readContent(configFile);
                return true;
            } else {
                modified = false;
                return false;
            }
        } finally {
            lock.readLock().release();
        }
    }

    private File getFileInstance(String fileName) throws FileNotFoundException {
        File configFile = new File(fileName);
        if (configFile.isAbsolute()) {
            // For absolute path file
            configFile = new File( fileName );
            if( ! configFile.exists() ) {
                throw new FileNotFoundException( fileName );
            }
        } else {
            // For relative path file
            if (configArchive != null) {
                // The archive may return null for a missing entry; the check below turns that into
                // FileNotFoundException.
                configFile = configArchive.getFile(fileName);
            } else {
                if( ! configFile.exists() ) {
                    throw new FileNotFoundException( fileName );
                }
            }

            if( configFile == null ) {
                throw new FileNotFoundException( configArchive.getArchiveUri() + File.separator + fileName );
            }
        }
        return configFile;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Detects the encoding from a byte sample, records it for later writes, then decodes the whole
     * file in 4096-char chunks.
     */
    private void readContent(File configFile) throws IOException {
        int length;
        char[] readCharArray = new char[ 4096 ];
        StringBuffer buffer = new StringBuffer();

        BufferedReader br = new BufferedReader( new FileReader( configFile ) );
        String firstLine;
        try {
            firstLine = br.readLine();
        } finally {
            br.close();
        }
        // readLine returns null only for an empty file, which loads as "" with the encoding left
        // unchanged.
        if (firstLine == null) {
            content = "";
            return;
        }

        // The sample is as many bytes as the first line has characters, and read may fill fewer
        // than that.
        byte[] bomByteArray = new byte[firstLine.length()];

        FileInputStream fis = null;
		try {
			fis = new FileInputStream( configFile );
			fis.read(bomByteArray);
		} finally {
			if (fis != null)
				fis.close();
		}
		
        // The first element of the result is taken as the encoding name.
        Object[] encodingDesc = StringUtil.getEncodingAndXmlDecl(bomByteArray);
        String encoding = (String)encodingDesc[0];
        
        InputStreamReader is;
        UnicodeInputStream uis = new UnicodeInputStream(new FileInputStream(configFile), encoding);
        // The encoding the stream reports replaces the guess from the sample.
        encoding = uis.getEncoding();
        
        if (encoding != null) {
        	setEncoding(encoding);
        	is = new InputStreamReader(uis, encoding);
        } else {
        	// Records the platform default so that a later write encodes with the same charset the
        	// read used.
        	setEncoding(System.getProperty("file.encoding"));
        	is = new InputStreamReader(uis);
        }

        try {
        	for (length = is.read(readCharArray); length >= 0; length = is.read(readCharArray)) {
        		buffer.append(readCharArray, 0, length);
        	}
        } finally {
        	is.close();
        }
        
        content = buffer.toString();
    }

    /**
     * Writes the content to the file under the write lock and updates the last-modified time.
     */
    public void writeConfigFile() throws IOException {
        // The write lock waits for current readers of the same path and blocks new ones until the
        // write ends.
        ReadWriteLock lock = getConfigLock(path);
        try {
            lock.writeLock().acquire();
        } catch (InterruptedException e) {
            throw new JeusRuntimeException(e);
        }
        try {
            modified = false;

            String fileName = path.substring( "config://".length() );
            File configFile = null;

            // A missing file is not an error here; the branches below then create it.
            try {
                configFile = getFileInstance( fileName );
            } catch( FileNotFoundException fe ) {
                // ignore
            }

            OutputStream os;
            if( configFile == null && new File( fileName ).isAbsolute() ) {
                // a new file at an absolute path (a pending copy of the configuration)
                new File( fileName ).getParentFile().mkdirs();
                os = new FileOutputStream( fileName );
            } else if( configFile == null ) {
                // A new relative file can only be created inside the archive, so without one this
                // throws IOException, with the load-time failure as its cause.
                if( configArchive == null ) {
                    IOException ioe = new IOException( "configuration archive is not available: " + fileName );
                    ioe.initCause( configArchiveFailure );
                    throw ioe;
                }
                os = configArchive.addEntry( fileName );
            } else {
                os = new FileOutputStream( configFile );
            }

			try {
				byte[] bytes;
				// Null only after setEncoding(null), in which case the platform default charset is
				// used.
				if (encoding != null) {
					bytes = content.getBytes(encoding);
				} else {
					bytes = content.getBytes();
				}

				os.write( bytes );
			} finally {
				os.close();
			}

            // Re-resolves the file to read the timestamp the write produced, so the next
            // readConfigFile sees no change.
            configFile = getFileInstance( fileName );
            lastModified = configFile.lastModified();
        } finally {
            lock.writeLock().release();
        }
    }

    public void setModified(boolean b) {
        this.modified = b;
    }

    public boolean isModified() {
        return modified;
    }

	public String getEncoding() {
		return encoding;
	}
   
}
