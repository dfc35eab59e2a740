/*
 * Wraps one DOM node of a parsed deployment descriptor as a JSR-88 DDBean that answers XPath
 * lookups relative to that node. The constructor reads the node's id attribute and leading text
 * once. getChildBean and getText rewrite each caller path with normalizeXPath so its steps carry
 * the node's namespace prefix, run it through a fresh IXPathAPI, and turn the matched nodes into
 * new beans or strings. Every bean made this way shares the JeusDDBeanRoot it was given. Listeners
 * are kept per xpath string in a table that changed reads under a lock, copying the list before
 * firing.
 */
package jeus.deploy.model;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.XpathEvent;
import javax.enterprise.deploy.model.XpathListener;
import javax.xml.transform.TransformerException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JeusDDBean implements javax.enterprise.deploy.model.DDBean {
    protected static final String ID_ATTRIBUTE = "id";

    /*
     * xPath of this DDBean.
     */
    protected String xPath;

    /*
     * id of this DDBean.
     */
    protected String id;

    /*
     * text of this DDBean.
     */
    protected String text;

    /*
     * DOM node of this DDBean.
     */
    protected Node node;

    /*
     * DDBeanRoot of this DDBean.
     */
    protected JeusDDBeanRoot ddBeanRoot;

    /**
     * Xpath listeners of this DDBean.
     */
    private HashMap xpathListenersTable = new HashMap();

    /**
     * Blank or whitespace-only ids become null, so getId never reports an empty id. Text is taken
     * only when the first child is a text node: for <name>abc</name> it is abc, for an element
     * whose first child is an element it stays null, and whitespace written before a child element
     * is kept as the text.
     */
    public JeusDDBean(Node node, String xPath, JeusDDBeanRoot ddBeanRoot) {
        this.node = node;
        this.ddBeanRoot = ddBeanRoot;

        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null) {
            // extract id
            Node idattr = attrs.getNamedItem(ID_ATTRIBUTE); // assume no namespace;
            if (idattr != null) {
                this.id = idattr.getNodeValue();
                if (this.id != null && this.id.trim().length() == 0) {
                    this.id = null;
                }
            }
        }

        this.xPath = xPath;

        // extract text
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Node first = node.getFirstChild();
            if (first != null && first.getNodeType() == Node.TEXT_NODE) {
                this.text = first.getNodeValue();
            }
        }
    }

    /**
     * Leaves every field unset for subclasses such as JeusDDBeanRoot, which fill in node, xPath
     * and ddBeanRoot themselves.
     */
    protected JeusDDBean() {
    }

    /**
     * Builds a relative path starting with ./ and gives each unprefixed step the node's own
     * prefix, so the lookup matches the namespace the node uses. With node prefix j, ejb/name
     * becomes ./j:ejb/j:name, and for a node in no namespace it stays ./ejb/name. StringTokenizer
     * skips empty tokens, so a leading or doubled slash is dropped. A step with a different
     * prefix, such as x:ejb under prefix j, throws IllegalArgumentException.
     */
    private String normalizeXPath(String xpath) {
        String prefix = node.getPrefix();
        StringBuffer buf = new StringBuffer();
        buf.append("./");
        StringTokenizer stk = new StringTokenizer(xpath, "/");
        while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            int c = token.indexOf(':');
            if (c > 0) {
                String instancePrefix = token.substring(0, c);
                if (prefix == null || !prefix.equals(instancePrefix)) {
					throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._156,
							new Object[]{xpath, instancePrefix}));
                }
            }
            // A node in a default namespace takes the empty prefix (":name"), which XPathAPIFactory
            // binds to that namespace; a node in no namespace takes the step as it is.
            if (c < 0 && (prefix != null || node.getNamespaceURI() != null)) {
                token = (prefix != null ? prefix : "") + ":" + token;
            }
            buf.append(token + (stk.hasMoreTokens() ? "/" : ""));
        }
        return buf.toString();
    }

    private String guessXPath(Node node, IXPathAPI xpathAPI) {
        Stack xpathStack = new Stack();
        Element documentElement = this.node.getOwnerDocument().getDocumentElement();
        while (node != this.node && node == documentElement) {
            Node parent = node.getParentNode();
            try {
                NodeList nodeList = xpathAPI.selectNodeList(parent, node.getNodeName());
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node currentNode = nodeList.item(i);
                    if (currentNode == node) {
                        xpathStack.push(node.getNodeName() + "[" + (i + 1) + "]");
                    }
                }
                xpathStack.push(node.getNodeName());
            } catch (Exception e) {
                xpathStack.push(node.getNodeName());
            }
            node = parent;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = xpathStack.size() - 1; i >= 0; i--) {
            buf.append(xpathStack.get(i).toString());
            if (i > 0) {
                buf.append("/");
            }
        }
        return buf.toString();
    }

    //  ================================================ implements DDBean interface.
    /**
     * getXPath
     */
    public String getXpath() {
        return this.xPath;
    }

    /**
     * getId
     */
    public String getId() {
        return this.id;
    }

    /**
     * Returns DDBeanRoot of this DDBean.
     */
    public DDBeanRoot getRoot() {
        return this.ddBeanRoot;
    }

    /**
     * Returns a collection of data beans the children of this data bean.
     */
    public DDBean[] getChildBean(String xpath) {
        IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
        try {
            // Normalize xpath.
            String normalizedXpath = normalizeXPath(xpath);

            Node context = null;
            if (normalizedXpath.startsWith("/")) {
                context = node.getOwnerDocument();
            } else {
                context = node;
            }

            // retrieve node set corresponding to the given xpath.
            NodeList selectedNodeList = xpathAPI.selectNodeList(context, normalizedXpath);
            DDBean[] ddBeans = new DDBean[selectedNodeList.getLength()];

            for (int i = 0; i < selectedNodeList.getLength(); i++) {
                Node selectedNode = selectedNodeList.item(i);

                // Each call builds new beans, so listeners added on an earlier result are not on
                // these. Each child keeps the xpath exactly as the caller passed it, together with
                // this bean's root.
                ddBeans[i] = new JeusDDBean(selectedNode, xpath, ddBeanRoot);
            }

            return ddBeans;
        } catch (TransformerException te) {
            te.printStackTrace();
            return null;
        }
    }

    /**
     * getText
     */
    public String getText() {
        return this.text;
    }

    /**
     * Return an array of Strings, where there are a one-to-one correspondence
     * between the return array and the nodes referenced by the xpath.
     */
    public String[] getText(String xpath) {
        // The lookup always starts at this bean's node. Each matched node gives one entry:
        // attributes and text nodes give their value, and elements give their first child's text,
        // or null when that child is missing or not text. Any other node type gives null.
        String normalizedXpath = normalizeXPath(xpath);
        IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
        try {
            NodeList nodeList = xpathAPI.selectNodeList(node, normalizedXpath);
            String[] texts = new String[nodeList.getLength()];
            for (int i = 0; i < texts.length; i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                    texts[i] = node.getNodeValue();
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Node first = node.getFirstChild();
                    if (first != null && first.getNodeType() == Node.TEXT_NODE) {
                        texts[i] = first.getNodeValue();
                    } else {
                        texts[i] = null;
                    }

                } else if (node.getNodeType() == Node.TEXT_NODE) {
                    texts[i] = node.getNodeValue();
                } else {
                    texts[i] = null;
                }

            }
            return texts;
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Add xpath listener.
     */
    public void addXpathListener(String xpath, XpathListener xpathlistener) {
        // Listeners are grouped by the exact xpath string. Adding the same listener twice keeps
        // both entries, so it is then called twice per change.
        Vector vector = (Vector) xpathListenersTable.get(xpath);
        if (vector == null) {
            vector = new Vector();
        }
        vector.addElement(xpathlistener);
        xpathListenersTable.put(xpath, vector);
    }

    /**
     * Remove existing xpath listener.
     */
    public void removeXpathListener(String xpath, XpathListener xpathlistener) {
        // removeElement drops only the first matching entry, and an xpath with no listeners is
        // ignored.
        Vector vector = (Vector) xpathListenersTable.get(xpath);
        if (vector != null) {
            vector.removeElement(xpathlistener);
            xpathListenersTable.put(xpath, vector);
        }
    }

    /**
     * The second argument is the key into the listener table, so only listeners added under an
     * equal xpath string are called. The list is cloned inside the lock and fired outside it, so a
     * listener that adds or removes listeners does not change the current round.
     */
    public void changed(DDBean ddbean, Object obj) {
        XpathEvent xpathevent = new XpathEvent(ddbean, obj);
        Vector vector = null;
        synchronized (xpathListenersTable) {
            Vector vector1 = (Vector) xpathListenersTable.get(obj);
            if (vector1 == null) {
                return;
            }
            vector = (Vector) vector1.clone();
        }

        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); ) {
            XpathListener xpathlistener = (XpathListener) enumeration.nextElement();

            xpathlistener.fireXpathEvent(xpathevent);
        }
    }

    /**
     * Returns null rather than an empty array when the node has no attributes; the names are the
     * qualified names the DOM gives.
     */
    public String[] getAttributeNames() {
        if (!node.hasAttributes()) {
            return null;
        }
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            return null;
        }
        String[] names = new String[map.getLength()];
        for (int i = 0; i < map.getLength(); i++) {
            names[i] = map.item(i).getNodeName();
        }
        return names;
    }

    /**
     * The attribute is matched by qualified name through getNamedItem, not by namespace, and a
     * missing attribute gives null.
     */
    public String getAttributeValue(String attrName) {
        if (!this.node.hasAttributes()) {
            return null;
        }
        NamedNodeMap map = this.node.getAttributes();
        if (map == null) {
            return null;
        }
        Node node = map.getNamedItem(attrName);
        if (node == null) {
            return null;
        }
        return node.getNodeValue();
    }
}
