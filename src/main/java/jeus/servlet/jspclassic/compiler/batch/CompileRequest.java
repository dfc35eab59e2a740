/*
 * A minimal request for batch compilation that carries only a context group, a context and a
 * request URI; readRequest reads no input and always returns 1.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.IOException;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;

public class CompileRequest extends HttpServletRequestImpl {

    public CompileRequest(ContextGroup ctxGroup, Context ctx, String uri) {
        super(ctxGroup, null);

        this.context = ctx;
        requestURI = uri;
    }

    public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException {
        return 1;
    }
}
