/*
 * Leaf inspector for one bean, looked up again by name on every call. Its standard element is the
 * child of enterprise-beans in the parent's ejb-jar whose ejb-name equals this inspector's name.
 * Its JEUS element is the beanlist/jeus-bean entry with the same ejb-name in the parent's
 * jeus-ejb-dd.
 */
package jeus.tool.builder.inspector.xml;

import javax.xml.transform.TransformerException;

import jeus.tool.xmlui.util.XMLUtil;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Element;

public class EJBXMLInsp extends LeafXMLInsp {

	public EJBXMLInsp(XMLInspector parent, String type, String name, String[][] config) {
		super( parent, type, name, config );
	}

	public Element getJ2eeElement()
	{
		Element ejbJar = parent.getJ2eeElement();
		if( ejbJar == null )
			return null;

		String prefix = ejbJar.getPrefix();
		if( prefix == null )
			prefix = "";
		String xpath = "./" + prefix + ":" + EJBModuleXMLInsp.ENTERPRISE_BEANS + "/*[" + 
			prefix + ":" + EJBModuleXMLInsp.EJB_NAME + "='" + getName() + "']" ;

        IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
		try
		{
			return (Element) xpathAPI.selectSingleNode( ejbJar, xpath );
		} catch (TransformerException e) {
			// A query error yields null with no report, unlike getJeusElement, which prints the
			// error.
			return null;
		}
	}

	public Element getJeusElement()
	{
		Element jeusEjbDd = parent.getJeusElement();
		if( jeusEjbDd == null )
			return null;

		String prefix = jeusEjbDd.getPrefix();
		if( prefix == null )
			prefix = "";
		String xpath = "./" + prefix + ":" + EJBModuleXMLInsp.BEANLIST + "/" + prefix + ":" + EJBModuleXMLInsp.JEUS_BEAN + "[" 
				+ prefix + ":" + EJBModuleXMLInsp.EJB_NAME + "='" + getName() + "']" ;

        IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
		try
		{
			return (Element) xpathAPI.selectSingleNode( jeusEjbDd, xpath );
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setJ2eeElement(Element j2eeElement)
	{
		// The element is copied in while the old name can still find the current node. Only then
		// is the name read from the new element, so a renamed bean is found under its new name
		// afterwards.
		super.setJ2eeElement(j2eeElement);
		setName( XMLUtil.getFirstElementValue( j2eeElement, "ejb-name") );
	}
	
	public String getUniqueId() {
		return parent.getUniqueId()+"<EJB[name='" + getName() + "']>";
	}
}
