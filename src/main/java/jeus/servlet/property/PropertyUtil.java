/*
 * Finds which WebProperties object applies to the calling thread at a requested level. One
 * ContainerProperties is built and initialised from system properties when the class loads. Each
 * public getter takes the current web context from WebAppContextSwitch and walks from it up to the
 * level asked for: context, virtual host, context group or container. When there is no current
 * context, all four getters share one fallback that ignores the requested level. A
 * RequestProcessor thread gets its context-group properties, and any other thread gets the static
 * container properties.
 */
package jeus.servlet.property;

import java.util.logging.Level;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.util.logging.JeusLogger;

public class PropertyUtil
{
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.property");
	
	private static ContainerProperties containerProperties = new ContainerProperties();

	static
	{
		// Passing null means only defaults and JVM system properties apply, with no user
		// properties.
		containerProperties.init(null);
	}
	
	private static Context getContext()
	{
		 return WebAppContextSwitch.getCurrentWebContext();
	}

	private static WebProperties getThreadProperties()
	{
		WebProperties properties;
		Thread thread = Thread.currentThread();

		if(thread instanceof RequestProcessor)
		{
			if(logger.isLoggable(Level.FINER))
			{
				logger.log(Level.FINER, "Context is not available with thread["+thread+"]. ContextGroup options will be used.");
			}

			// Whichever level the caller asked for, a request thread with no current context
			// receives its context-group options.
			properties = ((RequestProcessor)thread).getContextGroupProperties();
		}
		else
			properties = containerProperties;

		return properties;
	}

	public static WebProperties getContextProperties()
	{
		WebProperties properties;
		
		Context context = getContext();

		if(context != null)
			properties = context.getContextProperties();
		else
			properties = getThreadProperties();
		
		return properties;
	}

	public static WebProperties getVirtualHostProperties()
	{
		WebProperties properties;
		
		Context context = getContext();

		if(context != null)
			properties = context.getVirtualHost().getVirtualHostProperties();
		else
			properties = getThreadProperties();

		return properties;
	}

	public static WebProperties getContextGroupProperties()
	{
		WebProperties properties;
		
		Context context = getContext();

		if(context != null)
			properties = context.getVirtualHost().getContextGroup().getContextGroupProperties();
		else
			properties = getThreadProperties();

		return properties;
	}

	public static WebProperties getContainerProperties()
	{
		WebProperties properties;
		
		Context context = getContext();

		// With a context, the container options come from the container manager rather than from
		// the static instance above.
		if(context != null)
			properties = context.getVirtualHost().getContextGroup().getContainerManager().getContainerProperties();
		else
			properties = getThreadProperties();

			return properties;
	}
}
