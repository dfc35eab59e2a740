package jeus.servlet.common;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.jeusDD.PropertiesType;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.WebContainerType;

/**
 * This class implement a set of static controlling WebContainer properties.
 * ex.
 *   URL_ALLOW_DOTDOT - controll whether request URI will contain ".."
 *
 * It is used for removing string literal from code
 **/

public class EngineProperties {
	/**
	 * Enable J2EE compatiblity
	 */
	public static boolean J2EE_COMPATIBLE = false;
	
	/**
	 * Enable url-decoding for cookie which is first encoded by URLEncoder
	 */
	public static boolean URLDECODE_COOKIE = false;
	
	/**
	 * Default string for null value in <%= %> 
	 */
	public static String JSP_JSPWRITER_DEFAULT_NULL_STRING = "null";
	public static boolean JSP_PRINT_NULL_AS_EMPTY_STRING = false;
	
	/**
	 * Maximum retrycount which will be tried when there is compile error
	 */
	public static int JSP_COMPILE_RETRYCOUNT = 2;
	
	/**
	 * Controll Whether let JspL load compiled class as non-package 
	 */
	public static boolean JSP_NO_PACKAGE_PREFIX = false;
	
	/**
	 * Controll Whether let UrlEncoding rule as jsp. 
	 */
	public static boolean URL_ENCODE_JSP_PARAM = true;
	
	/**
	 * Controll Whether setting Webapp Non Delegation only by JeusWebAppClassLoader 
	 */
	public static boolean SERVLET23_CLASSLOADER_MODEL = false;
	
	/**
	 * Controll Whether separation Session server by ServerName of each SessionServer in  MultiSession 
	 */
	public static boolean MULTISESSION_DEDICATED = false;
	
	/**
	 * Controll in case of using Session Update Operation By Trigger Count 
	 */
	public static int SESSION_UPDATE_TRIGGER = 1;
	
	/**
	 * Controll Session Update CheckTimeout 
	 */
	public static int SESSION_UPDATE_CHECKTO = 2000;
	
	/**
	 * Controll Session Update ThreadCount 
	 */
	public static int SESSION_UPDATE_THREADCOUNT = 1;
	
	/**
	 * Controll Whether session is Modified by using hash info at updating Session Operation 
	 */
	public static boolean SESSION_CHECK_MODIFIED = false;
	
	/**
	 * Controll Whether Using or Not Old Postdata Encoding Method 
	 */
	public static boolean OLD_POSTDATA_ENCODING = false;
	
	/**
	 * Controll Web Suspending Operation Timeout. 
	 */
	public static long WEBTOB_SUSPEND_COMMAND_TIMEOUT = 120000;
	
	/**
	 * Controll Whether Flush PrintWriter Content before sending Error to Client.
	 */
	public static boolean ENSURE_CONTENT_ORDER = false;
	
	/**
	 * Controll Whether Using or Not Old Response Header Encoding Method 
	 */
	public static boolean OLD_RESPONSE_HEADER_ENCODING = false;
	
	/**
	 * Controll Whether request URI contain '..' rule
	 */
	public static boolean URL_ALLOW_DOTDOT = false;
	
	/**
	 * Controll Cookie Encoding Process Method in getCookie process
	 */
	public static String REQUEST_COOKIE_ENCODING = null;
	
	/**
	 * Controll header Encoding Process Method in process response header
	 */
	public static String RESPONSE_HEADER_ENCODING = null;
	
	/**
	 * Controll Whether getPathInfo will return path with doubly consecutive slashes
	 */
	public static boolean IGNORE_DOUBLE_PATH = false;
	
	/**
	 * Controll Whether add 'Server' attribute
	 */
	public static boolean RESPONSE_HEADER_INCLUDE_SERVER_INFO = true;
	
	/**
	 * Controll getRemoteHost or getRemoteName
	 */
	public static boolean REQUEST_GET_REMOTE_HOST_ENABLE_DNS = true;

