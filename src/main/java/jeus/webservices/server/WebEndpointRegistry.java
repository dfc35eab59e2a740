/*
 * Process-wide map from endpoint URL to web component endpoint tie, created once by getRegistry
 * with double-checked locking on the class object. Every read and write of the HashMap is guarded
 * by the registry's own monitor, since HashMap itself is unsynchronized.
 */
package jeus.webservices.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebEndpointRegistry {

	private static volatile WebEndpointRegistry registry;
	
	private Map webEndpointTieByUrlTable = new HashMap<String, Object>();

	private WebEndpointRegistry() {
	}
	
	public static WebEndpointRegistry getRegistry() {
		Class c;
		if(registry == null){
			if (registryClass == null) {
				c = classForName( "jeus.webservices.server.WebEndpointRegistry" );
				registryClass = c;
			} else {
				c = registryClass;
			}
			synchronized (c) {
				if(registry == null){
					registry = new WebEndpointRegistry();
				}
			}
		}
		return registry;
	}
	
	/**
	 * A second registration for the same URL replaces the earlier tie.
	 */
	public void register(String url, WebEndpointTie tie) {
		synchronized(this){
			webEndpointTieByUrlTable.put(url, tie);
		}
	}
	
	public void unregister(String url) {
		synchronized(this) {
			webEndpointTieByUrlTable.remove(url);
		}
	}
	
	public WebEndpointTie getWebEndpointTie(String url) {
		synchronized(this) {
			return (WebEndpointTie) webEndpointTieByUrlTable.get(url);
		}
	}
	
	/**
	 * Returns the ties whose URL starts with prefix, in the map's unspecified order; an empty
	 * prefix matches every URL.
	 */
	public List getTiesByUrlPrefix(String prefix){
		List ties = new ArrayList();
		synchronized(this) {
			Iterator iter = webEndpointTieByUrlTable.keySet().iterator();
			String url;
			while(iter.hasNext()){
				url = (String)iter.next();
				if(url.startsWith(prefix)){
					ties.add(webEndpointTieByUrlTable.get(url));
				}
			}
		}
		return ties;
	}

	static Class registryClass = null;
	static Class classForName( String className ) { try { return Class.forName( className ); } catch ( ClassNotFoundException e ) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); } }
}
