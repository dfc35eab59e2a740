/*
 * Inspector for an enterprise application's application.xml, whose children are module inspectors
 * built from its module entries. getChildren walks each module element. createXMLInspector
 * resolves the module's path through the deploy unit's embedded module descriptors and wraps the
 * result in an EJB, web, application client or resource adapter inspector. There is no JEUS
 * descriptor here, so both JEUS config getters return null. The child array is cached until the
 * dirty flag is set.
 */
package jeus.tool.builder.inspector.xml;

import java.util.ArrayList;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.management.j2ee.J2EEApplication;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Element;

public class J2EEApplicationXMLInsp extends ModuleXMLInspector {
	private static final String MODULE = "module";
	private static final String EJB = "ejb";
	private static final String WEB = "web";
	private static final String JAVA = "java";
	private static final String CONNECTOR = "connector";
	private final String WEB_URI = "web-uri";
	
	public J2EEApplicationXMLInsp( IDeployUnit deployUnit ) {
		super( deployUnit, ModuleType.EAR, "META-INF/application.xml" );
	}
	
	public String getType() {
		return J2EEApplication.J2EE_TYPE;
	}
	
	public String getJ2eeConfigPath(){
		return "/application";
	}
	
	public String getJ2eeConfigUIName(){
		return "application";
	}
	
	public String getJeusConfigPath(){
		return null;
	}
	
	public String getJeusConfigUIName(){
		return null;
	}

	// node : application/module (outer)
	// 자식 node : module/ejb, module/web, module/java, module/connector
	
	public XMLInspector[] getChildren() {
		// Only this inspector's own flag is checked, not the children's, so edits inside a module
		// don't force the module list to be rebuilt.
		if( !dirty && children != null )
			return children;
		
		Vector modules = XMLUtil.getChildNodes(j2eeElement, MODULE);
		ArrayList result = new ArrayList();
		for (int i=0; i<modules.size(); i++) {
			Element module = (Element)modules.get(i);
			XMLInspector insp = createXMLInspector(module);
			// Module entries that yield no inspector are left out of the children.
			if (insp != null)
				result.add(insp);
		}
		
		children = (XMLInspector[])result.toArray(new XMLInspector[result.size()]);
		dirty = false;
		return children;
	}
	
	/**
	 * Tries the ejb, web, java and connector entries in that order and returns the first one whose
	 * embedded descriptor loads. A lookup failure just moves on to the next entry, and null comes
	 * back when none succeed.
	 */
	private XMLInspector createXMLInspector(Element module) {
		IDeployUnit deployUnit = null;
		XMLInspector insp = null;
		
		Vector ejbs = XMLUtil.getChildNodes(module, EJB);
		for (int i=0; i<ejbs.size(); i++) {
			Element ejbElement = (Element)ejbs.get(i);
			String path = XMLUtil.getValue(ejbElement);
			try {
				deployUnit = this.deployUnit.getEmbeddedModuleDescriptor(path);
				insp = new EJBModuleXMLInsp( deployUnit );
				return insp;
			}
			catch(Exception e){
			}
		}
		
		Vector webs = XMLUtil.getChildNodes(module, WEB);
		for (int i=0; i<webs.size(); i++) {
			Element webElement = (Element)webs.get(i);
			// A web module's path sits in its web-uri child, unlike the other kinds, where the
			// element's own text is the path.
			Element weburi = XMLUtil.getFirstElement(webElement, WEB_URI);
			String path = XMLUtil.getValue(weburi);
			try {
				deployUnit = this.deployUnit.getEmbeddedModuleDescriptor(path);
				insp = new WebModuleXMLInsp( deployUnit );
				return insp;
			}
			catch(Exception e){
			}
		}

		Vector javas = XMLUtil.getChildNodes(module, JAVA);
		for (int i=0; i<javas.size(); i++) {
			Element javaElement = (Element)javas.get(i);
			String path = XMLUtil.getValue(javaElement);
			try {
				deployUnit = this.deployUnit.getEmbeddedModuleDescriptor(path);
				insp = new AppClientModuleXMLInsp(deployUnit);
				return insp;
			}
			catch(Exception e){
			}
		}

		Vector connectors = XMLUtil.getChildNodes(module, CONNECTOR);
		for (int i=0; i<connectors.size(); i++) {
			Element connectorElement = (Element)connectors.get(i);
			String path = XMLUtil.getValue(connectorElement);
			try {
				deployUnit = this.deployUnit.getEmbeddedModuleDescriptor(path);
				insp = new ResourceAdapterModuleXMLInsp( deployUnit );
				return insp;
			}
			catch(Exception e){
			}
		}
		
		return null;
	}	

	public String getUniqueId() {
		return "<J2EEApplication[name='" + getName() + "']>";
	}
}
