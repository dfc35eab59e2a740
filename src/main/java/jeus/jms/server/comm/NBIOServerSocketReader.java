/*
 * Reads framed messages from a non-blocking channel in three stages: the magic number, the message
 * size and the body. When any stage returns false, process returns. The verified and sized flags
 * let the next run resume after the stages already done.
 */
package jeus.jms.server.comm;

import java.io.IOException;
import java.util.logging.Level;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.ChannelStatus;
import jeus.util.logging.JeusLevel;

public class NBIOServerSocketReader extends ServerSocketReader {
  public NBIOServerSocketReader(ChannelHandler dispatcher) {
    super(dispatcher);
  }

  public void run() {
    try {
      process();
    } catch (IOException t) {
      // Errors on an entry that is already closed are not logged, but channelClosed runs in every
      // error case.
      if (!dispatcher.isClosed()) {
        logger.log(Level.SEVERE, dispatcher + " [" + 
          dispatcher.getAddress() + "] is closed by " + t.toString());
      }
      channelClosed();
    } catch (Throwable t) {
      if (!dispatcher.isClosed()) {
        logger.log(Level.SEVERE, "unexpected exception occurred", t);
      }
      channelClosed();
    }
  }

  protected void process() throws IOException {
    while (!status.isStatus(ChannelStatus.CLOSED) && handleMagicNumber() &&
      handleMessageSize() && handleMessage()) {
    }
  }

  protected boolean handleMagicNumber() throws IOException {
    logger.debug(" ---- [NBIOServerSocketReader/handleMagicNumber] ");
    // Skipped once verified is set; otherwise both reserve(4) and readMagicNumber must return
    // true.
    return verified || reserve(4) && 
      readMagicNumber();
  }

  protected boolean handleMessageSize() throws IOException {
    logger.debug(" ---- [NBIOServerSocketReader/handleMessageSize] ");
    return sized || reserve(8) && 
      readMessageSize();
  }

  protected boolean handleMessage() throws IOException {
    logger.debug(" ---- [NBIOServerSocketReader/handleMessage] ");
    return reserve(msgLength, 2) && 
      readMessage();
  }

  protected void prepareNextMessage() {
    // Compacting keeps any bytes already read past this message, and clearing both flags makes the
    // next pass start at the magic number.
    buffer.compact();
    verified = false;
    sized = false;
    if (logger.isLoggable(JeusLevel.DEV)) {
      logger.debug(" ------ [NBIOServerSocketReader/prepareNextMessage] remaining " + buffer.position());
    }
  }
}
