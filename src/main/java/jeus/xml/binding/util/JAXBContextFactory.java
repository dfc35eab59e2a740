package jeus.xml.binding.util;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Creates the JAXB contexts of the binding packages once and hands out the same context for each
 * later request of the same context path and class loader.
 */
public class JAXBContextFactory {
	private static final Map contexts = new HashMap();

	static {
		// The JAXB 2.2 runtime injects optimized accessor classes into the binding classes' loader,
		// which JDK 9 and later refuse without --add-opens; reflection serves the same.
		if (System.getProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize") == null)
			System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
	}

	/**
	 * Uses the class loader that loaded the binding classes of this server.
	 */
	public static JAXBContext getContext(String contextPath) throws JAXBException {
		return getContext(contextPath, JAXBContextFactory.class.getClassLoader());
	}

	public static JAXBContext getContext(String contextPath, ClassLoader classLoader) throws JAXBException {
		String key = contextPath + "@" + System.identityHashCode(classLoader);
		synchronized (contexts) {
			JAXBContext context = (JAXBContext) contexts.get(key);
			if (context == null) {
				context = JAXBContext.newInstance(contextPath, classLoader);
				contexts.put(key, context);
			}
			return context;
		}
	}
}
