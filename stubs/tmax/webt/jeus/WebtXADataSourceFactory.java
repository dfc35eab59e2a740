// Stand-in for the Tmax WebT client library's object factory of tmax.webt.jeus.WebtXADataSource (no registry serves
// it): rebuilds a data source from the Reference that WebtXADataSource.getReference gives.
package tmax.webt.jeus;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Any object other than a Reference to a WebtXADataSource gives null. An absent address becomes
 * null, 0 or false, so a missing supportXA turns false rather than its default of true, and a
 * non-integer number throws NumberFormatException.
 */
public class WebtXADataSourceFactory implements ObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
		if (!(obj instanceof Reference) || !WebtXADataSource.class.getName().equals(((Reference) obj).getClassName()))
			return null;
		Reference ref = (Reference) obj;
		WebtXADataSource ds = new WebtXADataSource(get(ref, "exportName"), get(ref, "host"), getInt(ref, "port"),
				get(ref, "backupHost"), getInt(ref, "backupPort"));
		ds.setSecurityInformation(getBoolean(ref, "encryption"), get(ref, "userName"), get(ref, "userPassword"),
				get(ref, "domainName"), get(ref, "domainPassword"));
		ds.setTimeoutInformation(getInt(ref, "connectTimeout"), getInt(ref, "tpTimeout"), getInt(ref, "txTimeout"),
				getInt(ref, "txBlockTimeout"));
		ds.setEventInformation(getBoolean(ref, "enableEvent"), getInt(ref, "eventFlag"), get(ref, "eventHandler"));
		ds.setCheckConnection(getBoolean(ref, "checkConnection"));
		ds.setSupportXA(getBoolean(ref, "supportXA"));
		ds.setHeaderType(get(ref, "headerType"));
		return ds;
	}

	private static String get(Reference ref, String type) {
		RefAddr addr = ref.get(type);
		return addr == null ? null : (String) addr.getContent();
	}

	private static int getInt(Reference ref, String type) {
		String value = get(ref, type);
		return value == null ? 0 : Integer.parseInt(value);
	}

	private static boolean getBoolean(Reference ref, String type) {
		return Boolean.valueOf(get(ref, type)).booleanValue();
	}
}
