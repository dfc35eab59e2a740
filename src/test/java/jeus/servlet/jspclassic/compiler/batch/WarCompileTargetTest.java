/*
 * Checks that when a plain directory is the context root, initTarget places both the JSP work
 * directory and the compile output directory at WEB-INF/.warjspwork under it.
 */
package jeus.servlet.jspclassic.compiler.batch;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WarCompileTargetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void directoryContextRootGetsWorkAndOutputDirectories() throws Exception {
        File dir = tmp.newFolder("app");
        WarCompileTarget target = new WarCompileTarget(dir.getPath(), null);
        target.initTarget();
        String expected = dir.getPath() + File.separator + "WEB-INF" + File.separator + ".warjspwork";
        assertEquals(expected, target.getJspWorkDir());
        assertEquals(expected, target.getCompileOutputDir());
    }
}
