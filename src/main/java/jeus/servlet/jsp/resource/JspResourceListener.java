package jeus.servlet.jsp.resource;

/**
 * Told by a JspResourceProvider when one of the resources it provides changed, so that a JSP
 * page or an included file made from it is refreshed.
 */
public interface JspResourceListener {
	void resourceModified(String resource);
}