	/**
	 * Controll sendRedirect when getting welcome-file request
	 */
	public static boolean WELCOMEFILE_SENDREDIRECT = true;
	
	/**
	 * Controll persistency of context attribute
	 */
	public static boolean PERSISTENT_CONTEXT_ATTRIBUTE = false;
	
	/**
	 * Controll object clustering for session-router session sync
	 */
	public static boolean SESSIONROUTER_SESSIONSYNC = false;
	
	/**
	 * Controll whether including webtob hth info in webtob plugen sent session has
	 */
	public static boolean ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID = false;

	/**
	 * Controll whether allow loading servlet api class 
	 */
	public static boolean ALLOW_LOADING_SERVLET_API_CLASS = false;
	
	/**
	 * Controll wheter use modern jsp compiler
	 */
	public static boolean JASPER = false;

	/**
	 * controls the behavior in the case that a file in the RequestDispatcher.forward() cannot be found
	 */
	public static boolean FORWARD_FILENOTFOUND = true;
	
	/**
	 * Controls jspcount will be used in monitoring loading class.
	 */
	public static int MAX_JSPCOUNT = 0;

	/**
	 * controls the behavior in the case that the query string value is set null in ServletRequest.setQueryString
	 */
	public static boolean TOMCAT_COMPATIBLE_QUERY_STRING = false;

	/**
	 * controls the type of jeus webapp classloader
	 */
	public static String CLASSLOADER_TYPE = "modern"; 

	/**
	 * controls the behavior of jsp include action
	 * flush result when now-buffered result are included
	 */
	public static boolean JSP_INCLUDE_FLUSH_ENABLE = false;

	/**
	 * controls the default content-type setting for new response
	 */
	public static String DEFAULT_CONTENT_TYPE = "text/plain";

	/**
	 * controls whether status code is kept when error-page invoked.
	 */
	public static boolean KEEP_STATUS_CODE = false;

	/**
	 * controls whether cookie will be write compliant with version0-style(netscape)
	 */
	public static boolean COOKIE_VERSION0_STYLE = false;

	/**
	 * controls allow addition not-serializable object in the session
	 */
	public static boolean ALLOW_NOT_SERIALIZABLE = false;


	/**
	 * controls reloading of JspClassLoader
	 */
	public static boolean JSP_ENABLE_RELOAD = true;

	/**
	 * The classic JSP engine: the page encoding, not the compile encoding, encodes the generated
	 * source, as the 2.x engines did
	 */
	public static boolean JEUS_2X_COMPATIBLE = false;

	/**
	 * The classic JSP engine: a page without a charset answers in the JSP 2.0 way (UTF-8 for a
	 * JSP document, else the page encoding) instead of ISO-8859-1
	 */
	public static boolean JSP20_RESPONSE_ENCODING = false;


	/**
	 * controls reloading native libraries of JspClassLoader
	 */
	public static boolean ENFORCE_RELOADING_NATIVE_LIBRARIES = false;
	
	/**
	 * controls enforced recompile of JSP compiler
	 */
	public static boolean ENFORCE_JSP_RECOMPILE = false;
	
	/**
	 * controls whether the sessions of the old session containers keep their attributes in a
	 * NewObjIOObjectTable
	 */
	public static boolean ENABLE_NEW_OBJECT_IO = false;

	/**
	 * Collects the web container descriptor's key/value pairs. It is never cleared, so keys from
	 * an earlier init(WebContainerType) call stay, and a later call with the same key replaces the
	 * value.
	 */
	private static Properties props = new Properties();
	
