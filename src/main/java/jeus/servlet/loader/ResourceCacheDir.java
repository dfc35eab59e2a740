/*
 * Holds the cached bytes of files under one directory, keyed by the path below it, and tracks
 * their total size. getResource reads a file on a miss and caches it; checkIdleResources drops
 * entries idle longer than maxIdleTime and subtracts their size.
 */
package jeus.servlet.loader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.ResourceWrapper;

public class ResourceCacheDir {
        
        private String baseDir;
        
        private String rcDir;
        
        private Hashtable resources;
        
        private long maxIdleTime;
        
        private long totalMemoryUsage;

        public ResourceCacheDir(String base, String dir, long maxIdle) {
            baseDir = base;
            rcDir   = dir;
            maxIdleTime = maxIdle;
            resources = new Hashtable();
        }
        
        public byte[] getResource(String path) throws FileNotFoundException {
            ResourceWrapper rw = (ResourceWrapper)resources.get(path);
            if(rw != null)
                return rw.getBytes();
            
            String fullPath = new StringBuffer().append(baseDir).append(rcDir).append(path).toString();
            File f = new File(fullPath);
            // A missing file throws FileNotFoundException here, before the try, so nothing is
            // opened or cached.
            FileInputStream in = new FileInputStream(f);
            BufferedInputStream bin = new BufferedInputStream(in);
            // The whole file is read with one read call into an array of its length; a shorter
            // read returns null without caching.
            byte[] bs = new byte[(int)f.length()];
            try {
                int rdSize = bin.read(bs, 0, bs.length);
                if(rdSize != bs.length)
                    return null;
                
                rw = new ResourceWrapper(f, bs);
                synchronized(this) {
                    // Only the first of concurrent loaders of a path is stored and counted, so its
                    // size is added once; the others still return their own bytes.
                    if(!resources.containsKey(path)) {
                        resources.put(path, rw);
                        totalMemoryUsage += bs.length;
                    }
                }
            }
            catch(IOException ioe) {
                bs = null;
            }
            finally {
                try {
                    bin.close();
                } catch(IOException closeError) {
                }
            }
            
            return bs;
        }
        
        public synchronized long getTotalMemoryUsage() {
            return totalMemoryUsage;
        }
        
        public synchronized void checkIdleResources() {
            Enumeration e = resources.keys();
            while(e.hasMoreElements()) {
                String path = (String)e.nextElement();
                ResourceWrapper rw = (ResourceWrapper)resources.get(path);
                boolean idle = rw.isIdleResource(maxIdleTime);
                if(idle) {
                    // Subtracts the entry's size so the total matches what remains cached.
                    totalMemoryUsage -= rw.getResourceSize();
                    rw.clear();
                    resources.remove(path);
                }
            }
        }
    }
