/*
 * Declares a message's wire state: its serialized packet as ByteBuffers, a completion flag, reset,
 * and event notification.
 */
package jeus.jms.server.comm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public interface WireHandle {
    void messageEvent(byte event);
    ByteBuffer[] getWiredPacket() throws IOException, SQLException;
    boolean isCompleted();
    void completed();
    void reset();
}
