/*
 * Serves a web context's static resources. executeServlet reads the dispatch type and calls doGet,
 * which resolves the request path to a URL through the context and branches on the URL's protocol.
 * File hits go to processFile: a directory gets a welcome-file redirect or forward, or an HTML
 * index, and a plain file goes to serveFile. serveFile applies the deny-download rules and the
 * conditional-request headers, then writes the whole body, bytes from rc, or one byte range. When
 * the context has a JSP resource provider, files are first copied from it to disk, and
 * resourceModified queues paths whose disk copies must be refreshed on the next request.
 */
package jeus.servlet.servlets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.FileCachingDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.RequestUtil;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.filter2.FilterChainImpl;
import jeus.servlet.filter2.FilterFactory;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.jsp.resource.JspResourceProvider;
import jeus.servlet.loader.ResourceCache;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5_4;
import jeus.util.message.JeusMessage_WebContainer8;

/**
 * <p>
 * This <code>ResourceServlet</code> is a default servlet that serves all
 * static resources mapped to this servlet.
 *
 * <p>
 * The ResourceServlet supports the following functionality:
 *
 * <ul>
 * <li>file system indexing capacity (security)
 * <li>web resource alias mapping
 * <li>welcome file configuration
 * <li>file cache capacity
 * <li>download deny function (default file extension)
 * <li>range function (partial response)
 * </ul>
 *
 * <p>
 * Moreover, when <code>FileCaching</code> is enabled, the ResourceServlet
 * serves resources through an in-memory resource cache.
 */

public class ResourceServlet extends HttpServlet implements ExecutionWrapper {

    /** Our logger */
    private static final JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.servlet.servlets");


    /** parent servlet context */
    private Context context;

    /** servlet manager */
    private ServletManager servletManager;

    /** date pattern */
    private String datePattern = "dd-MMM-yyyyy HH:mm";
    /**
     * Used only by serveDir to format the last-modified column of directory listings with the
     * pattern above.
     */
    private DateFormat dateFormat = new SimpleDateFormat(datePattern);

    /** welcome files */
    private String[] welcomeFiles = null;

    /** allowed directories for indexing */
    private String[] allowedDirs = null;

    /** files for not downloading */
    private String[] denyDownloadFiles = null;

    /** extensions of files for not downloading */
    private String[] denyDownloadExts = null;

    /** directories containing files which are not downloaded */
    private String[] denyDownloadDirs = null;

    /** context path of parental web applicaion */
    private String contextPath;

    /** resource cache which caches the static resources into memory */
    private ResourceCache rc;
    
    /** modifiedResources Vector */
    private Vector modifiedResources = new Vector();

    /**
     * over-rides interface methods <br>
     * initialize this servlet instance.
     */
    public void init() throws ServletException {
        // The servlet context is cast to the container's Context type, so this servlet only
        // initializes inside that container; any other context type raises ClassCastException
        // here.
        context = (Context)getServletContext();
        servletManager = context.getServletManager();
        contextPath = context.getContextPath();
        ContextDescriptor contextDesc = context.getContextDescriptor();

        // aliasList is used only by rc.init below and has no effect when file caching is not
        // configured.
        Hashtable aliasList = contextDesc.getAliasing();

        //
        // allowedDirs
        //
        Vector dirList = contextDesc.getAllowIndexing();
        // allowedDirs stays null when no indexing directories are configured, and serveDir then
        // answers every directory request without a welcome file with 403.
        if (dirList != null && !dirList.isEmpty()) {
            allowedDirs = new String[dirList.size()];
            dirList.copyInto(allowedDirs);
        }

        //
        // denyDownload
        //
        Hashtable denyDownload = contextDesc.getDenyDownload();
        // Each deny-download list comes from the "file", "extension" or "directory" key. A missing
        // table or key becomes an empty Vector, so the array stays null and serveFile skips that
        // check.
        Vector fileList = null;
        if (denyDownload != null) {
            fileList = (Vector)denyDownload.get("file");
        }
        if (fileList == null) {
            fileList = new Vector();
        }
        if (fileList != null && !fileList.isEmpty()) {
            denyDownloadFiles = new String[fileList.size()];
            fileList.copyInto(denyDownloadFiles);
        }
        Vector extList = null;
        if (denyDownload != null) {
            extList = (Vector)denyDownload.get("extension");
        }
        if (extList == null) {
            extList = new Vector();
        }
        if (extList != null && !extList.isEmpty()) {
            denyDownloadExts = new String[extList.size()];
            extList.copyInto(denyDownloadExts);
        }
        dirList = null;
        if (denyDownload != null) {
           dirList = (Vector)denyDownload.get("directory");
        }
        if (dirList == null) {
            dirList = new Vector();
        }
        // /WEB-INF/ and /META-INF/ are appended whatever the configuration says, so
        // denyDownloadDirs is never null after init, and non-included requests whose URI contains
        // these folders get 404 in serveFile.
        dirList.addElement("/WEB-INF/");
        dirList.addElement("/META-INF/");
        if (dirList != null && !dirList.isEmpty()) {
            denyDownloadDirs = new String[dirList.size()];
            dirList.copyInto(denyDownloadDirs);
        }
        //
        // if FILENAME_IGNORECASE is true, change case to lower always.
        //
        if (JspServletWrapper.FILENAME_IGNORECASE) {
            // Lower-casing the configured entries here pairs with serveFile lower-casing the
            // request URI, file path and context path under the same flag, so both sides of each
            // comparison share one case; null arrays are left alone.
            utilConvertStringCase(allowedDirs,      false);
            utilConvertStringCase(denyDownloadFiles, false);
            utilConvertStringCase(denyDownloadExts,  false);
            utilConvertStringCase(denyDownloadDirs,  false);
        }

        //
        // resource cache
        //
        FileCachingDescriptor fileCaching = contextDesc.getFileCaching();
        // rc is built only when caching is configured with a non-empty directory list; otherwise
        // it stays null and serveFile always reads from disk.
        if (fileCaching != null) {
            Vector cdir = fileCaching.getCachingDirectory();
            if (cdir != null && cdir.size() > 0) {
                rc = new ResourceCache(
                    fileCaching.getMaxCacheMemory(),
                    fileCaching.getMaxIdleTime(),
                    fileCaching.getCachingDirectory() );
                rc.init(context, aliasList);
            }
        }

        //
        // welcome files
        //
        Vector files = context.getWelcomeFiles();
        // Welcome names keep their configured order, which is the order getWelcomeFile tries them
        // on disk.
        if (files != null && !files.isEmpty()) {
            int size = files.size();
            welcomeFiles = new String[size];
            for (int i = 0; i < size; i++) {
                welcomeFiles[i] = (String)files.elementAt(i);
            }
        }
    }


