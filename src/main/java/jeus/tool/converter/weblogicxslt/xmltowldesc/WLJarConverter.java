/*
 * Builds a WLJarDescriptor from a weblogic-ejb-jar tree, with one WLBeanDescriptor per
 * weblogic-enterprise-bean element, in document order. readConfigureValue parses the given file
 * and the ejb-jar.xml next to it, then passes both trees to the two-tree getUserObject. The second
 * tree is consulted only when a message-driven bean has no explicit connection factory name.
 * getBeanDescriptor copies the names and message-driven destination data, then hands the
 * reference-descriptor children to the three fill methods; each of those sets one list on the bean
 * descriptor. The single-tree getUserObject and constructXMLTree return null, so descriptors come
 * only from the two-tree path.
 */
package jeus.tool.converter.weblogicxslt.xmltowldesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.JNDIInfo;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.converter.common.StringUtil;
import jeus.tool.converter.weblogicxslt.descriptor.WLBeanDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLJarDescriptor;

public class WLJarConverter extends XMLConverter {

  /**
   * Separator read from the file.separator system property; readConfigureValue uses it to build
   * the path of the companion ejb-jar.xml.
   */
  public static String FS = System.getProperty("file.separator");

  public static final String EJB_JAR = "weblogic-ejb-jar";

  public static final String ENTERPRISE_BEAN = "weblogic-enterprise-bean";

  public static final String EJB_NAME = "ejb-name";

  public static final String JNDI_NAME = "jndi-name";
  
  public static final String LOCAL_JNDI_NAME = "local-jndi-name";

  public static final String CALL_BY_REFERENCE = "enable-call-by-reference";

  public static final String REFERENCE_DESCRIPTOR = "reference-descriptor";

  public static final String RESOURCE_DESCRIPTION = "resource-description";

  public static final String RESOURCE_ENV_DESCRIPTION = "resource-env-description";

  public static final String EJB_REFERENCE_DESCRIPTION = "ejb-reference-description";

  public static final String EJB_LOCAL_REFERENCE_DESCRIPTION = "ejb-local-reference-description";
  
  public static final String EJB_REF_NAME = "ejb-ref-name";

  public static final String RES_REF_NAME = "res-ref-name";

  public static final String RES_ENV_REF_NAME = "res-env-ref-name";

  public static final String MESSAGE_DRIVEN_DESCRIPTOR = "message-driven-descriptor";

  public static final String DESTINATION_JNDI_NAME = "destination-jndi-name";

  public static final String CONNECTION_FACTORY_JNDI_NAME = "connection-factory-jndi-name";

  public static final String ENTERPRISE_BEANS = "enterprise-beans";

  public static final String MESSAGE_DRIVEN = "message-driven";

  public static final String MESSAGE_DRIVEN_DESTINATION = "message-driven-destination";

  public static final String DESTINATION_TYPE = "destination-type";

  /**
   * Index 0 must hold the weblogic-ejb-jar tree and index 1 the ejb-jar tree. Both are read up
   * front, so the array needs at least two entries even though the second is used only for
   * message-driven fallbacks. Any root name other than weblogic-ejb-jar at index 0 gives null
   * rather than an exception.
   */
  public Object getUserObject(XMLTree[] xmlTrees) throws XMLConverterException {
    XMLTree wlJarTree = xmlTrees[0];
    XMLTree ejbDDTree = xmlTrees[1];

    if (!wlJarTree.getName().equals(EJB_JAR))
      return null;

    WLJarDescriptor desc = new WLJarDescriptor();
    Vector beanList = new Vector();
    // Beans are converted in document order, so the list order matches the element order in the
    // file.
    Enumeration e = wlJarTree.elements(ENTERPRISE_BEAN);

    while (e.hasMoreElements()) {
      XMLTree beanTree = (XMLTree) e.nextElement();
      beanList.addElement(getBeanDescriptor(beanTree, ejbDDTree));
    }

    desc.setBeans(beanList);
    return desc;
  }

