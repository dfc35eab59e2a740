/*
 * The plain TCP form of the web server output stream. It reserves no web-server header bytes (size
 * 0), so adaptor positions start at 0, and its header and finish hooks do nothing.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

public class TCPOutputStream extends WebServerOutputStream {
  public TCPOutputStream(OutputStream os) {
    super(os, 0);
    this.initializeAdaptor();
  }

  public TCPOutputStream(OutputStream os, int bufsize) {
    super(os, bufsize);
    this.initializeAdaptor();
  }

  public final int getWebServerHeaderSize() {
    return 0;
  }

  public final void setWebServerHeader(
    boolean last, int totalCount, int pos, byte[] bufary) {
  }

  protected final void webServerFinish() {
  }

  public void clearing() {
  }

  /**
   * Closes and drops the underlying stream only when the socket will not be reused; close errors
   * are ignored.
   */
  public void clearing(boolean socketReused) {
    try {
      if( !socketReused && super.out != null ) {
        super.out.close();
        super.out = null;
      }
    }catch( IOException ioe ) { // ignored
    }
  }
}
