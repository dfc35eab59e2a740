/*
 * Receives a file pushed to the node, writes it under a node-dependent path, and can unpack it as
 * an EJB jar afterward. getNextDataLength tells the reader how many bytes to take next, and
 * parseData decodes them into dataList; the BOOLEAN flag can skip the client jar fields. On the
 * first chunk, execute opens and locks the destination, then writes each chunk. While bytes
 * remain, it hands the open channel, lock and names to an FtpContinuedOperation. handleError
 * undoes a transfer that has not finished.
 */
package jeus.server.nodecontroller.operation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.spi.LoginService;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.server.util.ServerUtil;
import jeus.util.JarExtractor;
import jeus.util.message.JeusMessage_Manager;

/**
 전송받은 파일을 노드에 기록하는 Operation.
 남은 데이터가 있으면 FtpContinuedOperation을 생성한다. 

 @see AbstractOperation
 @see FtpContinuedOperation
*/
public class FtpOperation extends AbstractOperation {
    /**
     * Platform file separator. Only its first character is used, to split the written path into
     * directory and file name for extraction.
     */
    private static final String fs = System.getProperty("file.separator");
    private static final char fsc = fs.charAt(0);

    protected String fileName = null;
    protected String clientJar = null;
    protected File ftpFile = null;
    protected FileChannel destination;
    protected FileLock fileLock;
    protected JarExtractor extractor = new JarExtractor();

    /**
     * Largest chunk taken per BYTEARRAY read, 262144 bytes. remainFileSize counts down from the
     * announced file size as chunks arrive.
     */
    protected int bufferSize = 1024 * 256;
    protected int remainFileSize = 0;

    protected FtpContinuedOperation nextOperation;
    protected boolean done = false;

    public FtpOperation(NodeControllerSession node) {
        super(node);
        this.permission = PermissionMaker.makeResourcePermission(this.permissionName, "ftp");

        // Wire layout: name length, file name, extract flag, client jar name length, client jar
        // name, file size, then one chunk of file bytes.
        dataType = new DataType[]{DataType.SHORT, DataType.UTF, DataType.BOOLEAN, DataType.SHORT, DataType.UTF, DataType.INT, DataType.BYTEARRAY };
        opcode = OperationFactory.FTP;
    }

    public int getNextDataLength() {
        switch (dataType[dataIndex]) {
        case INT:
            return 4;
        case SHORT:
            return 2;
        case LONG:
            return 8;
        case BOOLEAN:
            return 1;
        case UTF:
            return nextDataLength;
        case BYTEARRAY:
            // A chunk is the smaller of the buffer and what is left. For a 600000-byte file the
            // first read is 262144 bytes, leaving 337856 for the continued operation.
            return (bufferSize < remainFileSize) ? bufferSize : remainFileSize;
        default:
            throw new RuntimeException("invalid DataType");
        }
    }

    public void parseData(byte[] data) {
        switch (dataType[dataIndex]) {
        case INT:
            // Big-endian 32-bit value: bytes 00 03 00 00 give 196608. It is the file size, so it
            // seeds both the next read length and the countdown.
            int i = ((data[0] & 0xff) << 24)
                    + ((data[1] & 0xff) << 16)
                    + ((data[2] & 0xff) << 8)
                    + (data[3] & 0xff);
            nextDataLength = i;
            remainFileSize = i;
            break;
        case SHORT:
            int s = ((data[0] & 0xff) << 8) + (data[1] & 0xff);
            nextDataLength = s;
            break;
        case BOOLEAN:
            if (data[0] == 0) {
                /* not to be extracted: skip the client jar's length and name fields and store no name */
                dataIndex+=2;
                dataList.add(null);
            }
            break;
        case UTF:
            dataList.add(convertUTFtoString(data));
            break;
        case BYTEARRAY:
            // Each chunk is stored followed by the count still missing after it, and execute reads
            // them back as that pair.
            remainFileSize -= data.length;
            dataList.add(data);
            dataList.add(remainFileSize);
            break;
        }
        dataIndex++;
    }

    public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
        byte[] fileBuffer;

        // A null ftpFile marks the first chunk of a transfer, so dataList also holds the file name
        // and client jar name ahead of the chunk.
        if (ftpFile == null) {
            fileName = (String) dataList.get(0);
            if (logger.isLoggable(JeusMessage_Manager._209_LEVEL)) {
                logger.log(JeusMessage_Manager._209_LEVEL, JeusMessage_Manager._209, fileName);
            }
            clientJar = (String) dataList.get(1);
            fileBuffer = (byte[]) dataList.get(2);
            remainFileSize = ((Integer) dataList.get(3)).intValue();

            fileName = ServerUtil.getNodeDependentPath(fileName);
            ftpFile = new File(fileName);
            ftpFile.getParentFile().mkdirs();
            destination = new FileOutputStream(ftpFile).getChannel();
            // The lock covers the whole transfer and is passed on with the channel. It is released
            // when the last chunk is written or in handleError.
            fileLock = destination.lock();
        } else {
            fileBuffer = (byte[]) dataList.get(0);
            remainFileSize = ((Integer) dataList.get(1)).intValue();
        }

        ByteBuffer buf = ByteBuffer.allocate(fileBuffer.length);
        buf.put(fileBuffer);
        buf.flip();

        // A channel write may take only part of the buffer, so this loops until every byte is out.
        while(buf.remaining() > 0) {
            destination.write(buf);
        }

        if (remainFileSize == 0) {
            /* this is last file ftp */
            if (fileLock != null) {
                fileLock.release();
                fileLock = null;
            }
            destination.close();
            /* extract jar file (its client jar name is "" when it has none) */
            if (clientJar != null) {
                // Extraction goes into the file's own directory: /a/b/app.jar unpacks into /a/b. A
                // name with no separator is not extracted.
                int n = fileName.lastIndexOf(fsc);
                if (n != -1) {
                    extractor.unJarEJB(fileName, fileName.substring(0, n), clientJar);
                }
            }
            try {
                handler.write(Boolean.valueOf(true));
            } catch (java.io.IOException e) {
            }
            done = true;
        } else {	// continued
            // This uses the field that only nextOperation() assigns, so that method has to run
            // before execute whenever bytes remain.
            nextOperation.activate(fileName, clientJar, ftpFile, destination, fileLock);
        }
    }

    /**
     * 원격 클라이언트에 실패를 알린다.
     * 내려보낸 FtpFile을 삭제한다.
     *
     * @param e the exception that caused the failure
     */
    @Override
    public void handleError(StreamHandlerImpl handler, Exception e) {
        // After a completed transfer nothing is undone. Otherwise the lock is released, the
        // partial file deleted and false sent, and any further failure is ignored.
        if (done) return;
        if (logger.isLoggable(JeusMessage_Manager._210_LEVEL)) {
            logger.log(JeusMessage_Manager._210_LEVEL, JeusMessage_Manager._210, e);
        }
        try {
            if (fileLock != null) {
                fileLock.release();
                fileLock = null;
            }
            if (destination != null)
                destination.close();
            if (ftpFile != null)
                ftpFile.delete();
            handler.write(Boolean.valueOf(false));
            LoginService.logout();
        } catch (Exception ex) {
        }
    }

    public Operation nextOperation() {
        // Built from the countdown left after parsing. It is returned only while bytes remain;
        // otherwise the superclass's next operation is used.
        nextOperation = new FtpContinuedOperation(session, remainFileSize);
        if (remainFileSize == 0) {
            return super.nextOperation();
        } else {
            return nextOperation;
        }
    }
}
