/*
 * Maps taglib URIs to parsed TLDInfo descriptors for one web application's JSP engine. The
 * constructor scans eagerly in a fixed order. It prepares the tag compile output directory and
 * class path, empties the taglib temp directory, reads the server's cache TLD, scans the jars
 * under /WEB-INF/lib, groups tag files by directory and parses the TLDs under /WEB-INF. getTLDInfo
 * then looks in the tldInfos and jar tables, then the context's taglib configuration and
 * tagUriLocation, and last treats the URI itself as a local path or a remote URL. clean must come
 * last, since it nulls the context, engine, tagDirs and tagUriLocation that lookups rely on.
 */
package jeus.servlet.jsp;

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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jeus.servlet.engine.Context;
import jeus.servlet.jsp.compiler.TagFileInfoImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * TLDManager is to load(parse) TLD. TLD(Taglib Descriptor) consists of one or
 * more descriptors containing information about a tag library in an XML
 * document. TLD is corresponding to the URI.
 */
public final class TLDManager {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.jsp");

    /**
     * Entry name of the tag library descriptor inside a jar file
     * ("META-INF/taglib.tld").
     */
    public static final String TLD = "META-INF/taglib.tld";

    private JspEngine engine;
    private Context context;
    /**
     * Taglib URI to TLDInfo for TLDs parsed from /WEB-INF or resolved through a location;
     * getTLDInfo checks this table first.
     */
    private Hashtable tldInfos = new Hashtable();
    /**
     * Taglib URI to TLDInfo for TLDs found in jars (the server's cache TLD and /WEB-INF/lib jars);
     * checked second by getTLDInfo.
     */
    private Hashtable taglibMappingFromJarFile = new Hashtable();
    /**
     * Remote TLDs keyed by their full URL, so each URL is downloaded and parsed at most once per
     * manager.
     */
    private Hashtable remoteTLDCache = new Hashtable();
    /**
     * Counter for temp file names; read and changed only inside getUniqueNumber under
     * uniqueNumberSync.
     */
    private int uniqueNumber;
    /**
     * The "_taglib_" directory under the servlet temp dir that holds downloaded remote TLDs.
     */
    private File tempDir;
    private Object uniqueNumberSync = new Object();

    /**
     * Ends with a separator, so callers can append a file name directly; it is also on the context
     * class path.
     */
    private String tagCompileOutDir;
    /**
     * Tag directory path, such as "/WEB-INF/tags/util" without a trailing slash, to a TLDInfo
     * holding every tag file found directly in it.
     */
    private HashMap tagDirs = new HashMap();

    /**
     * Taglib URI to the web path of a .tld under /WEB-INF; getTLDInfo uses it as a location when
     * the context's taglib configuration has no entry.
     */
    private HashMap tagUriLocation = new HashMap();

    /**
     * engine must already have its context and JSP config. The server cache TLD is loaded before
     * the /WEB-INF/lib jars, so an application jar declaring the same URI replaces the server's
     * entry in the shared table.
     */
    TLDManager(JspEngine engine) {
        this.engine = engine;
        this.context = engine.getContext();
        this.uniqueNumber = 0;
        initClassPath();
        initTempDir();
        initCacheTaglibMappingFromJeusJarFile();
        initTaglibMappingFromJarFile();
        initTagFiles();
        initTldUrls();
    }

    /**
     * Calls clean on every TLDInfo held in the three tables and in tagDirs, then drops references
     * so the manager can be released.
     */
    public void clean() {

        clearTLDInfoTable(tldInfos);
        clearTLDInfoTable(taglibMappingFromJarFile);
        clearTLDInfoTable(remoteTLDCache);
        if (tagDirs != null) {
            // Iterating a clone lets entries be removed from tagDirs without disturbing the
            // iterator.
            HashMap tagDirsTemp = (HashMap) tagDirs.clone();
            Iterator iter = tagDirsTemp.keySet().iterator();
            while (iter.hasNext()) {
                TLDInfo tldTemp = ((TLDInfo) tagDirs.remove((String) iter.next()));
                if (tldTemp != null) {
                    tldTemp.clean();
                }
            }
            tagDirs = null;
            tagDirsTemp.clear();
        }
        if (tagUriLocation != null) {
            tagUriLocation.clear();
            tagUriLocation = null;
        }
        context = null;
        engine = null;
    }

