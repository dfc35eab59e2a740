/*
 * Holds one monitored status as an int code plus optional detail lines, and maps codes to display
 * text and hex colour strings. Instance methods work from the stored code. The static overloads
 * take the code as a string, such as "1" from String.valueOf. Any code other than 0 to 3 maps to
 * the unknown text and colour. The class implements Serializable, so the code and the detail array
 * belong to its serialized form.
 */
package jeus.tool.common;

import java.io.Serializable;

public class StatusMonitorValue implements Serializable{
  public static final int STATUS_OFF = 0;
  public static final int STATUS_OK = 1;
  public static final int STATUS_WARNING = 2;
  public static final int STATUS_FATAL = 3;
  public static final int STATUS_UNKNOWN = 5;
  /**
   * String forms of the codes, for example "1" for OK, which the static lookups compare against.
   */
  public static String OK = String.valueOf(STATUS_OK);
  public static String WARNING = String.valueOf(STATUS_WARNING);
  public static String FATAL = String.valueOf(STATUS_FATAL);
  public static String OFF = String.valueOf(STATUS_OFF);
  public static String UNKNOWN = String.valueOf(STATUS_UNKNOWN);
  public static String STRING_OK = "Running OK";
  public static String STRING_WARNING = "Running Warning";
  public static String STRING_FATAL = "Running Fatal";
  public static String STRING_OFF = "OFF";
  public static String STRING_UNKNOWN = "Unknown";

  public static String COLOR_OK = "#8BFA54";
  public static String COLOR_WARNING = "#E88613";
  public static String COLOR_FATAL = "#FA6C4B";
  public static String COLOR_OFF = "#C9C7C7";
  public static String COLOR_UNKNOWN = "#FAC34B";
  /**
   * Defaults to STATUS_OK (1) when built with the no-argument constructor.
   */
  int status = 1;
  String[] statusDetail = null;

  public StatusMonitorValue() {
  }

  public StatusMonitorValue(int sv) {
    status = sv;
  }

  public String getColor() {
    if( status == STATUS_OK) return COLOR_OK;
    if( status == STATUS_WARNING) return COLOR_WARNING;
    if( status == STATUS_FATAL) return COLOR_FATAL;
    if( status == STATUS_OFF) return COLOR_OFF;
    return COLOR_UNKNOWN;
  }
  public String getStatusString() {
    if (status == STATUS_OK) return STRING_OK;
    if (status == STATUS_WARNING) return STRING_WARNING;
    if (status == STATUS_FATAL) return STRING_FATAL;
    if (status == STATUS_OFF) return STRING_OFF;
    return STRING_UNKNOWN;
  }
  /**
   * Accepts the numeric string ("2") or the display text ("Running Warning"); anything else gives
   * the unknown colour, and null throws NullPointerException.
   */
  public static String getColor(String status) {
    if (status.equals(OK) || status.equals(STRING_OK)) return COLOR_OK;
    if (status.equals(WARNING) || status.equals(STRING_WARNING)) return COLOR_WARNING;
    if (status.equals(FATAL) || status.equals(STRING_FATAL)) return COLOR_FATAL;
    if (status.equals(OFF) || status.equals(STRING_OFF)) return COLOR_OFF;
    return COLOR_UNKNOWN;
  }
  /**
   * Unlike getColor(String), this recognises only numeric strings, so "Running OK" yields
   * "Unknown".
   */
  public static String getStatusString(String status) {
    if (status.equals(OK)) return STRING_OK;
    if (status.equals(WARNING)) return STRING_WARNING;
    if (status.equals(FATAL)) return STRING_FATAL;
    if (status.equals(OFF)) return STRING_OFF;
    return STRING_UNKNOWN;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus( int value) {
    status = value;
  }

  public String[] getStatusDetail() {
    return statusDetail;
  }
  public void setDetail(String[] arg) {
    statusDetail = arg;
  }
  /**
   * Each detail line is followed by a newline; with no detail set it returns null, not an empty
   * string.
   */
  public String getStatusDetailString() {
    StringBuffer str = new StringBuffer();
    if( statusDetail != null) {
      for( int i=0; i< statusDetail.length; i++) {
        str.append(statusDetail[i] + "\n");
      }
      return str.toString();
    }
    return null;
  }
  /**
   * Entries are joined with no separator: WARNING with {"a","b"} gives "Running Warning detail : 0
   * a1 b".
   */
  public String toString(){
    StringBuffer str = new StringBuffer();
    str.append(getStatusString());
    if( statusDetail != null) {
      str.append(" detail : ");
      for( int i=0; i< statusDetail.length; i++) {
        str.append(String.valueOf(i)+" "+statusDetail[i]);
      }
    } else {
      str.append(" no message");
    }
    return str.toString();
  }

}
