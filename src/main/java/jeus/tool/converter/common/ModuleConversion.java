/*
 * Converts a packaged module by unpacking it into a "WorkingSpace" directory next to the source. A
 * subclass's convertJeusDD then rewrites the descriptors inside, and the result is packed into the
 * target path. For an EAR, convertJarOrWar calls convertModule again for each .jar and .war inside
 * the working space, replacing each in place. Static helpers write JAXB descriptors and copy files
 * and directories for subclasses.
 */
package jeus.tool.converter.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_Converter;
import jeus.xml.binding.util.JAXBContextFactory;

/**
 * ModuleConversion.java
 *
 */
public abstract class ModuleConversion {
    public static String FS = System.getProperty("file.separator");

    /**
     * These instance constants are the moduleType values that convertModule and convertJeusDD
     * receive.
     */
    public final int EAR = 0;

    public final int EJB = 1;

    public final int SERVLET = 2;

    public final int CLIENT = 3;

    /**
     * Returns the final target file path. The target must not exist yet when the module is
     * repacked. A CLIENT module passes through neither conversion branch, so its contents are
     * repacked unchanged.
     */
    public String convertModule(int moduleType, String sourcePath, String targetPath, boolean deleteSource)
            throws Exception {
        targetPath = validatePath(sourcePath, targetPath);
        FileArchive homeArchive = null;
        FileArchive workingArchive = null;
        FileArchive targetArchive = null;
        InputJarArchive sourceArchive = null;
        String workingSpaceName = "WorkingSpace";
        File workingSpace = null;

        String[] sourceDirectoryAndFileName = FileUtils.separateDirAndFile(sourcePath);
        String sourceDir = sourceDirectoryAndFileName[0];
        String sourceFile = sourceDirectoryAndFileName[1];
        String[] targetDirectoryAndFileName = FileUtils.separateDirAndFile(targetPath);
        String targetDir = targetDirectoryAndFileName[0];
        String targetFile = targetDirectoryAndFileName[1];
        try {
            homeArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(sourceDir);
            targetArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(targetDir);
            sourceArchive = homeArchive.getEmbeddedJarArchive(sourceFile);

        } catch (IOException e) {
            throw new JeusException(JeusMessage_Converter._6101, sourceFile, e);
        }
        try {
            workingSpace = new File(sourceDir + FS + workingSpaceName);

            // An earlier extraction is removed first so that its files do not mix with this
            // module's contents.
            if (workingSpace.exists()) FileUtils.deleteDirectoryRecursively(workingSpace);

            workingSpace.mkdir();
            try {
                sourceArchive.extractArchive(homeArchive, workingSpaceName);
            } catch (IOException e) {
                sourceArchive.close();
                throw e;
            }

            // Nested modules are converted with source equal to target. Deleting the source here
            // is what lets the existence check before packing pass for them.
            if (deleteSource)
                sourceArchive.delete();
            else
                sourceArchive.close();

            workingArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(sourceDir + FS + workingSpaceName);
        } catch (IOException e) {
            throw new JeusException(JeusMessage_Converter._6102, sourceArchive.getArchiveUri(), e);
        }
        try {
            if (moduleType == EAR) {
                convertJarOrWar(workingSpace);
            } else if (moduleType == EJB || moduleType == SERVLET) {
                convertJeusDD(moduleType, workingSpace, sourceFile);
            }
        } catch (Exception e) {
            // This is only an attempt to remove the working directory; the original exception is
            // always rethrown.
            workingSpace.delete();
            throw e;
        }
        File temp = null;
        temp = new File(targetArchive.getArchiveUri() + FS + targetFile);
        // An existing target file is never overwritten; the conversion stops with an error
        // instead.
        if (temp.exists()) throw new JeusException(JeusMessage_Converter._6104, temp.getPath());

        try {
            // The working directory is packed under targetFile inside the target directory, then
            // the unpacked copy is removed.
            workingArchive.jarArchive(targetArchive, targetFile);
            workingArchive.delete();
            workingSpace.delete();

        } catch (IOException e) {
            throw new JeusException(JeusMessage_Converter._6103, temp.getPath(), e);

        }

        return targetPath;
    }