    /**
     * sets new welcome file list.
     *
     * @param files a list of welcome file names
     */
    public synchronized void setWelcomeFiles(Vector files) {
        // A null or empty list leaves the previous welcome files in place, so this method can
        // replace the list but never clear it.
        if (files != null && !files.isEmpty()) {
            int size = files.size();
            welcomeFiles = new String[size];
            for (int i = 0; i < size; i++) {
                welcomeFiles[i] = (String)files.elementAt(i);
            }
        }
    }


    /**
     * reads the resource and renders it
     */
    public void doGet(HttpServletRequest request,
                       HttpServletResponse response, int dispatchType) throws ServletException, IOException {
        // For a forward or direct request the request's own path info and servlet path locate the
        // resource; for an include the javax.servlet.include.* attributes describe the included
        // target instead, and the context path is removed from the included request URI.
        String pathInfo    = request.getPathInfo();
        String servletPath = request.getServletPath();
        String requestURI  = request.getRequestURI();

        URL url = null;
        boolean isIncluded = (dispatchType == FilterFactory.INCLUDE);
        if (isIncluded) {
            pathInfo    = (String)request.getAttribute("javax.servlet.include.path_info");
            servletPath = (String)request.getAttribute("javax.servlet.include.servlet_path");
            String _cpath = (String)request.getAttribute("javax.servlet.include.context_path");
            requestURI  = (String)request.getAttribute("javax.servlet.include.request_uri");
            requestURI = RequestUtil.removeContextPathFromRequestURI(_cpath, requestURI);
        } //end-if
        // Path info wins over servlet path when both exist, and a leading slash is forced.
        // Example: servlet path "/img/a.png" with no path info gives pathInfo "/img/a.png"; a bare
        // "docs" becomes "/docs".
        if (pathInfo == null) pathInfo = "";
        if (servletPath == null) servletPath = "";
        if (pathInfo.equals("")) pathInfo = servletPath;
        if (!pathInfo.startsWith("/"))
        	pathInfo = new StringBuffer().append("/").append(pathInfo).toString();

        // A null URL means the context has nothing at this path; that case is a 404 without a
        // provider and a copy from the provider with one.
        url = context.getResource(pathInfo);
        
        // Without a JSP resource provider the resource must already exist; with one, missing files
        // and files queued by resourceModified are first copied from the provider onto disk.
        JspResourceProvider provider = context.getJspResourceProvider();
        if(provider == null) {
            if (url != null) {

            	if (url.getProtocol().equalsIgnoreCase("file")) {
            		File f = new File(url.getFile());
            		if (f.exists()) {
            			// A path ending in "/", "\" or "." that still resolves to a plain file is
            			// answered with 404, so a file is served only under its exact name.
            			// Example: "/index.html/" reaches an existing file yet gets 404.
            			if (f.isFile() && (pathInfo.endsWith("/") || pathInfo.endsWith("\\") || pathInfo.endsWith("."))) {
            				response.sendError(HttpServletResponse.SC_NOT_FOUND,
            						new StringBuffer().append("File Not Found: ").append(requestURI).toString());
            			} else {
            				processFile(f, requestURI, pathInfo, request, response, dispatchType);
            			}
            		} else {
            			response.sendError(HttpServletResponse.SC_NOT_FOUND,
            					new StringBuffer().append("File Not Found: ").append(requestURI).toString());
            		}

            	} else if (url.getProtocol().equalsIgnoreCase("war")) {

            		// For war URLs the context document base plus pathInfo is turned into a new
            		// URL and streamed by serveURL, whose headers come from the URL connection;
            		// processFile and serveFile are not involved.
            		String documentBase = context.getCtxDocBase().toString();
            		URL mappedURL =new URL(new StringBuffer().append(documentBase).append(pathInfo).toString());
            		serveURL(mappedURL, requestURI, request, response);

            	} else {
            		// Any other protocol is opened and streamed directly through serveURL.
            		this.serveURL(url, requestURI, request, response);
            	}

            } else {
            	response.sendError(HttpServletResponse.SC_NOT_FOUND,
            			new StringBuffer().append("File Not Found: ").append(requestURI).toString());
            }
        }else {
        	if (url != null) {
    			if (url.getProtocol().equalsIgnoreCase("file")) {
    				File f = new File(url.getFile());

    				// A path queued by resourceModified is copied again from the provider over the
    				// disk file and then removed from the queue. If the copy throws, the path
    				// stays queued, so the next request tries again, and whatever file exists is
    				// served now.
    				if (modifiedResources.contains(pathInfo)) {
    					try{
    						// mkdirs creates any missing parent folders so that the
    						// FileOutputStream for the copy can be opened.
    						f.getParentFile().mkdirs();
    						FileUtils.copy(provider.getResource(pathInfo), new FileOutputStream(f));
    						modifiedResources.remove(pathInfo);
    						
    						if (logger.isLoggable(JeusMessage_WebContainer5_4._5686_LEVEL)) {
        						logger.log(JeusMessage_WebContainer5_4._5686_LEVEL, JeusMessage_WebContainer5_4._5686,
        								new String[]{pathInfo, f.getCanonicalPath()});
        					}
    					} catch(IOException e) {
    						if (logger.isLoggable(JeusMessage_WebContainer5_4._5692_LEVEL)) {
        						logger.log(  JeusMessage_WebContainer5_4._5692_LEVEL, JeusMessage_WebContainer5_4._5692, pathInfo, e);
        					}
    					}
    				}
    				if (f.exists()) {
    					if (f.isFile() && (pathInfo.endsWith("/") || pathInfo.endsWith("\\") || pathInfo.endsWith("."))) {
    						response.sendError(HttpServletResponse.SC_NOT_FOUND,
    								new StringBuffer().append("File Not Found: ").append(requestURI).toString());
    					} else {
    						processFile(f, requestURI, pathInfo, request, response, dispatchType);
    					}
    				} else {
    					// The file is not on disk yet, so it is copied from the provider and
    					// served. An IOException from the copy or from serving it is logged and
    					// answered with 404.
    					try{
    						f.getParentFile().mkdirs();
    						FileUtils.copy( provider.getResource(pathInfo), new FileOutputStream(f) );
    						
                            if (logger.isLoggable(JeusMessage_WebContainer5_4._5687_LEVEL)) {
        						logger.log(JeusMessage_WebContainer5_4._5687_LEVEL, JeusMessage_WebContainer5_4._5687,
        								new String[]{pathInfo, f.getCanonicalPath()});
        					}
    						processFile(f, requestURI, pathInfo, request, response, dispatchType);
    					}catch(IOException e) {
        					if (logger.isLoggable(JeusMessage_WebContainer5_4._5692_LEVEL)) {
        						logger.log(JeusMessage_WebContainer5_4._5692_LEVEL, JeusMessage_WebContainer5_4._5692,pathInfo, e);
        					}
        					response.sendError(HttpServletResponse.SC_NOT_FOUND,  new StringBuffer().append("File Not Found: ").append(requestURI).toString());
        				}
                	}
    			}else if(url.getProtocol().equalsIgnoreCase("war") ) {
    				
    				String documentBase = context.getCtxDocBase().toString();
    				URL mappedURL =new URL(new StringBuffer().append(documentBase).append(pathInfo).toString());
    				serveURL(mappedURL, requestURI, request, response);
   
    			}else {
    				serveURL(url, requestURI, request, response);
    			}
    		}else {
    			// With no URL at all, getRealPath gives the disk location, the provider content is
    			// written there, and the new file is served like any other.
    			String realPath = context.getRealPath(pathInfo);
    			File resourceFile = new File(realPath);
    			
    			try {
    				resourceFile.getParentFile().mkdirs();
    				FileUtils.copy( provider.getResource(pathInfo), new FileOutputStream(resourceFile) );
    				
                    if (logger.isLoggable(JeusMessage_WebContainer5_4._5688_LEVEL)) {
						logger.log(JeusMessage_WebContainer5_4._5688_LEVEL, JeusMessage_WebContainer5_4._5688,
								new String[]{pathInfo, realPath});
					}
    				processFile(resourceFile, requestURI, pathInfo, request, response, dispatchType);
    			}catch(IOException e) {
    				if (logger.isLoggable(JeusMessage_WebContainer5_4._5692_LEVEL)) {
						logger.log(JeusMessage_WebContainer5_4._5692_LEVEL, JeusMessage_WebContainer5_4._5692, pathInfo, e);
					}
    				response.sendError(HttpServletResponse.SC_NOT_FOUND,  new StringBuffer().append("File Not Found: ").append(requestURI).toString());
    			}
    		}
        }
    }

