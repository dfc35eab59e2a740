/*
 * Holds one filter definition as plain values: a name, a class name and a map of init parameters,
 * which FilterConfigImpl reads to answer getInitParameter and to load the filter class.
 */
package jeus.servlet.filter2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One &lt;filter&gt; of web.xml: the filter name, its class and its init parameters.
 */
public class FilterDef implements Serializable {
	private String filterName;
	private String filterClass;
	private final Map parameters = new HashMap();

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterClass() {
		return filterClass;
	}

	public void setFilterClass(String filterClass) {
		this.filterClass = filterClass;
	}

	/**
	 * A repeated name replaces the earlier value, since the map keeps one value per key.
	 */
	public void addInitParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map getParameterMap() {
		return parameters;
	}

	public String toString() {
		return "FilterDef[" + filterName + ", " + filterClass + "]";
	}
}
