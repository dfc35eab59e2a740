/*
 * Holds the web container's options as typed entries in one map keyed by property-key string, with
 * a public field for each option that refers to the same entry object. initDefaultValue, or the
 * copy constructor, must fill the map first. init then runs three steps in order. It rebinds every
 * public entry field to its map entry through nameKeyMap. It applies the configured values that
 * each entry's scope allows at currentScope. It then reconciles or clamps a few values through
 * those fields. Because fields and map share entry objects, a change made through either is seen
 * by both.
 */
package jeus.servlet.property;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.PropertiesType;
import jeus.xml.binding.jeusDD.PropertyType;

/**
 * Declared abstract, so instances come from subclasses. init reflects over the runtime class, so
 * public PropertyEntry fields that a subclass declares are rebound along with these.
 */
public abstract class WebProperties {

    /**
     * Used only by init, for FINER messages about configured keys it skips or refuses.
     */
    private final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.property");

    /**
     * Maps each property key, such as "jeus.servlet.jsp.reload", to its entry. After
     * initDefaultValue or init, the typed fields below hold these same objects. A value parsed
     * into a map entry during init is therefore what the later adjustments read through the
     * fields.
     */
    public HashMap<String, PropertyEntry> properties = new HashMap<String, PropertyEntry>();

    /**
     * Static and shared by every instance. init looks up each entry field's name here, for example
     * "JASPER", and uses the result as the key into properties. No method in this class adds to
     * it, so it must be filled before init runs. A name with no mapping leaves that field null
     * after init.
     */
    public static HashMap<String, String> nameKeyMap = new HashMap<String, String>();

    /**
     * Scope at which this instance loads its configuration. init passes it to each entry scope's
     * canOverride to decide whether a configured value may replace the default, and puts it in the
     * FINER log text. No method here assigns it, so it must be set before init.
     */
    protected PropertyScope currentScope;

    /**
     * Called by the process initializer beside the other property classes. The web options read
     * the JVM's system properties when a container reads its configuration (init), so there is
     * nothing to read ahead here.
     */
    public static void initSystemProperty() {
    }

    // context
    public PropertyEntryBoolean MULTISESSION_DEDICATED;
    /**
     * Context-scope boolean options follow. Each is created in initDefaultValue, and init
     * overrides it by parsing text with Boolean.valueOf.
     */
    public PropertyEntryBoolean URL_ENCODE_JSP_PARAM;
    /**
     * When this is true after overrides, init sets JSP_JSPWRITER_DEFAULT_NULL_STRING to the empty
     * string. J2EE_COMPATIBLE being true undoes that.
     */
    public PropertyEntryBoolean JSP_PRINT_NULL_AS_EMPTY_STRING;
    public PropertyEntryBoolean SERVLET23_CLASSLOADER_MODEL;
    public PropertyEntryBoolean ENFORCE_JSP_RECOMPILE;
    public PropertyEntryBoolean RESPONSE_HEADER_INCLUDE_SERVER_INFO;
    public PropertyEntryBoolean ALLOW_LOADING_SERVLET_API_CLASS;
    public PropertyEntryBoolean JASPER;
    public PropertyEntryBoolean FORWARD_FILENOTFOUND;
    public PropertyEntryBoolean JSP_NO_PACKAGE_PREFIX;
    public PropertyEntryBoolean OLD_POSTDATA_ENCODING;
    public PropertyEntryBoolean ENSURE_CONTENT_ORDER;
    public PropertyEntryBoolean OLD_RESPONSE_HEADER_ENCODING;
    // (context-group)
    public PropertyEntryBoolean URL_ALLOW_DOTDOT;

    /**
     * Context-group scope, like URL_ALLOW_DOTDOT; the related flag below is context scope.
     */
    public PropertyEntryBoolean IGNORE_DOUBLE_PATH;
    public PropertyEntryBoolean URLDECODE_COOKIE;

    /**
     * Container scope. When true, init resets JSP_JSPWRITER_DEFAULT_NULL_STRING to "null" after
     * the print-null adjustment, so this flag wins when both are set.
     */
    public PropertyEntryBoolean J2EE_COMPATIBLE;
    public PropertyEntryBoolean ENFORCE_RELOADING_NATIVE_LIBRARIES;

    public PropertyEntryBoolean JSP_ENABLE_RELOAD;

    public PropertyEntryBoolean COOKIE_VERSION0_STYLE;

    public PropertyEntryBoolean KEEP_STATUS_CODE;
    public PropertyEntryBoolean JSP_INCLUDE_FLUSH_ENABLE;
    /**
     * One of the context-group options, together with URL_ALLOW_DOTDOT, IGNORE_DOUBLE_PATH,
     * SESSIONROUTER_SESSIONSYNC and MAX_JSPCOUNT.
     */
    public PropertyEntryBoolean ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID;
    public PropertyEntryBoolean REQUEST_GET_REMOTE_HOST_ENABLE_DNS;
    /**
     * Container scope, like J2EE_COMPATIBLE and the two session write byte limits.
     */
    public PropertyEntryBoolean ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER;
    public PropertyEntryBoolean WELCOMEFILE_SENDREDIRECT;
    public PropertyEntryBoolean PERSISTENT_CONTEXT_ATTRIBUTE;

    public PropertyEntryBoolean SESSIONROUTER_SESSIONSYNC;
    public PropertyEntryBoolean TOMCAT_COMPATIBLE_QUERY_STRING;

    public PropertyEntryBoolean SESSION_CHECK_MODIFIED;

    /**
     * Default 0. init turns any negative configured value back into 0, so 0 is the lowest value it
     * keeps.
     */
    public PropertyEntryInteger MAX_JSPCOUNT;

    /**
     * Default 2. init replaces a negative configured value with 1, not with 2. Zero is kept as
     * configured.
     */
    public PropertyEntryInteger JSP_COMPILE_RETRYCOUNT;


    // session persistency
    public PropertyEntryInteger SESSION_UPDATE_TRIGGER;
    /**
     * This and SESSION_UPDATE_THREADCOUNT are the two options for which init treats zero as
     * invalid too. Any non-positive value goes back to 2000 or 1.
     */
    public PropertyEntryInteger SESSION_UPDATE_CHECKTO;
    public PropertyEntryInteger SESSION_UPDATE_THREADCOUNT;
    /**
     * Byte counts with defaults of 10 MiB and 3 MiB. These are int entries, so configured values
     * above Integer.MAX_VALUE fail to parse in init.
     */
    public PropertyEntryInteger SESSION_WRITE_LIMIT_BYTE;
    public PropertyEntryInteger SESSION_WRITE_RESTART_BYTE;

	// timeout for suspend command with webtob.
	public PropertyEntryLong WEBTOB_SUSPEND_COMMAND_TIMEOUT; 
    
