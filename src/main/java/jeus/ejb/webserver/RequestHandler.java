/*
 * Defines the per-connection steps that subclasses implement and runs them in order in
 * processRequest: read the request path, map it to a file, send the file, then close. The mapping
 * returns only files whose canonical path lies under one of the directories from
 * EJBRootClassLoader.getEJBHomeList; any other path throws WebServerException.
 */
package jeus.ejb.webserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import jeus.ejb.util.EJBRootClassLoader;
import jeus.util.logging.JeusLogger;

public abstract class RequestHandler {

    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.webserver");

    /**
     * Maps a request URI to a file. For example, "/ctx/home/app___1/com/Foo.class" first drops its
     * first segment to give "/home/app___1/com/Foo.class". The text after the '/' that follows
     * "___" becomes "com/Foo.class" and the text before "___" is kept, giving
     * "/home/app/com/Foo.class". For a jar, "/ctx/home/app___1.jar" gives "/home/app.jar". The URI
     * must have a '/' after its first character, otherwise substring receives -1 and throws.
     */
    private File getRealPath(String requestURI) throws WebServerException {
        String classPath = null;
        
        /* remove context path */
        requestURI = requestURI.substring(requestURI.indexOf('/',1));
        
        boolean isJarFtp = requestURI.endsWith(".jar");
        
        int pos = requestURI.lastIndexOf("___");
        if (pos != -1) {
            if (!isJarFtp){
                int classNameSeparator = requestURI.indexOf("/", pos);
                classPath = requestURI.substring(classNameSeparator + 1);
                requestURI = requestURI.substring(0,pos);
            }
            else{
                requestURI = requestURI.substring(0,pos) + ".jar";
            }
        }
        String path = requestURI;
        if(classPath != null)
            path += "/" + classPath;
        
        File file = new File(path);
        if (!isInEjbHome(file))
            throw new WebServerException("not in an EJB home : " + path);
        return file;
    }

    /**
     * Whether the file lies in one of the directories EJB module jars are deployed from. Canonical
     * paths resolve ".." and links before the comparison.
     */
    static boolean isInEjbHome(File file) {
        try {
            String path = file.getCanonicalPath();
            for (Object home : EJBRootClassLoader.getEJBHomeList()) {
                String base = new File((String) home).getCanonicalPath();
                // A separator is appended before matching, so a home of "/ejb" does not accept
                // "/ejb2/x".
                if (path.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
                    return true;
            }
        } catch (IOException e) {
            // a path that cannot be resolved is not served
        }
        return false;
    }
    
    /**
     * The four steps run on the calling thread in this order, and an exception from any step skips
     * the steps after it.
     */
    public void processRequest() throws WebServerException {
        String requestURI = readRequest();
        File file = getRealPath(requestURI);
        writeResponse(file);
        finish();
    }
    
    public abstract void setSocket(Socket soc) throws WebServerException;
    protected abstract String readRequest() throws WebServerException;
    protected abstract void writeResponse(File file) throws WebServerException;
    protected abstract void finish() throws WebServerException;
}
