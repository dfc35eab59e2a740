/*
 * Writes formatted log records to the JEUS standard output stream through a PrintWriter that is
 * created with auto-flush on, and flushes after every record.
 */
package jeus.jms.common.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

import jeus.util.JeusPrintStream;
import jeus.util.logging.AbstractJeusHandler;

public class ConsoleHandler extends AbstractJeusHandler {

  private Writer writer;
  
  public ConsoleHandler() {
    this.writer = new PrintWriter(new OutputStreamWriter(JeusPrintStream.out), true);
  }
  
  public void close() throws SecurityException {
    flush();
  }
  
  public void flush() {
    try {
      writer.flush();
    } catch (IOException ioe) {
    }
  }
  
  /**
   * If formatting fails, the error is reported and the record is dropped. If writing fails, the
   * error is reported but a flush is still attempted.
   */
  public void publish(LogRecord record) {
    String msg;
    try {
      msg = getFormatter().format(record);
    } catch (Exception ex) {
      reportError(null, ex, ErrorManager.FORMAT_FAILURE);
      return;
    }
    try {
      writer.write(msg);
    } catch (Exception ex) {
      reportError(null, ex, ErrorManager.WRITE_FAILURE);
    }
    flush();
  }

}
