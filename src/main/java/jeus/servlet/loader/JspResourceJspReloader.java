package jeus.servlet.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jeus.servlet.engine.ServletConfigImpl;
import jeus.servlet.jsp.JspConfig;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.resource.JspResourceProvider;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * JspReloader for jsp managed by jsp resource provider
 */
public class JspResourceJspReloader extends JspReloader {
	/**
	 * Starts dirty so the first check copies the JSP from the provider.
	 */
	private boolean dirty = true;

	private JspResourceProvider resourceProvider;

	/**
	 * JspResourceJspReloader constructor
	 *
	 * @param parent parent ContextLoader
	 * @param className full classname
	 * @param jspURI jsp uri
	 * @param jspServletName jsp servlet name
	 * @param config ServletConfigImpl
	 * @param jspConfig JspConfig
	 * @param jspEngine JSP Engine
	 * @throws FileNotFoundException thrown if not created
	 */
	public JspResourceJspReloader(ContextLoader parent, String className, String jspURI, String jspServletName, ServletConfigImpl config, JspConfig jspConfig, JspEngine jspEngine) throws FileNotFoundException {
		super(parent, className, jspURI, jspServletName, config, jspConfig, jspEngine);
	}

	@Override
	protected boolean[] jspModified() {
		// A deleted local copy is fetched again even when not marked dirty.
		if (!getJspFile().exists()) {
			this.dirty = true;
		}
		// Without a provider nothing is copied, and super reports a missing file as modified.
		if (dirty && resourceProvider != null) {
			try {
				File outFile = getJspFile();
				outFile.getParentFile().mkdirs();
				FileUtils.copy(resourceProvider.getResource(getJspURI()), new FileOutputStream(outFile));
				// Cleared only after a full copy; an IOException leaves it dirty so the next check
				// retries.
				this.dirty = false;
				if (logger.isLoggable(JeusMessage_WebContainer5_4._5686_LEVEL))
					logger.log(JeusMessage_WebContainer5_4._5686_LEVEL, JeusMessage_WebContainer5_4._5686, new String[] {getJspURI(), outFile.getCanonicalPath()});
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_WebContainer5_4._5692_LEVEL))
					logger.log(JeusMessage_WebContainer5_4._5692_LEVEL, JeusMessage_WebContainer5_4._5692, getJspURI(), e);
			}
		}
		// The timestamp comparison runs on the copied file.
		return super.jspModified();
	}

	/**
	 * set dirty, when jsp reloading
	 * @param dirty When jsp reloading request, set dirty as true 
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * set jsp resource provider
	 * @param resourceProvider jsp resource provider managed in context
	 */
	public void setJspResourceProvider(JspResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}
}
