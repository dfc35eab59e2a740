/*
 * Serializable holder of one name, value and description, filled either by the no-argument
 * constructor plus setters or all at once by the three-argument constructor.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * One &lt;context-param&gt; of web.xml: a servlet context initialization parameter.
 */
public class ContextParamDescriptor implements Serializable {
	private String paramName;
	private String paramValue;
	private String description;

	public ContextParamDescriptor() {
	}

	public ContextParamDescriptor(String name, String value, String description) {
		this.paramName = name;
		this.paramValue = value;
		this.description = description;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public String getDescription() {
		return description;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void printDescriptor(PrintWriter out) {
		// Prints only the name and value, not the description; a null field appears as the text
		// null.
		out.println(new StringBuffer().append("  - param-name=").append(paramName).append(", param-value=")
				.append(paramValue).toString());
	}
}
