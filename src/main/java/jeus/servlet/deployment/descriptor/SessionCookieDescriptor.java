package jeus.servlet.deployment.descriptor;

/**
 * The session id cookie of a context: its name, domain, path, version, max age and its secure and
 * HttpOnly flags. A domain of DEFAULT_DOMAIN and a null path leave them to the client.
 */
public class SessionCookieDescriptor {
	public static final String DEFAULT_DOMAIN = "";

	private String jsessionidName = ResponseHeaderDescriptor.JSESSIONID;
	private String domain = DEFAULT_DOMAIN;
	private String path;
	private int version;
	private int maxAge = -1;
	private boolean secure;
	private boolean httpOnly = true;

	public SessionCookieDescriptor() {
	}

	/**
	 * The cookie the response header settings of a context group describe.
	 */
	public SessionCookieDescriptor(ResponseHeaderDescriptor responseHeader) {
		if (responseHeader.getJsessionid() != null)
			jsessionidName = responseHeader.getJsessionid();
		if (responseHeader.getCookieDomain() != null)
			domain = responseHeader.getCookieDomain();
		path = responseHeader.getCookiePath();
		version = responseHeader.getCookieVersion();
		maxAge = responseHeader.getCookieMaxAge();
		secure = responseHeader.getCookieSecure();
	}

	public String getJsessionidName() {
		return jsessionidName;
	}

	public void setJsessionidName(String jsessionidName) {
		this.jsessionidName = jsessionidName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isHttpOnly() {
		return httpOnly;
	}

	public void setHttpOnly(boolean httpOnly) {
		this.httpOnly = httpOnly;
	}
}
