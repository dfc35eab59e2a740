/*
 * Static helpers for cache tags. They map the scope names page, request, session and application
 * to the numbers 1 to 4 and back. They also build a cache key string from values looked up in JSP
 * scopes, and turn a timeout string with an optional unit into seconds.
 */
package jeus.servlet.cache.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import jeus.servlet.cache.base.CacheException;
import jeus.servlet.cache.base.KeyIterator;

public class CacheUtil {
    /**
     * Filled once in the static block; both scope lookups only read it.
     */
    private static HashMap scopeMap;
    
    public static final int SECOND		= 1;
    public static final int MINUTE		= 60;
    public static final int HOUR		= 3600;
    public static final int DAY			= 86400;
    public static final int WEEK		= 604800;
    /**
     * 30 days in seconds.
     */
    public static final int MONTH		= 2592000;
    /**
     * 365 days in seconds.
     */
    public static final int YEAR		= 31536000;

    
    static {
        scopeMap = new HashMap();
        scopeMap.put(new Integer(1), "page");
        scopeMap.put(new Integer(2), "request");
        scopeMap.put(new Integer(3), "session");
        scopeMap.put(new Integer(4), "application");
    }
    
    /**
     * Returns null for a number outside 1 to 4.
     */
    public static String getScopeAsString (int scope){
        return (String)scopeMap.get(new Integer(scope));
    }
    
    /**
     * Searches the map values one by one; scope must not be null, and a name not in the map, such
     * as "parameter", gives -1.
     */
    public static int getScopeAsInt (String scope){
        Set set = scopeMap.keySet();
        Iterator it = set.iterator();
        Object tempObj;
        while (it.hasNext()){
            tempObj = it.next();
            if (scope.equals(scopeMap.get(tempObj)))
                return ((Integer)tempObj).intValue();
        }
        return -1;
    }

    /**
     * Each key and scope pair from the KeyIterator is looked up in its scope and appended as
     * key.value_, e.g. keys user and lang holding 7 and en give "user.7_lang.en_". A null value, a
     * missing session, an unknown scope or a non-String value throws CacheException.
     */
    public static String getKeyValueString(PageContext pageContext, String keyAttribute) throws CacheException{
        StringBuffer sb = new StringBuffer();
        String keyValue = null;

        KeyIterator iterator = new KeyIterator(keyAttribute);
        String key;
        String scope;

        try {
            while(iterator.hasMoreKeys()) {

                key = iterator.getNextKey();
                scope = iterator.getKeyScope();

                if("parameter".equals(scope)) {
                    keyValue = pageContext.getRequest().getParameter(key);
                } else if ("page".equals(scope)) {
                    keyValue = (String)pageContext.getAttribute(key);
                } else if ("request".equals(scope)) {
                    keyValue = (String)pageContext.getRequest().getAttribute(key);
                } else if ("session".equals(scope)) {
                    HttpSession session = pageContext.getSession();
                    keyValue = null;
                    if(session != null) {
                        keyValue = (String)session.getAttribute(key);
                    }
                } else if ("application".equals(scope)) {
                    keyValue = (String)pageContext.getServletContext().getAttribute(key);
                } else {
                    throw new CacheException("invalide scope: " + scope);
                }
                
                if(keyValue == null)
                    throw new CacheException("value of key is null: " + scope + "." + key);
                
                sb.append(key).append('.').append(keyValue).append('_');
            }
            
        } catch (ClassCastException e) {
            throw new CacheException("classcast exception: keyValue is not string type:" +e.getMessage());
        } 
        return sb.toString();
    }
    
    /**
     * Parses a timeout in seconds; a number may be followed by a unit
     * suffix s, m, h, d or w.
     * @param timeout the timeout string
     * @return the timeout in seconds
     */
    public static int parseTimeout(String timeout) {
		int time = 0;
		try{
			// A plain integer is taken as seconds.
			time = Integer.parseInt(timeout);
		}
		catch(Exception ex){
			// Otherwise the digits before the first non-digit are scaled by its unit: "5m" gives
			// 300, and "2h30m" only reads 2h, giving 7200. An unknown unit such as "9x" gives 9,
			// and a leading non-digit makes parseInt("") throw. A digit-only string too large for
			// int finds no non-digit and returns 0.
			for(int i = 0; i < timeout.length(); ++i){
				if (!Character.isDigit(timeout.charAt(i))){
					time = Integer.parseInt(timeout.substring(0, i));
					switch(timeout.charAt(i)){
					case 's': 
						time = time * SECOND; 
						break;
					case 'm':
						time = time * MINUTE;
						break;
					case 'h': 
						time = time * HOUR; 
						break;
					case 'd':
						time = time * DAY;
						break;
					case 'w':
						time = time * WEEK;
						break;
					}
					break;
				}
			}	
		}
		
		return time;
    }
}
