/*
 * Builds the JEUS-specific deployment descriptor tree for an application client module, choosing
 * among three sources. getJeusDescriptor first parses the JEUS descriptor file at the stored path
 * through getRefTree. If that yields a tree, getCombinedTree maps the standard descriptor's env
 * entries, EJB refs, resource refs and resource env refs into JEUS elements, taking non-blank
 * values from the parsed file wherever names match. Otherwise the module's own JEUS tree is
 * returned, or getSimpleTree does the same mapping with no overrides. The module, module name and
 * path are static, so every instance reads whatever the latest constructor or getCombinedTree
 * stored.
 */
package jeus.tool.manager.deployui.appcli;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.deployment.ApplicationClientModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class ClientDDManager {
	static ApplicationClientModule clientModule;
	static String moduleName;
	static String jeusDDPath;
	/**
	 * Passed to XMLUtil.process as the descriptor type when the JEUS descriptor file is parsed.
	 */
	int type = 1001;

	/**
	 * The constructor writes static fields, so creating a second instance changes what the first
	 * one reads; jndiPath is the file path that getRefTree opens.
	 */
	public ClientDDManager(ApplicationClientModule cmodule, String name,
			String jndiPath) {
		clientModule = cmodule;
		moduleName = name;
		jeusDDPath = jndiPath;
	}

	/**
	 * Returns null when no path is set or when reading or parsing fails; each failure is shown in
	 * a message dialog rather than thrown, so callers only ever see null.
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
			// Validation follows the global WIOParameters.XML_VALIDATION flag.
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
			// The stream is closed on success and on failure; an error while closing is ignored so
			// it cannot replace the result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}

		return refTree;
	}

	/**
	 * Precondition: jeusRefTree must be non-null, because it is dereferenced whenever moduleName
	 * is set or descTree has an application-client root; getJeusDescriptor calls this only after a
	 * successful parse. The result always has a jeus-client-dd root.
	 */
	public XMLTree getCombinedTree(XMLTree descTree, XMLTree jeusRefTree){

		XMLTree jeusDescTree = new XMLTree("jeus-client-dd");

		XMLTree moduleTree = new XMLTree("module-info");

		if(moduleName != null){

			XMLTree refModuleTree = jeusRefTree.getFirstElement("module-info");
			
			// A module-name in the parsed file replaces the static moduleName, so later calls such
			// as getJNLPDescriptor use it too.
			if(refModuleTree != null && XMLUtil.getSubtreeValue(refModuleTree, "module-name") != null)
				moduleName = XMLUtil.getSubtreeValue(refModuleTree, "module-name");

			XMLUtil.constructSubtree(moduleTree, "module-name", moduleName);

			if(refModuleTree != null){
				String mainClass = XMLUtil.getSubtreeValue(refModuleTree, "app-main-class");

				if(mainClass != null)
					XMLUtil.constructSubtree(moduleTree, "app-main-class", mainClass);

				// app-argument elements are copied as they are, in order, after app-main-class.
				Vector appargs = refModuleTree.getElement("app-argument");

				if(appargs != null && appargs.size() > 0)
					moduleTree.addElements(appargs);
			}

			jeusDescTree.addElement(moduleTree);
		}

		// Only a standard descriptor whose root is application-client is mapped; otherwise the
		// result holds at most module-info.
		if(descTree != null && descTree.getName() != null && descTree.getName().equals("application-client")){

			Enumeration envEnum = descTree.elements("env-entry");

			while(envEnum.hasMoreElements()){

				XMLTree tree = (XMLTree)envEnum.nextElement();

				String envName = XMLUtil.getSubtreeValue(tree,"env-entry-name");

				String envType = XMLUtil.getSubtreeValue(tree,"env-entry-type");

				String envValue = XMLUtil.getSubtreeValue(tree,"env-entry-value");

				// Entries without a name are skipped entirely; type and value are optional.
				if(envName == null)
					continue;

				XMLTree jeusEnvTree = new XMLTree("env");

				//name 
				XMLUtil.constructSubtree(jeusEnvTree, "name", envName);

				//type
				if(envType != null){
					XMLUtil.constructSubtree(jeusEnvTree, "type", envType);
				}

				//merge  ref xml with standard app xml
				Enumeration refEnvEnum = jeusRefTree.elements("env");


				// The loop does not stop at the first match, so if the parsed file has two env
				// elements with the same name and non-blank values, the later one wins; a blank
				// value keeps the standard descriptor's value. Example: env-entry-value 10 with a
				// matching ref value "20" gives value 20, while a ref value of "  " keeps 10.
				while(refEnvEnum.hasMoreElements()){

					XMLTree refEnvTree = (XMLTree)refEnvEnum.nextElement();

					String refEnvName = XMLUtil.getSubtreeValue(refEnvTree, "name");

					if(refEnvName != null && refEnvName.equals(envName)){

						String refEnvValue = XMLUtil.getSubtreeValue(refEnvTree, "value") ;

						if(refEnvValue != null && !refEnvValue.trim().equals(""))
							envValue= refEnvValue;
					}
				}

				//value
				if(envValue != null)
					XMLUtil.constructSubtree(jeusEnvTree, "value", envValue);

				jeusDescTree.addElement(jeusEnvTree);
			}

			
			//ejb ref
			Enumeration ejbRefEnum = descTree.elements("ejb-ref");
			
			// All jndi-info entries share one ejb-ref wrapper, which is added only if non-empty,
			// so a descriptor without EJB refs produces no ejb-ref element.
			XMLTree jeusEJBRefTree = new XMLTree("ejb-ref");
			
			while(ejbRefEnum.hasMoreElements()){
					
					XMLTree tree = (XMLTree)ejbRefEnum.nextElement();
					
					String refName = XMLUtil.getSubtreeValue(tree, "ejb-ref-name");
					
					String linkName = XMLUtil.getSubtreeValue(tree, "ejb-link");
					
					if(refName == null)
						continue;
					
					XMLTree jndiTree = new XMLTree("jndi-info");
					
					//ref name
					XMLUtil.constructSubtree(jndiTree, "ref-name", refName);
					
					String exportName = null;
					
					if(linkName != null){
						// Default export name when no override exists: ejb-link "CartBean" gives
						// "link : CartBean".
						String linkFullName = "link : "+linkName;
						exportName = linkFullName;
					}
					
					// Only the first ejb-ref element of the parsed file is searched for a matching
					// ref-name.
					XMLTree refEJBTree = jeusRefTree.getFirstElement("ejb-ref");

					if(refEJBTree != null){

						Enumeration refEJBJNDIEnum = refEJBTree.elements("jndi-info");

						while(refEJBJNDIEnum.hasMoreElements()){

							XMLTree refJNDITree = (XMLTree)refEJBJNDIEnum.nextElement();

							String refJNDIName = XMLUtil.getSubtreeValue(refJNDITree, "ref-name")	;

							if(refJNDIName != null && refJNDIName.equals(refName)){

								String refJNDIValue = XMLUtil.getSubtreeValue(refJNDITree, "export-name");

								if(refJNDIValue != null && !refJNDIValue.trim().equals(""))
									exportName= refJNDIValue;
							}
						}
					}

					// With no ejb-link and no override, the jndi-info carries only ref-name.
					if(exportName != null)
						XMLUtil.constructSubtree(jndiTree, "export-name", exportName);

					jeusEJBRefTree.addElement(jndiTree);
			}

			if(jeusEJBRefTree.getElementCount() > 0)
				jeusDescTree.addElement(jeusEJBRefTree);
			
			
			//resource ref
			Enumeration resRefEnum = descTree.elements("resource-ref");

			XMLTree resRefTree = new XMLTree("res-ref");

			while(resRefEnum.hasMoreElements()){

				XMLTree tree = (XMLTree)resRefEnum.nextElement();

				String refName = XMLUtil.getSubtreeValue(tree, "res-ref-name");

				if(refName == null)
					continue;

				XMLTree jndiTree = new XMLTree("jndi-info");

				//ref name
				
				
				XMLUtil.constructSubtree(jndiTree, "ref-name", refName);

				// Resource refs have no default export name; one is written only when the parsed
				// file supplies a non-blank value for the same ref-name.
				String exportName = null;

				XMLTree refResourceTree = jeusRefTree.getFirstElement("res-ref");

				if(refResourceTree != null){

					Enumeration refResourceJNDIEnum = refResourceTree.elements("jndi-info");

					while(refResourceJNDIEnum.hasMoreElements()){

						XMLTree refJNDITree = (XMLTree)refResourceJNDIEnum.nextElement();

						String refJNDIName = XMLUtil.getSubtreeValue(refJNDITree, "ref-name")	;

						if(refJNDIName != null && refJNDIName.equals(refName)){

							String refJNDIValue = XMLUtil.getSubtreeValue(refJNDITree, "export-name");

							if(refJNDIValue != null && !refJNDIValue.trim().equals(""))
								exportName= refJNDIValue;
						}
					}
				}

				if(exportName != null)
					XMLUtil.constructSubtree(jndiTree, "export-name", exportName);

				resRefTree.addElement(jndiTree);
			}
			
			if(resRefTree.getElementCount() > 0)
				jeusDescTree.addElement(resRefTree);
			
			
			//resource env ref
			Enumeration resEnvRefEnum = descTree.elements("resource-env-ref");

			XMLTree resEnvTree = new XMLTree("res-env-ref");

			while(resEnvRefEnum.hasMoreElements()){

				XMLTree tree = (XMLTree)resEnvRefEnum.nextElement();

				String refName = XMLUtil.getSubtreeValue(tree, "resource-env-ref-name");

				if(refName == null)
					continue;

				XMLTree jndiTree = new XMLTree("jndi-info");

				//ref name
				XMLUtil.constructSubtree(jndiTree, "ref-name", refName);

				String exportName = null;

				// Same lookup as for resource refs, against the first res-env-ref element of the
				// parsed file.
				XMLTree refEnvRefTree = jeusRefTree.getFirstElement("res-env-ref");

				if(refEnvRefTree != null){

					Enumeration refEnvRefJNDIEnum = refEnvRefTree.elements("jndi-info");

					while(refEnvRefJNDIEnum.hasMoreElements()){

						XMLTree refJNDITree = (XMLTree)refEnvRefJNDIEnum.nextElement();

						String refJNDIName = XMLUtil.getSubtreeValue(refJNDITree, "ref-name")	;

						if(refJNDIName != null && refJNDIName.equals(refName)){

							String refJNDIValue = XMLUtil.getSubtreeValue(refJNDITree, "export-name");

							if(refJNDIValue != null && !refJNDIValue.trim().equals(""))
								exportName= refJNDIValue;
						}
					}
				}

				if(exportName != null)
					XMLUtil.constructSubtree(jndiTree, "export-name", exportName);

				resEnvTree.addElement(jndiTree);
			}

			if(resEnvTree.getElementCount() > 0)
				jeusDescTree.addElement(resEnvTree);

			return jeusDescTree;
		}
		return jeusDescTree;
	}


	/**
	 * Maps the standard descriptor into the same JEUS layout as getCombinedTree without an
	 * override file. Env entries copy name, type and value; EJB refs get the "link : " export name
	 * when ejb-link is present; resource and resource env refs get only ref-name. Unlike
	 * getCombinedTree, it reads module-name from nowhere else and adds no app-main-class or
	 * arguments.
	 */
	public XMLTree getSimpleTree(XMLTree descTree) {

		XMLTree jeusDescTree = new XMLTree("jeus-client-dd");

		XMLTree moduleTree = new XMLTree("module-info");

		if (moduleName != null) {
			XMLUtil.constructSubtree(moduleTree, "module-name", moduleName);
			jeusDescTree.addElement(moduleTree);
		}
		if (descTree != null && descTree.getName() != null
				&& descTree.getName().equals("application-client")) {

			Enumeration envEnum = descTree.elements("env-entry");

			while (envEnum.hasMoreElements()) {

				XMLTree tree = (XMLTree) envEnum.nextElement();

				String envName = XMLUtil.getSubtreeValue(tree, "env-entry-name");

				String envType = XMLUtil.getSubtreeValue(tree, "env-entry-type");

				String envValue = XMLUtil.getSubtreeValue(tree, "env-entry-value");

				if (envName == null)
					continue;

				XMLTree jeusEnvTree = new XMLTree("env");

				// name
				XMLUtil.constructSubtree(jeusEnvTree, "name", envName);

				// type
				if (envType != null) {
					XMLUtil.constructSubtree(jeusEnvTree, "type", envType);
				}

				// value
				if (envValue != null)
					XMLUtil.constructSubtree(jeusEnvTree, "value", envValue);

				jeusDescTree.addElement(jeusEnvTree);
			}
			

			// ejb ref
			Enumeration ejbRefEnum = descTree.elements("ejb-ref");

			XMLTree jeusEJBRefTree = new XMLTree("ejb-ref");

			while (ejbRefEnum.hasMoreElements()) {

				XMLTree tree = (XMLTree) ejbRefEnum.nextElement();

				String refName = XMLUtil.getSubtreeValue(tree, "ejb-ref-name");

				String linkName = XMLUtil.getSubtreeValue(tree, "ejb-link");

				if (refName == null)
					continue;

				XMLTree jndiTree = new XMLTree("jndi-info");

				// ref name
				XMLUtil.constructSubtree(jndiTree, "ref-name", refName);

				if (linkName != null) {
					String linkFullName = "link : " + linkName;
					XMLUtil.constructSubtree(jndiTree, "export-name",
							linkFullName);
				}

				jeusEJBRefTree.addElement(jndiTree);
			}

			if (jeusEJBRefTree.getElementCount() > 0)
				jeusDescTree.addElement(jeusEJBRefTree);			
			
			

			// resource ref
			Enumeration resRefEnum = descTree.elements("resource-ref");

			XMLTree resRefTree = new XMLTree("res-ref");

			while (resRefEnum.hasMoreElements()) {

				XMLTree tree = (XMLTree) resRefEnum.nextElement();

				String refName = XMLUtil.getSubtreeValue(tree, "res-ref-name");

				if (refName == null)
					continue;

				XMLTree jndiTree = new XMLTree("jndi-info");

				// ref name
				XMLUtil.constructSubtree(jndiTree, "ref-name", refName);

				resRefTree.addElement(jndiTree);
			}

			if (resRefTree.getElementCount() > 0)
				jeusDescTree.addElement(resRefTree);
			
			
			
			// resource env ref
			Enumeration resEnvRefEnum = descTree.elements("resource-env-ref");

			XMLTree resEnvTree = new XMLTree("res-env-ref");

			while (resEnvRefEnum.hasMoreElements()) {

				XMLTree tree = (XMLTree) resEnvRefEnum.nextElement();

				String refName = XMLUtil.getSubtreeValue(tree,
						"resource-env-ref-name");

				if (refName == null)
					continue;

				XMLTree jndiTree = new XMLTree("jndi-info");

				// ref name
				XMLUtil.constructSubtree(jndiTree, "ref-name", refName);

				resEnvTree.addElement(jndiTree);
			}

			if (resEnvTree.getElementCount() > 0)
				jeusDescTree.addElement(resEnvTree);

			return jeusDescTree;
		}
		return jeusDescTree;
	}


	// code for jnlp
	public XMLTree getJNLPDescriptor(){

		XMLTree jnlpTree = new XMLTree("jnlp");

		jnlpTree.addAttribute("spec","1.0+");

		String initHref = "http://"+WIOParameters.CONNECTED_SYSTEM_HOST_ID()+"/jnlpServer/"+moduleName+"/clientapp.jnlp";
		String initCode= "http://"+WIOParameters.CONNECTED_SYSTEM_HOST_ID()+"/jnlpServer/";

		jnlpTree.addAttribute("codebase",initCode);
		jnlpTree.addAttribute("href",initHref);

		return jnlpTree;

	}


	/**
	 * Precedence: a readable JEUS descriptor file wins and is merged with the standard descriptor.
	 * Failing that, the module's existing JEUS tree is returned unchanged. Only when both are
	 * absent is a tree derived from the standard descriptor alone. getRefTree may show error
	 * dialogs before the fallback is taken.
	 */
	public XMLTree getJeusDescriptor() {
		XMLTree descTree = clientModule.getDescriptorTree();
			XMLTree jeusRefTree = getRefTree();

			if (jeusRefTree != null)
				return getCombinedTree(descTree, jeusRefTree);

			if (clientModule.getJeusDescriptorTree() != null)
				return clientModule.getJeusDescriptorTree();

			return getSimpleTree(descTree);
	}

}
