/*
 * Base for generated JSP fragments: keeps the invoking JspContext, the same object cast to
 * PageContext for subclasses, and the enclosing tag. The cast throws ClassCastException if the
 * context is not a PageContext.
 */
package jeus.servlet.jsp.compiler;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.JspTag;

public abstract class JspFragmentBase extends JspFragment {
	
	private JspContext jspContext;
	protected PageContext pageContext;
	private JspTag parentTag;

	public JspFragmentBase(JspContext jspContext, JspTag parentTag) {
		this.jspContext = jspContext;
		this.pageContext = (PageContext)jspContext;
		this.parentTag = parentTag;
	}

	public JspContext getJspContext() {
		return jspContext;
	}

	public PageContext getPageContext() {
		return pageContext;
	}

	public JspTag getParentTag() {
		return parentTag;
	}

}
