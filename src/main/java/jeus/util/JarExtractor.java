/*
 * Extracts ZIP/JAR archives into a directory and packs directory trees into JAR files. innerUnJar
 * walks every entry, turns its name into a local path, and refuses any entry whose canonical path
 * leaves the target directory. It can also pull one named client jar out into a client_jar
 * subdirectory and extract that jar there as well. The jar builders recurse through directories
 * and name each entry by its path after a cut-off index. All byte copying goes through strcopy,
 * which wraps I/O failures in JarExtractorException.
 */
package jeus.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Util;

public class JarExtractor {
    /**
     * Buffer size in bytes for each read and write in strcopy.
     */
    private static final int cBlock = 4096;
    private static final String fs = System.getProperty("file.separator");
    /**
     * The separator as a char, used to swap '/' in entry names for the local separator and back.
     */
    private static final char fsc = fs.charAt(0);
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.util");

    /**
     * Copies until end of stream; neither stream is closed here, so callers close both.
     */
    private void strcopy(InputStream instr, OutputStream outstr) throws JarExtractorException {
        try {
            byte[] buf = new byte[cBlock];
            int len;
            while ((len = instr.read(buf)) > 0)
                outstr.write(buf, 0, len);
        } catch (IOException e) {
            throw new JarExtractorException(JeusMessage_Util._5, e);
        }
    }


    public void unJar(String srcJarName, String dstPath, boolean keepalive) throws JarExtractorException {
        innerUnJar(srcJarName, dstPath, new String(""), true);
    }

    /**
     * keepalive false means the source archive is deleted after a successful extraction.
     */
    public void unJar(String srcJarName, String dstPath) throws JarExtractorException {
        innerUnJar(srcJarName, dstPath, new String(""), false);
    }

    /**
     * clientJar must have the form "moduleName,entryName"; META-INF entries are then skipped, and
     * the named entry is also extracted under client_jar.
     */
    public void unJarEJB(String srcJarName, String dstPath, String clientJar) throws JarExtractorException {
        innerUnJar(srcJarName, dstPath, clientJar, false);
    }

