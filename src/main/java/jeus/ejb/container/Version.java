/*
 * Exposes the container version text as a public string constant.
 */
package jeus.ejb.container;

/**
* container version information
*/
public class Version {
  public static final String version = "JEUS EJB Container version : 4.2.0.0";
}
