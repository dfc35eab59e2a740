/*
 * Gathers, as interface constants, the file names and directory paths used to find standard and
 * server-specific deployment descriptors and standard folders inside archives.
 */
package jeus.deploy.io;

import java.io.File;

public interface DescriptorConstants {
    // Archive Members

    public static final String APPLICATION_DD_ENTRY = "jeus-application-dd"; /* NON-NLS */

    /**
     * Same as APPLICATION_DD_ENTRY plus ".xml"; the web, connector and client descriptor pairs
     * below follow the same pattern.
     */
    public static final String APPLICATION_DD_FILE_ENTRY = "jeus-application-dd.xml"; /* NON-NLS */

    public static final String APPLICATION_JAR_ENTRY = "application.xml"; /* NON-NLS */

    public static final String EJB_DD_ENTRY = "jeus-ejb-dd.xml"; /* NON-NLS */

    public static final String EJB_JAR_ENTRY = "ejb-jar.xml"; /* NON-NLS */

    public static final String WEB_DD_ENTRY = "jeus-web-dd"; /* NON-NLS */

    public static final String WEB_DD_FILE_ENTRY = "jeus-web-dd.xml"; /* NON-NLS */

    public static final String WEB_XML_FILE_ENTRY = "web.xml"; /*NOI18N */

    public static final String WEB_FRAGMENT_ENTRY = "web-fragment.xml"; /*NOI18N */

    public static final String RAR_DD_ENTRY = "jeus-connector-dd"; /* NON-NLS */

    public static final String RAR_DD_FILE_ENTRY = "jeus-connector-dd.xml"; /* NON-NLS */

    public static final String RAR_JAR_ENTRY = "ra.xml"; /* NON-NLS */

    public static final String WEBSERVICES_JAR_ENTRY = "webservices.xml"; /* NON-NLS */

    public static final String WEBSERVICES_DD_ENTRY = "jeus-webservices-dd.xml"; /* NON-NLS */

    // Archive Directories

    public static final String WEB_INF = "WEB-INF"; /* NON-NLS */

    /**
     * Joined with File.separator, so the value follows the host: WEB-INF\classes on Windows and
     * WEB-INF/classes elsewhere. Jar entry names always use '/', so these paths suit the file
     * system.
     */
    public static final String WEB_INF_CLASSES_DIR = WEB_INF
            + File.separator + "classes"; /* NON-NLS */

    public static final String WEB_INF_LIB_DIR = WEB_INF + File.separator
            + "lib"; /* NON-NLS */

    public static final String APP_CLIENT_DD_ENTRY = "jeus-client-dd"; /* NON-NLS */

    public static final String APP_CLIENT_DD_FILE_ENTRY = "jeus-client-dd.xml"; /* NON-NLS */

    public static final String APP_CLIENT_JAR_ENTRY = "application-client.xml"; /* NON-NLS */

    public static final String META_INF = "META-INF"; /* NON-NLS */

    public static final String META_INF_SERVICES = META_INF + File.separator + "services";

    public static final String META_INF_RESOURCES = META_INF + File.separator + "resources";

    /**
     * On a '/' platform this is META-INF/services/javax.servlet.ServletContainerInitializer, the
     * service-loader file named after that interface.
     */
    public static final String SERVLET_CONTAINER_INITIALIZER_SERVICE_FILE = META_INF_SERVICES + File.separator + "javax.servlet.ServletContainerInitializer";

    /**
     * Unlike WEB_FRAGMENT_ENTRY, which holds only the file name, this includes the META-INF folder
     * and the platform separator.
     */
    public static final String WEB_FRAGMENT_JAR_ENTRY = META_INF + File.separator + "web-fragment.xml"; /*NOI18N */

}
