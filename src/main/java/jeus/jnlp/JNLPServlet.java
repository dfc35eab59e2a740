/*
 * Serves JNLP descriptors and jar files through a ResourceManager that init builds, so init must
 * succeed before doGet can work. A request for the bare context gets an HTML list of applications.
 * Any other path is matched by name alone, or by name plus query through Version, which picks a
 * version, extension or platform lookup. A match is answered with its MIME type, length, version
 * and modification headers and the file's bytes. A failed match gets a JNLP error body, and other
 * failures become a 500 or a ServletException.
 */
package jeus.jnlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNLP;

public class JNLPServlet extends HttpServlet {
    /**
     * Each read copies at most this many bytes from the resource file into the response.
     */
    private static final int BUFFER_SIZE = 32767; // Used for servlet response.

    private String name;

    /**
     * Created in init from the engineGroupName init parameter. Every lookup and the application
     * list go through it.
     */
    private ResourceManager rscManager;

    private String appClassPath;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jnlp");

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String resourceName;
        String queryString = null;
        Version matchingRsc = null;
        String errorMessage = null;

        // get the resource name requested by *.jnlp, *.jar and  *.jar?version-id
        resourceName = req.getRequestURI();

        // remove the context path and the leading slash
        resourceName = resourceName.substring(req.getContextPath().length());
        // Example: with context "/jnlp" and URI "/jnlp/app/app.jnlp", the substring gives
        // "/app/app.jnlp", and this step leaves "app/app.jnlp".
        if (resourceName.startsWith("/")) {
            resourceName = resourceName.substring(1);
        }

        try {
            // process /jnlp to show application list
            if (resourceName.equals("")) {
                // showList sits outside the inner try, so a JNLPException it throws reaches the
                // outer catch and becomes a 500, not a JNLP error body.
                showList(req, res);
                return;
            } else {
                queryString = req.getQueryString();
                try {
                    if (queryString == null) // if a request is  *.jnlp or  *.jar
                    {
                        matchingRsc = rscManager.getBasicMatchingResource(resourceName);
                    } else {
                        // Version parses the name and query. Its versionDownLoad flag, then
                        // whether platformID is null, choose which of the three lookups runs.
                        Version requestResource = new Version(resourceName, queryString);
                        // version download
                        if (requestResource.versionDownLoad) {
                            matchingRsc = rscManager.getVersionMatchingResource(requestResource);
                        } else if (requestResource.platformID == null) {
                            // extension request
                            matchingRsc = rscManager.getExtensionMatchingResource(requestResource);
                        } else {
                            matchingRsc = rscManager.getPlatformMatchingResource(requestResource);
                        }
                    }
                } catch (JNLPException ex) {
                    // in Case of Resource doesn't match
                    errorMessage = ex.errormsg;
                    // A failed match is not a server error. Control goes on to the second block,
                    // which sends errorMessage as the body.
                    if (logger.isLoggable(JeusMessage_JNLP._1_LEVEL)) {
                        logger.log(JeusMessage_JNLP._1_LEVEL, JeusMessage_JNLP._1);
                    }
                }
            }
        } catch (Throwable t) {
            // Builds a log tag such as "[app/app.jnlp?version-id=1.0]", or "[app/app.jnlp]" when
            // there is no query.
            String msg = "";
            if (resourceName != null) {
                msg = msg + "[" + resourceName;
            }
            if (queryString != null) {
                msg = msg + "?" + queryString + "]";
            } else {
                msg = msg + "]";
            }
            if (logger.isLoggable(JeusMessage_JNLP._2_LEVEL)) {
                logger.log(JeusMessage_JNLP._2_LEVEL, JeusMessage_JNLP._2, msg, t);
            }
            // Returning here skips the response block below.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        try {
            // In case of resource doesn't match, send error
            if (errorMessage != null) {
                // The error text goes out under the JNLP error content type. No error status is
                // set here.
                res.setContentType("application/x-java-jnlp-error");
                PrintWriter writer = res.getWriter();
                writer.println(errorMessage);
            } else {
                // return normal content
                res.setContentType(matchingRsc.getMimeType());
                // The declared length comes from the matched resource, so it has to agree with the
                // number of bytes the copy loop writes.
                res.setContentLength(matchingRsc.getContentLength());
                if (matchingRsc.currentVersion() != null)
                    res.setHeader("x-java-jnlp-version-id", matchingRsc.currentVersion());
                res.setDateHeader("Last-Modified", matchingRsc.getLastModified());

                // read resource and return to client
                InputStream input = (InputStream) new FileInputStream(matchingRsc.getFileName());
                ServletOutputStream output = res.getOutputStream();

                try {

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int i;
                    // read may return fewer bytes than the buffer holds, so only the first i bytes
                    // are written. The loop ends when read returns -1.
                    while ((i = input.read(buffer)) != -1) {
                        output.write(buffer, 0, i);
                    }
                    output.flush();
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            }
        } catch (Throwable t) {
            String msg = "";
            if (resourceName != null) {
                msg = msg + "[" + resourceName;
            }
            if (queryString != null) {
                msg = msg + "?" + queryString + "]";
            } else {
                msg = msg + "]";
            }
            if (logger.isLoggable(JeusMessage_JNLP._3_LEVEL)) {
                logger.log(JeusMessage_JNLP._3_LEVEL, JeusMessage_JNLP._3, msg, t);
            }
            // The client sees only the localized message, and the original throwable is kept in
            // the log alone.
            throw new ServletException(new String(ErrorMsgManager.getErrMessage(JeusMessage_JNLP._4).getErrorString()));
        }
    }

    /**
     * For each name n from getAppList, writes a row that links to the relative path "n/n.jnlp",
     * for example "calc/calc.jnlp". A null list gives an empty table.
     */
    private void showList(HttpServletRequest req, HttpServletResponse res) throws JNLPException {
        try {
            res.setContentType("text/html");
            PrintWriter out = res.getWriter();

            out.println("<html>");
            out.println("<head>");
            out.println("<title> Jeus Client Application Home Page </title>");
            out.println("</head>");
            out.println("<body bgcolor=\"white\">");
            out.println("<h1> Jeus JNLP Application Home Page </h1>");

            out.println("<br>" + "JNLP Application Program List");
            out.println("<table border=\"0\" cellpadding=\"5\">");

            String[] names = rscManager.getAppList();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    out.println("<tr>" + "<td bgcolor=\"#FDF5E6\"><font size=\"2\">" + "<a href=\"" + names[i] + "/" + names[i] + ".jnlp\">" +
                            names[i] + "</a></font></td>" + "<tr>");
                }
            }
            out.println("</table>");
            out.println("</body>");
            out.println("</html>");
        } catch (Throwable t) {
            // Wrapping every failure means the caller sees a single exception type for any write
            // or lookup problem.
            throw new JNLPException(JeusMessage_JNLP._5, t);
        }
    }

    /**
     * Any failure is logged and rethrown as a ServletException with a localized message, so the
     * servlet is not put into service without a resource manager.
     */
    public void init(ServletConfig conf) throws ServletException {
        try {
            rscManager = new ResourceManager(conf.getInitParameter("engineGroupName"));
            // Holds the client home directory followed by the platform file separator.
            appClassPath = JeusProperties.JEUS_CLIENT_HOME + File.separator;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNLP._6_LEVEL)) {
                logger.log(JeusMessage_JNLP._6_LEVEL, JeusMessage_JNLP._6, t);
            }
            throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_JNLP._6));
        }
    }

}
