package jeus.server.filetransfer;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_Server.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import jeus.io.protocol.ssl.SSLConfig;
import jeus.net.SocketProxy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.server.util.ServerUtil;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.net.NetworkConstants;

/**
 * This is a class for uploading Deployment Plan file.
 */
public class DeploymentPlanSynchronizer {
    /**
     * the service ID of the file transfer operation on the server-side socket transport layer.
     */
    public static final String FILE_TRANSFER_ID = "FileTransfer";

    /**
     * One synchronizer per target host. An entry is removed when its connection is closed, so the
     * next getInstance for that host builds a new instance.
     */
    private static final ConcurrentHashMap<HostInfo, DeploymentPlanSynchronizer> hostInfoToDeploymentPlanSynchronizerMap = new ConcurrentHashMap<HostInfo, DeploymentPlanSynchronizer>();

    /**
     * the jeus logger.
     */
    public static JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger("jeus.filetransfer");

    /**
     * the timeout value used when uploading/downloading deployment plan. (1m)
     */
    private final static int ftpTO = 1 * 60 * 1000;

    /**
     * the fileTransferClient magic number.
     */
    private static final int MAGIC_NUMBER = 973630;

    /**
     * the success code to be replied when authentication succeeded. if not 0,
     * authentication failed.
     */
    private static final int AUTHENTICATION_SUCCESS = 0;

    /**
     * the success code to be replied when authorization succeeded. if not 0,
     * authorization failed.
     */
    private static final int AUTHORIZATION_SUCCESS = 0;

    /**
     * the maximum size of file buffer.
     */
    private final int fileBufferSize = 64 * 4096;

    /**
     * the host information of server being target. (IP, port, etc)
     */
    private HostInfo hostInfo;

    /**
     * the subject to be used when communicating with the server being target.
     */
    private Subject subject;

    /**
     * the socket connection to the server being target.
     */
    private Socket socket;

    /**
     * the DataInputStream to read the response from the server being target.
     */
    private DataInputStream input;

    /**
     * the DataOutputStream to send the request to the server being target.
     */
    private DataOutputStream output;

    /**
     * the Lock for synchronizing the operations. (sending files)
     */
    private ReentrantLock operationLock = new ReentrantLock();

    /**
     * whether is connected to the server being target.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean();

    /**
     * whether both are on same machine (if true, this side and the server being
     * target are on same machine. I.E. the same local disk).
     */
    private boolean isSameMachine;

    /**
     * A null subject is replaced by the current subject at construction time, not at send time.
     */
    private DeploymentPlanSynchronizer(HostInfo hostInfo, Subject subject) {
        this.hostInfo = hostInfo;
        this.subject = subject;
        if (subject == null) {
            this.subject = SecurityCommonService.getCurrentSubject();
        }
    }

    /**
     * Uses a null subject, which the constructor replaces with the current subject.
     */
    public static DeploymentPlanSynchronizer getInstance(HostInfo hostInfo)
            throws Exception {
        return getInstance(hostInfo, null);
    }

    /**
     * to create a DeploymentPlanSynchronizer instance.
     *
     * @param hostInfo host information of the server being target.
     * @param subject  the subject to be used when connecting to the server
     *                 being target.
     * @return the generated DeploymentPlanSynchronizer object.
     * @throws Exception
     */
    public static DeploymentPlanSynchronizer getInstance(HostInfo hostInfo,
                                                         Subject subject) throws Exception {
        // If an instance already exists for this host, it is returned unchanged and the subject
        // passed here is ignored. The connection is checked again at the start of each sendFile.
        DeploymentPlanSynchronizer deploymentPlanSynchronizer = hostInfoToDeploymentPlanSynchronizerMap
                .get(hostInfo);
        if (deploymentPlanSynchronizer == null) {
            DeploymentPlanSynchronizer deploymentPlanSynchronizerToAdd = new DeploymentPlanSynchronizer(
                    hostInfo, subject);
            deploymentPlanSynchronizer = hostInfoToDeploymentPlanSynchronizerMap
                    .putIfAbsent(hostInfo, deploymentPlanSynchronizerToAdd);
            // A null result means this thread's instance won the putIfAbsent race. Only the winner
            // connects, so concurrent callers for the same host never open two sockets during
            // creation.
            if (deploymentPlanSynchronizer == null) {
                deploymentPlanSynchronizer = hostInfoToDeploymentPlanSynchronizerMap
                        .get(hostInfo);
                deploymentPlanSynchronizer.checkConnection();
            }
        }

        return deploymentPlanSynchronizer;
    }