    /**
     * Removes each key from the live table while walking a clone of it, calling clean on each
     * removed TLDInfo; a null table is skipped.
     */
    private void clearTLDInfoTable(Hashtable table) {
        if (table == null)
            return;

        Hashtable tableTemp = (Hashtable) table.clone();
        Iterator iter = tableTemp.keySet().iterator();
        while (iter.hasNext()) {
            TLDInfo tldTemp = ((TLDInfo) table.remove((String) iter.next()));
            if (tldTemp != null) {
                tldTemp.clean();
            }
        }
        table = null;
        tableTemp.clear();
    }

    /**
     * Builds tagCompileOutDir from the configured compile output dir, creates it if absent and
     * adds it to the context class loader. With "/" as separator, "/work/jsp/" becomes
     * "/work/jsp/jeus_tagwork/".
     */
    private void initClassPath() {
        String compileoutdir = engine.getJspConfig().getCompileOutputDir();
        // Only one trailing separator is stripped, so that appending File.separator does not
        // double it.
        if (compileoutdir.endsWith("/") || compileoutdir.endsWith("\\"))
            compileoutdir = compileoutdir.substring(0, compileoutdir.length() - 1);

        tagCompileOutDir = compileoutdir + File.separator + "jeus_tagwork" + File.separator;

        File tmp = new File(tagCompileOutDir);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        try {
            String path = tagCompileOutDir;
            if (!path.startsWith(File.separator)) {
                path = "/" + path;
            }
            URL libURL = new URL("file://" + path);
            context.getContextLoader().addClassPath(libURL);
        } catch (MalformedURLException mue) {
            if (logger.isLoggable(JeusMessage_WebContainer5._5358_LEVEL)) {
		logger.log(JeusMessage_WebContainer5._5358_LEVEL, JeusMessage_WebContainer5._5358,
				tagCompileOutDir, mue);
            }
        }
    }

