/*
 * Produces the JEUS web deployment descriptor as an XMLTree for a WEBModule. getJeusDescriptor
 * picks a source in a fixed order. First comes a reference descriptor file at jeusDDPath that has
 * a "context" element, merged through getCombinedTree. Next comes the module's own JEUS
 * descriptor. Last, a descriptor is generated from the standard web-app descriptor by
 * getSimpleTree. The module, name and path live in static fields set by the constructor, so each
 * new instance replaces them for all instances. getCombinedTree can also overwrite moduleName.
 */
package jeus.tool.manager.deployui.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class WEBModManager {
	/**
	 * Static, so all three fields are shared by every instance and reflect the most recent
	 * construction.
	 */
	static WEBModule webModule;

	static String moduleName;

	static String jeusDDPath;

	/**
	 * Passed to XMLUtil.process as the document type when parsing the reference file.
	 */
	int type = 1002;

	public WEBModManager(WEBModule webModule, String moduleName, String webDDPath) {
		WEBModManager.webModule = webModule;
		WEBModManager.moduleName = moduleName;
		WEBModManager.jeusDDPath = webDDPath;
	}

	/**
	 * Takes context-name, context-path and docbase from the reference tree's context, and fills
	 * any gaps from moduleName. It writes the three values back into that context, creating
	 * elements where missing, and returns the same refTree, modified in place. The context element
	 * must exist, since 479 dereferences it; getJeusDescriptor only calls this method when it
	 * does.
	 */
	public XMLTree getCombinedTree(XMLTree descTree, XMLTree refTree) {
		XMLTree refContextTree = refTree.getFirstElement("context");
		String ctxPath = null;
		String docbase = null;
		String givenName = null;
		if (refContextTree != null) {
			givenName = XMLUtil.getSubtreeValue(refContextTree, "context-name");
			ctxPath = XMLUtil.getSubtreeValue(refContextTree, "context-path");
			docbase = XMLUtil.getSubtreeValue(refContextTree, "docbase");
		}
		// A name given in the reference file replaces the shared moduleName, which later
		// getSimpleTree calls also see.
		if (givenName != null) {
			moduleName = givenName;
		}

		// A blank or missing path becomes "/" + moduleName, so "shop" gives "/shop". Docbase is
		// replaced only when null, so a blank docbase is kept.
		if (ctxPath == null || ctxPath.trim().equals("")) {
			ctxPath = "/" + moduleName;
		}

		if (docbase == null) {
			docbase = moduleName;
		}

		if (refContextTree.getFirstElement("context-name") != null) {
			refContextTree.getFirstElement("context-name").setValue(moduleName);
		} else {
			XMLTree ctxNameTree = new XMLTree("context-name");
			ctxNameTree.setValue(moduleName);
			refContextTree.addElement(ctxNameTree);
		}

		if (refContextTree.getFirstElement("context-path") != null) {
			refContextTree.getFirstElement("context-path").setValue(ctxPath);
		} else {
			XMLTree ctxPathTree = new XMLTree("context-path");
			ctxPathTree.setValue(ctxPath);
			refContextTree.addElement(ctxPathTree);
		}

		if (refContextTree.getFirstElement("docbase") != null) {
			refContextTree.getFirstElement("docbase").setValue(docbase);
		} else {
			XMLTree docBaseTree = new XMLTree("docbase");
			docBaseTree.setValue(docbase);
			refContextTree.addElement(docBaseTree);
		}
		return refTree;
	}

	/**
	 * Always builds a context whose name, path and docbase all come from moduleName. If descTree
	 * is null or its root is not "web-app", that minimal tree is returned.
	 */
	public XMLTree getSimpleTree(XMLTree descTree) {
		XMLTree jeusDescTree = new XMLTree("jeus-web-dd");
		XMLTree contextTree = new XMLTree("context");
		XMLUtil.constructSubtree(contextTree, "context-name", moduleName);
		XMLUtil.constructSubtree(contextTree, "context-path", "/" + moduleName);
		XMLUtil.constructSubtree(contextTree, "docbase", moduleName);
		jeusDescTree.addElement(contextTree);

		if (descTree == null)
			return jeusDescTree;
		if (descTree.getName() == null || !descTree.getName().equals("web-app"))
			return jeusDescTree;

		// Each web-app ejb-ref with an ejb-ref-name becomes a jndi-info entry. Entries without
		// that name are skipped. The group is added only when non-empty, which matches
		// ContextInfoPanel removing a tab when its element is absent.
		Enumeration ejbRefEnum = descTree.elements("ejb-ref");
		XMLTree jeusEJBRefTree = new XMLTree("ejb-ref");
		while (ejbRefEnum.hasMoreElements()) {
			XMLTree refTree = (XMLTree) ejbRefEnum.nextElement();
			String refName = XMLUtil.getSubtreeValue(refTree, "ejb-ref-name");
			String linkName = XMLUtil.getSubtreeValue(refTree, "ejb-link");
			if (refName == null)
				continue;
			XMLTree jndiTree = new XMLTree("jndi-info");
			XMLUtil.constructSubtree(jndiTree, "ref-name", refName);
			if (linkName != null) {
				// For example, ejb-link "OrderBean" gives export-name "link : OrderBean".
				String linkFullName = "link : " + linkName;
				XMLUtil.constructSubtree(jndiTree, "export-name", linkFullName);
			}
			jeusEJBRefTree.addElement(jndiTree);
		}
		if (jeusEJBRefTree.getElementCount() > 0)
			contextTree.addElement(jeusEJBRefTree);

		// resource-ref entries map to res-ref, and resource-env-ref entries to res-env-ref. Both
		// follow the same skip-unnamed and add-if-non-empty rules as ejb-ref.
		Enumeration resRefEnum = descTree.elements("resource-ref");
		XMLTree resRefTree = new XMLTree("res-ref");
		while (resRefEnum.hasMoreElements()) {
			XMLTree refTree = (XMLTree) resRefEnum.nextElement();
			String refName = XMLUtil.getSubtreeValue(refTree, "res-ref-name");
			if (refName == null)
				continue;
			XMLTree jndiTree = new XMLTree("jndi-info");
			XMLUtil.constructSubtree(jndiTree, "ref-name", refName);
			resRefTree.addElement(jndiTree);
		}
		if (resRefTree.getElementCount() > 0)
			contextTree.addElement(resRefTree);

		Enumeration resEnvRefEnum = descTree.elements("resource-env-ref");
		XMLTree resEnvTree = new XMLTree("res-env-ref");
		while (resEnvRefEnum.hasMoreElements()) {
			XMLTree refTree = (XMLTree) resEnvRefEnum.nextElement();
			String refName = XMLUtil.getSubtreeValue(refTree, "resource-env-ref-name");
			if (refName == null)
				continue;
			XMLTree jndiTree = new XMLTree("jndi-info");
			XMLUtil.constructSubtree(jndiTree, "ref-name", refName);
			resEnvTree.addElement(jndiTree);
		}
		if (resEnvTree.getElementCount() > 0)
			contextTree.addElement(resEnvTree);

		return jeusDescTree;
	}

	/**
	 * A reference file only wins when it both parses and contains a "context" element. Otherwise
	 * the module's existing JEUS descriptor is preferred over a generated one.
	 */
	public XMLTree getJeusDescriptor() {
		XMLTree descTree = webModule.getDescriptorTree();

		XMLTree jeusRefTree = getRefTree();
		XMLTree ctxRefTree = null;
		if (jeusRefTree != null) {
			ctxRefTree = jeusRefTree.getFirstElement("context");
		}

		// if the reference jeus DD file is selected while deploying
		if (jeusRefTree != null && ctxRefTree != null) {
			return getCombinedTree(descTree, jeusRefTree);
		}
		// if the jeus DD exists, we must use that one
		if (webModule.getJeusDescriptorTree() != null) {
			return webModule.getJeusDescriptorTree();
		} else {
			// otherwise build a new DD from the standard descriptor
			return getSimpleTree(descTree);
		}
	}

	/**
	 * A null path means no reference file, so null is returned. Every parse or read failure shows
	 * a dialog and yields null, which makes getJeusDescriptor fall back to the other sources. The
	 * stream is closed in finally, and close errors are ignored.
	 */
	public XMLTree getRefTree() {
		if (jeusDDPath == null)
			return null;
		XMLTree refTree = null;
		File jeusDDFile = new File(jeusDDPath);
		InputStream in = null;
		try {
			in = new FileInputStream(jeusDDFile);
			XMLUtil xmlUtil = new XMLUtil();
			boolean validate = WIOParameters.XML_VALIDATION;
			refTree = xmlUtil.process(in, validate, type);
		} catch (JeusException je) {
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
			refTree = null;
		} catch (FileNotFoundException ef) {
			String message = "File :" + jeusDDPath + " is not found.";
			AnyMessageShowDialog.showException(message, ef);
			refTree = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			String message = "Jeus DD File that you specified is not reachable";
			AnyMessageShowDialog.showException(message, ex);
			refTree = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}
		return refTree;
	}

}
