/*
 * A request object that carries a context and a URI for compiling a JSP with no live connection;
 * its readRequest reads nothing.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.IOException;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;

public class CompileRequest extends HttpServletRequestImpl {

	public CompileRequest(ContextGroup ctxGroup, Context ctx, String uri) {
		super(ctxGroup, null);
		this.context = ctx;
		this.requestURI = uri;
	}

	@Override
	public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException {
		return 1;
	}
}
