/*
 * Represents one servlet entry of a web module. It finds its own servlet element under the
 * parent's web-app element by matching servlet-name, and takes its name from that child when an
 * element is set. It has no JEUS element, and its unique id is the parent's id with a servlet
 * suffix appended.
 */
package jeus.tool.builder.inspector.xml;

import javax.xml.transform.TransformerException;

import jeus.tool.xmlui.util.XMLUtil;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Element;

public class ServletXMLInsp extends LeafXMLInsp
{
	public ServletXMLInsp(XMLInspector parent, String type, String name, String[][] config)
	{
		super(parent, type, name,config);
	}

	
	public Element getJ2eeElement()
	{
		Element webApp = parent.getJ2eeElement();
		if(webApp == null)
			return null;
		
		String prefix = webApp.getPrefix();
		if(prefix == null)
			prefix = "";
		
		// For prefix "j2ee" and name "hello", the path becomes
		// ./j2ee:servlet[j2ee:servlet-name='hello'], which is evaluated relative to webApp.
		String xpath = new StringBuffer().append("./").append(prefix).append(":servlet[").append(prefix).append(":servlet-name='").append(getName()).append("']").toString();                  
		IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
		try 
		{
			return (Element)xpathAPI.selectSingleNode(webApp, xpath);
		} 
		catch (TransformerException e) 
		{
			// An XPath failure is reported the same way as no match, as null.
			return null;
		}
	}
	
	public void setJ2eeElement(Element j2eeElement)
	{
		super.setJ2eeElement(j2eeElement);
		setName(XMLUtil.getFirstElementValue(j2eeElement, "servlet-name"));
	}
	
	public Element getJeusElement()
	{
		return null;
	}
	
	public String getUniqueId()
	{
		return new StringBuffer().append(parent.getUniqueId()).append("<Servlet[name='").append(getName()).append("']>").toString();
	}
}
