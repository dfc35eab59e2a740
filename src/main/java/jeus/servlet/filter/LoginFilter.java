/*
 * Servlet filter that enforces container login and JACC permission checks for FORM, CLIENT-CERT or
 * other (BASIC-style) auth types, all chosen by init parameters. doFilter passes requests straight
 * through when checks are off or the login page itself is requested. It refuses WEB-INF/META-INF
 * paths and first tries the user-data and resource permissions without a fresh login. Only when
 * those fail does it log the caller in through the type-specific login method and re-check. Form
 * and BASIC login state lives in the session under J_SECURITY_CHECK as a FormBasedLoginInfo. The
 * ServletSecurity thread context is set before checks and cleared or logged out on every exit
 * path; doFilterOld and its helpers follow an older flow built on authorize.
 */
package jeus.servlet.filter;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebUserDataPermission;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.container.web.ServletSecurity;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.ExecutionContext;

public final class LoginFilter implements Filter {
	/**
	 * J_SECURITY_CHECK serves as both the session attribute key for FormBasedLoginInfo and the URI
	 * suffix that marks a form submission.
	 */
	public static final String J_SECURITY_CHECK = "j_security_check";
	public static final String J_USERNAME = "j_username";
	public static final String J_PASSWORD = "j_password";

	private FilterConfig filterConfig = null;
	/**
	 * Stays false unless auth-type is present and, for form auth, a login-page is also configured;
	 * while false every request bypasses security.
	 */
	private boolean doCheck = false;
	private boolean formType = false;
	private boolean certType = false;
	private String loginPage = null;
	private String errorPage = null;
	private String realmName = null;
	/**
	 * Only the presence of this init parameter matters; any value, even an empty one, enables
	 * enableLoginWhenBASIC.
	 */
	public static final String Default_Login_Name = "Default_Login_Name";