  /**
   * Fills one bean descriptor from a weblogic-enterprise-bean element. The ejb-jar tree is used
   * only to derive a connection factory name for message-driven beans.
   */
  public WLBeanDescriptor getBeanDescriptor(XMLTree beanTree,
      XMLTree ejbDDTree) {
    WLBeanDescriptor bdesc = new WLBeanDescriptor();

    //set ejb name info.
    String ejbName = XMLUtil.getSubtreeValue(beanTree, EJB_NAME);
    bdesc.setEJBName(ejbName);

    //set jndi name info.
    bdesc.setJNDIName(XMLUtil.getSubtreeValue(beanTree, JNDI_NAME));
    
    //set local-jndi-name
    bdesc.setLocalJNDIName(XMLUtil.getSubtreeValue(beanTree, LOCAL_JNDI_NAME));

    //set mdb descriptor info.
    XMLTree mdbDesTree = beanTree.getFirstElement(MESSAGE_DRIVEN_DESCRIPTOR);

    // Only beans with a message-driven-descriptor receive destination and connection factory
    // values; for other beans these are left unset.
    if (mdbDesTree != null) {
      bdesc.setDestinationJndiName(XMLUtil.getSubtreeValue(mdbDesTree,
          DESTINATION_JNDI_NAME));

      String connectionFactoryJndiName = XMLUtil.getSubtreeValue(mdbDesTree,
          CONNECTION_FACTORY_JNDI_NAME);
      // An explicit connection-factory-jndi-name takes precedence; otherwise the name is derived
      // from the message-driven entry with the same ejb-name in the ejb-jar tree.
      if (connectionFactoryJndiName != null)
        bdesc.setConnectionFacJndiName(connectionFactoryJndiName);
      else {
        XMLTree beansTree = ejbDDTree.getFirstElement(ENTERPRISE_BEANS);
        Enumeration enumeration = beansTree.elements(MESSAGE_DRIVEN);
        XMLTree messageTree = null;

        // The loop keeps scanning after a match. If several message-driven entries share the
        // ejb-name, the last one whose destination type ends in Topic or Queue decides the value.
        while (enumeration.hasMoreElements()) {
          //get message-driven tree with same ejb name.
          messageTree = (XMLTree) enumeration.nextElement();

          if ((ejbName).equals(XMLUtil.getSubtreeValue(messageTree, EJB_NAME))) {
            XMLTree destinationTree = messageTree
                .getFirstElement(MESSAGE_DRIVEN_DESTINATION);
            if (destinationTree != null) {
              String destinationType = XMLUtil.getSubtreeValue(destinationTree,
                  DESTINATION_TYPE);
              // Matching is by suffix: javax.jms.Topic ends with Topic and gives
              // TopicConnectionFactory, javax.jms.Queue gives QueueConnectionFactory, and any
              // other text leaves the name unset.
              if (destinationType.endsWith("Topic"))
                bdesc.setConnectionFacJndiName("TopicConnectionFactory");
              else if (destinationType.endsWith("Queue"))
                bdesc.setConnectionFacJndiName("QueueConnectionFactory");
            }
          }
        }
      }
    }

    //set references such as ejb refs, res refs, resource-env refs
    XMLTree refDescTree = beanTree.getFirstElement(REFERENCE_DESCRIPTOR);

    // Without a reference-descriptor, no reference list is set on the bean descriptor. With one,
    // each of the three calls sets its own list, even an empty one, so their order does not
    // matter.
    if (refDescTree != null) {
      fillEJBRefs(bdesc, refDescTree);
      fillResEnvRefs(bdesc, refDescTree);
      fillResRefs(bdesc, refDescTree);
    }

    return bdesc;
  }

  /**
   * Pairs each res-env-ref-name with its jndi-name as a JNDIInfo, in document order. A null
   * descriptor returns before anything is read.
   */
  public void fillResEnvRefs(WLBeanDescriptor desc, XMLTree refDescTree) {
    if (desc == null)
      return;

    Enumeration enumeration = refDescTree
        .elements(RESOURCE_ENV_DESCRIPTION);

    Vector resEnvRef = new Vector();
    while (enumeration.hasMoreElements()) {
      XMLTree resTree = (XMLTree) enumeration.nextElement();
      String name = XMLUtil.getSubtreeValue(resTree, RES_ENV_REF_NAME);
      String value = XMLUtil.getSubtreeValue(resTree, JNDI_NAME);
      JNDIInfo jndiInfo = new JNDIInfo(name, value);

      resEnvRef.addElement(jndiInfo);
    }

    desc.setResourceEnvRefs(resEnvRef);
  }

