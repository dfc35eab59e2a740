package jeus.tool.builder.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.xml.transform.TransformerException;

import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.config.DConfigBeanRootSpecification;
import jeus.deploy.config.DConfigBeanSpecification;
import jeus.deploy.config.DDBeanReference;
import jeus.tool.builder.AdjustmentException;
import jeus.tool.builder.inspector.xml.EJBModuleXMLInsp;
import jeus.tool.builder.module.desc.EJBModuleDescriptor;
import jeus.tool.xmlui.util.XMLUtil;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rebuilds parts of a JEUS deployment descriptor so its elements mirror those of the standard
 * descriptor, walking the DConfigBeanSpecification tree from the root specification given at
 * construction.
 */
public class RuntimeDDAdjuster {
	private DConfigBeanRootSpecification rootspec;

	/**
	 * Constructor.
	 * @param rootspec DConfigBeanRootSpecification
	 */
	public RuntimeDDAdjuster(DConfigBeanRootSpecification rootspec) {
		this.rootspec = rootspec;
	}

	/**
	 * {@link DConfigBeanRootSpecification} 정보를 통하여
	 * {@link DConfigBeanSpecification}정보를 얻어 JEUS Deployment
	 * Descriptor를 standard deployment descriptor를 기반으로 정리한다. 기준이 되는
	 * standard deployment descriptor의 요소들에 대응하는 JEUS deployment
	 * descriptor의 요소들은 지워지고 새롭게 구성된다.
	 * @param j2eeDoc J2EE Deployment Descriptor Document
	 * @param jeusDoc JEUS Deployment Descriptor Document
	 * @throws AdjustmentException Deployment Descriptor Adjustment Exception
	 */
	public void adjust(Document j2eeDoc, Document jeusDoc)
			throws AdjustmentException {
		Element j2eeElement = j2eeDoc.getDocumentElement();
		Element jeusElement = jeusDoc.getDocumentElement();
		adjust(j2eeElement, jeusElement);
	}
	
	/**
	 * 
	 * {@link DConfigBeanRootSpecification} 정보를 통하여
	 * {@link DConfigBeanSpecification}정보를 얻어 JEUS Deployment
	 * Descriptor를 standard deployment descriptor를 기반으로 정리한다. 기준이 되는
	 * standard deployment descriptor의 요소들에 대응하는 JEUS deployment
	 * descriptor의 요소들은 지워지고 새롭게 구성된다.
	 * @param j2eeElement J2EE Deployment Descriptor Root Element
	 * @param jeusElement JEUS Deployment Descriptor Root Element
	 * @throws AdjustmentException Deployment Descriptor Adjustment Exception
	 */
	public void adjust(Element j2eeElement, Element jeusElement)
			throws AdjustmentException {
		// The JEUS root must carry the root specification's local name and namespace; a null root
		// fails with the local-name message.
		if (jeusElement != null
				&&
				rootspec.getRootElement().equals(jeusElement.getLocalName())) {
			if (!rootspec.getNamespace().equals(jeusElement.getNamespaceURI()))
				throw new AdjustmentException(
						"j2ee document element's namespace URI must be '"
								+ rootspec.getNamespace() + "'.");
		} else {
			throw new AdjustmentException(
					"j2ee document element's local name must be '"
							+ rootspec.getRootElement() + "'.");
		}
		// Each document gets its own XPath API instance, and the same pair is reused through the
		// whole recursion.
		IXPathAPI j2eeApi = XPathAPIFactory.createXPathAPI();
		IXPathAPI jeusApi = XPathAPIFactory.createXPathAPI();
		adjust(rootspec, j2eeElement, jeusElement, j2eeApi, jeusApi);
	}

