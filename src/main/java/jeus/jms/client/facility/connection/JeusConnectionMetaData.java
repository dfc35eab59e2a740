package jeus.jms.client.facility.connection;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.ConnectionMetaData;

/**
 * This represents connection information of standalone connection. This is
 * returned when the connection's getMetaData method is called.
 */
public final class JeusConnectionMetaData implements ConnectionMetaData
{
  /**
   * Contains the JMSX Property name.
   */
  private Vector JMSXproperty = new Vector();

  /**
   * Constructs new JeusConnectionMetaData
   */
  public JeusConnectionMetaData()
  {
    // Only these two JMSX names are reported. The vector is filled once here and never changed, so
    // every enumeration yields the same two entries.
    JMSXproperty.add("JMSXGroupID");
    JMSXproperty.add("JMSXGroupSeq");
  }

  /**
   * Returns the JMS API version.
   */
  public String getJMSVersion()
  {
    // Must agree with getJMSMajorVersion and getJMSMinorVersion, which return 1 and 1.
    return "1.1";
  }

  /**
   * This returns the JMS major version.
   */
  public int getJMSMajorVersion()
  {
    return 1;
  }

  /**
   * This returns the JMS minor version.
   */
  public int getJMSMinorVersion()
  {
    return 1;
  }

  /**
   * Returns JMS Provider name.
   */
  public String getJMSProviderName()
  {
    return "Tmax JEUS MQ";
  }

  /**
   * Returns JMS Provider version.
   */
  public String getProviderVersion()
  {
    // Builds "5.1" from the same numbers that getProviderMajorVersion and getProviderMinorVersion
    // return, so keep all three in step.
    return String.valueOf(5) + "." + 1;
  }

  /**
   * Returns the provider's major version number.
   */
  public int getProviderMajorVersion()
  {
    return 5;
  }

  /**
   * Returns the provider's minor version number.
   */
  public int getProviderMinorVersion()
  {
    return 1;
  }

  /**
   * Provides JMSXProperty.
   * @return Enumeration of JMSX property names.
   */
  public Enumeration getJMSXPropertyNames()
  {
    return JMSXproperty.elements();
  }
}
