/*
 * Keeps one WebtDataSourceImpl per export name in a static table and routes management calls to it
 * by that name. getFactory reads the export name from slot 1 of a Reference, returns the cached
 * instance or builds one and registers it with TMService, and drops it from the table again if
 * registration fails. failback, shrink and the single-name pool info look the instance up by name
 * and throw error 13901 when it is absent; timeout passes the periodic tick to every instance.
 */
package jeus.external.tmax;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Reference;

import jeus.external.ExternalResourceException;
import jeus.transaction.TMService;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;

import tmax.webt.jeus.WebtXAConnection;


public class WebtDataSourceManager {
	
    private static Hashtable webtdsTable = new Hashtable();

    public static Object getFactory(Reference ref) {
        
        String exportName = (String)ref.get(1).getContent();
        
        // The lock-free lookup serves the common case, and the recheck under the table lock stops
        // two threads from building two instances for one name.
        Object webtds = webtdsTable.get(exportName);
        if(webtds !=null)
            return webtds;

        synchronized(webtdsTable) {
            webtds = webtdsTable.get(exportName);
             
            if(webtds !=null)
                 return webtds;
            
            try {
                webtds = new WebtDataSourceImpl(ref, exportName);
                webtdsTable.put(exportName, webtds);
                
                try {
                    TMService.registerDataSource(ref, exportName);
                } catch (Throwable ex) {
                    webtdsTable.remove(exportName);
                    throw new JeusRuntimeException(13018, exportName, ex);
                }

                return webtds;
            } catch (Throwable t) {
                Logger.log(13705, exportName, t, 3); 
                throw new JeusRuntimeException(13705, exportName, t); 
            }
        }
	}

	public static WebtXAConnection getControlSession(Reference ref) 
		throws ExternalResourceException{
        return WebtDataSourceImpl.getControlSession(ref) ;
	}

    public static void resyncJMSServer(String exportName) throws JeusException{
    }
	
    public static void failback(String exportname) throws JeusException {
        WebtDataSourceImpl pool = (WebtDataSourceImpl)webtdsTable.get(exportname);
        if (pool == null)
            throw new JeusException(13901, exportname);

        try {
            // Refills idle connections and notifies clusters; update does not read the properties
            // argument, so null is accepted.
            pool.update(null);
        } catch (jeus.external.ExternalResourceException e) {
            throw new JeusException("fail to reconfig : ", e);
        }
    }
	
    public static boolean shrink(String cpname) throws JeusException{
        WebtDataSourceImpl pool = (WebtDataSourceImpl)webtdsTable.get(cpname);
        if(pool== null)
            throw new JeusException(13901,cpname);
        try {
            pool.forcedShrink();
            return true;
        } catch(Throwable e){
			throw new JeusException("fail to shrink : ",e);
        }	
    }
	
    public static WebtConnectionPoolInfo[] getWebtPoolInfo() throws JeusException{
      synchronized(webtdsTable) {
		Enumeration keys=webtdsTable.keys();
		// The array is sized and filled while holding the table lock, so its length matches the
		// number of keys enumerated.
		WebtConnectionPoolInfo[] webtpools = new WebtConnectionPoolInfo[webtdsTable.size()];
        int i=0 ;
        
        while(keys.hasMoreElements()) {
			String key=(String)keys.nextElement();
            WebtDataSourceImpl pool= (WebtDataSourceImpl)webtdsTable.get(key);
			webtpools[i] = pool.getWebtPoolInfo();
            i++;
        }
		return webtpools;
      }
    }

    public static WebtConnectionPoolInfo getWebtPoolInfo(String exportname) throws JeusException{
        WebtDataSourceImpl pool= (WebtDataSourceImpl)webtdsTable.get(exportname);
		if(pool==null)
			throw new JeusException(13901, exportname);

        return pool.getWebtPoolInfo();
    }

    
	public static void timeout() {
        // Each instance decides for itself, through its own countdown, whether this tick shrinks
        // it.
        Enumeration e= webtdsTable.elements();
        
		while(e.hasMoreElements()) 
			((WebtDataSourceImpl)e.nextElement()).timeout();
	}
}
