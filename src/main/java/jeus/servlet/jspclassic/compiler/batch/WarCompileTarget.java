/*
 * Prepares a web application for batch JSP compilation from either a directory or a war file given
 * as the context root. For a war file, initTarget unpacks it into a temporary directory under the
 * current working directory. It then moves the context root, the JSP work directory and the
 * compile output directory into that tree before the parent setup runs. After compilation, finish
 * packs the top-level resources of the context into the output war and deletes the temporary tree.
 * For a directory target, finish does nothing. The iswar flag set in initTarget links the two
 * steps, so initTarget must run before finish.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import jeus.servlet.deployment.StartingException;
import jeus.tool.util.JarManager;

/**
 * jsp컴파일 대상으로서, war파일의 내용물 또는 war파일을 의미하는
 * CompileTarget을 표현하는 클래스이다.
 *
 */
public class WarCompileTarget extends NormalCompileTarget {

	/// <summary> 임시파일이 unjar될 디렉토리</summary>
	private static final String UNJAR_PATH =
                new StringBuffer().append(".").
                append(File.separator).append("__jspctmp").toString();

	/// <summary> 출력war파일의 디폴트 경로</summary>
	public static final String DEFAULT_OUTWAR =
                new StringBuffer().append(".").
                append(File.separator).append("jspcout.war").toString();

    /** 
     * war파일명
     */
    private String warfilename;

	/**
     * warfilename이 War 파일명인지 판별.
     */
    private boolean iswar = false;

	/**
     * 컴파일된 출력 war파일명
     */
    private String outwar;

    /**
     * The whole context is compiled from "/", and a null outwar falls back to jspcout.war in the
     * current directory.
     */
    public WarCompileTarget(String ctxroot, String outwar) throws StartingException {
        super(ctxroot, "/", null, null);
        if (outwar == null) {
            this.outwar = DEFAULT_OUTWAR;
        } else {
            this.outwar = outwar;
        }
    }

    /**
     * @see CompileTarget#initTarget()
     */
    public void initTarget() throws StartingException {
        File file = new File(ctxroot);
        if (!file.exists()) {
            throw new StartingException(ctxroot + " not found");
        }
        // A plain file is treated as a war and unpacked; a directory is compiled in place.
        if (file.isFile()) {
            // process unjar
            iswar = true;            
            try {
                // UNJAR_PATH is relative, so the unpack location depends on the process working
                // directory.
                File destdir = new File(UNJAR_PATH);
                if (!destdir.exists()) {
                    destdir.mkdirs();
                }
                // The original war path must be saved before ctxroot is overwritten with the
                // unpack directory.
                warfilename = ctxroot;
                ctxroot = destdir.getAbsolutePath();
                // Any trailing separator is cut so that later joins with File.separator do not
                // double it.
                if (ctxroot.endsWith(File.separator)) {
                    ctxroot = ctxroot.substring(0, ctxroot.length()-1);
                }
                JarManager.unJar(warfilename, ctxroot);
                // Both directories are computed only after ctxroot has been switched to the
                // unpacked tree.
                jspworkdir = getDefaultJspWorkDir();
                this.compileoutdir = getDefaultJspWorkDir();
            } catch (Exception e) {
                // Any failure from mkdirs or unJar surfaces as a StartingException, with iswar
                // already set to true.
                throw new StartingException("fail to unjar : " + ctxroot, e);
            }
        }
        // A directory gets the default work and output directories here; a war already has them.
        super.initTarget();
    }

    /**
     * @see CompileTarget#start()
     */
    public void start() throws IOException {
    }

    /**
     * War일때 작업이 이루어질 work dir.
     */

    public String getDefaultJspWorkDir() {
        // For example, a context root of /tmp/app gives /tmp/app/WEB-INF/.warjspwork on Unix.
        return new StringBuffer().append(getContextRoot()).append(File.separator).append("WEB-INF").append(File.separator).append(".warjspwork").toString();
    }

    /**
     * @see CompileTarget#finish()
     */
    public void finish() throws IOException {
        // Only war targets are repacked and cleaned up; a directory target is left as it is.
        if (iswar) {
            String targetwar = outwar;
            File f = new File(targetwar);
            // Any existing output war is removed first so the jar call writes a fresh archive.
            if (f.exists()) {
                f.delete();
            }

            // Each top-level resource path starts with "/", which substring(1) strips, so
            // "/WEB-INF/" becomes the entry "WEB-INF/".
            Set list = context.getResourcePaths("/");
            Iterator it = list.iterator();
            String item = null;
            ArrayList items = new ArrayList();
            while (it.hasNext()) {
                item = (String)it.next();
                item = item.substring(1).trim();
                // A path of just "/" yields an empty name and is skipped.
                if (item != null && item.length() > 0 && !item.equals("")) {
                    items.add(item);
                }
            }
            // With no entries no war is written, but the temporary tree is still deleted below.
            if (items.size() > 0) {
                int size = items.size();
                String[] contents = new String[size];
                String[] entries = new String[size];
                for (int i=0; i<size; i++) {
                    entries[i] = (String)items.get(i);
                    // The entry name keeps forward slashes, while the file path uses the platform
                    // separator, for example ctxroot\WEB-INF\ on Windows.
                    contents[i] = new StringBuffer().append(getContextRoot()).append(File.separator).append(entries[i].replace('/', File.separatorChar)).toString();
                }
                JarManager.jar(targetwar, contents, entries);
            }            
            // Deleting the unpacked tree also removes the compiled output inside WEB-INF. If jar
            // throws, this line is not reached and the tree stays.
            deleteDirectory(new File(ctxroot));
        }
    }

    /**
     * Deletes depth-first: children go first, then the directory itself. It stops at the first
     * failure, prints that path and returns false; finish ignores the result.
     */
    private boolean deleteDirectory(File dir) {
        if (dir.isFile()) {
            return dir.delete();
        }
        
        boolean result = false;
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory, in which case only the directory
        // itself is tried.
        if (files != null) {
            for (int i=0; i<files.length; i++) {
                if (files[i] != null) {
                    result = deleteDirectory(files[i]);
                    if (!result) {
                        System.out.println("fail to delete temp file : " + files[i].getAbsolutePath());
                        return false;
                    }
                }
            }
        }
        result = dir.delete();
        if (!result) {
            System.out.println("fail to delete temp file : " + dir.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * @see CompileTarget#isSameName()
     */
    public boolean isSameName() {
        // A war target never reports the same name.
        return false;
    }

}
