/*
 * Holds one bean's resource settings: the EJB name, data source name, table name, field maps and
 * queries. All members are plain accessors.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Vector;

public class WLResourceBeanDescriptor {
	String ejbName;
	String dataSourceName;
	String tableName;
	/**
	 * Both lists start empty rather than null; nothing here checks the types of their elements.
	 */
	Vector fieldMaps = new Vector();
	Vector querys = new Vector();

	public void setEJBName(String val){ejbName = val;}
	public String getEJBName(){ return ejbName; }

	public void setDataSourceName(String val){dataSourceName = val;}
	public String getDataSourceName(){ return dataSourceName; }

	public void setTableName(String val){tableName = val;}
	public String getTableName(){ return tableName; }

	public void setFieldMaps(Vector val){fieldMaps = val;}
	public Vector getFieldMaps(){ return fieldMaps; }

	public void setQuerys(Vector val){querys = val;}
	public Vector getQuerys(){ return querys; }
}
