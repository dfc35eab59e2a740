/*
 * Describes one precompile job by its context root, source root, JSP work directory and compile
 * output directory. After CompileContextGroup.preCompile(CompileTarget) has run, it also holds the
 * compiled context and its success and fail URI lists. The group and context names are fixed
 * strings, so every target is looked up under the same group and context. Subclasses supply
 * directory defaults in initTarget, output around compilation in start and finish, and, through
 * isSameName, the samename flag passed to the context's preCompile.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.IOException;
import java.util.Vector;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.Context;

public abstract class CompileTarget {
    private static final String CONTEXT_GROUP_NAME = "PreCompileContextGroup";
    private static final String CONTEXT_NAME = "PreCompileContext";

    protected String ctxroot;
    protected String srcroot;
    protected String jspworkdir;
    protected String compileoutdir;

    protected Context context;
    protected Vector successList;
    protected Vector failList;

    CompileTarget(String ctxroot, String srcroot, String jspworkdir, String compileoutdir) {
        this.ctxroot = ctxroot;
        this.srcroot = srcroot;
        this.jspworkdir = jspworkdir;
        this.compileoutdir = compileoutdir;
    }

    public String getContextName() {
        return CONTEXT_NAME;
    }

    public String getContextGroupName() {
        return CONTEXT_GROUP_NAME;
    }

    public void setContext(Context c) {
        this.context = c;
    }

    public void setSuccessList(Vector v) {
        this.successList = v;
    }

    public void setFailList(Vector v) {
        this.failList = v;
    }

    public String getContextRoot() {
        return ctxroot;
    }

    public String getCompileRoot() {
        return srcroot;
    }

    public String getCompileOutputDir() {
        return compileoutdir;
    }

    public String getJspWorkDir() {
        return jspworkdir;
    }

    public abstract void initTarget() throws StartingException;

    public abstract void start() throws IOException;

    public abstract void finish() throws IOException;

    public abstract String getDefaultJspWorkDir();

    public abstract boolean isSameName();
}
