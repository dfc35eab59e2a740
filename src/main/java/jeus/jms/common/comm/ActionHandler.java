/*
 * Contract for the work run when a channel becomes ready: it reports whether it should run on
 * another thread and whether its work is finished, and it reacts to socket replacement, closing
 * and shutdown.
 */
package jeus.jms.common.comm;

import java.nio.channels.SocketChannel;

import jeus.jms.common.util.ISerialExecutable;

public interface ActionHandler extends ISerialExecutable {
    public boolean needDelegation();

    public boolean isCompleted();

    public void updateSocket(SocketChannel socket);

    public void channelClosed();

    public void asyncClosed();

    public void prepareShutdown();

    public void shutdown();
}