    /*
     * TLD files can be at location "/WEB-INF/*.tld", containing '<uri>' tag for
     * the location of the tld file. uri->webPath values are put in
     * tagUriLocation HashMap.
     */
    private void initTldUrls() {
        // A null set means there is nothing under /WEB-INF to scan.
        Set dirlist = context.getResourcePathsAll("/WEB-INF");
        if (dirlist == null)
            return;

        Iterator iterator = dirlist.iterator();
        while (iterator.hasNext()) {
            String fname = (String) iterator.next();
            if (fname.endsWith(".tld")) {
                InputStream in = context.getResourceAsStream(fname);
                try {
                    // Each .tld is buffered fully in memory before parsing; the loop stops on a
                    // read that returns 0 or -1.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte tmpBuf[] = new byte[1024];
                    int howMuchRead;
                    while ((howMuchRead = in.read(tmpBuf, 0, 1024)) > 0) {
                        baos.write(tmpBuf, 0, howMuchRead);
                    }
                    baos.close();

                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    try {
                        // A TLD that fails to parse is printed and skipped, and scanning goes on
                        // with the next file.
                        TLDInfo tli = new TLDInfo(context, bais, null, true, fname);
                        String _uri = tli.getURI();

                        // The URI comes from the TLD's own uri element, or else from the JSP
                        // config's location-to-URI map. A TLD with neither is parsed but left
                        // unregistered.
                        if (_uri != null) {
                            tagUriLocation.put(_uri, fname);
                        } else {
                            HashMap tagLocationToUri = engine.getJspConfig().getTagLocationToUri();
                            if (tagLocationToUri != null) {
                                _uri = (String) tagLocationToUri.get(fname);
                                if (_uri != null)
                                    tagUriLocation.put(_uri, fname);
                            }
                        }

                        if (_uri != null) {
                            // Registering the parsed TLD lets getTLDInfo answer this URI without
                            // parsing it again.
                            tldInfos.put(_uri, tli);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts from 0, so the first value is 1. When the counter reaches Integer.MAX_VALUE that
     * value is returned and the counter resets to 0, so the result is always positive.
     */
    private int getUniqueNumber() {
        int r;
        synchronized (uniqueNumberSync) {
            r = ++uniqueNumber;
            if (uniqueNumber == Integer.MAX_VALUE) {
                uniqueNumber = 0;
            }
        }
        return r;
    }

    /**
     * Places "_taglib_" under the directory in the "javax.servlet.context.tempdir" attribute.
     * Entries left there from an earlier run are deleted, though File.delete does not remove a
     * non-empty subdirectory.
     */
    private void initTempDir() {
        tempDir = new File(context.getAttribute("javax.servlet.context.tempdir")
                + File.separator + "_taglib_");
        tempDir.mkdirs();
        File garbages[] = tempDir.listFiles();
        if (garbages != null && garbages.length > 0) {
            for (int i = 0; i < garbages.length; i++)
                garbages[i].delete();
        }
    }

    /*
     * initTagFiles is to find any tag files with extensions .tag or .tagx in
     * the web application in all paths located under /WEB-INF/tags and all sub
     * directories, and connect each TagFileInfo object to appropriate TLDInfo
     * objects. TagFileInfo object contains information about a tag file such as
     * tag name, tag attribute information etc.
     */
    private void initTagFiles() {
        // A null set means the application has no /WEB-INF/tags directory.
        Set dirlist = context.getResourcePathsAll("/WEB-INF/tags");
        if (dirlist == null)
            return;
        TLDInfo _tagfiles = null;
        Iterator iterator = dirlist.iterator();
        while (iterator.hasNext()) {
            String fname = (String) iterator.next();

            if (!(fname.endsWith(".tag") || fname.endsWith(".tagx"))) {
                continue;
            }

            // For "/WEB-INF/tags/util/box.tagx" the directory is "/WEB-INF/tags/util" and the tag
            // name is "box"; lastIndexOf(".tag") finds the extension for both .tag and .tagx.
            int _lastIndex = fname.lastIndexOf(".tag");
            int _lastIndexSeparator = fname.lastIndexOf('/');
            String _dirName = fname.substring(0, _lastIndexSeparator);
            String onlyFileName = fname.substring(_lastIndexSeparator + 1, _lastIndex);

            TagFileInfoImpl _tagFile = null;
            try {
                // A tag file that cannot be loaded is logged and skipped.
                _tagFile = new TagFileInfoImpl(onlyFileName, fname, null, context, null);
            } catch (JspEngineException jee) {
                if (logger.isLoggable(JeusMessage_WebContainer5._5340_LEVEL)) {
                    logger.log(JeusMessage_WebContainer5._5340_LEVEL, JeusMessage_WebContainer5._5340,
                            fname, jee);
                }
                continue;
            }

            // One TLDInfo per directory, created on first use. A JspEngineException here leaves
            // that tag file out with no log entry.
            _tagfiles = (TLDInfo) tagDirs.get(_dirName);
            try {
                if (_tagfiles == null) {
                    _tagfiles = new TLDInfo(context, _dirName);
                    tagDirs.put(_dirName, _tagfiles);
                }
                _tagfiles.addTagFileInfo(_tagFile);
            } catch (JspEngineException jee) {
            }
        }
    }

    /**
     * The key must match the form built in initTagFiles. Returns null for an unknown directory or
     * after clean.
     */
    public TLDInfo getTagFiles(String _tagdir) {
        return tagDirs == null ? null : (TLDInfo) tagDirs.get(_tagdir);
    }

    public String getTagCompileOutDir() {
        return tagCompileOutDir;
    }

    /**
     * Registers every entry ending in ".tld" anywhere inside each jar in /WEB-INF/lib, not only
     * META-INF/taglib.tld, under the URI the TLD declares.
     */
    private void initTaglibMappingFromJarFile() {

        Set dirlist = context.getResourcePathsAll("/WEB-INF/lib");
        if (dirlist == null)
            return;

        Iterator iterator = dirlist.iterator();

        while (iterator.hasNext()) {
            String fname = (String) iterator.next();
            if (fname.endsWith(".jar")) {
                InputStream in = null;
                ZipInputStream zin = null;
                try {
                    in = context.getResourceAsStream(fname);
                    try {
                        // If the stream cannot be wrapped, the jar is logged and skipped; the
                        // finally block still closes in.
                        zin = new ZipInputStream(in);
                    } catch (Exception ne) {
                        if (logger.isLoggable(JeusMessage_WebContainer5._5341_LEVEL)) {
                            logger.log(JeusMessage_WebContainer5._5341_LEVEL,
                                    JeusMessage_WebContainer5._5341, fname, ne);
                        }
                        continue;
                    }
                    ZipEntry entry;

                    while ((entry = zin.getNextEntry()) != null) {
                        if (entry.getName().endsWith(".tld")) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Copies the current entry byte by byte, stopping when available()
                            // reports 0 or read hits the end of the entry.
                            while (true) {
                                if (zin.available() == 0)
                                    break;
                                int b = zin.read();
                                if (b == -1)
                                    break;
                                baos.write(b);
                            }
                            baos.close();

                            ByteArrayInputStream bais = new ByteArrayInputStream(
                                    baos.toByteArray());
                            try {
                                TLDInfo tli = new TLDInfo(context, bais, null, true, fname);
                                // If a TLD has no URI, Hashtable.put throws. The catch below
                                // prints that, and such a TLD is not registered.
                                taglibMappingFromJarFile.put(tli.getURI(), tli);
                            } catch (Exception e) {
                                e.printStackTrace();
			    }
                        }
                    }
                    // An IOException anywhere in one jar is logged and scanning moves on to the
                    // next jar.
                    zin.closeEntry();
                    zin.close();
                    in.close();
                } catch (IOException ioe) {
                    if (logger.isLoggable(JeusMessage_WebContainer5_4._5497_LEVEL)) {
                        logger.log(JeusMessage_WebContainer5_4._5497_LEVEL,
                                JeusMessage_WebContainer5_4._5497, fname, ioe);
                    }
                } finally {
                    // Closing zin also closes the stream it wraps, so in is closed directly only
                    // when zin was never created.
                    try {
                        if (zin != null)
                            zin.close();
                        else if (in != null)
                            in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Loads jeuscache.tld from jeus.jar under JEUS_HOME/lib/system. If the jar or the entry is
     * missing, no mapping is added and startup goes on.
     */
    private void initCacheTaglibMappingFromJeusJarFile() {
        char fs = File.separatorChar;
        String jeusjarFileName = JeusProperties.JEUS_HOME + fs + "lib" + fs + "system" + fs
                + "jeus.jar";
        JarFile jeusjarFile = null;
        InputStream zin = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;

        try {
            jeusjarFile = new JarFile(jeusjarFileName);
            ZipEntry tldEntry = jeusjarFile.getEntry("jeus/servlet/cache/resource/jeuscache.tld");

            if (tldEntry != null) {
                zin = jeusjarFile.getInputStream(tldEntry);

                baos = new ByteArrayOutputStream();
                while (true) {
                    if (zin.available() == 0)
                        break;
                    int b = zin.read();
                    if (b == -1)
                        break;
                    baos.write(b);
                }

                bais = new ByteArrayInputStream(baos.toByteArray());
                try {
                    // Stored in the same table as the application jars' TLDs, and under the same
                    // kind of key.
                    TLDInfo tli = new TLDInfo(context, bais, jeusjarFileName, true, null);
                    taglibMappingFromJarFile.put(tli.getURI(), tli);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (bais != null)
                    bais.close();
                if (zin != null)
                    zin.close();
                if (jeusjarFile != null)
                    jeusjarFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lookup order: the tldInfos cache, then jar TLDs, then a location from the context's taglib
     * configuration or from tagUriLocation, and finally the URI itself as a path or URL. Throws
     * JspEngineException when the resolved file or URL cannot be read.
     */
    public TLDInfo getTLDInfo(String uri, String jspURI) throws JspEngineException {
        TLDInfo info = (TLDInfo) tldInfos.get(uri);
        if (info != null) {
            return info;
        }

        info = (TLDInfo) taglibMappingFromJarFile.get(uri);
        if (info != null) {
            return info;
        }

        // A mapping in the context's taglib configuration takes precedence over a URI found by the
        // /WEB-INF .tld scan.
        Hashtable taglibMap = context.getTaglibConfigs();
        String location = (taglibMap == null ? null : (String) taglibMap.get(uri));

        if (location == null)
            location = (String) tagUriLocation.get(uri);

        // An unmapped URI is resolved directly, relative to the directory of the requesting JSP
        // when it is relative.
        if (location == null)
            return getTLDInfoWithURI(uri, jspURI);
        else
            return getTLDInfoWithLocation(location, uri, jspURI);
    }

    /**
     * Resolves location as if the request came from a page in /WEB-INF, so "tlds/a.tld" is looked
     * for at docBase + "/WEB-INF" + separator + "tlds/a.tld". The result is cached under the
     * taglib URI, so the next lookup is served from tldInfos.
     */
    private TLDInfo getTLDInfoWithLocation(String location, String uri, String jspURI)
            throws JspEngineException {
        TLDInfo info = getTLDInfoWithURI(location, "/WEB-INF/");
        tldInfos.put(uri, info);
        return info;
    }

    /**
     * Three cases: a leading "/" means a path under the document base, a value without "://" is
     * relative to the JSP's directory, and anything else is fetched as a remote URL.
     */
    private TLDInfo getTLDInfoWithURI(String uri, String jspURI) throws JspEngineException {
        TLDInfo info = null;
        if (uri.startsWith("/")) {
            // "/t.tld" is tried at docBase + separator + "/t.tld"; if that does not exist it falls
            // back to docBase + "/WEB-INF/t.tld".
            String absPath = context.getDocBase() + File.separator + uri;
            File file = new File(absPath);
            // If the file is not under the document base, look for it under "/WEB-INF".
            if (!file.exists() && !uri.startsWith("/WEB-INF")) {
                absPath = context.getDocBase() + "/WEB-INF" + uri;
                file = new File(absPath);
            }
            return getLocalTLD(file);
        } else if (uri.indexOf("://") < 0) {
            String absPath = null;

            // Keeps the JSP's directory, so "/jsp/page.jsp" with "t.tld" gives docBase + "/jsp" +
            // separator + "t.tld", with a fallback of docBase + "/WEB-INF/jsp" + separator +
            // "t.tld".
            jspURI = jspURI.substring(0, jspURI.lastIndexOf("/"));
            if (jspURI.equals("/")) {
                absPath = context.getDocBase() + File.separator + uri;
            } else {
                absPath = context.getDocBase() + jspURI + File.separator + uri;
            }
            File file = new File(absPath);

            // The path is relative to the directory of the jsp file; if it is
            // not found there, the same relative path under "/WEB-INF" is tried.
            if (!file.exists() && !uri.startsWith("WEB-INF")) {
                if (jspURI.equals("/")) {
                    absPath = context.getDocBase() + "/WEB-INF" + File.separator + uri;
                } else {
                    absPath = context.getDocBase() + "/WEB-INF" + jspURI + File.separator + uri;
                }
                file = new File(absPath);
            }
            return getLocalTLD(file);
        } else {
            // Remote TLDs are downloaded and cached by getRemoteTLD.
            return getRemoteTLD(uri);
        }
    }

    /**
     * Whether ZipFile can open the file decides its kind. A jar must contain META-INF/taglib.tld
     * and yields that entry; any other file is parsed directly as a TLD. A missing file fails both
     * ways and ends in JspEngineException.
     */
    private TLDInfo getLocalTLD(File file) throws JspEngineException {
        TLDInfo info = null;
        boolean isZip = false;
        try {
            new ZipFile(file).close();
            isZip = true;
        } catch (IOException e) {
            // Not zip... do nothing...
            isZip = false;
        }

        if (isZip) {
            ZipInputStream zin = null;
            try {
                zin = new ZipInputStream(new java.io.FileInputStream(file));
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    if (entry.getName().equals(TLD)) {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while (true) {
                            if (zin.available() == 0)
                                break;
                            int b = zin.read();
                            if (b == -1)
                                break;
                            baos.write(b);
                        }
                        baos.close();

                        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                        // The file path is passed along, so the TLDInfo records the jar it came
                        // from.
                        info = new TLDInfo(context, bais, file.toString(), true);
                        // take care of consuming all the bytes in the current
                        // JarEntry.
                        zin.closeEntry();
                        break;
                    }
                    zin.closeEntry();
                }
                zin.close();
            } catch (IOException e) {
                throw new JspEngineException(
                        ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5498,
                                file.toString()), e);
            } finally {
                if (zin != null) {
                    try {
                        zin.close();
                    } catch (IOException e) {
                    }
                }
            }

            // A readable jar without META-INF/taglib.tld is an error, not an empty result.
            if (info == null) {
                throw new JspEngineException(
                        ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5498,
                                file.toString()));
            }

        } else {
            try {
                FileInputStream in = new FileInputStream(file);
                // Parse failures surface as JspEngineException carrying the file name.
                info = new TLDInfo(context, in, file.toString(), false);
            } catch (IOException e) {
                throw new JspEngineException(
                        ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5498,
                                file.toString()), e);
            }
        }

        return info;
    }

    /**
     * Downloads the URL to a fresh "_taglib_<n>" file in tempDir, parses it with getLocalTLD and
     * caches the result by URL. The unique number keeps concurrent downloads from sharing a file.
     */
    private TLDInfo getRemoteTLD(String full_path) throws JspEngineException {
        TLDInfo info = (TLDInfo) remoteTLDCache.get(full_path);
        if (info != null) {
            return info;
        }

        int unique = getUniqueNumber();
        String localFileName = "_taglib_" + unique;
        File localFile = new File(tempDir, localFileName);
        try {
            localFile.createNewFile();
        } catch (IOException ioe) {
            throw new JspEngineException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5496,
                            localFile.toString()), ioe);
        }
        // The copy is removed when the JVM exits, and initTempDir also clears leftovers at the
        // next start.
        localFile.deleteOnExit();
        // load from a URI
        try {
            URL url = new URL(full_path);
            InputStream in = new BufferedInputStream(url.openStream());
            try {
                copy(in, localFile);
            } finally {
                in.close();
            }
        } catch (MalformedURLException mue) {
            throw new JspEngineException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5495, full_path),
                    mue);
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException is a subclass of IOException, so it must be caught before the
            // general IOException to get its own message.
            throw new JspEngineException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5494,
                            full_path), new IOException(fnfe.getMessage()));
        } catch (IOException e) {
            throw new JspEngineException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5493, full_path),
                    e);
        }

        // The downloaded file may be a plain TLD or a jar; getLocalTLD decides which.
        info = getLocalTLD(localFile);
        remoteTLDCache.put(full_path, info);
        // For a downloaded jar, its location is added to the context class loader, so classes in
        // that jar can be loaded.
        if (info.isFromZipFile()) {
            context.getContextLoader().addClassPath(info.getRealLocation());
        }
        return info;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The output file is closed even on failure,
     * while the input stream is left for the caller to close.
     */
    private void copy(InputStream in, File file) throws IOException, FileNotFoundException {
        byte[] buf = new byte[1024];

        FileOutputStream out = new FileOutputStream(file);
        try {
            int nRead;
            while ((nRead = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, nRead);
            }
        } finally {
            out.close();
        }
    }
}