    /**
     * A missing source throws; a null target means JEUS_APP_HOME plus the source file name. An
     * existing directory target gets the source file name appended. A missing target whose last
     * part contains a dot is taken as a file, and its parent directories are created. Otherwise
     * the target is created as a directory and the source name is appended: source /a/app.ear with
     * missing target /out/conv gives /out/conv/app.ear.
     */
    private String validatePath(String sourcePath, String targetPath) throws JeusException {

        File source = new File(sourcePath);
        if (!source.exists()) {
            throw new JeusException(JeusMessage_Converter._6109, sourcePath);
        }
        String[] sourceDirectoryAndFileName = FileUtils.separateDirAndFile(sourcePath);

        String sourceFile = sourceDirectoryAndFileName[1];

        if (targetPath != null) {
            String[] targetDirectoryAndFileName = FileUtils.separateDirAndFile(targetPath);
            String targetDir = targetDirectoryAndFileName[0];
            String targetFile = targetDirectoryAndFileName[1];
            File target = new File(targetPath);
            if (target.exists()) {
                if (target.isDirectory()) {
                    targetPath = targetPath + FS + sourceFile;
                }
            } else {
                if (targetFile.indexOf(".") >= 0) {
                    File tDir = new File(targetDir);
                    tDir.mkdirs();

                } else {

                    File tDir = new File(targetPath);
                    tDir.mkdirs();
                    targetPath = targetPath + FS + sourceFile;
                }
            }
        } else {
            targetPath = JeusProperties.JEUS_APP_HOME + FS + sourceFile;
        }

        return targetPath;
    }

    /**
     * Only the top level of the extracted EAR is scanned. Each module is converted with
     * deleteSource true, so its converted form replaces it under the same name.
     */
    private void convertJarOrWar(File workingSpace) throws Exception {
        File[] fileList = workingSpace.listFiles();
        for (int i = 0; i < fileList.length; i++) {

            File file = fileList[i];
            if (file.getName().endsWith(".jar")) {
                convertModule(EJB, file.getAbsolutePath(), file.getAbsolutePath(), true);
            } else if (file.getName().endsWith(".war")) {
                convertModule(SERVLET, file.getAbsolutePath(), file.getAbsolutePath(), true);
            }
        }
    }

    public abstract void convertJeusDD(int moduleType, File workingSpace, String sourceFileName) throws Exception;

    /**
     * The JAXB context comes from the given package name. Missing parent directories are created
     * before the file is opened, and the stream is closed even if marshalling fails.
     */
    public static void marshalDescriptor(Object descObject, String contextPackageName, File fpath)
            throws JAXBException, IOException {
        JAXBContext jc = JAXBContextFactory.getContext(contextPackageName);

        Marshaller m = jc.createMarshaller();

        try {
            if (fpath.getParent() != null) new File(fpath.getParent()).mkdirs();
        } catch (Exception e) {
            throw new JeusException(JeusMessage_Converter._6108, fpath.getPath(), e);
        }
        java.io.FileOutputStream os = new java.io.FileOutputStream(fpath);
        try {
            // Formatted output gives indented, readable XML.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, java.lang.Boolean.TRUE);
            m.marshal(descObject, os);
        } finally {
            os.close();
        }
    }

    /**
     * Copies srcDir recursively, file by file, creating destDir and any subdirectories as it goes.
     * srcDir must be an existing directory, because listFiles returns null otherwise.
     */
    public static void copyDirectory(String srcDir, String destDir) throws IOException {
        File srcDirFile = new File(srcDir);
        File[] srcDirFiles = srcDirFile.listFiles();

        makeDirectory(destDir);
        for (int i = 0; i < srcDirFiles.length; i++) {
            File srcFile = srcDirFiles[i];
            if (srcFile.isFile()) {
                File targetFile = new File(destDir + FS + srcDirFiles[i].getName());

                copyFile(srcDirFiles[i], targetFile);
            } else {
                copyDirectory(srcFile.getAbsolutePath(), destDir + FS + srcFile.getName());
            }
        }
    }

    public static void makeDirectory(String directory) {
        makeDirectory(new File(directory));
    }

    /**
     * Does nothing when the directory already exists; creates any missing parents otherwise.
     */
    public static void makeDirectory(File directory) {
        if (!directory.exists()) directory.mkdirs();
    }

    /**
     * Overwrites the target and creates its parent directories first. Both streams are closed in
     * reverse order of opening, even when a read or write fails.
     */
    public static void copyFile(File source, File target) throws IOException {
        byte[] buffer = new byte[1024];
        String targetParent = target.getParent();

        if (targetParent != null) new File(targetParent).mkdirs();

        OutputStream outstr = new FileOutputStream(target);
        try {
            InputStream instr = new FileInputStream(source);
            try {
                int len;
                // Copies in chunks of up to 1024 bytes until read reports no more data.
                while ((len = instr.read(buffer)) > 0)
                    outstr.write(buffer, 0, len);
            } finally {
                instr.close();
            }
        } finally {
            outstr.close();
        }
    }
}
