/*
 * Builds a zip archive of the current domain directory on a pooled thread at boot and, when the
 * configured node is not this node, hands the archive to the node manager for delivery.
 * startService reads the domain backup settings and calls setBackupFile, which fixes where the zip
 * is written. backupOnBoot then schedules backupWork, which runs zipDomainFiles and, for a remote
 * target, sendZipToTargetNode under the captured subject. The remote flag, target node and backup
 * paths are instance state set during startService, and backupOnBoot relies on the file chosen
 * there.
 */
package jeus.server.service.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.node.NodeManagerService;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.server.work.Work;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Domain;
import jeus.xml.binding.jeusDD.DomainBackupType;

public class DomainBackupService implements JeusLifeCycleService {
    /**
     * Both roots are read once at class load. Zip entry names are formed by stripping DOMAINS_DIR
     * plus one separator character from absolute paths, so the domain root is expected to lie
     * beneath it. Example: domains dir /x/domains and file /x/domains/d1/config/a.xml give entry
     * d1/config/a.xml.
     */
    private static final String DOMAIN_ROOT_DIR = JeusEnvironment.currentDomain().getRootPath();
    private static final String DOMAINS_DIR = JeusEnvironment.currentServerContext().getDomainsDir();
    private static final String DIR_SEPARATOR_FOR_ZIP = "/";
    /**
     * Marker passed as the remote directory when no backup directory was configured for a remote
     * target, so the node manager receives a non-null value.
     */
    private static final String NULL_DIR_PATH = "_null_dir_path_";

    private File backupFile;
    private File backupDir;
    private String remoteDirPath;
    private String targetNode;

    private boolean backupOnBoot = false;
    private boolean isRemoteTarget = false;

    /**
     * Archive name is the domain name plus "_packed.zip", e.g. domain d1 yields d1_packed.zip.
     */
    private static final String BACKUP_FILENAME = JeusEnvironment.currentServerContext().getDomainName() + "_packed.zip";

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.domain.backup");

    /**
     * Single shared instance; all the configuration fields above live on it.
     */
    private static final DomainBackupService instance = new DomainBackupService();

    public static DomainBackupService getInstance() {
        return instance;
    }

    public void startService() throws JeusException {
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();
        DomainBackupType domainBackupType = domainDesc.getDomainBackupType();

        if (domainBackupType == null) {
            return;
        }

        // Unset values fall back to false and to no target node.
        backupOnBoot = domainBackupType.isSetBackupOnBoot() ? domainBackupType.getBackupOnBoot().booleanValue() : false;
        targetNode = domainBackupType.isSetNodeName() ? domainBackupType.getNodeName() : null;

        // A node name equal to this node's name keeps the backup local; isRemoteTarget is set to
        // true only here and is never reset.
        if (targetNode != null) {
            if (!targetNode.equals(NodeManagerService.getInstance().getMyNodeName())) {
                isRemoteTarget = true;
            }
        }

        // An absent or empty directory is resolved inside setBackupFile.
        String input = domainBackupType.getBackupDir();
        setBackupFile(input);
    }

    public void stopService() throws JeusException {
        // nothing to do
    }

    public boolean isStartOnBoot() {
        return true;
    }

    public void setStartOnBoot(boolean b) {
        // nothing to do
    }

    public String getServiceName() {
        return DomainBackupService.class.getName();
    }

    /**
     * Chooses where the zip is written. For a remote target the zip is built in the domains
     * directory, and the configured path (or NULL_DIR_PATH) is kept for the node manager. For a
     * local target the configured path, or the domains directory when none is given, is the final
     * location, and remoteDirPath is cleared. isRemoteTarget must already be set, so a call before
     * startService takes the local branch.
     */
    public void setBackupFile(String backupDirPath) {
        if (isRemoteTarget) {
            if (backupDirPath == null || backupDirPath.isEmpty()) {
                this.remoteDirPath = NULL_DIR_PATH;
            } else {
                this.remoteDirPath = backupDirPath;
            }

            // remote인 경우 원격지 복사 전에 로컬의 zip 파일이 임시 위치(domains 디렉토리)에 만들어져야 함.
            this.backupDir = new File(JeusEnvironment.currentServerContext().getDomainsDir());
        } else {
            if (backupDirPath == null || backupDirPath.isEmpty()) {
                backupDirPath = JeusEnvironment.currentServerContext().getDomainsDir();
            }
            this.remoteDirPath = null;
            this.backupDir = new File(backupDirPath);
        }
        // Example: a local target with no path and domains dir /x/domains gives
        // /x/domains/d1_packed.zip.
        this.backupFile = new File(backupDir, BACKUP_FILENAME);
    }

    public void setBackupOnBoot(boolean value) {
        this.backupOnBoot = value;
    }

    public void setBackupNode(String nodename) {
        this.targetNode = nodename;
    }

    /**
     * Does nothing unless backup-on-boot is enabled. The subject is captured here on the caller's
     * thread and handed to the pooled work.
     */
    public void backupOnBoot() {
        if (backupOnBoot) {
            // Creates the target directory so that the FileOutputStream in zipDomainFiles can open
            // the file.
            if (!backupFile.exists()) {
                backupFile.getParentFile().mkdirs();
            }
            ManagedThreadPool managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
            managedThreadPool.schedule(new backupWork(SecurityCommonService.getCurrentSubject()));
        }
    }