	/**
	 * {@link DConfigBeanSpecification}정보를 얻어 JEUS
	 * Deployment Descriptor를 standard deployment descriptor를 기반으로 정리한다.
	 * 기준이 되는 standard deployment descriptor의 요소들에 대응하는 JEUS deployment
	 * descriptor의 요소들은 지워지고 새롭게 구성된다.
	 * @param parentSpec parent configbeanspec
	 * @param j2eeElement J2EE deployment descriptor element
	 * @param jeusElement JEUS deployment descriptor element
	 * @throws AdjustmentException deployment descriptor 정리 과정에서 발생하는 exception
	 */
	public void adjust(DConfigBeanSpecification parentSpec,
			Element j2eeElement, Element jeusElement)
			throws AdjustmentException {
		adjust(parentSpec, j2eeElement, jeusElement, XPathAPIFactory
				.createXPathAPI(), XPathAPIFactory.createXPathAPI());
	}

	/**
	 * {@link DConfigBeanSpecification}정보를 얻어 JEUS
	 * Deployment Descriptor를 standard deployment descriptor를 기반으로 정리한다.
	 * 기준이 되는 standard deployment descriptor의 요소들에 대응하는 JEUS deployment
	 * descriptor의 요소들은 지워지고 새롭게 구성된다.
	 * @param parentspec parent configbeanspec
	 * @param j2eeElement J2EE deployment descriptor element
	 * @param jeusElement JEUS deployment descriptor element
	 * @param j2eeApi j2eeElement와 관련되는 XPath API wrapper
	 * @param jeusApi jeusElement와 관련되는 XPath API wrapper
	 * @throws AdjustmentException deployment descriptor 정리 과정에서 발생하는 exception
	 */
	public void adjust(DConfigBeanSpecification parentspec,
			Element j2eeElement, Element jeusElement, IXPathAPI j2eeApi,
			IXPathAPI jeusApi) throws AdjustmentException {
		// A specification with no children ends the recursion here.
		DConfigBeanSpecification[] specs = parentspec.getChildren();
		if (specs == null)
			return;
		for (int i = 0; i < specs.length; i++) {
			DConfigBeanSpecification spec = specs[i];
			String xpath = spec.getDDBeanXPath(j2eeElement);
			try {
				NodeList nodeList = j2eeApi.selectNodeList(j2eeElement, xpath,
						j2eeElement.getOwnerDocument());
				List matchedList = new ArrayList();
				for (int n = 0; n < nodeList.getLength(); n++) {
					Element snode = (Element) nodeList.item(n);

					// Only the first reference is used, so every specification reached here needs
					// at least one.
					DDBeanReference[] refs = spec.getDDBeanReferences();
					
					// The key element under each matched standard element; without it the whole
					// adjustment stops with an exception.
					String sxpath = refs[0].getSrcXPath(j2eeElement);
					Element svnode = (Element) j2eeApi.selectSingleNode(snode,
							sxpath, j2eeElement.getOwnerDocument());
					if (svnode == null)
						throw new AdjustmentException("J2EE element must have "
								+ sxpath + " element.");
					String rvalue = XMLUtil.getValue(svnode);

					String fxpath = "./"
							+ refs[0].getRefFindXPath(jeusElement
									.getNamespaceURI(), jeusElement.getPrefix());
					// Fills the ${name} placeholder named after the key element's local name with
					// its text; for a key element ejb-name holding Account, ${ejb-name} becomes
					// Account.
					fxpath = fxpath.replaceAll("\\$\\{"
							+ svnode.getLocalName() + "\\}", Matcher.quoteReplacement(rvalue));
					Element rnode = (Element) jeusApi.selectSingleNode(
							jeusElement, fxpath, jeusElement
									.getOwnerDocument());
					Node rvnode = null;

					String rxpath = refs[0].getRefXPath(jeusElement
							.getNamespaceURI(), jeusElement.getPrefix());
					String rfield = refs[0].getRefField(jeusElement
							.getNamespaceURI(), jeusElement.getPrefix());
					// No JEUS counterpart yet: create the path to it, then a field element holding
					// the key value, so the recursion below has an element to fill.
					if (rnode == null) {
						if (rfield.startsWith(":")) {
							rfield = rfield.substring(1);
						}
						StringTokenizer stk = new StringTokenizer(rxpath, "/");
						Node parent = jeusElement;
						while (stk.hasMoreTokens()) {
							String token = stk.nextToken();
							parent = findOrCreate(parent, token,
									!stk.hasMoreTokens());
						}

						Document document = parent.getOwnerDocument();
						Node child = document.createElementNS(parent
								.getNamespaceURI(), rfield);
						child.appendChild(document.createTextNode(rvalue));
						parent.appendChild(child);

						// The field's parent is the freshly created leaf of the path, which
						// becomes the JEUS side of this match.
						rnode = (Element) child.getParentNode();
						rvnode = child;
					} else {
						rvnode = jeusApi.selectSingleNode(jeusElement, fxpath
								+ "/" + rfield, jeusElement
								.getOwnerDocument());
					}
					matchedList.add(rnode);
					adjust(spec, snode, rnode, j2eeApi, jeusApi);
				}
				// Pruning: every JEUS element under the reference path whose field value matches
				// no recorded element is removed; when no standard element matched, all of them
				// go.
				DDBeanReference[] refs = spec.getDDBeanReferences();
				String rxpath = refs[0].getRefXPath(jeusElement
						.getNamespaceURI(), jeusElement.getPrefix());
				String rfield = refs[0].getRefField(jeusElement
						.getNamespaceURI(), jeusElement.getPrefix());
				// Drops a prefix, so p:ejb-name becomes ejb-name; a name with no colon is kept
				// whole because indexOf returns -1.
				rfield = rfield.substring(rfield.indexOf(":") + 1);
				
				NodeList targetList = jeusApi.selectNodeList(jeusElement, "./"
						+ rxpath, jeusElement.getOwnerDocument());
				
				for (int t = 0; t < targetList.getLength(); t++) {
					Node node = targetList.item(t);
					
					if (!containsNode(matchedList, node, rfield)) {
						if (node.getParentNode() != null)
							node.getParentNode().removeChild(node);
					}
				}
			} catch (TransformerException e) {
				// A failed XPath only skips this specification; the remaining siblings are still
				// adjusted.
				System.err.println(xpath);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches on the text of the first child element named rfield; a null value on the recorded
	 * side never matches, and an entry that throws is skipped.
	 */
	private boolean containsNode(List matchedList, Node target, String rfield) {
		for (int i = 0; i < matchedList.size(); i++) {
			Node src = (Node) matchedList.get(i);
			try {
				String srcValue = XMLUtil.getFirstElementValue((Element) src, rfield);
				String targetValue = XMLUtil.getFirstElementValue((Element) target, rfield);
				if (srcValue != null && 
						srcValue.equals(targetValue))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Intermediate steps reuse the first child with the same node name; the last step always
	 * creates a new element, so each added reference gets its own entry.
	 */
	private Node findOrCreate(Node parent, String name, boolean leaf) {
		if (name.startsWith(":")) {
			name = name.substring(1); 
		}
		
		if (!leaf) {
			NodeList nodeList = parent.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeName().equals(name)) {
					return node;
				}
			}
		}

		Document document = parent.getOwnerDocument();
		Node child = document.createElementNS(parent.getNamespaceURI(), name);
		parent.appendChild(child);
		return child;
	}

	public static void main(String[] args) throws Exception {
		EJBModuleDescriptor insp = new EJBModuleDescriptor(
				FileArchiveFactory
						.openArchiveStatic("d:/projects/jeus5/jeus5/webhome/devhost_default/customer_ejb/customer_ejb"));
		EJBModuleXMLInsp inspector = new EJBModuleXMLInsp(insp);
		
		Element j2eeElement = inspector.getJ2eeElement();
		
		IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
		
		NodeList nodeList = xpathAPI.selectNodeList(j2eeElement, "./:enterprise-beans/:*/:*[name()='ejb-ref' or name()='ejb-local-ref']");
		System.err.println(nodeList.getLength());
	}
}
