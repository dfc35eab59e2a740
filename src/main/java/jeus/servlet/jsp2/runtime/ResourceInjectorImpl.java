/*
 * Injects resources into a tag handler, then runs its post-construct callbacks, through the web
 * context that setContext must supply first.
 */
package jeus.servlet.jsp2.runtime;

import javax.servlet.ServletContext;
import javax.servlet.jsp.tagext.JspTag;

import jeus.servlet.engine.Context;
import jeus.servlet.loader.WebAnnotationProcessor;

public class ResourceInjectorImpl implements ResourceInjector
{
	private Context context;

	public void setContext(ServletContext servletContext)
	{
		this.context = (Context)servletContext;
	}

	public void inject(JspTag handler) throws Exception
	{
		try
		{
			WebAnnotationProcessor processor = new WebAnnotationProcessor(
					context.getContextLoader(), handler.getClass());
			processor.inject(handler);
			processor.invokePostConstruct(handler);
		}
		catch (Throwable e)
		{
			// Any Throwable, errors included, is wrapped into a checked Exception.
			throw new Exception(e);
		}
	}
}
