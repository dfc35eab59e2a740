/*
 * Pairs a file on disk with the relative URI it takes inside a package, for copying it under a
 * root and for matching entries.
 */
package jeus.tool.deployment;

import java.io.File;
import java.io.IOException;

import jeus.tool.util.FileUtil;

/**
 * This class is used as a wrapper for user selected content unit.
 *
 */
public class FileInfo {

    private File file;
    private String uri;

    public FileInfo(File newFile, String newURI) {
        setFile(newFile);
        setURI(newURI);
    }

    public void copyTo(String root) throws IOException {
        // The uri keeps its '/' separators and is appended after the platform separator.
        File destFile = new File(root + System.getProperty("file.separator")+ uri);
        FileUtil.copy(file, destFile);
    }

    public void setFile(File newFile) {
        this.file = newFile;
    }

    public void setURI(String newURI) {
        this.uri = newURI;
    }

    public File getFile() {
        return file;
    }

    public String getFileName(){
    	// Returns the last URI segment: "a/b/C.class" gives "C.class", and a uri without '/' is
    	// returned whole.
    	int index = uri.lastIndexOf("/");
    	if(index == -1){
    		return uri;
    	}
    	   
    	return uri.substring(uri.lastIndexOf("/") + 1);
    }
    
    public String getURI() {
        return uri;
    }

    public String toString() {
        return uri;
    }

    /**
     * Two entries are equal when both the file path and the uri match; hashCode combines the same
     * two values, so Vector.remove and hash collections match on them.
     */
    public boolean equals(Object object) {
        FileInfo fileInfo = (FileInfo) object;
        if (fileInfo.file.getPath().equals(file.getPath())
                && fileInfo.uri.equals(uri)) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = (file == null) ? 0 : file.getPath().hashCode();
        return 31 * result + ((uri == null) ? 0 : uri.hashCode());
    }
}
