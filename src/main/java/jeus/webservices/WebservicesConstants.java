package jeus.webservices;

public class WebservicesConstants {
	/**
	 * The servlet class is named by a string, so loading these constants does not load it.
	 */
	public static final String WEBSERVICES_SERVLET_CLASS_FQCN =
		"jeus.webservices.server.http.WebservicesServlet";

	/**
	 * SOAP_VER_DEFAULT below reuses SOAP_VER_11.
	 */
	public static final String SOAP_VER_11 = "11";
	public static final String SOAP_VER_12 = "12";
	public static final String SOAP_VER_1x = "1x";

	/**
	 * X509 security context request file.
	 */
	public static final String SEC_X509_REQ_FILE = "reqX509TrustFile";
	
	/**
	 * X509 security context response file.
	 */
	public static final String SEC_X509_RES_FILE = "resX509TrustFile";
	
	/**
	 * X509 security policy file.
	 */
	public static final String SEC_POLICY_FILE = "secPolicyFile";

	/**
	 * Default SOAP version
	 */
	public static final String SOAP_VER_DEFAULT = SOAP_VER_11;
	
	/**
	 * Switch names in dotted property-key form.
	 */
	public static final String WSI_AP_ENABLE =
	    "jeus.webservices.wsi.ap.enable";
	
	public static final String MULTIREF_DISABLE =
		"jeus.webservices.disable.multiref";
}