  /**
   * Same pairing as fillResEnvRefs, but over resource-description elements keyed by res-ref-name.
   */
  public void fillResRefs(WLBeanDescriptor desc, XMLTree refDescTree) {
    if (desc == null)
      return;

    Enumeration enumeration = refDescTree.elements(
        RESOURCE_DESCRIPTION);
    Vector resRef = new Vector();

    while (enumeration.hasMoreElements()) {
      XMLTree resTree = (XMLTree) enumeration.nextElement();
      String name = XMLUtil.getSubtreeValue(resTree, RES_REF_NAME);
      String value = XMLUtil.getSubtreeValue(resTree, JNDI_NAME);

      JNDIInfo jndiInfo = new JNDIInfo(name, value);

      resRef.addElement(jndiInfo);
    }

    desc.setResourceRefs(resRef);
  }

  /**
   * Remote and local EJB references are merged into one list, remote entries first. Both are read
   * as an ejb-ref-name and jndi-name pair, so consumers see a single combined list.
   */
  public void fillEJBRefs(WLBeanDescriptor desc, XMLTree refDescTree) {
    if (desc == null)
      return;

    Enumeration enumeration = refDescTree
        .elements(EJB_REFERENCE_DESCRIPTION);

    Vector ejbRef = new Vector();
    XMLTree ejbRefTree;
    while (enumeration.hasMoreElements()) {
      ejbRefTree = (XMLTree) enumeration.nextElement();

      String name = XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_NAME);
      String value = XMLUtil.getSubtreeValue(ejbRefTree, JNDI_NAME);

      JNDIInfo jndiInfo = new JNDIInfo(name, value);
      ejbRef.addElement(jndiInfo);
    }
    
    // Local references reuse the ejbRefTree variable and are appended to the same vector after all
    // remote ones.
    Enumeration localRefEnum = refDescTree
    .elements(EJB_LOCAL_REFERENCE_DESCRIPTION);
    while (localRefEnum.hasMoreElements()) {
    ejbRefTree = (XMLTree) localRefEnum.nextElement();

    String name = XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_NAME);
    String value = XMLUtil.getSubtreeValue(ejbRefTree, JNDI_NAME);

    JNDIInfo jndiInfo = new JNDIInfo(name, value);
    ejbRef.addElement(jndiInfo);
  }

    desc.setEJBRefs(ejbRef);
  }

  public String getSystemID() {
    return "system id";
  }

  /**
   * Always returns null; descriptors come only from the array overload, which also receives the
   * ejb-jar tree.
   */
  public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
    return null;
  }

  public String getPublicID() {
    return "public id";
  }

  /**
   * Both the instance type and the static type are -1; readConfigureValue passes this value to
   * XMLUtil.process when parsing each file.
   */
  public int getType() {
    return getStaticType();
  }

  public static int getStaticType() {
    return -1;
  }

  /**
   * Parses the weblogic-ejb-jar file at path, then ejb-jar.xml, whose path joins the first part
   * StringUtil.separatePath returns for path with the file separator. Each stream is closed in its
   * own finally block before the next step. Any exception, including a missing ejb-jar.xml, is
   * printed and gives null, as does a root element other than weblogic-ejb-jar.
   */
  public static Object readConfigureValue(String path) {
    WLJarConverter converter = new WLJarConverter();
    try {
      InputStream in = new FileInputStream(new File(path));
      XMLUtil xmlUtil = new XMLUtil();
      XMLTree xmlTree;
      try {
        xmlTree = xmlUtil.process(in, false, getStaticType());
      } finally {
        in.close();
      }

      String[] dirAndFile = StringUtil.separatePath(path);
      String ejbJar = dirAndFile[0] + FS + "ejb-jar.xml";

      InputStream in2 = new FileInputStream(new File(ejbJar));
      XMLTree xmlTree2;
      try {
        xmlTree2 = xmlUtil.process(in2, false, getStaticType());
      } finally {
        in2.close();
      }

      // Order matters here: getUserObject reads index 0 as the WebLogic descriptor and index 1 as
      // the ejb-jar descriptor.
      XMLTree[] xmlTrees = new XMLTree[2];
      xmlTrees[0] = xmlTree;
      xmlTrees[1] = xmlTree2;
      
      return converter.getUserObject(xmlTrees);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public XMLTree constructXMLTree(Object object) {
    return null;
  }
}
