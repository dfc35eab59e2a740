/*
 * Prints the web container configuration held by a WebEngineMoMBean, in two ways. executeConfig
 * reads a table of option flags, fetches the container descriptor tree from the MBean and walks
 * its context groups, printing the descriptor sections each option selects to standard output. The
 * private XPath path turns a JAXB object, a context's deployment descriptor or the servlet
 * system-logging settings into DOM documents (getDocument, getContextDescDoc). It then selects
 * nodes with the per-option XPath templates and logs each element subtree with indentation
 * (executeConfigCommandSub, traverse). Every instance shares one static DocumentBuilder and one
 * template map, both built in the static initializer.
 */
package jeus.servlet.admin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.ObjectName;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.server.service.JeusLogServiceMBean;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.ContextDescriptorJB;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.UserLogType;
import jeus.xml.binding.jeusDD.WebContainerType;
import jeus.xml.binding.util.JAXBContextFactory;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XMLSurgeon;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the MBean and its node and container names from construction, so each later call queries
 * live descriptors through the MBean.
 */
public final class ConfigPrinter {
  /**
   * Configuration read from the MBean once, in the constructor.
   */
  private WebContainerType config;
  private JeusLogger logger;
  /**
   * Used only by the log option, both as the JNDI provider URL and, with containerName, to find
   * the log service MBean.
   */
  private String nodeName;
  private String containerName;
  private WebEngineMoMBean mbean;
  /**
   * Option keys looked up in the params Hashtable; the same strings key the XPath templates below.
   */
  private static final String OPTION_ALL = "all";
  private static final String OPTION_CG = "cg";
  private static final String OPTION_VH = "vh";
  private static final String OPTION_C = "c";
  private static final String OPTION_CTX = "ctx";
  private static final String OPTION_CN = "cn";
  private static final String OPTION_JSP = "jsp";
  private static final String OPTION_DB = "db";
  private static final String OPTION_LOG = "log";
  private static final String OPTION_SC = "sc";
  private static final String OPTION_RH = "rh";
  /**
   * One parser shared by all instances, created once in the static initializer and reused to parse
   * marshalled XML and to build the system-logging document.
   */
  private static DocumentBuilder builder;
  /**
   * Maps an option key to a MessageFormat; {0} is a group name or the option value and {1} the
   * second name. In MessageFormat, '' yields one quote, so vh with g1 and h1 formats to
   * /web-container/context-group[group-name='g1']/virtual-host[virtual-host-name='h1'].
   */
  private static HashMap xpathTemplate = new HashMap();

