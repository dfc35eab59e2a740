/*
 * Reports whether a vendor class can be loaded through the root class loader, and caches each
 * answer by class name so later calls skip the load attempt.
 */
package jeus.util;

import java.util.Hashtable;
import java.util.Map;

public final class JDBCDriverChecker {
	public static String ORACLE="oracle.jdbc.xa.OracleXid";
	public static String DB2="com.ibm.db2.jcc.DB2DataSource";

	private static final Map checkedTable = new Hashtable();

	public static boolean checkDriverLoaded(String vendorClassName) {
		Boolean alreadyChecked = (Boolean) checkedTable.get(vendorClassName);

		if(alreadyChecked == null) {
			try {
				JeusRootClassLoader.loader.loadClass(vendorClassName);
				alreadyChecked = Boolean.TRUE;
			} catch(Throwable t) {
				alreadyChecked = Boolean.FALSE;
			}
			checkedTable.put(vendorClassName, alreadyChecked);
		}

		return alreadyChecked.booleanValue();
	}
}
