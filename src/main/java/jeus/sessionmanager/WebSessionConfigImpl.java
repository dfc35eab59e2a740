/*
 * Supplies session configuration for web applications: the session listener arrays, the
 * listener-support objects the session manager notifies, and each session cookie attribute, worked
 * out per request. The cookie getters share one path: they find the web context from the request,
 * or from WebAppContextSwitch when the request is not an HttpServletRequestImpl. They then read
 * that context's SessionCookieDescriptor and return a fixed default when the context or the
 * descriptor is null. The static getJeusJSessionIdCookie builds a Cookie from those same getters,
 * so instance methods and static callers agree on name, path, domain and flags.
 */
package jeus.sessionmanager;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

import jeus.servlet.deployment.descriptor.SessionCookieDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.listener.ListenerManager;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.property.PropertyUtil;

public class WebSessionConfigImpl extends AbstractSessionConfig implements WebSessionConfig, WebRouterConfig
{
    private HttpSessionListener [] sessionListeners;
    private HttpSessionAttributeListener [] attributeListeners;
    private HttpSessionActivationListener [] activationListeners;
    
    public WebSessionConfigImpl() { this(null); }
    public WebSessionConfigImpl(Router router) {
        super(router);
        // Starts each listener array empty so the getters return a zero-length array, not null; no
        // code in this class assigns them afterwards.
        if(sessionListeners == null) sessionListeners = new HttpSessionListener[0];
        if(attributeListeners == null) attributeListeners = new HttpSessionAttributeListener[0];
        if(activationListeners == null) activationListeners = new HttpSessionActivationListener[0];
    }
    
    /**
     * Resolved from WebAppContextSwitch on each call, so the result follows whichever web context
     * is current at that moment, not one fixed when this object was built.
     */
    public ServletContext getServletContext() {
    	
        return WebAppContextSwitch.getCurrentWebContext();
    }
    
    @Override
    public HttpSessionListener[] getSessionListeners() { return sessionListeners; }
    public HttpSessionAttributeListener[] getAttributeListeners() { return attributeListeners; }
    public HttpSessionActivationListener[] getActivationListeners() { return activationListeners; }
    
    /**
     * All five listener-support getters return the same object, the current context's
     * ListenerManager, acting as creation, destruction, activation, passivation and attribute
     * support; each returns null when no web context is current.
     */
    public SessionListener getPostCreationListenerSupport() {
        return getCurrentContextListenerSupport();
    }
    
    public SessionListener getPreDestructionListenerSupport() {
        return getCurrentContextListenerSupport();
    }
    
    public SessionActivationListener getPostActivationListenerSupport() {
        return getCurrentContextListenerSupport();
    }
    
    public SessionActivationListener getPrePassivationListenerSupport() {
        return getCurrentContextListenerSupport();
    }

    public SessionAttributeListener getAttributeListenerSupport() {
        return getCurrentContextListenerSupport();
    }

    public String getSessionCookieName(final HttpServletRequest request) { return getJeusCookieJSessionIdName(request); }
    /**
     * The URL parameter name is fixed at jsessionid, while the cookie name comes from the
     * descriptor and may differ.
     */
    public String getSessionUrlParamName(final HttpServletRequest request) {
        return "jsessionid";
    }
	public String getSessionCookiePath(final HttpServletRequest request) { return getJeusCookiePath(request); }
	public String getSessionCookieDomain(final HttpServletRequest request) { return getJeusCookieDomain(request); }
	public int getSessionCookieVersion(final HttpServletRequest request) { return getJeusCookieVersion(request); }
	public int getSessionCookieMaxAge(final HttpServletRequest request) { return getJeusCookieMaxAge(request); }
	public boolean isSessionCookieSecure(final HttpServletRequest request) { return isJeusCookieSecure(request); }
	public boolean isSessionCookieHttpOnly(final HttpServletRequest request) { return isJeusCookieHttpOnly(request); }
	/**
	 * needRemoved gives max age 0 so the client drops the cookie; otherwise the descriptor's max
	 * age applies, -1 by default, which per the Cookie API means the cookie is not persisted
	 * beyond the browser session.
	 */
	public static Cookie getJeusJSessionIdCookie(final HttpServletRequest request, final String sessionId, boolean needRemoved) {
        final Cookie sessionCookie = new Cookie(getJeusCookieJSessionIdName(request), sessionId);
        sessionCookie.setVersion(getJeusCookieVersion(request));
        
        if(needRemoved) {
            sessionCookie.setMaxAge(0);
        } else {
            sessionCookie.setMaxAge(getJeusCookieMaxAge(request));
        }
        
        sessionCookie.setSecure(isJeusCookieSecure(request));
        JkRouter.setHttpOnly(sessionCookie, isJeusCookieHttpOnly(request));
        String path = getJeusCookiePath(request); 
        // A null or empty path or domain is skipped, so the Cookie keeps its unset default instead
        // of carrying an empty attribute.
        if(path != null && path.length() > 0) {
            sessionCookie.setPath(path);
        }
        String domain = getJeusCookieDomain(request);
        if(domain != null  && domain.length() > 0) {
            sessionCookie.setDomain(domain);
        }
        return sessionCookie;
    }
    
	
    /**
     * Falls back to JSESSIONID when there is no context or no descriptor; a descriptor's name is
     * returned as it stands.
     */
    public static String getJeusCookieJSessionIdName(final HttpServletRequest request) {
    	
        final Context jeusContext = getJeusContext(request);
        
        if (jeusContext == null) 
        	return "JSESSIONID";
        
        final SessionCookieDescriptor sessionCookieDesc = jeusContext.getSessionCookieDescriptor();
        
        if(sessionCookieDesc == null) 
        	return "JSESSIONID";
        
        return sessionCookieDesc.getJsessionidName();
    }
    
