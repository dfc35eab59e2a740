/*
 * Pairs a WLMethod with its query text; both fields stay null until set.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

public class WLQuery{
	WLMethod method;
	String wlQuery;

	public WLMethod getMethod(){ return method; }
	public String getQuery(){ return wlQuery; }
  
	public void setMethod(WLMethod val){ method = val; }
	public void setQuery(String val){ wlQuery = val; }
}
