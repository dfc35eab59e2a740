/*
 * Byte tags for the Java value types and the encoded size of each primitive type in bytes.
 */
package jeus.jms.common.util;

public interface JavaType {

  /**
   * Type tags running from 1 to 10.
   */
  public static final byte INTEGER = 1;
  public static final byte BOOLEAN = 2;
  public static final byte BYTE = 3;
  public static final byte FLOAT = 4;
  public static final byte DOUBLE = 5;
  public static final byte STRING = 6;
  public static final byte LONG = 7;
  public static final byte SHORT = 8;
  public static final byte CHAR = 9;
  public static final byte BYTE_ARRAY = 10;
  
  /**
   * Sizes in bytes that match the Java primitive widths.
   */
  public static final int BYTE_LEN = 1;
  public static final int BOOLEAN_LEN = 1;
  public static final int CHAR_LEN = 2;
  public static final int SHORT_LEN = 2;
  public static final int INT_LEN = 4;
  public static final int LONG_LEN = 8;
  public static final int FLOAT_LEN = 4;
  public static final int DOUBLE_LEN = 8;
  
}
