/*
 * Formats log records as the bare message followed by a newline. When a throwable is attached, it
 * also appends the throwable and one tab-indented "at" line per stack frame, like a printed stack
 * trace.
 */
package jeus.jms.common.util;

import java.text.ParseException;
import java.util.Collections;
import java.util.Map;
import java.util.logging.LogRecord;

import jeus.util.logging.JeusFormatter;

public class DebugFormatter extends JeusFormatter {
  
  private Map properties;
  
  /**
   * For example, a record with message "m" and no throwable becomes "m\n". With a throwable that
   * has two frames, it becomes four lines.
   */
  public String format(LogRecord record) {
    Throwable t = record.getThrown();
    if (t == null) {
      return new StringBuffer().append(record.getMessage()).append("\n").toString();
    }
    StringBuffer buffer = new StringBuffer(128);
    buffer.append(record.getMessage()).append('\n')
      .append(t.toString()).append('\n');
    StackTraceElement[] trace = t.getStackTrace();
    for (int i = 0; i  < trace.length; i++) {
      buffer.append("\tat ").append(trace[i]);
      buffer.append('\n'); 
    }
    return buffer.toString();
  }
  
  public void setProperty(Map properties) {
    this.properties = properties;
  }
  
  /**
   * Returns an empty map until setProperty has supplied one.
   */
  public Map getProperty() {
    return this.properties == null ? Collections.EMPTY_MAP : this.properties;
  }
  
  /**
   * Always returns an empty map and never throws the declared ParseException.
   */
  public Map getLogRecord(String message) throws ParseException {
    return Collections.EMPTY_MAP;
  }
  
}
