/*
 * Stores a context and a root path, and has no methods that read them.
 */
package jeus.servlet.jsp.compiler.batch;

import jeus.servlet.engine.Context;

final class JspFileSet {
	private Context context;
	private String root;
	JspFileSet(Context context, String root) {
		this.context = context;
		this.root = root;
	}
}
