/*
 * Default target that writes no output files. initTarget sets any missing work or output directory
 * to jspwork under the current directory, start and finish do nothing, and isSameName returns
 * false, so samename stays off during compilation.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.IOException;

import jeus.servlet.deployment.StartingException;

class NormalCompileTarget extends CompileTarget {

    NormalCompileTarget(String ctxroot, String srcroot, String jspworkdir, String compileoutdir) throws StartingException {
        super(ctxroot, srcroot, jspworkdir, compileoutdir);
    }
    
    public void initTarget() throws StartingException{
        if (this.jspworkdir == null)
            this.jspworkdir = getDefaultJspWorkDir();

        if (this.compileoutdir == null)
            this.compileoutdir = getDefaultJspWorkDir();
    }

    public void start() throws IOException {
    }

    public boolean isSameName() {
        return false;
    }

    public void finish() throws IOException {
    }

    public String getDefaultJspWorkDir() {
        return "." + File.separator + "jspwork" + File.separator;
    }

}