	/**
	 * When true for non-form auth, doFilter logs in with the request's claimed credentials before
	 * the permission checks and keeps that login for the duration of the chain.
	 */
	private boolean enableLoginWhenBASIC;

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		init0();
	}

	/**
	 * Any auth-type other than "form" turns checking on, with "client-cert" (case-insensitive)
	 * selecting certificate login and everything else BASIC. For example, auth-type "FORM" without
	 * login-page leaves doCheck false, so nothing is enforced.
	 */
	private void init0() {
		String type = filterConfig.getInitParameter("auth-type");
		if (type == null) {
			doCheck = false;
			return;
		}

		if (type.equalsIgnoreCase("form")) {
			formType = true;

			loginPage = filterConfig.getInitParameter("login-page");
			errorPage = filterConfig.getInitParameter("error-page");
			if (loginPage != null)
				doCheck = true;
		} else {
			formType = false;
			certType = type.equalsIgnoreCase("client-cert");
			doCheck = true;
		}

		// Read for every auth type, but doLoginBASIC ignores it when formType is set.
		String _loginDefault = filterConfig.getInitParameter(Default_Login_Name);
		if(_loginDefault != null) {
			enableLoginWhenBASIC = true;
		}

		realmName = filterConfig.getInitParameter("realm-name");
	}

	public void destroy() {
		filterConfig = null;
	}

	/**
	 * The login page is exempt so users can reach it unauthenticated. For example, context path
	 * "/app" plus loginPage "/login.jsp" gives "/app/login.jsp", which must equal the request URI
	 * exactly.
	 */
	private boolean isSecurityOff(HttpServletRequestImpl request) {
		if (!doCheck) {
			return true;
		}

		Context ctx = request.getContext();
		if (!ctx.getVirtualHost().getContextGroup().isSecurityOn()) {
			return true;
		}

		if (formType && (request.getRequestURI().equals(new StringBuffer().append(ctx.getContextPath()).append(loginPage).toString()))) {
			return true;
		}
		return false;
	}

	/**
	 * Binds the application's policy ID and this request to the thread so the following
	 * ServletSecurity permission checks evaluate against this application.
	 */
	private void prepareSecurityContext(HttpServletRequestImpl request) {
		Context ctx = request.getContext();
		ServletSecurity.setServletSecurityContext(ctx.getAppPolicyID(), request);
	}

	/**
	 * Returns true when the caller satisfies the WebUserDataPermission (transport constraint) for
	 * this request; either security exception counts as not satisfied.
	 */
	private boolean isNotUnderSecurity(HttpServletRequestImpl request) {
		WebUserDataPermission wudPerm = null;
		// With a servlet path the permission is derived from the request itself. Otherwise it is
		// built from path info, the single request method, and a transport of "CONFIDENTIAL" for
		// secure connections or "NONE" otherwise.
		if (request.getServletPath() != null) {
			wudPerm = new WebUserDataPermission(request);
		} else {
			String[] _httpMethods = new String[1];
			_httpMethods[0] = request.getMethod();
			String _transportTypes = null;
			if (request.isSecure()) {
				_transportTypes = "CONFIDENTIAL";
			} else {
				_transportTypes = "NONE";
			}

			wudPerm = new WebUserDataPermission(request.getPathInfo(), _httpMethods, _transportTypes);
		}

		try {
			ServletSecurity.checkServletUserDataPermission(wudPerm);
		} catch (ServiceException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the caller holds the WebResourcePermission for this path and method; it is
	 * built the same way as the user-data permission, but without a transport type.
	 */
	private boolean isAccessPermitted(HttpServletRequestImpl request) {
		WebResourcePermission wudPerm = null;
		if (request.getServletPath() != null) {
			wudPerm = new WebResourcePermission(request);
		} else {
			String[] _httpMethods = new String[1];
			_httpMethods[0] = request.getMethod();
			wudPerm = new WebResourcePermission(request.getPathInfo(), _httpMethods);
		}

		try {
			ServletSecurity.checkServletAccessPermission(wudPerm);
		} catch (ServiceException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}

		return true;
	}

	/**
	 * Chooses the login by auth type. A false result means the response has already been handled,
	 * and IO or servlet exceptions are printed and count as failure.
	 */
	private boolean login(HttpServletRequestImpl request, HttpServletResponseImpl response) {
		try {
			if (formType) {
				return login_form(request, response);
			} else if (certType) {
				return login_cert(request, response);
			} else {
				return login_BASE(request, response);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServletException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Handles three cases keyed on the session's FormBasedLoginInfo. With saved info on an
	 * ordinary URI, it re-logs in with the stored credentials. With saved info on a
	 * j_security_check URI, it checks the submitted form. With no info, it records the original
	 * request and forwards to the login page.
	 */
	private boolean login_form(HttpServletRequestImpl request, HttpServletResponseImpl response) throws IOException, ServletException {
		Context ctx = request.getContext();
		HttpSession session = request.getSession();
		FormBasedLoginInfo info = (FormBasedLoginInfo) session.getAttribute(J_SECURITY_CHECK);

		// The saved credentials are logged in again on every request, because clearLogout ends
		// each login after the chain runs.
		if ((info != null) && !request.getRequestURI().endsWith(J_SECURITY_CHECK)) {
			boolean ok = authenticate(info, getDomainNameFromContext(ctx), info.username, info.password);
			if (!ok) {
				ServletSecurity.clearServletSecurityContext();
				internalErrorSend(request, response, HttpServletResponse.SC_FORBIDDEN, loginPage, "login failed");
			}

			return ok;

		} else if ((info != null) && request.getRequestURI().endsWith(J_SECURITY_CHECK)) {
			String username = request.getParameter(J_USERNAME);
			String password = request.getParameter(J_PASSWORD);

			boolean ok = authenticate(info, getDomainNameFromContext(ctx), username, password);
			if (!ok) {
				ServletSecurity.clearServletSecurityContext();
				internalErrorSend(request, response, HttpServletResponse.SC_FORBIDDEN, errorPage, "login failed");
				return false;
			}

			info.username = username;
			info.password = password;
			info.passed = true;

			String uri = info.orgURL;
			if (uri == null) {
				// With no saved URL the redirect goes to the context root: "/app" becomes "/app/".
				// Otherwise the query is reattached, so "/app/a.jsp" with query "x=1" becomes
				// "/app/a.jsp?x=1".
				uri = new StringBuffer().append(ctx.getContextPath()).append("/").toString();
			} else if (info.queryString != null) {
				uri = new StringBuffer().append(uri).append("?").append(info.queryString).toString();
			}

			// Clearing orgURL means a repeated j_security_check submission redirects to the
			// context root instead.
			info.orgURL = null;
			session.setAttribute(J_SECURITY_CHECK, info);

			// The login here only validates the form; the redirected request logs in again through
			// the stored-credentials branch.
			clearLogout();

			response.sendRedirect(uri);

			// Returns false because the redirect completes this response and the chain must not
			// run.
			return false;
		} else if (info == null) {
			// first login
			info = new FormBasedLoginInfo();
			info.orgURL = request.getRequestURI();
			info.queryString = request.getQueryString();

			session.setAttribute(J_SECURITY_CHECK, info);
		}

		// Reached only in the first-login case, since both earlier branches return.
		ServletSecurity.clearServletSecurityContext();

		RequestDispatcher dispatcher = request.getRequestDispatcher(loginPage);
		if (dispatcher == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("login page not found : ").append(loginPage).toString());
		} else {
			dispatcher.forward(request, response);
		}

		return false;
	}

	/**
	 * Sets the status and forwards to the given page; without a dispatcher it falls back to
	 * sendError with the message. IOExceptions are swallowed, so callers cannot tell whether
	 * anything was written.
	 */
	private void internalErrorSend(ServletRequest request, HttpServletResponse response, int _status, String _pageName, String _errorMessage)
			throws ServletException {

		try {
			RequestDispatcher dispatcher = request.getRequestDispatcher(_pageName);
			if (dispatcher == null) {
				response.setStatus(_status);
				response.sendError(_status, _errorMessage);
			} else {
				response.setStatus(_status);
				dispatcher.forward(request, response);
			}
		} catch (IOException ex) {
		}
	}

	/**
	 * Prefers credentials claimed on this request, then credentials stored in the session, else
	 * sends a 401 challenge. On success with claimed credentials they are saved in the session, so
	 * later requests without them still log in.
	 */
	private boolean login_BASE(HttpServletRequestImpl request, HttpServletResponseImpl response) {
		ExecutionWrapper wrapper = request.getExecutionWrapper();

		String username = request.getClaimedUser();
		String password = request.getRemotePassword();
		String servletName = wrapper.getName();
		String requestURI = request.getRequestURI();
		HttpSession session = request.getSession();
		FormBasedLoginInfo info = (FormBasedLoginInfo) session.getAttribute(J_SECURITY_CHECK);
		String realmMsg;

		if (username != null) {
			boolean ok = authenticate(null, getDomainNameFromContext(request.getContext()), username, password);
			if (!ok) {
				ServletSecurity.clearServletSecurityContext();

				// The challenge text is realmName when configured, otherwise a description such as
				// "servletName:s,requestURI:/app/x, method: GET is not allowed".
				if (realmName != null) {
					realmMsg = realmName;
				} else {
					realmMsg = new StringBuffer().append("servletName:").append(servletName).append(",requestURI:").append(requestURI).append(", method: ")
							.append(request.getMethod()).append(" is not allowed").toString();
				}

				try {
					response.sendAuthRequest(401, realmMsg, new StringBuffer().append(request.getRequestURI()).append(" is unauthorized to ").append(request.getRemoteUser()).toString());
				} catch (IOException ex) {
				}

				return false;
			}

			if (info == null) {
				info = new FormBasedLoginInfo();
			}

			info.username = username;
			info.password = password;
			info.passed = true;

			session.setAttribute(J_SECURITY_CHECK, info);
			return true;
		} else if (info != null) {
			// already logined
			boolean ok = authenticate(null, getDomainNameFromContext(request.getContext()), info.username, info.password);
			if (!ok) {
				ServletSecurity.clearServletSecurityContext();

				if (realmName != null) {
					realmMsg = realmName;
				} else {
					realmMsg = new StringBuffer().append("servletName:").append(servletName).append(",requestURI:").append(requestURI).append(", method: ")
							.append(request.getMethod()).append(" is not allowed").toString();
				}

				try {
					response.sendAuthRequest(401, realmMsg, new StringBuffer().append(request.getRequestURI()).append(" is unauthorized to ").append(request.getRemoteUser()).toString());
				} catch (IOException ex) {
				}

				return false;
			}

			return true;
		} else {
			ServletSecurity.clearServletSecurityContext();

			if (realmName != null) {
				realmMsg = realmName;
			} else {
				realmMsg = new StringBuffer().append("servletName:").append(servletName).append(",requestURI:").append(requestURI).append(", method: ")
						.append(request.getMethod()).append(" is not allowed").toString();
			}

			try {
				response.sendAuthRequest(401, realmMsg, new StringBuffer().append(request.getRequestURI()).append(" is unauthorized to ").append(request.getRemoteUser()).toString());
			} catch (IOException ex) {
			}

			return false;
		}
	}

	/**
	 * CLIENT-CERT: logs in the caller of the certificate chain that the client presented on the
	 * secure connection; without one, or when it does not log in, the request is unauthorized.
	 */
	private boolean login_cert(HttpServletRequestImpl request, HttpServletResponseImpl response) throws ServletException {
		Object certs = request.getAttribute("javax.servlet.request.X509Certificate");
		// The standard request attribute must hold a non-empty X509Certificate array; both
		// security exceptions fall through to the shared failure path below.
		if (certs instanceof X509Certificate[] && ((X509Certificate[]) certs).length > 0) {
			try {
				ServletSecurity.loginServletCaller(getDomainNameFromContext(request.getContext()), (X509Certificate[]) certs);
				return true;
			} catch (ServiceException e) {
			} catch (SecurityException e) {
			}
		}
		ServletSecurity.clearServletSecurityContext();
		internalErrorSend(request, response, HttpServletResponse.SC_UNAUTHORIZED, errorPage, "no client certificate of a known user");
		return false;
	}

	/**
	 * Form submissions (URIs ending in j_security_check) skip the anonymous permission attempt in
	 * doFilter and go straight to login.
	 */
	private boolean isFormSecurity(HttpServletRequestImpl _request) {
		if (!formType) {
			return false;
		}
		if (_request.getRequestURI().endsWith(J_SECURITY_CHECK)) {
			return true;
		}

		return false;
	}

	/**
	 * The prefix test is case-insensitive: "/web-inf/web.xml" is uppercased to "/WEB-INF/WEB.XML"
	 * and matches.
	 */
	private boolean isSepecialPath(HttpServletRequestImpl _reqImpl) {
		String _pathInfo = _reqImpl.getPathInfo();
		if (_pathInfo == null) {
			return false;
		}

		String _pathInfoUP = _pathInfo.toUpperCase();
		if (_pathInfoUP.startsWith("/WEB-INF") || _pathInfoUP.startsWith("/META-INF")) {
			return true;
		}

		return false;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequestImpl _reqImpl = (HttpServletRequestImpl) request;
		HttpServletResponseImpl _resImpl = (HttpServletResponseImpl) response;

		boolean _isSecurityOff = isSecurityOff(_reqImpl);
		if (_isSecurityOff) {
			chain.doFilter(request, response);
			return;
		}

		if (isSepecialPath(_reqImpl)) {
			internalErrorSend(_reqImpl, _resImpl, HttpServletResponse.SC_FORBIDDEN, errorPage, "Special directory WEB-INF, META-INF can not be served");
			return;
		}

		// Done before the permission checks so a caller with valid claimed credentials is
		// evaluated as that user; the result decides the cleanup after the chain.
		boolean preBASICLoggin = doLoginBASIC(_reqImpl);
		prepareSecurityContext(_reqImpl);
		boolean _isFormSecurity = isFormSecurity(_reqImpl);
		// Non-form requests first try the permissions as they stand, and if both pass the chain
		// runs without entering the login flow.
		if (!_isFormSecurity) {
			if (isNotUnderSecurity(_reqImpl)) {
				if (isAccessPermitted(_reqImpl)) {
					// With pre-login on, the context stays in place during the chain. Afterwards
					// the caller is logged out only if the pre-login succeeded; otherwise just the
					// context is cleared.
					if(enableLoginWhenBASIC) {
						try {
							chain.doFilter(request, response);
						} finally {
							if (preBASICLoggin) {
								clearLogout();
							} else {
								ServletSecurity.clearServletSecurityContext();
							}
						}
					} else {
						// Without pre-login the context is cleared before the chain, because both
						// permissions already passed for this request.
						ServletSecurity.clearServletSecurityContext();
						chain.doFilter(request, response);
					}
					return;
				}
			}
		}

		// A false result means the login method has already written a challenge, forward, redirect
		// or error, so nothing more is sent.
		if (!login(_reqImpl, _resImpl)) {
			return;
		}

		// After login the permissions are checked again as the logged-in caller.
		if (isNotUnderSecurity(_reqImpl)) {
			if (isAccessPermitted(_reqImpl)) {
				_reqImpl.setSecurityOn();
				// The finally block ends the login even if the chain throws, so the caller does
				// not stay attached to the thread.
				try {
					chain.doFilter(request, response);
				} finally {
					clearLogout();
				}
				return;
			}
		}

		// The caller logged in but lacks permission, so the login is ended before the 403 is sent
		// to the error page.
		clearLogout();
		internalErrorSend(request, _resImpl, HttpServletResponse.SC_FORBIDDEN, errorPage, "Access Denied");
	}

	/**
	 * Applies only when enableLoginWhenBASIC is set and auth is not form-based; missing or empty
	 * credentials make authenticate return false without a login attempt.
	 */
	private boolean doLoginBASIC(HttpServletRequestImpl _reqImpl) {
		if(enableLoginWhenBASIC && !formType) {
			String username = _reqImpl.getClaimedUser();
			String password = _reqImpl.getRemotePassword();
			return authenticate(null, getDomainNameFromContext(_reqImpl.getContext()), username, password);
		}
		return false;
	}

	/**
	 * Clears the servlet security context and then logs out the caller, ignoring any security
	 * exception from the logout.
	 */
	private void clearLogout() {
		ServletSecurity.clearServletSecurityContext();
		try {
			ServletSecurity.logoutServletCaller();
		} catch (ServiceException e) {
		} catch (SecurityException e) {
		}
	}

	/**
	 * In the form branch the logout runs in a finally block; in the other branch it runs only
	 * after the chain returns normally.
	 */
	public void doFilterOld(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		boolean passed = false;

		if (!doCheck) {
			chain.doFilter(request, response);
		} else {
			if (formType) {
				try {
					passed = checkFormBasedSecurity((HttpServletRequestImpl) request, (HttpServletResponseImpl) response);

					if (!passed)
						return;

					chain.doFilter(request, response);
				} finally {
					logOut();
				}
			} else {
				passed = checkBasicSecurity((HttpServletRequestImpl) request, (HttpServletResponseImpl) response);

				if (!passed)
					return;

				chain.doFilter(request, response);
				logOut();
			}
		}
	}

	/**
	 * Returns true when the chain may run. A false result means a forward, redirect or error has
	 * already been sent; a successful authorize also names the execution context after the
	 * context's binding name.
	 */
	private boolean checkFormBasedSecurity(HttpServletRequestImpl request, HttpServletResponseImpl response) throws IOException, ServletException {
		Context ctx = request.getContext();
		if (!ctx.getVirtualHost().getContextGroup().isSecurityOn()) {
			return true;
		}

		HttpSession session = request.getSession();
		FormBasedLoginInfo info = (FormBasedLoginInfo) session.getAttribute(J_SECURITY_CHECK);

		if (request.getRequestURI().equals(new StringBuffer().append(ctx.getContextPath()).append(loginPage).toString())) {
			return true;
		}

		if (request.getRequestURI().equals(new StringBuffer().append(ctx.getContextPath()).append(loginPage).toString())) {
			return true;
		}

		// On success authorize has already set the security context, and the execution context
		// name is set here again.
		if ((info != null) && !request.getRequestURI().endsWith(J_SECURITY_CHECK)) {
			// already logined
			ExecutionWrapper wrapper = request.getExecutionWrapper();
			String envRoot = new StringBuffer().append("_").append(ctx.getContextName()).toString();
			String servletName = wrapper.getName();
			String requestURI = request.getRequestURI();
			String method = request.getMethod();

			boolean ok = authorize(info, envRoot, info.username, info.password, servletName, requestURI, method, request);
			if (ok) {
				ExecutionContext.getExecutionContext().setName(ctx.getBindingName());
			} else {
				try {
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					RequestDispatcher dispatcher = request.getRequestDispatcher(loginPage);
					if (dispatcher == null) {
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "login failed");
					} else {
						dispatcher.forward(request, response);
					}
				} catch (IOException e) {
				}
			}

			return ok;

		} else if ((info != null) && request.getRequestURI().endsWith(J_SECURITY_CHECK)) {
			// login form
			String username = request.getParameter(J_USERNAME);
			String password = request.getParameter(J_PASSWORD);

			ExecutionWrapper wrapper = request.getExecutionWrapper();
			String envRoot = new StringBuffer().append("_").append(ctx.getContextName()).toString();
			String servletName = wrapper.getName();
			String requestURI = info.orgURL;
			String method = info.method;

			// The login is checked against the saved original URI and method, not the
			// j_security_check request, so the permission refers to the page the user first asked
			// for.
			boolean ok = authorize(info, envRoot, username, password, servletName, requestURI, method, request);
			if (!ok) {
				ok = authorize(envRoot, username, password, servletName, requestURI, method, request);
				if (!ok) {
					try {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						RequestDispatcher dispatcher = request.getRequestDispatcher(errorPage);
						if (dispatcher == null) {
							response.sendError(HttpServletResponse.SC_FORBIDDEN, "login failed");
						} else {
							dispatcher.forward(request, response);
						}
					} catch (IOException ex) {
					}

					return false;
				}
			}

			info.username = username;
			info.password = password;
			info.passed = true;

			// Redirects back to the saved URI with its saved query, and returns false because the
			// redirect ends this response.
			String uri = info.orgURL;
			if (info.queryString != null) {
				uri = new StringBuffer().append(uri).append("?").append(info.queryString).toString();
			}

			info.orgURL = null;
			session.setAttribute(J_SECURITY_CHECK, info);
			response.sendRedirect(uri);

			return false;
		} else {
			// first request
			String username = request.getClaimedUser();
			String password = request.getRemotePassword();
			ExecutionWrapper wrapper = request.getExecutionWrapper();
			String envRoot = new StringBuffer().append("_").append(ctx.getContextName()).toString();
			String servletName = wrapper.getName();
			String requestURI = request.getRequestURI();

			boolean ok = authorize(info, envRoot, username, password, servletName, requestURI, request.getMethod(), request);
			if (!ok) {
				if (info == null) {
					info = new FormBasedLoginInfo();
					info.username = username;
					info.orgURL = request.getRequestURI();
					info.method = request.getMethod();
					info.queryString = request.getQueryString();
					session.setAttribute(J_SECURITY_CHECK, info);
				}

				RequestDispatcher dispatcher = request.getRequestDispatcher(loginPage);
				if (dispatcher == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("login page not found : ").append(loginPage).toString());
				} else {
					dispatcher.forward(request, response);
				}

				return false;
			}

			return true;
		}
	}

	/**
	 * Authorizes with the request's claimed credentials and, if refused, sends a 401 challenge
	 * whose text names the servlet, URI and method.
	 */
	private boolean checkBasicSecurity(HttpServletRequestImpl request, HttpServletResponseImpl response) {
		Context ctx = request.getContext();
		if (!ctx.getVirtualHost().getContextGroup().isSecurityOn()) {
			return true;
		}

		ExecutionWrapper wrapper = request.getExecutionWrapper();

		String envRoot = new StringBuffer().append("_").append(ctx.getContextName()).toString();
		String username = request.getClaimedUser();
		String password = request.getRemotePassword();
		String servletName = wrapper.getName();
		String requestURI = request.getRequestURI();

		boolean ok = authorize(envRoot, username, password, servletName, requestURI, request.getMethod(), request);
		if (!ok) {
			ok = authorize(envRoot, username, password, servletName, requestURI, request.getMethod(), request);

			if (!ok) {
				try {
					response.sendAuthRequest(401, new StringBuffer().append("servletName:").append(servletName).append(",requestURI:").append(requestURI).append(", method: ")
							.append(request.getMethod()).append(" is not allowed").toString(), new StringBuffer().append(request.getRequestURI()).append(" is unauthorized to ")
							.append(request.getRemoteUser()).toString());
				} catch (IOException ex) {
				}

				return false;
			}
		}

		return true;
	}

	/**
	 * Passes a null FormBasedLoginInfo, so no passed flag is recorded.
	 */
	private boolean authorize(String envRoot, String username, String password, String servletName, String requestURI, String method, HttpServletRequestImpl request) {
		return authorize(null, envRoot, username, password, servletName, requestURI, method, request);
	}

	/**
	 * Logs in first, then sets the policy context and execution context name, then checks the
	 * user-data permission built from the request. It returns false if either step fails, and a
	 * caller whose permission check fails stays logged in.
	 */
	private boolean authorize(FormBasedLoginInfo info, String envRoot, String username, String password, String servletName, String requestURI, String method,
			HttpServletRequestImpl request) {
		Context ctx = request.getContext();
		boolean passed = authenticate(info, getDomainNameFromContext(ctx), username, password);

		if (!passed) {
			return false;
		}

		ServletSecurity.setServletSecurityContext(ctx.getAppPolicyID(), request);
		ExecutionContext.getExecutionContext().setName(ctx.getBindingName());

		WebUserDataPermission wudPerm = new WebUserDataPermission(request);

		try {
			ServletSecurity.checkServletUserDataPermission(wudPerm);
		} catch (ServiceException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}

		return true;
	}

	/**
	 * Logs out only; unlike clearLogout it leaves the servlet security context in place.
	 */
	private void logOut() {
		try {
			ServletSecurity.logoutServletCaller();
		} catch (ServiceException e) {
		} catch (SecurityException e) {
		}
	}

	/**
	 * Null or empty username or password returns false without calling ServletSecurity and leaves
	 * info.passed unchanged. Otherwise the result of loginServletCaller is returned and copied
	 * into info.passed when info is given.
	 */
	private boolean authenticate(FormBasedLoginInfo info, String domainName, String username, String password) {
		boolean _result = false;
		if (username == null || password == null) {
			return _result;
		}
		if (username.equals("") || password.equals("")) {
			return _result;
		}
		try {
			ServletSecurity.loginServletCaller(domainName, username, password);
			_result = true;
		} catch (ServiceException e) {
			_result = false;
		} catch (SecurityException e) {
			_result = false;
		}

		if (info != null) {
			info.passed = _result;
		}

		return _result;
	}

	/**
	 * A null context yields a null domain name, which is passed to the login call as is.
	 */
	private String getDomainNameFromContext(Context ctx) {
		if (ctx == null) {
			return null;
		}
		return ctx.getDomainName();
	}
}
