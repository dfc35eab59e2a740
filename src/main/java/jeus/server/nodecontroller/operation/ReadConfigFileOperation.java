/*
 * Sends a configuration file to the client when it has changed since the modification time the
 * client already holds. The request carries the file path, an encoding and that time, and
 * ConfigFile decides whether the file changed. The reply starts with 1 or 0. After 1 come the
 * modification time, the encoding, the byte length and the bytes. A missing file is answered with
 * -1 and any other failure with -2.
 */
package jeus.server.nodecontroller.operation;

import java.io.FileNotFoundException;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.util.PermissionMaker;
import jeus.server.ConfigFile;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;

/**
 * 설정 파일을 읽기 위한 Operation
 * 파일이 변경된 경우 수정 시각, 인코딩과 내용을 전송한다.
 * 
 */

public final class ReadConfigFileOperation extends AbstractOperation {
    public ReadConfigFileOperation(NodeControllerSession session) {
        super(session);
        this.permission = PermissionMaker.makeResourcePermission(this.permissionName, "read_config");

        dataType = new DataType[]{DataType.SHORT, DataType.UTF, DataType.SHORT, DataType.UTF, DataType.LONG};
        opcode = OperationFactory.READ_CONFIG_FILE;
    }

    public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
        try {
            String configPath = (String) dataList.get(0);
            String encoding = (String) dataList.get(1);
            long modifiedtime = ((Long) dataList.get(2)).longValue();

            ConfigFile config = new ConfigFile(null, configPath, modifiedtime);
            config.setEncoding(encoding);
            boolean isChanged = config.readConfigFile();

            handler.write(Integer.valueOf(isChanged ? 1:0));
            if (isChanged) {
                handler.write(Long.valueOf(config.lastModified()));

                encoding = config.getEncoding();
                handler.write(encoding);
                // The content is encoded with the encoding ConfigFile reports, which may differ
                // from the requested one. That same name is sent just before, so the client can
                // decode the bytes.
                byte[] content = config.getContent().getBytes(encoding);

                handler.write(Integer.valueOf(content.length));
                handler.write(content);
            }
        } catch (FileNotFoundException e) {
            handler.write(Integer.valueOf(-1));
        } catch (Exception e) {
            handler.write(Integer.valueOf(-2));
        }
    }
}