	/**
	 * Copies every descriptor property into props and then recomputes all the static fields. With
	 * no properties element, only system properties, earlier props entries and defaults apply.
	 */
	public static void init(WebContainerType webContainer) {
		PropertiesType propertiesType = webContainer.getProperties();
		if (propertiesType != null) {
			List plist = propertiesType.getProperty();
			Iterator it = plist.iterator();
			while (it.hasNext()) {
				PropertyType p = (PropertyType) it.next();
				String key   = p.getKey();
				String value = p.getValue(); 
				// Properties is a Hashtable, so a null key or value throws NullPointerException
				// here. For a duplicate key, the last entry in the list wins.
				props.put(key, value);
			}
		}
		init();
	}
	
	private static void init() {
		String value = null;

		// The descriptor value is read first and a system property of the same name overrides it.
		// A missing or non-"true" value gives false.
		J2EE_COMPATIBLE = Boolean.valueOf(props.getProperty("jeus.webcontainer.j2ee.compatible"));
		value = System.getProperty("jeus.webcontainer.j2ee.compatible");
		if (value != null) {
			J2EE_COMPATIBLE = Boolean.valueOf(value);
		}
		
		URLDECODE_COOKIE = Boolean.valueOf(props.getProperty("jeus.servlet.urldecode.cookie"));
		value = System.getProperty("jeus.servlet.urldecode.cookie");
		if (value != null) {
			URLDECODE_COOKIE = Boolean.valueOf(value);
		}
		
		// The system property wins over the descriptor. When neither is set, the field keeps its
		// current value.
		try {
			value = System.getProperty("jeus.servlet.jsp.print.null.as.emptystring");
			if (value == null) {
				value = props.getProperty("jeus.servlet.jsp.print.null.as.emptystring");
			}
			if (value != null) {
				JSP_PRINT_NULL_AS_EMPTY_STRING = Boolean.valueOf(value);
			}
		} catch (Exception e) {
			value = props.getProperty("jeus.servlet.jsp.print.null.as.emptystring");
			if (value != null) {
				JSP_PRINT_NULL_AS_EMPTY_STRING = Boolean.valueOf(value);
			}
		}
		// Order matters here. The empty string is applied first, then J2EE_COMPATIBLE forces
		// "null". Otherwise an explicit jeus.servlet.jsp.jspwriter.null value replaces it.
		if (JSP_PRINT_NULL_AS_EMPTY_STRING) {
			JSP_JSPWRITER_DEFAULT_NULL_STRING = "";
		}
		if(J2EE_COMPATIBLE) {
			/* J2EE_COMPATIBLE mode */
			JSP_JSPWRITER_DEFAULT_NULL_STRING = "null";
		} else {
			/* Specific value is required */
			value = System.getProperty("jeus.servlet.jsp.jspwriter.null");
			if (value != null) {
				JSP_JSPWRITER_DEFAULT_NULL_STRING = value;
			} else {
				value = props.getProperty("jeus.servlet.jsp.jspwriter.null");
				if (value != null) {
					JSP_JSPWRITER_DEFAULT_NULL_STRING = value;
				}
			}
		}
		try {
			// The system property wins over the descriptor. For example, "-3" becomes 1, "0" stays
			// 0, and a non-numeric value such as "abc" falls back to 2.
			value = System.getProperty("jeus.servlet.jsp.compile.retrycount");
			if (value == null) {
				value = props.getProperty("jeus.servlet.jsp.compile.retrycount");
			}
			
			if (value != null) {
				JSP_COMPILE_RETRYCOUNT = Integer.parseInt(value);
				if (JSP_COMPILE_RETRYCOUNT < 0) {
					JSP_COMPILE_RETRYCOUNT = 1;
				}
			}
		}
		catch (Exception e) {
			JSP_COMPILE_RETRYCOUNT = 2;
		}
		// This result is overwritten by the JeusPropertyValues assignment to JSP_ENABLE_RELOAD at
		// the end of init().
		try {
			value = System.getProperty("jeus.servlet.jsp.reload");
			if (value == null) {
				value = props.getProperty("jeus.servlet.jsp.reload");
			}
			
			if (value != null) {
				JSP_ENABLE_RELOAD = Boolean.valueOf(value);
			}
		}
		catch (Exception e) {
			JSP_ENABLE_RELOAD = true;
		}
		value = System.getProperty("jeus.servlet.jsp.noPackagePrefix");
		if (value != null) {
			JSP_NO_PACKAGE_PREFIX = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.jsp.noPackagePrefix");
			if (value != null) {
				JSP_NO_PACKAGE_PREFIX = Boolean.valueOf(value);
			}
		}

		value = System.getProperty("jeus.servlet.jsp.jspParam.urlEncode");
		if (value != null) {
			URL_ENCODE_JSP_PARAM = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.jsp.jspParam.urlEncode");
			if (value != null) {
				URL_ENCODE_JSP_PARAM = Boolean.valueOf(value);
			}
		}

		value = System.getProperty("jeus.servlet.classloader.spec23");
		if (value != null) {
			SERVLET23_CLASSLOADER_MODEL = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.classloader.spec23");
			if (value != null) {
				SERVLET23_CLASSLOADER_MODEL = Boolean.valueOf(value);
			}
		}
		
		value = System.getProperty("jeus.servlet.classloader.allowServletAPI");
		if (value != null) {
			ALLOW_LOADING_SERVLET_API_CLASS = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.classloader.allowServletAPI");
			if (value != null) {
				ALLOW_LOADING_SERVLET_API_CLASS = Boolean.valueOf(value);
			}
		}
		
		value = System.getProperty("jeus.servlet.multisession.dedicated");
		if (value != null) {
			MULTISESSION_DEDICATED = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.multisession.dedicated");
			if (value != null) {
				MULTISESSION_DEDICATED = Boolean.valueOf(value);
			}
		}
		
		try {
			// A negative value becomes 1 and zero is kept. Unparsable text also gives 1.
			value = System.getProperty("jeus.servlet.session.update.trigger");
			if (value == null) {
				value = props.getProperty("jeus.servlet.session.update.trigger");
			}
			if (value != null) {
				SESSION_UPDATE_TRIGGER = Integer.parseInt(value);
				if (SESSION_UPDATE_TRIGGER < 0) {
					SESSION_UPDATE_TRIGGER = 1;
				}
			}
		} catch (Exception e) {
			SESSION_UPDATE_TRIGGER = 1;
		}
		
		try {
			// Zero or a negative value resets to 2000, as does unparsable text.
			value = System.getProperty("jeus.servlet.session.update.checkto");
			if (value == null) {
				value = props.getProperty("jeus.servlet.session.update.checkto");
			}
			if (value != null) {
				SESSION_UPDATE_CHECKTO = Integer.parseInt(value);
				if (SESSION_UPDATE_CHECKTO <= 0) {
					SESSION_UPDATE_CHECKTO = 2000;
				}
			}
		} catch (Exception e) {
			SESSION_UPDATE_CHECKTO = 2000;
		}
		
		try {
			// At least one thread: zero, a negative value or unparsable text all give 1.
			value = System.getProperty("jeus.servlet.session.update.thcount");
			if (value == null) {
				value = props.getProperty("jeus.servlet.session.update.thcount");
			}
			if (value != null) {
				SESSION_UPDATE_THREADCOUNT = Integer.parseInt(value);
				if (SESSION_UPDATE_THREADCOUNT <= 0) {
					SESSION_UPDATE_THREADCOUNT = 1;
				}
			}
		} catch (Exception e) {
			SESSION_UPDATE_THREADCOUNT = 1;
		}
		
		value = System.getProperty("jeus.servlet.session.checkModified");
		if (value != null) {
			SESSION_CHECK_MODIFIED = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.session.checkModified");
			if (value != null) {
				SESSION_CHECK_MODIFIED = Boolean.valueOf(value);
			}
		}
		
		value = System.getProperty("jeus.servlet.postdataEncoding.old");
		if (value != null) {
			OLD_POSTDATA_ENCODING = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.postdataEncoding.old");
			if (value != null) {
				OLD_POSTDATA_ENCODING = Boolean.valueOf(value);
			}
		}

		try {
			// Any parsable long is kept, including zero or a negative value. Only unparsable text
			// restores 120000.
			value = System.getProperty("jeus.servlet.webadmin.suspendCmd.tmout");
			if (value == null) {
				value = props.getProperty("jeus.servlet.webadmin.suspendCmd.tmout");
			}
			if (value != null) {
				WEBTOB_SUSPEND_COMMAND_TIMEOUT = Long.parseLong(value);
			}
		} catch (Exception e) {
			WEBTOB_SUSPEND_COMMAND_TIMEOUT = 120000;
		}

		// Only "old", in any letter case, turns this on. Every other value, for example "new",
		// sets it to false.
		value = System.getProperty("jeus.servlet.response.header.encodingStyle");
		if (value != null) {
			OLD_RESPONSE_HEADER_ENCODING = value.equalsIgnoreCase("old");
		} else {
			value = props.getProperty("jeus.servlet.response.header.encodingStyle");
			if (value != null) {
				OLD_RESPONSE_HEADER_ENCODING = value.equalsIgnoreCase("old");
			}
		}
		
		value = System.getProperty("jeus.servlet.request.url.allowDotDot");
		if (value != null) {
			URL_ALLOW_DOTDOT = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.request.url.allowDotDot");
			if (value != null) {
				URL_ALLOW_DOTDOT = Boolean.valueOf(value);
			}
		}
		
		// The string is stored as given; it is not checked here as an encoding name.
		value = System.getProperty("jeus.servlet.request.cookie.encoding");
		if (value != null) {
			REQUEST_COOKIE_ENCODING = value;
		} else {
			value = props.getProperty("jeus.servlet.request.cookie.encoding");
			if (value != null) {
				REQUEST_COOKIE_ENCODING = value;
			}
		}
		
		value = System.getProperty("jeus.servlet.response.header.encoding");
		if (value != null) {
			RESPONSE_HEADER_ENCODING = value;
		} else {
			value = props.getProperty("jeus.servlet.response.header.encoding");
			if (value != null) {
				RESPONSE_HEADER_ENCODING = value;
			}
		}
		
		value = System.getProperty("jeus.servlet.jsp.modern");
		if (value != null) {
			JASPER = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.jsp.modern");
			if (value != null) {
				JASPER = Boolean.valueOf(value);
			}
		}
		
		// Despite the j2ee.compatible prefix, this key sets FORWARD_FILENOTFOUND.
		value = System.getProperty("jeus.webcontainer.j2ee.compatible.forward");
		if (value != null) {
			FORWARD_FILENOTFOUND = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.webcontainer.j2ee.compatible.forward");
			if (value != null) {
				FORWARD_FILENOTFOUND = Boolean.valueOf(value);
			}
		}
		
		try {
			// A negative value is clamped to 0 and unparsable text also gives 0.
			value = System.getProperty("jeus.servlet.loader.jspcount");
			if (value == null) {
				value = props.getProperty("jeus.servlet.loader.jspcount");
			}
			
			if (value != null) {
				MAX_JSPCOUNT = Integer.parseInt(value);
				if (MAX_JSPCOUNT < 0) {
					MAX_JSPCOUNT = 0;
				}
			}
		}
		catch (Exception e) {
			MAX_JSPCOUNT = 0;
		}
		
		value = System.getProperty("jeus.servlet.tomcat.compatible.querystring");
		if (value != null) {
			TOMCAT_COMPATIBLE_QUERY_STRING = Boolean.valueOf(value);
		} else {
			value = props.getProperty("jeus.servlet.tomcat.compatible.querystring");
			if (value != null) {
				TOMCAT_COMPATIBLE_QUERY_STRING = Boolean.valueOf(value);
			}
		}
		
		// Stored lower-cased in the default locale, so "Modern" becomes "modern".
		value = System.getProperty("jeus.servlet.classloader.type");
		if (value != null) {
			CLASSLOADER_TYPE = value.toLowerCase();
		} else {
			value = props.getProperty("jeus.servlet.classloader.type");
			if (value != null) {
				CLASSLOADER_TYPE = value.toLowerCase();
			}
		}

		// These values are looked up through JeusPropertyValues with props. The second argument is
		// the value passed for each key. For ENSURE_CONTENT_ORDER it is true, unlike its field
		// initializer.
		IGNORE_DOUBLE_PATH = JeusPropertyValues.getBooleanParamValue("jeus.servlet.pathinfo.ignoreDoublePath", false, props);
		ENSURE_CONTENT_ORDER = JeusPropertyValues.getBooleanParamValue("jeus.servlet.out.ensureContentOrder", true, props);
		RESPONSE_HEADER_INCLUDE_SERVER_INFO = JeusPropertyValues.getBooleanParamValue("jeus.servlet.response.header.serverInfo", true, props);
		REQUEST_GET_REMOTE_HOST_ENABLE_DNS = JeusPropertyValues.getBooleanParamValue("jeus.servlet.request.enableDns", true, props);
		WELCOMEFILE_SENDREDIRECT = JeusPropertyValues.getBooleanParamValue("jeus.servlet.welcomefile.sendRedirect", true, props);
		PERSISTENT_CONTEXT_ATTRIBUTE = JeusPropertyValues.getBooleanParamValue("jeus.servlet.context.attribute.serialize", false, props);
		SESSIONROUTER_SESSIONSYNC = JeusPropertyValues.getBooleanParamValue("jeus.servlet.session.sessionRouter.sessionSync", false, props);
		ALLOW_WEBTOB_HTH_INFO_IN_SESSIONID = JeusPropertyValues.getBooleanParamValue("jeus.servlet.session.webtobhthinfo", false, props);
		JSP_INCLUDE_FLUSH_ENABLE = JeusPropertyValues.getBooleanParamValue("jeus.servlet.jsp.include.enableFlush", false, props);
		DEFAULT_CONTENT_TYPE = JeusPropertyValues.getStringParamValue("jeus.servlet.response.defaultContentType", "text/plain", props);
		KEEP_STATUS_CODE = JeusPropertyValues.getBooleanParamValue("jeus.servlet.response.errorPage.keepStatusCode", false, props);
		COOKIE_VERSION0_STYLE = JeusPropertyValues.getBooleanParamValue("jeus.servlet.response.cookie.version0Style", false, props);
		ALLOW_NOT_SERIALIZABLE = JeusPropertyValues.getBooleanParamValue("jeus.webcontainer.allowNotSerializable", false, props);
		
		// This overwrites the JSP_ENABLE_RELOAD value computed earlier in init().
		JSP_ENABLE_RELOAD = JeusPropertyValues.getBooleanParamValue("jeus.servlet.jsp.reload", true, props);
        // The value passed here is true, while the field initializer is false.
        ENFORCE_RELOADING_NATIVE_LIBRARIES = JeusPropertyValues.getBooleanParamValue("jeus.servlet.jsp.reload.enforceReloadingNativeLibraries", true, props);
        ENFORCE_JSP_RECOMPILE = JeusPropertyValues.getBooleanParamValue("jeus.servlet.jsp.enforceJspRecompile", false, props);
	}

	/**
	 * Logs only the descriptor entries held in props, one message per key, and only when that
	 * message level is loggable. System properties are not listed.
	 */
	public static void printProperties() {
		JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.common");
		
		if (props == null) return;
		Enumeration names = props.propertyNames();
		
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = props.getProperty(name);
			if (logger.isLoggable(JeusMessage_WebContainer0._1350_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1350_LEVEL, JeusMessage_WebContainer0._1350, new String[]{name, value});
			}
		}
	}
}