    /**
     * Read-only view backed by the live map. Entries still appear and disappear as instances
     * connect and close.
     */
    public static Map<HostInfo, DeploymentPlanSynchronizer> getHostInfoToDeploymentPlanSynchronizerMap() {
        return Collections.unmodifiableMap(hostInfoToDeploymentPlanSynchronizerMap);
    }

    /**
     * Does nothing when already connected. isConnected is set only after the authentication reply
     * succeeds, so a failed handshake leaves it false.
     */
    private void connect() throws Exception {
        if (!isConnected.get()) {
            InetAddress localServerInetAddress = NetworkConstants.LOCAL_INETADDRESS;
            InetAddress requestedServer = NetworkConstants.getByName(hostInfo.getHostname());

            if (localServerInetAddress.equals(requestedServer)) {
                isSameMachine = true;
                if (logger.isLoggable(_200_LEVEL))
                    logger.log(_200_LEVEL, _200, hostInfo);
            }

            // The server's own SSL config is cloned before being switched to client mode, so the
            // shared instance is not altered. With no current server context
            // (IllegalStateException), system properties are used. A null config gives a plain
            // socket.
            SSLConfig sslConfig;
            try {
                sslConfig = JeusEnvironment.currentServerContext().getSSLConfig();
                if (sslConfig != null) {
                    sslConfig = (SSLConfig) sslConfig.clone();
                    sslConfig.setUseClientMode(true);
                }
            } catch (IllegalStateException ignore) {
                sslConfig = SSLConfig.createWithSystemProperties();
            }

            SSLContext sslContext = null;
            if (sslConfig != null)
                sslContext = sslConfig.getSSLContext();

            // Connects with a 10 second timeout through the service ID that FileTransfer registers
            // on the server side.
            this.socket = SocketProxy.getConnection(hostInfo.getHostname(), hostInfo.getPort(), FILE_TRANSFER_ID, 10 * 1000, false, sslContext);

            try {
                this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 8192));
                this.output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 8192));

                // Handshake order: magic number, subject length and bytes, then one int reply. It must
                // finish before any opcode is sent.
                writeHeaderConnected(subject);
                readHeaderConnected();
            } catch (Exception e) {
                close();
                throw e;
            }

            if (logger.isLoggable(_201_LEVEL))
                logger.log(_201_LEVEL, _201, hostInfo);

            isConnected.set(true);
        }
    }

    /**
     * to check the connection status with the server being target.
     *
     * @throws Exception
     */
    private void checkConnection() throws Exception {
        // A live connection is probed with PING and must answer with an authorization int. On
        // IOException the instance is closed and a fresh connection is made. Other exceptions
        // propagate.
        if (isConnected.get()) {
            try {
                // send the OPCode.
                this.output.writeInt(FileTransferOPcode.PING.getOpCode());
                this.output.flush();

                // check the authorization
                checkAuthorization();

                // return if OK
                return;
            } catch (IOException e) {
                close();
                if (logger.isLoggable(_202_LEVEL))
                    logger.log(_202_LEVEL, _202, hostInfo);
            }
        }

        // if here, need re-connect
        connect();
        hostInfoToDeploymentPlanSynchronizerMap.putIfAbsent(hostInfo, this);
    }

    /**
     * to send the authentication information.
     *
     * @param subject the Subject object to be used as authentication
     *                information.
     * @throws Exception generalized exceptions may be thrown.
     */
    private void writeHeaderConnected(Subject subject) throws Exception {
        // write "magic number".
        this.output.writeInt(MAGIC_NUMBER);

        String serverAddress = hostInfo.composeServerAddress();

        // Set before the subject is serialized, so the security client targets this server.
        SecurityCommonService.setDefaultSecurityClient(serverAddress);

        // write the marshalled subject.
        byte[] serializedSubject = subject.serialize();
        // If the subject serializes to null, the current thread's subject is sent instead. Any
        // failure there is wrapped as a SecurityException.
        if (serializedSubject == null) {
            try {
                serializedSubject = SecurityCommonService
                        .getCurrentSubjectSerialized();
            } catch (Throwable e) {
                throw new jeus.security.base.SecurityException(
                        "Internal exception", e);
            }
        }
        this.output.writeInt(serializedSubject.length);
        this.output.write(serializedSubject);
        this.output.flush();
    }

    /**
     * to read the response from the server being target.
     *
     * @throws IOException an exception occurs while processing.
     */
    private void readHeaderConnected() throws IOException {
        // Any nonzero reply means failure. There is no further detail on the wire.
        int result = this.input.readInt();

        // if not success, throws exception.
        if (result != AUTHENTICATION_SUCCESS) {
            throw new IOException("failed to authenticate.");
        }
    }

    /**
     * to check the authorization.
     *
     * @throws IOException an exception occurs while sending and verifying the
     *                     authorization information.
     */
    private void checkAuthorization() throws IOException {
        int result = this.input.readInt();

        // if not success, throws exception.
        if (result != AUTHORIZATION_SUCCESS) {
            throw new IOException("failed to authorize.");
        }
    }

    /**
     * to send the file using this instance.
     *
     * @param sourceFileName      the source file name.
     * @param destinationFileName the destination file name.
     * @param forcibly            whether to force the upload on the server being target.
     * @throws IOException Either we have not connected to the server being target, ot this cannot get a
     *                     proper response from the server being target.
     */
    public void sendFile(String sourceFileName, String destinationFileName,
                         boolean forcibly) throws IOException {
        // Held for the whole request/response exchange, so calls from different threads never
        // interleave bytes on the shared streams. Released in finally.
        this.operationLock.lock();
        FileInputStream fin = null;

        try {
            checkConnection();

            if (logger.isLoggable(_239_LEVEL))
                logger.log(_239_LEVEL, _239, sourceFileName,
                        destinationFileName);

            // try to resolve DAS_DEPENDENT paths.
            if (JeusEnvironment.isServerContext()) {
                // DAS-dependent paths are resolved only inside a server context. Elsewhere the
                // name is used as given.
                sourceFileName = ServerUtil
                        .getDasDependentPath(sourceFileName);
            }

            File sourceFile = new File(sourceFileName);

            // Checked before the upload opcode is written, so a missing file does not leave a
            // half-written request.
            if (!sourceFile.exists()) {
                throw new FileNotFoundException(getMessage(_212, new Object[]{sourceFileName}));
            }

            // Upload exchange: opcode and header out; then authorization int, needToDownload,
            // canInstall in. After that comes either samePath (same machine) or the file bytes
            // followed by a boolean result.
            this.output.writeInt(FileTransferOPcode.DEPLOYMENT_PLAN_UPLOAD
                    .getOpCode());

            writeFTPHeader(sourceFile, destinationFileName,
                    forcibly);

            // a receiving timeout is needed while waiting for the response.
            this.socket.setSoTimeout(ftpTO);

            // get response of "the client authorized?"
            checkAuthorization();

            // whether the file has to be transferred at all.
            boolean needToDownload = this.input.readBoolean();

            // The peer does not need the file, so nothing more is read or sent.
            if (!needToDownload) {
                if (logger.isLoggable(_240_LEVEL))
                    logger.log(_240_LEVEL, _240, destinationFileName);

                return;
            }

            // whether the server being target accepts the file.
            boolean canInstall = this.input.readBoolean();
            if (!canInstall) {
                if (logger.isLoggable(_290_LEVEL))
                    logger.log(_290_LEVEL, _290);

                // Wrapped into an IOException by the catch below and closes the connection.
                throw new Exception("Sending the deployment plan to Domain Administration Server failed. See the Domain Administration Server logs.");
            }

            // if both sides are on the same machine, no file data is sent.
            if (this.isSameMachine) {
                // The header already carried the absolute source path. samePath only chooses which
                // message is logged.
                boolean samePath = this.input.readBoolean();

                if (samePath) {
                    if (logger.isLoggable(_278_LEVEL))
                        logger.log(_278_LEVEL, _278, sourceFileName);
                } else {
                    if (logger.isLoggable(_279_LEVEL))
                        logger.log(_279_LEVEL, _279, destinationFileName,
                                sourceFileName);
                }

                return;
            }

            // 0 disables the read timeout while streaming. The one-minute timeout is restored only
            // for the final reply.
            this.socket.setSoTimeout(0);

            byte[] fileBuffer = new byte[fileBufferSize];
            fin = new FileInputStream(sourceFile);
            // The size is re-read here. If the file shrinks below it, read returns -1 and the loop
            // fails instead of sending short data.
            long remainingSize = sourceFile.length();

            while (remainingSize > 0) {
                int position = fin.read(fileBuffer);

                if (position <= 0) {
                    throw new IOException("unexpected EOF for the file ["
                            + sourceFileName + "]");
                }

                remainingSize -= position;
                this.output.write(fileBuffer, 0, position);
            }

            this.output.flush();
            this.socket.setSoTimeout(ftpTO);
            boolean result = this.input.readBoolean();

            this.socket.setSoTimeout(0);

            if (!result) {
                throw new IOException("The configuration file={0}, configuration file list={1}.");
            }

            if (logger.isLoggable(_280_LEVEL))
                logger.log(_280_LEVEL, _280, sourceFileName);
        } catch (Exception e) {
            // Any failure closes the connection and drops it from the map, so the next getInstance
            // reconnects. Non-IO exceptions are wrapped.
            if (logger.isLoggable(_282_LEVEL))
                logger.log(_282_LEVEL, _282, e);
            close();

            if (e instanceof IOException)
                throw (IOException) e;
            else
                throw new IOException(e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ignore) {
                }
            }
            operationLock.unlock();
        }
    }

    /**
     * to write the header information for uploading file. <br>
     * the body, file data, will be sent by <code>sendFile</code> method.
     *
     * @param sourceFile
     * @param destrinationFileName the destination file name.
     * @param forcibly             whether to force the upload on the server being target.
     * @throws IOException
     */
    private void writeFTPHeader(File sourceFile, String destrinationFileName,
                                boolean forcibly) throws IOException {
        // Header order must match the reader: destination name, absolute source path,
        // last-modified long, isSameMachine, forcibly, size int. writeUTF rejects strings above
        // 65535 encoded bytes.
        this.output.writeUTF(destrinationFileName);
        this.output.writeUTF(sourceFile.getAbsolutePath());
        long lastModifiedTime = sourceFile.lastModified();

        this.output.writeLong(lastModifiedTime);
        this.output.writeBoolean(this.isSameMachine);
        this.output.writeBoolean(forcibly);

        int fileSize = (int) sourceFile.length();

        this.output.writeInt(fileSize);
        this.output.flush();
    }

    /**
     * to disconnect from the server being target.
     *
     * @throws IOException Cannot close the socket properly.
     */
    public void disconnect() throws IOException {
        // The socket is closed even if writing the opcode fails.
        try {
            this.output.writeInt(FileTransferOPcode.DISCONNECT.getOpCode());
            this.output.flush();
        } finally {
            close();
        }
    }

    /**
     * to close the socket, and other allocated instances.
     */
    private synchronized void close() {
        // Each shutdown step ignores its own failure so the later steps still run. The connected
        // flag and the map entry are cleared even when no socket was ever opened.
        if (this.socket != null) {
            try {
                this.socket.shutdownInput();
            } catch (Exception ignore) {
                // no need to log.
            }

            try {
                this.socket.shutdownOutput();
            } catch (Exception ignore) {
                // no need to log.
            }

            try {
                this.socket.close();
            } catch (IOException ignore) {
                // no need to log.
            }
        }

        this.isConnected.set(false);
        hostInfoToDeploymentPlanSynchronizerMap.remove(hostInfo, this);
    }
}
