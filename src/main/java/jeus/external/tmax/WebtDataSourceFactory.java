package jeus.external.tmax;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import tmax.webt.WebtConnectionGroup;
import tmax.webt.WebtConnectionPool;

/**
 * JNDI object factory of the WebT data sources. A reference from WebtPoolReference (its first
 * address is CLUSTER_TYPE) gives the connection group of its export name, set up on the first
 * lookup in this JVM; a reference from WebtDataSourceImpl gives the pool WebtDataSourceManager
 * keeps.
 */
public class WebtDataSourceFactory implements ObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
		Reference ref = (Reference) obj;
		if (!"CLUSTER_TYPE".equals(ref.get(0).getType()))
			return WebtDataSourceManager.getFactory(ref);

		String exportName = (String) ref.get(1).getContent();
		synchronized (WebtDataSourceFactory.class) {
			WebtConnectionGroup group = WebtConnectionPool.getGroup(exportName);
			if (group == null)
				group = new WebtPoolReference(ref).setupConnectionGroup();
			return group;
		}
	}
}