    private void innerUnJar(String srcJarName, String dstPath, String clientJar, boolean keepalive) throws JarExtractorException {
        ZipFile srcJar = null;
        ZipEntry entry = null;
        String entryName = null;
        String dstFileName = null;
        File dstFile = null;

        String moduleName = null;

        // clientJar is given as "moduleName,clientJarEntryName"
        if (!clientJar.equals("")) {
            // Without a comma, indexOf returns -1 and substring throws before the archive is
            // opened.
            moduleName = clientJar.substring(0,clientJar.indexOf(","));
            clientJar = clientJar.substring(clientJar.indexOf(",")+1); 
        }

        try {
            srcJar = new ZipFile(srcJarName);
            // baseDir is the root that isInside checks every destination against.
            File baseDir = new File(dstPath + fs);

            Enumeration entries = srcJar.entries();
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();
                // Example: entry a/b.txt with dstPath /out on Unix gives /out/a/b.txt.
                dstFileName = dstPath + fs + entryName.replace('/', fsc);

                int idx = entryName.indexOf('/');
                // Only top-level META-INF entries are skipped, and only when a client jar was
                // requested.
                if (idx != -1 && entryName.substring(0,idx).equals("META-INF") && !clientJar.equals("")) {
                    continue;
                }
                if (entryName.equals(clientJar)) {
                    // Example: clientJar "ejb1,client.jar" writes entry client.jar to
                    // /out/client_jar/ejb1_client.jar.
                    dstFileName = dstPath + fs + "client_jar" + fs + moduleName + "_" + clientJar;
                }

                // Runs after the client-jar rename, so the final destination is the one tested; an
                // entry such as ../x fails here and the whole extraction ends as a
                // JarExtractorException.
                if (!isInside(baseDir, new File(dstFileName))) {
                    throw new IOException("Entry is outside of the target directory: " + entryName);
                }

                if (FileUtils.isDirectory(entry)) { // 새로운 디렉토리.
                    dstFile = new File(dstFileName);
                    dstFile.mkdirs();
                } else {
                    // makeFileOf creates missing parent directories, so a file entry can be
                    // written before or without its directory entry.
                    FileOutputStream outstr = makeFileOf(dstFileName);
                    try {
                        InputStream instr = srcJar.getInputStream(entry);
                        try {
                            strcopy(instr, outstr);
                        } finally {
                            instr.close();
                        }
                    } finally {
                        outstr.close();
                    }
                }

                // The written client jar is then extracted into client_jar with keepalive true, so
                // the jar file stays beside its contents; that inner call gets an empty clientJar
                // and does no client handling of its own.
                if (entryName.equals(clientJar)) {
                    innerUnJar(dstFileName, dstPath + fs + "client_jar", new String(""), true);
                }
            }
            // Closed before the source file is deleted; the second close in finally does nothing
            // for an already closed ZipFile.
            srcJar.close();

            if (!keepalive)
                new File(srcJarName).delete();
        } catch (IOException ex) {
            throw new JarExtractorException(JeusMessage_Util._7, srcJarName, ex);
        } finally {
            if (srcJar != null) {
                try { srcJar.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Adding the
     * trailing separator stops /out2 from matching base /out, and the second test accepts the base
     * directory itself.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
    }

    private FileOutputStream makeFileOf(String fileName) throws IOException {
        File file = new File(fileName);
        // A bare file name has no parent, and then no directories are made.
        if (file.getParent() != null) new File(file.getParent()).mkdirs();
        return new FileOutputStream(file);
    }


    public void makeJar2(String sourceDir, String targetJar) throws JarExtractorException {
        // 인자로 주어진 sourceDir 내부의 모든 디렉토리, 화일을 jar화 함.
        // sourceDir부분은 jar에 포함하지 않으며, Jar화 한 후 sourceDir을 남겨둠.
        JarOutputStream jos = null;

        try {
            File[] list = new File(sourceDir).listFiles();
            // A missing, unreadable or empty source directory returns without creating targetJar.
            if (list == null || list.length == 0) {
                return;
            }

            jos = new JarOutputStream(makeFileOf(targetJar));

            //리스트된 결과(src디렉토리안의 Entries)를 jar 처리.
            int index = sourceDir.length()+1;

            for (int i = 0; i < list.length; i++) {
                if (list[i].isFile()) {
                    jos.putNextEntry(new JarEntry(list[i].getPath().substring(index).replace(fsc, '/')));
                    InputStream is = new FileInputStream(list[i]);
                    try {
                        strcopy(is, jos);
                    } finally {
                        is.close();
                    }
                    jos.closeEntry();
                } else { // 이 list이하 모두 jar
                    innerJar(jos, list[i].getPath(), index);
                }
            } //end for i

            jos.close();
        } catch (Throwable ex) {
            // Any Throwable is wrapped, and the finally close releases the output file even after
            // a partial write.
            throw new JarExtractorException(JeusMessage_Util._8, targetJar, ex);
        } finally {
            if (jos != null) {
                try { jos.close(); } catch (IOException ignored) { }
            }
        }
    }

    public void makeJar(String fullSourceDir, String targetJar) throws JarExtractorException{
        JarOutputStream jos = null;
        try {
            jos = new JarOutputStream(makeFileOf(targetJar));
            // The cut-off is just past the last separator, so the source directory's own name
            // leads every entry: for /work/app the entries start with app/.
            innerJar(jos, fullSourceDir, fullSourceDir.lastIndexOf(fsc)+1);
            jos.close();
        } catch (Throwable ex) {
            throw new JarExtractorException(JeusMessage_Util._9, targetJar, ex);
        } finally {
            if (jos != null) {
                try { jos.close(); } catch (IOException ignored) { }
            }
        }
    }

    private void innerJar(JarOutputStream jos, String dir, int index) throws IOException {
        // Each directory gets its own entry ending in '/', which marks it as a directory in the
        // jar; for example, sub/ for /src/sub with index 5.
        jos.putNextEntry(new JarEntry((dir + fs).substring(index).replace(fsc, '/')));
        jos.closeEntry();

        // If the directory cannot be listed, only its directory entry is written.
        File[] list = new File(dir).listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isFile()) {
                    jos.putNextEntry(new JarEntry(list[i].getPath().substring(index).replace(fsc, '/')));
                    InputStream is = new FileInputStream(list[i]);
                    try {
                        strcopy(is, jos);
                    } finally {
                        is.close();
                    }
                    jos.closeEntry();
                } else { // 이 list이하 모두 jar
                    innerJar(jos, list[i].getPath(), index);
                }
            }
        }
    }
}
