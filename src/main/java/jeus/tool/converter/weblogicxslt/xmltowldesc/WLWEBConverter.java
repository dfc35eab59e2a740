/*
 * Turns a weblogic-web-app tree into a WLWEBDescriptor with three reference tables and a role
 * mapping. Each reference table maps a ref name to its jndi-name, and the tables are set only when
 * a reference-descriptor element exists. The role mapping is always set, possibly with no roles.
 * readConfigureValue parses a file path and runs getUserObject, returning null on any error or on
 * a wrong root element.
 */
package jeus.tool.converter.weblogicxslt.xmltowldesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.deployment.descriptor.RoleMappingDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.converter.weblogicxslt.descriptor.WLWEBDescriptor;

public class WLWEBConverter extends XMLConverter {
  public static final String WEB_APP = "weblogic-web-app";

  public static final String SECURITY_ASSIGNMENT = "security-role-assignment";

  public static final String ROLE_NAME = "role-name";

  public static final String PRINCIPAL_NAME = "principal-name";

  public static final String REFERENCE_DESCRIPTOR = "reference-descriptor";

  public static final String RESOURCE_DESCRIPTION = "resource-description";

  public static final String RESOURCE_ENV_DESCRIPTION = "resource-env-description";

  public static final String EJB_REFERENCE_DESCRIPTION = "ejb-reference-description";

  public static final String RES_REF_NAME = "res-ref-name";

  public static final String RES_ENV_REF_NAME = "res-env-ref-name";

  public static final String EJB_REF_NAME = "ejb-ref-name";

  public static final String JNDI_NAME = "jndi-name";

  public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
    XMLTree wlwebTree = xmlTree;

    if (!wlwebTree.getName().equals(WEB_APP)) {
      return null;
    }

    WLWEBDescriptor desc = new WLWEBDescriptor();

    //set reference descriptors.
    XMLTree refTree = wlwebTree.getFirstElement(REFERENCE_DESCRIPTOR);
    // Each table is a Hashtable keyed by ref name, so a repeated name keeps the last jndi-name
    // seen. Hashtable.put throws NullPointerException if either value from getSubtreeValue is
    // null; readConfigureValue catches that and returns null.
    if (refTree != null) {
      Hashtable refTable = new Hashtable();
      Enumeration enumeration = refTree.elements(RESOURCE_DESCRIPTION);
      while (enumeration.hasMoreElements()) {
        XMLTree subTree = (XMLTree) enumeration.nextElement();
        String name = XMLUtil.getSubtreeValue(subTree, RES_REF_NAME);
        String value = XMLUtil.getSubtreeValue(subTree, JNDI_NAME);
        refTable.put(name, value);
      }

      desc.setResourceRefs(refTable);

      // A new table is created before each reuse of refTable, so the three setters never share one
      // map.
      refTable = new Hashtable();
      enumeration = refTree.elements(RESOURCE_ENV_DESCRIPTION);
      while (enumeration.hasMoreElements()) {
        XMLTree subTree = (XMLTree) enumeration.nextElement();
        String name = XMLUtil.getSubtreeValue(subTree, RES_ENV_REF_NAME);
        String value = XMLUtil.getSubtreeValue(subTree, JNDI_NAME);
        refTable.put(name, value);
      }
      desc.setResourceEnvRefs(refTable);

      refTable = new Hashtable();
      enumeration = refTree.elements(EJB_REFERENCE_DESCRIPTION);
      while (enumeration.hasMoreElements()) {
        XMLTree subTree = (XMLTree) enumeration.nextElement();
        String name = XMLUtil.getSubtreeValue(subTree, EJB_REF_NAME);
        String value = XMLUtil.getSubtreeValue(subTree, JNDI_NAME);
        refTable.put(name, value);
      }
      desc.setEJBRefs(refTable);
    }

    //set role mapping.
    RoleMappingDescriptor rmd = new RoleMappingDescriptor();
    // Each security-role-assignment adds one role with its principal names in document order.
    // Principal elements without text are skipped, so a role can map to an empty list.
    Enumeration secRoleEnum = wlwebTree.elements(SECURITY_ASSIGNMENT);
    while (secRoleEnum.hasMoreElements()) {
      XMLTree secRoleTree = (XMLTree) secRoleEnum.nextElement();
      String roleName = XMLUtil.getSubtreeValue(secRoleTree, ROLE_NAME);

      Vector users = new Vector();
      Enumeration prEnum = secRoleTree.elements(PRINCIPAL_NAME);
      while (prEnum.hasMoreElements()) {
        XMLTree prName = (XMLTree) prEnum.nextElement();
        if (prName != null && prName.getValue() != null) {
          users.add(prName.getValue());
        }
      }

      rmd.addRoleMapping(roleName, users);
    }

    desc.setRoleMapping(rmd);

    return desc;
  }

  /**
   * Errors while closing the stream are ignored in finally. Parse and conversion errors are
   * printed and give null.
   */
  public static Object readConfigureValue(String path) {
    WLWEBConverter converter = new WLWEBConverter();
    InputStream in = null;
    try {
      in = new FileInputStream(new File(path));
      XMLUtil xmlUtil = new XMLUtil();
      XMLTree xmlTree = xmlUtil.process(in, false, getStaticType());

      return converter.getUserObject(xmlTree);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    }

    return null;

  }

  public String getSystemID() {
    return "system id";
  }

  public String getPublicID() {
    return "public id";
  }

  public int getType() {
    return getStaticType();
  }

  /**
   * -1 is the type readConfigureValue passes to XMLUtil.process when parsing the file.
   */
  public static int getStaticType() {
    return -1;
  }

  public XMLTree constructXMLTree(Object object) {
    return null;
  }
}
