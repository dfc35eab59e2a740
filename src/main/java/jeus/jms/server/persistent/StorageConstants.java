/*
 * Constants shared by persistent storage: header layout offsets, file access modes, special
 * transaction IDs and internal marker bytes.
 */
package jeus.jms.server.persistent;

public interface StorageConstants {
    int MAGIC_NUMBER = 0x76079759;

    int STORAGE_VERSION = 0x00050100;

    /**
     * storage header relevant definitions
     */
    int MAGIC_INDEX = 0;
    int VERSION_INDEX = MAGIC_INDEX + 4;
    int CONTROL_INFO_INDEX = VERSION_INDEX + 4;

    int STORAGE_INFO_LEN = CONTROL_INFO_INDEX;
    int CONTROL_INFO_LEN = 8;
    /**
     * The header is 16 bytes: a 4-byte magic at offset 0, a 4-byte version at 4, then 8 bytes of
     * control info from offset 8.
     */
    int STORAGE_HEADER = STORAGE_INFO_LEN + CONTROL_INFO_LEN;

    /**
     * storage access modes
     */
    String READ_ONLY_MODE = "r";
    String ASYNCHRONOUS_IO_MODE = "rw";
    String SYNCHRONOUS_IO_MODE = "rws";

    /**
     * transactional specific constants
     */
    long NON_TRANSACTIONAL = -1;
    long LOCAL_TRANSACTION = -2;

    /**
     * for internal constants
     */
    byte TARGET_EOF = 0;
    byte TARGET_INFO_NONE = 'O';
}
