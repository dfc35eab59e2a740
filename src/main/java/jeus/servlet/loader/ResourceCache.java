/*
 * Caches file contents for a web context's directories and serves them by request path. init maps
 * each directory, through the alias table when one matches, to a folder on disk, keeps those that
 * exist and orders their request-path prefixes longest first; getResourceAsBytes hands the rest of
 * the path to the first matching prefix's ResourceCacheDir. checkIdleResources evicts idle entries
 * and turns lookups off while cached bytes exceed the limit.
 */
package jeus.servlet.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer1;

public class ResourceCache {

    /**
     * Default logger for the module
     */
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.loader");
    
    private String contextPath;
    
    private String contextDocBase;
    
    private long maxCacheMemSize;
    
    private long maxIdleTime;
    
    private long totalMemoryUsage;
    
    private boolean overCaching;
    
    private String[] dirList;
    
    private ResourceCacheDir[] cacheDirs;
    
    private Vector tmpDirs;

    public ResourceCache(int maxMem, long maxIdle, Vector dirs) {
        // Cast to long before multiplying, so 3000 MB gives 3,145,728,000 bytes instead of
        // overflowing int.
        maxCacheMemSize = (long) maxMem * 1024 * 1024; // MB -> Byte
        this.maxIdleTime = maxIdle;
        tmpDirs = dirs;
    }

    public void init(Context context, Hashtable aliasList) {
        contextPath = context.getContextPath();
        contextDocBase = context.getDocBase();
        int dirNum = tmpDirs.size();
        
        // Prefilled with nulls so the insertion loop always finds a slot: after k existing
        // directories, slot k is null and below the current dirNum.
        Vector sortedList = new Vector(dirNum);
        for(int i = 0; i < dirNum; i++)
            sortedList.insertElementAt(null, i);
        
        Hashtable tmpCache = new Hashtable(dirNum);        
        for(int i = 0; i < tmpDirs.size(); i++) {
            String baseDir = contextDocBase;
            String dir = (String)tmpDirs.elementAt(i);
            String realDir = dir;
            if(aliasList != null) {
                String realPath = (String)aliasList.get(dir);
                if(realPath != null) {
                    baseDir = realPath;
                    // An alias ending in the separator is split so baseDir plus realDir rebuild
                    // it: /data/img/ gives /data/img and /.
                    String fs = System.getProperty("file.separator");                    
                    if(baseDir.endsWith(fs)) {
                        int pos = baseDir.lastIndexOf(fs);
                        baseDir = baseDir.substring(0, pos);
                        realDir = fs;
                    }
                }
            }
            File f = new File(new StringBuffer().append(baseDir).append(realDir).toString());
            if (f.exists() && !f.isFile()) {
                ResourceCacheDir cacheDir = new ResourceCacheDir(baseDir, realDir, maxIdleTime);
                String searchedPath = null;
                // For context /shop and directory /img the prefix is /shop/img; the root context
                // adds nothing.
                if(contextPath.equals("/"))
                    searchedPath = dir;
                else
                    searchedPath = new StringBuffer().append(contextPath).append(dir).toString();
                
                tmpCache.put(searchedPath, cacheDir);
                
                int size = searchedPath.length();
                // setting the sorted dir list
                for(int j = 0; j < dirNum; j++) {
                    String cmpDir = (String)sortedList.elementAt(j);
                    // Keeps descending length order; an equal-length entry goes in front.
                    if(cmpDir == null || size >= cmpDir.length()) {
                        sortedList.insertElementAt(searchedPath, j);
                        break;
                    }
                }

            } else {
                if (logger.isLoggable(JeusMessage_WebContainer1._2230_LEVEL)) {
                    logger.log(JeusMessage_WebContainer1._2230_LEVEL,
                            JeusMessage_WebContainer1._2230,
                            new StringBuffer().append(baseDir).append(dir).toString());
                }
                // Only the first dirNum entries of sortedList, the existing directories, are
                // copied below.
                dirNum--;
            }
        }
        
        dirList = new String[dirNum];
        cacheDirs = new ResourceCacheDir[dirNum];
        for(int i = 0; i < dirNum; i++) {
            dirList[i] = (String)sortedList.elementAt(i);
            cacheDirs[i] = (ResourceCacheDir)tmpCache.get(dirList[i]);
        }
        
        // init therefore runs once, before any lookup or idle check reads dirList and cacheDirs.
        tmpDirs = null;
    }
    
    public byte[] getResourceAsBytes(String path) {
        byte[] res = null;
        if(overCaching)
            return null;
        
        try {
            // dirList is longest first, so the first match is the longest prefix:
            // /shop/img/icons/a.png matches /shop/img/icons before /shop/img.
            for(int i = 0; i < dirList.length; i++) {
                // The first listed directory that starts the path wins; its length is cut from the
                // front of path to form the lookup key.
                if(path.startsWith(dirList[i])) {
                    ResourceCacheDir rcDir = cacheDirs[i];
                    String remainedPath = path.substring(dirList[i].length());
                    res = rcDir.getResource(remainedPath);
                    break;
                }
            }
        } catch(FileNotFoundException fnfe) {
        }
        
        // No matching prefix, or a file that cannot be opened, gives null.
        return res;
    }
    
    public synchronized void checkIdleResources() {
        // Summed afresh after each directory evicts idle entries; lookups stay off only while the
        // total is strictly above the limit.
        totalMemoryUsage = 0;
        for(int i = 0; i < cacheDirs.length; i++) {
            cacheDirs[i].checkIdleResources();
            totalMemoryUsage += cacheDirs[i].getTotalMemoryUsage();
        }
        
        if(totalMemoryUsage > maxCacheMemSize)
            overCaching = true;
        else
            overCaching = false;
    }
}
