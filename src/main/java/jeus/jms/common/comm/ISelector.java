/*
 * Serially run selector contract: channels are added, updated and cancelled per I/O type, and the
 * selector is shut down.
 */
package jeus.jms.common.comm;

import jeus.jms.common.util.ISerialExecutable;

public interface ISelector extends ISerialExecutable {
    public void addSelectableChannelDirect(ChannelHandler channel, int ioType);

    public void addSelectableChannel(ChannelHandler channel, int ioType);

    public void updateSelectableChannel(ChannelHandler channel, int ioType);

    public void cancelSelectableChannel(ChannelHandler channel);

    public void cancelSelectableChannelImmediately(ChannelHandler channel);

    public void shutdown();
}