    /**
     * Work unit run by the system thread pool. It carries the caller's subject so the zip and the
     * transfer run under that identity.
     */
    class backupWork implements Work {
        Subject subject;

        public backupWork(Subject subject) {
            this.subject = subject;
        }

        public String getName() {
            return "BackupOnBoot";
        }

        public void release() {
        }

        /**
         * A failed zip is only printed, not thrown, and nothing is sent to a remote node.
         */
        public void run() {
            if (logger.isLoggable(JeusMessage_Domain._231_LEVEL)) {
                logger.log(JeusMessage_Domain._231_LEVEL, JeusMessage_Domain._231);
            }
            // Login happens before the try, and logout sits in finally, so the identity is dropped
            // from the pool thread however the work ends.
            SecurityCommonService.loginWithRuntimeException(subject);
            try {
                // Domain 의 파일들을 zip 압축한다
                boolean zipped = zipDomainFiles();

                // 타겟 노드가 원격 노드이면 zip 파일을 타겟 노드로 전송한다
                if (zipped && isRemoteTarget) {
                    sendZipToTargetNode();
                }
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }

    /**
     * Writes the whole domain tree into backupFile. Returns true on success and false on any
     * IOException, after printing its stack trace. An empty or unlistable domain root still yields
     * an archive holding the root's directory entry. Streams are closed in finally, and failures
     * while closing are ignored.
     */
    private boolean zipDomainFiles() {
        if (logger.isLoggable(JeusMessage_Domain._232_LEVEL)) {
            logger.log(JeusMessage_Domain._232_LEVEL, JeusMessage_Domain._232, backupFile.getAbsolutePath());
        }

        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        try {
            fos = new FileOutputStream(backupFile);
            zos = new ZipOutputStream(fos);
            File domainRootDir = new File(DOMAIN_ROOT_DIR);

            // list() returns null when the path is not a directory that can be listed.
            if (domainRootDir.list() == null || domainRootDir.list().length == 0) {
                // backup할 내용이 없어도 Domain 루트 디렉토리의 zip entry는 반드시 zip파일에 쓰여지게 처리함.
                String name = domainRootDir.getAbsolutePath().substring(DOMAINS_DIR.length() + 1);
                if (!name.endsWith(DIR_SEPARATOR_FOR_ZIP)) {
                    name += DIR_SEPARATOR_FOR_ZIP;
                }
                ZipEntry ze = new ZipEntry(name);
                zos.putNextEntry(ze);
            } else {
                zos = compressFiles(domainRootDir, zos);
            }
            // finish writes the zip central directory before the streams are closed.
            zos.finish();

            if (logger.isLoggable(JeusMessage_Domain._233_LEVEL)) {
                logger.log(JeusMessage_Domain._233_LEVEL, JeusMessage_Domain._233);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zos != null)
                    zos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                // Nothing to do.
            }
        }
    }

    /**
     * The local zip in the domains directory is deleted only after sendBackupToNode returns
     * normally. Any exception is only logged with the node name, and the local zip stays in place.
     */
    private void sendZipToTargetNode() {
        try {
            NodeManagerService.getInstance().sendBackupToNode(backupFile, targetNode, remoteDirPath);
            backupFile.delete();
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Domain._234_LEVEL)) {
                logger.log(JeusMessage_Domain._234_LEVEL, JeusMessage_Domain._234, targetNode);
            }
        }
    }

    /**
     * Recursively adds every regular file under root, reusing one 8 KB buffer, and returns the
     * stream it was given. Skips directories named servers, .uploded, .downloaded and .temp, the
     * backup directory itself, and files ending in .lck. Skipping the backup directory keeps the
     * archive being written out of itself. Directories get no entries of their own, so empty
     * subdirectories are absent from the archive.
     */
    private ZipOutputStream compressFiles(File root, ZipOutputStream zos) throws IOException {
        byte[] buffer = new byte[8192];
        FileInputStream in;

        for (File file : root.listFiles()) {
            if (file.isDirectory()) {
                String fileName = file.getName();

                if (fileName.equals("servers") || fileName.equals(".uploded") || fileName.equals(".downloaded") ||
                        fileName.equals(".temp") || backupDir.getAbsolutePath().equals(file.getAbsolutePath())) {
                    continue;
                }

                zos = compressFiles(file, zos);
            } else {
                if (file.getName().endsWith(".lck")) {
                    continue;
                }

                // Zip 엔트리 생성
                ZipEntry ze = new ZipEntry(file.getAbsolutePath().substring(DOMAINS_DIR.length() + 1));
                zos.putNextEntry(ze);

                in = new FileInputStream(file);
                try {
                    int numBytes = in.read(buffer);

                    // The loop ends when read returns -1 at end of file.
                    while (numBytes > 0) {
                        zos.write(buffer, 0, numBytes);
                        numBytes = in.read(buffer);
                    }
                } finally {
                    // Each input file is closed even if writing to the zip fails; the failure then
                    // propagates up to zipDomainFiles.
                    in.close();
                }
            }
        }

        return zos;
    }
}