    /**
     * post method
     */
    public void doPost(HttpServletRequest request,
                        HttpServletResponse response) throws ServletException, IOException {

        doGet(request, response);
    }


    /**
     * Directories go to welcome-file handling or a listing. Anything else goes to serveFile with a
     * null file name, so serveFile uses the request URI as the rc lookup key.
     */
    private void processFile(File file, String requestURI, String pathInfo, HttpServletRequest request,
                              HttpServletResponse response, int dispatchType) throws ServletException, IOException {
        if (file.isDirectory()) {
            String welcomeFile = getWelcomeFile(pathInfo, file);
            if (welcomeFile != null) {
                // rebuild the query string from the request parameters
                Enumeration params = request.getParameterNames();
                // The query string is rebuilt from the decoded request parameters, each name and
                // value URL-encoded again and joined with "&". It stays "?" when there are none.
                // Example: parameters a=1 and b="x y" give "?a=1&b=x+y".
                String qstr = "?";
                boolean started = false;
                while (params.hasMoreElements()) {
                    String name = (String)params.nextElement();
                    String[] values = request.getParameterValues(name);
                    if (values != null && values.length > 0) {
                        name = URLEncoder.encode(name);
                            for (int i = 0; i < values.length; i++) {
                                String value = URLEncoder.encode(values[i]);
                                if (started) {
                                    qstr = new StringBuffer().append(qstr).append("&").append(name).append("=").append(value).toString();
                                } else {
                                    qstr = new StringBuffer().append(qstr).append(name).append("=").append(value).toString();
                                    started = true;
                                }
                            }
                    }
                }

                String redirectedURI = null;
                // The welcome name is appended after exactly one slash: "/app/docs" and
                // "/app/docs/" with "index.html" both give "/app/docs/index.html".
                if (!requestURI.endsWith("/")) {
                    redirectedURI = new StringBuffer().append(requestURI).append("/").append(welcomeFile).toString();
                } else {
                    redirectedURI = new StringBuffer().append(requestURI).append(welcomeFile).toString();
                }

                // The tokenizer returns "/" and " " as tokens of their own, so slashes stay
                // literal, spaces become %20 and each segment between them is URL-encoded.
                // Example: "/app/my docs/index.html" becomes "/app/my%20docs/index.html".
                StringTokenizer tokenizer = new StringTokenizer (redirectedURI, "/ ", true);
                StringBuffer encodedURI = new StringBuffer();
                while (tokenizer.hasMoreElements()) {
                    String tok = tokenizer.nextToken();
                    if (tok.equals("/")) {
                        encodedURI.append(tok);
                    } else if (tok.equals(" ")) {
                        encodedURI.append("%20");
                    } else {
                        encodedURI.append(URLEncoder.encode(tok));
                    }
                }

                WebProperties props = context.getContextProperties();
                // WELCOMEFILE_SENDREDIRECT selects a client redirect to the encoded URI plus any
                // query string; otherwise the same target is forwarded on the server.
                if (props.WELCOMEFILE_SENDREDIRECT.value) {
                    if (!qstr.equals("?")) {
                        response.sendRedirect(new StringBuffer().append(encodedURI.toString()).append(qstr).toString());
                    } else {
                        response.sendRedirect(encodedURI.toString());
                    }
                } else {
                    // forward
                    String url = encodedURI.toString();
                    if (!qstr.equals("?")) {
                        url = new StringBuffer().append(url).append(qstr).toString();
                    }
                        String relpath = url;
                        // The dispatcher takes a context-relative path, so the context path is cut
                        // off by its length; a root context path has length 0 or 1 and nothing is
                        // removed. Example: context "/app" and "/app/docs/index.html?a=1" give
                        // "/docs/index.html?a=1".
                        int len = contextPath.length();
                        if (len > 1) {
                            relpath = relpath.substring(len);
                        }
                        RequestDispatcher dispatcher = context.getRequestDispatcher(relpath);
                        // When the context offers no dispatcher for the path, the client gets 404
                        // carrying the target URL.
                        if (dispatcher != null) {

                            dispatcher.forward(request, response);
                        } else {
                            response.sendError(HttpServletResponse.SC_NOT_FOUND, url);
                        }
                }

            } else {
                // no welcome file found, serve a directory listing instead
                serveDir(file, requestURI, request, response);
            }
        } else {
            serveFile(file, null, requestURI, request, response, dispatchType);
        }
    }


