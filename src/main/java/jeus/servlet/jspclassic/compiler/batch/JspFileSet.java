/*
 * Stores a context and a root path; nothing reads them back.
 */
package jeus.servlet.jspclassic.compiler.batch;

import jeus.servlet.engine.Context;

final class JspFileSet {

    private Context context;
    private String root;

    JspFileSet(Context context, String root) {
        this.context = context;
        this.root = root;
    }
}
