/*
 * Process-wide registry that maps request URIs to EJB web service endpoints and related resources.
 * Endpoint URLs map both to their tie and to an EjbEndpointWrapper built from it. Context names
 * and alternative URIs map to ResourceRouterWrapper objects for archive resources such as
 * published WSDL, and logical names map to JMS service address strings. isEjbEndpointResource and
 * getResourceRouterWrapper resolve a request first against the tie URLs or a context taken from
 * the published-WSDL marker, then against the raw URI.
 */
package jeus.webservices.server;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import jeus.webservices.server.http.ResourceRouterWrapper;

public class EjbEndpointRegistry {
	
	private static volatile EjbEndpointRegistry registry;
	
	private Hashtable ejbEndpointTieByUrlTable = new Hashtable();
	private Hashtable endpointWrapperUrlMap = new Hashtable();
	
	private Hashtable routerWrapperMap = new Hashtable();
	private Hashtable jmsServiceUrl = new Hashtable();

	private EjbEndpointRegistry() {
	}
	
	/**
	 * Lazily creates the single instance with double-checked locking on the class object; the
	 * volatile field makes the constructed registry visible to threads that skip the lock.
	 */
	public static EjbEndpointRegistry getRegistry() {
		Class c;
		if(registry == null){
			if (registryClass == null) {
				c = classForName( "jeus.webservices.server.EjbEndpointRegistry" );
				registryClass = c;
			} else {
				c = registryClass;
			}
			synchronized (c) {
				if(registry == null){
					registry = new EjbEndpointRegistry();
				}
			}
		}
		return registry;
	}
	
	/**
	 * Both tables are keyed by the same URL and are updated together; registering an existing URL
	 * replaces its tie and builds a fresh wrapper.
	 */
	public void register(String url, EjbEndpointTie tie) {
		ejbEndpointTieByUrlTable.put(url, tie);
		endpointWrapperUrlMap.put(url, new EjbEndpointWrapper(tie));
	}
	
	public void unregister(String url) {
		ejbEndpointTieByUrlTable.remove(url);
		endpointWrapperUrlMap.remove(url);
	}
	
	public EjbEndpointTie getEjbEndpointTie(String url) {
		return (EjbEndpointTie) ejbEndpointTieByUrlTable.get(url);
	}
	
	public boolean isEjbEndpointResource(String uri) {
		if(ejbEndpointTieByUrlTable.containsKey(uri))
			return true;
		else {
			String contextPathForPublishedWsdl = getContextPathForPublishedWsdl(uri);
			if(contextPathForPublishedWsdl != null)
				return routerWrapperMap.containsKey(contextPathForPublishedWsdl);
			else
				return routerWrapperMap.containsKey(uri);
		} 

	}
	
	public List getTiesByUrlPrefix(String prefix){
		List ties = new ArrayList();
		// Locking the Hashtable keeps its other synchronized calls out while its key set is
		// iterated.
		synchronized(ejbEndpointTieByUrlTable) {
			Iterator iter = ejbEndpointTieByUrlTable.keySet().iterator();
			String url;
			while(iter.hasNext()){
				url = (String)iter.next();
				if(url.startsWith(prefix)){
					ties.add(ejbEndpointTieByUrlTable.get(url));
				}
			}
		}
		return ties;
	}
	
	public EjbEndpointWrapper getEjbEndpointWrapper(String requestURI) {
		return (EjbEndpointWrapper) endpointWrapperUrlMap.get(requestURI);
	}
	
	public ResourceRouterWrapper getResourceRouterWrapper(String requestUri) {
		String contextPathForPublishedWsdl = getContextPathForPublishedWsdl(requestUri);
		ResourceRouterWrapper resourceRouterWrapper = null;
		if(contextPathForPublishedWsdl != null) {
			resourceRouterWrapper = (ResourceRouterWrapper) routerWrapperMap.get(contextPathForPublishedWsdl);
		} 
		
		// Falls back to the full URI, which is how entries added by registerAlternativeUri are
		// matched.
		if(resourceRouterWrapper == null) {
			resourceRouterWrapper = (ResourceRouterWrapper) routerWrapperMap.get(requestUri);
		}
		
		return resourceRouterWrapper;
	}

	/**
	 * Returns the part before the published-WSDL marker, minus the character just before the
	 * marker and any leading slash, or null when the marker is absent or at index 0. Example:
	 * "/ctx/_published_wsdl_dir_/a.wsdl" has the marker at 5, substring(0, 4) is "/ctx", giving
	 * "ctx".
	 */
	private String getContextPathForPublishedWsdl(String requestUri) {
		final String publishedWsdlDir = "_published_wsdl_dir_";

		int publishedWsdlDirIndex = requestUri.indexOf(publishedWsdlDir);
		if(publishedWsdlDirIndex > 0) {
			String contextPath = requestUri.substring(0, publishedWsdlDirIndex - 1); 
			if (contextPath.startsWith("/"))
				contextPath = contextPath.substring(1);
			return contextPath;
		}
		else {
			return null;
		}
	}

	public void registerContext(String context, String archiveUri) {
		routerWrapperMap.put(context, new ResourceRouterWrapper(archiveUri));
	}
	
	public void unregisterContext(String context) {
		routerWrapperMap.remove(context);
	}
	
	public void registerAlternativeUri(String uri, String archiveUri, String relativeWsdlDir) {
		routerWrapperMap.put(uri, new ResourceRouterWrapper(archiveUri, relativeWsdlDir));
	}
	
	public void unregisterAlternativeUri(String uri) {
		routerWrapperMap.remove(uri);
	}

	public void unregisterAlternativeUriByPrefix(String prefix) {
		List urls = new ArrayList();
		String urlkey;
		int i;
		// Keys are collected first and removed afterwards, because removing from the Hashtable
		// while its fail-fast key-set iterator is live would throw
		// ConcurrentModificationException.
		Iterator urlIter = routerWrapperMap.keySet().iterator();
		while(urlIter.hasNext()){
			urlkey = (String)urlIter.next();
			if(urlkey.startsWith(prefix)){
				urls.add(urlkey);
			}				
		}
		for(i=0;i<urls.size();i++){
			unregisterAlternativeUri((String)urls.get(i));
		}
	}
	
	/**
	 * 
	 * @param url : logical name 
	 * @param jmsFullAddress target jms service address (ex. jeusjmsGroup@127.0.0.1:9650#jeusjmsHost:9651)
	 */
	public void registerJMSServiceUriByRelativeURL(String url, String jmsFullAddress) {
		jmsServiceUrl.put(url, jmsFullAddress);
	}
	
	public String getJMSServiceUriByRelariveURL(String url) {
		return (String)jmsServiceUrl.get(url);
	}
	
	public void unregisterJMSServiceUriByRelariveURL(String url) {
		jmsServiceUrl.remove(url);
	}

	static Class registryClass = null;
	static Class classForName( String className ) { try { return Class.forName( className ); } catch ( ClassNotFoundException e ) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); } }
}
