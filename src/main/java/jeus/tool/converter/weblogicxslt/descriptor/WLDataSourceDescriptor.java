/*
 * Turns either a transactional data source element or a JMS store element from an XML tree into a
 * name, JNDI name, pool name and a numeric type code. The constructor chooses the branch by the
 * element name.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import jeus.tool.common.xml.XMLTree;

public class WLDataSourceDescriptor {
    public static String TX_DATA_SOURCE = "JDBCTxDataSource";
    public static String JNDI_NAME = "JNDIName";
    public static String NAME = "Name";
    public static String POOL_NAME = "PoolName";

    public static String JMS_DB_STORE = "JMSJDBCStore";

    /**
     * These are type codes returned by getType: 1 for a transactional data source, 2 for a JMS
     * store.
     */
    public static int TX_DATA_TYPE = 1;
    public static int JMS_DB_TYPE = 2;

    /**
     * The default is TX_DATA_TYPE, so a tree that matches neither element name still reports type
     * 1 with all names null.
     */
    int type = TX_DATA_TYPE;
    String jndiName;
    String name;
    String poolName;

    public WLDataSourceDescriptor(XMLTree dsTree) {
	if (dsTree == null)
	    return;
	if (dsTree.getName() == null)
	    return;
	if (dsTree.getName().equals(TX_DATA_SOURCE)) {
	    type = TX_DATA_TYPE;
	    name = dsTree.getAttribute(NAME);
	    jndiName = dsTree.getAttribute(JNDI_NAME);
	    poolName = dsTree.getAttribute(POOL_NAME);
	}

	// The two element names differ, so at most one branch runs. A JMSJDBCStore has no JNDIName
	// attribute read; its Name doubles as the JNDI name.
	if (dsTree.getName().equals(JMS_DB_STORE)) {
	    type = JMS_DB_TYPE;
	    name = dsTree.getAttribute(NAME);
	    jndiName = name;
	    poolName = dsTree.getAttribute(POOL_NAME);
	}
    }

    public void setType(int val) {
	type = val;
    }

    public int getType() {
	return type;
    }

    public void setJNDIName(String val) {
	jndiName = val;
    }

    public String getJNDIName() {
	return jndiName;
    }

    public void setName(String val) {
	name = val;
    }

    public String getName() {
	return name;
    }

    public void setPoolName(String val) {
	poolName = val;
    }

    public String getPoolName() {
	return poolName;
    }
}
