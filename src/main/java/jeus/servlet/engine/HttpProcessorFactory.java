/*
 * Singleton that builds one new HttpRequestProcessor per getProcessor call. Keep-alive handling
 * and the per-connection request limit come from the connection descriptor; when keep-alive is
 * off, no limit is set.
 */
package jeus.servlet.engine;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;

public class HttpProcessorFactory extends ProcessorFactory
{
	private static HttpProcessorFactory instance = new HttpProcessorFactory();

	private HttpProcessorFactory()
	{
	}

	public static HttpProcessorFactory getInstance()
	{
		return instance;
	}

	public RequestProcessor getProcessor(ConnectionDescriptor desc, ThreadPoolManager manager, ContextGroup grp)
	{
		HttpRequestProcessor processor = new HttpRequestProcessor(manager, grp);

		if (desc.isKeepAlive())
		{
			processor.setUseKeepAliveAlgorithm();
			processor.setMaxKeepAliveRequests(desc.getMaxKeepAliveRequests());
		}
		else
		{
			processor.unsetUseKeepAliveAlgorithm();
		}

		return processor;
	}
}
