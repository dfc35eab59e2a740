/*
 * Sets a servlet context, then injects resources into JSP tag handlers.
 */
package jeus.servlet.jsp2.runtime;

import javax.servlet.ServletContext;
import javax.servlet.jsp.tagext.JspTag;

public interface ResourceInjector
{
	void setContext(ServletContext context);
	void inject(JspTag handler) throws Exception;
}