    /**
     * The only string option that init rewrites after overrides. Its configured value can be
     * replaced by the print-null and J2EE flags.
     */
    public PropertyEntryString JSP_JSPWRITER_DEFAULT_NULL_STRING;
    /**
     * String options are assigned the configured text unchanged. No parsing or trimming is done.
     */
    public PropertyEntryString CLASSLOADER_TYPE;
    public PropertyEntryString REQUEST_COOKIE_ENCODING;
    public PropertyEntryString ECLIPSE_COMPILER_PATH_FOR_JSP;
    public PropertyEntryString URL_BLOCKING_PATTERN_FILE_PATH;
    public PropertyEntryString DEFAULT_CONTENT_TYPE;
    public PropertyEntryString RESPONSE_HEADER_ENCODING;

    /**
     * Leaves the map empty and every entry field null. initDefaultValue has to run before init,
     * because init's adjustment step reads entry fields through their values.
     */
    public WebProperties() {
    }

    // copies each entry so the new instance does not share entries with the given map
    public WebProperties(HashMap<String, PropertyEntry> properties) {
        // A fresh map, so adding or removing keys on this instance does not touch the source map.
        this.properties = new HashMap<String, PropertyEntry>();
        // Walks the source keys and fetches each entry. A null source map throws
        // NullPointerException here.
        Iterator<String> iter = properties.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            PropertyEntry entry = properties.get(key);
            // Chooses the copy constructor by runtime type and builds a new entry object for the
            // new map. A null value or an entry of none of the four types fails every instanceof
            // check and is left out. The typed fields are not set here; they stay null until init
            // rebinds them through nameKeyMap.
            if (entry instanceof PropertyEntryInteger) {
                this.properties.put(key, new PropertyEntryInteger((PropertyEntryInteger) entry));
            } else if (entry instanceof PropertyEntryLong) {
                this.properties.put(key, new PropertyEntryLong((PropertyEntryLong) entry));
            } else if (entry instanceof PropertyEntryBoolean) {
                this.properties.put(key, new PropertyEntryBoolean((PropertyEntryBoolean) entry));
            } else if (entry instanceof PropertyEntryString) {
                this.properties.put(key, new PropertyEntryString((PropertyEntryString) entry));
            }
        }
    }

    /**
     * Builds each option in one pattern: create the typed entry, set its scope, key, default
     * value, deprecated flag and description, then store it under its key. Storing under the key
     * is what lets init find it both from configuration and through nameKeyMap. Calling this again
     * replaces every field and map entry with fresh defaults, discarding earlier overrides.
     */
    protected void initDefaultValue() {
        // context property entry
        MULTISESSION_DEDICATED = new PropertyEntryBoolean();
        // Scope is what init hands to canOverride with currentScope. This file uses SCOPE_CONTEXT,
        // SCOPE_CONTEXT_GROUP and SCOPE_CONTAINER.
        MULTISESSION_DEDICATED.scope = PropertyScope.SCOPE_CONTEXT;
        // The key must match the configured key exactly, because HashMap lookups in init are
        // case-sensitive.
        MULTISESSION_DEDICATED.key = "jeus.servlet.multisession.dedicated";
        MULTISESSION_DEDICATED.value = false;
        // Only stored: init does not read the deprecated flag, so deprecated options are still
        // overridden and adjusted like any other.
        MULTISESSION_DEDICATED.deprecated = true;
        MULTISESSION_DEDICATED.description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        // Put after every attribute is set. A second entry with the same key would replace this
        // one in the map, while its field still pointed at the replaced object.
        properties.put(MULTISESSION_DEDICATED.key, MULTISESSION_DEDICATED);

        URL_ENCODE_JSP_PARAM = new PropertyEntryBoolean();
        URL_ENCODE_JSP_PARAM.scope = PropertyScope.SCOPE_CONTEXT;
        URL_ENCODE_JSP_PARAM.key = "jeus.servlet.jsp.jspParam.urlEncode";
        // Default true. A configured value that is not "true" in any letter case turns it off,
        // because init uses Boolean.valueOf.
        URL_ENCODE_JSP_PARAM.value = true;
        URL_ENCODE_JSP_PARAM.deprecated = false;
        URL_ENCODE_JSP_PARAM.description = "URL\ufffd\ufffd \ufffd\u0138\ufffd\ufffd\ufffd\ufffd\u037f\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(URL_ENCODE_JSP_PARAM.key, URL_ENCODE_JSP_PARAM);

        JSP_PRINT_NULL_AS_EMPTY_STRING = new PropertyEntryBoolean();
        JSP_PRINT_NULL_AS_EMPTY_STRING.scope = PropertyScope.SCOPE_CONTEXT;
        JSP_PRINT_NULL_AS_EMPTY_STRING.key = "jeus.servlet.jsp.print.null.as.emptystring";
        JSP_PRINT_NULL_AS_EMPTY_STRING.value = false;
        JSP_PRINT_NULL_AS_EMPTY_STRING.deprecated = false;
        JSP_PRINT_NULL_AS_EMPTY_STRING.description = "Jsp\ufffd\ufffd\ufffd\ufffd null \ufffd\ufffd\u00bd\ufffd \ufffd\ufffd\u9e6e\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(JSP_PRINT_NULL_AS_EMPTY_STRING.key, JSP_PRINT_NULL_AS_EMPTY_STRING);

        SERVLET23_CLASSLOADER_MODEL = new PropertyEntryBoolean();
        SERVLET23_CLASSLOADER_MODEL.scope = PropertyScope.SCOPE_CONTEXT;
        SERVLET23_CLASSLOADER_MODEL.key = "jeus.servlet.classloader.spec23";
        SERVLET23_CLASSLOADER_MODEL.value = false;
        SERVLET23_CLASSLOADER_MODEL.deprecated = false;
        SERVLET23_CLASSLOADER_MODEL.description = "true\ufffd\ufffd \ufffd\ufffdd\ufffd\u03f8\ufffd SRV.9.7.2\ufffd\ufffd \ufffd\u01f0\ufffd\ufffd\ufffd WEB-INF \ufffd\u01b7\ufffd\ufffd\ufffd \u016c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u0333\ufffd \ufffd\ufffd\u00fc\ufffd\ufffd \ufffd\ufffd\ufffd\u01f4\ufffd \u016c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u03b5\ufffd";
        properties.put(SERVLET23_CLASSLOADER_MODEL.key, SERVLET23_CLASSLOADER_MODEL);

        ENFORCE_JSP_RECOMPILE = new PropertyEntryBoolean();
        ENFORCE_JSP_RECOMPILE.scope = PropertyScope.SCOPE_CONTEXT;
        ENFORCE_JSP_RECOMPILE.key = "jeus.servlet.jsp.enforceJspRecompile";
        ENFORCE_JSP_RECOMPILE.value = false;
        ENFORCE_JSP_RECOMPILE.deprecated = false;
        ENFORCE_JSP_RECOMPILE.description = "\ufffd\u05fd\ufffd\u01ae \ufffd\ufffd \ufffd\u027c\ufffd. Jsp \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u03bf\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u05fb\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(ENFORCE_JSP_RECOMPILE.key, ENFORCE_JSP_RECOMPILE);

        RESPONSE_HEADER_INCLUDE_SERVER_INFO = new PropertyEntryBoolean();
        RESPONSE_HEADER_INCLUDE_SERVER_INFO.scope = PropertyScope.SCOPE_CONTEXT;
        RESPONSE_HEADER_INCLUDE_SERVER_INFO.key = "jeus.servlet.response.header.serverInfo";
        RESPONSE_HEADER_INCLUDE_SERVER_INFO.value = true;
        RESPONSE_HEADER_INCLUDE_SERVER_INFO.deprecated = false;
        RESPONSE_HEADER_INCLUDE_SERVER_INFO.description = "\ufffd\ufffd\ufffd JEUS \ufffd\ufffd\ufffd\ufffd d\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(RESPONSE_HEADER_INCLUDE_SERVER_INFO.key, RESPONSE_HEADER_INCLUDE_SERVER_INFO);

        ALLOW_LOADING_SERVLET_API_CLASS = new PropertyEntryBoolean();
        ALLOW_LOADING_SERVLET_API_CLASS.scope = PropertyScope.SCOPE_CONTEXT;
        ALLOW_LOADING_SERVLET_API_CLASS.key = "jeus.servlet.classloader.allowServletAPI";
        ALLOW_LOADING_SERVLET_API_CLASS.value = false;
        ALLOW_LOADING_SERVLET_API_CLASS.deprecated = false;
        ALLOW_LOADING_SERVLET_API_CLASS.description = "application\ufffd\ufffd class\ufffd\ufffd servlet api\ufffd\ufffd\ufffd class\ufffd\ufffd loading\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(ALLOW_LOADING_SERVLET_API_CLASS.key, ALLOW_LOADING_SERVLET_API_CLASS);

        // [JSP]
        JASPER = new PropertyEntryBoolean();
        JASPER.scope = PropertyScope.SCOPE_CONTEXT;
        JASPER.key = "jeus.servlet.jsp.modern";
        JASPER.value = false;
        JASPER.deprecated = false;
        JASPER.description = "\ufffd\ufffd\u0139 jasper \u0223\u022f jsp \ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(JASPER.key, JASPER);

        FORWARD_FILENOTFOUND = new PropertyEntryBoolean();
        FORWARD_FILENOTFOUND.scope = PropertyScope.SCOPE_CONTEXT;
        FORWARD_FILENOTFOUND.key = "jeus.webcontainer.j2ee.compatible.forward";
        FORWARD_FILENOTFOUND.value = true;
        FORWARD_FILENOTFOUND.deprecated = false;
        FORWARD_FILENOTFOUND.description = "RequestDispatcher.doForward()\ufffd\ufffd\ufffd\ufffd 404 FileNotFoundException \ufffd\u07fb\ufffd\ufffd HttpServletResponse.sendError() \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd. false \ufffd\ufffd ServletException \u00f3\ufffd\ufffd";
        properties.put(FORWARD_FILENOTFOUND.key, FORWARD_FILENOTFOUND);

        JSP_NO_PACKAGE_PREFIX = new PropertyEntryBoolean();
        JSP_NO_PACKAGE_PREFIX.scope = PropertyScope.SCOPE_CONTEXT;
        JSP_NO_PACKAGE_PREFIX.key = "jeus.servlet.jsp.noPackagePrefix";
        JSP_NO_PACKAGE_PREFIX.value = false;
        JSP_NO_PACKAGE_PREFIX.deprecated = false;
        JSP_NO_PACKAGE_PREFIX.description = "Jsp\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u01f4\ufffd Servlet \u016c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0170\ufffd\ufffd \ufffd\u07f0\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd. false\ufffd\ufffd jeus_jspwork \ufffd\ufffd\u0170\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd";
        properties.put(JSP_NO_PACKAGE_PREFIX.key, JSP_NO_PACKAGE_PREFIX);

        OLD_POSTDATA_ENCODING = new PropertyEntryBoolean();
        OLD_POSTDATA_ENCODING.scope = PropertyScope.SCOPE_CONTEXT;
        OLD_POSTDATA_ENCODING.key = "jeus.servlet.postdataEncoding.old";
        OLD_POSTDATA_ENCODING.value = false;
        OLD_POSTDATA_ENCODING.deprecated = false;
        OLD_POSTDATA_ENCODING.description = "true\ufffd\ufffd \ufffd\ufffdd\ufffd\u03f8\ufffd WEBMain\ufffd\ufffd forced postdata-encoding; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd JEUS2.x \u0223\u022f \ufffd\ufffd\ufffd";
        properties.put(OLD_POSTDATA_ENCODING.key, OLD_POSTDATA_ENCODING);

        ENSURE_CONTENT_ORDER = new PropertyEntryBoolean();
        ENSURE_CONTENT_ORDER.scope = PropertyScope.SCOPE_CONTEXT;
        ENSURE_CONTENT_ORDER.key = "jeus.servlet.out.ensureContentOrder";
        ENSURE_CONTENT_ORDER.value = false;
        ENSURE_CONTENT_ORDER.deprecated = false;
        ENSURE_CONTENT_ORDER.description = "\ufffd\ufffd\ufffd\ufffd\u06b0\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd \ufffd\ufffd /\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(ENSURE_CONTENT_ORDER.key, ENSURE_CONTENT_ORDER);

        OLD_RESPONSE_HEADER_ENCODING = new PropertyEntryBoolean();
        OLD_RESPONSE_HEADER_ENCODING.scope = PropertyScope.SCOPE_CONTEXT;
        OLD_RESPONSE_HEADER_ENCODING.key = "jeus.servlet.response.header.encodingStyle";
        OLD_RESPONSE_HEADER_ENCODING.value = false;
        OLD_RESPONSE_HEADER_ENCODING.deprecated = true;
        OLD_RESPONSE_HEADER_ENCODING.description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u027c\ufffd";
        properties.put(OLD_RESPONSE_HEADER_ENCODING.key, OLD_RESPONSE_HEADER_ENCODING);

        URL_ALLOW_DOTDOT = new PropertyEntryBoolean();
        // Context-group scope rather than context. Whether a context-level configuration may
        // change it is decided by canOverride in init.
        URL_ALLOW_DOTDOT.scope = PropertyScope.SCOPE_CONTEXT_GROUP;
        URL_ALLOW_DOTDOT.key = "jeus.servlet.request.url.allowDotDot";
        URL_ALLOW_DOTDOT.value = false;
        URL_ALLOW_DOTDOT.deprecated = false;
        URL_ALLOW_DOTDOT.description = "ULR\ufffd\ufffd ..\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\u043d\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(URL_ALLOW_DOTDOT.key, URL_ALLOW_DOTDOT);

        IGNORE_DOUBLE_PATH = new PropertyEntryBoolean();
        IGNORE_DOUBLE_PATH.scope = PropertyScope.SCOPE_CONTEXT_GROUP;
        IGNORE_DOUBLE_PATH.key = "jeus.servlet.pathinfo.ignoreDoublePath";
        IGNORE_DOUBLE_PATH.value = false;
        IGNORE_DOUBLE_PATH.deprecated = true;
        IGNORE_DOUBLE_PATH.description = "/examples///info \ufffd\ufffd\ufffd\ufffd /\ufffd\ufffd 2\ufffd\ufffd \ufffd\u07f0\ufffd\ufffd\ufffd url; \u00f3\ufffd\ufffd\ufffd\u03f1\ufffd '\ufffd\ufffd \ufffd\u027c\ufffd. \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd /\ufffd\ufffd \u00f3\ufffd\ufffd\ufffd\u03f9\u01f7\ufffd \ufffd\ufffd\ufffd\u02bf\ufffd\ufffd\ufffd \ufffd\u027c\ufffd\ufffd\ufffd.";
        properties.put(IGNORE_DOUBLE_PATH.key, IGNORE_DOUBLE_PATH);

        URLDECODE_COOKIE = new PropertyEntryBoolean();
        URLDECODE_COOKIE.scope = PropertyScope.SCOPE_CONTEXT;
        URLDECODE_COOKIE.key = "jeus.servlet.urldecode.cookie";
        URLDECODE_COOKIE.value = false;
        URLDECODE_COOKIE.deprecated = false;
        URLDECODE_COOKIE.description = "Request\ufffd\ufffd \ufffd\ufffd\u0170\ufffd\ufffd \ufffd\ufffd\ufffd\u063c\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(URLDECODE_COOKIE.key, URLDECODE_COOKIE);

        J2EE_COMPATIBLE = new PropertyEntryBoolean();
        // Container scope. Besides its own meaning, init reads it at the end to force the null
        // string back to "null".
        J2EE_COMPATIBLE.scope = PropertyScope.SCOPE_CONTAINER;
        J2EE_COMPATIBLE.key = "jeus.webcontainer.j2ee.compatible";
        J2EE_COMPATIBLE.value = false;
        J2EE_COMPATIBLE.deprecated = false;
        J2EE_COMPATIBLE.description = "CTS\ufffd\ufffd J2EE \ufffd\ufffd\ufffd\ufffd \u0223\u022f \ufffd\ufffd\ufffd";
        properties.put(J2EE_COMPATIBLE.key, J2EE_COMPATIBLE);

        ENFORCE_RELOADING_NATIVE_LIBRARIES = new PropertyEntryBoolean();
        ENFORCE_RELOADING_NATIVE_LIBRARIES.scope = PropertyScope.SCOPE_CONTEXT;
        ENFORCE_RELOADING_NATIVE_LIBRARIES.key = "jeus.servlet.jsp.reload.enforceReloadingNativeLibraries";
        ENFORCE_RELOADING_NATIVE_LIBRARIES.value = true;
        ENFORCE_RELOADING_NATIVE_LIBRARIES.deprecated = false;
        ENFORCE_RELOADING_NATIVE_LIBRARIES.description = "undeploy\ufffd\u03f0\ufffd deploy\ufffd\ufffd \ufffd\ufffd \ufffd\u07b8\ud8a2\udfbf\ufffd \ufffd\u00f6\ufffd\ufffd \ufffd\u05b4\ufffd native library\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02be\ufffd \ufffd\u07fb\ufffd\ufffd\u03f4\ufffd exception \u00f3\ufffd\ufffd\ufffd\ufffd \ufffd\u027c\ufffd. \ufffd\ufffd\ufffd\u027b\ufffd \ufffd\ufffdf\ufffd\ufffd false \ufffd\ufffdd.";
        properties.put(ENFORCE_RELOADING_NATIVE_LIBRARIES.key, ENFORCE_RELOADING_NATIVE_LIBRARIES);

        // [JSP]
        JSP_ENABLE_RELOAD = new PropertyEntryBoolean();
        JSP_ENABLE_RELOAD.scope = PropertyScope.SCOPE_CONTEXT;
        JSP_ENABLE_RELOAD.key = "jeus.servlet.jsp.reload";
        JSP_ENABLE_RELOAD.value = true;
        JSP_ENABLE_RELOAD.deprecated = false;
        JSP_ENABLE_RELOAD.description = "Jsp \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\u03b5\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(JSP_ENABLE_RELOAD.key, JSP_ENABLE_RELOAD);


        COOKIE_VERSION0_STYLE = new PropertyEntryBoolean();
        COOKIE_VERSION0_STYLE.scope = PropertyScope.SCOPE_CONTEXT;
        COOKIE_VERSION0_STYLE.key = "jeus.servlet.response.cookie.version0Style";
        COOKIE_VERSION0_STYLE.value = false;
        COOKIE_VERSION0_STYLE.deprecated = false;
        COOKIE_VERSION0_STYLE.description = "version0 \ufffd\ufffd\u0178\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0170 \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(COOKIE_VERSION0_STYLE.key, COOKIE_VERSION0_STYLE);

        KEEP_STATUS_CODE = new PropertyEntryBoolean();
        KEEP_STATUS_CODE.scope = PropertyScope.SCOPE_CONTEXT;
        KEEP_STATUS_CODE.key = "jeus.servlet.response.errorPage.keepStatusCode";
        KEEP_STATUS_CODE.value = false;
        KEEP_STATUS_CODE.deprecated = true;
        KEEP_STATUS_CODE.description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u027c\ufffd. IE\ufffd\ufffd\ufffd\ufffd status code\ufffd\ufffd 200\ufffd\ufffd \ufffd\u01b4\u03f0\ufffd response body length\ufffd\ufffd \ufffd\ufffd; \ufffd\ufffd\ufffd(\ufffd\u03f9\ufffd\ufffd\ufffd8\ufffd\ufffd 512\ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd\ufffd\ufffd) server\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd response body\ufffd\ufffd display\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\ufffd\ufffd \u00f3\ufffd\ufffd\ufffd\ufffd";
        properties.put(KEEP_STATUS_CODE.key, KEEP_STATUS_CODE);

        JSP_INCLUDE_FLUSH_ENABLE = new PropertyEntryBoolean();
        JSP_INCLUDE_FLUSH_ENABLE.scope = PropertyScope.SCOPE_CONTEXT;
        JSP_INCLUDE_FLUSH_ENABLE.key = "jeus.servlet.jsp.include.enableFlush";
        JSP_INCLUDE_FLUSH_ENABLE.value = false;
        JSP_INCLUDE_FLUSH_ENABLE.deprecated = false;
        JSP_INCLUDE_FLUSH_ENABLE.description = "CTS\ufffd\ufffd \ufffd\u027c\ufffd. true\ufffd\ufffd \ufffd\ufffdd\ufffd\u03f8\ufffd include \u00f3\ufffd\ufffd\ufffd\u03f1\ufffd \ufffd\ufffd flush";
        properties.put(JSP_INCLUDE_FLUSH_ENABLE.key, JSP_INCLUDE_FLUSH_ENABLE);

        ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID = new PropertyEntryBoolean();
        ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID.scope = PropertyScope.SCOPE_CONTEXT_GROUP;
        ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID.key = "jeus.servlet.session.webtobhthinfo";
        ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID.value = false;
        ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID.deprecated = false;
        ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID.description = "session id\ufffd\ufffd webtob\ufffd\ufffd node+hthd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd, session routing\ufffd\ufffd true\ufffd\ufffd \ufffd\ufffd\ucfe1\ufffd\ufffd \ufffd\u0634\ufffd\u01f8\ufffd, hth\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f6\ufffd session id\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\u0672\ufffd\ufffd \ufffd\ufffdf\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u07f0\ufffd\ufffd\u01fe\ufffd=.";
        properties.put(ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID.key, ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID);

        REQUEST_GET_REMOTE_HOST_ENABLE_DNS = new PropertyEntryBoolean();
        REQUEST_GET_REMOTE_HOST_ENABLE_DNS.scope = PropertyScope.SCOPE_CONTEXT;
        REQUEST_GET_REMOTE_HOST_ENABLE_DNS.key = "jeus.servlet.request.enableDns";
        // Default true. An override such as "false", "no" or "0" makes it false.
        REQUEST_GET_REMOTE_HOST_ENABLE_DNS.value = true;
        REQUEST_GET_REMOTE_HOST_ENABLE_DNS.deprecated = false;
        REQUEST_GET_REMOTE_HOST_ENABLE_DNS.description = "ServletReqeust.getRemoteHost() \u0223\ufffd\ufffd \ufffd\ufffd DNS\ufffd\ufffd \ufffd\ufffd\ufffd\u063c\ufffd \u0223\ufffd\ufffd\u01ae\ufffd\ufffd; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(REQUEST_GET_REMOTE_HOST_ENABLE_DNS.key, REQUEST_GET_REMOTE_HOST_ENABLE_DNS);

        ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER = new PropertyEntryBoolean();
        ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.scope = PropertyScope.SCOPE_CONTAINER;
        ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.key = "jeus.servlet.session.enginewide.sharing.defaultsessionmanager";
        ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.value = false;
        ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.deprecated = false;
        ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.description = "sessions shared engine-wide by the default session manager use the root cookie path";
        properties.put(ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.key, ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER);

        WELCOMEFILE_SENDREDIRECT = new PropertyEntryBoolean();
        WELCOMEFILE_SENDREDIRECT.scope = PropertyScope.SCOPE_CONTEXT;
        WELCOMEFILE_SENDREDIRECT.key = "jeus.servlet.welcomefile.sendRedirect";
        WELCOMEFILE_SENDREDIRECT.value = true;
        WELCOMEFILE_SENDREDIRECT.deprecated = false;
        WELCOMEFILE_SENDREDIRECT.description = "HttpServletResponse.sendRedirect()\ufffd\ufffd \ufffd\ufffd\ufffd\u063c\ufffd welcome \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd. false\ufffd\ufffd \ufffd\ufffd\ufffd RequestDispatcher \ufffd\ufffd\ufffd";
        properties.put(WELCOMEFILE_SENDREDIRECT.key, WELCOMEFILE_SENDREDIRECT);

        PERSISTENT_CONTEXT_ATTRIBUTE = new PropertyEntryBoolean();
        PERSISTENT_CONTEXT_ATTRIBUTE.scope = PropertyScope.SCOPE_CONTEXT;
        PERSISTENT_CONTEXT_ATTRIBUTE.key = "jeus.servlet.context.attribute.serialize";
        PERSISTENT_CONTEXT_ATTRIBUTE.value = false;
        PERSISTENT_CONTEXT_ATTRIBUTE.deprecated = false;
        PERSISTENT_CONTEXT_ATTRIBUTE.description = "reload\ufffd\u00ff\ufffd\ufffd\ufffd context attribute\ufffd\ufffd serialize\ufffd\u03ff\ufffd /\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u027c\ufffd.";
        properties.put(PERSISTENT_CONTEXT_ATTRIBUTE.key, PERSISTENT_CONTEXT_ATTRIBUTE);

        SESSIONROUTER_SESSIONSYNC = new PropertyEntryBoolean();
        SESSIONROUTER_SESSIONSYNC.scope = PropertyScope.SCOPE_CONTEXT_GROUP;
        SESSIONROUTER_SESSIONSYNC.key = "jeus.servlet.session.sessionRouter.sessionSync";
        SESSIONROUTER_SESSIONSYNC.value = false;
        SESSIONROUTER_SESSIONSYNC.deprecated = false;
        SESSIONROUTER_SESSIONSYNC.description = "\ufffd\u043b\ufffd\ufffd \ufffd\ufffd\ufffd\u01fc\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u04b6\ufffd \ufffd\ufffd\ufffd\ufffd local session\ufffd\ufffd access\ufffd\ufffd \u0178 \ufffd\ufffd\ufffd\u01fc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd migration\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd sync\ufffd\ufffd \ufffd\ufffd\ufffd\u07fe\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd. \ufffd\ufffd\ufffd\ufffd syn\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd access\ufffd\ufffd migration\ufffd\ufffd\u00fb\ufffd\ufffd \ufffd\u03fe\uecea\ufffd\ufffd waitList\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd \ufffd\ufffd\ufffd\u013f\ufffd migration operation; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.";
        properties.put(SESSIONROUTER_SESSIONSYNC.key, SESSIONROUTER_SESSIONSYNC);

        TOMCAT_COMPATIBLE_QUERY_STRING = new PropertyEntryBoolean();
        TOMCAT_COMPATIBLE_QUERY_STRING.scope = PropertyScope.SCOPE_CONTEXT;
        TOMCAT_COMPATIBLE_QUERY_STRING.key = "jeus.servlet.tomcat.compatible.querystring";
        TOMCAT_COMPATIBLE_QUERY_STRING.value = false;
        TOMCAT_COMPATIBLE_QUERY_STRING.deprecated = false;
        TOMCAT_COMPATIBLE_QUERY_STRING.description = "\ufffd\ufffd\u0139\u00f3\ufffd\ufffd include \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd query string; \ufffd\ufffdd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b0\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd query string \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffdd";
        properties.put(TOMCAT_COMPATIBLE_QUERY_STRING.key, TOMCAT_COMPATIBLE_QUERY_STRING);


        SESSION_CHECK_MODIFIED = new PropertyEntryBoolean();
        SESSION_CHECK_MODIFIED.scope = PropertyScope.SCOPE_CONTEXT;
        SESSION_CHECK_MODIFIED.key = "jeus.servlet.session.checkModified";
        SESSION_CHECK_MODIFIED.value = false;
        SESSION_CHECK_MODIFIED.deprecated = false;
        SESSION_CHECK_MODIFIED.description = "\ufffd\ufffd\ufffd\ude34 \ufffd\ufffd\ufffd\ufffd \ufffd\u07fe\ufffd\ufffd\ufffd\ufffd\u07fd\ufffd \ufffd\ufffd\ufffd\u01fc\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u03b8\ufffd \u00fc\u0169\ufffd\u03f4\ufffd \ufffd\u027c\ufffd. \ufffd\u05b7\ufffd getAttribute()\ufffd\u00ff\ufffd\ufffd\ufffd session\ufffd\ufffd \ufffd\u0672\ufffd\ufffd; \ufffd\ufffd\ufffd update\ufffd\u03f1\ufffd '\ufffd\ufffd \ufffd\ubd75.";
        properties.put(SESSION_CHECK_MODIFIED.key, SESSION_CHECK_MODIFIED);


        MAX_JSPCOUNT = new PropertyEntryInteger();
        MAX_JSPCOUNT.scope = PropertyScope.SCOPE_CONTEXT_GROUP;
        MAX_JSPCOUNT.key = "jeus.servlet.loader.jspcount";
        // The default equals the floor init enforces. A configured -5 becomes 0, while 0 and
        // positive counts are kept.
        MAX_JSPCOUNT.value = 0;
        MAX_JSPCOUNT.deprecated = false;
        MAX_JSPCOUNT.description = "ContextGroup\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u00ff\ufffd \ufffd\u03b5\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\u05b4\ufffd Jsp \ufffd\ufffd\ufffd\ufffd";
        properties.put(MAX_JSPCOUNT.key, MAX_JSPCOUNT);


        JSP_COMPILE_RETRYCOUNT = new PropertyEntryInteger();
        JSP_COMPILE_RETRYCOUNT.scope = PropertyScope.SCOPE_CONTEXT;
        JSP_COMPILE_RETRYCOUNT.key = "jeus.servlet.jsp.compile.retrycount";
        // The clamp in init uses 1, not this default. A configured -3 ends up as 1, while 0 stays
        // 0.
        JSP_COMPILE_RETRYCOUNT.value = 2;
        JSP_COMPILE_RETRYCOUNT.deprecated = false;
        JSP_COMPILE_RETRYCOUNT.description = "Jsp\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd Servlet; \ufffd\u03b5\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd; \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd; \ufffd\u00f5\ufffd\ufffd\u03f4\ufffd \u0238\ufffd\ufffd";
        properties.put(JSP_COMPILE_RETRYCOUNT.key, JSP_COMPILE_RETRYCOUNT);


        SESSION_UPDATE_TRIGGER = new PropertyEntryInteger();
        SESSION_UPDATE_TRIGGER.scope = PropertyScope.SCOPE_CONTEXT;
        SESSION_UPDATE_TRIGGER.key = "jeus.servlet.session.update.trigger";
        // init restores 1 only for negative values. A configured 0 is kept.
        SESSION_UPDATE_TRIGGER.value = 1;
        SESSION_UPDATE_TRIGGER.deprecated = true;
        SESSION_UPDATE_TRIGGER.description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        properties.put(SESSION_UPDATE_TRIGGER.key, SESSION_UPDATE_TRIGGER);

        SESSION_UPDATE_CHECKTO = new PropertyEntryInteger();
        SESSION_UPDATE_CHECKTO.scope = PropertyScope.SCOPE_CONTEXT;
        SESSION_UPDATE_CHECKTO.key = "jeus.servlet.session.update.checkto";
        // init restores 2000 for zero as well as negatives. A configured 0 or -10 both become
        // 2000.
        SESSION_UPDATE_CHECKTO.value = 2000;
        SESSION_UPDATE_CHECKTO.deprecated = true;
        SESSION_UPDATE_CHECKTO.description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        properties.put(SESSION_UPDATE_CHECKTO.key, SESSION_UPDATE_CHECKTO);

        SESSION_UPDATE_THREADCOUNT = new PropertyEntryInteger();
        SESSION_UPDATE_THREADCOUNT.scope = PropertyScope.SCOPE_CONTEXT;
        SESSION_UPDATE_THREADCOUNT.key = "jeus.servlet.session.update.thcount";
        // init restores 1 for zero or negative values. A configured 0 becomes 1.
        SESSION_UPDATE_THREADCOUNT.value = 1;
        SESSION_UPDATE_THREADCOUNT.deprecated = true;
        SESSION_UPDATE_THREADCOUNT.description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        properties.put(SESSION_UPDATE_THREADCOUNT.key, SESSION_UPDATE_THREADCOUNT);

        // NIO
        SESSION_WRITE_LIMIT_BYTE = new PropertyEntryInteger();
        // Container scope, as is the restart threshold below.
        SESSION_WRITE_LIMIT_BYTE.scope = PropertyScope.SCOPE_CONTAINER;
        SESSION_WRITE_LIMIT_BYTE.key = "jeus.servlet.session.update.queuelimit";
        // int arithmetic: 10*1024*1024 is 10,485,760, well within int range.
        SESSION_WRITE_LIMIT_BYTE.value = 10*1024*1024;
        SESSION_WRITE_LIMIT_BYTE.deprecated = false;
        SESSION_WRITE_LIMIT_BYTE.description = "nio write\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd write\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\u0232\ufffd\u033e\uef2d wirte queue\ufffd\ufffd \ufffd\u05b0\ufffd \ufffd\u01f4\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u2f2d \ufffd\ufffdd\ufffd\ufffd byte \ufffd\ufffd \ufffd\u02b0\ufffd\ufffd\u03f8\ufffd write thread\ufffd\ufffd block\ufffd\ufffd\u0172\ufffd\ufffd";
        properties.put(SESSION_WRITE_LIMIT_BYTE.key, SESSION_WRITE_LIMIT_BYTE);

        SESSION_WRITE_RESTART_BYTE = new PropertyEntryInteger();
        SESSION_WRITE_RESTART_BYTE.scope = PropertyScope.SCOPE_CONTAINER;
        SESSION_WRITE_RESTART_BYTE.key = "jeus.servlet.session.update.queuerestart";
        // 3*1024*1024 is 3,145,728, below the 10,485,760 limit default. Nothing in init checks
        // that a configured restart value stays below the limit.
        SESSION_WRITE_RESTART_BYTE.value = 3*1024*1024;
        SESSION_WRITE_RESTART_BYTE.deprecated = false;
        SESSION_WRITE_RESTART_BYTE.description = "nio write\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd write event\ufffd\ufffd write queue\ufffd\ufffd byte\ufffd\ufffd \ufffd\ufffd\ufffd\u2f2d \ufffd\ufffdd\ufffd\ufffd byte\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd block\ufffd\u01fe\ufffd \ufffd\u05b4\ufffd wirte thread\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ueced\ufffd\ufffd";
        properties.put(SESSION_WRITE_RESTART_BYTE.key, SESSION_WRITE_RESTART_BYTE);

		WEBTOB_SUSPEND_COMMAND_TIMEOUT = new PropertyEntryLong();
		WEBTOB_SUSPEND_COMMAND_TIMEOUT.scope = PropertyScope.SCOPE_CONTEXT;
		WEBTOB_SUSPEND_COMMAND_TIMEOUT.key = "jeus.servlet.webadmin.suspendCmd.tmout";
		// Long literals keep the product in long: 2*60*1000 is 120,000. Read with the two-minute
		// note, that is milliseconds.
		WEBTOB_SUSPEND_COMMAND_TIMEOUT.value = 2L*60L*1000L;	// 2 minute
        WEBTOB_SUSPEND_COMMAND_TIMEOUT.deprecated = false;
		WEBTOB_SUSPEND_COMMAND_TIMEOUT.description = "webtob\ufffd\ufffd suspend \ufffd\ufffd\u0223\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd webtob request processor\ufffd\ufffd\ufffd\ufffd \ufffd\u067d\ufffd webtob\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd suspend\ufffd\ufffd\u0223\ufffd\ufffd \ufffd\u07b0\ufffd suspend wait; \ufffd\u03f0\ufffd \ufffd\u0276\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0678\ufffd\ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\u00f0\ufffd.";
		properties.put(WEBTOB_SUSPEND_COMMAND_TIMEOUT.key, WEBTOB_SUSPEND_COMMAND_TIMEOUT);

        // [JSP]
        JSP_JSPWRITER_DEFAULT_NULL_STRING = new PropertyEntryString();
        JSP_JSPWRITER_DEFAULT_NULL_STRING.scope = PropertyScope.SCOPE_CONTEXT;
        JSP_JSPWRITER_DEFAULT_NULL_STRING.key = "jeus.servlet.jsp.jspwriter.null";
        // The four-character text "null", not a null reference. init may replace it with the empty
        // string or set it back to "null".
        JSP_JSPWRITER_DEFAULT_NULL_STRING.value = "null";
        JSP_JSPWRITER_DEFAULT_NULL_STRING.deprecated = false;
        JSP_JSPWRITER_DEFAULT_NULL_STRING.description = "Jsp\ufffd\ufffd\ufffd\ufffd null \ufffd\ufffd\u00bd\ufffd \ufffd\ufffd\u00fc\ufffd\ufffd \ufffd\ufffd\ufffd\u06bf\ufffd";
        properties.put(JSP_JSPWRITER_DEFAULT_NULL_STRING.key, JSP_JSPWRITER_DEFAULT_NULL_STRING);


        CLASSLOADER_TYPE = new PropertyEntryString();
        CLASSLOADER_TYPE.scope = PropertyScope.SCOPE_CONTEXT;
        CLASSLOADER_TYPE.key = "jeus.servlet.classloader.type";
        // Default "modern". An override stores any text without checking it against known types.
        CLASSLOADER_TYPE.value = "modern";
        CLASSLOADER_TYPE.deprecated = false;
        CLASSLOADER_TYPE.description = "classic : \ufffd\ufffdx ClassLoader, classic2 : check-on-demand \ufffd\ufffd periodic checking\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f0\ufffd \ufffd\ufffd\u00fc class\ufffd\ufffd \ufffd\ufffd\ufffd\u063c\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \u00fc\u0169, modern : CommonClassLoader\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b0\ufffd ContextLoader\ufffd\ufffd; \ufffd\ufffd\ufffd(check-on-demand\ufffd\ufffd\ufffd \ufffd\ufffd=)";
        properties.put(CLASSLOADER_TYPE.key, CLASSLOADER_TYPE);


        URL_BLOCKING_PATTERN_FILE_PATH = new PropertyEntryString();
        URL_BLOCKING_PATTERN_FILE_PATH.scope = PropertyScope.SCOPE_CONTAINER;
        URL_BLOCKING_PATTERN_FILE_PATH.key = "jeus.servlet.security.urlBlockingPatternFile";
        URL_BLOCKING_PATTERN_FILE_PATH.value = "";
        URL_BLOCKING_PATTERN_FILE_PATH.deprecated = false;
        URL_BLOCKING_PATTERN_FILE_PATH.description = "properties file of user defined url patterns to block";
        properties.put(URL_BLOCKING_PATTERN_FILE_PATH.key, URL_BLOCKING_PATTERN_FILE_PATH);

        ECLIPSE_COMPILER_PATH_FOR_JSP = new PropertyEntryString();
        ECLIPSE_COMPILER_PATH_FOR_JSP.scope = PropertyScope.SCOPE_CONTEXT;
        ECLIPSE_COMPILER_PATH_FOR_JSP.key = "jeus.servlet.jsp.eclipse.compiler.path";
        // A null default. An override assigns the configured string as-is, which may also be null.
        ECLIPSE_COMPILER_PATH_FOR_JSP.value = null;
        ECLIPSE_COMPILER_PATH_FOR_JSP.deprecated = false;
        ECLIPSE_COMPILER_PATH_FOR_JSP.description = "path of the eclipse compiler jar used for jsp compilation";
        properties.put(ECLIPSE_COMPILER_PATH_FOR_JSP.key, ECLIPSE_COMPILER_PATH_FOR_JSP);

        REQUEST_COOKIE_ENCODING = new PropertyEntryString();
        REQUEST_COOKIE_ENCODING.scope = PropertyScope.SCOPE_CONTEXT;
        REQUEST_COOKIE_ENCODING.key = "jeus.servlet.request.cookie.encoding";
        REQUEST_COOKIE_ENCODING.value = null;
        REQUEST_COOKIE_ENCODING.deprecated = false;
        REQUEST_COOKIE_ENCODING.description = "Request\ufffd\ufffd \ufffd\ufffd\u0170\ufffd\ufffd \ufffd\ufffd; \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd";
        properties.put(REQUEST_COOKIE_ENCODING.key, REQUEST_COOKIE_ENCODING);
        

        DEFAULT_CONTENT_TYPE = new PropertyEntryString();
        DEFAULT_CONTENT_TYPE.scope = PropertyScope.SCOPE_CONTEXT;
        DEFAULT_CONTENT_TYPE.key = "jeus.servlet.response.defaultContentType";
        // Default "text/plain". It is replaced wholesale by any allowed configured value.
        DEFAULT_CONTENT_TYPE.value = "text/plain";
        DEFAULT_CONTENT_TYPE.deprecated = false;
        DEFAULT_CONTENT_TYPE.description = "\ufffd\ufffd\ufffd\ufffd\u01ae ContentType. text/plain";
        properties.put(DEFAULT_CONTENT_TYPE.key, DEFAULT_CONTENT_TYPE);

        RESPONSE_HEADER_ENCODING = new PropertyEntryString();
        RESPONSE_HEADER_ENCODING.scope = PropertyScope.SCOPE_CONTEXT;
        RESPONSE_HEADER_ENCODING.key = "jeus.servlet.response.header.encoding";
        RESPONSE_HEADER_ENCODING.value = null;
        RESPONSE_HEADER_ENCODING.deprecated = false;
        RESPONSE_HEADER_ENCODING.description = "Response\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd";
        properties.put(RESPONSE_HEADER_ENCODING.key, RESPONSE_HEADER_ENCODING);
    }
    /**
     * Joins each entry's own toString in HashMap iteration order, not declaration order. A newline
     * separates entries, with none after the last. The result is prefixed by Object's
     * class-and-hash text and a newline. An empty map yields just the prefix plus one newline.
     */
    public String toString() {
        StringBuffer strbuff = new StringBuffer();
        Iterator iter =  properties.values().iterator();
        while(iter.hasNext()){
            strbuff.append(iter.next());
            if (iter.hasNext())
                strbuff.append('\n');
        }
        return super.toString() + "\n" + strbuff.toString();
    }

    /**
     * The parameter shadows the properties field, which is why the body writes this.properties for
     * the map. A null argument skips overrides but still rebinds fields and runs the adjustments.
     */
    public void init(PropertiesType properties) {
        // defaulting
        Class clazz = getClass();
        // getFields returns public fields of the runtime class and its supertypes, including the
        // static nameKeyMap. Only those whose declared type is PropertyEntry or a subtype are
        // rebound.
        Field[] fields = clazz.getFields();
        for (int i = 0; i < fields.length; i++){
            // Tests the declared field type, so maps, the logger and scope fields are skipped.
            if (PropertyEntry.class.isAssignableFrom(fields[i].getType())) {
                try {
                    // Two lookups, field name to key through nameKeyMap and key to entry. The
                    // field then refers to the map's own entry, so the overrides below, which
                    // change map entries, show through the fields. After the copy constructor,
                    // this step points the fields at the copied entries. A missing mapping or
                    // entry makes the field null.
                    fields[i].set(this, this.properties.get(nameKeyMap.get(fields[i].getName())));
                } catch (IllegalArgumentException e) {
                    // Reflection failures are printed and the loop moves on. That field keeps
                    // whatever it held before.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // override
        if (properties != null) {
            // Each configured property is taken in list order. A key that appears twice ends with
            // the later value.
            Iterator iter = properties.getProperty().iterator();
            while (iter.hasNext()){
                PropertyType prop = (PropertyType) iter.next();
                String key = prop.getKey();
                String value = prop.getValue();
                // Exact, case-sensitive lookup by the configured key.
                PropertyEntry entry = this.properties.get(key);
                // Unknown keys are skipped rather than added, so configuration cannot create new
                // options. They are noted at FINER only.
                if (entry == null){
                    if(logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "The key[" + key + "] does not have entry. Current scope is " + currentScope + ".");
                    continue;
                }
                // The entry's scope decides, given currentScope, whether this level may set it. A
                // refused value leaves the default, or an earlier value, in place.
                if (entry.scope.canOverride(currentScope)) {
                    // Parsing follows the entry's runtime type. Integer.valueOf and Long.valueOf
                    // throw NumberFormatException for text like "10MB" or null, and nothing here
                    // catches it. init then stops partway: later properties and the adjustments
                    // below are not applied. Boolean.valueOf yields true only for "true" in any
                    // case. Strings are stored unchanged.
                    if (entry instanceof PropertyEntryInteger){
                        ((PropertyEntryInteger) entry).value = Integer.valueOf(value);
                    } else if (entry  instanceof PropertyEntryLong){
                        ((PropertyEntryLong)  entry).value = Long.valueOf(value);
                    } else if (entry  instanceof PropertyEntryBoolean) {
                        ((PropertyEntryBoolean)  entry).value = Boolean.valueOf(value);
                    } else if (entry  instanceof PropertyEntryString) {
                        ((PropertyEntryString)  entry).value = value;
                    }
                }else{
                    // Refused overrides are logged at FINER with the option's scope and the
                    // current one.
                    if(logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER,
                                "Cannot override option [" + key + "] with value[" + value + "]. option scope [" + entry.scope + "]," +
                                        " current scope [" + currentScope + "]");
                }
            }
        }

        /* adjust property */
        if (JSP_PRINT_NULL_AS_EMPTY_STRING.value) {
            // Runs after overrides, so a true print-null flag replaces any configured null string
            // with the empty string.
            JSP_JSPWRITER_DEFAULT_NULL_STRING.value = "";
        }

        if (J2EE_COMPATIBLE.value) {
            // Checked second on purpose of order: with both flags true, the print-null step sets
            // "" and this one sets "null", so "null" is the result.
            JSP_JSPWRITER_DEFAULT_NULL_STRING.value = "null";
        }

        // Negative retry counts become 1. For example, -1 gives 1, and 0 is left as 0.
        if (JSP_COMPILE_RETRYCOUNT.value < 0)
            JSP_COMPILE_RETRYCOUNT.value = 1;

        // Only negatives are reset, so a configured 0 survives here, unlike the two checks that
        // follow.
        if (SESSION_UPDATE_TRIGGER.value < 0)
            SESSION_UPDATE_TRIGGER.value = 1; //default

        // Zero is treated as invalid too. For example, 0 becomes 2000, and 500 is kept.
        if (SESSION_UPDATE_CHECKTO.value <= 0)
            SESSION_UPDATE_CHECKTO.value = 2000; //default

        // Guarantees at least one thread count: 0 or -2 becomes 1.
        if (SESSION_UPDATE_THREADCOUNT.value <= 0)
            SESSION_UPDATE_THREADCOUNT.value = 1; //default

        // Negatives become 0, matching the default. For example, -1 gives 0.
        if (MAX_JSPCOUNT.value < 0)
            MAX_JSPCOUNT.value = 0;
    }
}
