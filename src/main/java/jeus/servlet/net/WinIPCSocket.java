package jeus.servlet.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * WebToB와 TCP방식의 Open IPC를 통한 통신방법을 사용하고 있음을 표시하기 위한  Socket
 */
public class WinIPCSocket extends Socket {
    /**
     * This is a plain TCP socket. The subtype only marks a WebToB open-IPC connection so it can be
     * told apart by its type.
     */
    public WinIPCSocket(String host, int port) throws UnknownHostException, IOException {
        super(host, port);
    }
}
