package jeus.uddi.judy;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * Where the UDDI registry application keeps its settings (uddi.properties): the directory named
 * by the context init parameter "uddi.conf.path", else the application's WEB-INF directory.
 */
public class RegistryContext {
	public static final String CONF_PATH_PARAM = "uddi.conf.path";

	private static RegistryContext context;

	private String uddiConfPath;

	private RegistryContext(String uddiConfPath) {
		this.uddiConfPath = uddiConfPath;
	}

	public static synchronized RegistryContext init(ServletContext servletContext) {
		String path = servletContext.getInitParameter(CONF_PATH_PARAM);
		if (path == null) {
			path = servletContext.getRealPath("/WEB-INF");
		}
		new File(path).mkdirs();
		context = new RegistryContext(path);
		return context;
	}

	public static RegistryContext getContext() {
		return context;
	}

	public String getUDDIConfPath() {
		return uddiConfPath;
	}
}