    private static int getJeusCookieVersion(final HttpServletRequest request) {
        final Context jeusContext = getJeusContext(request);
        if (jeusContext == null) return 0;
        final SessionCookieDescriptor sessionCookieDesc = jeusContext.getSessionCookieDescriptor();
        if(sessionCookieDesc == null) return 0;
        return sessionCookieDesc.getVersion();
    }
    
    private static String getJeusCookieDomain(final HttpServletRequest request) {
        final Context jeusContext = getJeusContext(request);
        
        if (jeusContext == null) 
	      	return SessionCookieDescriptor.DEFAULT_DOMAIN;
        
        final SessionCookieDescriptor sessionCookieDesc = jeusContext.getSessionCookieDescriptor();
        
        if(sessionCookieDesc == null) 
        	return SessionCookieDescriptor.DEFAULT_DOMAIN;
        
        return sessionCookieDesc.getDomain();
    }
    
    private static String getJeusCookiePath(final HttpServletRequest request) {
        final Context jeusContext = getJeusContext(request);
        
        // Without a JEUS context the root path is used.
        if (jeusContext == null)
        	return "/";
        
        // A shared session gets the root path so each context on the host sends the same cookie;
        // sharing counts only when the context is distributable or the engine-wide
        // default-session-manager property is on.
        if(jeusContext.isSessionShared() 
        		&& (jeusContext.isSessionDistributable() || PropertyUtil.getContainerProperties().ENGINE_WIDE_SESSION_SHARING_DEFAULT_SESSIONMANAGER.value)) 
        	return "/";

        // Otherwise use the descriptor's path, falling back to the context path
        String cookiePath = null;
        if(jeusContext.getSessionCookieDescriptor() != null) {
            cookiePath = jeusContext.getSessionCookieDescriptor().getPath();
        }
        
        // Example: with no descriptor path in context /shop the cookie path is /shop; in the root
        // context the path is the empty string, which is turned into / below.
        if(cookiePath == null) {
            cookiePath = jeusContext.getContextPath();
        }
        
        if(cookiePath != null  && cookiePath.equals("")) {
            cookiePath = "/";
        }
        
        return cookiePath;
    }
    
    private static int getJeusCookieMaxAge(final HttpServletRequest request) {
        final Context context = getJeusContext(request);
        if (context == null) return -1;
        
        final SessionCookieDescriptor sessionCookieDesc = context.getSessionCookieDescriptor();
        if(sessionCookieDesc == null) return -1;
        return sessionCookieDesc.getMaxAge();
    }
    
    private static boolean isJeusCookieSecure(final HttpServletRequest request) {
        final Context context = getJeusContext(request);
        if (context == null) return false;
        final SessionCookieDescriptor sessionCookieDesc = context.getSessionCookieDescriptor();
        if(sessionCookieDesc == null) return false;
        return sessionCookieDesc.isSecure();
    }
    
    /**
     * Unlike the secure flag, HttpOnly defaults to true when there is no context or no descriptor.
     */
    public static boolean isJeusCookieHttpOnly(final HttpServletRequest request){
        final Context context = getJeusContext(request);
        if(context == null) return true;
        final SessionCookieDescriptor sessionCookieDesc = context.getSessionCookieDescriptor();
        if(sessionCookieDesc == null) return true;
        return sessionCookieDesc.isHttpOnly();
    }
    
	/**
	 * Prefers the context carried by the container's own request type; any request that is not an
	 * HttpServletRequestImpl falls back to the current context from WebAppContextSwitch, which may
	 * be null.
	 */
	private static Context getJeusContext(final HttpServletRequest request) {
		Context jeusContext;
		if (request instanceof HttpServletRequestImpl) {
			final HttpServletRequestImpl jeusRequest = (HttpServletRequestImpl) request;
			jeusContext = jeusRequest.getContext();
		} else {
			jeusContext = WebAppContextSwitch.getCurrentWebContext();
		}
		return jeusContext;
	}
    
    /**
     * Uses only WebAppContextSwitch, never a request, so the listener support returned depends on
     * which context is current when the session manager calls in.
     */
    private ListenerManager getCurrentContextListenerSupport() {
        final Context jeusContext = WebAppContextSwitch.getCurrentWebContext();
        
        if(jeusContext == null) 
        	return null;
        
        return jeusContext.getListenerManager();
    }
}