    /**
     * Returns the welcome file path for the given lookup path.
     *
     * @return the lookup path with the welcome file appended; null if none.
     */
    public String checkWelcomeFile(String lookupPath) {
        // The method returns lookupPath plus a welcome name only when the path resolves to an
        // existing file-protocol directory that holds one. A null path, an exception from
        // getResource, another protocol, a non-directory or no match all give null. Passing null
        // as pathInfo to getWelcomeFile limits the match to files on disk and skips the
        // servlet-mapping pass.
        if (lookupPath == null) {
            return null;
        }
        URL url = null;
        try {
            url = context.getResource(lookupPath);
        } catch (Exception e) {
            return null;
        }
        if (url != null && url.getProtocol().equalsIgnoreCase("file")) {
            File f = new File(url.getFile());
            if (f.exists() && f.isDirectory()) {

            	String welcomeFile = getWelcomeFile(null, f);
            	if (welcomeFile != null) {
            		if (!lookupPath.endsWith("/")) {
            			return new StringBuffer().append(lookupPath).append("/").append(welcomeFile).toString();
            		} else {
            			return new StringBuffer().append(lookupPath).append(welcomeFile).toString();
            		}
            	}
            }
        }
        return null;
    }


    /**
     * gets a welcome file name in pre-configuration.
     *
     * @return returns a welcomefile name; null if not exist.
     */
    private String getWelcomeFile(String pathInfo, File file) {
        // The first pass returns the first configured name that exists inside the directory. Only
        // when none exists and pathInfo is given does the second pass ask the servlet manager
        // whether pathInfo plus the name maps to a servlet. That loop does not stop at a hit, so
        // the last mapped name wins: with [index.html, index.jsp], neither on disk and both
        // mapped, the result is "index.jsp".
        String welcomeFile = null;
        // check welcome files are registered or not
        if (welcomeFiles == null) {
        	return null;
        }
        // check welcome files on a base directory
        for (int i = 0; i < welcomeFiles.length; i++) {
            String fileName = welcomeFiles[i];
            File f = new File(file, fileName);
            if (f.exists()) {
                welcomeFile = fileName;
                break;
            }
        }

        // check servlet mapping for this welcome file
        if (welcomeFile == null && pathInfo != null) {
            if (!pathInfo.endsWith("/")) {
                pathInfo = new StringBuffer().append(pathInfo).append("/").toString();
            }

            for (int i = 0; i < welcomeFiles.length; i++) {
            	String fileName = welcomeFiles[i];
            	String urlpattern = new StringBuffer().append(pathInfo).append(fileName).toString();
            	if (context.getServletManager().lookupPathMappedServlet(urlpattern) != null) {
            		welcomeFile = fileName;
            	}
            }
        }
        return welcomeFile;
    }

