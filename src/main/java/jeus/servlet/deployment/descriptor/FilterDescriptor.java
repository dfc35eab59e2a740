/*
 * Describes one filter: its name, its class, and init parameters with optional descriptions. The
 * parameters live in two Hashtables keyed by parameter name; both are created together on the
 * first accepted add, and a description is stored only when it is not null. printDescriptor writes
 * a summary to a PrintWriter, while print writes a longer listing, including descriptions, to
 * System.out.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.descriptor.tool.Descriptor;

public class FilterDescriptor extends Descriptor implements Serializable{
	private String filterName = null;
	private String filterClass = null;

	/**
	 * Both tables are null until the first accepted addInitParam, and they are created together,
	 * so initParamDescs is never null while initParamValues has entries.
	 */
	private Hashtable initParamValues = null;
	private Hashtable initParamDescs = null;

	//----------------------------------------
	// constructor
	//----------------------------------------
	public FilterDescriptor() {
	}

	public FilterDescriptor(String paramFilterName) {
		setFilterName(paramFilterName);
	}

	//----------------------------------------
	// methods for indirectly building information to this class
	//----------------------------------------
	public void setFilterName(String paramFilterName) {
		filterName = paramFilterName;
	}

	public void setFilterClass(String paramFilterClass) {
		filterClass = paramFilterClass;
	}

	public void addInitParam(String name, String value, String desc) {
		// A parameter with a null name or null value is dropped without any error.
		if (name == null || value == null) {
			return; // null parameter is not acceptable.
		}
		if (initParamValues == null) {
			initParamValues = new Hashtable();
			initParamDescs = new Hashtable();
		}
		// A repeated name replaces the value, but a repeat with a null description keeps the
		// earlier description.
		initParamValues.put(name, value);
		if (desc != null) {
			initParamDescs.put(name, desc);
		}
	}

	//----------------------------------------
	// methods for directly retrieving information from this class
	//----------------------------------------

	public String getFilterName() {
		return filterName;
	}

	public String getFilterClass() {
		return filterClass;
	}

	/**
	 * Returns null when no parameter has been added; otherwise it returns the live table.
	 */
	public Hashtable getInitParamValues() {
		return initParamValues;
	}

	public String getInitParamValue(String key) {
		if (initParamValues != null) {
			return (String) initParamValues.get(key);
		}
		return null;
	}

	public Hashtable getInitParamDescs() {
		return initParamDescs;
	}

	public String getInitParamDesc(String key) {
		if (initParamDescs != null) {
			return (String) initParamDescs.get(key);
		}
		return null;
	}

	//----------------------------------------
	// overriden method
	//----------------------------------------
	public String toString() {
		// Returns null if no filter name was set.
		return getFilterName();
	}

	//----------------------------------------
	// methods for printing the information of this class
	//----------------------------------------
	public void printDescriptor(PrintWriter out) {

		// The name and class line is printed only when a class is set; the init parameters are
		// printed either way.
		if (filterClass != null)
			out.println("  - filter-name=" + filterName
					+ ", filter-class=" + filterClass);

		String name;
		String value;
		if (initParamValues != null) {
			// Parameters are printed in Hashtable enumeration order, which need not match the
			// order they were added.
			Enumeration enumeration = initParamValues.keys();
			while (enumeration.hasMoreElements()) {
				name = (String) enumeration.nextElement();
				value = (String) initParamValues.get(name);
				out.println("    - init-param : name = " + name
						+ ", value = " + value);
			}
		}
	}
    
	public void print() {
		System.out.println("  filterName = "+filterName);
		System.out.println("  filterClass = "+filterClass);
		String name;
		String value;
		String desc;
		int i = 0;
		if (initParamValues != null) {
			Enumeration enumeration = initParamValues.keys();
			while (enumeration.hasMoreElements()) {
				name = (String) enumeration.nextElement();
				value = (String) initParamValues.get(name);
				// This is null for a parameter added without a description and then prints as
				// "null".
				desc =  (String) initParamDescs.get(name);
				// The counter starts at 0 and is increased after it is printed, so the first
				// parameter prints as InitParam[0].
				System.out.println("InitParam["+i+++"]");
				System.out.println("  paramName = "+name);
				System.out.println("  paramValue = "+value);
				System.out.println("  description = "+desc);
			}
		}
	}
}