  static {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      builder = factory.newDocumentBuilder();

      // "/" selects the document node, so the traversal covers the whole document.
      xpathTemplate.put(OPTION_ALL, new MessageFormat("/"));
      xpathTemplate.put(OPTION_CG, new MessageFormat("/web-container/context-group" + "[group-name=''{0}'']"));
      xpathTemplate.put(OPTION_VH, new MessageFormat(
          "/web-container/context-group" + "[group-name=''{0}'']/virtual-host" + "[virtual-host-name=''{1}'']"));
      xpathTemplate.put(OPTION_C, new MessageFormat(
          "/web-container/context-group" + "[group-name=''{0}'']/context" + "[context-name=''{1}'']"));
      // Context documents come from marshalled JeusWebDd objects, whose root is jeus-web-dd;
      // executeConfigCommandSub switches option c to this template.
      xpathTemplate.put(OPTION_CTX, new MessageFormat("/jeus-web-dd"));
      // The * step matches any connection element under webserver-connection whose listener-id
      // equals {1}.
      xpathTemplate.put(OPTION_CN, new MessageFormat(
          "/web-container/context-group" + "[group-name=''{0}'']/webserver-connection/*" + "[listener-id=''{1}'']"
      ));
      xpathTemplate.put(OPTION_JSP, new MessageFormat("/web-container/context-group[group-name=''{0}'']/jsp-engine"));
      xpathTemplate.put(OPTION_DB, new MessageFormat("/web-container/db-connection-pool[pool-name=''{0}'']"));
      // Matches the synthetic root that getDocument builds for the log option.
      xpathTemplate.put(OPTION_LOG, new MessageFormat("/system-logging"));
      xpathTemplate.put(OPTION_SC, new MessageFormat("/web-container/session-cluster"));
      xpathTemplate.put(OPTION_RH, new MessageFormat("/web-container/context-group/response-header"));

    } catch (Exception e) {
    }
  }

  /**
   * Any exception from the MBean while reading the configuration propagates to the caller.
   */
  public ConfigPrinter(String nodeName, String containerName, JeusLogger logger, WebEngineMoMBean mbean)
      throws Exception {
    this.logger = logger;
    this.nodeName = nodeName;
    this.containerName = containerName;
    this.mbean = mbean;
    this.config = mbean.getConfiguration();
  }

  /**
   * A key's presence is the flag; cg, vh, c, cn and log may also carry a name. Hashtable cannot
   * hold null values, so a key present means get returns non-null, and an empty string counts as
   * no name.
   */
  public void executeConfig(Hashtable params) throws Exception {
    boolean isAllConfig = params.containsKey(OPTION_ALL);

    String ctxGroup = (String) params.get(OPTION_CG);
    boolean isCtxGroup = params.containsKey(OPTION_CG);

    String vhostName = (String) params.get(OPTION_VH);
    boolean isVhostName = params.containsKey(OPTION_VH);

    String ctx = (String) params.get(OPTION_C);
    boolean isCtx = params.containsKey(OPTION_C);

    String conn = (String) params.get(OPTION_CN);
    boolean isConn = params.containsKey(OPTION_CN);

    boolean isResHeader = params.containsKey(OPTION_RH);

    boolean isSessiongCluster = params.containsKey(OPTION_SC);

    String log = (String) params.get(OPTION_LOG);

    // Autoflushing writer over System.out; it is not closed, so standard output stays open.
    PrintWriter out = new PrintWriter(System.out, true);

    WebContainerDescriptor webContainerDesc = mbean.getConfigInfo();
    // The container-level descriptor is printed for every call, whatever options are given.
    webContainerDesc.printDescriptor(out);

    // Container-level session cluster settings, printed before any context group.
    if (isAllConfig || isSessiongCluster) {
      SessionClusterDescriptor sessDesc = webContainerDesc.getDistributedSessionDescriptor();
      if (sessDesc != null) {
        sessDesc.printDescriptor(out);
      }
    }

    Enumeration ctxGroupDescs = null;
    // A non-empty group name narrows the loop to that group; if it does not exist the enumeration
    // is empty and nothing after this point is printed. An absent or empty name walks every group.
    if ((ctxGroup != null) && (!ctxGroup.equals(""))) {
      Vector tmpVec = new Vector();
      ContextGroupDescriptor desc = webContainerDesc.getContextGroupDescriptor(ctxGroup);

      if (desc != null) {
        tmpVec.addElement(desc);
      }

      ctxGroupDescs = tmpVec.elements();
    } else {
      Hashtable descs = webContainerDesc.getContextGroupDescriptor();

      ctxGroupDescs = descs.elements();
    }

    while (ctxGroupDescs.hasMoreElements()) {
      ContextGroupDescriptor ctxGrpDesc = (ContextGroupDescriptor) ctxGroupDescs.nextElement();
      // The group's own descriptor prints only for all or cg; the sections below are decided
      // independently for each group.
      if (isAllConfig || isCtxGroup)
        ctxGrpDesc.printDescriptor(out);

      // A named host prints only where this group has it. Otherwise, with all, cg or vh (e.g. vh
      // mapped to ""), the default host prints first, then every other host of the group.
      if ((vhostName != null) && (!vhostName.equals(""))) {
        VirtualHostDescriptor vhDesc = ctxGrpDesc.getVirtualHostDescriptor(vhostName);

        if (vhDesc != null)
          vhDesc.printDescriptor(out);
      } else if (isAllConfig || isCtxGroup || isVhostName) {
        ctxGrpDesc.getDefaultVirtualHostDescriptor().printDescriptor(out);

        Enumeration vhDescs = ctxGrpDesc.getVirtualHostDescriptors().elements();
        while (vhDescs.hasMoreElements()) {
          VirtualHostDescriptor vhDesc = (VirtualHostDescriptor) vhDescs.nextElement();
          vhDesc.printDescriptor(out);
        }
      }

      // Same scheme for contexts: a name prints that context if found. Otherwise contexts of the
      // default host are printed, then those of each other virtual host.
      if ((ctx != null) && (!ctx.equals(""))) {
        ContextDescriptor ctxDesc = ctxGrpDesc.getContextDescriptorByName(ctx);

        if (ctxDesc != null)
          ctxDesc.printDescriptor(out);
      } else if (isAllConfig || isCtxGroup || isCtx) {
        VirtualHostDescriptor vhDesc = ctxGrpDesc.getDefaultVirtualHostDescriptor();

        Enumeration descs = vhDesc.getContextDescriptors().elements();
        while (descs.hasMoreElements()) {
          ContextDescriptor ctxDesc = (ContextDescriptor) descs.nextElement();
          ctxDesc.printDescriptor(out);
        }

        Enumeration vhDescs = ctxGrpDesc.getVirtualHostDescriptors().elements();
        while (vhDescs.hasMoreElements()) {
          vhDesc = (VirtualHostDescriptor) vhDescs.nextElement();

          descs = vhDesc.getContextDescriptors().elements();
          while (descs.hasMoreElements()) {
            ContextDescriptor ctxDesc = (ContextDescriptor) descs.nextElement();
            ctxDesc.printDescriptor(out);
          }
        }
      }

      // Same scheme for webserver connections, keyed by connection name.
      if ((conn != null) && (!conn.equals(""))) {
        ConnectionDescriptor connDesc = ctxGrpDesc.getConnectionDescriptor(conn);

        if (connDesc != null)
          connDesc.printDescriptor(out);
      } else if (isAllConfig || isCtxGroup || isConn) {
        Hashtable connDescs = ctxGrpDesc.getConnectionDescriptor();

        Enumeration descs = connDescs.elements();
        while (descs.hasMoreElements()) {
          ConnectionDescriptor connDesc = (ConnectionDescriptor) descs.nextElement();
          connDesc.printDescriptor(out);
        }
      }

      // ctxGroup != null equals isCtxGroup here, since Hashtable values are never null. The header
      // is printed even when the group has no logging element.
      if (isAllConfig || ctxGroup != null || log != null) {
        out.println("<<<<< Logger Configuration Information >>>>>");
        LoggingType logType = ctxGrpDesc.getLogging();
        if (logType != null) {
          UserLogType userLogType = logType.getUserLog();
          if (userLogType != null) {
            out.println("[User Logger]");
            out.println(" + level : " + userLogType.getLevel());
            out.println(" + use parent hadlers" + userLogType.isUseParentHandlers());
            out.println(" + filter class : " + userLogType.getFilterClass());
          }

          AccessLogType accessLogType = logType.getAccessLog();
          if (accessLogType != null) {
            out.println("[Access Logger]");
            out.println(" + enable : " + accessLogType.isEnable());
            out.println(" + enable-analysis" + accessLogType.isEnableAnalysis());
            out.println(" + level : " + accessLogType.getLevel());
            out.println(" + use parent hadlers" + accessLogType.isUseParentHandlers());
            out.println(" + filter class : " + accessLogType.getFilterClass());
            out.println(" + format : " + accessLogType.getFormat());
          }
        }
      }

      // Group-level session cluster, printed after that group's logging section.
      if (isAllConfig || isSessiongCluster) {
        SessionClusterDescriptor sessDesc = ctxGrpDesc.getDistributedSessionDescriptor();

        if (sessDesc != null) {
          sessDesc.printDescriptor(out);
        }
      }

      if (isAllConfig || isCtxGroup || isResHeader) {
        ResponseHeaderDescriptor rhDesc = ctxGrpDesc.getResponseHeaderDescriptor();

        if (rhDesc != null) {
          rhDesc.printDescriptor(out);
        }
      }
    }
  }

  /**
   * Logs one line per element: indent repeated depth times, the node name, and =[text] when the
   * first child is non-blank text. Attributes and text after the first child are not shown.
   * Children get indent plus one space and depth plus one. With a two-space indent the prefixes
   * are 0, 3 and 8 characters deep.
   */
  private void traverse(Node node, String indent, int depth) {
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < depth; i++)
      buf.append(indent);

    buf.append(node.getNodeName());

    Node textnode = node.getFirstChild();

    if ((textnode != null) && (textnode.getNodeType() == Node.TEXT_NODE) && (textnode.getNodeValue() != null) && (
        textnode.getNodeValue().trim().length() > 0)) {
      buf.append("=[" + node.getFirstChild().getNodeValue() + "]");
    }

    logger.directLog(buf.toString());

    NodeList children = node.getChildNodes();

    for (int i = 0; i < children.getLength(); i++)
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
        traverse(children.item(i), indent + " ", depth + 1);
  }

  /**
   * For each option key, fetches the matching documents, formats that option's XPath, and logs
   * every selected subtree. A missing cg becomes "" so its predicate is dropped below.
   */
  private void executeConfigCommandSub(Object obj, String indent, Hashtable params) throws Exception {
    IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();

    Enumeration keysEnum = params.keys();

    String cg = (String) params.get(OPTION_CG);

    if (cg == null) {
      cg = "";
    }

    while (keysEnum.hasMoreElements()) {
      String option = (String) keysEnum.nextElement();

      String value = (String) params.get(option);

      Document[] doc = getDocument(obj, option, cg, value);

      for (int i = 0; i < doc.length; i++) {
        // Option c is switched to ctx only after getDocument has been called with c, so the
        // context-specific documents are still produced.
        if (option.equals(OPTION_C))
          option = OPTION_CTX;

        // Keys without a template give a null format; getDocument still runs for them, but nothing
        // is logged.
        MessageFormat format = (MessageFormat) xpathTemplate.get(option);

        if (format != null) {
          Object[] args = null;

          if ((option.equals(OPTION_VH)) || (option.equals(OPTION_C)) || (option.equals(OPTION_CN)))
            args = new Object[]{cg, value};
          else
            args = new Object[]{value};

          String xpath = format.format(args);

          // drop predicates whose value is empty
          xpath = xpath.replaceAll("\\[[^=]+=''\\]", "");

          // Example: vh with cg "" and value h1 formats to
          // context-group[group-name='']/virtual-host[virtual-host-name='h1']. The empty predicate
          // is removed, so h1 is matched in any group.
          NodeList nodeList = xpathAPI.selectNodeList(doc[i], xpath);

          for (int j = 0; j < nodeList.getLength(); j++) {
            Node node = nodeList.item(j);

            traverse(node, indent, 0);
          }
        }
      }
    }
  }

  /**
   * Returns one document, or for option c with an unknown group one per context group. If the
   * descriptor is null the single slot stays null.
   */
  private Document[] getDocument(Object obj, String option, String ctxgrp, String value) throws Exception {
    JAXBContext jc = null;

    Document[] docs = new Document[1];
    Object jaxbObj = obj;
    if (option.equals(OPTION_C)) {
      String groupName = ctxgrp;
      String ctxName = value;

      WebContainerDescriptor desc = mbean.getConfigInfo();

      if (desc != null) {
        ContextGroupDescriptor grpDesc = desc.getContextGroupDescriptor(groupName);

        if (grpDesc != null) {
          Document doc = getContextDescDoc(grpDesc, ctxName);

          docs[0] = doc;
        } else {
          Vector groups = desc.getContextGroupNames();

          int len = groups.size();
          // At least one slot, so with zero group names the array holds one null entry.
          if (len < 1) {
            len = 1;
          }

          docs = new Document[len];

          Enumeration enum1 = groups.elements();
          int i = 0;

          while (enum1.hasMoreElements()) {
            groupName = (String) enum1.nextElement();

            grpDesc = desc.getContextGroupDescriptor(groupName);

            Document doc = getContextDescDoc(grpDesc, ctxName);

            docs[i] = doc;

            i++;
          }
        }
      }
    } else if (option.equals(OPTION_LOG)) {
      // JNDI environment for the platform's naming service, with the node name as provider URL;
      // MEJBUtility uses it to reach the management layer.
      Hashtable env = new Hashtable();
      env.put("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
      env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
      env.put("java.naming.provider.url", nodeName);
      MEJBUtility utility = MEJBUtility.getMEJBUtility(env);
      ObjectName logServiceName = JMXUtility.queryLogService(utility, nodeName, containerName);

      JeusLogServiceMBean logService = JMXUtility.getProxy(utility, logServiceName, JeusLogServiceMBean.class, false);
      // Fetches the system-logging settings for the jeus.servlet logger from the container's log
      // service proxy.
      jaxbObj = logService.getSystemLogging("jeus.servlet");

      HashMap bindingMap = new HashMap();
      Document jaxbdoc = JeusBinding.createDocument((JeusBinding) jaxbObj, bindingMap);

      // The children of the bound document's root are deep-copied under a new system-logging root
      // so the log template matches. importNode is needed because nodes cannot move between
      // documents.
      docs[0] = builder.newDocument();
      NodeList list = jaxbdoc.getDocumentElement().getChildNodes();
      Element root = docs[0].createElement("system-logging");
      docs[0].appendChild(root);
      for (int j = 0; j < list.getLength(); j++) {
        root.appendChild(docs[0].importNode(list.item(j), true));
      }

    } else {
      // Round-trips the given object to DOM: marshalled through XMLSurgeon into bytes, then parsed
      // by the shared builder.
      jc = JAXBContextFactory.getContext("jeus.xml.binding.jeusDD");
      Marshaller m = jc.createMarshaller();
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      XMLSurgeon.leave(jaxbObj, m, os);

      docs[0] = builder.parse(new ByteArrayInputStream(os.toByteArray()));
    }

    return docs;
  }

  /**
   * Looks the context up by name in the group, takes its JeusWebDd binding through the
   * ContextDescriptorJB cast, and round-trips it to DOM like the default branch of getDocument.
   */
  private Document getContextDescDoc(ContextGroupDescriptor grpDesc, String ctxName) throws Exception {
    ContextDescriptor ctxDesc = grpDesc.getContextDescriptorByName(ctxName);

    JeusWebDd jeusWebDD = ((ContextDescriptorJB) ctxDesc).getElement();
    Object jaxbObj = jeusWebDD;

    JAXBContext jc = JAXBContextFactory.getContext("jeus.xml.binding.jeusDD");
    Marshaller m = jc.createMarshaller();
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    XMLSurgeon.leave(jaxbObj, m, os);

    return builder.parse(new ByteArrayInputStream(os.toByteArray()));
  }

  /**
   * Strips a leading is or get and returns null for any other name; every uppercase letter becomes
   * a hyphen plus its lowercase form. Example: getContextName gives ContextName, then
   * -context-name, with a leading hyphen.
   */
  private String getTagNameFromMethodName(String methodName) {
    if (methodName.startsWith("is"))
      methodName = methodName.substring(2);
    else if (methodName.startsWith("get"))
      methodName = methodName.substring(3);
    else {
      return null;
    }

    StringBuffer result = new StringBuffer();
    int len = methodName.length();
    for (int i = 0; i < len; i++) {
      if (Character.isUpperCase(methodName.charAt(i))) {
        result.append('-');
        result.append(Character.toLowerCase(methodName.charAt(i)));
      } else {
        result.append(methodName.charAt(i));
      }
    }

    return result.toString();
  }

  /**
   * Logs one indented name=[value] line; String.valueOf renders a null value as null.
   */
  private void printValue(Object rval, String indent, String tagName) throws Exception {
    logger.directLog(indent + tagName + "=[" + String.valueOf(rval) + "]");
  }
}
