/*
 * Sends a file from the node to the client. The request is a length-prefixed file name, resolved
 * to a node-dependent path. The reply is the file size as an int, followed by the whole file as a
 * read-only memory-mapped buffer, or -1 alone when the file cannot be opened. A missing file is
 * logged rather than rethrown, and the channel is closed in finally on every path.
 */
package jeus.server.nodecontroller.operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.server.util.ServerUtil;
import jeus.util.message.JeusMessage_Manager;

public final class RftpOperation extends AbstractOperation {
    public RftpOperation(NodeControllerSession node) {
        super(node);
        this.permission = PermissionMaker.makeResourcePermission(this.permissionName, "rftp");
        dataType = new jeus.server.nodecontroller.operation.DataType[] {DataType.SHORT, DataType.UTF};
        opcode = OperationFactory.RFTP;
    }

    public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
        FileChannel in = null;
        String fileName = (String) dataList.get(0);
        if (logger.isLoggable(JeusMessage_Manager._211_LEVEL)) {
            logger.log(JeusMessage_Manager._211_LEVEL, JeusMessage_Manager._211, fileName);
        }

        try {
            fileName = ServerUtil.getNodeDependentPath(fileName);
            File rftpFile = new File(fileName);
            try {
                in = new FileInputStream(rftpFile).getChannel();
            } catch (FileNotFoundException e) {
                handler.write(Integer.valueOf(-1));
                // Thrown only to reach the catch below, which logs it; the client has already
                // received its -1.
                throw new JeusServerException(JeusMessage_Manager._212, fileName);
            }

            long size = rftpFile.length();
            handler.write(Integer.valueOf((int) size));
            // An empty file gets its size 0 and no buffer, since there is nothing to map.
            if (size > 0) {
                MappedByteBuffer bbuf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
                // the converters flip the buffer they are handed, as one just filled
                bbuf.position((int) size);
                handler.write(bbuf);
            }
        } catch (JeusServerException e) {
            if (logger.isLoggable(JeusMessage_Manager._215_LEVEL)) {
                logger.log(JeusMessage_Manager._215_LEVEL, JeusMessage_Manager._215, e);
            }
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }
}
