package jeus.servlet.connector.protocol;

import jeus.servlet.connector.Constants;
import jeus.util.logging.JeusLogger;

/**
 * Chooses memory or file storage for a message from its expected size.
 */
public class MessageFactory {
    protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

    /**
     * 서버에서 메시지의 중간보관 저장소를 결정한다.
     * 크기가 Constants.FILE_PERSISTENT_MESSAGE_LOWER_BOUND 미만이면 메모리에 저장되고, 그 이상이면 파일에 저장된다.
     * @param initialSize 예상되는 메시지의 크기. -1인경우 크기가 정해지지 않은 메모리 메시지가 된다.
     * @return Message 오브젝트
     */
    public static Message createMessage(int initialSize) throws Exception {
        return createMessage(initialSize, null, null);
    }

    /**
     * 서버에서 메시지의 중간보관 저장소를 결정한다.  
     * 크기가 Constants.FILE_PERSISTENT_MESSAGE_LOWER_BOUND 미만이면 메모리에 저장되고, 그 이상이면 파일에 저장된다.
     * 파일에 저장될 때, 저장될 임시디렉토리는 Constants.FILE_PERSISTENT_MESSAGE_TEMP_DIRECTORY로 결정된다.
     * @param initialSize 예상되는 메시지의 크기. -1인경우 크기가 정해지지 않은 메모리 메시지가 된다.
     * @param prefix 임시파일을 생성위한 prefix
     * @param suffix 임시파일을 생성위한 suffix
     * @return Message 오브젝트
     */
    public static Message createMessage(int initialSize, String prefix, String suffix) throws Exception {
        Message message = null;

        // An unknown size (-1) always gets an in-memory message, whatever the file threshold.
        if (initialSize == -1) {
            message = new SimpleMessage();
        }
        else if (initialSize >= Constants.FILE_PERSISTENT_MESSAGE_LOWER_BOUND) {
            // File.createTempFile rejects prefixes shorter than three characters, so a short or
            // missing prefix is replaced.
            if (prefix == null || prefix.length() < 3)
                prefix = "servletmsg";
            if (suffix == null)
                suffix = ".tmp";

            message = new FileMessage(initialSize, prefix, suffix, Constants.FILE_PERSISTENT_MESSAGE_TEMP_DIRECTORY);
        }
        else {
            message = new SimpleMessage(initialSize);
        }

        // The message is initialized before it is returned. For a file message this creates the
        // temporary file, so I/O failures surface here as exceptions.
        message.initialize();

        return message;
    }
}
