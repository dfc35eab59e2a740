package jeus.external.tmax;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.util.Logger;

/**
 * Binds the Tmax data sources in JNDI under their export names. The connections are made where
 * a data source is looked up.
 */
public class WebtBinder {

	public static void bind(TmaxDescriptor desc) throws NamingException {
		rebind(desc.getExportName(), new WebtPoolReference(desc.getTmaxType()).getReference());
	}

	/**
	 * The delegation source is a comma list of the export names a cluster data source fails over
	 * across, in order.
	 */
	public static void clusterBind(TmaxClusterDescriptor desc) throws NamingException {
		TmaxDescriptor members = new TmaxDescriptor();
		members.setExportName(desc.getExportName());
		Vector names = new Vector();
		StringTokenizer st = new StringTokenizer(desc.getTmaxDelegationSource() == null ? "" : desc.getTmaxDelegationSource(), ",");
		while (st.hasMoreTokens())
			names.add(st.nextToken().trim());
		members.setBackupDelegate(names);
		rebind(desc.getExportName(), new ClusterWebtDataSource(members).getReference());
	}

	private static void rebind(String exportName, Object obj) throws NamingException {
		Hashtable env = new Hashtable();
		env.put("jeus.jndi.jns.replicatebindings", "false");
		env.put("jeus.jndi.jns.forcedbindings", "true");
		try {
			new InitialContext(env).rebind(exportName, obj);
		} catch (NamingException e) {
			Logger.log("[WebtBinder] fail to bind [" + exportName + "]", e, 1);
			throw e;
		}
	}
}