    /**
     * serves the content of a non-file URL.
     */
    private void serveURL(URL url, String requestURI, HttpServletRequest request,
                           HttpServletResponse response) throws IOException {
        // Content type defaults to text/html and a negative length to 0. Last-Modified is sent as
        // the connection's millisecond count, which URLConnection reports as 0 when unknown. Any
        // IOException, from opening the connection through streaming, becomes a 404.
        try {
            URLConnection con = url.openConnection();
            con.connect();
            String contentType = con.getContentType();
            int contentLength = con.getContentLength();
            String lastModified = Long.toString(con.getLastModified());

            response.setContentType((contentType != null) ? contentType : "text/html");
            response.setContentLength((contentLength >= 0) ? contentLength : 0);
            response.setHeader("Last-Modified", (lastModified != null) ? lastModified : "");

            InputStream in = con.getInputStream();
            serveStream(in, response);
            in.close();
        } catch (IOException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("File Not Found: ").append(requestURI).toString());
        }
    }

    /**
     * serves file.
     */
    private void serveFile(File file, String fileName, String requestURI, HttpServletRequest request,
                            HttpServletResponse response, int dispatchType) throws IOException, ServletException {

        // Included resources skip the directory deny list and the conditional-header checks below,
        // while the file and extension deny lists apply to every dispatch type.
        boolean isIncluded = (dispatchType == FilterFactory.INCLUDE);

        String filename = file.toString();
        long fileLength = file.length();
        long fileLastModified = file.lastModified();

        // check deny downloads
        String newRequestURI = null;
        String newFileName = null;
        String newContextPath = null;
        // Under FILENAME_IGNORECASE all three strings are lower-cased to match the arrays that
        // init lower-cased under the same flag.
        if (JspServletWrapper.FILENAME_IGNORECASE) {
            newRequestURI = requestURI.toLowerCase();
            newFileName = filename.toLowerCase();
            newContextPath = contextPath.toLowerCase();
        } else {
            newRequestURI = requestURI;
            newFileName = filename;
            newContextPath = contextPath;
        }

        if (denyDownloadFiles != null) {
            for (int i = 0; i < denyDownloadFiles.length; i++) {
                // A denied file entry matches only the exact URI formed by the context path plus
                // the entry. Example: context "/app" and entry "/secret.txt" block
                // "/app/secret.txt" and nothing below or beside it.
                if (newRequestURI.equals(new StringBuffer().append(newContextPath).append(denyDownloadFiles[i]).toString())) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }
        }

        if (denyDownloadExts != null) {
            for (int i = 0; i < denyDownloadExts.length; i++) {
                // Extension entries are tested as plain suffixes of the full disk path, with 404
                // on the first match; whether a dot is part of the match depends on how the entry
                // is written.
                if (newFileName.endsWith(denyDownloadExts[i])) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }
        }

        if (!isIncluded) {

            if (JspServletWrapper.FILENAME_IGNORECASE == false) {

                if (denyDownloadDirs != null) {
                    for (int i = 0; i < denyDownloadDirs.length; i++) {
                        // In case-sensitive mode an entry found anywhere in the URI gives 404.
                        // Example: "/app/WEB-INF/web.xml" contains "/WEB-INF/".
                        if (newRequestURI.indexOf(denyDownloadDirs[i]) >= 0) {
                            response.sendError(HttpServletResponse.SC_NOT_FOUND);
                            return;
                        }
                    }
                }
            } else { // FILENAME_IGNORECASE == true
                if (denyDownloadDirs != null) {
                    for (int i = 0; i < denyDownloadDirs.length; i++) {
                        // In case-insensitive mode the trailing slash is dropped from the entry
                        // and its first occurrence is found. The characters after it are then
                        // scanned: dots are skipped, a slash means 404, and anything else ends the
                        // scan. Example: "/app/web-inf./web.xml" matches, while "/app/web-infx/a"
                        // does not.
                        String dirname = denyDownloadDirs[i].substring(0, denyDownloadDirs[i].length()-1);
                        int pos = newRequestURI.indexOf(dirname);
                        if (pos >= 0) {
                            int len = newRequestURI.length();
                            for (int j = pos + dirname.length(); j < len; j++) {
                                char ch = newRequestURI.charAt(j);
                                if (ch == '/') {
                                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                                    return;
                                } else if (ch == '.') {
                                    /* try next one */
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // A false result means a 304 or 412 status has already been set on the response, so no
            // headers or body follow.
            if (!checkIfHeaders(request, response, fileLength, fileLastModified)) {
                return;
            }
        }

        // The MIME type comes from the context's mapping of the file name, with text/plain when
        // the name has no mapping.
        String mimeType = context.getMimeType(file.getName());
        if (mimeType == null) {
            mimeType = "text/plain";
        }

        // check whether the request to the ResourceServlet is via HEAD method or normal resource request
        boolean isHeadCommand = "HEAD".equals(request.getMethod());
        response.setContentType(mimeType);
        // Content-Length and Last-Modified are set before the HEAD check, so HEAD gets the same
        // headers as GET without a body; a ranged response later replaces the length.
        response.setContentLength((int)file.length());
        response.setDateHeader("Last-Modified", file.lastModified());
        if (isHeadCommand) {
            return;
        }

        // check any incoming "ranged" requests?
        String range = request.getHeader("range");
        boolean rangeEnabled;
        if (range == null) {
            rangeEnabled = false;
        } else {
            rangeEnabled = true;
        }

        FileInputStream in = null;
        if (!rangeEnabled) {
            // The rc lookup key is fileName when given, otherwise the request URI, and processFile
            // always passes null. Non-null bytes are written as they are, and null falls back to
            // streaming the file. FileNotFoundException gives 404, while a SocketException while
            // writing is ignored.
            if (rc != null) {
            	 try {
                     String searchPath = null;
                     if (fileName != null) {
                     	searchPath = fileName;
                     } else {
                     	searchPath = requestURI;
                     }
                     byte[] bs = rc.getResourceAsBytes(searchPath);
                     if (bs != null) {
                     	serveBytes(bs, response);
                     } else {
                         in = new FileInputStream(file);
                         serveStream(in, response);
                     }
                 } catch (FileNotFoundException e) {
                     response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("File Not Found: ").append(requestURI).toString());
                 } catch (SocketException e) {
                 	// Do nothing.
                 } finally {
                     if (in != null) {
                         in.close();
                     }
                 }
            }else{
            	in = new FileInputStream(file);
            	// Here the stream is opened before the try, so a FileNotFoundException from the
            	// constructor goes to the caller instead of this catch.
            	try {
            		serveStream(in, response);
            	} catch (FileNotFoundException e) {
            		response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("File Not Found: ").append(requestURI).toString());
            	} catch (SocketException e) {
            		// Do nothing.
            	} finally {
            		if (in != null) {
            			in.close();
            		}
            	}
            }
        } else {
            in = new FileInputStream(file);
            try {
            	// The file stream is opened outside the try just as in the uncached path, then
            	// positioned and copied by serveRangedFile.
            	serveRangedFile(in, response, range, file);
            } catch (FileNotFoundException e) {
            	response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("File Not Found: ").append(requestURI).toString());
            } catch (SocketException e) {
            	// Do nothing.
            } finally {
            	if (in != null) {
            		in.close();
            	}
            }
        }
    }

    /**
     * Bytes go to the output stream. If the response has already handed out a writer,
     * getOutputStream throws IllegalStateException, and the bytes are decoded with the response
     * character encoding and written as text. An unsupported encoding becomes a ServletException.
     */
    private void serveBytes(byte[] bs, HttpServletResponse response) throws IOException, ServletException {
		// First attempt to use a stream
		try {
			ServletOutputStream out = response.getOutputStream();
			out.write(bs, 0, bs.length);
		} catch (IllegalStateException ise) {
			try {
				PrintWriter writer = response.getWriter();
				String res = new String(bs, response.getCharacterEncoding());
				writer.write(res);
			} catch (UnsupportedEncodingException uee) {
				throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8404, response.getCharacterEncoding()), uee);
			}
		}
	}

	/**
	 * The same fallback as serveBytes applies, except that the writer path decodes the stream
	 * through serveStreamAsWriter.
	 */
	private void serveStream(InputStream in, HttpServletResponse response) throws IOException {
		// First attempt to use a stream
		try {
			ServletOutputStream out = response.getOutputStream();
			serveStreamAsStream(in, out);
		} catch (IllegalStateException ise) {
			PrintWriter out = response.getWriter();
			serveStreamAsWriter(in, out);
		}
	}

    /**
     * Only the first range in the header is served; any further pairs from parseRangeHeader are
     * ignored, and the range arithmetic uses int values.
     */
    private void serveRangedFile(FileInputStream in, HttpServletResponse response, String range, File file) throws IOException {
        long fileSize = file.length();
        ServletOutputStream out = response.getOutputStream();
        byte[] buf = new byte[2048];
        char[] cbuf = new char[2048];
        int read = 0;
        int count = 0;

        Vector offsets = parseRangeHeader(range);
        // A null result, from a header not starting with "bytes" or a spec without a dash, or
        // fewer than two offsets gives 416 with no body.
        if (offsets == null || offsets.size() < 2) {
            response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
            out.flush();
            return;
        }
        int start = Integer.parseInt((String)offsets.get(0));
        int end =  Integer.parseInt((String)offsets.get(1));

        // suffix range ("-n") or open-ended range ("n-")
        if (start == -1) {
            start = (int)fileSize - end;
        } else if (end == -1) {
            end = (int)fileSize -1;
        }
        // A span shorter than the file is 206, a span exactly the file size is 200, and a longer
        // one is 416. Example: for 1000 bytes, "bytes=500-" is 206, "bytes=0-999" is 200 and
        // "bytes=0-1500" is 416.
        int transRange = end - start + 1;
        if (transRange < fileSize) {
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        } else {
            if (transRange != fileSize) {
                response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                out.flush();
                return;
            } else {
                response.setStatus(HttpServletResponse.SC_OK);
            }
        }
        // Invalid range
        if (end >= fileSize || start >= fileSize) {
            response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
            out.flush();
            return;
        }
        response.setContentLength(transRange);
        StringBuffer rangeValueBuffer = new StringBuffer();
        rangeValueBuffer.append("bytes ");
        rangeValueBuffer.append(start);
        rangeValueBuffer.append("-");
        rangeValueBuffer.append(end);
        rangeValueBuffer.append("/");
        rangeValueBuffer.append(fileSize);
        try {
            // Larger ranges skip to start and copy 2048-byte blocks, cutting the last block so
            // exactly transRange bytes are sent. Example: transRange 5000 sends 2048 and 2048,
            // then the third read lifts count to 6144, so len is 2048 - 1144 = 904, giving 5000 in
            // all.
            if (transRange > buf.length) {
                in.skip(start);
                for (;;) {
                    if ((read = in.read(buf)) == -1) {
                        break;
                    }
                    count += read;
                    if (count > transRange) {
                        int len = read - (count - transRange);
                        out.write(buf, 0, len);
                        break;
                    }
                    out.write(buf, 0, read);
                }
            } else { //(end - start) < buf.length
                // A range that fits one buffer is skipped to and read with a single call of up to
                // transRange bytes.
                in.skip(start);
                read = in.read(buf, 0, transRange);
                if (read != -1 ) {
                    out.write(buf, 0, transRange);
                }
            }
        } catch (IllegalStateException ise) {
            PrintWriter outWriter = response.getWriter();
            InputStreamReader r = new InputStreamReader(in);
            if (transRange > cbuf.length) {
                for (;;) {
                    if ((read = r.read(cbuf)) == -1) {
                        break;
                    }
                    count += read;
                    if (count > transRange) {
                        int len = read - (count - transRange);
                        outWriter.write(cbuf, 0, len);
                        break;
                    }
                    outWriter.write(cbuf, 0, read);
                }
            }else {
                r.skip(start);
                read = r.read(cbuf, 0, transRange);
                if (read != -1) {
                    outWriter.write(cbuf, 0, transRange);
                }
            }
        }
        buf = null;
        cbuf = null;
    }

    //parse range header
    private Vector parseRangeHeader(String range) {
        // The result is a flat list with a start and an end string for each comma-separated spec,
        // where "-1" marks a missing side. Example: "bytes=0-99, 200-" gives ["0", "99", "200",
        // "-1"]. The method returns null if the header does not start with "bytes" or any spec
        // lacks a dash.
        Vector offsets = new Vector();

        if (!range.startsWith("bytes")) {
            //invalid range
            return null;
        }

        String rangeString;
        if (range.indexOf('=') != -1) {
            rangeString = range.substring(range.indexOf('=') + 1).trim();
        } else {
            // Without "=", the text after "bytes" is used, so "bytes 0-99" parses like
            // "bytes=0-99".
            rangeString = range.substring(range.indexOf("bytes") + "bytes".length()).trim();
        }
        StringTokenizer rangeToken = new StringTokenizer(rangeString, ",");
        while (rangeToken.hasMoreTokens()) {
            String token = rangeToken.nextToken();
            token = token.trim();
            String start, end;
            int dashIndex = token.indexOf('-');
            // A dash at index 0 leaves the start open, a dash at the last index leaves the end
            // open, and any other position splits the spec into both bounds.
            if (dashIndex == 0) {
                start = "-1";
                end = token.substring(1);
            } else if (dashIndex == token.length() -1) {
                start = token.substring(0, dashIndex);
                end = "-1";
            } else {
                if (dashIndex == -1) {
                    return null;
                }
                start = token.substring(0, dashIndex);
                end = token.substring(dashIndex+1);
            }
            offsets.add(start);
            offsets.add(end);
        }
        return offsets;
    }

    /**
     * Copies 1024-byte blocks until read returns -1; neither stream is closed here, so closing the
     * input is left to the callers.
     */
    private void serveStreamAsStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int read = 0;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    /**
     * InputStreamReader is built without a charset, so the bytes are decoded with the platform
     * default before reaching the writer.
     */
    private void serveStreamAsWriter(InputStream in, PrintWriter out) throws IOException {
        InputStreamReader r = new InputStreamReader(in);
        char[] buf = new char[1024];
        int read = 0;
        while ((read = r.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    /**
     * A directory is allowed when the URI begins with the context path plus an allowed entry, that
     * is, when indexOf returns 0. Example: context "/app" and entry "/pub/" allow "/app/pub/" and
     * "/app/pub/x/". Where the file separator is not "/", only the URI is lower-cased here.
     */
    private boolean isAllowedDir(String requestURI) {
    	boolean isUnix = File.separator.equals("/");
    	String allowedDir;
    	int pos;
    	if(isUnix == false)
    		requestURI = requestURI.toLowerCase();
    	for (int i = 0; i < allowedDirs.length; i++) {
    		allowedDir = new StringBuffer().append(contextPath).append(allowedDirs[i]).toString();
    		pos = requestURI.indexOf(allowedDir);
    		if (pos == 0)
    			return true;
    	}
    	return false;
    }

    /**
     * Escapes characters that have a special meaning in HTML.
     */
    private static String escapeHtml(String text) {
        // Null input gives null; the five HTML-significant characters become entities, and the
        // rest is copied. Example: "a<b&c" becomes "a&lt;b&amp;c".
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    /**
     * serves directory lists.
     */
    private void serveDir(File file, String requestURI, HttpServletRequest request,
                       HttpServletResponse response) throws IOException {

        // Appending each child name to the slash-terminated URI gives absolute links: "/app/pub"
        // plus "x.txt" gives "/app/pub/x.txt".
        String slashedRequestURI = null;
        if (requestURI.endsWith("/")) {
            slashedRequestURI = requestURI;
        } else {
            slashedRequestURI = new StringBuffer().append(requestURI).append("/").toString();
        }

        boolean inInclude = false;
        // When this request attribute is present, the listing omits the content type and the html,
        // head and body wrapper so that the table can be embedded in another page.
        Object dispatchAttr = request.getAttribute("javax.servlet.dispatch.request_uri");
        if (dispatchAttr != null ) {
            inInclude = true;
        }

        // A listing is built only when indexing directories are configured and this URI falls
        // under one; otherwise the answer is 403.
        if (allowedDirs != null && isAllowedDir(slashedRequestURI)) {
            Vector dirs = new Vector();
            Vector files = new Vector();
            // Entries are split into directories and files in the order list() returns them;
            // directories are listed first in the page.
            String fileNames[] = file.list();

            String docBase = context.getCtxDocBase().getFile();
            if (!docBase.endsWith("/")) {
                docBase = new StringBuffer().append(docBase).append("/").toString();
            }
            for(int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                File f = new File(file, fileName);
                if (!f.isDirectory()) {
                    files.addElement(f);
                } else {
                    dirs.addElement(f);
                }
            }

            StringBuffer buf = new StringBuffer();

            if(!inInclude) {
                response.setContentType("text/html");
                buf.append("<html>\r\n");
                buf.append("<head>\r\n");
                buf.append(new StringBuffer().append("<title>Index of ").append(escapeHtml(requestURI)).toString());
                buf.append("</title>\r\n</head><body bgcolor=white>\r\n");
            }
            buf.append(new StringBuffer().append("<h2>Index of ").append(escapeHtml(requestURI)).append("</h2>").toString());
            buf.append("<table cellpadding=3 align=left>");
            buf.append("<tr bgcolor=#B0E2FF><td><b><center>Name</center></b></td>\r\n");
            buf.append("<td><b><center>Size</center></b></td>\r\n");
            buf.append("<td><b><center>Last modified</center></b></td></tr>\r\n");

            // The parent link drops a trailing slash and then cuts at the last slash. Example:
            // "/app/pub/" gives "/app", and "/pub" gives "", which becomes "/". The root URI "/"
            // gets no parent row.
            if(!requestURI.equals("/")) {
                // go to parent
                String toPath = requestURI;
                if (toPath.endsWith("/")) {
                    toPath = toPath.substring(0, toPath.length() -1);
                }
                toPath = toPath.substring(0, toPath.lastIndexOf("/"));
                if (toPath.length() == 0) {
                		toPath = "/";
                }
                File f = new File(file.getParent());
                buf.append("<tr>" +
                        "<td><b>[DIR]</b>&nbsp;");
                buf.append(new StringBuffer().append("<tt><a href=\"").append(escapeHtml(toPath)).append("\">Parent Directory").append("</a>&nbsp;&nbsp</tt>\r\n").toString());
                buf.append("</td><td><center>-</center></td>");
                buf.append("<td align=right><tt>&nbsp;&nbsp;");
                buf.append(dateFormat.format(new Date(f.lastModified())));
                buf.append("&nbsp;&nbsp;</tt></td></tr>\r\n");
            }

            if(dirs.size() > 0) {
                Enumeration e = dirs.elements();

                while(e.hasMoreElements()) {
                  File f = (File)e.nextElement();
                  String fileName = f.getName();
                    buf.append("<tr><td><b>[DIR]</b>&nbsp;");
                    buf.append(new StringBuffer().append("<tt><a href=\"").append(escapeHtml(slashedRequestURI)).append(escapeHtml(fileName)).append("\">")
                                .append(escapeHtml(fileName)).append("/</a>&nbsp;&nbsp;</tt>\r\n").toString());
                    buf.append("</td><td><center>-</center></td>");
                    buf.append("<td align=right><tt>&nbsp;&nbsp;");
                    buf.append(dateFormat.format(new Date(f.lastModified())));
                    buf.append("&nbsp;&nbsp;</tt></td></tr>\r\n");
                }
                buf.append("\r\n");
            }

            if(files.size() > 0) {
                Enumeration e = files.elements();
                while(e.hasMoreElements()) {
                    buf.append("<tr");
                    buf.append("><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n");
                    File f = (File)e.nextElement();
                    String fileName = f.getName();
                    buf.append(new StringBuffer().append("<tt><a href=\"").append(escapeHtml(slashedRequestURI)).append(escapeHtml(fileName))
                                .append("\">").append(escapeHtml(fileName)).append("</a>").toString());
                    buf.append("&nbsp;&nbsp;<tt>");
                    buf.append("</td></td>\r\n<td align=right><tt>&nbsp;&nbsp;");
                    // Sizes show whole kilobytes plus a tenth taken as the remainder divided by
                    // 103, which stays between 0 and 9. Example: 1536 bytes gives 1 and 512 / 103
                    // = 4, so "1.4 KB". A non-empty file below 103 bytes shows "0.1 KB", and an
                    // empty one shows "0.0 KB".
                    int filesize = (int)f.length(); int leftside; int rightside;
                    leftside = filesize / 1024;
                    rightside = (filesize%1024) / 103;
                    if (leftside == 0 && rightside == 0 && filesize != 0) rightside = 1;
                    buf.append(new StringBuffer().append(leftside).append(".").append(rightside).append(" KB").toString());
                    buf.append("&nbsp;&nbsp;</tt></td>");
                    buf.append("<td align=right><tt>&nbsp;&nbsp;");
                    buf.append(dateFormat.format(new Date(f.lastModified())));
                    buf.append("&nbsp;&nbsp;</tt></td></tr>\r\n");
                }
                buf.append("\r\n");
            }
            buf.append("<tr><td colspan=3 bgcolor=#ffffff>&nbsp;</td></tr>");
            buf.append("<tr><td colspan=3 bgcolor=#FDF5E6>" +
                  "<b><i>&nbsp;&nbsp;&nbsp;&nbsp;" +
                  "</b></i></td></tr>" +
                  "</table>");
            if (!inInclude) {
                buf.append("</body></html>\r\n");
            }
            String output = buf.toString();
            // The page is encoded with the platform default charset and sent through serveStream,
            // so the writer fallback applies here too.
            byte[] bytes = output.getBytes();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);

            serveStream(in, response);

        } else {
            // The 403 message includes the request URI.
            response.sendError(HttpServletResponse.SC_FORBIDDEN, new StringBuffer().append("Permission denied: ").append(requestURI).toString());
        }
    }

    /**
     * Returns the name of this resource servlet.
     *
     * @return returns the servlet class name
     */
    public String getName() {
        // Returns a fixed class name string, which getClassName also returns.
        return "jeus.servlet.servlets.ResourceServlet";
    }

    /**
     * Returns true if this is a resource servlet.
     *
     * @return returns true
     */
    public boolean isResourceServlet() {
        return true;
    }

    /**
     * Delegates to getName, so both names always agree.
     */
    public String getClassName() {
    	return getName();
    }

    /**
     * Executes the resource servlet through the filter chain, if any.
     */
    public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response)
                        throws ServletException, IOException {

        // The context loader is switched in for the whole call and switched back in the finally
        // block, even when a filter or the servlet throws. The dispatcher type and lookup path
        // attributes are set before the filter chain is built, and executeServlet reads the type
        // back. The chain, if the factory returns one, is released afterwards.
        WebAppContextSwitch.preContextSwitch(context.getContextLoader());
        try {
            request.setAttribute("jeus.web.DISPATCHER_TYPE", FilterFactory.REQUEST_INTEGER);
            request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", request.getLookupPath());
            FilterFactory factory = FilterFactory.getInstance();
            FilterChainImpl filterChain = factory.createFilterChain(request, this);
            try {
                if (filterChain != null) {
                    filterChain.doFilter(request, response);
                } else {
                    executeServlet(request, response);
                }
            } finally {
                if (filterChain != null)
                    filterChain.release();
            }
        } finally {
            WebAppContextSwitch.postContextSwitch();
        }
    }

    /**
     * Method executeServlet.
     */
    public void executeServlet(ServletRequest req, ServletResponse res)
        throws ServletException, IOException {
        // When the dispatcher type attribute is absent, the value 8 is used; requests coming
        // through execute always carry the attribute.
        int dispatchType = 8;
        Integer disInt = (Integer)req.getAttribute("jeus.web.DISPATCHER_TYPE");
        if (disInt != null) { dispatchType = disInt.intValue(); }

        HttpServletRequest request = null;
        HttpServletResponse response = null;
        // Requests or responses that are not HTTP ones become a ServletException with a localized
        // message.
        try {
            request = (HttpServletRequest)req;
            response  = (HttpServletResponse)res;
        } catch (ClassCastException e) {
            throw new ServletException(ErrorMsgManager.getLocalizedString( JeusMessage_WebContainer8._8403));
        }

        doGet(request, response, dispatchType);
    }

    /**
     * Returns the manager cached by init, so it is null until init has run.
     */
    public ServletManager getServletManager() {
        return servletManager;
    }

    /**
     * Arrays are changed in place and null arrays are ignored; init calls this only to lower-case.
     */
    private void utilConvertStringCase(String[] stringArray, boolean toUpperCase) {
        if (stringArray == null) return;
        for (int i = 0; i < stringArray.length; i++) {
            if (toUpperCase) {
                stringArray[i] = stringArray[i].toUpperCase();
            } else {
                stringArray[i] = stringArray[i].toLowerCase();
            }
        }
    }

	/**
	 * Marks a resource as modified so that it is copied again from the
	 * resource provider on the next request.
	 */
	public void resourceModified(String resource) {
		// Paths are stored once each and matched against the resolved pathInfo in doGet. That
		// branch runs only when the context has a JSP resource provider, and it removes the entry
		// after a successful recopy.
		if(this.modifiedResources.contains(resource) == false) {
			this.modifiedResources.add(resource);
		}
	}
	
	/**
	 * Check for request headers.
	 */
	private boolean checkIfHeaders(HttpServletRequest request, HttpServletResponse response,
	                               long fileLength, long fileLastModified) throws IOException {

	    // The checks run in this order and stop at the first false. Each false has already set 304
	    // or 412, so serveFile returns without a body.
	    return checkIfMatch(request, response, fileLength, fileLastModified)
	      && checkIfModifiedSince(request, response, fileLastModified)
	      && checkIfNoneMatch(request, response, fileLength, fileLastModified)
	      && checkIfUnmodifiedSince(request, response, fileLastModified);

	}

	/**
	 * Any "*" in the header accepts the request. Otherwise the comma-separated tags are trimmed
	 * and compared exactly with the weak ETag, and with no match the client gets 412.
	 */
	private boolean checkIfMatch(HttpServletRequest request, HttpServletResponse response,
	                             long fileLength, long fileLastModified) throws IOException {
	    String eTag = getETag(fileLength, fileLastModified);
	    String headerValue = request.getHeader("If-Match");
	    if (headerValue != null) {
	        if (headerValue.indexOf('*') == -1) {
	            StringTokenizer commaTokenizer = new StringTokenizer(headerValue, ",");
	            boolean conditionSatisfied = false;
	            while (!conditionSatisfied && commaTokenizer.hasMoreTokens()) {
	                String currentToken = commaTokenizer.nextToken();
	                if (currentToken.trim().equals(eTag))
	                    conditionSatisfied = true;
	            }
	            // If none of the given ETags match, 412 Precondition failed is sent back
	            if (!conditionSatisfied) {
	                response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
	                return false;
	            }
	        }
	    }
	    return true;
	}

	/**
	 * The header is ignored when If-None-Match is present. Otherwise a file modified no later than
	 * the header time plus one second gets 304, the second covering HTTP dates' whole-second
	 * precision. Example: header 10:00:00 and file time 10:00:00.800 give 304. An unparsable date
	 * counts as no condition.
	 */
	private boolean checkIfModifiedSince(HttpServletRequest request, HttpServletResponse response, long fileLastModified) {
	    try {
	        long headerValue = request.getDateHeader("If-Modified-Since");
	        if (headerValue != -1) {
	            if ( request.getHeader("If-None-Match") == null) {
	                if (fileLastModified <= (headerValue + 1000)) {
	                    // The entity has not been modified since the date
	                    // specified by the client. This is not an error case.
	                    response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	                    return false;
	                }
	            }
	        }
	    } catch(IllegalArgumentException illegalArgument) {
	            return true;
	    }
	    return true;
	}

	/**
	 * A header of exactly "*" or one that lists the file's ETag satisfies the condition: GET and
	 * HEAD then get 304, and other methods get 412. No header or no matching tag lets the request
	 * continue.
	 */
	private boolean checkIfNoneMatch(HttpServletRequest request, HttpServletResponse response, long fileLength,
	                                 long fileLastModified) throws IOException {
	    String eTag = getETag(fileLength, fileLastModified);
	    String headerValue = request.getHeader("If-None-Match");
	    if (headerValue != null) {
	        boolean conditionSatisfied = false;
	        if (!headerValue.equals("*")) {
	            StringTokenizer commaTokenizer = new StringTokenizer(headerValue, ",");
	            while (!conditionSatisfied && commaTokenizer.hasMoreTokens()) {
	                String currentToken = commaTokenizer.nextToken();
	                if (currentToken.trim().equals(eTag))
	                    conditionSatisfied = true;
	            }
	        } else {
	            conditionSatisfied  = true;
	        }
	        if (conditionSatisfied) {
	            // For GET and HEAD, we should respond with
	            // 304 Not Modified.
	            // For every other method, 412 Precondition Failed is sent
	            // back.
	            if ("GET".equals(request.getMethod()) || "HEAD".equals(request.getMethod())) {
	                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	                return false;
	            } else {
	                response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
	                return false;
	            }
	        }
	    }
	    return true;
	}

	/**
	 * A file modified more than one second after the header time gets 412; a missing or unparsable
	 * header lets the request continue.
	 */
	private boolean checkIfUnmodifiedSince(HttpServletRequest request, HttpServletResponse response, long fileLastModified)
	                                       throws IOException {
	    try {
	        long headerValue = request.getDateHeader("If-Unmodified-Since");
	        if (headerValue != -1) {
	            if (fileLastModified > (headerValue + 1000)) {
	                // The entity has been modified since the date
	                // specified by the client.
	                response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
	                return false;
	            }
	        }
	     } catch(IllegalArgumentException illegalArgument) {
	         return true;
	     }
	    return true;
	}

	/**
	 * The weak ETag joins the file length and modification time, so changing either gives a new
	 * tag. Example: 1000 bytes modified at 5000 ms give W/"1000-5000".
	 */
	private String getETag(long fileLength, long fileLastModifiedDate) {
	    return new StringBuffer().append("W/\"").append(fileLength).append("-").append(fileLastModifiedDate).append("\"").toString();
	}
}
