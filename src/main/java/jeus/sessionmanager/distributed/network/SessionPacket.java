package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.io.Serializable;

import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session3;

/**
 * Packet exchanged between session servers. Magic, opcode, version, flag and contents length live
 * in the inner header; error code, contents and session ID are kept on the packet itself.
 */
public class SessionPacket implements Serializable, SCConstants {
    String sessionManagerName;

    private SessionPacketHeader header = new SessionPacketHeader();
    private int errorCode;
    private byte[] contents;
    private String sessionID;

    /**
     * Only the session manager name is needed
     *
     * @param opcode
     * @param sessionManagerName
     * @return a Session Packet with the given opcode and session manager name
     */
    public static SessionPacket makeSessionPacket
    (int opcode, String sessionManagerName) {
        SessionPacket packet = new SessionPacket();
        packet.setOpcode(opcode);
        packet.setSessionManagerName(sessionManagerName);
        // resetContents also sets the flag to 0, so the flag must be set after it. Swapping these
        // two lines would send flag 0.
        packet.resetContents();
        packet.setFlag(1);
        return packet;
    }

    public static SessionPacket makeLoginInfoBackupPacket(String sessionManagerName, int sessionCount,
                                                          SessionByteArrayOutputStream backupSbaos) {
        SessionPacket packet = new SessionPacket();
        packet.setSessionManagerName(sessionManagerName);
        packet.setOpcode(516);
        packet.resetContents();
        // Here the flag carries the session count rather than 1. The length comes from the
        // stream's count and not from the array, so only the first count bytes of the returned
        // array are meant to be read.
        packet.setFlag(sessionCount);
        packet.setContents(backupSbaos.getByteArray());
        packet.setContentsLength(backupSbaos.getCount());
        return packet;
    }

    /**
     * This method makes a Session Packet which includes the session manager name,
     * the session count as flag and contents.
     *
     * @return a Session Packet with the session manager name, session count and contents
     */
    public static SessionPacket makeSessionPacket
    (String sessionManagerName, int sessionCount, SessionByteArrayOutputStream backupSbaos) {
        SessionPacket packet = new SessionPacket();
        packet.setSessionManagerName(sessionManagerName);
        packet.setOpcode(259);
        packet.resetContents();
        packet.setFlag(sessionCount);
        packet.setContents(backupSbaos.getByteArray());
        packet.setContentsLength(backupSbaos.getCount());
        return packet;
    }

    /**
     * Used to send session contents for the given session manager.
     *
     * @param opcode
     * @param sessionManagerName
     * @param contents
     * @return session packet containing contents and session manager name.
     */
    public static SessionPacket makeSessionPacket(int opcode, String sessionManagerName, byte[] contents) {
        SessionPacket packet = new SessionPacket();
        packet.setSessionManagerName(sessionManagerName);
        packet.setOpcode(opcode);
        packet.resetContents();
        packet.setContents(contents);
        // contents must not be null; a null array throws NullPointerException here, after the
        // packet has been partly filled.
        packet.setContentsLength(contents.length);
        return packet;
    }

    public String getSessionManagerName() {
        return sessionManagerName;
    }

    public void setSessionManagerName(String sessionManagerName) {
        this.sessionManagerName = sessionManagerName;
    }

    public int getContentsLength() {
        return header.getContentsLength();
    }

    public void setContentsLength(int len) {
        header.setContentsLength(len);
    }

    public void resetContents() {
        contents = null;
        setContentsLength(0);
        setFlag(0);
    }

    public int getMagic() {
        return header.getMagic();
    }

    /**
     * Restores the value the header constructor sets; checkMagic rejects any other value.
     */
    public void setMagic() {
        header.setMagic(10027528);
    }

    public void checkMagic() throws IOException {
        int magic = getMagic();

        // The magic must equal the value set by the header constructor and setMagic. A mismatch
        // fails with the received value shown in hex.
        if (magic != 10027528)
            throw new IOException(
                    ErrorMsgManager.getLocalizedString(
                            JeusMessage_Session3._37037,
                            Integer.toHexString(magic)));
    }

    public void checkVersion() throws IOException {
        int version = getVersion();

        // The version must equal 1, the value every new header starts with. The message reports
        // the received and the expected version.
        if (version != 1)
            throw new IOException(
                    ErrorMsgManager.getLocalizedString(
                            JeusMessage_Session3._37038,
                            new String[]{String.valueOf(version) , String.valueOf(1)}));
    }

    public String getName() {
        return sessionManagerName;
    }

    public void setName(String sessionManagerName) {
        // A null name is ignored and the current name is kept. setSessionManagerName, by contrast,
        // stores null.
        if (sessionManagerName == null) return;
        this.sessionManagerName = sessionManagerName;
    }

    static String getErrorMessage(int no) {
        // Only codes 0 to 5 index ERRCODE. Negative or larger codes return "unknown : " plus the
        // code instead of going out of bounds, e.g. "unknown : 7".
        if (no >= 0 && no < 6) {
            return ERRCODE[no];
        } else {
            return "unknown : " + no;
        }
    }

    public int getOpcode() {
        return header.getOpcode();
    }

    public void setOpcode(int opcode) {
        header.setOpcode(opcode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getVersion() {
        return header.getVersion();
    }

    public void setVersion(int version) {
        header.setVersion(version);
    }

    public int getFlag() {
        return header.getFlag();
    }

    public void setFlag(int flag) {
        header.setFlag(flag);
    }

    public byte[] getContents() {
        return contents;
    }

    public void setContents(byte[] contents) {
        this.contents = contents;
    }

    /**
     * Validates a received message. Anything that is not a SessionPacket throws
     * ClassCastException. Magic is checked before version, and either mismatch throws IOException.
     */
    public static SessionPacket recv(Object rspMessage) throws Exception {
        SessionPacket sessionPacket = (SessionPacket) rspMessage;
        sessionPacket.checkMagic();
        sessionPacket.checkVersion();
        return sessionPacket;
    }

    /**
     * This class is used for containing information related to Header
     * of a Packet.
     *
     * Members acting as Header: magic, opcode, version, flag, contentsLength.
     */
    private class SessionPacketHeader
            implements SCConstants, Serializable {
        /**
         * Packet magic number<br>
         */
        private int magic;

        /**
         * Indicates operation code<br>
         * <p>
         * This value is the operation code that remote server should process
         */
        private int opcode;

        /**
         * Packet version<br>
         */
        private int version;

        /**
         * Packet flag
         */
        private int flag;

        /**
         * contents length<br>
         * <p>
         * A value of Length of available contents in the Packet.<br>
         */
        private int contentsLength;

        /**
         * constructor of this class
         */
        private SessionPacketHeader() {
            // Every new packet starts with the expected magic and version, so packets built
            // locally pass recv's checks with no further setup.
            setMagic(10027528);
            setVersion(1);
        }

        public int getMagic() {
            return magic;
        }

        public void setMagic(int magic) {
            this.magic = magic;
        }

        public int getOpcode() {
            return opcode;
        }

        public void setOpcode(int opcode) {
            this.opcode = opcode;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getContentsLength() {
            return contentsLength;
        }

        public void setContentsLength(int contentsLength) {
            this.contentsLength = contentsLength;
        }
    }
}
