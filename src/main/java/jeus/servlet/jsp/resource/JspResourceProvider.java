package jeus.servlet.jsp.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of JSP pages and their resources other than the document base, named by the
 * provider-class of the jsp-resource setting of jeus-web-dd.xml and loaded by the context. The
 * application supplies the implementation.
 */
public interface JspResourceProvider {
	/** The content of the resource at the context-relative path. */
	InputStream getResource(String path) throws IOException;

	void addJspResourceListener(JspResourceListener listener);

	void removeJspResourceListener(JspResourceListener listener);
}
